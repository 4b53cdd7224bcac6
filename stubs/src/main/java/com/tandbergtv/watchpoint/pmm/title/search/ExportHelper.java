package com.tandbergtv.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.search.TitleSearchResult;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

/**
 * Stand-in: writes search results as CSV to a stream: a header of the columns' display names,
 * then a line per row. A multi-valued column holds its values joined by "; ", another its first
 * value. Each call flushes what it wrote.
 */
public class ExportHelper {

	/** A column to export, with its display name. */
	public static class ColumnInfo extends SearchColumn {

		private final String displayName;

		private final boolean multiValued;

		public ColumnInfo(String displayName, boolean sortable, String fieldName, String sectionType,
				FieldType fieldType, String dataType, boolean multiValued) {
			super(sectionType, fieldName, fieldType, dataType, multiValued);
			this.displayName = displayName;
			this.multiValued = multiValued;
		}

		public String getDisplayName() {
			return displayName;
		}

		public boolean isMultiValued() {
			return multiValued;
		}
	}

	private final CSVPrinter printer;

	private final List<ColumnInfo> columns;

	public ExportHelper(OutputStream out, Charset charset, List<ColumnInfo> columns) throws IOException {
		this.printer = new CSVPrinter(new OutputStreamWriter(out, charset), CSVFormat.DEFAULT);
		this.columns = columns;
	}

	public void addHeader() throws IOException {
		for (ColumnInfo column : columns)
			printer.print(column.getDisplayName());
		printer.println();
		printer.flush();
	}

	@SuppressWarnings("unchecked")
	public void handleRecords(List<TitleSearchResult.SearchRow> rows) throws IOException {
		for (TitleSearchResult.SearchRow row : rows) {
			List<String> record = new ArrayList<String>();
			for (int i = 0; i < columns.size(); i++) {
				Object value = row.getFields().get(i);
				if (value instanceof List)
					record.add(columns.get(i).isMultiValued() ? String.join("; ", (List<String>) value)
							: ((List<String>) value).get(0));
				else
					record.add(value == null ? "" : (String) value);
			}
			printer.printRecord(record);
		}
		printer.flush();
	}
}
