package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.processing;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.title.ITitleAssetResourceManager;
import com.tandbergtv.workflow.core.service.ServiceRegistry;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

/**
 * Base class for registering title asset resource (encoded file).
 */
@SuppressWarnings("restriction")
public abstract class AbstractRegisterTitleAssetResourceMessageDispatcher extends AbstractMessageHandler {
    /**
     * Request key for the asset id. It is protected so subclasses read the same key.
     */
    protected static final String ASSET_ID = "assetId";

    /**
     * Order matters: parameters are checked first, the title is loaded before the asset because
     * the asset is looked up through it, and the ack is built only after registration returns, so
     * an exception from any earlier step produces no ack.
     */
    @Transactional
    @Override
    protected WorkflowMessage performOperation(final WorkflowMessage message, final WorkflowMessage resp) throws Exception {

        validateRequiredParameters(message);

        // Ensure the existence of the Title and Asset objects.
        final Title title = getTitle(message);
        // Takes the title from the previous step, so getTitle must run first.
        final Asset asset = getAsset(message, title);
        registerTitleAssetResource(message, title, asset);

        final WorkflowMessage response = WorkflowMessageFactory.createAckMessage(message);

        // Called after the ack exists so subclasses can add values to it. The default adds
        // nothing.
        updateResponseParameters(response, message, title, asset);

        return response;
    }

    /**
     * Validates required non empty parameters.
     * 
     * @param request the request message.
     */
    protected void validateRequiredParameters(final WorkflowMessage request) {
        validateRequired(request, "titleId", ASSET_ID);
    }

    /**
     * Retrieves the Title instance designated by the supplied request message.
     * 
     * @param request the request message.
     * @return the Title entity designated by the request.
     */
    protected Title getTitle(final WorkflowMessage request) {
        final long titleId = Util.getLongValue(request, "titleId");
        final Title title = HandlerUtil.getTitle(titleId);
        // An inactive title is treated as deleted and rejected before any asset lookup or
        // registration. The message uses the stored id, not the raw request value.
        if (!title.getIsActive()) {
            throw new RuntimeException(new StringBuilder("The title[").append(title.getId()).append("] has been deleted.").toString());
        }
        return title;
    }

    /**
     * Retrieves the Asset instance designated by the requesting message.
     * 
     * @param request the requesting message.
     * @param title the title object owning the asset object.
     * @return the Asset entity designated by the supplied request.
     */
    protected Asset getAsset(final WorkflowMessage request, final Title title) {
        final long assetId = Util.getLongValue(request, ASSET_ID);
        return HandlerUtil.getAsset(title, assetId);
    }

    /**
     * Primary subclass implementation method.
     * 
     * @param message the incoming message.
     * @param title the Title for which the asset resource should be registered.
     * @param asset the asset for which the resource should be registered.
     */
    protected abstract void registerTitleAssetResource(WorkflowMessage message, Title title, Asset asset);

    /**
     * Give a chance to subclasses to update the response message. The default implementation does nothing.
     * 
     * @param response the response message that should be modified.
     * @param request the supplied request.
     * @param title the title of the request.
     * @param asset the asset of the request.
     */
    @SuppressWarnings("unused")
    protected void updateResponseParameters(final WorkflowMessage response, final WorkflowMessage request, final Title title,
            final Asset asset) {
        // Do nothing.
    }

    /**
     * Resolved from the service registry on every call rather than held in a field.
     */
    protected ITitleAssetResourceManager getTitleAssetResourceManager() {
        return ServiceRegistry.getDefault().lookup(ITitleAssetResourceManager.class);
    }
}
