/*
 * Holds one static Android Context for the library; getContext throws IllegalStateException until
 * setContext supplies it.
 */
package com.dortedex.lib.timeline;

import android.content.Context;

public class ContextInfo {
	
	private static Context context;

	static Context getContext() {
		if(context == null) {
			throw new IllegalStateException("Context havn't been set from time line library.");
		}
		return context;
	}
	
	public static void setContext(Context c) {
		context = c;
	}
}
