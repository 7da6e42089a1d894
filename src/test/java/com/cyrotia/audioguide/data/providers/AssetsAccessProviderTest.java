/*
 * Links an AssetsAccessProvider to a stub next link that records each request as sub path plus
 * name and returns the same one-byte stream every time. It reads a bundled asset and checks that
 * the stub was not asked, then asks for a missing media file and expects the stub's stream.
 * Finally it checks that an empty name, and a missing file with no next link, both give null.
 */
package com.cyrotia.audioguide.data.providers;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.ImageView;

import com.cyrotia.audioguide.data.ResourceType;

import java.io.ByteArrayInputStream;
import java.io.FileDescriptor;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chain rule ResourceProvider's lookups rest on: what the APK assets lack, the next link serves. */
@RunWith(RobolectricTestRunner.class)
public class AssetsAccessProviderTest {

    /** The next link: records what it was asked for and answers with one stream. */
    private static final class NextLink extends AbstractAccessProviderChain {
        /**
         * Each entry is the type's sub path followed by the uri, for example media/ plus
         * paris-mobile.jpg.
         */
        final List<String> asked = new ArrayList<>();
        /**
         * Always the same object, so assertSame can prove that the assets provider passed the next
         * link's stream through unchanged.
         */
        final InputStream answer = new ByteArrayInputStream(new byte[] {1});

        @Override public InputStream getInputStream(ResourceType type, String uri) { asked.add(type.getSubPath() + uri); return answer; }
        /**
         * Both overloads defer to the two-argument form, so a request through any of them is
         * recorded.
         */
        @Override public InputStream getInputStream(ResourceType type, String uri, ImageView target) { return getInputStream(type, uri); }
        @Override public InputStream getInputStream(ResourceType type, String uri, boolean flag) { return getInputStream(type, uri); }
        /**
         * Not used by this test, so it returns null.
         */
        @Override public FileDescriptor getFileDescriptor(ResourceType type, String uri) { return null; }
        @Override public Uri getUri(ResourceType type, String uri) { return null; }
    }

    @Test
    public void assetsAnswerFirstAndHandMissingFilesOn() throws Exception {
        AssetsAccessProvider assets = new AssetsAccessProvider();
        NextLink next = new NextLink();
        assets.setNext(next);

        InputStream own = assets.getInputStream(ResourceType.Root, "terms_en.html");
        assertTrue(own.read() >= 0);
        own.close();
        // The empty list proves that an asset found in the APK is not handed on.
        assertTrue(next.asked.isEmpty());

        assertSame(next.answer, assets.getInputStream(ResourceType.Media, "paris-mobile.jpg"));
        // The stub recorded the Media sub path plus the name, so the request reached it with its
        // type kept.
        assertTrue(next.asked.contains("media/paris-mobile.jpg"));

        // an empty name asks nobody; without a next link a missing file gives null
        assertNull(assets.getInputStream(ResourceType.Media, ""));
        assets.setNext(null);
        assertNull(assets.getInputStream(ResourceType.Media, "paris-mobile.jpg"));
    }
}
