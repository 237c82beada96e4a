/*
 * Lists the photo names stored for one survey type and one question. These come from the typeId
 * and subjectId intent extras, each defaulting to 0. Tapping a row opens PreviewPicture for that
 * photo.
 */
package com.velritia.sfa.audit.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velritia.sfa.P;
import com.velritia.sfa.R;
import com.velritia.sfa.TActivity;
import com.velritia.sfa.adapters.TCursor;

import java.util.ArrayList;

public class PicturesActivity extends TActivity {
	
	private ListView picturesList;
	private PicturesListAdapter adapter;
	ArrayList<String> files ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pictures_layout);
		
		files = new ArrayList<String>();
		
		try {
			// Both extras are ints, so the quoted values in the query are always numbers.
			String query = "SELECT * FROM MarketingInfoPhotoAnswer WHERE "
					+ "MarketingInfoSurveyTypeId = '" + getIntent().getIntExtra("typeId", 0) + "' "
					+ " AND MarketingInfoSubjectId = '" + getIntent().getIntExtra("subjectId", 0) + "'";
			
			P.ls("query to get photos - " + query);
			// The anonymous class's enclosing method is onCreate, so that name is passed to
			// TCursor.
			TCursor c = new TCursor(query, new Object() {
			}.getClass().getEnclosingMethod().getName());
			// On an empty result isAfterLast is already true, so the loop adds nothing.
			c.moveToFirst();
			while(!c.getCursor().isAfterLast()) {
				String fileName = c.getString("PhotoName");
				files.add(fileName);
				c.moveToNext();
			}
				
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		picturesList = (ListView) findViewById(R.id.pictures_list);

		adapter = new PicturesListAdapter(getActivity(), files, picturesList);
		picturesList.setAdapter(adapter);
		picturesList.setClickable(true);
		picturesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(getActivity(), PreviewPicture.class);
				// PreviewPicture receives the stored name with ".jpg" appended.
				intent.putExtra("filename", files.get(position) + ".jpg");
				startActivity(intent);
				
			}
		});
		
		
	}
	

}
