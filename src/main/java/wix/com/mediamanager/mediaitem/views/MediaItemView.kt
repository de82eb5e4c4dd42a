/*
 * Draws a square media thumbnail with an optional selection check mark and an optional
 * upload-status layer. bindWithMediaThumb loads the image through Glide, applies the selection,
 * then calls bindUploadState to pick among the error, pending, uploaded and uploading states. The
 * upload layer is created lazily by initUploadView, found again by a per-instance id, and raised
 * above the thumbnail with translationZ. Selection appears only with multi-selection enabled, by
 * toggling the check mark and scaling the thumbnail.
 */
package wix.com.mediamanager.mediaitem.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.bumptech.glide.RequestManager
import wix.com.mediamanager.commons.extensions.backgroundColor
import wix.com.mediamanager.commons.extensions.dip
import wix.com.mediamanager.commons.extensions.setMargin
import wix.com.mediamanager.commons.log
import wix.com.mediamanager.commons.views.SelectionCheckMarkView
import wix.com.mediamanager.commons.views.SquareFrameLayout
import wix.com.mediamanager.commons.views.SquareWixImageView
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.upload.UploadLayerView
import wix.com.mediamanager.util.getImageUri
import wix.com.mediamanager.util.loadImage
import wix.com.mediamanager.util.visible
import wix.com.mediamanager.wixmedia.models.RemoteMediaThumbedItem

@SuppressLint("ViewConstructor")
open class MediaItemView constructor(
    context: Context,
    val enableMultiSelection: Boolean = false,
    val dominantColor: Int = 0,
    private val supportUploadState: Boolean,
) : SquareFrameLayout(context) {
    protected val thumbnailImage = SquareWixImageView(context)
    /**
     * The check view always exists, but checkForSelection attaches it only when multi-selection is
     * enabled.
     */
    private var selectionCheckView = SelectionCheckMarkView(context).also { it.visibility = View.GONE; it.setMainColor(dominantColor) }

    /**
     * A fixed id for this instance lets initUploadView find a layer that is already attached
     * instead of adding a second one.
     */
    private var uploadLayerId = View.generateViewId()
    protected var uploadLayerView: UploadLayerView? = null


    init {
        addView(thumbnailImage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The thumbnail is added before the check mark, so the mark draws on top of the image.
        checkForSelection()
        setPlaceHolderColor(Color.LTGRAY)
        // Z of 0 keeps the thumbnail below the upload layer, which initUploadView sets to 2.
        thumbnailImage.translationZ = 0F
    }

    protected fun initUploadView() {
        // An attached layer found by id is reused. Otherwise a new layer is built only when none
        // is held.
        val existingLayerView = findViewById<UploadLayerView>(uploadLayerId)
        if (existingLayerView == null) {
            if (uploadLayerView == null) {
                val layerView = UploadLayerView(context, dominantColor)
                layerView.translationZ = 2f
                uploadLayerView = layerView
                layerView.id = uploadLayerId
                addView(uploadLayerView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        } else {
            uploadLayerView = existingLayerView
        }
    }


    fun setPlaceHolderColor(color: Int) {
        thumbnailImage.backgroundColor = color
    }

    private fun checkForSelection() {
        if (enableMultiSelection) {
            selectionCheckView.visibility = View.VISIBLE
            val selectIconSize = dip(SELECTION_VIEW_SIZE_DP)
            val selectIconMargin = dip(SELECTION_VIEW_MARGIN_DP)
            addView(selectionCheckView,
                    FrameLayout.LayoutParams(selectIconSize, selectIconSize).apply {
                        gravity = Gravity.TOP or Gravity.LEFT
                        setMargin(selectIconMargin)
                    }
            )
        }
    }

    open fun bindWithMediaThumb(mediaThumbedItem: MediaThumbedItem, manager: RequestManager?, isItemSelected: Boolean = false, refreshImage: Boolean = false) {
        // With a null manager no image loads, but selection and upload state are still bound.
        manager?.let { requestManager ->
            if (mediaThumbedItem is RemoteMediaThumbedItem) {
                thumbnailImage.setImage(mediaThumbedItem, requestManager)
            } else {
                // A non-remote item must provide an image URI, or the !! throws.
                thumbnailImage.loadImage(mediaThumbedItem.getImageUri()!!, requestManager, refreshImage)
            }
        }
        setSelection(isItemSelected, false)
        bindUploadState(mediaThumbedItem)
    }

    fun setSelection(isItemSelected: Boolean, animate: Boolean) {
        if (enableMultiSelection) {
            selectionCheckView.toggleSelection(isItemSelected)

            // For example, a selected item shrinks the thumbnail to 0.8 of its size, and an
            // unselected one returns it to 1.
            val scaleValue = if (isItemSelected) {
                SCALE_FACTOR
            } else {
                1f
            }

            with(thumbnailImage) {
                clearAnimation()

                // Rebinding passes animate=false, so a recycled view snaps straight to its scale.
                if (animate) {
                    this.animate()
                            .scaleY(scaleValue).scaleX(scaleValue).setDuration(SCALE_ANIM_DURATION_MS).start()
                } else {
                    scaleX = scaleValue
                    scaleY = scaleValue
                }
            }
        }
    }

    fun bindUploadState(mediaThumbedItem: MediaThumbedItem, hideProgressLayer: Boolean = true) {
        if (!supportUploadState) return
        val isUploadFailed = mediaThumbedItem.isHavingUploadError
        val isPending = mediaThumbedItem.isPending
        // With hideProgressLayer false, an item that is not uploading, failed or pending falls
        // through to the uploading branch and keeps its progress layer.
        val isUploaded = !mediaThumbedItem.isUploading && hideProgressLayer
        if (isUploaded || isUploadFailed || isPending) {
            // The error takes precedence: an item that is both failed and pending shows only the
            // error.
            if (isUploadFailed) {
                showUploadError()
            } else {
                if (isUploaded) {
                    hideUploadingProgress()
                }
                // An item can be uploaded and pending at once. The layer is hidden first, then
                // showPending sees it hidden and shows it again.
                if (isPending) {
                    showPending()
                }
            }
        } else {
            // The layer is shown before the progress update, because updateUploadingProgress
            // ignores a missing or hidden layer.
            showUploadingProgress()
            hideUploadError()
            updateUploadingProgress(mediaThumbedItem.uploadProgress)
        }
    }

    private fun showUploadingProgress() {
        // A missing or hidden layer is created or reused and made visible. An already visible one
        // only has its progress refreshed.
        if (uploadLayerView == null || uploadLayerView?.isVisible == false) {
            initUploadView()
            uploadLayerView?.visibility = View.VISIBLE
            uploadLayerView?.showProgress()
            log("upload  showing progress", tag = "WixMediaUploadTask")
        } else {
            uploadLayerView?.showProgress()
        }
    }

    private fun showPending() {
        if (uploadLayerView == null || uploadLayerView?.isVisible == false) {
            initUploadView()
            uploadLayerView?.visible()
        }
        uploadLayerView?.showPending()
    }

    private fun updateUploadingProgress(progress: Int) {
        if (uploadLayerView != null && uploadLayerView?.isVisible == true)
            uploadLayerView?.changeProgress(progress)
    }

    private fun hideUploadingProgress() {
        // INVISIBLE still counts as hidden in the isVisible checks, so the next progress or
        // pending state shows the layer again.
        uploadLayerView?.visibility = View.INVISIBLE
        uploadLayerView?.hideProgress()
    }

    /**
     * Listeners attach only to a layer that already exists, so a call made before any upload state
     * was shown has no effect.
     */
    fun setUploadClickListeners(retryClickListener: () -> Unit, cancelClickListener: () -> Unit) {
        uploadLayerView?.setRetryClickListener(retryClickListener)
        uploadLayerView?.setCancelClickListener(cancelClickListener)
    }

    /**
     * No layer is created here, so the error appears only if one already exists. A layer hidden
     * after an earlier upload is shown again.
     */
    private fun showUploadError() {
        uploadLayerView?.visible()
        uploadLayerView?.showErrorState()
    }

    private fun hideUploadError() {
        uploadLayerView?.hideErrorState()
    }

    companion object {
        /**
         * This is public, while the other constants stay private.
         */
        const val SELECTION_VIEW_MARGIN_DP = 4
        private const val SELECTION_VIEW_SIZE_DP = 24
        private const val SCALE_FACTOR = 0.8f
        private const val SCALE_ANIM_DURATION_MS = 200L
    }
}
