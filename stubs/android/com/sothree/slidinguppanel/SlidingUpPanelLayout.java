// Stand-in for AndroidSlidingUpPanel (com.sothree.slidinguppanel.SlidingUpPanelLayout): the first
// child is the main content, the second the panel, shown at the bottom at its collapsed height
// (attribute umanoPanelHeight, else 68dp) or fully when expanded or anchored, not at all when hidden.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private int panelHeight;
    private PanelState state = PanelState.COLLAPSED;
    private boolean touchEnabled = true;
    private float downY = -1;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        panelHeight = Math.round(68 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("umanoPanelHeight".equals(attrs.getAttributeName(i))) {
                TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attrs.getAttributeNameResource(i)});
                panelHeight = a.getDimensionPixelSize(0, panelHeight);
                a.recycle();
            }
        }
    }

    public PanelState getPanelState() {
        return state;
    }

    /** Moves the panel at once: listeners see DRAGGING, one slide to the new offset, then the new state. */
    public void setPanelState(PanelState newState) {
        if (newState == null || newState == PanelState.DRAGGING) {
            throw new IllegalArgumentException("Panel state cannot be null or DRAGGING.");
        }
        if (newState == state) {
            return;
        }
        changeState(PanelState.DRAGGING);
        float offset = newState == PanelState.COLLAPSED ? 0f : newState == PanelState.HIDDEN ? -1f : 1f;
        for (PanelSlideListener l : new ArrayList<>(listeners)) {
            l.onPanelSlide(panel(), offset);
        }
        changeState(newState);
        requestLayout();
    }

    private void changeState(PanelState newState) {
        PanelState previous = state;
        state = newState;
        for (PanelSlideListener l : new ArrayList<>(listeners)) {
            l.onPanelStateChanged(panel(), previous, newState);
        }
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    private View panel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /** Height of the panel part that is visible in the current state. */
    private int shownHeight(int height) {
        View panel = panel();
        if (panel == null || state == PanelState.HIDDEN) {
            return 0;
        }
        return state == PanelState.COLLAPSED ? Math.min(panelHeight, height) : panel.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        View panel = panel();
        if (panel != null) {
            int lp = panel.getLayoutParams().height;
            int spec = lp == LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                    : lp == LayoutParams.WRAP_CONTENT ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(Math.min(lp, height), MeasureSpec.EXACTLY);
            panel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), spec);
        }
        if (getChildCount() > 0) {
            int mainHeight = state == PanelState.HIDDEN || panel == null ? height : Math.max(0, height - panelHeight);
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mainHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        if (getChildCount() > 0) {
            View main = getChildAt(0);
            main.layout(0, 0, main.getMeasuredWidth(), main.getMeasuredHeight());
        }
        View panel = panel();
        if (panel != null) {
            int top = height - shownHeight(height);
            panel.layout(0, top, panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return drag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return drag(ev) || downY >= 0;
    }

    /** With touch enabled, a vertical drag that starts on the panel expands (up) or collapses (down) it. */
    private boolean drag(MotionEvent ev) {
        if (!touchEnabled || panel() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY() >= panel().getTop() ? ev.getY() : -1;
                return false;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                boolean moved = downY >= 0 && Math.abs(dy) > touchSlop;
                if (moved || ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    downY = -1;
                }
                if (moved) {
                    setPanelState(dy < 0 ? PanelState.EXPANDED : PanelState.COLLAPSED);
                }
                return moved;
            default:
                downY = -1;
                return false;
        }
    }
}
