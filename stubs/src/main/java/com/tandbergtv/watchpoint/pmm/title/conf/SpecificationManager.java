package com.tandbergtv.watchpoint.pmm.title.conf;

import com.tandbergtv.workflow.core.service.Seed;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in: the specifications of the seed file (specification elements with an alias).
 */
public class SpecificationManager implements ISpecificationManager {

	private final Map<String, Specification> specifications = new LinkedHashMap<String, Specification>();

	public SpecificationManager(Document seed) {
		for (Element each : Seed.elements(seed, "specification"))
			specifications.put(each.getAttribute("alias"), new Specification(each.getAttribute("alias")));
	}

	@Override
	public Specification getSpecificationByAlias(String alias) {
		return specifications.get(alias);
	}
}
