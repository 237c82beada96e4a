/*
 * Fetches a product's stock for the current customer address from the server and shows it as a
 * list in the stock tab. onCreate posts a stored-procedure request through HttpAsyncConnection. It
 * takes the item id from the parent ProductDescriptionDialogFragment and the partner address from
 * the hosting CommandActivity's model. The reply either fills a ProductDescriptionStockAdapter or
 * raises an alert. onCreateView only inflates the list layout and sets the header labels to white.
 */
package com.velritia.sfa.popup;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velritia.sfa.CommandActivity;
import com.velritia.sfa.R;
import com.velritia.sfa.SFA;
import com.velritia.sfa.adapters.ProductDescriptionStockAdapter;
import com.velritia.sfa.models.item.OnlineAvailableStockDetail;
import com.velritia.sfa.models.item.OnlineAvailableStockDetailDto;
import com.velritia.sfa.tasks.HttpAsyncConnection;
import com.velritia.sfa.tasks.Stopwatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDescriptionStockFragment extends ListFragment {

	private String mUrl;
	private String mDeviceId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.product_description_stock_fragment, container, false);
		TextView tvSite = (TextView) view.findViewById(R.id.site);
		tvSite.setTextColor(Color.WHITE);
		TextView tvStockAdministration = (TextView) view.findViewById(R.id.stockAdministration);
		tvStockAdministration.setTextColor(Color.WHITE);
		TextView tvOrderNo = (TextView) view.findViewById(R.id.orderNo);
		tvOrderNo.setTextColor(Color.WHITE);
		TextView tvQtty = (TextView) view.findViewById(R.id.qtty);
		tvQtty.setTextColor(Color.WHITE);
		TextView tvLotNumber = (TextView) view.findViewById(R.id.lotNumber);
		tvLotNumber.setTextColor(Color.WHITE);
		TextView tvBbd = (TextView) view.findViewById(R.id.bbd);
		tvBbd.setTextColor(Color.WHITE);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The deviceId parameter comes from default preferences and is empty when unset. The
		// procedure's DeviceId parameter uses SFA's stored id instead.
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		this.mUrl = SFA.get().getServerAdress();
		this.mDeviceId = mPreferences.getString("com.velritia.sfa.DEVICE_ID", "");

		HashMap<String, Object> requestParams = new HashMap<String, Object>(8);
		requestParams.put("deviceId", mDeviceId);
		requestParams.put("ProcedureName", "BO_GetItemStockByPartnerAddress");
		// Parameters are joined by "|", each as ";"-separated fields starting with name, value and
		// type. For example, product 12 and address 7 give "ItemId;12;INT;4;0;IN" and
		// "PartnerAddressId;7;INT;4;0;IN". The casts need this fragment to sit under
		// ProductDescriptionDialogFragment inside a CommandActivity.
		requestParams.put("ProcedureParams",
				String.format("DeviceId;%s;STRING;0;0;IN|ItemId;%d;INT;4;0;IN|PartnerAddressId;%d;INT;4;0;IN",
						SFA.get().getStoredDeviceId(), ((ProductDescriptionDialogFragment)getParentFragment()).getProductId(), ((CommandActivity)getActivity()).getPresenter().getModel().getCustomerDetails().getPartnerAddressId()));
		requestParams.put("DataColumns", "*");

		new HttpAsyncConnection(getActivity(), mUrl + "/GetDataFromProcedure", new HttpAsyncConnection.AsyncConnectionListener() {

			@Override
			public void OnHttpBeforeRequest() {
			}

			@Override
			public void OnHttpRequestComplete(JSONObject response) {
				// Closed before the reply came: nothing to show.
				if (getActivity() == null) return;

				Stopwatch sw = new Stopwatch("ProductDescriptionStockFragment_OnHttpRequestComplete");

				String message = "";

				if (response != null) {
					try {

						// Type 0 carries data and type 1 a message to show. Any other type shows
						// neither list nor alert.
						int responseType = response.getInt("Type");

						if (responseType == 0) {

							// Data holds JSON as text, so it is parsed a second time, and the rows
							// come from its Table array.
							JSONObject responseData = new JSONObject(response.getString("Data"));
							JSONArray listStock = responseData.getJSONArray("Table");
							OnlineAvailableStockDetailDto dto = new OnlineAvailableStockDetailDto();
							ArrayList<OnlineAvailableStockDetail> arr = dto.fromJsonArray(listStock);
							ProductDescriptionStockAdapter adapter = new ProductDescriptionStockAdapter(getActivity(), R.layout.product_description_stock_item);
							adapter.addAll(arr);
							setListAdapter(adapter);
						} else if (responseType == 1) {

							message = response.getString("Message");
						}
					} catch (JSONException jsone) {
						jsone.printStackTrace();
						// A malformed reply is reported with the connection error text followed by
						// the parser's message.
						message = getString(R.string.msg_error_connection) + "\n" + jsone.getMessage();
					}

				} else {
					message = "Raspunsul este null. Contactati administratorul aplicatiei!";
				}

				// An alert appears only when some branch set a message. It cannot be cancelled and
				// closes with OK.
				if (!TextUtils.isEmpty(message)) {
					AlertDialog msg = new AlertDialog.Builder(getActivity())
							.setMessage(message)
							.setPositiveButton(R.string.ok, null)
							.setCancelable(false)
							.create();
					msg.show();
				}

				sw.logElapsedTime();
			}

		}).execute(new Map[]{requestParams});
	}
}
