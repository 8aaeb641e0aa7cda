/*
 * Reads a value from the app's manifest meta-data by key and returns it cast to whatever type the
 * caller expects.
 */
package com.lanvifen.bingo.metadata;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>
 *     MetaData配置
 * </p>
 */
public final class MetaDataUtils {
    /**
     * Returns null when the app has no meta-data bundle or lacks the key. The cast is unchecked,
     * so a wrong type surfaces as a ClassCastException where the caller uses the value.
     */
    @Nullable
    public static <V> V getMetaDataValue(@NotNull Context context, @NotNull String key) {
        try {
            Context applicationContext = context.getApplicationContext();
            ApplicationInfo applicationInfo = applicationContext.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = applicationInfo.metaData == null ? null : applicationInfo.metaData.get(key);
            if (value != null) {
                return (V) value;
            }
            return null;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the original throwable leaves unchanged; the return type only lets
        // callers write throw in front of the call.
        throw (T) thrown;
    }
}
