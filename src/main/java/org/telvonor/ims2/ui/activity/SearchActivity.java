/*
 * Runs a place-search screen in which typed text is passed as a filter to
 * SearchAutoCompleteAdapter, whose suggestions fill the ListView. Picking a suggestion, pressing
 * the keyboard search action, or going back each starts NavigationActivity with a bundle under the
 * "org.telvonor.ims2.SearchActivity" extra and a flag marking the launch as coming from here.
 * Speech recognition can also fill the field; the mic button or a mic flag in the launching intent
 * starts it, and onActivityResult receives the result under request code 35. A Play services
 * client is built only after checkApiClient passes, connected in onCreate or onStart, dropped in
 * onStop, and handed to the adapter in onConnected. While the activity is started, a local
 * broadcast receiver turns received latitude and longitude strings into search bounds for the
 * adapter.
 */
package org.telvonor.ims2.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Locale;

import org.telvonor.ims2.R;
import org.telvonor.ims2.adapter.SearchAutoCompleteAdapter;
import org.telvonor.ims2.constants.Boolean_Key;
import org.telvonor.ims2.helperClasses.HelperMethods;
import org.telvonor.ims2.model.LocationDetails;

/**
 * Activity With EditText AutoComplete View and a ListView to show Suggestion List
 */

public class SearchActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private EditText mAutocompleteSearchView;//EditText View with Autocomplete capabilities
    private SearchAutoCompleteAdapter mSearchAdapter;//Adapter to Handle calls To Google API
    /**
     * Back, clear and mic buttons; clear and mic share one slot, and exactly one of them is shown
     * at a time.
     */
    private ImageView btnClear, btnBack, btnMic;
    /**
     * Records whether the clear button currently replaces the mic, so the text watcher swaps
     * buttons and empties the list only when the text moves between blank and non-blank, not on
     * every keystroke.
     */
    private boolean isBtnCLearVisible;
    @Nullable
    private GoogleApiClient mGoogleApiClient;
    /**
     * True once Play services passed the check and a client was built in the current start cycle;
     * onStop resets it so the next onStart checks again and builds a new client.
     */
    private boolean mCheckGoogleApiClient;
    private ListView lv;
    private LocationDetails details;//Selected LocationDetais Model
    /**
     * Set only by locationReceiver, and the same value is pushed into the adapter at once.
     */
    private LatLngBounds bounds;//Current Location Bounds


    /**
     * Wires every view listener and reads the launch intent; the Play services client may still be
     * connecting when the user starts typing, and the adapter gets it later in onConnected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same animation pair is applied again in onPause, so the slide plays both when
        // entering and when leaving.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        setContentView(R.layout.activity_search);

        //check and connect to Google API Client
        if (checkApiClient()) {
            mCheckGoogleApiClient = true;
            // Setting the flag first stops onStart, which runs right after onCreate, from building
            // a second client.
            buildGoogleApiClient();
            if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            }
        }

        //Initialize and Assign Class variables
        mAutocompleteSearchView = findViewById(R.id.search_place);
        btnBack = findViewById(R.id.btnBack);
        btnClear = findViewById(R.id.clear);
        btnMic = findViewById(R.id.mic);
        lv = findViewById(R.id.search_listivew);
        details = new LocationDetails();
        // The adapter exists before any client or bounds do, so filtering can start at once and
        // onConnected and locationReceiver fill those in later.
        mSearchAdapter = new SearchAutoCompleteAdapter(this, R.layout.item_searchsuggestion);
        lv.setAdapter(mSearchAdapter);

        //Add textChangedListener to handle Search events fetching Autocomplete
        mAutocompleteSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Judges the trimmed field content, but filters with the raw sequence. Typing "a" into
            // a blank field shows clear, hides mic, empties the list and filters "a"; typing "ab"
            // next only filters "ab"; reducing the text to "  " swaps back to mic and empties the
            // list with no filter call.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //Check if the Search string is Empty  or Not
                if (mAutocompleteSearchView.getText().toString().trim().isEmpty()) {
                    //Hide Close Button and Show Mic
                    if (isBtnCLearVisible) {
                        isBtnCLearVisible = false;
                        btnClear.setVisibility(View.GONE);
                        btnMic.setVisibility(View.VISIBLE);
                        if (mSearchAdapter != null) {
                            mSearchAdapter.clear();
                        }
                    }
                } else {
                    //show Close Button and Hide mic and Fetch Autocomplete from GoogleSearch API
                    if (!isBtnCLearVisible) {
                        btnClear.setVisibility(View.VISIBLE);
                        btnMic.setVisibility(View.GONE);
                        isBtnCLearVisible = true;
                        if (mSearchAdapter != null) {
                            mSearchAdapter.clear();
                        }

                    }
                    if (mSearchAdapter != null) {
                        // The adapter's filter replaces the list contents asynchronously; this
                        // call only starts it.
                        mSearchAdapter.getFilter().filter(charSequence);

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        //Show Close Button and hide Mic when Focus has Changed
        mAutocompleteSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // This shows the clear button without setting isBtnCLearVisible, so the next
                // non-blank change still runs the first-show branch and empties the list once
                // before filtering.
                if (hasFocus) {
                    btnClear.setVisibility(View.VISIBLE);
                    btnMic.setVisibility(View.GONE);
                    // The keyboard is raised only for an empty field; this check does not trim, so
                    // text made of spaces does not raise it.
                    if (mAutocompleteSearchView.getText().toString().isEmpty()) {
                        InputMethodManager in = (InputMethodManager) getSystemService(Context
                                .INPUT_METHOD_SERVICE);
                        in.showSoftInput(view, 0);

                    }
                }
            }
        });

        //On Search button on Keyboard pressed Either Open NavigationActivity with LocationDetails
        //ofMost Apt Search REsult or with Query
        mAutocompleteSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Consumes only IME_ACTION_SEARCH; any other action returns false so the widget's
            // default handling still runs.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //Hide Soft Input Method
                    InputMethodManager in = (InputMethodManager) getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(getWindow().getDecorView().
                            getRootView().getWindowToken(), 0);
                    //Get the First result List
                    ArrayList<LocationDetails> mResults = mSearchAdapter.getPredictions();
                    // When the adapter holds predictions, the first one is sent as the chosen
                    // place; otherwise the raw typed text is sent under the query key so
                    // NavigationActivity can search for it.
                    if (mResults != null) {
                        Bundle args = new Bundle();
                        //Put bundle argument with Extra of 0th Index location details Parcelable
                        args.putParcelable("org.telvonor.ims2.locationDetails", mResults.get(0));
                        Intent NavIntent = new Intent(SearchActivity.this, NavigationActivity.class);
                        // NO_HISTORY keeps NavigationActivity off the back stack once it is left,
                        // and EXCLUDE_FROM_RECENTS keeps it out of the recent-tasks list; every
                        // launch in this class sets both.
                        NavIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        NavIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        NavIntent.putExtra("org.telvonor.ims2.SearchActivity", args);
                        // Every launch in this class sets this flag, so NavigationActivity can
                        // tell that the bundle under the "SearchActivity" extra came from here.
                        NavIntent.putExtra("org.telvonor.ims2.IS_SEARCH_ACTIVITY_KEY", true);
                        startActivity(NavIntent);
                    } else {
                        //If no locations are fetched them just Search and try to fetch location
                        //having the Query
                        String query = mAutocompleteSearchView.getText().toString();
                        // Spaces are stripped before the emptiness check, so "   " launches
                        // nothing, yet the action still counts as handled and the keyboard is
                        // already hidden.
                        if (!query.replaceAll(" ", "").trim().isEmpty()) {
                            Bundle args = new Bundle();
                            args.putString("org.telvonor.ims2.QUERY",
                                    query);
                            Intent NavIntent = new Intent(SearchActivity.this, NavigationActivity
                                    .class);
                            NavIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            NavIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            NavIntent.putExtra("org.telvonor.ims2.SearchActivity", args);
                            NavIntent.putExtra("org.telvonor.ims2.IS_SEARCH_ACTIVITY_KEY", true);
                            startActivity(NavIntent);
                        }
                    }
                    handled = true;
                }
                return handled;
            }
        });


        //Check for Intent Either of Back Button Press or Voice/Mic Input
        if (getIntent() != null) {
            //Get Bundle from NavigationActivity
            Bundle ToSearchActivity = getIntent().getBundleExtra("org.telvonor.ims2.NavigationActivity");
            //Check for InTent confirming if Mic pressed from Navigation Activity or not
            boolean IsMicIntent = getIntent().getBooleanExtra("org.telvonor.ims2.MIC_INTENT_KEY", false);
            //Check for InTent confirming if Back pressed from Navigation Activity or not
            boolean queryBack = ToSearchActivity.getBoolean("org.telvonor.ims2.QUERYBACK");
            // if MIc pressed then open new Intent
            if (IsMicIntent) {
                // Started when NavigationActivity asks for voice input. The request uses the
                // free-form model and the device locale, as the mic button's request does.
                Intent intent = new Intent
                        (RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Please Provide Search Location");
                try {
                    // Request code 35 is the only case onActivityResult handles;
                    // ActivityNotFoundException means no speech recognizer is installed, and the
                    // user only sees a toast.
                    startActivityForResult(intent, 35);
                } catch (ActivityNotFoundException av) {
                    Toast.makeText(getApplicationContext(), "Voice Input Not Supported",
                            Toast.LENGTH_SHORT).show();
                }

            }
            // Restores the query from an earlier search when NavigationActivity sends the user
            // back; "Search" is used if the bundle lacks the query key.
            if (queryBack) {
                //If Back Pressed then show and search the last Search Query
                String query = ToSearchActivity.getString("org.telvonor.ims2.QUERY",
                        "Search");
                // setText also fires the text watcher, which swaps the buttons for a non-blank
                // query before the explicit filter below runs.
                mAutocompleteSearchView.setText(query);
                // Puts the cursor after the last character so further typing extends the restored
                // query.
                mAutocompleteSearchView.setSelection(query.length());
                if (mSearchAdapter != null) {
                    mSearchAdapter.getFilter().filter(query);
                }
            }
        }

        //When Listview Entry is Selected
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The clicked row's position indexes the adapter's current items; the selection is
            // kept in details and sent as a parcelable.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //Get the Locationdetails with respect to positionSelected
                details = mSearchAdapter.getItem(position);
                //Open up New NavigationActivity with Selected LocationDetails
                Bundle args = new Bundle();
                args.putParcelable("org.telvonor.ims2.locationDetails",
                        details);
                Intent NavIntent = new Intent(SearchActivity.this, NavigationActivity
                        .class);
                NavIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                NavIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                NavIntent.putExtra("org.telvonor.ims2.SearchActivity", args);
                NavIntent.putExtra("org.telvonor.ims2.IS_SEARCH_ACTIVITY_KEY", true);
                startActivity(NavIntent);
            }
        });

        //Handle Mic Search Input
        btnMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the same recognition request as the mic-flag path in onCreate, so both
                // deliver text through onActivityResult.
                Intent intent = new Intent
                        (RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Please Provide Search Location");
                try {
                    startActivityForResult(intent, 35);
                } catch (ActivityNotFoundException av) {
                    Toast.makeText(getApplicationContext(), "Voice Input Not Supported",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        //Clear Search SearchResults
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the watcher, which empties the list only when
                // isBtnCLearVisible is true; the explicit clear below also covers the case where
                // focus showed the clear button without setting that flag.
                mAutocompleteSearchView.setText("");
                if (mSearchAdapter != null) {
                    mSearchAdapter.clear();
                }

            }
        });

        //Back to Navigation Activity
        btnBack.setOnClickListener(new View.OnClickListener() {
            // Does the same as onBackPressed, so both ways back send NavigationActivity the same
            // bundle.
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                // NavigationActivity reads this key to tell that the return came from the back
                // action rather than from a search result.
                args.putBoolean("org.telvonor.ims2.BtnBack", Boolean_Key.IsBtnBack);
                Intent NavIntent = new Intent(SearchActivity.this, NavigationActivity.class);
                NavIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                NavIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // Only the two back paths add PREVIOUS_IS_TOP, which makes the system treat the
                // previous activity, not this one, as top when delivering the intent.
                NavIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                NavIntent.putExtra("org.telvonor.ims2.SearchActivity", args);
                NavIntent.putExtra("org.telvonor.ims2.IS_SEARCH_ACTIVITY_KEY", true);
                startActivity(NavIntent);

            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the same transition pair as onCreate on the way out.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

    }

    @Override
    //Register receiver with Intent to get the User Lat Lng Location
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so bounds update only while the activity is
        // started; the same receiver instance is used for both calls.
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, new IntentFilter
                ("org.telvonor.ims2.Action_ReceiveLocationDetails"));
        // Skipped right after onCreate, whose client already exists; after an onStop the flag is
        // false, so Play services is checked again.
        if (!mCheckGoogleApiClient) {
            if (checkApiClient()) {
                mCheckGoogleApiClient = true;
                buildGoogleApiClient();
            }

        }

        // Also covers the client built in onCreate; a client that is already connected is left
        // alone.
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        //Unregister Receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        mCheckGoogleApiClient = false;
        // The client is disconnected and dropped even while it is still connecting, and the flag is
        // always reset here, so the next onStart asks for Play services again and builds a fresh
        // client.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }
    }

    //Recieve Bounds about User Lat Lng
    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        // A missing key falls back to the sentinel string, and bounds are rebuilt only when both
        // coordinates are present; both strings must then parse as decimal numbers.
        @Override
        public void onReceive(Context context, @NonNull Intent intent) {
            Bundle args = intent.getExtras();
            String latitude = args.getString("org.telvonor.ims2.LATITUDE_AVAILABLE_KEY",
                    "org.telvonor.ims2.KEY_UNAVAILABLE");
            String longitude = args.getString("org.telvonor.ims2.LONGITUDE_AVAILABLE_KEY",
                    "org.telvonor.ims2.KEY_UNAVAILABLE");
            if (latitude.trim().compareTo("org.telvonor.ims2.KEY_UNAVAILABLE") != 0 && longitude
                    .trim().compareTo("org.telvonor.ims2.KEY_UNAVAILABLE") != 0) {
                // The received point and a distance of 80000.0 go to
                // HelperMethods.convertToBounds, and the adapter gets the result for later
                // filtering.
                bounds = HelperMethods.convertToBounds(new LatLng(Double.valueOf(latitude),
                        Double.valueOf(longitude)), 80000.0);//80 Km
                mSearchAdapter.setBounds(bounds);

            }
        }
    };

    /**
     * Acts only on request code 35 with RESULT_OK; a cancelled recognition or any other request
     * code leaves the field unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            //Response Related to mic Input
            case 35: {
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> result = data.getStringArrayListExtra
                            (RecognizerIntent.EXTRA_RESULTS);
                    // Only the first recognized alternative is used; setting it as the text fires
                    // the text watcher, which swaps the buttons and starts the filter, so no
                    // explicit filter call is needed here.
                    String spokenText = result.get(0);
                    if (!spokenText.isEmpty()) {
                        mAutocompleteSearchView.setText(spokenText);
                        mAutocompleteSearchView.setSelection(spokenText.length());
                    }

                }
            }
        }
    }

    /**
     * Runs after connect() succeeds on the client built in buildGoogleApiClient; only then does
     * the adapter get a client, and the list is given the adapter again.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        //set GoogleApiClient
        mSearchAdapter.setGoogleApiClient(mGoogleApiClient);
        //set Searcjh Adapter
        lv.setAdapter(mSearchAdapter);
    }

    /**
     * No reconnect is attempted here; the adapter keeps the client it was given.
     */
    @Override
    public void onConnectionSuspended(int i) {
        //Nothing
    }

    /**
     * Failures are ignored; the adapter simply never receives a client for this start cycle.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        //Nothing
    }

    /**
     * Does not call super, so the back key does not finish this activity; it starts
     * NavigationActivity with the same bundle and flags as the back button.
     */
    @Override
    //Handle back press same as back button action
    public void onBackPressed() {
        Bundle args = new Bundle();
        args.putBoolean("org.telvonor.ims2.BtnBack", Boolean_Key.IsBtnBack);
        Intent NavIntent = new Intent(SearchActivity.this, NavigationActivity.class);
        NavIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        NavIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        NavIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        NavIntent.putExtra("org.telvonor.ims2.SearchActivity", args);
        NavIntent.putExtra("org.telvonor.ims2.IS_SEARCH_ACTIVITY_KEY", true);
        startActivity(NavIntent);
    }

    //Check For GooglePlay Service
    private boolean checkApiClient() {
        // Returns true only for ConnectionResult.SUCCESS. A resolvable error shows the Play
        // services dialog with request code 9000, which onActivityResult has no case for, and any
        // other error shows a toast. On false the caller builds no client, and the check runs
        // again on the next start.
        boolean isServiceAvailable = true;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        9000).show();
            } else {
                Toast.makeText(this, "The Device is not supported",
                        Toast.LENGTH_LONG).show();
            }
            isServiceAvailable = false;
        }
        return isServiceAvailable;
    }

    // Build the Play services client for use by the Fused Location Provider and the
    // Places services. Use the addApi() method to request the Google Places API and
    // the Fused Location Provider.
    private synchronized void buildGoogleApiClient() {
        // Registers this activity for both connection callbacks, so onConnected and
        // onConnectionFailed above receive this client's events; connect() is called separately by
        // onCreate and onStart.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(AppIndex.API).addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();
    }
}
