package com.tandbergtv.cms.title.search;

import com.tandbergtv.cms.title.search.entities.TitleSearch;

/**
 * Stand-in: the platform's store of saved title searches.
 */
public interface ITitleSearchPersistenceService {

	TitleSearch getTitleSearch(Integer searchId);
}
