/*
 * Looks up which title and asset a content file belongs to. It requires assetPath and providerId,
 * searches by both through a service fetched from the registry, and classifies the hit count. Zero
 * hits gives NO_MATCH, exactly one gives UNIQUE_MATCH and more gives DUPLICATE_MATCHES. The title
 * and asset ids are filled only for a unique match.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.search.FileSearchResult;
import com.ericsson.cms.search.IElasticSearchService;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.workflow.core.service.ServiceRegistry;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

@Deprecated
public class GetMappingForContentMessageDispatcher extends TitleIngestMessageDispatcher
{
    protected static final String MATCH_TYPE = "matchType";
    protected static final String MATCH_COUNT = "matchCount";

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage resp) throws Exception
    {
        //validate input parameters
        Util.validateRequired(message, new String[]
        {
            "assetPath", "providerId"
        });
        String assetPath = Util.getStringValueTrimmed(message, "assetPath");
        String providerId = Util.getStringValueTrimmed(message, "providerId");

        try
        {
            // The service is looked up on every call. Any exception here, including from the
            // lookup or the search, is rethrown with its message and kept as the cause.
            IElasticSearchService service = ServiceRegistry.getDefault().lookup(IElasticSearchService.class);
            FileSearchResult result = service.fileSearch(assetPath, providerId);
            WorkflowMessage response = WorkflowMessageFactory.createAckMessage(message);
            updateResponseParameters(response, result);
            return response;
        }
        catch (Exception e)
        {
            throw new MessageRuntimeException(e.getMessage(), e);
        }
    }

    protected void updateResponseParameters(WorkflowMessage response, FileSearchResult result)
    {
        String matchType = null;
        String strTitleId = "";
        String strAssetId = "";
        // Example: a count of 3 takes the last branch, so matchType is DUPLICATE_MATCHES,
        // matchCount is "3" and both ids stay as empty strings.
        if (result.count() == 0)
        {
            matchType = "NO_MATCH";
        }
        else if (result.count() == 1)
        {
            matchType = "UNIQUE_MATCH";
            // Only here is the first entry of each list read, and it is converted to text by
            // string concatenation.
            strTitleId = "" + result.getTitleIdList().get(0);
            strAssetId = "" + result.getAssetIdList().get(0);
        }
        else
        {
            matchType = "DUPLICATE_MATCHES";
        }

        response.putValue(MATCH_TYPE, matchType);
        response.putValue(MATCH_COUNT, "" + result.count());
        // titleId and assetId are written on every path, as empty strings when the match is not
        // unique, so callers always find both keys.
        response.putValue("titleId", strTitleId);
        response.putValue("assetId", strAssetId);
    }
}
