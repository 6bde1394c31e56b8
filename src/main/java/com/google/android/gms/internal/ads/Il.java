/*
 * Calls a named JavaScript function asynchronously and returns its outcome as a future. b()
 * creates the future, obtains an engine reference from the factory and registers two callbacks on
 * it: Fl, which holds the args and the future, and Gl, which holds the future. The static d()
 * builds a JSON payload from a fresh random id and the serialized args, files an Hl callback under
 * that id in oj.o and passes the payload to the engine under the stored function name. If any step
 * fails, d() completes the future with the exception and calls h() on the reference.
 */
package com.google.android.gms.internal.ads;

import java.util.UUID;

import org.json.JSONObject;

public final class Il implements ul {
    private final pl c;
    private final String d;
    private final xl b;
    private final wl a;

    static wl c(Il instance) {
        return instance.a;
    }

    static void d(Il instance, jl engineRef, rl engine, Object args, wr future) {
        try {
            B2.v_2.v();
            String callId = UUID.randomUUID().toString();
            // Hl is filed under the same random id that goes into the payload, and it receives the
            // engine reference and the future. The UUID makes each call's key distinct.
            oj.o.c(callId, new Hl(instance, engineRef, future));
            JSONObject payload = new JSONObject();
            payload.put("id", callId);
            payload.put("args", instance.b.b(args));
            engine.p0(instance.d, payload);
        } catch (Exception e) {
            try {
                future.d(e);
                int ignored = F2.r0_2.b;
                G2.p_2.e("Unable to invokeJavascript", e);
            } finally {
                // The finally block makes h() run on the reference even if failing the future or
                // logging throws.
                engineRef.h();
            }
        }
    }

    @Override
    public final L3.d_2 a(Object args) {
        return b(args);
    }

    @Override
    public final L3.d_2 b(Object args) {
        wr future = new wr();
        jl engineRef = this.c.b(null);
        F2.r0_2.k("callJs > getEngine: Promise created");
        engineRef.f(new Fl(this, engineRef, args, future), new Gl(this, future, engineRef));
        return future;
    }

    Il(pl engineFactory, String functionName, xl argsSerializer, wl handler) {
        this.c = engineFactory;
        this.d = functionName;
        this.b = argsSerializer;
        this.a = handler;
    }
}
