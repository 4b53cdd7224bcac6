package com.ericsson.cms.categorymgmt.service;

/**
 * Stand-in: the platform's category service, which files category package titles under category
 * paths.
 */
public interface ICategoryManager {

	void associateCategoryPackage(long titleId, String categoryPath, boolean replace, boolean createPath);

	void disassociateCategoryPackage(long titleId);
}
