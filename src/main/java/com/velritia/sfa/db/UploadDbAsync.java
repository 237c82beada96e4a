/*
 * Runs the database upload off the UI thread. A progress dialog is shown first. The background
 * step saves the preferences into the database, reads the whole database file and posts it under a
 * device-and-time file name. The result step then closes the dialog and shows a toast. Any failure
 * is caught in the background step and passed on as the result, so the UI thread reports it.
 */
package com.velritia.sfa.db;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.velritia.sfa.SFA;
import com.velritia.sfa.controls.CustomProgressDialog;
import com.velritia.sfa.db.migration.DatabaseHelper;
import com.velritia.sfa.sync.client.dto;
import com.velritia.sfa.webapiclient.ApiServiceClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * "Save data" in Options: copies the settings into the database (DebugDB), then sends the
 * database file to the server (SyncService/UploadFile) for support.
 */
public class UploadDbAsync extends AsyncTask<Void, Void, Exception> {

    private final Context mContext;
    private Dialog mDialog;

    public UploadDbAsync(Context context) {
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        mDialog = CustomProgressDialog.show(mContext);
    }

    @Override
    protected Exception doInBackground(Void... params) {
        try {
            // Runs before the file is read so the saved preferences are part of the uploaded copy.
            DebugDB.savePreferencesInDB();
            File dbFile = SFA.get().getDatabasePath(DatabaseHelper.DB_NAME);

            dto.UploadFile data = new dto.UploadFile();
            data.Data = readFile(dbFile);
            // Device id plus the current time in milliseconds, so repeated uploads from one device
            // get distinct names.
            data.FileName = SFA.get().getStoredDeviceId() + "_" + System.currentTimeMillis() + ".db";

            ApiServiceClient client = new ApiServiceClient(SFA.get().getApiAdress());
            client.post(Utils.getApiActionUri("SyncService", "UploadFile"), data);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            Utils.handleSilentException(e);
            // Returned, not thrown, so onPostExecute shows its message; a null result there means
            // success.
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception error) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (error == null) {
            Toast.makeText(mContext, "Datele au fost trimise la server.", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mContext, "Datele nu au putut fi trimise: " + error.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /** The whole content of a file. */
    public static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The file length only sizes the buffer at the start, with a minimum of 32 bytes. The
            // loop reads until read returns -1, so the result holds whatever the file contains at
            // that moment.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(file.length(), 32));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
