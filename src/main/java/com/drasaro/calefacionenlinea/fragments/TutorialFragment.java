/*
 * Shows a nine-page tutorial in a ViewPager with a dot indicator and a skip button. onCreateView
 * hides the toolbar and related controls. It fills three parallel arrays of nine images, titles
 * and subtitles and hands them to TutorialSlide. The skip button and an extra swipe on the last
 * page both call leaveTheTutorial, which calls the parent activity's newMapView. setParent must
 * therefore be called before either can happen.
 */
package com.drasaro.calefacionenlinea.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.drasaro.R;
import com.drasaro.calefacionenlinea.activitys.MainActivity;
import com.drasaro.calefacionenlinea.adapters.TutorialSlide;
import com.drasaro.calefacionenlinea.helpers.MenuComponentsVisibilityManager;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.InvocationTargetException;

public class TutorialFragment extends Fragment implements View.OnClickListener {

    /*UI*/
    private RelativeLayout skipButton;

    /*Utils*/
    private String[] titles = new String[9];
    private String[] subTitles = new String[9];
    private int[] imagesIds = new int[9];
    private ViewPager viewPager = null;
    /**
     * Page where the pager last settled idle. Comparing it with currentPage detects a second idle
     * state on page 8.
     */
    private int lastPage = 0;
    private int currentPage = 0;

    /*Parent activity*/
    private MainActivity parent;

    public TutorialFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MenuComponentsVisibilityManager.setToolbarGone();
        MenuComponentsVisibilityManager.setKeroseneAndCompassGone();
        MenuComponentsVisibilityManager.setGasAmountContainerText(0, null, 0);
        MenuComponentsVisibilityManager.setGasValueMessageGone();
        MenuComponentsVisibilityManager.setLumberFilterButtonsGone();
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        skipButton = (RelativeLayout)view.findViewById(R.id.skip_button);
        skipButton.setOnClickListener(this);

        /*Cargar array de imagenes para la transicion*/
        try{
            loadImagesArray();
        }catch(OutOfMemoryError| InflateException | InvocationTargetException e){
            e.printStackTrace();
        }

        /*Cargar array de titulos y subtitulos para la transicion*/
        try {
            // Strings are looked up by name: page i uses tutorial_title_(i+1) and
            // tutorial_subtitle_(i+1), so names 1 through 9 must exist. For a missing name,
            // getIdentifier returns 0, and getString with 0 throws Resources.NotFoundException.
            for (int i = 0; i <= 8; i++) {
                titles[i] = getResources().getString(getResources().getIdentifier("tutorial_title_" + Integer.toString(i + 1), "string", getContext().getPackageName()));
                subTitles[i] = getResources().getString(getResources().getIdentifier("tutorial_subtitle_" + Integer.toString(i + 1), "string", getContext().getPackageName()));
            }
        }catch(OutOfMemoryError e){
            e.getMessage();
        }

        // getActivity and the three arrays go to the adapter; any array slot left unset stays null
        // or 0.
        TutorialSlide tutorialSlide = new TutorialSlide(getActivity(), imagesIds, titles, subTitles);
        viewPager.setAdapter(tutorialSlide);
        viewPager.setCurrentItem(0);

        CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.radio_group);

        // The indicator follows the pager's position once it is bound to it.
        indicator.setViewPager(viewPager);


        ViewPager.OnPageChangeListener pageListener= new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Leaving needs an idle state after settling again on page 8, so the first arrival
                // at the last page only records it and the next drag there exits.
                if ((state==ViewPager.SCROLL_STATE_IDLE)&&(lastPage == currentPage)&&(lastPage == 8)){
                    leaveTheTutorial();

                }else if(state ==ViewPager.SCROLL_STATE_IDLE){
                    // Any other settle only records the page. For example, moving from page 2 to 3
                    // sets lastPage to 3.
                    lastPage = currentPage;
                }
            }

            @Override
            public void onPageScrolled(int position,
                                       float positionOffset, int positionOffsetPixels) {

            }
        };
        viewPager.addOnPageChangeListener(pageListener);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.skip_button:{
                leaveTheTutorial();
                break;
            }
        }
    }

    /**
     * Slot i holds the image for page i; the first and last pages use the same drawable.
     */
    private void loadImagesArray() throws OutOfMemoryError,InflateException, InvocationTargetException{
        imagesIds[0] = R.drawable.tutorial_logo_cne_3;
        imagesIds[1] = R.drawable.tutorial_options;
        imagesIds[2] = R.drawable.tutorial_menu_3;
        imagesIds[3] = R.drawable.tutorial_geo_ref_3;
        imagesIds[4] = R.drawable.tutorial_ruta_optima_3;
        imagesIds[5] = R.drawable.tutorial_reporte_3;
        imagesIds[6] = R.drawable.tutorial_bus_dis_3;
        imagesIds[7] = R.drawable.tutorial_social_3;
        imagesIds[8] = R.drawable.tutorial_logo_cne_3;
    }

    /**
     * A null parent makes this throw NullPointerException, so setParent must already have been
     * called.
     */
    private void leaveTheTutorial(){
        parent.newMapView();
    }



    /**
     * The host must call this before the user can skip or swipe past the last page.
     */
    public void setParent(MainActivity parent) {
        this.parent = parent;
    }
}
