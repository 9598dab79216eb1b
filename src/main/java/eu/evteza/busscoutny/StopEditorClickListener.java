/*
 * Handles the stop editor's buttons. Save writes both description fields for the dialog's stopId
 * through StopDatabase and then dismisses, even if the write throws. Any other button cancels
 * without saving.
 */
package eu.evteza.busscoutny;

import android.view.View;
import android.widget.EditText;

final class StopEditorClickListener implements View.OnClickListener {
    final StopDialog editor;

  StopEditorClickListener(StopDialog editor) {
    this.editor = editor;
  }

  @Override
    public final void onClick(View v) {
      int id = v.getId();
      if (id == R.id.saveButton) {
        try {
            StopDatabase.getInstance(editor.getContext().getApplicationContext());
        StopDatabase.updateStopDescriptions(editor.stopId,
            ((EditText) editor.findViewById(R.id.stopDesc1)).getText().toString(),
            ((EditText) editor.findViewById(R.id.stopDesc2)).getText().toString());
        } catch (Exception ex) {

        }
        editor.dismiss();
      } else {
        editor.cancel();
      }
    }
}
