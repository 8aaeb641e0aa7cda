/*
 * Empty AppGlideModule that makes Glide's annotation processor generate the app's Glide API.
 */
package com.lanvifen.bingo

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class MyAppGlideModule :
    AppGlideModule()
