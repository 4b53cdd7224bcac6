package com.tandbergtv.metadatamanager.spec;

import com.tandbergtv.metadatamanager.validation.ValidationError;

import java.util.List;

import org.w3c.dom.Document;

/**
 * Stand-in: checks a document of a specification against its rules.
 */
public interface IValidator {

	/**
	 * @return one error for each broken rule, empty when the document is valid
	 */
	List<ValidationError> validate(Document document);
}
