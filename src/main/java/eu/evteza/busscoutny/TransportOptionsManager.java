/*
 * Edits journey-planning options: a bitmask of allowed transport modes plus three spinner choices
 * for maximum walk time, maximum changes and walk speed. Values start from the field defaults, are
 * then replaced by the saved preferences, or by the retained state object when the activity is
 * recreated after a configuration change. Taps and selections change only the fields, which are
 * written to the default shared preferences under the same keys onCreate reads, but only when back
 * is pressed.
 */
package eu.evteza.busscoutny;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;

public class TransportOptionsManager extends ActionBarActivity 
	implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Bitmask of enabled mode flags; 1023 has the ten low bits set. The other three fields hold
	 * spinner positions, not minutes or counts.
	 */
	int transportModes = 1023;
	int maxChanges = 2;
	int maxWalkTime = 1;
	int walkSpeed = 1;

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The returned object comes back from getLastNonConfigurationInstance in onCreate, so
		// unsaved edits survive a rotation.
		return new TransportOptionsState(this); 	
	}
		
	@Override
	protected void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    
	    setContentView(R.layout.journey_mot_options_dialog);
	    
	    TransportOptionsState state = (TransportOptionsState) getLastNonConfigurationInstance();
	    
	    if (state != null)
	    	state.applyTo(this);
	    else {
	    	SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    	// Each stored value falls back to the field's current default when its key is absent.
	    	transportModes = mPrefs.getInt("jpOptions", transportModes);
	    	maxWalkTime = mPrefs.getInt("maxWalkTime", maxWalkTime);
	    	maxChanges = mPrefs.getInt("maxChanges", maxChanges);
	    	walkSpeed = mPrefs.getInt("walkSpeed", walkSpeed);	    
	    }
	    
	    final TabHost dialogRoot = (TabHost) findViewById(R.id.dialog_root);
	    dialogRoot.setup();
	    
	    Resources resources = getResources();
	    TabHost.TabSpec ptSpec = dialogRoot.newTabSpec("tab1");
	    ptSpec.setContent(R.id.ptOptionsTab);
	    ptSpec.setIndicator(resources.getString(R.string.menu_pt_options), 
			    		resources.getDrawable(R.drawable.ic_menu_pt_options));
	    dialogRoot.addTab(ptSpec);

	    ListView modeList = (ListView) findViewById(R.id.ptListView);
	    
	    // The adapter receives the current mask, and row positions index
	    // TransportModes.defaultModes, which onItemClick relies on.
	    modeList.setAdapter(new TransportModeAdapter(this, TransportModes.defaultModes, transportModes));
	    modeList.setOnItemClickListener(this);
	}
		
	@Override
	public void onBackPressed() {
    	SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor mPEdit = mPrefs.edit();
        mPEdit.putInt("jpOptions", transportModes);
        mPEdit.putInt("maxWalkTime", maxWalkTime);
        mPEdit.putInt("maxChanges", maxChanges);
        mPEdit.putInt("walkSpeed", walkSpeed);
        // commit writes synchronously, so the values are stored before the activity finishes.
        mPEdit.commit();

	    super.onBackPressed();
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long rowId) {
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.mode_check_box);
		
		int mode = TransportModes.defaultModes.get(position).flag;
		        
		switch (adapterView.getId()) {
	        case R.id.ptListView:
	        	// Toggling first lets the box's new state decide the bit. For example, unchecking
	        	// a row whose flag is 4 turns 1023 into 1023 & ~4 = 1019.
	        	checkBox.toggle();
    			if (checkBox.isChecked())
    				transportModes |= mode;
    			else
    				transportModes &= ~mode;
    			// The adapter's copy of the mask follows too, so a row redrawn after scrolling shows
    			// the same state.
    			((TransportModeAdapter) adapterView.getAdapter()).modeFlags = transportModes;
	            break;
	        case R.id.itListView:
				checkBox = (CheckBox) view.findViewById(R.id.mode_check_box); 
				checkBox.toggle();
    			// Rows in this list map to TransportModes.noModes, so the flag is read again from
    			// that list.
    			mode = TransportModes.noModes.get(position).flag;
    			if (checkBox.isChecked()) {
    				transportModes |= mode;
    			}
    			else {
   					transportModes &= ~mode;
    			}
	            break;
        }
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View arg1, int position,
			long arg3) {
		switch (adapterView.getId()) {
        case R.id.itMaxWalkTime:
        	// The spinner position itself is stored, so the third entry stores 2.
        	maxWalkTime = position;
            break;
        case R.id.itMaxChanges:
        	maxChanges = position;
            break;
        case R.id.itWalkSpeed:
            walkSpeed = position;
            break;
    }
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
}
