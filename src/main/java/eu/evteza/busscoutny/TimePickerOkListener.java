/*
 * Passes the picker's chosen time and request code to its callback when Set is pressed; configure
 * must have supplied the callback first.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;

final class TimePickerOkListener implements DialogInterface.OnClickListener {
    final JourneyTimePickerDialog picker;

  TimePickerOkListener(JourneyTimePickerDialog picker) {
		this.picker = picker;
	}

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    picker.callback.onTimeChanged(picker.time, picker.requestCode);
  }
}
