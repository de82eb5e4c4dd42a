// Stand-in for ExoPlayer 2.11's com.google.android.exoplayer2.ExoPlayerFactory, absent from the
// served 2.14.2: hands on to SimpleExoPlayer.Builder.
package com.google.android.exoplayer2

import android.content.Context

object ExoPlayerFactory {
    @JvmStatic
    fun newSimpleInstance(context: Context): SimpleExoPlayer = SimpleExoPlayer.Builder(context).build()
}
