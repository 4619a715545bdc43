/*
 * Popup menu shown as a dialog. Rows are registered by id with a title and an icon resource, and
 * are shown, hidden, enabled or disabled by id. Each showList call builds a fresh adapter from the
 * visible rows, sorted by id: descending by default, ascending after reverseSorting. The
 * positioned showList variants set the window's x and y and the list width first. A row tap, the
 * menu key or a touch reaching onTouchEvent dismisses the dialog; a row tap also passes the row id
 * to the listener given at construction.
 */
package com.orange.d4m.actionbar.dropdown;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.orange.d4m.actionbar.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DropDownList extends Dialog implements AdapterView.OnItemClickListener{
	
	private Context mContext = null;
	private ListView listView;
	private ArrayList<DropDownListRow> dropDownRows;
	private DropDownListAdapter dropDownListAdapter;
	private WindowManager.LayoutParams mWinLayoutParams;
	private DropDownListInterface mListItemClickListner;
	private boolean reverse = false;
	
	public DropDownList(Context context, DropDownListInterface listItemClickListner) {
		super(context,R.style.__actionbar_dropdownlist_dialog_style);
		
		mContext = context;			
		mListItemClickListner = listItemClickListner;

		// initView runs before the row list is created, and it sets the content view that listView
		// is looked up from.
		initView();
		dropDownRows = new ArrayList<DropDownListRow>();

	}
	
	private void initView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.actionbar_dropdown_list_layout);
		listView =  (ListView) findViewById(R.id.actionbar_dropdown_listview);
		
		// The attribute object returned by getAttributes is edited directly; the showList variants
		// fetch it again to set x and y.
		mWinLayoutParams = getWindow().getAttributes();
		getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
		mWinLayoutParams.alpha = 0.96f;
		mWinLayoutParams.width  = WindowManager.LayoutParams.WRAP_CONTENT;
		mWinLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		setCancelable(true);
		listView.setOnItemClickListener(this);
	}
	
	public void setMaxItemsByRow(int maxItemsByRow) {

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch handled here closes the popup first, then the event goes to the default Dialog
		// handling.
		dismiss();
		return super.onTouchEvent(event);
	}
	
	public void addDropDownListItem(int itemId,int itemTitleRessourceId, int iconRessourceId) {
		DropDownListRow menuRow = new DropDownListRow(itemId,itemTitleRessourceId,iconRessourceId);
		dropDownRows.add(menuRow);
	}
	
	/**
	 * Returns the first row with the id, so with duplicate ids only the first can be changed. It
	 * returns null when no row matches, and the hide, show, enable and disable methods then do
	 * nothing.
	 */
	private DropDownListRow findButton(int id){
		DropDownListRow btn = null;

        for (DropDownListRow item : dropDownRows) {
            if (item.getId() == id)
                {
                btn = item;
                break;
                }
        }

		return btn;
	}
	
	public void hideItem(int id){
		DropDownListRow itemRow = findButton(id);
		if (itemRow!=null){
			itemRow.setVisible(false);
		}
	}
	
	public void hideAllItems(){
        for (DropDownListRow itemRow : dropDownRows)
        {
            if (itemRow != null)
                itemRow.setVisible(false);
        }
	}
	
	public void enableItem(int id){
		DropDownListRow itemRow = findButton(id);
		if (itemRow!=null){
			itemRow.setEnabled(true);
		}
	}
	
	public void disableItem(int id){
		DropDownListRow itemRow= findButton(id);
		if (itemRow!=null){
			itemRow.setEnabled(false);
		}
	}
	
	public void showItem(int id){
		DropDownListRow itemRow = findButton(id);
		if (itemRow != null){
			itemRow.setVisible(true);
		}
	}
	
	private void setFocus(boolean blFocus) {
		listView.setFocusable(blFocus);
	}

	public void showList() {
		
		// Filtering happens on each call, so hide and show changes appear at the next showList,
		// not in a list that is already showing.
		ArrayList<DropDownListRow> newDropDownList = new ArrayList<DropDownListRow>();
		
        for (DropDownListRow itemRow : dropDownRows)
		  if (itemRow.isVisible() == true) {
				newDropDownList.add(itemRow);
		  }
        
        if (reverse ==true)
        	Collections.sort(newDropDownList, new ReverseDropDownListRowComparatorItemId());
        else
        	Collections.sort(newDropDownList, new DropDownListRowComparatorItemId());
		
		dropDownListAdapter = new DropDownListAdapter(mContext, R.layout.actionbar_dropdown_list_item_row, newDropDownList);
		listView.setAdapter(dropDownListAdapter);
		
		// Dismissing first lets a call made while the dialog is showing show it again with the new
		// adapter and position.
		super.dismiss();
		super.show();
		
		
	}
	
	public void showList(int x, int y, int width) {
		mWinLayoutParams = getWindow().getAttributes();
		
		// x and y are offsets from the top-left corner, because initView sets TOP | LEFT gravity.
		mWinLayoutParams.y = y;
		mWinLayoutParams.x = x;
		if (listView != null) {
			// The width in pixels becomes the list's width, and its height wraps the rows.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
			listView.setLayoutParams(params); 
		}
		showList();
	}
	
	/**
	 * Places the list above y. It counts the visible rows only, at the rows' own height: 3 visible
	 * rows of 48 px at y = 600 give a top of 456.
	 */
	public void showListOver(int x, int y, int width) {
		mWinLayoutParams = getWindow().getAttributes();
		
		int countItems = 0;
		for (DropDownListRow itemRow : dropDownRows)
			if (itemRow.isVisible()) countItems++;
		// The row height dimension is rounded to whole pixels before it is multiplied by the row
		// count.
		int itemHeight = Math.round(mContext.getResources().getDimension(R.dimen.actionbar_item_height));    
		
		mWinLayoutParams.y = y-(countItems*itemHeight);
		mWinLayoutParams.x = x;
		if (listView != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
			listView.setLayoutParams(params); 
		}
		showList();
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key closes the popup and consumes the key; other keys restore list focus and
		// use the default dialog handling.
		boolean ret = true;
		
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			setFocus(false);
		    dismiss();
					    
			return ret;
		} else {
			setFocus(true);
			 
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The popup is dismissed before the listener is called, so it is already closed when the
	 * listener runs.
	 */
	public void onListItemSelected(int menuItem) {
		setFocus(true);
	    dismiss();
	    
	    if (mListItemClickListner!=null){		
	    	mListItemClickListner.onDropDownListItemSelected(menuItem);
	    }
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The position indexes the filtered, sorted list held by the adapter, so the registered
		// row id is passed on, not the position.
		DropDownListRow menuRow = (DropDownListRow) listView.getItemAtPosition(position);
		if (menuRow != null) {
			onListItemSelected(menuRow.getId());
		}
	}
	
	/**
	 * Returns 1 when t1 has the smaller id, so larger ids sort first: ids 1, 3, 2 become 3, 2, 1.
	 * This order is used until reverseSorting is called.
	 */
	public class DropDownListRowComparatorItemId implements Comparator<DropDownListRow>{
	    @Override
	    public int compare(DropDownListRow t1, DropDownListRow t2) {
	    	
	    	int ret =0;
	    	if (t1.getId()<t2.getId()){
	    		ret =1;
	    	}
	    	else {
	    		if (t1.getId()>t2.getId()){
	    			ret =-1;
	    		}
	    	}
	    	 
	    	return ret;
	    }
	}
	
	/**
	 * Plain ascending order by id: ids 3, 1, 2 become 1, 2, 3.
	 */
	public class ReverseDropDownListRowComparatorItemId implements Comparator<DropDownListRow>{
	    @Override
	    public int compare(DropDownListRow t1, DropDownListRow t2) {
	    	
	    	int ret =0;
	    	if (t1.getId()>t2.getId()){
	    		ret =1;
	    	}
	    	else {
	    		if (t1.getId()<t2.getId()){
	    			ret =-1;
	    		}
	    	}
	    	 
	    	return ret;
	    }
	}

	/**
	 * There is no call that clears the flag, so ascending order holds for every later showList.
	 */
	public void reverseSorting() {
		reverse=true;
	}
	
	
	
}
