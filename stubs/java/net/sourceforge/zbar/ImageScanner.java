// Stand-in for ZBar's net.sourceforge.zbar.ImageScanner (ZBar is not served): hands the decoding of a
// "Y800" (8-bit luminance) frame on to ZXing's QR code reader.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {
    private final QRCodeReader reader = new QRCodeReader();
    private List<Symbol> results = new ArrayList<>();

    /** The densities only tell ZBar how many rows to sample; ZXing reads the whole frame. */
    public void setConfig(int symbology, int config, int value) {
    }

    /** Returns the number of codes found in the frame. */
    public int scanImage(Image image) {
        results = new ArrayList<>();
        if (image.data == null || !"Y800".equals(image.format)) {
            return 0;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                0, 0, image.width, image.height, false);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            results = Collections.singletonList(new Symbol(result.getText()));
        } catch (ReaderException e) {
            return 0;
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return new SymbolSet(results);
    }
}
