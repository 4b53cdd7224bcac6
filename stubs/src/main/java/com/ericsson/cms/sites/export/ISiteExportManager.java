package com.ericsson.cms.sites.export;

import com.ericsson.cms.sites.core.entities.DistributionStatus;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in: writes the site titles of a site to a file.
 */
public interface ISiteExportManager {

	void exportTitles(int siteId, List<DistributionStatus> statuses, String filePath) throws IOException;

	/**
	 * @return the path of the new file
	 */
	String exportTitles(int siteId, List<DistributionStatus> statuses) throws IOException;
}
