/*
 * Binds rows of a stop cursor to the stop_child_list_item layout: a marker image from
 * StopOverlayItem.resolveMarker, a name line and a second line chosen by stop type. Rows read the
 * columns Type, Bearing, Ind, Lines, Desc1 and Desc2, plus the stop id in column 0. For ordinary
 * types with an empty Lines value, the line list is fetched from StopDatabase and joined with ",
 * ".
 */
package eu.evteza.busscoutny;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public final class StopCursorAdapter extends CursorAdapter {

	private final LayoutInflater inflater;
	private int itemLayout;

	public final void bindView(View view, Context context, Cursor cursor) {
		final ImageView imageView = (ImageView)view.findViewById(R.id.stopImage);
		final String type = cursor.getString(cursor.getColumnIndex("Type"));
		//bearing/indicator
		final String bearing= cursor.getString(cursor.getColumnIndex("Bearing"));
		final String indicator= cursor.getString(cursor.getColumnIndex("Ind"));
		final String lines= cursor.getString(cursor.getColumnIndex("Lines"));
		// showBearing is false, so yellow-stop types prefer the indicator marker and use the
		// bearing marker only when no indicator marker matches.
		imageView.setImageResource(StopOverlayItem.resolveMarker(type, bearing, indicator, false));
		final TextView stopName = (TextView)view.findViewById(R.id.stopDesc1);
		final TextView stopDesc2 = (TextView)view.findViewById(R.id.lines);
		// GUGD and MUG show Desc2 and Lines; UGD shows Desc2 and Desc1 followed by " services";
		// every other type shows Desc1 and a line list.
		if (!"GUGD".equals(type) && !"MUG".equals(type)) {
			if ("UGD".equals(type)) {
				stopName.setText(cursor.getString(cursor.getColumnIndex("Desc2")));
				stopDesc2.setText(cursor.getString(cursor.getColumnIndex("Desc1"))+" services");
			}
			else {
				stopName.setText(cursor.getString(cursor.getColumnIndex("Desc1")));
				// Column 0 is taken as the stop id for the line lookup.
				final int id = cursor.getInt(0);
				final StringBuilder sb = new StringBuilder();
				if (lines!=null && lines.length()>0) {
					sb.append(lines);
				}
				else {
					try {
						// The returned instance is discarded; getStopLines is then called
						// statically.
						StopDatabase.getInstance(context.getApplicationContext());
						final Cursor c = StopDatabase.getStopLines(id);
						// Rows "12" and "34" give "12, 34"; an empty cursor leaves the text empty.
						if (c.getCount()>0) {
							if (c.moveToFirst()) {
								sb.append(c.getString(0));
							}
							while (c.moveToNext()) {
								sb.append(", ");
								sb.append(c.getString(0));
							}
						}
						c.close();
					}
					catch (Exception e) {

					}
				}
				// If the lookup throws, the exception is dropped and whatever was already appended
				// is shown.
				stopDesc2.setText(sb);
			}
		}
		else {
			stopName.setText(cursor.getString(cursor.getColumnIndex("Desc2")));
			stopDesc2.setText(cursor.getString(cursor.getColumnIndex("Lines")));
		}
	}

	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		// attachToRoot is false, so the adapter returns the view and the list attaches it.
		return inflater.inflate(itemLayout, parent, false);
	}

	public StopCursorAdapter(Context context, Cursor c) {
		super(context, c);
		inflater = LayoutInflater.from(context);
		itemLayout = R.layout.stop_child_list_item;
	}
}
