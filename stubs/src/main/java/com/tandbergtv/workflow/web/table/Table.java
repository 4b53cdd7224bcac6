package com.tandbergtv.workflow.web.table;

import java.util.List;

/**
 * Stand-in: a configured table of the UI, its columns in order.
 */
public class Table {

	private final List<Column> columns;

	public Table(List<Column> columns) {
		this.columns = columns;
	}

	public List<Column> getColumns() {
		return columns;
	}
}
