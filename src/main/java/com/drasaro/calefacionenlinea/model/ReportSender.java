/*
 * Sends a user's price report as an authenticated JSON POST on a background thread and returns the
 * server's status to a ReportFragment. The report details come through the constructor, while
 * doInBackground takes the client id and station id as its first two arguments. The response body,
 * or null on any failure, goes to onPostExecute, which turns it into a single message for the
 * fragment.
 */
package com.drasaro.calefacionenlinea.model;

import android.os.AsyncTask;

import com.drasaro.calefacionenlinea.activitys.MainActivity;
import com.drasaro.calefacionenlinea.fragments.ReportFragment;
import com.drasaro.calefacionenlinea.helpers.GeneralHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportSender extends AsyncTask<String, Void, String> {

    private final OkHttpClient client = new OkHttpClient();

    /**
     * Shared by all instances; used only to stamp the current time when no previous update date
     * was given.
     */
    private static final SimpleDateFormat reportFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private MainActivity parent;

    private ReportFragment reportFragment;

    private String fuelType, amount, unit, newPrice, oldPrice, lastUpdate, pictureString, pictureExtension;

    public ReportSender(String fuelType, String amount, String unit, String oldPriceDate, String newPrice, String oldPrice, String imageCodification, ReportFragment reportFragment) {
        this.fuelType = fuelType;
        this.amount = amount;
        this.unit = unit;
        this.lastUpdate = oldPriceDate;
        this.newPrice = newPrice;
        this.oldPrice = oldPrice;
        this.pictureString = imageCodification;
        this.reportFragment = reportFragment;
    }

    @Override
    protected String doInBackground(String... strings) {

        JSONObject requestData = new JSONObject();
        String userName = "YOUR_USERNAME";
        String password = "YOUR_PASSWORD";
        // Credentials.basic builds a Basic authorization header value from these two strings,
        // which is sent with the POST.
        String authString = Credentials.basic(userName, password);

        // A new client is built for each report, with 60-second connect, write and read timeouts.
        OkHttpClient reportHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        try {
            // A null previous date is replaced by the current time in yyyy-MM-dd HH:mm:ss form, so
            // oldprice_last_update is never null.
            lastUpdate = lastUpdate == null? reportFormat.format(new Date()) : lastUpdate;

            // Needs at least two execute arguments; with fewer, the array index throws, the task
            // returns null, and the fragment gets Error.
            requestData.put("client_id", strings[0]);
            requestData.put("station_id", strings[1]);
            requestData.put("fuel", fuelType);
            requestData.put("amount", amount);
            requestData.put("unit", unit);
            requestData.put("oldprice_last_update", lastUpdate);
            requestData.put("price", newPrice);
            requestData.put("oldprice", oldPrice);
            requestData.put("picture", pictureString);
            // The extension is always sent as jpg, whatever the encoded picture is.
            requestData.put("picture_extension", "jpg");

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestData.toString());

            Request reportRequest = new Request.Builder()
                    .header("Authorization", authString)
                    .url(GeneralHelper.serviceUrl("https://api.appcalefaccionenlinea.cne.cl/reports"))
                    .post(requestBody)
                    .build();

            Response response = reportHttpClient.newCall(reportRequest).execute();

            // The body is returned whatever the HTTP status code, so error responses are parsed
            // the same way as successful ones.
            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        if (s != null) {
            try {
                JSONObject responseJson = new JSONObject(s);
                // getString throws JSONException when status is missing, so that case reaches the
                // catch and the fragment gets Error instead.
                if (responseJson.getString("status") != null) {
                    if(reportFragment != null) {
                        reportFragment.sendReportMessages(responseJson.getString("status"));
                    }
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();

                if (reportFragment != null) {
                    reportFragment.sendReportMessages("Error");
                }

            }
        } else if (reportFragment != null) {
            reportFragment.sendReportMessages("Error");
        }
    }
}
