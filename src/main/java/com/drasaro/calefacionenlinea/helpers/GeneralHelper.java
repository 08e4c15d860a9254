/*
 * Keeps app-wide state in static fields, read and written from any screen: the chosen county, fuel
 * type, kl value, photo bitmap, typefaces and cached Google key. Some choices live only in memory.
 * Others go to SharedPreferences files, each named by a constant that is also used as the key, and
 * come back with a default when nothing was saved. Every preference method reassigns the shared
 * pref and editor fields, so they refer to whichever file the last call touched. The typeface
 * getters return null until setFontsOptions has run. The rest are stateless helpers for
 * connectivity, GPS state, distributor icons, date formatting, URL rewriting and trust managers.
 */
package com.drasaro.calefacionenlinea.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.drasaro.R;
import com.google.android.gms.maps.model.LatLng;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.UUID;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class GeneralHelper {

    /**
     * Name of the preferences file that holds the saved fuel type position.
     */
    public static final String MY_PREFERENCES = "MyPreferences" ;
    /**
     * Equals the SELECTED_TYPE string, but it is stored in its own preferences file, so the launch
     * flag and the fuel type never share a key.
     */
    public static final String LAUNCH_COUNT = "FuelType";
    public static final String LAUNCH_TIME = "LaunchTime";
    public static final String REPORT_HEADER_TITLE = "Reportar precio";
    public static final String SELECTED_COUNTIE = "Selected Countie";
    public static final String SELECTED_TYPE = "FuelType";
    public static final String GOOGLE_DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/json";
    public static final String UNIQUE_ID = "ID";
    public static final String GAS_CALLCENTER_API_URL ="https://api.cne.cl/v3/combustibles/calefaccion/callcenters?token=YOUR_API_TOKEN";
    public static final String GAS_API_URL ="https://api.cne.cl/v3/combustibles/calefaccion/puntosdeventa?token=YOUR_API_TOKEN";
    public static final String KEROZENE_API_URL = "https://cache.heatingapp.example/resources/bencina-en-linea";
    public static final String LUMBER_API_URL = "https://cache.heatingapp.example/resources/lena-en-linea";
    /**
     * Milliseconds, used as the initial Volley timeout. With one retry and a backoff multiplier of
     * 1.0, a request gets up to two attempts of 50 seconds each.
     */
    public static final int VOLLEY_TIMEOUT = 50000;
    public static final int VOLLEY_NUMBER_OF_RETRIES = 1;

    // 1. Declare globals.
    public static Typeface openSansLight;
    public static Typeface openSansRegular;
    public static Typeface openSansSemiBold;

    /**
     * Memory only, so these are lost when the process ends, unlike the int saved by
     * saveSelectedType.
     */
    private static String selectedType;
    private static int selectedkl;
    public static final LatLng latLngStgo = new LatLng(-33.44288, -70.65383);
    /**
     * Shared by every preference method and reassigned on each call, so no caller should rely on
     * what they point to afterwards.
     */
    public static SharedPreferences pref = null;
    public static SharedPreferences.Editor editor = null;
    public static Bitmap imageToSend;
    private static String myIdReport;

    /**
     * In-memory defaults for the county until a setter runs; the name matches the default that
     * getSelectedCountie returns.
     */
    private static String selectedCountieName = "Santiago Centro";
    private static String selectedCountieId = "13101";

    /**
     * Filled on the first successful getGoogleApiKey call and reused after that.
     */
    private static String googleApiKey = null;

    /**
     * HH is the 24-hour field, so "2020-01-05 13:30:00" is formatted back as "05-01-20 13:30".
     */
    private static final SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat toFormat = new SimpleDateFormat("dd-MM-yy HH:mm");

    private GeneralHelper() {}

    public static void setSelectedCountieName(String selectedCountieName){ GeneralHelper.selectedCountieName = selectedCountieName;}

    public static String getSelectedCountieName(){return selectedCountieName;}

    public static void setSelectedCountieId(String selectedCountieId){ GeneralHelper.selectedCountieId = selectedCountieId;}

    public static String getSelectedCountieId(){return selectedCountieId;}

    public static String getGoogleApiKey(Context context) throws PackageManager.NameNotFoundException {
        // Reads the manifest meta-data only while no key is cached. If the entry is missing,
        // getString yields null, so the lookup runs again on the next call.
        if ( googleApiKey == null ) {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            googleApiKey = bundle.getString("com.google.android.geo.API_KEY");
        }
        return googleApiKey;
    }

    //Method to set in a static bitmap vriable the phato taken from camera or selected from gallery.
    public static void setBitmap(Bitmap originalBitmap) {
        imageToSend = originalBitmap;
    }

    //Get the bitmap to use it even in another class.
    public static Bitmap getBitmap() {
        return imageToSend;
    }

    //Test the connection to know if data can be requested.
    public static boolean connectionTest(Context context) {
        //Getting the general connectivity info.
        ConnectivityManager conInfo = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which the return line
        // treats as offline.
        NetworkInfo activeNetwork = conInfo.getActiveNetworkInfo();

        // Returning true if connection is possible, false otherwise
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Always writes 1 rather than incrementing, so the stored value only marks that a launch was
     * saved.
     */
    public static void saveLaunchCounter(Context context){
        pref = context.getSharedPreferences(GeneralHelper.LAUNCH_COUNT, Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putInt(GeneralHelper.LAUNCH_COUNT,1);
        editor.apply();
    }

    /**
     * Returns 0 until saveLaunchCounter has run once, so 0 means that no launch was saved yet.
     */
    public static int getLaunchCounter(Context context){
        pref = context.getSharedPreferences(GeneralHelper.LAUNCH_COUNT, Context.MODE_PRIVATE);
        return pref.getInt(LAUNCH_COUNT,0);
    }

    /**
     * Stores an index, and getSelectedType(Context) returns 0 when nothing has been saved.
     */
    public static void saveSelectedType(Context context, int position){
        // Saving the type of fuel selected.
        pref = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putInt(SELECTED_TYPE,position);
        editor.apply();
    }

    public static int getSelectedType(Context context){
        pref = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        return pref.getInt(SELECTED_TYPE,0);
    }

    //Method to add the icons of each distributor.
    public static int getDistributorId(String distributorName) {
        int resourceId;

        // The match is exact and case-sensitive, so "Copec" falls to the default icon. A null name
        // throws NullPointerException, because a String switch calls hashCode.
        switch(distributorName) {
            case "COPEC":
                resourceId = R.drawable.bencinera_copec;
                break;

            case "LIPIGAS":
                resourceId = R.drawable.icon_gas_lipigas;
                break;

            case "PETROBRAS":
                resourceId = R.drawable.bencinera_petrobras;
                break;

            case "SHELL":
                resourceId = R.drawable.bencinera_shell;
                break;

            case "JLC":
                resourceId = R.drawable.bencinera_jlc;
                break;

            case "VIVA COMBUSTIBLES":
                resourceId = R.drawable.bencinera_viva;
                break;

            case "ABASTIBLE":
                resourceId = R.drawable.icon_gas_abastible;
                break;

            case "GASCO":
                resourceId = R.drawable.icon_gas_gasco_edit;
                break;

            default:
                resourceId = R.drawable.bencinera_unknown;
                break;
        }

        return resourceId;
    }

    //Method to test if GPS is Available or not
    public static boolean gpsState(Context context) {
        try {
            // If the location service is unavailable, the NullPointerException is caught below and
            // false is returned.
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (NullPointerException e) {
            e.getMessage();
        }
        return false;
    }

    /**
     * Must be called, for example at startup, before the getOpenSans getters, which return null
     * until then.
     */
    public static void setFontsOptions(Context context) {
        openSansLight = Typeface.createFromAsset(context.getAssets(), "fonts/openSansLight.ttf");
        openSansRegular = Typeface.createFromAsset(context.getAssets(), "fonts/openSansSemibold.ttf");
        openSansSemiBold = Typeface.createFromAsset(context.getAssets(), "fonts/openSansSemibold.ttf");
    }

    public static Typeface getOpenSansLight(){ return openSansLight;}

    public static Typeface getOpenSansRegular(){ return openSansRegular;}

    public static Typeface getOpenSansSemiBold(){ return openSansSemiBold;}

    /**
     * Each call stores a fresh random UUID and replaces any earlier one, so calling it again
     * changes the reporter id.
     */
    public static void setMyIdReport(Context context){
        pref = context.getSharedPreferences(UNIQUE_ID, Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putString(UNIQUE_ID, UUID.randomUUID().toString());
        editor.apply();
    }

    /**
     * Returns the literal "notFound" until setMyIdReport has run.
     */
    public static String getMyIdReport(Context context){
        pref = context.getSharedPreferences(UNIQUE_ID, Context.MODE_PRIVATE);
        return pref.getString(UNIQUE_ID, "notFound");
    }

    public static void setSelectedType(String type){
        selectedType = type;
    }

    public static String getSelectedType(){
        return selectedType;
    }

    public static void setSelectedKl(int kl){
        selectedkl = kl;
    }

    public static int getSelectedKl(){
        return selectedkl;
    }

    public static void setSelectedCountie(String countie, Context context){
        // A null county is ignored, leaving any previously saved value in place.
        if (countie != null){
            pref = context.getSharedPreferences(SELECTED_COUNTIE, Context.MODE_PRIVATE);
            editor = pref.edit();
            editor.putString(SELECTED_COUNTIE, countie);
            editor.apply();
        }

    }

    public static String getSelectedCountie(Context context){
        pref = context.getSharedPreferences(SELECTED_COUNTIE, Context.MODE_PRIVATE);
        return pref.getString(SELECTED_COUNTIE, "Santiago Centro");
    }

    public static String formatApiResponseDate(String responseDate){
        String responseDateFormatted;
        try {
            // parse reads only from the start of the string and ignores trailing text, so
            // "2020-01-05 13:30:00.5" still gives "05-01-20 13:30". A null or "05/01/2020" input
            // throws and is returned unchanged.
            responseDateFormatted = toFormat.format(fromFormat.parse(responseDate));
        } catch (Exception ex) {
            // If the format is not the expected one, at least we keep the original string.
            responseDateFormatted = responseDate;
        }

        return responseDateFormatted;
    }

    // When the system property services.url (e.g. http://127.0.0.1:8080) is set, it replaces the
    // scheme, host and port of url, keeping path and query; unset, url is returned unchanged.
    public static String serviceUrl(String url) {
        String base = System.getProperty("services.url");
        if (base == null || base.isEmpty()) return url;
        return url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/?#]*", java.util.regex.Matcher.quoteReplacement(base.replaceAll("/+$", "")));
    }

    // Returns the platform's default trust managers, which validate server certificates.
    public static TrustManager[] getTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default certificate store, and
            // any setup failure is rethrown as an unchecked IllegalStateException.
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
