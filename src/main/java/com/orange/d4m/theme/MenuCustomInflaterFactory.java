package com.orange.d4m.theme;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Intercepts only the platform icon menu item so the library selector and black text can be
 * applied. Every other name returns null, so the inflater uses its default handling.
 */
public class MenuCustomInflaterFactory implements LayoutInflater.Factory {

    @SuppressWarnings("unused")
    private static final String TAG = "CustomMenuInflaterFactory";

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = null;
        try {
            boolean isIconMenuItem = name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView");
            if (isIconMenuItem) {
                //we force the inflation of the MenuItemView so that we can init the d4m selector on it.
                LayoutInflater li = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A one-element array lets the retry helper and the posted Runnable write and read
                // the same slot.
                final View[] v = new View[1];
                try {
                    v[0] = li.createView(name,null, attrs);
                } catch (InflateException iexp) {
                    // Retries the creation from inside an active inflate call.
                    setMenuBackgroundAndroid23(name, attrs, li, v);
                }
                // Styling is posted to run after the inflater has finished with the view. The
                // Handler binds to the calling thread's looper.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both creations may have failed: then there is no view to style.
                        if (v[0] == null) return;
                        v[0].setBackgroundResource(R.drawable.d4m_menu_selector);
                        ((TextView)v[0]).setTextColor(Color.BLACK);
                    }
                });
                view = v[0];
            }
        } catch (InflateException inflaterExc) {
            // Ignore the failed to inflate.
        } catch (ClassNotFoundException e) {
            // Ignore: the view class could not be found.
        }
        return view;
    }

    protected static void setMenuBackgroundAndroid23(String name, AttributeSet attrs, LayoutInflater li, final View[] v) {
        try {
            li.inflate(new AbstractCustomXMLParser(){
                @Override
                public int next() throws XmlPullParserException, IOException {
                    try {
                        v[0] = li.createView(name,null, attrs);
                    } catch (InflateException exp) {
                        //we don't care for that one
                    } catch (ClassNotFoundException e) {
                        //we don't care for that one
                    }
                    // Ends the inflate call right after createView. LayoutInflater rethrows this
                    // as an InflateException, which is caught below.
                    throw new XmlPullParserException("exit"); //we don't care for the parsing, we made our point
                }
            }, null, false); //just need to call the custom parser's next method
        } catch (InflateException e) {
            //allways occurs as we used an exception to exit the inflation flow
        }
    }
}
