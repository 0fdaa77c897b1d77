package com.lanrovex.db.model;

/**
 * One promoted app from the server's apps list.
 */
public class PromotedApp {
    public String name;
    /**
     * Matched against installed package names to hide apps already present.
     */
    public String packageName;
    public String icon;
    public String url;

    public String getUrl() {
        return url;
    }
}
