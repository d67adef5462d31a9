/*
 * Logging entry points whose bodies are empty, so calls to them produce no output.
 */
package com.albera.bitmarket.common;

public class Logger {

    public static void logDebug(String tag, String s) {
    }

    public static void logMessage(String message) {
    }

    public static void logVerbose(String tag, String s) {
    }
}
