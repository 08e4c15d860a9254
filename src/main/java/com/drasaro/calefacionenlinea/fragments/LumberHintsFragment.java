/*
 * Shows a static purchase-advice screen. onCreateView first resets the shared toolbar so that only
 * a title with the advice heading remains, and hides the lumber filter buttons. It then inflates
 * the layout and paints a gray circle behind the lens icon container.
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
import android.widget.RelativeLayout;

import com.drasaro.R;
import com.drasaro.calefacionenlinea.helpers.MenuComponentsVisibilityManager;

public class LumberHintsFragment extends Fragment {

    /*UI*/
    private View view;
    private RelativeLayout iconLenContainer;

    /*Utils*/
    private Context context;
    private GradientDrawable circleLen;


    public LumberHintsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context comes from the container, so this fragment must be inflated into a non-null
        // parent view group.
        context = container.getContext();
        MenuComponentsVisibilityManager.allToolbarElementsGone();
        MenuComponentsVisibilityManager.setTitleToolbarVisible();
        MenuComponentsVisibilityManager.setTitleToolbarString("Consejos para la compra", context);
        MenuComponentsVisibilityManager.setLumberFilterButtonsGone();

        view = inflater.inflate(R.layout.fragment_lumber_hints, container, false);

        iconLenContainer = (RelativeLayout)view.findViewById(R.id.icon_lens_container);
        circleLen = new GradientDrawable();
        circleLen.setColor(getResources().getColor(R.color.gray_weak));
        circleLen.setShape(GradientDrawable.OVAL);
        // setSize gives the oval an intrinsic width and height of 130 pixels each.
        circleLen.setSize(130, 130);
        // setBackground exists only from API 16, so older devices keep the layout's own background
        // and show no circle.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            iconLenContainer.setBackground(circleLen);
        }


        return view;
    }

}
