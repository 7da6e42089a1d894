package com.cyrotia.audioguide.data.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;

import app.monitor.AppState;

import com.cyrotia.audioguide.ui.activities.StartupActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A content download goes to the system download manager; its progress and end reach the listener. */
@RunWith(RobolectricTestRunner.class)
public class AGDownloadManagerTest {

    @Test
    public void downloadReportsProgressAndCompletion() {
        StartupActivity.initializeApp();
        String source = "https://guide-content.example/pub/city/1/paris/city_paris_en.sqlite";
        String target = new File(AppState.getStoragePath(), "city_paris_en.sqlite").getPath();
        List<String> heard = new ArrayList<>();
        IDownloadListener listener = new IDownloadListener() {
            @Override public void onDownloadProgressChanged(IDownload download, int progress) { heard.add("progress " + progress); }
            @Override public void onDownloadFinished(IDownload download) { heard.add("finished"); }
        };

        AGDownloadManager.getInstance().download(IDownload.DOWTYPE.TYPE_DM_DOWNLOAD, target, source, listener);

        IDownload download = DMDownloadManager.getInstance().findDownload(source);
        DownloadManager.Request request = shadowOf(AppState.instance.downloadManager).getRequest(download.getId());
        assertEquals(source, shadowOf(request).getUri().toString());
        assertEquals(target, shadowOf(request).getDestination().getPath());

        shadowOf(request).setTotalSize(200);
        shadowOf(request).setBytesSoFar(200);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);

        assertEquals("finished", heard.get(heard.size() - 1));
        assertTrue(heard.contains("progress 100"));
    }
}
