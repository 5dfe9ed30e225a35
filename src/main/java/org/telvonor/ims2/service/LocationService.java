/*
 * Gathers location from the fused provider of Google Play services and from the platform network
 * and GPS providers, and turns each fused fix into a reverse-geocoding request to
 * BroadcastAddress, whose local broadcast reply fills the address fields. Each fused fix also
 * rebroadcasts the best available coordinates locally. Bound clients reach the service through
 * LocationBinder to read locations or the address, to call sos() to text a help message, or to
 * call sendMulti() to share it; without a known address the request is flagged and finished by a
 * later onLocationChanged. Fused updates and geofences start only after the client connected in
 * onStartCommand reaches onConnected.
 */
package org.telvonor.ims2.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;

import org.telvonor.ims2.geofencing.GeofencingTrigger;
import org.telvonor.ims2.helperClasses.PreferenceManager;
import org.telvonor.ims2.ui.activity.MainActivity;

/**
 * Acts as its own fused LocationListener and Play services connection callback, so onConnected and
 * onLocationChanged below are where fused updates start and arrive.
 */
@SuppressWarnings("FieldCanBeLocal")
public class LocationService extends Service implements SensorEventListener, LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    /**
     * Filled from preferences by getDetails() just before each SMS batch, so a changed contact
     * takes effect on the next send.
     */
    private String userEmergencyContactNum1, userEmergencyContactNum2,
            userEmergencyContactNum3, userEmergencyContactNum4, userEmergencyContactNum5;

    /**
     * Fixed recipients that sendSms texts first, ahead of the user's contacts.
     */
    private static final String DISTRICT_HOSPITAL = "5550100003";
    private static final String AMBULANCE = "5550100002";
    private static final String POLICE_CONTROL_ROOM = "5550100001";

    /**
     * Static, so the pair is shared by every instance; oldTimeStamp marks when a pending request
     * began and newTimeStamp is compared with it for the 30 s fallback.
     */
    private static long oldTimeStamp, newTimeStamp;

    /**
     * addressRequested marks an sos() or sendMulti() call waiting for an address, shareRequested
     * tells which of the two it was, and addressAvailable is set only by addressReceiver.
     */
    private boolean isSensorRegistered, addressRequested, addressAvailable, shareRequested;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Kept apart per source; getLocation() chooses among them in the order current, network, GPS,
     * last known.
     */
    private Location mLastKnownLocation, mCurrentLocation, mNetworkLocation, mGpsLocation;
    /**
     * Shared buffer for outgoing help text; each send path appends to it and clears it with
     * setLength(0) once the text has been used.
     */
    private StringBuilder helpMessage = new StringBuilder();
    private LocationRequest mLocationRequest;
    private android.location.LocationListener networkLocationListener, gpsLocationListener;

    private final IBinder mBinder = new LocationBinder();
    /**
     * Sentinel meaning no address; addressReceiver compares each reply against it to set
     * addressAvailable.
     */
    private String address = "org.telvonor.ims2.KEY_UNAVAILABLE";
    private PreferenceManager manager;

    private final BroadcastReceiver addressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();

            // A reply without the key falls back to the sentinel, which turns addressAvailable
            // false.
            address = bundle.getString("org.telvonor.ims2.ADDRESS_AVAILABLE_KEY", "org.telvonor.ims2.KEY_UNAVAILABLE");

            // Any string other than the sentinel after trimming counts as an address; the stored
            // address keeps its untrimmed form, including the trailing space BroadcastAddress
            // leaves after each line.
            addressAvailable = address.trim().compareTo("org.telvonor.ims2.KEY_UNAVAILABLE") != 0;
        }
    };

    //to listen to broadcast from the address service

    @Override
    public void onCreate() {
        super.onCreate();


        // Registered before any location source starts, so address replies are caught from the
        // first fix; it is unregistered in onTaskRemoved and onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver
                (addressReceiver, new IntentFilter("org.telvonor.ims2.Action_ReceiveAddressDetails"));

        mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer nothing is registered, and the flag stops onTaskRemoved and
        // onDestroy from unregistering.
        if( mSensor == null)
        {
            isSensorRegistered = false;
        }
        else{
            // SENSOR_DELAY_FASTEST asks for events at the highest rate the sensor allows.
            mSensorManager.registerListener(this,
                    mSensor,
                    SensorManager.SENSOR_DELAY_FASTEST);
            isSensorRegistered = true;
        }
        // The client and the fused request are prepared here but used only once the client
        // connects, while the two platform providers start delivering right away.
        buildGoogleApiClient();
        createFusedLocationRequest();
        networkLocationProvider();
        gpsLocationProvider();
        // Read only by getDetails(), at the moment an SMS batch goes out.
        manager = new PreferenceManager(getBaseContext());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Hands out this instance, so bound clients call its public methods directly.
        return mBinder;
    }

    @Override
    public void unbindService(ServiceConnection conn) {

        super.unbindService(conn);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A started service is given the connection here; onConnected then starts fused updates
        // and geofences.
        if( !mGoogleApiClient.isConnected() ){
            mGoogleApiClient.connect();
        }

        /* Restart the service and redeliver the last intent if it gets killed */

        return START_REDELIVER_INTENT;
    }

    /**
     * Called by the fused provider about every 3 s. BroadcastAddress broadcasts only non-blank
     * results, so a failed lookup leaves the previous address and addressAvailable in place.
     */
    @Override
    public void onLocationChanged(Location location) {

        mCurrentLocation = location;

        // The lookup runs on the IntentService worker and its reply reaches addressReceiver later,
        // so the checks below see the address from an earlier fix.
        startAddressService( location);

        // Completes a request left pending by sos() or sendMulti() once an address has arrived,
        // by SMS or through the share chooser, as it was asked for.
        if( addressRequested && addressAvailable && shareRequested) {
            // sendMulti() clears addressRequested, so the share opens once; shareRequested stays
            // true until the next sos() resets it.
            sendMulti();
        }
        else if( addressRequested && addressAvailable) {

            addressRequested = false;

            helpMessage.append("I need help, please call me and my current location is - ");

            helpMessage.append(address);

            sendSms(helpMessage);
        }
        else if(addressRequested && !addressAvailable && !shareRequested){

            // Elapsed realtime counts from boot and is not moved by wall-clock changes.
            newTimeStamp = SystemClock.elapsedRealtime();

            // With no address 30000 ms (30 s) after the request was stamped, raw coordinates are
            // sent instead; a pending share waits for the address.
            if((newTimeStamp-oldTimeStamp)>30000)
            {
                addressRequested = false;

                helpMessage.append("I need help, please call me and my current location is - ");
                // getLocation() prefers mCurrentLocation, which was set from this fix above, so it
                // is not null here.
                helpMessage.append("Latitude - ").append(String.valueOf(getLocation().getLatitude()));
                helpMessage.append(",  Longitude - ").append(String.valueOf(getLocation().getLongitude()));

                sendSms(helpMessage);

                oldTimeStamp = newTimeStamp;
            }

        }

        // Runs for every fix, after any pending request has been handled.
        broadcastLocation();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The geofence list is filled before addGeofences(), and the last fix is read here because
        // it comes from the connected client.
        GeofencingTrigger geofencingTrigger = new GeofencingTrigger( this, mGoogleApiClient);
        geofencingTrigger.populateGeofenceList();
        lastKnownLocation();
        startLocationUpdates();
        geofencingTrigger.addGeofences();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onDestroy() {

        // Updates can only be removed through a connected client.
        if( mGoogleApiClient.isConnected()){
            stopLocationUpdates();
            mGoogleApiClient.disconnect();
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(addressReceiver);

        if( isSensorRegistered )
        {
            mSensorManager.unregisterListener(this, mSensor);
        }

        // A platform listener stays null when its setup threw before creating it, or, for the
        // network one, when that provider was off.
        LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if( networkLocationListener != null ){
            mLocationManager.removeUpdates(networkLocationListener);
        }
        if( gpsLocationListener != null ){
            mLocationManager.removeUpdates(gpsLocationListener);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Runs when the app's task is removed; it releases the receiver and sensor and cancels all
        // of this app's notifications before stopping.
        super.onTaskRemoved(rootIntent);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(addressReceiver);

        if( isSensorRegistered )
        {
            mSensorManager.unregisterListener(this, mSensor);
        }

        try
        {
            // Wrapped so that a failure here still lets stopSelf() run.
            removeNotification();

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        stopSelf();
    }

    private void removeNotification(){
        NotificationManager notificationManager
                = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    private synchronized void buildGoogleApiClient(){
        // Registers this service for connection results and adds the location and Places APIs;
        // connect() is called later in onStartCommand.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();
    }

    private void createFusedLocationRequest(){
        mLocationRequest = LocationRequest.create();
        // Asks for a fix every 3000 ms but accepts one as often as every 1000 ms when available;
        // high accuracy allows GPS to be used.
        mLocationRequest.setInterval(3000L);
        mLocationRequest.setFastestInterval(1000L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    }
    private void startLocationUpdates(){

        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

    }

    private void stopLocationUpdates(){
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    private void lastKnownLocation(){
        mLastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }

    private void networkLocationProvider(){
        // Any exception, such as a SecurityException when location permission is missing, is
        // logged and leaves the network source unset.
        try{
        // The minimum time (in milliseconds) the system will wait until checking if the location has changed
        int mMinTimeBwUpdates = 3000;
        // The minimum distance (in meters) traveled until you will be notified of location changes
        float mMinDistanceChangeForUpdates = 1.0f;

        // Declaring a Location Manager

            LocationManager mLocationManager;
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isNetworkEnabled = mLocationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isNetworkEnabled) {
            networkLocationListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    mNetworkLocation = location;
                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {

                }
                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            };
            mLocationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    mMinTimeBwUpdates,
                    mMinDistanceChangeForUpdates, networkLocationListener);
            // Seeds the field with the provider's cached fix so getLocation() has something before
            // the first update; it may still be null.
            mNetworkLocation = mLocationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }}catch (Exception ex){
            Log.d("life","NetworkProviderError");
            ex.printStackTrace();
        }
    }

    private void gpsLocationProvider(){
        try {

            LocationManager mLocationManager;
            mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            boolean isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // Unlike the network listener, this one is created even when GPS is off, so onDestroy
            // removes it whenever setup got this far.
            gpsLocationListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    mGpsLocation = location;
                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {

                }

                @Override
                public void onProviderEnabled(String s) {

                }

                @Override
                public void onProviderDisabled(String s) {

                }
            };
            if (isGPSEnabled) {
                mLocationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        3000,
                        1.0f, gpsLocationListener);
                mGpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            }
        }catch (Exception e){
            Log.d("life","GpsError");
            e.printStackTrace();
        }
    }

    public Location getCurrentLocation() {
        return mCurrentLocation;
    }

    public Location getLastKnownLocation(){
        return mLastKnownLocation;
    }

    public Location getNetworkLocation() {
        return mNetworkLocation;
    }

    public Location getGpsLocation() {
        return mGpsLocation;
    }

    /**
     * Each of these checks reports whether its source has delivered a fix yet.
     */
    public Boolean isCurrentLocationAvailable(){
        return !(mCurrentLocation == null);
    }

    public Boolean isLastKnownLocationAvailable(){
        return !(mLastKnownLocation == null);
    }

    public Boolean isNetworkLocationAvailable(){
        return !(mNetworkLocation == null);
    }

    public  Boolean isGpsLocationAvailable(){
        return !(mGpsLocation == null);
    }

    public Boolean isAddressAvailable(){

        return addressAvailable;
    }

    public String getAddress() {
        // Callers get an empty string, not the sentinel, while no address has arrived.
        return addressAvailable? address:"";
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Coordinates travel as strings, matching the getString reads in BroadcastAddress; each
     * startService call queues one more lookup on that service's single worker thread.
     */
    private void startAddressService(Location location){

        Intent addressService = new Intent(LocationService.this, BroadcastAddress.class);

        Bundle locationData = new Bundle();

        locationData.putString("latitude", String.valueOf(location.getLatitude()));
        locationData.putString("longitude", String.valueOf(location.getLongitude()));

        addressService.putExtras(locationData);

        startService(addressService);
    }

    private void broadcastLocation(){

        // Uses the fallback order of getLocation(), so a broadcast goes out whenever any source
        // has a fix.
        Location location = getLocation();

        if(location!=null) {

            Intent locationIntent = new Intent("org.telvonor.ims2.Action_ReceiveLocationDetails");

            Bundle bundle = new Bundle();

            bundle.putString("org.telvonor.ims2.LATITUDE_AVAILABLE_KEY", String.valueOf(location.getLatitude()));
            bundle.putString("org.telvonor.ims2.LONGITUDE_AVAILABLE_KEY", String.valueOf(location.getLongitude()));

            locationIntent.putExtras(bundle);

            LocalBroadcastManager.getInstance(this).sendBroadcast(locationIntent);
        }
    }

    /**
     * With a known address it texts at once; otherwise it stamps the request so onLocationChanged
     * sends with the address once it arrives, or with raw coordinates after 30 s. Setting
     * shareRequested false turns a pending share into an SMS.
     */
    public void sos(){

        if( addressAvailable ){
            addressRequested = false;
            helpMessage.append("I need help, please call me and my current location is - ");
            helpMessage.append(address);
            sendSms(helpMessage);
        }else{
            addressRequested = true;
            shareRequested = false;
            oldTimeStamp = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Without an address it flags a pending share, which onLocationChanged completes once an
     * address arrives, with no timeout fallback.
     */
    public void sendMulti(){

        if( addressAvailable ){
            addressRequested = false;
            helpMessage.append("I need help, please call me and my current location is - ");
            helpMessage.append(address);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, helpMessage.toString());
            sendIntent.setType("text/plain");
            // A service has no activity task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The text was already copied into the intent by toString(), so clearing the buffer
            // here does not affect what is shared.
            helpMessage.setLength(0);
            startActivity(sendIntent);
        }
        else{
            addressRequested = true;
            shareRequested = true;
            oldTimeStamp = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Sends to the three fixed numbers, then the five stored contacts, each from a fresh copy of
     * the buffer, which is cleared only after all eight sends.
     */
    private void sendSms(StringBuilder message){
        getDetails();
        sendTextMessage(POLICE_CONTROL_ROOM, message.toString());
        sendTextMessage(AMBULANCE, message.toString());
        sendTextMessage(DISTRICT_HOSPITAL, message.toString());
        sendTextMessage(userEmergencyContactNum1, message.toString());
        sendTextMessage(userEmergencyContactNum2, message.toString());
        sendTextMessage(userEmergencyContactNum3, message.toString());
        sendTextMessage(userEmergencyContactNum4, message.toString());
        sendTextMessage(userEmergencyContactNum5, message.toString());

        helpMessage.setLength(0);
    }

    private void sendTextMessage(String phoneNumber, String message){

        SmsManager smsManager = SmsManager.getDefault();           //SMS Part

        new Intent(LocationService.this, MainActivity.class);

        // An empty number is skipped, so an empty contact slot sends nothing.
        if(!phoneNumber.isEmpty()) {
            // A message longer than one SMS is sent in parts, so it still goes; null sent and
            // delivery intents mean no send status is reported back.
            if (SmsMessage.calculateLength(message, false)[0] > 1) {
                smsManager.sendMultipartTextMessage(phoneNumber, null, smsManager.divideMessage(message), null, null);
            } else {
                smsManager.sendTextMessage(phoneNumber, null, message, null, null);
            }
        }
    }

    /**
     * Reloads all five contact numbers on every call rather than caching them.
     */
    private void getDetails() {

        userEmergencyContactNum1 = manager.getString("org.telvonor.ims2.Emergency_Contact_Number1");
        userEmergencyContactNum2 = manager.getString("org.telvonor.ims2.Emergency_Contact_Number2");
        userEmergencyContactNum3 = manager.getString("org.telvonor.ims2.Emergency_Contact_Number3");
        userEmergencyContactNum4 = manager.getString("org.telvonor.ims2.Emergency_Contact_Number4");
        userEmergencyContactNum5 = manager.getString("org.telvonor.ims2.Emergency_Contact_Number5");
    }

    public class LocationBinder extends Binder {

        public LocationService getService(){

            // Returning the outer instance is how bound clients reach sos(), sendMulti() and the
            // location getters.
            return LocationService.this;
        }
    }

    public Location getLocation(){
        // Falls back from the fused fix to the network fix, the GPS fix, then the last fix read in
        // onConnected, and returns null only when none exists. For example, before the client
        // connects but after a cached network fix, the network location is returned.
        return isCurrentLocationAvailable()? getCurrentLocation():
                isNetworkLocationAvailable()? getNetworkLocation() :
                isGpsLocationAvailable()? getGpsLocation():
                isLastKnownLocationAvailable()? getLastKnownLocation():null;
    }
}
