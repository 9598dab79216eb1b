/*
 * Callback reporting that a list item moved from one index to another.
 */
package eu.evteza.busscoutny;

public interface OnItemMovedListener {

	public void onItemMoved(int from, int to);
}
