/*
 * Holds the SQL that builds the categories and collections tables, used by the database helper's
 * create and upgrade callbacks.
 */
package com.lanrovex.db;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseSchema
{
    public static void createTables(SQLiteDatabase db)
    {
        
        db.execSQL("create table if not exists categories (_id INTEGER PRIMARY KEY  NOT NULL ,parent_id INTEGER NOT NULL,icon TEXT,title TEXT,sort_weight INTEGER);");
        db.execSQL("create table if not exists collections (_id INTEGER PRIMARY KEY  NOT NULL ,category_id INTEGER NOT NULL,descr TEXT,answer TEXT,total_up_vote INTEGER,total_down_vote INTEGER,user_voted VARCHAR,user_fav VARCHAR);");
    }
    
    
    
    public static void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // On any version increase only categories is dropped and rebuilt empty; collections keeps
        // its rows and schema.
        if (newVersion > oldVersion)
        {
            db.execSQL("DROP TABLE IF EXISTS categories");
            db.execSQL("create table if not exists categories (_id INTEGER PRIMARY KEY  NOT NULL ,parent_id INTEGER NOT NULL,icon TEXT,title TEXT,sort_weight INTEGER);");
        }
    }
}
