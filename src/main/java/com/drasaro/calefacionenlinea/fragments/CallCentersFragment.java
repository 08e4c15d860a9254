/*
 * Shows gas cylinder prices from phone-order sellers in the selected commune. setCallCenters fills
 * callCenters from outside. setTexts scans that list for entries that match the selected commune
 * id, one of three trademark strings, the chosen kilogram size and the chosen gas type string, and
 * fills one price row per trademark, or shows a not-found message when none matches. A click on
 * the commune selector starts a picker activity, and its result flows through onActivityResult and
 * updateTitle to redraw the title and prices. Size and type buttons change selectedKl or
 * selectedGasTypeString and call setTexts again, and clicks on seller rows place a call through
 * MainActivity.
 */
package com.drasaro.calefacionenlinea.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasaro.R;
import com.drasaro.calefacionenlinea.activitys.CountiesSelectorActivity;
import com.drasaro.calefacionenlinea.activitys.MainActivity;
import com.drasaro.calefacionenlinea.helpers.GeneralHelper;
import com.drasaro.calefacionenlinea.helpers.MenuComponentsVisibilityManager;
import com.drasaro.calefacionenlinea.model.GasStore;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CallCentersFragment extends Fragment implements View.OnClickListener {

    private View view;
    private Context context;
    private RelativeLayout comunaSelectorContainer;
    private TextView selectedCountieText, lipigasPrice, gascoPrice, abastiblePrice, notFoundMessage;
    private RelativeLayout infoAbastibleSecondContainer, infoGascoSecondContainer, infoLipigasSecondContainer, infoLipigasThirdContainer, notFoundContainer;
    private LinearLayout infoAbastibleContainer, infoGascoContainer, infoLipigasContainer;
    private LinearLayout gas2Button, gas5Button, gas11Button, gas15Button, gas45Button;

    private LinearLayout gasNormalButton;
    private TextView gasNormalButtonText;

    private LinearLayout gasCataliticoButton;
    private TextView gasCataliticoButtonText;

    /**
     * setTexts casts every element to GasStore without a type check, so the list must hold only
     * GasStore instances when it is read there.
     */
    private ArrayList<Object> callCenters = new ArrayList<>();
    private NumberFormat numberFormater;
    /**
     * Compared with equals against each entry's gas type. It starts as the catalytic value,
     * matching the catalytic button that onCreateView shows in bold.
     */
    private String selectedGasTypeString = "Catal";
    /**
     * The size filter setTexts uses until a size button is clicked.
     */
    private int selectedKl = 45;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_call_canters, container,false);
        context = container.getContext();

        /** Seteando visibilidad de elementos del toolbar */
        MenuComponentsVisibilityManager.allToolbarElementsGone();
        MenuComponentsVisibilityManager.setTitleToolbarString("Call Centers", context);
        MenuComponentsVisibilityManager.setTitleToolbarVisible();
        MenuComponentsVisibilityManager.setGasValueMessageGone();
        MenuComponentsVisibilityManager.setLumberFilterButtonsGone();

        comunaSelectorContainer = (RelativeLayout) view.findViewById(R.id.comuna_selector_container);
        comunaSelectorContainer.setOnClickListener(this);
        selectedCountieText = (TextView) view.findViewById(R.id.selected_countie_text);
        // When the stored name equals the fixed default commune, that name is appended to the
        // layout's label text and written back as the selected commune. Otherwise the stored
        // selection read through the context is appended. updateTitle later replaces the whole
        // text instead of appending.
        if (GeneralHelper.getSelectedCountieName().equals("Santiago Centro")) {
            selectedCountieText.setText(selectedCountieText.getText().toString() + "Santiago Centro");
            GeneralHelper.setSelectedCountie("Santiago Centro", context);
        } else {
            selectedCountieText.setText(selectedCountieText.getText().toString() + GeneralHelper.getSelectedCountie(context));
        }

        lipigasPrice = (TextView) view.findViewById(R.id.lipigas_price);
        gascoPrice = (TextView) view.findViewById(R.id.gasco_price);
        abastiblePrice = (TextView) view.findViewById(R.id.abastible_price);
        infoAbastibleContainer = (LinearLayout) view.findViewById(R.id.info_abastible_container);
        infoAbastibleContainer.setVisibility(View.GONE);
        infoGascoContainer = (LinearLayout) view.findViewById(R.id.info_gasco_container);
        infoGascoContainer.setVisibility(View.GONE);
        infoLipigasContainer = (LinearLayout) view.findViewById(R.id.info_lipigas_container);
        infoLipigasContainer.setVisibility(View.GONE);

        infoAbastibleSecondContainer = (RelativeLayout) view.findViewById(R.id.abastible_second_container);
        infoAbastibleSecondContainer.setOnClickListener(this);

        infoGascoSecondContainer = (RelativeLayout) view.findViewById(R.id.gasco_second_container);
        infoGascoSecondContainer.setOnClickListener(this);

        infoLipigasSecondContainer = (RelativeLayout) view.findViewById(R.id.lipigas_second_container);
        infoLipigasSecondContainer.setOnClickListener(this);

        infoLipigasThirdContainer = (RelativeLayout) view.findViewById(R.id.lipigas_third_container);
        infoLipigasThirdContainer.setOnClickListener(this);

        notFoundContainer = (RelativeLayout) view.findViewById(R.id.not_found_container);
        // Only on API level 16 exactly is the not-found background set in code, to the table gray
        // color.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) notFoundContainer.setBackgroundColor(getResources().getColor(R.color.table_gray));
        notFoundMessage = (TextView) view.findViewById(R.id.not_found_message);

        MenuComponentsVisibilityManager.setToolbarVisible();
        MenuComponentsVisibilityManager.setKeroseneAndCompassGone();

        MenuComponentsVisibilityManager.setGasAmountContainerText(0, null, 0);

        gasNormalButton = (LinearLayout) view.findViewById(R.id.gas_normal_button);
        gasNormalButton.setOnClickListener(this);
        gasNormalButtonText = (TextView) view.findViewById(R.id.gas_normal_button_text);

        // Normal starts plain and catalytic starts bold, matching the initial value of
        // selectedGasTypeString.
        gasNormalButtonText.setTypeface(null, Typeface.NORMAL);

        gasCataliticoButton = (LinearLayout) view.findViewById(R.id.gas_catalitico_button);
        gasCataliticoButton.setOnClickListener(this);
        gasCataliticoButtonText = (TextView) view.findViewById(R.id.gas_catalitico_button_text);

        gasCataliticoButtonText.setTypeface(null, Typeface.BOLD);

        gas2Button = (LinearLayout) view.findViewById(R.id.gas_2);
        gas2Button.setOnClickListener(this);
        gas5Button = (LinearLayout) view.findViewById(R.id.gas_5);
        gas5Button.setOnClickListener(this);
        gas11Button = (LinearLayout) view.findViewById(R.id.gas_11);
        gas11Button.setOnClickListener(this);
        gas15Button = (LinearLayout) view.findViewById(R.id.gas_15);
        gas15Button.setOnClickListener(this);
        gas45Button = (LinearLayout) view.findViewById(R.id.gas_45);
        gas45Button.setOnClickListener(this);

        // Whitens the 2, 5, 11 and 15 kg buttons; the 45 kg button keeps its layout background
        // here.
        setBackGroundColorButtons();

        numberFormater = NumberFormat.getInstance();

        /** Assignando textos*/
        setTexts();

        return view;
    }

    private void setBackGroundColorButtons() {
        gas2Button.setBackgroundColor(getResources().getColor(R.color.white));
        gas5Button.setBackgroundColor(getResources().getColor(R.color.white));
        gas11Button.setBackgroundColor(getResources().getColor(R.color.white));
        gas15Button.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Before onCreateView has assigned the views, the view fields are null; the
     * NullPointerException is caught, so neither the title nor the prices change.
     */
    public void updateTitle(String countieName) {
        try {
            selectedCountieText.setText("Comuna: " + countieName);
            setTexts();
        } catch (NullPointerException exception) {
            exception.getMessage();
        }

    }

    /**
     * Every row is hidden and cleared first, so a row only shows when the current filters match an
     * entry.
     */
    private void setTexts() {
        lipigasPrice.setText("");
        infoLipigasContainer.setVisibility(View.GONE);

        gascoPrice.setText("");
        infoGascoContainer.setVisibility(View.GONE);

        abastiblePrice.setText("");
        infoAbastibleContainer.setVisibility(View.GONE);

        notFoundContainer.setVisibility(View.GONE);

        // A US-locale formatter with '.' as the grouping separator turns a price of 12500 into
        // "12.500", shown as "$12.500".
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        formatter.setDecimalFormatSymbols(symbols);

        // The commune id is an int turned into a string and compared with the selected id string,
        // so 13101 matches only "13101". When several entries match the same trademark, the last
        // one in the list sets the price.
        for (int i = 0; i < this.callCenters.size(); i++) {

            if (Integer.toString(((GasStore) this.callCenters.get(i)).getIdComuna()).equals(GeneralHelper.getSelectedCountieId()) && ((GasStore) this.callCenters.get(i)).getTradeMark().equals("LIPIGAS") && ((GasStore) this.callCenters.get(i)).getKilogram() == selectedKl && ((GasStore) this.callCenters.get(i)).getGasType().equals(selectedGasTypeString)){
                String priceStoraged = formatter.format(((GasStore) this.callCenters.get(i)).getPrice());
                lipigasPrice.setText("$" + priceStoraged);
                infoLipigasContainer.setVisibility(View.VISIBLE);
            }

            if (Integer.toString(((GasStore) this.callCenters.get(i)).getIdComuna()).equals(GeneralHelper.getSelectedCountieId()) && ((GasStore) this.callCenters.get(i)).getTradeMark().equals("GASCO") && ((GasStore) this.callCenters.get(i)).getKilogram() == selectedKl && ((GasStore) this.callCenters.get(i)).getGasType().equals(selectedGasTypeString)){
                String priceStoraged = formatter.format(((GasStore) this.callCenters.get(i)).getPrice());
                gascoPrice.setText("$" + priceStoraged);
                infoGascoContainer.setVisibility(View.VISIBLE);
            }

            if (Integer.toString(((GasStore) this.callCenters.get(i)).getIdComuna()).equals(GeneralHelper.getSelectedCountieId()) && ((GasStore) this.callCenters.get(i)).getTradeMark().equals("ABASTIBLE") && ((GasStore) this.callCenters.get(i)).getKilogram() == selectedKl && ((GasStore) this.callCenters.get(i)).getGasType().equals(selectedGasTypeString)){
                String priceStoraged = formatter.format(((GasStore) this.callCenters.get(i)).getPrice());
                abastiblePrice.setText("$" + priceStoraged);
                infoAbastibleContainer.setVisibility(View.VISIBLE);
            }
        }


        // Only when all three rows stayed hidden. The message joins the resource text, the size
        // and the commune name, for example "<text> 11kg en <name>".
        if (infoAbastibleContainer.getVisibility() == View.GONE && infoGascoContainer.getVisibility() == View.GONE && infoLipigasContainer.getVisibility() == View.GONE) {
            notFoundContainer.setVisibility(View.VISIBLE);
            notFoundMessage.setText(getResources().getString(R.string.not_found_callcenter_message) + " " + selectedKl + "kg en " + GeneralHelper.getSelectedCountieName());
        }
    }

    /**
     * Stores a copy of the given list. Only GasStore entries whose gas type contains "Call Center
     * GLP" are added in the loop, to the copy, and other kinds of entries are skipped.
     * NullPointerException and IndexOutOfBoundsException thrown during the scan are swallowed.
     */
    public void setCallCenters(ArrayList<Object> callCenters) {
        this.callCenters = new ArrayList<>(callCenters);

        try {
            // Iterates the parameter list, not the field, so the entries added to the field do not
            // change the loop bound.
            for (int i = 0; i < callCenters.size(); i++) {
                // The instanceof check comes before the cast, so entries of other types are passed
                // over without a ClassCastException.
                if (!(callCenters.get(i) instanceof GasStore)) continue;
                if (((GasStore) callCenters.get(i)).getGasType().contains("Call Center GLP")) {
                    this.callCenters.add(callCenters.get(i));
                }
            }
        } catch (NullPointerException | IndexOutOfBoundsException exception) {
            exception.getMessage();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comuna_selector_container:
                Intent intent = new Intent(context, CountiesSelectorActivity.class);
                // Request code 1. onActivityResult checks neither this code nor the result code,
                // only that result data exists.
                startActivityForResult(intent, 1);
                break;
            case R.id.abastible_second_container:
                // Each seller row dials a fixed number through makeCall, and the two rows of one
                // seller share the same number.
                makeCall("800209000");
                break;
            case R.id.gasco_second_container:
                makeCall("800530800");
                break;
            case R.id.lipigas_second_container:
            case R.id.lipigas_third_container:
                makeCall("6006006200");
                break;
            case R.id.gas_normal_button:
                // The type buttons swap which label is bold and recompute the prices with the new
                // type string.
                selectedGasTypeString = "Normal";
                gasCataliticoButtonText.setTypeface(null, Typeface.NORMAL);
                gasNormalButtonText.setTypeface(null, Typeface.BOLD);
                setTexts();
                break;
            case R.id.gas_catalitico_button:
                selectedGasTypeString = "Catal";
                gasCataliticoButtonText.setTypeface(null, Typeface.BOLD);
                gasNormalButtonText.setTypeface(null, Typeface.NORMAL);
                setTexts();
                break;
            case R.id.gas_2:
                // selectedKl must be set before setTexts, which reads it; setSelectedKlColor does
                // not depend on it, so only the highlight can come first.
                setSelectedKlColor(2);
                selectedKl = 2;
                setTexts();
                break;
            case R.id.gas_5:
                setSelectedKlColor(5);
                selectedKl = 5;
                setTexts();
                break;
            case R.id.gas_11:
                setSelectedKlColor(11);
                selectedKl = 11;
                setTexts();
                break;
            case R.id.gas_15:
                setSelectedKlColor(15);
                selectedKl = 15;
                setTexts();
                break;
            case R.id.gas_45:
                setSelectedKlColor(45);
                selectedKl = 45;
                setTexts();
                break;
        }
    }

    private void makeCall(String number) {
        // Casts the container's context, so this fragment must be hosted in MainActivity, or a
        // call throws ClassCastException.
        MainActivity mainActivity = (MainActivity) context;
        mainActivity.makeCall(number);
    }

    /**
     * All five buttons are whitened and then only the matching one is grayed; a size outside the
     * five cases leaves all of them white.
     */
    private void setSelectedKlColor(int numberButton) {
        gas2Button.setBackgroundColor(getResources().getColor(R.color.white));
        gas5Button.setBackgroundColor(getResources().getColor(R.color.white));
        gas11Button.setBackgroundColor(getResources().getColor(R.color.white));
        gas15Button.setBackgroundColor(getResources().getColor(R.color.white));
        gas45Button.setBackgroundColor(getResources().getColor(R.color.white));

        switch (numberButton) {
            case 2:
                gas2Button.setBackgroundColor(getResources().getColor(R.color.table_gray));
                break;
            case 5:
                gas5Button.setBackgroundColor(getResources().getColor(R.color.table_gray));
                break;
            case 11:
                gas11Button.setBackgroundColor(getResources().getColor(R.color.table_gray));
                break;
            case 15:
                gas15Button.setBackgroundColor(getResources().getColor(R.color.table_gray));
                break;
            case 45:
                gas45Button.setBackgroundColor(getResources().getColor(R.color.table_gray));
                break;
        }
    }

    /**
     *
     * Actions when user select countie at seclect and finish CountiesSelectorActivity
     *
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // data is null when the picker finishes without a result intent, and then the title and
        // prices stay as they were.
        if (data != null) {
            // The commune name arrives as the data URI of the result and is used in the title as
            // its string form.
            updateTitle(data.getData().toString());
        }
    }
}
