/*
 * Failure callback for creating an engine reference. After logging, it either fails the reference
 * with an IllegalStateException or calls c() on it, depending on the Mf.V7 flag.
 */
package com.google.android.gms.internal.ads;

final class ll implements yr {
    final jl a;

    @Override
    public final void a() {
        F2.r0_2.k("Rejecting reference for JS Engine.");
        if ((Boolean) C2.z_2.c().b(Mf.V7)) {
            this.a.d(new IllegalStateException("Unable to create JS engine reference."), "SdkJavascriptFactory.createNewReference.FailureCallback");
        } else {
            this.a.c();
        }
    }

    ll(ol factory, jl engineRef) {
        this.a = engineRef;
    }
}
