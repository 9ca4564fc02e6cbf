/*
 * Reports whether the app is debuggable: a nonzero result from masking its ApplicationInfo flags
 * with FLAG_DEBUGGABLE means true.
 */
package com.calvatra.openparis.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class ApplicationUtils {

	public static boolean isDebuggable(Context context) {
		return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}

}
