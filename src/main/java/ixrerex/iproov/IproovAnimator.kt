/*
 * Drives a MotionLayout through a repeating sequence of constraint states for the iProov control.
 * attach must run first: it binds the container's image views, picks their content description by
 * gpaMode and sets ready, and until then startAnimation and resetAnimation do nothing.
 * startAnimation begins the start-to-appear transition. Each onTransitionCompleted callback then
 * chains the next transition while isRunning holds, cycling through the phases until
 * resetAnimation returns to the start state. applyTint recolours the bound views and sets the
 * container background.
 */
package ixrerex.iproov

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.TypedValue
import android.widget.ImageView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.ixrerex.iproov.R
import javax.security.auth.Destroyable

/**
 * Class responsible for animating the iProov control.
 */
class IproovAnimator(context: Context?) : MotionLayout.TransitionListener, Destroyable {
    /**
     * Assigned from the constructor argument in init and used only for string and theme lookups;
     * when it is null the content descriptions set in attach become null.
     */
    private var context: Context? = null

    /**
     * Returns a boolean whether an animation is currently running.
     *
     * @return Returns true if an animation is currently running,
     * else the animation is on the initial state.
     */
    var isRunning: Boolean
        private set
    /**
     * False until attach has bound a container, and nothing sets it back; startAnimation and
     * resetAnimation return early while it is false.
     */
    private var ready: Boolean
    /**
     * Outside attach every use is a null-safe call, so before attach the animation and tint
     * methods leave the views untouched.
     */
    private var motionLayout: MotionLayout? = null
    /**
     * This and the image view fields below are looked up by id in attach; each stays null if the
     * container has no view with that id, and applyTint then skips it.
     */
    private var faceView: ImageView? = null
    private var faceOvalMask: ImageView? = null
    private var checkmark: ImageView? = null
    private var checkmarkCircle: ImageView? = null
    private var crosshairTopLeft: ImageView? = null
    private var crosshairTopRight: ImageView? = null
    private var crosshairBottomLeft: ImageView? = null
    private var crosshairBottomRight: ImageView? = null
    private var progressLane: ImageView? = null
    private var progressBar: ImageView? = null

    /**
     * Names the state the current transition ends in; whenever isRunning is false it is START,
     * because beginAppear and resetAnimation always set the two together.
     */
    private var phase: AnimationPhase
    /**
     * Chooses the phase sequence in onTransitionCompleted and the intro string in attach; it stays
     * false until attach sets it.
     */
    private var gpaMode: Boolean

    /**
     * Starts the animation if not already running.
     */
    @Synchronized
    fun startAnimation() {
        // The isRunning check keeps a second call from restarting a cycle that is already under
        // way.
        if (!ready) return
        if (!isRunning) {
            isRunning = true
            beginAppear()
        }
    }

    /**
     * Starts the appear transition when in the initial state.
     */
    @Synchronized
    fun beginAppear() {
        // Acts only from START, which holds whenever the animation is stopped; ready is not
        // checked here, so before attach the null-safe calls do nothing while phase and isRunning
        // still change.
        if (phase == AnimationPhase.START) {
            // The listener is registered only here, so the chaining in onTransitionCompleted
            // starts once an animation has been started.
            motionLayout?.setTransitionListener(this)
            motionLayout?.setTransition(
                R.id.start,
                R.id.appear
            )
            phase = AnimationPhase.APPEAR
            isRunning = true
            motionLayout?.transitionToEnd()
        }
    }

    /**
     * Cancels the animation and transitions back to the initial state.
     */
    @Synchronized
    fun resetAnimation() {
        if (!ready) return
        if (isRunning) {
            phase = AnimationPhase.START
            // Re-applies the start constraint set read back from the layout before moving to it.
            motionLayout?.let {
                it.updateState(
                    R.id.start,
                    it.getConstraintSet(R.id.start)
                )
            }
            motionLayout?.transitionToStart()
            // After this, completion callbacks fail the isRunning guard in onTransitionCompleted,
            // so no further transition is chained.
            isRunning = false
        }
    }

    /**
     * Only stops the animation; the container and views stay bound and ready stays true, so
     * startAnimation still works afterwards.
     */
    override fun destroy() {
        resetAnimation()
    }

    /**
     * Returns true whenever no animation is running, including before the first start.
     */
    override fun isDestroyed(): Boolean {
        return !isRunning
    }

    override fun onTransitionStarted(
        motionLayout: MotionLayout?,
        startId: Int,
        endId: Int
    ) {

    }

    override fun onTransitionChange(
        motionLayout: MotionLayout?,
        startId: Int,
        endId: Int,
        progress: Float
    ) {

    }

    /**
     * Each completed transition moves phase to the next state and sets the transition from the
     * previous phase's state to it; the transitionToEnd call at the end then runs that transition.
     * Example in gpaMode: beginAppear leaves phase at APPEAR, and when start-to-appear completes,
     * phase becomes ALIGN and appear-to-align runs. FOCUS, FLASH, SUCCESS and START follow, then
     * APPEAR again, repeating until resetAnimation.
     */
    override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
        // Completions that arrive after resetAnimation fail this check, so the cycle stops.
        if (isRunning) {
            if (gpaMode) {
                when (phase) {
                    AnimationPhase.START -> {
                        phase = AnimationPhase.APPEAR
                        this.motionLayout?.setTransition(
                            R.id.start,
                            R.id.appear
                        )
                    }
                    AnimationPhase.APPEAR -> {
                        phase = AnimationPhase.ALIGN
                        this.motionLayout?.setTransition(
                            R.id.appear,
                            R.id.align
                        )
                    }
                    AnimationPhase.ALIGN -> {
                        phase = AnimationPhase.FOCUS
                        this.motionLayout?.setTransition(
                            R.id.align,
                            R.id.focus
                        )
                    }
                    AnimationPhase.FOCUS -> {
                        phase = AnimationPhase.FLASH
                        this.motionLayout?.setTransition(
                            R.id.focus,
                            R.id.flash
                        )
                    }
                    AnimationPhase.FLASH -> {
                        phase = AnimationPhase.SUCCESS
                        this.motionLayout?.setTransition(
                            R.id.flash,
                            R.id.success
                        )
                    }
                    AnimationPhase.SUCCESS -> {
                        // Returning to START means the next completion takes the START case, so
                        // the whole sequence repeats.
                        phase = AnimationPhase.START
                        this.motionLayout?.setTransition(
                            R.id.success,
                            R.id.start
                        )
                    }
                }
            } else {
                // Same cycle without FLASH: FOCUS leads straight to SUCCESS through the
                // focus-to-success transition.
                when (phase) {
                    AnimationPhase.START -> {
                        phase = AnimationPhase.APPEAR
                        this.motionLayout?.setTransition(
                            R.id.start,
                            R.id.appear
                        )
                    }
                    AnimationPhase.APPEAR -> {
                        phase = AnimationPhase.ALIGN
                        this.motionLayout?.setTransition(
                            R.id.appear,
                            R.id.align
                        )
                    }
                    AnimationPhase.ALIGN -> {
                        phase = AnimationPhase.FOCUS
                        this.motionLayout?.setTransition(
                            R.id.align,
                            R.id.focus
                        )
                    }
                    AnimationPhase.FOCUS -> {
                        phase = AnimationPhase.SUCCESS
                        this.motionLayout?.setTransition(
                            R.id.focus,
                            R.id.success
                        )
                    }
                    AnimationPhase.SUCCESS -> {
                        phase = AnimationPhase.START
                        this.motionLayout?.setTransition(
                            R.id.success,
                            R.id.start
                        )
                    }
                    else -> {
                    }
                }
            }
            // Starts the transition chosen above after each completion while running.
            this.motionLayout?.transitionToEnd()
        }
    }

    override fun onTransitionTrigger(
        motionLayout: MotionLayout?,
        triggerId: Int,
        positive: Boolean,
        progress: Float
    ) {
        TODO("Not yet implemented")
    }

    /**
     * Sets the animation container
     *
     * @param container the animation container
     */
    @Synchronized
    fun attach(container: MotionLayout, gpaMode: Boolean) {
        // Stopping a running cycle also puts phase back to START, so beginAppear can act on the
        // new container.
        if (isRunning) {
            resetAnimation()
        }
        motionLayout = container
        // The !! cannot fail here because motionLayout was just assigned; findViewById returns
        // null for an id the container lacks, and that field stays null.
        faceView = motionLayout!!.findViewById<ImageView>(R.id.iv_face)
        faceOvalMask = motionLayout!!.findViewById<ImageView>(R.id.iv_face_oval_mask)
        crosshairBottomLeft = motionLayout!!.findViewById<ImageView>(R.id.iv_crosshair_bl)
        crosshairBottomRight = motionLayout!!.findViewById<ImageView>(R.id.iv_crosshair_br)
        crosshairTopLeft = motionLayout!!.findViewById<ImageView>(R.id.iv_crosshair_tl)
        crosshairTopRight = motionLayout!!.findViewById<ImageView>(R.id.iv_crosshair_tr)
        checkmark = motionLayout!!.findViewById<ImageView>(R.id.iv_checkmark)
        checkmarkCircle = motionLayout!!.findViewById<ImageView>(R.id.iv_checkmark_circle)
        progressLane = motionLayout!!.findViewById<ImageView>(R.id.iv_progress_lane)
        progressBar = motionLayout!!.findViewById<ImageView>(R.id.iv_progress_bar)
        this.gpaMode = gpaMode
        val introStringId: Int
        // The same intro string, chosen by gpaMode, becomes the description of the face, mask,
        // checkmark and checkmark circle views.
        introStringId = if (gpaMode) {
            R.string.iproov_intro_gpa
        } else {
            R.string.iproov_intro_la
        }
        faceOvalMask?.contentDescription = context?.resources?.getString(introStringId)
        faceView?.contentDescription = context?.resources?.getString(introStringId)
        checkmark?.contentDescription = context?.resources?.getString(introStringId)
        checkmarkCircle?.contentDescription = context?.resources?.getString(introStringId)
        // Set last, so startAnimation and resetAnimation stay inactive until every view field has
        // been looked up.
        ready = true
    }

    /**
     * Applies a custom tint color to the control.
     *
     * @param resources The resources of the application.
     * @param tintColor The custom tint color.
     * @param backgroundColor The background color of the container.
     */
    fun applyTint(resources: Resources, tintColor: Int, backgroundColor: Int) {
        // Works on the views bound by attach; before attach only null-safe calls run and nothing
        // changes.
        motionLayout?.setBackgroundColor(backgroundColor)
        // From API 21 the oval mask is reloaded as ic_face_oval_mask under a customization theme
        // and is not tinted with tintColor; below that, ic_face_oval is loaded and tinted
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val theme = context?.theme
            val temp = TypedValue()
            var customizationResId = R.style.Iproov_Customization
            // When the theme attribute iproov_customization resolves, temp.data holds the style id
            // to use; otherwise the default Iproov_Customization style applies.
            if (theme != null && theme.resolveAttribute(
                    R.attr.iproov_customization,
                    temp, true
                )
            ) {
                customizationResId = temp.data
            }
            val contextThemeWrapper: ContextThemeWrapper =
                ContextThemeWrapper(context, customizationResId)
            val faceOvalMaskDrawable = ResourcesCompat.getDrawable(
                resources, R.drawable.ic_face_oval_mask,
                contextThemeWrapper.theme
            )
            faceOvalMask?.setImageDrawable(faceOvalMaskDrawable)
        } else {
            val faceOvalDrawable = ResourcesCompat.getDrawable(
                resources, R.drawable.ic_face_oval,
                context?.theme
            )
            faceOvalMask?.setImageDrawable(faceOvalDrawable)
            faceOvalMask?.drawable?.let {
                DrawableCompat.setTint(
                    it,
                    tintColor
                )
            }
        }
        crosshairTopLeft?.drawable?.let {
            DrawableCompat.setTint(
                it,
                tintColor
            )
        }
        // The other three crosshairs are given the top-left drawable after it has been tinted, so
        // all four show that tint and lose the drawables they had before.
        crosshairBottomLeft?.setImageDrawable(crosshairTopLeft?.drawable)
        crosshairBottomRight?.setImageDrawable(crosshairTopLeft?.drawable)
        crosshairTopRight?.setImageDrawable(crosshairTopLeft?.drawable)
        // The tint goes on the drawable each view already holds; a view with no drawable is
        // skipped.
        faceView?.drawable?.let {
            DrawableCompat.setTint(
                it,
                tintColor
            )
        }
        checkmark?.drawable?.let {
            DrawableCompat.setTint(
                it,
                tintColor
            )
        }
        checkmarkCircle?.drawable?.let {
            DrawableCompat.setTint(
                it,
                tintColor
            )
        }
        progressLane?.drawable?.let {
            DrawableCompat.setTint(
                it,
                tintColor
            )
        }
        progressBar?.drawable?.let {
            DrawableCompat.setTint(
                it,
                tintColor
            )
        }
    }

    /**
     * Declared in cycle order; in gpaMode all six are visited, while the other mode skips FLASH.
     */
    enum class AnimationPhase {
        START, APPEAR, ALIGN, FOCUS, FLASH, SUCCESS
    }

    /**
     * Runs after the property initializers above it, so context receives the constructor argument
     * here after its null initializer.
     */
    init {
        isRunning = false
        ready = false
        gpaMode = false
        phase = AnimationPhase.START
        this.context = context
    }
}
