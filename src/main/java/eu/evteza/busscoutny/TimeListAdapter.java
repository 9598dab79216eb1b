/*
 * Gives the picker lists a row count from one array and row text from another, cycling the labels
 * so long lists repeat them.
 */
package eu.evteza.busscoutny;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

final class TimeListAdapter extends ArrayAdapter<String> {
    final JourneyTimePickerDialog picker;
  private final String[] labels;
  private final LayoutInflater inflater;
  protected final int labelCount;
  protected final int startOffset;

  public TimeListAdapter(JourneyTimePickerDialog picker, Context context, String[] strings, String[] labs) {
    super(context, R.layout.tmu_time_picker_item, strings);
		this.picker = picker;
    inflater = LayoutInflater.from(context);
    labels = labs;
    labelCount = labs.length;
    // This is the start of the middle whole block of labels: hours 24 * ((120 / 24) / 2) = 48,
    // minutes 12 * (10 / 2) = 60, dates 20 * (1 / 2) = 0.
    startOffset = labels.length * ((strings.length / labelCount) / 2);
  }

  @Override
  public final View getView(int position, View view, ViewGroup parent) {
    if (view == null) {
			view = inflater.inflate(R.layout.tmu_time_picker_item,
            parent, false);
    }
    // Row 50 of the hour list shows label 50 % 24 = 2.
    position = position % labelCount;
    TextView tv = (TextView) view.findViewById(R.id.timeview);
    tv.setText(labels[position]);

    return view;
  }
}
