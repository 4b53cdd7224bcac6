package com.tandbergtv.metadatamanager.util;

import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.watchpoint.pmm.title.TitleManager;
import com.tandbergtv.watchpoint.pmm.title.TitleXml;
import com.tandbergtv.workflow.core.service.ServiceRegistry;

import org.w3c.dom.Document;

/**
 * Stand-in: binds an asset to the platform's own (TTV) XML, which here is the title XML form
 * (TitleXml) of the asset's tree, such as a revision's, with the ids of the stored title whose
 * root asset has the same id.
 */
public class Binder {

	/**
	 * @throws IllegalArgumentException when no stored title holds the asset
	 */
	public Document bind(Asset asset) {
		Asset root = asset;
		while (root.getParent() != null)
			root = root.getParent();
		for (Title title : ((TitleManager) ServiceRegistry.getDefault().lookup(ITitleManager.class)).getTitles())
			if (title.getAsset().getId() == root.getId())
				return TitleXml.write(title, root);
		throw new IllegalArgumentException("No title holds the asset " + asset.getId());
	}
}
