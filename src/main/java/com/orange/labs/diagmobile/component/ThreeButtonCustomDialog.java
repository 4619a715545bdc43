package com.orange.labs.diagmobile.component;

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

import com.orange.labs.diagmobile.R;

import java.util.Locale;

/**
 * Dialog with up to three buttons.
 * Builder : default theme or specified.
 * Builder : title or not, cancelable or not.
 * Builder : dissmissed automatically or not.
 */
@SuppressWarnings({"unused"})
public class ThreeButtonCustomDialog extends Dialog {

    /**
     * Dialog constructor with theme.
     *
     * @param context Context
     * @param theme   Theme ID
     */
    public ThreeButtonCustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Dialog constructor without theme.
     *
     * @param context Context
     */
    @SuppressWarnings("unused")
    public ThreeButtonCustomDialog(Context context) {
        super(context);
    }

    /**
     * Custom dialog builder.
     */
    @SuppressWarnings("unused")
    public static class Builder {

        /**
         * All fields are read only in create(), so setter calls may come in any order, except
         * where noted for title visibility and auto-dismiss.
         */
        private Context context;
        private CharSequence title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private String neutralButtonText;
        /**
         * A value of -1 means no icon, and the title then gets no compound drawable.
         */
        private int icon = -1;
        private View contentView;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private DialogInterface.OnClickListener neutralButtonClickListener;
        /**
         * False by default: neither the back key nor a touch outside closes the dialog.
         */
        private boolean bIscancelable = false;
        /**
         * A value of -1 means create() resolves the dialog style from R.attr.d4m_dialog_style.
         * Only in that case are the themed button backgrounds applied. With an explicit theme, the
         * buttons keep the layout backgrounds.
         */
        private int theme = -1;
        /**
         * When true, each label becomes a capital first letter and lowercase rest, e.g. "cancel
         * NOW" becomes "Cancel now".
         */
        private boolean bButtonTextUpperCase = true;
        private boolean bShowTitle = true;
        /**
         * One flag covers all three buttons. The last setXxxButton call that passes autoDissmiss
         * decides for every button, not just its own.
         */
        private boolean bAutoDissmiss = true;

        /**
         * Custom dialog builder constructor with theme.
         *
         * @param context Context
         * @param theme   Theme ID
         */
        public Builder(Context context, int theme) {
            this.context = context;
            this.theme = theme;
            // The title area is shown by default even if no title is set. It then displays empty
            // text unless hidden.
            this.bShowTitle = true;
        }

        /**
         * Custom dialog builder constructor from context with default theme.
         * Warning, it requires attrs.
         *
         * @param context Context
         */
        public Builder(Context context) {
            this.context = context;
            this.bShowTitle = true;
        }

        /**
         * Set message from string id.
         *
         * @param message Message string id
         * @return self
         */
        public Builder setMessage(int message) {
            // The text is resolved now from the builder's context, not when create() runs.
            this.message = context.getString(message);
            return this;
        }

        /**
         * Set message.
         *
         * @param message Message as string
         * @return self
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set icon from image id.
         *
         * @param icon Icon ID
         * @return self
         */
        public Builder setIcon(int icon) {
            // This turns the title area back on, so a showTitle(false) made earlier is undone.
            // Hide the title after setting the icon.
            this.showTitle(true);
            this.icon = icon;
            return this;
        }

        /**
         * Set as cancelable or not.
         *
         * @param isCancelable true to set as cancelable dialog
         * @return self
         */
        public Builder setCancelable(boolean isCancelable) {
            this.bIscancelable = isCancelable;
            return this;
        }

        /**
         * Set title from string id and show title.
         *
         * @param title String id of title
         * @return self
         */
        public Builder setTitle(int title) {
            // Like setIcon, this re-enables the title area.
            this.showTitle(true);
            this.title = context.getText(title);
            return this;
        }

        /**
         * Set title.
         *
         * @param title Title
         * @return self
         */
        public Builder setTitle(CharSequence title) {
            this.showTitle(true);
            this.title = title;
            return this;
        }

        /**
         * Set title visibility.
         *
         * @param visible true for title visibility, else hides title
         * @return self
         */
        public Builder setTitleVisibility(boolean visible) {
            // Shares its field with showTitle(), so whichever of the two is called last wins.
            this.bShowTitle = visible;
            return this;
        }

        /**
         * Show title.
         *
         * @param showTitle true to show the title, else false
         * @return self
         */
        public Builder showTitle(boolean showTitle) {
            this.bShowTitle = showTitle;
            return this;
        }

        /**
         * Set buttonTextUpperCase.
         *
         * @param bButtonTextUpperCase true to have first letter in upper case, else false
         *                             : the rest is in lowercase
         * @return self
         */
        public Builder setButtonTextUpperCase(boolean bButtonTextUpperCase) {
            this.bButtonTextUpperCase = bButtonTextUpperCase;
            return this;
        }

        /**
         * Set content view.
         *
         * @param v Content view
         * @return self
         */
        public Builder setContentView(View v) {
            // Used only when no message is set; a message takes precedence.
            this.contentView = v;
            return this;
        }

        /**
         * Set positive button text from string id and register a specific listener.
         *
         * @param Id       Positive button text string id
         * @param listener Specific listener
         * @return self
         */
        public Builder setPositiveButton(int Id, OnClickListener listener) {
            this.positiveButtonText = context.getString(Id);
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set positive button text and register a specific listener.
         *
         * @param text     Positive button text
         * @param listener Specific listener
         * @return self
         */
        public Builder setPositiveButton(String text, OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set positive button text from string id and register a specific listener.
         * Specify if the dialog is dissmissed automatically.
         *
         * @param Id            Positive button text string id
         * @param listener      Specific listener
         * @param autoDissmiss  true to dissmiss the dialog when the button is clicked, else false
         * @return self
         */
        public Builder setPositiveButton(int Id, OnClickListener listener, boolean autoDissmiss) {
            this.positiveButtonText = context.getString(Id);
            this.positiveButtonClickListener = listener;
            // Overwrites the shared auto-dismiss flag for all buttons.
            this.bAutoDissmiss = autoDissmiss;
            return this;
        }

        /**
         * Set positive button text and register a specific listener.
         * Specify if the dialog is dissmissed automatically.
         *
         * @param text          Positive button text
         * @param listener      Specific Listener
         * @param autoDissmiss  true to dissmiss the dialog when the button is clicked, else false
         * @return self
         */
        public Builder setPositiveButton(String text, OnClickListener listener, boolean autoDissmiss) {
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;
            this.bAutoDissmiss = autoDissmiss;
            return this;
        }

        /**
         * Set negative button text from string id and register a specific listener.
         *
         * @param Id       Negative button text string id
         * @param listener Specific listener
         * @return self
         */
        public Builder setNegativeButton(int Id, OnClickListener listener) {
            this.negativeButtonText = context.getString(Id);
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Set negative button text and register a specific listener.
         *
         * @param text     Negative button text
         * @param listener Specific listener
         * @return self
         */
        public Builder setNegativeButton(String text, OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Set negative button text from string id and register a specific listener.
         * Specify if the dialog is dissmissed automatically.
         *
         * @param Id            Negative button text string id
         * @param listener      Specific listener
         * @param autoDissmiss  true to dissmiss the dialog when the button is clicked, else false
         * @return self
         */
        public Builder setNegativeButton(int Id, OnClickListener listener, boolean autoDissmiss) {
            this.negativeButtonText = context.getString(Id);
            this.negativeButtonClickListener = listener;
            this.bAutoDissmiss = autoDissmiss;
            return this;
        }

        /**
         * Set negative button text and register a specific listener.
         * Specify if the dialog is dissmissed automatically.
         *
         * @param text          Negative button text
         * @param listener      Specific Listener
         * @param autoDissmiss  true to dissmiss the dialog when the button is clicked, else false
         * @return self
         */
        public Builder setNegativeButton(String text, OnClickListener listener, boolean autoDissmiss) {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            this.bAutoDissmiss = autoDissmiss;
            return this;
        }

        /**
         * Set neutral button text from string id and register a specific listener.
         *
         * @param Id       Neutral button text string id
         * @param listener Specific listener
         * @return self
         */
        public Builder setNeutralButton(int Id, OnClickListener listener) {
            this.neutralButtonText = context.getString(Id);
            this.neutralButtonClickListener = listener;
            return this;
        }

        /**
         * Set neutral button text and register a specific listener.
         *
         * @param text     Neutral button text
         * @param listener Specific listener
         * @return self
         */
        public Builder setNeutralButton(String text, OnClickListener listener) {
            this.neutralButtonText = text;
            this.neutralButtonClickListener = listener;
            return this;
        }

        /**
         * Set neutral button text from string id and register a specific listener.
         * Specify if the dialog is dissmissed automatically.
         *
         * @param Id            Neutral button text string id
         * @param listener      Specific listener
         * @param autoDissmiss  true to dissmiss the dialog when the button is clicked, else false
         * @return self
         */
        public Builder setNeutralButton(int Id, OnClickListener listener, boolean autoDissmiss) {
            this.neutralButtonText = context.getString(Id);
            this.neutralButtonClickListener = listener;
            this.bAutoDissmiss = autoDissmiss;
            return this;
        }

        /**
         * Set neutral button text and register a specific listener.
         * Specify if the dialog is dissmissed automatically.
         *
         * @param text          Neutral button text
         * @param listener      Specific Listener
         * @param autoDissmiss  true to dissmiss the dialog when the button is clicked, else false
         * @return self
         */
        public Builder setNeutralButton(String text, OnClickListener listener, boolean autoDissmiss) {
            this.neutralButtonText = text;
            this.neutralButtonClickListener = listener;
            this.bAutoDissmiss = autoDissmiss;
            return this;
        }

        /**
         * Create the dialog.
         */
        public ThreeButtonCustomDialog create() {

            // Variables
            int nbButtons = 0;
            final ThreeButtonCustomDialog dialog;
            // A value of -1 means no themed background, and the button keeps the layout's
            // background. The extreme-left value stays -1 in every path shown.
            int rightBackgroundResId = -1, leftBackgroundResId = -1, extremeLeftBackgroundResId = -1;
            int singleBackgroundResId = -1;
            int dialogTheme = this.theme;

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Theme defined or not
            if (dialogTheme == -1) {
                // Default theme path. The context theme must define the dialog style and the three
                // button drawable attributes (see the Builder(Context) note).
                TypedValue mCurrentTheme = new TypedValue();
                context.getTheme().resolveAttribute(R.attr.d4m_dialog_style, mCurrentTheme, true);
                dialogTheme = mCurrentTheme.resourceId;

                //Button background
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

            // Instanciate view for custom dialog
            View layout = inflater.inflate(R.layout.component_three_button_dialog, null);

            // GONE rather than INVISIBLE, so a hidden title takes no space.
            if (bShowTitle) {
                LinearLayout mLinearLayout = (LinearLayout) (layout.findViewById(R.id.dialog_title_area));
                mLinearLayout.setVisibility(View.VISIBLE);

                TextView tv = (TextView) (layout.findViewById(R.id.dialog_title));
                tv.setText(title);

                // The icon goes on the left of the title. Passing 0 clears any drawable the layout
                // may have set.
                if (icon != -1) {
                    tv.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
                } else {
                    tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            } else {
                LinearLayout mLinearLayout = (LinearLayout) (layout.findViewById(R.id.dialog_title_area));
                mLinearLayout.setVisibility(View.GONE);
            }

            // Retrieve layout
            final Button mPositiveButton = (Button) layout.findViewById(R.id.positiveButton);
            final Button mNegativeButton = (Button) layout.findViewById(R.id.negativeButton);
            final Button mNeutralButton = (Button) layout.findViewById(R.id.neutralButton);

            // Manage buttons background
            if (!TextUtils.isEmpty(this.positiveButtonText) && rightBackgroundResId != -1) {
                // Positive uses the right drawable and negative the left. With an explicit theme
                // these stay -1 and are skipped.
                mPositiveButton.setBackgroundResource(rightBackgroundResId);
            }

            if (!TextUtils.isEmpty(this.negativeButtonText) && leftBackgroundResId != -1) {
                mNegativeButton.setBackgroundResource(leftBackgroundResId);
            }

            if (!TextUtils.isEmpty(this.neutralButtonText) && extremeLeftBackgroundResId != -1) {
                mNeutralButton.setBackgroundResource(extremeLeftBackgroundResId);
            }

            // Create dialog
            dialog = new ThreeButtonCustomDialog(context, dialogTheme);

            // Configure buttons
            if (!TextUtils.isEmpty(this.positiveButtonText)) {

                // The isEmpty check above guarantees at least one character, so substring(0, 1)
                // cannot fail. The builder field itself is rewritten; a second create() reapplies
                // the same result.
                if (this.bButtonTextUpperCase) {
                    String text = this.positiveButtonText;
                    this.positiveButtonText = text.substring(0, 1).toUpperCase(Locale.getDefault());
                    this.positiveButtonText += text.substring(1).toLowerCase(Locale.getDefault());
                }

                mPositiveButton.setText(this.positiveButtonText);
                // nbButtons counts only the visible buttons. The separator and single-background
                // logic below depends on it.
                nbButtons++;
                // The listener runs before dismiss, so it sees the dialog still showing. Without a
                // listener, a click always dismisses, whatever bAutoDissmiss says.
                if (this.positiveButtonClickListener != null) {
                    mPositiveButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);

                            if (bAutoDissmiss) {
                                dialog.dismiss();
                            }
                        }
                    });
                } else {
                    mPositiveButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                // GONE lets the remaining buttons take the freed space.
                mPositiveButton.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(this.negativeButtonText)) {
                if (this.bButtonTextUpperCase) {
                    String text = this.negativeButtonText;
                    this.negativeButtonText = text.substring(0, 1).toUpperCase(Locale.getDefault());
                    this.negativeButtonText += text.substring(1).toLowerCase(Locale.getDefault());
                }

                mNegativeButton.setText(this.negativeButtonText);
                nbButtons++;
                if (this.negativeButtonClickListener != null) {
                    mNegativeButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);

                            if (bAutoDissmiss) {
                                dialog.dismiss();
                            }
                        }
                    });
                } else {
                    mNegativeButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                // Same rules as the positive button, with BUTTON_NEGATIVE passed to the listener.
                mNegativeButton.setVisibility(View.GONE);
            }

            //Layout_ExtremeLeftButton
            if (!TextUtils.isEmpty(this.neutralButtonText)) {
                if (this.bButtonTextUpperCase) {
                    String text = this.neutralButtonText;
                    this.neutralButtonText = text.substring(0, 1).toUpperCase(Locale.getDefault());
                    this.neutralButtonText += text.substring(1).toLowerCase(Locale.getDefault());
                }

                mNeutralButton.setText(this.neutralButtonText);
                nbButtons++;
                if (this.neutralButtonClickListener != null) {
                    mNeutralButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            neutralButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);

                            if (bAutoDissmiss) {
                                dialog.dismiss();
                            }
                        }
                    });
                } else {
                    mNeutralButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                // Same rules as the positive button, with BUTTON_NEUTRAL passed to the listener.
                mNeutralButton.setVisibility(View.GONE);
            }

            // Setup content view
            if (this.message != null) {
                // A message wins over a content view. If both are set, contentView is never added.
                // If neither is set, the message view keeps the layout's own text.
                TextView tv = ((TextView) layout.findViewById(R.id.message));
                tv.setText(this.message);
            } else if (this.contentView != null) {
                // If no message set, add the contentView to the dialog
                ((LinearLayout) layout.findViewById(R.id.dialog_content)).removeView(layout
                        .findViewById(R.id.message));
                ((LinearLayout) layout.findViewById(R.id.dialog_content)).setGravity(Gravity.CENTER);
                ((LinearLayout) layout.findViewById(R.id.dialog_content)).addView(contentView);
            }

            // Manage panel for buttons
            if (nbButtons == 2) {
                // With two buttons, only one separator stays. If neutral is one of the pair,
                // button_separator is hidden; otherwise button_separator2 is hidden.
                if (!TextUtils.isEmpty(this.neutralButtonText)) {
                    ((LinearLayout) (layout.findViewById(R.id.button_separator))).setVisibility(View.GONE);
                } else {
                    ((LinearLayout) (layout.findViewById(R.id.button_separator2))).setVisibility(View.GONE);
                }
            }

            // Single button: use the single-button background and hide both separators
            if (nbButtons == 1) {
                // Exactly one label is non-empty here, so only one branch can match. The check
                // order has no effect.
                if (singleBackgroundResId != -1) {
                    if (!TextUtils.isEmpty(this.negativeButtonText)) {
                        mNegativeButton.setBackgroundResource(singleBackgroundResId);
                    } else if (!TextUtils.isEmpty(this.positiveButtonText)) {
                        mPositiveButton.setBackgroundResource(singleBackgroundResId);
                    } else if (!TextUtils.isEmpty(this.neutralButtonText)) {
                        mNeutralButton.setBackgroundResource(singleBackgroundResId);
                    }
                }
                ((LinearLayout) (layout.findViewById(R.id.button_separator2))).setVisibility(View.GONE);
                ((LinearLayout) (layout.findViewById(R.id.button_separator))).setVisibility(View.GONE);
            }

            // With no buttons, the whole button bar is removed from the layout.
            if (nbButtons == 0) {
                ((LinearLayout) (layout.findViewById(R.id.dialog_buttons_area))).setVisibility(View.GONE);
            }

            // Set dialog attributes
            Rect displayRectangle = new Rect();
            dialog.getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            // Width is the visible frame width times a resource fraction, e.g. 1080 px × 0.9 = 972
            // px. The (int) cast truncates.
            float maxWidthPercent = context.getResources().getFraction(R.fraction.dgm_dialog_popup_width, 1, 1);
            //Override for listview
            if (this.contentView instanceof ListView) {
                // A ListView content view uses its own width fraction instead of the default one.
                maxWidthPercent = context.getResources().getFraction(R.fraction.dgm_dialog_contextual_popup_width, 1, 1);
            }
            // The width is fixed while the height wraps the content.
            dialog.addContentView(layout, new ViewGroup.LayoutParams((int) ((displayRectangle.width() * maxWidthPercent)), ViewGroup.LayoutParams.WRAP_CONTENT));
            // The one flag drives both outside-touch and back-key cancellation.
            dialog.setCanceledOnTouchOutside(this.bIscancelable);
            dialog.setCancelable(this.bIscancelable);

            return dialog;
        }

    }

}
