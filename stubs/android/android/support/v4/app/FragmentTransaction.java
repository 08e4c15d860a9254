// Stand-in for the Android support library v4 (android.support.v4.app.FragmentTransaction): the
// operations are run by FragmentManager as soon as the transaction is committed.
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {

    static final int ADD = 1;
    static final int REPLACE = 2;
    static final int REMOVE = 3;

    private final FragmentManager manager;
    final List<Integer> commands = new ArrayList<>();
    final List<Integer> containers = new ArrayList<>();
    final List<Fragment> fragments = new ArrayList<>();
    boolean addToBackStack;
    private boolean committed;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    FragmentTransaction op(int command, int containerId, Fragment fragment) {
        commands.add(command);
        containers.add(containerId);
        fragments.add(fragment);
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return op(ADD, containerViewId, fragment);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return op(REPLACE, containerViewId, fragment);
    }

    public FragmentTransaction remove(Fragment fragment) {
        return op(REMOVE, fragment.containerId, fragment);
    }

    public FragmentTransaction addToBackStack(String name) {
        // The name is ignored here; the support library records it on the back stack entry.
        addToBackStack = true;
        return this;
    }

    /** Animations are not played by this stand-in. */
    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        return this;
    }

    /** Runs the operations now; returns the back stack index of this entry, or -1. */
    public int commit() {
        if (committed) {
            throw new IllegalStateException("commit already called");
        }
        committed = true;
        manager.execute(this);
        return addToBackStack ? manager.getBackStackEntryCount() - 1 : -1;
    }

    public int commitAllowingStateLoss() {
        return commit();
    }
}
