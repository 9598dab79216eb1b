/*
 * Draws each Departure in an ArrayAdapter list as one flat row. The row shows the service, with
 * the operator added when viewer.showOperator is set, then the destination, then a live countdown
 * or a scheduled clock time. The choice of time and the red colouring at five minutes or less
 * follow the same rules as the expandable adapter's child rows. How the service is shown depends
 * on viewer.atcoCode and viewer.stopType.
 */
package eu.evteza.busscoutny;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

final class DepartureListAdapter extends ArrayAdapter<Departure> {
    /**
     * Supplies display flags, the stop identifiers, the current time and resources for every row.
     */
    final DeparturesListViewer viewer;
    private final LayoutInflater inflater;

    public DepartureListAdapter(DeparturesListViewer mainActivity, Context context, List<Departure> itemList) {
        // The superclass gets the list and a layout id, but getView below inflates and fills rows
        // itself.
        super(context, R.layout.departure_detail_layout, itemList);
        viewer = mainActivity;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            v = inflater.inflate(R.layout.departure_detail_layout, parent, false);
        } else {
            v = convertView;
        }

        final Departure departure = getItem(position);
        ((TextView) v.findViewById(R.id.departure_service_txt))
                .setText((viewer.showOperator) ? departure.service + " - " + departure.operator : departure.service);

        // This is the same view whose text was set just above, fetched again for styling.
        TextView serviceTxt = ((TextView) v.findViewById(R.id.departure_service_txt));
        ImageView serviceIm = ((ImageView) v.findViewById(R.id.departure_service_im));
        // Characters 4 to 7 of atcoCode select line colours, keyed on the first three characters
        // of the service. Only the service text is coloured.
        if (viewer.atcoCode.startsWith("ZZLU", 4)) {
            serviceIm.setVisibility(View.GONE);
            serviceTxt.setVisibility(View.VISIBLE);

            // The service must have at least three characters for substring to succeed.
            String serviceCode = departure.service.substring(0, 3);
            Integer code = TransportMaps.backgroundColors.get(serviceCode);
            if (code != null) {
                serviceTxt.setBackgroundResource(code.intValue());
                serviceTxt.setTextColor(
                        viewer.getResources().getColor(
                                TransportMaps.foregroundColors.get(serviceCode).intValue()
                        ));
            }
        } else if (viewer.stopType.equals("MSW")) {
            // INVISIBLE keeps the text's space in the layout while the image is shown in its
            // place.
            serviceIm.setVisibility(View.VISIBLE);
            serviceTxt.setVisibility(View.INVISIBLE);
        } else {
            serviceIm.setVisibility(View.GONE);
            serviceTxt.setVisibility(View.VISIBLE);
        }

        ((TextView) v.findViewById(R.id.departure_dest)).setText(departure.destination);

        final TextView eT = ((TextView) v.findViewById(R.id.departure_type));
        final TextView mA = ((TextView) v.findViewById(R.id.departure_sched));
        int minutesAway = 0;
        // Live time is used when timeMode is 0 and an expected time exists, or when only an
        // expected time exists; otherwise scheduledTime must be non-null.
        if (((viewer.timeMode == 0) && (departure.expectedTime != null))
                || ((viewer.timeMode != 0) && (departure.scheduledTime == null) && (departure.expectedTime != null))) {
            // Whole minutes ahead, truncated; for example, 59999 ms gives 0 and shows DUE.
            minutesAway = Long.valueOf((departure.expectedTime.toMillis(false) - viewer.now.toMillis(false)) / 60000).intValue();
            //Display Minutes

            if (minutesAway > 59) {
                mA.setText(minutesAway / 60 + "h " + minutesAway % 60 + " m");
            } else if (minutesAway > 1) {
                mA.setText(minutesAway + " mins");
            } else {
                mA.setText("DUE");
            }

            eT.setText("LIVE");
            if (departure.statusText != null) eT.setText(departure.statusText);
        } else {
            // The count is computed from the scheduled time so the colour rule below still
            // applies.
            minutesAway = Long.valueOf((departure.scheduledTime.toMillis(false) - viewer.now.toMillis(false)) / 60000).intValue();
            //Display schedule
            mA.setText(departure.scheduledTime.format("%H:%M"));
            eT.setText("SCHD");
        }
        // Five minutes or less, including negative counts, colours the time red.
        if (minutesAway <= 5) {
            mA.setTextColor(viewer.getResources().getColor(R.color.red));
        } else {
            mA.setTextColor(viewer.getResources().getColor(R.color.black));
        }
        return v;
    }//getView
}//DepartureListAdapter
