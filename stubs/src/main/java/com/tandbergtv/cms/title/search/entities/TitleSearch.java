package com.tandbergtv.cms.title.search.entities;

import com.tandbergtv.cms.titlefilter.TitleFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: a saved title search: its owner, filter and display columns.
 */
public class TitleSearch {

	private final String userName;

	private final TitleFilter filter;

	private final List<TitleSearchResultColumn> displayCols = new ArrayList<TitleSearchResultColumn>();

	public TitleSearch(String userName, TitleFilter filter) {
		this.userName = userName;
		this.filter = filter;
	}

	public String getUserName() {
		return userName;
	}

	public TitleFilter getFilter() {
		return filter;
	}

	public List<TitleSearchResultColumn> getDisplayCols() {
		return displayCols;
	}
}
