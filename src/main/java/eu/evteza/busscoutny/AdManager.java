/*
 * Process-wide singleton that keeps the chosen ad type and, for type 0, the URL to load. setAdType
 * turns a type name into a numeric code. attachAd then makes the first child of a given overlay
 * match that code: it adds a WebView or an AdView when the slot is empty, removes a child of the
 * wrong kind, or clears the slot.
 */
package eu.evteza.busscoutny;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public final class AdManager {

  private static final AdManager instance = new AdManager();

  private AdManager() { }

  public static AdManager getInstance() {
    return instance;
  }

  /**
   * Page loaded into the WebView for type 0; it is read only when that view is first created.
   */
  public String adUrl = null;
  public Drawable adView = null;

  /**
   * -1 means no ad, and the value stays -1 until setAdType is called.
   */
  int adType = -1;

  /**
   * Matching is exact and case-sensitive; unknown names and NONE both give -1, and a null name
   * throws.
   */
  public final void setAdType(CharSequence typeName) {
    if (typeName.equals("APP")) {
      adType = 0;
    } else if (typeName.equals("TMU")) {
      adType = 1;
    } else if (typeName.equals("GOOGLE")) {
      adType = 2;
    } else if (typeName.equals("ADWHIRL")) {
      adType = 3;
    } else if (typeName.equals("NONE")) {
      adType = -1;
    } else {
      adType = -1;
    }
  }


  public final void attachAd(Activity activity,
       ViewGroup overlayLayout, Location l) {

    LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.FILL_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT);
    layout.setMargins(0, 0, 0, 0);

    // Only child 0 is examined or replaced.
    View current = null;
    if (overlayLayout.getChildCount() > 0) {
      current = overlayLayout.getChildAt(0);
    }

    View newView = null;

    switch (adType) {
      case 0:
        // Type 0 adds a WebView loading adUrl when the slot is empty. A WebView already shown is
        // kept; any other child is removed instead.
        if (current == null) {
          newView = new WebView(activity);
          overlayLayout.addView(newView, layout);
          ((WebView) newView).loadUrl(adUrl);
        } else if (!(current instanceof WebView)) {
          overlayLayout.removeView(current);
        }
        break;

      // Type 1 leaves the overlay as it is.
      case 1:
        break;

      case 2:
        // An AdView already present is kept, so repeated calls do not request a new ad; any other
        // child is swapped for a fresh AdView.
        if ((current != null) && !(current instanceof AdView)) {
          overlayLayout.removeView(current);
          current = null;
        }
        if (current == null) {
          String adUnitId = activity.getResources().getString(R.string.adMobUnitId);
          AdView adMob = new AdView(activity, AdSize.a, adUnitId);
          overlayLayout.addView(adMob, layout);

          AdRequest adRequest = new AdRequest();
          // The location is optional and is only added to the request when known.
          if (l != null) {
            adRequest.setLocation(l);
          }
          adMob.loadAd(adRequest);
        }
        break;

      // Codes without their own case, -1 and 3, empty the slot.
      default:
        if (current != null) {
          overlayLayout.removeView(current);
        }
        break;
    }
  }
}
