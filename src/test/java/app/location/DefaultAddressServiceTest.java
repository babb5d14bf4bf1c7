/*
 * Runs DefaultAddressService under Robolectric with a shadowed Geocoder that returns whatever list
 * the test set, and checks the result code and text the service sends to the ResultReceiver given
 * in the start intent. lookUp builds that intent, starts the service and waits on a latch that
 * onReceiveResult counts down. The expected results are 0 with the address lines joined by ", "
 * when an address is found, and 1 with "" when none is.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DefaultAddressServiceTest.FixedGeocoder.class)
public class DefaultAddressServiceTest {
    /** Answers every look-up with the addresses a test sets; Robolectric's own answers per instance. */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * Static so a test can set it before the service creates its own Geocoder; each test
         * overwrites it before looking up.
         */
        static List<Address> addresses;

        /**
         * Every coordinate and maxResults are ignored; the answer is always the list the test set.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    /**
     * -1 until a result arrives.
     */
    private int code = -1;
    private String message;

    private void lookUp() throws InterruptedException {
        CountDownLatch received = new CountDownLatch(1);
        Location location = new Location("test");
        location.setLatitude(48.85);
        location.setLongitude(2.35);
        Intent intent = new Intent()
                .putExtra("com.example.lib.services.LOCATION_DATA_EXTRA", location)
                .putExtra("com.example.lib.services.RECEIVER", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        code = resultCode;
                        message = resultData.getString("com.example.lib.services.RESULT_DATA_KEY");
                        received.countDown();
                    }
                });
        // startCommand passes no flags and start id 1 to the service's start handling.
        Robolectric.buildService(DefaultAddressService.class, intent).create().startCommand(0, 1);
        // Fails if the service sent no result within 10 seconds.
        assertTrue(received.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void sendsJoinedAddressLines() throws Exception {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Main Street");
        address.setAddressLine(1, "Springfield");
        FixedGeocoder.addresses = Collections.singletonList(address);
        lookUp();
        // Code 0 comes with the lines joined by ", ".
        assertEquals(0, code);
        assertEquals("1 Main Street, Springfield", message);
    }

    @Test
    public void sendsEmptyWhenNoAddress() throws Exception {
        FixedGeocoder.addresses = Collections.emptyList();
        lookUp();
        // An empty list gives code 1 and an empty message.
        assertEquals(1, code);
        assertEquals("", message);
    }
}
