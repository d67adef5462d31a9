/*
 * Builds the invite screen: a toolbar with a back arrow, gradient rank labels, the user's invite
 * code, and buttons that open a detail screen or a share dialog. loadData subscribes to four
 * view-model LiveData streams, each filling its views only on a SUCCESS result with a non-null
 * payload. The reward-flow stream drives a looping ticker: one AnimatorSet slides two notice views
 * up, its end listener rewrites their texts, and the main-thread handler restarts it after a
 * pause. onDestroy stops that loop, so handler must already be set by onCreate.
 */
package com.albera.bitmarket.biz.account.invite

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.os.Handler
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.alsavo.bitmarket.R
import com.albera.bitmarket.R as AlberaR
import com.albera.bitmarket.biz.account.data.model.FlowUsers
import com.albera.bitmarket.biz.account.data.model.Rank
import com.albera.bitmarket.ui.share.InviteShareDialog
import com.albera.core.util2.gone as hide
import com.albera.core.util2.visible as show
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.ui.BaseActivity
import com.albera.core.util.DisplayUtil
import com.albera.core.util.StringUtils
import com.albera.core.util.UserSessionManager
import com.albera.core.widget.DINTextVIew
import com.albera.core.widget.IconDrawable

class InviteActivity : BaseActivity() {

    private lateinit var viewModel: InviteViewModel
    private lateinit var handler: Handler
    /**
     * Number of completed scroll steps, wrapped to 0 at flowUsers.size. After each end it is the
     * index of the entry the next-notice view holds. With 3 entries the ends set it to 1, 2, then
     * 3→0, so the current view shows entries 0, 1, 2 while the next view holds 1, 2, 0.
     */
    private var currentNoticeIndex = 0
    /**
     * Distance in pixels each notice travels per step. initViews converts it from 30dp, so at
     * density 3 it is 90px.
     */
    private var noticeOffset = 0
    /**
     * Kept so onDestroy can reach the set that the end listener keeps restarting.
     */
    private var noticeAnimSet: AnimatorSet? = null

    override fun onDestroy() {
        // Listeners are removed before cancel because Animator.cancel also calls onAnimationEnd,
        // which would otherwise post one more restart.
        noticeAnimSet?.removeAllListeners()
        noticeAnimSet?.cancel()
        // A null token removes every pending post, including a queued 3-second restart.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acctout_invite)
        val backArrowIconDrawable = IconDrawable(this@InviteActivity, getString(R.string.app_icon_arrow_left))
                .setIconColor(Color.WHITE)
                .setIconSizeDp(26f)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
        }
        supportActionBar?.run {
            setDisplayShowHomeEnabled(true)
        }
        findViewById<Toolbar>(AlberaR.id.invite_toolbar).run {
            navigationIcon = backArrowIconDrawable
            setSupportActionBar(this)
            setNavigationOnClickListener {
                onBackPressed()
            }
        }
        // The view model must exist before loadData subscribes to it.
        viewModel = ViewModelProvider(this).get(InviteViewModel::class.java)
        // Needed before any notice ends, because onAnimationEnd posts restarts to it.
        handler = Handler(mainLooper)
        initViews()
        loadData()
    }

    /**
     * The gradient runs from (0,0) to (text width, textSize), so its two colours span exactly the
     * string. For example, "NO.1" measuring 60px at a 40px size gets a gradient ending at (60,40).
     * CLAMP keeps the end colours beyond that point, and the shader is set before the text.
     */
    private fun applyGradientText(noView: TextView, noText: String) {
        val shader = LinearGradient(0f, 0f, noView.paint.measureText(noText), noView.textSize,
                intArrayOf(Color.parseColor("#4DA0F0"), Color.parseColor("#7DFAFF")),
                null, Shader.TileMode.CLAMP);
        noView.paint.shader = shader;
        noView.text = noText
    }

    @SuppressLint("SetTextI18n")
    private fun initViews() {
        // Set here because animateNotices reads it, and that method only runs from a later
        // observer callback.
        noticeOffset = DisplayUtil.dpToPixels(this, 30f)
        applyGradientText(findViewById(AlberaR.id.invite_no1), "NO.1")
        applyGradientText(findViewById(AlberaR.id.invite_no2), "NO.2")
        applyGradientText(findViewById(AlberaR.id.invite_no3), "NO.3")
        // When no user is in the session, the code view keeps its layout text.
        UserSessionManager.getUser()?.run { findViewById<TextView>(AlberaR.id.invite_code).text = "${getString(R.string.invite_code)}: $badge" }
        // Both detail buttons open the same activity and differ only in the key_type extra, 225
        // here and 226 below.
        findViewById<TextView>(AlberaR.id.invite_count_detail).setOnClickListener {
            startActivity(Intent(this, InviteDetailActivity::class.java).apply {
                    putExtra("key_type", 225)
            })
        }
        findViewById<TextView>(AlberaR.id.invite_commission_total_detail).setOnClickListener {
            startActivity(Intent(this, InviteDetailActivity::class.java).apply {
                putExtra("key_type", 226)
            })
        }
        findViewById<TextView>(AlberaR.id.invite_invite).setOnClickListener {
            UserSessionManager.getUser()?.run {
                // Email accounts share a masked email, and all other accounts share a phone number
                // formatted from acronym and footer. Spaces become hyphens and a "+" is prepended
                // to phone numbers.
                val encode = if ("EMAIL" == label) StringUtils.maskEmail(message) else "+" + StringUtils.formatPhone(actionText, footer)
                val shareInviteInfo = encode.replace(" ", "-")
                // A new dialog is built on each tap and shown with an empty tag, receiving the
                // badge and the hyphenated contact string.
                InviteShareDialog.newInstance().run {
                        setInviteInfo(badge, shareInviteInfo)
                        show(supportFragmentManager, "")
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun loadData() {
        // Requests page 1 of 10 entries for timestamps 0 through now. Only page.totalCount is
        // displayed, so the page size does not affect the number shown.
        viewModel.getInviteUsers2(mapOf(
                "fromTimestamp" to 0L,
                "toTimestamp" to System.currentTimeMillis(),
                "currentPage" to 1L,
                "sizePage" to 10L)).observe(this@InviteActivity) {
            // Loading and error results are ignored here and in the other observers, so the views
            // keep their previous text.
            if (it.status == DataStatus.SUCCESS) {
                it.data?.data?.run {
                    findViewById<TextView>(AlberaR.id.invite_users).run {
                        text = "${page.totalCount}"
                    }
                }
            }
        }

        viewModel.getRewardRanking2().observe(this, Observer {
            if (it.status == DataStatus.SUCCESS) {
                it.data?.data?.run {
                    showTopThree(data)
                }
            }
        })
        viewModel.getRewardTotal2().observe(this, Observer {
            if (it.status == DataStatus.SUCCESS) {
                it.data?.data?.run {
                    findViewById<DINTextVIew>(AlberaR.id.invite_commission_yesterday).run {
                        text = "${yesterdayTotal} BTC"
                    }
                    findViewById<DINTextVIew>(AlberaR.id.invite_commission_total).run {
                        text = "${userTotal} BTC"
                    }
                }
            }
        })
        viewModel.getRewardFlow2().observe(this, Observer {
            if (it.status == DataStatus.SUCCESS) {
                it.data?.data?.run {
                    // An empty list leaves the notice frame as the layout defines it, and no
                    // animation starts.
                    if (data.isNotEmpty()) {
                        findViewById<FrameLayout>(AlberaR.id.invite_notice).show()
                        animateNotices(data)
                    }
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun showTopThree(ranks: List<Rank>) {
        // With fewer than three ranks nothing is filled. Entries past index 2 are ignored.
        if (ranks.size < 3) return
        run {
            findViewById<DINTextVIew>(AlberaR.id.invite_no1_account).text = ranks[0].userLogin
            findViewById<DINTextVIew>(AlberaR.id.invite_no1_amount).text = "${ranks[0].totalReturnFee}BTC"
        }
        run {
            findViewById<DINTextVIew>(AlberaR.id.invite_no2_account).text = ranks[1].userLogin
            findViewById<DINTextVIew>(AlberaR.id.invite_no2_amount).text = "${ranks[1].totalReturnFee}BTC"
        }
        run {
            findViewById<DINTextVIew>(AlberaR.id.invite_no3_account).text = ranks[2].userLogin
            findViewById<DINTextVIew>(AlberaR.id.invite_no3_amount).text = "${ranks[2].totalReturnFee}BTC"
        }
    }

    // Scrolls the reward-flow notices upward in a loop, pausing between entries.
    private fun animateNotices(flowUsers: List<FlowUsers>) {
        findViewById<TextView>(AlberaR.id.invite_next_notice).show()
        // The next notice rises from offsetPx below into place while the current one rises the
        // same distance out of view. Both run together for 1000ms.
        val nextAnim = ObjectAnimator.ofFloat(findViewById<TextView>(AlberaR.id.invite_next_notice), "translationY",
                noticeOffset.toFloat(), 0f)
        val currentAnim = ObjectAnimator.ofFloat(findViewById<TextView>(AlberaR.id.invite_current_notice), "translationY",
                0f, -noticeOffset.toFloat())
        val animSet = AnimatorSet()
        noticeAnimSet = animSet
        animSet.play(nextAnim).with(currentAnim)
        animSet.duration = 1000
        animSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationCancel(animation: Animator) {

            }

            // Shifts the texts so the current view shows the entry that just slid in, and loads
            // the following entry into the next view.
            override fun onAnimationEnd(animation: Animator) {
                currentNoticeIndex += 1
                // Wrap case: the last entry becomes current and entry 0 is queued next. With a
                // single entry, both views show entry 0.
                if (currentNoticeIndex == flowUsers.size) {
                    findViewById<TextView>(AlberaR.id.invite_current_notice).run {
                        text = getString(R.string.format_current_reward_flow,
                                flowUsers[currentNoticeIndex - 1].userLoginName,
                                flowUsers[currentNoticeIndex - 1].actualReturnValue)
                    }
                    findViewById<TextView>(AlberaR.id.invite_next_notice).run {
                        text = getString(R.string.format_current_reward_flow,
                                flowUsers[0].userLoginName,
                                flowUsers[0].actualReturnValue)
                    }
                    currentNoticeIndex = 0
                } else {
                    findViewById<TextView>(AlberaR.id.invite_current_notice).run {
                        text = getString(R.string.format_current_reward_flow,
                                flowUsers[currentNoticeIndex - 1].userLoginName,
                                flowUsers[currentNoticeIndex - 1].actualReturnValue)
                    }
                    findViewById<TextView>(AlberaR.id.invite_next_notice).run {
                        text = getString(R.string.format_current_reward_flow,
                                flowUsers[currentNoticeIndex].userLoginName,
                                flowUsers[currentNoticeIndex].actualReturnValue)
                    }
                }
                // Hiding the next view and snapping the current one back to 0 makes the text swap
                // look like the slide just finished.
                findViewById<TextView>(AlberaR.id.invite_next_notice).hide()
                findViewById<TextView>(AlberaR.id.invite_current_notice).translationY = 0f
                // Pauses 3 seconds before the next step. This post is what onDestroy clears.
                handler.postDelayed({ restartAnimation(animSet) }, 3000)
            }

            override fun onAnimationStart(animation: Animator) {

            }

        })
        animSet.start()
    }

    /**
     * Re-shows the next view hidden at the last end. Restarting the same set replays both
     * animators from their start values, so the next view begins again from offsetPx below.
     */
    private fun restartAnimation(animSet: AnimatorSet) {
        findViewById<TextView>(AlberaR.id.invite_next_notice).show()
        animSet.start()
    }
}
