package com.tandbergtv.watchpoint.pmm.title;

import com.tandbergtv.watchpoint.pmm.core.TitlePersistenceException;
import com.tandbergtv.watchpoint.pmm.core.TitleValidationException;
import com.tandbergtv.watchpoint.pmm.core.TitleValidationMessage;
import com.tandbergtv.watchpoint.pmm.entities.ISavedTitle;
import com.tandbergtv.watchpoint.pmm.entities.ITitleActionSource;
import com.tandbergtv.watchpoint.pmm.entities.Title;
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

	List<Long> getReferencedTitleIdsFromOffer(Long offerTitleId);

	List<Long> getOfferIds(Long titleId);
}
