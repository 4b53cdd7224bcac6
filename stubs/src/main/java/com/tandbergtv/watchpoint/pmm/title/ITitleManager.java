package com.tandbergtv.watchpoint.pmm.title;

import com.tandbergtv.watchpoint.pmm.core.TitleValidationException;
import com.tandbergtv.watchpoint.pmm.entities.ISavedTitle;
import com.tandbergtv.watchpoint.pmm.entities.ITitleActionSource;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.core.TitlePersistenceException;
import com.tandbergtv.watchpoint.pmm.core.TitleValidationMessage;
import com.tandbergtv.watchpoint.pmm.title.conf.Specification;
import com.tandbergtv.watchpoint.pmm.util.NormalizedItem;
import java.util.List;
import org.w3c.dom.Document;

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
	void delete(long titleId, boolean force);

	void retire(long titleId, ITitleActionSource source, boolean collectFolderPathForEncryptedDerivedAsset);

	Document getECMFDocument(Title title);

	Document getDocument(Title title, Specification specification);

	NormalizedItem normalizeTitleWithMetadataEnhancement(Title title, String eventName, String workorderKey)
			throws TitleValidationException;

	List<TitleValidationMessage> validate(Title title, boolean strict) throws TitleValidationException;

	void associateTitleToSeries(Long titleId, Long seriesId, Long seasonId, ITitleActionSource source)
			throws TitleValidationException;
}
