/*
 * Runs one iProov face-liveness capture for a view. onCreate shows the consent text, sets the
 * attempt limit, logs a page view and registers a listener with the IProov SDK, and onDestroy
 * unregisters it. startIproov launches capture with options built from theme colour attributes,
 * but only from UPFRONT_HELP with a non-empty token. The shared state field gates the listener:
 * success, failure, progress and cancel callbacks act only while RUNNING or PROGRESS, and are
 * otherwise just logged. Results go both to analytics and to overridable hooks, while subclasses
 * supply retry, start, cancel and the error case.
 */
package com.ixrerex.iproov.presentation

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import com.iproov.sdk.IProov
import com.iproov.sdk.cameray.Orientation
import com.iproov.sdk.core.exception.IProovException
import com.ixrerex.analytics.IxrerexAnalytics
import com.ixrerex.analytics.MetaInfo
import com.ixrerex.analytics.MobileEvents
import com.ixrerex.analytics.Screen
import com.ixrerex.commons.log.Log
import com.ixrerex.core.data.document.ScanSide
import com.ixrerex.core.mvp.presenter.Presenter
import com.ixrerex.core.plugins.PluginRegistry
import com.ixrerex.core.util.DeviceUtil
import com.ixrerex.iproov.R
import com.ixrerex.iproov.view.interactors.IproovView
import com.ixrerex.sdk.consent.UserConsent
import com.ixrerex.sdk.exception.IxrerexError
import com.ixrerex.sdk.exception.IxrerexErrorCase
import com.ixrerex.sdk.provider.IproovProvider
import java.util.Arrays
import java.util.HashMap
import ixrerex.iproov.IproovFailure

open abstract class IproovPresenter : Presenter<IproovView>() {
    /**
     * Chooses the GPA or LA label sent with the page-view event in onCreate.
     */
    var isGpa = false
    /**
     * Last frame returned by the SDK with a success or failure result; it is stored before the
     * matching hook runs, so overrides can read it.
     */
    var iproovFrame: Bitmap? = null
    var iproovProvider: IproovProvider? = null
    /**
     * Set in onCreate from the provider, or 3 when there is no provider.
     */
    var maxAttempts = 0
    var iproovRetryCount = 0
    /**
     * Starts at UPFRONT_HELP, the only state from which startIproov launches capture; it is saved
     * and restored with the instance state.
     */
    var state = IproovState.UPFRONT_HELP
    /**
     * Must be non-empty before startIproov will launch; an empty token makes it report error code
     * 2301 instead.
     */
    var token = ""
    var url = ""
    /**
     * A single listener instance, so the object unregistered in onDestroy is the one registered in
     * onCreate.
     */
    private val listener = IproovEventListener()

    abstract fun allPartsFinished(): Boolean

    abstract fun cancel(error: IxrerexError)

    abstract fun consentClicked()

    abstract fun getOcrLoadingFailed(): IxrerexErrorCase

    /**
     * Receives a string resource id from the SDK error mapping, or 0 when launching itself threw;
     * the default does nothing.
     */
    open fun onIproovError(stringId: Int) {}

    open fun onIproovFailure(stringId: Int) {}

    override fun onStart() {}

    override fun onStop() {}

    abstract fun retry()

    abstract fun start()

    companion object {
        private val TAG = IproovPresenter::class.java.simpleName
        // Passed to the SDK as the activity compatibility request code.
        private const val REQUEST_CODE = 4000
    }

    /**
     * Each colour falls back to a literal only when getCustomizations left its attribute out of
     * the map, which happens when reading the theme threw. A resolved attribute with no colour set
     * arrives as 0 instead.
     */
    private fun buildOptions(): IProov.Options {
        val options = IProov.Options()
        options.ui.autoStartDisabled = false
        val view = getView()
        options.ui.enableScreenshots = DeviceUtil.isDebug(view?.context)
        options.ui.scanLineDisabled = true
        val view2 = getView()
        val customizations = getCustomizations(view2?.context)
        options.ui.activityCompatibilityRequestCode = REQUEST_CODE
        val ui = options.ui
        val view3 = getView()
        // With no view or context the title is empty.
        ui.title = view3?.context?.getResources()?.getString(R.string.face_helpview_upfront_title) ?: ""
        val ui2 = options.ui
        ui2.filter = IProov.Filter.VIBRANT
        ui2.orientation = Orientation.PORTRAIT
        // As an Android colour int, -1 is 0xFFFFFFFF, opaque white.
        ui2.footerTextColor = customizations[R.attr.iproov_footerTextColor] ?: -1
        options.ui.headerTextColor = customizations[R.attr.iproov_headerTextColor] ?: -1
        options.ui.progressBarColor = customizations[R.attr.iproov_progressBarColor] ?: Color.parseColor("#FF000000")
        options.ui.headerBackgroundColor = customizations[R.attr.iproov_headerBackgroundColor]
            ?: Color.parseColor("#AA000000")
        options.ui.footerBackgroundColor = customizations[R.attr.iproov_footerBackgroundColor]
            ?: Color.parseColor("#AA000000")
        options.ui.livenessTintColor = customizations[R.attr.iproov_livenessTintColor] ?: Color.parseColor("#92C039")
        options.ui.livenessScanningTintColor = customizations[R.attr.iproov_livenessScanningTintColor] ?: -1
        options.ui.backgroundColor = customizations[R.attr.iproov_backgroundColor] ?: Color.parseColor("#FAFAFA")
        // -16777216 is 0xFF000000 and -16776961 is 0xFF0000FF, opaque black and opaque blue as
        // colour ints.
        options.ui.lineColor = customizations[R.attr.iproov_lineColor] ?: -16777216
        options.ui.notReadyTintColor = customizations[R.attr.iproov_notReadyTintColor] ?: -16776961
        options.ui.readyTintColor = customizations[R.attr.iproov_readyTintColor] ?: -16777216
        options.capture.faceDetector = IProov.FaceDetector.AUTO
        return options
    }

    /**
     * Reads every listed attribute as a colour and keys the result by attribute id. The style
     * comes from the theme's iproov_customization attribute, or from Iproov_Customization when the
     * theme lacks it. Any exception is logged and the map is returned as filled so far, possibly
     * empty.
     */
    fun getCustomizations(context: Context?): HashMap<Int, Int> {
        var styleRes = R.style.Iproov_Customization
        val typedValue = TypedValue()
        val theme = (if (context != null) context.theme else null) as? Resources.Theme
        val hashMap = HashMap<Int, Int>()
        try {
            if (theme != null && theme.resolveAttribute(R.attr.iproov_customization, typedValue, true)) {
                styleRes = typedValue.data
            }
            val attrs = intArrayOf(
                R.attr.iproov_helpBackground,
                R.attr.iproov_helpImage,
                R.attr.iproov_helpText,
                R.attr.iproov_backgroundColor,
                R.attr.iproov_lineColor,
                R.attr.iproov_headerTextColor,
                R.attr.iproov_headerBackgroundColor,
                R.attr.iproov_footerTextColor,
                R.attr.iproov_footerBackgroundColor,
                R.attr.iproov_livenessTintColor,
                R.attr.iproov_livenessScanningTintColor,
                R.attr.iproov_progressBarColor,
                R.attr.iproov_notReadyTintColor,
                R.attr.iproov_readyTintColor
            )
            // obtainStyledAttributes expects the attribute ids in ascending order; because the map
            // is keyed by id, the sorted order does not matter to callers.
            Arrays.sort(attrs)
            // A null context throws here; the exception is caught below and an empty map is
            // returned.
            val obtainStyledAttributes = context!!.theme.obtainStyledAttributes(styleRes, attrs)
            try {
                for (index in 0 until attrs.size) {
                    // getColor returns 0 for an attribute the style leaves unset, so such keys map
                    // to 0 rather than being absent.
                    hashMap.put(attrs[index], obtainStyledAttributes?.getColor(index, 0) ?: -1)
                }
            } finally {
                // Recycled in finally, so the typed array is released even if reading a colour
                // throws.
                obtainStyledAttributes.recycle()
            }
        } catch (e: Exception) {
            Log.e(TAG, e)
        }
        return hashMap
    }

    /**
     * Does nothing when no activity is attached, leaving state as the caller set it.
     */
    private fun launchIproov() {
        try {
            val view = getView()
            val activity = view?.getActivity()
            if (activity != null) {
                IProov.launch(
                    activity,
                    url,
                    token,
                    buildOptions()
                )
            }
        } catch (e: Exception) {
            // SDK exceptions are also reported to analytics as iproovError, with their mapped code
            // prefixed by F0. Any exception then reaches onIproovError with 0 as the string id.
            if (e is IProovException) {
                val metaInfo = MetaInfo()
                val iproovError = ixrerex.iproov.IproovError.fromException(e)
                metaInfo.put("additionalData", "F0" + iproovError.code)
                IxrerexAnalytics.add(
                    MobileEvents.customAlert(
                        IxrerexAnalytics.getSessionId(),
                        "iproovError",
                        metaInfo
                    )
                )
            }
            Log.e(TAG, "Error on launching Iproov", e)
            onIproovError(0)
        }
    }

    override fun onCreate() {
        val view = getView()
        if (view != null) {
            val view2 = getView()
            // Consent is shown only when a view is attached and the provider yields non-null
            // consent text.
            val spannedText =
                UserConsent.getSpannedText(if (view2 == null) null else view2.context, iproovProvider)
            if (spannedText != null) {
                val view3 = getView()
                view3?.showUserConsent(spannedText)
            }
        }
        maxAttempts = if (iproovProvider == null) 3 else iproovProvider!!.iproovMaxAttempts
        val metaInfo = MetaInfo()
        metaInfo.put("side", ScanSide.FACE.toString())
        metaInfo.put("type", PluginRegistry.PluginMode.FACE_IPROOV.toString())
        // The page view tags the face side, the FACE_IPROOV mode, and GPA or LA from isGpa.
        metaInfo.put("additionalData", if (isGpa) "GPA" else "LA")
        IxrerexAnalytics.add(
            MobileEvents.pageView(
                IxrerexAnalytics.getSessionId(),
                Screen.SCAN,
                metaInfo
            )
        )
        // Registered before any launch, so the SDK callbacks below reach this presenter.
        IProov.registerListener(listener, false)
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy, so no SDK callback reaches the presenter after
        // teardown.
        IProov.unregisterListener(listener)
        super.onDestroy()
    }

    fun onIproovCancelled() {
        Log.i(TAG, "onIproovCancelled: ")

        // RETRY_HELP makes the next startIproov call retry() instead of launching again.
        state = IproovState.RETRY_HELP
        // The let block ignores the class and yields getView(), so the call is skipped when no
        // view is attached.
        IproovView::class.java.let { getView() }?.onUserCancelled()
    }

    fun onIproovConnected() {
        Log.i(TAG, "onIproovConnected: $token")
        IproovView::class.java.let { getView() }?.onConnected()
    }

    fun onIproovConnecting() {
        Log.i(TAG, "onIproovConnecting: $token")
        IproovView::class.java.let { getView() }?.onConnecting()
    }

    /**
     * The listener passes the presenter's own token here, not the token in the SDK result, which
     * only goes to analytics.
     */
    open fun onIproovSuccess(token: String) {
        Log.i(TAG, "onIproovSuccess: $token")
        IproovView::class.java.let { getView() }?.onSuccess()
    }

    fun onProgress(progress: Int, message: String) {
        Log.i(TAG, "onProgress: $progress ; $message")
        IproovView::class.java.let { getView() }?.onProgress(progress, message)
    }

    override fun onRestoreInstanceState(bundle: Bundle) {
        super.onRestoreInstanceState(bundle)
        // Reads the key written by onSaveInstanceState.
        state = bundle.getSerializable("presenter_state") as IproovState
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        bundle.putSerializable("presenter_state", state)
    }

    fun startIproov() {
        val view = getView()
        // On a landscape phone the view is asked to show the rotated prompt and nothing starts;
        // tablets may launch in landscape.
        if (view?.rotationManager?.isScreenLandscape() == true) {
            if (view.rotationManager?.isTablet() == false) {
                view?.displayRotated()
                return
            }
        }
        // Any state other than RETRY_HELP or UPFRONT_HELP, such as INITIALIZING or RUNNING, only
        // logs, so a second call while capture is under way does not relaunch it.
        when (state) {
            IproovState.RETRY_HELP ->
                retry()

            IproovState.UPFRONT_HELP -> {
                if (token.isNotEmpty()) {
                    // State moves to INITIALIZING before launch, so a repeated call falls into the
                    // logging branch.
                    state = IproovState.INITIALIZING
                    launchIproov()
                } else {
                    // With no token, the error uses the subclass's case and code 2301.
                    IproovView::class.java.let { getView() }?.onError(
                        IxrerexError(getOcrLoadingFailed(), 0, 2301)
                    )
                }
            }
            else -> Log.i(TAG, "Cannot launch Iproov from invalid state " + state.name)
        }
    }

    /**
     * Maps SDK callbacks onto state: onConnecting sets INITIALIZING, onConnected sets RUNNING and
     * onProcessing sets PROGRESS. Success and failure leave state unchanged, and cancel moves it
     * to RETRY_HELP through onIproovCancelled. These three are ignored unless state is RUNNING or
     * PROGRESS, whereas onError acts in any state.
     */
    private inner class IproovEventListener : IProov.Listener {
        override fun onCancelled() {
            if (state == IproovState.RUNNING || state == IproovState.PROGRESS) {
                val metaInfo = MetaInfo()
                // The cancel event carries the presenter's token as additionalData.
                metaInfo.put("additionalData", token)
                IxrerexAnalytics.add(
                    MobileEvents.customAlert(
                        IxrerexAnalytics.getSessionId(),
                        "iproovCancelled",
                        metaInfo
                    )
                )
                this@IproovPresenter.onIproovCancelled()
                return
            }
            Log.i(TAG, "onCancelled was triggered in state $state")
        }

        override fun onConnected() {
            state = IproovState.RUNNING
            this@IproovPresenter.onIproovConnected()
        }

        override fun onConnecting() {
            state = IproovState.INITIALIZING
            this@IproovPresenter.onIproovConnecting()
        }

        override fun onError(exc: IProovException) {
            val metaInfo = MetaInfo()
            // The exception is mapped to a code for analytics and to a string resource for
            // onIproovError.
            val iproovError = ixrerex.iproov.IproovError.fromException(exc)
            Log.i(TAG, "onIproovError: " + exc.localizedMessage)
            metaInfo.put("additionalData", "F0" + iproovError.code)
            IxrerexAnalytics.add(
                MobileEvents.customAlert(
                    IxrerexAnalytics.getSessionId(),
                    "iproovError",
                    metaInfo
                )
            )
            this@IproovPresenter.onIproovError(iproovError.stringRes)
        }

        override fun onFailure(failureResult: IProov.FailureResult) {
            if (state == IproovState.RUNNING || state == IproovState.PROGRESS) {
                val metaInfo = MetaInfo()
                // The feedback code is mapped to a failure; its code goes to analytics prefixed by
                // F0, and its string resource goes to onIproovFailure.
                val iproovFailure = IproovFailure.fromFeedbackCode(failureResult.feedbackCode)
                Log.i(TAG, "onIproovFailure: " + iproovFailure.message)
                metaInfo.put("additionalData", "F0" + iproovFailure.code)
                IxrerexAnalytics.add(
                    MobileEvents.customAlert(
                        IxrerexAnalytics.getSessionId(),
                        "iproovFailure",
                        metaInfo
                    )
                )
                // The frame is stored before the hook, so an override of onIproovFailure can read
                // it.
                this@IproovPresenter.iproovFrame = failureResult.frame
                this@IproovPresenter.onIproovFailure(iproovFailure.stringRes)
                return
            }
            Log.i(TAG, "failure callback was triggered in state $state")
        }

        override fun onProcessing(progress: Double, message: String) {
            if (state == IproovState.RUNNING || state == IproovState.PROGRESS) {
                state = IproovState.PROGRESS
                // Progress is scaled to a whole percent, truncating, so 0.456 becomes 45.
                this@IproovPresenter.onProgress((progress * 100).toInt(), message)
                return
            }
            Log.i(TAG, "processing callback was triggered in state $state")
        }

        override fun onSuccess(successResult: IProov.SuccessResult) {
            if (state == IproovState.RUNNING || state == IproovState.PROGRESS) {
                val metaInfo = MetaInfo()
                metaInfo.put("additionalData", successResult.token)
                IxrerexAnalytics.add(
                    MobileEvents.customAlert(
                        IxrerexAnalytics.getSessionId(),
                        "iproovSuccess",
                        metaInfo
                    )
                )
                // Set before onIproovSuccess runs, so an override sees this capture's frame.
                this@IproovPresenter.iproovFrame = successResult.frame
                this@IproovPresenter.onIproovSuccess(this@IproovPresenter.token)
                return
            }
            Log.i(TAG, "success callback was triggered in state $state")
        }
    }
}
