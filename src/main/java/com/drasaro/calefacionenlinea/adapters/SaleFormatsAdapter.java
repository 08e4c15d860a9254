/*
 * Renders one card per species, where each item is {species name, count of that species' products
 * as a string}. For each card, the whole product list is scanned, and every Product whose species
 * equals item[0] becomes a unit row with its unit, a type label and a price, appended in list
 * order. A species' last unit, or the last product in the list, uses the final_unit_row layout.
 */
package com.drasaro.calefacionenlinea.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.drasaro.R;
import com.drasaro.calefacionenlinea.model.Product;

import java.util.ArrayList;

public class SaleFormatsAdapter extends ArrayAdapter<String[]> implements ListAdapter {

    /**
     * Scanned in full for every card, so its order sets the order of the unit rows.
     */
    private ArrayList<Product> products;
    private Context context;

    public SaleFormatsAdapter(Context context, ArrayList<String[]> objects, ArrayList<Product> products) {
        super(context, 0, objects);

        this.context = context;
        this.products = products;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItemView;
        listItemView = LayoutInflater.from(context).inflate(R.layout.sale_format_row, parent, false);

        /** we set new background style **/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){

            // On API 16 and up, the rounded_border drawable is tinted white. The cast assumes that
            // drawable inflates to a GradientDrawable.
            LinearLayout linearLayout = (LinearLayout)listItemView.findViewById(R.id.species_container);
            linearLayout.setBackground(context.getResources().getDrawable(R.drawable.rounded_border));
            GradientDrawable gradientDrawable = (GradientDrawable) linearLayout.getBackground();
            gradientDrawable.setColor(context.getResources().getColor(R.color.white));
        }


        /*** unit container ***/
        LinearLayout unitsContainer = (LinearLayout) listItemView.findViewById(R.id.units_container);


        String[] item = getItem(position);

        // Reset for each card, so the count is per species.
        int matchedProducts = 0;

        for (int i = 0; i <products.size() ; i++)
        {
            if (products.get(i).getSpecie().equals(item[0]))
            {
                Product product = products.get(i);
                // matchedProducts counts matches of this species, one-based.
                matchedProducts++;
                /** inflate unit row elemet **/
                View unitRow;

                // The last product in the list, or a one-product list, always gets the final
                // style. For example, with item {"A", "2"} and products [A, B, A], the first A has
                // count 1 of 2 and gets unit_row, and the second A gets final_unit_row because it
                // is the last index.
                if (i != (products.size()-1) && products.size()!=1){

                    // When the species' count equals matchedProducts, this is the species' last
                    // unit, so it gets the final style. A non-numeric count throws
                    // NumberFormatException, which is not caught.
                    if (Integer.parseInt(item[1]) != matchedProducts){

                        unitRow = LayoutInflater.from(context).inflate(R.layout.unit_row, parent, false);

                    }else {
                        /** special view for the ending of the list **/
                        unitRow = LayoutInflater.from(context).inflate(R.layout.final_unit_row, parent, false);

                    }

                }else{

                    /** special view for the ending of the list **/
                    unitRow = LayoutInflater.from(context).inflate(R.layout.final_unit_row, parent, false);

                }

                try {

                    /** unit row **/
                    TextView unitName = (TextView)unitRow.findViewById(R.id.unit);
                    unitName.setText(product.getUnit());

                    /**type of the product**/
                    TextView tipo = (TextView)unitRow.findViewById(R.id.type);

                    // Only "lumber", "pellet" and "bricket" set a label; any other type keeps the
                    // layout's text.
                    if(product.getType().equals("lumber")) {
                        tipo.setText("Leña");
                    }else if (product.getType().equals("pellet")) {
                        tipo.setText("Pellet");
                    }
                    else if (product.getType().equals("bricket")){
                        tipo.setText("Bricket");
                    }

                    /** price **/
                    TextView precio = (TextView)unitRow.findViewById(R.id.specie_price);
                    // The price is an int with a "$" prefix, for example 4500 becomes "$4500".
                    String price = "$" + Integer.toString(product.getPrice());
                    precio.setText(price);

                    /** add that **/
                    unitsContainer.addView(unitRow);
                }catch (NullPointerException e){
                    // A NullPointerException from a view lookup skips that unit row, because
                    // addView sits inside the same try.
                    e.getMessage();
                }

            }
        }

        /** we set species name **/
        try {
            TextView specieNameTextView = (TextView) listItemView.findViewById(R.id.specie_name);

            // Index 0 is the species name, the same key used to match products above.
            specieNameTextView.setText(item[0]);
        }
        catch (NullPointerException e){
            e.getMessage();
        }

        return listItemView;
    }
}
