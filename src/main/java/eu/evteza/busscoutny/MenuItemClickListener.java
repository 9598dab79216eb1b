/*
 * Forwards a click on an action bar view to the owner's activity as an options-menu selection of
 * its MenuItem. Custom bar buttons therefore go through the same handler as the menu.
 */
package eu.evteza.busscoutny;

import android.view.MenuItem;
import android.view.View;
import android.view.Window;

final class MenuItemClickListener implements View.OnClickListener
{
	final ActionBarCompat	owner;
	final MenuItem			menuItem;
	
	MenuItemClickListener( final ActionBarCompat owner, final MenuItem item )
	{
		this.owner = owner;
		this.menuItem = item;
	}
	
	public final void onClick( final View view )
	{
		// Dispatch item click to the activity.
		owner.activity.onMenuItemSelected( Window.FEATURE_OPTIONS_PANEL, menuItem );
	}
}
