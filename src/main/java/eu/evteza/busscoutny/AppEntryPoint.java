/*
 * Launcher activity that, on a fresh start, resets counters held by MapManager and
 * TransportLocator, starts an InitTask and opens a single screen. That screen is picked by a
 * shortcut action or the stored launch preference. The launch uses startActivityForResult, so when
 * that screen returns, this activity releases the StopDatabase instance and finishes.
 */
package eu.evteza.busscoutny;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

public class AppEntryPoint extends Activity {

	private final String logTag = "AppEntryPoint";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// This is skipped when the activity is restored from saved state, so recreation neither
		// resets the counters nor launches a second screen.
		if (savedInstanceState == null) {
			MapManager.activeCount = 0;
			TransportLocator.stackPointer = 0;
			(new InitTask(this)).execute();
	        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			Intent intentToStart = new Intent();
			
			if ("ACTION_S_CUT".equals(getIntent().getAction())) {
				intentToStart.setClass(this, JourneyPlanViewer.class);
				intentToStart.putExtra("eu.evteza.JOURNEY_ID", settings.getLong("lastJourney", -1) );
			}
			else {
				int launchChoice = getResources().getInteger(R.integer.default_launch_choice);
				if (settings.contains("launchChoice")) {
					try {
						// The preference is stored as a string. A non-numeric value such as "abc"
						// throws, and the resource default is kept.
						launchChoice = Integer.parseInt(settings.getString("launchChoice", String.valueOf(launchChoice)));
					}
					catch (Exception e) {
						Log.d(getClass().getName(), "Invalid launch choice string in xml?");
					}
				}
				// Unknown values fall through to default and open the stop map, the same as 0 and
				// 1.
				switch (launchChoice) {
				case 0:
				default:
					intentToStart.setClass(this, MapManager.class);
					intentToStart.setAction("ACTION_STOPS");
					break;
				case 1:
					intentToStart.setClass(this, MapManager.class);
					intentToStart.setAction("ACTION_STOPS");
					break;
				case 2:
					intentToStart.setClass(this, JourneyPlanViewer.class);
					break;
				case 3:
					intentToStart.setClass(this, JourneyListViewer.class);
					break;
				}
			}
			startActivityForResult(intentToStart, 0);
		}
		return;
	}
	
	@Override
	public void onNewIntent(Intent newIntent) {
		// Any new intent restarts the entry point from scratch instead of reusing this instance.
		finish();
		startActivity(new Intent(this, AppEntryPoint.class));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
    	switch(requestCode) {
    	default:
    		// This runs for any request code once the launched screen returns. Failures while
    		// releasing are ignored, and the activity still finishes.
    		try {
    			getApplicationContext();
    			StopDatabase.releaseInstance();
    		}
    		catch (Exception e) {/* Releasing the database isn't essential */};
    		
    		finish();
    		break;
    	}

    	return;
    }
}
