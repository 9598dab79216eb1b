/*
 * Expandable list adapter over TubeStatusViewerNY's static status data. Each group is one entry of
 * lineStatuses, labelled by the services in the matching lineGroups entry, and its children are
 * that group's LineStatus items. Group rows show RouteMaps marker icons where one exists and other
 * service names as text, followed by either the first status or a good-service message. Child rows
 * render the details as HTML with clickable links. Rows are rebuilt from the static arrays on
 * every call, so they show whatever the last parse left there.
 */
package eu.evteza.busscoutny;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class StatusListAdapter extends BaseExpandableListAdapter {
    final TubeStatusViewerNY viewer;
    private final LayoutInflater inflater;

    StatusListAdapter(TubeStatusViewerNY ny) {
        viewer = ny;
        inflater = LayoutInflater.from(viewer);
    }

    public final Object getChild(int groupPosition, int childPosition) {
        ArrayList statii = TubeStatusViewerNY.lineStatuses[groupPosition];
        return statii.get(childPosition);
    }

    public final long getChildId(int groupPosition, int childPosition) {
        // Every child reports id 0; hasStableIds returns false, so the list does not depend on
        // these ids.
        return 0L;
    }

    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.tube_status_list_item_exp, parent, false);
        }
        CharSequence status = null;
        // Null details yield an empty row instead of passing null to Html.fromHtml.
        if (((LineStatus) TubeStatusViewerNY.lineStatuses[groupPosition].get(childPosition)).details != null) {
            status = Html.fromHtml(((LineStatus) TubeStatusViewerNY.lineStatuses[groupPosition].get(childPosition)).details);
        }
        TextView textview = (TextView) view.findViewById(R.id.reason);
        if (status == null) {
            status = "";
        }
        textview.setText(status);
        // Makes links inside the HTML details respond to taps.
        textview.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    public final int getChildrenCount(int groupPosition) {
        return TubeStatusViewerNY.lineStatuses[groupPosition].size();
    }

    public final Object getGroup(int groupPosition) {
        return TubeStatusViewerNY.lineStatuses[groupPosition];
    }

    public final int getGroupCount() {
        return TubeStatusViewerNY.lineStatuses.length;
    }

    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View convView = convertView;
        if (convView == null) {
            convView = inflater.inflate(R.layout.tube_status_list_item_ny, parent, false);
            // The background is set only on inflation, so recycled rows keep it.
            convView.setBackgroundResource(R.color.greyc);
        }
        LinearLayout ll = (LinearLayout) convView.findViewById(R.id.service);
        // Recycled rows still hold the previous group's icons, so the container is emptied before
        // rebuilding.
        ll.removeAllViews();
        StringBuilder s = null;
        // For services X, Y and Z where only X has a marker, this adds X's icon and collects the
        // text Y, Z.
        for (String taSERVICE : TubeStatusViewerNY.lineGroups[groupPosition]) {
            if (RouteMaps.nyRouteMarkers.containsKey(taSERVICE)) {
                ImageView imageviewIcon = new ImageView(viewer);
                imageviewIcon.setImageResource(RouteMaps.nyRouteMarkers.get(taSERVICE));
                ll.addView(imageviewIcon);
            } else if (s == null) {
                s = new StringBuilder(taSERVICE);
            } else {
                s = s.append(", ").append(taSERVICE);
            }
        }
        // Services with no marker icon are listed by name after the icons.
        if (s != null) {
            TextView servicesView = new TextView(viewer);
            servicesView.setText(s);
            ll.addView(servicesView);
        }
        TextView textview = (TextView) convView.findViewById(R.id.status);
        ImageView imageview = (ImageView) convView.findViewById(R.id.alertButton);
        boolean flag;
        // A group counts as good service when it has no statuses or its first status has null or
        // empty details; only that first entry decides the header.
        if (!TubeStatusViewerNY.lineStatuses[groupPosition].isEmpty()) {
            LineStatus linestatus = (LineStatus) TubeStatusViewerNY.lineStatuses[groupPosition].get(0);
            if (linestatus.details != null && linestatus.details.length() != 0) {
                flag = false;
            } else {
                flag = true;
            }
        } else {
            flag = true;
        }
        if (flag) {
            textview.setText(R.string.text_good_service);
            imageview.setVisibility(View.GONE);
        } else {
            // The alert icon appears only in this case, beside the first entry's status text.
            textview.setText((CharSequence) ((LineStatus) TubeStatusViewerNY.lineStatuses[groupPosition].get(0)).status);
            imageview.setVisibility(View.VISIBLE);
        }
        return convView;
    }

    public final boolean hasStableIds() {
        return false;
    }

    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
