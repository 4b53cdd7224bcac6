package com.tandbergtv.metadatamanager.model;

/**
 * Stand-in: a metadata field, named by its XPath.
 */
public interface IField {

	String getTtvXPath();
}
