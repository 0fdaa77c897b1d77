/*
 * Lazily created singleton that fetches JSON from paths under the SERVER_URL preference, falling
 * back to the server_url resource, through one shared OkHttpClient. Every step goes through the
 * blocking call helper, so none may run on the main thread; any non-2xx reply becomes an
 * IOException. The config and promoted-apps steps write to preferences, and the votes and content
 * steps write through AppDbHelper. Favourites and user data are posted as forms. Steps that take a
 * SyncListener call it only after their work succeeds.
 */
package com.lanrovex.utils;

import android.content.Context;
import android.database.Cursor;

import com.lanrovex.db.AppDbHelper;
import com.lanrovex.db.model.CategoryItem;
import com.lanrovex.db.model.CollectionItem;
import com.usefulappsbd.war71.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Talks to the content server at SERVER_URL. Each step throws on a network or server error, so
 * SyncService can go on with the next one. JSON keys are the DB column names.
 */
public class SyncManager {
    private static SyncManager instance;
    private final Context context;
    private final OkHttpClient client = new OkHttpClient();

    private SyncManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SyncManager getInstance(Context context) {
        if (instance == null) instance = new SyncManager(context);
        return instance;
    }

    /**
     * Starts a full pass (type 1) on SyncService.
     */
    public static void start(Context context, SyncListener listener) {
        // Only asks SyncService for the pass and returns immediately.
        AppUtils.setSyncStatus(context, 1);
    }

    private String call(String path, RequestBody post) throws IOException {
        String base = AppPreferences.from(context).getString("SERVER_URL", context.getString(R.string.server_url));
        // The path is appended to the base unchanged, so the base must end with a slash for paths
        // such as config.json.
        Request.Builder request = new Request.Builder().url(base + path);
        if (post != null) request.post(post);
        // try-with-resources closes the response on every path, including the error throw.
        try (Response response = client.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) throw new IOException(path + ": HTTP " + response.code());
            return response.body().string();
        }
    }

    /**
     * Every config key goes into the preferences: booleans, whole numbers and strings by JSON type.
     */
    public void syncAppConfig() throws Exception {
        JSONObject config = new JSONObject(call("config.json", null));
        AppPreferences prefs = AppPreferences.from(context);
        for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = config.get(key);
            // Whole numbers that fit an int arrive as Integer. Larger ones arrive as Long and,
            // like decimals and nested values, fall to the string branch. For example,
            // {"APP_VERSION": 12} stores an int 12 that getInt can read.
            if (value instanceof Boolean) prefs.putBoolean(key, (Boolean) value);
            else if (value instanceof Integer) prefs.putInt(key, (Integer) value);
            else prefs.putString(key, String.valueOf(value));
        }
    }

    /**
     * Keeps the promoted apps list; AppUtils.refreshAppData reads it.
     */
    public void syncAdConfig() throws Exception {
        // Parsing and re-serializing checks that the reply is a JSON array and stores it in a form
        // refreshAppData can parse.
        AppPreferences.from(context).putString("PROMOTED_APPS", new JSONArray(call("apps.json", null)).toString());
    }

    public void syncVotes(Context context, SyncListener listener) throws Exception {
        JSONArray votes = new JSONArray(call("votes.json", null));
        for (int i = 0; i < votes.length(); i++) {
            JSONObject vote = votes.getJSONObject(i);
            // A vote without _id or either count throws and stops the loop, leaving earlier
            // updates applied.
            AppDbHelper.getInstance(context).updateCollectionVotes(vote.getLong("_id"),
                    vote.getLong("total_up_vote"), vote.getLong("total_down_vote"));
        }
        if (listener != null) listener.onSyncFinished();
    }

    /**
     * Sends the ids of the collections the user marked as favourite.
     */
    public void syncFavorites(Context context, SyncListener listener) throws Exception {
        StringBuilder ids = new StringBuilder();
        // Selects the ids whose user_fav is set and is neither empty nor "0", ordered by _id, and
        // joins them with commas, for example "3,7,12".
        Cursor cursor = AppDbHelper.getInstance(context).getReadableDatabase().query("collections",
                new String[]{"_id"}, "user_fav IS NOT NULL AND user_fav NOT IN (?, ?)", new String[]{"", "0"},
                null, null, "_id");
        try {
            while (cursor.moveToNext()) ids.append(ids.length() > 0 ? "," : "").append(cursor.getLong(0));
        } finally {
            cursor.close();
        }
        // Prefixing with "" turns a null session id into the text "null" instead of passing null
        // to the form builder.
        call("favorites", new FormBody.Builder().add("session_id", "" + AppState.sessionId).add("ids", ids.toString()).build());
        if (listener != null) listener.onSyncFinished();
    }

    public void syncUserData(SyncListener listener) throws Exception {
        call("user", new FormBody.Builder()
                .add("session_id", "" + AppState.sessionId)
                .add("screen_width", "" + AppState.screenWidth)
                .add("screen_height", "" + AppState.screenHeight)
                .build());
        if (listener != null) listener.onSyncFinished();
    }

    /**
     * Saves every category and collection, then stores the content's date.
     */
    public void syncContent(SyncListener listener) throws Exception {
        JSONObject content = new JSONObject(call("content.json", null));
        AppDbHelper db = AppDbHelper.getInstance(context);
        // getJSONArray throws when the key is missing, so a reply without categories saves
        // nothing.
        JSONArray categories = content.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject json = categories.getJSONObject(i);
            CategoryItem item = new CategoryItem();
            // _id and parent_id are required, since getLong throws without them; the other fields
            // fall back to empty text or 0.
            item.id = json.getLong("_id");
            item.parentId = json.getLong("parent_id");
            item.icon = json.optString("icon");
            item.title = json.optString("title");
            item.sortWeight = json.optLong("sort_weight");
            db.saveCategory(item);
        }
        JSONArray collections = content.getJSONArray("collections");
        for (int i = 0; i < collections.length(); i++) {
            JSONObject json = collections.getJSONObject(i);
            CollectionItem item = new CollectionItem();
            item.id = json.getLong("_id");
            item.categoryId = json.getLong("category_id");
            // The server's descr field becomes description, which WebViewActivity shows as a page
            // or as HTML.
            item.description = json.optString("descr");
            item.answer = json.optString("answer");
            item.totalUpVote = json.optLong("total_up_vote");
            item.totalDownVote = json.optLong("total_down_vote");
            item.userVoted = json.optString("user_voted");
            item.userFav = json.optString("user_fav");
            db.saveCollection(item);
        }
        // The date is written only after every row is saved, so a failure partway through leaves
        // the previous date in place.
        AppPreferences.from(context).putString("app_data_date_timeappdb", content.getString("date_time"));
        if (listener != null) listener.onSyncFinished();
    }
}
