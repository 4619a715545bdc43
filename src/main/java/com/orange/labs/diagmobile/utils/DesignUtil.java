/*
 * Turns marker-delimited text into styled CharSequences: text between == pairs gets a coloured
 * foreground, text between ## pairs a coloured background, and text between ++ pairs a span that
 * starts a given activity when clicked. Both span helpers use the same loop: find an opening and a
 * closing token, span the content, delete both tokens, then resume searching after the content.
 * The two-argument getFormattedText runs the foreground pass first and the background pass on its
 * result. getThemeAttrId separately resolves a theme attribute by name.
 */
package com.orange.labs.diagmobile.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.orange.labs.diagmobile.R;

public class DesignUtil {

  /**
   * The loops use token.length(), so markers of any length work.
   */
  private static final String FOREGROUND_TOKEN = "==";
  public static final String BACKGROUND_TOKEN = "##";
  private static final String LINK_TOKEN = "++";

  public static int getThemeAttrId(
      Context context, String attrName) {

    Resources.Theme themeRes = context.getTheme();
    Resources res = context.getResources();
    String packageName = context.getPackageName();
    // Resolves the attribute name to an id in this package, then reads it from the AppTheme style
    // rather than from the context's current theme; getResourceId yields 0 when the attribute is
    // not set.
    return themeRes.obtainStyledAttributes(R.style.AppTheme, new int[]{res.getIdentifier(attrName, "attr", packageName)})
        .getResourceId(0, 0);
  }

  /**
   * Modifier un char sequence:
   * -mettre le texte en couleur entre 2 ==
   * -mettre le fond (texte surligné) entre 2 ##
   */
  public static CharSequence getFormattedText(Context context, CharSequence text) {
    // pour chaque decoupage de string, on parcours toutes les valeurs entre 2 tokens
    return getBackgroundHighlightText(context, getForegroundHighlightText(context, text));
  }

  /**
   * on met le texte en couleur entre 2 ==
   */
  private static CharSequence getForegroundHighlightText(Context context, CharSequence text) {
    int theme3HighlightedTextColor = ContextCompat.getColor(context, R.color.d4m_color_orange_digital_1);
    return setSpanBetweenAllTokens(text, FOREGROUND_TOKEN, theme3HighlightedTextColor);
  }

  private static CharSequence getBackgroundHighlightText(Context context, CharSequence text) {
    int theme3HighlightedTextColor = ContextCompat.getColor(context, R.color.d4m_color_orange_digital_1);
    // Receives the foreground pass output; new SpannableStringBuilder(text) keeps existing spans,
    // so "==a== ##b##" ends as "a b" with a coloured and b highlighted.
    return getSpanBetweenAllTokens(text, BACKGROUND_TOKEN, theme3HighlightedTextColor, true);
  }


  /**
   * Rendre le texte entre 2 ++ cliquable: un clic ouvre l'activité donnée
   */
  public static CharSequence getFormattedText(Context context, CharSequence text, Intent activityIntent) {
    // With a null intent the spans are still added and the tokens removed, but clicks do nothing.
    return getClickableSpanBetweenAllTokens(context, text, LINK_TOKEN, activityIntent);
  }

  private static CharSequence setSpanBetweenAllTokens(CharSequence text, String token, int color) {
    return getSpanBetweenAllTokens(text, token, color, false);
  }

  /**
   * met en couleur le texte entre chaque paire de tokens (le fond si isBackground) et retire les tokens
   */
  private static CharSequence getSpanBetweenAllTokens(CharSequence text, String token, int color, boolean isBackground) {
    // Null or empty text is returned as given.
    if (!TextUtils.isEmpty(text)) {

      int lengthToken = token.length();
      int startAt = 0;

      SpannableStringBuilder ssb = new SpannableStringBuilder(text);

      while (startAt != -1) {
        // Trace with "==" and "a==bc==d": the opening token is at 1, so the content starts at 3;
        // the closing token is at 5, so the span covers "bc" on [3,5).
        int taggedStringStart = text.toString().indexOf(token, startAt) + lengthToken;

        int taggedStringEnd = text.toString().indexOf(token, taggedStringStart);

        // A lone token such as "a==b" has no closing match, so the loop stops and that token stays
        // in the text.
        if (taggedStringStart > -1 && taggedStringEnd > -1) {
          if (isBackground) {
            ssb.setSpan(new BackgroundColorSpan(color), taggedStringStart, taggedStringEnd, 0);
          } else {
            ssb.setSpan(new ForegroundColorSpan(color), taggedStringStart, taggedStringEnd, 0);
          }

          // The closing token goes first so taggedStringEnd still points at it; deleting the
          // opening token then shifts the span left, giving "abcd" with the span on [1,3).
          ssb.delete(taggedStringEnd, taggedStringEnd + lengthToken);
          ssb.delete(taggedStringStart - lengthToken, taggedStringStart);

          // Maps the old end into the shortened text, so the next search starts right after the
          // spanned content: 5 - 2 = 3 points at "d".
          startAt = taggedStringEnd - lengthToken;
          // Later indexOf calls search the shortened builder, not the original text.
          text = ssb;
        } else {
          startAt = -1;
        }
      }
    }
    return text;
  }

  private static CharSequence getClickableSpanBetweenAllTokens(Context context, CharSequence text, String token, Intent activityIntent) {
    if (!TextUtils.isEmpty(text)) {

      int lengthToken = token.length();
      int startAt = 0;

      SpannableStringBuilder ssb = new SpannableStringBuilder(text);

      while (startAt != -1) {
        // Same scan-and-delete steps as getSpanBetweenAllTokens; every ++ pair gets its own span
        // carrying the same intent.
        int taggedStringStart = text.toString().indexOf(token, startAt) + lengthToken;

        int taggedStringEnd = text.toString().indexOf(token, taggedStringStart);

        if (taggedStringStart > -1 && taggedStringEnd > -1) {

          ssb.setSpan(new MyClickableSpan(context, activityIntent), taggedStringStart, taggedStringEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

          ssb.delete(taggedStringEnd, taggedStringEnd + lengthToken);
          ssb.delete(taggedStringStart - lengthToken, taggedStringStart);

          startAt = taggedStringEnd - lengthToken;
          text = ssb;
        } else {
          startAt = -1;
        }
      }

    }
    return text;
  }

  private static class MyClickableSpan extends ClickableSpan {

    Context mContext;

    Intent mActivityIntent;

    @Override
    public void onClick(View widget) {

      if (mActivityIntent != null) {
        // Started from the clicked view's context; the stored mContext is used only to resolve the
        // link colour.
        widget.getContext().startActivity(mActivityIntent);
      }
    }

    public MyClickableSpan(Context context, Intent intent) {
      this.mContext = context;
      this.mActivityIntent = intent;
    }

    /**
     * Replaces ClickableSpan's default link styling with the orange_digital_2 colour and an
     * underline.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
      // use this to change the link color
      ds.setColor(ActivityCompat.getColor(mContext, R.color.d4m_color_orange_digital_2));
      // toggle below value to enable/disable
      // the underline shown below the clickable text
      ds.setUnderlineText(true);
    }
  }
}
