/*
 * Feeds an expandable list from the static lineNames and lineStatuses arrays of
 * TubeStatusViewerLJP: each index is a group showing a line name and a status summary, and each
 * LineStatus in that index's list is a child showing its details. Nothing is cached here, so
 * rebuilt views read the arrays' current contents.
 */
package eu.evteza.busscoutny;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public final class StatusExpandableListAdapter extends BaseExpandableListAdapter
{
    final TubeStatusViewerLJP activity;
    
    private final LayoutInflater inflater;
    
    StatusExpandableListAdapter(TubeStatusViewerLJP activity) {
        super();
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }
    
    public final Object getChild(int groupPosition, int childPosition) {
        return TubeStatusViewerLJP.lineStatuses[groupPosition].get(childPosition);
    }
    
    public final long getChildId(int groupPosition, int childPosition) {
        // Every child reports the same id 0; hasStableIds returns false.
        return 0L;
    }
    
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = inflater.inflate(R.layout.tube_status_list_item_exp, parent, false);
        ((TextView) convertView.findViewById(R.id.reason)).setText(((LineStatus) TubeStatusViewerLJP.lineStatuses[groupPosition].get(childPosition)).details);
        return convertView;
    }
    
    public final int getChildrenCount(int groupPosition) {
        return TubeStatusViewerLJP.lineStatuses[groupPosition].size();
    }
    
    public final Object getGroup(int groupPosition) {
        return TubeStatusViewerLJP.lineStatuses[groupPosition];
    }
    
    public final int getGroupCount() {
        // The group count comes from lineStatuses, so lineNames needs at least as many entries for
        // getGroupView to index.
        return TubeStatusViewerLJP.lineStatuses.length;
    }
    
    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }
    
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = inflater.inflate(R.layout.tube_status_list_item, parent, false);
        TextView name = (TextView) convertView.findViewById(R.id.service);
        name.setText(TubeStatusViewerLJP.lineNames[groupPosition]);
        TextView status = (TextView) convertView.findViewById(R.id.status);
        ImageView alertBut = (ImageView) convertView.findViewById(R.id.alertButton);
        
        // Only the first status decides the row: an empty list, or a first entry with null or
        // empty details, shows the good-service text and hides the alert icon; a first entry with
        // non-empty details shows that entry's status and the icon.
        boolean goodService = TubeStatusViewerLJP.lineStatuses[groupPosition].isEmpty()
                || ((LineStatus) TubeStatusViewerLJP.lineStatuses[groupPosition].get(0)).details == null
                || ((LineStatus) TubeStatusViewerLJP.lineStatuses[groupPosition].get(0)).details.length() == 0;
        if (goodService) {
            status.setText(R.string.text_good_service);
            alertBut.setVisibility(View.GONE);
        }
        else {
            status.setText(((LineStatus) TubeStatusViewerLJP.lineStatuses[groupPosition].get(0)).status);
            alertBut.setVisibility(View.VISIBLE);
        }
        
        // The first three characters key both colour maps; a name shorter than three characters
        // makes substring throw.
        String lineAbbr= TubeStatusViewerLJP.lineNames[groupPosition].substring(0, 3);
        Integer backC = TransportMaps.backgroundColors.get(lineAbbr);
        if(backC!=null){
            convertView.setBackgroundResource(backC);
            // Both maps hold resource ids; a line with a background entry also needs a foreground
            // entry, or intValue fails on null.
            int textColor=activity.getResources().getColor(TransportMaps.foregroundColors.get(lineAbbr).intValue());
            name.setTextColor(textColor);
            status.setTextColor(textColor);
        }
        
        return convertView;
    }
    
    public final boolean hasStableIds() {
        return false;
    }
    
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
