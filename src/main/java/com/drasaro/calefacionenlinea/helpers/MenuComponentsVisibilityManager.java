/*
 * Holds static references to the main screen's toolbar, menu rows, gas amount box and lumber
 * filter buttons, so any class can show, hide or recolor them without holding the views itself.
 * Each set method stores one or more widgets in shared static fields, and the visibility and color
 * methods then act on those fields. The registering calls must therefore come first: a method used
 * before its widget is registered dereferences a null field and throws NullPointerException. The
 * state is global, so a later registration replaces the earlier widget for every caller.
 */
package com.drasaro.calefacionenlinea.helpers;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasaro.R;
import com.drasaro.calefacionenlinea.activitys.MainActivity;

public class MenuComponentsVisibilityManager {
    public static MainActivity mainActivityObject;
    public static RelativeLayout toolbar;
    public static RelativeLayout localCameraButton;
    public static RelativeLayout localCompassButton;
    public static RelativeLayout localKeroseneButton;
    public static Button localReportButton;
    public static EditText localMenuSearch;
    public static Button localSearchButton;
    public static TextView localTitleToolbar;
    public static RelativeLayout localOrderByContainer;
    public static LinearLayout rowHome;
    public static LinearLayout rowList;
    public static LinearLayout rowMargin;
    public static RelativeLayout localGasAmountContainer;
    public static TextView localGasAmountText;
    public static RelativeLayout localGasValuesMessage;
    public static RelativeLayout localSpeciesContainer;
    public static RelativeLayout localTypesContainer;

    public static void setMainActivity(MainActivity activity){
        mainActivityObject = activity;
    }

    public static void setToolbar(RelativeLayout tool){
        toolbar = tool;
    }

    public static void setCameraButton(RelativeLayout cameraButton){
        localCameraButton = cameraButton;
    }

    /**
     * Compass and kerosene buttons are registered, shown and hidden only as a pair.
     */
    public static void setKeroseneAndCompassButton(RelativeLayout compassButtonParam, RelativeLayout keroseneButtonParam){
        localCompassButton = compassButtonParam;
        localKeroseneButton = keroseneButtonParam;
    }

    public static void setKeroseneAndCompassVisible(){
        localCompassButton.setVisibility(View.VISIBLE);
        localKeroseneButton.setVisibility(View.VISIBLE);
    }

    public static void setKeroseneAndCompassGone(){
        localCompassButton.setVisibility(View.GONE);
        localKeroseneButton.setVisibility(View.GONE);
    }

    public static void setReportButton(Button reportButton){
        localReportButton = reportButton;
    }

    public static void setMenuSearch(EditText menuSearch){
        localMenuSearch = menuSearch;
    }

    public static void setSearchButton(Button searchButton){
        localSearchButton = searchButton;
    }

    public static void setTitleToolbar(TextView tittleToolbar){
        localTitleToolbar = tittleToolbar;
    }

    public static void setOrderByContainer(RelativeLayout orderByContainer){
        localOrderByContainer = orderByContainer;
    }

    /**
     * Stored by position: row1 becomes rowHome, row2 rowList and row3 rowMargin.
     */
    public static void setRows(LinearLayout row1, LinearLayout row2, LinearLayout row3){
        rowHome = row1;
        rowList = row2;
        rowMargin = row3;
    }

    public static void setLumberFilterButtons(RelativeLayout speciesButton, RelativeLayout typeButton){
        localSpeciesContainer = speciesButton;
        localTypesContainer = typeButton;
    }

    public static void setGasAmountContainer(RelativeLayout gasAmounContainer, TextView amountText){
        localGasAmountContainer = gasAmounContainer;
        localGasAmountText = amountText;
    }

    public static void setTitleToolbarVisible(){
        localTitleToolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the title text to white and paints both the title view and the toolbar behind it with
     * the orange header color; the title's visibility is not touched, so setTitleToolbarVisible
     * may still be needed to show it.
     */
    public static void setTitleToolbarString(String title, Context context) {
        localTitleToolbar.setText(title);
        localTitleToolbar.setTextColor(context.getResources().getColor(R.color.white));
        localTitleToolbar.setBackgroundColor(ContextCompat.getColor(context,R.color.menu_header_orange));
        toolbar.setBackgroundColor(ContextCompat.getColor(context,R.color.menu_header_orange));
    }

    /**
     * Only the toolbar background turns white; the title view keeps whatever background
     * setTitleToolbarString gave it.
     */
    public static void setTitleToolbarWhite(Context context){
        toolbar.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
    }

    public static void setMenuSearchVisible(){
        localMenuSearch.setVisibility(View.VISIBLE);
    }

    public static void setSearchButtonVisible(){
        localSearchButton.setVisibility(View.VISIBLE);
    }

    public static void setReportButtonVisible(){
        localReportButton.setVisibility(View.VISIBLE);
    }

    public static void setReportButtonGone(){
        localReportButton.setVisibility(View.GONE);
    }

    public static void setToolbarVisible() {
        toolbar.setVisibility(View.VISIBLE);
    }

    public static void setToolbarGone() {
        toolbar.setVisibility(View.GONE);
    }

    public static void setCameraButtonVisible() {
        localCameraButton.setVisibility(View.VISIBLE);
    }

    public static void setCameraButtonGone() {
        localCameraButton.setVisibility(View.GONE);
    }

    public static void setOrderByContainerVisible() {
        localOrderByContainer.setVisibility(View.VISIBLE);
    }

    public static void setGasValueMessageContainer(RelativeLayout gasValues){
        localGasValuesMessage = gasValues;
    }

    /**
     * Hides the eight toolbar children but leaves the toolbar itself, the gas amount container,
     * the gas value message and the lumber filter buttons as they were; any of them that is needed
     * must be shown again through its own method.
     */
    public static void allToolbarElementsGone() {
        localMenuSearch.setVisibility(View.GONE);
        localSearchButton.setVisibility(View.GONE);
        localCameraButton.setVisibility(View.GONE);
        localCompassButton.setVisibility(View.GONE);
        localKeroseneButton.setVisibility(View.GONE);
        localReportButton.setVisibility(View.GONE);
        localOrderByContainer.setVisibility(View.GONE);
        localTitleToolbar.setVisibility(View.GONE);
    }

    /**
     * The id goes to ContextCompat.getColor, so it must be a color resource even though the
     * parameter is named drawableResource; the same resolved color is applied to all three rows.
     */
    public static void setSelectedTypeColor(int drawableResource, Context context){
        rowHome.setBackgroundColor(ContextCompat.getColor(context, drawableResource));
        rowList.setBackgroundColor(ContextCompat.getColor(context, drawableResource));
        rowMargin.setBackgroundColor(ContextCompat.getColor(context, drawableResource));
    }

    /**
     * Only currentType 1 shows the container; any other value hides it and leaves the text as it
     * was. A kilogram of exactly 1 means the given string is shown unchanged.
     */
    public static void setGasAmountContainerText(int currentType, String gasTypeString, int kilogram) {
        if (currentType == 1){
            // Example traces: ("Catal", 15) gives "Gas Catalítico 15 kg" and ("Normal", 11) gives
            // "Gas Normal 11 kg".
            if (gasTypeString != null && kilogram != 1){
                if ("Catal".equals(gasTypeString)){
                    gasTypeString = "Gas Catalítico " + Integer.toString(kilogram) + " kg";
                } else if ("Normal".equals(gasTypeString)){
                    gasTypeString = "Gas Normal "+ Integer.toString(kilogram) + " kg";
                } else {
                    // Strings containing Parafina or "Especies: " pass through unchanged; Parafina
                    // is tested before Leña, so a string holding both stays as it is. Any string
                    // that matches none of the checks becomes "Gas ".
                    if (gasTypeString.contains("Parafina")){
                    } else if (gasTypeString.contains("Leña")){
                        gasTypeString = "Leña";
                    } else if (gasTypeString.contains("Especies: ")){
                    } else {
                        gasTypeString = "Gas ";
                    }
                }

                localGasAmountText.setText(gasTypeString);
            } else {
                // With a null gasTypeString and a kilogram other than 1 no branch sets text, so
                // the previous text stays while the container is still made visible.
                if (kilogram == 1 ){
                    localGasAmountText.setText(gasTypeString);
                }
            }

            localGasAmountContainer.setVisibility(View.VISIBLE);
        } else {
            localGasAmountContainer.setVisibility(View.GONE);
        }
    }

    /**
     * As in setSelectedTypeColor, color is a color resource id resolved through the context.
     */
    public static void setLocalGasAmountContainerColor(int color, Context context){
        localGasAmountContainer.setBackgroundColor(ContextCompat.getColor(context, color));
    }

    public static void setGasValueMessageVisible(){
        localGasValuesMessage.setVisibility(View.VISIBLE);
    }

    public static void setGasValueMessageGone(){
        localGasValuesMessage.setVisibility(View.GONE);
    }

    public static void setLumberFilterButtonsVisible(){
        localSpeciesContainer.setVisibility(View.VISIBLE);
        localTypesContainer.setVisibility(View.VISIBLE);
    }

    public static void setLumberFilterButtonsGone(){
        localSpeciesContainer.setVisibility(View.GONE);
        localTypesContainer.setVisibility(View.GONE);
    }
}
