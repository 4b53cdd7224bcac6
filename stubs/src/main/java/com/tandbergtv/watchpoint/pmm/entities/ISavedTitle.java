package com.tandbergtv.watchpoint.pmm.entities;

import com.tandbergtv.watchpoint.pmm.core.TitleValidationException;
import com.tandbergtv.watchpoint.pmm.core.TitleValidationMessage;

import java.util.List;

/**
 * Stand-in: the outcome of saving a title.
 */
public interface ISavedTitle {

	Title getTitle();

	/**
	 * @return the errors that left the title in DRAFT, or null
	 */
	TitleValidationException getValidationError();

	List<TitleValidationMessage> getValidationMessages();
}
