/*
 * Dialog that shows only a default ProgressBar, styled with AsyncTaskDialog. show builds, displays
 * and returns it, so the caller can dismiss it later.
 */
package com.velritia.sfa.controls;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.velritia.sfa.R;

public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context, R.style.AsyncTaskDialog);
	}
	
	public static CustomProgressDialog show(Context context){
		CustomProgressDialog dlg;
		dlg =new CustomProgressDialog(context);
		// Because the dialog can't be cancelled, only the caller's dismiss closes it, not the back
		// key.
		dlg.setCancelable(false);
		dlg.addContentView(new ProgressBar(context), new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, 
			ViewGroup.LayoutParams.WRAP_CONTENT));
		dlg.show();
		return dlg;
	}
}
