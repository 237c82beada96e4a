/*
 * Checks a server for a newer app version and, if the user agrees, downloads the package and hands
 * it to the system installer. A task built with the installed version and run with the
 * version-file address reads that file off the UI thread. If the number is higher, it posts
 * message 0 to the handler, whose dialog starts a second task run with the package folder and the
 * new version. That task posts 1 to show progress, writes the download to external storage and
 * posts 2, which dismisses progress, checks the signature and opens the installer.
 */
package com.velritia.sfa;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * doInBackground returns null on every path, so results reach the UI only through handler
 * messages.
 */
public class CheckVersionTask extends AsyncTask<String, Integer, String> {
    public static final String SERVER_ADDRESS_KEY = "com.velritia.sfa.SERVER_ADDRESS";

    /**
     * This is the folder holding update files, set in the constructor; doInBackground compares its
     * first parameter with this and with the version address to pick a job.
     */
    String REMOTE_APK_LOCATION = "";
    String REMOTE_VERSION_LOCATION = "";
    private String currentVersion;

    public CheckVersionTask(Context context, String version) {
        currentVersion = version;
        String SERVER_ADDRESS = SFA.get().getServerAdress();
        // Lower-casing first makes the suffix tests ignore case, and the rest of the address ends
        // up lower-case too. An address ending in /backoffice/syncmaster.asmx or /api/ has that
        // tail replaced by /SFAUpdate/, while one ending in a plain name gets /SFAUpdate/
        // appended.
        SERVER_ADDRESS = SERVER_ADDRESS.toLowerCase(Locale.getDefault());
        if (SERVER_ADDRESS.endsWith("/backoffice/syncmaster.asmx")) {
            REMOTE_APK_LOCATION = SERVER_ADDRESS.replace("/backoffice/syncmaster.asmx", "/SFAUpdate/");
        } else if (SERVER_ADDRESS.endsWith("/api/")) {
            REMOTE_APK_LOCATION = SERVER_ADDRESS.replace("/api/", "/SFAUpdate/");
        } else if (SERVER_ADDRESS.endsWith("/api")) {
            REMOTE_APK_LOCATION = SERVER_ADDRESS.replace("/api", "/SFAUpdate/");
        } else if (SERVER_ADDRESS.endsWith("/")) {
            REMOTE_APK_LOCATION = SERVER_ADDRESS + "SFAUpdate/";
        } else {
            REMOTE_APK_LOCATION = SERVER_ADDRESS + "/SFAUpdate/";
        }
        REMOTE_VERSION_LOCATION = REMOTE_APK_LOCATION + "sfa_version.txt";
        P.inf(REMOTE_VERSION_LOCATION);
    }

    public String getRemoteVersionLocation() {
        return REMOTE_VERSION_LOCATION;
    }

    public String getRemoteApkLocation() {
        return REMOTE_APK_LOCATION;
    }

    private ProgressDialog pd;
    /**
     * The context is the app's current activity at the time the message arrives, not the one
     * passed to the constructor; pd is shared between messages 1 and 2.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final Context context = SFA.get().getCurrentActivity();
            if (msg.what == 0) {
                final String ver = (String) msg.obj;
                AlertDialog.Builder promptUpdate = new AlertDialog.Builder(context);
                promptUpdate.setMessage(context.getString(R.string.prompt_update_body) + " ").setCancelable(false).setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // The new task's constructor derives the same folder from the server
                        // address, so the value passed here matches its own and selects the
                        // download branch; the empty version is not read there.
                        CheckVersionTask downloadFile = new CheckVersionTask(context, "");
                        downloadFile.execute(REMOTE_APK_LOCATION, ver);
                    }
                }).setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                AlertDialog alert = promptUpdate.create();
                alert.setTitle(context.getResources().getString(R.string.prompt_update_title));
                alert.show(); // show alert dialog
            } else if (msg.what == 1) {
                // This is indeterminate and cancelable, and it is kept in pd so message 2 can
                // dismiss it.
                pd = ProgressDialog.show(context, context.getString(R.string.update_title), context.getString(R.string.update_body), true, true);
            } else if (msg.what == 2) {
                pd.dismiss(); // dismiss progress dialog when we are done
                File apk = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/sfa.apk");
                // The file lies in shared storage: only a package of this app, signed with this
                // app's certificates, goes to the installer.
                if (!isSignedAsThisApp(context, apk)) {
                    apk.delete();
                    Toast.makeText(context, "Actualizarea descarcata nu este semnata ca aplicatia si nu se instaleaza.", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent i = new Intent(Intent.ACTION_VIEW);
                // Uri.fromFile gives a file URI to the shared-storage copy, and the MIME type
                // marks it as a package archive for the installer.
                i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                context.startActivity(i);
            }
        }
    };


    /**
     * True only when the archive parses, carries this app's package name and has a signature array
     * equal element by element, in order, to the installed app's. A file that does not parse gives
     * null info and so false.
     */
    private static boolean isSignedAsThisApp(Context context, File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo downloaded = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return downloaded != null && context.getPackageName().equals(downloaded.packageName)
                    && Arrays.equals(downloaded.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private String[] stringSeparatedBy(String string, String spliter) {
        return string.split("[.]"); // string separated by dot (.)
    }

    // this method compare two string version name
    private boolean isServerVersionNewer(String serverVersion, String localVersion) {
        // Parts are compared as integers from left to right, stopping at the first difference, and
        // only as many parts as the server version has are read. For example, server 1.10.2
        // against local 1.9.5 gives 1 = 1, then 10 > 9, so true; equal versions give false.
        boolean result;
        String[] serverParts = stringSeparatedBy(serverVersion, ".");
        String[] localParts = stringSeparatedBy(localVersion, ".");

        List<String> ServerArray = Arrays.asList(serverParts);
        List<String> LocalArray = Arrays.asList(localParts);
        int count = 0;
        result = false;
        while (count < ServerArray.size()) {
            int si = Integer.parseInt(ServerArray.get(count).toString());
            int li = Integer.parseInt(LocalArray.get(count).toString());
            if (si > li) {
                result = true;
                break;
            } else if (li > si) {
                result = false;
                break;
            }
            count++;
        }
        return result;
    }

    // Checks the remote version or downloads the apk, run in the task thread
    protected String doInBackground(String... params) {
        try {
            // The first parameter selects the job: the version-file address runs the check and the
            // package folder runs the download; any other value does nothing.
            if (params[0].equals(REMOTE_VERSION_LOCATION)) {
                URL url = new URL(params[0]);
                URLConnection connect = url.openConnection();
                InputStream in = connect.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                StringBuilder builder = new StringBuilder();
                String line;
                // Lines are joined without separators, so a trailing newline in the file never
                // reaches the comparison.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                in.close();
                // The dialog is not shown from this thread; message 0 carries the version text,
                // which later names the package file.
                if (isServerVersionNewer(builder.toString(), currentVersion)) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = builder.toString();
                    handler.sendMessage(msg);
                }

            } else if (params[0].equals(REMOTE_APK_LOCATION)) {
                // Posting 1 before connecting makes the progress dialog exist before message 2
                // dismisses it.
                handler.sendEmptyMessage(1);
                // For example, version 2.1 fetches <folder>sfa_2.1.apk; the copy is always saved
                // as sfa.apk at the root of external storage, overwriting any earlier one.
                URL url = new URL(REMOTE_APK_LOCATION + "sfa_" + params[1] + ".apk");

                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/sfa.apk");

                URLConnection ucon = url.openConnection();
                InputStream is = ucon.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                // The whole download is held in memory before the file is opened, so a transfer
                // that fails midway leaves an earlier sfa.apk unchanged.
                ByteArrayOutputStream baf = new ByteArrayOutputStream();
                int current;
                while ((current = bis.read()) != -1) {
                    baf.write(current);
                }

                FileOutputStream fos = new FileOutputStream(file);
                fos.write(baf.toByteArray());
                fos.close();
                // This is reached only after the file is closed; an exception before it skips
                // message 2, leaving the progress dialog for the user to cancel.
                handler.sendEmptyMessage(2);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (FileNotFoundException ex) {
            // A missing remote file or an unopenable target lands here and returns null, like
            // every other path.
            return null;
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            P.ls("EXCEPTIE");
            e.printStackTrace();
        }
        return null;

    }

}
