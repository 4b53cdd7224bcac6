/*
 * Finds the titles and assets that content files are mapped to, given an asset path and a provider
 * id. Both values are required and trimmed. The search service is looked up from the default
 * service registry on each call, and the two id lists of the search result are copied into an
 * acknowledgement under titleIdList and titleAssetIdList.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.search.FileSearchResult;
import com.ericsson.cms.search.IElasticSearchService;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.workflow.core.service.ServiceRegistry;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

/**
 * Message handler that searches for content files matching the asset path and
 * provider id, and returns the ids of the titles and assets they are mapped to.
 */
public class GetMultipleMappingsForContentMessageDispatcher extends TitleIngestMessageDispatcher
{

    protected static final String TITLE_ID_LIST = "titleIdList";
    protected static final String TITLE_ASSET_ID_LIST = "titleAssetIdList";

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception
    {
        Util.validateRequired(message, "assetPath", "providerId");

        String assetPath = Util.getStringValueTrimmed(message, "assetPath");
        String providerId = Util.getStringValueTrimmed(message, "providerId");

        // Any exception from the lookup, the search or filling the response is rethrown as a
        // MessageRuntimeException that keeps the original message and cause.
        try
        {
            IElasticSearchService service = ServiceRegistry.getDefault()
                    .lookup(IElasticSearchService.class);
            FileSearchResult result = service.fileSearch(assetPath, providerId);
            response = WorkflowMessageFactory.createAckMessage(message);
            updateResponseParameters(response, result);
            return response;
        }
        catch (Exception ex)
        {
            throw new MessageRuntimeException(ex.getMessage(), ex);
        }

    }

    /**
     * Protected, so a subclass can change which values of the search result go into the reply.
     */
    protected void updateResponseParameters(WorkflowMessage response, FileSearchResult searchResult)
    {
        response.putValue(TITLE_ID_LIST, searchResult.getTitleIdList());
        response.putValue(TITLE_ASSET_ID_LIST, searchResult.getAssetIdList());
    }

}
