package com.tandbergtv.watchpoint.pmm.title;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.SiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.tandbergtv.cms.portal.util.transaction.TransactionManagerContextFactory;
import com.tandbergtv.cms.rules.service.category.IRuleExecutionHandler;
import com.tandbergtv.cms.rules.service.category.RuleEngine;
import com.tandbergtv.content.contentclass.entities.ContentClass;
import com.tandbergtv.content.contentclass.service.ContentClassPersistenceException;
import com.tandbergtv.content.contentclass.service.IContentClassService;
import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.Field;
import com.tandbergtv.metadatamanager.model.Group;
import com.tandbergtv.watchpoint.pmm.core.TitlePersistenceException;
import com.tandbergtv.watchpoint.pmm.core.TitleValidationException;
import com.tandbergtv.watchpoint.pmm.core.TitleValidationMessage;
import com.tandbergtv.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.tandbergtv.watchpoint.pmm.entities.ISavedTitle;
import com.tandbergtv.watchpoint.pmm.entities.ITitleActionSource;
import com.tandbergtv.watchpoint.pmm.entities.SavedTitle;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.entities.TitleStatus;
import com.tandbergtv.watchpoint.pmm.title.conf.ISpecificationManager;
import com.tandbergtv.watchpoint.pmm.title.conf.Specification;
import com.tandbergtv.watchpoint.pmm.util.NormalizedItem;
import com.tandbergtv.workflow.core.service.Seed;
import com.tandbergtv.workflow.core.service.ServiceRegistry;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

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
		Title title = titles.get(titleId);
		return (title == null || !Boolean.TRUE.equals(ignoreDraft)) ? title : getCommittedRevision(title);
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
	 * A title that was valid is refused when the change makes it invalid, and keeps the assets it
	 * had; otherwise the title is stored, in DRAFT when its validation found errors.
	 */
	@Override
	public synchronized ISavedTitle save(Title title, ITitleActionSource source) throws TitleValidationException {
		List<TitleValidationMessage> messages = validate(title);
		boolean valid = !hasErrors(messages);
		if (!valid && title.getStatus() == TitleStatus.ACTIVE) {
			// the job changed the stored title itself: its assets go back to its latest revision's
			List<Title> history = revisions.get(title.getId());
			title.setAsset(copy(history.get(history.size() - 1).getAsset()));
			throw new TitleValidationException("Title " + title.getId() + " is not valid", messages);
		}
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
		titles.put(title.getId(), title);
		HibernateContext.getContext().saveTitle(title.getId(), title.getDocumentId());
		addRevision(title);
		return new SavedTitle(title, messages);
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
	 * @return the priority that the rules give the title
	 */
	@Override
	public String getPriority(long titleId) {
		verifyTitleExists(titleId);
		RuleEngine ruleEngine = (RuleEngine) ServiceRegistry.getDefault().lookup(IRuleExecutionHandler.class);
		return ruleEngine.getPriority(titles.get(titleId));
	}

	/**
	 * @return the revision of the title, a copy kept at a save
	 * @throws TitlePersistenceException when the title has no such revision
	 */
	@Override
	public Title get(long titleId, String revision) {
		return getRevision(titleId, revision);
	}

	/**
	 * @return true when the title exists and is not a site title
	 */
	@Override
	public boolean isOriginalTitle(Long titleId) {
		Title title = titles.get(titleId);
		return title != null && !title.isCopy();
	}

	private final Map<Long, List<Title>> revisions = new ConcurrentHashMap<Long, List<Title>>();

	/**
	 * @throws TitlePersistenceException when the title does not exist or has been deleted
	 */
	@Override
	public void verifyTitleExists(long titleId) {
		Title title = titles.get(titleId);
		if (title == null)
			throw new TitlePersistenceException("TPS-007", String.format("The title[%s] does not exist.", titleId));
		if (Boolean.FALSE.equals(title.getIsActive()))
			throw new TitlePersistenceException("TPS-003", String.format("The title[%s] has been deleted.", titleId));
	}

	/**
	 * Marks the title deleted. Unless forced, a title that still has active site titles is refused.
	 */
	@Override
	public synchronized void delete(long titleId, boolean force) {
		verifyTitleExists(titleId);
		for (Title each : titles.values())
			if (!force && Long.valueOf(titleId).equals(each.getMasterTitleId()) && Boolean.TRUE.equals(each.getIsActive()))
				throw new TitlePersistenceException("TPS-004", "The title has active site title " + each.getId());
		Title title = titles.get(titleId);
		title.setStatus(TitleStatus.DELETED);
		title.setIsActive(Boolean.FALSE);
		title.setLastModifiedTime(new Date());
		addRevision(title);
	}

	/**
	 * Marks the title retired. The stand-in's titles have no encrypted derived assets, so there
	 * are no folder paths to collect.
	 */
	@Override
	public synchronized void retire(long titleId, ITitleActionSource source, boolean collectFolderPathForEncryptedDerivedAsset) {
		verifyTitleExists(titleId);
		Title title = titles.get(titleId);
		if (title.getStatus() == TitleStatus.RETIRED)
			throw new TitlePersistenceException("TPS-005", "The title is already retired");
		title.setStatus(TitleStatus.RETIRED);
		title.setLastModifiedTime(new Date());
		title.setRetirementDate(title.getLastModifiedTime());
		addRevision(title);
	}

	@Override
	public Document getECMFDocument(Title title) {
		return getDocument(title, ServiceRegistry.getDefault().lookup(ISpecificationManager.class)
				.getSpecificationByAlias("ECMF"));
	}

	/**
	 * @return the title in its XML form, its root naming the specification
	 */
	@Override
	public Document getDocument(Title title, Specification specification) {
		if (title == null)
			throw new TitlePersistenceException("TPS-007", "The title does not exist.");
		Document document = TitleXml.write(title);
		document.getDocumentElement().setAttribute("specification", specification.getAlias());
		return document;
	}

	/**
	 * Normalizes the values of the title's fields: surrounding blanks are cut and inner runs of
	 * blanks become one space. The change information names each changed field.
	 */
	@Override
	public NormalizedItem normalizeTitleWithMetadataEnhancement(Title title, String eventName, String workorderKey) {
		List<String> changes = new ArrayList<String>();
		for (Asset asset : title.getAsset().getAllAssets(false)) {
			for (Field field : asset.getFields()) {
				String value = field.getValue() == null ? null : field.getValue().trim().replaceAll("\\s+", " ");
				if (value != null && !value.equals(field.getValue())) {
					field.setValue(value);
					changes.add(eventName + ":" + asset.getType() + field.getTtvXPath());
				}
			}
		}
		return new NormalizedItem(title, changes);
	}

	/**
	 * @param strict whether warnings fail the validation too
	 * @throws TitleValidationException holding the findings when there are errors (or warnings,
	 *             when strict)
	 */
	@Override
	public List<TitleValidationMessage> validate(Title title, boolean strict) throws TitleValidationException {
		List<TitleValidationMessage> messages = validate(title);
		for (TitleValidationMessage message : messages)
			if (message.getType() == TitleValidationMessage.Type.Error
					|| (strict && message.getType() == TitleValidationMessage.Type.Warning))
				throw new TitleValidationException("Title " + title.getId() + " is not valid", messages);
		return messages;
	}

	/**
	 * Associates the title with a series title and, optionally, a SEASON asset of that series.
	 */
	@Override
	public synchronized void associateTitleToSeries(Long titleId, Long seriesId, Long seasonId,
			ITitleActionSource source) throws TitleValidationException {
		verifyTitleExists(titleId);
		verifyTitleExists(seriesId);
		Title series = titles.get(seriesId);
		if (!Group.GroupType.SERIES.name().equals(series.getAsset().getType()))
			throw new TitlePersistenceException("TPS-008", "The title[" + seriesId + "] is not a series");
		if (seasonId != null && (series.getAsset(seasonId) == null
				|| !Group.GroupType.SEASON.name().equals(series.getAsset(seasonId).getType())))
			throw new TitlePersistenceException("TPS-008", "The series[" + seriesId + "] has no season " + seasonId);
		Title title = titles.get(titleId);
		title.setSeriesTitleId(seriesId);
		title.setSeasonId(seasonId);
		save(title, source);
	}

	/**
	 * @return the revision of the title, a copy kept at a save
	 * @throws TitlePersistenceException when the title has no such revision
	 */
	public Title getRevision(long titleId, String version) {
		for (Title revision : revisions.getOrDefault(titleId, new ArrayList<Title>()))
			if (revision.getVersion().equals(version))
				return revision;
		throw new TitlePersistenceException("TPS-006", "The title[" + titleId + "] has no revision " + version);
	}

	/**
	 * @return the title when it is not in DRAFT, else a copy of its latest revision that was not,
	 *         with the title's status
	 * @throws TitlePersistenceException when every revision is in DRAFT
	 */
	private Title getCommittedRevision(Title title) {
		if (title.getStatus() != TitleStatus.DRAFT)
			return title;
		List<Title> history = revisions.getOrDefault(title.getId(), new ArrayList<Title>());
		for (int i = history.size() - 1; i >= 0; i--) {
			if (history.get(i).getStatus() != TitleStatus.DRAFT) {
				Title committed = copy(history.get(i));
				committed.setStatus(title.getStatus());
				return committed;
			}
		}
		throw new TitlePersistenceException("TPS-007", "The title has no committed revision.");
	}

	/**
	 * Numbers the title's next revision and keeps a copy of it. A title in DRAFT whose latest
	 * revision is in DRAFT replaces that revision, so the revision below the latest of a title in
	 * DRAFT is its last committed one.
	 */
	private void addRevision(Title title) {
		List<Title> history = revisions.computeIfAbsent(title.getId(), id -> new CopyOnWriteArrayList<Title>());
		if (title.getStatus() == TitleStatus.DRAFT && !history.isEmpty()
				&& history.get(history.size() - 1).getStatus() == TitleStatus.DRAFT)
			history.remove(history.size() - 1);
		title.setVersion(String.valueOf(history.size() + 1));
		title.getAssetStatusMap().put(title.getVersion(), title.getStatus());
		title.getAsset().setLatestRevisionNumber(history.size() + 1);
		history.add(copy(title));
	}

	/**
	 * @return a copy of the title's properties with a copy of its asset tree
	 */
	private static Title copy(Title title) {
		Title copy = new Title();
		try {
			for (java.lang.reflect.Field property : Title.class.getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(property.getModifiers()))
					continue;
				property.setAccessible(true);
				property.set(copy, property.get(title));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		copy.setAssetStatusMap(new LinkedHashMap<String, TitleStatus>(title.getAssetStatusMap()));
		copy.setAsset(copy(title.getAsset()));
		return copy;
	}

	private static Asset copy(Asset asset) {
		Asset copy;
		try {
			copy = asset.getClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		copy.setId(asset.getId());
		copy.setType(asset.getType());
		copy.setLatestRevisionNumber(asset.getLatestRevisionNumber());
		for (Field field : asset.getFields())
			copy.addField(new Field(field.getTtvXPath(), field.getValue()));
		for (Asset child : asset.getChildren())
			copy.addChild(copy(child));
		return copy;
	}

	private final Map<Long, Map<String, String>> properties = new ConcurrentHashMap<Long, Map<String, String>>();

	private final Map<Transaction, Deque<Runnable>> undoLogs = new ConcurrentHashMap<Transaction, Deque<Runnable>>();

	@Override
	public String getProperty(long titleId, String name) {
		Map<String, String> values = properties.get(titleId);
		return values == null ? null : values.get(name);
	}

	/**
	 * Within a JTA transaction, the change is undone when the transaction does not commit.
	 * 
	 * @throws IllegalArgumentException when the name is blank
	 */
	@Override
	public synchronized void setProperty(Long titleId, String name, String value) {
		verifyTitleExists(titleId);
		if (name == null || name.trim().isEmpty())
			throw new IllegalArgumentException("A property of title " + titleId + " needs a name");
		Map<String, String> values = properties.computeIfAbsent(titleId, id -> new ConcurrentHashMap<String, String>());
		String previous = (value == null) ? values.remove(name) : values.put(name, value);
		logUndo(() -> {
			if (previous == null)
				values.remove(name);
			else
				values.put(name, previous);
		});
	}

	@Override
	public synchronized void setProperty(Long titleId, String name, String expectedValue, String value) {
		String current = getProperty(titleId, name);
		if (!Objects.equals(current, expectedValue))
			throw new IllegalStateException("Property " + name + " of title " + titleId + " is " + current
					+ ", not the expected " + expectedValue);
		setProperty(titleId, name, value);
	}

	/**
	 * Keeps the undo of a change for the thread's transaction, if any; when that transaction
	 * completes without committing, its changes are undone, latest first.
	 */
	private void logUndo(Runnable undo) {
		try {
			Transaction transaction = TransactionManagerContextFactory.getTransactionManager().getTransaction();
			if (transaction == null)
				return;
			Deque<Runnable> undoLog = undoLogs.get(transaction);
			if (undoLog == null) {
				undoLog = new ArrayDeque<Runnable>();
				undoLogs.put(transaction, undoLog);
				transaction.registerSynchronization(new Synchronization() {
					@Override
					public void beforeCompletion() {
					}

					@Override
					public void afterCompletion(int status) {
						Deque<Runnable> completed = undoLogs.remove(transaction);
						if (status != Status.STATUS_COMMITTED)
							synchronized (TitleManager.this) {
								completed.forEach(Runnable::run);
							}
					}
				});
			}
			undoLog.addFirst(undo);
		} catch (SystemException | RollbackException e) {
			throw new IllegalStateException("Failed to join the transaction", e);
		}
	}

	/**
	 * The field of an offer's root asset that holds the id of a (master) title the offer
	 * references; it repeats for each title.
	 */
	private static final String OFFER_REFERENCE_XPATH = "/Fields/ReferencedTitleId";

	/**
	 * @return the titles that the offer references; for a site offer, their site titles at its
	 *         site
	 * @throws TitlePersistenceException when the title is not an offer
	 */
	@Override
	public List<Long> getReferencedTitleIdsFromOffer(Long offerTitleId) {
		Title offer = titles.get(offerTitleId);
		if (offer == null || !hasContentClassType(offerTitleId, ContentClass.Type.Offer))
			throw new TitlePersistenceException("TPS-009", String.format("The title[%s] is not an offer.", offerTitleId));
		List<Long> ids = new ArrayList<Long>();
		for (Field field : offer.getAsset().getFields())
			if (field.getTtvXPath().equals(OFFER_REFERENCE_XPATH))
				ids.add(Long.valueOf(field.getValue().trim()));
		if (!offer.isCopy())
			return ids;
		SiteManager siteManager = (SiteManager) ServiceRegistry.getDefault().lookup(ISiteManager.class);
		Long siteId = siteManager.getSiteTitle(offerTitleId).getDistributionSite().getId();
		List<Long> siteTitleIds = new ArrayList<Long>();
		for (Long id : ids) {
			DistributionSiteTitle siteTitle = siteManager.getSiteTitle(id, siteId);
			if (siteTitle != null)
				siteTitleIds.add(siteTitle.getId());
		}
		return siteTitleIds;
	}

	/**
	 * @return the master offers that reference the title and are not deleted, by id
	 */
	@Override
	public List<Long> getOfferIds(Long titleId) {
		List<Long> offerIds = new ArrayList<Long>();
		for (Title each : titles.values())
			if (!each.isCopy() && isActive(each.getId()) && hasContentClassType(each.getId(), ContentClass.Type.Offer)
					&& getReferencedTitleIdsFromOffer(each.getId()).contains(titleId))
				offerIds.add(each.getId());
		Collections.sort(offerIds);
		return offerIds;
	}
}
