/*
 * Builds a full-screen black preview split vertically into a top section and a bottom section,
 * weighted 80 to 20 out of 100. The top section is a FrameLayout that stacks a paging thumbnail
 * list, a video-quality bar at the bottom, a tip bubble above that bar, and an optional edit
 * button in the bottom-right corner. The bottom section is a horizontal thumbnail strip. Callers
 * supply both adapters through setAdapters, wire click listeners, and then drive the state: the
 * selected position, the quality label, whether the quality bar and tip are visible, and whether
 * the edit button is visible.
 */
package wix.com.mediamanager.selectionpreview.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import wix.com.mediamanager.R
import wix.com.mediamanager.commons.FontManager
import wix.com.mediamanager.commons.extensions.backgroundColor
import wix.com.mediamanager.commons.extensions.dip
import wix.com.mediamanager.commons.extensions.setLeftPadding
import wix.com.mediamanager.commons.extensions.setMargin
import wix.com.mediamanager.commons.extensions.setRightPadding
import wix.com.mediamanager.commons.extensions.setSafeClickListener
import wix.com.mediamanager.commons.extensions.textColor
import wix.com.mediamanager.commons.views.WixExtendedFab
import wix.com.mediamanager.react_module.WixImages
import wix.com.mediamanager.react_module.WixStrings
import wix.com.mediamanager.react_module.WixTestIds
import wix.com.mediamanager.selectionpreview.adapter.SelectionPreviewHorizontalThumbsAdapter
import wix.com.mediamanager.selectionpreview.adapter.SelectionPreviewPageAdapter

@SuppressLint("ViewConstructor")
class MediaSelectionPreviewView(context: Context,
                                snapItemCallback: (Int) -> Unit,
                                private val shouldShowEditButton: Boolean = true)
    : LinearLayout(context) {

    private val topSectionContainer = FrameLayout(context)
    /**
     * The snap callback is passed straight to the paging list, so this view only forwards it and
     * never calls it.
     */
    private val topSectionPagingRecyclerView = MediaThumbsHorizontalPagingRecyclerView(context, snapItemCallback)

    /**
     * Stays null until setOnSelectVideoQualityTipShown is called; until then, showing the tip
     * notifies no one.
     */
    private var selectVideoQualityTipShownCallback: Runnable? = null
    private val bottomSectionRecyclerView = MediaThumbsHorizontalRecyclerView(context)
    /**
     * The id is required because the icon and the label in selectVideoQualityBtn are positioned
     * relative to each other by id.
     */
    private val selectVideoQualityLabel = TextView(context).apply {
        id = R.id.preview_select_video_quality_label
        tag = WixTestIds.get("SelectVideoQualityButtonTestId")
        dip(20).also { padding ->
            setPadding(padding, padding, padding, padding)
        }
        textColor = -0xfbfbfc
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        setTypeface(FontManager.medium, Typeface.NORMAL)
    }
    private val selectVideoQualityTip = TextView(context).apply {
        tag = WixTestIds.get("SelectVideoQualityTipTestId")
        text = WixStrings.get("SelectVideoQualityFirstTimePromptStringId")
        background = TipBackgroundDrawable(-0x7c8509, dip(10), dip(5), dip(10))
        textColor = Color.WHITE
        setPadding(dip(20), dip(10), dip(20), dip(15))
        setTypeface(FontManager.medium, Typeface.NORMAL)
    }
    private val selectVideoQualityBtn = RelativeLayout(context).apply {
        backgroundColor = -0x13100e
        tag = WixTestIds.get("SelectVideoQualityButtonTestId")
        addView(
            ImageView(context).apply {
                id = R.id.preview_select_video_quality_icon
                // Wraps the bitmap of the shared "EditImageId" drawable in a new BitmapDrawable;
                // the cast with !! throws while the view is built if that image is missing or is
                // not a BitmapDrawable.
                setImageDrawable(BitmapDrawable(context.resources,
                        (WixImages.get("EditImageId")!! as BitmapDrawable).bitmap))
                imageTintList = ColorStateList.valueOf(-0x978c85)
            },
            RelativeLayout.LayoutParams(dip(SELECT_VIDEO_QUALITY_ICON_SIZE_DP), dip(SELECT_VIDEO_QUALITY_ICON_SIZE_DP)).apply {
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                // Aligning the icon's top and bottom to the label makes the icon row exactly as
                // tall as the 60 dp label and centres the icon against it.
                addRule(RelativeLayout.ALIGN_TOP, R.id.preview_select_video_quality_label)
                addRule(RelativeLayout.ALIGN_BOTTOM, R.id.preview_select_video_quality_label)
                rightMargin = dip(15)
            }
        )
        addView(selectVideoQualityLabel,
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dip(SELECT_VIDEO_QUALITY_LABEL_HEIGHT_DP)).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                // The label fills the width left of the icon, so long quality text wraps or clips
                // before reaching the icon.
                addRule(RelativeLayout.LEFT_OF, R.id.preview_select_video_quality_icon)
            })
    }

    private val editImageExtendedFab = WixExtendedFab(context).apply {
        text = WixStrings.get("EditStringId")
        icon = WixImages.get("EditImageId")!!
        iconTint = ColorStateList.valueOf(Color.WHITE)
        iconSize = dip(16)
        iconPadding = dip(4)
        setLeftPadding(dip(14))
        setRightPadding(dip(8))
        tag = WixTestIds.get("UploadPreviewEditTestId")
        gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        setTypeface(FontManager.medium, Typeface.NORMAL)
    }

    /**
     * Reads the adapter held by the inner list, so it reflects whatever setAdapters last assigned.
     */
    val topSectionPagingAdapter: SelectionPreviewPageAdapter
        get() = topSectionPagingRecyclerView.wixAdapter
    val bottomSectionSelectionAdapter: SelectionPreviewHorizontalThumbsAdapter
        get() = bottomSectionRecyclerView.wixAdapter

    init {
        backgroundColor = Color.BLACK
        initSelfViews()
    }

    private fun initSelfViews() {
        orientation = LinearLayout.VERTICAL
        // With weightSum 100 and the two section weights of 80 and 20, the sections split the
        // height 80/20 while each keeps a layout height of 0.
        weightSum = WEIGHT_SUM

        initTopSection()
        initBottomSection()
    }

    @SuppressLint("RtlHardcoded")
    private fun initTopSection() {
        // Add views to top section container
        with(topSectionContainer) {
            // Added first, so it is drawn beneath every overlay that follows in this FrameLayout.
            addView(topSectionPagingRecyclerView,
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            val buttonHeight = dip(EDIT_ICON_SIZE_DP)
            addView(selectVideoQualityBtn,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.BOTTOM
                    setMargin(dip(0))
                })

            addView(selectVideoQualityTip,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    rightMargin = dip(20)
                    gravity = Gravity.RIGHT or Gravity.BOTTOM
                    // 67 dp is the 60 dp label row plus 7 dp, which places the tip just above the
                    // quality bar.
                    bottomMargin = dip(67)
                })
            editImageExtendedFab.minWidth = dip(76)
            // When the button is not shown it is never added, so later show/hide calls in
            // updateEditViewState affect a view that is not in the layout.
            if (shouldShowEditButton) {
                addView(editImageExtendedFab,
                        FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight).apply {
                            gravity = Gravity.RIGHT or Gravity.BOTTOM
                            setMargin(dip(16))
                        })
            }
        }

        // Add top section container to self
        addView(topSectionContainer, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0).apply {
            weight = TOP_SECTION_WEIGHT
        })
    }

    private fun initBottomSection() {
        addView(bottomSectionRecyclerView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0).apply {
            weight = BOTTOM_SECTION_WEIGHT
        })
    }

    fun scrollBottomRecyclerToPos(position: Int) {
        bottomSectionRecyclerView.smoothScrollToPosition(position)
    }

    fun toggleShowHideBottomSection() {
        // Must run before the layout params change so the transition captures the current bounds
        // and animates the resize.
        TransitionManager.beginDelayedTransition(this, AutoTransition())
        val lytParams = topSectionContainer.layoutParams as LayoutParams
        // At 0 the container gets its weighted 80% share. At MATCH_PARENT it takes the full parent
        // height, which leaves no room for the 0-height bottom section.
        if (lytParams.height == 0) {
            lytParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            lytParams.height = 0
        }
        topSectionContainer.layoutParams = lytParams
    }

    fun setSelectVideoQuality(quality: Int) {
        // Thresholds are checked from the top down, so 1080 and 720 give High, 600 gives Medium,
        // 480 gives Low, and anything under 480, including 0 or a negative value, gives Original.
        val qualityDesc =
                if (quality >= 720) {
                    WixStrings.get("SelectVideoQualityNameHighStringId")
                } else if (quality >= 540) {
                    WixStrings.get("SelectVideoQualityNameMediumStringId")
                } else if (quality >= 480) {
                    WixStrings.get("SelectVideoQualityNameLowStringId")
                } else {
                    WixStrings.get("SelectVideoQualityNameOriginalStringId")
                }
        // The chosen name is substituted for the "{{quality}}" placeholder in the button's format
        // string.
        val text = WixStrings.getFormated("SelectVideoQualityPreviewButtonStringId",
        mapOf("{{quality}}" to qualityDesc))
        selectVideoQualityLabel.text = text
    }

    fun updateSelectVideoQualityState(showQualityButton: Boolean, tipShown: Boolean) {
        if (showQualityButton) {
            selectVideoQualityBtn.visibility = View.VISIBLE
            // The callback runs on every call that leaves the tip visible, not only the first, so
            // callers must pass tipShown = true once they have recorded it.
            if (tipShown) {
                selectVideoQualityTip.visibility = View.GONE
            } else {
                selectVideoQualityTip.visibility = View.VISIBLE
                selectVideoQualityTipShownCallback?.run()
            }
        } else {
            // Hiding the button also hides the tip, whatever tipShown says.
            selectVideoQualityBtn.visibility = View.GONE
            selectVideoQualityTip.visibility = View.GONE
        }
    }

    fun updateEditViewState(show: Boolean) {
        if (show) {
            this.editImageExtendedFab.show()
        } else {
            this.editImageExtendedFab.hide()
        }
    }

    fun scrollToPosition(position: Int) {
        // The top list jumps straight to the position while the bottom strip animates there.
        topSectionPagingRecyclerView.scrollToPosition(position)
        bottomSectionRecyclerView.smoothScrollToPosition(position)
    }

    fun setAdapters(pagingRecyclerViewAdapter: SelectionPreviewPageAdapter,
                    bottomRecyclerViewAdapter: SelectionPreviewHorizontalThumbsAdapter) {
        this.bottomSectionRecyclerView.wixAdapter = bottomRecyclerViewAdapter
        this.topSectionPagingRecyclerView.wixAdapter = pagingRecyclerViewAdapter
    }

    fun setDominantColor(color: Int) {
        editImageExtendedFab.setDominantColor(color)
    }

    fun setVideoQualityTipClickListener(listener: () -> Unit) {
        selectVideoQualityTip.setSafeClickListener(listener)
    }

    fun setVideoQualityClickListener(listener: () -> Unit) {
        selectVideoQualityBtn.setSafeClickListener(listener)
    }

    fun setEditClickListener(wixOnClickListener: () -> Unit) {
        editImageExtendedFab.setSafeClickListener(wixOnClickListener)
    }

    fun setOnSelectVideoQualityTipShown(callback: Runnable) {
        selectVideoQualityTipShownCallback = callback
    }


    /**
     * All sizes ending in _DP are converted with dip before use.
     */
    companion object {
        const val WEIGHT_SUM = 100f
        const val TOP_SECTION_WEIGHT = 80f
        const val BOTTOM_SECTION_WEIGHT = 20f
        const val PESDK_RESULT = 1
        const val EDIT_ICON_SIZE_DP = 42
        const val SELECT_VIDEO_QUALITY_ICON_SIZE_DP = 48
        const val SELECT_VIDEO_QUALITY_LABEL_HEIGHT_DP = 60

    }
}
