package com.lanvifen.http.okgoclient.rx.transforme;

import g.a.a;
import g.a.b;
import g.a.d_2;
import g.a.e_2;
import g.a.f_2;
import g.a.g_2;
import g.a.h_2;
import g.a.k;
import g.a.m;
import g.a.q.c_2;

/**
 * Stateless, and apply() returns a new instance on each call.
 */
public class ExceptionTransformer<T> implements h_2 {

    public static <T> ExceptionTransformer<T> apply() {
        return new ExceptionTransformer<>();
    }

    public m apply(final k upstream) {
        return upstream.e(new c_2<Throwable, m>() {
            // Each overload passes a function that ignores the Throwable and returns the very
            // upstream being transformed. Nothing of the error reaches that function's result.
            @Override
            public m apply(Throwable throwable) throws Exception {
                return upstream;
            }
        });
    }

    @Override
    public g_2 apply(final f_2 upstream) {
        return upstream.n(new c_2<Throwable, g_2>() {
            @Override
            public g_2 apply(Throwable throwable) throws Exception {
                return upstream;
            }
        });
    }

    public b apply(final a upstream) {
        return upstream.a(new c_2<Throwable, b>() {
            @Override
            public b apply(Throwable throwable) throws Exception {
                return upstream;
            }
        });
    }

    public h.a.a apply(final g.a.c_2 upstream) {
        return upstream.b(new c_2<Throwable, h.a.a>() {
            @Override
            public h.a.a apply(Throwable throwable) throws Exception {
                return upstream;
            }
        });
    }

    public e_2 apply(final d_2 upstream) {
        return upstream.a(new c_2<Throwable, e_2>() {
            @Override
            public e_2 apply(Throwable throwable) throws Exception {
                return upstream;
            }
        });
    }
}
