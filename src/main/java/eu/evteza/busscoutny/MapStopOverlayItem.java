/*
 * Map stop item that fills in its text on demand. getTitle loads title, snippet and detail from
 * StopDatabase once and keeps them in the inherited fields. The snippet methods then build plain
 * or coloured text from those fields, depending on the stop type. A tap goes through onReset to
 * the departures screen, a dialog or a toast. onBalloonTap draws route badges for one type, and
 * isClickable reads the locator's mode and panel state. Everything here depends on fields of the
 * TransportLocator given at construction.
 */
package eu.evteza.busscoutny;

import android.content.res.Resources;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Map item whose title, snippet and detail are loaded lazily from StopDatabase.
 */
class MapStopOverlayItem extends StopOverlayItem {

    /**
     * The activity that owns the map. It supplies the context and resources, plus the mode,
     * journeyPanelOpen and rdisEnabled values read below.
     */
    final TransportLocator locator;
    boolean expanded = true;
    
    /**
     * Order matters: getTitle reads index 0 as title, 1 as snippet and 2 as detail.
     */
    String[] stopLookupColumns = new String[] {
        "Desc1",
        "Desc2",
        "Lines"    
    };
    
    public MapStopOverlayItem(TransportLocator locator, String stopType, int stopId, String agencyKey,
            int flags, int color, String name, String detail, boolean showArrows) {
        super(stopType, stopId, agencyKey, flags, color, name, detail, showArrows);
        this.locator = locator;
        // Runs last in construction, once both the inherited fields and locator are assigned.
        applyMarker(locator);
    }

    @Override
    public String getTitle() {
        // A cached title skips the lookup; a null title forces a reload.
        if (title != null) {
            return title;
        }

        try {
            // The result is discarded, and the lookup below goes through the static getStopById.
            StopDatabase.getInstance(locator.getApplicationContext());
            Cursor c = StopDatabase.getStopById(stopId, stopLookupColumns);
            // If no row matches, the fields keep their values.
            if (c.moveToFirst()) {
                title = c.getString(0);
                snippet = c.getString(1);
                detail = c.getString(2);
            }
            c.close();
        }
        catch (Exception e) {
             // String.valueOf turns a null message into the text "null", so Log.d always gets a
             // string.
             Log.d("TransportLocator", String.valueOf(e.getMessage()));
        }
        finally {
            // Returning from finally means getTitle never throws. It falls back to "name" when no
            // title was loaded.
            return title != null ? title : "name";
        }
    }

    @Override
    public String getSnippet() {

        // MSW items with a ":" indicator have no text snippet; onBalloonTap draws their routes
        // instead.
        if (type.equals("MSW") && ":".equals(indicator)) {
            return null;
        }

        // Starts from the inherited snippet, then adds either a stop count or the detail depending
        // on type. GUGD items keep the base snippet alone.
        StringBuilder text = new StringBuilder(super.getSnippet());

        if (!type.equals("GUGD")) {
            // Group stops count their child stops from StopDatabase on every call, so the count is
            // never cached.
            if (isGroupType()) {
                try {
                    StopDatabase.getInstance(locator.getApplicationContext());
                    Cursor c = StopDatabase.getStopsByParent(stopId);
                    // The count is appended directly after the base snippet, and only when there
                    // is more than one child stop, e.g. "3 stops".
                    if (c.getCount() > 1) {
                        text.append(String.valueOf(c.getCount()));
                        text.append(" stops");
                    }
                    c.close();
                }
                catch (Exception e) {
                    Log.d("TransportLocator", String.valueOf(e.getMessage()));
                }
            }
            else {
                // Other stops add their detail. For example, snippet "Main St" with detail "A, B"
                // gives "Main St     A, B".
                if (detail != null && detail.length() > 0) {
                    // The detail is separated from the snippet by five spaces.
                    text.append("     ").append(detail);
                }
            }
        }

        return text.toString();
    }
    
    @Override
    public Spanned getSnippetSpanned() {

        // Same MSW ":" check as getSnippet, so BalloonView hides the snippet view and the routes
        // drawn by onBalloonTap appear instead.
        if (type.equals("MSW") && ":".equals(this.indicator)) {
            return null;
        }
        else if (!type.equals("GUGD")) {
            // The plain snippet wrapped as Spanned, with no styling.
            return new SpannedString(getSnippet());
        }
        else {
            // GUGD snippets are comma-separated route names. The first three characters of each
            // name key the colour maps, and each name is coloured over its own range.
            SpannableString spanString = new SpannableString(super.getSnippet());
            int index = 0;
            
            // split drops trailing empty strings, so a trailing comma adds no extra name. The
            // ranges index into the same text the SpannableString holds.
            String[] routeNames = super.getSnippet().split(",");
            Resources res = locator.getResources();
            for (int i = 0; i < routeNames.length; i++) {
                // Every name must be at least three characters long, or substring throws.
                String routeId = routeNames[i].substring(0, 3);
                // A name whose prefix is in only one of the maps, or in neither, stays uncoloured.
                // Its length still moves index forward.
                Integer foreColor = TransportMaps.foregroundColors.get(routeId);
                Integer backColor = TransportMaps.backgroundColors.get(routeId);
                
                if (foreColor != null && backColor != null) {                
                    // The map values are colour resource ids, resolved through getColor. Both
                    // spans cover exactly the same range.
                    spanString.setSpan(new ForegroundColorSpan(res.getColor(foreColor)), 
                        index, index + routeNames[i].length(), 0);
                    spanString.setSpan(new BackgroundColorSpan(res.getColor(backColor)), 
                        index, index + routeNames[i].length(), 0);            
                }
                
                // The extra 1 skips the comma. In "ABC1,DEF2" the second range starts at 4 + 1 =
                // 5.
                index += routeNames[i].length() + 1;
            }
            
            return spanString;
        }
    }

    @Override
    protected void onReset() {
        // GRLS stops open departures only when rdisEnabled is set; otherwise the disclaimer is
        // shown. 'L' types do nothing here.
        if (isStandardType()) {
            // Every standard type other than GRLS always opens departures. getTitle and getSnippet
            // load the text first if it is not yet loaded.
            if (locator.rdisEnabled || !type.equals("GRLS")) {
                locator.openDepartures(stopId, type, getTitle(), getSnippet(), null);
            }
            else {
                locator.showDialog(R.id.DIALOG_DISCLAIMER);
            }
        }
        else if(!type.startsWith("L")) {
            Toast toast = Toast.makeText(locator, R.string.text_departures_not_available, Toast.LENGTH_SHORT);
            toast.show();
        }
    }
    
    @Override
    public boolean onBalloonTap(View v) {
        if (type.equals("MSW") && ":".equals(indicator)) {
            if (detail != null && detail.length() > 0) {
                // v must be a LinearLayout. Its contents are replaced: known routes become images
                // and the rest are joined into one TextView. Route names are split on ", ".
                LinearLayout ll = (LinearLayout) v;
                ll.removeAllViews();
                
                StringBuilder textRoutes = null;
                String[] routeNames = detail.split(", ");
                for (int i = 0, l = routeNames.length; i < l; i++) {
                    // Known routes become marker images in detail order. All images come before
                    // the text, because the TextView is added after the loop.
                    if (RouteMaps.nyRouteMarkers.containsKey(routeNames[i])) {
                        ImageView img = new ImageView(locator);
                        img.setImageResource(RouteMaps.nyRouteMarkers.get(routeNames[i]));
                        ll.addView(img);
                    }
                    else if (textRoutes == null) {
                        // The first unknown route starts the text, and later ones are appended
                        // with ", ". For example, detail "A, X, Y" with only A known gives one
                        // image and the text "X, Y".
                        textRoutes = new StringBuilder(routeNames[i]);
                    }
                    else {
                        textRoutes.append(", ").append(routeNames[i]);
                    }
                }
                
                if (textRoutes != null) {
                    TextView tv = new TextView(locator);
                    tv.setText(textRoutes);
                    ll.addView(tv);
                }
            }       
            
            // MSW ":" items always report the tap as handled, even with an empty detail.
            return true;
        }
            
        // Other items leave the view untouched and return false, so BalloonView hides the routes
        // container.
        return false;
    }
    
    @Override
    public boolean isClickable() {
        // Pins are clickable unless mode is 3; any item is clickable in mode 4, with the journey
        // panel open or when the resource flag is set.
        return locator.getResources().getBoolean(R.bool.always_show_pin_box) ||
                locator.mode == 4 ||
                locator.journeyPanelOpen ||
                (type.startsWith("L") && locator.mode != 3);
    }
}
