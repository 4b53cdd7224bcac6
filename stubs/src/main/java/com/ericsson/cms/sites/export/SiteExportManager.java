package com.ericsson.cms.sites.export;

import com.ericsson.cms.sites.core.SiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in: writes the site titles of a distribution site that are in one of the statuses to an XML
 * file: a siteTitles element (siteId, site: its external id) with a siteTitle element (id,
 * masterTitleId, status, distributedVersion, failureReason when known) for each.
 */
public class SiteExportManager implements ISiteExportManager {

	private final SiteManager siteManager;

	public SiteExportManager(SiteManager siteManager) {
		this.siteManager = siteManager;
	}

	@Override
	public void exportTitles(int siteId, List<DistributionStatus> statuses, String filePath) throws IOException {
		DistributionSite site = siteManager.getDistributionSite(siteId);
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = document.createElement("siteTitles");
			root.setAttribute("siteId", String.valueOf(siteId));
			root.setAttribute("site", site.getExternalId());
			document.appendChild(root);
			for (DistributionSiteTitle each : siteManager.getSiteTitlesOfSite(site.getId())) {
				if (!statuses.contains(each.getStatus()))
					continue;
				Element siteTitle = document.createElement("siteTitle");
				siteTitle.setAttribute("id", String.valueOf(each.getId()));
				siteTitle.setAttribute("masterTitleId", String.valueOf(each.getMasterTitle()));
				siteTitle.setAttribute("status", each.getStatus().name());
				siteTitle.setAttribute("distributedVersion", String.valueOf(each.getDistributedVersion()));
				if (each.getFailureInfo() != null && each.getFailureInfo().getFailureReason() != null)
					siteTitle.setAttribute("failureReason", each.getFailureInfo().getFailureReason());
				root.appendChild(siteTitle);
			}
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document),
					new StreamResult(new File(filePath)));
		} catch (Exception e) {
			throw new IOException("Failed to write " + filePath + ": " + e.getMessage(), e);
		}
	}

	@Override
	public String exportTitles(int siteId, List<DistributionStatus> statuses) throws IOException {
		String filePath = File.createTempFile("site-" + siteId + "-titles-", ".xml").getPath();
		exportTitles(siteId, statuses, filePath);
		return filePath;
	}
}
