package wix.com.mediamanager.commons.recycler

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView whose adapter is typed. wixAdapter must be set before it is read.
 */
open class WixRecyclerView<A : RecyclerView.Adapter<*>>(context: Context) : RecyclerView(context) {

    @Suppress("UNCHECKED_CAST")
    var wixAdapter: A
        get() = adapter as A
        set(value) {
            adapter = value
        }
}
