package com.tandbergtv.metadatamanager.util;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Stand-in: hands out document builders; a new one each time, so nothing needs returning.
 */
public class XmlUtil {

	public static DocumentBuilder borrowDocumentBuilder() throws ParserConfigurationException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}
}
