package com.lanrovex.db.model;

/**
 * One row of the categories table.
 */
public class CategoryItem {
    /**
     * Filled from the server keys _id, parent_id, icon, title and sort_weight.
     */
    public long id;
    public long parentId;
    public String icon;
    public String title;
    public long sortWeight;
}
