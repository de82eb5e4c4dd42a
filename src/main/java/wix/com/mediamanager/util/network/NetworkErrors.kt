package wix.com.mediamanager.util.network

import com.androidnetworking.error.ANError

// Extension forms of the NetworkUtil statics, as Kotlin callers import them.

fun Throwable?.isNoInternetConnectionError(): Boolean = NetworkUtil.isNoInternetConnectionError(this)

fun ANError?.isServerError(): Boolean = NetworkUtil.isServerError(this)
