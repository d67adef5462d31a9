/*
 * Stores one user record and key-value config rows in SQLite through DatabaseHelper, and reads and
 * writes text files in the app's private files directory. Every user column except user_id is
 * encrypted with CryptoHelper under user_id, while secure config values are encrypted under their
 * own config key; getConfig and putConfig store values unchanged. The user table's flag column
 * marks the current row: saveUser writes flag 1, loadUser reads a row with flag 1 or 0, and
 * resetUserFlags shifts rows down a step. One shared instance comes from getInstance.
 */
package com.albera.core.util

import android.content.Context
import com.albera.core.BaseApplication
import com.albera.core.model.DialogConfig
import java.io.BufferedReader
import java.io.InputStreamReader

class LocalStore {

    /**
     * Each operation asks this helper for readableDatabase or writableDatabase when it runs
     * instead of keeping a database handle.
     */
    private val dbHelper = DatabaseHelper(BaseApplication.getInstance())

    fun resetUserFlags() {
        // Demoting flag 0 to -1 must come first; run after the second statement, it would also
        // demote the row that statement just moved from 1 to 0.
        dbHelper.writableDatabase.execSQL("UPDATE user SET flag=-1 WHERE flag=0")
        // The demoted current user keeps user_id, login_name and open but loses its token, salt
        // and contact fields.
        dbHelper.writableDatabase.execSQL("UPDATE user SET access_token='',assess_salt='', area_code='', phone='', email='', flag=0 WHERE flag=1")
    }

    fun getSecureConfig(key: String): String? {
        // The decryption key is the config key itself, matching putSecureConfig; a missing row or
        // failed decryption gives "".
        val systemKey = "" + key
        var secure = ""
        val sql = "SELECT value FROM config WHERE key=?"
        val cursor =
            dbHelper.readableDatabase.rawQuery(sql, arrayOf(key))
        if (cursor.count > 0) {
            cursor.moveToFirst()
            secure = CryptoHelper.getInstance().decryptString(systemKey, cursor.getString(0))!!
        }
        cursor!!.close()
        return secure
    }

    /**
     * Checks fileList first, so a missing file gives "" instead of an exception from
     * openFileInput.
     */
    fun readFileText(fileName: String): String? {
        val nameTmp = fileName
        val names = BaseApplication.getInstance().fileList()
        for (name in names) {
            if (name == nameTmp) {
                var data = ""
                val fileInputStream = BaseApplication.getInstance().openFileInput(nameTmp)
                val inputStreamReader = InputStreamReader(fileInputStream, Charsets.UTF_8)
                val bufferedReader = BufferedReader(inputStreamReader)
                // forEachLine drops line terminators and closes the reader, so "a\nb" is read back
                // as "ab".
                bufferedReader.forEachLine{
                    data += it
                }
                return data
            }
        }
        return ""
    }

    /**
     * Returns the stored text as is: "" when the key is absent, and hex ciphertext for keys
     * written by putSecureConfig.
     */
    fun getConfig(key: String): String? {
        var value = ""
        val sql = "SELECT value FROM config WHERE key=?"
        val cursor =
            dbHelper.readableDatabase.rawQuery(sql, arrayOf(key))
        if (cursor.count > 0) {
            cursor.moveToFirst()
            value = cursor.getString(0)
        }
        cursor!!.close()
        return value
    }

    fun loadUser(): DialogConfig {
        var user = DialogConfig()
        val sql =
                "SELECT user_id,login_name,access_token,assess_salt,area_code,phone,email,open,cid FROM user WHERE flag=1 OR flag=0"
        val cursor =
            dbHelper.readableDatabase.rawQuery(sql, null)
        // Only the first row the cursor returns is read; with no matching row the default
        // DialogConfig comes back.
        if (cursor.count > 0) {
            cursor.moveToFirst()
            user.subtitle=cursor.getString(0)
            //user_id is the secure key
            var systemKey = "" + user.subtitle
            user.iconUrl = CryptoHelper.getInstance().decryptString(systemKey, cursor.getString(1))
            user.secondaryUrl = CryptoHelper.getInstance().decryptString(systemKey, cursor.getString(2))
            user.primaryUrl = CryptoHelper.getInstance().decryptString(systemKey, cursor.getString(3))
            user.actionText = CryptoHelper.getInstance().decryptString(systemKey, cursor.getString(4))
            user.footer = CryptoHelper.getInstance().decryptString(systemKey, cursor.getString(5))
            user.message = CryptoHelper.getInstance().decryptString(systemKey, cursor.getString(6))
            val openView = cursor.getString(7)
            // A literal "0" is parsed directly; any other value is decrypted first, and a failed
            // decryption gives "", which toInt rejects with NumberFormatException.
            if (openView != "0") {
                user.style = CryptoHelper.getInstance().decryptString(systemKey, openView)!!.toInt()
            } else {
                user.style = openView!!.toInt()
            }
            val curActivity = cursor.getString(8)
            // A null cid becomes "", which decryptString returns as is.
            user.title = CryptoHelper.getInstance().decryptString(systemKey, curActivity?:"")

        }
        cursor!!.close()
        return user
    }

    fun deleteConfig(key: String) {
        val deleteSql = "DELETE FROM config WHERE key=?"
        // Removes plain and secure entries alike; an absent key changes nothing.
        dbHelper.writableDatabase.execSQL(deleteSql, arrayOf(key))
    }

    fun updateUserCid(phone: String?, cid: String) {
        // A null or empty phone leaves the table untouched.
        if (phone == null || phone.isEmpty()) {
            return
        }
        // The phone argument is both the user_id matched and the encryption key, so loadUser
        // decrypts cid correctly whenever that user_id equals it.
        val systemKey = "" + phone
        val updateSql = "UPDATE user SET cid=? WHERE user_id=?"
        dbHelper.writableDatabase.execSQL(
            updateSql,
            arrayOf(CryptoHelper.getInstance().encryptString(systemKey, cid), phone)
        )
    }

    /**
     * Encrypts under the config key; INSERT OR REPLACE replaces any row that conflicts on a unique
     * constraint, otherwise inserts.
     */
    fun putSecureConfig(key: String, value: String) {
        val replaceSql =
            "INSERT OR REPLACE INTO config (key, value) VALUES (?, ?)"
        this.dbHelper.writableDatabase.execSQL(
            replaceSql,
            arrayOf(key, CryptoHelper.getInstance().encryptString(
                "" + key,
                value
            ))
        )
    }

    /**
     * @param isReset if false, an existing file with this name is deleted first; data is always appended
     */
    fun writeFile(fileName: String, data: String, isReset: Boolean) {
        val nameTmp = fileName
        if (!isReset) {
            //delete the existing file
            val names = BaseApplication.getInstance().fileList()
            for (name in names) {
                if (name == nameTmp) {
                    BaseApplication.getInstance().deleteFile(nameTmp)
                }
            }
        }
        // MODE_APPEND creates the file if absent; after the deletion above, this makes isReset
        // false an overwrite.
        val fileOut = BaseApplication.getInstance().openFileOutput(nameTmp, Context.MODE_APPEND)
        // use closes the stream even if write throws.
        fileOut.use {
            it.write(data.toByteArray(Charsets.UTF_8))
        }
    }

    fun putConfig(key: String, value: String) {
        val replaceSql =
            "INSERT OR REPLACE INTO config (key, value) VALUES (?, ?)"
        // Stores the value without encryption, so read it back with getConfig, not
        // getSecureConfig.
        this.dbHelper.writableDatabase.execSQL(replaceSql, arrayOf(key, value))
    }

    fun saveUser(user: DialogConfig) {
        // user_id goes in as plain text and is the key for every encrypted column; each field used
        // must be non-null or !! throws.
        val systemKey = "" + user.subtitle
        //save user info
        val replaceSql =
            "INSERT OR REPLACE INTO user (user_id, login_name, access_token, assess_salt, area_code, phone, email ,open, flag) VALUES (?, ?, ?, ?, ?, ?, ?, ?, 1) "
        this.dbHelper.writableDatabase.execSQL(
            replaceSql,
            arrayOf(
                user.subtitle.toString(),
                CryptoHelper.getInstance().encryptString(systemKey, user.iconUrl!!),
                CryptoHelper.getInstance().encryptString(systemKey, user.secondaryUrl!!),
                CryptoHelper.getInstance().encryptString(systemKey, user.primaryUrl!!),
                CryptoHelper.getInstance().encryptString(systemKey, user.actionText!!),
                CryptoHelper.getInstance().encryptString(systemKey, user.footer!!),
                CryptoHelper.getInstance().encryptString(systemKey, user.message!!),
                CryptoHelper.getInstance().encryptString(systemKey, user.style.toString())
            )
        )
    }

    companion object {
        @Volatile
        private var instance: LocalStore? = null
        fun getInstance(): LocalStore {
            if (instance == null) {
                synchronized(LocalStore::class.java) {
                    if (instance == null) {
                        instance =
                            LocalStore()
                    }
                }
            }
            return instance!!
        }

        /**
         * Lets Java callers reach the shared instance as a static method.
         */
        @JvmStatic
        fun getDefault(): LocalStore {
            return getInstance()
        }
    }
}
