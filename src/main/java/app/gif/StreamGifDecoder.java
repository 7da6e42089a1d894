/*
 * Decodes a GIF from an InputStream by reading the whole stream into memory and passing the bytes,
 * wrapped in a ByteBuffer, to ByteBufferGifDecoder. b decides whether this decoder handles a
 * source: not when disableAnimation is true, otherwise only when the header parsers report a GIF.
 */
package app.gif;

import P0.j;
import P0.l_2;

import R0.B_2;

import android.util.Log;

import com.bumptech.glide.load.ImageHeaderParser;

import h2.n_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class StreamGifDecoder implements l_2 {
    public final ArrayList parsers;
    public final ByteBufferGifDecoder bufferDecoder;
    public final S0.f_2 byteArrayPool;

    public StreamGifDecoder(ArrayList parsers,
                            ByteBufferGifDecoder bufferDecoder, S0.f_2 byteArrayPool) {
        this.parsers = parsers;
        this.bufferDecoder = bufferDecoder;
        this.byteArrayPool = byteArrayPool;
    }

    @Override
    public final B_2 a(Object source,
                       int width, int height, j options) {
        InputStream stream = (InputStream) source;
        byte[] data = null;
        // The stream is read in 16 KB chunks; the output buffer grows as needed to hold the whole
        // GIF.
        ByteArrayOutputStream output = new ByteArrayOutputStream(16384);

        try {
            byte[] chunk = new byte[16384];

            while (true) {
                int read = stream.read(chunk);
                if (read == -1) {
                    output.flush();
                    break;
                }

                output.write(chunk, 0, read);
            }
            data = output.toByteArray();
        } catch (IOException e) {
            if (Log.isLoggable("StreamGifDecoder", 5)) {
                Log.w("StreamGifDecoder", "Error reading data from stream", e);
            }
        }

        B_2 result;
        // A null here means reading failed; any bytes read before the failure are discarded.
        if (data == null) {
            result = null;
        } else {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            result = this.bufferDecoder.a(buffer, width, height, options);
        }

        return result;
    }

    @Override
    public final boolean b(Object source, j options) throws IOException {
        InputStream stream = (InputStream) source;
        boolean handles;
        // The value comes from options.c, falling back to the key's default of false, so animation
        // stays enabled unless it is turned off.
        if ((Boolean) options.c(GifOptions.disableAnimation)) {
            handles = false;
        } else {
            handles = n_2.j(this.byteArrayPool, stream, this.parsers) == ImageHeaderParser.ImageType.GIF;
        }

        return handles;
    }
}
