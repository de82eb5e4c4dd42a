/*
 * Turns the screenWidth extension, bound to the given context, into a (Float) -> Int function
 * object.
 */
package wix.com.mediamanager.wixmedia.controllers

import android.content.Context
import wix.com.mediamanager.commons.extensions.screenWidth

internal class InitSelectionPreviewAdapterWidth(
        context: Context
) : (Float) -> Int by context::screenWidth
