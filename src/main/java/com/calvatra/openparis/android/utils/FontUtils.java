/*
 * Applies one of two bundled Roboto typefaces, light or medium, to text views. Each typeface is
 * loaded from the app assets on its first use and then kept in a static field for all later calls.
 */
package com.calvatra.openparis.android.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class FontUtils {

	private static final String ROBOTO_FONT_PATH = "fonts/Roboto-Light.ttf";
	private static final String BOLD_ROBOTO_FONT_PATH = "fonts/Roboto-Medium.ttf";
	
	private static Typeface robotoBold;
	private static Typeface robotoLight;

	public static void applyRobotoFont(View view, Context context, boolean bold) {
		// When isInEditMode is true, as in a layout preview, nothing is loaded and the view is
		// left unchanged.
		if (!view.isInEditMode()) {
			Typeface typeFace;
			if (bold) {
				typeFace = getBoldRobotoTypeface(context);
			} else {
				typeFace = getLightRobotoTypeface(context);
			}
			// A view that is not a TextView keeps its font, although the typeface has already been
			// loaded and cached by this point.
			if (view instanceof TextView) {
				TextView textView = (TextView) view;
				textView.setTypeface(typeFace);
			} else if (view instanceof EditText) {
				EditText editText = (EditText) view;
				editText.setTypeface(typeFace);
			}
		}
	}

	private static Typeface getBoldRobotoTypeface(Context context) {
		// Only the first call creates the typeface, from whichever context it is given, and later
		// calls reuse it.
		if (robotoBold == null) {
			robotoBold = Typeface.createFromAsset(context.getAssets(),
					BOLD_ROBOTO_FONT_PATH);
		}
		return robotoBold;
	}

	private static Typeface getLightRobotoTypeface(Context context) {
		if (robotoLight == null) {
			robotoLight = Typeface.createFromAsset(context.getAssets(),
					ROBOTO_FONT_PATH);
		}
		return robotoLight;
	}

}
