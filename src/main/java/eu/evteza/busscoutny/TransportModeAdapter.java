package eu.evteza.busscoutny;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * A <code>TransportModeAdapter</code> is a simple adapter that fills out a list item
 * in a journey planner option menu, looking up its rendering information and setting its
 * checkbox checked-attribute based on values supplied to its constructor. Its list
 * of modes to display is also supplied by a constructor argument.
 */
public final class TransportModeAdapter extends ArrayAdapter{

	/**
	 * The modes to display; the position of each row selects the entry to show.
	 */
	List items;
	
	/**
	 * Bit flags of the selected modes; a row is checked when its mode's flag is set.
	 */
	int modeFlags;

	private final LayoutInflater inflater;
	
	/**
	 * items must hold ModeInfo objects; getView casts each entry.
	 */
	public TransportModeAdapter(Context context, List items, int modeFlags) {
		super(context, R.layout.journey_option_item, items);
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.modeFlags = modeFlags;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; label, icon and check state are all set each time so nothing
		// carries over from the previous row.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.journey_option_item, parent, false);
		}
		ModeInfo mInfo = (ModeInfo) items.get(position);
		TextView label = (TextView) convertView.findViewById(R.id.mode_text);
		label.setText(mInfo.label);
		ImageView icon = (ImageView) convertView.findViewById(R.id.mode_icon);
		icon.setImageResource(mInfo.icon);
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.mode_check_box);
		// Checked when any bit of the mode's flag is in modeFlags: flag 4 with modeFlags 6 is
		// checked, with modeFlags 3 it is not.
		cb.setChecked((mInfo.flag & modeFlags) > 0);
		return convertView;
	}
}
