/*
 * Acts as a trampoline: on its first resume it forwards its own intent, with action and extras
 * kept, to MapManager, and on the next resume, after the user returns, it finishes.
 */
package eu.evteza.busscoutny;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The Class TubeMapActivity.
 */
public class TubeMapActivity extends Activity {

    /* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    private int state = 0;
	
    @Override
    public void onResume() {
    	super.onResume();   
    	
    	// Any value other than 0 finishes.
    	switch(state) {    
    		default:
    		case 1:  
    			finish();
    			break;
    		case 0:
	            Intent intent = new Intent(getIntent());

	            intent.setClass(TubeMapActivity.this, MapManager.class);

	            startActivity(intent);
	            
	            state++;
	            break;
    	}	    
    }
}
