package com.lanvifen.bingo;

/**
 * View ids handed to the one-key login helper. customViewText is the "other phone" text view,
 * the only id OtherPhoneClickListener reacts to.
 */
public final class ViewIds {
    public static int customViewText = R.id.login_with_other_phone_tv;
}
