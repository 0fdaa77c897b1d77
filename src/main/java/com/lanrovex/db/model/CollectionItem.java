package com.lanrovex.db.model;

/**
 * One row of the collections table. description holds the item's content ("descr").
 */
public class CollectionItem {
    public long id;
    public long categoryId;
    public String description;
    public String answer;
    public long totalUpVote;
    public long totalDownVote;
    /**
     * Strings. SyncManager treats empty or "0" userFav as not a favourite.
     */
    public String userVoted;
    public String userFav;
}
