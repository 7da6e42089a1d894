/*
 * Checks that a DownloadInfo survives toStructuredString followed by the string constructor. It
 * also checks how AGDownload derives its progress, reports a change once per check and takes over
 * another download's state through setInfo, and how DownloadCalculator averages progress.
 */
package com.cyrotia.audioguide.data.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Download records: the stored string form, progress and the change flag listeners rely on. */
public class DownloadInfoTest {

	@Test
	public void structuredStringReadsBack() {
		DownloadInfo info = new DownloadInfo(7, "https://guide-content.example/city_1_en.sqlitez", "/data/city_1_en.sqlite",
				IDownload.DOWTYPE.TYPE_DM_DOWNLOAD, IDownloadInfo.DownloadStatus.INPROGRESS);
		DownloadInfo back = new DownloadInfo(info.toStructuredString());
		assertEquals(7, back.getId());
		assertEquals(info.getSourceUri(), back.getSourceUri());
		assertEquals(info.getTargetUri(), back.getTargetUri());
		assertEquals(IDownloadInfo.DownloadStatus.INPROGRESS, back.getStatus());
	}

	@Test
	public void progressAndChangeFlag() {
		AGDownload d = new AGDownload(1, "/t", "https://s", IDownloadInfo.DownloadStatus.INPROGRESS, 200, 50,
				IDownload.DOWTYPE.TYPE_DM_DOWNLOAD);
		// 50 of 200 bytes gives 25 percent.
		assertEquals(25, d.getProgress());
		// A new download counts as changed on the first check, and the check clears the flag, so
		// the second call returns false.
		assertTrue(d.isJustChanged(false));
		assertFalse(d.isJustChanged(false));
		d.setInfo(new AGDownload(1, "/t", "https://s", IDownloadInfo.DownloadStatus.FINISHED, 200, 200,
				IDownload.DOWTYPE.TYPE_DM_DOWNLOAD));
		// setInfo with a finished state sets the change flag again.
		assertTrue(d.isJustChanged(false));
		assertTrue(d.isFinished());
		// toString starts with the two byte counts and the percent, joined by "::": 200, 200 and
		// 100.
		assertTrue(d.toString().startsWith("200::200::100::"));

		Map<String, IDownload> map = new HashMap<String, IDownload>();
		map.put("a", d);
		// One download at 100 percent, averaged over the 2 passed as the second argument, gives
		// 50; the divisor is that argument, not the map's size of 1.
		assertEquals(50, DownloadCalculator.getOverallProgress(map, 2));
	}
}
