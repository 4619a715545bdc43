package com.orange.d4m.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.d4m.widget.R;

/**
 * Compared to the System Dialog, this class can be set the layout by you choice.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog
	 */

	public static class Builder {


		private Context context;
		private String title;
		private String message;
		/**
		 * -1 means no icon; create compares against it.
		 */
		private int icon = -1;
		private boolean bIscancelable = false;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		private OnClickListener positiveButtonClickListener;
		private OnClickListener negativeButtonClickListener;
		/**
		 * -1 makes create resolve the dialog style and the button backgrounds from the current
		 * theme. create overwrites this field, so a later create skips the background lookup.
		 */
		private int theme = -1;
		private boolean bButtonTextUpperCase = true;
		private boolean bShowTitle = true;
		/**
		 * Shared by both buttons. The last set call that takes autoDissmiss decides the value for
		 * both.
		 */
		private boolean bAutoDissmiss = true;


		public Builder(Context context) {
			this.context = context;
			bShowTitle = true;
		}


		public Builder(Context context, int theme) {
			this.context = context;
			this.theme = theme;
			bShowTitle = true;
		}

		/**
		 * Set the Dialog message String
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}


		/**
		 * Set the Dialog message from String
		 * @param message
		 * @return
		 */
		public Builder setMessage(int message) {
			// getText returns a CharSequence, so only unstyled string resources fit this String
			// cast.
			this.message = (String) context.getText(message);
			return this;
		}


		public Builder setIcon(int icon) {
			// Setting an icon also turns the title area on, even when no title text is set.
			showTitle(true);
			this.icon = icon;
			return this;
		}


		public Builder setCancelable(boolean isCancelable) {
			bIscancelable = isCancelable;
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			//if a title is set, we assume that the user want to display it
			showTitle(true);
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			//if a title is set, we assume that the user want to display it
			showTitle(true);
			this.title = title;
			return this;
		}

		/**
		 * Same flag as showTitle. Call this after setTitle or setIcon to keep the title hidden,
		 * since those set it back to true.
		 */
		public Builder setTitleVisibility(boolean visible) {
			bShowTitle = visible;
			return this;
		}

		public Builder showTitle(boolean showTitle) {
			bShowTitle = showTitle;
			return this;
		}

		/**
		 * Set whether the button text is shown with a capital first letter and the rest in lower case, default is true
		 * @param value
		 * @return
		 */
		public Builder setButtonTextUpperCase(boolean value) {
			// True means the first letter is upper case and the rest lower, e.g. "cANCEL" becomes
			// "Cancel".
			bButtonTextUpperCase = value;
			return this;
		}

		/**
		 * Set a view instead of the message
		 * @param v
		 * @return
		 */
		public Builder setContentView(View v) {
			 contentView = v;
			 return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
			this.positiveButtonText = (String) context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the positive button text and it's listener
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 * @param positiveButtonText
		 * @param listener
		 * @param autoDissmiss
		 * @return
		 */
		public Builder setPositiveButton( int positiveButtonText, OnClickListener listener, boolean autoDissmiss) {
			this.positiveButtonText = (String) context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			bAutoDissmiss = autoDissmiss;
			return this;
		}

		/**
		 * Set the positive button text and it's listener
		 * @param positiveButtonText
		 * @param listener
		 * @param autoDissmiss
		 * @return
		 */
		public Builder setPositiveButton( String positiveButtonText, OnClickListener listener, boolean autoDissmiss) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			bAutoDissmiss = autoDissmiss;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button text and it's listener
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 * @param negativeButtonText
		 * @param listener
		 * @param autoDissmiss
		 * @return
		 */
		public Builder setNegativeButton(int negativeButtonText, OnClickListener listener, boolean autoDissmiss) {
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			bAutoDissmiss = autoDissmiss;
			return this;
		}

		/**
		 * Set the negative button text and it's listener
		 * @param negativeButtonText
		 * @param listener
		 * @param autoDissmiss
		 * @return
		 */
		public Builder setNegativeButton(String negativeButtonText, OnClickListener listener, boolean autoDissmiss) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			bAutoDissmiss = autoDissmiss;
			return this;
		}


		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


			//here we try to retrieve the background for the buttons
			int rightBackgroundResId = -1;
			int leftBackgroundResId = -1;
			int singleBackgroundResId = -1;

			// Button backgrounds are resolved only on this path. With an explicit theme they stay
			// -1 and the layout's own backgrounds remain.
			if (theme == -1) {
				TypedValue mCurrentTheme = new TypedValue();
				context.getTheme().resolveAttribute(R.attr.d4m_dialog_style, mCurrentTheme, true);
				theme = mCurrentTheme.resourceId;
				
				TypedValue mRightDrawable = new TypedValue();
				context.getTheme().resolveAttribute(R.attr.d4m_dialog_right_button_drawable, mRightDrawable, true);
				rightBackgroundResId = mRightDrawable.resourceId;
				
				TypedValue mLeftDrawable = new TypedValue();
				context.getTheme().resolveAttribute(R.attr.d4m_dialog_left_button_drawable, mLeftDrawable, true);
				leftBackgroundResId = mLeftDrawable.resourceId;

				TypedValue mSingleButtonDrawable = new TypedValue();
				context.getTheme().resolveAttribute(R.attr.d4m_dialog_single_button_drawable, mSingleButtonDrawable, true);
				singleBackgroundResId = mSingleButtonDrawable.resourceId;
			}

			final View layout = inflater.inflate(R.layout.d4m_custom_dialog_layout, null);

			//TITLE
			int nbButtons = 0;
			
			if (bShowTitle) {
				((LinearLayout)layout.findViewById(R.id.dialog_title_area)).setVisibility(View.VISIBLE);
				TextView titleView = (TextView) layout.findViewById(R.id.dialog_title);
				titleView.setText(title);
				if (icon != -1) {
					titleView.setCompoundDrawablesWithIntrinsicBounds(icon,0,0,0);
				} else {
					titleView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			 	}
			} else {
				((LinearLayout)layout.findViewById(R.id.dialog_title_area)).setVisibility(View.GONE);
			}

			//BUTTONS
			Button positiveButton = (Button) layout.findViewById(R.id.positiveButton);
			Button negativeButton = (Button) layout.findViewById(R.id.negativeButton);
			
			if((!TextUtils.isEmpty(positiveButtonText)) && (rightBackgroundResId != -1)){
				positiveButton.setBackgroundResource(rightBackgroundResId);
			}
	
			if((negativeButtonText != null) && (leftBackgroundResId != -1)){
				negativeButton.setBackgroundResource(leftBackgroundResId);
			}
			
			// Created before the listeners so their click handlers can capture and dismiss it.
			final CustomDialog dialog = new CustomDialog(context, theme);

			// The positive button needs non-empty text, while the negative button below needs only
			// non-null text.
			if (!TextUtils.isEmpty(positiveButtonText)) {
				if (bButtonTextUpperCase) {
					// Writes back into the field. Repeating create gives the same result, e.g.
					// "oK" becomes "Ok" both times.
					positiveButtonText = positiveButtonText.substring(0,1).toUpperCase() + positiveButtonText.substring(1).toLowerCase();
				}
				positiveButton.setText(positiveButtonText);
				nbButtons += 1;
				// Without a listener the button only dismisses. With a listener, dismissal follows
				// bAutoDissmiss.
				if (positiveButtonClickListener != null) {
					positiveButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							positiveButtonClickListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
							if (bAutoDissmiss) {
								dialog.dismiss();
							}
						}
					});
				} else {
					positiveButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}	
			} else {
				positiveButton.setVisibility(View.GONE);
			}
			if (negativeButtonText != null) {
				// An empty text has no first letter to capitalise and is shown as it is.
				if (bButtonTextUpperCase && negativeButtonText.length() > 0) {
					negativeButtonText = negativeButtonText.substring(0,1).toUpperCase() + negativeButtonText.substring(1).toLowerCase();
				}
				negativeButton.setText(negativeButtonText);
				nbButtons += 1;
				if (negativeButtonClickListener != null) {
					negativeButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							negativeButtonClickListener.onClick(dialog,DialogInterface	.BUTTON_NEGATIVE);
							if (bAutoDissmiss) {
								dialog.dismiss();
							}
						}
					});
				} else {
					negativeButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			} else {
				negativeButton.setVisibility(View.GONE);
			}
			//CUSTOM CONTENT AREA
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			} else {
				// A content view is used only when no message is set; a message takes precedence
				// if both are given.
				if (contentView != null) {
					//we remove the existing message view
					((LinearLayout)layout.findViewById(R.id.dialog_content)).removeView(layout.findViewById(R.id.message));
					((LinearLayout)layout.findViewById(R.id.dialog_content)).setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
					((LinearLayout)layout.findViewById(R.id.dialog_content)).addView(contentView);
				}
			}

			// Adapt the buttons area to the number of displayed buttons
			if(nbButtons == 1){
				// The single-button background exists only when the theme was resolved in this
				// call.
				if(singleBackgroundResId != -1){
					if((negativeButtonText != null)  && (positiveButtonText == null) ){
						negativeButton.setBackgroundResource(singleBackgroundResId);
					}else if((negativeButtonText == null)  && (positiveButtonText != null) ){
								positiveButton.setBackgroundResource(singleBackgroundResId);
							} 
				}				
				((LinearLayout) layout.findViewById(R.id.button_separator)).setVisibility(View.GONE);
			}
			// With no buttons, the whole buttons area is hidden, including the separator.
			if (nbButtons == 0) {
				((LinearLayout) layout.findViewById(R.id.dialog_buttons_area)).setVisibility(View.GONE);
			}
			
			// Set the width of the dialog layout
			Rect displayRectangle = new Rect();
			// Read from the dialog's decor view before show; the dialog width is a fraction of
			// this frame's width.
			dialog.getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

			// Base and pbase of 1 return the plain fraction, e.g. 90% gives 0.9, so a 1080 px
			// frame yields a width of 972 px.
			float maxWidthPercent = context.getResources().getFraction(R.dimen.dialog_popup_width, 1, 1);
			// List content uses its own width fraction instead of the default.
			if (contentView instanceof ListView) {
				maxWidthPercent = context.getResources().getFraction(R.dimen.dialog_contextual_popup_width, 1, 1);
			}

	        dialog.addContentView(layout, new ViewGroup.LayoutParams(
	                (int) (displayRectangle.width() * maxWidthPercent),
	                ViewGroup.LayoutParams.WRAP_CONTENT));

	        // One flag drives both back-key and outside-touch cancelling. The default false leaves
	        // closing to the buttons.
	        dialog.setCanceledOnTouchOutside(bIscancelable);
	        dialog.setCancelable(bIscancelable);
			return dialog;
		}
	}

}
