// Stand-in for the Android support library v4 (android.support.v4.app.Fragment): a small fragment
// hosted by FragmentActivity through FragmentManager.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    FragmentActivity activity;
    FragmentManager manager;
    FragmentManager childManager;
    View view;
    int fragmentId;
    int containerId;
    boolean created;
    boolean viewCreated;
    boolean started;

    public Fragment() {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public final FragmentActivity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public final Resources getResources() {
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        return activity.getResources();
    }

    public View getView() {
        return view;
    }

    /** The manager this fragment is in; null once it is removed and on no back stack entry. */
    public final FragmentManager getFragmentManager() {
        return manager;
    }

    public final FragmentManager getChildFragmentManager() {
        if (childManager == null) {
            childManager = new FragmentManager(null, this);
        }
        return childManager;
    }

    /**
     * With no activity attached, this call and the next two fail on a null activity, whereas the
     * support library throws IllegalStateException saying the fragment is not attached.
     */
    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityFromFragment(this, intent, requestCode);
    }

    public final void requestPermissions(String[] permissions, int requestCode) {
        activity.requestPermissionsFromFragment(this, permissions, requestCode);
    }
}
