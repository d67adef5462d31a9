/*
 * Opens the app's SQLite database and defines its schema: a user table keyed by user_id and a
 * key/value config table.
 */
package com.albera.core.util

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null,DATABASE_VERSION){
    companion object{
        const val DATABASE_NAME = "alsavo"
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade for databases created at a
         * lower version.
         */
        const val DATABASE_VERSION = 3

    }
    /**
     * Fresh installs get the current schema directly, already including the open and cid columns,
     * so onUpgrade does not run for them.
     */
    override fun onCreate(database: SQLiteDatabase?) {

        database?.execSQL("""
            CREATE TABLE IF NOT EXISTS "user" (
                "user_id"	TEXT,
                "cid"	TEXT,
                "login_name"	TEXT,
                "access_token"	TEXT,
                "assess_salt"	TEXT,
                "area_code"	TEXT,
                "phone"	TEXT,
                "email"	TEXT,
                "open" INTEGER,
                "flag" INTEGER,
                PRIMARY KEY("user_id")
            )
            """)

        database?.execSQL("""
            CREATE TABLE "config" (
                "key"	TEXT,
                "value"	TEXT,
                PRIMARY KEY("key")
            );
            """)
    }

    /**
     * Steps run in order, so a version 1 database opened at version 3 gets open first and then
     * cid.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if(oldVersion < 2 && newVersion >= 2 && db != null){
            db.execSQL("""
            ALTER TABLE "user" ADD "open" INT default "0"
            """)
        }
        if(newVersion == 3  && db != null){
            db.execSQL("""
            ALTER TABLE "user" ADD "cid" TEXT default ""
            """)

        }
    }
}
