// Stand-in for the Android support library v4 (android.support.v4.view.ViewPager): shows the
// current page of its adapter at full size, changes page on setCurrentItem and on a horizontal
// swipe (to the left: next page), and tells its listeners.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {

    public static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;

    public interface OnPageChangeListener {
        /**
         * Never called here, since pages never scroll frame by frame.
         */
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private PagerAdapter adapter;
    private int current;
    private Object page;
    private float downX;
    private float downY;
    private boolean dragging;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null && page != null) {
            this.adapter.destroyItem(this, current, page);
        }
        this.adapter = adapter;
        current = 0;
        page = null;
        if (adapter != null) {
            show(0);
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        select(item);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        // smoothScroll is ignored, so the page changes at once, without the library's scroll
        // animation.
        select(item);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    private void select(int item) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == current && page != null) {
            return;
        }
        show(item);
        for (OnPageChangeListener l : new ArrayList<>(listeners)) {
            l.onPageSelected(item);
        }
    }

    /** Instantiates the page at item (the adapter adds its view) and destroys the one shown before. */
    private void show(int item) {
        Object old = page;
        int oldItem = current;
        current = item;
        // Only the current page is instantiated, whereas the library also keeps the neighbouring
        // pages by default.
        page = adapter.getCount() > 0 ? adapter.instantiateItem(this, item) : null;
        if (old != null) {
            adapter.destroyItem(this, oldItem, old);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    /** The current page fills the pager; any other child is put just right of it, out of sight. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + (page != null && adapter.isViewFromObject(child, page) ? 0 : w);
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return adapter != null;
    }

    /** Follows one gesture: a drag starts past the touch slop and, when released, moves one page. */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                startDrag(ev);
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (release) {
                    startDrag(ev);
                }
                if (!dragging) {
                    return false;
                }
                dragging = false;
                if (release) {
                    // Any release past the slop moves one page, whereas the library also weighs
                    // drag distance and fling velocity.
                    select(ev.getX() < downX ? current + 1 : current - 1);
                }
                // Goes straight from dragging to idle, without the settling state the library
                // reports.
                scrollState(SCROLL_STATE_IDLE);
                return true;
            default:
                return dragging;
        }
    }

    private void startDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        if (!dragging && adapter != null && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            dragging = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            scrollState(SCROLL_STATE_DRAGGING);
        }
    }

    private void scrollState(int state) {
        for (OnPageChangeListener l : new ArrayList<>(listeners)) {
            l.onPageScrollStateChanged(state);
        }
    }
}
