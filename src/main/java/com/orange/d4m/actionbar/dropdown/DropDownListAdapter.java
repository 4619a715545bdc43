/*
 * ArrayAdapter that draws each DropDownListRow as a title TextView with its icon on the left, at a
 * fixed row height taken from actionbar_item_height. getView reuses recycled row views through a
 * Holder stored in the view's tag. The Holder keeps the looked-up title view, so a recycled row
 * needs no new inflate or lookup.
 */
package com.orange.d4m.actionbar.dropdown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.orange.d4m.actionbar.R;

import java.util.ArrayList;

public class DropDownListAdapter extends ArrayAdapter<DropDownListRow> {
	
	private Context mContext;
	private int viewResId;
	private int mCellHeigth;
	
	public DropDownListAdapter(Context context,int ressource, ArrayList<DropDownListRow> items) {
		super(context,ressource,items);
		this.mContext = context;
		this.viewResId = ressource;
		mCellHeigth = mContext.getResources().getDimensionPixelSize(R.dimen.actionbar_item_height);
	}
	
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		Holder holder;
		// A new view is inflated and its Holder stored as the tag; a recycled view gets its Holder
		// back from that tag.
		if (contentView == null) {
			holder = new Holder();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView= inflater.inflate(viewResId, null);
			holder.dropDownItemTitle = (TextView) contentView.findViewById(R.id.dropdown_item_row_title);
			contentView.setTag(holder);
		}else{
			holder = (Holder) contentView.getTag();
		}

		DropDownListRow dropDownItemRow = getItem(position);
			// showList already passes only visible rows, so this GONE branch is reached only if a
			// row is hidden while the list is showing.
			if (dropDownItemRow.isVisible()==false){
				contentView.setVisibility(View.GONE);
			}
			else {
				contentView.setVisibility(View.VISIBLE);
			}
			
			holder.dropDownItemTitle.setText(dropDownItemRow.getTitleRessourceId());		
			// Rows built by DropDownListRow's constructor never hold -1, because it replaces -1
			// with the empty drop icon, so this test passes for them.
			if ( dropDownItemRow.getIconRessourceId() != -1 ) {
				holder.dropDownItemTitle.setCompoundDrawablesWithIntrinsicBounds(dropDownItemRow.getIconRessourceId(),0, 0, 0);
			}
			
			holder.dropDownItemTitle.setEnabled(dropDownItemRow.isEnabled());
			// Clickable is the opposite of enabled. A disabled row's title is clickable and takes
			// the tap itself, so the list's item click, and with it the listener, does not fire.
			holder.dropDownItemTitle.setClickable(!dropDownItemRow.isEnabled());

		// getDimensionPixelSize gives the height in pixels, matching the row height that
		// showListOver uses to place the list above y.
		contentView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mCellHeigth));

		return contentView;
	}
	
	public class Holder {
		
		public TextView dropDownItemTitle;
	}

}
