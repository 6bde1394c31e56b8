/*
 * Applies a line height from a style at construction and in setTextAppearance, but only while
 * isLineHeightEnabled returns true. At construction, a line height already given by the view's
 * attributes or default style wins; otherwise the style referenced by attribute h4 supplies it.
 * Each read takes the first non-negative value among its attribute ids and recycles the TypedArray
 * afterwards.
 */
package app.ui.textview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.D_2;

import n3.k_2;

public class AutoLineHeightTextView extends D_2 {

    public AutoLineHeightTextView(Context context, AttributeSet attrs) {
        // Uses the platform textViewStyle as the default style attribute.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoLineHeightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(I3.a_2.c(context, attrs, defStyleAttr, 0), attrs, defStyleAttr);
        // Runs after super so that getContext() returns the context handed to the superclass;
        // defStyleRes is always 0 from here.
        applyAttributes(attrs, defStyleAttr, 0);
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        // Applied after super, so the appearance style's line height is the last one set.
        if (isLineHeightEnabled(context)) {
            applyLineHeight(context.getTheme(), resId);
        }
    }

    private void applyAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        var context = getContext();
        if (!isLineHeightEnabled(context)) {
            return;
        }

        var theme = context.getTheme();
        // A line height found directly in the view's attributes or default style is left as is.
        if (hasLineHeightAttr(context, theme, attrs, defStyleAttr, defStyleRes)) {
            return;
        }

        var lineHeightStyleResId = resolveLineHeightResId(theme, attrs, defStyleAttr, defStyleRes);
        // -1 means no style resource was given, so nothing is applied.
        if (lineHeightStyleResId != -1) {
            applyLineHeight(theme, lineHeightStyleResId);
        }
    }

    private void applyLineHeight(Resources.Theme theme, int themeResId) {
        var styleArray = theme.obtainStyledAttributes(themeResId, k_2.c4);
        var lineHeight = findFirstLineHeight(getContext(), styleArray, k_2.e4, k_2.f4);
        styleArray.recycle();

        // A negative result leaves the current line height in place.
        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }

    private static boolean isLineHeightEnabled(Context context) {
        return C3.b_2.b(context, n3.a_2.U, true);
    }

    private static boolean hasLineHeightAttr(Context context, Resources.Theme theme, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        var typedArray = theme.obtainStyledAttributes(attrs, k_2.g4, defStyleAttr, defStyleRes);
        var lineHeight = findFirstLineHeight(context, typedArray, k_2.i4, k_2.j4);
        typedArray.recycle();

        return lineHeight != -1;
    }

    private static int findFirstLineHeight(Context context, TypedArray typedArray, int... attrIds) {
        var value = -1;
        // Stops at the first non-negative value. For example, if the first id yields -1 and the
        // second 24, the result is 24; with no ids, the result stays -1.
        for (var i = 0; i < attrIds.length && value < 0; i++) {
            value = C3.c_2.c(context, typedArray, attrIds[i], -1);
        }
        return value;
    }

    private static int resolveLineHeightResId(Resources.Theme theme, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        var typedArray = theme.obtainStyledAttributes(attrs, k_2.g4, defStyleAttr, defStyleRes);
        var styleResId = typedArray.getResourceId(k_2.h4, -1);
        typedArray.recycle();
        return styleResId;
    }

}
