/*
 * Runs the app's home screen: a navigation drawer with a profile header, emergency call and SOS
 * buttons, and a photo report flow. When Play Services are usable, it builds a GoogleApiClient,
 * starts and binds LocationService, and in onStart connects the client; each connect leads to a
 * location-settings check. A local broadcast receiver keeps the latest address and coordinates in
 * fields, and SOS actions call the bound service only while mBound is true. A captured photo is
 * encoded, then a chain of dialogs sharing the single dialog field picks a category and message
 * before Report_Details_Task posts it with those stored coordinates. Logout clears stored
 * preferences and returns to the login screen.
 */
package org.telvonor.ims2.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.Places;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.telvonor.ims2.R;
import org.telvonor.ims2.fontWidget.FButton;
import org.telvonor.ims2.helperClasses.HelperMethods;
import org.telvonor.ims2.helperClasses.JsonToJava;
import org.telvonor.ims2.helperClasses.PreferenceManager;
import org.telvonor.ims2.model.ReportsModel;
import org.telvonor.ims2.model.UserModel;
import org.telvonor.ims2.service.LocationService;

/**
 * Acts as its own click listener, GoogleApiClient connection callback and drawer item listener, so
 * the home buttons, client events and drawer selections all arrive at methods of this class.
 */
public class MainActivity extends AppCompatActivity implements
                View.OnClickListener,
                GoogleApiClient.ConnectionCallbacks,
                GoogleApiClient.OnConnectionFailedListener,
                NavigationView.OnNavigationItemSelectedListener
{

    /**
     * Holds whichever custom dialog is currently shown. The SOS, nearby, category and camera
     * dialogs each replace it, and their listeners dismiss it through this field rather than a
     * local reference, so a listener always acts on the latest dialog.
     */
    private Dialog dialog;
    /**
     * Message text view of the nearby and camera dialogs, reassigned whenever either is built.
     */
    private TextView tvDialog;
    //TextView With Navigation Header Details.
    private TextView tvHeaderName, tvHeaderEmail;
    //TextView With SOS Timer Dialog Details
    private TextView tvSosDialog;
    /**
     * Preference store read for the header, the user's email and phone, and cleared on logout. It
     * is created in onCreate, so anything reading it must run after that.
     */
    private PreferenceManager manager;
    //Navigation Header Image
    private CircleImageView profileImageView;
    //ProgressDialog
    private ProgressDialog pDialog;
    //Google ApiClient Instance.
    private GoogleApiClient mGoogleApiClient;
    /**
     * Written by the sign-out result callback in logoutFromGoogle, which returns whatever value
     * this holds at the moment of the call.
     */
    private boolean result_GooglePlusLogout;
    //NavigationView Drawer Instance.
    private NavigationView navigationView;
    /**
     * Opened and closed from the toolbar's navigation button, closed by back presses and closed
     * after most drawer selections.
     */
    private DrawerLayout drawer;
    //Boolean To Check If Location Details Are Available.
    private boolean location_Available;
    //Boolean to check If Address Details Are Available.
    private boolean address_Available;
    //Address And Lat,Long Strings.
    private String address = "";
    /**
     * Latitude and longitude start empty until the first location broadcast. The receiver then
     * stores either the coordinate string or the unavailable marker, and the report task sends
     * whatever is here at upload time.
     */
    private String latitude = "";
    private String longitude = "";
    /**
     * Request code for the settings resolution started in createFusedLocationRequest.
     * onActivityResult matches it to re-register the receiver or to warn the user.
     */
    private static final int GPS_ENABLE_REQUEST_CODE = 111;
    private LocationService locationService;
    /**
     * Built on the first bind and reused for later binds.
     */
    private Intent serviceIntent;
    /**
     * True from onServiceConnected until onServiceDisconnected or onStop unbinds. bindService
     * checks it so that no new bind is made while marked bound.
     */
    private boolean mBound;
    private String temp;
    //Timer For 1 Minute.
    private final MyCounter timer = new MyCounter(60000, 1000);

    /**
     * locationService is non-null only between connect and disconnect. mBound tracks the same
     * window and guards every call into the service.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to LocationService's own binder type, so this works only for an
            // in-process bind of that service.
            LocationService.LocationBinder binder = (LocationService.LocationBinder) service;
            locationService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            locationService = null;
            mBound = false;
        }
    };

    //BroadcastReceiver To Receive Location And Address Details.
    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions share this receiver, and each branch reads only its own extras, so an
            // address broadcast leaves the coordinates untouched and a location broadcast leaves
            // the address untouched.
            Bundle args = intent.getExtras();
            if(intent.getAction().compareTo("org.telvonor.ims2.Action_ReceiveAddressDetails") == 0)
            {
                // The missing-key default doubles as a marker. For example, a broadcast with no
                // address extra stores the marker in address, and the comparison below (ignoring
                // case and surrounding spaces) sets address_Available to false.
                address = args.getString("org.telvonor.ims2.ADDRESS_AVAILABLE_KEY", "org.telvonor.ims2.KEY_UNAVAILABLE");
                address_Available = address.trim().compareToIgnoreCase("org.telvonor.ims2.KEY_UNAVAILABLE") != 0;
            }
            if(intent.getAction().compareTo("org.telvonor.ims2.Action_ReceiveLocationDetails") == 0)
            {
                latitude = args.getString("org.telvonor.ims2.LATITUDE_AVAILABLE_KEY", "org.telvonor.ims2.KEY_UNAVAILABLE");
                longitude = args.getString("org.telvonor.ims2.LONGITUDE_AVAILABLE_KEY", "org.telvonor.ims2.KEY_UNAVAILABLE");
                // Location counts as available only if neither coordinate holds the marker; one
                // missing value makes the pair unusable.
                location_Available = !(latitude.trim().compareToIgnoreCase("org.telvonor.ims2.KEY_UNAVAILABLE") == 0 || longitude.trim().compareToIgnoreCase("org.telvonor.ims2.KEY_UNAVAILABLE") == 0);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("IMS");
        toolbar.setTitleTextColor(Color.WHITE);
        drawer = findViewById(R.id.drawer_layout);
        toolbar.setNavigationIcon(R.drawable.ic_navigationdrawer);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The drawer indicator is turned off so the toolbar shows the custom icon set above. The
        // listener below then toggles the drawer by hand, because with the indicator off the
        // toggle passes navigation clicks to that listener.
        toggle.setDrawerIndicatorEnabled(false);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(drawer.isDrawerOpen(GravityCompat.START))
                    drawer.closeDrawer(GravityCompat.START);
                else
                    drawer.openDrawer(GravityCompat.START);
            }
        });
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The header is the NavigationView's first header view. setHeaderProfile fills its image,
        // name and email views.
        View header = navigationView.getHeaderView(0);
        profileImageView = header.findViewById(R.id.profile_image);
        tvHeaderName = header.findViewById(R.id.username);
        tvHeaderEmail = header.findViewById(R.id.email);
        manager = new PreferenceManager(getBaseContext());
        // checkApiClient also shows a dialog or toast when Play Services are unusable. In that
        // case no client, service or binding exists, and the SOS buttons report failure.
        if (checkApiClient()) {
            buildGoogleApiClient();
            Intent Loc = new Intent(MainActivity.this,LocationService.class);
            // Starting the service as well as binding it keeps it running apart from this screen's
            // binding, which onStop releases.
            startService(Loc);
            bindService();
        }
        setHeaderProfile();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.sos:{
                // Builds a fresh SOS dialog on each tap and stores it in the shared dialog field.
                // Back cancels it, but touches outside do not.
                dialog = new Dialog(this);
                View vLoad = LayoutInflater.from(this).inflate(R.layout.timer, null);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(vLoad);
                tvSosDialog = dialog.findViewById(R.id.tv);
                RelativeLayout btnSosDialog = dialog.findViewById(R.id.start);
                RelativeLayout btnStopDialog = dialog.findViewById(R.id.stop);
                RelativeLayout btnMultiSendDialog = dialog.findViewById(R.id.multiSend);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {

                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {

                    }
                });
                tvSosDialog.setText("Please select an option");
                tvSosDialog.setTextColor(Color.WHITE);
                btnSosDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Calls the service only while bound, otherwise it just reports failure.
                        // In both cases the dialog closes afterwards.
                        if(mBound){
                            Toast.makeText(MainActivity.this," Message Sent",Toast.LENGTH_SHORT).show();
                            locationService.sos();
                        }
                        else
                            Toast.makeText(MainActivity.this,"Unable To Send Message",Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });

                btnStopDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                btnMultiSendDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This button closes the dialog before the bound check, unlike the
                        // single-send button.
                        dialog.dismiss();
                        if(mBound)
                            locationService.sendMulti();
                        else
                            Toast.makeText(MainActivity.this,"Unable To Send Message",Toast.LENGTH_SHORT).show();
                    }
                });

                dialog.show();
                break;
            }

            case R.id.call_hospital: {
                // Each call button passes its fixed number to callAction, which places the call
                // directly.
                callAction("102");
                break;
            }

            case R.id.call_police: {
                callAction("100");
                break;
            }

            case R.id.call_1077: {
                callAction("1077");
                break;
            }
            case R.id.send_report_image: {
                // Launches the camera with request code 101. The result comes back to
                // onActivityResult and starts the report dialogs.
                Intent photoCaptureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(photoCaptureIntent, 101);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GPS_ENABLE_REQUEST_CODE && resultCode == RESULT_OK) {
            // onStart has normally registered the receiver already, so it is removed first to
            // avoid registering it twice.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
            IntentFilter locationFilter = new IntentFilter("org.telvonor.ims2.Action_ReceiveLocationDetails");
            locationFilter.addAction("org.telvonor.ims2.Action_ReceiveAddressDetails");
            LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, locationFilter);
            Toast.makeText(this, "Location Services Were Turned On", Toast.LENGTH_SHORT).show();
        }
        else if (requestCode == GPS_ENABLE_REQUEST_CODE && resultCode == RESULT_CANCELED) {
            Toast.makeText(this, "Location Services Are Required.Please Turn Them On.", Toast.LENGTH_LONG).show();
        }
        if(requestCode == 101 && resultCode  == RESULT_OK)
        {
            // Without an output URI, the camera returns a small thumbnail bitmap in the data
            // extra.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            if (bitmap != null) {
                // The bitmap is saved to storage and encoded before recycle runs, because recycle
                // frees its pixels and it must not be used afterwards.
                HelperMethods.storeCameraPhotoInSDCard(bitmap,this);
                // JPEG quality 50, on the 0 to 100 scale, keeps the encoded string that goes into
                // the report smaller.
                String Report_Image = HelperMethods.getStringImage(bitmap, Bitmap.CompressFormat.JPEG, 50);
                showSelectDialog(Report_Image);
                bitmap.recycle();
            }
            else
                Toast.makeText(this,"Unable To Capture Image",Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else
            finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu, so all navigation goes through the drawer.
        return false;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_profile) {
            Intent profile = new Intent(this,ProfileActivity.class);
            startActivity(profile);
            return true;
        }
        else if (id == R.id.nav_settings) {
            Intent settingIntent = new Intent(MainActivity.this,SettingsActivity.class);
            startActivity(settingIntent);
            return true;
        }
        else if (id == R.id.nav_about){
            Intent about = new Intent(MainActivity.this,AboutUsActivity.class);
            startActivity(about);
            return true;
        }
        else if(id == R.id.nav_navigate){
            // Views the URI with ACTION_VIEW, with the transition animation turned off.
            String geoURI = "geo:0,0f0";
            Uri geo = Uri.parse(geoURI);
            Intent geoMap = new Intent(Intent.ACTION_VIEW, geo);
            geoMap.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(geoMap);
        }
        else if(id == R.id.nav_accident){
            Intent navigationIntent = new Intent(MainActivity.this,NavigationActivity.class);
            // Both extras are passed as true for NavigationActivity to read.
            navigationIntent.putExtra("org.telvonor.ims2.IS_NAVIGATION_ACTIVITY_KEY", true);
            navigationIntent.putExtra("org.telvonor.ims2.IS_ACCIDENT_PRONE_AREA_KEY", true);
            startActivity(navigationIntent);
        }
        else if(id == R.id.selectHspOrPol){
            showNearByDialog();
        }
        else if (id == R.id.nav_safety_rls){
            Intent readAbout=new Intent(MainActivity.this,ReadAbouts.class);
            startActivity(readAbout);
        }
        //For SchoolZone
        else if(id == R.id.scholZone){
            // Same ACTION_VIEW launch as the navigate item, with a search query in the URI.
            String geoURI = "geo:0,0f?q=school";
            Uri geo = Uri.parse(geoURI);
            Intent geoMap = new Intent(Intent.ACTION_VIEW, geo);
            geoMap.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(geoMap);
        }
        else if (id == R.id.nav_help) {
            // Builds a mail intent from string resources and lets the user choose the sending app
            // through a chooser titled from resources.
            Intent helpIntent = new Intent(android.content.Intent.ACTION_SEND);
            helpIntent.setType("text/html");
            helpIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.mail_help_email)});
            helpIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.mail_help_subject));
            helpIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.mail_help_message));
            startActivity(Intent.createChooser(helpIntent, getString(R.string.title_send_help)));
            return true;
        }
        else if (id == R.id.close_loop){
            startActivity(new Intent(MainActivity.this,DeacitvateQuery.class));
        }
        else if (id == R.id.nav_logout) {
            // Signs out of Facebook and Google before clearing local preferences. Only the
            // preference commit decides whether the login screen opens.
            logoutFromFacebook();
            // The sign-out result arrives later, so access is revoked whenever the client is
            // connected rather than on that result.
            logoutFromGoogle();
            if(mGoogleApiClient != null && mGoogleApiClient.isConnected()){
                Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
                    @Override
                    public void onResult(@NonNull com.google.android.gms.common.api.Status status) {
                        if (status.isSuccess()) {

                        }
                    }
                });
            }
            if(logout()){
                Intent logout = new Intent(MainActivity.this,LoginActivity.class);
                // CLEAR_TASK together with NEW_TASK empties the back stack, so back from the login
                // screen cannot return here.
                logout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                logout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(logout);
                return true;
            }
            else
                Toast.makeText(getBaseContext(),"Something went wrong.Please try again.",Toast.LENGTH_SHORT).show();
        }
        else if(id ==R.id.sub_eme){
            startActivity(new Intent(MainActivity.this, SubscribeActivity.class));
        }
        // Reached by the items that did not return early; closes the drawer after their screen or
        // dialog has been started.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        createFusedLocationRequest();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected())
            mGoogleApiClient.connect();
        else if(mGoogleApiClient == null && checkApiClient()){
            buildGoogleApiClient();
            mGoogleApiClient.connect();
        }
        // The same view action is built again in onStop, so the end call matches this start.
        Action viewAction = Action.newAction(Action.TYPE_VIEW, "Tile Page", Uri.parse("http://host/path"), Uri.parse("android-app://org.telvonor.ims2/http/host/path"));
        // Without Play Services there is no client, and the indexing view is not started.
        if (mGoogleApiClient != null)
            AppIndex.AppIndexApi.start(mGoogleApiClient, viewAction);
        // An empty stored picture string triggers the fetch. Once Get_ProfilePic_Task caches a
        // picture, later starts skip this step.
        if(manager.getString("org.telvonor.ims2.PROFILE_PIC_KEY").isEmpty())
        {
            new Get_ProfilePic_Task().execute();
        }
        IntentFilter locationFilter = new IntentFilter("org.telvonor.ims2.Action_ReceiveLocationDetails");
        locationFilter.addAction("org.telvonor.ims2.Action_ReceiveAddressDetails");
        // Registered on every start and removed in onStop, so broadcasts update the fields only
        // while the screen is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, locationFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds after onStop released the binding; bindService skips the call while mBound is
        // true.
        if(checkApiClient())
            bindService();
    }

    @Override
    protected void onPause() {
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        super.onPause();
    }

    @Override
    public void onStop() {
        // Releases what onStart and onResume set up: the service binding, the receiver, and the
        // client's indexing view and connection.
        super.onStop();
        if(mBound){
            unbindService(serviceConnection);
            // Cleared by hand because unbinding does not call onServiceDisconnected.
            mBound = false;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Action viewAction = Action.newAction(Action.TYPE_VIEW, "Tile Page", Uri.parse("http://host/path"), Uri.parse("android-app://org.telvonor.ims2/http/host/path"));
            AppIndex.AppIndexApi.end(mGoogleApiClient, viewAction);
            // Pairs with the connect in onStart; onConnected runs again on the next connect.
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Returns true only when Play Services report SUCCESS. Otherwise it shows the platform's
     * resolution dialog with request code 9000 for resolvable errors, or a toast for others, and
     * returns false either way so that callers skip everything that needs the client.
     */
    private boolean checkApiClient() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(MainActivity.this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, 9000).show();
            } else {
                Toast.makeText(this, "The Device is not supported", Toast.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Only builds the client; connecting is left to onStart. The client carries location, app
     * indexing, Google sign-in requesting email, id and profile, and both Places APIs, and it
     * reports to this activity's callbacks.
     */
    private synchronized void buildGoogleApiClient() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().requestId().requestProfile().build();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(AppIndex.API)
                .addApi(Auth.GOOGLE_SIGN_IN_API,gso)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();
    }

    private void createFusedLocationRequest()
    {
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(3000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult settingsResult) {
                final Status status = settingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Toast.makeText(MainActivity.this, "Location Services Not Available.", Toast.LENGTH_SHORT).show();
                        break;
                    // Shows the system dialog for changing the settings, and its answer comes back
                    // to onActivityResult under GPS_ENABLE_REQUEST_CODE. If the dialog cannot be
                    // started, nothing more is done.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(MainActivity.this, GPS_ENABLE_REQUEST_CODE);
                        } catch (IntentSender.SendIntentException e) {
                            return;
                        }
                        break;
                    case LocationSettingsStatusCodes.SUCCESS:
                        break;
                }
            }
        });
    }

    /**
     * ACTION_CALL dials without a confirm screen and needs the CALL_PHONE permission.
     * resolveActivity checks for a handler first, and a toast is shown when none is found.
     */
    private void callAction(String number){
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + number));
        if(callIntent.resolveActivity(getBaseContext().getPackageManager()) != null)
            startActivity(callIntent);
        else
            Toast.makeText(this,"Something went wrong.Please try again.",Toast.LENGTH_LONG).show();
    }

    /**
     * Replaces the shared dialog with a two-button chooser. Each button opens a map search URI
     * with ACTION_VIEW and then dismisses the dialog.
     */
    private void showNearByDialog(){
        dialog = new Dialog(MainActivity.this);
        View vLoad = LayoutInflater.from(MainActivity.this).inflate(R.layout.nearby_dialog, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(vLoad);
        tvDialog = dialog.findViewById(R.id.tv1);
        Button btnHospitalDialog = dialog.findViewById(R.id.hospital);
        Button btnPoliceDialog = dialog.findViewById(R.id.police);
        dialog.setCancelable(true);
        tvDialog.setText(R.string.Text_NearbyDialog);
        tvDialog.setTextColor(Color.BLACK);
        btnHospitalDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String geoURI = "geo:0,0f?q=hospital";
                Uri geo = Uri.parse(geoURI);
                Intent geoMap = new Intent(Intent.ACTION_VIEW, geo);
                geoMap.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(geoMap);
                dialog.dismiss();
            }
        });
        btnPoliceDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String geoURI = "geo:0,0f?q=police";
                Uri geo = Uri.parse(geoURI);
                Intent geoMap = new Intent(Intent.ACTION_VIEW, geo);
                geoMap.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(geoMap);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showSelectDialog(final String Image){
        // Dismisses any dialog still held before building the category chooser, so returning from
        // the camera dialog with the back key does not stack two dialogs. The encoded image string
        // is passed on to every button.
        if(dialog != null)
            dialog.dismiss();
        dialog = new Dialog(MainActivity.this);
        View vLoad = LayoutInflater.from(MainActivity.this).inflate(R.layout.select_condition, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(vLoad);
        dialog.setCancelable(true);
        // Must come after setContentView, because the buttons are looked up on the dialog that now
        // holds this layout.
        setUpDangerTypeButtons(Image);
        dialog.show();
    }

    /**
     * Wires each category view in the select_condition layout to showCameraDialog with a fixed
     * type code string, which the report sends as its image type. The codes are not consecutive:
     * for example, btPublicConv sends "2" and ndang_type4 sends "13". The views are looked up
     * through the dialog field, so this works only while that field holds the select dialog.
     */
    public void setUpDangerTypeButtons(final String Image){

        FButton btPublicConv = dialog.findViewById(R.id.btPublicConv);
        btPublicConv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCameraDialog(Image,"2");
            }
        });

        LinearLayout btnDang1 = dialog.findViewById(R.id.dang_type1);
        btnDang1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCameraDialog(Image, "4");
            }
        });

        LinearLayout btnDang2 = dialog.findViewById(R.id.dang_type2);
        btnDang2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCameraDialog(Image, "5");
            }
        });

        LinearLayout btnDang3 = dialog.findViewById(R.id.dang_type3);
        btnDang3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCameraDialog(Image, "6");
            }
        });

        LinearLayout btnDang4 = dialog.findViewById(R.id.dang_type4);
        btnDang4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCameraDialog(Image, "7");
            }
        });

        LinearLayout btnDang5 = dialog.findViewById(R.id.dang_type5);
        btnDang5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCameraDialog(Image, "8");
            }
        });

        LinearLayout btnDang6 = dialog.findViewById(R.id.dang_type6);
        btnDang6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCameraDialog(Image, "9");
            }
        });

        LinearLayout btnDang7 = dialog.findViewById(R.id.ndang_type1);
        btnDang7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCameraDialog(Image,"10");
            }
        });

        LinearLayout btnDang10 = dialog.findViewById(R.id.ndang_type4);
        btnDang10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCameraDialog(Image,"13");
            }
        });

        LinearLayout btnDang11 = dialog.findViewById(R.id.ndang_type5);
        btnDang11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCameraDialog(Image,"14");
            }
        });

        LinearLayout btnDang12 = dialog.findViewById(R.id.ndang_type6);
        btnDang12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCameraDialog(Image,"15");
            }
        });
    }

    private void showCameraDialog(final String Image, final String imgType){
        // Replaces the category dialog with the send dialog and keeps the image and type code for
        // the upload. Because the dialog field is reassigned, the send, cancel and key listeners
        // all act on this new dialog.
        dialog.dismiss();
        dialog = new Dialog(MainActivity.this);
        View vLoad = LayoutInflater.from(MainActivity.this).inflate(R.layout.camera_dialog, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(vLoad);
        tvDialog = dialog.findViewById(R.id.tv1);
        Button btnSendDialog = dialog.findViewById(R.id.send);
        Button btnCancelDialog = dialog.findViewById(R.id.cancel);
        dialog.setTitle("Send Image");
        dialog.setCancelable(true);
        tvDialog.setText(R.string.Text_CameraDialog);
        tvDialog.setTextColor(Color.BLACK);
        btnSendDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network the dialog stays open, so the user can try again.
                if(!HelperMethods.isConnected(MainActivity.this)){
                    Toast.makeText(MainActivity.this,"Network Unavailable! Please try again Later.",Toast.LENGTH_SHORT).show();
                    }
                else
                {
                EditText userMessageEt = dialog.findViewById(R.id.etReportDialog);
                String userMessage = userMessageEt.getText().toString();
                // An empty message is replaced by a single space before upload.
                if(userMessage.length() == 0)
                    userMessage = " ";
                // The camera dialog stays on screen; Report_Details_Task dismisses it when the
                // reply arrives.
                new Report_Details_Task(Image,userMessage,imgType).execute();
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Back returns to the category choice with the same encoded image instead of
                // closing the dialog. Other keys go on to the message field.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    showSelectDialog(Image);
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });


        btnCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Clears the login flag, cache flag, profile, emergency contacts and picture keys in one
     * editor session. The result is the commit's success, which decides whether the logout item
     * opens the login screen.
     */
    private boolean logout(){
        // Every batch of puts in this class starts with InitializeEditor and ends with commit.
        manager.InitializeEditor();
        manager.putBoolean("org.telvonor.ims2.ALREADY_LOGGED_IN",false);
        manager.putBoolean("org.telvonor.ims2.IsCacheValid",false);
        manager.putString("org.telvonor.ims2.Username","");
        manager.putString("org.telvonor.ims2.EmailId","");
        manager.putString("org.telvonor.ims2.Phone_Number","");
        manager.putString("org.telvonor.ims2.Address","");
        manager.putString("org.telvonor.ims2.Emergency_Contact_Number1","");
        manager.putString("org.telvonor.ims2.Emergency_Contact_Number2","");
        manager.putString("org.telvonor.ims2.Emergency_Contact_Number3","");
        manager.putString("org.telvonor.ims2.Emergency_Contact_Number4","");
        manager.putString("org.telvonor.ims2.Emergency_Contact_Number5","");
        manager.putString("org.telvonor.ims2.Reg_Number","");
        manager.putString("org.telvonor.ims2.DL_Number","");
        manager.putString("org.telvonor.ims2.PROFILE_PIC_KEY","");
        manager.putString("org.telvonor.ims2.PROFILE_PIC_PATH_KEY","");
        manager.putString("org.telvonor.ims2.LoginType_ID_KEY","");
        return manager.commit();
    }
    private void logoutFromFacebook(){
        // Logs out of Facebook only when both a current token and a current profile exist.
        if (AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null)
            LoginManager.getInstance().logOut();
    }
    private boolean logoutFromGoogle(){
        // Starts sign-out only on a connected client. The callback updates the field later, so the
        // value returned is whatever it held when this method was called.
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected())
        {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
                @Override
                public void onResult(@NonNull com.google.android.gms.common.api.Status status) {
                    result_GooglePlusLogout = status.isSuccess();
                }
            });
        }
        return result_GooglePlusLogout;
    }
    /**
     * Called on the background thread by the upload and profile tasks.
     */
    private String getEmailId(){
        return manager.getString("org.telvonor.ims2.EmailId");
    }
    private String getPhoneNum(){
        return manager.getString("org.telvonor.ims2.Phone_Number");
    }

    /**
     * Uploads one report. The constructor takes the encoded image, the user's message and the type
     * code; doInBackground adds the stored email, a fresh random id and the current address and
     * coordinates; onPostExecute turns the server reply into a toast.
     */
    class Report_Details_Task extends AsyncTask<String,String,String>
        {
            String Report_Image = "";
            String User_Msg = "";
            String Img_type = "";


            public Report_Details_Task(String Image, String userMessage, String imgType) {
                this.Report_Image = Image;
                this.User_Msg = userMessage;
                this.Img_type = imgType;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Kept in the activity field so that onPostExecute and onCancelled can reach it.
                // It is cancelable by back.
                pDialog = new ProgressDialog(MainActivity.this);
                pDialog.setMessage("Please Wait....");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
                pDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                String EmailId = getEmailId();
                // A random UUID gives each report its own id.
                String uniqueID = UUID.randomUUID().toString();
                // The coordinates are joined with a comma into the maps query. For example,
                // latitude "12.5" and longitude "77.1" give the query value "12.5,77.1".
                String user_message = "<ahref=google.com/maps/location=>"+"https://maps.google.com/?q="+latitude + "," + longitude+"</>";
                // Address and coordinates are read from the activity's fields at upload time, so a
                // broadcast arriving later does not change this report.
                ReportsModel model = new ReportsModel.Builder().setEmailId(EmailId)
                        .setId(uniqueID)
                        .setAddress(address)
                        .setLatitude(latitude)
                        .setLongitude(longitude)
                        .setUserMessage(user_message)
                        .setImage(Report_Image)
                        .setMessage(User_Msg)
                        .setImageType(Img_type).build();
                // The reply string goes to onPostExecute, which matches it against two known
                // words.
                return JsonToJava.post("https://reports.example/ims/Reports.php",model,ReportsModel.class);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                pDialog.dismiss();
                // Closes the camera dialog if it is still showing when the reply arrives.
                if(dialog!=null && dialog.isShowing()==true)
                    dialog.dismiss();
                // Only the success check trims. For example, a reply of " Success " counts as
                // success, while updt_app must match with no surrounding spaces. Anything else,
                // including null, is logged and shown as a connection failure.
                if(result != null && result.trim().compareToIgnoreCase("success") ==0)
                { Toast.makeText(MainActivity.this, "The case has been reported", Toast.LENGTH_SHORT).show();
                }
                else if(result != null && result.compareToIgnoreCase("updt_app") == 0)
                    Toast.makeText(MainActivity.this, "Plese update the application.", Toast.LENGTH_SHORT).show();
                else {
                    Log.e("## res ##", String.valueOf(result));
                    Toast.makeText(MainActivity.this, "Can't connect to Server!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onCancelled(String s) {
                // Only dismisses the progress dialog; no toast is shown and the camera dialog
                // stays open.
                if(pDialog.isShowing()){
                    pDialog.dismiss();
                    pDialog = null;
                }
            }
        }

    /**
     * Counts down over the span given to the constructor, updating the SOS dialog text on each
     * tick and sending SOS at the end if the service is bound. It writes to tvSosDialog and
     * dismisses the shared dialog, so the SOS dialog must already have been built when it runs.
     */
    class MyCounter extends CountDownTimer {
        public MyCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            tvSosDialog.setText(R.string.Text_SosDialogTimerFinished);
            if(mBound) {
                locationService.sos();
                Toast.makeText(MainActivity.this, "Message Sent", Toast.LENGTH_SHORT).show();
            }
            else
                Toast.makeText(MainActivity.this,"Unable To Send Message.",Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the remaining time into whole minutes and leftover seconds. For example,
            // 65000 ms gives 1 minute and 5 seconds, which fill the two arguments of the timer
            // string.
            long min = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
            long sec = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60;
            tvSosDialog.setText(getString(R.string.Text_SosDialogTimer, min, sec));
        }
    }
    /**
     * This no-argument overload calls the framework's three-argument bindService, and only while
     * not marked bound. The intent is created on the first call and reused later. BIND_AUTO_CREATE
     * creates the service if it is not running.
     */
    private void bindService(){
        if (!mBound){
            if (serviceIntent == null) {
                serviceIntent = new Intent(this, LocationService.class);
                bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
            else{
                bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }
    /**
     * Picks the header picture in order: the file at the stored path, then the stored encoded
     * string, then the bundled default drawable. Name and email come straight from preferences.
     */
    private void setHeaderProfile(){
        String filepath = manager.getString("org.telvonor.ims2.PROFILE_PIC_PATH_KEY");
        String profile_image = manager.getString("org.telvonor.ims2.PROFILE_PIC_KEY");
        Bitmap Image = HelperMethods.getImageFromSDCard(filepath);
        if(Image != null) {
            profileImageView.setImageBitmap(Image);
        }
        else{
            Image = HelperMethods.getImageFromString(profile_image);
            if(Image != null)
                profileImageView.setImageBitmap(Image);
            else
                profileImageView.setImageResource(R.drawable.profile);
        }
        tvHeaderName.setText(manager.getString("org.telvonor.ims2.Username"));
        tvHeaderEmail.setText(manager.getString("org.telvonor.ims2.EmailId"));
    }
    /**
     * True when the file at the stored path loads as an image, so that path can be kept.
     */
    private boolean isProfile_Pic_Path_Valid(){
        String filepath = manager.getString("org.telvonor.ims2.PROFILE_PIC_PATH_KEY");
        return HelperMethods.getImageFromSDCard(filepath) != null;
    }
    /**
     * Writes the picture string and path from the map and marks the cache valid. An empty map
     * writes nothing and returns false; otherwise the result is the commit's success.
     */
    private boolean updateCache(HashMap<String,String>result){
        if(result.isEmpty())
            return false;
        else{
            manager.InitializeEditor();
            manager.putBoolean("org.telvonor.ims2.IsCacheValid",true);
            manager.putString("org.telvonor.ims2.PROFILE_PIC_KEY",result.get("org.telvonor.ims2.PROFILE_PIC_KEY"));
            manager.putString("org.telvonor.ims2.PROFILE_PIC_PATH_KEY",result.get("org.telvonor.ims2.PROFILE_PIC_PATH_KEY"));
            return manager.commit();
        }
    }

    /**
     * Posts a new picture path with the stored email and phone to the server; the reply is not
     * examined.
     */
    class Update_ProfilePic_Path_Task extends AsyncTask<String,String,String>
    {
        String Image_Path = "";
        public Update_ProfilePic_Path_Task(String image_Path) {
            this.Image_Path = image_Path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            UserModel usermodel = new UserModel.Builder().setProfile_pic_path(Image_Path)
                    .setEmailId(getEmailId()).setPhoneNumber(getPhoneNum()).build();
            return JsonToJava.post("https://reports.example/ims/UpdateProfilePicPath.php",usermodel,UserModel.class);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches the profile picture for the stored email and phone. On a success reply with a
     * non-empty picture, it caches the picture and refreshes the header.
     */
    class Get_ProfilePic_Task extends AsyncTask<String,String,String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings){
            UserModel usermodel = new UserModel.Builder().setEmailId(getEmailId()).setPhoneNumber(getPhoneNum()).build();
            return JsonToJava.post("https://reports.example/ims/FetchProfilePic.php",usermodel,UserModel.class);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            HashMap<String,String> resultSet = JsonToJava.getJsonHashMap(result);
            // The reply must parse, report success and carry a non-empty picture string. Both keys
            // are read without a null check, so the reply is expected to carry both.
            if (resultSet != null && resultSet.get("org.telvonor.ims2.LOGIN_RESULT_KEY").compareToIgnoreCase("success") == 0 && !resultSet.get("org.telvonor.ims2.PROFILE_PIC_KEY").isEmpty()) {
                HashMap<String, String> cacheEntries = new HashMap<>();
                cacheEntries.put("org.telvonor.ims2.PROFILE_PIC_KEY", resultSet.get("org.telvonor.ims2.PROFILE_PIC_KEY"));
                // If the stored path still loads, only the picture string is refreshed and the
                // existing path is kept. Otherwise the downloaded image is written to storage, its
                // new path is cached, and that path is sent to the server.
                if (isProfile_Pic_Path_Valid()) {
                    cacheEntries.put("org.telvonor.ims2.PROFILE_PIC_PATH_KEY", manager.getString("org.telvonor.ims2.PROFILE_PIC_PATH_KEY"));
                    if(updateCache(cacheEntries)){
                        setHeaderProfile();
                    }
                }
                else {
                    Bitmap Image = HelperMethods.getImageFromString(resultSet.get("org.telvonor.ims2.PROFILE_PIC_KEY"));
                    String Profile_Pic_Path = HelperMethods.storeCameraPhotoInSDCard(Image,MainActivity.this);
                    // An empty returned path skips both caching and the upload.
                    if(!Profile_Pic_Path.isEmpty()) {
                        cacheEntries.put("org.telvonor.ims2.PROFILE_PIC_PATH_KEY", Profile_Pic_Path);
                        if(updateCache(cacheEntries)){
                            setHeaderProfile();
                            // The server is told the new path only after the local cache commit
                            // succeeds.
                            new Update_ProfilePic_Path_Task(Profile_Pic_Path).execute();
                        }
                    }
                }
            }
        }

        @Override
        protected void onCancelled(String s) {

        }
    }
}
