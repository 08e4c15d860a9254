/*
 * Supplies the tutorial pages to a ViewPager. Each page is inflated from one layout and filled
 * with the title, subtitle and image found at its own index in the three arrays, and destroyItem
 * removes it again when the pager drops it. The page count comes from the image array, so titles
 * and subTitles must be at least as long. setTimer runs separately: a Timer ticks on a background
 * thread and posts a Runnable to a Handler, and that Runnable advances the pager and wraps back to
 * page 0 after the last page.
 */
package com.drasaro.calefacionenlinea.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasaro.R;
import com.drasaro.calefacionenlinea.model.BitmapLoader;

import java.util.Timer;
import java.util.TimerTask;

public class TutorialSlide extends PagerAdapter {
    Context context;
    int[] imagesIds;
    String [] titles, subTitles;
    /**
     * Fetched again on every instantiateItem call instead of once in the constructor.
     */
    LayoutInflater inflater;

    public TutorialSlide(Context context, int[] imagesIds, String [] titles, String [] subTitles) {
        this.context = context;
        this.imagesIds = imagesIds;
        this.titles = titles;
        this.subTitles = subTitles;
    }

    @Override
    public int getCount() {
        // Positions 0 to length-1 index titles and subTitles as well, so shorter text arrays throw
        // ArrayIndexOutOfBoundsException.
        return imagesIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page object returned by instantiateItem is the inflated root view itself, so
        // identity comparison is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Stays null if inflation throws, and null is then returned as the page object.
        View itemView = null;
        BitmapLoader bitmapLoader = new BitmapLoader();

        try {
            // attachToRoot is false because the view is added to the pager explicitly at the end
            // of the try block.
            itemView = inflater.inflate(R.layout.viewpager_item, container, false);

            final TextView title = (TextView) itemView.findViewById(R.id.image_title);
            final TextView subTitle = (TextView) itemView.findViewById(R.id.image_subtitle);
            title.setText(titles[position]);
            subTitle.setText(subTitles[position]);


            ImageView imageView = (ImageView) itemView.findViewById(R.id.tutorial_image);
            final RelativeLayout imageContainer = (RelativeLayout) itemView.findViewById(R.id.image_tuto);

            // Reset to visible first, because pages 1 and 2 hide this container below.
            imageContainer.setVisibility(View.VISIBLE);
            // Page 2 hides both the normal image container and the title, and shows its image in
            // the separate special container instead.
            if (position == 2) {
                imageContainer.setVisibility(View.INVISIBLE);
                title.setVisibility(View.INVISIBLE);
                RelativeLayout specialImageContainer = (RelativeLayout) itemView.findViewById(R.id.special_image_container);
                specialImageContainer.setVisibility(View.VISIBLE);

                ImageView specialImage = (ImageView) itemView.findViewById(R.id.special_image);
                specialImage.setVisibility(View.VISIBLE);
                bitmapLoader.bitmapLoader(context.getResources(), specialImage, imagesIds[position]);
            }

            // Page 1 also swaps to the special container, but unlike page 2 it keeps the title
            // visible and clears the normal container's background.
            if (position == 1) {
                imageContainer.setVisibility(View.INVISIBLE);
                imageContainer.setBackgroundResource(0);

                RelativeLayout specialImageContainer = (RelativeLayout) itemView.findViewById(R.id.special_image_container);
                specialImageContainer.setVisibility(View.VISIBLE);

                ImageView specialImage = (ImageView) itemView.findViewById(R.id.special_image);
                specialImage.setVisibility(View.VISIBLE);
                bitmapLoader.bitmapLoader(context.getResources(), specialImage, imagesIds[position]);
            }

            // The main image is loaded for every page, including pages 1 and 2 where its container
            // is invisible.
            bitmapLoader.bitmapLoader(context.getResources(), imageView, imagesIds[position]);

            ((ViewPager) container).addView(itemView);
        } catch (OutOfMemoryError | InflateException e) {
            // On OutOfMemoryError or InflateException the page is never added to the pager, and
            // the view is returned as far as it was built, or null if inflation failed.
            e.getMessage();
        }
        return itemView;
    }

    /**
     * Casts the page object to RelativeLayout, so the root of viewpager_item must be a
     * RelativeLayout.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    public Timer swipeTimer;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the adapter, so the
     * pager changes posted to it run on that thread.
     */
    final Handler handler = new Handler();
    public void setTimer(final ViewPager myPager, int seconds) {
        // Captured once, so pages added after setTimer is called are not included in the cycle.
        final  int size = getCount();

        // Cycles through the pages, going back to the first after the last one
        final Runnable Update = new Runnable() {
            int NUM_PAGES = size;
            int currentPage = 0;

            // With 3 pages, successive runs show pages 0, 1 and 2; on the fourth run currentPage
            // equals 3, is reset to 0, and the cycle starts again.
            public void run() {
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                myPager.setCurrentItem(currentPage++, true);
            }
        };


        swipeTimer = new Timer();
        // First tick after 1000 ms, then one every seconds * 1000 ms; Timer.schedule rejects a
        // period of zero or less, so seconds must be positive.
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the page change is posted to the
                // handler rather than made here.
                handler.post(Update);
            }
        }, 1000, seconds * 1000);
    }
}
