package com.lanvifen.http.okgoclient;

/**
 * 说明： Module内部使用的资源文件
 */
public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7f10001c;

        private string() {
        }
    }
}
