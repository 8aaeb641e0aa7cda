/*
 * Stand-in for OkGo's Progress (com.lzy.okgo.model.Progress), fields under the shrunk names the
 * callers read.
 */
package com.lzy.okgo.model;

import com.lzy.okgo.request.base.Request;

public class Progress {
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    /** tag */
    public String a_4;
    /** url */
    public String b;
    /** folder */
    public String c;
    /** filePath */
    public String d;
    /** fileName */
    public String e;
    /** fraction 0..1 */
    public float f_4;
    /** totalSize, -1 while unknown */
    public long g = -1;
    /** currentSize */
    public long h;
    /** status */
    public int j;
    /** request */
    public Request<?, ? extends Request> m;
    /** exception */
    public Throwable q;

    public Progress copy() {
        Progress p = new Progress();
        p.a_4 = a_4;
        p.b = b;
        p.c = c;
        p.d = d;
        p.e = e;
        p.f_4 = f_4;
        p.g = g;
        p.h = h;
        p.j = j;
        p.m = m;
        p.q = q;
        return p;
    }

    @Override
    public String toString() {
        return "Progress{tag=" + a_4 + ", status=" + j + ", " + h + "/" + g + ", filePath=" + d + "}";
    }
}
