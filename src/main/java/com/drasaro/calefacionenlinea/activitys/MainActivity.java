/*
 * Runs the app's one screen host. onCreate wires the toolbar, fuel menu and search box, shows a
 * splash fragment and starts a MakeRequest task. fillLists parses the kerosene, gas, lumber and
 * call-centre feeds into shared lists, then moves on to the tutorial or the map. Every screen is
 * swapped into contentPlace through showFragment, and the map and list are rebuilt from allPoints
 * using the fuel type saved through GeneralHelper: 1 for kerosene, 2 for gas, 3 for lumber, as
 * chooseFuel is called from the menu. Opening the fuel menu blocks map movement and closeFuelMenu
 * allows it again, and pictures for a report come back through onActivityResult as an encoded
 * string held here.
 */
package com.drasaro.calefacionenlinea.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasaro.R;
import com.drasaro.calefacionenlinea.fragments.AboutFragment;
import com.drasaro.calefacionenlinea.fragments.CallCentersFragment;
import com.drasaro.calefacionenlinea.fragments.ListFragment;
import com.drasaro.calefacionenlinea.fragments.MapFragment;
import com.drasaro.calefacionenlinea.fragments.ReportFragment;
import com.drasaro.calefacionenlinea.fragments.SplashScreenFragment;
import com.drasaro.calefacionenlinea.fragments.TutorialFragment;
import com.drasaro.calefacionenlinea.helpers.CertificateHelper;
import com.drasaro.calefacionenlinea.helpers.GeneralHelper;
import com.drasaro.calefacionenlinea.helpers.ImagesManager;
import com.drasaro.calefacionenlinea.helpers.MenuComponentsVisibilityManager;
import com.drasaro.calefacionenlinea.model.CoordinatesConverter;
import com.drasaro.calefacionenlinea.model.GasStore;
import com.drasaro.calefacionenlinea.model.GoogleMapsRequest;
import com.drasaro.calefacionenlinea.model.Kerosene;
import com.drasaro.calefacionenlinea.model.LumberShop;
import com.drasaro.calefacionenlinea.model.MakeRequest;
import com.drasaro.calefacionenlinea.model.PaymentMethods;
import com.drasaro.calefacionenlinea.model.Product;
import com.google.android.gms.maps.model.LatLng;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: hosts every screen in contentPlace, owns the toolbar, the bottom bar and the fuel
 * menu, loads the four data feeds and keeps the parsed points.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult tells apart. With 1, a camera result whose Bitmap
     * arrives in the "data" extra is expected; with 2, a picked image is read from the result's
     * URI.
     */
    private static final int TAKE_PICTURE = 1;
    private static final int SELECT_PICTURE = 2;
    /**
     * searchAddress passes this through GeneralHelper.serviceUrl before it appends the encoded
     * address and the API key.
     */
    private static final String GEOCODE_URL = "https://maps.googleapis.com/maps/api/geocode/json";

    /**
     * Holds Kerosene, GasStore and LumberShop objects in one list, so readers tell them apart with
     * instanceof. The contents are replaced by fillLists and handed to each new map or list
     * fragment.
     */
    private final ArrayList<Object> allPoints = new ArrayList<>();
    /**
     * Holds GasStore entries from the call-centre feed, built without coordinates. They are kept
     * out of allPoints, so the map and list fragments built here do not receive them.
     */
    private final ArrayList<Object> callCenters = new ArrayList<>();
    /**
     * The lumber filter choices. Each starts with "Todas", followed by every distinct specieApp or
     * unitApp value in the order first seen. They are passed to the list fragment and to the map's
     * filter activity.
     */
    private final ArrayList<String> speciesList = new ArrayList<>();
    private final ArrayList<String> unitsList = new ArrayList<>();
    private final ImagesManager imagesManager = new ImagesManager();

    /**
     * Set each time the map or list is rebuilt and null until the first one; handlers check for
     * null before using them.
     */
    private MapFragment mapFragment;
    private ListFragment listFragment;
    private LinearLayout fuelMenu, kgRow, bottomBar;
    private EditText menuSearch;
    private Button searchButton;
    /**
     * The gas kind picked in the fuel menu. It is held here until a kilogram size is tapped, and
     * only then is it stored with that size by chooseGasKg.
     */
    private String menuGasType = "Normal";
    /**
     * The encoded picture for the next report, set by onActivityResult. It holds
     * "errorEncodingImage" when encoding threw, and stays null until a picture comes back.
     */
    private String stringBitmapToSendReport;
    /**
     * Coordinates and price of the marker reported last by setSelectedMarkerValues;
     * getSelectedPoint matches points against this pair.
     */
    private LatLng selectedCoordinates;
    private int selectedPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        GeneralHelper.setFontsOptions(this);

        // Until a fuel is chosen the map shows kerosene, and gas defaults to "Normal" 45 kg.
        if (GeneralHelper.getSelectedType(this) == 0) {
            GeneralHelper.saveSelectedType(this, 1);
        }
        // This is a separate setting from the int fuel type read above with a Context. The static
        // getter holds the gas kind, and it is filled only while still null, so a kind set earlier
        // in the same process is kept.
        if (GeneralHelper.getSelectedType() == null) {
            GeneralHelper.setSelectedType("Normal");
            GeneralHelper.setSelectedKl(45);
        }

        fuelMenu = (LinearLayout) findViewById(R.id.fuel_menu);
        kgRow = (LinearLayout) findViewById(R.id.menu_kg_row);
        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
        menuSearch = (EditText) findViewById(R.id.menu_search);
        searchButton = (Button) findViewById(R.id.search_button);
        // Passes menuSearch and searchButton among others, so it must run after those fields are
        // assigned and before the first fragment is shown.
        registerMenuComponents();

        // onClick tells these views apart by id. A new clickable view in the layout reacts only if
        // its id is added to this array.
        int[] clickable = {R.id.kerosene_button, R.id.compass_button, R.id.camera_button, R.id.toolbar_report_button,
                R.id.search_button, R.id.order_distance, R.id.order_price, R.id.species_filter_button,
                R.id.units_filter_button, R.id.row_home, R.id.row_list, R.id.menu_kerosene, R.id.menu_gas_normal,
                R.id.menu_gas_catal, R.id.menu_kg_2, R.id.menu_kg_5, R.id.menu_kg_11, R.id.menu_kg_15,
                R.id.menu_kg_45, R.id.menu_lumber, R.id.menu_call_centers, R.id.menu_about};
        for (int id : clickable) {
            findViewById(id).setOnClickListener(this);
        }
        menuSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button shows only while the box holds text. For example, typing "a" shows it
                // and deleting back to empty hides it again.
                searchButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        menuSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                // The keyboard's search key runs the same geocoding search as the button and
                // consumes the event; other actions return false so default handling applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchAddress();
                    return true;
                }
                return false;
            }
        });

        // A report id is stored only when none is saved yet, which reads as "notFound", so the
        // same id is kept across launches.
        if ("notFound".equals(GeneralHelper.getMyIdReport(this))) {
            GeneralHelper.setMyIdReport(this);
        }

        // Splash first, then the background request; reloadDialog repeats this same pair when the
        // user retries.
        showFragment(new SplashScreenFragment(), false);
        new MakeRequest(this).execute();
    }

    /**
     * Hands this activity and the toolbar, bottom-bar and filter views to
     * MenuComponentsVisibilityManager's static setters.
     */
    private void registerMenuComponents() {
        MenuComponentsVisibilityManager.setMainActivity(this);
        MenuComponentsVisibilityManager.setToolbar((RelativeLayout) findViewById(R.id.toolbar));
        MenuComponentsVisibilityManager.setCameraButton((RelativeLayout) findViewById(R.id.camera_button));
        MenuComponentsVisibilityManager.setKeroseneAndCompassButton((RelativeLayout) findViewById(R.id.compass_button),
                (RelativeLayout) findViewById(R.id.kerosene_button));
        MenuComponentsVisibilityManager.setReportButton((Button) findViewById(R.id.toolbar_report_button));
        MenuComponentsVisibilityManager.setMenuSearch(menuSearch);
        MenuComponentsVisibilityManager.setSearchButton(searchButton);
        MenuComponentsVisibilityManager.setTitleToolbar((TextView) findViewById(R.id.title_toolbar));
        MenuComponentsVisibilityManager.setOrderByContainer((RelativeLayout) findViewById(R.id.order_by_container));
        MenuComponentsVisibilityManager.setRows((LinearLayout) findViewById(R.id.row_home),
                (LinearLayout) findViewById(R.id.row_list), (LinearLayout) findViewById(R.id.row_margin));
        MenuComponentsVisibilityManager.setLumberFilterButtons((RelativeLayout) findViewById(R.id.species_filter_button),
                (RelativeLayout) findViewById(R.id.units_filter_button));
        MenuComponentsVisibilityManager.setGasAmountContainer((RelativeLayout) findViewById(R.id.gas_amount_container),
                (TextView) findViewById(R.id.gas_amount_text));
        MenuComponentsVisibilityManager.setGasValueMessageContainer((RelativeLayout) findViewById(R.id.gas_values_message));
    }

    /**
     * Parses the four feeds; all of them are read before any list or screen changes, so bad input
     * throws and leaves the previous state.
     */
    public void fillLists(String kerosene, String gasPoints, String lumber, String callCentersFeed) throws JSONException {
        ArrayList<Object> points = new ArrayList<>();
        ArrayList<Object> centers = new ArrayList<>();
        ArrayList<String> species = new ArrayList<>();
        ArrayList<String> units = new ArrayList<>();
        // Each filter list starts with the "Todas" choice, ahead of any value found in the lumber
        // feed.
        species.add("Todas");
        units.add("Todas");

        // Every key read here must be present in each kerosene item. getString, getInt and
        // getDouble throw JSONException on a missing or mistyped key, which aborts the whole parse
        // before any field changes.
        JSONArray data = new JSONObject(kerosene).getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            ArrayList<String> methods = new ArrayList<>();
            JSONArray methodsArray = item.getJSONArray("paymentMethods");
            for (int j = 0; j < methodsArray.length(); j++) {
                methods.add(methodsArray.getString(j));
            }
            points.add(new Kerosene(item.getString("id"), item.getString("street"), item.getString("number"),
                    item.getString("comunaName"), new LatLng(item.getDouble("latitude"), item.getDouble("longitude")),
                    item.getString("distributorName"), item.getString("openingHours"), item.getInt("price"), methods,
                    item.getString("lastUpdateDate")));
        }

        // In the gas feed, paymentMethods is an object of name-to-int entries, unlike the kerosene
        // feed's array of strings.
        data = new JSONObject(gasPoints).getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            GasStore store = new GasStore(item.getString("gasStoreId"), item.getString("enterpriseName"),
                    item.getString("address"), new LatLng(item.getDouble("latitude"), item.getDouble("longitude")),
                    item.getInt("price"), item.getString("tradeMark"), item.getInt("idComuna"), item.getString("comunaName"),
                    item.getString("operationHours"), item.getString("validityDate"), item.getString("telephone"),
                    item.getString("gasType"), item.getInt("kilogram"));
            setPaymentMethods(store, item.getJSONObject("paymentMethods"));
            points.add(store);
        }

        data = new JSONObject(lumber).getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            // Lumber shops arrive as UTM east, north and zone. They are converted to latitude and
            // longitude so they share the map's coordinates with the other points.
            LatLng coordinates = CoordinatesConverter.getInstance().utmToLatLng(item.getDouble("utmEast"),
                    item.getDouble("utmNorth"), item.getInt("utmZone"));
            LumberShop shop = new LumberShop(item.getInt("id"), item.getString("state"), item.getString("county"),
                    item.getString("name"), item.getString("contactName"), item.getString("telephone"),
                    item.getString("email"), item.getString("address"), coordinates, item.getString("certifications"),
                    item.getInt("stock"), item.getString("distributionType"), item.getString("source"),
                    item.getInt("validated"), item.getString("observations"), item.getString("updatedDate"));
            setPaymentMethods(shop, item.getJSONObject("paymentMethods"));
            JSONArray products = item.getJSONArray("products");
            for (int j = 0; j < products.length(); j++) {
                JSONObject p = products.getJSONObject(j);
                Product product = new Product(p.getInt("id"), p.getString("type"), p.getString("specie"),
                        p.getString("unit"), p.getInt("price"), p.getInt("lumberShopId"), p.getString("createDate"),
                        p.getString("updateDate"), p.getString("specieApp"), p.getString("unitApp"));
                shop.getProducts().add(product);
                // The contains checks keep the filter lists free of duplicates in first-seen
                // order. For example, products with species A, B, A give Todas, A, B.
                if (!species.contains(product.getSpecieApp())) {
                    species.add(product.getSpecieApp());
                }
                if (!units.contains(product.getUnitApp())) {
                    units.add(product.getUnitApp());
                }
            }
            points.add(shop);
        }

        data = new JSONObject(callCentersFeed).getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            // Call centres use the GasStore constructor without coordinates and go only into
            // centers.
            GasStore center = new GasStore(item.getString("gasStoreId"), item.getString("enterpriseName"),
                    item.getString("address"), item.getInt("price"), item.getString("tradeMark"), item.getInt("idComuna"),
                    item.getString("comunaName"), item.getString("operationHours"), item.getString("validityDate"),
                    item.getString("telephone"), item.getString("gasType"), item.getInt("kilogram"));
            setPaymentMethods(center, item.getJSONObject("paymentMethods"));
            centers.add(center);
        }

        // clear followed by addAll keeps these final list objects and replaces only their
        // contents.
        allPoints.clear();
        allPoints.addAll(points);
        callCenters.clear();
        callCenters.addAll(centers);
        speciesList.clear();
        speciesList.addAll(species);
        unitsList.clear();
        unitsList.addAll(units);

        // A saved counter of 0 sends the user to the tutorial. The counter is saved first, so a
        // later parse that finds it nonzero goes straight to the map.
        if (GeneralHelper.getLaunchCounter(this) == 0) {
            GeneralHelper.saveLaunchCounter(this);
            TutorialFragment tutorialFragment = new TutorialFragment();
            tutorialFragment.setParent(this);
            showFragment(tutorialFragment, false);
        } else {
            goToMapFragment();
        }
    }

    /**
     * Copies each key of the paymentMethods object onto the target with its int value. getInt
     * throws JSONException on a value that is not numeric.
     */
    private void setPaymentMethods(PaymentMethods target, JSONObject methods) throws JSONException {
        Iterator<String> keys = methods.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            target.setPaymentMethod(key, methods.getInt(key));
        }
    }

    /**
     * Builds a new MapFragment each time from allPoints and the saved fuel type. It replaces the
     * current screen without a back-stack entry, and for lumber it also shows the filter buttons.
     */
    public void goToMapFragment() {
        closeFuelMenu();
        mapFragment = new MapFragment();
        mapFragment.setMainActivity(this);
        mapFragment.fillUniversalArrayAndHashMap(allPoints, GeneralHelper.getSelectedType(this));
        showFragment(mapFragment, false);
        showBottomBar();
        if (GeneralHelper.getSelectedType(this) == 3) {
            lumberButtonPressed();
        }
    }

    /**
     * Public entry point that rebuilds the map exactly as goToMapFragment does.
     */
    public void newMapView() {
        goToMapFragment();
    }

    /**
     * Follows the same pattern as the map: a new ListFragment built from allPoints and the saved
     * type, plus the two lumber filter lists.
     */
    private void goToListFragment() {
        closeFuelMenu();
        listFragment = new ListFragment();
        listFragment.loadData(allPoints, this, GeneralHelper.getSelectedType(this));
        listFragment.setLists(speciesList, unitsList);
        showFragment(listFragment, false);
        showBottomBar();
    }

    private void showBottomBar() {
        int type = GeneralHelper.getSelectedType(this);
        // The toolbar colour follows the saved type: 2 is gas, 3 is lumber, and any other value, 1
        // included, is kerosene.
        int color = type == 2 ? R.color.gas_color : type == 3 ? R.color.lumber_color : R.color.kerosene_color;
        MenuComponentsVisibilityManager.setSelectedTypeColor(color, this);
        if (type != 3) {
            // For every type except lumber, the gas amount container is also given the orange
            // header colour.
            MenuComponentsVisibilityManager.setLocalGasAmountContainerColor(R.color.menu_header_orange, this);
        }
        bottomBar.setVisibility(View.VISIBLE);
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // commitAllowingStateLoss lets fillLists or a retry swap screens even after the activity
        // has saved its state, for example when the feeds arrive while the app is in the
        // background. A change made then can be lost if the activity is later restored.
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit);
        transaction.replace(R.id.contentPlace, fragment);
        // Only the report screen passes true, so Back from it returns to the screen it was opened
        // over.
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    public void reloadDialog(Context context) {
        // The dialog is built on the given context and cannot be cancelled with Back. Reintentar
        // shows the splash again and starts a new MakeRequest, while Cancelar only dismisses it
        // and leaves the current screen.
        new AlertDialog.Builder(context)
                .setMessage("No se pudo obtener la información. ¿Desea cargarla nuevamente?")
                .setCancelable(false)
                .setPositiveButton("Reintentar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showFragment(new SplashScreenFragment(), false);
                        new MakeRequest(MainActivity.this).execute();
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    public void makeCall(String number) {
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call and
        // needs no call permission.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public void setSelectedMarkerValues(LatLng coordinates, int price, String address) {
        // Stores the values that getSelectedPoint matches when the report button is tapped.
        selectedCoordinates = coordinates;
        selectedPrice = price;
    }

    public String getStringBitmapToSendReport() {
        return stringBitmapToSendReport;
    }

    public void lumberButtonPressed() {
        // goToMapFragment calls this for type 3, and it is public so it can also be called from
        // outside this class.
        MenuComponentsVisibilityManager.setLumberFilterButtonsVisible();
    }

    /**
     * The kerosene or gas point last given to setSelectedMarkerValues, looked up in the loaded
     * lists by its coordinates and price.
     */
    private Object getSelectedPoint() {
        // Only Kerosene and GasStore points set coordinates here, so lumber shops are never
        // returned. The first point with an equal price and exactly equal latitude and longitude
        // wins; null comes back when nothing matches or no marker was set.
        for (Object point : allPoints) {
            LatLng coordinates = null;
            int price = -1;
            if (point instanceof Kerosene) {
                coordinates = ((Kerosene) point).getCoordinates();
                price = ((Kerosene) point).getPrice();
            } else if (point instanceof GasStore) {
                coordinates = ((GasStore) point).getCoordinates();
                price = ((GasStore) point).getPrice();
            }
            if (coordinates != null && selectedCoordinates != null && price == selectedPrice
                    && coordinates.latitude == selectedCoordinates.latitude
                    && coordinates.longitude == selectedCoordinates.longitude) {
                return point;
            }
        }
        return null;
    }

    private void searchAddress() {
        String address = menuSearch.getText().toString().trim();
        // Does nothing when the box is empty or no map has been built yet, because the request is
        // constructed around mapFragment.
        if (address.isEmpty() || mapFragment == null) {
            return;
        }
        try {
            // The address is URL-encoded as UTF-8, so "Av. Matta 1" becomes "Av.+Matta+1". The
            // package name and signing-certificate fingerprint are handed to the request with the
            // URL.
            String url = GeneralHelper.serviceUrl(GEOCODE_URL) + "?address=" + URLEncoder.encode(address, "UTF-8")
                    + "&key=" + GeneralHelper.getGoogleApiKey(this);
            new GoogleMapsRequest(mapFragment, getPackageName(),
                    CertificateHelper.getCleanCertificateSHA1Fingerprint(this)).execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeFuelMenu() {
        // Hides the kilogram row along with the menu, so reopening the menu starts without the
        // sizes shown, and lets the map move again.
        fuelMenu.setVisibility(View.GONE);
        kgRow.setVisibility(View.GONE);
        if (mapFragment != null) {
            mapFragment.enableMove();
        }
    }

    private void chooseFuel(int type) {
        GeneralHelper.saveSelectedType(this, type);
        goToMapFragment();
    }

    /**
     * Saves the gas kind picked earlier together with the tapped size, then saves fuel type 2 and
     * rebuilds the map. For example, Catal then 15 gives "Catal" and 15 kg.
     */
    private void chooseGasKg(int kilogram) {
        GeneralHelper.setSelectedType(menuGasType);
        GeneralHelper.setSelectedKl(kilogram);
        chooseFuel(2);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The kerosene button toggles the fuel menu, and the map is blocked from moving while the
        // menu is open.
        if (id == R.id.kerosene_button) {
            if (fuelMenu.getVisibility() == View.VISIBLE) {
                closeFuelMenu();
            } else {
                fuelMenu.setVisibility(View.VISIBLE);
                if (mapFragment != null) {
                    mapFragment.blockMove();
                }
            }
        } else if (id == R.id.compass_button) {
            if (mapFragment != null) {
                mapFragment.centerCameraMap();
            }
        } else if (id == R.id.camera_button) {
            imagesManager.showPhotoDialog(this);
        } else if (id == R.id.toolbar_report_button) {
            ReportFragment reportFragment = new ReportFragment();
            reportFragment.setParent(this);
            // The point can be null, for instance when no marker has been reported or the marker
            // matched no loaded point.
            reportFragment.setValues(getSelectedPoint());
            showFragment(reportFragment, true);
        } else if (id == R.id.search_button) {
            searchAddress();
        } else if (id == R.id.order_distance || id == R.id.order_price) {
            if (listFragment != null) {
                // 1 sorts the list by distance and 2 by price.
                listFragment.sortListViewElements(id == R.id.order_distance ? 1 : 2);
            }
        } else if (id == R.id.species_filter_button || id == R.id.units_filter_button) {
            if (mapFragment != null) {
                boolean species = id == R.id.species_filter_button;
                // The species list goes with filter kind 0 and the units list with kind 1.
                mapFragment.goToFilterActivity(species ? speciesList : unitsList, species ? 0 : 1);
            }
        } else if (id == R.id.row_home) {
            goToMapFragment();
        } else if (id == R.id.row_list) {
            goToListFragment();
        } else if (id == R.id.menu_kerosene) {
            chooseFuel(1);
        } else if (id == R.id.menu_gas_normal || id == R.id.menu_gas_catal) {
            // Choosing normal or catal gas only records the kind and shows the size row; nothing
            // is saved until a size is tapped.
            menuGasType = id == R.id.menu_gas_normal ? "Normal" : "Catal";
            kgRow.setVisibility(View.VISIBLE);
        } else if (id == R.id.menu_kg_2) {
            chooseGasKg(2);
        } else if (id == R.id.menu_kg_5) {
            chooseGasKg(5);
        } else if (id == R.id.menu_kg_11) {
            chooseGasKg(11);
        } else if (id == R.id.menu_kg_15) {
            chooseGasKg(15);
        } else if (id == R.id.menu_kg_45) {
            chooseGasKg(45);
        } else if (id == R.id.menu_lumber) {
            chooseFuel(3);
        } else if (id == R.id.menu_call_centers) {
            // Call centres and About close the menu but leave the saved fuel type and the bottom
            // bar as they are.
            closeFuelMenu();
            CallCentersFragment callCentersFragment = new CallCentersFragment();
            callCentersFragment.setCallCenters(callCenters);
            showFragment(callCentersFragment, false);
        } else if (id == R.id.menu_about) {
            closeFuelMenu();
            showFragment(new AboutFragment(), false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result keeps any earlier picture.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            // The camera result is encoded as JPEG at quality 100; a gallery pick is read by
            // ImagesManager from the result's URI.
            if (requestCode == TAKE_PICTURE && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                stringBitmapToSendReport = imagesManager.encodeToBase64((Bitmap) data.getExtras().get("data"),
                        Bitmap.CompressFormat.JPEG, 100);
            } else if (requestCode == SELECT_PICTURE && data.getData() != null) {
                stringBitmapToSendReport = imagesManager.sendSelectedImage(data, this);
            }
        } catch (NullPointerException | OutOfMemoryError e) {
            stringBitmapToSendReport = "errorEncodingImage";
        }
    }
}
