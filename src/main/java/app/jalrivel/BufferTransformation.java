/*
 * Converts a resource: mode 0 hands it back unchanged, and any other mode takes the GIF decoder's
 * data buffer out of a GifDrawable resource and wraps its bytes in a DialogClickListener2. The
 * shared identity instance covers the mode 0 case.
 */
package app.jalrivel;

import app.load.AGPermissionListener;

import app.engine.PartnerCancelListener;

import app.bytes.DialogClickListener2;

import app.gif.GifDrawable;
import app.gif.GifFrameLoader;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class BufferTransformation implements Transformation {
    public static final BufferTransformation identity;
    public final int mode;

    public BufferTransformation(int mode) {
        this.mode = mode;
    }

    static {
        identity = new BufferTransformation(0);
    }

    @Override
    public final PartnerCancelListener transform(PartnerCancelListener resource, AGPermissionListener outWidth) {
        switch (this.mode) {
            case 0:
                return resource;
            default:
                // This cast chain assumes the resource holds a GifDrawable whose frame loader is a
                // GifFrameLoader; anything else throws ClassCastException.
                ByteBuffer byteBuffer = ((GifFrameLoader) ((GifDrawable) resource.get()).state.frameLoader).gifDecoder.data.asReadOnlyBuffer();
                com.squareup.picasso.j safeArray;
                // The backing array can only be used directly when the buffer is writable and array-backed
                if (!byteBuffer.isReadOnly() && byteBuffer.hasArray()) {
                    safeArray = new com.squareup.picasso.j(byteBuffer.array(), byteBuffer.arrayOffset(), byteBuffer.limit());
                } else {
                    safeArray = null;
                }
                Object byteArray;
                // The backing array is passed on as is only when the wrapper's fields read 0 and
                // the array's full length; otherwise the bytes are copied.
                if (safeArray != null && safeArray.a == 0 && safeArray.b == ((byte[]) safeArray.c).length) {
                    byteArray = byteBuffer.array();
                } else {
                    // The copy reads from position 0 up to the limit, so a limit of 1024 gives a
                    // 1024-byte array whatever the source position was.
                    ByteBuffer asReadOnlyBuffer = byteBuffer.asReadOnlyBuffer();
                    byteArray = new byte[asReadOnlyBuffer.limit()];
                    ((Buffer) asReadOnlyBuffer).position(0);
                    asReadOnlyBuffer.get((byte[]) byteArray);
                }
                return new DialogClickListener2((byte[]) byteArray);
        }
    }
}
