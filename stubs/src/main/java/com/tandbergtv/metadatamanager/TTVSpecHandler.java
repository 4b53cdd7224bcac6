package com.tandbergtv.metadatamanager;

import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.watchpoint.pmm.title.TitleManager;
import com.tandbergtv.workflow.core.service.ServiceRegistry;

/**
 * Stand-in: the TTVSpecHandler bean; finds assets in the title store.
 */
public class TTVSpecHandler implements ITTVDataModelHandler {

	@Override
	public Asset getAsset(long assetId) {
		for (Title title : ((TitleManager) ServiceRegistry.getDefault().lookup(ITitleManager.class)).getTitles())
			for (Asset asset : title.getAsset().getAllAssets(false))
				if (asset.getId() == assetId)
					return asset;
		return null;
	}
}
