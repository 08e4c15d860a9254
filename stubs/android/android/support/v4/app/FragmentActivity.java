// Stand-in for the Android support library v4 (android.support.v4.app.FragmentActivity): hosts
// support fragments, pops their back stack on Back, routes activity and permission results to the
// fragment that asked, and turns <fragment> layout tags into (child) fragments.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentActivity extends Activity {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final FragmentManager fragments = new FragmentManager(this, null);
    /** The fragment whose onCreateView is running, if any. */
    Fragment inflating;
    boolean stopped;
    /** Fragments that started an activity for result; index + 1 goes in the upper 16 bits of the request code. */
    private final List<Fragment> resultRequesters = new ArrayList<>();
    /** Latest fragment asking for permissions with each request code. */
    final SparseArray<Fragment> permissionRequesters = new SparseArray<>();

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    @Override
    public void onBackPressed() {
        if (!fragments.popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
        fragments.dispatchStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
        fragments.dispatchStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fragments.dispatchSaveInstanceState();
    }

    /**
     * Only fragment requests are checked for the 16-bit limit. The library also rejects an
     * activity's own codes above it.
     */
    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        if (requestCode == -1) {
            startActivityForResult(intent, -1);
            return;
        }
        if ((requestCode & 0xffff0000) != 0) {
            throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        }
        // A fragment keeps its slot for good. For example, the second fragment to ask with code 7
        // sends (2 << 16) + 7 = 131079.
        int index = resultRequesters.indexOf(fragment);
        if (index < 0) {
            resultRequesters.add(fragment);
            index = resultRequesters.size() - 1;
        }
        startActivityForResult(intent, ((index + 1) << 16) + requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = (requestCode >> 16) - 1;
        if (index >= 0 && index < resultRequesters.size()) {
            resultRequesters.get(index).onActivityResult(requestCode & 0xffff, resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    void requestPermissionsFromFragment(Fragment fragment, String[] permissions, int requestCode) {
        permissionRequesters.put(requestCode, fragment);
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Fragment fragment = permissionRequesters.get(requestCode);
        if (fragment != null) {
            permissionRequesters.remove(requestCode);
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A <fragment android:name="..." android:id="..."/> tag becomes a fragment of the manager of the
     * fragment being inflated (its child manager), or of this activity's manager; the fragment
     * already there with that id gets its view made again.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (!"fragment".equals(name)) {
            return super.onCreateView(parent, name, context, attrs);
        }
        String className = attrs.getAttributeValue(ANDROID_NS, "name");
        if (className == null) {
            className = attrs.getAttributeValue(null, "class");
        }
        int id = attrs.getAttributeResourceValue(ANDROID_NS, "id", View.NO_ID);
        FragmentManager manager = inflating != null ? inflating.getChildFragmentManager() : fragments;
        Fragment fragment = id != View.NO_ID ? manager.findFragmentById(id) : null;
        if (fragment == null) {
            try {
                fragment = (Fragment) Class.forName(className, true, getClassLoader()).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new InflateException("Unable to instantiate fragment " + className, e);
            }
            manager.attach(fragment, id, parent != null ? parent.getId() : View.NO_ID);
        } else if (fragment.viewCreated) {
            throw new InflateException("Duplicate id 0x" + Integer.toHexString(id) + " for fragment " + className);
        }
        View view = manager.createView(fragment, parent instanceof ViewGroup ? (ViewGroup) parent : null);
        if (view == null) {
            throw new InflateException("Fragment " + className + " did not create a view");
        }
        if (id != View.NO_ID) {
            view.setId(id);
        }
        return view;
    }
}
