package com.talsano.android.lib.app.util;

public class KPreference {
	
	/**
	 * Shared preference key names; changing a value orphans settings already saved under the old
	 * key.
	 */
	public static class Key {
		/** Key to boolean value */
		public static final String SHOW_RATE_DIALOG = "show_rate_dlog";
		
		/**
		 * Key to (String) DiscCache code, to determine if disk cache should be cleared.
		 */
		public static final String IMAGE_LOADER_CACHE_CODE = "img_load_cache";
	}
}
