package app.location;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Asynchronously handles an intent using a worker thread. Receives a ResultReceiver object and a
 * location through an intent. Tries to fetch the address for the location using a Geocoder, and
 * sends the result to the ResultReceiver.
 */
public class FetchAddressService extends IntentService {

    /**
     * Reset from each intent; intents are handled one at a time, so each result goes to that
     * intent's receiver.
     */
    protected ResultReceiver receiver;

    public FetchAddressService() {
        super("FetchAddressIntentService");
    }

    /**
     * Sends a result code and a message to the receiver.
     */
    private void deliverResult(int statusCode, String message) {
        Bundle bundle = new Bundle();
        // Status 0 carries the joined address lines; status 1 carries an empty string.
        bundle.putString("com.example.lib.services.RESULT_DATA_KEY", message);
        receiver.send(statusCode, bundle);
    }

    /**
     * Called when a new request is added via startService().
     * Tries to fetch an address for the location passed as an extra to the service.
     * Sends the address, or an empty string on failure, to the receiver that's passed as an extra
     * to the service.
     *
     * @param intent The Intent invoked using Context.startService(), containing the location data
     *               and the receiver instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Get an instance of the Geocoder
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        // Get the location passed to this service through an extra.
        Location location = intent.getParcelableExtra(
                "com.example.lib.services.LOCATION_DATA_EXTRA");

        // Get the receiver passed to this service through an extra.
        receiver = intent.getParcelableExtra("com.example.lib.services.RECEIVER");

        List<Address> addresses = null;

        try {
            // Only the first match is requested. Any exception, including one from a missing
            // location extra, is swallowed and reported as status 1.
            addresses = geocoder.getFromLocation(
                    location.getLatitude(), location.getLongitude(), 1);
        } catch (Exception e) {
        }

        // Handle case where no address was found.
        if (addresses == null || addresses.size() == 0) {
            deliverResult(1, "");
        } else {
            // If an address is found, join its lines
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<String>();

            // The bound is inclusive because the index is the last line, not a count. An address
            // with no lines yields an empty joined string.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }
            deliverResult(0,
                    TextUtils.join(", ", addressFragments));
        }
    }
}
