/*
 * Renders each {id, name} pair as a freshly inflated row that shows the name at index 1 on a white
 * background.
 */
package com.drasaro.calefacionenlinea.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasaro.R;

import java.util.ArrayList;

public class CountiesListAdapter extends ArrayAdapter<String[]> implements ListAdapter {

    private ArrayList<String[]> counties;
    private Context context;


    /**
     * The caller's list is handed to ArrayAdapter, so getItem reads the same sorted list the
     * activity indexes. Resource id 0 works because getView inflates its own layout.
     */
    public CountiesListAdapter(Context context, ArrayList<String[]> counties) {
        super(context, 0, counties);

        this.context = context;
        this.counties = counties;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row;
        // convertView is not reused; each call inflates a new row.
        row = LayoutInflater.from(context).inflate(R.layout.row_list_countie, parent, false);

        String[] item = getItem(position);
        TextView nameView = (TextView) row.findViewById(R.id.countie_name);

        RelativeLayout relativeLayout = (RelativeLayout) row.findViewById(R.id.countie_name_container);
        relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.white));

            /* set new values */
        nameView.setText(item[1]);


        return row;
    }
}
