/*
 * Template for ingest lookups that find which title and asset a request maps to and report the
 * result in an ack. performOperation fixes the order of steps: the subclass validates its own
 * parameters, then produces a ContentMapping. updateResponseParameters then copies the match type
 * and match count into the response, along with the title and asset ids when the match is unique.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.watchpoint.pmm.title.ingest.ContentMapping;
import com.tandbergtv.watchpoint.pmm.title.ingest.TitleAsset;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

public abstract class AbstractGetMappingMessageDispatcher extends TitleIngestMessageDispatcher {

    /**
     * Response keys for the mapping type's enum name and the count derived from the mapping's
     * title assets.
     */
    protected static final String MATCH_TYPE = "matchType";
    protected static final String MATCH_COUNT = "matchCount";

    @Override
    @Transactional
    protected WorkflowMessage performOperation(final WorkflowMessage aMessage, final WorkflowMessage aResp) throws Exception {
        // Validation runs first so that getMapping is reached only after the subclass has checked
        // its parameters.
        validateRequiredParameters(aMessage);
        final ContentMapping mapping = getMapping(aMessage);
        // The returned response is a new ack built from the request, which the mapping results are
        // added to below.
        final WorkflowMessage response = WorkflowMessageFactory.createAckMessage(aMessage);
        updateResponseParameters(response, aMessage, mapping);
        return response;
    }

    protected abstract void validateRequiredParameters(final WorkflowMessage aMessage);

    protected abstract ContentMapping getMapping(final WorkflowMessage aMessage);

    protected void updateResponseParameters(final WorkflowMessage aResponse, final WorkflowMessage aRequest, final ContentMapping aMapping) {
        final TitleAsset titleAsset = getMappedTitleAsset(aMapping);
        // Null ids stand for a match that is not unique, and ContentMessageHelper.getOutputValue
        // decides how they are written.
        final Long titleId = (titleAsset != null) ? titleAsset.getTitleId() : null;
        final Long assetId = (titleAsset != null) ? titleAsset.getAssetId() : null;
        aResponse.putValue(MATCH_TYPE, aMapping.getMappingType().name());
        // The count is taken from the full set of title assets, so a match that is not unique
        // still reports its candidates here while titleId and assetId stay null.
        aResponse.putValue(MATCH_COUNT, ContentMessageHelper.getCount(aMapping.getTitleAssets()));
        aResponse.putValue("titleId", ContentMessageHelper.getOutputValue(titleId));
        aResponse.putValue("assetId", ContentMessageHelper.getOutputValue(assetId));
    }

    protected TitleAsset getMappedTitleAsset(final ContentMapping aMapping) {
        // If the match is not unique, no title asset is returned, so the
        // title and asset id outputs will be null
        TitleAsset titleAsset = null;
        // For a unique match, the first title asset returned by the collection's iterator is
        // taken.
        if (aMapping.hasUniqueMatch()) {
            titleAsset = aMapping.getTitleAssets().iterator().next();
        }
        return titleAsset;
    }
}
