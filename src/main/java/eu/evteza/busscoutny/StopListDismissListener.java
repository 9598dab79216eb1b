/*
 * Reloads the stop list's cursor when the stop editor closes, whether it was saved or cancelled.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;

final class StopListDismissListener implements DialogInterface.OnDismissListener {
    final StopItemMenuListener menu;

  StopListDismissListener(StopItemMenuListener menu) {
    this.menu = menu;
  }

  @Override
  public final void onDismiss(DialogInterface dialog) {
    menu.viewer.reloadCursor();
  }
}
