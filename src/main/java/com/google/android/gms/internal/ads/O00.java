/*
 * Builds a new q00 on each b() call. It passes a source, a util and a scheduled value taken from
 * the stored providers, a service from p90.c(), and the fixed number 2147483647L, which is
 * Integer.MAX_VALUE as a long.
 */
package com.google.android.gms.internal.ads;

public final class O00 implements Xz0 {
    private final hA0 a;
    private final hA0 b;
    private final hA0 c;

    public O00(hA0 sourceProvider, hA0 utilProvider, hA0 unusedProvider, hA0 scheduledProvider) {
        this.a = sourceProvider;
        this.b = utilProvider;
        this.c = scheduledProvider;
    }

    @Override
    public final Object b() {
        s20 source = ((u20) this.a).b();
        com.google.android.gms.common.util.f_2 util = (com.google.android.gms.common.util.f_2) this.b.b();
        Pl0 service = p90.c();
        AO scheduled = (AO) this.c.b();
        return new q00(source, 2147483647L, util, service, scheduled);
    }
}
