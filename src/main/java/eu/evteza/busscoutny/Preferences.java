/*
 * Runs the settings screen where the user deletes saved stops, routes or journeys, buys ad-free or
 * road-free products and views purchase history. Purchases reported by BillingHelper are written
 * to PurchaseDatabase with a signature built from state, time and an encrypted payload.
 * restorePurchases later re-reads the owned rows, keeps only those whose signatures still match,
 * and sets each shared static product's latest purchase time. A signed four-digit credit count
 * under the "DQ" preference is rewritten by grantCredits and consumeCredit and checked by
 * restorePurchases. onCreate must start billing setup before the purchase dialogs ask for the
 * billing status.
 */
package eu.evteza.busscoutny;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.a.a.a.a;

import eu.evteza.busscoutny.billing.util.BillingHelper;
import eu.evteza.busscoutny.billing.util.PurchaseInventory;
import eu.evteza.busscoutny.billing.util.PurchaseDatabase;
import eu.evteza.busscoutny.billing.util.PurchaseListener;
import eu.evteza.busscoutny.billing.util.PurchaseRecord;
import eu.evteza.busscoutny.billing.util.BillingResult;
import eu.evteza.busscoutny.billing.util.PurchaseState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Preferences extends ActionBarPreferenceActivity 
        implements ServiceConnection, Preference.OnPreferenceClickListener, PurchaseListener {
	
    /**
     * Set in onServiceConnected and cleared to null in onServiceDisconnected.
     */
    a billingService;
    /**
     * Created in onCreate and disposed and nulled in onDestroy; onActivityResult,
     * onPreferenceClick and onCreateDialog dereference it without a null check, so they rely on
     * the activity still being alive.
     */
    BillingHelper billingClient;
    /**
     * applyInventory does nothing while this is null.
     */
    PurchaseInventory inventory;

    // Removes all saved stops
    static void clearStops(Preferences prefs) {
        // Called only so the database is initialised before the static clear call; the returned
        // instance is discarded.
        StopDatabase.getInstance(prefs.getApplicationContext());
        try {
            StopDatabase.clearStops();
            // The toast appears only when the clear succeeds; on failure the exception is logged
            // at debug level and the user sees nothing.
            Toast.makeText(prefs, prefs.getResources().getString(R.string.message_clear_stops),
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null" instead of
            // failing inside the log call.
            Log.d(prefs.getClass().getName(), String.valueOf(e.getMessage()));
        }
    }

    // Removes all saved routes
    static void clearRoutes(Preferences prefs) {
        StopDatabase.getInstance(prefs.getApplicationContext());
        try {
            StopDatabase.clearRouteSections();
            Toast.makeText(prefs, prefs.getResources().getString(R.string.message_clear_routes),
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.d(prefs.getClass().getName(), String.valueOf(e.getMessage()));
        }
    }

    // Removes all saved journeys
    static void clearJourneys(Preferences prefs) {
        StopDatabase.getInstance(prefs.getApplicationContext());
        try {
            StopDatabase.clearItineraries();
            Toast.makeText(prefs, prefs.getResources().getString(R.string.message_clear_journeys),
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.d(prefs.getClass().getName(), String.valueOf(e.getMessage()));
        }
    }

    // Removes journeys and all other saved data, then refreshes the favourites
    static void clearAll(Preferences prefs) {
        StopDatabase.getInstance(prefs.getApplicationContext());
        try {
            StopDatabase.clearItineraries();
            // Itineraries are cleared first, then everything else, and the widget update runs only
            // after both succeed.
            StopDatabase.clearAll();
            Toast.makeText(prefs, prefs.getResources().getString(R.string.message_clear_all),
                    Toast.LENGTH_LONG).show();
            FavouritesListViewer.sendWidgetUpdate(prefs);
        } catch (Exception e) {
            Log.d(prefs.getClass().getName(), String.valueOf(e.getMessage()));
        }
    }

    // Callback function used if the billing service becomes disconnected
	public void onServiceDisconnected(ComponentName name) {
		this.billingService = null;
	}

    // Callback function used once the billing service has been connected
	public void onServiceConnected(ComponentName name, IBinder service) {
		this.billingService = com.a.a.a.b.a(service);
	}
	
    // Reads the purchase history and stores the details within the local database
    public final void applyInventory() {
    	// Update product prices from the inventory's details
        if (this.inventory != null) {
        	// Copies store prices onto the shared static products so the purchase dialog shows
        	// them; a product missing from skuDetails keeps its previous price.
        	for (ProductOption pr : ProductIds.PRODUCTS.values()) {
        		if (this.inventory.skuDetails.containsKey(pr.sku)) {
                    pr.setPrice(this.inventory.skuDetails.get(pr.sku).getPrice());
        		}
        	}
            // Closed in the finally block below, whether or not any step throws.
            PurchaseDatabase db = new PurchaseDatabase(this.getApplicationContext());
        	try { 
                // Taken once so every record in the loop is compared against the same instant.
                long now = System.currentTimeMillis();            
	        	List<PurchaseRecord> lst = this.inventory.getPurchases();
	        	List<PurchaseRecord> lstCheck = new ArrayList<PurchaseRecord>();

	        	// Store each purchase record with its signature and collect those whose
	        	// entitlement has already lapsed
	        	for (PurchaseRecord p : lst) {
	                // The same state#time#payload formula that restorePurchases rebuilds to verify
	                // a row.
	                String hash = buildSignature(p.getState(), p.getTime(), p.getPayload());
	                db.insertRecord(p.getOrderId(), p.getSku(), PurchaseState.fromCode(p.getState()), p.getTime(), hash);
	                // Every sku reported by the inventory must be in ProductIds.PRODUCTS;
	                // otherwise get returns null, and the NullPointerException ends the loop in
	                // the outer catch.
	                if (ProductIds.PRODUCTS.get(p.getSku()).adjustTime(p.getTime()) < now) lstCheck.add(p);
	                // Each time applyInventory runs and the inventory still holds the credit pack,
	                // 50 more credits are granted and the record is passed to applyPurchase.
	                if (p.getSku().equals("50_ad_free_mgd")) {grantCredits(); this.billingClient.applyPurchase(p);}                    	
	        	}
	        	// Columns are read by position here: 0 order id, 1 sku, 3 purchase time.
	        	Cursor cur = db.queryPurchases(ProductIds.PRODUCT_IDS.toArray(new String[0]));
	        	if (cur != null) try {
	        		while (cur.moveToNext()) {
	        			String prodId = cur.getString(1);
	        			// Rows for the unmanaged one-year product are never marked cancelled here;
	        			// any other sku that the inventory no longer reports gets a CANCELED
	        			// record signed with the current payload.
	        			if (!prodId.equals("12_months_ad_free_unmgd") && !this.inventory.hasPurchase(prodId)) {
	        	            // Mark purchases no longer reported by the inventory as cancelled
	        				long time = cur.getLong(3);
	        				String id = developerPayload();
		                    String hash = buildSignature(PurchaseState.CANCELED.ordinal(), time, id);
	        				db.insertRecord(cur.getString(0), cur.getString(1), PurchaseState.CANCELED,
	        				        cur.getLong(3), hash);
	        			}
	        		}
	        	} finally {cur.close();}
	        	// Only expired purchases are rechecked; an IllegalStateException from
	        	// checkPurchases is swallowed, so the database is still closed normally.
	        	if (!lstCheck.isEmpty()) try {this.billingClient.checkPurchases(lstCheck, new PreferencesListener(this));} 
	        	    catch (IllegalStateException e) {}
			} catch (Exception e) {
				Log.d("PreferencesMap", String.valueOf(e.getMessage()));
			} finally {
                db.close();
            }
        }
    }

	@Override
	public Dialog onCreateDialog(int id) {
        // Stays null for any id not handled below.
        Dialog dlg = null;
        Context ctx = this.getApplicationContext();
		if (id == R.id.DIALOG_PURCHASE_OPTIONS) {
            int billingStatus = this.billingClient.getBillingStatus();
            ArrayList<ProductOption> lstProducts = new ArrayList<ProductOption>();
            // A status of 1 or 2 offers only the unmanaged one-year product, and 3 may offer the
            // bundle; any other status leaves the list empty.
            switch (billingStatus) {
                case 1:
                case 2:
                    lstProducts.add(unmanagedAdFree12Months);
                    break;
                case 3: 
                    // Offer the bundle only while neither subscription is active
                    int noD = getAdFreeStatus(this, false);
                    int noRF = getRoadFreeStatus(this, false);
                    // Statuses 4 and 5 mean an active entitlement, and 6 means credits only. For
                    // example, noD 5 hides the bundle, while noD 6 with noRF 0 offers it.
                    if ((noD < 4 || noD == 6) && (noRF < 4 || noRF == 6)) lstProducts.add(bundle12Months);
                    break;
            }
            // The placeholder keeps the dialog list from ever being empty.
            if (lstProducts.isEmpty()) lstProducts.add(emptyProduct);
            dlg = new AlertDialog.Builder(this)
                .setTitle(R.string.title_manage_subs)
                .setAdapter(new PurchaseOptionAdapter(this, this, lstProducts),
                    new PurchaseOptionClickListener(this, lstProducts))   
                .create(); 
        } else if (id == R.id.DIALOG_CHK_PURCHASE_HISTORY) {
        	// Used if we need dialog to inform user that we're about to query billing history
            dlg = new AlertDialog.Builder(this)
                .setTitle(R.string.title_information)
                .setMessage(R.string.message_check_history)
                .setPositiveButton(R.string.option_ok, null)
                .create();
        } else if (id == R.id.DIALOG_PURCHASE_HISTORY) {	
        	// Rebuild entitlements from the local database before showing the history
        	restorePurchases(ctx);
			PurchaseDatabase db = new PurchaseDatabase(ctx);
        	Cursor cr = db.queryHistory();
        	// A null or empty cursor shows the no-history message with a "Recover" button wired to
        	// BuyClickListener.
        	if (cr != null && cr.getCount() > 0) {
        		PurchaseHistoryAdapter pha = new PurchaseHistoryAdapter(this, this, cr);
        		View vw = this.getLayoutInflater().inflate(R.layout.purchase_history_layout, null);
        		ListView lv = (ListView) vw.findViewById(R.id.purchase_history);
        		lv.setAdapter(pha);
	            dlg = new AlertDialog.Builder(this)
	                .setTitle(R.string.title_purchase_history)
	        		.setView(vw)
	                .setInverseBackgroundForced(true)
	        		.create();        		
        	} else {
	            dlg = new AlertDialog.Builder(this)
	            	.setTitle(R.string.title_purchase_history)
	            	.setMessage(R.string.message_no_history)
	            	.setPositiveButton("Recover", new BuyClickListener(this))
	            	.create();        		
        	}
        	// cr may be null here when the query returned nothing.
        	dlg.setOnDismissListener(new HistoryDismissListener(this, cr, db));
        } else if (id == R.id.DIALOG_BILLING_NOT_SUPPORTED) {
            dlg = new AlertDialog.Builder(this)
            	.setIcon(android.R.drawable.ic_dialog_alert)
            	.setTitle(R.string.title_problem)
            	.setMessage(R.string.message_billing_not_supported)
            	.setPositiveButton(R.string.option_ok, null)
            	.create();        		
		} else if (id == R.id.DIALOG_CHECK_DELETE_STOPS || 
				id == R.id.DIALOG_CHECK_DELETE_ROUTES ||
				id == R.id.DIALOG_CHECK_DELETE_JOURNEYS ||
				id == R.id.DIALOG_CHECK_DELETE_ALL) {
			// The four delete confirmations share the icon, title and cancel button; only the
			// message and the continue listener differ.
			AlertDialog.Builder bld = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.title_warning)
        	.setNegativeButton(R.string.option_cancel, null);
        	if (id == R.id.DIALOG_CHECK_DELETE_STOPS) {
        		bld
        		.setPositiveButton(R.string.option_continue, new ClearStopsClickListener(this))
        		.setMessage(R.string.text_check_delete_stops);
			} else if (id == R.id.DIALOG_CHECK_DELETE_ROUTES) {
				bld
				.setPositiveButton(R.string.option_continue, new ClearRoutesClickListener(this))
				.setMessage(R.string.text_check_delete_routes);
			} else if (id == R.id.DIALOG_CHECK_DELETE_JOURNEYS) {
				bld
				.setPositiveButton(R.string.option_continue, new ClearJourneysClickListener(this))
				.setMessage(R.string.text_check_delete_journeys);
			} else if (id == R.id.DIALOG_CHECK_DELETE_ALL) {
				bld
				.setPositiveButton(R.string.option_continue, new ClearAllClickListener(this))
				.setMessage(R.string.text_check_delete_all);					
			} 
			dlg = bld.create();
        }
        return dlg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences);
        // Each key must exist in the preferences XML, or findPreference returns null and this line
        // throws.
        findPreference("showPurchaseHistory").setOnPreferenceClickListener(this);
        findPreference("goAdFree").setOnPreferenceClickListener(this);
        findPreference("clearStops").setOnPreferenceClickListener(this);
        findPreference("clearRoutes").setOnPreferenceClickListener(this);
        findPreference("clearJourneys").setOnPreferenceClickListener(this);
        findPreference("clearAll").setOnPreferenceClickListener(this);
        
	    // Public key handed to the billing client
	    String pkNms = new StringBuilder()
	    	.append("MIIBIjANBgkqhkiG9w0BAQEFAA")
	    	.append("OCAQ8AMIIBCgKCAQEA3JJ8l48Q7R")
	    	.append("YEKiSwuAvULLn1QVKWIUMg7VqyUsIVs4Rfkzm8zXIbsrzBwkUISA0CDpxu3F0PdPfn3LEPF")
	    	.append("8qEuMXiLdoOSYCIAA/wmD")
	    	.append("mVGJKoqz6WHbm2sAkfeO4Ny1guws1T0k4uz7JmUREm8G2utpz4ldW")
	    	.append("9ARfqzGnYkrkK7Gs+DI9MTCiYoaB22")
	    	.append("jpQ9Y4dtzlXvAs0wL/CjdpzeYyhWg43T")
	    	.append("g75fKMHhTVGOUvysBfomVxGamw06Dllc45Oz0iul")
	    	.append("Ip4FFGkx3nOvbBUeYBqNP4L74xo70jirv")
	    	.append("LJacHZbzBVQeUIFk4YEfhmwlj5EfNb+CP0T2OsSC1SZNJSSmackQIDAQAB").toString();  	
	    // The key string is passed to BillingHelper as its second argument.
	    this.billingClient = new BillingHelper(this.getApplicationContext(), pkNms);
	    // BillingSetupListener receives the outcome of setup.
	    this.billingClient.startSetup(new BillingSetupListener(this));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        // Dispose happens only if onCreate got as far as creating the client.
        if (this.billingClient != null) this.billingClient.dispose();
        this.billingClient = null;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // handleActivityResult returns true when it consumed the result; otherwise the normal
	    // activity handling runs.
	    if (!this.billingClient.handleActivityResult(requestCode, resultCode, data)) 
	    	super.onActivityResult(requestCode, resultCode, data);
	}
	
	// Records a completed purchase and refreshes the subscription status
	@Override
	public final void onPurchase(BillingResult result, PurchaseRecord record) {
        // Failed results are ignored: nothing is stored and the statuses are not refreshed.
        if (result.isSuccess()) {
            PurchaseDatabase db = new PurchaseDatabase(this.getApplicationContext());
            try {
	            // The record is signed the same way as in applyInventory, so restorePurchases can
	            // verify it later.
	            String hash = buildSignature(record.getState(), record.getTime(), record.getPayload());
	            db.insertRecord(record.getOrderId(), record.getSku(), PurchaseState.fromCode(record.getState()), 
	            	record.getTime(), hash);
            }catch(Exception e) {
                Log.d("PreferencesMap", String.valueOf(e.getMessage()));
            } finally {
                db.close();
            }
            // Grants the credits even if storing the record failed above.
            if (record.getSku().equals("50_ad_free_mgd")) {
                grantCredits();
                this.billingClient.applyPurchase(record);
            }
        	// Passing true forces restorePurchases so the static purchase times include the new
        	// row; the returned codes are discarded.
        	getAdFreeStatus(this, true);
        	getRoadFreeStatus(this, true);
        }
	}
    
    // Adds 50 ad-free credits to the signed count kept in the preferences
	private void grantCredits() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        try {
	        // Starts from 50. For example, a valid "DQ" of "0012" plus its signature becomes
	        // "0062"; a missing or mismatched value resets the count to 50 instead of adding to
	        // it.
	        String s = "0050";
	        if (prefs.contains("DQ")) {
	    		String v = prefs.getString("DQ", "");
	    		String vc = v.substring(0, 4);
	    		byte[] enc = StopDatabase.signer.encrypt("kjdH15+m1" + vc);
	    		// A stored value shorter than four characters makes substring throw; the empty
	    		// catch then leaves both memory and preferences unchanged.
	    		if (v.equals(vc + AesCipher.toHex(enc))) s = String.format("%04d", (Integer.valueOf(vc)).intValue() + 50);        			
	        } 
	        // The in-memory count is set before the signed value is written; commit writes
	        // synchronously.
	        adFreeCredits.setCount((Integer.valueOf(s)).intValue());
            byte[] enc = StopDatabase.signer.encrypt("kjdH15+m1" + s);
            editor.putString("DQ", s + AesCipher.toHex(enc));
            editor.commit();
        } catch (Exception e) {}
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Make sure database is initialised before trying to use it
		StopDatabase.getInstance(this.getApplicationContext());		
		if (preference.getKey().equals("clearStops")) {
			this.showDialog(R.id.DIALOG_CHECK_DELETE_STOPS);
		} else if (preference.getKey().equals("clearRoutes")) {
			this.showDialog(R.id.DIALOG_CHECK_DELETE_ROUTES);
		} else if (preference.getKey().equals("clearJourneys")) {
			this.showDialog(R.id.DIALOG_CHECK_DELETE_JOURNEYS);
		} else if (preference.getKey().equals("clearAll")) {
			this.showDialog(R.id.DIALOG_CHECK_DELETE_ALL);
		} else if (preference.getKey().equals("goAdFree")) {
            // Any status above zero counts as billing being available.
            if (this.billingClient.getBillingStatus() > 0) this.showDialog(R.id.DIALOG_PURCHASE_OPTIONS);
            else this.showDialog(R.id.DIALOG_BILLING_NOT_SUPPORTED);
		} else if (preference.getKey().equals("showPurchaseHistory")) {
			this.showDialog(R.id.DIALOG_PURCHASE_HISTORY);
		}
		// Every click is reported as handled, including keys not matched above.
		return true;
	}

    /**
     * Synchronized because it resets and rebuilds the shared static products and credit count.
     */
    private synchronized static void restorePurchases(Context ctx) {
		// Rebuild the latest entitlement dates and the credit count from the local purchase database
    	for (ProductOption p : ProductIds.PRODUCTS.values()) {
    		// Reset to discard any previous change made now that we'll rebuild from the database.
		    p.setPurchaseTime(0);
	        // Each product is reset so that the rebuild reflects only verified rows and no earlier
	        // in-memory change.
	        p.setCount(baseCreditCount);
    	}
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// This is the cached payload, refreshed at most hourly, so rows signed with an older
		// payload fail the checks below.
		String id = developerPayload();
        PurchaseDatabase db = new PurchaseDatabase(ctx.getApplicationContext());
    	Cursor cr = db.queryOwned(ProductIds.PRODUCT_IDS.toArray(new String[0]));
		if (cr != null) try {
    		if (cr.getCount() > 0) {
		        // Column 4 of these two skus is compared against the payload alone, not a
		        // state/time signature.
		        byte[] encId = StopDatabase.signer.decrypt(id);
	    		while (cr.moveToNext()) {
	    			// Only rows in the PURCHASED state count; cancelled rows are skipped.
	    			if (PurchaseState.fromCode(cr.getInt(2)) == PurchaseState.PURCHASED) {
		    			long time = cr.getLong(3);
		    			// Recalculate hash value and compare against that stored in database
		    			if ("12_months_ad_free_unmgd".equals(cr.getString(1)) || 
		            			"50_ad_free_mgd".equals(cr.getString(1))) {	    			
					        byte[] decId = StopDatabase.signer.decrypt(cr.getString(4));
			           	    if (Arrays.equals(decId, encId)) {
			    		        if ("50_ad_free_mgd".equals(cr.getString(1))) {
			    		            // A verified credit row only creates "DQ" at 50 when it is
			    		            // absent; it never adds to an existing count.
			    		            if (!prefs.contains("DQ")) {
			    		                SharedPreferences.Editor editor = prefs.edit();
			    			            byte[] enc = StopDatabase.signer.encrypt("kjdH15+m10050");
			    			            editor.putString("DQ", "0050" + AesCipher.toHex(enc));
			    			            editor.commit();
			    		            }
			    		        } else {
				    		        ProductOption p = ProductIds.PRODUCTS.get(cr.getString(1));
				    		        long adj = p.adjustTime(time);
		            			    // The current time is compared with the row's adjusted time,
		            			    // but the raw row time is what gets stored.
		            			    if (p.getPurchaseTime() < adj) p.setPurchaseTime(time);
			    		        } 
			           	    }
		           	    } else {
		                    // Rebuilds the state#time#payload signature with the current payload;
		                    // a match means the row is unchanged since it was written.
		                    String hash = buildSignature(cr.getInt(2), cr.getLong(3), id);
		                    byte[] encHash = StopDatabase.signer.decrypt(hash);
		                    byte[] decHash = StopDatabase.signer.decrypt(cr.getString(4));
		                    if (Arrays.equals(decHash, encHash)) {
		    			        ProductOption p = ProductIds.PRODUCTS.get(cr.getString(1));
		    			        long adj = p.adjustTime(time);
		            			if (p.getPurchaseTime() < adj) p.setPurchaseTime(time);    		        		
		                    }
		           	    }
	    			}
	    		}
    		}
	    } catch (Exception e) {		
	    } finally {cr.close(); db.close();}  
		if (prefs.contains("DQ")) {
			// Accept the stored credit count only if its signature matches, otherwise discard it
			try {
        		String v = prefs.getString("DQ", "");
        		String vc = v.substring(0, 4);
				byte[] enc = StopDatabase.signer.encrypt("kjdH15+m1" + vc);
				// A valid signature restores the count; otherwise "DQ" is deleted and the count
				// stays at baseCreditCount from the reset above.
				if (v.equals(vc + AesCipher.toHex(enc))) adFreeCredits.setCount((Integer.valueOf(vc)).intValue());
				else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove("DQ");
                    editor.commit();			    
	            }
    		} catch (Exception e) {
    		}
        }
    }
	
	// Returns the status of the ad-free subscriptions (pass true to force a rebuild from the 
	// local database)
	public static final int getAdFreeStatus(Context ctx, boolean update) {
        long now = System.currentTimeMillis();   	 
		// A rebuild runs when forced, when there is no managed one-year time and no credits, or
		// when deviceIdTime is over a day old. That last case is also true while it is 0, before
		// developerPayload has run.
		if ((update 
	         || (managedAdFree12Months.getPurchaseTime() == 0 && adFreeCredits.getCount() <= baseCreditCount))
		     || deviceIdTime + oneDayMillis < now) restorePurchases(ctx);
		// The latest time across the three products that remove ads.
		long sbsDate = Math.max(Math.max(managedAdFree12Months.getPurchaseTime(),
				bundle12Months.getPurchaseTime()), unmanagedAdFree12Months.getPurchaseTime());
		// Returns 5 if any time lies in the future and 6 if credits remain. Otherwise it returns 1
		// if a time later than 367 days after the epoch exists, meaning a past purchase, or 0 if
		// nothing was ever bought. For example, time 0 with 3 credits gives 6.
		return sbsDate > now ? 5 : (oneDayMillis * 0 + sbsDate > now ? 4 : 
			(adFreeCredits.getCount() > 0 ? 6 : (oneDayMillis * 0 + sbsDate > oneDayMillis * 367 ? 1 : 0)));
	}

	public static final int getRoadFreeStatus(Context ctx, boolean update) {
        long now = System.currentTimeMillis();   	 
		// Must be present in PRODUCTS, or the next line throws NullPointerException.
		ProductOption rf = ProductIds.PRODUCTS.get("12_months_rf_mgd");
		if ((rf.getPurchaseTime() == 0 && adFreeCredits.getCount() <= baseCreditCount)
    		|| deviceIdTime + oneDayMillis < now || update) restorePurchases(ctx);
		// Road-free comes from its own product or the bundle, with the same return codes as
		// getAdFreeStatus.
		long sbsDate = Math.max(rf.getPurchaseTime(), bundle12Months.getPurchaseTime());
		return sbsDate > now ? 5 : (oneDayMillis * 0 + sbsDate > now ? 4 : 
			(adFreeCredits.getCount() > 0 ? 6 : (sbsDate + oneDayMillis * 0 > oneDayMillis * 367 ? 1 : 0)));
	}
    
    // Record the use of one pre-paid ad-free credit in the preferences
    protected static final synchronized void consumeCredit(Context ctx) {
    	// The count is read before consume so the value written back is n - 1; for example, 5
    	// becomes "0004".
    	int n = adFreeCredits.getCount();
    	if (n > 0) {
    		adFreeCredits.consume();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    		// Without a "DQ" entry only the in-memory count drops, and the next restorePurchases
    		// resets it.
    		if (prefs.contains("DQ")) {
                SharedPreferences.Editor editor = prefs.edit();
                String s = String.format("%04d", n - 1);
                try {
                    byte[] enc = StopDatabase.signer.encrypt("kjdH15+m1" + s);
                    editor.putString("DQ", s + AesCipher.toHex(enc));
                } catch (Exception e) {}
                editor.commit(); 
    		}
    	}
    }

    // Returns the encrypted identifier used to sign purchase records, refreshed at most once an hour
    static String developerPayload() {
        // Refreshed when null or when more than 3600000 ms (one hour) old; on failure the previous
        // value, possibly null, is returned.
        if (deviceId == null || deviceIdTime + 3600000 < System.currentTimeMillis()) try {
            String androidId = "android_id";
            deviceId = AesCipher.toHex(StopDatabase.signer.encrypt(androidId));
            deviceIdTime = System.currentTimeMillis();
        } catch (Exception e) {
        }
        return deviceId;
    }
    
    // Builds the signature stored alongside a purchase record
    static String buildSignature(int state, long time, String payload) {
        // For example, state 0 and time 1000 give "0#1000#" followed by the payload, and the
        // result is the hex of its encryption.
        StringBuilder sb = new StringBuilder().append(state);
        sb.append("#").append(time);
        sb.append("#").append(payload);
        return AesCipher.toHex(StopDatabase.signer.encrypt(sb.toString())); 
    }
    
	// Set up the products and their text options
    static YearProduct unmanagedAdFree12Months = new YearProduct("12_months_ad_free_unmgd", 
    		R.string.product_title_umg_12a, R.string.product_desc_umg_12a);
    static YearProduct managedAdFree12Months = new YearProduct("12_months_ad_free_mgd",
    		R.string.product_title_mgd_12a, R.string.product_desc_mgd_12a);
    static Ad50Product adFreeCredits = new Ad50Product("50_ad_free_mgd");
    static YearProduct managedRoadFree12Months = new YearProduct("12_months_rf_mgd",
    		R.string.product_title_mgd_12rf, R.string.product_desc_mgd_12rf);
    static YearProduct bundle12Months = new YearProduct("12_months_dep_and_rf_mgd",
    		R.string.product_title_bndl_12a, R.string.product_desc_bndl_12a);
    /**
     * Offered when no other product applies, so the purchase dialog never lists nothing.
     */
    private static NoOptionProduct emptyProduct = new NoOptionProduct("");

    // Baseline count of ad-free credits
    static int baseCreditCount = 0;
	
	/**
	 * 86,400,000 ms; also used in the 367-day threshold of the status methods.
	 */
	static long oneDayMillis = 24 * 3600 * 1000;
    private static String deviceId = null;
    /**
     * Stays 0 until developerPayload first succeeds, which makes both status methods rebuild from
     * the database.
     */
    private static long deviceIdTime = 0;     
}
