/*
 * Application object that holds app-wide state reached through the static get(): the writable
 * SQLite database, the preferences file, a bitmap memory cache and the current activity. The
 * constructor publishes the instance, attachBaseContext loads preferences, and onCreate starts
 * crash reporting, forces the English locale and builds the cache. The database opens lazily in
 * getDB; closeDB drops it so the next getDB reopens it, and resetDB deletes the file and reopens
 * it. The rest read stored settings and derive the API address.
 */
package com.velritia.sfa;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.util.LruCache;

import com.velritia.sfa.db.Utils;
import com.velritia.sfa.db.migration.DatabaseHelper;
import com.velritia.sfa.log.TReportSenderFactory;

import java.util.Locale;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Crash reports are sent silently through TReportSenderFactory and include the last 300 logcat
 * lines with timestamps plus the listed fields.
 */
@ReportsCrashes(mode = ReportingInteractionMode.SILENT,
        logcatArguments = {"-t", "300", "-v", "time"},
        applicationLogFileLines= 200,
        customReportContent = {ReportField.REPORT_ID, ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL, ReportField.BRAND, ReportField.DEVICE_ID, ReportField.TOTAL_MEM_SIZE, ReportField.USER_CRASH_DATE, ReportField.STACK_TRACE, ReportField.LOGCAT, ReportField.CUSTOM_DATA},
        reportSenderFactoryClasses = {TReportSenderFactory.class},
        nonBlockingReadForLogcat = true
)
public class SFA extends MultiDexApplication {

    private static SFA instance;
    private SQLiteDatabase db;
    private DatabaseHelper dh;
    public static boolean enableEditableObjectTracking = true;
    private static SharedPreferences preferences;

    // Get max available VM memory, exceeding this amount will throw an
    // OutOfMemory exception. Stored in kilobytes as LruCache takes an
    // int in its constructor.
    final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

    // Use 1/8th of the available memory for this memory cache.
    final int cacheSize = maxMemory / 8;

    // Budget is in kilobytes: with a 256 MB heap limit maxMemory is 262144 and the cache holds
    // 32768 KB. It is created in onCreate, so the cache methods need onCreate to have run.
    private LruCache<String, Bitmap> mMemoryCache;

    public SFA(){
        instance = this;
        Log.i("TEST", "Application()");
    }

    @Override
    protected void attachBaseContext(Context base) {
        Log.i("TEST", "Application attachBaseContext");
        super.attachBaseContext(base);
        // Must follow super.attachBaseContext, because getSharedPreferences needs the base
        // context.
        initPreferences();
    }

    public static synchronized SFA get(){
        return instance;
    }

    private Activity mCurrentActivity = null;

    public Activity getCurrentActivity(){
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity mCurrentActivity){
        this.mCurrentActivity = mCurrentActivity;
    }

    // Synchronized so concurrent first callers open a single database; later calls return the same
    // instance until closeDB or resetDB.
    public synchronized SQLiteDatabase getDB(){
        if(db == null) {
            initDB(this);
            Locale locale = new Locale("en");
            db.setLocale(locale);
        }
        if(TsDebug.isEnabled()) {
        }
        return db;
    }

    public DatabaseHelper getDatabaseHelper(){
        return dh;
    }

    // Opens through DatabaseHelper and fixes the database locale to English, the same locale
    // forced on the app configuration.
    public synchronized void initDB(Context c){
        dh = new DatabaseHelper(c);
        db = dh.getWritableDatabase();
        Locale locale = new Locale("en");
        db.setLocale(locale);

    }

    private synchronized void initPreferences() {
        // The name is the package name plus _preferences, the name
        // PreferenceManager.getDefaultSharedPreferences uses, so both reach the same values; mode
        // 0 is private.
        preferences = getSharedPreferences(getPackageName() + "_preferences", 0);
    }

    public SharedPreferences getPreferences() {
        if(preferences == null){
            initPreferences();
        }
        return preferences;
    }

    public synchronized void closeDB() {
        // Closing the helper also closes the database it opened; the database is closed directly
        // only when no helper exists. Clearing both fields makes the next getDB reopen.
        if (dh != null){
            dh.close();
        }
        else if (db != null){
            db.close();
        }
        dh = null;
        db = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDefaultLocale();
        // After each configuration change English is applied again to the app and to the database;
        // getDB opens the database if it is closed.
        getDB().setLocale(new Locale("en"));
    }

    /**
     * Setează locale-ul default al aplicației.
     */
    public static void setDefaultLocale() {
        // Uses the base context of the static instance, so attachBaseContext must have run.
        Configuration mCfg = instance.getBaseContext().getResources().getConfiguration();
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        mCfg.locale = locale;
        instance.getBaseContext().getResources().updateConfiguration(mCfg,
                instance.getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onCreate() {
        Log.i("TEST", "Application onCreate");
        super.onCreate();
        // ACRA is initialised first so failures in the rest of onCreate are reported.
        ACRA.init(this);

        Configuration mCfg = getBaseContext().getResources().getConfiguration();
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        mCfg.locale = locale;
        getBaseContext().getResources().updateConfiguration(mCfg,
                getBaseContext().getResources().getDisplayMetrics());


        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            // For example a 100 by 100 ARGB_8888 bitmap is 40000 bytes and counts as 39; bitmaps
            // under 1024 bytes count as 0.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public void resetDB() {
        // Closes only when a helper exists, deletes the file named DB_NAME and reopens it through
        // the helper, which creates it anew.
        if(dh != null) {
            closeDB();
        }

        deleteDatabase(DatabaseHelper.DB_NAME);
        initDB(this);
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        mMemoryCache.put(key, bitmap);
    }

    public String getStoredDeviceId() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getString("com.velritia.sfa.DEVICE_ID", "");
    }

    public int getWorkingSiteId() {
        SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getInt("com.velritia.sfa.WORKING_SITE_ID", 0);
    }

    public String getServerAdress() {
        return getPreferences().getString("com.velritia.sfa.SERVER_ADDRESS", getString(R.string.url_default));
    }

    public static String getApiAdress(String fromServerAddress) {
        // The whole address is lowercased before the suffix is replaced, e.g.
        // Srv/BackOffice/SyncMaster.asmx gives srv/api/. Without that suffix only the lowercase
        // address is returned.
        return fromServerAddress.toLowerCase(Locale.getDefault()).replace("/backoffice/syncmaster.asmx", "/api/");
    }

    public String getApiAdress() {
        return getApiAdress(getServerAdress());
    }

    public static String getContetntProvider_ApiAddress(Context context) {
        Bundle result;
        String s = null;
        // Asks the DbProvider content provider for the address. An exception in the reply is
        // passed to Utils.handleSilentException and yields null, as does a null reply.
        result = context.getContentResolver().call(Uri.parse("content://com.velritia.sfa.db.DbProvider"), "getServerAddress", null, null);
        if(result != null && result.keySet().contains("exception")) {
            Utils.handleSilentException(new Exception((Throwable) result.getSerializable("exception")));
        }
        else {
            if(result == null)
                s = null;
            else
                s = result.getString("com.velritia.sfa.SERVER_ADDRESS");
        }

        return s;
    }

    public void saveServerAddress(String address) {
        // apply writes in the background but updates the in-memory value at once; tasks built
        // earlier keep the address they read.
        getPreferences().edit().putString("com.velritia.sfa.SERVER_ADDRESS", address).apply();

    }
}
