/*
 * Checks how setAdType and attachAd on the AdManager singleton decide the contents of a banner
 * LinearLayout. attachAd is called again and again on the same layout, so each step starts from
 * what the step before it left there.
 */
package eu.evteza.busscoutny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ad slot: the ad type from the feeds decides what the banner area holds. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

	@Test
	public void theAdTypeFillsKeepsOrEmptiesTheBannerArea() {
		Activity a = Robolectric.setupActivity(Activity.class);
		LinearLayout banner = new LinearLayout(a);
		AdManager ads = AdManager.getInstance();

		// A blank page lets the WebView be created without loading a real ad.
		ads.adUrl = "about:blank";
		ads.setAdType("APP");
		ads.attachAd(a, banner, null);
		assertEquals(1, banner.getChildCount());
		assertTrue(banner.getChildAt(0) instanceof WebView);

		View kept = banner.getChildAt(0);
		// A second attach with the same type has to reuse the existing view rather than stack
		// another one.
		ads.attachAd(a, banner, null);
		assertEquals(1, banner.getChildCount());
		assertSame(kept, banner.getChildAt(0));

		ads.setAdType("TMU");
		ads.attachAd(a, banner, null);
		assertSame(kept, banner.getChildAt(0));

		ads.setAdType("NONE");
		ads.attachAd(a, banner, null);
		assertEquals(0, banner.getChildCount());
	}
}
