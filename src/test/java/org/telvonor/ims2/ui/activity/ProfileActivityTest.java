/*
 * Robolectric tests that drive the profile screen end to end. Details come from the local cache
 * while it is flagged valid, and from the server otherwise. A picture chosen from a gallery or
 * taken with the camera is shown, uploaded, cached and later served back by the server. open()
 * builds the activity and blocks until the email field fills or a toast appears, so it covers both
 * success and failure. Picture tests tap the floating button, take the chooser intent started for
 * a result, and answer it through the shadow's receiveResult; Gallery is a stub provider whose
 * static fields both picture tests share.
 */
package org.telvonor.ims2.ui.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.telvonor.ims2.Host;
import org.telvonor.ims2.R;
import org.telvonor.ims2.helperClasses.HelperMethods;
import org.telvonor.ims2.helperClasses.JsonToJava;
import org.telvonor.ims2.helperClasses.PreferenceManager;
import org.telvonor.ims2.model.UserModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    /**
     * Waits on either signal because a failed server load leaves the email empty and only shows a
     * toast; assertTrue fails the test if waitUntil gives up.
     */
    private static ProfileActivity open() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TextView email = profile.findViewById(R.id.email_textview);
        assertTrue(Host.waitUntil(() -> email.length() > 0 || ShadowToast.getLatestToast() != null));
        return profile;
    }

    /**
     * String.valueOf turns a null toolbar title into the text "null" rather than throwing.
     */
    private static String title(Activity profile) {
        return String.valueOf(((Toolbar) profile.findViewById(R.id.toolbar)).getTitle());
    }

    /**
     * Encodes a blank ARGB_8888 bitmap of the given size as PNG bytes; PNG is lossless, so the
     * quality of 100 has no effect, and only the size matters to the later checks.
     */
    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The gallery app's provider: one picture, with its orientation column (no row when orientation is null). */
    public static class Gallery extends ContentProvider {
        /**
         * The one file openFile serves for every URI; a test must set it before the provider is
         * read.
         */
        static File picture;
        /**
         * The default 90 gives the cursor one orientation row; null makes query return an empty
         * cursor, and the test that sets null restores 90 in a finally block because the static
         * value would otherwise carry over to other tests.
         */
        static Integer orientation = 90;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection but each row holds a single value, so the
            // projection must name exactly one column or addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (orientation != null) cursor.addRow(new Object[]{orientation});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Ignores the URI and the mode and opens the same file read-only each time.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * The write methods change nothing: insert returns null, and delete and update report zero
         * rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Three logins in turn: a valid cache wins over the server, an invalidated cache makes the
     * screen fetch from the server, and an invalidated cache for an account the server does not
     * know ends in the connection toast.
     */
    @Test
    public void detailsFromValidCacheElseFromServer() throws Exception {
        // The server record and the cache hold different names, so the toolbar title shows which
        // source the screen used.
        Host.signUp("Meena Server", "meena.profile@example.com", "9810000611", "secret1234");
        PreferenceManager cache = Host.loggedIn("Meena Cached", "meena.profile@example.com", "9810000611");
        // The editor is initialized once here; the later put and commit on the same cache reuse
        // it.
        cache.InitializeEditor();
        cache.putString("org.telvonor.ims2.Address", "12 Mall Road");
        cache.commit();
        ProfileActivity profile = open();
        assertEquals("Meena Cached", title(profile));
        assertEquals("12 Mall Road", ((TextView) profile.findViewById(R.id.address_textview)).getText().toString());

        // Flips only the validity flag while the cached name stays, so seeing the server's name
        // proves the server was queried.
        cache.putBoolean("org.telvonor.ims2.IsCacheValid", false);
        cache.commit();
        profile = open();
        assertEquals("Meena Server", title(profile));
        assertEquals("9810000611", ((TextView) profile.findViewById(R.id.phone_textview)).getText().toString());

        // This account was never signed up, so the server has no record to return for it.
        cache = Host.loggedIn("Nobody", "nobody.profile@example.com", "9810000612");
        cache.putBoolean("org.telvonor.ims2.IsCacheValid", false);
        cache.commit();
        open();
        assertEquals("Can't Connect To Server", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryAndCameraPicturesAreUploadedCachedShownAndReturned() throws Exception {
        // Marks external storage as mounted so code that checks the storage state finds it
        // available for the picture files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Host.signUp("Kiran", "kiran.profile@example.com", "9810000613", "secret1234");
        PreferenceManager cache = Host.loggedIn("Kiran", "kiran.profile@example.com", "9810000613");
        ProfileActivity profile = open();
        ImageView picture = profile.findViewById(R.id.imageView);
        // Kept to prove that the image view gets a new drawable after the gallery pick.
        Drawable placeholder = picture.getDrawable();

        // Gallery: the picked picture is shown, uploaded and cached.
        Gallery.picture = File.createTempFile("gallery", ".png");
        try (FileOutputStream out = new FileOutputStream(Gallery.picture)) {
            out.write(png(40, 30));
        }
        // Registers Gallery under the authority the URI below uses, so the content resolver routes
        // queries and file opens for that URI to the stub.
        Robolectric.setupContentProvider(Gallery.class, "gallery.example");
        Uri chosen = Uri.parse("content://gallery.example/images/7");
        profile.findViewById(R.id.fab).performClick();
        // Taking the started intent also removes it from the queue, so each tap is read exactly
        // once.
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        // A result whose data is the content URI is how a gallery pick comes back.
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(chosen));
        assertTrue(Host.waitUntil(() -> "Profile picture updated".equals(ShadowToast.getTextOfLatestToast())));
        assertNotSame(placeholder, picture.getDrawable());
        // The upload leaves a non-empty string under the picture key and a path to a real file
        // under the path key.
        String galleryPic = cache.getString("org.telvonor.ims2.PROFILE_PIC_KEY");
        assertFalse(galleryPic.isEmpty());
        assertTrue(new File(cache.getString("org.telvonor.ims2.PROFILE_PIC_PATH_KEY")).isFile());

        // Camera: it writes a 320x240 photo where it was told; the app decodes it at 1/8.
        ShadowToast.reset();
        profile.findViewById(R.id.fab).performClick();
        chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The camera intent rides as the first of the chooser's initial intents; its EXTRA_OUTPUT
        // gives where the photo must be written.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        String photo = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // The output file must sit directly inside the app's default image directory.
        assertEquals(HelperMethods.getDefaultImageDirectory(profile), new File(photo).getParent());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(png(320, 240));
        }
        // Null data matches a camera that only wrote its photo to EXTRA_OUTPUT, so the picture has
        // to be read from that path.
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, null);
        assertTrue(Host.waitUntil(() -> "Profile picture updated".equals(ShadowToast.getTextOfLatestToast())));
        // A 320 px wide photo decoded at 1/8 is 320 / 8 = 40 px wide (and 240 / 8 = 30 px high).
        assertEquals(40, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        String cameraPic = cache.getString("org.telvonor.ims2.PROFILE_PIC_KEY");
        // A key different from the gallery step's shows the camera photo replaced the earlier
        // upload.
        assertFalse(cameraPic.equals(galleryPic));

        // The server now returns the new picture.
        UserModel me = new UserModel.Builder().setEmailId("kiran.profile@example.com").setPhoneNumber("9810000613").build();
        // Asks the server directly, bypassing the activity, for the stored picture of this email
        // and phone.
        String reply = JsonToJava.post("https://reports.example/ims/FetchProfilePic.php", me, UserModel.class);
        // The cached value is trimmed before it is compared with the reply's field.
        assertEquals(cameraPic.trim(), JsonToJava.getJsonHashMap(reply).get("org.telvonor.ims2.PROFILE_PIC_KEY"));
    }

    /**
     * Checks the chooser's gallery target, then feeds two unusual results, a picture whose
     * provider has no orientation row and a camera reply with an empty intent; each must still end
     * in the success toast.
     */
    @Test
    public void pickerTargetsGalleryAndOddResultsStillShowAPicture() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Host.signUp("Lata", "lata.profile@example.com", "9810000614", "secret1234");
        Host.loggedIn("Lata", "lata.profile@example.com", "9810000614");
        ProfileActivity profile = open();
        ImageView picture = profile.findViewById(R.id.imageView);
        profile.findViewById(R.id.fab).performClick();
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The chooser wraps the gallery pick as EXTRA_INTENT, aimed at the external images
        // collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());

        // A picture without an orientation row is shown as it is.
        Gallery.orientation = null;
        try {
            Robolectric.setupContentProvider(Gallery.class, "gallery.example");
            Uri chosen = Uri.parse("content://gallery.example/images/8");
            // Answers the chooser started before the gallery section, without a new tap.
            shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(chosen));
            assertTrue(Host.waitUntil(() -> "Profile picture updated".equals(ShadowToast.getTextOfLatestToast())));
            Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
            Bitmap read = MediaStore.Images.Media.getBitmap(profile.getContentResolver(), chosen);
            // Sizes are compared as one "WxH" string so a mismatch shows both in the failure
            // message; a 40x30 source shown as 30x40 would fail.
            assertEquals(read.getWidth() + "x" + read.getHeight(), shown.getWidth() + "x" + shown.getHeight());
        } finally {
            Gallery.orientation = 90;
        }

        // A camera that answers with an empty intent.
        ShadowToast.reset();
        profile.findViewById(R.id.fab).performClick();
        chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            out.write(png(320, 240));
        }
        // Unlike the earlier camera step, the data is a non-null Intent with no URI; the photo
        // must still come from the EXTRA_OUTPUT file.
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertTrue(Host.waitUntil(() -> "Profile picture updated".equals(ShadowToast.getTextOfLatestToast())));
    }
}
