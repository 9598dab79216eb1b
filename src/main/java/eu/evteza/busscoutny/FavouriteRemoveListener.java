/*
 * Deletes the favourite at the selected row from the viewer's favourite table, using the row's
 * first column as its id.
 */
package eu.evteza.busscoutny;

final class FavouriteRemoveListener implements OnItemSelectedListener {

    final FavouritesListViewer viewer;

    FavouriteRemoveListener(FavouritesListViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public final void onItemSelected(int i) {
        // An out-of-range position or a database exception skips the delete. The requery and
        // widget update still run.
        if(viewer.cursor.moveToPosition(i))
            try {
			    StopDatabase.getInstance(viewer.getApplicationContext());
			    StopDatabase.deleteStopFromTable(viewer.getFavouriteType(), viewer.cursor.getInt(0));
            } catch (Exception exC) { ; }
        viewer.cursor.requery();
        StopListViewer.sendWidgetUpdate(viewer);
    }
}
