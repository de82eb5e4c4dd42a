/*
 * Builds the component's view lazily through the subclass's createView and caches it in root. The
 * context is held weakly, so the component does not keep it alive. Each asView call registers the
 * component as the root's attach-state listener, and detaching from the window unregisters it.
 */
package wix.com.mediamanager.commons.externalcomponent

import android.content.Context
import android.view.View

import com.reactnativenavigation.viewcontrollers.externalcomponent.ExternalComponent

import java.lang.ref.WeakReference

abstract class BaseWixExtComponent<T : View>(context: Context) : ExternalComponent, View.OnAttachStateChangeListener {

    protected var weakContext: WeakReference<Context> = WeakReference(context)
    var root: T? = null
        protected set

    override fun onViewAttachedToWindow(view: View) {

    }

    override fun onViewDetachedFromWindow(view: View) {
        removeOnAttachStateChangeListener()
    }

    override fun asView(): View? {
        // lazily create the view while the context is still alive
        if (root == null) {
            // If the context has been collected, root stays null and asView returns null; a later
            // call tries again.
            root = weakContext.get()?.let { createView(it) }
        }
        addOnAttachStateChangeListener()
        return root
    }


    protected inline fun addOnAttachStateChangeListener() {
        root?.addOnAttachStateChangeListener(this)
    }

    protected inline fun removeOnAttachStateChangeListener() {
        root?.removeOnAttachStateChangeListener(this)
    }

    abstract fun createView(context: Context): T
}
