/*
 * Stand-in for MobSDK (com.mob), which no registry serves. Plain: it keeps the user's privacy
 * grant and tells the callback, sending nothing anywhere.
 */
package com.mob;

public final class MobSDK {
    private static boolean sPolicyGranted;

    private MobSDK() {
    }

    public interface OperationCallback<T> {
        void onComplete(T data);

        void onFailure(Throwable t);
    }

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        sPolicyGranted = granted;
        if (callback != null) {
            callback.onComplete(null);
        }
    }
}
