package com.tandbergtv.metadatamanager.search;

import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.watchpoint.pmm.title.TitleManager;
import com.tandbergtv.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: the cardinality of the nodes of a field's path (the asset types of the section, then
 * the XPath's nodes), from the title store: an asset type occurs as many times as it does at most
 * in one title; an asset holds one value per XPath, so each XPath node occurs once.
 */
public class SearchSchemaHelper {

	public List<XpathNodeCardinality> getXpathCardinality(String sectionType, String fieldName) {
		List<XpathNodeCardinality> nodes = new ArrayList<XpathNodeCardinality>();
		TitleManager titles = (TitleManager) ServiceRegistry.getDefault().lookup(ITitleManager.class);
		for (String assetType : sectionType.split("/")) {
			int most = 1;
			for (Title title : titles.getTitles())
				most = Math.max(most, title.getAssets(assetType).size());
			nodes.add(new XpathNodeCardinality(assetType, most));
		}
		for (String node : fieldName.split("/"))
			if (!node.isEmpty())
				nodes.add(new XpathNodeCardinality(node, 1));
		return nodes;
	}
}
