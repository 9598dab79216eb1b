/*
 * Turns route-stop cursor rows into list items with a stop name, a route-line image and a time.
 * computeArrivalTimes runs at construction and again after each cursor swap. It converts the
 * Duration column into one absolute Time per stop, anchored on the viewer's scheduled or estimated
 * time. It also finds the current stop, the last live stop and the number of route-section
 * changes. bindView reads these results by cursor position. Rail rows show delay and live or
 * estimated labels. Bus rows show clock times or offsets from the current stop. Column 0 is
 * compared with the viewer's stopId to find the viewer's stop.
 */
package eu.evteza.busscoutny;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Adapters query the data source for a set of items--in this case, for rows of route stop data--and turn each item into a View.
 */
final class RouteStopAdapter extends CursorAdapter {
    private final LayoutInflater inflater;
    /**
     * Indexed by cursor position; entries after the first null or negative Duration stay null.
     */
    private Time[] departureTimeToStopArray = null;
    /**
     * In bindView, positions below this are treated as before the current stop, and the time at
     * this position is the reference for relative offsets.
     */
    private int currentStopIndex = 0;  // used to compute arrival times of upcoming stops
    /**
     * Apart from row 0, this is set only when LagToCurr is not negative. Rail rows at or before it
     * get the est. label unless they are live.
     */
    private int liveIndex = -1;  // last stop with live data
    int departureTimeCol = -1;
    int delayCol = -1;
    int liveCol = -1;
    int routeSectionCol = -1;
    Time temp = new Time();
    int red;
    int black;
    final RouteViewer viewer;
    /**
     * Counts RouteSection_ID changes between consecutive timed rows. Above 1, bus times are hidden
     * for tracked vehicles and the viewer's stop is drawn with the start background.
     */
    int sectionCount = 0;

    public RouteStopAdapter(RouteViewer rv,
                            Context context,
                            Cursor cursor) {
        super(context, cursor);
        viewer = rv;
        red = viewer.getResources().getColor(R.color.red);
        black = viewer.getResources().getColor(R.color.black);
        this.inflater = LayoutInflater.from(context);
        // computeArrivalTimes also reads viewer.routeCursor, so the viewer must have set it before
        // creating the adapter.
        computeArrivalTimes();
    }

    /**
     * Computes the time at each stop from the stored durations.
     */
    public final void computeArrivalTimes() {
        Time refTime = new Time();
        String tz = refTime.timezone;
        try {
            // Rail routes, routes with estimates turned off and routes with no estimated time all
            // use the scheduled time as the anchor.
            String refts = (viewer.isRail || !viewer.useEstimates || viewer.estimatedTime == null) ? viewer.scheduledTime : viewer.estimatedTime;
            // If parsing throws, refTime keeps the value it was constructed with.
            refTime.parse3339(refts);
        }
        catch (Exception e) {}
        // parse3339 converts a string with an offset to UTC, so switching back to the local zone
        // keeps the formatted times local.
        refTime.switchTimezone(tz);
        Cursor cursor = getCursor();
        int totalStops = cursor.getCount();
        int lagToCurrent = 0;
        departureTimeToStopArray = new Time[totalStops];
        departureTimeCol = cursor.getColumnIndex("Duration");
        delayCol = cursor.getColumnIndex("Delay");
        routeSectionCol = cursor.getColumnIndex("RouteSection_ID");
        liveCol = cursor.getColumnIndex("Live");
        int lagToCurrCol = cursor.getColumnIndex("LagToCurr");
        currentStopIndex = 0;
        // start afresh when called again for a new cursor
        liveIndex = -1;
        sectionCount = 0;
        // The cursor needs at least one row, because LagToCurr is read from the first row only.
        cursor.moveToFirst();
        lagToCurrent = cursor.getInt(lagToCurrCol);
        int tempTime = 0;  // sum of durations to closest stop
        // For a tracked vehicle, this block finds tempTime, the seconds subtracted from the anchor
        // to time row 0, and currentStopIndex, the row the vehicle is at.
        if (viewer.isVehicleTracked)
        {
            currentStopIndex = -1;
            cursor.moveToPosition(-1);
            // With LagToCurr not negative, Durations are used as totals from the first row (see
            // the loop below), so the matched row's value alone is the offset.
            if (lagToCurrent >= 0)
            {
                // move to closest stop
                while (cursor.moveToNext())
                {
                    // A row matches when it is the viewer's stop and its Duration is at least
                    // LagToCurr minus 60. With LagToCurr 400, a Duration of 350 matches and 300
                    // does not.
                    if (cursor.getInt(0) == viewer.stopId && cursor.getInt(departureTimeCol) >= ((lagToCurrent) - 60))
                    {
                        break;  // next stop is closest stop
                    }
                    ++currentStopIndex;
                }
                // After the loop currentStopIndex equals the matched row's position: a match at
                // row 3 counts from -1 up to 2, then the increment makes 3. With no match (the
                // vehicle has passed the stop) it stays at the last row and tempTime at 0.
                if (!cursor.isAfterLast())
                {
                    tempTime = cursor.getInt(departureTimeCol);
                    ++currentStopIndex;
                }
            }
            else
            {
                // count stops up to the current one
                while (cursor.moveToNext())
                {
                    // Here Durations are per-hop, so the hops before the viewer's stop are summed.
                    // With hops of 60 and 120 before a match at row 2, tempTime is 180 after the
                    // loop.
                    if (cursor.getInt(0) == viewer.stopId)
                    {
                        break;
                    }
                    ++currentStopIndex;
                    tempTime += cursor.getInt(departureTimeCol);
                }
                // The increment makes currentStopIndex the matched position (2 in that example),
                // and that row's own Duration is added as well. A match at row 0 leaves tempTime
                // at 0.
                ++currentStopIndex;
                if (currentStopIndex > 0)
                {
                    tempTime += cursor.getInt(departureTimeCol);
                }
            }
        }
        // When no offset was found but LagToCurr is positive, LagToCurr itself becomes the offset.
        if ((lagToCurrent > 0) && (tempTime == 0))
        {
            tempTime = lagToCurrent;
        }
        Time lastDeparture = new Time();
        lastDeparture.set(refTime);
        // Subtracting from the seconds field and then normalizing carries across minutes and
        // hours: 10:00:00 minus 180 becomes 09:57:00.
        lastDeparture.second -= tempTime;
        lastDeparture.normalize(true);
        int currentSectionId = -1;
        // Row 0 is timed only when the Duration column of viewer.routeCursor is not null. Tracked
        // vehicles start from the shifted time and others from the anchor itself.
        if (cursor.moveToFirst() && !viewer.routeCursor.isNull(departureTimeCol))
        {
            departureTimeToStopArray[0] = new Time();
            departureTimeToStopArray[0].set(viewer.isVehicleTracked ? lastDeparture : refTime);
            currentSectionId = cursor.getInt(routeSectionCol);
            if (cursor.getInt(liveCol) > 0)
            {
                liveIndex = 0;
            }
        }
        int stopIdx = 0;
        Time currDepartureTime = new Time();
        currDepartureTime.set(lastDeparture);
        // count route section changes
        while (cursor.moveToNext())
        {
            // The first null or negative Duration ends the loop and leaves later entries null; bus
            // rows show those as --:--.
            if (viewer.routeCursor.isNull(departureTimeCol) || (cursor.getInt(departureTimeCol) < 0))
            {
                break;
            }
            stopIdx++;
            if (lagToCurrent >= 0)
            {
                // Totals: with lastDeparture at 10:00 and Durations of 300 then 600, the stops get
                // 10:05 and 10:10.
                departureTimeToStopArray[stopIdx] = new Time();
                departureTimeToStopArray[stopIdx].set(lastDeparture);
                departureTimeToStopArray[stopIdx].second += cursor.getInt(departureTimeCol);
                if (cursor.getInt(liveCol) > 0)
                {
                    liveIndex = stopIdx;
                }
            }
            else
            {
                // Per-hop: the same Durations accumulate instead, giving 10:05 and then 10:15.
                currDepartureTime.second += cursor.getInt(departureTimeCol);
                departureTimeToStopArray[stopIdx] = new Time();
                departureTimeToStopArray[stopIdx].set(currDepartureTime);
            }
            departureTimeToStopArray[stopIdx].normalize(true);
            // Each change of RouteSection_ID from the previous timed row adds one section change;
            // row 0 supplies the first value to compare.
            int curSectionId = cursor.getInt(routeSectionCol);
            if (currentSectionId != curSectionId)
            {
                sectionCount++;
                currentSectionId = curSectionId;
            }
        }
    }

    @Override
    public final void bindView(final View v,
                               final Context ctx,
                               final Cursor cursor) {
        TextView bg = (TextView) v.findViewById(R.id.routeStopImageBg);
        ImageView im = (ImageView) v.findViewById(R.id.routeStopImage);
        // The first row, and the viewer's stop when sectionCount exceeds 1, get the start
        // background; the last row gets the end background and the others the middle one.
        if (cursor.isFirst() || ((sectionCount > 1) && (cursor.getInt(0) == viewer.stopId)))
        {
            bg.setBackgroundResource(R.drawable.route_start);
        }
        else if (cursor.isLast())
        {
            bg.setBackgroundResource(R.drawable.route_end);
        }
        else
        {
            bg.setBackgroundResource(R.drawable.route_mid);
        }

        if (cursor.getInt(0) == viewer.stopId)
        {
            im.setImageResource(R.drawable.marker_bus_curr);
        }
        else
        {
            im.setImageResource(R.drawable.marker_bus_stand);
        }

        TextView t = (TextView) v.findViewById(R.id.desc1);
        if (viewer.isRail)
        {
            // Rail names longer than 13 characters lose their last 13, so a 20-character name
            // keeps its first 7. Shorter names are cut at " Rail Sta" when it appears after
            // position 0.
            String descr = cursor.getString(1);
            int descrlen = descr.length();
            if (descrlen > 13)
            {
                descr = descr.substring(0, descrlen - 13);
                t.setText(descr);
            }
            else
            {
                int ix = descr.indexOf(" Rail Sta");
                if (ix > 0)
                {
                    descr = descr.substring(0, ix);
                    t.setText(descr);
                }
                else
                {
                    t.setText(descr);
                }
            }
        }
        else
        {
            // Bus rows show column 2, then ", " and column 1 unless Type is PLT; the comma is left
            // out when column 2 is empty.
            StringBuilder busStopDesc = new StringBuilder(cursor.getString(2));
            String stopType = cursor.getString(cursor.getColumnIndex("Type"));
            if (!stopType.contentEquals("PLT"))
            {
                if (busStopDesc.length() > 0)
                {
                    busStopDesc.append(", ");
                }
                busStopDesc.append(cursor.getString(1));
            }
            t.setText(busStopDesc);
        }

        TextView departureType = (TextView)v.findViewById(R.id.arrival_type);
        TextView departureTime = (TextView)v.findViewById(R.id.arrivalTime);
        final int pos = cursor.getPosition();
        if (viewer.isRail)
        {
            boolean islive = cursor.getInt(liveCol) > 0;  // temporary flag for setting arrival time
            boolean ispast = (pos <= liveIndex);  // temporary flag for setting arrival time

            // set color by delay
            int delayMins = cursor.getInt(delayCol);
            // A Delay of 60 or more turns the time red.
            if (delayMins >= 60)
            {
                departureTime.setTextColor(red);
            }
            else
            {
                departureTime.setTextColor(black);
            }

            if (!viewer.showDurations)
            {
                // Clock-time view: the type field always shows the scheduled time. For rows before
                // currentStopIndex, the displayed time includes Delay only when Delay is 60 or
                // more.
                departureType.setText("sch. " + departureTimeToStopArray[pos].format("%H:%M"));
                if (pos < currentStopIndex)  // show actual departure time
                {
                    if (delayMins >= 60)
                    {
                        temp.set(departureTimeToStopArray[pos]);
                        temp.second += delayMins;
                        temp.normalize(true);
                        departureTime.setText((islive ? "act. " : (ispast ? "est. " : "exp. ")) + temp.format("%H:%M"));
                    }
                    else
                    {
                        departureTime.setText((islive ? "act. " : (ispast ? "est. " : "exp. ")) + departureTimeToStopArray[pos].format("%H:%M"));
                    }
                }
                else
                if (pos == currentStopIndex && viewer.trainStatus == 3)
                {
                    departureTime.setText("at platform");
                }
                else
                if (pos == currentStopIndex && viewer.trainStatus == 4)
                {
                    temp.set(departureTimeToStopArray[pos]);
                    temp.second += delayMins;
                    temp.normalize(true);
                    departureTime.setText("departed " + temp.format("%H:%M"));
                }
                else
                {
                    // Current-stop rows with other trainStatus values, and all later rows, land
                    // here. They show exp. on time unless the row is at or before liveIndex or the
                    // Delay is 60 or more.
                    if (ispast || (delayMins >= 60))
                    {
                        temp.set(departureTimeToStopArray[pos]);
                        temp.second += delayMins;
                        temp.normalize(true);
                        departureTime.setText((islive ? "act. " : (ispast ? "est. " : "exp. ")) + temp.format("%H:%M"));
                    }
                    else
                    {
                        departureTime.setText("exp. on time");
                        departureTime.setTextColor(black);
                    }
                }
            }
            else
            {
                // Offset view: rows before currentStopIndex show clock times, and only later rows
                // show relative offsets.
                if (pos < currentStopIndex)
                {
                    departureType.setText("sch. " + departureTimeToStopArray[pos].format("%H:%M"));
                    departureTime.setText((islive ? "act. " : (ispast ? "est. " : "exp. ")) + departureTimeToStopArray[pos].format("%H:%M"));
                }
                else
                if (pos == currentStopIndex)
                {
                    departureType.setText("sch. " + departureTimeToStopArray[pos].format("%H:%M"));
                    if (viewer.trainStatus == 3)
                    {
                        departureTime.setText("at platform");
                    }
                    else
                    {
                        // At the current stop, a Delay under 60 shows on time instead of a clock
                        // time.
                        departureTime.setText((islive ? "act. " : (ispast ? "est. " : "exp. ")) +
                            ((delayMins < 60) ? "on time" : departureTimeToStopArray[pos].format("%H:%M")));
                    }
                }
                else
                {
                    // Offsets are whole minutes from the current stop's time. 10:20 against 10:05
                    // gives +15 mins, and a Delay of 120 turns the delayed text into +17 mins.
                    long diff = (departureTimeToStopArray[pos].toMillis(true) - departureTimeToStopArray[currentStopIndex].toMillis(true))/(1000 * 60);
                    departureType.setText("sch. "+ String.format("%+d mins", diff));
                    if (ispast || (delayMins >= 60))
                    {
                        diff += (delayMins/60);
                        departureTime.setText((islive ? "act. " : (ispast ? "est. " : "exp. ")) + String.format("%+d mins", diff));
                    }
                    else
                    {
                        departureTime.setText((islive ? "act. " : (ispast ? "est. " : "exp. ")) + String.format("%+d mins", diff));
                    }
                }
            }
        }
        else
        {
            // Bus rows hide the time when it was never computed, or when a tracked route has more
            // than one section change.
            if ((departureTimeToStopArray[pos] == null) || ((sectionCount > 1) && viewer.isVehicleTracked))
            {
                departureType.setText("");
                departureTime.setText("--:--");
            }
            else
            {
                if (viewer.showDurations && (pos != currentStopIndex))
                {
                    departureType.setText("DUR.");
                    // Offsets are shown as signed h:mm: a stop 75 minutes after the current one
                    // reads +1:15, and one 5 minutes before reads -0:05.
                    long mins = Math.abs((departureTimeToStopArray[pos].toMillis(true) - departureTimeToStopArray[currentStopIndex].toMillis(true))/(1000 * 60));
                    String minsdiff;
                    char c = '+';
                    if (pos < currentStopIndex)
                    {
                        c = '-';
                    }
                    long hrs = mins/60;
                    mins %= 60;
                    minsdiff = c + String.format("%d", hrs) + ":" + String.format("%02d", mins);
                    departureTime.setText(minsdiff);
                }
                else
                {
                    // The label reads EST. under the same condition that chose the estimated
                    // anchor in computeArrivalTimes.
                    departureType.setText(viewer.useEstimates && viewer.estimatedTime != null ? "EST." : "SCHD");
                    departureTime.setText(departureTimeToStopArray[pos].format("%H:%M"));
                }
            }
        }
    }

    @Override  // CursorAdapter override
    public final View newView(
            final Context ctx, final Cursor cur, final ViewGroup parent) {
        // Rail and bus rows use different layouts, chosen from viewer.isRail when each row is
        // inflated.
        int resId = viewer.isRail ? R.layout.route_stop_list_item_rail : R.layout.route_stop_list_item;
        return inflater.inflate(resId, parent, false);
    }
}
