package com.tandbergtv.content.contentclass.service;

import com.tandbergtv.content.contentclass.entities.ContentClass;
import com.tandbergtv.watchpoint.pmm.entities.Title;

import java.util.List;

/**
 * Stand-in: the platform's content class service.
 */
public interface IContentClassService {

	List<ContentClass> getAllContentClassesWithoutMetadata();

	Long getContentClassIdByName(String name) throws ContentClassPersistenceException;

	ContentClass getContentClassById(Long id) throws ContentClassPersistenceException;

	boolean isCategoryPackage(long titleId);

	void applyContentClassMetadataForIngest(Title title) throws ContentClassPersistenceException;
}
