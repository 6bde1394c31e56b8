/*
 * Implements j_2 by casting each source to a_2 and forwarding: b accepts every source, and a
 * ignores width, height and options, passing source.a() and bitmapPool to D1.g_2.f.
 */
package app.imagedecode;

import D1.g_2;
import t1.a_2;
import u1.h_2;
import u1.j_2;
import w1.v_2;
import x1.d_2;

public final class ImageResourceDecoder implements j_2 {

    private final d_2 bitmapPool;

    public ImageResourceDecoder(d_2 bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public boolean b(Object source, h_2 options) {
        // A source of another type fails this cast with a ClassCastException.
        return handles((a_2) source, options);
    }

    @Override
    public v_2 a(Object source, int width, int height, h_2 options) {
        return decode((a_2) source, width, height, options);
    }

    public boolean handles(a_2 source, h_2 options) {
        return true;
    }

    public v_2 decode(a_2 source, int width, int height, h_2 options) {
        return g_2.f(source.a(), bitmapPool);
    }
}
