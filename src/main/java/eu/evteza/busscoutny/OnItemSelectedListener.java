/*
 * Callback reporting the index of a selected list item.
 */
package eu.evteza.busscoutny;

public interface OnItemSelectedListener {
	
	public void onItemSelected(int index);

}
