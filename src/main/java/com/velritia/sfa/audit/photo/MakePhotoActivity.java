/*
 * On first creation it draws a fresh guid, creates the folder and hands the camera app a file
 * target. The camera result then decides whether a MarketingInfoPhotoAnswer row is written or the
 * file is removed. The guid travels in the saved state, because the activity can be recreated
 * while the camera is in front and must then look at the same file.
 */
package com.velritia.sfa.audit.photo;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.velritia.sfa.SFA;
import com.velritia.sfa.TActivity;
import com.velritia.sfa.db.DatabaseManager;

import java.io.File;
import java.util.Date;
import java.util.UUID;

/**
 * Takes one photo for an audit question through the camera: the picture goes to
 * SFA/Questionnaires/&lt;guid&gt;.jpg and a MarketingInfoPhotoAnswer row (PhotoName = guid) ties it to
 * the survey, its type and question (extras surveyId, typeId, subjectId, locationId). Returns
 * RESULT_OK when the photo was taken.
 */
public class MakePhotoActivity extends TActivity {

    private static final int TAKE_PICTURE = 1;

    private String photoName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title number comes from the photoCount extra, 1 when it is absent.
        setTitle("Fotografia " + getIntent().getIntExtra("photoCount", 1));
        if (savedInstanceState != null) {
            // back from the camera after this screen was recreated
            photoName = savedInstanceState.getString("photoName");
            // No second camera launch here: the result of the first launch still arrives in
            // onActivityResult.
            return;
        }
        photoName = UUID.randomUUID().toString();
        getPhotoFile().getParentFile().mkdirs();
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes straight to this file, so the picture is never read from the result
        // intent; onActivityResult checks whether the file exists.
        camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getPhotoFile()));
        startActivityForResult(camera, TAKE_PICTURE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoName", photoName);
    }

    private File getPhotoFile() {
        return new File(Environment.getExternalStorageDirectory() + "/SFA/Questionnaires/" + photoName + ".jpg");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != TAKE_PICTURE)
            return;
        // Both conditions are needed: RESULT_OK with no file written, or a file written before a
        // cancel, leaves no answer row. Missing extras store 0 for the numeric ids and NULL for
        // the string ids.
        if (resultCode == RESULT_OK && getPhotoFile().exists()) {
            Intent intent = getIntent();
            ContentValues photo = new ContentValues();
            photo.put("PhotoName", photoName);
            photo.put("MarketingInfoSurveyId", intent.getStringExtra("surveyId"));
            photo.put("MarketingInfoSurveyTypeId", intent.getIntExtra("typeId", 0));
            photo.put("MarketingInfoSubjectId", intent.getIntExtra("subjectId", 0));
            photo.put("CustomerLocationId", intent.getStringExtra("locationId"));
            photo.put("PhotoDate", DatabaseManager.dbDateTime(new Date()));
            // insertOrThrow lets a database error propagate before setResult and finish run.
            SFA.get().getDB().insertOrThrow("MarketingInfoPhotoAnswer", null, photo);
            setResult(RESULT_OK);
        } else {
            // nothing taken: drop the empty file made for the camera, if any
            getPhotoFile().delete();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
