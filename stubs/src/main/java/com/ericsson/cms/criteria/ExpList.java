package com.ericsson.cms.criteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: search expressions that must all hold.
 */
public class ExpList implements ExpNode {

	private final List<ExpNode> items = new ArrayList<ExpNode>();

	public void addItem(ExpNode item) {
		items.add(item);
	}

	public List<ExpNode> getItems() {
		return items;
	}
}
