package com.tandbergtv.content.metadata;

/**
 * Stand-in: the platform's metadata service.
 */
public interface IMetadataService {

	/**
	 * @return the XPath of the field alias, or null when the alias is not mapped
	 */
	String translateXPath(String fieldAlias);
}
