/*
 * Vertical list layout for the add-media menu that tags its first two item views with test ids
 * once each layout pass completes.
 */
package wix.com.mediamanager.wixmedia.controllers

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import wix.com.mediamanager.commons.log
import wix.com.mediamanager.react_module.WixTestIds

internal open class AddMediaMenuLayoutManager(
    private val context: Context
): LinearLayoutManager(context, RecyclerView.VERTICAL, false) {

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        // A null state counts as zero items; with exactly one item, position 1 has no view and
        // gets no tag.
        if ((state?.itemCount ?: 0) >= 1) {
            log("sheetLayoutManager now have set test ids ", tag = "AddMediaSheet")
            findViewByPosition(0)?.tag = WixTestIds.get("TakeAPhotoOrVideoTestId")
            findViewByPosition(1)?.tag = WixTestIds.get("ChooseFromPhoneTestId")
        }
    }
}
