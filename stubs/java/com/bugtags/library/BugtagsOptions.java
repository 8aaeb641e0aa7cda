/*
 * Stand-in for the Bugtags SDK's options (com.bugtags.library), which no registry serves:
 * the builder takes the called settings; the Bugtags stand-in logs the crash-log one.
 */
package com.bugtags.library;

/**
 * Collects Bugtags start options through a chained builder, but keeps only the crash-log flag,
 * which build copies into the package-visible field; every other setter ignores its argument and
 * just returns the builder.
 */
public final class BugtagsOptions {
    final boolean trackingCrashLog;

    private BugtagsOptions(Builder builder) {
        trackingCrashLog = builder.trackingCrashLog;
    }

    public static final class Builder {
        private boolean trackingCrashLog;

        public Builder trackingLocation(boolean on) {
            return this;
        }

        public Builder trackingCrashLog(boolean on) {
            trackingCrashLog = on;
            return this;
        }

        public Builder trackingConsoleLog(boolean on) {
            return this;
        }

        public Builder trackingUserSteps(boolean on) {
            return this;
        }

        public Builder crashWithScreenshot(boolean on) {
            return this;
        }

        public Builder versionName(String name) {
            return this;
        }

        public Builder versionCode(int code) {
            return this;
        }

        public Builder trackingNetworkURLFilter(String filter) {
            return this;
        }

        public Builder enableUserSignIn(boolean on) {
            return this;
        }

        public Builder startAsync(boolean on) {
            return this;
        }

        public Builder startCallback(Object callback) {
            return this;
        }

        public Builder remoteConfigDataMode(int mode) {
            return this;
        }

        public Builder remoteConfigCallback(Object callback) {
            return this;
        }

        public Builder enableCapturePlus(boolean on) {
            return this;
        }

        public BugtagsOptions build() {
            return new BugtagsOptions(this);
        }
    }
}
