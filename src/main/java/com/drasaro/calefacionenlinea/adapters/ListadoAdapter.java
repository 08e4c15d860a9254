/*
 * Renders a list that mixes LumberShop, Kerosene and GasStore objects. LumberShop items get their
 * own layout with name, address and distance. Kerosene and GasStore items share a layout with
 * address, distance, a distributor logo and a price, read from the address, price, imageId and
 * distance fields filled in their branch. Distance shows "N/A" when GPS is off.
 */
package com.drasaro.calefacionenlinea.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasaro.R;
import com.drasaro.calefacionenlinea.helpers.GeneralHelper;
import com.drasaro.calefacionenlinea.model.GasStore;
import com.drasaro.calefacionenlinea.model.Kerosene;
import com.drasaro.calefacionenlinea.model.LumberShop;

import java.util.ArrayList;

public class ListadoAdapter extends ArrayAdapter<Object> {



    private Context context;
    private String address;
    /**
     * These fields carry over between calls. A GasStore whose trademark matches no brand gets the
     * unknown icon, and any other type keeps every value from the previous row.
     */
    private int price;
    private int imageId;
    private double distance;


    /**
     * Items are typed as Object; getView chooses the layout by instanceof on each item.
     */
    public ListadoAdapter(Context context, ArrayList<Object> gasEstaciones) {
        super(context, 0, gasEstaciones);

        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItemView;
        if (getItem(position) instanceof LumberShop) {

            listItemView = LayoutInflater.from(context).inflate(R.layout.row_lumber, parent, false);

            //change background on KitKat and below
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
                // Only on API 19 and lower does the lumber row's container get an explicit white
                // background.
                LinearLayout container = (LinearLayout) listItemView.findViewById(R.id.container);
                container.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }
            //if gps is not active then:
            if (!GeneralHelper.gpsState(context)){
                // With GPS off, the stored distance is ignored and "N/A" is shown.
                TextView distance = (TextView)listItemView.findViewById(R.id.distance);
                distance.setText("N/A");
            }else {
                TextView distance = (TextView)listItemView.findViewById(R.id.distance);
                double distanceFinal = ((LumberShop)getItem(position)).getDistance();
                // The double is joined directly to the text, for example 2.5 becomes "2.5 Km".
                distance.setText(distanceFinal + " Km");
            }

            TextView name = (TextView)listItemView.findViewById(R.id.name);
            name.setText(((LumberShop)getItem(position)).getName());
            TextView address = (TextView)listItemView.findViewById(R.id.address);
            address.setText(((LumberShop)getItem(position)).getAddress());
        }else {
            if(getItem(position) instanceof Kerosene)
            {
                distance = ((Kerosene) getItem(position)).getDistance();

                // The address is built as number, street and comuna; for example number 120,
                // street "Av. Uno" and comuna "Centro" give "120 Av. Uno, Centro".
                address = ((Kerosene) getItem(position)).getAddressNumber() + " " + ((Kerosene) getItem(position)).getAddressStreet() + ", "+((Kerosene) getItem(position)).getComunaName();
                price = ((Kerosene) getItem(position)).getPrice();
                imageId = GeneralHelper.getDistributorId(((Kerosene)getItem(position)).getDistributorName());
            }
            else if (getItem(position) instanceof GasStore){

                distance = ((GasStore) getItem(position)).getDistance();

                address = ((GasStore) getItem(position)).getAddress();
                price = ((GasStore) getItem(position)).getPrice();

                String type = ((GasStore) getItem(position)).getTradeMark();

                // The brands are matched by substring in the order GASCO, ABASTIBLE, LIPIGAS, so a
                // trademark such as "GASCO GLP" maps to GASCO. If no brand matches, the whole
                // trademark is passed to getDistributorId.
                if(type.contains("GASCO"))
                    imageId = GeneralHelper.getDistributorId("GASCO");
                else if(type.contains("ABASTIBLE"))
                    imageId = GeneralHelper.getDistributorId("ABASTIBLE");
                else if(type.contains("LIPIGAS"))
                    imageId =  GeneralHelper.getDistributorId("LIPIGAS");
                else
                    imageId = GeneralHelper.getDistributorId(type);
            }

            listItemView = LayoutInflater.from(context).inflate(R.layout.row_gasolina_listado, parent, false);


            TextView direccion = (TextView)listItemView.findViewById(R.id.listado_direccion);
            TextView listadoDistancia = (TextView)listItemView.findViewById(R.id.listado_distancia);

            /*** renombro la etiqueta distancia por si acaso el gps de location no si active**/
            String distanciaFinal;

            // The exact value -0.0001 is shown as "N/A", the same as when GPS is off.
            if (distance == -0.0001 || !GeneralHelper.gpsState(context)){

                listadoDistancia.setText("N/A");


            }else{
                distanciaFinal = distance+" Km";
                listadoDistancia.setText(distanciaFinal);
            }


            direccion.setText(address);
            direccion.setVisibility(View.VISIBLE);
            //***  obtengo la id de la imagen para todos los datasets (arraylist<>), y seteo la imagen***//
            ImageView logo = (ImageView)listItemView.findViewById(R.id.listado_logo);
            logo.setImageResource(imageId);

            //***precio****//
            try {
                TextView precio = (TextView)listItemView.findViewById(R.id.listado_precio);
                // The price is an int prefixed with "$", for example 12500 becomes "$12500".
                precio.setText("$"+price);
                if (getItem(position) instanceof LumberShop){
                    precio.setVisibility(View.INVISIBLE);
                }
            }catch (NullPointerException e){
                e.getMessage();
            }
        }
        return listItemView;
    }
}
