/*
 * On any button of the location search dialog, cancels any running search task and stops location
 * updates. It then drops the viewer's progress dialog reference and removes the dialog. All of
 * this is skipped once the viewer is finishing.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;

final class CancelLocationSearchClickListener implements DialogInterface.OnClickListener {

    final FavouritesListViewer viewer;

    CancelLocationSearchClickListener(FavouritesListViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        if(!viewer.isFinishing()) {
            if(viewer.locationSearchTask != null)
                viewer.locationSearchTask.cancel(true);
            viewer.stopLocationUpdates();
            viewer.progressDialog = null;
            try { viewer.removeDialog(R.id.DIALOG_SEARCHING_FOR_LOCATION); } catch (Exception exC){;}
        }
    }
}
