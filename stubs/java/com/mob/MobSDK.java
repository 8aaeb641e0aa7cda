/*
 * Stand-in for MobSDK (com.mob), which no registry serves. Plain: it tells the callback and
 * sends nothing anywhere.
 */
package com.mob;

public final class MobSDK {
    private MobSDK() {
    }

    public interface OperationCallback<T> {
        void onComplete(T data);

        void onFailure(Throwable t);
    }

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        if (callback != null) {
            callback.onComplete(null);
        }
    }
}
