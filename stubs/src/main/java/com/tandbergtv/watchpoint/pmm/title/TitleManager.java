package com.tandbergtv.watchpoint.pmm.title;

import com.tandbergtv.content.contentclass.entities.ContentClass;
import com.tandbergtv.content.contentclass.service.ContentClassPersistenceException;
import com.tandbergtv.content.contentclass.service.IContentClassService;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.workflow.core.service.ServiceRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in: the title store, in memory for the life of the JVM. Titles are added by the ingest
 * jobs.
 */
public class TitleManager implements ITitleManager {

	private final Map<Long, Title> titles = new ConcurrentHashMap<Long, Title>();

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
}
