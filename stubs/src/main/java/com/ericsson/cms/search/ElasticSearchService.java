package com.ericsson.cms.search;

import com.tandbergtv.metadatamanager.model.File;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.partner.IPartnerManagement;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.watchpoint.pmm.title.TitleManager;
import com.tandbergtv.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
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
}
