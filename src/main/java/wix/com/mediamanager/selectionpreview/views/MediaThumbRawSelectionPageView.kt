/*
 * Shows a page for an item that cannot be previewed. Instead of loading an image, it displays a
 * fixed raw-file icon, the item's filename and a fixed "not available" message on a light grey
 * background. Its override of initThumbImageView runs from the base constructor and stacks these
 * three views in a vertical column centred in the frame. That replaces the base full-size image
 * placement. bind ignores the Glide manager, so this page never starts a network load and never
 * uses the base request listener.
 */
package wix.com.mediamanager.selectionpreview.views

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.RequestManager
import wix.com.mediamanager.bi.BiManager
import wix.com.mediamanager.commons.FontManager
import wix.com.mediamanager.commons.extensions.dip
import wix.com.mediamanager.commons.extensions.textColor
import wix.com.mediamanager.commons.views.WixZoomImageView
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.react_module.WixImages
import wix.com.mediamanager.react_module.WixStrings
import wix.com.mediamanager.react_module.WixTestIds

open class MediaThumbRawSelectionPageView(context: Context, onSingleTapListener: WixZoomImageView.OnSingleTapListener, biManager: BiManager) :
    MediaThumbPageView(context, onSingleTapListener, biManager) {
    
    /**
     * Both the icon and the filename are replaced on every bind, so a recycled page shows only the
     * latest item.
     */
    private fun bindRawFile(item: MediaThumbedItem) = imageView.run {
        setImageDrawable(WixImages["UploadPreviewRawFileImageId"])
        filenameTextView.text = item.filename
    }
    
    /**
     * Assigned inside initThumbImageView, which the base constructor calls before any bind can
     * run. Reading it earlier would throw UninitializedPropertyAccessException.
     */
    private lateinit var filenameTextView: TextView
    override fun initThumbImageView() {
        val filenameView = TextView(context).apply {
            // Tags carry ids looked up from WixTestIds, so tests can find each text view.
            tag = WixTestIds["PreviewItemRawFilenameTestId"]
            // Colours are ARGB literals converted to int. The filename is dark, and the info text
            // below it is a lighter grey.
            textColor = 0xFF23303B.toInt()
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(0, dip(28), 0, 0)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            setTypeface(FontManager.medium, Typeface.NORMAL)
        }
        filenameTextView = filenameView
        
        val infoView = TextView(context).apply {
            tag = WixTestIds["PreviewItemRawInfoTestId"]
            textColor = 0xFF6F7880.toInt()
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(0, dip(5), 0, 0)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            setTypeface(FontManager.medium, Typeface.NORMAL)
            text = WixStrings["PreviewNotAvailableForThisTypeStringId"]
        }
        
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The icon is fixed at 120x120dp and centred horizontally, instead of filling the page
            // as it does in the base class.
            addView(imageView, LinearLayout.LayoutParams(dip(120), dip(120)).apply { gravity = Gravity.CENTER_HORIZONTAL })
            addView(filenameView, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(infoView, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        // The column fills the width, wraps its content height and is centred vertically in the
        // frame.
        addView(layout, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL))
        setBackgroundColor(0xFFF8F9FA.toInt())
    }
    
    /**
     * The glide argument is unused here, because raw files show only a local icon.
     */
    override fun bind(mediaThumbedItem: MediaThumbedItem, glide: RequestManager) = bindRawFile(mediaThumbedItem)
    
}
