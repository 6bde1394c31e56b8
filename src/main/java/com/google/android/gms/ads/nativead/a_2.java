/*
 * Holds a fixed set of options that are read through accessors and built only through the nested
 * builder a_3. Callers chain the builder's setters, each of which stores one value and returns the
 * builder, then call a() to get an a_2. The a_2 constructor copies every builder value through the
 * builder's static accessors.
 */
package com.google.android.gms.ads.nativead;

import u2.y_2;

public final class a_2 {
    private final boolean a;
    private final int b;
    private final boolean c;
    private final int d;
    private final y_2 e;
    private final boolean f;
    private final boolean g;
    private final int h;
    private final int i;

    /**
     * Returns field d, which the constructor takes from builder field e (set by c(int)). It is
     * therefore 1 when c() was never called.
     */
    public int a() {
        return this.d;
    }

    public int b() {
        return this.b;
    }

    public y_2 c() {
        return this.e;
    }

    public boolean d() {
        return this.c;
    }

    public boolean e() {
        return this.a;
    }

    public final int f() {
        return this.h;
    }

    public final boolean g() {
        return this.g;
    }

    public final boolean h() {
        return this.f;
    }

    public final int i() {
        return this.i;
    }

    /**
     * Each value is copied once at construction, so later builder calls don't change an instance
     * already built. The y_2 value is the same reference the builder held. Letters differ between
     * the two classes: for example, field d here comes from builder field e through accessor i,
     * and field a comes from builder field a through accessor o.
     */
    a_2(a_3 builder, b_2 unused) {
        this.a = a_3.o(builder);
        this.b = a_3.k(builder);
        this.c = a_3.n(builder);
        this.d = a_3.i(builder);
        this.e = a_3.l(builder);
        this.f = a_3.p(builder);
        this.g = a_3.m(builder);
        this.h = a_3.j(builder);
        this.i = a_3.r(builder);
    }

    /**
     * a() can be called repeatedly, and each call yields a new a_2 from the builder's current
     * values.
     */
    public static final class a_3 {
        private y_2 d;
        private boolean a = false;
        private int b = 0;
        private boolean c = false;
        /**
         * Defaults: e and i start at 1, b and h at 0, every boolean at false, and d stays null
         * until h(y_2) sets it.
         */
        private int e = 1;
        private boolean f = false;
        private boolean g = false;
        private int h = 0;
        private int i = 1;

        static int i(a_3 builder) {
            return builder.e;
        }

        static int j(a_3 builder) {
            return builder.h;
        }

        static int k(a_3 builder) {
            return builder.b;
        }

        static y_2 l(a_3 builder) {
            return builder.d;
        }

        static boolean m(a_3 builder) {
            return builder.g;
        }

        static boolean n(a_3 builder) {
            return builder.c;
        }

        static boolean o(a_3 builder) {
            return builder.a;
        }

        static boolean p(a_3 builder) {
            return builder.f;
        }

        static int r(a_3 builder) {
            return builder.i;
        }

        public a_2 a() {
            return new a_2(this, null);
        }

        /**
         * Sets g and h in one call, so the flag and its number always come from the same caller.
         */
        public a_3 b(int value, boolean flag) {
            this.g = flag;
            this.h = value;
            return this;
        }

        public a_3 c(int value) {
            this.e = value;
            return this;
        }

        public a_3 d(int value) {
            this.b = value;
            return this;
        }

        public a_3 e(boolean value) {
            this.f = value;
            return this;
        }

        public a_3 f(boolean value) {
            this.c = value;
            return this;
        }

        public a_3 g(boolean value) {
            this.a = value;
            return this;
        }

        public a_3 h(y_2 value) {
            this.d = value;
            return this;
        }

        public final a_3 q(int value) {
            this.i = value;
            return this;
        }
    }
}
