/*
 * Checks MakePhotoActivity against a media provider registered for the test. takePhoto builds the
 * screen with the extras the audit list passes, and the screen immediately starts the camera with
 * an output file Uri. Each test then acts as the camera by delivering a result. On RESULT_OK the
 * file is written first, the photo row lands in MarketingInfoPhotoAnswer, and getPhotoCount for
 * subject 31 of survey S1 counts it. On cancel, nothing is stored.
 */
package com.velritia.sfa.audit.photo;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.velritia.sfa.SFA;
import com.velritia.sfa.audit.AuditExpandableListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A photo taken for an audit question is kept under SFA/Questionnaires and counted for the
 * question; a cancelled camera stores nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class MakePhotoActivityTest {

    /**
     * Stand-in for the device's media provider: for an app targeting an old SDK, Android turns the
     * camera's file Uri into a media Uri through MediaStore.scanFile; this answers with the file's own Uri.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Returns the file Uri of the path in arg under EXTRA_STREAM, so converting the camera
            // Uri yields the same file path.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * The remaining provider operations are not used in these tests and answer with empty
         * results.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The intent the audit list builds for "Fotografie noua". */
    private static ActivityController<MakePhotoActivity> takePhoto() {
        // Registered under MediaStore.AUTHORITY before the activity is built, because setup()
        // already starts the camera.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // typeId and locationId are asserted later as MarketingInfoSurveyTypeId and
        // CustomerLocationId; subjectId and surveyId are the key getPhotoCount uses.
        Intent intent = new Intent(SFA.get(), MakePhotoActivity.class).putExtra("typeId", 4).putExtra("subjectId", 31)
                .putExtra("locationId", "L1").putExtra("surveyId", "S1").putExtra("photoCount", 1);
        return Robolectric.buildActivity(MakePhotoActivity.class, intent).setup();
    }

    @Test
    public void photoTakenIsStoredAndCounted() throws Exception {
        ActivityController<MakePhotoActivity> screen = takePhoto();
        // setup() has already started the camera for a result; this is its intent, carrying
        // EXTRA_OUTPUT.
        Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File picture = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        FileOutputStream out = new FileOutputStream(picture);   // what the camera writes
        // A few bytes so the output file exists and is not empty when the result arrives.
        out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
        out.close();

        // The result data is null because the picture is delivered through the EXTRA_OUTPUT file,
        // not the intent.
        shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);

        assertTrue(screen.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        assertTrue(picture.getParent().endsWith("SFA/Questionnaires"));
        Cursor c = SFA.get().getDB().rawQuery("select PhotoName, MarketingInfoSurveyTypeId, CustomerLocationId from MarketingInfoPhotoAnswer", null);
        c.moveToFirst();
        // PhotoName is stored without an extension; the file on disk is that name plus ".jpg".
        assertEquals(picture.getName(), c.getString(0) + ".jpg");
        assertEquals(4, c.getInt(1));
        assertEquals("L1", c.getString(2));
        c.close();
        assertEquals(1, AuditExpandableListAdapter.getPhotoCount(31, "S1"));
    }

    @Test
    public void cancelledCameraStoresNoPhoto() {
        ActivityController<MakePhotoActivity> screen = takePhoto();
        Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;

        // A cancelled camera leaves the output file unwritten and must add no row.
        shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_CANCELED, null);

        assertTrue(screen.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.get()).getResultCode());
        // Zero shows that nothing was stored for subject 31 of survey S1.
        assertEquals(0, AuditExpandableListAdapter.getPhotoCount(31, "S1"));
    }
}
