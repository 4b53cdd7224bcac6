/*
 * Validates the stored metadata of an existing title against a specification named in the request.
 * It reads titleId and spec, loads the title through the ITitleManager service, and loads the
 * title's asset through the TTVSpecHandler bean from the Spring context. The handler for the named
 * spec then renders that asset as an XML document, which the handler's first rule validator
 * checks. A missing title, an unknown spec, no validator or any validation error ends in a
 * MessageHandlerException with code ERR-001. Success returns an ack with the request's UID and
 * key.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.communication;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.tandbergtv.metadatamanager.ITTVDataModelHandler;
import com.tandbergtv.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.spec.ISpecHandler;
import com.tandbergtv.metadatamanager.spec.IValidator;
import com.tandbergtv.metadatamanager.validation.ValidationError;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.communication.config.MessageHandlerException;
import com.tandbergtv.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.workflow.core.service.ServiceRegistry;
import com.tandbergtv.workflow.message.IMessageKey;
import com.tandbergtv.workflow.message.IMessageUID;
import com.tandbergtv.workflow.message.WorkflowMessage;

import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.w3c.dom.Document;

@Deprecated
public class ValidateTitleMessageHandler extends AbstractMessageHandler {

    /**
     * Request parameter naming the spec; here the spec handler is chosen by this name, not
     * detected from a document.
     */
    private static final String SPEC_NAME = "spec";
    private static final String NO_VALIDATOR_FOR_SPEC = "No validator for spec defined.";
    private static final String NO_TITLE_FOUND = "No title found with given id.";
    private static final String SPEC_HANDLER_NOT_FOUND = "No handler found for the given spec.";
    private static final String VALIDATION_FAILED = "Failed to validate the given metadata: ";

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        // Both titleId and the spec name are required and are checked before either value is read.
        validateRequired(message, "titleId", SPEC_NAME);
        String spec = Util.getStringValueTrimmed(message, SPEC_NAME);
        long titleId = Util.getLongValue(message, "titleId");

        ITitleManager titleService = ServiceRegistry.getDefault().lookup(ITitleManager.class);
        // A null title is reported as ERR-001 here, before t.getAsset() below would dereference
        // it.
        Title t = titleService.get(titleId);
        if (t == null) {
            throw new MessageHandlerException("ERR-001", NO_TITLE_FOUND);
        }

        ApplicationContext springContext = ApplicationContextHelper.getInstance().getContext();
        // The asset is loaded by the id of the title's asset through this bean. The spec handler
        // lookup comes afterwards, so an unknown spec is found only after the asset has been
        // loaded.
        ITTVDataModelHandler ttvSpecHandler = (ITTVDataModelHandler) springContext.getBean("TTVSpecHandler");
        long assetId = t.getAsset().getId();
        Asset asset = ttvSpecHandler.getAsset(assetId);
        ISpecHandler specHandler = SpecHandlerFactory.getInstance(spec);
        if (specHandler == null) {
            throw new MessageHandlerException("ERR-001", SPEC_HANDLER_NOT_FOUND);
        }

        // The document under validation is produced from the stored asset by the chosen spec
        // handler, not read from a file.
        Document metadataDocument = specHandler.convertAssetToXMLDocument(asset);

        Map<String, IValidator> validators = specHandler.getRuleValidators();
        // Only the first validator the map iterator yields is used; an empty map gives null, which
        // is rejected below.
        IValidator validator = validators.isEmpty() ? null : validators.values().iterator().next();
        if (validator == null) {
            throw new MessageHandlerException("ERR-001", NO_VALIDATOR_FOR_SPEC);
        }
        List<ValidationError> errors = validator.validate(metadataDocument);
        if (!errors.isEmpty()) {
            throw new MessageHandlerException("ERR-001", VALIDATION_FAILED + getErrorMsg(errors));
        }
        IMessageUID uid = message.getMessageUID();
        IMessageKey key = message.getKey();
        return new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
    }

    /**
     * Entries are joined with ", " placed only between them; an empty list gives "".
     */
    private String getErrorMsg(List<ValidationError> errors) {
        StringBuilder sb = new StringBuilder();
        for (ValidationError error : errors) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(error.toString());
        }
        return sb.toString();
    }
}
