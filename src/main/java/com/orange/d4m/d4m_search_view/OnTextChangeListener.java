package com.orange.d4m.d4m_search_view;

/**
 * This interface is used to notify text changes of a ResetableEditText.
 */
public interface OnTextChangeListener {

	/**
	 * This method will be called when the text is changed in EditText.
	 */
	void onTextChanged();
}
