/*
 * Converts between XML text and DOM documents. Parsing turns any failure into an unchecked
 * IllegalArgumentException. Writing to a string or to a file goes through one shared transform
 * step, which reports failures as the checked OperationException.
 */
package com.ericsson.cms.devices.webservices.utils;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Static helpers to parse, print and save XML documents.
 */
public final class XmlUtils {

	/**
	 * Private, so this class of static helpers is never instantiated.
	 */
	private XmlUtils() {
	}

	/**
	 * Parses the text namespace-aware. Any failure is rethrown unchecked.
	 */
	public static Document parseXmlString(String xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// The JAXP factory is not namespace-aware by default, so it is switched on here for
			// prefixed documents.
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new IllegalArgumentException("Failed to parse the XML string: " + e.getMessage(), e);
		}
	}

	public static String toString(Document document) throws OperationException {
		StringWriter writer = new StringWriter();
		transform(document, new StreamResult(writer));
		return writer.toString();
	}

	public static void saveXMLDocument(Document document, String filePath) throws OperationException {
		transform(document, new StreamResult(new File(filePath)));
	}

	private static void transform(Document document, Result result) throws OperationException {
		try {
			// A transformer made without a stylesheet copies the DOM to the result as it is.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), result);
		} catch (Exception e) {
			throw new OperationException("Failed to write the XML document.", e);
		}
	}
}
