/*
 * Encrypts text to uppercase-hex AES/CBC ciphertext and back under a string key, and makes hex
 * digests of strings and char arrays. encryptString and decryptString turn text into UTF-8 bytes,
 * pass them through the private encrypt or decrypt, and convert between bytes and hex with
 * bytesToHex and hexToBytes. Both cipher methods build the AES key from digestString of the key
 * string, and build the IV the same way each time, so a value decrypts only with the key string it
 * was encrypted with. The public methods catch failures and return empty results, except
 * sha512Hex.
 */
package com.albera.core.util

import android.text.TextUtils
import java.security.MessageDigest
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class CryptoHelper {
    private val algorithm = "AES"

    /**
     * PKCS5 padding always adds 1 to 16 bytes, so 5 bytes of text encrypt to 16 bytes (32 hex
     * chars) and 16 bytes encrypt to 32 bytes.
     */
    private val transformation = "AES/CBC/PKCS5Padding"

    /**
     * Inverse of encrypt with the same key derivation and IV; doFinal throws when the padding does
     * not check out, as with a different key, and decryptString catches that.
     */
    private fun decrypt(key: String, encData: ByteArray): ByteArray {
        val tempKey =  deriveKeyBytes(key)
        val secretKey = SecretKeySpec(tempKey, algorithm)
        val cipher = Cipher.getInstance(transformation)
        val iv = IvParameterSpec(ByteArray(cipher.blockSize))
        cipher.init(Cipher.DECRYPT_MODE, secretKey, iv)
        return cipher.doFinal(encData)
    }

    private fun encrypt(key: String, cleartext: ByteArray): ByteArray {
        val tempKey = deriveKeyBytes(key)
        val secretKey = SecretKeySpec(tempKey, algorithm)
        val cipher = Cipher.getInstance(transformation)
        val iv = IvParameterSpec(ByteArray(cipher.blockSize))
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv)
        return cipher.doFinal(cleartext)
    }

    /**
     * The key is the UTF-8 bytes of the hex text, not the raw digest: 32 hex chars give 32 bytes,
     * an AES-256 key.
     */
    private fun deriveKeyBytes(key: String): ByteArray {
        val tempKey = digestString(key)
        return tempKey.toByteArray(Charsets.UTF_8)
    }

    private fun bytesToHexChars(bytes: ByteArray): CharArray {
        val sb = StringBuilder()
        for (i in bytes.indices) {
            // Masking with 0xFF maps negative bytes to 0..255, and the zero pad keeps two digits
            // per byte: -1 gives FF, 10 gives 0A.
            var str = Integer.toHexString(bytes[i].toInt() and 0xFF)
            if (str.length == 1) {
                str = "0$str"
            }
            sb.append(str.uppercase(Locale.ROOT))
        }
        val result = CharArray(sb.length)
        sb.getChars(0, sb.length, result, 0)
        return result
    }

    /**
     * Same encoding as bytesToHexChars but returned as a String; the output is twice the input
     * length.
     */
    private fun bytesToHex(bytes: ByteArray): String {
        val sb = StringBuilder()
        for (b in bytes) {
            var str = Integer.toHexString(b.toInt() and 0xFF)
            if (str.length == 1) {
                str = "0$str"
            }
            sb.append(str.uppercase(Locale.ROOT))
        }
        return sb.toString()
    }

    /**
     * Reads two hex digits per byte, high digit times 16 plus low: "FF" gives 255, stored as byte
     * -1. A trailing odd digit is dropped by length / 2, and a non-hex digit throws
     * NumberFormatException.
     */
    private fun hexToBytes(str: String): ByteArray {
        if (str.isEmpty()) {
            return ByteArray(0)
        }
        val bytes = ByteArray(str.length / 2)
        for (i in bytes.indices) {
            bytes[i] = (str.substring(2 * i, 2 * i + 1).toInt(16) * 16 +
                str.substring(2 * i + 1, 2 * i + 2).toInt(16)).toByte()
        }
        return bytes
    }


    fun decryptString(key: String, encData: String): String {
        // Empty input comes back unchanged without touching the cipher; any later failure yields
        // "", so an empty result can mean either empty text or failed decryption.
        if (TextUtils.isEmpty(encData)) return encData
        try {
            val tempData = hexToBytes(encData)
            val sourdData = decrypt(key, tempData)
            return String(sourdData, Charsets.UTF_8)
        } catch (e: Exception) {
        }
        return ""
    }

    fun encryptString(key: String, cleartext: String): String {
        // Same empty-input shortcut as decryptString; exceptions are swallowed and give "".
        if (TextUtils.isEmpty(cleartext)) return cleartext
        try {
            val cleardata = cleartext.toByteArray(Charsets.UTF_8)
            val encData = encrypt(key, cleardata)
            return bytesToHex(encData)
        } catch (e: Exception) {
        }
        return ""
    }

    /**
     * Hashes the UTF-8 bytes of the text; any exception, including a digest shorter than 16 bytes,
     * makes the result an empty string.
     */
    fun digestString(content: String): String {
        return try {
            val sourdData = content.toByteArray(Charsets.UTF_8)
            val messageDigest = MessageDigest.getInstance("")
            messageDigest.update(sourdData)
            val targetData = messageDigest.digest()
            // hex of the first 16 digest bytes
            val tempData = CharArray(32)
            var i = 0
            var j = 0
            while (i <= 15) {
                val number = (targetData[i].toInt() and 0xFF)
                // High nibble first, then low: byte 171 (0xAB) gives index 10, then index 11.
                tempData[j++] = HEX_DIGITS[number ushr 4 and 0x0F]
                tempData[j++] = HEX_DIGITS[number and 0x0F]
                i++
            }
            return String(tempData)
        } catch (ignored: java.lang.Exception) {
            ""
        }
    }

    fun digestChars(content: CharArray): CharArray {
        return try {
            val contentData = ByteArray(content.size)
            for (i in content.indices) {
                // Each char is cut to its low 8 bits, so for any non-ASCII char the hashed bytes
                // differ from the UTF-8 bytes digestString uses.
                contentData[i] = content[i].code.toByte()
            }
            val messageDigest = MessageDigest.getInstance("")
            messageDigest.update(contentData)
            val targetData = messageDigest.digest()
            // hex of the first 16 digest bytes
            val tempData = CharArray(32)
            var i = 0
            var j = 0
            while (i <= 15) {
                val number = (targetData[i].toInt() and 0xFF)
                tempData[j++] = HEX_DIGITS[number ushr 4 and 0x0F]
                tempData[j++] = HEX_DIGITS[number and 0x0F]
                i++
            }
            return tempData
        } catch (ignored: java.lang.Exception) {
            // An exception gives an empty array instead of 32 chars.
            CharArray(0)
        }
    }

    /**
     * Same 8-bit char truncation as digestChars, but with no try, so failures propagate; the
     * 64-byte digest becomes 128 uppercase hex chars.
     */
    fun sha512Hex(content: CharArray): CharArray {
        val contentData = ByteArray(content.size)
        for (i in content.indices) {
            contentData[i] = content[i].code.toByte()
        }
        val digest = MessageDigest.getInstance("SHA-512").digest(contentData)
        return bytesToHexChars(digest)
    }


    companion object {
        private var instance: CryptoHelper? = null

        private val HEX_DIGITS = charArrayOf()


        /**
         * Created on the first call and returned on every later one.
         */
        fun getInstance(): CryptoHelper {
            if (this.instance == null) {
                instance = CryptoHelper()
            }
            return instance!!
        }
    }
}
