/*
 * Lists the wood species sold by one lumber shop, with how many products each has, and offers a
 * button to call the shop. setLumberObject must be called first to supply the shop's products and
 * phone number. onCreateView then collects the distinct species and pairs each with its product
 * count. It passes those pairs, together with the full product list, to SaleFormatsAdapter. The
 * call button forwards the stored number to the hosting MainActivity.
 */
package com.drasaro.calefacionenlinea.fragments;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.drasaro.R;
import com.drasaro.calefacionenlinea.activitys.MainActivity;
import com.drasaro.calefacionenlinea.adapters.SaleFormatsAdapter;
import com.drasaro.calefacionenlinea.helpers.MenuComponentsVisibilityManager;
import com.drasaro.calefacionenlinea.model.LumberShop;
import com.drasaro.calefacionenlinea.model.Product;

import java.util.ArrayList;

public class SaleFormatsFragment extends Fragment implements View.OnClickListener{

    /*UI elements*/
    private LinearLayout speciesContainer;
    private ListView listView;
    private RelativeLayout callButton;

    /*Utils*/
    private Context context;
    private View view;
    private LumberShop lumberShop;
    /**
     * Starts empty, so if setLumberObject is never called, the list shows no species.
     */
    private ArrayList<Product> products = new ArrayList<>();
    private ArrayList<String> species = new ArrayList<>();
    /**
     * Each entry is {species, product count as text}, for example {"pine", "3"}.
     */
    private ArrayList<String[]> speciesToSend = new ArrayList<>();
    private String number;

    public SaleFormatsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();
        MenuComponentsVisibilityManager.allToolbarElementsGone();
        MenuComponentsVisibilityManager.setTitleToolbarVisible();
        MenuComponentsVisibilityManager.setTitleToolbarString("Formatos de venta", context);

        view = inflater.inflate(R.layout.fragment_sale_formats, container, false);

        // species is rebuilt from the current shop's products; contains keeps each species once.
        species.clear();
        for(int i = 0; i < products.size(); i++){
            if(!species.contains(products.get(i).getSpecie())){
                species.add(products.get(i).getSpecie());
            }
        }

        speciesToSend.clear();
        // Species keep the order of their first appearance in products. Example: products of
        // species A, B, A give entries A:"2" and B:"1". Each species rescans the whole product
        // list.
        for(int i = 0; i < species.size(); i++){
            String[] toAdd = new String[2];
            toAdd[0] = species.get(i);
            toAdd[1] = speciesProductsCounter(species.get(i));
            speciesToSend.add(toAdd);
        }

        listView = (ListView)view.findViewById(R.id.species_list);
        listView.setAdapter(new SaleFormatsAdapter(context, speciesToSend, products));

        callButton = (RelativeLayout)view.findViewById(R.id.call_button);
        callButton.setOnClickListener(this);
        // setBackground needs API 16; below that, the button keeps its layout background.
        // rounded_border must inflate to a GradientDrawable, or the cast throws
        // ClassCastException. setColor then fills it with white.
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
            callButton.setBackground(getResources().getDrawable(R.drawable.rounded_border));
            GradientDrawable circleCall = (GradientDrawable)callButton.getBackground();
            circleCall.setColor(getResources().getColor(R.color.white));
        }

        return view;
    }

    /**
     * equals is case-sensitive, so "Pino" and "pino" are counted separately, just as they are
     * listed separately above.
     */
    private String speciesProductsCounter(String currentSpecie){
        int counter = 0;
        for(int i = 0; i < products.size(); i++){
            if(products.get(i).getSpecie().equals(currentSpecie)){
                counter++;
            }
        }
        return Integer.toString(counter);
    }

    /**
     * The fragment's context must be a MainActivity; any other host makes this cast throw
     * ClassCastException.
     */
    private void makeCall(String number) {
        MainActivity parent = (MainActivity)context;
        parent.makeCall(number);
    }

    /**
     * Null is ignored and keeps the previous shop. Otherwise the shop, its products and its
     * telephone are replaced together.
     */
    public void setLumberObject(LumberShop lumberShop){
        if(lumberShop != null){
            this.lumberShop = lumberShop;
            this.products = lumberShop.getProducts();
            this.number = lumberShop.getTelephone();
        }
    }

    /**
     * number is still null here if no shop was ever set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.call_button: {
                makeCall(number);
            }
        }
    }
}
