package com.drasaro.calefacionenlinea.helpers;

import android.app.Activity;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * DirectionsHelper
 *
 * This is the helper class to provide simpler access to the Google Directions API.
 * It convert an easy to use request into a Volley Call that will return a JSON object
 * with the Directions values
 */

public class DirectionsHelper {

    private static final String DIRECTIONS_REQUEST_TAG = "Tags:DIRECTIONS_REQUEST";

    private RequestQueue directionsRequestQueue;
    private final String apiKey;
    private final String packageName;
    private final String sha1Signature;

    public DirectionsHelper(Activity activity, String apiKey, String packageName, String sha1Signature) {
        this.apiKey = apiKey;
        this.packageName = packageName;
        this.sha1Signature = sha1Signature;
        // Responses are cached on disk under the activity's cache directory, capped at 5 * 1024 *
        // 1024 = 5,242,880 bytes.
        Cache cache = new DiskBasedCache(activity.getCacheDir(), 1024 * 1024 * 5); // 5MB cache
        Network network = new BasicNetwork(new HurlStack());
        directionsRequestQueue = new RequestQueue(cache, network);
        // The queue is owned by this helper and started immediately, so requests added by execute
        // are dispatched without further setup.
        directionsRequestQueue.start();
    }

    /**
     * execute
     *
     * Main method that handles the call to create the volley request and initializes its
     * handler class "DirectionResponseListener", passing all the required parameters.
     *
     * @param directionsResponseListener listener class to handle the volley request.
     * @param origin the origin LatLng.
     * @param destination the destination LatLng.
     * @param travelMode the transportation type to calculate ("driving", "walking", "bicycling", "transit").
     */

    public void execute(final DirectionResponseListener directionsResponseListener, LatLng origin, LatLng destination, String travelMode) {
        // Building the url.
        String url = GeneralHelper.serviceUrl(GeneralHelper.GOOGLE_DIRECTIONS_URL) + "?key=" + apiKey;
        // Coordinates are appended as plain decimal text, e.g. origin -33.44288,-70.65383 becomes
        // "&origin=-33.44288,-70.65383".
        url = addDirectionsParams(url, origin, destination);
        url = addTravelModeParam(url, travelMode);
        // The key is masked before logging so the full request URL can be logged without exposing
        // it.
        Log.d("DIRECTIONS_HELPER"," - REQUEST URL : " + url.replace("key=" + apiKey, "key=***"));
        // Creating the request and its headers.
        JsonObjectRequest directionsRequest = new JsonObjectRequest(Request.Method.GET, url, "",
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("DIRECTIONS_HELPER", " - RESPONSE: " + response.toString());
                    // Success is forwarded to the listener; errors go to onDirectionErrorResponse
                    // below.
                    directionsResponseListener.onDirectionResponse(response);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("DIRECTIONS_HELPER", " - ERROR RESPONSE: " + error.getMessage());
                    directionsResponseListener.onDirectionErrorResponse(error.getMessage());
                }
            }) {
            // These headers identify the calling app by package name and signing certificate for
            // keys restricted to Android apps.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Android-Package", packageName);
                headers.put("X-Android-Cert", sha1Signature);

                return headers;
            }
        };

        // Cancel all existing volley requests with the same tag before creating a new one.
        directionsRequestQueue.cancelAll(DIRECTIONS_REQUEST_TAG);
        // The tag must be set so a later execute call can cancel this request through cancelAll.
        directionsRequest.setTag(DIRECTIONS_REQUEST_TAG);
        // A backoff multiplier of 1.0 keeps the same timeout on the retry instead of growing it.
        directionsRequest.setRetryPolicy(new DefaultRetryPolicy(GeneralHelper.VOLLEY_TIMEOUT, GeneralHelper.VOLLEY_NUMBER_OF_RETRIES, 1.0f));

        directionsRequestQueue.add(directionsRequest);
    }

    public void execute(final DirectionResponseListener directionResponseListener, LatLng origin, LatLng destination) {
        // Defaults to the "driving" travel mode.
        execute(directionResponseListener, origin, destination, "driving");
    }


    /**
     * addDirectionsParams
     * method to add parameters to the url string.
     * @param url the original string.
     * @param origin the LatLng of the origin.
     * @param destination the LatLng of the destination.
     * @return string with added parameters.
     */
    private String addDirectionsParams(String url, LatLng origin, LatLng destination) {
        // Adding paramaters to the url.
        url += "&origin=" + origin.latitude + "," + origin.longitude;
        // No validation is done; null origin or destination throws NullPointerException here.
        url += "&destination=" + destination.latitude + "," + destination.longitude;
        return url;
    }

    /**
     * addTravelModeParam
     * Method to add the transportation type(driving, walking, etc)
     * @param url the string to modify.
     * @param travelMode the transportation type
     * @return new url string
     */
    private String addTravelModeParam(String url, String travelMode){
        // travelMode is appended unencoded, so it must be a plain token such as "walking".
        url += "&mode=" + travelMode;

        return url;
    }

    /**
     * DirectionResponseListener
     *
     * interface and callback methods
     */
    public interface DirectionResponseListener {
        /**
         * Called on Volley's response delivery thread with the raw Directions JSON.
         */
        public void onDirectionResponse(JSONObject response);
        public void onDirectionErrorResponse(String errorResponse);
    }
}
