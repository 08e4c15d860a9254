package com.drasaro.calefacionenlinea.model;

import android.os.AsyncTask;

import com.drasaro.calefacionenlinea.fragments.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Geocodes an address off the main thread and always ends by handing one marker back to the parent
 * map fragment.
 */
public class GoogleMapsRequest extends AsyncTask<String, Void, String> {

    private OkHttpClient httpClient;

    private final String packageName, sha1Signature;
    // parent fragment instance
    private MapFragment map = null;

    /**
     * Method used to set the url and the headers in the instance of this class
     * It requires the package name and the sha1 signature to avoid "api key" exception when the request is made
     * @param map Parent fragment
     * @param packageName Package name of the app
     * @param sha1Signature Signature of the app
     */
    public GoogleMapsRequest(MapFragment map, String packageName, String sha1Signature){
        this.packageName = packageName;
        this.sha1Signature = sha1Signature;
        this.map = map;
    }

    /**
     * Async request to google maps, enabled by defining the headers and url
     *
     * @param strings Contains the API url
     * @return Raw JSON response from the Google Maps API, or null on failure
     */
    @Override
    protected String doInBackground(String... strings) {

        httpClient = new OkHttpClient();

        Request googleMapsRequest = new Request.Builder()
                .url(strings[0])
                .header("content-type", "application/json")
                .header("X-Android-Package", packageName)
                .header("X-Android-Cert", sha1Signature)
                .build();

        Response response;
        try {
            response = httpClient.newCall(googleMapsRequest).execute();
            // Any failure here, including a null body, ends with null, which onPostExecute shows
            // as "address error".
            return response.body().string();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Call to the map object to add a new marker with the address found in the response
     * @param address JSON response from the Google Maps API
     */
    protected void onPostExecute(String address) {
        super.onPostExecute(address);

        // Stays at (0, 0) unless a result in Chile is parsed, so every error path still passes
        // these coordinates.
        LatLng coordinates = new LatLng(0.0,0.0);
        try{
            if (address != null) {
                // Only the first result is used; an empty "results" array throws JSONException and
                // goes to the catch below.
                JSONObject response = new JSONObject(address).getJSONArray("results")
                        .getJSONObject(0);

                address = response.getString("formatted_address");
                // A result whose formatted address does not contain "Chile" counts as not found.
                if (address.contains("Chile")) {
                    JSONObject location = response.getJSONObject("geometry").getJSONObject("location");
                    coordinates = new LatLng(location.getDouble("lat"), location.getDouble("lng"));
                } else {
                    address = "address error";
                }

            } else {
                address = "address error";
            }

            map.addAddressMarker(coordinates,address);

        }catch (JSONException | NullPointerException e){
            e.printStackTrace();
            // Parse errors still produce a marker call, so the fragment gets exactly one call
            // back.
            map.addAddressMarker(coordinates, "address error");
        }
    }
}
