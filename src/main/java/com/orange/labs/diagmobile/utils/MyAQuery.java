package com.orange.labs.diagmobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AbstractAQuery;

/**
 * Subclass of AbstractAQuery used to add/override extra methods not in Android-Query project
 */
public class MyAQuery extends AbstractAQuery<MyAQuery>
{

    /* *************************** *
     *            INIT             *
     * *************************** */

    public MyAQuery(View view) {
        super(view);
    }

    public MyAQuery(Activity act) {
        super(act);
    }

    /* *************************** *
     *      OVERRIDING METHODS     *
     * *************************** */

    @Override
    public MyAQuery text(CharSequence text)
    {
        // With no context, no text is set at all and the chain continues unchanged.
        Context context = getContext();
        if (context != null) {
            return super.text(DesignUtil.getFormattedText(context, text));
        }
        else return this;
    }


    /*
    Intercept the first argument for formatting
     */
    @Override
    public MyAQuery text(CharSequence text, boolean goneIfEmpty) {
        // Unlike the single-argument form, this passes the context to DesignUtil.getFormattedText
        // even when it is null.
        return super.text(DesignUtil.getFormattedText(getContext(), text), goneIfEmpty);
    }

    @Override
    public MyAQuery text(int resid) {
        Context context = getContext();
        if (context != null) {
            CharSequence text = context.getString(resid);
            // Goes through the overridden text(CharSequence) so resource strings get the same
            // formatting as literal text.
            text(text);
        }
        return this;
    }

    @Override
    public MyAQuery text(int resid, Object... formatArgs)
    {
        Context context = getContext();
        if (context != null) {
            // Call DesignUtil.getFormattedText only if a single Intent argument is passed
            CharSequence text;
            // Only exactly one Intent argument takes this path; an Intent among several arguments
            // goes to getString like any other format argument.
            if (formatArgs.length == 1 && formatArgs[0] instanceof Intent) {
                text = DesignUtil.getFormattedText(context, context.getString(resid), (Intent) formatArgs[0]);
                // Without a LinkMovementMethod, links in the formatted text would show but not
                // respond to taps; other view types get the text only.
                if (view instanceof TextView) {
                    ((TextView) view).setMovementMethod(LinkMovementMethod.getInstance());
                }
            } else {
                text = context.getString(resid, formatArgs);
            }
            text(text);
        }
        return this;
    }

    /* *************************** *
     *        EXTRA METHODS        *
     * *************************** */

    public MyAQuery gone(boolean condition) {

        if(view != null) {
            // gone(true) hides the view and gone(false) shows it, the inverse of visible(boolean).
            view.setVisibility(condition ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public MyAQuery visible(boolean condition) {

        if(view != null) {
            view.setVisibility(condition ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * Converts given string as html
     * @param html
     * @return the MyAQuery
     */
    public MyAQuery html(String html) {

        text(Html.fromHtml(html));
        return this;
    }

    /**
     * Same as {@link #html(String)} but uses String from given ressources
     * @param resourceId
     * @return the MyAQuery
     */
    public MyAQuery html(int resourceId, Object... formatArgs) {

        // The resource string is run through String.format before HTML parsing, so its
        // placeholders are filled with formatArgs first.
        text(Html.fromHtml(String.format(view.getResources().getString(resourceId), formatArgs)));
        return this;
    }

    /**
     * Sets the content description to be read by TalkBack
     * @param contentDescription
     * @return the MyAQuery
     */
    public MyAQuery contentDescription(String contentDescription) {
        if(view != null) {
            view.setContentDescription(contentDescription);
        }
        return this;
    }

    public MyAQuery contentDescription(int resourceId, Object... formatArgs) {
        if(view != null) {
            view.setContentDescription(String.format(view.getResources().getString(resourceId), formatArgs));
        }
        return this;
    }

    /**
     * Sets the select state of the view
     * @param selected
     * @return the MyAQuery
     */
    public MyAQuery selected(boolean selected) {
        view.setSelected(selected);
        return this;
    }
}
