/*
 * Shows the signed-in user's profile and lets them replace the profile picture. Each resume starts
 * GetDetails_Task. When the preference cache's validity flag is set, that task fills the views
 * from preferences. Otherwise it posts the stored email and phone to the server and shows the
 * returned map. The floating button opens a chooser offering a gallery pick or a camera capture
 * under request code 999. onActivityResult decodes the chosen image, and setImage encodes it,
 * saves it to storage and starts UpdateDetails_Task, whose success writes the new picture into the
 * cache.
 */
package org.telvonor.ims2.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.telvonor.ims2.R;
import org.telvonor.ims2.helperClasses.HelperMethods;
import org.telvonor.ims2.helperClasses.JsonToJava;
import org.telvonor.ims2.helperClasses.PreferenceManager;
import org.telvonor.ims2.model.UserModel;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Copied from preferences by getEmail; read by UpdateDetails_Task when building the upload and
     * by updateCache.
     */
    private String mPhone_Number;
    private String mEmail;
    /**
     * Encoded form of the last picture passed to setImage, made as JPEG at quality 50; it is both
     * uploaded and cached.
     */
    private String mProfilePic;
    /**
     * Storage path returned when setImage saved the picture; uploaded and cached alongside the
     * encoded form.
     */
    private String mProfilePicPath;
    private Toolbar toolbar;
    private CollapsingToolbarLayout toolbarLayout;
    private TextView loginEmail;
    private TextView loginPhoneNumber;
    private TextView loginAddress;
    private TextView loginVehicleRegistrationNumber;
    private TextView loginDrivingLicenseNumber;
    private TextView loginEmergencyContactNumber_1;
    private TextView loginEmergencyContactNumber_2;
    private TextView loginEmergencyContactNumber_3;
    private TextView loginEmergencyContactNumber_4;
    private TextView loginEmergencyContactNumber_5;
    private ProgressDialog pDialog;
    private FloatingActionButton fab;
    private ImageView mImageview;
    /**
     * Static, so the decoded bitmap outlives this activity instance; the gallery path recycles the
     * previous one before replacing it.
     */
    private static Bitmap mImage;
    /**
     * Rotated copy made when the gallery image reports a positive orientation; the previous copy
     * is recycled first.
     */
    private static Bitmap mrotateImage;
    /**
     * File URI the camera app is asked to write to; set in editProfilePic and decoded when the
     * result carries no picked URI.
     */
    private Uri mCameraUri;
    /**
     * Replaced by the helper's directory in editProfilePic before any file is built in it.
     */
    private String mDefaultImageDirectory = "/storage";
    /**
     * Holds both the login identity and the cached profile fields, including the validity flag.
     */
    private PreferenceManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same slide pair is applied again in onPause.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        setContentView(R.layout.activity_profile);
        /**
         * toolbar initialise
         */
        toolbarLayout = findViewById(R.id.toolbar_layout);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setSubtitleTextColor(Color.WHITE);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_btnback);
            toolbar.setTitleTextColor(Color.WHITE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_vert_black_24dp, null));
            } else {
                toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_vert_black_24dp));
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts MainActivity as the root of a new task, clearing this screen and
                    // everything beneath it; onBackPressed does the same.
                    Intent i=new Intent(ProfileActivity.this,MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            });
        }

        fab = findViewById(R.id.fab);
        mImageview = this.findViewById(R.id.imageView);
        loginEmail = this.findViewById(R.id.email_textview);
        loginAddress = this.findViewById(R.id.address_textview);
        loginVehicleRegistrationNumber = this.findViewById(R.id.regNo_textview);
        loginDrivingLicenseNumber = this.findViewById(R.id.dl_textview);
        loginPhoneNumber = this.findViewById(R.id.phone_textview);
        loginEmergencyContactNumber_1 = this.findViewById(R.id.ec1_textview);
        loginEmergencyContactNumber_2 = this.findViewById(R.id.ec2_textview);
        loginEmergencyContactNumber_3 = this.findViewById(R.id.ec3_textview);
        loginEmergencyContactNumber_4 = this.findViewById(R.id.ec4_textview);
        loginEmergencyContactNumber_5 = this.findViewById(R.id.ec5_textview);
        // Must exist before onStart and onResume, which both read preferences through it.
        manager = new PreferenceManager(getBaseContext());


        // The floating button is the only entry to the picture chooser.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editProfilePic();
            }

        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes mEmail and mPhone_Number each time the screen becomes visible, so the fields
        // match preferences before any upload.
        getEmail();
        getPhoneNum();
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * creating a obj for my AsyncTask
         * class "GetDetails_Task" which is
         * responsible to show users details
         */
        GetDetails_Task obj = new GetDetails_Task();
        // A new task is needed on every resume because an AsyncTask can execute only once.
        // Returning from the chooser also triggers onResume, so the details are reloaded then.
        obj.execute();
    }

    @Override
    public void onBackPressed() {
        // super is not called; instead MainActivity becomes the root of a fresh task, which
        // removes this screen.
        Intent i=new Intent(this,MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Defaults to the camera path; it is only reassigned after the network check passes.
        boolean isCamera = true;

        // Only a successful result from the chooser started with code 999 is handled. A cancelled
        // pick also ends in the log line below.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            // Checked before any decoding because setImage goes straight on to upload the picture.
            if (!HelperMethods.isConnected(this)) {
                Toast.makeText(this, "Network Unavailable! Please try again Later.", Toast.LENGTH_SHORT).show();
            } else {
                // a returned intent with a picked URI means the image came from the gallery; many
                // camera apps return an intent without one
                isCamera = data == null || data.getData() == null;
                if (!isCamera) {
                    Uri mImageUri = data.getData();
                    try {
                        // The previous bitmap may still be shown, so it is recycled only once the
                        // new one has loaded.
                        Bitmap picked = MediaStore.Images.Media.getBitmap(this.getContentResolver(), mImageUri);
                        if (mImage != null) {
                            mImage.recycle();
                        }
                        mImage = picked;
                        // The MediaStore orientation column gives degrees; a positive value
                        // triggers a rotated copy, while 0 or -1 (no orientation row) keeps it.
                        if (getOrientation(getApplicationContext(), mImageUri) > 0) {
                            Matrix matrix = new Matrix();
                            // With an orientation of 90, the copy is turned a quarter turn, so a
                            // 4000x3000 image becomes 3000x4000.
                            matrix.postRotate(getOrientation(getApplicationContext(), mImageUri));
                            if (mrotateImage != null) {
                                mrotateImage.recycle();
                            }
                            // Passing true for the filter smooths the rotated pixels.
                            mrotateImage = Bitmap.createBitmap(mImage, 0, 0, mImage.getWidth(), mImage.getHeight(), matrix, true);
                            setImage(mrotateImage);
                        } else {
                            setImage(mImage);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Failed to update", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // If the camera wrote no file, decodeFile returns null and setImage falls back
                    // to the default picture without uploading.
                    if (mCameraUri != null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 8 decodes one pixel in eight along each side, so a
                        // 4000x3000 capture becomes 500x375, one sixty-fourth of the pixels.
                        options.inSampleSize = 8;
                        mImage = BitmapFactory.decodeFile(mCameraUri.getPath(), options);
                        setImage(mImage);
                    }
                }
            }
        } else {
            Log.d("Error", "ImageUri is null");
        }
    }

    /**
     * Reads the ORIENTATION column of the first row for the URI. It returns -1 when the query
     * yields no cursor or no rows, and the cursor is closed whenever one was returned.
     */
    private static int getOrientation(Context context, Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

        if (null == cursor) {
            return -1;
        }
        int value = -1;
        if (cursor.moveToFirst()) {
            value = cursor.getInt(0);
        }
        cursor.close();
        return value;
    }

    /**
     * A non-null bitmap is encoded, saved, uploaded and shown at once, before the server replies.
     * Null only shows the bundled default and uploads nothing.
     */
    private void setImage(Bitmap bitmap) {
        if (bitmap != null) {
            // Both values are stored in fields because updateCache writes them to preferences
            // after a successful upload.
            mProfilePic = HelperMethods.getStringImage(bitmap, Bitmap.CompressFormat.JPEG, 50);
            mProfilePicPath = HelperMethods.storeCameraPhotoInSDCard(bitmap, this);
            UpdateDetails_Task task = new UpdateDetails_Task(mProfilePic, mProfilePicPath);
            task.execute();
            mImageview.setImageBitmap(bitmap);
        } else {
            mImageview.setImageResource(R.drawable.profile);
        }
    }

    /**
     * Fills the views from a map keyed by the package-prefixed names, the same shape readCache
     * builds and the server reply is parsed into. A missing key yields null, which a TextView
     * shows as empty text.
     */
    private void setText(HashMap<String, String> set) {
        setToolbarTitle(set.get("org.telvonor.ims2.Username"));
        loginEmail.setText(set.get("org.telvonor.ims2.EmailId"));
        loginPhoneNumber.setText(set.get("org.telvonor.ims2.Phone_Number"));
        loginAddress.setText(set.get("org.telvonor.ims2.Address"));
        loginVehicleRegistrationNumber.setText(set.get("org.telvonor.ims2.Reg_Number"));
        loginDrivingLicenseNumber.setText(set.get("org.telvonor.ims2.DL_Number"));
        loginEmergencyContactNumber_1.setText(set.get("org.telvonor.ims2.Emergency_Contact_Number1"));
        loginEmergencyContactNumber_2.setText(set.get("org.telvonor.ims2.Emergency_Contact_Number2"));
        loginEmergencyContactNumber_3.setText(set.get("org.telvonor.ims2.Emergency_Contact_Number3"));
        loginEmergencyContactNumber_4.setText(set.get("org.telvonor.ims2.Emergency_Contact_Number4"));
        loginEmergencyContactNumber_5.setText(set.get("org.telvonor.ims2.Emergency_Contact_Number5"));
        String profile_pic_path = set.get("org.telvonor.ims2.PROFILE_PIC_PATH_KEY");
        // The encoded picture always comes from preferences, whichever source supplied the map.
        String profile_image = manager.getString("org.telvonor.ims2.PROFILE_PIC_KEY");

        // prefer the stored file, fall back to the cached encoded image
        mImage = HelperMethods.getImageFromSDCard(profile_pic_path);
        if(mImage != null)
            mImageview.setImageBitmap(mImage);
        else {
            mImage = HelperMethods.getImageFromString(profile_image);
            if(mImage != null) mImageview.setImageBitmap(mImage);
            else mImageview.setImageResource(R.drawable.profile);
        }

    }

    // class which is responsible to update users details
    class UpdateDetails_Task extends AsyncTask<String, String, String> {

        /**
         * Captured at construction so the upload sends the picture that setImage just produced.
         */
        private final String ProfilePic;
        private final String ProfilePic_Path;

        public UpdateDetails_Task(String profile_pic, String profile_pic_path) {
            this.ProfilePic = profile_pic;
            this.ProfilePic_Path = profile_pic_path;
            // Runs on the UI thread before execution, refreshing the identity that doInBackground
            // and updateCache read.
            getEmail();
            getPhoneNum();
        }

        /**
         * we will be using ProgressDialog to
         * give feedback that the processing is
         * in background
         */

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // displaying pDialog to show users that we are working in background
            pDialog = new ProgressDialog(ProfileActivity.this);
            pDialog.setMessage("Please Wait....");
            pDialog.setIndeterminate(false);
            // Back can dismiss the dialog, but that does not cancel the task itself.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * sends the new profile picture to the server
         * and returns the server's response
         */
        @Override
        protected String doInBackground(String... strings) {

            UserModel usermodel = new UserModel.Builder().setEmailId(mEmail)
                    .setPhoneNumber(mPhone_Number).setProfile_pic_path(ProfilePic_Path)
                    .setProfile_pic(ProfilePic).build();

            // Returns whatever JsonToJava.post gives back. onPostExecute treats only the trimmed
            // text success as success.
            return JsonToJava.post("https://ims.example/ims/UpdateProfilePicOperation.php",usermodel,UserModel.class);
        }

        /**
         * @param result final result we got from the server
         */

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // The null check comes first, so a request that produced no reply falls into the
            // failure branch.
            if (result != null && result.trim().equals("success")) {
                if(!updateCache()) {
                    // If the cache write fails, the validity flag is cleared, so the next load
                    // comes from the server instead of stale preferences.
                    invalidateCache();
                }
                Toast.makeText(ProfileActivity.this, "Profile picture updated", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ProfileActivity.this, "Failed to update", Toast.LENGTH_SHORT).show();
                Log.d("## Error_Profile", String.valueOf(result));
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Only reached if cancel is called on the task; the shown picture is then reset to the
            // default.
            mImageview.setImageResource(R.drawable.profile);
        }
    }

    //Class which is responsible to get users details from server
    class GetDetails_Task extends AsyncTask<String, String, String> {

        public GetDetails_Task() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * reads the details from the cache when it is valid,
         * otherwise requests them from the server
         */
        @Override
        protected String doInBackground(String... strings) {
            // Starts empty and is always replaced by one of the two branches below.
            String json = "";
            if(!isCacheValid()) {
                // getEmail and getPhoneNum also refresh the fields as a side effect.
                UserModel obj = new UserModel.Builder().setEmailId(getEmail())
                        .setPhoneNumber(getPhoneNum()).build();
                json = JsonToJava.post("https://ims.example/ims/SelectionOperation.php", obj, UserModel.class);
            } else {
                // A marker string, not JSON, telling onPostExecute to read preferences instead of
                // parsing.
                json = "org.telvonor.ims2.READ_FROM_CACHE_KEY";
            }
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Validity is checked again on the UI thread. If the flag was cleared in the meantime,
            // the marker falls through to the parsing branch.
            if(result.compareToIgnoreCase("org.telvonor.ims2.READ_FROM_CACHE_KEY") == 0
                    && isCacheValid()) {
                setText(readCache());
            } else {
                HashMap<String, String> resultSet = JsonToJava.getJsonHashMap(result);
                // The reply counts only when its result key equals success, ignoring case;
                // anything else shows the connection toast.
                if (resultSet != null && resultSet.get("org.telvonor.ims2.LOGIN_RESULT_KEY")
                        .compareToIgnoreCase("success") == 0) {
                    setText(resultSet);
                } else {
                    Toast.makeText(ProfileActivity.this, "Can't Connect To Server", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Rebuilds a reply-shaped map from preferences with a forced success result, so setText treats
     * cached and fresh data alike. The encoded picture is left out because setText reads it
     * directly.
     */
    private HashMap<String, String> readCache() {
        HashMap<String, String> set = new HashMap<>();
        set.put("org.telvonor.ims2.LOGIN_RESULT_KEY", "success");
        set.put("org.telvonor.ims2.EmailId", manager.getString("org.telvonor.ims2.EmailId"));
        set.put("org.telvonor.ims2.Username", manager.getString("org.telvonor.ims2.Username"));
        set.put("org.telvonor.ims2.Phone_Number", manager.getString("org.telvonor.ims2.Phone_Number"));
        set.put("org.telvonor.ims2.Reg_Number", manager.getString("org.telvonor.ims2.Reg_Number"));
        set.put("org.telvonor.ims2.DL_Number", manager.getString("org.telvonor.ims2.DL_Number"));
        set.put("org.telvonor.ims2.Address", manager.getString("org.telvonor.ims2.Address"));
        set.put("org.telvonor.ims2.Emergency_Contact_Number1", manager.getString("org.telvonor.ims2.Emergency_Contact_Number1"));
        set.put("org.telvonor.ims2.Emergency_Contact_Number2", manager.getString("org.telvonor.ims2.Emergency_Contact_Number2"));
        set.put("org.telvonor.ims2.Emergency_Contact_Number3", manager.getString("org.telvonor.ims2.Emergency_Contact_Number3"));
        set.put("org.telvonor.ims2.Emergency_Contact_Number4", manager.getString("org.telvonor.ims2.Emergency_Contact_Number4"));
        set.put("org.telvonor.ims2.Emergency_Contact_Number5", manager.getString("org.telvonor.ims2.Emergency_Contact_Number5"));
        set.put("org.telvonor.ims2.PROFILE_PIC_PATH_KEY", manager.getString("org.telvonor.ims2.PROFILE_PIC_PATH_KEY"));
        return set;
    }

    /**
     * The flag is set by updateCache and cleared by invalidateCache.
     */
    private boolean isCacheValid() {
        return manager.getBoolean("org.telvonor.ims2.IsCacheValid");
    }

    /**
     * Builds a gallery pick intent and adds camera capture as an extra option in the same chooser.
     * mCameraUri is set before launch because onActivityResult needs it when no picked URI comes
     * back.
     */
    private void editProfilePic() {
        // creating Intents in order to pick a picture or capture a picture
        mDefaultImageDirectory = HelperMethods.getDefaultImageDirectory(this);
        // The timestamp from the helper gives each capture its own file name.
        File ImageFile = new File(mDefaultImageDirectory, "Img_" + HelperMethods.currentDateFormat() + ".png");
        mCameraUri = Uri.fromFile(ImageFile);
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);

        Intent chooser = Intent.createChooser(intent, "Profile Photo");
        Intent[] extraIntent = {cameraIntent};
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntent);
        startActivityForResult(chooser, 999);
    }

    /**
     * Writes only the identity, picture path, encoded picture and validity flag; the other profile
     * fields keep their earlier values. Returns the result of commit.
     */
    private boolean updateCache() {
        manager.InitializeEditor();
        // after updating the profile pic with new image we have to put
        // the values to the cache and set the validity bit
        manager.putBoolean("org.telvonor.ims2.IsCacheValid", true);
        manager.putString("org.telvonor.ims2.EmailId", mEmail);
        manager.putString("org.telvonor.ims2.Phone_Number", mPhone_Number);
        manager.putString("org.telvonor.ims2.PROFILE_PIC_PATH_KEY", mProfilePicPath);
        manager.putString("org.telvonor.ims2.PROFILE_PIC_KEY", mProfilePic);

        return manager.commit();
    }

    private void invalidateCache() {
        // Both writers open the editor before putting values and commit afterwards.
        manager.InitializeEditor();
        manager.putBoolean("org.telvonor.ims2.IsCacheValid", false);
        manager.commit();
    }

    /**
     * Sets mEmail and also returns the stored value, which is read from preferences a second time.
     */
    private String getEmail() {
        mEmail = manager.getString("org.telvonor.ims2.EmailId");
        return manager.getString("org.telvonor.ims2.EmailId");
    }

    /**
     * Same pattern as getEmail, for the phone number.
     */
    private String getPhoneNum() {
        mPhone_Number = manager.getString("org.telvonor.ims2.Phone_Number");
        return manager.getString("org.telvonor.ims2.Phone_Number");
    }

    /**
     * Sets the title on both the collapsing layout and the toolbar, with the same secondary colour
     * expanded and collapsed.
     */
    private void setToolbarTitle(String title) {
        toolbarLayout.setTitle(title);
        toolbarLayout.setTitleEnabled(true);
        toolbarLayout.setExpandedTitleColor(ContextCompat.getColor(this, R.color.textColorSecondary));
        toolbarLayout.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.textColorSecondary));
        toolbar.setTitle(title);
    }

}
