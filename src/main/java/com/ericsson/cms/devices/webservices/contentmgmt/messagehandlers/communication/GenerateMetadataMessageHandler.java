package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.communication;

import com.ericsson.cms.devices.webservices.utils.XmlUtils;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.tandbergtv.metadatamanager.spec.ISpecHandler;
import com.tandbergtv.metadatamanager.util.Binder;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.communication.config.MessageHandlerException;
import com.tandbergtv.watchpoint.pmm.core.TitlePersistenceException;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.entities.TitleStatus;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.workflow.core.service.ServiceRegistry;
import com.tandbergtv.workflow.message.IMessageKey;
import com.tandbergtv.workflow.message.IMessageUID;
import com.tandbergtv.workflow.message.WorkflowMessage;

import org.w3c.dom.Document;

/**
 * DEPRECATED Communication Message Handler for a Title Get Metadata message. Command: 01CM23
 */
@Deprecated
public class GenerateMetadataMessageHandler extends CMDeprecatedDispatcher {

    /** Result status value for messages */
    private static final String RESULT = "result";

    /** String to mark a Success result. */
    private static final String SUCCESS = "SUCCESS";

    /** Message element denoting the location where metadata is to be placed. */
    private static final String OUTPUT_METADATA_FILE_PATH = "outputMetadataFilePath";

    /** The Specification elements label. */
    private static final String SPEC = "spec";

    /**
     * Constructor.
     */
    public GenerateMetadataMessageHandler() {
        super("01CM23", "Get Title Metadata");
    }

    /** {@inheritDoc} */
    @Transactional
    @Override
    protected WorkflowMessage performOperation(final WorkflowMessage message, final WorkflowMessage response) throws Exception {

        // Validate incoming elements.
        this.validateRequired(message, "titleId", SPEC, OUTPUT_METADATA_FILE_PATH);

        // Get titleId.
        final Long titleId = Util.getLongValue(message, "titleId");

        // Get the Title from the service.
        final ServiceRegistry registry = ServiceRegistry.getDefault();
        final ITitleManager service = registry.lookup(ITitleManager.class);
        Title title = null;
        try {
            title = service.get(titleId);
        } catch (Exception exception) {
            final String msg = new StringBuilder("Failed to read the Title from the persistence service, error: ")
                    .append(exception.getMessage()).toString();
            throw new MessageHandlerException("ERR-003", msg, exception);
        }
        if (title == null) {
            final String msg = "Did not get a Title from the persistence service.";
            throw new MessageHandlerException("ERR-003", msg);
        }
        // Lookup the specification handler to use for marshalling.
        final String spec = Util.getStringValueTrimmed(message, SPEC);
        final ISpecHandler specHandler = this.getSpecificationByAlias(spec);
        if (specHandler == null) {
            final String msg = new StringBuilder("Could not find specification with matching alias: ").append(spec).toString();
            throw new MessageHandlerException("ERR-003", msg);
        }

        // Get output metadata file path.
        final String outputMetadataFilePath = Util.getStringValueTrimmed(message, OUTPUT_METADATA_FILE_PATH);

        // For a draft title, use the last committed revision.
        if (title.getStatus().equals(TitleStatus.DRAFT)) {
            try {
                final int revision = (title.getAsset().getLatestRevisionNumber() - 1);
                if(revision <= 0) {
                    final String msg = "Title metadata has yet to be committed.";
                    throw new MessageHandlerException("ERR-003", msg);   
                }
                title = service.get(titleId, Integer.toString(revision));
            } catch (TitlePersistenceException tpe) {
                final String msg = "Title metadata has yet to be committed.";
                throw new MessageHandlerException("ERR-003", msg, tpe);
            }
        }

        Document doc = null;
        if (spec.trim().equalsIgnoreCase("ttv")) {
            doc = new Binder().bind(title.getAsset());
        } else {
            // Marshall Asset.
            doc = specHandler.convertAssetToXMLDocument(title.getAsset());
        }
        XmlUtils.saveXMLDocument(doc, outputMetadataFilePath);

        // Return success.
        final IMessageUID uid = message.getMessageUID();
        final IMessageKey key = message.getKey();
        final WorkflowMessage resp = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
        resp.putValue(RESULT, SUCCESS);

        return resp;
    }

    /**
     * Gets the spec handler to be used based on the alias.
     * 
     * @param alias
     *            the alias
     * @return the specification handler
     */
    private ISpecHandler getSpecificationByAlias(final String alias) {
        return SpecHandlerFactory.getInstance(alias);
    }
}
