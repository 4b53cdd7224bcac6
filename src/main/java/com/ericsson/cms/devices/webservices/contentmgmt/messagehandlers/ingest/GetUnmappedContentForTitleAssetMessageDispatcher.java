/*
 * Reports the content files that are still not mapped to one asset of a title. The required
 * titleId and assetId are read as longs and passed to the ingest service. The file paths it
 * returns go back in an acknowledgement in two forms: a count under fileCount and a single comma
 * separated string under filePaths, both built by ContentMessageHelper from the same list.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.title.ingest.TitleAssetMapping;
import com.tandbergtv.watchpoint.pmm.title.ingest.TitleIngestException;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

/**
 * Message handler that returns the count and a comma separated list of the
 * unmapped content file paths for the specified asset of a title.
 */
public class GetUnmappedContentForTitleAssetMessageDispatcher extends TitleIngestMessageDispatcher {

    private static final String FILE_COUNT = "fileCount";
    private static final String FILE_PATHS = "filePaths";

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception
    {
        Util.validateRequired(message, "titleId", "assetId");

        Long titleId = Util.getLongValue(message, "titleId");
        Long assetId = Util.getLongValue(message, "assetId");

        TitleAssetMapping result = null;
        try
        {
            result = getIngestService().getUnmappedContentForTitleAsset(titleId, assetId);
        }
        catch (TitleIngestException ex)
        {
            // The error text names both ids and the cause. For example, asset 7 in title 3 gives
            // "Failed to get unmapped content for asset [7] in title [3], error: " followed by the
            // service message.
            String msg = new StringBuilder().append("Failed to get unmapped content for asset [").append(assetId)
                    .append("] in title [").append(titleId).append("], error: ").append(ex.getLocalizedMessage())
                    .toString();
            throw new MessageRuntimeException(msg, ex);
        }

        response = WorkflowMessageFactory.createAckMessage(message);
        response.putValue(FILE_COUNT, ContentMessageHelper.getCount(result.getFilePaths()));
        response.putValue(FILE_PATHS, ContentMessageHelper.getCSVString(result.getFilePaths()));

        return response;
    }
}
