/*
 * Lets the user choose a day, an hour and a five-minute step from three scrolling lists, and hands
 * the result back through TimeChangeListener. After construction, configure must run before show:
 * it sets the callback and request code, computes dayStartMillis and the starting rows, and fills
 * the shared date labels. onStart attaches this dialog as listener to all lists and arrow buttons
 * and scrolls each list into place; onStop detaches them. Arrow clicks and the snap at the end of
 * a scroll both rewrite the shared time and the title, which TimePickerOkListener reads when Set
 * is pressed.
 */
package eu.evteza.busscoutny;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

/**
 * Time picker with lists for day, hour and minute. Hour and minute lists repeat their labels so
 * they appear to wrap around. Scrolling snaps to whole rows, and the chosen Time goes to an
 * TimeChangeListener.
 */
public final class JourneyTimePickerDialog extends AlertDialog
  implements View.OnClickListener, AbsListView.OnScrollListener,
    AdapterView.OnItemClickListener {

  /**
   * Only its length is used by the hour and minute adapters: 120 rows, which is five rounds of the
   * 24 hour labels or ten of the 12 minute labels, so the centred start rows leave room to scroll
   * either way.
   */
  static final String[] repeatedValues = new String[120];
  /**
   * One row per day starting at dayStartMillis; the array is static, shared by all instances and
   * overwritten by each configure call.
   */
  static final String[] dateLabels = new String[20];
  static final String[] hourLabels = {
    "00", "01", "02", "03", "04", "05", "06", "07", "08",
      "09", "10", "11", "12" , "13", "14", "15", "16", "17", "18",
      "19", "20", "21", "22", "23"};
  static final String[] minuteLabels = {
    "00", "05", "10", "15", "20", "25", "30", "35", "40",
      "45", "50", "55"};

  ListView dateList;
  ImageButton earlierDate;
  ImageButton laterDate;
  ListView hourList;
  ImageButton earlierHour;
  ImageButton laterHour;
  ListView minList;
  ImageButton earlierMin;
  ImageButton laterMin;

  /** Number of list items shown before the selected one. */
  private int visibleItems = 2;
  /** Calculated start time of current set. */
  long dayStartMillis;
  /** Selected date, hour and minutes. */
  Time time;

  /**
   * Rows handed to setSelectionFromTop in onStart; configure sets each as the first visible row,
   * visibleItems rows above the selected one.
   */
  int dateIndex;
  int hourIndex;
  int minuteIndex;
  /**
   * Matches the five-minute spacing of minuteLabels; minute values are rounded down to it.
   */
  int minuteStep = 5;
  TimeChangeListener callback;
  /**
   * Returned unchanged with the time so the callback can tell which request the result belongs to.
   */
  int requestCode;

  public JourneyTimePickerDialog(Context context) {
    super(context);
    LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.tmu_time_picker,
          (ViewGroup) getCurrentFocus());

    dateList = (ListView) layout.findViewById(R.id.dateList);
    // The date list gets dateLabels as both rows and labels, so it has 20 rows and no repeats; its
    // text appears only after configure fills the array.
    TimeListAdapter dateAdapter = new TimeListAdapter(this,
          context, dateLabels, dateLabels);
    dateList.setAdapter(dateAdapter);
    earlierDate = (ImageButton) layout.findViewById(R.id.earlierDate);
    laterDate = (ImageButton) layout.findViewById(R.id.laterDate);

    hourList = (ListView) layout.findViewById(R.id.hourList);
    hourList.setAdapter(new TimeListAdapter(this, context, repeatedValues, hourLabels));
    earlierHour = (ImageButton) layout.findViewById(R.id.earlierHour);
    laterHour = (ImageButton) layout.findViewById(R.id.laterHour);

    minList = (ListView) layout.findViewById(R.id.minList);
    minList.setAdapter(new TimeListAdapter(this, context, repeatedValues, minuteLabels));
    earlierMin = (ImageButton) layout.findViewById(R.id.earlierMin);
    laterMin = (ImageButton) layout.findViewById(R.id.laterMin);

    setTitle("HH:MM");
    setView(layout);

    Resources resources = context.getResources();

    setButton(BUTTON_POSITIVE,
      "Set", new TimePickerOkListener(this));
    // A null listener still closes the dialog, because AlertDialog buttons dismiss it after any
    // listener runs.
    setButton(BUTTON_NEGATIVE, resources.getString(R.string.option_cancel), (DialogInterface.OnClickListener)null);
  }

  protected final void configure(Context context, Time dateTime, TimeChangeListener l, int requestCode) {
    callback = l;
    this.requestCode = requestCode;
    // In landscape one row is shown above the selected row, otherwise two; every index below
    // depends on this value.
    visibleItems = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 2);
    Time now = new Time();
    now.setToNow();
    time = new Time();
    time.set(dateTime);
    // Times in the past are replaced by the current time.
    if (time.before(now)) {
      time.setToNow();
    }

    // Rounds down to the list's step, e.g. 14:37 becomes 14:35.
    time.minute = (time.minute / minuteStep) * minuteStep;
    // This is the local midnight visibleItems days before today.
    now.monthDay -= visibleItems; // there is this many days before current
    now.hour = now.minute = now.second = 0; // rounded into 00:00 time
    now.normalize(true);
    dayStartMillis = now.toMillis(true);

    TimeListAdapter dateAdapter = (TimeListAdapter) dateList.getAdapter();
    TimeListAdapter hourAdapter = (TimeListAdapter) hourList.getAdapter();
    TimeListAdapter minAdapter = (TimeListAdapter) minList.getAdapter();
    // Example in portrait with a time today at 14:35: the difference from dayStartMillis is two
    // days plus 14:35, dividing gives 2, and with startOffset 0 dateIndex is 2 - 2 = 0, so today
    // sits two rows below the top.
    dateIndex = dateAdapter.startOffset + (int) (time.toMillis(true) 
          - dayStartMillis) / 86400000 - visibleItems;
    // With startOffset 48 the hour row is 48 + 14 - 2 = 60 (label 12), two rows above label 14;
    // minutes give 60 + 7 - 2 = 65, two rows above label 35.
    hourIndex = hourAdapter.startOffset + time.hour - visibleItems;
    minuteIndex = minAdapter.startOffset + (time.minute / minuteStep) - visibleItems;

    setTitle(time.format("%A %d %b, %H:%M"));

    Time scanner = new Time();
    scanner.set(dayStartMillis);
    scanner.normalize(true);
    // Each label is made by advancing one day and normalising, so month and year ends roll over.
    for (int i = 0; i < dateLabels.length; i++) {
      dateLabels[i] = scanner.format("%a %d/%m");
      scanner.monthDay++;
      scanner.normalize(true);
    }
  }

  @Override
  public final void onStart() {
    super.onStart();
    // Listeners are attached here and removed in onStop, so no list or button callbacks reach the
    // dialog while it is stopped.
    dateList.setOnItemClickListener(this);
    dateList.setOnScrollListener(this);
    earlierDate.setOnClickListener(this);
    laterDate.setOnClickListener(this);

    hourList.setOnItemClickListener(this);
    hourList.setOnScrollListener(this);
    earlierHour.setOnClickListener(this);
    laterHour.setOnClickListener(this);

    minList.setOnItemClickListener(this);
    minList.setOnScrollListener(this);
    earlierMin.setOnClickListener(this);
    laterMin.setOnClickListener(this);

    // Scrolls each list so its stored index is the first visible row.
    dateList.setSelectionFromTop(dateIndex, 0);
    hourList.setSelectionFromTop(hourIndex, 0);
    minList.setSelectionFromTop(minuteIndex, 0);
  }

  @Override
  public final void onStop() {
    super.onStop();
    dateList.setOnItemClickListener(null);
    dateList.setOnScrollListener(null);
    earlierDate.setOnClickListener(null);
    laterDate.setOnClickListener(null);

    hourList.setOnItemClickListener(null);
    hourList.setOnScrollListener(null);
    earlierHour.setOnClickListener(null);
    laterHour.setOnClickListener(null);

    minList.setOnItemClickListener(null);
    minList.setOnScrollListener(null);
    earlierMin.setOnClickListener(null);
    laterMin.setOnClickListener(null);
  }

  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id) {
    // Selection is taken from the scroll position in onScrollStateChanged instead.
  }

  @Override
  public final void onClick(View v) {
    int id = v.getId();
    int noOfItems;
    if (id == R.id.earlierDate) {
      noOfItems = ((TimeListAdapter) dateList.getAdapter()).labelCount;
      // The first row is the earliest; the list does not wrap.
      dateIndex = Math.max(dateList.getFirstVisiblePosition() - 1, 0) % noOfItems;
      dateList.setSelectionFromTop(dateIndex, 0);
      // The new time is the start day plus (index + visibleItems) days, keeping the current
      // time of day.
      long timeMillis = 86400000 * (dateIndex + visibleItems) +
        dayStartMillis + ((time.toMillis(true) - dayStartMillis) % 86400000); // 86400000 == one day in millis
      time.set(timeMillis);
    } else if (id == R.id.laterDate) {
      noOfItems = ((TimeListAdapter) dateList.getAdapter()).labelCount;
      // Moving past the last of the 20 days wraps back to row 0 through the modulo.
      dateIndex = (dateList.getFirstVisiblePosition() + 1) % noOfItems;
      dateList.setSelectionFromTop(dateIndex, 0);
      long timeMillis = 86400000 * (dateIndex + visibleItems) +
        dayStartMillis + ((time.toMillis(true) - dayStartMillis) % 86400000); // 86400000 == one day in millis
      time.set(timeMillis);

    } else if (id == R.id.earlierHour) {
      noOfItems = ((TimeListAdapter) hourList.getAdapter()).labelCount;
      // Works on label indices: the first visible row is reduced modulo 24, and the list moves to
      // that label in the block starting at row 48, which 2 * 120 / 5 gives.
      hourIndex = (hourList.getFirstVisiblePosition() - 1) % noOfItems;
      hourList.setSelectionFromTop(hourIndex + 2 * repeatedValues.length / 5, 0);
      // The selected hour is visibleItems rows below the first visible one, e.g. first label 13 in
      // portrait gives hour 15.
      time.hour = (hourIndex + visibleItems) % noOfItems;
    } else if (id == R.id.laterHour) {
      noOfItems = ((TimeListAdapter) hourList.getAdapter()).labelCount;
      hourIndex = (hourList.getFirstVisiblePosition() + 1) % noOfItems;
      hourList.setSelectionFromTop(hourIndex + 2 * repeatedValues.length / 5, 0);
      time.hour = (hourIndex + visibleItems) % noOfItems;

    } else if (id == R.id.earlierMin) {
      noOfItems = ((TimeListAdapter) minList.getAdapter()).labelCount;
      minuteIndex = (minList.getFirstVisiblePosition() - 1) % noOfItems;
      // Row 48 also starts a block of the 12 minute labels, since 48 is a multiple of 12, so the
      // same offset serves this list.
      minList.setSelectionFromTop(minuteIndex + 2 * repeatedValues.length / 5, 0);
      // The label index times the step gives minutes, e.g. first label 5 in portrait gives (5 + 2)
      // * 5 = 35.
      time.minute = ((minuteIndex + visibleItems) % noOfItems) * minuteStep;
    } else if (id == R.id.laterMin) {
      noOfItems = ((TimeListAdapter) minList.getAdapter()).labelCount;
      minuteIndex = (minList.getFirstVisiblePosition() + 1) % noOfItems;
      minList.setSelectionFromTop(minuteIndex + 2 * repeatedValues.length / 5, 0);
      time.minute = ((minuteIndex + visibleItems) % noOfItems) * minuteStep;
    }
    setTitle(time.format("%A %d %b, %H:%M"));
  }

  @Override
  public final void onScroll(AbsListView view, int startIndex, int visible, int total) {
     // Use onScrollStateChanged instead to be notified when scrolling has finished.
  }

  @Override
  public final void onScrollStateChanged(AbsListView view, int state) {
    // Snapping runs only once the list has stopped, so it never interrupts a fling.
    if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
      if (view.getChildCount() > 0) {
        View baseView = view.getChildAt(0);
        int startPos = ((ListView) view).getFirstVisiblePosition();
        int top = baseView.getTop();
        int bottom = baseView.getBottom();
        TimeListAdapter adapter = (TimeListAdapter) view.getAdapter();
        int noOfItems = adapter.labelCount;
        int startOffset = adapter.startOffset;

        int newTop = 0;
        // Keeps the partly hidden top row when at least half of it shows: bottom >= -top means no
        // more than half its height is above the list edge. Otherwise the next row becomes the
        // top.
        if (((top <= 0) && (bottom >= -top))
            || (view.getChildCount() == startPos)) {
          // top item is nearest, make that the new top.
          newTop  = (startPos + visibleItems) % noOfItems;
        } else {
          // bottom item is nearest, make that the new top.
          newTop = (startPos + visibleItems + 1) % noOfItems;
        }
        // Snap the list to the chosen item.
        ((ListView) view).setSelectionFromTop(newTop + startOffset - visibleItems, 0);

        // update global indices
        int viewId = view.getId();
        if (viewId == R.id.dateList) {
          dateIndex = newTop - visibleItems;
          // Keeps the time of day and moves the date to newTop days after dayStartMillis, the day
          // of the selected row.
          long timeMillis = 86400000 * (newTop) +
             ((time.toMillis(true) - dayStartMillis) % 86400000) // 86400000 == one day in millis
             + dayStartMillis;
          time.set(timeMillis);
        } else if (viewId == R.id.hourList) {
          hourIndex = newTop - visibleItems;
          // For hours the label index is the value itself; for minutes it is the value divided by
          // minuteStep.
          time.hour = newTop;
        } else if (viewId == R.id.minList) {
          minuteIndex = newTop - visibleItems;
          time.minute = newTop * minuteStep;
        }
        setTitle(time.format("%A %d %b, %H:%M"));
      }
    }
  }
}
