/*
 * Lists reports from two local tables, TableauURLS and CustomReports, in a spinner placed in the
 * action bar, and shows whichever one the user picks. A loader runs one union query and hands the
 * cursor to the spinner's adapter. Picking a Tableau row starts LongOperation, which authenticates
 * the stored user name, fills the row's URL template with the server address and token, and loads
 * the result in the WebView. Picking a custom row sends its id and device id to the server's
 * GetReport call, writes the base64 PDF from the reply to external storage and opens it with a PDF
 * viewer. The refresh item replays the last picked position.
 */
package com.velritia.sfa.reports;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import com.velritia.sfa.R;
import com.velritia.sfa.SFA;
import com.velritia.sfa.TFragment;
import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.controls.FlowLayout;
import com.velritia.sfa.db.Params;
import com.velritia.sfa.db.loader.SqlCursorLoader;
import com.velritia.sfa.sync.SetSupervisorBlock;
import com.velritia.sfa.tasks.HttpAsyncConnection;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportTableau extends TFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Used as the log tag and also passed to TCursor with the report query.
     */
    private static final String TAG = "ReportTableau";

    /**
     * Shown when the GetReport reply object is null.
     */
    private static final String connectionErrorMessage = "Eroare conexiune server! Raspunsul de la server este gol. Reincercati!";

    /**
     * Server base address; launchReport appends "/GetReport" to it.
     */
    String mUrl;
    /**
     * Read from default preferences, empty when unset, and written into the deviceId attribute of
     * every custom report request.
     */
    String mDeviceId;

    String pathToViewer;
    String viewerHTML;
    String PDFJS;
    WebView web;

    /**
     * Binds each row's Name column to a spinner item; its cursor starts as null and is swapped in
     * by the loader callbacks.
     */
    SimpleCursorAdapter mAdapter;

    Spinner spTableau;
    FlowLayout filterLayout;
    /**
     * Tableau server address from Params, passed to LongOperation as params[0] and substituted for
     * {url}.
     */
    String mTableauURL;

    /**
     * Stays -1 until the spinner reports a selection, so refresh does nothing before the first
     * pick.
     */
    private int mLastPosSelected = -1;
    private float density;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_report_tableau, container, false);

        filterLayout = (FlowLayout) root.findViewById(R.id.filters_container);
        web = (WebView) root.findViewById(R.id.webTableau);
        WebSettings webSettings = web.getSettings();

        webSettings.setBuiltInZoomControls(true);

        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new Callback());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(root.getContext());
        mUrl = SFA.get().getServerAdress();
        mDeviceId = prefs.getString("com.velritia.sfa.DEVICE_ID", "");

        mTableauURL = Params.getParam("Tableau_URL", "");

        // Built with no cursor, so the spinner is empty until onLoadFinished supplies rows.
        mAdapter = new SimpleCursorAdapter(root.getContext(), android.R.layout.simple_spinner_item, null,
                new String[]{"Name"}, new int[]{android.R.id.text1}, 0);
        mAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);

        web.setWebViewClient(new Callback());

        // Loader id 0 equals ReportsCursor, the only id onCreateLoader builds a loader for.
        getLoaderManager().initLoader(0, null, this);
        return root;


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so onCreateOptionsMenu runs and places the report spinner in the action bar.
        setHasOptionsMenu(true);
        density = getResources().getDisplayMetrics().density;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_report_tableau, menu);
        MenuItem item = menu.findItem(R.id.spinner_report);

        // The spinner is the action view of the menu item and uses the adapter that onCreateView
        // created.
        spTableau = (Spinner) MenuItemCompat.getActionView(item);
        spTableau.setAdapter(mAdapter);

        spTableau.post(new Runnable() {

            @Override
            public void run() {
                spTableau.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        mLastPosSelected = position;

                        OnItemSelected(position);

                        // Custom rows get '' as Url from the query, so only Tableau rows with a
                        // template pass the length check below.
                        Cursor c = (Cursor) parent.getItemAtPosition(position);
                        String viewUrl = c.getString(c.getColumnIndexOrThrow("Url"));
                        Log.i(TAG, "selected url: " + viewUrl);

                        if (viewUrl.length() > 0)
                            new LongOperation().execute(new String[]{mTableauURL, viewUrl});
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

            }
        });

        super.onCreateOptionsMenu(menu, inflater);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;

        switch (item.getItemId()) {
            case R.id.btn_refresh:
                // Re-runs the same selection, which reloads the Tableau view or requests the
                // custom PDF again.
                if (mLastPosSelected != -1) {
                    OnItemSelected(mLastPosSelected);
                }


                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);

        }
        return handled;
    }

    /**
     * Reads the row at the position from the spinner's adapter; Type is either 'Tableau' or
     * 'Custom', as the loader query sets it.
     */
    private void OnItemSelected(int position) {


        Cursor c = (Cursor) spTableau.getAdapter().getItem(position);

        String type = c.getString(c.getColumnIndexOrThrow("Type"));
        String viewUrl = c.getString(c.getColumnIndexOrThrow("Url"));
        // Hidden on both branches before anything else runs.
        filterLayout.setVisibility(View.GONE);

        if (type.equals("Tableau")) {

            // A Tableau row with an empty Url loads nothing and leaves the current page in place.
            if (viewUrl.length() > 0) {
                filterLayout.setVisibility(View.GONE);
                web.setVisibility(View.VISIBLE);
                new LongOperation().execute(new String[]{mTableauURL, viewUrl});
            }
        } else {
            // For custom rows _id holds ReportId, and no extra request attributes are sent.
            launchReport(c.getString(c.getColumnIndex("_id")), "");
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("Raport");
    }


    /**
     * Hides the WebView, since the custom report opens in another app, not in this fragment.
     */
    private void launchReport(String reportId, String reportParams) {
        web.setVisibility(View.INVISIBLE);
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("ReportId", reportId);
        // With device id D1 and empty reportParams this gives <root><params deviceId='D1'
        // /></root>; reportParams is inserted as raw attribute text after the device id.
        params.put("XmlParam", String.format("<root><params deviceId='%s' %s/></root>", mDeviceId, reportParams));

        new HttpAsyncConnection(getView().getContext(), mUrl + "/GetReport", new HttpAsyncConnection.AsyncConnectionListener() {

            @Override
            public void OnHttpRequestComplete(JSONObject obj) {
                // Left before the reply came: nothing to open or show.
                if (getActivity() == null) return;
                String msg = "";
                if (obj != null) {
                    try {
                        // Type 0 means success and 1 carries a server message; any other value
                        // leaves msg empty, so no dialog appears.
                        int type = obj.getInt("Type");
                        if (type == 0) { // succes

                            // Data is itself a JSON string and is parsed a second time to reach
                            // the base64 field FisierPdf.
                            JSONObject result = new JSONObject(obj.getString("Data"));

                            String data = result.getString("FisierPdf");
                            // Every report goes to the same path on external storage, so each
                            // download replaces the one before.
                            File pdfFile = new File(Environment.getExternalStorageDirectory() + "/SFA/" + "raport.pdf");
                            // Creates the SFA folder when it does not exist yet.
                            pdfFile.getParentFile().mkdirs();
                            OutputStream out = new BufferedOutputStream(new FileOutputStream(pdfFile));

                            byte[] dt = Base64.decode(data, Base64.DEFAULT);
                            out.write(dt);
                            out.close();

                            Uri uri = Uri.fromFile(pdfFile);
                            Intent openPDFIntent = new Intent(Intent.ACTION_VIEW);
                            openPDFIntent.setDataAndType(uri, "application/pdf");
                            // CLEAR_TOP applies to the viewer activity that is started; a missing
                            // viewer raises ActivityNotFoundException, caught below.
                            openPDFIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(openPDFIntent);
                        } else if (type == 1) {
                            msg = obj.getString("Message");
                        }


                    } catch (ActivityNotFoundException e) {
                        msg = "Nu exista aplicatie pentru vizualizare documente PDF";
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg = getString(R.string.msg_error_connection) + "\n" + e.getMessage();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        msg = "Eroare citire pdf!";
                    } catch (FileNotFoundException ex) {
                        ex.printStackTrace();
                        msg = "Nu s-a putut salva raportul in format PDF! Verificati spatiul disponibil!";

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    msg = connectionErrorMessage;
                }

                // Skipped when the fragment's view is gone, since the dialog needs its context.
                if (!TextUtils.isEmpty(msg) && getView() != null) {
                    new AlertDialog.Builder(getView().getContext())
                            .setMessage(msg)
                            .setPositiveButton(R.string.ok, null)
                            .setCancelable(false)
                            .create()
                            .show();
                }
            }

            @Override
            public void OnHttpBeforeRequest() {
            }
        }).execute(params);
    }


    public static final int ReportsCursor = 0;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        SqlCursorLoader loader = null;
        switch (id) {
            case ReportsCursor: {
                loader = new SqlCursorLoader(getContext(), new SqlCursorLoader.CursorLoaderListener() {

                    @SuppressWarnings("ConstantConditions")
                    @Override
                    public Cursor getCursor() {
                        // CursorAdapter needs an _id column; Tableau rows supply their own id,
                        // custom rows alias ReportId, and constant Type and Url columns let both
                        // row kinds share one adapter.
                        TCursor c = new TCursor("select _id, Name, Url, 'Tableau' as Type, '' as ReportConfig from TableauURLS union all " +
                                "select ReportId as _id, Name, '' as Url, 'Custom' as Type, ReportConfig from CustomReports ", TAG);

                        return c.getCursor();
                    }

                });
            }
            break;
        }
        // Any id other than ReportsCursor returns null.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case ReportsCursor:
                // changeCursor also closes the cursor the adapter held before.
                mAdapter.changeCursor(cursor);
                break;
            default:
                break;
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case ReportsCursor:
                // Drops the adapter's cursor once the loader releases its data.
                mAdapter.changeCursor(null);
                break;
            default:
                break;
        }
    }

    private class Callback extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false keeps every link inside this WebView rather than handing it to
            // another app.
            return (false);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the page load instead of proceeding.
            handler.cancel();
        }
    }

    /**
     * Takes the Tableau server address and a URL template and turns them into the final view URL
     * off the UI thread; an empty result means failure.
     */
    class LongOperation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = "";

            try {
                Log.i(TAG, " " + params[0] + " " + params[1]);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getView().getContext());
                String user = prefs.getString("com.velritia.sfa.USER_NAME", "");


                // A token that is empty or "-1" counts as failed login and leaves result empty.
                String authentication_token = SetSupervisorBlock.Authenticate(user, params[0]);

                // fill the view URL template with the server address and the token
                if (authentication_token.length() != 0 && !authentication_token.equals("-1"))
                    result = params[1].replace("{url}", params[0]).replace("{token}", authentication_token);

            } catch (Exception e) {
                result = "";
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Jumps to the catch so an empty result loads nothing and the previous page stays.
                if (result.length() == 0)
                    throw new IllegalArgumentException();

                // Blanks the old report before loading the new one, with clearView below API 18
                // and about:blank from then on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    web.clearView();
                } else {
                    web.loadUrl("about:blank");
                }
                web.loadUrl(result);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
