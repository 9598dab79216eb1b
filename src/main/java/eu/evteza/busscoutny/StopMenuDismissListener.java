package eu.evteza.busscoutny;

import android.content.DialogInterface;

final class StopMenuDismissListener implements DialogInterface.OnDismissListener {
   
    final StopMenuListener menu;

    StopMenuDismissListener(StopMenuListener menu) {
        this.menu = menu;
    }
    
    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Nulling title and snippet makes MapStopOverlayItem.getTitle reload them from the database.
        menu.item.snippet = null;
        menu.item.title = null;
        menu.owner.onMenuDismissed(menu.item);
    }  
}
