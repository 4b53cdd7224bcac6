package com.ericsson.cms.cis.core;

import com.ericsson.cms.cis.resources.CISNotificationResponse;
import com.ericsson.cms.sites.core.SiteManager;
import com.ericsson.cms.sites.core.entities.CISMode;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.tandbergtv.workflow.core.service.Seed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in: the CIS set-up of the seed file: a cis element (siteId, mode) holds the site's
 * cisNotification elements (id), each with the callout elements (url) it goes to. A ${name} in a
 * URL is replaced, when the notification is built, by the system property of that name (tests and
 * the README start a local endpoint and give its port as standin.cis.port). A notification is one
 * element in the urn:cis namespace naming the site title, its master, site and status; its
 * messageId is the placeholder msg_uid_missing.
 */
public class CISManager implements ICISManager {

	private static final Pattern PROPERTY = Pattern.compile("\\$\\{([^}]+)\\}");

	private final Map<Long, Element> cisBySiteId = new HashMap<Long, Element>();

	private final SiteManager siteManager;

	public CISManager(SiteManager siteManager, Document seed) {
		this.siteManager = siteManager;
		for (Element each : Seed.elements(seed, "cis"))
			cisBySiteId.put(Long.valueOf(each.getAttribute("siteId")), each);
	}

	/**
	 * @throws IllegalArgumentException when the title is not a site title
	 */
	@Override
	public CISMode getSiteCISMode(Long siteTitleId) {
		Element cis = cisBySiteId.get(siteManager.getSiteTitle(siteTitleId).getDistributionSite().getId());
		return cis == null ? null : CISMode.valueOf(cis.getAttribute("mode"));
	}

	@Override
	public List<CISNotificationResponse> getCISNotification(Long siteTitleId, CISMode mode) {
		return getCISNotification(siteTitleId, mode, null);
	}

	@Override
	public List<CISNotificationResponse> getCISNotification(Long siteTitleId, CISMode mode, List<Integer> cisIds) {
		DistributionSiteTitle siteTitle = siteManager.getSiteTitle(siteTitleId);
		List<CISNotificationResponse> notifications = new ArrayList<CISNotificationResponse>();
		Element cis = cisBySiteId.get(siteTitle.getDistributionSite().getId());
		if (cis == null)
			return notifications;
		NodeList elements = cis.getElementsByTagName("cisNotification");
		for (int i = 0; i < elements.getLength(); i++) {
			Element notification = (Element) elements.item(i);
			Integer cisId = Integer.valueOf(notification.getAttribute("id"));
			if (cisIds != null && !cisIds.contains(cisId))
				continue;
			List<String> urls = new ArrayList<String>();
			NodeList callouts = notification.getElementsByTagName("callout");
			for (int j = 0; j < callouts.getLength(); j++)
				urls.add(resolve(((Element) callouts.item(j)).getAttribute("url")));
			String xml = "<cis:TitleNotification xmlns:cis=\"urn:cis\" messageId=\"msg_uid_missing\" cisId=\"" + cisId
					+ "\" mode=\"" + mode + "\" siteTitleId=\"" + siteTitleId + "\" masterTitleId=\""
					+ siteTitle.getMasterTitle() + "\" site=\"" + siteTitle.getDistributionSite().getExternalId()
					+ "\" status=\"" + siteTitle.getStatus() + "\"/>";
			notifications.add(new CISNotificationResponse(cisId, xml, urls));
		}
		return notifications;
	}

	private static String resolve(String url) {
		Matcher matcher = PROPERTY.matcher(url);
		StringBuffer resolved = new StringBuffer();
		while (matcher.find())
			matcher.appendReplacement(resolved,
					Matcher.quoteReplacement(System.getProperty(matcher.group(1), matcher.group())));
		matcher.appendTail(resolved);
		return resolved.toString();
	}
}
