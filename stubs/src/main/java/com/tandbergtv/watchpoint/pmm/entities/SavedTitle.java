package com.tandbergtv.watchpoint.pmm.entities;

import com.tandbergtv.watchpoint.pmm.core.TitleValidationException;
import com.tandbergtv.watchpoint.pmm.core.TitleValidationMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: a title as it was saved.
 */
public class SavedTitle implements ISavedTitle {

	private final Title title;

	public SavedTitle(Title title) {
		this.title = title;
	}

	@Override
	public Title getTitle() {
		return title;
	}

	private List<TitleValidationMessage> validationMessages = new ArrayList<TitleValidationMessage>();

	/**
	 * @param validationMessages the findings of the validation made at the save
	 */
	public SavedTitle(Title title, List<TitleValidationMessage> validationMessages) {
		this(title);
		this.validationMessages = validationMessages;
	}

	@Override
	public TitleValidationException getValidationError() {
		for (TitleValidationMessage message : validationMessages)
			if (message.getType() == TitleValidationMessage.Type.Error)
				return new TitleValidationException("Title " + title.getId() + " is not valid", validationMessages);
		return null;
	}

	@Override
	public List<TitleValidationMessage> getValidationMessages() {
		return validationMessages;
	}
}
