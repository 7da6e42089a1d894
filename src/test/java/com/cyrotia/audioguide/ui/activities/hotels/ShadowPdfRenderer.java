/*
 * A Robolectric shadow of PdfRenderer and its Page. The constructor reads the whole file and
 * collects one width and height per page object that has a MediaBox. getPageCount returns how many
 * were found. openPage builds a real Page reflectively, and the Page shadow's constructor then
 * takes its size from the renderer's list by index. Rendering and closing do nothing.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The device's PDF renderer for tests (Robolectric has none): the file's pages and their sizes, drawn as nothing.
 * A test takes it with {@code @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})}.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    /**
     * The renderer being shadowed, passed into each Page so its shadow can reach this object's
     * sizes.
     */
    @RealObject PdfRenderer renderer;
    /**
     * One {width, height} pair per matched page, in the order the pages appear in the file.
     */
    final List<int[]> sizes = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws Exception {
        // ISO-8859-1 turns each byte into one character, so binary streams in the PDF can't make
        // the text decoding fail.
        String pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
        // The \b keeps "/Pages" from matching, and [^>]*? keeps the search inside one dictionary.
        // Only whole numbers match as the MediaBox's third and fourth entries, which are taken as
        // width and height. For example, [0 0 612 792] gives 612 × 792.
        Matcher page = Pattern.compile("/Type\\s*/Page\\b[^>]*?/MediaBox\\s*\\[\\s*\\S+\\s+\\S+\\s+(\\d+)\\s+(\\d+)").matcher(pdf);
        while (page.find()) {
            sizes.add(new int[] {Integer.parseInt(page.group(1)), Integer.parseInt(page.group(2))});
        }
    }

    @Implementation
    protected int getPageCount() {
        // Zero when no page matched.
        return sizes.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // The reflective constructor call is intercepted by ShadowPage's constructor; an index
        // past the list throws from the list lookup there.
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, renderer), ClassParameter.from(int.class, index));
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        int[] size;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            // The page shares the renderer's int[] rather than copying it.
            size = ((ShadowPdfRenderer) Shadow.extract(renderer)).sizes.get(index);
        }

        @Implementation
        protected int getWidth() {
            return size[0];
        }

        @Implementation
        protected int getHeight() {
            return size[1];
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }
    }
}
