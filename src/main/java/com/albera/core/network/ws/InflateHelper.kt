/*
 * Decompresses Deflate64 frames into a String using Apache Commons Compress. One
 * ReusableInputStream and one output buffer are kept across calls, so no new byte streams are made
 * per frame. Because that state is shared, calls must not overlap, and WebSocketClient locks the
 * instance for each frame. An IOException yields an empty string.
 */
package com.albera.core.network.ws

import org.apache.commons.compress.compressors.deflate64.Deflate64CompressorInputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException

class InflateHelper {

    private var reusableStream : ReusableInputStream? = null
    private val outStream = ByteArrayOutputStream()

    fun inflate(bytes : ByteArray) : String {
        try {
            var uncompressStream = reusableStream
            if (uncompressStream == null) {
                uncompressStream = ReusableInputStream(bytes)
                reusableStream = uncompressStream
            } else {
                uncompressStream.setBytes(bytes)
            }

            // Closing a ByteArrayInputStream has no effect, so the reusable stream stays usable
            // even after use closes the wrapper.
            Deflate64CompressorInputStream(uncompressStream).use {
                val buff = ByteArray(1024)
                var len = it.read(buff)
                while (len != -1) {
                    outStream.write(buff, 0, len)
                    len = it.read(buff)
                }
                // Decodes with the platform default charset. The finally block still runs after
                // this return.
                return outStream.toString()
            }
        } catch (e : IOException) {
            // 解压失败时返回空字符串
        } finally {
            // Runs on both success and failure, so output from one frame never carries into the
            // next.
            outStream.reset()
        }
        return ""
    }

    /**
     * Subclassing exposes ByteArrayInputStream's protected buf, pos and count, so each new frame
     * replaces the array without a new stream.
     */
    internal inner class ReusableInputStream(bytes: ByteArray) : ByteArrayInputStream(bytes) {

        fun setBytes(bytes: ByteArray) {
            buf = bytes
            pos = 0
            count = bytes.size
        }
    }
}
