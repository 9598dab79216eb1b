package eu.evteza.busscoutny;

import android.text.format.Time;

interface ItineraryListener {

  /**
   * requestCode is the value given to configure, letting one listener tell its pickers apart.
   */
  void onTimeSet2(Time time, int requestCode);

}
