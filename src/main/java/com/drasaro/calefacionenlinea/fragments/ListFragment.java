/*
 * Shows a list of kerosene sellers, gas stores or lumber shops, chosen by the id given to
 * loadData, ordered by distance from the device's last known location or by price, and opens a
 * detail screen for a tapped item. loadData and setLists fill the fragment before its view exists.
 * onCreateView wires the controls, asks for location permission and, when both permissions are
 * already held, calls calculateStoreDistances, which runs again after the permission answer.
 * Distances are stored on the items in collections, and the sorted subset goes into listToShow.
 * The gas buttons and the species and format selector activity then refill listToShow in place
 * before sortListViewElements resorts it and refreshes the adapter. Filter choices survive view
 * destruction through the savedState bundle.
 */
package com.drasaro.calefacionenlinea.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasaro.R;
import com.drasaro.calefacionenlinea.activitys.MainActivity;
import com.drasaro.calefacionenlinea.activitys.ProductTypeSelectorActivity;
import com.drasaro.calefacionenlinea.adapters.ListadoAdapter;
import com.drasaro.calefacionenlinea.helpers.GeneralHelper;
import com.drasaro.calefacionenlinea.helpers.MenuComponentsVisibilityManager;
import com.drasaro.calefacionenlinea.model.GasStore;
import com.drasaro.calefacionenlinea.model.Kerosene;
import com.drasaro.calefacionenlinea.model.LumberShop;
import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; data
     * arrives afterwards through loadData and setLists.
     */
    public ListFragment() {
    }
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult reacts only to this
     * value.
     */
    private final int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 1;
    /**
     * Every item accepted by loadData, all of one type; it keeps every item even while listToShow
     * is filtered or capped, and the filters rebuild from it.
     */
    private ArrayList<Object> collections = new ArrayList<>();
    private TextView listTitle;
    private ListView listView;
    private ImageView specieButton, sellFormatButton;
    /**
     * Sort key read by CustomComparator at each comparison: 1 sorts by distance, 2 by price. It
     * must be set before Collections.sort is called, as sortListViewElements does.
     */
    private int option = 1;
    /**
     * The subset bound to the list view and indexed by onItemClick positions; the filter methods
     * clear and refill this same object rather than replacing it, then notify the adapter.
     */
    private ArrayList<Object> listToShow = new ArrayList<>();
    private MainActivity parent;
    private LinearLayout gas11Button, gas15Button, gas2Button, gas45Button, gas5Button, gasCataliticoButton, gasKgContainer, gasNormalButton;
    private LinearLayout gasTypesContainer, lumberFiltersContainer;
    /**
     * currentLocation is set by getCurrentLocation and passed to DetailsFragment as the start
     * point; pointLocation holds the coordinates of the item being measured in the distance loop.
     */
    private LatLng currentLocation, pointLocation = new LatLng(0, 0);
    private TextView formatDetails, specieDetails;
    private LinearLayout valuesMessageInfo;
    /**
     * Choices offered in the selector activity, set through setLists; while a list is empty, its
     * filter container ignores clicks.
     */
    private ArrayList<String> speciesAppList = new ArrayList<>(), unitAppList = new ArrayList<>();
    /**
     * Current choices returned by the selector; the text Todas in either list stands for every
     * value of that kind.
     */
    private ArrayList<String> selectedSpecies = new ArrayList<>(), selectedUnits = new ArrayList<>();
    /**
     * Gas filter, compared with equals against each GasStore's gas type; the buttons set Normal or
     * Catal, and the list starts on Normal.
     */
    private String gasSelectedType = "Normal";
    /**
     * Gas container size in kilograms, compared with getKilogram; it starts at 45, so the first
     * gas list shows only that size.
     */
    private int gasOptionSelected = 45;
    private RelativeLayout keroseneTitleContainer, specieFilterContainer, sellFormatFilterButton;
    private RelativeLayout infosContainer;
    /**
     * Filter state kept across view recreation; it is taken from the system bundle in onCreateView
     * or rebuilt in onDestroyView, and read by onCreateView and calculateStoreDistances.
     */
    private Bundle savedState = null;

    private View view;
    private Context context;
    private double pointDistance;
    private Location location;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_list, container, false);
        // The context comes from the container, so onCreateView expects a non-null container; it
        // is stored for the helper and permission calls made later.
        context = container.getContext();

        // Resets the shared toolbar to the list state first; setToolbarElements later hides its
        // ordering controls again when the items are lumber shops.
        MenuComponentsVisibilityManager.allToolbarElementsGone();
        MenuComponentsVisibilityManager.setOrderByContainerVisible();
        MenuComponentsVisibilityManager.setTitleToolbarString("Listado", context);
        MenuComponentsVisibilityManager.setGasAmountContainerText(0, null, 0);
        MenuComponentsVisibilityManager.setGasValueMessageGone();
        MenuComponentsVisibilityManager.setLumberFilterButtonsGone();

        keroseneTitleContainer = view.findViewById(R.id.kerosene_title_container);
        // Type-specific headers start hidden; setToolbarElements shows the ones matching the
        // loaded item type once distances are computed.
        keroseneTitleContainer.setVisibility(View.GONE);

        //gas
        gasTypesContainer = view.findViewById(R.id.gas_types_container);
        gasTypesContainer.setVisibility(View.GONE);

        gasNormalButton = view.findViewById(R.id.gas_normal_button);
        gasNormalButton.setOnClickListener(this);

        gasCataliticoButton = view.findViewById(R.id.gas_catalitico_button);
        gasCataliticoButton.setOnClickListener(this);

        gasKgContainer = view.findViewById(R.id.gas_kg_container);
        gasKgContainer.setVisibility(View.GONE);

        gas2Button = view.findViewById(R.id.gas_2);
        gas2Button.setOnClickListener(this);

        gas5Button = view.findViewById(R.id.gas_5);
        gas5Button.setOnClickListener(this);

        gas11Button = view.findViewById(R.id.gas_11);
        gas11Button.setOnClickListener(this);

        gas15Button = view.findViewById(R.id.gas_15);
        gas15Button.setOnClickListener(this);

        gas45Button = view.findViewById(R.id.gas_45);
        gas45Button.setOnClickListener(this);

        listTitle = view.findViewById(R.id.list_title);
        listTitle.setTypeface(GeneralHelper.getOpenSansRegular());

        listView = view.findViewById(R.id.listado_listview);
        listView.setOnItemClickListener(this);

        valuesMessageInfo = view.findViewById(R.id.values_message_info);

        infosContainer = view.findViewById(R.id.infos_container);
        lumberFiltersContainer = view.findViewById(R.id.lumber_filters_container);

        specieButton = view.findViewById(R.id.specie_button);
        specieFilterContainer = view.findViewById(R.id.specie_filter_container);
        // Both filter containers open the selector activity through onClick, but only when
        // setLists gave them values.
        specieFilterContainer.setOnClickListener(this);
        sellFormatFilterButton = view.findViewById(R.id.sell_format_filter_container);
        sellFormatFilterButton.setOnClickListener(this);
        sellFormatButton = view.findViewById(R.id.sell_format_button);
        sellFormatButton.setOnClickListener(this);
        specieDetails = view.findViewById(R.id.specie_detail);
        formatDetails = view.findViewById(R.id.format_detail);

        // A fragment recreated by the system gets its filters back from the saved state.
        if (savedInstanceState != null) {
            savedState = savedInstanceState;
        }
        // savedState may also be the bundle kept by onDestroyView when this instance outlives its
        // view, in which case savedInstanceState can be null; the labels fall back to Todas when
        // no text was stored.
        if(savedState != null){
            specieDetails.setText(savedState.getString("species","Todas"));
            formatDetails.setText(savedState.getString("unit","Todas"));
        }

        // The permissions are requested on every view creation, even when already held; the answer
        // triggers calculateStoreDistances through onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, }, PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
        // Computing here fills the list at once when both permissions are held; otherwise the list
        // waits for the permission answer.
        if (canRequestLocation()) {
            calculateStoreDistances();
        }

        return view;
    }


    /**
     * Fills each store's distance from the current location, sorts by distance and binds the
     * adapter. It can run twice: once from onCreateView when both permissions are already held,
     * and again from onRequestPermissionsResult once the permission request is answered.
     */
    private void calculateStoreDistances(){
        // distanceBetween writes the distance in meters into result[0]; the same array is reused
        // for every item.
        float[] result = new float[1];
        currentLocation = getCurrentLocation();
        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        // With no loaded items, the loop and the sort are skipped, and the adapter is bound to
        // whatever listToShow holds.
        if (collections.size() > 0) {

            for (int i = 0; i < collections.size(); i++) {
                // A distance is computed only when neither coordinate of the current location
                // equals 0.1; otherwise each item gets -0.0001, which sorts ahead of any real
                // distance.
                if (currentLocation.latitude != 0.1 && currentLocation.longitude != 0.1) {//si currentLocation vale 0.1, salteo el calculo.

                    if (collections.get(i) instanceof Kerosene) {
                        pointLocation = ((Kerosene) collections.get(i)).getCoordinates();//Querosene
                    }
                    else if (collections.get(i) instanceof GasStore) {
                        pointLocation = ((GasStore) collections.get(i)).getCoordinates();//Gas
                    }
                    else if (collections.get(i) instanceof LumberShop) {
                        pointLocation = ((LumberShop) collections.get(i)).getCoordinates();//Venteria
                    }


                    Location.distanceBetween(currentLocation.latitude, currentLocation.longitude, pointLocation.latitude, pointLocation.longitude, result);//lat punto partida, lng punto partida, lat punto llegada, lng punto llegada, arreglo resultado.
                    // Meters become kilometers rounded to two decimals: 12345.6 m gives 12.3456
                    // and the text 12.35. In locales with a comma separator the text is 12,35,
                    // which the next step turns into 12.35 so Double.parseDouble accepts it.
                    String distance = decimalFormat.format(result[0] / 1000);

                    if (distance.contains(",")) {
                        distance = distance.replace(",", ".");
                    }

                    // Each item stores its own distance so the comparator and the list rows can
                    // read it; each branch casts to the item's own type.
                    if(collections.get(i) instanceof Kerosene){
                        ((Kerosene)collections.get(i)).setDistance(Double.parseDouble(distance));
                    }
                    else if(collections.get(i) instanceof GasStore){
                        ((GasStore)collections.get(i)).setDistance(Double.parseDouble(distance));
                    }
                    else if(collections.get(i) instanceof LumberShop)
                        ((LumberShop)collections.get(i)).setDistance(Double.parseDouble(distance));
                } else {
                    if(collections.get(i) instanceof Kerosene){
                        ((Kerosene)collections.get(i)).setDistance(-0.0001);
                    }
                    else if(collections.get(i) instanceof GasStore){
                        ((GasStore)collections.get(i)).setDistance(-0.0001);
                    }
                    else if(collections.get(i) instanceof LumberShop){
                        ((LumberShop)collections.get(i)).setDistance(-0.0001);
                    }
                }

            }
            // The panels to show depend on the first item's type, so this runs only once
            // collections is known to be non-empty.
            setToolbarElements();
            // option is set to 1 before sorting because CustomComparator reads it, so the list
            // built here is ordered by distance.
            option = 1;

            // With more than 300 items, the whole list is sorted and only the nearest 299 are
            // shown; the rest are left out of listToShow.
            if (collections.size() > 300) {
                Collections.sort(collections, new CustomComparator());
                listToShow = new ArrayList<>(collections.subList(0, 299));
                // filtrateList replaces the contents of listToShow with the gas matches when the
                // selected type is 2, then sorts by option.
                filtrateList();
            } else {
                // Sorting a subList over the full range sorts collections itself; listToShow then
                // gets a copy of all items.
                Collections.sort(collections.subList(0, collections.size()), new CustomComparator());
                listToShow = new ArrayList<>(collections.subList(0, collections.size()));
                filtrateList();


            }
        }

        // The adapter gets listToShow, the object that the filter methods later clear, refill and
        // notify.
        listView.setAdapter(new ListadoAdapter(getContext(), listToShow));
        listView.setOnItemClickListener(this);

        if(savedState != null){

            // Selections come back from the bundle written by onSaveInstanceState, replacing the
            // current lists; they are reapplied only if at least one is non-empty.
            selectedUnits = savedState.getStringArrayList("unitsList");
            selectedSpecies = savedState.getStringArrayList("speciesList");
            if(selectedUnits.size() > 0 || selectedSpecies.size() > 0) {
                updateListFromFilterActivity();
            }

        }

    }

    /**
     * Both the fine and coarse permissions must be granted; getCurrentLocation checks this again
     * before reading a location.
     */
    private boolean canRequestLocation() {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Casts o2 to o1's type, so the list being sorted must hold a single item type, as loadData
     * ensures for each fragment id.
     */
    public class CustomComparator implements Comparator<Object> {//1: ordena por distancia, 2: ordena por precio.
        @Override
        public int compare(Object o1, Object o2) {
            switch (option) {
                case 1:
                    // Double.compareTo orders ascending, so the -0.0001 placeholder distance sorts
                    // first.
                    if(o1 instanceof  Kerosene){
                        return new Double(((Kerosene) o1).getDistance()).compareTo(((Kerosene) o2).getDistance());//Kerosene
                    }
                    else if(o1 instanceof  GasStore){
                        return new Double(((GasStore) o1).getDistance()).compareTo(((GasStore) o2).getDistance());//GasStore
                    }
                    else if(o1 instanceof LumberShop){
                        return new Double(((LumberShop) o1).getDistance()).compareTo(((LumberShop) o2).getDistance());//Venteria
                    }

                case 2:
                // Prices start at 1, so a LumberShop pair compares equal; Collections.sort is
                // stable, so such items keep their current order. Kerosene and gas items are
                // ordered by ascending price.
                Integer price1 = 1;
                Integer price2 = 1;
                if(o1 instanceof  Kerosene){
                    price1 = ((Kerosene) o1).getPrice();
                    price2 = ((Kerosene) o2).getPrice();

                }
                else if(o1 instanceof  GasStore){
                    price1 = ((GasStore) o1).getPrice();
                    price2 = ((GasStore) o2).getPrice();
                }

                return price1.compareTo(price2);
            }
            return 0;
        }
    }

    /**
     * This writes to outState, which is savedState when onDestroyView calls it. Before the view
     * is created the filter texts are null, and the exception is caught and ignored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            outState.putString("unit", formatDetails.getText().toString());
            outState.putString("species", specieDetails.getText().toString());
            // The selection lists are stored alongside the label texts so calculateStoreDistances
            // can run updateListFromFilterActivity on them when the view is rebuilt.
            outState.putStringArrayList("speciesList", selectedSpecies);
            outState.putStringArrayList("unitsList", selectedUnits);
        }
        catch (NullPointerException e) {
            e.getMessage();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            // A fresh bundle is filled through onSaveInstanceState and kept in the field, because
            // a fragment that outlives its view can get a null bundle in its next onCreateView.
            savedState = new Bundle();
            onSaveInstanceState(savedState);
        } catch (NullPointerException e) {
            e.getMessage();
        }

    }

    @Override
    public void onClick(View v) {
        // Gas buttons first reset their siblings through updateUIType or updateUIKg, then mark the
        // clicked one; clicks on the filter containers open the selector.
        switch (v.getId()) {
            case R.id.gas_normal_button:
                gasSelectedType = "Normal";
                updateUIType();
                ((TextView) this.view.findViewById(R.id.gas_normal_button_text)).setTypeface(null, Typeface.BOLD);
                break;
            case R.id.gas_catalitico_button:
                gasSelectedType = "Catal";
                updateUIType();
                ((TextView) this.view.findViewById(R.id.gas_catalitico_button_text)).setTypeface(null, Typeface.BOLD);
                break;
            case R.id.gas_2:
                gasOptionSelected = 2;
                updateUIKg();
                gas2Button.setBackgroundColor(getResources().getColor(R.color.table_gray));
                ((TextView) this.view.findViewById(R.id.gas_2_text)).setTextColor(getResources().getColor(R.color.white));
                break;
            case R.id.gas_5:
                gasOptionSelected = 5;
                updateUIKg();
                gas5Button.setBackgroundColor(getResources().getColor(R.color.table_gray));
                ((TextView) this.view.findViewById(R.id.gas_5_text)).setTextColor(getResources().getColor(R.color.white));
                break;
            case R.id.gas_11:
                gasOptionSelected = 11;
                updateUIKg();
                gas11Button.setBackgroundColor(getResources().getColor(R.color.table_gray));
                ((TextView) this.view.findViewById(R.id.gas_11_text)).setTextColor(getResources().getColor(R.color.white));
                break;
            case R.id.gas_15:
                gasOptionSelected = 15;
                updateUIKg();
                gas15Button.setBackgroundColor(getResources().getColor(R.color.table_gray));
                ((TextView) this.view.findViewById(R.id.gas_15_text)).setTextColor(getResources().getColor(R.color.white));
                break;
            case R.id.gas_45:
                gasOptionSelected = 45;
                updateUIKg();
                gas45Button.setBackgroundColor(getResources().getColor(R.color.table_gray));
                ((TextView) this.view.findViewById(R.id.gas_45_text)).setTextColor(getResources().getColor(R.color.white));
                break;
            case R.id.specie_filter_container:
                if(speciesAppList.size() > 0)
                    goToFilterActivity(speciesAppList, 0);
                break;
            case R.id.sell_format_filter_container:
                if(unitAppList.size() > 0)
                    goToFilterActivity(unitAppList, 1);
                break;
        }

        // Every click ends by refiltering and resorting, so the gas list reflects a new type or
        // size at once.
        filtrateList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 3 matches the one used by goToFilterActivity. A typeValue of 0 means
        // species and 1 means units; the default of 3 updates neither list.
        if (requestCode == 3 && data != null) {
            int typeValue = data.getIntExtra("typeValue", 3);

            ArrayList<String> selectedItems = new ArrayList<>();

            if (typeValue == 0) {
                selectedItems = data.getStringArrayListExtra("selectedItemsList");
                // An empty result leaves the previous selection in place.
                if (selectedItems.size() > 0) {
                    selectedSpecies = selectedItems;
                }
            } else if (typeValue == 1) {
                selectedItems = data.getStringArrayListExtra("selectedItemsList");
                if (selectedItems.size() > 0) {
                    selectedUnits = selectedItems;
                }
            }

            String selectedSpeciesName = "";
            String comaSpaceString = ", ";
            String comparisonString = "Todas";
            String selectedUnitsName = "";

            if (selectedSpecies.size() > 0) {

                if(selectedSpecies.contains(comparisonString)){//si tiene Todas seleccionado, solo mostrar Todas
                    selectedSpeciesName = comparisonString;
                }
                else {

                    for (int i = 0; i < selectedSpecies.size(); i++) {
                        String coma = "";
                        if (i != selectedSpecies.size() - 1)
                            coma = comaSpaceString;

                        selectedSpeciesName += selectedSpecies.get(i) + coma;
                    }
                }
            }

            // Unit labels are not collapsed to Todas; every selected unit is joined with a comma
            // and a space.
            if (selectedUnits.size() > 0) {
                for (int i = 0; i < selectedUnits.size(); i++) {
                    String coma = "";
                    if (i != selectedUnits.size() - 1)
                        coma = comaSpaceString;

                    selectedUnitsName += selectedUnits.get(i) + coma;
                }
            }

            int maxWordsCount = 19;//margen para mostrar los puntos

            // Labels of 19 or more characters keep their first 19 and get dots: Pino, Eucalipto,
            // Roble (22 characters) shows as Pino, Eucalipto, Ro... A label of exactly 19 keeps
            // all its text and still gets the dots.
            if (selectedSpeciesName.length() >= maxWordsCount) {
                selectedSpeciesName = selectedSpeciesName.substring(0, 19) + "...";
            }

            if (selectedUnitsName.length() >= maxWordsCount) {
                selectedUnitsName = selectedUnitsName.substring(0, 19) + "...";
            }


            // An empty label leaves the old text in place, and the list is rebuilt only if at
            // least one label is non-empty.
            if (!selectedUnitsName.equals("")) {
                formatDetails.setText(selectedUnitsName);
            }
            if (!selectedSpeciesName.equals("")) {
                specieDetails.setText(selectedSpeciesName);
            }
            if (!selectedSpeciesName.equals("") || !selectedUnitsName.equals(""))
                updateListFromFilterActivity();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        DetailsFragment details = new DetailsFragment();
        details.setParent(this.parent);
        // position indexes listToShow, the list given to the adapter; the detail screen also gets
        // parent and currentLocation.
        details.setObject(listToShow.get(position));
        details.setStart(currentLocation);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit);
        transaction.replace(R.id.contentPlace, details);
        // Adding the replacement to the back stack lets back navigation return to the list.
        transaction.addToBackStack(null);
        transaction.commit();

    }

    /**
     * Chooses the visible filter panels from the first item's type; items are expected to share
     * one type, since loadData filters by id.
     */
    private void setToolbarElements() {

        if (collections.size() > 0) {
            if (collections.get(0) instanceof Kerosene) {
                keroseneTitleContainer.setVisibility(View.VISIBLE);
                infosContainer.setVisibility(View.VISIBLE);
                gasTypesContainer.setVisibility(View.GONE);
                gasKgContainer.setVisibility(View.GONE);
                lumberFiltersContainer.setVisibility(View.GONE);
            } else if (collections.get(0) instanceof GasStore) {
                keroseneTitleContainer.setVisibility(View.GONE);
                gasTypesContainer.setVisibility(View.VISIBLE);
                gasKgContainer.setVisibility(View.VISIBLE);
                infosContainer.setVisibility(View.VISIBLE);
                lumberFiltersContainer.setVisibility(View.GONE);
            } else if (collections.get(0) instanceof LumberShop) {//LumberShop
                keroseneTitleContainer.setVisibility(View.GONE);
                // Lumber lists show only the toolbar title, hiding the ordering controls enabled
                // in onCreateView.
                MenuComponentsVisibilityManager.allToolbarElementsGone();
                MenuComponentsVisibilityManager.setTitleToolbarVisible();
                MenuComponentsVisibilityManager.setTitleToolbarString("Listado", context);
                gasTypesContainer.setVisibility(View.GONE);
                gasKgContainer.setVisibility(View.GONE);
                infosContainer.setVisibility(View.GONE);
                lumberFiltersContainer.setVisibility(View.VISIBLE);


                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
                    //en versiones antiguas se pinta de blanco el separador vertical.
                    View verticalSeparator = view.findViewById(R.id.vertical_separator);
                    verticalSeparator.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                }
            }
        }
    }

    /**
     * Appends the items of the type chosen by fragmentId: 1 for kerosene, 2 for gas, 3 for lumber
     * shops; other ids add nothing. It must run before the view exists, because onCreateView may
     * compute distances over collections at once, and repeated calls keep adding.
     */
    public void loadData(ArrayList<Object> items, MainActivity parent, int fragmentId) {
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (fragmentId == 1) {
                    if (items.get(i) instanceof Kerosene) {
                        collections.add(items.get(i));
                    }
                } else if (fragmentId == 2) {
                    if (items.get(i) instanceof GasStore) {
                        collections.add(items.get(i));
                    }
                }
                else if (fragmentId == 3) {//Venteria
                    if(items.get(i) instanceof LumberShop) {
                        collections.add(items.get(i));
                    }
                }
            }
        }

        // parent is handed to each DetailsFragment opened from the list.
        this.parent = parent;
    }

    /**
     * Clears the highlight from all five size buttons; onClick then highlights the selected one.
     */
    private void updateUIKg() {
        gas2Button.setBackgroundColor(getResources().getColor(R.color.white));
        gas5Button.setBackgroundColor(getResources().getColor(R.color.white));
        gas11Button.setBackgroundColor(getResources().getColor(R.color.white));
        gas15Button.setBackgroundColor(getResources().getColor(R.color.white));
        gas45Button.setBackgroundColor(getResources().getColor(R.color.white));
        ((TextView) view.findViewById(R.id.gas_2_text)).setTextColor(getResources().getColor(R.color.detail_blue));
        ((TextView) view.findViewById(R.id.gas_5_text)).setTextColor(getResources().getColor(R.color.detail_blue));
        ((TextView) view.findViewById(R.id.gas_11_text)).setTextColor(getResources().getColor(R.color.detail_blue));
        ((TextView) view.findViewById(R.id.gas_15_text)).setTextColor(getResources().getColor(R.color.detail_blue));
        ((TextView) view.findViewById(R.id.gas_45_text)).setTextColor(getResources().getColor(R.color.detail_blue));
    }

    /**
     * Sets both type labels back to normal weight; onClick then bolds the selected one.
     */
    private void updateUIType() {
        ((TextView) view.findViewById(R.id.gas_normal_button_text)).setTypeface(null, Typeface.NORMAL);
        ((TextView) view.findViewById(R.id.gas_catalitico_button_text)).setTypeface(null, Typeface.NORMAL);
    }

    @SuppressLint("MissingPermission")//ya esta el permiso checkeado.
    private LatLng getCurrentLocation() {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        currentLocation = GeneralHelper.latLngStgo;//inicia como latLngStgo, si pudo tomar una ubicacion, se actualiza.


        // The condition is true exactly when gpsState returns true; with GPS off, the fallback
        // location is returned unchanged.
        if(GeneralHelper.gpsState(getContext()) || (GeneralHelper.gpsState(getContext()) && currentLocation == null)){

            if (locationManager != null && canRequestLocation()){
                // Only the passive provider's last cached fix is read, and no new fix is
                // requested; with none cached, the fallback stays.
                location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (location != null) {
                    currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                }

            }
        }

        return currentLocation;
    }

    /**
     * Rebuilds listToShow for lumber shops from collections using the selected species and units,
     * then resorts by distance; for other types it only resorts.
     */
    private void updateListFromFilterActivity() {

        if (GeneralHelper.getSelectedType(context) == 3) {//venteria
            // When both selections are empty, no branch matches, so the list stays empty.
            listToShow.clear();

            for (int j = 0; j < collections.size(); j++) {
                if (collections.get(j) instanceof LumberShop) {
                    LumberShop lumberShop = (LumberShop) collections.get(j);


                    // A shop is tested product by product and added at most once, on its first
                    // matching product; a shop without products is never added.
                    for (int i = 0; i < lumberShop.getProducts().size(); i++) {

                        if ((selectedSpecies.contains("Todas") && selectedUnits.contains("Todas")) ||//si en species ahy todas y Todas en units, item en lista listToShow
                                selectedSpecies.contains("Todas") && selectedUnits.size() <= 0 ||//si en species ahy todas y units esta vacio, item en lista listToShow.
                        selectedUnits.contains("Todas") && selectedSpecies.size() <= 0) {//si en units esta todas y species esta vacio, item en lista listToShow.
                            if (!listToShow.contains(collections.get(j)))
                                listToShow.add(collections.get(j));
                        } else if (selectedSpecies.contains("Todas") && selectedUnits.size() > 0) {//si esta todas las species pero seleccionaron un filtro de formato de venta
                            if (selectedUnits.contains(lumberShop.getProducts().get(i).getUnitApp()) && !listToShow.contains(collections.get(j)))
                                listToShow.add(collections.get(j));
                        } else if (selectedUnits.contains("Todas") && selectedSpecies.size() > 0) {//si esta todas las units pero seleccionaron un filtro de especie
                            if (selectedSpecies.contains(lumberShop.getProducts().get(i).getSpecieApp()) && !listToShow.contains(collections.get(j)))
                                listToShow.add(collections.get(j));
                        }else if (selectedUnits.size() != 0 && selectedSpecies.size() != 0) {
                            // Without Todas on either side, a single product must match both
                            // choices: units [Metro] and species [Pino] need one product that is
                            // both Metro and Pino.
                            if (selectedUnits.contains(lumberShop.getProducts().get(i).getUnitApp()) && selectedSpecies.contains(lumberShop.getProducts().get(i).getSpecieApp())//si en la tienda contiene el formato y la especie seleccionada.
                                    && !listToShow.contains(collections.get(j)))
                                listToShow.add(collections.get(j));
                        } else if (selectedUnits.size() != 0) {
                            if (selectedUnits.contains(lumberShop.getProducts().get(i).getUnitApp()) && !listToShow.contains(collections.get(j)))
                                listToShow.add(collections.get(j));
                        } else if (selectedSpecies.size() != 0) {
                            if (selectedSpecies.contains(lumberShop.getProducts().get(i).getSpecieApp()) && !listToShow.contains(collections.get(j)))
                                listToShow.add(collections.get(j));
                        }
                    }
                }
            }
        }
        // Sorting by distance also sets option to 1, so later refilters keep distance order.
        sortListViewElements(1);//el parametro 1 es para ordenar por distancia.
    }

    private void filtrateList() {

        // Only gas lists are rebuilt here: a store stays if both its size and its gas type match
        // the current buttons, for example 45 and Normal at the start. Other types keep listToShow
        // as it is and are only resorted.
        if (GeneralHelper.getSelectedType(context) == 2) {
            listToShow.clear();

            for (int i = 0; i < collections.size(); i++) {
                if (collections.get(i) instanceof GasStore && (((GasStore) collections.get(i)).getKilogram() == gasOptionSelected) && (((GasStore) collections.get(i)).getGasType().equals(gasSelectedType))) {
                    listToShow.add(collections.get(i));
                }
            }

            // The values note is shown only for gas lists.
            valuesMessageInfo.setVisibility(View.VISIBLE);
        }

        sortListViewElements(option);
    }

    private void goToFilterActivity(ArrayList<String> listToPass, int typeValue) {

        try {
            // Passes the choices under list and the kind under typeValue; onActivityResult checks
            // request code 3 and reads typeValue from the result to decide which selection to
            // replace.
            Intent intent = new Intent(context, ProductTypeSelectorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("list", listToPass);
            intent.putExtras(bundle);
            intent.putExtra("typeValue", typeValue);
            startActivityForResult(intent, 3);
        } catch (NullPointerException | ActivityNotFoundException e) {
            e.getMessage();
        }
    }

    /**
     * Stores the given references without copying; the filter containers open only when these
     * lists are non-empty.
     */
    public void setLists(ArrayList<String> speciess, ArrayList<String> formats) {

        try {
            speciesAppList = speciess;
            unitAppList = formats;
        } catch (NullPointerException e) {
            e.getMessage();
        }

    }
    /**
     * Callers pass 1 for distance or 2 for price; option keeps the choice for later filtrateList
     * sorts, and the adapter refresh is skipped until the list view exists.
     */
    public void sortListViewElements(int sortOption) {
        option = sortOption;
        Collections.sort(listToShow, new CustomComparator());
        try {
            if (listView != null) {
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        } catch (NullPointerException e) {
            e.getMessage();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // The list is built whatever the answer: calculateStoreDistances calls getCurrentLocation,
        // which checks both permissions again and falls back to GeneralHelper.latLngStgo.
        if (requestCode == PERMISSION_REQUEST_ACCESS_FINE_LOCATION) {
            calculateStoreDistances();
        }
    }
}
