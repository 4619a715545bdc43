/*
 * Callback that receives the id of a tapped drop-down row after the list closes.
 */
package com.orange.d4m.actionbar.dropdown;

public interface DropDownListInterface {
	
	public void onDropDownListItemSelected(int itemId);

}
