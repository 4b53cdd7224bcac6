/*
 * Checks that a package ingest request names both a metadata file and a content folder, and fills
 * its response. After the base fields, the response gets the number of content files mapped to
 * assets and their asset ids. It also gets the number of files left unmapped and their paths.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.title.ingest.FileMapResult;
import com.tandbergtv.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.tandbergtv.workflow.message.WorkflowMessage;

import java.util.Collection;

/**
 * Base for ingests from a metadata file and a folder of content files. Requires metadataPath and
 * assetFolderPath, and adds the mapped and unmapped content files to the response.
 */
public abstract class AbstractPackageIngestMessageDispatcher extends AbstractIngestMessageDispatcher
{
    @Override
    protected void validateRequiredParameters(WorkflowMessage request)
    {
        Util.validateRequired(request, new String[]{"metadataPath", "assetFolderPath"});
    }

    @Override
    protected void updateResponseParameters(WorkflowMessage response, WorkflowMessage request, TitleIngestResult ingestResult)
    {
        // The base class's fields are written first; the package keys are put after them.
        super.updateResponseParameters(response, request, ingestResult);

        Collection<FileMapResult> mapped = getMappedContentFileMappings(ingestResult);
        // The count and the id list come from the same collection, so they describe the same
        // mapped files.
        response.putValue(CONTENT_ASSET_MAPPING_COUNT, ContentMessageHelper.getCount(mapped));
        response.putValue(CONTENT_ASSET_IDS, getAssetIds(mapped));

        Collection<FileMapResult> unmapped = getUnmappedContentFileMappings(ingestResult);
        // Unmapped files get the same treatment: a count and, below, their paths.
        response.putValue(UNMAPPED_FILE_COUNT, ContentMessageHelper.getCount(unmapped));
        response.putValue(UNMAPPED_FILE_PATHS, getFilePaths(unmapped));
    }
}
