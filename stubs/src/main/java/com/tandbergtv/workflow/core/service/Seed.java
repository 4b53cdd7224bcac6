package com.tandbergtv.workflow.core.service;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in: reads the seed file (standin-seed.xml on the classpath) that holds what only the host
 * platform can create.
 */
public final class Seed {

	private static final String SEED_FILE = "/standin-seed.xml";

	private Seed() {
	}

	static Document load() {
		try (InputStream in = Seed.class.getResourceAsStream(SEED_FILE)) {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new IllegalStateException("Failed to read the seed file " + SEED_FILE, e);
		}
	}

	/**
	 * @return the elements with the tag name, in document order
	 */
	public static List<Element> elements(Document seed, String tagName) {
		List<Element> elements = new ArrayList<Element>();
		NodeList nodes = seed.getElementsByTagName(tagName);
		for (int i = 0; i < nodes.getLength(); i++)
			elements.add((Element) nodes.item(i));
		return elements;
	}
}
