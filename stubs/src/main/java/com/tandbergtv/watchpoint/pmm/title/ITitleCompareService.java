package com.tandbergtv.watchpoint.pmm.title;

import com.tandbergtv.watchpoint.pmm.entities.compare.ITitleCompareReport;

/**
 * Stand-in: the platform's service comparing revisions of a title.
 */
public interface ITitleCompareService {

	ITitleCompareReport compareTitleVersions(long titleId, String version1, String version2);
}
