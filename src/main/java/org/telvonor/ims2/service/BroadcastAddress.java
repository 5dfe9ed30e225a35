package org.telvonor.ims2.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * IntentService that reverse-geocodes one latitude/longitude pair per intent on its worker thread
 * and publishes the joined address lines as a local broadcast.
 */
public class BroadcastAddress extends IntentService{

    private String address = "";
    private List<Address> addresses;

    public BroadcastAddress() {
        super("Broadcast Address");
    }

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public BroadcastAddress(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Missing coordinate extras become empty strings, which skips the lookup and sends no
        // broadcast.
        String latitude = intent.getExtras().getString("latitude","");
        String longitude = intent.getExtras().getString("longitude","");

        if (!latitude.isEmpty() && !longitude.isEmpty()) {

            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            // Nothing from an earlier intent's lookup is kept, so a failed or empty lookup
            // broadcasts nothing.
            addresses = null;
            address = "";

            // Retry while the geocoder returns no result; a failed call ends the lookup.
            do {
                try {
                    // At most one match is requested, so only index 0 is read below.
                    addresses = geocoder.getFromLocation(
                            Double.valueOf(latitude),
                            Double.valueOf(longitude),
                            1);
                } catch (IOException | NumberFormatException e1) {
                    e1.printStackTrace();
                    break;
                }
            } while (addresses == null);

            if (addresses != null && !addresses.isEmpty()) {

                // Get the first address
                int lastLineIndex = addresses.get(0).getMaxAddressLineIndex();

            /*
             * Join the lines of the first address
             */
                int i = 0;
                // Each line is followed by a space, so the joined address always ends with one.
                StringBuilder buffer = new StringBuilder();
                do {
                    buffer.append(addresses.get(0).getAddressLine(i)).append(" ");
                    i++;
                } while (i <= lastLineIndex);

                address = buffer.toString();
            }

            // Spaces are stripped only for this check, so an address made of nothing but
            // separators is not broadcast.
            if(!(address.replaceAll(" ", "").isEmpty())) {
                broadcastAddress();
            }
        }
    }

    private void broadcastAddress() {

        // The action and extra key must match the filter registered in LocationService.onCreate
        // and the key its receiver reads.
        Intent addressIntent = new Intent("org.telvonor.ims2.Action_ReceiveAddressDetails");

        Bundle bundle = new Bundle();

        bundle.putString("org.telvonor.ims2.ADDRESS_AVAILABLE_KEY", address);

        addressIntent.putExtras(bundle);

        LocalBroadcastManager.getInstance(this).sendBroadcast(addressIntent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
