/*
 * Shows the recently viewed stops by giving StopListViewer the "HstStops" type and a cursor over
 * the history. Adds a menu item that deletes the whole history table and reloads the list.
 */
package eu.evteza.busscoutny;

import android.database.Cursor;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

public class RecentStopsViewer extends StopListViewer {

	/**
	 * Aliasing the row id as _id provides the column name that Android cursor adapters require.
	 */
	static final String[] stopColumns = new String[] {"Stops.rowid AS _id",
        "Desc1", "Desc2", "Type", "Bearing", "Timestamp", "LatE6", "LngE6", 
        "Atco", "Ind", "Lines"
    };
	
	@Override
	public final String getFavouriteType() {
		return "HstStops";
	}	
	
	@Override
	public final Cursor queryStops() {
		StopDatabase.getInstance(this.getApplicationContext());
        return StopDatabase.getHistoryCursor(stopColumns);		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.hst_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
    	boolean retVal;
        if (item.getItemId() == R.id.menu_clear) {
        	try {
        		StopDatabase.getInstance(this.getApplicationContext());
        		// The table is deleted and the cursor reloaded so the list empties at once; a
        		// failure is only logged, and the item is still reported as handled.
        		StopDatabase.deleteTable("HstStops");
        		this.reloadCursor();
        		Toast.makeText(this, this.getResources().getString(R.string.message_clear_history), 
        				Toast.LENGTH_LONG).show();
        	} catch (Exception e) {
        		Log.d(this.getClass().getName(), String.valueOf(e.getMessage()));
        	}
        	retVal = true;
        } else retVal = false;
        return retVal;
    }	        

}
