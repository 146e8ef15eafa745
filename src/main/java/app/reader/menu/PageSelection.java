/*
 * Pairs a set of page numbers with a callback, storing both references exactly as passed in.
 */
package app.reader.menu;

import java.util.HashSet;
import java.util.Set;

import ui.Callback;

public final class PageSelection {

	public PageSelection(HashSet<Integer> pageSet, Callback okButtonCallback)
	{
		this.pages = pageSet;
		this.callback = okButtonCallback;
	}
	final public Set<Integer> pages;
	final public Callback callback;
}
