/*
 * Wraps the app's SQLite database, named "appdb" at version 1, behind one shared helper instance
 * and one writable SQLiteDatabase kept in a static field. getInstance creates the helper and opens
 * the database on first use. Every read and write method then uses that static handle, so
 * getInstance must have run first. closeDatabase resets both fields so the next getInstance
 * reopens. Saves work as insert-or-update on _id for categories and collections. Reads map cursor
 * columns by position into CategoryItem and CollectionItem objects.
 */
package com.lanrovex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrovex.db.model.CategoryItem;
import com.lanrovex.db.model.CollectionItem;

import java.util.ArrayList;
import java.util.List;

public class AppDbHelper extends SQLiteOpenHelper
{
    /**
     * Both statics are set together by getInstance and cleared together by closeDatabase.
     */
    private static AppDbHelper     instance = null;
    private static SQLiteDatabase database = null;
    
    private AppDbHelper(Context context)
    {
        super(context,"appdb" , null, 1);
        
        instance = this;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        DatabaseSchema.createTables(db);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        DatabaseSchema.upgradeTables(db, oldVersion, newVersion);
    }
    
    public void saveCategory(CategoryItem categoryItem)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("_id", categoryItem.id);
        initialValues.put("parent_id", categoryItem.parentId);
        initialValues.put("icon", categoryItem.icon);
        initialValues.put("title", categoryItem.title);
        initialValues.put("sort_weight", categoryItem.sortWeight);
        
        // insert returns -1 when the row cannot be added, for example when the _id already exists;
        // the same values then overwrite that row. Example: saving category 5 a second time fails
        // the insert and updates row 5 instead.
        long status = database.insert("categories", null, initialValues);
        
        if (status == -1)
        {
            database.update("categories", initialValues, "_id = ?", new String[]
            { String.valueOf(categoryItem.id) });
        }
    }
    
    public boolean hasSubCategories(CategoryItem item)
    {
        String[] projection =
        { "_id" };
        
        Cursor cursor = database.query("categories", projection, "parent_id = ?", new String[]
        { String.valueOf(item.id) }, null, null, null, null);
        
        try
        {
            // Any row that has this item as its parent counts. The projection fetches only _id
            // because only the row count matters.
            if (cursor != null && cursor.getCount() > 0)
            {
                return true;
            }
            return false;
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }
    
    
    public List<CategoryItem> getCategoriesByParent(long parentId)
    {
        List<CategoryItem> items = new ArrayList<CategoryItem>();
        
        // parentId is a long, so the quoted literal holds only digits. SQLite applies the column's
        // INTEGER affinity, so '5' matches parent_id 5. Results come back in ascending sort_weight
        // order.
        String query = "SELECT  * FROM categories WHERE parent_id = '" + parentId + "' ORDER BY sort_weight ASC";
        
        Cursor cursor = database.rawQuery(query, null);
        
        if (cursor != null && cursor.getCount() > 0)
        {
            CategoryItem item;
            cursor.moveToFirst();
            do
            {
                item = new CategoryItem();
                // SELECT * columns are read by index, in the order of the categories create
                // statement: _id, parent_id, icon, title, sort_weight.
                item.id = cursor.getLong(0);
                item.parentId = cursor.getLong(1);
                item.icon = cursor.getString(2);
                item.title = cursor.getString(3);
                item.sortWeight = cursor.getLong(4);
                items.add(item);
            } while (cursor.moveToNext());
        }
        
        try
        {
            if (cursor != null && cursor.isClosed() == false)
            {
                cursor.close();
            }
        } catch (Exception ex)
        {
        }
        
        // An empty result gives an empty list, never null.
        return items;
    }
    
    public int countCategories()
    {
        int totalCount = 0;
        
        String query = "SELECT COUNT(*) FROM categories";
        
        Cursor cursor = database.rawQuery(query, null);
        
        if (cursor != null && cursor.getCount() > 0)
        {
            
            cursor.moveToFirst();
            // COUNT(*) always yields one row; its value is read as text and parsed into an int.
            totalCount = Integer.parseInt(cursor.getString(0));
        }
        
        try
        {
            if (cursor != null && cursor.isClosed() == false)
            {
                cursor.close();
            }
        } catch (Exception ex)
        {
        }
        
        return totalCount;
    }
    
    public int updateCategorySortWeight(long categoryId, long newWeight)
    {
        ContentValues values = new ContentValues();
        values.put("sort_weight", newWeight);
        // Returns the number of rows changed, which is 0 when no category has that id.
        return database.update("categories", values, "_id = ?", new String[]
        { String.valueOf(categoryId) });
    }
    
    
    public void saveCollection(CollectionItem collectionItem)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("_id", collectionItem.id);
        initialValues.put("category_id", collectionItem.categoryId);
        initialValues.put("descr", collectionItem.description);
        initialValues.put("answer", collectionItem.answer);
        initialValues.put("total_up_vote", collectionItem.totalUpVote);
        initialValues.put("total_down_vote", collectionItem.totalDownVote);
        initialValues.put("user_voted", collectionItem.userVoted);
        initialValues.put("user_fav", collectionItem.userFav);
        long status = database.insert("collections", null, initialValues);
        
        // Same insert-or-update on _id as saveCategory, here for the collections table.
        if (status == -1)
        {
            database.update("collections", initialValues, "_id = ?", new String[]
            { String.valueOf(collectionItem.id) });
        }
    }
    
    /**
     * Returns null when no collection has this category id. The id is bound as a query argument,
     * not concatenated into the SQL.
     */
    public CollectionItem getCollectionByCategory(String categoryId)
    {
        CollectionItem item = null;
        String[] projection =
        { "_id", "category_id", "descr", "answer", "total_up_vote", "total_down_vote", "user_voted", "user_fav" };
        
        Cursor cursor = database.query("collections", projection, "category_id = ?", new String[]
        { categoryId }, null, null, null, null);
        
        // Only the first matching row is returned.
        if (cursor != null && cursor.getCount() > 0)
        {
            item = new CollectionItem();
            cursor.moveToFirst();
            item.id = cursor.getLong(0);
            item.categoryId = cursor.getLong(1);
            item.description = cursor.getString(2);
            item.answer = cursor.getString(3);
            item.totalUpVote = cursor.getLong(4);
            item.totalDownVote = cursor.getLong(5);
            // user_voted and user_fav are VARCHAR columns and come back as strings.
            item.userVoted = cursor.getString(6);
            item.userFav = cursor.getString(7);
        }
        
        try
        {
            if (cursor != null && cursor.isClosed() == false)
            {
                cursor.close();
            }
        } catch (Exception ex)
        {
        }
        
        return item;
    }
    
    public int updateCollectionVotes(long collectionId, long totalUpVote, long totalDownVote)
    {
        ContentValues values = new ContentValues();
        values.put("total_up_vote", totalUpVote);
        values.put("total_down_vote", totalDownVote);
        
        
        // Only the two vote totals change; the user_voted and user_fav columns keep their values.
        return database.update("collections", values, "_id = ?", new String[]
        { String.valueOf(collectionId) });
    }
    
    public static AppDbHelper getInstance(Context context)
    {
        // Only the context from the first call builds the helper; later calls ignore their
        // argument.
        if (instance == null)
        {
            instance = new AppDbHelper(context);
            openDatabase();
        }
        return instance;
    }
    
    private static void openDatabase()
    {
        if (database == null)
        {
            // getWritableDatabase runs onCreate on first open, or onUpgrade when the stored
            // version is lower than 1.
            database = instance.getWritableDatabase();
        }
    }
    
    public synchronized void closeDatabase()
    {
        if (instance != null)
        {
            // Closing the helper and the handle, then clearing both statics, makes the next
            // getInstance build a fresh helper and reopen the database.
            instance.close();
            
            database.close();
            
            instance = null;
            database = null;
        }
    }
    
}
