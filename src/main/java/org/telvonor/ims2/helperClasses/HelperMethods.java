package org.telvonor.ims2.helperClasses;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HelperMethods {
    private static final String EMPTY_STRING = "";

    /**
     * Checking for marshmallow requests
     * @param context activity context from which it is called
     * @return true if permission is requested, false if all are granted or api is lower than marshmallow
     */

    public static boolean checkPermission(Activity context) {

        // Below Android 6 permissions are granted at install, so nothing is requested and false is
        // returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> list = new ArrayList<>();
            boolean result = false;
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.CAMERA);
            }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.READ_CONTACTS);
            }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS)
                    != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.SEND_SMS);
            }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.CALL_PHONE);
            }

            if (!list.isEmpty()) {
                // The explanation toast is shown if any of the six permissions was denied before
                // without "don't ask again".
                if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.CAMERA)
                        ||ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        ||ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.READ_CONTACTS)
                        ||ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.SEND_SMS)
                        ||ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        ||ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.CALL_PHONE)
                        ) {
                    Toast.makeText(context, "Several Permissions are required for proper functioning of the application.Please grant them.", Toast.LENGTH_LONG).show();
                }
                if (!list.isEmpty()){
                    String[] strings = new String[list.size()];
                    list.toArray(strings);
                    // Only the missing permissions are requested. Callers must match request code
                    // 121 in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(context, list.toArray(strings), 121);
                }
                // True only means a request was started; the user's answer arrives later through
                // the activity callback.
                result = true;
            }
            return result;
        } else {
            return false;
        }
    }

    public static boolean isConnected(Context context) {
        // Get a reference to the ConnectivityManager to check state of network connectivity
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Get details on the currently active default data network
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // Connected only if there is an active network that is connected
        return networkInfo != null && networkInfo.isConnected();

    }
    public static String currentDateFormat()
    {
        // Uses the device's default time zone and locale. The pattern has no spaces or colons, so
        // it can go into file names, but two calls in the same second give the same text.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss", Locale.getDefault());
        return dateFormat.format(new Date());
    }

    /**
     * converts image to string using given compression format and quality of compression
     * @return string image
     */
    public static String getStringImage(Bitmap bmp, Bitmap.CompressFormat format, int quality) {
        // Returns an empty string, not null, when bmp is null.
        String encodedImage = EMPTY_STRING;
        if (bmp != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality runs 0 to 100 and is ignored for lossless PNG.
            bmp.compress(format, quality, baos);
            byte[] imageBytes = baos.toByteArray();
            // Base64.DEFAULT inserts line breaks, which getImageFromString's DEFAULT decoding
            // accepts.
            encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

        }
        return encodedImage;
    }


    /**
     * converting string image to bitmap image
     * @param stringimg - base64 encoded string image
     * @return decoded bitmap
     */

    public static Bitmap getImageFromString(String stringimg) {
        Bitmap bitmap = null;
        // Null or empty input gives null. Malformed Base64 makes Base64.decode throw
        // IllegalArgumentException, and bytes that are not an image make decodeByteArray return
        // null.
        if (stringimg != null && !stringimg.isEmpty()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            byte[] decodedImage = Base64.decode(stringimg.getBytes(), Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(decodedImage, 0, decodedImage.length, options);

        }
        return bitmap;
    }

    /**
     * Converts circle to the bound of the square that it covered to plot on map.
     *
     * @param center - origin of the bounding circle
     * @param radius - distance of the line from origin to circumference
     * @return LatLngBound object describing corners of the box
     */
    public static LatLngBounds convertToBounds(LatLng center, double radius) {
        // Moving radius times sqrt(2) along the 225 and 45 degree diagonals reaches the corners of
        // a square with half-side radius. For example, 100 m gives about 141.4 m diagonally, which
        // is about 100 m south and 100 m west.
        LatLng southwest = SphericalUtil.computeOffset(center, radius * Math.sqrt(2.0), 225);
        LatLng northeast = SphericalUtil.computeOffset(center, radius * Math.sqrt(2.0), 45);
        return new LatLngBounds(southwest, northeast);
    }

    /**
     * Saves bitmap image to SD Card
     *
     * @return path of the stored file on SD Card or an empty string if storage is not mounted, bitmap is null or writing fails.
     */
    public static String storeCameraPhotoInSDCard(Bitmap bitmap, Context context) {
        // Returns an empty string when storage is not writable-mounted, the bitmap is null or the
        // file cannot be written.
        String outputFileUri=EMPTY_STRING;
        //check if sdCard is mounted else wont return anything
        File outputFile =null;
        String state = Environment.getExternalStorageState();
        // Requires MEDIA_MOUNTED, which is stricter than getDefaultImageDirectory, because writing
        // needs a writable volume.
        if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state) &&bitmap != null) {
            //file name of the bitmap to be stored
            String imageFileName = "IMG_" + HelperMethods.currentDateFormat() + ".png";

            // Files written within the same second share a name, so the later one overwrites the
            // earlier.
            outputFile  = new File(getDefaultImageDirectory(context),imageFileName);
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(outputFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                return EMPTY_STRING;
            }
            Log.d("life","output file-- "+outputFile.getName());
            outputFileUri=outputFile.getAbsolutePath();
        }
        return outputFileUri;
    }

    /**
     * gets the default image directory path
     * @return app image directory on external storage, or "/storage" if it is unavailable
     */
    public static String getDefaultImageDirectory(Context context){
        // Used when external storage is in none of the three accepted states.
        String path="/storage";
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) || Environment.MEDIA_CHECKING.equals(state)) {
            String filepath=context.getExternalFilesDir(null)+"/Rosa";
            File ImageDirectory = new File(filepath);
            if (!ImageDirectory.exists()) {
                // mkdir creates only the final Rosa directory; its parent comes from
                // getExternalFilesDir.
                ImageDirectory.mkdir();
            }
            path=ImageDirectory.getAbsolutePath();
        }
        return path;
    }

    /**
     * getting the image from SDCard path
     * @return decoded bitmap, or null for a null or empty path
     */
    public static Bitmap getImageFromSDCard(String filepath) {
        // Null or empty path gives null, and decodeFile also returns null for a missing or
        // undecodable file.
        Bitmap bitmap=null;
        if (filepath!=null&&!filepath.isEmpty())
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(filepath, options);
        }
        return bitmap;
    }
}
