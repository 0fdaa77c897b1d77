/*
 * Exposes the app database through a content provider that only answers queries. query picks a
 * table from the URI and returns a cursor watching that URI for changes. insert, update and delete
 * return 0 or null without touching the database, and getType returns null. The helper comes from
 * the shared AppDbHelper instance, so the provider uses the same database as the rest of the app.
 */
package com.lanrovex.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class SSTContentProvider extends ContentProvider
{
    AppDbHelper               dbHelper;
    
    public static final Uri    categoriesUri     = Uri.parse("content://com.usefulappsbd.war71/categories");
    public static final Uri    collectionsUri    = Uri.parse("content://com.usefulappsbd.war71/collections");
    public static final Uri    searchUri         = Uri.parse("content://com.usefulappsbd.war71/search");
    
    /**
     * Matcher codes pick the table that query reads: categories, or collections for the
     * collections and search URIs.
     */
    private static final UriMatcher uriMatcher        = new UriMatcher(UriMatcher.NO_MATCH);
    static
    {
        uriMatcher.addURI("com.usefulappsbd.war71", "categories", 1);
        uriMatcher.addURI("com.usefulappsbd.war71", "collections", 2);
        uriMatcher.addURI("com.usefulappsbd.war71", "search", 100);
    }
    
    /**
     * A static, mutable table name shared by all callers. query reads it only for a URI that
     * matches no code.
     */
    public static String       currentTable      = "categories";
    
    @Override
    public boolean onCreate()
    {
        dbHelper = AppDbHelper.getInstance(getContext());
        return true;
    }
    
    @Override
    public String getType(Uri uri)
    {
        return null;
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Asking the shared helper for a readable database returns the database it already holds
        // open.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        switch (uriMatcher.match(uri))
        {
            case 1 :
                queryBuilder.setTables("categories");
                break;
            case 2 :
            case 100 :
                queryBuilder.setTables("collections");
                break;
            default :
                queryBuilder.setTables(currentTable);
        }
        // No groupBy or having is applied; projection, selection, arguments and sortOrder pass
        // straight through from the caller. Example: the search URI with selection "category_id =
        // ?" reads collections.
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Registering the URI lets this cursor receive change notifications that are posted for
        // that same URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }
    
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }
    
}
