/*
 * Two shared constants, each built by g_2.f from a dotted string name and a value.
 */
package app.imagedecode;

import u1.b_2;
import u1.g_2;

public abstract class GifDecodeOptions {

    public static final g_2 DISABLE_ANIMATION = g_2.f("com.bumptech.glide.load.resource.gif.GifOptions.DisableAnimation", Boolean.FALSE);

    public static final g_2 DECODE_FORMAT = g_2.f("com.bumptech.glide.load.resource.gif.GifOptions.DecodeFormat", b_2.t);

}
