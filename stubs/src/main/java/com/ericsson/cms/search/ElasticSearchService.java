package com.ericsson.cms.search;

import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.File;
import com.tandbergtv.metadatamanager.model.Group;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.partner.IPartnerManagement;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.watchpoint.pmm.title.TitleManager;
import com.tandbergtv.workflow.core.service.ServiceRegistry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in: searches the title store. A file search finds the registered content files of the
 * provider's titles whose location is the path, or whose name is the path's file name.
 */
public class ElasticSearchService implements IElasticSearchService {

	@Override
	public FileSearchResult fileSearch(String assetPath, String providerId) {
		String name = new java.io.File(assetPath).getName();
		List<String> titleIds = new ArrayList<String>();
		List<String> assetIds = new ArrayList<String>();
		ServiceRegistry registry = ServiceRegistry.getDefault();
		for (Title title : ((TitleManager) registry.lookup(ITitleManager.class)).getTitles()) {
			if (title.getPartnerId() == null || !registry.lookup(IPartnerManagement.class)
					.getPartner(title.getPartnerId()).getProviderId().equals(providerId))
				continue;
			for (File file : title.getAllFiles()) {
				if (!file.isMetadata() && file.getURL() != null
						&& (file.getURL().equals(assetPath) || file.getName().equals(name))) {
					titleIds.add(String.valueOf(title.getId()));
					assetIds.add(String.valueOf(file.getParent().getId()));
				}
			}
		}
		return new FileSearchResult(titleIds, assetIds);
	}

	/**
	 * Sums the DURATION fields of the files of the master titles whose PACKAGE asset names the
	 * provider (PROVIDER_ID_XPATH) and whose create day is in the range.
	 */
	@Override
	public double getTotalDuration(String providerId, Date startDate, Date endDate) {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		String start = day.format(startDate);
		String end = endDate == null ? null : day.format(endDate);
		double total = 0;
		for (Title title : ((TitleManager) ServiceRegistry.getDefault().lookup(ITitleManager.class)).getTitles()) {
			String created = day.format(title.getCreateDate());
			if (title.isCopy() || created.compareTo(start) < 0 || (end != null && created.compareTo(end) > 0)
					|| !isOfProvider(title, providerId))
				continue;
			for (File file : title.getAllFiles())
				if (file.getDuration() != null)
					total += Double.parseDouble(file.getDuration());
		}
		return total;
	}

	private static boolean isOfProvider(Title title, String providerId) {
		for (Asset asset : title.getAssets(Group.GroupType.PACKAGE.name()))
			if (asset.getFirstField(PROVIDER_ID_XPATH) != null
					&& providerId.equals(asset.getFirstField(PROVIDER_ID_XPATH).getValue()))
				return true;
		return false;
	}

	/** The field of a title's PACKAGE asset that names its provider. */
	private static final String PROVIDER_ID_XPATH = "/Fields/ProviderInfo/Identifier/Id";
}
