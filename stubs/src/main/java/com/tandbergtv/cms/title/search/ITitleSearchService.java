package com.tandbergtv.cms.title.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.search.TitleSearchResult;
import com.tandbergtv.cms.titlefilter.CriteriaMode;
import com.tandbergtv.cms.titlefilter.TitleFilter;
import com.tandbergtv.metadatamanager.model.SeriesInfo;

import java.util.List;

/**
 * Stand-in: the platform's title search service.
 */
public interface ITitleSearchService {

	TitleSearchResult getSearchResults(TitleFilter filter, List<String> partnerIds, List<? extends SearchColumn> columns);

	long getTitleCount(TitleFilter filter, List<String> partnerIds);

	TitleSearchResult getTitleSearchResults(List<Long> titleIds, List<SearchColumn> columns, CriteriaMode mode);

	List<Long> getTitleIds(ExpList expression);

	List<SeriesInfo> getSeriesInfos(ExpNode expression);
}
