package eu.evteza.busscoutny;

/**
 * Handles the result of an address lookup for stop descriptions.
 */
final class AddressLookupCallback implements AddressCallback {

    final FavouritesListViewer viewer;
    final String address;
    final String location;

    AddressLookupCallback(FavouritesListViewer FavouritesListViewer,String address1, String location1) {
        this.viewer = FavouritesListViewer;
        this.address = address1;
        this.location = location1;
    }

    @Override
    public final void onAddressResolved(boolean flag, String address1, String location1) {
        try {
            viewer.removeDialog(R.id.DIALOG_SEARHCING_FOR_ADDRESS);
        } catch (Exception exC) { ; }
        if(!viewer.isFinishing()) {
            // A false flag updates the descriptions and ignores database errors. A true flag shows
            // the connection problem dialog. Either way, the list is refreshed.
            if(!flag) {
                try {
                    StopDatabase.getInstance(viewer.getApplicationContext());
                    StopDatabase.updateStopDescriptionsByAtco(address,address1,location);
                } catch (Exception exC) { ; }
            }else
                viewer.showDialog(R.id.DIALOG_CONNECTION_PROBLEM);
            viewer.reloadCursor();
        }
    }

}
