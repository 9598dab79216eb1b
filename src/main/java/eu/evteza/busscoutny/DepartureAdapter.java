/*
 * Binds Departure objects to rows of one rail layout, reusing a recycled row when one is given.
 * Several views are driven by the platform code: its first character picks the colour and the rest
 * is the platform number. The status code picks the comment text. Lateness is the gap between
 * expected and scheduled time in whole minutes.
 */
package eu.evteza.busscoutny;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

final class DepartureAdapter extends ArrayAdapter {

    final DeparturesListViewer viewer;

	private final LayoutInflater inflater;

	public DepartureAdapter(DeparturesListViewer departuresListViewer, Context context, List list) {
		// Every row, bus or rail, is inflated from the rail layout resource.
		super(context, R.layout.departure_detail_layout_rail, list);
        this.viewer = departuresListViewer;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public final View getView(final int position, final View view, ViewGroup viewgroup) {
        View row;
        if (view != null) {
            row = view;
        } else {
        	row = inflater.inflate(R.layout.departure_detail_layout_rail, viewgroup, false);
        }
        final Departure dep = (Departure) getItem(position);
    	TextView platform = (TextView)row.findViewById(R.id.departure_platform);
    	// "C3" shows as "Pl. 3". A code of one character or less has no number and shows a blank.
    	if(dep.platform != null && dep.platform.length()>1)
    		platform.setText("Pl. "+dep.platform.substring(1));
    	else
    		platform.setText(" ");
    	// first character of the platform code marks cancellations
    	final char cancelled = (dep.platform != null && dep.platform.length() > 0) ? dep.platform.charAt(0) : ' ';
    	// 'X' is red and 'C' black. Anything else, including a missing code, is grey.
    	if(cancelled == 'X') {
    		platform.setTextColor(viewer.getResources().getColor(R.color.red));
    	} else if (cancelled == 'C') {
    		platform.setTextColor(viewer.getResources().getColor(R.color.black));
    	} else { 
    		platform.setTextColor(viewer.getResources().getColor(R.color.greyc));
    	}
    	TextView operator = (TextView)row.findViewById(R.id.departure_operator);
    	// The " - operator" suffix appears only when showOperator is false. When it is true the
    	// view is emptied.
    	operator.setText(viewer.showOperator ? "" : " - "+dep.operator);
    	((TextView)row.findViewById(R.id.departure_dest))  .setText(dep.destination);
        TextView expected = (TextView)row.findViewById(R.id.departure_expected);
        TextView comment  = (TextView)row.findViewById(R.id.departure_comment);
        TextView scheduled= (TextView)row.findViewById(R.id.departure_sched);
    	int lateNess=0;
    	if(dep.expectedTime != null) {
        	 // Integer division truncates toward zero. Expected 10:07:30 against scheduled
        	 // 10:00:00 gives 450000 ms / 60000 = 7, and an early departure gives a negative
        	 // value.
        	 lateNess = Long.valueOf((dep.expectedTime.toMillis(false) - dep.scheduledTime.toMillis(false)) / 60000).intValue();
        	 // Statuses not listed set neither view here, so a recycled row keeps that view's
        	 // earlier text for it.
        	 switch(dep.status) {
        	 case -9:
        		 expected.setText("??:??");
    			 comment.setText("no report");
    			 break;
        	 case -1:
    			 expected.setText("");
    			 comment.setText("cancelled");
    			 break;
        	 case 0:
    			 expected.setText("");
    			 comment.setText("on time"); 
    			 break; 
        	 case 1:
        	 case 2:
        		  // Statuses 1 and 2 show an expected time only when the service is at least a
        		  // minute late.
        		  if(lateNess > 0) {
                      expected.setText("exp. "+dep.expectedTime.format("%H:%M"));
              		  comment.setText(lateNess+" m late");
        		  } else {
            		  comment.setText("on time"); 
        		  }
     			 break; 
        	 case 3:
                 expected.setText("arr. "+dep.expectedTime.format("%H:%M"));
     			 comment.setText("at platform");
     			 break; 
        	 case 4:
                 expected.setText("dep. "+dep.expectedTime.format("%H:%M"));
     			 comment.setText("departed");
     			 break; 
        	 case 9:
        		 expected.setText("");
     			 comment.setText("cancelled");
     			 break;
        	 }
        } else {
        	expected.setText("--:--"); 
        	comment.setText("No Report");
        }
    	
        scheduled.setText(dep.scheduledTime.format("%H:%M"));
        // Runs after every branch. Unless lateness is positive, any expected text set above is
        // cleared and turned black. An on-time status 3, for example, ends with no arrival time
        // shown.
        if(lateNess > 0){
            expected.setTextColor(viewer.getResources().getColor(R.color.red));
        } else {
        	expected.setText("");
        	expected.setTextColor(viewer.getResources().getColor(R.color.black));
        }
        return row;
	}
}
