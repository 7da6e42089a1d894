/*
 * Declares two option keys with their defaults: a decode format set to DEFAULT and a flag that
 * turns animation off, set to false; StreamGifDecoder reads the flag.
 */
package app.gif;

public abstract class GifOptions {
    public static final P0.i_2 decodeFormat =
            P0.i_2.a(P0.b_2.DEFAULT,
                    "com.bumptech.glide.load.resource.gif.GifOptions.DecodeFormat");

    public static final P0.i_2 disableAnimation =
            P0.i_2.a(Boolean.FALSE,
                    "com.bumptech.glide.load.resource.gif.GifOptions.DisableAnimation");
}
