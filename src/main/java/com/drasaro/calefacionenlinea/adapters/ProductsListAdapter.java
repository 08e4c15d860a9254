/*
 * Shows each string as a freshly inflated row_selector_view row, with the text in product_name.
 */
package com.drasaro.calefacionenlinea.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.drasaro.R;

import java.util.ArrayList;

/**
 * Empty strings get an empty row.
 */
public class ProductsListAdapter extends ArrayAdapter<String> implements ListAdapter {

    private Context context;

    public ProductsListAdapter(Context context, ArrayList<String> objects) {
        super(context, 0, objects);

        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflating a new row each time resets the check icon to the layout's setting whenever a
        // row is redrawn.
        View listItemView = LayoutInflater.from(context).inflate(R.layout.row_selector_view, parent, false);

        // Items must be non-null, because equals is called on each one.
        if (!getItem(position).equals("")){

            String product = getItem(position);

            //***  species  types  ***//
            TextView specieName = (TextView)listItemView.findViewById(R.id.product_name);
            specieName.setText(product);
        }

        return listItemView;
    }
}
