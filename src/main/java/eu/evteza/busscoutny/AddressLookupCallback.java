package eu.evteza.busscoutny;

/**
 * Handles the result of an address lookup for stop descriptions.
 */
final class AddressLookupCallback implements AddressCallback {

    final FavouritesListViewer viewer;
    final String atco;
    final String description;

    AddressLookupCallback(FavouritesListViewer viewer,String atco, String description) {
        this.viewer = viewer;
        this.atco = atco;
        this.description = description;
    }

    @Override
    public final void onAddressResolved(boolean problem, String address, String location) {
        try {
            viewer.removeDialog(R.id.DIALOG_SEARHCING_FOR_ADDRESS);
        } catch (Exception exC) { ; }
        if(!viewer.isFinishing()) {
            // A false problem flag updates the descriptions and ignores database errors. A true one shows
            // the connection problem dialog. Either way, the list is refreshed.
            if(!problem) {
                try {
                    StopDatabase.getInstance(viewer.getApplicationContext());
                    StopDatabase.updateStopDescriptionsByAtco(atco,address,description);
                } catch (Exception exC) { ; }
            }else
                viewer.showDialog(R.id.DIALOG_CONNECTION_PROBLEM);
            viewer.reloadCursor();
        }
    }

}
