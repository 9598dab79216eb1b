/*
 * Keeps the Menu passed to onCreateOptionsMenu, then defers to ActionBarHelper's handling; the
 * method is final, so subclasses cannot change this order.
 */
package eu.evteza.busscoutny;

import android.app.Activity;
import android.view.Menu;
import android.view.View;

public class MenuController extends ActionBarHelper {
    private View view = null;
    private Menu menu;

    protected MenuController(Activity activity) {
        super(activity);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }
}
