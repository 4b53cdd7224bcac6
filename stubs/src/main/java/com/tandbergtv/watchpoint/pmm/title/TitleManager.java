package com.tandbergtv.watchpoint.pmm.title;

import com.tandbergtv.content.contentclass.entities.ContentClass;
import com.tandbergtv.content.contentclass.service.ContentClassPersistenceException;
import com.tandbergtv.content.contentclass.service.IContentClassService;
import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.Field;
import com.tandbergtv.watchpoint.pmm.core.TitleValidationException;
import com.tandbergtv.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.tandbergtv.watchpoint.pmm.core.TitleValidationMessage;
import com.tandbergtv.watchpoint.pmm.entities.ISavedTitle;
import com.tandbergtv.watchpoint.pmm.entities.ITitleActionSource;
import com.tandbergtv.watchpoint.pmm.entities.SavedTitle;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.entities.TitleStatus;
import com.tandbergtv.workflow.core.service.Seed;
import com.tandbergtv.workflow.core.service.ServiceRegistry;
import com.tandbergtv.cms.rules.service.category.IRuleExecutionHandler;
import com.tandbergtv.cms.rules.service.category.RuleEngine;
import com.tandbergtv.watchpoint.pmm.core.TitlePersistenceException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in: the title store, in memory for the life of the JVM. Titles are made by the ingest
 * jobs. A save gives ids to new titles and assets and validates the title against the seed's
 * titleRule elements (an asset type, a field XPath that its assets must have, and the severity).
 */
public class TitleManager implements ITitleManager {

	private final Map<Long, Title> titles = new ConcurrentHashMap<Long, Title>();

	private final AtomicLong titleIds = new AtomicLong();

	private final AtomicLong assetIds = new AtomicLong();

	private final AtomicLong documentIds = new AtomicLong(1000);

	private final List<Element> rules;

	public TitleManager(Document seed) {
		rules = Seed.elements(seed, "titleRule");
	}

	@Override
	@Deprecated
	public Title get(long titleId) {
		return titles.get(titleId);
	}

	@Override
	public Title get(long titleId, Boolean ignoreDraft) {
		return titles.get(titleId);
	}

	@Override
	public Title getForUpdate(long titleId) {
		return titles.get(titleId);
	}

	@Override
	public boolean isActive(long titleId) {
		Title title = titles.get(titleId);
		return title != null && Boolean.TRUE.equals(title.getIsActive());
	}

	@Override
	public boolean isOffer(Long titleId) {
		return hasContentClassType(titleId, ContentClass.Type.Offer);
	}

	/**
	 * A title that was valid is refused when the change makes it invalid; otherwise the title
	 * is stored, in DRAFT when its validation found errors.
	 */
	@Override
	public synchronized ISavedTitle save(Title title, ITitleActionSource source) throws TitleValidationException {
		List<TitleValidationMessage> messages = validate(title);
		boolean valid = !hasErrors(messages);
		if (!valid && title.getStatus() == TitleStatus.ACTIVE)
			throw new TitleValidationException("Title " + title.getId() + " is not valid", messages);
		if (title.getId() == null) {
			title.setId(titleIds.incrementAndGet());
			title.setCreateDate(new Date());
			title.setDocumentId(documentIds.incrementAndGet());
		}
		for (Asset asset : title.getAsset().getAllAssets(false))
			if (asset.getId() == 0)
				asset.setId(assetIds.incrementAndGet());
		if (title.getStatus() != TitleStatus.DELETED)
			title.setStatus(valid ? TitleStatus.ACTIVE : TitleStatus.DRAFT);
		title.setLastModifiedTime(new Date());
		title.getAsset().setLatestRevisionNumber(title.getAsset().getLatestRevisionNumber() + 1);
		titles.put(title.getId(), title);
		HibernateContext.getContext().saveTitle(title.getId(), title.getDocumentId());
		return new SavedTitle(title);
	}

	/**
	 * @return a finding for each asset of a rule's type that lacks the rule's field
	 */
	public List<TitleValidationMessage> validate(Title title) {
		List<TitleValidationMessage> messages = new ArrayList<TitleValidationMessage>();
		for (Element rule : rules) {
			String xpath = rule.getAttribute("xpath");
			for (Asset asset : title.getAssets(rule.getAttribute("assetType"))) {
				Field field = asset.getFirstField(xpath);
				if (field == null || field.getValue() == null || field.getValue().trim().isEmpty())
					messages.add(new TitleValidationMessage(TitleValidationMessage.Type.valueOf(rule.getAttribute("type")),
							asset.getType() + " asset has no value for " + xpath));
			}
		}
		return messages;
	}

	private static boolean hasErrors(List<TitleValidationMessage> messages) {
		for (TitleValidationMessage message : messages)
			if (message.getType() == TitleValidationMessage.Type.Error)
				return true;
		return false;
	}

	/**
	 * @return every stored title
	 */
	public Collection<Title> getTitles() {
		return titles.values();
	}

	/**
	 * @return true when the title exists and its content class is of the type
	 */
	public boolean hasContentClassType(long titleId, ContentClass.Type type) {
		Title title = titles.get(titleId);
		if (title == null || title.getContentClassId() == null)
			return false;
		IContentClassService service = ServiceRegistry.getDefault().lookup(IContentClassService.class);
		try {
			return service.getContentClassById(title.getContentClassId()).getType() == type;
		} catch (ContentClassPersistenceException e) {
			return false;
		}
	}

	/**
	 * @throws IllegalArgumentException when the title does not exist
	 */
	@Override
	public void verifyTitleExists(long titleId) {
		if (!titles.containsKey(titleId))
			throw new IllegalArgumentException("Title " + titleId + " does not exist");
	}

	/**
	 * @return the priority that the rules give the title
	 */
	@Override
	public String getPriority(long titleId) {
		verifyTitleExists(titleId);
		RuleEngine ruleEngine = (RuleEngine) ServiceRegistry.getDefault().lookup(IRuleExecutionHandler.class);
		return ruleEngine.getPriority(titles.get(titleId));
	}

	/**
	 * Only the latest revision of a title is kept.
	 */
	@Override
	public Title get(long titleId, String revision) {
		Title title = titles.get(titleId);
		if (title == null || !revision.equals(String.valueOf(title.getAsset().getLatestRevisionNumber())))
			throw new TitlePersistenceException("TPS-007",
					String.format("The revision %s of title[%s] is not kept.", revision, titleId));
		return title;
	}

	/**
	 * @return true when the title exists and is not a site title
	 */
	@Override
	public boolean isOriginalTitle(Long titleId) {
		Title title = titles.get(titleId);
		return title != null && !title.isCopy();
	}
}
