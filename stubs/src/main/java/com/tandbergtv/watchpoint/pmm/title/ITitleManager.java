package com.tandbergtv.watchpoint.pmm.title;

import com.tandbergtv.watchpoint.pmm.core.TitleValidationException;
import com.tandbergtv.watchpoint.pmm.entities.ISavedTitle;
import com.tandbergtv.watchpoint.pmm.entities.ITitleActionSource;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.core.TitlePersistenceException;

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

	void verifyTitleExists(long titleId);

	String getPriority(long titleId);
	/**
	 * @throws TitlePersistenceException when the title or that revision of it is not kept
	 */
	Title get(long titleId, String revision);
	boolean isOriginalTitle(Long titleId);
}
