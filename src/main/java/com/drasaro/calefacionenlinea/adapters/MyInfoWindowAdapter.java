/*
 * Builds the Google Maps info window for a marker. It scans every value in the shared map for a
 * Kerosene, a LumberShop, or a GasStore that matches the selected gas type and kilogram size, and
 * whose coordinates exactly equal the marker's. Each match fills the logo, price and address.
 * Entries are tested independently, so when several share a position, the last one iterated sets
 * the text; HashMap iteration order is unspecified. A marker titled "pin_address" instead shows
 * its snippet, with the price and both logos hidden.
 */
package com.drasaro.calefacionenlinea.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasaro.R;
import com.drasaro.calefacionenlinea.helpers.GeneralHelper;
import com.drasaro.calefacionenlinea.model.BitmapLoader;
import com.drasaro.calefacionenlinea.model.GasStore;
import com.drasaro.calefacionenlinea.model.Kerosene;
import com.drasaro.calefacionenlinea.model.LumberShop;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;

public class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private Context context;
    /**
     * Only the values are read, never the keys. The constructor keeps the caller's map reference,
     * so entries added later appear in later windows.
     */
    private HashMap<String, Object> universalHashMap = new HashMap<>();
    private BitmapLoader bitmapLoader;
    private ImageView logo;


    public MyInfoWindowAdapter(Context context, HashMap<String, Object> universalHashMap)
    {
        this.context = context;
        this.universalHashMap = universalHashMap;
    }



    @Override
    public View getInfoWindow(Marker marker)
    {

        // A new view with no parent is inflated for every window, so no state carries over between
        // markers.
        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.info_marker, null);
        v.setBackgroundColor(context.getResources().getColor(R.color.transparent));

        TextView precio = (TextView) v.findViewById(R.id.marker_layout_precio);
        logo = (ImageView) v.findViewById(R.id.marker_layout_logo);
        ImageView carLogo = (ImageView) v.findViewById(R.id.car_icon);
        TextView direccion = (TextView)v.findViewById(R.id.marker_layout_direccion);
        LinearLayout ly = (LinearLayout)v.findViewById(R.id.info_window_container);



        // Every entry is checked for every window opened, so the cost grows with the size of the
        // map.
        for (Object markerKey : universalHashMap.keySet())
        {
            // The defaults are reset for each entry. An entry that fits no branch keeps position
            // (0,0) and matches only a marker placed exactly there.
            LatLng posicion = new LatLng(0.0,0.0);
            String str_precio = "price", str_direccion = "address";
            int distributor_id = 0;

            if(universalHashMap.get(markerKey) instanceof Kerosene)
            {
                Kerosene kerObjetct = (Kerosene) universalHashMap.get(markerKey);
                posicion = kerObjetct.getPosition();


                distributor_id = GeneralHelper.getDistributorId(kerObjetct.getDistributorName());

                str_precio = "$" + String.valueOf(kerObjetct.getPrice());
                str_direccion = kerObjetct.getAddressStreet()+" "+kerObjetct.getAddressNumber();
            }

            // A GasStore counts only when its gas type equals GeneralHelper.getSelectedType() and
            // its kilogram equals getSelectedKl(); any other GasStore is treated like an unmatched
            // entry.
            if (universalHashMap.get(markerKey) instanceof GasStore && ((GasStore)universalHashMap.get(markerKey)).getGasType().equals(GeneralHelper.getSelectedType()) && ((GasStore)universalHashMap.get(markerKey)).getKilogram() == GeneralHelper.getSelectedKl())
            {
                GasStore gObject = (GasStore) universalHashMap.get(markerKey);
                posicion = gObject.getCoordinates();

                // A trademark containing none of the three brand names leaves distributor_id at 0.
                if (gObject.getTradeMark().contains("GASCO"))
                    distributor_id = GeneralHelper.getDistributorId("GASCO");
                else if (gObject.getTradeMark().contains("ABASTIBLE"))
                    distributor_id = GeneralHelper.getDistributorId("ABASTIBLE");
                else if (gObject.getTradeMark().contains("LIPIGAS"))
                    distributor_id = GeneralHelper.getDistributorId("LIPIGAS");

                str_precio = "$" + String.valueOf(gObject.getPrice());
                str_direccion = gObject.getAddress();
            }
            if (universalHashMap.get(markerKey) instanceof LumberShop){
                LumberShop lumberObject = (LumberShop) universalHashMap.get(markerKey);
                posicion = lumberObject.getCoordinates();
                str_direccion = lumberObject.getAddress();
                // A lumber shop always gets the fixed brown icon. Its price text stays the "price"
                // default and is hidden when it matches.
                distributor_id = R.drawable.icon_lumber_brown;
            }

            /** carga datos en infowindow solamente para el marcador en esta posicion **/
            if((posicion.longitude == marker.getPosition().longitude) && (posicion.latitude == marker.getPosition().latitude))
            {
                // Exact double comparison means the stored coordinates must be the very values
                // used to place the marker.
                ly.setVisibility(View.VISIBLE);
                bitmapLoader = new BitmapLoader();
                bitmapLoader.bitmapLoader(context.getResources(), logo, distributor_id);
                precio.setText(str_precio);
                direccion.setText(str_direccion);
                // Only the matched LumberShop hides the price.
                if (universalHashMap.get(markerKey) instanceof LumberShop) {
                    precio.setVisibility(View.GONE);
                }
                if (universalHashMap.get(markerKey) instanceof GasStore || universalHashMap.get(markerKey) instanceof LumberShop){
                    // Only GasStore and LumberShop matches set the car icon; a Kerosene match
                    // keeps the layout's default image.
                    carLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.logo_auto));
                }
            }

        }

       try {
           // A marker with no title returns null here. The resulting NullPointerException is
           // caught, and the window is returned as filled by the loop.
           if (marker.getTitle().equals("pin_address")){
               precio.setVisibility(View.INVISIBLE);
               direccion.setText(marker.getSnippet());
               logo.setVisibility(View.INVISIBLE);
               carLogo.setVisibility(View.INVISIBLE);
           }
       }catch (NullPointerException e){e.getMessage();}

        return v;
    }

    /**
     * Returns an empty transparent info_marker layout; all content is built in getInfoWindow.
     */
    @Override
    public View getInfoContents(Marker marker) {
        View v = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.info_marker, null);
        v.setBackgroundColor(context.getResources().getColor(R.color.transparent));

        return v;
    }
}
