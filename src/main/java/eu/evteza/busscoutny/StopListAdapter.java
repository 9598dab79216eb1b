/*
 * Binds rows of a stop cursor to list items that show a marker and up to three text lines. newView
 * inflates the item and sets its height from the theme. bindView uses the stop type to pick which
 * cursor columns fill the lines. For other stops with an empty Lines value, the lines that serve
 * the stop are looked up row by row in StopDatabase while binding.
 */
package eu.evteza.busscoutny;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class StopListAdapter extends CursorAdapter {
    final StopListViewer viewer;
  private final LayoutInflater inflater;
  private int layoutId;

  public StopListAdapter(StopListViewer viewer, Context context) {
    // Starts without a cursor, so the list stays empty until one is supplied.
    super(context, null);
		this.viewer = viewer;
    this.inflater = LayoutInflater.from(context);
    layoutId = R.layout.stop_list_item;
  }

  @Override
    public final void bindView(View view, Context context, Cursor c) {
    ImageView image = (ImageView) view.findViewById(R.id.stopImage);

		String stopType = c.getString(c.getColumnIndex("Type"));
		String bearing = c.getString(c.getColumnIndex("Bearing"));
		String indicator = c.getString(c.getColumnIndex("Ind"));
		String lines = c.getString(c.getColumnIndex("Lines"));

		int markerDrawable = StopOverlayItem.resolveMarker(stopType, bearing, indicator, true);
		image.setImageResource(markerDrawable);
    TextView line1 = (TextView) view.findViewById(R.id.stopDesc1);
    TextView line2 = (TextView) view.findViewById(R.id.stopDesc2);
    TextView line3 = (TextView) view.findViewById(R.id.lines);
    // These types show Desc1, then the Lines column as the second line, and nothing on the third.
    if ("GUGD".equals(stopType) || "MUG".equals(stopType)) {
      line1.setText(c.getString(c.getColumnIndex("Desc1")));
      line2.setText(c.getString(c.getColumnIndex("Lines")));
      line3.setText("");
    } else if ("UGD".equals(stopType)) {
      line1.setText(c.getString(c.getColumnIndex("Desc2")));
      line2.setText(c.getString(c.getColumnIndex("Desc1")) + " services");
      line3.setText("");
		} else if ("GRLS".equals(stopType)) {
      line1.setText(c.getString(c.getColumnIndex("Desc1")));
      line2.setText(c.getString(c.getColumnIndex("Desc2")));
      line3.setText("");
    } else {
      line1.setText(c.getString(c.getColumnIndex("Desc1")));
      line2.setText(c.getString(c.getColumnIndex("Desc2")));

      // Column 0 holds the stop id passed to getStopLines.
      int stopId = c.getInt(0);

      StringBuilder linesText = new StringBuilder();
      // A non-empty Lines column is used as it is; otherwise lines are queried and joined with ",
      // ", and any failure leaves the third line empty.
      if ((lines != null) && (lines.length() > 0)) {
          linesText.append(lines);
      } else {
          try {
              StopDatabase.getInstance(viewer.getApplicationContext());
          Cursor d = StopDatabase.getStopLines(stopId);
			  if (d.getCount() > 0) {
				  if (d.moveToFirst()) {
					  linesText.append(d.getString(0));
				  }
				  while (d.moveToNext()) {
					  linesText.append(", ");
					  linesText.append(d.getString(0));
				  }
			  }
          d.close();
          } catch (Exception ex) {
          }
      }
      line3.setText(linesText);
    }
	}

  @Override
  public final View newView(Context context, Cursor cursor, ViewGroup parent) {
    View v = inflater.inflate(layoutId, parent, false);

    Resources resources = viewer.getResources();
    TypedValue value = new TypedValue();
    int[] attrs = new int[] {R.attr.stopListItemHeight};
    // Reads the theme's stopListItemHeight; if it is unset, normal_height is the fallback.
    TypedArray a = context.obtainStyledAttributes(value.data, attrs);
    int minHeight = a.getDimensionPixelSize(0, resources.getDimensionPixelSize(R.dimen.normal_height));
    ViewGroup itemView = (ViewGroup) v.findViewById(R.id.stopListItem);
    ViewGroup.LayoutParams params = itemView.getLayoutParams();
    // Fixes the row height to that size for every new item.
    params.height = minHeight;
    itemView.setLayoutParams(params);

    return v;
  }
}
