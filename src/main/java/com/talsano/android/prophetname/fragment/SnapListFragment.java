/*
 * Abstract base for list fragments that must scroll or snap to an index and set or clear a
 * highlighted item; the two keys name arguments for subclasses.
 */
package com.talsano.android.prophetname.fragment;

import com.talsano.android.lib.app.fragment.KFragment;

public abstract class SnapListFragment extends KFragment {
	protected static final String ARG_SHOULD_SNAP = "snap";
	protected static final String ARG_HIGHLIGHT_POSITION = "hi_pos";

	public abstract void scrollToPosition(final int index);
	public abstract void snapToPosition(int index);

	public abstract void setHighlightedItem(final int index);
	public abstract void removeHighlightedItem();
}
