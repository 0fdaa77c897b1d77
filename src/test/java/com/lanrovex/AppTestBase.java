/*
 * Base class for the Robolectric tests. Before each test, setUpApp clears the app's static
 * singleton fields by reflection, so the next getInstance or from call builds a new object. It
 * then grants the storage permissions and binds the server to a free port. tearDownApp stops that
 * server. Subclasses read app, server and serverUrl.
 */
package com.lanrovex;

import android.Manifest;
import android.app.Application;

import com.lanrovex.db.AppDbHelper;
import com.lanrovex.utils.AppPreferences;
import com.lanrovex.utils.SyncManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import stub.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets fresh app singletons, both storage permissions and its own stub content server,
 * which SERVER_URL points at.
 */
public abstract class AppTestBase {
    protected Application app;
    protected HttpServer server;
    protected String serverUrl;

    @Before
    public void setUpApp() throws Exception {
        // Nulling each static instance field makes AppPreferences, SyncManager and AppDbHelper
        // build new objects on their next access, so values cached by an earlier test cannot leak
        // into this one. getDeclaredField throws NoSuchFieldException if a field is renamed.
        for (Class<?> type : new Class<?>[]{AppPreferences.class, SyncManager.class, AppDbHelper.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // AppDbHelper also holds a static database field. It is cleared separately, so the value
        // left by the earlier test is not reused.
        Field database = AppDbHelper.class.getDeclaredField("database");
        database.setAccessible(true);
        database.set(null, null);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // posts is static and is searched by later assertions, so it is emptied before the new
        // server starts.
        ContentServer.posts.clear();
        server = ContentServer.start(0, new File("stubs/data"));
        serverUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        // This runs after the singleton reset, so the URL lands in the freshly built
        // AppPreferences.
        AppPreferences.from(app).putString("SERVER_URL", serverUrl);
    }

    @After
    public void tearDownApp() {
        server.stop(0);
    }
}
