/*
 * Keeps the parent's grouping and sizing but draws rail-style rows. Child rows show the platform,
 * operator, destination, expected and scheduled times and lateness. Group headers show the current
 * sort mode's label and a "next in" countdown. The platform's first character is a type flag, and
 * the characters after it are the number shown.
 */
package eu.evteza.busscoutny;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class RailDepartureExpandableAdapter extends DepartureExpandableAdapter {

    public RailDepartureExpandableAdapter(DeparturesListViewer mainActivity) {
        super(mainActivity);
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition,
                                   boolean isLastChild, View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            v = inflater.inflate(R.layout.departure_detail_layout_rail, parent, false);
        } else {
            v = convertView;
        }

        final Departure departure = (Departure) getChild(groupPosition, childPosition);
        final TextView platformView = (TextView) v.findViewById(R.id.departure_platform);
        // The platform needs at least one character; for example, "X4" shows "Pl. 4".
        platformView.setText("Pl. " + departure.platform.substring(1));

        // The flag picks the colour: 'X' is red, 'C' is black, and any other character is grey.
        final char type = departure.platform.charAt(0);
        if(type == 'X')
            platformView.setTextColor(viewer.getResources().getColor(R.color.red));
        else if(type == 'C')
            platformView.setTextColor(viewer.getResources().getColor(R.color.black));
        else
            platformView.setTextColor(viewer.getResources().getColor(R.color.greyc));

        ((TextView) v.findViewById(R.id.departure_operator)).setText((viewer.showOperator)?"":" - "+departure.operator);
        ((TextView) v.findViewById(R.id.departure_dest)).setText(departure.destination);


        final TextView exTxt = (TextView) v.findViewById(R.id.departure_expected);
        final TextView commTxt = (TextView) v.findViewById(R.id.departure_comment);
        final TextView schTxt = (TextView) v.findViewById(R.id.departure_sched);
        int lateness = 0;
        // Without an expected time the row shows "--:--" and "No Report", and lateness stays 0.
        if(departure.expectedTime != null){
            exTxt.setText(departure.expectedTime.format("%H:%M"));
            // Lateness is expected minus scheduled in whole minutes, so scheduledTime must be
            // non-null; for example, 10:07 against 10:00 gives 7.
            lateness = Long.valueOf((departure.expectedTime.toMillis(false) - departure.scheduledTime.toMillis(false))/60000).intValue();
            // Early running gives a negative value and is reported as on time.
            if(lateness > 0){
                commTxt.setText(lateness + " m late");
            } else {
                commTxt.setText("On time");
            }
        } else {
            exTxt.setText("--:--");
            commTxt.setText("No Report");
        }
        schTxt.setText(departure.scheduledTime.format("%H:%M"));
        // When the train is not late, including when there is no report, the expected text is
        // replaced with the scheduled time in black.
        if(lateness>0){
            exTxt.setTextColor(viewer.getResources().getColor(R.color.red));
        } else {
            exTxt.setText(schTxt.getText());
            exTxt.setTextColor(viewer.getResources().getColor(R.color.black));
        }


        return v;
    }//getChildView

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        View v;
        if (convertView == null) {
            v = inflater.inflate(R.layout.departure_detail_group, parent, false);
        } else {
            v = convertView;
        }

        final Departure departure = (Departure) viewer.departures.get(viewer.sectionStarts[groupPosition]);


        TextView serviceTxt = (TextView) v.findViewById(R.id.departure_service_txt);
        // railSortIndex indexes DeparturesListViewer.sortModes, so the label follows the current sort.
        serviceTxt.setText(DeparturesListViewer.sortModes[viewer.railSortIndex].getLabel(departure));

        TextView comment = (TextView) v.findViewById((R.id.departure_group_comment));
        TextView next = (TextView) v.findViewById((R.id.departure_group_next));
        TextView later = (TextView) v.findViewById((R.id.departure_group_later));

        // Black at alpha 34 gives a light shade on every rail header.
        v.setBackgroundColor(Color.argb(34, 0, 0, 0));
        comment.setText("");

        final CharSequence sb = viewer.getSectionSummary(groupPosition);
        later.setText(((sb.length() > 0) ? "then " + sb : ""));

        // The countdown uses the expected time when present, else the scheduled time; with
        // neither, the "next" text is not set.
        if((departure.expectedTime != null) || (departure.scheduledTime != null)) {

            int diff = Long.valueOf((((departure.expectedTime != null) ? departure.expectedTime.toMillis(false) : departure.scheduledTime.toMillis(false)
            ) - viewer.now.toMillis(false)) / 60000
            ).intValue();

            // For example, 75 minutes shows "next in 1h 15 m".
            if (diff > 59) {
                next.setText("next in " + diff / 60 + "h " + diff % 60 + " m");
            } else if (diff > 0) {
                next.setText("next in " + diff + " min");
            } else {
                // Zero or fewer whole minutes counts as about to depart.
                next.setText("next is about to depart");
            }
        }

        return v;
    }
}//RailDepartureExpandableAdapter
