/*
 * PreferenceActivity base that passes menu inflation, creation, post-creation, options-menu
 * building and title changes through an ActionBarHelper made for this activity. The helper is
 * built when the field initialises, so it exists before onCreate runs.
 */
package eu.evteza.busscoutny;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuInflater;

public abstract class ActionBarPreferenceActivity extends PreferenceActivity {
    final ActionBarHelper helper = ActionBarHelper.forActivity(this);
    @Override
    public MenuInflater getMenuInflater() {
        return helper.wrapInflater(super.getMenuInflater());
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The helper's onCreate runs before super.onCreate, the reverse of the order used in
        // onPostCreate.
        helper.onCreate();
        super.onCreate(savedInstanceState);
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
        // shown if either returns true.
        boolean popParent = super.onCreateOptionsMenu(menu);
        return helperPop | popThis | popParent;
    }
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
    	helper.setTitle(title);
    	super.onTitleChanged(title, color);
    }
}
