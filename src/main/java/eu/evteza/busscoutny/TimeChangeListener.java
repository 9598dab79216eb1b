/*
 * Callback for time pickers; RouteViewer implements it to open departures at the picked time.
 */
package eu.evteza.busscoutny;

import android.text.format.Time;

interface TimeChangeListener {

  /**
   * requestCode is the value given to configure, letting one listener tell its pickers apart.
   */
  void onTimeChanged(Time time, int requestCode);

}
