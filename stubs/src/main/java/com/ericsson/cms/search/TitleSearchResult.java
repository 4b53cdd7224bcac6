package com.ericsson.cms.search;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: a page of title search results, one row per title.
 */
public class TitleSearchResult {

	/** One title: for each requested column, the list of its values. */
	public static class SearchRow {

		private final List<List<String>> values;

		public SearchRow(List<List<String>> values) {
			this.values = values;
		}

		/**
		 * @return for each column its value: null when it has none, the list when it has several
		 */
		public List<Object> getFields() {
			List<Object> fields = new ArrayList<Object>();
			for (List<String> each : values)
				fields.add(each.isEmpty() ? null : each.size() == 1 ? each.get(0) : each);
			return fields;
		}

		/**
		 * @return the first value of the column, or null
		 */
		public String getFirstValueAsString(int columnIndex) {
			List<String> column = values.get(columnIndex);
			return column.isEmpty() ? null : column.get(0);
		}
	}

	private final List<SearchRow> rows;

	private final boolean moreResults;

	public TitleSearchResult(List<SearchRow> rows, boolean moreResults) {
		this.rows = rows;
		this.moreResults = moreResults;
	}

	public List<SearchRow> getRows() {
		return rows;
	}

	public boolean hasMoreResults() {
		return moreResults;
	}
}
