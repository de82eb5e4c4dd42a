/*
 * Turns the screenHeight extension, bound to the given context, into a (Float) -> Int function
 * object.
 */
package wix.com.mediamanager.wixmedia.controllers

import android.content.Context
import wix.com.mediamanager.commons.extensions.screenHeight

internal class InitSelectionPreviewAdapterHeight(
        context: Context
) : (Float) -> Int by context::screenHeight
