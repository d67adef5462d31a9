/*
 * A FrameLayout that shows an auto-advancing image pager above a one-line notice ticker. setData
 * fills the two lists, the pager adapter reads the banner list directly, and a main-looper Handler
 * drives both rotations with MSG_NEXT and MSG_NOTICE messages sent with a 3000 ms delay. The
 * ticker slides two TextViews up through one shared AnimatorSet, whose end listener swaps their
 * texts and schedules the next MSG_NOTICE. Detaching cancels the animator and pending messages,
 * and attaching can resume the ticker. State is saved as a Bundle holding the parent state and
 * both lists, and restoring replays setData.
 */
package com.albera.bitmarket.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.albera.bitmarket.R
import com.albera.core.config.http.EndpointChecker
import com.albera.core.util2.gone as hide
import com.albera.core.util2.replaceDelayedMessage as sendDelayed
import com.albera.core.util2.visible as show
import com.albera.core.util.DisplayUtil
import com.albera.core.util.GlideUtils
import android.animation.AnimatorListenerAdapter
import com.albera.core.widget.FontIconTextView
import kotlinx.android.parcel.Parcelize

class Banner(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr) {
    private val banners = ArrayList<BannerBean>()
    /**
     * Kept equal to the pager's selected page by onPageSelected, so manual swipes and auto-advance
     * continue from the same position.
     */
    private var currentIndex = 0

    private val notices = ArrayList<BannerBean>()
    /**
     * Advanced in the animation end listener and reset to 0 once it reaches notices.size; the
     * notice click handler reads it to pick which notice to report.
     */
    private var noticeIndex = 0
    /**
     * A single set reused for every cycle; MSG_NOTICE restarts it, and onAttachedToWindow checks
     * its isStarted flag before queuing another cycle.
     */
    private val noticeAnimator = AnimatorSet()

    private var adapter: BannerAdapter? = null

    private val handler: Handler
    /**
     * 30dp converted to pixels, the distance each notice TextView slides per cycle.
     */
    private val noticeOffset: Int

    /**
     * Shared by notice clicks and pager item clicks; the meaning of the three strings depends on
     * which caller invokes it.
     */
    private var contentClickListener: ((index: Int, title: String, content: String, img: String) -> Unit)? = null

    init {
        // Lets the framework call onSaveInstanceState and onRestoreInstanceState for this view.
        isSaveEnabled = true
        // attachToRoot is true, so the layout's children sit directly under this FrameLayout and
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_banner, this, true)

        val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.Banner)
        styledAttributes.apply {
            try {
                // Falls back to black when the attribute is absent, and the same color goes to the
                // icon and both notice TextViews.
                val textColor = getColor(
                    0,
                    Color.BLACK
                )
                findViewById<FontIconTextView>(R.id.banner_notice_icon).setTextColor(textColor)
                findViewById<TextView>(R.id.banner_notice).setTextColor(textColor)
                findViewById<TextView>(R.id.banner_notice_next).setTextColor(textColor)
            } finally {
                // Recycled in finally so the TypedArray is released even if a lookup throws.
                recycle()
            }
        }

        var looper = context.mainLooper
        // Bound to the main looper so delayed messages, and the view updates they trigger, run on
        // the UI thread.
        handler = MessageHandler(looper)
        noticeOffset = DisplayUtil.dpToPixels(context, 30f)

        adapter = BannerAdapter()

        findViewById<ViewPager2>(R.id.banner_pager).apply {
            adapter = this@Banner.adapter
            // ViewPager2 keeps up to 3 pages attached on each side of the current one.
            offscreenPageLimit = 3
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    currentIndex = position
                }
            })
        }

        findViewById<TextView>(R.id.banner_notice).setOnClickListener {
            // Bounds check so a click while the notice list is empty does nothing.
            if (noticeIndex < notices.size) {
                contentClickListener?.invoke(
                    noticeIndex,
                    notices[noticeIndex].content,
                    notices[noticeIndex].link,
                    ""
                )
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Replaces both lists. With two or more notices both TextViews are filled and the ticker
     * starts at once, with one the text is static, and with none the old text stays. Auto-advance
     * is scheduled only for more than one banner.
     */
    fun setData(banners: List<BannerBean>, notices: List<BannerBean>) {
        this.banners.clear()
        this.banners.addAll(banners)
        adapter?.notifyDataSetChanged()

        this.notices.clear()
        this.notices.addAll(notices)
        if (this.notices.size > 1) {
            findViewById<TextView>(R.id.banner_notice).text = this.notices[0].content
            findViewById<TextView>(R.id.banner_notice_next).text = this.notices[1].content
            startNoticeAnimation()
        } else if (this.notices.size == 1) {
            findViewById<TextView>(R.id.banner_notice).text = this.notices[0].content
        }

        if (banners.size > 1) {
            handler.sendDelayed(MSG_NEXT, 3000)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Resumes the notice loop that onDetachedFromWindow stopped, unless the set is already
        // running.
        if (notices.size > 1 && !noticeAnimator.isStarted) {
            handler.sendDelayed(MSG_NOTICE, 3000)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // AnimatorSet.cancel also fires onAnimationEnd, whose listener posts a new MSG_NOTICE;
        // removing messages after the cancel clears that one too, so this order matters.
        noticeAnimator.cancel()
        handler.removeMessages(MSG_NEXT)
        handler.removeMessages(MSG_NOTICE)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Expects the Bundle built by onSaveInstanceState.
        val bundle = state as Bundle
        banners.clear()
        banners.addAll(bundle.getParcelableArrayList<BannerBean>(KEY_BANNERS)?.toList() ?: listOf())
        notices.clear()
        notices.addAll(bundle.getParcelableArrayList<BannerBean>(KEY_NOTICES)?.toList() ?: listOf())
        super.onRestoreInstanceState(bundle.getParcelable(KEY_PARENT))
        // pass copies, setData clears the lists before refilling them
        setData(banners.toList(), notices.toList())
    }

    override fun onSaveInstanceState(): Parcelable? {
        return Bundle().apply {
            putParcelable(KEY_PARENT, super.onSaveInstanceState())
            // The fields are ArrayLists, so they go into the Bundle as they are, and BannerBean is
            // Parcelable through @Parcelize.
            putParcelableArrayList(KEY_NOTICES, notices)
            putParcelableArrayList(KEY_BANNERS, banners)
        }
    }

    @Keep
    @Parcelize
    data class BannerBean constructor(
        val content: String,  // image URL for banners, text for notices
        val link: String,
        val remark: String = ""
    ) : Parcelable

    fun setContentClickListener(listener: (index: Int, title: String, content: String, img: String) -> Unit) {
        this.contentClickListener = listener
    }

    private inner class BannerAdapter : RecyclerView.Adapter<BannerViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
            return BannerViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_banner, parent, false)
            )
        }

        override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
            // The bound position is captured here and later handed to the item click listener.
            banners[position].apply { holder.bind(position, this) }
        }

        override fun getItemCount(): Int {
            return banners.size
        }
    }

    private inner class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int, bean: BannerBean) {
            // The stored string goes through EndpointChecker.resolveUrl before Glide loads it,
            // with corners rounded by 12dp.
            GlideUtils.withContext(itemView.context).load(EndpointChecker.resolveUrl(bean.content))
                .apply(RequestOptions.bitmapTransform(RoundedCorners(DisplayUtil.dpToPixels(itemView.context, 12f))))
                .into(itemView.findViewById<AppCompatImageView>(R.id.banner_image))
            // Set again on every bind so a recycled holder reports the bean it currently shows.
            itemView.setOnClickListener {
                contentClickListener?.invoke(position, bean.link, bean.link, bean.remark)
            }
        }
    }

    private inner class MessageHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_NEXT -> {
                    advanceBanner()
                }
                MSG_NOTICE -> {
                    // Hidden while the set starts; the end listener shows it again.
                    findViewById<TextView>(R.id.banner_notice_next).hide()
                    noticeAnimator.start()
                }
            }
        }
    }

    private fun advanceBanner() {
        // Wraps to the first page, so 4 banners cycle 0, 1, 2, 3, 0. The >= also resets an index
        // left beyond a shorter list after setData.
        if (currentIndex >= banners.size - 1) {
            currentIndex = 0
        } else {
            ++currentIndex
        }
        // The next tick is scheduled before the page moves, so the loop keeps running until
        // onDetachedFromWindow removes MSG_NEXT.
        handler.sendDelayed(MSG_NEXT, 3000)
        findViewById<ViewPager2>(R.id.banner_pager).setCurrentItem(currentIndex, true)
    }

    private fun startNoticeAnimation() {
        findViewById<TextView>(R.id.banner_notice_next).hide()
        noticeAnimator.apply {
            // Both animators run together: banner_notice_next moves from +noticeOffset to 0 while
            // banner_notice moves from 0 to -noticeOffset, so at density 3 both travel 90px upward
            // in 1000 ms.
            play(
                ObjectAnimator.ofFloat(
                    findViewById<TextView>(R.id.banner_notice_next),
                    "translationY",
                    noticeOffset.toFloat(),
                    0f
                )
            ).with(
                ObjectAnimator.ofFloat(
                    findViewById<TextView>(R.id.banner_notice),
                    "translationY",
                    0f,
                    -noticeOffset.toFloat()
                )
            )
            duration = 1000
            // Clears listeners from earlier calls so each cycle end runs only one listener.
            removeAllListeners()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(disappearAnimator: Animator) {
                    // With an empty list no MSG_NOTICE is posted, which ends the loop.
                    if (notices.size == 0) return
                    synchronized(notices) {
                        // With 3 notices the index goes 1, 2, then 3 reaches the size, so
                        // banner_notice gets the last notice, banner_notice_next gets the first,
                        // and the index resets to 0.
                        if (++noticeIndex >= notices.size) {
                            findViewById<TextView>(R.id.banner_notice).text =
                                notices[(notices.size - 1).let { if (it >= 0) it else 0 }].content
                            findViewById<TextView>(R.id.banner_notice_next).text = notices[0].content
                            noticeIndex = 0
                        } else {
                            findViewById<TextView>(R.id.banner_notice).text =
                                notices[(noticeIndex - 1).let { if (it >= 0) it else 0 }].content
                            findViewById<TextView>(R.id.banner_notice_next).text = notices[noticeIndex].content
                        }
                    }

                    findViewById<TextView>(R.id.banner_notice_next).show()
                    // Moves banner_notice back into place for the next slide; banner_notice_next
                    // already finished at 0.
                    findViewById<TextView>(R.id.banner_notice).translationY = 0f
                    handler.sendDelayed(MSG_NOTICE, 3000)
                }
            })
            start()
        }
    }

    companion object {

        /**
         * Message codes for MessageHandler; any other what value is ignored.
         */
        private const val MSG_NEXT = 1
        private const val MSG_NOTICE = 2

        /**
         * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState.
         */
        private const val KEY_PARENT = "super_data"
        private const val KEY_NOTICES = "k_notice_list"
        private const val KEY_BANNERS = "k_banner_list"
    }
}
