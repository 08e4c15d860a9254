/*
 * Downloads four JSON payloads on a background thread from the service URLs that GeneralHelper
 * supplies. All four go through one OkHttp client with a disk cache and a TLS setup built from
 * GeneralHelper's trust managers. The calls run one after another, and any exception aborts the
 * whole batch with a null result. onPostExecute runs on the main thread and passes the four
 * strings to MainActivity.fillLists, or sends the activity to its map fragment when the first two
 * payloads are missing.
 */
package com.drasaro.calefacionenlinea.model;

import android.os.AsyncTask;

import com.drasaro.calefacionenlinea.activitys.MainActivity;
import com.drasaro.calefacionenlinea.helpers.GeneralHelper;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class MakeRequest extends AsyncTask<String, Void, String[]> {

    private OkHttpClient httpClient;

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes of disk cache, kept in the activity's cache directory.
     */
    private final int CACHE_SIZE = 10 * 1024 * 1024;
    /**
     * Measured in hours; the interceptor turns 24 into max-age=86400 seconds.
     */
    private final int CACHE_TIMEOUT = 24;

    // parent class instance
    private MainActivity parent = null;

    public MakeRequest(MainActivity parent) {
        this.parent = parent;
    }

    /**
     * Registered as a network interceptor, it rewrites each response that comes from the server
     * before OkHttp's cache stores it. It replaces the server's Cache-Control with a max-age of 24
     * hours, so identical requests within that window can be answered from the cache.
     */
    private Interceptor getInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());

                CacheControl cacheControl = new CacheControl.Builder()
                        .maxAge(CACHE_TIMEOUT, TimeUnit.HOURS)
                        .build();

                return originalResponse.newBuilder()
                        .header("Cache-Control", cacheControl.toString())
                        .build();
            }
        };
    }

    protected String[] doInBackground(String... strings) {
        try {
            // The SSL context is built from these trust managers, and the first of them is also
            // passed to OkHttp, which requires an X509TrustManager. The cast throws if it is
            // another type, and the catch then returns null.
            TrustManager[] trustManagers = GeneralHelper.getTrustManager();

            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            httpClient = new OkHttpClient.Builder()
                    .addNetworkInterceptor(getInterceptor())
                    .cache(new Cache(parent.getCacheDir(), CACHE_SIZE))
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0])
                    .build();

            Request fuelPricesRequest = new Request.Builder()
                    .url(GeneralHelper.serviceUrl(GeneralHelper.KEROZENE_API_URL))
                    .header("content-type", "application/json")
                    .build();

            Request fuelPointsOfSaleRequest = new Request.Builder()
                    .url(GeneralHelper.serviceUrl(GeneralHelper.GAS_API_URL))
                    .header("content-type", "application/json")
                    .build();

            Request lumberShopsRequest = new Request.Builder()
                    .url(GeneralHelper.serviceUrl(GeneralHelper.LUMBER_API_URL))
                    .header("content-type", "application/json")
                    .build();

            Request callCentersRequest = new Request.Builder()
                    .url(GeneralHelper.serviceUrl(GeneralHelper.GAS_CALLCENTER_API_URL))
                    .header("content-type", "application/json")
                    .build();

            // The calls run in this order; an IOException on any of them jumps to the catch and
            // returns null, discarding responses already received.
            Response fuelPricesResponse = httpClient.newCall(fuelPricesRequest).execute();
            Response fuelPointsOfSaleResponse = httpClient.newCall(fuelPointsOfSaleRequest).execute();
            Response lumberShopsResponse = httpClient.newCall(lumberShopsRequest).execute();
            Response callCentersResponse = httpClient.newCall(callCentersRequest).execute();

            String fuelPrices, fuelPointsOfSale, lumberShops, callCenters;

            String[] responses = new String[4];

            // If this check fails, the array is returned holding four nulls, which onPostExecute
            // treats the same as missing data in slots 0 and 1.
            if (fuelPointsOfSaleResponse != null && fuelPricesResponse != null) {

                fuelPrices = fuelPricesResponse.body().string();
                fuelPointsOfSale = fuelPointsOfSaleResponse.body().string();
                lumberShops = lumberShopsResponse.body().string();
                callCenters = callCentersResponse.body().string();

                responses[0] = fuelPrices;
                responses[1] = fuelPointsOfSale;
                responses[2] = lumberShops;
                responses[3] = callCenters;
            }

            return responses;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void onPostExecute(String[] responses) {
        super.onPostExecute(responses);

        try{
            // Slots 0 and 1 must be present to fill the lists; slots 2 and 3 may be null and are
            // passed on as they are.
            if (responses != null && responses[0] != null && responses[1] != null) {
                parent.fillLists(responses[0], responses[1], responses[2], responses[3]);

            } else {
                parent.goToMapFragment();
            }

            // A null array from a failed download goes through both branches: the map fragment is
            // shown first, then the lists are filled with the literal string error in every slot.
            if(responses == null){
                parent.fillLists("error","error","error", "error");
            }

        }catch(JSONException | RuntimeException | OutOfMemoryError e){
            e.printStackTrace();
            // Unreadable data shows the map with the points loaded before, or its reload dialog.
            if (responses != null) {
                parent.goToMapFragment();
            }
        }

    }
}
