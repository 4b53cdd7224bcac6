package com.tandbergtv.metadatamanager.spec;

import com.tandbergtv.metadatamanager.model.Asset;

import java.util.Map;

import org.w3c.dom.Document;

/**
 * Stand-in: the handler of a metadata specification.
 */
public interface ISpecHandler {

	/**
	 * @return the asset as a document of the specification
	 */
	Document convertAssetToXMLDocument(Asset asset);

	/**
	 * @return true when the document is of the specification
	 */
	boolean isSpecDocument(Document document);

	/**
	 * @return the validators of the specification's rules, by name
	 */
	Map<String, IValidator> getRuleValidators();
}
