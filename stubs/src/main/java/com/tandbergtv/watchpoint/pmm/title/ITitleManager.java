package com.tandbergtv.watchpoint.pmm.title;

import com.tandbergtv.watchpoint.pmm.core.TitleValidationException;
import com.tandbergtv.watchpoint.pmm.entities.ISavedTitle;
import com.tandbergtv.watchpoint.pmm.entities.ITitleActionSource;
import com.tandbergtv.watchpoint.pmm.entities.Title;

/**
 * Stand-in: the platform's title service.
 */
public interface ITitleManager {

	/**
	 * @deprecated use {@link #get(long, Boolean)}
	 */
	@Deprecated
	Title get(long titleId);

	Title get(long titleId, Boolean ignoreDraft);

	Title getForUpdate(long titleId);

	boolean isActive(long titleId);

	boolean isOffer(Long titleId);

	ISavedTitle save(Title title, ITitleActionSource source) throws TitleValidationException;

	/**
	 * @throws IllegalArgumentException when there is no title of the id
	 */
	void verifyTitleExists(long titleId);

	/**
	 * @return the value of the title's property, or null when it has none of the name
	 */
	String getProperty(long titleId, String name);

	/**
	 * Sets the title's property; a null value clears it.
	 */
	void setProperty(Long titleId, String name, String value);

	/**
	 * Sets the title's property when its value is the expected one (null: the title has none).
	 * 
	 * @throws IllegalStateException when it has another value
	 */
	void setProperty(Long titleId, String name, String expectedValue, String value);
}
