/*
 * Gives each activity one action-bar strategy. forActivity is the only factory, and it picks one
 * of three subclasses from the running platform level. The base methods are empty defaults that
 * each subclass may override.
 */
package eu.evteza.busscoutny;

import android.app.Activity;
import android.os.Build;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Base of the action-bar helpers: the activity base classes send menu inflation, creation,
 * post-creation and title changes here. forActivity picks the helper for the platform level.
 */
public abstract class ActionBarHelper {
    protected final Activity activity;

    protected ActionBarHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The checks run from the newest level down, so a device at ICE_CREAM_SANDWICH or above never
     * reaches the HONEYCOMB branch, and every older level gets ActionBarCompat.
     */
    public static ActionBarHelper forActivity(Activity activity) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return new ActionBarHelperIcs(activity);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            return new MenuController(activity);
        return new ActionBarCompat(activity);
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    protected void setTitle(CharSequence title) {
    }

    public MenuInflater wrapInflater(MenuInflater menuInflater) {
        return menuInflater;
    }
}
