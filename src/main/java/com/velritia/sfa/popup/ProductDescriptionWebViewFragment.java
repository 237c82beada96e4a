/*
 * Shows a product's catalog page from external storage in a WebView, keyed by the index held by
 * the parent ProductDescriptionDialogFragment. An .htm file under SFA/Catalog is used first.
 * Otherwise a .jpg of the same name is shown through a small generated HTML page. With neither
 * file, a toast is shown and the WebView stays empty.
 */
package com.velritia.sfa.popup;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.velritia.sfa.R;

import java.io.File;

public class ProductDescriptionWebViewFragment extends Fragment {

	private String mIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.product_description_webview_fragment, container, false);

		InitWebView(v);

		return v;
	}

	private void InitWebView(View v) {

		// The index is read from the parent each time the view is built, so this fragment only
		// works as a tab of that dialog.
		mIndex = ((ProductDescriptionDialogFragment) getParentFragment()).getIndex();

		WebView wvReleaseNote = (WebView) v.findViewById(R.id.wwReleaseNote);

		File file_html = new File(Environment.getExternalStorageDirectory() + "/SFA/Catalog/" + getIndex() + ".htm");
		File file_jpg = new File(Environment.getExternalStorageDirectory() + "/SFA/Catalog/" + getIndex() + ".jpg");
		if (file_html.exists()) {
			wvReleaseNote.loadUrl("file:///" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/SFA/Catalog/" + getIndex() + ".htm");

		} else if (file_jpg.exists()) {

			// Show the catalog image scaled to fit, centered in the page
			String styles="<head><style type='text/css'>html {width:100%;height:100%;background:url(" + getIndex() + ".jpg) center center no-repeat;background-size: contain;};</style></head>";
			Log.i("loadURL", "file:///" + file_jpg.getPath());
			// The image's own path serves as the base URL, so the relative url(index.jpg) in the
			// style resolves to the same catalog folder.
			wvReleaseNote.loadDataWithBaseURL("file:///" + file_jpg.getPath(), styles, "text/html", "utf-8", null);
		} else {
			Toast.makeText(getActivity().getBaseContext(),"Produsul nu are asociata imagine in catalog!",Toast.LENGTH_LONG).show();
		}
	}

	public String getIndex() {
		return mIndex;
	}

	public void setIndex(String mIndex) {
		this.mIndex = mIndex;
	}
}
