/*
 * Array adapter over photo names. Each row shows the name and a thumbnail decoded from the
 * external-storage file at one eighth of its width and height, then turned by 180 degrees. The
 * decode runs on every getView call and nothing is cached.
 */
package com.velritia.sfa.audit.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velritia.sfa.R;

import java.util.ArrayList;

/**
 * The audit photos of a subject: a small copy of each picture (stored without extension under
 * SFA/Questionnaires, turned like PreviewPicture shows it) and its name.
 */
public class PicturesListAdapter extends ArrayAdapter<String> {

	private static final int THUMB_SAMPLE_SIZE = 8;

	private final LayoutInflater mInflater;

	public PicturesListAdapter(Context context, ArrayList<String> fileNames, ListView list) {
		super(context, R.layout.pictures_list_item, fileNames);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = mInflater.inflate(R.layout.pictures_list_item, parent, false);

		String name = getItem(position);
		((TextView) view.findViewById(R.id.picture_name)).setText(name);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Sample size 8 reads every eighth pixel in each direction: a 3264x2448 photo becomes
		// 408x306.
		options.inSampleSize = THUMB_SAMPLE_SIZE;
		Bitmap bmp = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/SFA/Questionnaires/" + name + ".jpg", options);
		// A missing or unreadable file gives null, and setImageBitmap(null) then clears the
		// thumbnail a recycled row still showed.
		if (bmp != null) {
			Matrix mtx = new Matrix();
			mtx.postRotate(180);
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mtx, true);
		}
		((ImageView) view.findViewById(R.id.picture_thumbnail)).setImageBitmap(bmp);
		return view;
	}
}
