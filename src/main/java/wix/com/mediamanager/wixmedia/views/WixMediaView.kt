/*
 * Hosts a paged, pull-to-refresh media grid in a FrameLayout. On top of it sit an add-media
 * button, a loading animation, empty, error and migration overlays, and an optional bottom
 * selection bar. The caller drives the states: makeInitialLoadingRefresh shows the animation and
 * blocks refresh, setItems or addNewItems post list updates, and completedLoading restores refresh
 * and hides the animation. List updates always end the adapter with one load-more marker item.
 * Scrolling hides the add button and a main-thread handler shows it again after a delay; the error
 * state and selection mode detach that scroll listener. setAdapter must run before any item or
 * span lookup, because getMediaAdapter casts the recycler's adapter.
 */
package wix.com.mediamanager.wixmedia.views

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.MemoryCategory
import com.ward.wrecycler.WardRecycler
import wix.com.mediamanager.ProgressAnimStringCache
import wix.com.mediamanager.R
import wix.com.mediamanager.album.views.AlbumContentRecyclerView
import wix.com.mediamanager.commons.FontManager
import wix.com.mediamanager.commons.extensions.backgroundColor
import wix.com.mediamanager.commons.extensions.dip
import wix.com.mediamanager.commons.extensions.horizontalPadding
import wix.com.mediamanager.commons.extensions.lighter
import wix.com.mediamanager.commons.extensions.margin
import wix.com.mediamanager.commons.extensions.rightPadding
import wix.com.mediamanager.commons.extensions.screenHeight
import wix.com.mediamanager.commons.extensions.setSafeClickListener
import wix.com.mediamanager.commons.extensions.textColor
import wix.com.mediamanager.commons.extensions.verticalPadding
import wix.com.mediamanager.commons.models.MediaOptions
import wix.com.mediamanager.commons.recycler.VerticalScrollRecyclerViewListener
import wix.com.mediamanager.commons.views.MediaManagerStateInfoView
import wix.com.mediamanager.commons.views.WixExtendedFab
import wix.com.mediamanager.commons.views.WixTextView
import wix.com.mediamanager.mediaitem.adapter.SingleSelectionThumbsAdapter
import wix.com.mediamanager.mediaitem.models.LoadMoreMediaThumbedItem
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.migration.views.MigrationView
import wix.com.mediamanager.network.WixMediaRequestsManager
import wix.com.mediamanager.react_module.WixStrings
import wix.com.mediamanager.react_module.WixTestIds

@SuppressLint("ViewConstructor")
class WixMediaView(context: Context, private val mediaOptions: MediaOptions) : FrameLayout(context) {

    /**
     * Fills the whole view and starts hidden; its action button gets a callback only from
     * showErrorState, and hideErrorState swaps that callback for a no-op.
     */
    private val errorView = MediaManagerStateInfoView(context).apply {
        title = WixStrings.get("SomethingWentWrongStringId")
        message = WixStrings.get("ErrorRefreshMsgStringId")
        toggleBack(false)
        setArtworkResourceId(R.drawable.ic_something_went_wrong)
        actionButton.setDominantColor(mediaOptions.dominantColor)
        actionButton.text = WixStrings.get("RefreshStringId")
        visibility = View.GONE
    }
    private val migrationView = MigrationView(context).apply {
        visibility = View.GONE
    }
    /**
     * Stays null unless multiple selection is allowed with a positive limit, so every use goes
     * through a safe call and does nothing otherwise.
     */
    private var selectionInfoView: WixTextView? = null
    private val addMediaButton = WixExtendedFab(context).apply {
        text = WixStrings.get("AddMediaStringId")
        setDominantColor(mediaOptions.dominantColor)
        tag = WixTestIds.get("AddMediaButtonTestId")
        setTypeface(FontManager.medium, Typeface.NORMAL)
    }
    private val wardRecycler = WardRecycler(context).apply {
        layoutParams = LayoutParams(MATCH_PARENT, MATCH_PARENT)
        setColorSchemeColors(mediaOptions.dominantColor, mediaOptions.dominantColor.lighter(0.8f), mediaOptions.dominantColor.lighter(0.5f))
        // Requires the recycler to already hold a decoration at index 0, since RecyclerView throws
        // when the index is out of range; item spacing comes from the decoration added in
        // initRecyclerAdapterDecorationsAndLayoutManager.
        recyclerView.removeItemDecorationAt(0)
        enableLoadMoreProgress = false
    }
    private val progressBar = LottieAnimationView(context).apply {
        // The animation repeats endlessly until hideLoadingState cancels it.
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.RESTART
        setAnimationFromJson(ProgressAnimStringCache.getIndeterminateProgressAnimString())
    }
    private val noWixMediaView = EmptyWixMediaView(context)

    /**
     * Runs the delayed button show on the main thread; removeCallbacksAndMessages(null) clears
     * every pending show at once.
     */
    private val fabScrollHandler = Handler(Looper.getMainLooper())
    /**
     * Positional arguments: the first two callbacks hide the button and the last schedules showing
     * it.
     */
    private val fabScrollRecyclerViewListener = VerticalScrollRecyclerViewListener(
        null,
        null,
        { activateFabHide() },
        { activateFabHide() },
        { activateFabShow() }
    )

    // The trailing load-more item spans the whole row
    private val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        // With 10 items, positions 0 to 8 take one span and position 9 takes the full span count;
        // with an empty adapter every position counts as last.
        override fun getSpanSize(position: Int): Int {
            val isLastItem: Boolean = position >= getMediaAdapter().itemCount - 1
            return if (isLastItem) AlbumContentRecyclerView.getSpanCount(context) else 1
        }
    }

    /**
     * FrameLayout draws later children on top, so the order of these calls sets stacking: grid at
     * the bottom, then the button, empty view, error view, progress and migration view, with the
     * selection bar last.
     */
    init {
        backgroundColor = Color.WHITE
        initAlbumContentGridRecyclerView()
        initAddMediaFab()
        initNoWixMediaView()
        initErrorView()
        addProgressView()
        addMigratingView()
        isNestedScrollingEnabled = true
        tag = WixTestIds.get("WixMediaTestId")
        checkForSelectionInfoViewAdd(mediaOptions, context)
    }

    private fun checkForSelectionInfoViewAdd(mediaOptions: MediaOptions, context: Context) {
        // The bar is created only for multiple selection with a positive limit; otherwise
        // selectionInfoView stays null.
        if (mediaOptions.allowMultipleSelection && mediaOptions.multiSelectLimit > 0) {
            selectionInfoView = WixTextView(context).apply {
                backgroundColor = mediaOptions.dominantColor
                textColor = Color.WHITE
                isBold = false
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                horizontalPadding = dip(20)
                verticalPadding = dip(12)
            }
            // The 48dp bar sits at the bottom and stays hidden until the first
            // setSelectionInfoText call.
            addView(selectionInfoView, LayoutParams(MATCH_PARENT, dip(48)).apply { gravity = Gravity.BOTTOM })
            selectionInfoView?.visibility = View.GONE
            changeRecyclerMarginForSelectionInfoVisibilty()
        }
    }

    /**
     * The 48dp bottom margin equals the bar height, so the last grid row is not covered while the
     * bar shows. The cast holds because the recycler was added with FrameLayout.LayoutParams.
     */
    private fun changeRecyclerMarginForSelectionInfoVisibilty() {
        if (selectionInfoView?.visibility == View.VISIBLE) {
            (wardRecycler.layoutParams as MarginLayoutParams).bottomMargin = dip(48)
        } else {
            (wardRecycler.layoutParams as MarginLayoutParams).bottomMargin = 0
        }
    }

    /**
     * The first call reveals the bar and shifts the grid up; later calls only change the text.
     * Without the bar every line is a no-op.
     */
    fun setSelectionInfoText(text: String) {
        if (selectionInfoView?.visibility != View.VISIBLE) {
            selectionInfoView?.visibility = View.VISIBLE
            changeRecyclerMarginForSelectionInfoVisibilty()
        }
        selectionInfoView?.text = text
    }

    private fun addProgressView() {
        // A 64dp square animation centred over the grid.
        val layoutParams = LayoutParams(dip(64), dip(64)).apply { gravity = Gravity.CENTER }
        addView(progressBar, layoutParams)
    }

    private fun addMigratingView() {
        val layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { gravity = Gravity.CENTER }
        addView(migrationView, layoutParams)
    }

    private fun initErrorView() {
        addView(errorView, LayoutParams(MATCH_PARENT, MATCH_PARENT))
    }

    private fun initNoWixMediaView() {
        addView(noWixMediaView, LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { gravity = Gravity.CENTER })
        // Starts hidden; showEmptyState reveals it.
        hideEmptyState()
    }

    private fun initAddMediaFab() {
        addView(addMediaButton, LayoutParams(WRAP_CONTENT, dip(48)).apply {
            gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            // The 21.33dp margin applies to every side of the bottom-centred button.
            margin = dip(21.33F)
        })
        addMediaButton.elevation = dip(2.0F).toFloat()
    }

    private fun initAlbumContentGridRecyclerView() {
        addView(wardRecycler, LayoutParams(MATCH_PARENT, MATCH_PARENT))
        initRecyclerAdapterDecorationsAndLayoutManager()
        observeScrollForAddMediaButton()
    }

    private fun initRecyclerAdapterDecorationsAndLayoutManager() {
        // With no item animator, adding and removing the load-more marker takes effect without
        // animation.
        wardRecycler.recyclerView.itemAnimator = null
        wardRecycler.progressColor = mediaOptions.dominantColor
        wardRecycler.pageSize = WixMediaRequestsManager.DEFAULT_PAGE_SIZE
        // The span count comes from AlbumContentRecyclerView, the same value spanSizeLookup
        // returns for the last item.
        val gridLayoutManager = object : GridLayoutManager(context, AlbumContentRecyclerView.getSpanCount(context)) {
            // Lay out items half a screen height ahead of the visible area
            override fun getExtraLayoutSpace(state: RecyclerView.State?): Int {
                return screenHeight(0.5F)
            }
        }
        wardRecycler.setLayoutManager(gridLayoutManager)
        // The lookup reads the adapter only at layout time, so it can be set before any adapter
        // exists.
        gridLayoutManager.spanSizeLookup = spanSizeLookup
        wardRecycler.recyclerView.clipToPadding = false;
        // The negative right padding widens the item area by 5dp past the right edge, and with
        // clipping off items draw into it.
        wardRecycler.recyclerView.rightPadding = -dip(5.0F)
        wardRecycler.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Each item gets 2.5dp above and below, so neighbouring rows end up 5dp apart,
                // with no horizontal offset.
                outRect.set(0, dip(2.5F), 0, dip(2.5F))
            }
        })
    }

    /**
     * Hides the button while the animation plays; hideLoadingState cancels the endless repeat.
     */
    private fun showLoadingState() {
        addMediaButton.hide(false)
        progressBar.visibility = View.VISIBLE
        progressBar.playAnimation()
    }

    /**
     * The button returns only when selection mode is off in mediaOptions and showFab is true; in
     * every other case it stays hidden.
     */
    private fun hideLoadingState(showFab: Boolean = true) {
        if (!mediaOptions.selectionModeEnabled && showFab) {
            addMediaButton.show()
        } else {
            addMediaButton.hide(false)
        }
        progressBar.visibility = View.GONE
        progressBar.cancelAnimation()
    }

    /**
     * The scroll listener is detached first so no scroll can bring the button back over the error
     * view; hideLoadingState(false) keeps it hidden.
     */
    fun showErrorState(onRefreshClicked: () -> Unit) {
        stopScrollObservingForAddMediaButton()
        addMediaButton.hide()
        wardRecycler.visibility = View.GONE
        errorView.visibility = View.VISIBLE
        errorView.actionButton.setSafeClickListener(onRefreshClicked)
        hideLoadingState(false)
    }

    fun showMigrationState() {
        addMediaButton.hide()
        wardRecycler.visibility = View.GONE
        migrationView.visibility = View.VISIBLE
        hideLoadingState(false)
    }

    /**
     * Reads selection mode from the argument rather than mediaOptions. The button shows only when
     * selection mode is off and showFab is true.
     */
    fun hideMigrationState(selectionModeEnabled: Boolean, showFab: Boolean = true) {
        if (!selectionModeEnabled && showFab) {
            addMediaButton.show()
        }
        migrationView.visibility = View.GONE
        wardRecycler.visibility = View.VISIBLE
    }

    /**
     * The scroll listener is reattached only outside selection mode. The earlier refresh callback
     * is replaced with an empty one so it can no longer fire.
     */
    fun hideErrorState(selectionModeEnabled: Boolean) {
        if (!selectionModeEnabled) {
            addMediaButton.show()
            observeScrollForAddMediaButton()
        }
        wardRecycler.visibility = View.VISIBLE
        errorView.visibility = View.GONE
        errorView.actionButton.setSafeClickListener({})
    }

    /**
     * Also ends loading, which may bring back the button through hideLoadingState's default.
     */
    fun showEmptyState() {
        noWixMediaView.visibility = View.VISIBLE
        hideLoadingState()
    }

    fun hideEmptyState() {
        noWixMediaView.visibility = View.GONE
    }

    fun setAddMediaButtonClickListener(clickListener: () -> Unit) {
        addMediaButton.setSafeClickListener { clickListener.invoke() }
    }

    fun setEnableLoadMore(enableLoadMore: Boolean) {
        wardRecycler.setEnableLoadMore(enableLoadMore)
    }

    fun setRefreshCallback(callback: () -> Unit) {
        wardRecycler.setOnRefresh(callback)
    }

    fun setLoadMoreCallback(callback: () -> Unit) {
        // Both arguments WardRecycler passes to the load-more callback are dropped.
        wardRecycler.setOnLoadMore { _, _ ->
            callback()
        }
    }

    /**
     * Uses the centred animation in place of the pull-to-refresh spinner; refresh stays off until
     * completedLoading or enableRefresh.
     */
    fun makeInitialLoadingRefresh() {
        showLoadingState()
        wardRecycler.disableRefresh()
    }

    fun setIsLastPage(isLastPage: Boolean) {
        wardRecycler.setLastPage(isLastPage)
    }

    fun setAdapter(wixMediaAdapter: SingleSelectionThumbsAdapter) {
        wardRecycler.setAdapter(wixMediaAdapter)
    }

    fun getMediaAdapter(): SingleSelectionThumbsAdapter {
        return wardRecycler.recyclerView.adapter as SingleSelectionThumbsAdapter
    }

    fun enableRefresh() {
        wardRecycler.enableRefresh()
    }

    fun disableRefresh() {
        wardRecycler.disableRefresh()
    }

    fun completedLoading() {
        // Posted to the main queue, so it runs after list updates that setItems or addNewItems
        // posted earlier.
        wardRecycler.post {
            wardRecycler.completeLoading()
            wardRecycler.enableRefresh()
            hideLoadingState()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Asks Glide to use a larger memory budget while this view is attached.
        Glide.get(context).setMemoryCategory(MemoryCategory.HIGH)
    }

    fun scrollToTop() {
        wardRecycler.recyclerView.scrollToPosition(0)
    }

    /**
     * Only the true branch acts; passing false leaves the button and scroll listener as they are.
     */
    fun setSelectionModeEnabled(selectionModeEnabled: Boolean) {
        if (selectionModeEnabled) {
            addMediaButton.visibility = GONE
            stopScrollObservingForAddMediaButton()
        }
    }

    fun findViewHolderForAdapterPosition(position: Int): RecyclerView.ViewHolder? {
        return wardRecycler.recyclerView.findViewHolderForAdapterPosition(position)
    }

    fun addOnItemTouchListener(onItemTouchListener: RecyclerView.OnItemTouchListener) {
        wardRecycler.recyclerView.addOnItemTouchListener(onItemTouchListener)
    }

    fun addNewItems(newItems: List<MediaThumbedItem>, lastPage: Boolean) {
        // Order keeps the marker last. Example: 30 items plus the marker and a 30-item page gives
        // 60 items with the marker at position 60.
        wardRecycler.recyclerView.post {
            removeLoadMoreItem()
            getMediaAdapter().addItems(newItems)
            addLoadMoreItem(lastPage)
        }
    }

    fun setItems(mediaThumbsList: List<MediaThumbedItem>, lastPage: Boolean) {
        // After the list is replaced, any marker it holds is removed and a fresh one is appended
        // with the current lastPage flag.
        wardRecycler.recyclerView.post {
            getMediaAdapter().updateItems(mediaThumbsList)
            removeLoadMoreItem()
            addLoadMoreItem(lastPage)
        }
    }

    private fun addLoadMoreItem(lastPage: Boolean) {
        // The marker carries lastPage into the adapter as its only data.
        val list = listOf(LoadMoreMediaThumbedItem(lastPage))
        getMediaAdapter().addItems(list)
    }

    // The load-more item is looked up by its id -666
    private fun removeLoadMoreItem() {
        val position = getMediaAdapter().getMediaItemPositionById(LoadMoreMediaThumbedItem.LOAD_MORE_ID)
        // A negative position means no marker is present, so nothing is removed.
        if (position >= 0) {
            getMediaAdapter().removeItemAt(position)
        }
    }

    private fun activateFabHide() {

        // Cancelling pending shows means the button reappears only once a show trigger's 500ms
        // delay passes with no hide trigger in between.
        addMediaButton.hide()
        fabScrollHandler.removeCallbacksAndMessages(null)
    }

    private fun activateFabShow() {
        // Each show trigger queues its own delayed show; only a hide trigger or
        // stopScrollObservingForAddMediaButton clears them.
        fabScrollHandler.postDelayed({
            addMediaButton.show()
        }, 500)
    }

    private fun observeScrollForAddMediaButton() {
        wardRecycler.recyclerView.addOnScrollListener(fabScrollRecyclerViewListener)
    }

    private fun stopScrollObservingForAddMediaButton() {
        wardRecycler.recyclerView.removeOnScrollListener(fabScrollRecyclerViewListener)
        // Also drops any pending delayed show, so the button does not reappear after observation
        // stops.
        fabScrollHandler.removeCallbacksAndMessages(null)
    }
}
