/*
 * Keeps one content view and at most one state page stacked above it. Each show method builds its
 * page, either inflated from the configured id or made by defaultPage, and passes it to show().
 * show() removes the previous page, hides or reveals the content and records state. config sets
 * the ids and callbacks and should come before the show calls that read them.
 */
package com.quaderix.zytC.custom.stateLayout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import com.quaderix.zytC.R

/**
 * Switches one content view between loading, content, empty, error and no-network pages. It wraps
 * a view in code (wrap) or takes its child from a layout file. A layout id of 0 picks the built-in
 * page: a progress bar for loading, R.layout.layout_state_empty for the others. On the empty page
 * the button returns home; the error and no-network pages retry when tapped.
 */
class StateLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /**
     * Read-only outside; changed only by show().
     */
    var state = LayoutState.None
        private set

    private var loadingLayoutId = 0
    private var emptyLayoutId = 0
    private var errorLayoutId = 0
    private var noNetworkLayoutId = 0
    private var useContentBgWhenLoading = false
    private var onRetry: (() -> Unit)? = null
    private var onReturnHome: (() -> Unit)? = null

    private var contentView: View? = null
    private var stateView: View? = null

    /**
     * Every argument is overwritten, so a later call resets anything it leaves out to its default.
     * defaultIsLoading shows the loading page at once.
     */
    fun config(
        loadingLayoutId: Int = 0,
        emptyLayoutId: Int = 0,
        errorLayoutId: Int = 0,
        noNetworkLayoutId: Int = 0,
        useContentBgWhenLoading: Boolean = false,
        defaultIsLoading: Boolean = false,
        onReturnHome: (() -> Unit)? = null,
        onRetry: (() -> Unit)? = null
    ): StateLayout {
        this.loadingLayoutId = loadingLayoutId
        this.emptyLayoutId = emptyLayoutId
        this.errorLayoutId = errorLayoutId
        this.noNetworkLayoutId = noNetworkLayoutId
        this.useContentBgWhenLoading = useContentBgWhenLoading
        this.onReturnHome = onReturnHome
        this.onRetry = onRetry
        if (defaultIsLoading) showLoading()
        return this
    }

    /**
     * Puts this layout where [view] sits in its parent, with the same layout params, and holds
     * [view] as the content.
     */
    fun wrap(view: View): StateLayout {
        (view.parent as? ViewGroup)?.let { parent ->
            val index = parent.indexOfChild(view)
            // The wrapped view's index and params are reused, so the layout takes its exact slot
            // among the siblings.
            val params = view.layoutParams
            parent.removeView(view)
            parent.addView(this, index, params)
        }
        // A view with no parent leaves this layout without params, so it falls back to
        // match-parent.
        if (layoutParams == null) {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        contentView = view
        // Index 0 keeps the content beneath any state page added later.
        addView(view, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        return this
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // From XML, the first child becomes the content unless wrap already set one.
        if (contentView == null && childCount > 0) contentView = getChildAt(0)
    }

    fun showLoading(): StateLayout {
        // A custom loading page is used as inflated. The built-in progress bar is wrapped in a
        // FrameLayout so its center gravity can place it.
        val view = if (loadingLayoutId != 0) inflate(loadingLayoutId) else ProgressBar(context).apply {
            isIndeterminate = true
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        }
        val page = if (loadingLayoutId != 0) view else FrameLayout(context).apply { addView(view) }
        // Copying the content's background makes the loading page look like the content area
        // behind the spinner.
        if (useContentBgWhenLoading) page.background = contentView?.background
        // A clickable page takes the taps, so they never reach the content below.
        page.isClickable = true
        show(LayoutState.Loading, page)
        return this
    }

    fun showContent(): StateLayout {
        show(LayoutState.Content, null)
        return this
    }

    fun showEmpty(
        dayIcon: Int = R.mipmap.img_empty_msg,
        nightIcon: Int = R.mipmap.img_empty_msg_night,
        desc: String = ""
    ): StateLayout {
        val page = if (emptyLayoutId != 0) inflate(emptyLayoutId) else defaultPage(
            dayIcon, nightIcon, desc.ifEmpty { context.getString(R.string.empty_data) }, true
        )
        show(LayoutState.Empty, page)
        return this
    }

    fun showError(): StateLayout {
        val page = if (errorLayoutId != 0) inflate(errorLayoutId) else defaultPage(
            R.mipmap.img_empty_msg, R.mipmap.img_empty_msg_night, context.getString(R.string.empty_data), false
        )
        // A tap anywhere on the page retries, whether the page is custom or built in.
        page.setOnClickListener { onRetry?.invoke() }
        show(LayoutState.Error, page)
        return this
    }

    fun showNoNetWork(): StateLayout {
        val page = if (noNetworkLayoutId != 0) inflate(noNetworkLayoutId) else defaultPage(
            R.mipmap.img_empty_msg, R.mipmap.img_empty_msg_night,
            context.getString(R.string.network_connection_failed), false
        )
        page.setOnClickListener { onRetry?.invoke() }
        show(LayoutState.NoNetWork, page)
        return this
    }

    private fun inflate(layoutId: Int): View = LayoutInflater.from(context).inflate(layoutId, this, false)

    private fun defaultPage(dayIcon: Int, nightIcon: Int, desc: String, showButton: Boolean): View {
        val view = inflate(R.layout.layout_state_empty)
        // Only MODE_NIGHT_YES picks nightIcon; every other default night mode shows dayIcon.
        val night = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES
        view.findViewById<ImageView>(R.id.ib_icon).setImageResource(if (night) nightIcon else dayIcon)
        view.findViewById<TextView>(R.id.tv_msg).text = desc
        view.findViewById<TextView>(R.id.bt_retry).apply {
            visibility = if (showButton) View.VISIBLE else View.GONE
            // The button's tap calls onReturnHome, and it is visible only when showButton is true.
            setOnClickListener { onReturnHome?.invoke() }
        }
        return view
    }

    /**
     * Shows [page] over the content (removing the previous page), or the content alone when null.
     */
    private fun show(newState: LayoutState, page: View?) {
        stateView?.let { removeView(it) }
        stateView = page
        // INVISIBLE rather than GONE keeps the content in measurement, so the layout keeps its
        // size under a state page.
        contentView?.visibility = if (page == null) View.VISIBLE else View.INVISIBLE
        // Added last, so the page draws above the content.
        page?.let { addView(it) }
        state = newState
    }
}
