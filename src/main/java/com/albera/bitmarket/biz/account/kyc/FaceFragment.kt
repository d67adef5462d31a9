/*
 * Drives the face-verification step of KYC. A start tap checks the camera and audio permissions,
 * then asks KYCViewModel for a face session and opens its URL in WebInfoActivity for a result. The
 * code that comes back is submitted, and finally the OCR and face order numbers are submitted
 * together. Each ViewModel request is answered through a LiveData observed in onCreate, which
 * hides or shows the shared face_loading overlay and triggers the next call. A socket handler
 * registered in onCreate and removed in onDestroy re-sends the final submit with growing delays.
 */
package com.albera.bitmarket.biz.account.kyc

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.alsavo.bitmarket.R
import com.albera.bitmarket.R.id as ViewIds
import com.albera.bitmarket.util.ErrorHandler
import com.albera.core.BaseApplication
import com.albera.core.socket.client.ClientSession
import com.albera.core.ext.ViewUtils as ViewVisibility
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.ui.BaseFragment
import com.albera.core.ui.common.web.WebInfoActivity
import com.albera.core.util.AlertDialogHelper

class FaceFragment : BaseFragment() {

    private var viewModel: KYCViewModel? = null
    /**
     * Filled in onCreate from the key_order_no argument that newInstance writes, and stays empty
     * if the fragment was created without it.
     */
    private var ocrOrderNo = ""
    /**
     * Empty until a successful faceInit response, and read afterwards by submitFaceResult and
     * submitKyc.
     */
    private var faceOrderNo = ""
    /**
     * Counts attempts for the socket-triggered resubmit: it is reset to 1 on each start, raised by
     * each retry and compared against 3.
     */
    private var retryCount = 1

    override fun getLayoutId(): Int = R.layout.account_face

    /**
     * Does nothing when the fragment has no context. The flow starts only when both permissions
     * are already granted; otherwise the code never requests them and only offers a dialog that
     * opens the app's system settings page.
     */
    private fun checkCameraPermission() {
        context?.let {
            if (ContextCompat.checkSelfPermission(it, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.RECORD_AUDIO
                )
                == PackageManager.PERMISSION_GRANTED
            ) {

                val progress = requireView().findViewById<FrameLayout>(ViewIds.face_loading)
                ViewVisibility.show(progress)
                // Resetting here gives each new attempt its full set of socket-triggered retries.
                retryCount = 1
                viewModel?.initFace(ocrOrderNo)
            } else {
                val alertDialog = AlertDialogHelper(210)
                alertDialog.setTitle("提示")
                alertDialog.setMessage("人脸识别需要打开摄像头和录音权限")
                alertDialog.setPositiveButton("去设置")
                alertDialog.setOnPositiveClick { dialog ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri = Uri.parse("package:com.alsavo.bitmarket")
                    intent.data = uri
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    dialog.dismiss()
                }

                alertDialog.create(requireActivity()).show()
            }
        }
    }

    /**
     * Only RESULT_OK with non-null data and request code 241, the code passed to startForResult in
     * the faceInit observer, continues the flow. A cancelled result leaves the overlay hidden and
     * submits nothing. The CODE extra defaults to 0 when absent and is forwarded unchanged
     * together with faceOrderNo.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                241 -> {
                    data?.let {
                        val code = it.getIntExtra("CODE", 0)
                        val progress = requireView().findViewById<FrameLayout>(ViewIds.face_loading)
                        ViewVisibility.show(progress)
                        viewModel?.submitFaceResult(faceOrderNo,code)
                    }
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each call schedules a resubmit whose delay is computed from retryCount before it is
        // incremented. The first call waits 1000 ms and the count becomes 2; the second waits 2000
        // ms and the count becomes 3. Any later call only shows a toast.
        ClientSession.getInstance().registerHandler(1720) {
            if (retryCount < 3) {
                Handler(Looper.getMainLooper()).postDelayed({
                    //重新调用接口获取
                    retryCount++
                    viewModel?.submitKyc(ocrOrderNo, faceOrderNo)
                }, retryCount * 1000L)
            } else if (retryCount >= 3) {
                Toast.makeText(hostActivity, "服务超时,请重试", Toast.LENGTH_SHORT).show()
            }
        }

        viewModel = ViewModelProvider(this).get(KYCViewModel::class.java)
        // If the argument is missing, ocrOrderNo keeps its empty default.
        arguments?.getString("key_order_no")?.let { ocrOrderNo = it }

        // Hides the overlay for every status, so a failed request also ends the loading state;
        // only a SUCCESS status whose body has success set moves on.
        viewModel?.faceInit?.observe(this, Observer { it1 ->
            val progress = requireView().findViewById<FrameLayout>(ViewIds.face_loading)
            ViewVisibility.hide(progress)
            if (it1.status == DataStatus.SUCCESS) {
                it1.data?.let {
                    if (!it.success) {
                        ErrorHandler.showError(
                            it,
                            BaseApplication.getInstance().applicationContext
                        )
                    } else {
                        // Stored before launching so that onActivityResult can pair the returned
                        // code with this order.
                        faceOrderNo = it.data.orderNo
                        // The request code here must match the one checked in onActivityResult.
                        WebInfoActivity.startForResult(this, " ", it.data.url, 241)
                    }
                }
            }
        })

        // An accepted face result shows the overlay again and runs submitKyc after a fixed
        // one-second delay; a rejected one goes to ErrorHandler.handleError rather than showError.
        viewModel?.faceResult?.observe(this, Observer { it1 ->
            val progress = requireView().findViewById<FrameLayout>(ViewIds.face_loading)
            ViewVisibility.hide(progress)
            if (it1.status == DataStatus.SUCCESS) {
                it1.data?.let {
                    if (!it.success) {
                        ErrorHandler.handleError(it, hostActivity)
                    } else {
                        val progress = requireView().findViewById<FrameLayout>(ViewIds.face_loading)
                        ViewVisibility.show(progress)
                        Handler().postDelayed({
                            viewModel?.submitKyc(ocrOrderNo, faceOrderNo)
                        }, 1000L)

                    }
                }
            }
        })

        // Hides the overlay on every path except a SUCCESS status with a null body. A rejected
        // application only hides it and shows no message; an accepted one reports RESULT_OK to the
        // host activity and finishes it, which ends the whole flow.
        viewModel?.kycApply?.observe(this, Observer { it1 ->
            if (it1.status == DataStatus.SUCCESS) {
                it1.data?.let {
                        if (!it.success) {
                            val progress = requireView().findViewById<FrameLayout>(ViewIds.face_loading)
                            ViewVisibility.hide(progress)
                        } else {
                            val progress = requireView().findViewById<FrameLayout>(ViewIds.face_loading)
                            ViewVisibility.hide(progress)
                            Toast.makeText(BaseApplication.getInstance().applicationContext, getText(R.string.success), Toast.LENGTH_SHORT).show()
                            hostActivity?.setResult(Activity.RESULT_OK)
                            hostActivity?.finish()
                        }
                    }
            } else {
                val progress = requireView().findViewById<FrameLayout>(ViewIds.face_loading)
                ViewVisibility.hide(progress)
            }
        })
    }


    override fun onDestroy() {
        // Removes the handler under the same id that onCreate registered.
        ClientSession.getInstance().unregisterHandler(1720)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(ViewIds.face_start).setOnClickListener {
            checkCameraPermission()
        }
    }

    companion object {
        /**
         * Puts ocrOrderNo under the key that onCreate reads; creating the fragment any other way
         * leaves ocrOrderNo empty.
         */
        fun newInstance(ocrOrderNo: String): FaceFragment {
            val f: FaceFragment = FaceFragment()
            val args = Bundle()
            args.putString("key_order_no", ocrOrderNo)
            f.arguments = args
            return f
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
