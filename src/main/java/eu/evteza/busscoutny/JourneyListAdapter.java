/*
 * Fills saved-journey rows from a cursor, looking columns up by name. Each row shows an origin, a
 * destination, and a line that joins an arrive or depart label with a date and a short time. The
 * adapter starts with no cursor, so one has to be supplied before rows appear.
 */
package eu.evteza.busscoutny;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public final class JourneyListAdapter extends CursorAdapter
{
    private final LayoutInflater inflater;
    private DateFormat dateFormat;
    private DateFormat timeFormat;
    private Resources resources;

    public JourneyListAdapter(Context context)
    {
        super(context, null);
        this.inflater = LayoutInflater.from(context);
        // Both formatters are created once, in the default locale's medium date and short time
        // styles.
        this.dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        this.timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        this.resources = context.getResources();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public final void bindView(View view, Context context, Cursor c)
    {
        ((TextView)view.findViewById(R.id.fromDesc1)).setText(c.getString(c.getColumnIndex("fDesc1")));
        // An even jOp selects the arrive label and an odd one the depart label. For example, 3
        // gives the depart label.
        final int operation = c.getInt(c.getColumnIndex("jOp"));

        TextView text = (TextView)view.findViewById(R.id.deptime);
        final Calendar cal = Calendar.getInstance();
        // jDT holds epoch milliseconds, shown in the default time zone.
        cal.setTimeInMillis(c.getLong(c.getColumnIndex("jDT")));
        final Date datetime = cal.getTime();

        text.setText(String.format("%s %s at %s",
            resources.getString(operation % 2 == 0 ? R.string.text_to_arrive : R.string.text_to_depart),
            dateFormat.format(datetime), timeFormat.format(datetime)));

        ((TextView)view.findViewById(R.id.toDesc1)).setText(c.getString(c.getColumnIndex("tDesc1")));
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public final View newView(Context context, Cursor c, ViewGroup parent)
    {
        return inflater.inflate(R.layout.journey_list_item, parent, false);
    }
}
