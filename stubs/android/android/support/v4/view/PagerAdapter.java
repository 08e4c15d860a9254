// Stand-in for the Android support library v4 (android.support.v4.view.PagerAdapter).
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    /** Makes the page at position, adds its view to container and returns the page object. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /**
     * Abstract here; the support library's default throws UnsupportedOperationException.
     */
    public abstract void destroyItem(ViewGroup container, int position, Object object);
}
