package com.tandbergtv.watchpoint.pmm.title.ingest;

import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.watchpoint.pmm.core.TitleValidationException;
import com.tandbergtv.watchpoint.pmm.core.TitleValidationMessage;
import com.tandbergtv.watchpoint.pmm.entities.ISavedTitle;
import com.tandbergtv.watchpoint.pmm.entities.ITitleActionSource;
import com.tandbergtv.watchpoint.pmm.entities.Title;

import java.util.List;

/**
 * Stand-in: the platform's title ingest service.
 */
public interface ITitleIngester {

	TitleIngestResult createTitleForMetadata(String metadataPath, String providerId, String contentClassName,
			ITitleActionSource source) throws TitleIngestException;

	TitleIngestResult createTitleForPackage(String metadataPath, String assetFolderPath, String providerId,
			String contentClassName, ITitleActionSource source) throws TitleIngestException;

	TitleIngestResult updateTitleForMetadata(String metadataPath, long titleId, ITitleActionSource source)
			throws TitleIngestException;

	TitleIngestResult updateTitleForPackage(String metadataPath, String assetFolderPath, long titleId,
			ITitleActionSource source) throws TitleIngestException;

	TitleIngestResult updateTitleForContent(String assetPath, long titleId, ITitleActionSource source)
			throws TitleIngestException;

	TitleIngestResult updateTitleForContent(String assetPath, long titleId, long assetId, ITitleActionSource source,
			boolean registerPathOnly) throws TitleIngestException;

	List<Asset> getContentAssets(Long titleId) throws TitleIngestException;

	ContentMapping getMappingForMetadata(String metadataPath) throws TitleIngestException;

	String getMetadataPathForPackage(String packageFolderPath) throws TitleIngestException;

	TitleAssetMapping getUnmappedContentForTitleAsset(Long titleId, Long assetId) throws TitleIngestException;

	String generateUnmappedContentPath(String contentFilePath, String providerId);

	ISavedTitle ingestPackage(String metadataFilePath, String packageFolderPath, List<String> assetsNotInPackage,
			String providerId, String contentClassName, ITitleActionSource source)
			throws TitleIngestException, TitleValidationException;

	void sendIngestedEvent(Long titleId) throws TitleIngestException;

	List<TitleValidationMessage> validate(Title title) throws TitleValidationException;
}
