/*
 * Builds a shareable image card for a trading position from the arguments that newInstance sets,
 * and fills its views in onViewCreated. On each share-button click it draws the content layout
 * into an ARGB_8888 bitmap. That bitmap goes either to ShareDispatcher or to a JPEG file on
 * external storage. Three buttons need write-storage permission first: when it is missing,
 * ensureStoragePermission asks for it with a small request code, and onRequestPermissionsResult
 * maps that code back to a view id and reruns the same flow through shareBitmap. A successful
 * dispatch, or a tap on the dimmed root, closes the panel through the parent ContractFragment.
 */
package com.albera.bitmarket.biz.trading.contract

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.alsavo.bitmarket.R
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.albera.bitmarket.common.DateFormatter
import com.albera.bitmarket.share.ShareDispatcher
import com.albera.core.ui.BaseFragment
import com.albera.core.util.DebouncedClickListener
import com.albera.core.util.DisplayUtil
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * Acts as its own click handler: each share button gets a DebouncedClickListener wrapping this
 * fragment, so onClick receives the tapped view and branches on its id.
 */
class PositionShareFragment : BaseFragment(), View.OnClickListener {
    /**
     * 创建一个二维码
     */
    private fun createQrBitmap(): Bitmap? {
        val activity = activity ?: return null
        //app 地址
        val bitMatrix = MultiFormatWriter().encode(
            "https://www.tradehub.example/app",
            BarcodeFormat.QR_CODE,
            DisplayUtil.dpToPixels(activity, 70f),
            DisplayUtil.dpToPixels(activity, 70f)
        )

        // Only cells at least this many pixels from every edge are copied, which trims the outer
        // margin; with a 200-pixel matrix, for example, the loops cover indices 26 through 173.
        val borderPixels = 26
        val originWidth = bitMatrix.width
        val originHeight = bitMatrix.height

        // Entries start at 0, which as ARGB is fully transparent, so the trimmed border shows
        // whatever lies behind the image view.
        val pixels = IntArray(originWidth * originHeight)
        for (y in borderPixels until bitMatrix.height-borderPixels) {
            for (x in borderPixels until bitMatrix.width-borderPixels) {
                if (bitMatrix.get(x, y)) {
                    // Row-major index: in a 200-wide matrix, x = 40 and y = 30 land at 30 * 200 +
                    // 40 = 6040.
                    pixels[y * originWidth + x] = Color.BLACK;
                } else {
                    pixels[y * originWidth + x] = Color.WHITE;
                }
            }
        }

        val bitmap = Bitmap.createBitmap(originWidth, originHeight,
            Bitmap.Config.ARGB_8888);
        // The stride equals the width because the array holds whole rows with no padding between
        // them.
        bitmap.setPixels(pixels, 0, originWidth, 0, 0,originWidth, originHeight);

        return bitmap
    }

    /**
     * Returns true when writing may go ahead: below API 23, when the permission is already
     * granted, or when no activity is attached. Otherwise it starts a request with the mapped code
     * and returns false, and the caller must stop and wait for onRequestPermissionsResult.
     */
    private fun ensureStoragePermission(requestCode: Int): Boolean {
        val activity = activity
        if (activity != null) {
            if ((Build.VERSION.SDK_INT >= 23) && ContextCompat.checkSelfPermission(
                    activity, Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // The fragment's own requestPermissions is used so that the result comes back to
                // this fragment's onRequestPermissionsResult.
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    getRequestCodeForId(requestCode)
                )
                return false
            }
            return true
        }
        return true
    }
    override fun getLayoutId(): Int {
        return R.layout.trading_position_share
    }

    companion object {
        /**
         * Packs the position data into arguments so it survives recreation of the fragment;
         * onViewCreated reads it back under the same keys, so any key change must be made in both
         * places.
         */
        fun newInstance(
            isShort: Boolean,
            percent: Float,
            coinName: String,
            openPrice: String,
            lastPrice: String
        ): PositionShareFragment {
            val fragment = PositionShareFragment()

            val bundle = Bundle()
            bundle.putBoolean("key_is_short", isShort)
            bundle.putFloat("key_percent", percent)
            bundle.putString("key_coin_name", coinName)
            bundle.putString("key_open_price", openPrice)
            bundle.putString("key_lase_price", lastPrice)

            fragment.setArguments(bundle)
            return fragment
        }
    }


    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Makes the root background partly see-through (150 of 255), so the screen behind shows
        // through dimmed.
        requireView().findViewById<FrameLayout>(R.id.position_share_root).getBackground().setAlpha(150)

        val arguments: Bundle? = arguments
        var name = ""
        var open = ""
        var last = ""
        var loss: Float = 0f
        var short: Boolean = false
        // Without arguments the defaults stand: empty texts, a 0 percent and the type label from
        // the layout.
        if (arguments == null) {
        } else {
            short = arguments.getBoolean("key_is_short", false)
            loss = arguments.getFloat("key_percent")
            name = arguments.getString("key_coin_name", "")
            open = arguments.getString("key_open_price", "")
            last = arguments.getString("key_lase_price", "")
        }

        // A negative percent switches to the loss image, the loss tip and the sell color. The
        // value keeps its own minus sign, so -3.5 shows "-3.5%", while 12 shows "+12.0%" and 0
        // shows "+0.0%".
        if (loss < 0) {
            requireView().findViewById<ImageView>(R.id.position_share_img)
                .setImageResource(R.drawable.contract_loss)
            requireView().findViewById<TextView>(R.id.position_share_tip)
                .setText(getString(R.string.trading_loss_tips))
            val activity = activity
            // The color lookup needs a context, so it is skipped while detached and the text keeps
            // its layout color.
            if (activity != null) {
                requireView().findViewById<TextView>(R.id.position_share_percent)
                    .setTextColor(ContextCompat.getColor(activity, R.color.color_sell))
            }
            requireView().findViewById<TextView>(R.id.position_share_percent).setText(loss.toString()+"%")
        } else {
            requireView().findViewById<TextView>(R.id.position_share_percent).setText("+"+loss+"%")
        }

        // Only the short case changes the type label; otherwise the layout's text is kept.
        if (short) {
            requireView().findViewById<TextView>(R.id.position_share_type)
                .setText(getString(R.string.trading_short))
        }

        requireView().findViewById<TextView>(R.id.position_share_name)
            .setText(name)
        requireView().findViewById<TextView>(R.id.position_share_open_price)
            .setText(open)
        requireView().findViewById<TextView>(R.id.position_share_last_price)
            .setText(last)
        requireView().findViewById<ImageView>(R.id.position_share_qr)
            .setImageBitmap(createQrBitmap())
        requireView().findViewById<TextView>(R.id.position_share_introduction)
            .setText(getString(R.string.market_share_tip))
        // The timestamp is taken when the view is created, not when sharing happens, so a card
        // left open shows that earlier time.
        requireView().findViewById<TextView>(R.id.position_share_time)
            .setText(DateFormatter.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"))


        // Every button has this fragment as its target, and onClick tells them apart by view id.
        requireView().findViewById<TextView>(R.id.position_share_wechat).setOnClickListener(
            DebouncedClickListener(this)
        )
        requireView().findViewById<TextView>(R.id.position_share_moment).setOnClickListener(
            DebouncedClickListener(this)
        )
        requireView().findViewById<TextView>(R.id.position_share_facebook).setOnClickListener(
            DebouncedClickListener(this)
        )
        requireView().findViewById<TextView>(R.id.position_share_telegram).setOnClickListener(
            DebouncedClickListener(this)
        )
        requireView().findViewById<TextView>(R.id.position_share_twitter).setOnClickListener(
            DebouncedClickListener(this)
        )
        requireView().findViewById<TextView>(R.id.position_share_save_pic).setOnClickListener(
            DebouncedClickListener(this)
        )

        // Tapping the dimmed area around the card asks the parent ContractFragment to hide the
        // panel that holds this fragment.
        requireView().findViewById<FrameLayout>(R.id.position_share_root).setOnClickListener { view ->
            (parentFragment as ContractFragment).hideSharePanel()
        }
    }

    override fun onClick(v: View?) {
        // Draws the content layout into a new bitmap at its current size, using the measured width
        // and the laid-out height, so the layout must already have been laid out; every branch
        // below uses this same image.
        val bitmap: Bitmap = Bitmap.createBitmap(
            requireView().findViewById<ConstraintLayout>(R.id.position_share_content).measuredWidth,
            requireView().findViewById<ConstraintLayout>(R.id.position_share_content).height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        requireView().findViewById<ConstraintLayout>(R.id.position_share_content).draw(canvas)
        // share channel codes passed to ShareDispatcher; 0 is used for WeChat and unknown views
        var shareType: Int
        when (v?.id) {
            R.id.position_share_moment -> {
                shareType = 1
            }
            R.id.position_share_facebook -> {
                shareType = 3
            }
            // These three ids need storage permission. When it is missing, returning here ends
            // this click, and a granted result later replays it through shareBitmap.
            R.id.position_share_telegram -> {
                if (ensureStoragePermission(R.id.position_share_telegram)) {
                    shareType = 4
                } else {
                    return
                }
            }
            R.id.position_share_twitter -> {
                if (ensureStoragePermission(R.id.position_share_twitter)) {
                    shareType = 5
                } else {
                    return
                }
            }
            // Saving never dispatches and never hides the panel; without permission, nothing is
            // saved on this click.
            R.id.position_share_save_pic -> {
                if (ensureStoragePermission(R.id.position_share_save_pic)) {
                    saveBitmap(bitmap)
                }
                return
            }
            else -> {
                shareType = 0
            }
        }
        // The result of dispatch() decides the panel: on true the parent hides it, on false it
        // stays open.
        if (ShareDispatcher.ShareBuilder(activity).apply { setType(shareType) }.setWithImage(true).setImage(bitmap).build()
                .dispatch()
        ) {
            (parentFragment as ContractFragment).hideSharePanel()
        }
    }


    /**
     * Only the three codes that getRequestCodeForId produces are handled here; any other code goes
     * only to the superclass.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == getRequestCodeForId(R.id.position_share_telegram)
            || requestCode == getRequestCodeForId(R.id.position_share_twitter)
            || requestCode == getRequestCodeForId(R.id.position_share_save_pic)
        ) {
            // Only the first entry is checked, which matches the single permission requested; an
            // empty array, as on a cancelled request, counts as denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareBitmap(getViewIdForRequestCode(requestCode))
            } else {
                Toast.makeText(activity, "no WRITE_EXTERNAL_STORAGE permissions", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Maps the three permission-gated view ids to 1, 2 and 3 so they fit in a request code; any
     * other id gives 0, which onRequestPermissionsResult ignores.
     */
    private fun getRequestCodeForId(reId: Int): Int {
        val requestCode: Int = when (reId) {
            R.id.position_share_telegram -> {
                1
            }
            R.id.position_share_twitter -> {
                2
            }
            R.id.position_share_save_pic -> {
                3
            }
            else -> {
                0
            }
        }
        return requestCode
    }

    /**
     * Inverse of getRequestCodeForId: 1, 2 and 3 give back the telegram, twitter and save ids, so
     * 2 returns position_share_twitter; anything else gives 0, which shareBitmap sends to its
     * default branch.
     */
    private fun getViewIdForRequestCode(reId: Int): Int {
        val requestCode: Int = when (reId) {
            1 -> {
                R.id.position_share_telegram
            }
            2 -> {
                R.id.position_share_twitter
            }
            3 -> {
                R.id.position_share_save_pic
            }
            else -> {
                0
            }
        }
        return requestCode
    }
    /**
     * Repeats onClick's flow for a given view id after a permission grant; it draws the card again
     * at that moment and checks permission once more before sharing or saving.
     */
    private fun shareBitmap(viewId: Int) {
        val bitmap: Bitmap = Bitmap.createBitmap(
            requireView().findViewById<ConstraintLayout>(R.id.position_share_content).measuredWidth,
            requireView().findViewById<ConstraintLayout>(R.id.position_share_content).height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        requireView().findViewById<ConstraintLayout>(R.id.position_share_content).draw(canvas)
        val share: Int
        when (viewId) {
            R.id.position_share_moment -> {
                share = 1
            }
            R.id.position_share_facebook -> {
                share = 3
            }
            R.id.position_share_telegram -> {
                if (ensureStoragePermission(R.id.position_share_telegram)) {
                    share = 4
                } else {
                    return
                }
            }
            R.id.position_share_twitter -> {
                if (ensureStoragePermission(R.id.position_share_twitter)) {
                    share = 5
                } else {
                    return
                }
            }
            R.id.position_share_save_pic -> {
                if (ensureStoragePermission(R.id.position_share_save_pic)) {
                    saveBitmap(bitmap)
                }
                return
            }
            else -> {
                share = 0
            }
        }
        if (ShareDispatcher.ShareBuilder(activity).apply { setType(share) }.setWithImage(true).setImage(bitmap).build()
                .dispatch()
        ) {
            (parentFragment as ContractFragment).hideSharePanel()
        }
    }

    private fun saveBitmap(bitmap: Bitmap?) {
        // Saves into a "tradehub" folder at the root of external storage; mkdir creates only this
        // one folder level.
        val folder = File(Environment.getExternalStorageDirectory(), "tradehub")
        if (!folder.exists()) {
            folder.mkdir()
        }
        // Uses the current time in milliseconds as the name, so saves made in different
        // milliseconds get different files.
        val date = System.currentTimeMillis().toString()
        val fileName = "$date.jpg"
        val file = File(folder, fileName)
        try {
            val stream = FileOutputStream(file)
            if (bitmap != null) {
                // Quality 100 is the highest JPEG setting; a null bitmap leaves an empty file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            }
            stream.flush()
            stream.close()
        } catch (e: IOException) {
            return
        }
        try {
            // Adds a copy to the system image gallery under the file name; if that throws
            // FileNotFoundException, it is caught and the steps below still run.
            MediaStore.Images.Media.insertImage(
                context?.getContentResolver(),
                file.absolutePath, fileName, null
            )
        } catch (e: FileNotFoundException) {
        }
        activity?.sendBroadcast(
            Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + file.absolutePath)
            )
        )
        Toast.makeText(context, "Save Success : " + file.absolutePath, Toast.LENGTH_SHORT).show()
    }
}
