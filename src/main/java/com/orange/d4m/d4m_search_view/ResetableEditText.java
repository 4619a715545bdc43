/*
 * A search box built from an inflated layout holding a hint label with an icon, an edit field and
 * a delete button, styled from attributes with built-in fallbacks. A text watcher on the field
 * first notifies the one registered listener, then shows the hint when the field is empty and the
 * delete button when it is not. Focus changes on the field show the soft keyboard and remember the
 * window token, which is later used to hide the keyboard. A click on the delete button clears the
 * field, and that change goes back through the same watcher.
 */
package com.orange.d4m.d4m_search_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The class that implements the resetableEditText view;
 */
public class ResetableEditText extends RelativeLayout implements View.OnFocusChangeListener, View.OnClickListener {
	private RelativeLayout layout;
	private ImageButton delete;
	private TextView searchFieldHint;
	private EditText searchField;
	private OnTextChangeListener listener;
	/**
	 * Window token saved when the field gains focus and used to hide the keyboard when it loses
	 * focus; it stays null until the first focus gain.
	 */
	private IBinder token;
	private LayoutInflater mInflater;

    public ResetableEditText(Context context, AttributeSet attrs) {
		// Uses the theme attribute as the default style, so a theme can restyle every instance.
		this(context, attrs, R.attr.d4m_search_view_style);
	}

    public ResetableEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context,attrs,defStyle);

        // The attributes you want to retrieve
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SearchView, defStyle, 0);

        //Grab Default text
        String defaultText = a.getString(R.styleable.SearchView_d4m_search_view_hint_text);
        // A missing or empty hint attribute falls back to the string resource.
        if(TextUtils.isEmpty(defaultText)){
            defaultText = context.getString(R.string.search_view_hint);
        }

        //Grab hint Left button
        int hintSerachIco = a.getResourceId(R.styleable.SearchView_d4m_search_view_hint_ico,
                R.drawable.ic_search_hint_ico);

        //Grab reset button
        int clearSearchIco =a.getResourceId(R.styleable.SearchView_d4m_search_view_close_ico,
                R.drawable.search_clear_icon_selector);

        // Recycle only after every attribute has been read; the array must not be used afterwards.
        a.recycle();

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (RelativeLayout) mInflater.inflate( R.layout.resetable_edit_text_layout, null,false);
		// This must come before the lookup of the edit field, which searches this view's children
		// rather than the inflated layout.
		this.addView(layout);

        delete = (ImageButton) layout.findViewById(R.id.delete);
    	searchFieldHint = (TextView) layout.findViewById(R.id.searchHint);
        searchField = (EditText) findViewById(R.id.search);

        searchFieldHint.setText(defaultText);
        searchFieldHint.setCompoundDrawablesWithIntrinsicBounds(hintSerachIco, 0, 0, 0);
        delete.setImageResource(clearSearchIco);
        delete.setOnClickListener(this);
		// Runs last because the watcher and focus listener use all three child views.
		initialize();
	}

	private void initialize() {

		searchField.addTextChangedListener(new TextWatcher() {

            public void  onTextChanged (CharSequence s, int start, int count, int after) {

            }
            public void  beforeTextChanged  (CharSequence s, int start, int count, int after) {

            }
            public void  afterTextChanged(Editable s) {
                // The listener runs before the hint and delete button are updated, on every
                // change, including clears.
                if(listener!=null){ // notify the registered listener of the change
                    listener.onTextChanged();
                }
                // Typing "a" hides the hint and shows delete; erasing back to "" reverses it.
                // INVISIBLE keeps the space each view takes, so the layout does not shift.
                if (searchField.getText().toString().length() > 0) {
                    searchFieldHint.setVisibility(View.INVISIBLE);
                    delete.setVisibility(View.VISIBLE);

                } else {
                    searchFieldHint.setVisibility(View.VISIBLE);
                    delete.setVisibility(View.INVISIBLE);
                    }
            }
        });
     searchField.setOnFocusChangeListener(this);
	}

    /**
     * @param inputType for the searchfield
     *
     */

	public void setInputType(int inputType){
		searchField.setInputType(inputType);
	}

    /**
     * @param hint text for the search field
     *
     */

    public void setHint(String hint) {
        searchFieldHint.setText(hint);
    }

    /**
     * @param hint icon of the search field
     *
     */

    public void setHintLeftImage(Drawable hint) {

        searchFieldHint.setCompoundDrawablesWithIntrinsicBounds(hint, null, null, null);
    }

    /**
     * @return the current text of the searchView
     *
     */

	public String getText() {
		return searchField.getText().toString();
	}

    /**
     * @param pListener , listener for the search view
     *
     */

	public void setOnTextChangeListener(OnTextChangeListener pListener) {
		// Only one listener is kept; a new call replaces the old one and null stops notifications.
		listener = pListener;
	}

    /**
     * Clear the current text of the search field
      * @return true if there was text to clear false otherwise
     *
     */

    public boolean clearContent(){
        boolean haveCleared = false;
        // An already empty field returns false and fires no text change; otherwise setText("")
        // goes through the watcher.
        if(searchField != null && searchField.getText().toString().length() > 0){
            searchField.setText("");
            haveCleared = true;
        }
        return haveCleared;
    }

    /**
     * Set the text to the searchField
     * @param text The new text for the searchField
     */

    public void setText(String text){
        searchField.setText(text);
    }

	public void onFocusChange(View v, boolean hasFocus) {
		InputMethodManager imm;
		if (hasFocus == true) {

			imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
			token = searchField.getWindowToken();
		} else {
			imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard only if it was shown implicitly, through the token saved on the
			// last focus gain.
			imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}

	}

    @Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		// Passes focus to the inner field, so focusing this widget triggers its keyboard handling.
		return searchField.requestFocus(direction, previouslyFocusedRect);
	}

	@Override
	public void onClick(View v) {
		// The result of clearContent is not used here.
		clearContent();
	}

}
