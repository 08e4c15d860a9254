// Stand-in for the Android support library v4 (android.support.v4.app.FragmentManager): keeps the
// added fragments and the back stack of one host (the activity or a parent fragment) and runs
// transactions right away.
package android.support.v4.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

    private final FragmentActivity activity;
    private final Fragment parent;
    final List<Fragment> added = new ArrayList<>();
    private final List<FragmentTransaction> backStack = new ArrayList<>();

    FragmentManager(FragmentActivity activity, Fragment parent) {
        this.activity = activity;
        this.parent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /**
     * Pops right away, whereas the support library's popBackStack only queues the pop to run
     * later.
     */
    public void popBackStack() {
        popBackStackImmediate();
    }

    public int getBackStackEntryCount() {
        return backStack.size();
    }

    /** The added fragment with this id (a container id or a layout tag's id), else one kept by the back stack. */
    public Fragment findFragmentById(int id) {
        for (int i = added.size() - 1; i >= 0; i--) {
            if (added.get(i).fragmentId == id) {
                return added.get(i);
            }
        }
        for (FragmentTransaction t : backStack) {
            for (Fragment f : t.fragments) {
                if (f.fragmentId == id) {
                    return f;
                }
            }
        }
        return null;
    }

    boolean popBackStackImmediate() {
        if (backStack.isEmpty()) {
            return false;
        }
        FragmentTransaction t = backStack.remove(backStack.size() - 1);
        for (int i = t.commands.size() - 1; i >= 0; i--) {
            if (t.commands.get(i) == FragmentTransaction.ADD) {
                remove(t.fragments.get(i));
            } else {
                add(t.fragments.get(i), t.containers.get(i));
            }
        }
        releaseAll(t);
        return true;
    }

    void execute(FragmentTransaction t) {
        FragmentTransaction done = new FragmentTransaction(this);
        for (int i = 0; i < t.commands.size(); i++) {
            Fragment f = t.fragments.get(i);
            int containerId = t.containers.get(i);
            int command = t.commands.get(i);
            if (command == FragmentTransaction.REPLACE) {
                for (Fragment old : new ArrayList<>(added)) {
                    if (old.containerId == containerId && old != f) {
                        remove(old);
                        done.op(FragmentTransaction.REMOVE, containerId, old);
                    }
                }
                command = FragmentTransaction.ADD;
            }
            if (command == FragmentTransaction.ADD) {
                add(f, containerId);
            } else {
                remove(f);
            }
            done.op(command, containerId, f);
        }
        if (t.addToBackStack) {
            backStack.add(done);
        }
        releaseAll(done);
    }

    private void add(Fragment f, int containerId) {
        if (added.contains(f)) {
            return;
        }
        attach(f, containerId, containerId);
        View container = parent == null ? activity.findViewById(containerId)
                : parent.view == null ? null : parent.view.findViewById(containerId);
        if (!(container instanceof ViewGroup)) {
            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(containerId) + " for fragment " + f);
        }
        View view = createView(f, (ViewGroup) container);
        if (view != null) {
            ((ViewGroup) container).addView(view);
        }
    }

    private void remove(Fragment f) {
        if (added.remove(f)) {
            destroyView(f);
        }
    }

    /** Puts the fragment in this manager; onCreate runs the first time. */
    void attach(Fragment f, int fragmentId, int containerId) {
        f.manager = this;
        f.activity = host();
        f.fragmentId = fragmentId;
        f.containerId = containerId;
        added.add(f);
        if (!f.created) {
            f.created = true;
            f.onCreate(null);
        }
    }

    /** Runs onCreateView (noting the fragment as the one inflating, for layout fragment tags) and onActivityCreated. */
    View createView(Fragment f, ViewGroup container) {
        FragmentActivity a = host();
        Fragment previous = a.inflating;
        a.inflating = f;
        try {
            f.view = f.onCreateView(a.getLayoutInflater(), container, null);
        } finally {
            a.inflating = previous;
        }
        f.viewCreated = true;
        f.onActivityCreated(null);
        f.started = !a.stopped;
        return f.view;
    }

    private void destroyView(Fragment f) {
        stop(f);
        if (f.childManager != null) {
            for (Fragment child : f.childManager.added) {
                f.childManager.destroyView(child);
            }
        }
        if (f.viewCreated) {
            f.viewCreated = false;
            f.onDestroyView();
            if (f.view != null) {
                ViewParent p = f.view.getParent();
                if (p instanceof ViewGroup) {
                    ((ViewGroup) p).removeView(f.view);
                }
                f.view = null;
            }
        }
    }

    private void stop(Fragment f) {
        if (f.childManager != null) {
            f.childManager.dispatchStop();
        }
        if (f.started) {
            f.started = false;
            f.onStop();
        }
    }

    /** A fragment neither added nor kept by the back stack leaves this manager (and drops its children). */
    private void releaseAll(FragmentTransaction t) {
        for (Fragment f : t.fragments) {
            if (added.contains(f)) {
                continue;
            }
            boolean kept = false;
            for (FragmentTransaction entry : backStack) {
                kept |= entry.fragments.contains(f);
            }
            if (!kept && f.manager == this) {
                f.manager = null;
                f.created = false;
                f.childManager = null;
            }
        }
    }

    /**
     * Only sets the started flag and runs no onStart, whereas the support library calls onStart on
     * each fragment it starts.
     */
    void dispatchStart() {
        for (Fragment f : added) {
            f.started = f.viewCreated;
            if (f.childManager != null) {
                f.childManager.dispatchStart();
            }
        }
    }

    void dispatchStop() {
        for (Fragment f : new ArrayList<>(added)) {
            stop(f);
        }
    }

    void dispatchSaveInstanceState() {
        for (Fragment f : new ArrayList<>(added)) {
            // The Bundle each fragment fills is dropped, whereas the support library keeps the
            // saved state to restore the fragment later.
            f.onSaveInstanceState(new Bundle());
            if (f.childManager != null) {
                f.childManager.dispatchSaveInstanceState();
            }
        }
    }

    private FragmentActivity host() {
        return parent != null ? parent.activity : activity;
    }
}
