package com.ericsson.cms.categorymgmt.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in: keeps the category path of each associated category package title in memory.
 */
public class CategoryManager implements ICategoryManager {

	private final Map<Long, String> categoryPaths = new ConcurrentHashMap<Long, String>();

	/**
	 * @param replace whether an existing association of the title is replaced; otherwise it is
	 *            refused
	 * @param createPath whether a path no title uses yet may be created; otherwise it is refused
	 */
	@Override
	public void associateCategoryPackage(long titleId, String categoryPath, boolean replace, boolean createPath) {
		String current = categoryPaths.get(titleId);
		if (current != null && !replace)
			throw new IllegalStateException("Title " + titleId + " is already associated with category " + current);
		if (!createPath && !categoryPaths.containsValue(categoryPath))
			throw new IllegalStateException("Category " + categoryPath + " does not exist");
		categoryPaths.put(titleId, categoryPath);
	}

	@Override
	public void disassociateCategoryPackage(long titleId) {
		if (categoryPaths.remove(titleId) == null)
			throw new IllegalStateException("Title " + titleId + " is not associated with any category");
	}

	/**
	 * @return the category path of the title, or null
	 */
	public String getCategoryPath(long titleId) {
		return categoryPaths.get(titleId);
	}
}
