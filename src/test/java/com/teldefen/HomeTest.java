/*
 * Robolectric tests of the home screen. They check where each button leads and logout, the status
 * check that stores location, country, emergency number and available data, the dialogs for a
 * missing connection and GPS turned off, and sending a stored payment. The tests arrange
 * preferences, session and Robolectric's location and connectivity shadows before the activity
 * starts, then wait on the stub backend with Backend.settle.
 */
package com.teldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.teldefen.ui.FeedbackActivity;
import com.teldefen.ui.MainActivity;
import com.teldefen.ui.ShowContact;
import com.teldefen.ui.TeldeFenPreference;
import com.teldefen.ui.VideoPreviewActivity;
import com.teldefen.ui.ViewImageActivity;
import com.teldefen.ui.WelcomeScreen;
import com.teldefen.utils.SessionManager;
import com.teldefen.utils.Util_New;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final TeldeFenPreference preference = new TeldeFenPreference(app);
    /**
     * Kept so the tests can set GPS state and last location through its shadow.
     */
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    /**
     * Reads the standard message view of each dialog shown, in the order they were shown.
     */
    private static List<String> dialogMessages() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            messages.add(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        }
        return messages;
    }

    @Test
    public void homeOpensEachScreenAndLogsOut() throws Exception {
        Backend.newUser(app);
        new SessionManager(app).createLoginSession("Ann", "ann@mail.example", preference.getUserMobile(), "ann", "", "");
        preference.setLoginStatus(true);
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        Backend.settle();
        // The upload indicator is hidden once the start-up requests have finished.
        assertEquals(View.GONE, home.findViewById(R.id.upload_indicator).getVisibility());

        // Parallel arrays: button i must start screens[i]. Logout comes last because it finishes
        // home and clears both login flags, which the checks after the loop expect.
        int[] buttons = {R.id.btn_contacts, R.id.btn_pictures, R.id.btn_clips, R.id.btn_feedback, R.id.btn_logout};
        Class<?>[] screens = {ShowContact.class, ViewImageActivity.class, VideoPreviewActivity.class, FeedbackActivity.class, WelcomeScreen.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(home.isFinishing());
        assertFalse(preference.getLoginStatus());
        assertFalse(new SessionManager(app).isLoggedIn());
    }

    @Test
    public void statusCheckStoresAvailableDataAndTheCountrysEmergencyNumber() throws Exception {
        Backend.newUser(app);
        // Permission, an enabled GPS provider and a last fix of 28.6, 77.2 let the status check
        // read a location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(28.6);
        here.setLongitude(77.2);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        Backend.settle();

        Util_New status = new Util_New(home);
        Address india = new Address(Locale.UK);
        india.setCountryName("India");
        // The geocoder's shadow returns one address whose country is India.
        shadowOf(status.geocoder).setFromLocation(Collections.singletonList(india));
        status.checkStatus();
        Backend.settle();

        // The location is stored as "latitude,longitude".
        assertEquals("28.6,77.2", status.location);
        assertEquals("India", preference.getAddress());
        // The emergency number and the data figure below are those stored for the country the
        // geocoder reported.
        assertEquals("112", preference.getEmergencyNumber());
        assertEquals("1024.0", preference.getAvailableData());
    }

    @Test
    public void noConnectionAndGpsOffShowTheirDialogs() {
        // A null active network counts as no connection. With GPS also off, both dialogs appear,
        // network first.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Robolectric.setupActivity(MainActivity.class);

        assertEquals(Arrays.asList(app.getString(R.string.dialog_network_desc), app.getString(R.string.gps_desc)), dialogMessages());
    }

    @Test
    public void pendingPaymentIsClearedOnceTheBackendRecordsIt() throws Exception {
        String mobile = Backend.newUser(app);
        // A pending payment in preferences is sent when home starts.
        preference.setPaymentID("PAY-1");
        preference.setProductName("Monthly plan");
        preference.setAmount("4.99");
        Robolectric.setupActivity(MainActivity.class);
        Backend.settle();

        // Once the backend records the payment, the stored ID and amount are cleared to empty
        // strings, and the subscriber's next date is 60 days from today.
        assertEquals("", preference.getPaymentID());
        assertEquals("", preference.getAmount());
        assertEquals(LocalDate.now().plusDays(60).toString(),
                Backend.call("subscriber_status.php?mobile=" + mobile).getString("next_subscription_date"));
    }

    @Test
    public void refusedPaymentStaysStored() throws Exception {
        // The backend refuses this mobile, so the pending payment must stay stored.
        preference.setUserMobile("0000");
        preference.setPaymentID("PAY-2");
        Robolectric.setupActivity(MainActivity.class);
        Backend.settle();

        assertEquals("PAY-2", preference.getPaymentID());
    }
}
