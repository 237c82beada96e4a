/*
 * Shows one questionnaire photo, named by the "filename" extra, from the SFA/Questionnaires folder
 * on external storage, turned upside down.
 */
package com.velritia.sfa.audit.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import com.velritia.sfa.R;
import com.velritia.sfa.TActivity;

public class PreviewPicture extends TActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_picture);
		ImageView picture = (ImageView) findViewById(R.id.preview_image);
		
		String filename = getIntent().getStringExtra("filename");
		// decodeFile returns null when the file is missing or unreadable, and the preview then
		// stays empty.
		Bitmap bmp = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/SFA/Questionnaires/" + filename);
		if (bmp == null) {
			return;
		}
		
		int w = bmp.getWidth();
		int h = bmp.getHeight();

		Matrix mtx = new Matrix();
		// Rotating Bitmap position 
		mtx.postRotate(180);
		// The full w by h area is copied with filtering on; a 180-degree turn keeps the same width
		// and height.
		bmp = Bitmap.createBitmap(bmp, 0, 0, w, h, mtx, true);    
		picture.setImageBitmap(bmp);
	}
	
}
