/*
 * Returns Glide's request manager for a FragmentActivity typed as AppRequestManager, a cast that
 * holds only if Glide builds that subclass.
 */
package com.lanvifen.bingo;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class GlideApp {

    /**
     * {@link Glide#with(FragmentActivity)}
     */
    @NonNull
    public static AppRequestManager with(@NonNull FragmentActivity activity) {
        return (AppRequestManager) Glide.with(activity);
    }

}
