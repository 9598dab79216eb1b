/*
 * When the location search dialog is cancelled, cancels any running search task and stops location
 * updates. It then drops the viewer's progress dialog reference and removes the dialog. All of
 * this is skipped once the viewer is finishing.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;

final class CancelLocationSearchCancelListener implements DialogInterface.OnCancelListener {

    final FavouritesListViewer viewer;

    CancelLocationSearchCancelListener(FavouritesListViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if(!viewer.isFinishing()) {
            if(viewer.locationSearchTask != null)
                viewer.locationSearchTask.cancel(true);
            viewer.stopLocationUpdates();
            viewer.progressDialog = null;
            try { viewer.removeDialog(R.id.DIALOG_SEARCHING_FOR_LOCATION); } catch (Exception exC) { ; }
        }
    }

}
