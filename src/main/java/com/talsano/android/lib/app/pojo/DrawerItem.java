/*
 * Describes one navigation drawer row: a text string resource, an optional icon resource (0 when
 * none), whether the row is a section title or a selectable menu entry, and whether it is shown in
 * bold.
 */
package com.talsano.android.lib.app.pojo;

public class DrawerItem {
	public static final int TYPE_TITLE = 0;
	public static final int TYPE_MENU  = 1;
	
	/**
	 * Shared by every instance: it stays 1 until any item is created or retyped as TYPE_TITLE,
	 * then stays 2 for the rest of the process.
	 */
	public static int typeCount = 1;
	
	private int resId;
	private int type;
	private int iconResId;
	private boolean highlight;
	
	public DrawerItem(int res) {
		this(res, false);
	}
	
	public DrawerItem(int res, int type) {
		this(res, type, false);
	}
	
	public DrawerItem(int res, boolean highlight) {
		this(res, TYPE_MENU, highlight);
	}
	
	public DrawerItem(int res, int type, boolean highlight) {
		this(res, 0, type, highlight);
	}
	
	public DrawerItem(int res, int iconResId, int type) {
		this(res, iconResId, type, false);
	}
	
	public DrawerItem(int res, int iconResId, int type, boolean highlight) {
		this.resId = res;
		this.iconResId = iconResId;
		this.highlight = highlight;
		setType(type);
	}

	public int getTextResId() {
		return resId;
	}

	public void setTextResId(int res) {
		this.resId = res;
	}
	
	public int getIconResId() {
		return iconResId;
	}
	
	public void setIconResId(int res) {
		this.iconResId = res;
	}

	public int getType() {
		return type;
	}
	
	public boolean isHighlight() {
		return highlight;
	}
	
	public void setType(int type) {
		if (type == TYPE_TITLE) {
			typeCount = 2;
		}
		this.type = type;
	}
}
