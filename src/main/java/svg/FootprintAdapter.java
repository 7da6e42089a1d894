package svg;

import android.graphics.Canvas;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.InputStream;

/**
 * An SVG image (map markers, media icons) read from a stream and drawn on a canvas; the parsing and
 * drawing are AndroidSVG's.
 */
public final class FootprintAdapter {

    private final SVG svg;

    private FootprintAdapter(SVG svg) {
        this.svg = svg;
    }

    public static FootprintAdapter fromStream(InputStream inputStream) throws ImageLoadException {
        try {
            return new FootprintAdapter(SVG.getFromInputStream(inputStream));
        } catch (SVGParseException e) {
            ImageLoadException failure = new ImageLoadException();
            failure.initCause(e);
            throw failure;
        }
    }

    /** The document's own width, or a value of 0 or less when it declares none. */
    public float getWidth() {
        return svg.getDocumentWidth();
    }

    public float getHeight() {
        return svg.getDocumentHeight();
    }

    public void draw(Canvas canvas) {
        svg.renderToCanvas(canvas);
    }

    public void renderTo(Canvas canvas) {
        svg.renderToCanvas(canvas);
    }
}
