/*
 * Exposes the context's screenWidth extension as a (Float) -> Int function, passing the factor
 * through.
 */
package wix.com.mediamanager.selectionpreview.conrollers

import android.content.Context
import wix.com.mediamanager.commons.extensions.screenWidth

internal class ScreenWidthProvider(private val context: Context) : (Float) -> Int {
    override fun invoke(factor: Float) = context.screenWidth(factor)
}
