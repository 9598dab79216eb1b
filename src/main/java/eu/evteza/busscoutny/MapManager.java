/*
 * Acts as a launch-and-return step around TransportLocator, tracking nesting depth in the static
 * activeCount. Each normal launch increments the count and takes it as its instanceId; on its
 * first resume it starts TransportLocator and waits in EXIT_CALLER. An ACTION_MAP_RETURN intent,
 * at creation or through onNewIntent, makes the instance hand that intent back as its result and
 * finish. On resume, instances whose id exceeds the count finish, and lower ids do nothing.
 */
package eu.evteza.busscoutny;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MapManager extends Activity {
	public static int activeCount = 0;
	private int instanceId = -1;
	private int callType = 0;

	private static final int INIT = 0;
	private static final int EXIT_RETURN = 1;
	private static final int EXIT_CALLER = 2;
	
	private Intent launchIntent;
	
	Intent returnIntent = null;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    // Keeps id and state across recreation so that onCreate neither recounts nor relaunches.
	    outState.putInt("CALL_TYPE", callType);
	    outState.putInt("INSTANCE_COUNT", instanceId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		launchIntent = new Intent(i);
		launchIntent.setClass(this, TransportLocator.class);
		String intentAction = i.getAction();

        if (savedInstanceState != null) {
		    callType = savedInstanceState.getInt("CALL_TYPE");
		    instanceId = savedInstanceState.getInt("INSTANCE_COUNT");
        } else {
	        if (intentAction != null && intentAction.equals("ACTION_MAP_RETURN")) {
	        	callType = EXIT_RETURN;
	        	returnIntent = new Intent(i);
	        } else {
	        	activeCount++;
	        }
	        instanceId = activeCount;
        }
	}

	@Override
	public void onNewIntent (Intent i) {
        callType = EXIT_RETURN;
        returnIntent = new Intent(i);
	}

	@Override
	public void onResume() {
	    super.onResume();
	    if (instanceId > activeCount) {
	    	finish();
	    } else if (instanceId == activeCount) {
	    	switch (callType) {
	    	case INIT:
	        	startActivity(launchIntent);
	        	callType = EXIT_CALLER;
	        	return;
	    	case EXIT_RETURN:
	            if (activeCount > 0) activeCount--;
		    	setResult(RESULT_OK, returnIntent);
		    	finish();
		    	return;
	    	case EXIT_CALLER:
		    	// Equal depths send ACTION_POP to TransportLocator; otherwise, within one level of
		    	// its stack pointer, both counters reset and the app returns to AppEntryPoint with
		    	// the activities above it cleared.
		    	if (activeCount == TransportLocator.stackPointer) {
		    		Intent i = new Intent(launchIntent);
		    		i.setAction("ACTION_POP");
		    		startActivity(i);
		    	} else if (activeCount <= TransportLocator.stackPointer + 1 && (activeCount != 1 || TransportLocator.stackPointer >= 0)) {
	  		   		activeCount = 0;
	  		   		TransportLocator.stackPointer = 0;
		    		Intent i = new Intent(this, AppEntryPoint.class);
		    		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        		startActivity(i);
	  		   		finish();
	  		   	}
	    		return;
	    	default:
	    		finish();
	    	}
	    }
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	}

}
