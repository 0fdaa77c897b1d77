/*
 * Runs a chain of sync steps on the IntentService worker thread for each intent it receives. It
 * reads the requested type, which defaults to 1, and whether the run came from the background
 * alarm. It sends scheduler codes before and after the work. In between it makes five SyncManager
 * calls, each in its own try block so that a failure in one does not stop the next. Content sync
 * runs for type 1 or 3, or when no data date is stored. Afterwards a done flag is set once a data
 * date exists and the categories table has rows.
 */
package com.lanrovex;

import android.app.IntentService;
import android.content.Intent;

import com.lanrovex.db.AppDbHelper;
import com.lanrovex.utils.AppPreferences;
import com.lanrovex.utils.SyncManager;
import com.lanrovex.utils.SyncScheduler;

public class SyncService extends IntentService
{
    /**
     * Created in onCreate, so it is set before any onHandleIntent call uses it.
     */
    private SyncScheduler scheduler;
    
    
    public SyncService()
    {
        super("SyncService");
    }
    
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        
        this.scheduler = new SyncScheduler(this);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent)
    {
        int syncType = intent.getIntExtra("SYNC_ACTION", 1);
        boolean fromAlarm = intent.getBooleanExtra("SYNC_BACKGROUND", false);
        
        // Codes 0 to 3 are sent only for a foreground request; an alarm-triggered run skips them.
        if (!fromAlarm)
        {
            scheduler.dispatch(0);
            scheduler.dispatch(1);
            scheduler.dispatch(2);
            scheduler.dispatch(3);
        }
        
        
        try
        {
            SyncManager.getInstance(this).syncAppConfig();
        } catch (Exception e)
        {
        }
        
        try
        {
            SyncManager.getInstance(this).syncAdConfig();
        } catch (Exception e)
        {
        }
        
        try
        {
            SyncManager.getInstance(this).syncVotes(this, null);
        } catch (Exception e)
        {
        }
        
        try
        {
            SyncManager.getInstance(this).syncFavorites(this, null);
        } catch (Exception e)
        {
        }
        
        try
        {
            SyncManager.getInstance(this).syncUserData(null);
        } catch (Exception e)
        {
        }
        
        try
        {
            String dataDate = AppPreferences.getInstance(this).getString("app_data_date_timeappdb");
            
            // Without a stored data date, fall back to a full sync
            if (dataDate.length() == 0 && syncType != 1)
            {
                // An alarm run skipped code 0 above, so it sends it here when it is forced into a
                // full sync. Example: type 2 from the alarm with an empty date sends 0, then
                // becomes type 1, so content syncs below.
                if (fromAlarm)
                {
                    scheduler.dispatch(0);
                }
                
                syncType = 1;
            }
            
            if (syncType == 3 || syncType == 1)
            {
                SyncManager.getInstance(this).syncContent(null);
                // The new-content counter is reset only after a content sync that did not throw.
                AppPreferences.getInstance(this).putLong("new_content_count", 0L);
            }
            
            
            // The done flag is only ever set here, never cleared. It needs both a stored data date
            // and at least one category row.
            if (AppPreferences.getInstance(this).getString("app_data_date_timeappdb").length() > 0 && AppDbHelper.getInstance(this).countCategories() > 0)
            {
                AppPreferences.getInstance(this).putBoolean("SYNC_DONEappdb", true);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        // Exactly one closing code is sent: 4 for foreground runs and 5 for alarm runs, even if
        // the steps above threw.
        if (!fromAlarm)
        {
            scheduler.dispatch(4);
        } else
        {
            scheduler.dispatch(5);
        }
        
    }
    
}
