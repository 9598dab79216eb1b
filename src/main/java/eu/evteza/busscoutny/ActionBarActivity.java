/*
 * Base Activity that passes menu inflation, creation, post-creation, options-menu building and
 * title changes through an ActionBarHelper made for this activity. The helper is built when the
 * field initialises, so it exists before onCreate runs.
 */
package eu.evteza.busscoutny;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

public abstract class ActionBarActivity extends Activity {
    final ActionBarHelper helper = ActionBarHelper.forActivity(this);
    @Override
    public MenuInflater getMenuInflater() {
        // Every menu inflated through getMenuInflater goes through the helper's wrapper.
        return helper.wrapInflater(super.getMenuInflater());
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper.onCreate();
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        helper.onResume();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean helperPop = helper.onCreateOptionsMenu(menu);
        boolean popThis = false;
        // The helper and the superclass both run before their results are combined. The menu is
        // shown if either returns true, and popThis is always false.
        boolean popParent = super.onCreateOptionsMenu(menu);
        return helperPop | popThis | popParent;
    }
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
    	helper.setTitle(title);
    	super.onTitleChanged(title, color);
    }
}
