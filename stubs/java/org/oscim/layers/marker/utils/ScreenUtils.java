// Stand-in for VTM's org.oscim.layers.marker.utils.ScreenUtils, which the served vtm 0.21.0 does
// not hold: only ClusterDrawable, the round cluster icon with a number on it.
package org.oscim.layers.marker.utils;

import org.oscim.backend.CanvasAdapter;
import org.oscim.backend.canvas.Bitmap;
import org.oscim.backend.canvas.Canvas;
import org.oscim.backend.canvas.Paint;

public class ScreenUtils {

    /** A disc of the given diameter in the background colour, ringed and labelled in the foreground colour. */
    public static class ClusterDrawable {
        private final int size;
        private final int foreground;
        private final int background;
        private final String text;

        public ClusterDrawable(int size, int foreground, int background, String text) {
            this.size = size;
            this.foreground = foreground;
            this.background = background;
            this.text = text;
        }

        public Bitmap getBitmap() {
            Bitmap bitmap = CanvasAdapter.newBitmap(size, size, 0);
            Canvas canvas = CanvasAdapter.newCanvas();
            canvas.setBitmap(bitmap);
            Paint fill = CanvasAdapter.newPaint();
            fill.setStyle(Paint.Style.FILL);
            fill.setColor(background);
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, fill);
            Paint ring = CanvasAdapter.newPaint();
            ring.setStyle(Paint.Style.STROKE);
            ring.setStrokeWidth(2);
            ring.setColor(foreground);
            canvas.drawCircle(size / 2f, size / 2f, size / 2f - 1, ring);
            Paint label = CanvasAdapter.newPaint();
            label.setColor(foreground);
            label.setTextSize(size / 3f);
            canvas.drawText(text, (size - label.getTextWidth(text)) / 2f, (size + label.getTextHeight(text)) / 2f, label);
            return bitmap;
        }
    }
}
