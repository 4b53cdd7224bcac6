package com.tandbergtv.metadatamanager.factoryImpl;

import com.tandbergtv.metadatamanager.spec.ISpecHandler;
import com.tandbergtv.metadatamanager.spec.SpecHandler;
import com.tandbergtv.workflow.core.service.Seed;
import com.tandbergtv.workflow.core.service.ServiceRegistry;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in: finds the handler of a specification of the seed file (specification elements), by
 * its alias or by a document of it.
 */
public class SpecHandlerFactory {

	private final Map<String, ISpecHandler> handlers = new LinkedHashMap<String, ISpecHandler>();

	public SpecHandlerFactory(Document seed) {
		for (Element each : Seed.elements(seed, "specification"))
			handlers.put(each.getAttribute("alias"), new SpecHandler(each));
	}

	/**
	 * @return the handler of the specification with the alias, or null
	 */
	public static ISpecHandler getInstance(String alias) {
		return ServiceRegistry.getDefault().lookup(SpecHandlerFactory.class).handlers.get(alias);
	}

	/**
	 * @return the handler of the first specification that the document is of, or null
	 */
	public static ISpecHandler getInstance(Document document) {
		for (ISpecHandler handler : ServiceRegistry.getDefault().lookup(SpecHandlerFactory.class).handlers.values())
			if (handler.isSpecDocument(document))
				return handler;
		return null;
	}
}
