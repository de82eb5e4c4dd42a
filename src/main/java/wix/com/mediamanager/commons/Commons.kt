package wix.com.mediamanager.commons

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

const val DEFAULT_LOG_TAG = "WixMediaManager"

/**
 * Writes to logcat, as an error when isError is set. A className, when given, prefixes the message.
 */
fun log(message: String, isError: Boolean = false, tag: String = DEFAULT_LOG_TAG, className: String? = null) {
    val text = if (className != null) "$className: $message" else message
    if (isError) Log.e(tag, text) else Log.d(tag, text)
}

/**
 * Launches the task on the main thread and returns its job.
 */
fun runOnUiThread(task: suspend () -> Unit): Job = GlobalScope.launch(Dispatchers.Main) { task() }

/**
 * Launches the task on the IO pool and returns its job.
 */
fun runOnIOThread(task: suspend () -> Unit): Job = GlobalScope.launch(Dispatchers.IO) { task() }
