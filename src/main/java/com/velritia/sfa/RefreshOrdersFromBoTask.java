/*
 * Pulls the orders of one customer location from the server into the local database, then asks the
 * caller to redraw its order list. The constructor captures the server address and device id.
 * doInBackground builds the request map and starts an HttpAsyncConnection to SyncOrders. Its
 * completion callback parses the reply and writes orders, order details and their special offer
 * links in one transaction. It then shows any error text in a dialog and runs the refresher on the
 * UI thread.
 */
package com.velritia.sfa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.tasks.HttpAsyncConnection;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefreshOrdersFromBoTask extends AsyncTask<String, Void, Void> {

    private String mUrl;
    private String mDeviceId;
    Context mContext;
    OrdersListRefresher mOrdersListRefresher;

    public interface OrdersListRefresher {
        void refreshList();
    }

    public RefreshOrdersFromBoTask(Context c, OrdersListRefresher ordersListRefresher) {
        mContext = c;
        mOrdersListRefresher = ordersListRefresher;

        // Server address and device id are read once here; a later change to either preference
        // only reaches tasks created afterwards. Without a stored address the built-in default is used;
        // the device id defaults to an empty string.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        mUrl = SFA.get().getServerAdress();
        mDeviceId = prefs.getString("com.velritia.sfa.DEVICE_ID", "");

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String... params) {

        // With no arguments nothing is sent. params[0] is the customer location id and params[1],
        // if present, the external order id.
        if(params.length > 0) {

            String customerLocationId = params[0];

            Integer partnerAddressId = DatabaseManager.getCharismaIdForUnitOfWork(customerLocationId);
            // A result of -1 is sent as a null partnerAddressId instead of the number.
            if(partnerAddressId == -1) {
                partnerAddressId = null;
            }

            String extOrderId = null;
            if(params.length > 1) {
                extOrderId = params[1];
            }

            final HashMap<String,Object> parameters = new HashMap<>(8);
            parameters.put("deviceId", mDeviceId);
            parameters.put("partnerAddressId", partnerAddressId);
            if(extOrderId != null) {
                // The external order id must be decimal integer text; otherwise Integer.parseInt
                // throws NumberFormatException here and no request is made.
                parameters.put("extOrderId", Integer.parseInt(extOrderId));
            }

            // The endpoint is the stored server address with /SyncOrders appended, so an address
            // ending in a slash yields a double slash.
            new HttpAsyncConnection(mContext, mUrl + "/SyncOrders", new HttpAsyncConnection.AsyncConnectionListener() {
                @Override
                public void OnHttpBeforeRequest() {
                }

                @Override
                public void OnHttpRequestComplete(JSONObject response) {

                    String message = "";
                    if (response != null) {
                        try {
                            // Type 0 carries the payload in Data and Type 1 an error text in
                            // Message. Any other type leaves the message empty, so no dialog
                            // appears but the list is still refreshed.
                            int responseType = response.getInt("Type");

                            if (responseType == 0) {
                                // Data holds the payload as a JSON string that is parsed a second
                                // time.
                                JSONObject data = new JSONObject(response.getString("Data"));
                                // get the json arrays from data
                                JSONArray orders = data.getJSONArray("Orders");
                                // All three arrays are read before the transaction starts, so a
                                // missing key throws JSONException and leaves the database
                                // unchanged.
                                JSONArray orderDetail = data.getJSONArray("OrderDetail");
                                JSONArray orderDetailXSpecialOfferDetail = data.getJSONArray("OrderDetailXSpecialOfferDetail");

                                final SQLiteDatabase db = SFA.get().getDB();

                                // The three updates commit together: if any throws,
                                // setTransactionSuccessful is skipped and endTransaction rolls all
                                // of them back.
                                db.beginTransaction();
                                try {

                                    DatabaseManager.updateOrders(db, orders, null); // handle orders
                                    DatabaseManager.updateOrderDetail(db, orderDetail); // handle order detail
                                    DatabaseManager.updateOrderDetailXSpecialOfferDetail(db, orderDetailXSpecialOfferDetail);

                                    db.setTransactionSuccessful();
                                } catch (SQLiteException ex) {
                                    // Only SQLite errors become a message; other runtime
                                    // exceptions still end the transaction in finally and then
                                    // leave the callback.
                                    message = "Eroare SQLite:" + ex.getMessage();
                                } finally {
                                    db.endTransaction();
                                }

                            } else if (responseType == 1) {
                                message = response.getString("Message");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            message = "Eroare transfer JSON.\n" + e.getMessage();
                        }
                    } else {
                        message = "Raspunsul este null. Contactati administratorul aplicatiei!";
                    }

                    // An empty message means the sync succeeded or the response type was
                    // unrecognised.
                    if (!TextUtils.isEmpty(message)) {
                        new AlertDialog.Builder(mContext)
                                .setMessage(message)
                                .setPositiveButton(R.string.ok, null)
                                .setCancelable(false)
                                .create().show();
                    }

                    // The refresh runs after errors too. It requires mContext to be an Activity,
                    // since mContext is cast for runOnUiThread.
                    if(mOrdersListRefresher != null) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            mOrdersListRefresher.refreshList();
                            }
                        });
                    }


                }
            }).execute(new Map[]{parameters});
        }
        // Returns as soon as execute on the connection returns; the database work happens in the
        // callback, not in this method.
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

    }
}
