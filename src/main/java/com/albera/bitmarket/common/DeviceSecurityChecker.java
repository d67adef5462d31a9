/*
 * Estimates whether the device is rooted or is an emulator by combining independent checks.
 * isRooted looks for an su binary in /system/bin or /system/xbin carrying the setuid or execute
 * flag, for a Superuser.apk, and for a setuid su in any PATH directory. isEmulator looks at a qemu
 * system property, the qemu pipe device, known emulator phone numbers, build properties and an x86
 * CPU ABI. Both methods stop at the first check that holds, and both return false when any check
 * throws.
 */
package com.albera.bitmarket.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 该类已废弃
 */
@Deprecated
public class DeviceSecurityChecker {

    private Context context;
    /**
     * The device's own line number is compared against these, and a match counts as an emulator.
     */
    private String[] emulatorPhoneNumbers = {"15555215554", "15555215556", "15555215558",
            "15555215560", "15555215562", "15555215564", "15555215566", "15555215568",
            "15555215570", "15555215572", "15555215574", "15555215576", "15555215578",
            "15555215580", "15555215582", "15555215584"};

    /**
     * 模拟器特征文件
     */
    private String[] emulatorFiles = {
            "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace",
            "/system/bin/qemu-props"
    };

    public DeviceSecurityChecker(Context context) {
        this.context = context;
    }

    /**
     * Calls the hidden android.os.SystemProperties.get through reflection. Only the value "1"
     * counts, and any reflection failure yields false.
     */
    private boolean checkQemuProperty() {
        try {
            Class clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getDeclaredMethod("get", String.class);
            method.setAccessible(true);
            return "1".equals(method.invoke(null, "ro.kernel.qemu"));
        } catch (Exception e) {
        }
        return false;
    }

    private boolean checkQemuPipe() {
        File pipeFile = new File("/dev/qemu_pipe");
        return pipeFile.exists();
    }

    /**
     * Returns false without reading the number unless one of the three phone-related permissions
     * is granted. A null number from getLine1Number never matches, since equalsIgnoreCase(null) is
     * false.
     */
    private boolean hasEmulatorPhoneNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = "";
        // 使用上下文环境语句检查权限
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
                context, Manifest.permission.READ_PHONE_NUMBERS)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
                context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            // 权限已被授予
            phoneNumber = telephonyManager.getLine1Number();
        } else {
            // 权限被拒绝
            return false;
        }
        for (String number : emulatorPhoneNumbers) {
            if (number.equalsIgnoreCase(phoneNumber)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasEmulatorBuildProps(Context context) {
        String board = Build.BOARD;
        String bootloader = Build.BOOTLOADER;
        String brand = Build.BRAND;
        String device = Build.DEVICE;
        String model = Build.MODEL;
        String product = Build.PRODUCT;
        String hardware = Build.HARDWARE;

        // A single match is enough. The "nox" checks compare lower-cased values, so letter case
        // does not matter for them.
        if ("unknown".equals(board)
                || "unknown".equals(bootloader)
                || "generic".equals(brand)
                || "generic".equals(device)
                || "sdk".equals(model)
                || "sdk".equals(product)
                || "goldfish".equals(hardware)
                || "nox".equals(board.toLowerCase())
                || "nox".equals(product.toLowerCase())
                || "nox".equals(device.toLowerCase())) {
            return true;
        }
        return false;
    }

    private boolean checkCpuAbi() {
        // Build.CPU_ABI is only the primary ABI; an "x86" or "i386" substring counts as an
        // emulator sign.
        String ARCH = Build.CPU_ABI;
        if (ARCH.contains("x86")
                || ARCH.contains("i386")) {
            return true;
        }
        return false;
    }

    /**
     * Runs "ls -l" on the path and reads the fourth character of the first output line, which is
     * the owner-execute position of the mode string. An 's' (setuid) or an 'x' there counts; for
     * example, "-rwsr-xr-x" has 's' in that position. If running the command throws, the path
     * counts as privileged as well.
     */
    private boolean hasSuperuserPermission(String path) {
        Process process = null;
        boolean result = false;
        try {
            process = Runtime.getRuntime().exec("ls -l " + path);
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            String str = in.readLine();
            if (str != null && str.length() >= 4) {
                char flag = str.charAt(3);
                if (flag == 's' || flag == 'x') {
                    result = true;
                }
            }
        } catch (Exception e) {
            result = true;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * Checks the two fixed locations in order. A file that exists but whose mode lacks the flag
     * does not count.
     */
    private boolean checkSuBinaries() {
        File file = new File("/system/bin/su");
        if (file.exists()) {
            if (hasSuperuserPermission("/system/bin/su")) {
                return true;
            }
        }
        file = new File("/system/xbin/su");
        if (file.exists()) {
            if (hasSuperuserPermission("/system/xbin/su")) {
                return true;
            }
        }
        return false;
    }

    private boolean checkSuperuserApk() {
        File file = new File("/system/app/Superuser.apk");
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Builds one "ls -l <dir>/su" command per PATH entry, runs them all in one shell and joins the
     * output. It then looks for either of two setuid mode strings. If PATH is unset, the split
     * throws and isRooted returns false.
     */
    private boolean checkSuInPath() {
        String PATH = System.getenv("PATH");
        ArrayList<String> command = new ArrayList<>();
        String pathArr[] = PATH.split(":");
        StringBuffer buffer = new StringBuffer();
        buffer.append("PATH: \n ");
        for (int i = 0; i < pathArr.length; i++) {
            command.add("ls -l " + pathArr[i] + "/su");
            buffer.append(pathArr[i] + " \n  ");
        }
        ArrayList<String> response = runCommands("/system/bin/sh", command);
        String res = " ";
        buffer.append("RESPONSE: \n ");
        for (int t = 0; t < response.size(); t++) {
            res += response.get(t);
            buffer.append(response.get(t) + "\n    ");
        }
        if (res.contains("-rwsr-sr-x")
                || res.contains("-rwsr-xr-x")) {
            return true;
        }
        return false;
    }

    /**
     * Each command is written with stderr merged into stdout, followed by "exit" so the shell ends
     * and readLine eventually returns null. On any failure, the lines read so far are returned.
     */
    private ArrayList<String> runCommands(String shell, ArrayList<String> commands) {
        ArrayList<String> resultList = new ArrayList<>();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(shell);
            BufferedOutputStream outputStream = new BufferedOutputStream(
                    process.getOutputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            for (String cmd : commands) {
                outputStream.write((cmd + " 2>&1\n").getBytes());
            }
            outputStream.write("exit\n".getBytes());
            outputStream.flush();
            String line = null;
            while ((line = reader.readLine()) != null) {
                resultList.add(line);
            }
            process.waitFor();
        } catch (Exception e) {
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return resultList;
    }

    /**
     * 判断当前设备是否已经Root
     */
    public boolean isRooted() {
        try {
            // The checks short-circuit, so later ones run only when the earlier ones find nothing.
            if (checkSuBinaries() || checkSuperuserApk()
                    || checkSuInPath()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断当前是否处于模拟器中
     */
    public boolean isEmulator() {
        try {
            // Stops at the first positive check. An exception from any check, such as a missing
            // TelephonyManager, makes the result false.
            if (checkQemuProperty() || checkQemuPipe() || hasEmulatorPhoneNumber(context)
                    || hasEmulatorBuildProps(context) || checkCpuAbi()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
