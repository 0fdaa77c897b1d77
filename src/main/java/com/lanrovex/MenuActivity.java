/*
 * Main menu screen. On create it stores the screen size in AppState, starts the alarm and asks for
 * storage read and write access. Only once both are granted does it run setUpContent, which sets
 * up the ad counters, session values, sync status, buttons, banner and promo image, and registers
 * a local receiver for sync status. Status 0 from that receiver shows a cancellable spinner;
 * status 4 or 5 hides it and fills the horizontal more-apps list. The back key opens
 * showExitDialog instead of finishing directly. onStart and onStop wrap an app-indexing view
 * action around a connection on apiClient.
 */
package com.lanrovex;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusOneButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.startapp.android.publish.StartAppSDK;
import com.lanrovex.db.AppDbHelper;
import com.lanrovex.utils.AdManager;
import com.lanrovex.utils.AppDialogs;
import com.lanrovex.utils.AppPreferences;
import com.lanrovex.utils.AppState;
import com.lanrovex.utils.AppUtils;
import com.lanrovex.utils.PermissionUtils;
import com.lanrovex.utils.ResultCallback;
import com.lanrovex.utils.SyncManager;
import com.usefulappsbd.war71.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MenuActivity extends FragmentActivity {
    /**
     * Both storage permissions, added in the static block below; onCreate requests only those not
     * yet held.
     */
    private static final List<String> storagePermissions = new ArrayList<String>();
    private static final String logTag = MenuActivity.class.getSimpleName();
    /**
     * Created and registered only in setUpContent, so it stays null if permissions are refused;
     * onDestroy checks for that.
     */
    SyncStatusReceiver syncReceiver;

    private PlusOneButton plusOneButton;
    private GoogleApiClient apiClient;
    private AdManager adBanner;
    private ImageView promoImage;
    /**
     * Holds at most one dialog at a time, so the spinner can be hidden later from the sync
     * receiver.
     */
    private ProgressDialog progressDialog = null;
    private RecyclerView moreAppsList;

    static {
        storagePermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        storagePermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Dismisses any dialog already showing before it makes a new one, so repeated status-0
     * broadcasts replace the spinner instead of stacking spinners.
     */
    public void showProgress(String message, boolean cancellable) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(cancellable);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // 111 is the request code passed in onCreate. One refused permission is enough to finish
        // the screen. For example, results {GRANTED, DENIED} finish at i=1 and setUpContent never
        // runs. An empty result array means the request was cancelled: a toast is shown and the
        // screen finishes.
        switch (requestCode) {
            case 111: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            finish();
                            return;
                        }
                    }
                    setUpContent();
                } else {
                    Toast.makeText(this, "Required permissions are not granted", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StartAppSDK.init(this, getString(R.string.startapp_appid), false);

        setContentView(R.layout.screen_1);

        // Created before the permission check, so onPause, onResume and onDestroy can call it even
        // when setUpContent never runs.
        adBanner = new AdManager();
        plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);

        apiClient = new GoogleApiClient.Builder(this)
                .addApi(AppIndex.API)
                .build();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Screen size and vertical dpi go into shared AppState statics for other screens to read.
        AppState.screenWidth = metrics.widthPixels;
        AppState.screenHeight = metrics.heightPixels;
        AppState.screenYdpi = metrics.ydpi;

        List<String> permissionsNeeded = new ArrayList<String>();

        for (String p : storagePermissions) {
            if (!PermissionUtils.hasPermission(this, p)) permissionsNeeded.add(p);
        }
        // With nothing missing the content is set up at once; otherwise setup waits for
        // onRequestPermissionsResult.
        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 111);
        } else {
            setUpContent();
        }

        Calendar cal = Calendar.getInstance();

        // The permission request does not block, so the alarm is scheduled whatever the user
        // answers, using the current hour and minute.
        AppUtils.scheduleAlarm(this, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    }

    public void setUpContent() {
        try {
            // The ad frequency comes from a string resource. A value like "3" gives 3, while
            // non-numeric text throws and falls back to 2.
            AppState.adFrequency = Integer.parseInt(getString(R.string.fullscreenad_frequency));
        } catch (Exception e) {
            AppState.adFrequency = 2;
        }

        // The counter starts equal to the frequency.
        AppState.adCounter = AppState.adFrequency;

        AppPreferences.from(this).setFlag("NEW_SESSION");
        // Falls back to 5 when no count has been saved.
        AppState.globalEventCount = AppPreferences.from(this).getInt("GLOBAL_EVENT_COUNT", 5);
        AppState.sessionId = AppUtils.getSessionId();
        // Gets the shared database helper here; it is queried below and closed in onDestroy.
        AppDbHelper.getInstance(this);
        // The action and the default category must match the broadcasts sent by the sync code, or
        // SyncStatusReceiver never fires.
        IntentFilter mStatusIntentFilter = new IntentFilter("com.usefulappsbd.war71.BROADCAST");
        mStatusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        syncReceiver = new SyncStatusReceiver();

        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, mStatusIntentFilter);

        // Three outcomes. SyncManager.start runs, with its exceptions ignored, when SYNC_DONEappdb
        // is unset, isOnline is false, there are no categories and canSync allows it. Otherwise
        // the status is 1 when online without the flag, and 2 in every other case.
        if (!AppPreferences.from(this).hasFlag("SYNC_DONEappdb") && !AppUtils.isOnline(this)
                && AppDbHelper.getInstance(this).countCategories() == 0 && AppUtils.canSync(this)) {
            try {
                SyncManager.start(this, null);
            } catch (Exception e) {
            }
        } else if (AppUtils.isOnline(this) && !AppPreferences.from(this).hasFlag("SYNC_DONEappdb")) {
            AppUtils.setSyncStatus(this, 1);
        } else {
            AppUtils.setSyncStatus(this, 2);
        }

        findViewById(R.id.startBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears the current category and sets parent id 0 before opening
                // CategoryActivity.
                AppPreferences.from(MenuActivity.this).setCurrentCategory(null);
                AppPreferences.from(MenuActivity.this).setParentCategoryId(0L);
                startActivity(new Intent(MenuActivity.this, CategoryActivity.class));
            }
        });

        findViewById(R.id.sharebtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Any failure while building or showing the share text is swallowed, so the
                    // tap simply does nothing.
                    String shareText = AppUtils.getShareText(MenuActivity.this);
                    AppDialogs.share(MenuActivity.this, shareText);
                } catch (Exception e) {
                }
            }
        });

        findViewById(R.id.newcontentbtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Works only when online: it resets content and sets sync status 1. A tap while
                // offline has no effect.
                if (AppUtils.isOnline(MenuActivity.this)) {
                    AppUtils.resetContent(MenuActivity.this);
                    AppUtils.setSyncStatus(MenuActivity.this, 1);
                }
            }
        });


        findViewById(R.id.moreAppsBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.getMoreAppsUrl(MenuActivity.this))));
                } catch (Exception e) {
                }
            }
        });

        findViewById(R.id.rateusbtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is saved before the store is opened, so it stays set even if no app can
                // handle the link and the exception is swallowed.
                AppPreferences.from(MenuActivity.this).putBoolean("USER_RATE_GIVEN", true);

                try {
                    // The market URL resource is used as a format string, with the package name as
                    // its argument.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(MenuActivity.this.getString(R.string.appirator_market_url), MenuActivity.this.getApplicationContext().getPackageName()))));
                } catch (Exception e) {
                }
            }
        });

        findViewById(R.id.likeusbtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppDialogs.openLikePage(MenuActivity.this);
            }
        });

        findViewById(R.id.gplusbtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.openGooglePlus(MenuActivity.this, null);
            }
        });
        adBanner.showBanner(findViewById(R.id.adHolder), this);

        promoImage = (ImageView) findViewById(R.id.imageView);

        // The compact CENTER_INSIDE sizing applies when offline or when GLOBAL_PROMO is set. The
        // image and its click handler are added only when the flag is set and GLOBAL_PROMOIMG is
        // not empty.
        if (!AppUtils.isOnline(this) || AppPreferences.from(this).hasFlag("GLOBAL_PROMO")) {
            promoImage.setMaxHeight(AppUtils.toPixels(180));
            promoImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (AppPreferences.from(this).hasFlag("GLOBAL_PROMO") && AppPreferences.from(this).getString("GLOBAL_PROMOIMG").length() > 0) {
                // The image is cached in memory and on disk, decoded as RGB_565 and faded in over
                // 100 ms.
                ImageLoader.getInstance().displayImage(AppPreferences.from(this).getString("GLOBAL_PROMOIMG"), promoImage, new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .displayer(new FadeInBitmapDisplayer(100))
                        .build(), null);

                promoImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The action string is read again on each click, and an empty value makes
                        // the tap do nothing.
                        if (AppPreferences.from(MenuActivity.this).getString("GLOBAL_PROMOACTION").length() > 0) {
                            Uri link = Uri.parse(AppPreferences.from(MenuActivity.this).getString("GLOBAL_PROMOACTION"));
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, link);
                            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            MenuActivity.this.startActivity(browserIntent);
                        }
                    }
                });
            }
        }

        // The list stays empty until a status 4 or 5 broadcast calls loadMoreApps.
        moreAppsList = (RecyclerView) findViewById(R.id.moreappsholder);

        AppUtils.resetContent(this);

        AppUtils.checkUpdates(this);
        // The suffix is a dot followed by the hasher's output for the package name.
        AppUtils.storeSuffix("." + AppUtils.hasher.hash(getApplicationContext().getPackageName()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(logTag, "onNewIntent");
    }

    @Override
    protected void onStart() {
        super.onStart();
        apiClient.connect();
        // Connects first, then starts the view action. onStop builds the same action so that end
        // matches this start.
        Action viewAction = Action.newAction("http://schema.org/ViewAction",
                "Main Page", Uri.parse("http://" + getString(R.string.domain_name) + getString(R.string.domain_path)),
                Uri.parse("android-app://" + getApplicationContext().getPackageName() + "/http/" + getString(R.string.domain_name) + getString(R.string.domain_path)));
        AppIndex.AppIndexApi.start(apiClient, viewAction);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Action viewAction = Action.newAction("http://schema.org/ViewAction",
                "Main Page", Uri.parse("http://" + getString(R.string.domain_name) + getString(R.string.domain_path)),
                Uri.parse("android-app://" + getApplicationContext().getPackageName() + "/http/" + getString(R.string.domain_name) + getString(R.string.domain_path)));
        // The action is ended before the client is disconnected.
        AppIndex.AppIndexApi.end(apiClient, viewAction);
        apiClient.disconnect();
    }

    /**
     * When online it refreshes app data first. More than one entry in moreApps opens a choice
     * dialog; otherwise a message about a random entry is shown. With one entry randomIndex(0, 0)
     * picks it. An empty or null list makes get throw, and the catch falls back to the rate
     * dialog, which is also used when offline.
     */
    public void showExitDialog() {
        boolean showRateDialog = false;
        if (AppUtils.isOnline(this)) {
            AppUtils.refreshAppData(this);
            if (AppState.moreApps != null && AppState.moreApps.size() > 1) {
                AppDialogs.showChoice(this, new ResultCallback<String>() {
                    @Override
                    public void onResult(String result, String... extras) {
                        // Only "yes", in any case, closes the menu; any other answer leaves it
                        // open.
                        if (result != null && result.length() > 0 && result.equalsIgnoreCase("yes")) {
                            MenuActivity.this.finish();
                        }
                    }
                });
            } else {
                showRateDialog = true;
                try {
                    AppDialogs.showMessage(this, AppState.moreApps.get(AppUtils.randomIndex(0, AppState.moreApps.size() - 1)), new ResultCallback<String>() {
                        @Override
                        public void onResult(String result, String... extras) {
                            if (result != null && result.length() > 0 && result.equalsIgnoreCase("yes")) {
                                MenuActivity.this.finish();
                            }
                        }
                    });
                    showRateDialog = false;
                } catch (Exception e) {
                    showRateDialog = true;
                }
            }
        } else {
            showRateDialog = true;
        }

        if (showRateDialog) {
            AppDialogs.showRateDialog(this, new ResultCallback<String>() {
                public void onResult(String result, String... extras) {
                    if (result != null && result.length() > 0) {
                        if (result.equalsIgnoreCase("yes")) {
                            MenuActivity.this.finish();
                        } else if (result.equalsIgnoreCase("rate")) {
                            final String appPackageName = getApplicationContext().getPackageName();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; finishing happens only through the dialog callbacks.
        showExitDialog();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Null when permissions were refused and setUpContent never ran.
        if (null != syncReceiver) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }
        try {
            // Errors while closing the database are ignored so the rest of the teardown still
            // runs.
            AppDbHelper.getInstance(this).closeDatabase();
        } catch (Exception e) {
        }
        adBanner.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        adBanner.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Reinitialises the +1 button with the store page URL on every resume.
        plusOneButton.initialize("https://play.google.com/store/apps/details?id=" +
                getApplicationContext().getPackageName(), 0);
        // Runs getInstalledPackages and refreshAppData on each resume, before the banner resumes.
        AppUtils.getInstalledPackages(this, true);
        AppUtils.refreshAppData(this);
        adBanner.resume();
        super.onResume();
    }

    /**
     * Refreshes app data, then shows the list when moreApps has entries. An empty list, or any
     * exception such as a null list, sets it INVISIBLE so its space in the layout is kept.
     */
    public void loadMoreApps() {
        AppUtils.refreshAppData(this);
        try {
            if (AppState.moreApps.size() > 0) {
                moreAppsList.setVisibility(View.VISIBLE);
                MoreAppsAdapter adapter = new MoreAppsAdapter(AppState.moreApps, this);
                moreAppsList.setAdapter(adapter);
                moreAppsList.setHasFixedSize(true);
                LinearLayoutManager horizontalLayoutManager
                        = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                moreAppsList.setLayoutManager(horizontalLayoutManager);
                adapter.setItemClickListener(new MoreAppsAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        // The URL is read from AppState.moreApps at click time, using the clicked
                        // position.
                        Uri link = Uri.parse(AppState.moreApps.get(position).getUrl());
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, link);
                        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        MenuActivity.this.startActivity(browserIntent);
                    }
                });
            } else {
                moreAppsList.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            moreAppsList.setVisibility(View.INVISIBLE);
        }
    }

    private class SyncStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 4. Statuses 4 and 5 are handled the same way, and any
            // other value is ignored.
            switch (intent.getIntExtra("com.usefulappsbd.war71.STATUS", 4)) {
                case 4:
                    dismissProgress();
                    loadMoreApps();
                    break;
                case 5:
                    dismissProgress();
                    loadMoreApps();
                    break;
                case 0:
                    showProgress(MenuActivity.this.getResources().getString(R.string.checkingnew), true);
                    break;
            }
        }
    }

}
