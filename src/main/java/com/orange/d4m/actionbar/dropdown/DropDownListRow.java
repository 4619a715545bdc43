/*
 * Model for one menu row: an id, a title resource, an icon resource, and visible and enabled flags
 * that both start true. An icon of -1 is replaced at construction by the library's empty drop
 * icon, so getIconRessourceId does not return -1 for rows built here. reset sets both flags back
 * to true without changing the id or resources.
 */
package com.orange.d4m.actionbar.dropdown;

import com.orange.d4m.actionbar.R;

public class DropDownListRow {
	

	private int iconRessourceId = -1;
	private int itemId;
	private int itemTitleRessourceId;
	private boolean visible;
	private boolean enabled;
	
	public DropDownListRow(int idItemMenu,int itemTitleRessourceId,int iconRessourceId) {
		
		this.itemId = idItemMenu;
		this.itemTitleRessourceId = itemTitleRessourceId;
		if (iconRessourceId!=-1){
			this.iconRessourceId = iconRessourceId;
		} else {
			this.iconRessourceId = R.drawable.ic_actionbar_drop_empty;
		}
		
		this.visible = true;
		this.enabled = true;
	}
	
	public int getId()
	{
		return this.itemId;
	}

	public void setVisible(boolean visible){
		this.visible = visible;
	}
	
	public void setEnabled(boolean enabled){
		this.enabled = enabled;
	}
	
	public int getTitleRessourceId() {
		return this.itemTitleRessourceId;
	}
	
	public int getIconRessourceId() {
		return this.iconRessourceId;
	}
	
	public boolean isVisible(){
		return this.visible;
	}
	
	public boolean isEnabled() {
		return this.enabled;
	}
	
	public void reset(){
		this.visible= true;
		this.enabled = true;
	}

}
