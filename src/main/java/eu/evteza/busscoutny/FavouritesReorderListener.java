/*
 * Moves a favourite from position i to j through the viewer's cursor, then requeries and updates
 * widgets. Exceptions from the move are not caught here.
 */
package eu.evteza.busscoutny;

final class FavouritesReorderListener implements OnItemMovedListener {

    final FavouritesListViewer viewer;

    FavouritesReorderListener(FavouritesListViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public final void onItemMoved(int i, int j) {
		StopDatabase.getInstance(viewer.getApplicationContext());
		StopDatabase.moveFavStop(i, j, viewer.cursor);
        viewer.cursor.requery();
        StopListViewer.sendWidgetUpdate(viewer);
    }

}
