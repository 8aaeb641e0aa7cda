package com.lanvifen.http.okgoclient.rx.transforme;

import g.a.a;
import g.a.b;
import g.a.c_2;
import g.a.d_2;
import g.a.e_2;
import g.a.f_2;
import g.a.g_2;
import g.a.h_2;
import g.a.k;
import g.a.m;

/**
 * Stateless, and apply() returns a new instance on each call.
 */
public class SchedulerTransformer<T> implements h_2 {

    public static <T> SchedulerTransformer<T> apply() {
        return new SchedulerTransformer<>();
    }

    @Override
    public g_2 apply(f_2 upstream) {
        return upstream.p(g.a.t.a.a()).s(g.a.t.a.a()).l(g.a.n.b.a.a());
    }

    /**
     * Mirrors the f_2 overload above for the k type, with the same three arguments.
     */
    public m apply(k upstream) {
        return upstream.g(g.a.t.a.a()).i(g.a.t.a.a()).d(g.a.n.b.a.a());
    }

    public b apply(a upstream) {
        upstream.b(g.a.t.a.a());
        throw null;
    }

    public h.a.a apply(c_2 upstream) {
        upstream.c(g.a.t.a.a());
        throw null;
    }

    public e_2 apply(d_2 upstream) {
        upstream.b(g.a.t.a.a());
        throw null;
    }
}
