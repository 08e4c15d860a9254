/*
 * Map marker item for the Google Maps clustering utility: it carries the position the clusterer
 * needs, plus a view, a price label and a drawable id used to draw the marker icon.
 */
package com.drasaro.calefacionenlinea.model;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class CustomMarker implements ClusterItem {
    private LatLng position;
    private View viewForIcon;
    private String snippet;
    private String tittle;
    /**
     * The "$0" default is always replaced, since the only constructor assigns price.
     */
    private String price = "$0";
    private int iconDrawable;

    public CustomMarker(LatLng position, View viewForIcon, String price, int drawableIcon){
        this.position = position;
        this.viewForIcon = viewForIcon;
        this.price = price;
        this.iconDrawable = drawableIcon;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    public View getViewForIcon(){return viewForIcon;}

    public int getIconDrawable(){return iconDrawable;}

    public String getPrice(){return price;}
}
