package com.ericsson.cms.search;

import java.util.List;

/**
 * Stand-in: a page of title search results, one row per title.
 */
public class TitleSearchResult {

	/** One title: for each requested column, the list of its values. */
	public static class SearchRow {

		private final List<List<String>> fields;

		public SearchRow(List<List<String>> fields) {
			this.fields = fields;
		}

		public List<List<String>> getFields() {
			return fields;
		}

		/**
		 * @return the first value of the column, or null
		 */
		public String getFirstValueAsString(int columnIndex) {
			List<String> values = fields.get(columnIndex);
			return values.isEmpty() ? null : values.get(0);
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
