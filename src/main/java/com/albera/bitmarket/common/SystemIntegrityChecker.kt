/*
 * Guesses whether the device is rooted by running three file-existence probes in order: an su
 * binary in any PATH directory, su or busybox at fixed system paths, and files left by
 * root-management tools. The first probe that finds a file ends the check with true.
 */
package com.albera.bitmarket.common

import java.io.File

object SystemIntegrityChecker {

    fun isRooted(): Boolean {
        // The || chain short-circuits, so later probes run only when earlier ones find nothing;
        // any exception from a probe makes the whole result false rather than propagating.
        return try {
            hasSuBinaryInPath() ||
                    hasSuBinaryFiles() ||
                    hasRootManagementFiles()
        } catch (e: Exception) {
            false
        }
    }

    private fun hasSuBinaryInPath(): Boolean {
        // Without a PATH variable this probe reports false instead of failing.
        val pathEnv = System.getenv("PATH") ?: return false
        // Each colon-separated PATH entry is checked for a file named su directly inside it.
        return pathEnv.split(":").any { dir ->
            File(dir, "su").exists()
        }
    }

    private fun hasSuBinaryFiles(): Boolean {
        val suPaths = listOf(
            "/sbin/su",
            "/system/bin/su",
            "/system/bin/failsafe/su",
            "/system/xbin/su",
            "/system/xbin/busybox",
            "/system/sd/xbin/su",
            "/data/local/su",
            "/data/local/xbin/su",
            "/data/local/bin/su"
        )
        return suPaths.any { File(it).exists() }
    }

    private fun hasRootManagementFiles(): Boolean {
        val rootFiles = listOf(
            "/system/app/Superuser.apk",
            "/system/etc/init.d/99SuperSUDaemon",
            "/dev/com.koushikdutta.superuser.daemon/",
            "/system/xbin/daemonsu",
            "/sbin/.magisk/",
            "/sbin/.core/mirror",
            "/sbin/.core/img",
            "/sbin/.core/db-0/magisk.db"
        )
        // Several entries end in a slash and name directories; File.exists is true for directories
        // as well as files.
        return rootFiles.any { File(it).exists() }
    }
}
