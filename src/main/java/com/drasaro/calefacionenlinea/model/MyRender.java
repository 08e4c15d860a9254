/*
 * Draws each clustered map point as a custom bitmap icon in place of the default pin. For each
 * rendered item it inflates a fresh layout: a fixed lumber layout when the item's price text is
 * leña, otherwise a layout that shows the price text and an icon loaded through BitmapLoader.
 * createDrawableFromView then rasterizes that view into the bitmap set on the marker.
 */
package com.drasaro.calefacionenlinea.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasaro.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public class MyRender extends DefaultClusterRenderer<CustomMarker> {

    private Activity activity;
    /**
     * Reassigned for every rendered item, so it holds only the most recently inflated layout; both
     * branches inflate a new one before drawing.
     */
    private View view;
    private ImageView icon;
    private Context context;
    BitmapLoader loader;

    public MyRender(Activity activity, GoogleMap map, ClusterManager<CustomMarker> clusterManager, Context context) {
        super(activity, map, clusterManager);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.custom_marker, null);
        this.context = context;
    }

    @Override
    protected void onClusterItemRendered(CustomMarker item, final Marker marker) {
        super.onClusterItemRendered(item, marker);

        loader = new BitmapLoader();

        // An exact string comparison, so any other text, including a differently cased one, takes
        // the price branch.
        if(item.getPrice().equals("leña")){

            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.custom_marker_lumber, null);

            marker.setIcon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(activity, view)));
        }
        else {
            // the default marker icon is replaced here with a view showing the price
            try{
                LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.custom_marker, null);

                TextView numTxt = (TextView) view.findViewById(R.id.num_txt);
                numTxt.setText(item.getPrice());

                icon = (ImageView) view.findViewById(R.id.benzine_image);
            }catch(NullPointerException e){
                e.getCause();
            }

            // Loads the item's drawable into the ImageView found in the current view, using the
            // resources of the context passed to the constructor.
            loader.bitmapLoader(context.getResources(), icon, item.getIconDrawable());

            marker.setIcon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(activity, view)));

        }
    }

    public static Bitmap createDrawableFromView(Activity context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The screen width and height are passed as raw measure specs. Their mode bits are zero,
        // which Android reads as UNSPECIFIED, so the view takes its natural wrap_content size.
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        // The bitmap matches the measured size, not the screen size. ARGB_4444 uses 2 bytes per
        // pixel, so a 120 by 60 marker needs 14,400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }


}
