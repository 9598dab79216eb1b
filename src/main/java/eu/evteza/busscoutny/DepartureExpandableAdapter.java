/*
 * Shows viewer.departures, a flat list split into sections by viewer.sectionStarts and
 * viewer.sectionCount, as an expandable list. Each group is one section, and its children run from
 * that section's start index up to the next section's start. Child rows show a destination with
 * either a live countdown or a scheduled clock time, coloured red near departure. Group rows are
 * built from each section's first departure, with header styling chosen by viewer.atcoCode and
 * viewer.stopType and a "then ..." line from viewer.getSectionSummary. Every call reads the
 * viewer's fields at that moment, so rows reflect whatever the viewer holds when they are drawn.
 */
package eu.evteza.busscoutny;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views viewer.departures as groups. sectionStarts[g] is the index of group g's first departure in
 * that flat list, and sectionCount is the number of groups.
 */
public class DepartureExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Supplies the departure list, the section indices, the time mode, the current time and
     * resources, all read fresh on each call.
     */
    final DeparturesListViewer viewer;
    final LayoutInflater inflater;

    DepartureExpandableAdapter(DeparturesListViewer mainActivity) {

        viewer = mainActivity;
        // The viewer doubles as the Context for inflating row layouts.
        inflater = LayoutInflater.from(mainActivity);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // A group position past the end of sectionStarts is read from the last group's start.
        return groupPosition > viewer.sectionStarts.length - 1 ?
                viewer.departures.get(viewer.sectionStarts[viewer.sectionStarts.length - 1] + childPosition) :
                viewer.departures.get(viewer.sectionStarts[groupPosition] + childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the child's index in the flat list; for example, group start 3 plus child 2
        // gives 5.
        return viewer.sectionStarts[groupPosition] + childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        View v;
        // A recycled row is reused when the list passes one; otherwise a fresh row is inflated
        // without being attached to the parent.
        if (convertView == null) {
            v = inflater.inflate(R.layout.departure_detail_layout, parent, false);
        } else {
            v = convertView;
        }

        final Departure departure = (Departure) getChild(groupPosition, childPosition);
        ((TextView) v.findViewById(R.id.departure_dest)).setText(departure.destination);

        final TextView eT = ((TextView) v.findViewById(R.id.departure_type));
        final TextView mA = ((TextView) v.findViewById(R.id.departure_sched));
        int minutesAway = 0;
        // The live time is used when timeMode is 0 and an expected time exists, or when timeMode
        // is non-zero and only an expected time exists. Every other case falls to the scheduled
        // branch, which needs a non-null scheduledTime.
        if (((viewer.timeMode == 0) && (departure.expectedTime != null))
                || ((viewer.timeMode != 0) && (departure.scheduledTime == null) && (departure.expectedTime != null))) {
            // Whole minutes until the expected time, truncated toward zero by long division; for
            // example, 125000 ms ahead gives 2.
            minutesAway = Long.valueOf((departure.expectedTime.toMillis(false) - viewer.now.toMillis(false)) / 60000).intValue();
            //Display Minutes

            if (minutesAway > 59) {
                // For example, 135 minutes shows "2h 15 m".
                mA.setText(minutesAway / 60 + "h " + minutesAway % 60 + " m");
            } else if (minutesAway > 1) {
                mA.setText(minutesAway + " mins");
            } else {
                // One minute or less, including negative values for times already passed, shows
                // DUE.
                mA.setText("DUE");
            }

            eT.setText("LIVE");
            // A status text, when the feed gives one, replaces "LIVE".
            if (departure.statusText != null) eT.setText(departure.statusText);
        } else {
            // The minute count is still worked out here so the colour below can use it, although
            // the text shows the clock time.
            minutesAway = Long.valueOf((departure.scheduledTime.toMillis(false) - viewer.now.toMillis(false)) / 60000).intValue();           //Display schedule
            mA.setText(departure.scheduledTime.format("%H:%M"));
            eT.setText("SCHD");
        }
        // Five minutes or less, including past departures, turns the time red; otherwise it is set
        // back to black, which also resets recycled rows.
        if (minutesAway <= 5) {
            mA.setTextColor(viewer.getResources().getColor(R.color.red));
        } else {
            mA.setTextColor(viewer.getResources().getColor(R.color.black));
        }
        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group's size is the gap to the next section start, and the last group runs to the end
        // of the list. For example, starts [0,3,7] over 10 departures give sizes 3, 4 and 3.
        return groupPosition + 1 < viewer.sectionCount ?
                viewer.sectionStarts[groupPosition + 1] - viewer.sectionStarts[groupPosition] :
                viewer.departures.size() - viewer.sectionStarts[groupPosition];
    }

    @Override
    public Object getGroup(int groupPosition) {
        // A group is represented by its section's first departure.
        return viewer.departures.get(viewer.sectionStarts[groupPosition]);
    }

    @Override
    public int getGroupCount() {
        return viewer.sectionCount;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        View v;
        if (convertView == null) {
            v = inflater.inflate(R.layout.departure_detail_group, parent, false);
        } else {
            v = convertView;
        }

        final Departure departure = (Departure) viewer.departures.get(viewer.sectionStarts[groupPosition]);

        // An empty summary leaves the "later" line blank in every branch below.
        final CharSequence sb = viewer.getSectionSummary(groupPosition);

        TextView serviceTxt = ((TextView) v.findViewById(R.id.departure_service_txt));
        ImageView serviceIm = ((ImageView) v.findViewById(R.id.departure_service_im));

        TextView comment = ((TextView) v.findViewById((R.id.departure_group_comment)));
        TextView next = ((TextView) v.findViewById((R.id.departure_group_next)));
        TextView later = ((TextView) v.findViewById((R.id.departure_group_later)));

        // Tests characters 4 to 7 of atcoCode. These stops take colours from the first three
        // characters of the service, so the service must be at least three characters long. A
        // background entry implies a matching foreground entry.
        if (viewer.atcoCode.startsWith("ZZLU", 4)) {
            serviceIm.setVisibility(View.GONE);
            serviceTxt.setVisibility(View.VISIBLE);
            // The service name is shown as text here instead of an image.
            serviceTxt.setText(departure.service);

            String serviceCode = departure.service.substring(0, 3);
            Integer code = TransportMaps.backgroundColors.get(serviceCode);
            // When there is no colour entry, the row keeps the background and text colours it
            // already has, which may come from a recycled view.
            if (code != null) {
                v.setBackgroundResource(code.intValue());
                // The map holds colour resource ids, so each value is resolved through
                // getResources before use.
                serviceTxt.setTextColor(
                        viewer.getResources().getColor(
                                TransportMaps.foregroundColors.get(serviceCode).intValue()
                        ));

                comment.setTextColor(
                        viewer.getResources().getColor(
                                TransportMaps.foregroundColors.get(serviceCode).intValue()
                        ));
                next.setTextColor(
                        viewer.getResources().getColor(
                                TransportMaps.foregroundColors.get(serviceCode).intValue()
                        ));
                later.setTextColor(
                        viewer.getResources().getColor(
                                TransportMaps.foregroundColors.get(serviceCode).intValue()
                        ));
            }
            comment.setText("next, to " + departure.destination);
            // The first departure's time is formatted with a single-space prefix in this branch,
            // and with "next " in the other two.
            next.setText(viewer.formatDeparture(departure, " "));

            later.setText(((sb.length() > 0) ? "then " + sb : ""));


        } else if (viewer.stopType.equals("MSW")) {
            // A route marker image is shown only when RouteMaps has one for this service; in both
            // cases the text shows only the destination.
            if (RouteMaps.nyRouteMarkers.containsKey(departure.service)) {
                serviceIm.setVisibility(View.VISIBLE);
                serviceIm.setImageResource(RouteMaps.nyRouteMarkers.get(departure.service));

                serviceTxt.setVisibility(View.VISIBLE);
                serviceTxt.setText(
                        "to " + departure.destination);
                comment.setText("");
            } else {
                serviceIm.setVisibility(View.GONE);
                serviceTxt.setVisibility(View.VISIBLE);

                serviceTxt.setText("to " + departure.destination);
            }
            // The background is black at alpha 34 of 255, a light translucent shade.
            v.setBackgroundColor(Color.argb(34, 0, 0, 0));
            next.setText(viewer.formatDeparture(departure, "next "));

            later.setText(((sb.length() > 0) ? "then " + sb : ""));

        } else {
            serviceIm.setVisibility(View.GONE);
            serviceTxt.setVisibility(View.VISIBLE);

            v.setBackgroundColor(Color.argb(34, 0, 0, 0));
            // The service and destination share one text line because no image is shown here.
            serviceTxt.setText(departure.service + " to " + departure.destination);

            v.setBackgroundColor(Color.argb(34, 0, 0, 0));

            // The comment line is cleared and shaded so no text is left over from a recycled
            // header.
            comment.setBackgroundColor(Color.argb(34, 0, 0, 0));
            comment.setText("");
            next.setText(viewer.formatDeparture(departure, "next "));

            later.setText(((sb.length() > 0) ? "then " + sb : ""));

        }

        return v;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from positions that change when the list is rebuilt, so they are declared
        // unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

}//DepartureExpandableAdapter
