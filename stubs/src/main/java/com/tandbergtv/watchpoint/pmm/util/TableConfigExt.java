package com.tandbergtv.watchpoint.pmm.util;

import com.tandbergtv.workflow.web.table.Column;
import com.tandbergtv.workflow.web.table.Table;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in: reads a table of a table configuration file: the table element of the name whose
 * other attributes (such as specificationName) all equal the runtime properties of those names.
 */
public class TableConfigExt {

	private static final TableConfigExt INSTANCE = new TableConfigExt();

	public static TableConfigExt getInstance() {
		return INSTANCE;
	}

	/**
	 * @throws IllegalArgumentException when the file has no such table
	 */
	public Table getTable(String tableName, File tableFile, Map<String, String> runtimeProperties) {
		NodeList tables;
		try {
			tables = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(tableFile)
					.getElementsByTagName("table");
		} catch (Exception e) {
			throw new IllegalArgumentException("Failed to read the table configuration " + tableFile, e);
		}
		for (int i = 0; i < tables.getLength(); i++) {
			Element table = (Element) tables.item(i);
			boolean matches = tableName.equals(table.getAttribute("name"));
			for (int j = 0; j < table.getAttributes().getLength(); j++) {
				String attribute = table.getAttributes().item(j).getNodeName();
				if (!attribute.equals("name"))
					matches &= table.getAttribute(attribute).equals(runtimeProperties.get(attribute));
			}
			if (matches) {
				List<Column> columns = new ArrayList<Column>();
				NodeList elements = table.getElementsByTagName("column");
				for (int j = 0; j < elements.getLength(); j++)
					columns.add(new Column((Element) elements.item(j)));
				return new Table(columns);
			}
		}
		throw new IllegalArgumentException("No table " + tableName + " in " + tableFile);
	}
}
