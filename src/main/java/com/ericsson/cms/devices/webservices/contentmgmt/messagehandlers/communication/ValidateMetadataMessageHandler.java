/*
 * Validates an XML metadata file named in the request against a rule validator of whichever
 * specification handler recognizes that document. The filepath value is fetched through the
 * content server with retry and parsed into a DOM. That DOM both selects the spec handler and is
 * the input to validation. A missing parameter, an unreadable or unparsable file, no handler, no
 * validator or any validation error ends in an exception; otherwise an ack carrying the request's
 * UID and key is returned.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.communication;

import com.ericsson.cms.content.util.ContentServerUtil;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.tandbergtv.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.tandbergtv.metadatamanager.spec.ISpecHandler;
import com.tandbergtv.metadatamanager.spec.IValidator;
import com.tandbergtv.metadatamanager.util.XmlUtil;
import com.tandbergtv.metadatamanager.validation.ValidationError;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.communication.config.MessageHandlerException;
import com.tandbergtv.workflow.message.IMessageKey;
import com.tandbergtv.workflow.message.IMessageUID;
import com.tandbergtv.workflow.message.WorkflowMessage;

import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;

@Deprecated
public class ValidateMetadataMessageHandler extends AbstractMessageHandler {

    /**
     * Request parameter holding the metadata file location; validateRequired checks it before it
     * is read.
     */
    private static final String METADATA_FILE_PATH = "filepath";
    private static final String VALIDATION_FAILED = "Failed to validate the given metadata: ";
    private static final String NO_VALIDATOR_FOR_SPEC = "No validator for spec defined.";

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        validateRequired(message, METADATA_FILE_PATH);
        String metadataFilePath = Util.getStringValueTrimmed(message, METADATA_FILE_PATH);
        // Parsing must come first because SpecHandlerFactory picks the handler from the document
        // content itself, not from a spec name.
        Document metadataDOM = createDocument(metadataFilePath);
        ISpecHandler specHandler = SpecHandlerFactory.getInstance(metadataDOM);
        if (specHandler == null) {
            throw new MessageRuntimeException("Failed to identify a specification plugin. Check your license or the specification plugin");
        }

        Map<String, IValidator> validators = specHandler.getRuleValidators();
        // Only one validator runs: the first value the map's iterator yields, so with several
        // validators the map's iteration order decides which one. An empty map gives null, which
        // is rejected below.
        IValidator validator = validators.isEmpty() ? null : validators.values().iterator().next();
        if (validator == null) {
            throw new MessageHandlerException("ERR-001", NO_VALIDATOR_FOR_SPEC);
        }
        List<ValidationError> errors = validator.validate(metadataDOM);
        if (!errors.isEmpty()) {
            // All errors go into one message, e.g. two errors e1 and e2 give "Failed to validate
            // the given metadata: e1, e2".
            throw new MessageHandlerException("ERR-001", VALIDATION_FAILED + getErrorMsg(errors));
        }

        IMessageUID uid = message.getMessageUID();
        IMessageKey key = message.getKey();
        // The ack is built fresh from the request's UID and key; the response argument is not
        // used.
        return new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
    }

    /**
     * The ", " separator is added only before the second and later entries, so one error gives
     * just its text and an empty list gives "".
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

    private Document createDocument(String filePath) {
        Document document = null;
        try {
            String fileContent = ContentServerUtil.getFileContentWithRetry(filePath);
            // The fetched text is turned back into UTF-8 bytes for the parser; any exception from
            // fetching or parsing is rethrown with the file path in the message.
            document = XmlUtil.borrowDocumentBuilder().parse(IOUtils.toInputStream(fileContent, "UTF-8"));
        } catch (Exception e) {
            throw new MessageRuntimeException("Unable to parse the metadata file: " + filePath, e);
        }
        return document;
    }
}
