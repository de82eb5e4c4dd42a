/*
 * Exposes the context's screenHeight extension as a (Float) -> Int function, passing the factor
 * through.
 */
package wix.com.mediamanager.selectionpreview.conrollers

import android.content.Context
import wix.com.mediamanager.commons.extensions.screenHeight

internal class ScreenHeightProvider(private val context: Context) : (Float) -> Int {
    override fun invoke(factor: Float) = context.screenHeight(factor)
}
