/*
 * Runs the main map screen: a navigation drawer, a search box that hands off to SearchActivity, an
 * SOS dialog with a countdown, and route drawing. A bound LocationService supplies the current
 * location and address, and it sends SOS messages. sendRequest passes an origin and a destination
 * to DirectionFinder, which reports back through onDirectionFinderStart and
 * onDirectionFinderSuccess; those two clear and redraw the route markers and polylines. The map
 * arrives asynchronously, so searches made before it exists are stored in flags and fields and
 * replayed by onMapLoaded or the service connection. PreferenceManager holds the shared settings:
 * map type, travel mode, overlay toggles and login data.
 */
package org.telvonor.ims2.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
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
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.telvonor.ims2.Interface.DirectionFinderListener;
import org.telvonor.ims2.R;
import org.telvonor.ims2.constants.Boolean_Key;
import org.telvonor.ims2.constants.URL_DATA;
import org.telvonor.ims2.helperClasses.HelperMethods;
import org.telvonor.ims2.helperClasses.PreferenceManager;
import org.telvonor.ims2.model.LocationDetails;
import org.telvonor.ims2.model.Route;
import org.telvonor.ims2.model.SingleStep;
import org.telvonor.ims2.pathfinder.DirectionFinder;
import org.telvonor.ims2.service.LocationService;
import org.telvonor.ims2.service.LocationService.LocationBinder;

public class NavigationActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        DirectionFinderListener, ConnectionCallbacks, OnConnectionFailedListener, OnMapLoadedCallback {
    /**
     * Static, so it is shared by every instance of this activity. While false, the first
     * my-location fix moves the camera to the user. onPause resets it, and it is set to true when
     * a search result is about to position the camera instead.
     */
    private static boolean isMyLocationSet;
    /**
     * A single 60-second countdown that ticks once per second and is shared by every SOS dialog.
     * onFinish and onTick write to whichever dialog views were bound most recently.
     */
    private final MyCounter timer = new MyCounter(60000, 1000);
    LinearLayout btnCallHospitalDialog, btnCallPoliceDialog;
    private DrawerLayout drawer;
    private GoogleMap map;
    private SupportMapFragment mapFragment;
    private GoogleApiClient mGoogleApiClient;
    private AutoCompleteTextView mAutocompleteSearchView;
    private LocationDetails details;
    private ImageView btnNavigation, btnClear, btnMic;
    private LocationService locationService;
    private boolean mBound;
    private ProgressDialog progressDialog;
    /**
     * Each flag records a search that was asked for while map was still null. onMapLoaded replays
     * it, and the search method clears the flag once a map exists.
     */
    private boolean isSearchRequested_Query, isSearchRequested_PlaceId;
    /**
     * Holds a text query waiting to be run. searchFromQuery sets it to null only after it got a
     * location; otherwise the service connection or onMapLoaded retries it.
     */
    private String query_value;
    private FloatingActionButton btnFindPath, btnMyLocation;
    private TextView tvDistance, tvDuration, tvSosDialog, tvHeaderName, tvHeaderEmail;
    private CircleImageView profileImageView;
    private PreferenceManager manager;
    /**
     * Markers for the current route. The origin and destination lists are replaced in
     * onDirectionFinderSuccess, while durationMarkers is created once in onCreate and only cleared
     * afterwards.
     */
    private List<Marker> originMarkers;
    private List<Marker> destinationMarkers;
    private List<Marker> durationMarkers;
    private HashMap<PolylineOptions, Boolean> mPolylines;
    /**
     * Polyline options for each returned route, in the order the routes were returned. setPolyline
     * draws them and onDirectionFinderStart empties the list.
     */
    private List<PolylineOptions> mPolylinePaths;
    /**
     * Handles for the polylines drawn by setPolyline, kept so that the next route request can
     * remove them from the map.
     */
    private final List<Polyline> drawnPolylines = new ArrayList<>();
    private Intent serviceIntent;
    private Dialog dialog;
    private FloatingActionButton btnSos;
    private RelativeLayout btnSosDialog, btnStopDialog;
    /**
     * Written only by the asynchronous sign-out callback, so it stays false until a sign-out
     * reports success.
     */
    private boolean result_GooglePlusLogout;
    /**
     * Each list is rebuilt by its add method and holds the markers from that method's latest call;
     * removing the markers leaves the list in place.
     */
    private List<Marker> educationalAreaMarkers;
    private List<Marker> accidentProneAreaMarkers;
    /**
     * Binding is asynchronous, so locationService stays unusable until onServiceConnected runs;
     * getLocation and sendRequest check mBound first.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            LocationBinder binder = (LocationBinder) service;
            locationService = binder.getService();
            mBound = true;
            // A non-null query_value here means a text search ran before binding finished.
            // getLocation returned null at that time, so the query was kept and is retried now.
            // For example, a query passed in from SearchActivity during onCreate shows a toast
            // first and is then searched here.
            if (query_value != null)
                searchFromQuery(query_value);
        }

        public void onServiceDisconnected(ComponentName name) {
            // locationService and mBound always change together here and in onServiceConnected.
            // So a true mBound means locationService is non-null.
            locationService = null;
            mBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        setContentView(R.layout.activity_navigation);
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The lists are created before any listener or callback could run and use them.
        originMarkers = new ArrayList<>();
        destinationMarkers = new ArrayList<>();
        durationMarkers = new ArrayList<>();
        mPolylinePaths = new ArrayList<>();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        btnSos = findViewById(R.id.search_map);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mAutocompleteSearchView = findViewById(R.id.search_place);
        btnNavigation = findViewById(R.id.drawer_header);
        btnClear = findViewById(R.id.clear);
        btnMic = findViewById(R.id.mic);
        btnFindPath = findViewById(R.id.btnFindPath);
        btnMyLocation = findViewById(R.id.btn_myLocation);
        tvDistance = findViewById(R.id.tvDistance);
        tvDuration = findViewById(R.id.tvDuration);
        View header = navigationView.getHeaderView(0);
        profileImageView = header.findViewById(R.id.profile_image);
        tvHeaderName = header.findViewById(R.id.username);
        tvHeaderEmail = header.findViewById(R.id.email);
        manager = new PreferenceManager(getBaseContext());
        // Runs on every creation, so the stored travel mode goes back to "driving" even if transit
        // or bicycling was picked from the drawer earlier.
        setMode("driving");
        // When Play services are unavailable, no client is built and the service is neither
        // started nor bound. In that case getLocation always returns null and no route or location
        // search can get an origin.
        if (checkApiClient()) {
            buildGoogleApiClient();
            // The service is started as well as bound, so it keeps running after onStop unbinds
            // it.
            startService(new Intent(this, LocationService.class));
            bindService();
        }
        // Opens SearchActivity. When the box has text, that text and the Boolean_Key.IsQueryBack
        // flag are passed on; when it is empty, QUERYBACK is false and no query is sent. Both
        // flags keep SearchActivity out of the recents list and the back stack.
        mAutocompleteSearchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // The test uses the trimmed text, so "   " counts as empty. The untrimmed text is
                // what gets sent.
                if (mAutocompleteSearchView.getText().toString().trim().compareTo("") != 0) {
                    args.putBoolean("org.telvonor.ims2.QUERYBACK", Boolean_Key.IsQueryBack);
                    args.putString("org.telvonor.ims2.QUERY", mAutocompleteSearchView.getText().toString());
                    Intent searchIntent = new Intent(NavigationActivity.this, SearchActivity.class);
                    searchIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    searchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    searchIntent.putExtra("org.telvonor.ims2.NavigationActivity", args);
                    startActivity(searchIntent);
                } else {
                    args.putBoolean("org.telvonor.ims2.QUERYBACK", false);
                    Intent searchIntent = new Intent(NavigationActivity.this, SearchActivity.class);
                    searchIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    searchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    searchIntent.putExtra("org.telvonor.ims2.NavigationActivity", args);
                    startActivity(searchIntent);
                }
            }
        });
        btnNavigation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer != null)
                    drawer.openDrawer(Gravity.START);
            }
        });
        // Puts the search bar and the distance and duration labels back to their idle state and
        // brings the mic button back. map.clear removes every marker, circle and polyline,
        // including the landmark and overlay markers.
        btnClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAutocompleteSearchView.setText("");
                mAutocompleteSearchView.setHint("GooGle");
                mAutocompleteSearchView.setTypeface(Typeface.SERIF);
                mAutocompleteSearchView.setTextSize(16);
                tvDistance.setText(getString(R.string.TextDistance));
                tvDuration.setText(getString(R.string.TextDuration));
                btnMic.setVisibility(View.VISIBLE);
                btnClear.setVisibility(View.GONE);
                mPolylinePaths.clear();
                if (map != null)
                    map.clear();
            }
        });
        // Opens SearchActivity in voice mode through the MIC_INTENT_KEY extra. Unlike the
        // search-box path, it sets no recents or history flags.
        btnMic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent micIntent = new Intent(NavigationActivity.this, SearchActivity.class);
                Bundle args = new Bundle();
                args.putBoolean("org.telvonor.ims2.QUERYBACK", false);
                micIntent.putExtra("org.telvonor.ims2.MIC_INTENT_KEY", true);
                micIntent.putExtra("org.telvonor.ims2.NavigationActivity", args);
                startActivity(micIntent);
            }

        });
        // Builds a new dialog on each press and rebinds the SOS view fields that MyCounter reads,
        // then starts the shared countdown. If nothing is pressed for 60 seconds,
        // MyCounter.onFinish sends the SOS.
        btnSos.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new Dialog(NavigationActivity.this);
                View vLoad = LayoutInflater.from(NavigationActivity.this).inflate(R.layout.timer, null, false);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(vLoad);
                tvSosDialog = dialog.findViewById(R.id.tv);
                btnSosDialog = dialog.findViewById(R.id.start);
                btnStopDialog = dialog.findViewById(R.id.stop);
                btnCallPoliceDialog = dialog.findViewById(R.id.call_police);
                btnCallHospitalDialog = dialog.findViewById(R.id.call_hospital);
                // The back key cancels the dialog, but a touch outside it does not, so the
                // countdown can't be stopped by accident.
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                // Both cancel and dismiss stop the timer, so closing the dialog in any way
                // prevents the automatic SOS.
                dialog.setOnCancelListener(new OnCancelListener() {
                    public void onCancel(DialogInterface dialogInterface) {
                        timer.cancel();
                    }
                });
                dialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        timer.cancel();
                    }
                });
                tvSosDialog.setText(getString(R.string.Text_SosDialog_Heading));
                tvSosDialog.setTextColor(Color.RED);
                timer.start();
                btnSosDialog.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // sos() is only reached while bound, when locationService is non-null.
                        if (mBound) {
                            Toast.makeText(NavigationActivity.this, " Message Sent .", Toast.LENGTH_SHORT).show();
                            locationService.sos();
                        } else {
                            Toast.makeText(NavigationActivity.this, "Unable To Send Message.", Toast.LENGTH_SHORT).show();
                        }
                        // The timer is cancelled before dismissing. The dismiss listener cancels
                        // it again, which has no further effect.
                        timer.cancel();
                        dialog.dismiss();
                    }
                });
                btnStopDialog.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timer.cancel();
                        dialog.dismiss();
                    }
                });
                // The dialog is closed and the countdown stopped before the call intent starts, so
                // the SOS is not sent while the call is in progress.
                btnCallHospitalDialog.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timer.cancel();
                        dialog.dismiss();
                        callAction("108");

                    }
                });
                btnCallPoliceDialog.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timer.cancel();
                        dialog.dismiss();
                        callAction("100");

                    }
                });
                dialog.show();
            }
        });
        // The box text is used as the destination, and an empty box sends nothing. sendRequest
        // works out the origin from the device location.
        btnFindPath.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String query = mAutocompleteSearchView.getText().toString();
                if (!query.isEmpty()) {
                    sendRequest(query);
                }
            }
        });
        btnMyLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null when the service is not bound or has no fix yet.
                Location loc = getLocation();
                if (loc != null)
                    animateCamera(new LatLng(loc.getLatitude(), loc.getLongitude()));
                else
                    Toast.makeText(NavigationActivity.this, "Unable to obtain location.", Toast.LENGTH_SHORT).show();
            }
        });
        try {
            // The callback runs later, on the main thread. Until it does, map is null, which is
            // why the other methods check map before using it.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap maps) {
                    map = maps;
                    int type = getMapType();
                    map.getUiSettings().setAllGesturesEnabled(true);
                    map.getUiSettings().setMyLocationButtonEnabled(false);
                    // If neither location permission is granted, only the toast is shown. The map
                    // type, the my-location layer, the listeners and the onMapLoaded registration
                    // are all skipped, so searches deferred to onMapLoaded are not replayed in
                    // that case.
                    if (ActivityCompat.checkSelfPermission(NavigationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(NavigationActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(NavigationActivity.this, "Permission Denied", Toast.LENGTH_LONG).show();
                    } else {
                        map.setMyLocationEnabled(true);
                        map.setMapType(type);
                        map.setIndoorEnabled(true);
                        map.setBuildingsEnabled(true);
                        map.setPadding(0, 0, 0, 0);
                        map.setOnMapLoadedCallback(NavigationActivity.this);
                        // Centers the camera on the first fix only. Later fixes are ignored until
                        // onPause resets the static flag.
                        map.setOnMyLocationChangeListener(new OnMyLocationChangeListener() {
                            @Override
                            public void onMyLocationChange(Location location) {
                                if (!isMyLocationSet) {
                                    animateCamera(new LatLng(location.getLatitude(), location.getLongitude()));
                                    isMyLocationSet = true;
                                }
                            }
                        });
                        MapsInitializer.initialize(NavigationActivity.this);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getIntent() != null) {
            // The IS_SEARCH_ACTIVITY_KEY and IS_NAVIGATION_ACTIVITY_KEY extras say which screen
            // launched this one, and each selects its own block below.
            Boolean searchActivity = getIntent().getBooleanExtra("org.telvonor.ims2.IS_SEARCH_ACTIVITY_KEY", false);
            Boolean mainActivity = getIntent().getBooleanExtra("org.telvonor.ims2.IS_NAVIGATION_ACTIVITY_KEY", false);
            if (searchActivity) {
                Bundle args = getIntent().getBundleExtra("org.telvonor.ims2.SearchActivity");
                if (args != null) {
                    Boolean btnBack = args.getBoolean("org.telvonor.ims2.BtnBack", false);
                    // When BtnBack is true the user left SearchActivity without choosing anything,
                    // so nothing is restored.
                    if (!btnBack) {
                        // A chosen place is found by its id in onConnected, or in onMapLoaded if
                        // the map is not ready yet. isMyLocationSet is set so that the first
                        // location fix does not pull the camera away from the place.
                        details = args.getParcelable("org.telvonor.ims2.locationDetails");
                        if (details != null) {
                            mAutocompleteSearchView.setText(details.getPrimaryText());
                            isMyLocationSet = true;
                            btnMic.setVisibility(View.GONE);
                            btnClear.setVisibility(View.VISIBLE);

                        } else {
                            // A free-text query is used when no place was chosen. If the map or
                            // the location is not available yet, searchFromQuery keeps it for a
                            // later retry.
                            query_value = args.getString("org.telvonor.ims2.QUERY", null);
                            if (query_value != null) {
                                mAutocompleteSearchView.setText(query_value);
                                btnMic.setVisibility(View.GONE);
                                btnClear.setVisibility(View.VISIBLE);
                                searchFromQuery(query_value);
                            }
                        }
                    }
                }
            }
            // Requests from MainActivity to show an overlay. While map is null, these only set the
            // preference that onMapLoaded reads.
            if (mainActivity) {
                boolean educationArea = getIntent().getBooleanExtra("org.telvonor.ims2.IS_EDUCATIONAL_AREA_KEY", false);
                boolean accidentProneArea = getIntent().getBooleanExtra("org.telvonor.ims2.IS_ACCIDENT_PRONE_AREA_KEY", false);
                if (educationArea)
                    educationalArea();
                if (accidentProneArea)
                    accidentProneArea();
            }
        }
        setHeaderProfile();


    }

    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
            Action viewAction = Action.newAction(Action.TYPE_VIEW, "Maps Page", Uri.parse("http://host/path"), Uri.parse("android-app://org.telvonor.ims2/http/host/path"));
            AppIndex.AppIndexApi.start(mGoogleApiClient, viewAction);
        } else if (mGoogleApiClient == null && checkApiClient()) {
            buildGoogleApiClient();
            mGoogleApiClient.connect();
            Action viewAction = Action.newAction(Action.TYPE_VIEW, "Maps Page", Uri.parse("http://host/path"), Uri.parse("android-app://org.telvonor.ims2/http/host/path"));
            AppIndex.AppIndexApi.start(mGoogleApiClient, viewAction);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (checkApiClient()) {
            if (!mBound)
                bindService();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Cleared so that the first location fix after returning re-centers the camera.
        isMyLocationSet = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (mBound) {
            unbindService(serviceConnection);
            mBound = false;
        }
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Action viewAction = Action.newAction(Action.TYPE_VIEW, "Maps Page", Uri.parse("http://host/path"), Uri.parse("android-app://org.telvonor.ims2/http/host/path"));
            AppIndex.AppIndexApi.end(mGoogleApiClient, viewAction);
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Intent MainIntent = new Intent(this, MainActivity.class);
            MainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            MainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(MainIntent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The SOS dialog goes with this screen, so its countdown must not send on its own.
        timer.cancel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings menu item is consumed but does nothing.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_traffic) {
            if (map != null) {
                setMapType(GoogleMap.MAP_TYPE_HYBRID);
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            } else
                setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else if (id == R.id.nav_publicTransport) {
            setMode("transit");
        } else if (id == R.id.nav_cycling) {
            setMode("bicycling");
        } else if (id == R.id.nav_satellite) {
            if (map != null) {
                setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else
                setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else if (id == R.id.nav_terrain) {
            if (map != null) {
                setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            } else
                setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        } else if (id == R.id.nav_accident_area) {
            if (map != null) {
                // A toggle: with the flag false, it is set to true and the markers are added; with
                // it true, it is set to false and the markers are removed.
                if (!getEducationAccidentProneValue("org.telvonor.ims2.IS_ACCIDENT_PRONE_AREA_SHOWN")) {
                    setEducationAccidentProneArea("org.telvonor.ims2.IS_ACCIDENT_PRONE_AREA_SHOWN", true);
                    addAccidentProneAreaMarkers();
                } else {
                    setEducationAccidentProneArea("org.telvonor.ims2.IS_ACCIDENT_PRONE_AREA_SHOWN", false);
                    removeAccidentProneAreaMarkers();
                }
            } else
                setEducationAccidentProneArea("org.telvonor.ims2.IS_ACCIDENT_PRONE_AREA_SHOWN", true);

        } else if (id == R.id.nav_educationcal_area) {
            if (map != null) {
                if (!getEducationAccidentProneValue("org.telvonor.ims2.IS_EDUCATIONAL_AREA_SHOWN")) {
                    setEducationAccidentProneArea("org.telvonor.ims2.IS_EDUCATIONAL_AREA_SHOWN", true);
                    addEducationalAreaMarkers();
                } else {
                    setEducationAccidentProneArea("org.telvonor.ims2.IS_EDUCATIONAL_AREA_SHOWN", false);
                    removeEducationalMarkers();
                }
            } else
                setEducationAccidentProneArea("org.telvonor.ims2.IS_EDUCATIONAL_AREA_SHOWN", true);

        } else if (id == R.id.nav_settings) {
            Intent settingIntent = new Intent(this, SettingsActivity.class);
            startActivity(settingIntent);
        } else if (id == R.id.nav_help) {
            // Offers a chooser of apps that can send the prefilled help message.
            Intent helpIntent = new Intent(Intent.ACTION_SEND);
            helpIntent.setType("text/html");
            helpIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.mail_help_email)});
            helpIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_help_subject));
            helpIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.mail_help_message));
            startActivity(Intent.createChooser(helpIntent, getString(R.string.title_send_help)));
            return true;
        } else if (id == R.id.nav_logout) {
            logoutFromFacebook();
            // The sign-out result arrives later, so access is revoked whenever the client is
            // connected rather than on that result.
            logoutFromGoogle();
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        if (status.isSuccess()) {

                        }
                    }
                });
            }
            // logout clears the stored session. Only when that commit succeeds does LoginActivity
            // start in a cleared task; otherwise a toast appears and the drawer closes.
            if (logout()) {
                Intent loginIntent = new Intent(this, LoginActivity.class);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(loginIntent);
                return true;
            } else
                Toast.makeText(getBaseContext(), "Something went wrong.Please try again.", Toast.LENGTH_SHORT).show();
        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (details != null) {
            if (map != null) {
                searchPlaceFromId(details.getPlaceId());
            } else
                isSearchRequested_PlaceId = true;
        }
        if (!Geocoder.isPresent()) {
        }

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (mGoogleApiClient != null && !mGoogleApiClient.isConnected())
                mGoogleApiClient.connect();
        }
    }

    @Override
    public void onDirectionFinderStart() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please wait.");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Finding direction..!");
        progressDialog.show();
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>origin markers are:  " + originMarkers);
        if (originMarkers != null) {
            // The previous route's markers are taken off the map before the lists are cleared.
            for (Marker marker : originMarkers)
                clearMarker(marker);
            originMarkers.clear();
        }
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>destination markers are:  " + destinationMarkers);
        if (destinationMarkers != null) {
            for (Marker marker : destinationMarkers)
                clearMarker(marker);
            destinationMarkers.clear();
        }
        for (Marker marker : durationMarkers)
            clearMarker(marker);
        durationMarkers.clear();
        for (Polyline polyline : drawnPolylines)
            polyline.remove();
        drawnPolylines.clear();
        if (mPolylinePaths != null) {
            mPolylinePaths.clear();
        }
    }

    @Override
    public void onDirectionFinderSuccess(List<Route> routes) {
        progressDialog.dismiss();
        if (routes != null) {
            // New lists replace the ones emptied in onDirectionFinderStart, so the previous list
            // objects are dropped.
            mPolylinePaths = new ArrayList<>();
            originMarkers = new ArrayList<>();
            destinationMarkers = new ArrayList<>();
            mPolylines = new HashMap<>();
            // A single point buffer is reused for every route. It is cleared after each route's
            // points have been copied into that route's options.
            List<LatLng> StepPoints = new ArrayList<>();
            for (int y = 0; y < routes.size(); y++) {
                Route route = routes.get(y);
                if (y == 0) {
                    PolylineOptions Options = new PolylineOptions().
                            geodesic(false).
                            color(getResources().getColor(R.color.sky)).
                            width(14);
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(route.startLocation, 13.8f));
                    tvDuration.setText(route.duration.text);
                    tvDistance.setText(route.distance.text);

                    originMarkers.add(map.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.start_blue))
                            .title(route.startAddress)
                            .position(route.startLocation)));
                    System.out.println("now origin markers are... " + originMarkers);
                    destinationMarkers.add(map.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.end_green))
                            .title(route.endAddress)
                            .position(route.endLocation)));
                    System.out.println("now destination markers are... " + destinationMarkers);

                    IconGenerator iconGenerator = new IconGenerator(this);
                    iconGenerator.setContentView(getTextView(route.duration.text));
                    iconGenerator.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.marker, null));
                    Bitmap bitmap = iconGenerator.makeIcon();

                    // All step points are joined in order into one path for this route's polyline.
                    ArrayList<SingleStep> Steps = route.Steppoints;
                    if (Steps != null) {
                        for (int x = 0; x < Steps.size(); x++) {
                            StepPoints.addAll(Steps.get(x).getPoints());
                        }
                        Options.addAll(StepPoints);
                        durationMarkers.add(map.addMarker(new MarkerOptions()
                                .position(StepPoints.get(StepPoints.size() / 8))
                                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))));
                        mPolylinePaths.add(Options);
                        mPolylines.put(Options, true);
                        // This empties the step list held by the route object itself.
                        Steps.clear();
                        StepPoints.clear();
                    }
                } else {
                    // Alternative routes use a dark grey line, one unit narrower than the main
                    // route, and no markers except the duration bubble.
                    PolylineOptions Options = new PolylineOptions().
                            geodesic(false).
                            color(getResources().getColor(R.color.dark_grey)).
                            width(13);
                    IconGenerator iconGenerator = new IconGenerator(this);
                    iconGenerator.setContentView(getTextView(route.duration.text));
                    iconGenerator.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.marker, null));
                    Bitmap bitmap = iconGenerator.makeIcon();
                    ArrayList<SingleStep> Steps = route.Steppoints;
                    if (Steps != null) {
                        for (int x = 0; x < Steps.size(); x++) {
                            StepPoints.addAll(Steps.get(x).getPoints());
                        }
                        Options.addAll(StepPoints);
                        durationMarkers.add(map.addMarker(new MarkerOptions()
                                .position(StepPoints.get(StepPoints.size() / 3))
                                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))));
                        mPolylinePaths.add(Options);
                        mPolylines.put(Options, true);
                        Steps.clear();
                        StepPoints.clear();
                    }
                }
            }
        } else Toast.makeText(this, "Can't Connect To Server", Toast.LENGTH_SHORT).show();
        // Runs even when routes is null. In that case onDirectionFinderStart has already emptied
        // the paths, so nothing is drawn.
        setPolyline();
    }

    @Override
    public void onMapLoaded() {
        addGeofenceMarkers();
        if (isSearchRequested_Query) {
            // Set before the search so that the first location fix does not override the camera
            // move to the result.
            isMyLocationSet = true;
            searchFromQuery(query_value);
        }
        if (isSearchRequested_PlaceId) {
            if (details != null) {
                isMyLocationSet = true;
                searchPlaceFromId(details.getPlaceId());
            }
        }
        if (getEducationAccidentProneValue("org.telvonor.ims2.IS_EDUCATIONAL_AREA_SHOWN"))
            addEducationalAreaMarkers();
        if (getEducationAccidentProneValue("org.telvonor.ims2.IS_ACCIDENT_PRONE_AREA_SHOWN"))
            addAccidentProneAreaMarkers();

    }

    private void setPolyline() {
        // Iterates from last to first, so route 0 is added to the map last. Each handle is kept
        // for removal on the next request.
        if (!mPolylinePaths.isEmpty()) {
            for (int i = mPolylinePaths.size() - 1; i >= 0; i--)
                drawnPolylines.add(map.addPolyline(mPolylinePaths.get(i)));
        }
    }

    private void sendRequest(String query) {
        // Takes the origin from the service address when it is bound and has one. Otherwise it
        // reverse-geocodes the current location into text. The destination is the query as typed.
        // A request goes out only when both are non-empty.
        String origin = "";
        List<Address> addresses = null;
        if (mBound && locationService.isAddressAvailable()) {
            origin = locationService.getAddress();
            System.out.println("location is............." + origin);
        } else {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            Location location = getLocation();
            if (location != null) {
                try {
                    addresses = geocoder.getFromLocation(
                            location.getLatitude(), location.getLongitude(), 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (addresses != null && !addresses.isEmpty()) {
                    int max = addresses.get(0).getMaxAddressLineIndex();
                    StringBuilder buffer = new StringBuilder();
                    int i = 0;
                    do {
                        buffer.append(addresses.get(0).getAddressLine(i));
                        buffer.append(" ");
                        ++i;
                    } while (i <= max);
                    // we are getting location here
                    String loc = buffer.toString();
                    String city = addresses.get(0).getLocality();
                    origin = loc + " " + city;
                    System.out.println("location is............." + origin);
                }
            }
        }
        String destination = query;
        System.out.println("destination is............." + destination);
        if (origin.isEmpty()) {
            Toast.makeText(this, "Please enter origin address!", Toast.LENGTH_SHORT).show();
        } else if (destination.isEmpty()) {
            Toast.makeText(this, "Please enter destination address!", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // The DirectionFinder constructor declares this checked exception; if it is
                // thrown, no request is sent and no progress dialog appears.
                new DirectionFinder(getBaseContext(), this, origin, destination).execute();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    private Marker addMarker(LatLng markerLocation, String name) {
        // Returns null when there is no map. Callers ignore the result, except the overlay
        // methods, which store it in their lists.
        return map == null ? null : map.addMarker(new MarkerOptions()
                .position(markerLocation)
                .draggable(false)
                .title(name)
                .visible(true)
                .flat(true));
    }

    private Marker addCustomMarker(LatLng markerLocation, String name, int res) {
        // Same as addMarker, but with a drawable resource as the icon.
        return map == null ? null : map.addMarker(new MarkerOptions()
                .position(markerLocation)
                .icon(BitmapDescriptorFactory.fromResource(res))
                .draggable(false)
                .title(name)
                .visible(true)
                .flat(true));
    }

    private boolean setEducationAccidentProneArea(String key, Boolean value) {
        // Saves one overlay flag in its own editor session and returns whether the commit
        // succeeded. Callers ignore that result.
        manager.InitializeEditor();
        manager.putBoolean(key, value);
        return manager.commit();
    }

    private void callAction(String number) {
        // If nothing can handle the call intent, a toast explains why. If a handler exists but
        // CALL_PHONE is not granted, nothing happens and no permission request is made.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + number));
        if (callIntent.resolveActivity(getBaseContext().getPackageManager()) == null) {
            Toast.makeText(this, "Unable To Make Any Calls", Toast.LENGTH_LONG).show();
        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(callIntent);
        }
    }

    private Circle addCircularRegion(LatLng markerLocation) {
        // Draws an 800-metre circle around a landmark, with a fill at alpha 70 of 255 and a thin
        // white outline.
        return map == null ? null : map.addCircle(new CircleOptions().center(markerLocation)
                .radius(800)
                .fillColor(Color.argb(70, 100, 149, 237))
                .strokeColor(Color.WHITE)
                .strokeWidth(1));
    }

    private void setHeaderProfile() {
        // The image file at the saved path comes first, then the image decoded from the saved
        // string, and the bundled default last. Name and email come straight from the preferences.
        String filepath = manager.getString("org.telvonor.ims2.PROFILE_PIC_PATH_KEY");
        String profile_image = manager.getString("org.telvonor.ims2.PROFILE_PIC_KEY");
        Bitmap Image = HelperMethods.getImageFromSDCard(filepath);
        if (Image != null)
            profileImageView.setImageBitmap(Image);
        else {
            Image = HelperMethods.getImageFromString(profile_image);
            if (Image != null)
                profileImageView.setImageBitmap(Image);
            else
                profileImageView.setImageResource(R.drawable.profile);
        }
        tvHeaderName.setText(manager.getString("org.telvonor.ims2.Username"));
        tvHeaderEmail.setText(manager.getString("org.telvonor.ims2.EmailId"));

    }

    private void clearMarker(Marker marker) {
        marker.remove();
    }

    private void searchFromQuery(String query) {
        // Needs both a map and a location. It geocodes the query to its first match inside bounds
        // built by HelperMethods.convertToBounds around the user with 80000, adds a marker and
        // moves the camera there. Without a map, the query is stored for onMapLoaded. Without a
        // location, it is kept in query_value.
        if (map != null) {
            isSearchRequested_Query = false;
            List<Address> addressList = null;
            Location location = getLocation();
            if (location != null) {
                LatLng center = new LatLng(location.getLatitude(), location.getLongitude());
                LatLngBounds bounds = HelperMethods.convertToBounds(center, 80000);
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                try {
                    addressList = geocoder.getFromLocationName(query, 1,
                            bounds.southwest.latitude, bounds.southwest.longitude,
                            bounds.northeast.latitude, bounds.northeast.longitude);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (addressList != null && !addressList.isEmpty()) {
                    Address address = addressList.get(0);
                    LatLng latLng = new LatLng(address.getLatitude(),
                            address.getLongitude());
                    String addressLine;
                    // A max index of -1 means the address has no lines, so the query itself
                    // becomes the title.
                    if (address.getMaxAddressLineIndex() >= 0)
                        addressLine = address.getAddressLine(0);
                    else
                        addressLine = query;

                    // getAddressLine can still return null, in which case the query is used as the
                    // marker title.
                    if (addressLine != null) {
                        addMarker(latLng, addressLine);
                    } else {
                        addMarker(latLng, query);
                    }
                    animateCamera(latLng);
                } else {
                    Toast.makeText(this, "Can't Connect to Server", Toast.LENGTH_SHORT).show();
                }
                query_value = null;
            } else
                Toast.makeText(this, "Can't Connect to Server", Toast.LENGTH_SHORT).show();
        } else {
            isSearchRequested_Query = true;
            query_value = query;
        }
    }

    private void searchPlaceFromId(String PlaceId) {
        // Looks up a place id through the Places API and, on success, moves the camera to the
        // first result and marks it there, with a timeout of 50 seconds. details is cleared right
        // after the request so onConnected and onMapLoaded do not send it again.
        if (map != null) {
            isSearchRequested_PlaceId = false;
            if (mGoogleApiClient != null) {
                PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient, PlaceId);
                placeResult.setResultCallback((new ResultCallback<PlaceBuffer>() {
                    Place Search_Place;

                    @Override
                    public void onResult(@NonNull PlaceBuffer places) {
                        if (places.getStatus().isSuccess()) {
                            Search_Place = places.get(0);
                            LatLng search_Lat_Lng = Search_Place.getLatLng();
                            if (search_Lat_Lng != null) {
                                animateCamera(search_Lat_Lng);
                                addMarker(search_Lat_Lng, Search_Place.getName().toString());
                            }
                        }
                    }
                }), 50, TimeUnit.SECONDS);
                details = null;
            }
        } else
            isSearchRequested_PlaceId = true;
    }

    private void animateCamera(LatLng latLng) {
        // Moves the camera to the point over 2000 ms at zoom 18.3 with no tilt. It does nothing
        // without a map.
        if (map != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder().target(
                    latLng).zoom(18.3f).tilt(0).build();
            map.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition), 2000, null);
        }
    }

    private Location getLocation() {
        // Null whenever the service is not bound. mBound and locationService change together, so a
        // true mBound means the call below has a service to use.
        return mBound ? locationService.getLocation() : null;
    }

    private boolean checkApiClient() {
        // Shows Play services' own fix-up dialog for resolvable problems, using request code 9000
        // so the result reaches onActivityResult, and a toast otherwise. It is called from
        // onCreate, onStart and onResume, so an unresolved problem can show its dialog again on
        // each of them.
        boolean available = true;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, 9000).show();
            } else {
                Toast.makeText(this, "The Device is not supported", Toast.LENGTH_LONG).show();
            }
            available = false;
        }
        return available;
    }

    private synchronized void buildGoogleApiClient() {
        // One client serves location, Places lookups, sign-in (asking for email, id and profile)
        // and app indexing. This activity receives its connection callbacks.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestProfile()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(AppIndex.API)
                .build();
    }

    private void bindService() {
        // The intent is cached, but both branches bind in the same way. BIND_AUTO_CREATE creates
        // the service if it is not running yet.
        if (!mBound) {
            if (serviceIntent == null) {
                serviceIntent = new Intent(this, LocationService.class);
                bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else
                bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private TextView getTextView(String text) {
        // Builds the padded, centered black label that IconGenerator turns into a route's duration
        // bubble.
        TextView tv = new TextView(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        tv.setLayoutParams(params);
        tv.setText(text);
        tv.setPadding(5, 5, 5, 5);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.BLACK);
        return tv;
    }

    private void addGeofenceMarkers() {
        // Each landmark in URL_DATA.LANDMARKS gets a titled marker and an 800-metre circle.
        for (HashMap.Entry<String, LatLng> entry : URL_DATA.LANDMARKS.entrySet()) {
            addMarker(entry.getValue(), entry.getKey());
            addCircularRegion(entry.getValue());
        }
    }

    private void addEducationalAreaMarkers() {
        // Rebuilt on every call, so the list tracks only the markers from the latest call. Its
        // entries are null when there was no map.
        educationalAreaMarkers = new ArrayList<>();
        for (HashMap.Entry<String, LatLng> entry : URL_DATA.Educational_Area_List.entrySet()) {
            educationalAreaMarkers.add(addCustomMarker(entry.getValue(), entry.getKey(), R.drawable.ic_educational_area));
        }
    }

    private void addAccidentProneAreaMarkers() {
        accidentProneAreaMarkers = new ArrayList<>();
        for (HashMap.Entry<String, LatLng> entry : URL_DATA.AccidentProne_Area_List.entrySet()) {
            accidentProneAreaMarkers.add(addCustomMarker(entry.getValue(), entry.getKey(), R.drawable.ic_accident_prone_area));
        }
    }

    private void removeEducationalMarkers() {
        // Takes the markers off the map but leaves them in the list until the next add replaces
        // it.
        if (educationalAreaMarkers != null && !educationalAreaMarkers.isEmpty())
            for (Marker marker : educationalAreaMarkers) {
                marker.remove();
            }
    }

    private void removeAccidentProneAreaMarkers() {
        if (accidentProneAreaMarkers != null && !accidentProneAreaMarkers.isEmpty())
            for (Marker marker : accidentProneAreaMarkers) {
                marker.remove();
            }
    }

    private void accidentProneArea() {
        // Called for the MainActivity extra. With a map and the flag false, the markers are added
        // but the flag stays false. Without a map, only the flag is set, and onMapLoaded adds the
        // markers later.
        if (map != null) {
            if (!getEducationAccidentProneValue("org.telvonor.ims2.IS_ACCIDENT_PRONE_AREA_SHOWN"))
                addAccidentProneAreaMarkers();
        } else
            setEducationAccidentProneArea("org.telvonor.ims2.IS_ACCIDENT_PRONE_AREA_SHOWN", true);
    }

    private void educationalArea() {
        // Same as accidentProneArea, but for the educational overlay and its flag.
        if (map != null) {
            if (!getEducationAccidentProneValue("org.telvonor.ims2.IS_EDUCATIONAL_AREA_SHOWN"))
                addEducationalAreaMarkers();
        } else
            setEducationAccidentProneArea("org.telvonor.ims2.IS_EDUCATIONAL_AREA_SHOWN", true);
    }

    private boolean logout() {
        // Marks the user as logged out and blanks the profile, contact, vehicle, picture and
        // login-type entries. Everything is written in one commit, whose result decides whether
        // the drawer moves to LoginActivity.
        manager.InitializeEditor();
        manager.putBoolean("org.telvonor.ims2.ALREADY_LOGGED_IN", false);
        manager.putBoolean("org.telvonor.ims2.IsCacheValid", false);
        manager.putString("org.telvonor.ims2.Username", "");
        manager.putString("org.telvonor.ims2.EmailId", "");
        manager.putString("org.telvonor.ims2.Phone_Number", "");
        manager.putString("org.telvonor.ims2.Address", "");
        manager.putString("org.telvonor.ims2.Emergency_Contact_Number1", "");
        manager.putString("org.telvonor.ims2.Emergency_Contact_Number2", "");
        manager.putString("org.telvonor.ims2.Emergency_Contact_Number3", "");
        manager.putString("org.telvonor.ims2.Emergency_Contact_Number4", "");
        manager.putString("org.telvonor.ims2.Emergency_Contact_Number5", "");
        manager.putString("org.telvonor.ims2.Reg_Number", "");
        manager.putString("org.telvonor.ims2.DL_Number", "");
        manager.putString("org.telvonor.ims2.PROFILE_PIC_KEY", "");
        manager.putString("org.telvonor.ims2.PROFILE_PIC_PATH_KEY", "");
        manager.putString("org.telvonor.ims2.LoginType_ID_KEY", "");
        return manager.commit();
    }

    private void logoutFromFacebook() {
        // Logs out through the Facebook SDK only when both a current access token and a current
        // profile are present.
        if (AccessToken.getCurrentAccessToken() != null) {
            if (Profile.getCurrentProfile() != null) {
                LoginManager.getInstance().logOut();
            }
        }
    }

    private boolean logoutFromGoogle() {
        // Sign-out completes through a callback, so the value returned is whatever the field held
        // at the moment of the call. The callback sets the field later.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    result_GooglePlusLogout = status.isSuccess();
                }
            });
        }
        return result_GooglePlusLogout;
    }

    private boolean setMode(String mode) {
        // Saves the travel mode string that the drawer picked, or the "driving" default set in
        // onCreate.
        manager.InitializeEditor();
        manager.putString("org.telvonor.ims2.TRAVEL_MODE", mode);
        return manager.commit();
    }

    private boolean setMapType(int type) {
        // Saves a GoogleMap map type constant, which getMapType reads when the next map becomes
        // ready.
        manager.InitializeEditor();
        manager.putInt("org.telvonor.ims2.MAP_TYPE", type);
        return manager.commit();
    }

    private int getMapType() {
        int type = manager.getInt("org.telvonor.ims2.MAP_TYPE");
        // A stored 0 is read as hybrid. Since MAP_TYPE_NONE is 0, the value for no map is never
        // returned.
        return (type == 0) ? GoogleMap.MAP_TYPE_HYBRID : type;
    }

    private boolean getEducationAccidentProneValue(String key) {
        // Reads an overlay flag that setEducationAccidentProneArea saved.
        return manager.getBoolean(key);
    }

    /**
     * An inner class, so it reaches the activity's latest dialog views, mBound and locationService
     * directly.
     */
    class MyCounter extends CountDownTimer {
        public MyCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tvSosDialog.setText(getString(R.string.Text_SosDialogTimerFinished));
            if (mBound) {
                Toast.makeText(NavigationActivity.this, " Message Sent .", Toast.LENGTH_SHORT).show();
                locationService.sos();
            } else {
                Toast.makeText(NavigationActivity.this, "Unable To Send Message.", Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            long min = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
            long sec = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60;
            tvSosDialog.setText(getString(R.string.Text_SosDialogTimer, min, sec));
        }
    }
}
