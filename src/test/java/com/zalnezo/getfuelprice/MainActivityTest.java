/*
 * Robolectric tests that drive MainActivity against a local FuelApi server. Before each test the
 * server starts on a free port, its URL is put in the "fuel.api" system property, and the
 * manifest's launcher activity is built; after each test both are torn down. Tests choose spinner
 * items through getPrice, which clicks the button and idles the main looper, so the result is on
 * screen before any assertion. Expected rates are read from the same CSV the server serves, so the
 * assertions follow the data file instead of fixed numbers.
 */
package com.zalnezo.getfuelprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import fuelapi.FuelApi;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private HttpServer api;
    private MainActivity activity;
    private TextView price;

    /** Starts the stand-in API, points the app at it, and opens the manifest's launcher activity. */
    @Before
    public void openTheApp() throws Exception {
        api = FuelApi.start(0);
        // Port 0 lets the server bind any free port, so the URL is built from the port it actually
        // got.
        System.setProperty("fuel.api", "http://localhost:" + api.getAddress().getPort() + "/staging/api/v2/fuel");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalnezo.getfuelprice");
        // The class comes from the manifest's launch intent, so the cast on the next line fails if
        // the launcher isn't MainActivity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        activity = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        price = activity.findViewById(R.id.priceTextView);
    }

    @After
    public void stopTheApi() {
        api.stop(0);
        // Each test starts a fresh server on a new port, so the property is cleared to keep one
        // test's URL from reaching the next.
        System.clearProperty("fuel.api");
    }

    @Test
    public void opensWithTheFuelsAndStatesToChooseFrom() {
        Spinner fuel = activity.findViewById(R.id.spinner1);
        Spinner state = activity.findViewById(R.id.spinner2);
        assertEquals(Arrays.asList("Petrol", "Diesel"), items(fuel));
        // Thirty-four states, which is also the number of pairs checked in
        // everyStateReachesTheApiAsItsCode; index 33 is the last one.
        assertEquals(34, items(state).size());
        assertEquals("Petrol", fuel.getSelectedItem());
        assertEquals("Delhi", state.getSelectedItem());
        assertEquals("West Bengal", items(state).get(33));
    }

    @Test
    public void touchingASpinnerClearsThePriceAndOpensIt() {
        for (int id : new int[] {R.id.spinner1, R.id.spinner2}) {
            Spinner spinner = activity.findViewById(id);
            // The price is filled in first, so the empty-text check proves the touch cleared it.
            price.setText("Rate is: Rs 1.00/L");
            // A down and an up at the same point form a tap; idling the looper then runs the work
            // it posted, so the popup is open when checked.
            spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("", price.getText().toString());
            assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
            // Dismissing the popup keeps it from still showing when the second spinner is checked.
            shadowOf(activity.getApplication()).getLatestPopupWindow().dismiss();
        }
    }

    @Test
    public void showsTheRateOfTheChosenStateAndFuel() throws Exception {
        getPrice("Mumbai", "Diesel");
        assertEquals("Rate is: Rs " + rate("MH", "Diesel") + "/L", price.getText().toString());
        assertEquals("State is:", ((TextView) activity.findViewById(R.id.selectState)).getText().toString());
        assertEquals("Fuel is:", ((TextView) activity.findViewById(R.id.selectFuel)).getText().toString());
    }

    /** Each state label is sent as its code; CH, JH and TS, whose cities the app doesn't name, show their first. */
    @Test
    public void everyStateReachesTheApiAsItsCode() throws Exception {
        String codes = "Delhi=DL,Mumbai=MH,Haryana=HR,Andhra Pradesh=AD,Andaman and Nicobar Island=AN,"
                + "Arunachal Pradesh=AR,Assam=AS,Bihar=BR,Chhattisgarh=CG,Chandigarh=CH,Daman and Diu=DD,"
                + "Dadra and Nagar Haveli=DH,Goa=GA,Gujarat=GJ,Jharkhand=JH,Jammu and Kashmir=JK,Karnataka=KA,"
                + "Kerala=KL,Meghalaya=ML,Manipur=MN,Madhya Pradesh=MP,Mizoram=MZ,Nagaland=NL,Odisha=OD,"
                + "Punjab=PB,Puducherry=PY,Rajasthan=RJ,Sikkim=SK,Tamil Nadu=TN,Tripura=TR,Telangana=TS,"
                + "Uttarakhand=UK,Uttar Pradesh=UP,West Bengal=WB";
        // Each pair splits into a label and its code; the label is also the assertion message, so
        // a failure names the state.
        for (String pair : codes.split(",")) {
            String[] label = pair.split("=");
            // Resetting the text stops the previous state's rate from passing this state's check.
            price.setText("shown before");
            getPrice(label[0], "Petrol");
            assertEquals(label[0], "Rate is: Rs " + rate(label[1], "Petrol") + "/L", price.getText().toString());
        }
    }

    @Test
    public void aFailedRequestSaysThePriceIsNotAvailable() {
        getPrice("Kerala", "Petrol");
        // With the server stopped, the second request cannot connect, so the activity should
        // report the failure.
        api.stop(0);
        getPrice("Kerala", "Diesel");
        assertEquals("Price not available", price.getText().toString());
    }

    /** Chooses both spinners' items, taps the button, and lets onPostExecute run. */
    private void getPrice(String state, String fuel) {
        // The state is chosen before the fuel, and the button is clicked only after both are set.
        choose(activity.findViewById(R.id.spinner2), state);
        choose(activity.findViewById(R.id.spinner1), fuel);
        activity.findViewById(R.id.getPrice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static void choose(Spinner spinner, String item) {
        // The item is found by its exact text in the adapter, so "Mumbai" must match the spinner's
        // label exactly.
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(item));
    }

    private static List<Object> items(Spinner spinner) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i));
        }
        return items;
    }

    /** The rate that the stand-in's data file gives a state's city for a fuel. */
    private static String rate(String code, String fuel) throws Exception {
        // The path is relative to the working directory, the same file FuelApi reads. Rows are
        // code,city,petrol,diesel, so petrol takes cell 2 and diesel cell 3. The first row with
        // the code wins, which is that state's first city.
        for (String row : Files.readAllLines(Paths.get("stubs/fuel-prices.csv"))) {
            String[] cell = row.split(",");
            if (cell[0].equals(code)) {
                return cell[fuel.equals("Petrol") ? 2 : 3];
            }
        }
        // Reached only when no row carries the code.
        throw new AssertionError("no city for " + code);
    }
}
