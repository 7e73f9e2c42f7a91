/*
 * Holds the text fields and entry list of one item belonging to an ItemCatalog. The strings start
 * as empty strings and the list as an empty ArrayList, not null.
 */
package com.teldelor.devro.tamir01;

import java.util.ArrayList;
import java.util.List;

/**
 * Model for an item metadata.
 */
final class ItemInfo {

	final ItemCatalog parent;
	String title;
	String subtitle;
	String summary;
	String details;
	List entries;

	private ItemInfo(final ItemCatalog parent) {
		this.parent = parent;
		title = "";
		subtitle = "";
		summary = "";
		details = "";
		entries = new ArrayList();
	}

	/**
	 * The byte parameter only selects this package-visible constructor over the private one; its
	 * value is not read.
	 */
	ItemInfo(final ItemCatalog parent, final byte unused) {
		this(parent);
	}
}
