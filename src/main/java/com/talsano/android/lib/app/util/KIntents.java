/*
 * Holds the intent action and name-index extra key for opening details.
 */
package com.talsano.android.lib.app.util;

public class KIntents {
	
	public static final String ACTION_VIEW_DETAILS =
			"talsano.asmaulhusna.action.VIEW_DETAILS";
	
	public static final String EXTRA_NAME_INDEX = "name_idx";
}
