package com.tandbergtv.content.contentclass.service;

import com.tandbergtv.content.contentclass.entities.ContentClass;
import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.watchpoint.pmm.title.TitleManager;
import com.tandbergtv.workflow.core.service.Seed;
import com.tandbergtv.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in: the content classes of the seed file (contentClass elements with id, name and type),
 * and their default fields (contentClassField elements: the content class name, an asset path
 * such as /PACKAGE/TITLE, a field XPath and its value).
 */
public class ContentClassService implements IContentClassService {

	private final Map<Long, ContentClass> contentClasses = new LinkedHashMap<Long, ContentClass>();

	public ContentClassService(Document seed) {
		for (Element each : Seed.elements(seed, "contentClass")) {
			ContentClass contentClass = new ContentClass(Long.valueOf(each.getAttribute("id")),
					each.getAttribute("name"), ContentClass.Type.valueOf(each.getAttribute("type")));
			contentClasses.put(contentClass.getId(), contentClass);
		}
		defaultFields = Seed.elements(seed, "contentClassField");
	}

	@Override
	public List<ContentClass> getAllContentClassesWithoutMetadata() {
		return new ArrayList<ContentClass>(contentClasses.values());
	}

	@Override
	public Long getContentClassIdByName(String name) throws ContentClassPersistenceException {
		for (ContentClass each : contentClasses.values())
			if (each.getName().equals(name))
				return each.getId();
		throw new ContentClassPersistenceException("No content class is named " + name);
	}

	@Override
	public ContentClass getContentClassById(Long id) throws ContentClassPersistenceException {
		ContentClass contentClass = contentClasses.get(id);
		if (contentClass == null)
			throw new ContentClassPersistenceException("No content class has the id " + id);
		return contentClass;
	}

	@Override
	public boolean isCategoryPackage(long titleId) {
		TitleManager titleManager = (TitleManager) ServiceRegistry.getDefault().lookup(ITitleManager.class);
		return titleManager.hasContentClassType(titleId, ContentClass.Type.Category);
	}

	private final List<Element> defaultFields;

	/**
	 * Gives each asset of the title at a default field's path the field, when the asset has none.
	 * Asset paths are those set by Asset.setPaths.
	 */
	@Override
	public void applyContentClassMetadataForIngest(Title title) throws ContentClassPersistenceException {
		if (title.getContentClassId() == null)
			return;
		String name = getContentClassById(title.getContentClassId()).getName();
		for (Element field : defaultFields) {
			if (!field.getAttribute("contentClass").equals(name))
				continue;
			for (Asset asset : title.getAsset().getAllAssets(false))
				if (field.getAttribute("assetPath").equals(asset.getPath())
						&& asset.getFirstField(field.getAttribute("xpath")) == null)
					asset.setFieldValue(field.getAttribute("xpath"), field.getAttribute("value"));
		}
	}
}
