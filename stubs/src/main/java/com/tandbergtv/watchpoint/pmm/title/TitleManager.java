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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.tandbergtv.cms.portal.util.transaction.TransactionManagerContextFactory;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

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

	private final Map<Long, Map<String, String>> properties = new ConcurrentHashMap<Long, Map<String, String>>();

	private final Map<Transaction, Deque<Runnable>> undoLogs = new ConcurrentHashMap<Transaction, Deque<Runnable>>();

	@Override
	public void verifyTitleExists(long titleId) {
		if (!titles.containsKey(titleId))
			throw new IllegalArgumentException("Title " + titleId + " does not exist");
	}

	@Override
	public String getProperty(long titleId, String name) {
		Map<String, String> values = properties.get(titleId);
		return values == null ? null : values.get(name);
	}

	/**
	 * Within a JTA transaction, the change is undone when the transaction does not commit.
	 * 
	 * @throws IllegalArgumentException when the title does not exist or the name is blank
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
}
