/*
 * Lets the user pick a fuel and an Indian state or territory from two spinners, fetch prices for
 * that pair from a web API, and show one city's rate per litre. onCreate binds the views, fills
 * both spinners from string-array resources and makes a touch on either spinner clear the shown
 * price. calculatePrice reads the two selections, turns them into the short codes the query uses,
 * and runs a DownloadTask. Its doInBackground builds the response text in the shared result field.
 * onPostExecute then parses that JSON on the UI thread and writes the rate, or a not-available
 * message, into priceTextView.
 */
package com.zalnezo.getfuelprice;

import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Holds the state spinner's text until calculatePrice replaces it with a two-letter code for
     * the query string.
     */
    String state = "";
    String fuel = "";
    /**
     * Response buffer shared with DownloadTask, whose doInBackground appends to it; calculatePrice
     * clears it before each request so that a new response is not added onto the last one.
     */
    String result = "";
    TextView priceTextView;
    TextView selectState;
    private TextView selectFuel;
    Spinner fuelSpinner;
    Spinner stateSpinner;

    /**
     * Runs one lookup: it reads both spinners, maps their text to query values, starts a
     * DownloadTask and waits for it, then sets the two labels.
     */
    public void calculatePrice(View view) {

        // Shows the price view before the request so that onPostExecute's text, or the failure
        // message, is visible.
        priceTextView.setVisibility(View.VISIBLE);
        result = "";

        state = stateSpinner.getSelectedItem().toString();
        fuel = fuelSpinner.getSelectedItem().toString();

        // Each test compares the current value of state. No code it produces equals a later name,
        // so at most one branch fires; for example "Kerala" becomes "KL". A name not listed is
        // sent in the URL exactly as it appears in the spinner.
        if (state.equals("Delhi")) {
            state = "DL";
        }
        if (state.equals("Mumbai")) {
            state = "MH";
        }
        if (state.equals("Haryana")) {
            state = "HR";
        }
        if (state.equals("Andhra Pradesh")) {
            state = "AD";
        }
        if (state.equals("Andaman and Nicobar Island")) {
            state = "AN";
        }

        if (state.equals("Arunachal Pradesh")) {
            state = "AR";
        }

        if (state.equals("Assam")) {
            state = "AS";
        }
        if (state.equals("Bihar")) {
            state = "BR";
        }
        if (state.equals("Chhattisgarh")) {
            state = "CG";
        }
        if (state.equals("Chandigarh")) {
            state = "CH";
        }
        if (state.equals("Daman and Diu")) {
            state = "DD";
        }
        if (state.equals("Dadra and Nagar Haveli")) {
            state = "DH";
        }
        if (state.equals("Goa")) {
            state = "GA";
        }
        if (state.equals("Gujarat")) {
            state = "GJ";
        }
        if (state.equals("Jharkhand")) {
            state = "JH";
        }
        if (state.equals("Jammu and Kashmir")) {
            state = "JK";
        }
        if (state.equals("Karnataka")) {
            state = "KA";
        }
        if (state.equals("Kerala")) {
            state = "KL";
        }
        if (state.equals("Meghalaya")) {
            state = "ML";
        }
        if (state.equals("Manipur")) {
            state = "MN";
        }
        if (state.equals("Madhya Pradesh")) {
            state = "MP";
        }
        if (state.equals("Mizoram")) {
            state = "MZ";
        }
        if (state.equals("Nagaland")) {
            state = "NL";
        }
        if (state.equals("Odisha")) {
            state = "OD";
        }
        if (state.equals("Punjab")) {
            state = "PB";
        }
        if (state.equals("Puducherry")) {
            state = "PY";
        }
        if (state.equals("Rajasthan")) {
            state = "RJ";
        }
        if (state.equals("Sikkim")) {
            state = "SK";
        }
        if (state.equals("Tamil Nadu")) {
            state = "TN";
        }
        if (state.equals("Tripura")) {
            state = "TR";
        }
        if (state.equals("Telangana")) {
            state = "TS";
        }
        if (state.equals("Uttarakhand")) {
            state = "UK";
        }
        if (state.equals("Uttar Pradesh")) {
            state = "UP";
        }

        if (state.equals("West Bengal")) {
            state = "WB";
        }

        fuel = fuelSpinner.getSelectedItem().toString();
        // Only the two capitalised names are lowered, so "Diesel" becomes "diesel"; any other
        // spinner text is sent unchanged.
        if (fuel.equals("Petrol")) {
            fuel = "petrol";
        }

        if (fuel.equals("Diesel")) {
            fuel = "diesel";
        }

        // A fresh task is made on every call because an AsyncTask instance can be executed only
        // once.
        DownloadTask task = new DownloadTask();

        try {

            // get() blocks until doInBackground returns; its value is not used here, because the
            // price is shown by onPostExecute, which runs on the UI thread afterwards.
            task.execute(System.getProperty("fuel.api", "https://fuel-api.example/staging/api/v2/fuel")+"?state="+state+"&fuel="+fuel).get();

        } catch (Exception e) {
            // Errors from get(), such as an interruption, are only printed; the labels below are
            // still set.
            e.printStackTrace();
        }
        // These labels change only after the request has finished, because get() above waits for
        // it.
        selectState.setText("State is:");
        selectFuel.setText("Fuel is:");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        priceTextView = findViewById(R.id.priceTextView);
        selectState = findViewById(R.id.selectState);
        selectFuel = findViewById(R.id.selectFuel);
        fuelSpinner=findViewById(R.id.spinner1);
        stateSpinner=findViewById(R.id.spinner2);

        // SRC_ATOP tints the spinner's background drawable with the white colour resource.
        fuelSpinner.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        stateSpinner.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        // Clears the old rate as soon as the user touches a spinner, so a price is never shown
        // beside a selection it was not fetched for.
        fuelSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                priceTextView.setText("");
                // Returning false leaves the touch unconsumed, so the spinner still handles it and
                // opens its list.
                return false;
            }
        });

        stateSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                priceTextView.setText("");
                return false;
            }
        });

        // Create an ArrayAdapter using the string array and the spinner item layout
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, getResources()
                .getStringArray(R.array.fuelPrice) );


        // Create an ArrayAdapter using the string array and the spinner item layout

        ArrayAdapter<String> stateadapter = new ArrayAdapter<String>(this, R.layout.spinner_item, getResources()
                .getStringArray(R.array.states) );


        // Closed spinners use spinner_item, set in the constructors above, while their open lists
        // use this dropdown layout.
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);


        stateadapter.setDropDownViewResource(R.layout.spinner_dropdown_item);


        fuelSpinner.setAdapter(adapter);


        stateSpinner.setAdapter(stateadapter);


        // These values do not reach any request, because calculatePrice reads both spinners again
        // and maps them before it builds the URL.
        state = stateSpinner.getSelectedItem().toString();

        if (state.equals("Delhi")) {
            state = "DL";
        }
        if (state.equals("Mumbai")) {
            state = "MH";
        }
        if (state.equals("Haryana")) {
            state = "HR";

        }

        fuel = fuelSpinner.getSelectedItem().toString();
        if (fuel.equals("Petrol")) {
            fuel = "petrol";
        }

    }//end of onCreate


    // Fetches the response of the given URL in the background
    public class DownloadTask extends AsyncTask<String, Void, String> {

        /**
         * Runs on a worker thread and returns the whole response body as text, or "failed"; the
         * returned value is passed to onPostExecute.
         */
        @Override
        public String doInBackground(String... urls) {


            URL url;
            HttpURLConnection urlConnection = null;
            try {

                url = new URL(urls[0]);
                urlConnection = (HttpURLConnection) url.openConnection();

                InputStream input = urlConnection.getInputStream();

                InputStreamReader reader = new InputStreamReader(input);

                // read() returns one decoded char as an int, or -1 at the end of the stream, which
                // ends the loop; an empty body leaves result as it was, empty after
                // calculatePrice's reset.
                int data = reader.read();


                while (data != -1) {
                    // Appends to the outer activity field rather than to a local, so the text also
                    // stays in result after the task ends.
                    result += (char) data;

                    data = reader.read();

                }
                reader.close();


                return result;


            } catch (Exception e) {
                e.printStackTrace();
                // Any failure (bad URL, connection error, non-2xx status) yields "failed". That is
                // not JSON, so onPostExecute throws, catches, and says the price is not available.
                return "failed";

            } finally {
                if (urlConnection != null) {
                    // Runs on success and on failure, closing the connection once the body is read
                    // or the read has failed.
                    urlConnection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {


                JSONObject jsonObject = new JSONObject(s);
                // getString gives the text of the "cities" value, which is then parsed again as an
                // array of objects, each with "city" and "rate" keys.
                String cities = jsonObject.getString("cities");
                // An empty array makes getJSONObject(0) below throw, so the catch shows "Price not
                // available".
                JSONArray jsonArray = new JSONArray(cities);

                // Every listed city that matches overwrites the text, so if the response holds
                // several known cities, the last one in array order is shown. If none match, the
                // first city's rate, set here, stays.
                priceTextView.setText("Rate is: Rs " + jsonArray.getJSONObject(0).getString("rate") + "/L");
                // Example: for cities
                // [{"city":"Pune","rate":"100"},{"city":"Mumbai","rate":"105"}], the line above
                // shows Rs 100; the loop skips Pune, then Mumbai matches and the text becomes
                // "Rate is: Rs 105/L".
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject cityObject = jsonArray.getJSONObject(i);
                    // getString throws if a city entry has no "city" or "rate" key, which stops
                    // the loop and replaces any rate already shown with the failure message.
                    String city = cityObject.getString("city");
                    String rate = cityObject.getString("rate");
                    if(city.equals("New Delhi")){
                        priceTextView.setText("Rate is: Rs " + rate + "/L");
                    }
                    if(city.equals("Mumbai")){
                        priceTextView.setText("Rate is: Rs " + rate + "/L");
                    }
                    if(city.equals("Faridabad")){
                        priceTextView.setText("Rate is: Rs " + rate + "/L");
                    }
                    if(city.equals("Visakhapatnam")){
                        priceTextView.setText("Rate is: Rs " + rate + "/L");
                    }
                    if(city.equals("Nicobar")){
                        priceTextView.setText("Rate is: Rs " + rate + "/L");
                    }
                    if(city.equals("Itanagar")){
                        priceTextView.setText("Rate is: Rs " + rate + "/L");
                    }
                    if(city.equals("Baksa")){
                        priceTextView.setText("Rate is: Rs " + rate + "/L");
                    }
                    if(city.equals("Patna")){
                        priceTextView.setText("Rate is: Rs " + rate + "/L");
                    }
                    if(city.equals("Raipur")){
                        priceTextView.setText("Rate is: Rs " + rate + "/L");
                    }
                    if(city.equals("Ahmedabad")){
                        priceTextView.setText("Rate is: Rs " + rate + "/L");
                    }
                    if(city.equals("Jammu")){
                        priceTextView.setText("Rate is: Rs " + rate + "/L");
                    }
                    if(city.equals("Bijapur")){
                        priceTextView.setText("Rate is: Rs " + rate + "/L");
                    }
                    if(city.equals("Thiruvananthapuram")){
                        priceTextView.setText("Rate is: Rs " + rate + "/L");
                    }
                    if(city.equals("Daman")){
                        priceTextView.setText("Rate is: Rs " + rate + "/L");
                    }
                    if(city.equals("Silvassa")){
                        priceTextView.setText("Rate is: Rs " + rate + "/L");
                    }
                    if(city.equals("North Goa")){
                        priceTextView.setText("Rate is: Rs " + rate + "/L");
                    }
                    if(city.equals("West Garo Hills")){
                        priceTextView.setText("Rate is: Rs " + rate + "/L");
                    }
                    if(city.equals("Amritsar")){
                        priceTextView.setText("Rate is: Rs " + rate + "/L");
                    }
                    if(city.equals("West Imphal")){
                        priceTextView.setText("Rate is: Rs " + rate + "/L");
                    }
                    if(city.equals("Bhopal")){
                        priceTextView.setText("Rate is: Rs " + rate + "/L");
                    }
                    if(city.equals("Bhopal")){
                        priceTextView.setText("Rate is: Rs " + rate + "/L");
                    }
                    if(city.equals("Aizawl")){
                        priceTextView.setText("Rate is: Rs " + rate + "/L");
                    }
                    if(city.equals("Dimapur")){
                        priceTextView.setText("Rate is: Rs " + rate + "/L");
                    }
                    if(city.equals("Deogarh")){
                        priceTextView.setText("Rate is: Rs " + rate + "/L");
                    }
                    if(city.equals("Pondicherry")){
                        priceTextView.setText("Rate is: Rs " + rate + "/L");
                    }
                    if(city.equals("Jaipur")){
                        priceTextView.setText("Rate is: Rs " + rate + "/L");
                    }
                    if(city.equals("East District")){
                        priceTextView.setText("Rate is: Rs " + rate + "/L");
                    }
                    if(city.equals("Chennai")){
                        priceTextView.setText("Rate is: Rs " + rate + "/L");
                    }
                    if(city.equals("North Tripura")){
                        priceTextView.setText("Rate is: Rs " + rate + "/L");
                    }
                    if(city.equals("Nainital")){
                        priceTextView.setText("Rate is: Rs " + rate + "/L");
                    }
                    if(city.equals("Agra")){
                        priceTextView.setText("Rate is: Rs " + rate + "/L");
                    }
                    if(city.equals("Kolkata")){
                        priceTextView.setText("Rate is: Rs " + rate + "/L");
                    }
                }


            } catch (Exception e) {
                // A failed request, no cities, a missing "cities", "city" or "rate" key, or an
                // unparsable body ends here.
                e.printStackTrace();
                // Overwrites any rate set earlier in the try block, so a response that fails
                // partway through still shows only this message.
                priceTextView.setText("Price not available");

            }
        }
    }
}
