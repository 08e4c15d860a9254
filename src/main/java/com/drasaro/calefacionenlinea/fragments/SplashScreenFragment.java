/*
 * Inflates the splash layout, loads the centre image through BitmapLoader and applies the regular
 * typeface to the title and subtitle.
 */
package com.drasaro.calefacionenlinea.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasaro.R;
import com.drasaro.calefacionenlinea.helpers.GeneralHelper;
import com.drasaro.calefacionenlinea.model.BitmapLoader;

public class SplashScreenFragment extends Fragment {


    /*UI*/
    private View view;
    private ImageView splashImage;
    private TextView splashScreenTitle;
    private TextView splashScreenSubtitle;


    public SplashScreenFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_splash_screen, container, false);

        splashImage = (ImageView)view.findViewById(R.id.splash_image);
        // Guarded against OutOfMemoryError, so on low memory the splash still appears with its
        // texts but without the picture.
        try{
            BitmapLoader loader = new BitmapLoader();
            loader.bitmapLoader(getResources(), splashImage, R.drawable.test_splash_center_3);
        }catch(OutOfMemoryError e){
            e.getMessage();
        }

        splashScreenTitle = (TextView)view.findViewById(R.id.splash_screen_title);
        splashScreenTitle.setTypeface(GeneralHelper.getOpenSansRegular());
        splashScreenSubtitle = (TextView)view.findViewById(R.id.splash_screen_subtitle);
        splashScreenSubtitle.setTypeface(GeneralHelper.getOpenSansRegular());
        return view;
    }
}
