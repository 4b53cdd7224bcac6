package com.tandbergtv.workflow.web.table;

import org.w3c.dom.Element;

/**
 * Stand-in: a column of a configured table, read from its column element (name, and either
 * methodName for a title property or an asset type attribute with parameter for a field XPath).
 */
public class Column {

	private final Element element;

	public Column(Element element) {
		this.element = element;
	}

	/**
	 * @return the attribute's value, or null when the column has none
	 */
	public String getColumnAttribute(String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	public String getParameter() {
		return getColumnAttribute("parameter");
	}

	public String getMethodName() {
		return getColumnAttribute("methodName");
	}

	public String getColumnName() {
		return getColumnAttribute("name");
	}
}
