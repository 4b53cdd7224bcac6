package com.tandbergtv.content.metadata;

import com.tandbergtv.workflow.core.service.Seed;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in: the field aliases of the seed file (fieldAlias elements with a name and an XPath).
 */
public class MetadataService implements IMetadataService {

	private final Map<String, String> xpaths = new HashMap<String, String>();

	public MetadataService(Document seed) {
		for (Element each : Seed.elements(seed, "fieldAlias"))
			xpaths.put(each.getAttribute("name"), each.getAttribute("xpath"));
	}

	@Override
	public String translateXPath(String fieldAlias) {
		return xpaths.get(fieldAlias);
	}
}
