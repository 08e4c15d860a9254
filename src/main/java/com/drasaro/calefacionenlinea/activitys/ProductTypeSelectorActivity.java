/*
 * Shows a multi-select list of strings received in the "list" extra and sorts them so that "todas"
 * comes first and the rest are alphabetical. Each tap toggles the row's check icon and adds or
 * removes that row's text in selectedItems. Both the ok and cancel buttons return RESULT_OK with
 * the selected texts and the typeValue it was started with. The caller can therefore tell which
 * kind of list the selection belongs to.
 */
package com.drasaro.calefacionenlinea.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasaro.R;
import com.drasaro.calefacionenlinea.adapters.ProductsListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ProductTypeSelectorActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Replaced in onCreate by the "list" extra, which is null when the extra is absent.
     */
    private ArrayList<String> ElementsListToShow = new ArrayList<>();
    /**
     * Holds the text of each checked row at most once, in the order the rows were checked.
     */
    private ArrayList<String> selectedItems = new ArrayList<>();
    private ListView list;
    private TextView cancel, ok, title;
    private int typeValue;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_type_selector);



        cancel = (TextView) findViewById(R.id.cancel_products_selector);
        cancel.setOnClickListener(this);
        ok = (TextView) findViewById(R.id.ok_products_selector);
        ok.setOnClickListener(this);

        title = (TextView) findViewById(R.id.title);

        list = (ListView) findViewById(R.id.list);
        ElementsListToShow = getIntent().getStringArrayListExtra("list");
        // When the extra is missing, typeValue is 3. Only 0 and 1 change the title, so any other
        // value keeps the layout's own title text.
        typeValue = getIntent().getIntExtra("typeValue", 3);

        if (typeValue == 0)
            title.setText("Tipo de especie");
        else if (typeValue == 1)
            title.setText("Tipo de Unidad");


        if(ElementsListToShow != null){

            /** sort elements by name **/
            Collections.sort(ElementsListToShow, new Comparator<String>() {
                        @Override
                        public int compare(String s, String t1) {
                            // Any case of "todas" sorts before every other entry, and the rest
                            // compare ignoring case. For example, ["Roble", "TODAS", "Eucalipto"]
                            // becomes ["TODAS", "Eucalipto", "Roble"].
                            if(s.toLowerCase().equals("todas")){
                                return -1;
                            }
                            else if(t1.toLowerCase().equals("todas")){
                                return 1;
                            }
                            else{
                                return s.compareToIgnoreCase(t1);
                            }
                        }
                    }
            );

        }



        list.setBackgroundColor(getResources().getColor(R.color.white));

        ProductsListAdapter productsListAdapter = new ProductsListAdapter(getBaseContext(), ElementsListToShow);
        list.setAdapter(productsListAdapter);
        list.setOnItemClickListener(this);
    }


    @Override
    public void onClick(View v)
    {

        // Both buttons go through backToMap, so cancelling also returns the current selection with
        // RESULT_OK.
        switch (v.getId()){

            case R.id.cancel_products_selector:
                backToMap();
                break;

            case R.id.ok_products_selector:
                backToMap();
                break;

        }

    }


    /**
     * Packs the selected texts under "selectedItemsList" and echoes typeValue, then finishes with
     * RESULT_OK.
     */
    private void backToMap() {

        Intent iMessage = new Intent();
        Bundle extras = new Bundle();
        extras.putStringArrayList("selectedItemsList", selectedItems);
        extras.putInt("typeValue", typeValue);
        iMessage.putExtras(extras);
        setResult(Activity.RESULT_OK, iMessage );
        finish();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The check icon's visibility is the only per-row state. The text of product_name is the
        // key kept in selectedItems, and the contains checks keep it free of duplicates.
        if(((ImageView)view.findViewById(R.id.icon)).getVisibility() == View.VISIBLE){

            ((ImageView)view.findViewById(R.id.icon)).setVisibility(View.GONE);

            if(selectedItems.contains(((TextView)view.findViewById(R.id.product_name)).getText().toString())){

                selectedItems.remove(((TextView)view.findViewById(R.id.product_name)).getText().toString());
            }
        }else{

            ((ImageView)view.findViewById(R.id.icon)).setVisibility(View.VISIBLE);

            if(!selectedItems.contains(((TextView)view.findViewById(R.id.product_name)).getText().toString())){

                selectedItems.add(((TextView)view.findViewById(R.id.product_name)).getText().toString());
            }
        }


    }
}
