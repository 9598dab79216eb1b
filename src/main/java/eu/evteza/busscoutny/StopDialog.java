/*
 * Dialog for editing the two description texts of one stop. The constructor loads the stop by id
 * and shows its marker, its descriptions and the lines that serve it. It wires the Save and Cancel
 * buttons to a StopEditorClickListener, which writes the texts back using stopId. If the stop
 * cannot be loaded, the dialog cancels itself before any field is filled.
 */
package eu.evteza.busscoutny;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public final class StopDialog extends Dialog {
    /**
     * Read by StopEditorClickListener when saving.
     */
    int stopId;

  public StopDialog(Context context, int stopId) {
    super(context);
    this.stopId = stopId;
    // Requested before setContentView, since Android needs window features set before the content
    // is added.
    requestWindowFeature(Window.FEATURE_LEFT_ICON);
    
    setContentView(R.layout.stop_editor);
    
    Cursor c = null;
    try {
        StopDatabase.getInstance(context.getApplicationContext());
    // Any exception leaves c null and is handled like an unknown stop.
    c = StopDatabase.getStopById(stopId, null);
    } catch (Exception ex) {

    }
    // A null cursor and a cursor with no rows both give the same toast and cancel.
    if (c == null) {
        Toast.makeText(context, R.string.message_unknown, Toast.LENGTH_SHORT).show();
        cancel();
        return;
    } else if (!c.moveToFirst()) {
        c.close();
        Toast.makeText(context, R.string.message_unknown, Toast.LENGTH_SHORT).show();
        cancel();
        return;
    }

    setTitle(R.string.title_stop_editor);
    
		String stopType = c.getString(c.getColumnIndex("Type"));
		String bearing = c.getString(c.getColumnIndex("Bearing"));
		String indicator = c.getString(c.getColumnIndex("Ind"));

    ImageView image = (ImageView) findViewById(R.id.stopImage);
		int markerDrawable = StopOverlayItem.resolveMarker(stopType, bearing, indicator, true);
		image.setImageResource(markerDrawable);
    setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_menu_edit);
    
    EditText field = (EditText) findViewById(R.id.stopDesc1);
    field.setText(c.getString(c.getColumnIndex("Desc1")));
    field = (EditText) findViewById(R.id.stopDesc2);
    field.setText(c.getString(c.getColumnIndex("Desc2")));
    
    // The cursor is closed once the descriptions are copied; the lines come from a second query.
    c.close();
    
    TextView linesView = (TextView) findViewById(R.id.lines);
    StringBuilder linesText = new StringBuilder();
    try {
        StopDatabase.getInstance(context.getApplicationContext());
        c = StopDatabase.getStopLines(stopId);
        if (c.getCount() > 0) {
            linesText.append("Lines ");
            if (c.moveToFirst()) {
                linesText.append(c.getString(0));
            }
            while (c.moveToNext()) {
                linesText.append(", ");
                linesText.append(c.getString(0));
            }
            linesView.setText(linesText);
        }
        c.close();
    } catch (Exception ex) {
    }

    // One listener serves both buttons and tells them apart by view id.
    StopEditorClickListener listener = new StopEditorClickListener(this);
    Button button = (Button) findViewById(R.id.saveButton);
    button.setOnClickListener(listener);
    button = (Button) findViewById(R.id.cancelButton);
    button.setOnClickListener(listener);
  }
}
