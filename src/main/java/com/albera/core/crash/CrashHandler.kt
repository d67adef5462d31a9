/*
 * Installs itself as the process-wide default uncaught exception handler. On a crash it gathers
 * account and device details plus the stack trace into a shared params map, then writes the stack
 * trace to a timestamped file under external storage. install must be called before a crash to
 * take effect. It keeps the earlier handler so the crash is passed on afterwards; with no earlier
 * handler, the process is killed with exit code 1. Needs external storage write permission.
 */
package com.albera.core.crash

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.Process
import android.os.SystemClock
import android.telephony.TelephonyManager
import com.albera.core.BaseApplication
import com.albera.core.util.UserSessionManager
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import kotlin.system.exitProcess
import okio.buffer
import okio.sink

/**
 * Description 程序奔溃时收集崩溃信息分析使用
 * 需要读写SD权限
 * CrashHandler(this).install()
 */
class CrashHandler(private val context: Context) : Thread.UncaughtExceptionHandler {
    /**
     * Filled by collectDeviceInfo and recordError; saveReportToFile reads only errmsg.
     */
    private val params = HashMap<String, String>()
    private var previousHandler: Thread.UncaughtExceptionHandler? = null

    private fun recordError(e: Throwable?) {
        if (e != null) {
            val info = StringWriter()
            val printWriter = PrintWriter(info)
            e.printStackTrace(printWriter)
            var cause = e.cause
            while (cause != null) {
                cause = cause.cause
            }
            printWriter.close()
            val result = info.toString()
            params["errmsg"] = result
            info.close()
            params["timeStamp"] = System.currentTimeMillis().toString()
        }
    }

    private fun collectDeviceInfo() {
        params["userName"] = ""
        // userName stays empty unless both the session user and its iconUrl are non-null, in which
        // case it holds the iconUrl.
        val userManager = UserSessionManager.user  //账户 收集账号信息
        if (null != userManager) {
            userManager.iconUrl?.let {
                params["userName"] = it
            }
        }
        // 应用的版本名称
        val pm: PackageManager = BaseApplication.getApplication().packageManager
        val pi = pm.getPackageInfo(BaseApplication.getApplication().packageName, 0)
        params["version"] = pi.versionName
        // android版本号
        params["osversion"] = Build.VERSION.RELEASE
        // 手机型号
        params["brand"] = Build.MODEL
        //网络连接状况
        params["networkType"] = getNetworkType2()
    }

    /**
     * 手机网络类型检测，非蜂窝网络一律视为wifi
     *
     * @return 字符串表示
     */
    private fun getNetworkType2(): String {
        var netType: String = ""
        val tm: TelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val networkType: Int = tm.networkType
        // Maps the telephony network type to a generation label, for example NETWORK_TYPE_LTE to
        // 4G and HSPA to 3G. Any type not listed, including an unknown one, falls through to wifi.
        when (networkType) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> netType =
                    "2G"
            TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> netType =
                    "3G"
            TelephonyManager.NETWORK_TYPE_LTE -> netType = "4G"
            TelephonyManager.NETWORK_TYPE_NR -> netType = "5G"
            else -> netType = "wifi"
        }
        return netType
    }

    fun install() {
        // Saved before replacement so that uncaughtException can chain to it.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    /**
     * 存入本地，写SD卡代码,需要读写SD权限
     * */
     private fun saveReportToFile() {
        // mkdir creates only the CrashLog folder inside the external storage root.
        val folder = File( Environment.getExternalStorageDirectory().toString() + "/CrashLog/")
        if (!folder.exists()) {
            folder.mkdir()
        }
        // Includes the year and a 24-hour HH field, so 2:15 AM and PM on the same day give
        // different names.
        val timeStamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis()))
        val file = File(folder, "$timeStamp.text")
        file.createNewFile()

        val sink = file.sink().buffer()
        // If recordError received null, errmsg is absent and this throws. uncaughtException
        // catches it, so no report file is written.
        sink.writeUtf8(params["errmsg"]!!)
        sink.close()
    }

    /**
     * 崩溃时触发
     * */
    override fun uncaughtException(t: Thread?, e: Throwable?) {
        // The steps run in order and share params. An exception in any step skips the remaining
        // ones, and the empty catch keeps such failures from stopping the hand-off below.
        try {
            collectDeviceInfo()
            recordError(e)
            saveReportToFile()
            // Blocks the crashing thread for 3000 ms before the crash is passed on or the process
            // is killed.
            SystemClock.sleep(3000)
        } catch (exception: Exception) {
        }
        if (previousHandler == null) {
            Process.killProcess(Process.myPid())
            exitProcess(1)
        } else {
            previousHandler?.uncaughtException(t, e)
        }
    }
}
