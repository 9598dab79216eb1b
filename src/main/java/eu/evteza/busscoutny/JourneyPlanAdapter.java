/*
 * Builds the list row for each journey in the activity's itineraries list. When the activity's
 * maxServices is positive it uses a detailed layout with times, duration and a strip of per-leg
 * icons; otherwise it uses a compact layout describing one leg's departure and arrival stops.
 * Times show as clock times or, when countdown is preferred, as signed hours:minutes from the
 * activity's nowTime, and turn red within a minute. The row whose journey id matches the
 * activity's itineraryId is highlighted and scrolled to, and its chosen alarm bit is cleared and
 * saved in the background.
 */
package eu.evteza.busscoutny;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

final class JourneyPlanAdapter extends ArrayAdapter
{
	private final LayoutInflater inflater;
	private int layoutId;

	final JourneyPlanViewer activity;

	/**
	 * The items list goes to ArrayAdapter for counting, but getView reads rows from
	 * activity.itineraries by position, so the two must hold the same journeys in the same order.
	 */
	public JourneyPlanAdapter(JourneyPlanViewer parent, Context context, List items)
	{
		super(context, R.layout.journey_plans_item_1, items);
		this.activity = parent;
		this.inflater = LayoutInflater.from(context);
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View journeyContainer = convertView;
		Journey journey = (Journey) this.activity.itineraries.get(position);
		if (this.activity.maxServices > 0)
		{
			this.layoutId = R.layout.journey_plans_item;
		}
		else
		{
			this.layoutId = R.layout.journey_plans_item_1;
		}
		// A recycled view is kept only if its view id equals the layout resource id chosen above;
		// any other view is replaced by a fresh inflation.
		if (journeyContainer == null || journeyContainer.getId() != this.layoutId)
		{
			journeyContainer = this.inflater.inflate(this.layoutId, parent, false);
		}
		if (this.layoutId == R.layout.journey_plans_item)
		{
			TextView startTime = (TextView) journeyContainer.findViewById(R.id.startTime);
			TextView endTime = (TextView) journeyContainer.findViewById(R.id.endTime);
			// Times are shown unless the journey is a single leg whose stopCount is above 97.
			if (journey.legs.size() != 1 || ((JourneyLeg) journey.legs.get(0)).stopCount <= 97)
			{
				long now = this.activity.nowTime.toMillis(false);
				// Minutes until departure, truncated toward zero by integer division: 150 s ahead
				// gives 2, and 90 s past gives -1.
				int departMinutes = Long.valueOf((journey.departTime.toMillis(false) - now) / 60000).intValue();
				startTime.setVisibility(View.VISIBLE);
				endTime.setVisibility(View.VISIBLE);
				try
				{
					// With countdown preferred and departure under 3600 minutes away, the text is
					// a sign followed by hours:minutes of the absolute gap. For example, 75
					// minutes ahead gives -01:15 and 5 minutes past gives +00:05. Past departures
					// always take this branch because they are negative.
					if (this.activity.preferCountdown && departMinutes < 3600)
					{
						String str;
						int displayTime = departMinutes < 0 ? -departMinutes : departMinutes;
						str = "%s%02d:%02d";
						Object[] formatArgs = new Object[3];
						formatArgs[0] = departMinutes < 0 ? "+" : "-";
						formatArgs[1] = Integer.valueOf((displayTime / 60));
						formatArgs[2] = Integer.valueOf((displayTime % 60));
						startTime.setText(String.format(str, formatArgs));
					}
					else
					{
						startTime.setText(journey.departTime.format("%H:%M"));
					}
					endTime.setText(journey.arriveTime.format("%H:%M"));
				}
				catch (Exception e)
				{
					startTime.setText(R.string.text_null_time);
					endTime.setText(R.string.text_null_time);
				}
				// The threshold of 1 minute or less also covers every departure already past, so
				// those stay red.
				if (departMinutes <= 1)
				{
					startTime.setTextColor(this.activity.getResources().getColor(R.color.red));
				}
				else
				{
					startTime.setTextColor(this.activity.getResources().getColor(R.color.black));
				}
				int arriveMinutes = Long.valueOf((journey.arriveTime.toMillis(false) - now) / 60000).intValue();
				if (arriveMinutes <= 1)
				{
					endTime.setTextColor(this.activity.getResources().getColor(R.color.red));
				}
				else
				{
					endTime.setTextColor(this.activity.getResources().getColor(R.color.black));
				}
			}
			else
			{
				startTime.setText(R.string.text_zero_time);
				startTime.setVisibility(View.INVISIBLE);

				endTime.setText(R.string.text_zero_time);
				endTime.setVisibility(View.INVISIBLE);
			}
			TextView duration = (TextView) journeyContainer.findViewById(R.id.duration);
			try
			{
				duration.setText(journey.timeLabel);
			}
			catch (Exception e)
			{
				duration.setText(R.string.text_null_time);
			}
			LinearLayout summary = (LinearLayout) journeyContainer.findViewById(R.id.summary);
			// The leg strip is emptied first because the row view may be recycled from another
			// journey.
			summary.removeAllViews();
			for (JourneyLeg leg : (List<JourneyLeg>) journey.legs)
			{
				View linkView = this.inflater.inflate(R.layout.journey_plans_item_link, summary, false);
				ImageView motImage = (ImageView) linkView.findViewById(R.id.linkIcon);
				// The icon index comes from modeIconMap, keyed by stopCount when it is 97 or more
				// and by the leg mode otherwise.
				motImage.setImageResource(JourneyPlanViewer.modeIconRes[JourneyPlanViewer.modeIconMap.get(leg.stopCount >= 97 ? leg.stopCount : leg.mode)]);
				TextView legLine = (TextView) linkView.findViewById(R.id.linkLine);
				if (leg.stopCount >= 97)
				{
					legLine.setText(String.valueOf(leg.duration));
				}
				else
				{
					// Modes 0, 1 and 3 show no line text, and modes 4 to 7 show only the line
					// name. Mode 2 also takes colours from TransportMaps when the line has a
					// background entry, which requires a matching foreground entry.
					switch (leg.mode)
					{
						case 0:
						case 1:
						case 3:
							break;
						case 2:
							if (TransportMaps.backgroundColors.get(leg.lineName) != null)
							{
								legLine.setBackgroundResource(TransportMaps.backgroundColors.get(leg.lineName).intValue());
								legLine.setTextColor(this.activity.getResources().getColor(TransportMaps.foregroundColors.get(leg.lineName).intValue()));
							}
							legLine.setText(leg.lineName);
							break;
						case 4:
						case 5:
						case 6:
						case 7:
							legLine.setText(leg.lineName);
					}
				}
				summary.addView(linkView);
			}
		}
		else
		{
			// The legs list must be non-empty. The branch below swaps to the second leg only when
			// the first has stopCount 97 or more, and the condition guarantees more than one leg
			// in that case, so get(1) exists.
			JourneyLeg leg = (JourneyLeg) journey.legs.get(0);
			TextView mainText = (TextView) journeyContainer.findViewById(R.id.startText);
			TextView bottomText = (TextView) journeyContainer.findViewById(R.id.endText);
			ImageView icon = (ImageView) journeyContainer.findViewById(R.id.motImage);
			TextView label = (TextView) journeyContainer.findViewById(R.id.lineAbbr);
			if (journey.legs.size() != 1 || leg.stopCount < 97)
			{
				long now = this.activity.nowTime.toMillis(false);
				if (leg.stopCount >= 97)
				{
					leg = (JourneyLeg) journey.legs.get(1);
				}
				// The red threshold and the countdown cutoff use the whole journey's departure
				// time, but the countdown text is measured from the chosen leg's fromTime.
				int departMinutes = Long.valueOf((journey.departTime.toMillis(false) - now) / 60000).intValue();
				mainText.setVisibility(View.VISIBLE);
				bottomText.setVisibility(View.VISIBLE);
				try
				{
					String timeOrLabel;
					if (this.activity.preferCountdown && departMinutes < 3600)
					{
						int displayTime2 = Long.valueOf((leg.fromTime.toMillis(false) - now) / 60000).intValue();
						int absTime = displayTime2 < 0 ? -displayTime2 : displayTime2;
						timeOrLabel = String.format("%s%02d:%02d", new Object[]{displayTime2 < 0 ? "+" : "-", Integer.valueOf((absTime / 60)), Integer.valueOf((absTime % 60))});
					}
					else
					{
						timeOrLabel = leg.fromTime.format("%H:%M");
					}
					mainText.setText(String.format(this.activity.getResources().getString(R.string.text_dep_from), new Object[]{timeOrLabel, leg.fromStop.getTitle()}));
					bottomText.setText(String.format(this.activity.getResources().getString(R.string.text_arr_at), new Object[]{leg.toTime.format("%H:%M"), leg.toStop.getTitle()}));
				}
				catch (Exception e)
				{
					mainText.setText(R.string.text_null_time);
					bottomText.setText(R.string.text_null_time);
				}
				if (departMinutes <= 1)
				{
					mainText.setTextColor(this.activity.getResources().getColor(R.color.red));
				}
				else
				{
					mainText.setTextColor(this.activity.getResources().getColor(R.color.black));
				}
				int arriveMinutes = Long.valueOf((journey.arriveTime.toMillis(false) - now) / 60000).intValue();
				if (arriveMinutes <= 1)
				{
					bottomText.setTextColor(this.activity.getResources().getColor(R.color.red));
				}
				else
				{
					bottomText.setTextColor(this.activity.getResources().getColor(R.color.black));
				}
				// Mode 2 lines listed in RouteMaps.nyRouteMarkers show that marker as the icon
				// with an empty label, instead of the mode icon and line text.
				if (leg.mode == 2 && RouteMaps.nyRouteMarkers.containsKey(leg.lineName))
				{
					icon.setImageResource(RouteMaps.nyRouteMarkers.get(leg.lineName).intValue());
					label.setText("");
				}
				else
				{
					icon.setImageResource(JourneyPlanViewer.modeIconRes[JourneyPlanViewer.modeIconMap.get(leg.stopCount >= 97 ? leg.stopCount : leg.mode)]);
					if (leg.stopCount >= 97)
					{
						label.setText(String.valueOf(leg.duration));
					}
					else
					{
						switch (leg.mode)
						{
							case 0:
							case 1:
							case 3:
								break;
							case 2:
								if (TransportMaps.backgroundColors.get(leg.lineName) != null)
								{
									label.setBackgroundResource(TransportMaps.backgroundColors.get(leg.lineName).intValue());
									label.setTextColor(this.activity.getResources().getColor(TransportMaps.foregroundColors.get(leg.lineName).intValue()));
								}
								label.setText(leg.lineName);
								break;
							case 4:
							case 5:
							case 6:
							case 7:
								label.setText(leg.lineName);
						}
					}
				}
			}
			else
			{
				mainText.setText(R.string.text_zero_time);
				mainText.setVisibility(View.INVISIBLE);
				bottomText.setText(R.string.text_zero_time);
				bottomText.setVisibility(View.INVISIBLE);
			}
		}
		// Scrolling is posted to the list so it runs after the current layout pass, and parent
		// must be a ListView for the cast in ScrollToPositionRunnable.
		if (journey.journeyId == this.activity.itineraryId)
		{
			parent.post(new ScrollToPositionRunnable(this, parent, position));
			journeyContainer.setBackgroundColor(Color.CYAN);
			// alarmChoice selects one bit of the alarm mask. If that bit is set, it is cleared and
			// the mask is saved off the UI thread; for example, choice 1 with mask 0b11 leaves
			// 0b01.
			long savedOption = 1L << this.activity.alarmChoice;
			if ((journey.lastUpdate & savedOption) > 0)
			{
				journey.lastUpdate =~ savedOption & journey.lastUpdate;
				new SaveItineraryTask(this, journey).execute(new Object[0]);
			}
		}
		else
		{
			journeyContainer.setBackgroundColor(Color.TRANSPARENT);
		}
		// The indicator follows the mask after any clearing above.
		View indicator = journeyContainer.findViewById(R.id.alarmIndicator);
		if (journey.lastUpdate > 0)
		{
			indicator.setVisibility(View.VISIBLE);
		}
		else
		{
			indicator.setVisibility(View.GONE);
		}
		journeyContainer.invalidate();
		return journeyContainer;
	}
}
