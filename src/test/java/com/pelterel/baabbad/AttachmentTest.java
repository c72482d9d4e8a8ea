/*
 * Robolectric tests for the three attachment slots of the SIM product. A stub media provider
 * answers every gallery lookup with one file path, and a registered fake gallery activity lets the
 * pick intent resolve. Static fields choose the picture and whether the lookup returns a row, and
 * keep the last cursor so the test can check it was closed. Each test opens the product with its
 * text inputs filled, feeds pick and camera results to the order screen through receiveResult, and
 * checks the slot paths and what the stub server receives.
 */
package com.pelterel.baabbad;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AttachmentTest extends OrderScreenTestBase {
    /**
     * These are static because Robolectric creates the provider instance, so the test can only
     * reach it through class state.
     */
    static File picture;
    static boolean noRows;
    static MatrixCursor lastCursor;

    /** The gallery's media store: every image it is asked for is the test's picture, or none. */
    public static class MediaProvider extends QueryProvider {
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes its columns from the screen's projection, and the single added
            // value fits a one-column projection.
            lastCursor = new MatrixCursor(projection);
            if (!noRows) lastCursor.addRow(new Object[] {picture.getAbsolutePath()});
            return lastCursor;
        }
    }

    static void writeJpeg(File file) throws IOException {
        // The camera's output directory may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8×8 bitmap compressed as JPEG at quality 90 gives a real, decodable image file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private IntentForResult press(int buttonId, int requestCode) {
        click(buttonId);
        // The assert below ties each button to its request code.
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    private void pickFromGallery(int buttonId, int requestCode) {
        IntentForResult pick = press(buttonId, requestCode);
        // The returned URI's authority is "media", so the lookup reaches MediaProvider.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
    }

    /** Opens the SIM product, which asks for three attachments, with its other inputs filled. */
    private void openSimProduct() throws IOException {
        startServer();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        openProduct(3, "301");
        // A fake gallery activity registered for ACTION_PICK on external images gives the pick
        // intent an activity to resolve to.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        // Every text input gets "1", so only the attachments decide whether saving goes ahead.
        for (int id : new int[] {R.id.editTextSIM_ID, R.id.editTextFULL_NAME, R.id.editTextBORN_DATE, R.id.editTextBORN_CITY,
                R.id.editTextBORN_ADDRESS, R.id.editTextIDENTIFIED_ID, R.id.editTextISSUE_DATE, R.id.editTextISSUE_CITY}) {
            type(id, "1");
        }
    }

    @Test
    public void galleryAndCameraFillTheAttachmentsThatAreSent() throws Exception {
        // The request codes used below are 2, 3 and 4 for the three gallery buttons and 6 for the
        // first camera button.
        picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        writeJpeg(picture);
        noRows = false;
        openSimProduct();
        pickFromGallery(R.id.buttonGularyBC, 2);
        assertEquals(picture.getAbsolutePath(), text(R.id.editTextUriAtt0BC));
        IntentForResult capture = press(R.id.buttonCapture1BC, 6);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The screen chooses where the photo goes; the test writes a JPEG at that path, as a
        // camera would.
        String photoPath = ((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        writeJpeg(new File(photoPath));
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(photoPath, text(R.id.editTextUriAtt1BC));
        pickFromGallery(R.id.buttonGulary2BC, 4);

        // a cancelled pick empties its slot again, and the order is held back
        IntentForResult cancelled = press(R.id.buttonGulary2BC, 4);
        shadowOf(screen).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
        click(R.id.SaveButtonBC);
        // The server received nothing, because slot 2 is empty after the cancel.
        assertEquals(0, received.size());
        assertEquals("يجب عليك تحميل المرفق اولاً", ShadowToast.getTextOfLatestToast());

        pickFromGallery(R.id.buttonGulary2BC, 4);
        click(R.id.SaveButtonBC);
        for (String slot : new String[] {"att0", "att1", "att2"}) {
            // All three slots, two from the gallery and one from the camera, must carry encoded
            // JPEG data instead of "---".
            assertTrue(slot + " holds a Base64 JPEG", received.get(0).get(slot).startsWith("/9j/"));
        }
        // The flags mark the slots as filled while ATT_VALUE stays empty, so the image data
        // travels only in the att fields.
        assertTrue(received.get(0).get("requestData").contains(",HAVE_ATT:1,ATT_VALUE:,HAVE_ATT1:1,"));
    }

    @Test
    public void unreadablePicksLeaveTheirSlotsEmpty() throws Exception {
        picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "not-a-picture.jpg");
        // Text bytes under a .jpg name cannot be decoded as an image.
        Files.write(picture.toPath(), "text".getBytes(UTF_8));
        noRows = false;
        openSimProduct();
        pickFromGallery(R.id.buttonGularyBC, 2);
        // With no row, the second pick's lookup finds no path.
        noRows = true;
        pickFromGallery(R.id.buttonGulary1BC, 3);
        // The screen must close the cursor even when it was empty.
        assertTrue(lastCursor.isClosed());
        assertEquals("", text(R.id.editTextUriAtt1BC));

        // Slot 0 holds an unreadable file and slot 1 is empty, so the save is refused with the
        // attachment toast.
        click(R.id.SaveButtonBC);
        assertEquals(0, received.size());
        assertEquals("يجب عليك تحميل المرفق اولاً", ShadowToast.getTextOfLatestToast());
    }
}
