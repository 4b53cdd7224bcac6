/*
 * Ingests an ADI package into a title and reports the outcome in the reply instead of throwing.
 * performOperation reads the package values, ingests the metadata file with the shared ADI Server
 * action source, optionally sends the ingested event, then validates the saved title. Any failure
 * turns the reply into a negative acknowledgement. updateResponseParameters then adds the title
 * id, status, the partner's provider id and a validation message, but only when a title was saved.
 * Both services are looked up from the default service registry each time they are needed, so
 * nothing is held between requests.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.core.TitleValidationException;
import com.tandbergtv.watchpoint.pmm.core.TitleValidationMessage;
import com.tandbergtv.watchpoint.pmm.entities.ISavedTitle;
import com.tandbergtv.watchpoint.pmm.entities.ITitleActionSource;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.entities.TitleActionSource;
import com.tandbergtv.watchpoint.pmm.partner.IPartnerManagement;
import com.tandbergtv.watchpoint.pmm.title.ingest.ITitleIngester;
import com.tandbergtv.watchpoint.pmm.title.ingest.TitleIngestException;
import com.tandbergtv.workflow.core.service.ServiceRegistry;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class IngestAdiPackageMessageDispatcher extends AbstractMessageHandler {
    private Logger logger = new TitleWoContextLogger(Logger.getLogger(IngestAdiPackageMessageDispatcher.class));

    private final static String PACKAGE_PROVIDER_ID = "packageProviderId";
    private final static String METADATA_FILE_PATH = "metadataFilePath";
    private final static String ASSETS_NOT_IN_PACKAGE = "assetsNotInPackage";
    private final static String CONTENT_CLASS = "contentClass";
    private final static String PACKAGE_FOLDER_PATH = "packageFolderPath";
    private final static String SEND_INGESTED_EVENT = "sendIngestedEvent";

    private final static String TITLE_ID = "titleId";
    private final static String TITLE_STATUS = "titleStatus";
    private final static String PROVIDER_ID = "providerId";
    private final static String VALIDATION_MESSAGE = "validationMsg";
    private final static String INGESTION_FAILED_MESSAGE = "ingestionFailedMsg";

    /**
     * Upper bound on the length of the validation message put in the reply, including the
     * three-character "..." suffix.
     */
    private final static int MAX_LENGTH = 1024;

    /**
     * One object is passed to every ingestPackage call this handler makes, so all of them carry
     * the same component, entity and source values.
     */
    private static ITitleActionSource adiServerSource = new TitleActionSource("Content Management", "ADI Server",
            "ADI Server");

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) {
        Util.validateRequired(message, PACKAGE_PROVIDER_ID, METADATA_FILE_PATH, CONTENT_CLASS, PACKAGE_FOLDER_PATH,
                SEND_INGESTED_EVENT);

        String metadataFilePath = Util.getStringValueTrimmed(message, METADATA_FILE_PATH);
        String packageFolderPath = Util.getStringValueTrimmed(message, PACKAGE_FOLDER_PATH);
        // assetsNotInPackage is not among the required keys, and an empty value becomes an empty
        // list.
        List<String> assetsNotInPackage = covertCommaDelimitedString(
                Util.getStringValueTrimmed(message, ASSETS_NOT_IN_PACKAGE));
        String packageProviderId = Util.getStringValueTrimmed(message, PACKAGE_PROVIDER_ID);
        String contentClass = Util.getStringValueTrimmed(message, CONTENT_CLASS);
        boolean sendIngestedEvent = Util.getBooleanValue(message, SEND_INGESTED_EVENT);

        ISavedTitle savedTitle = null;
        List<TitleValidationMessage> validationMsgs = null;
        try {
            savedTitle = getIngester().ingestPackage(metadataFilePath, packageFolderPath, assetsNotInPackage,
                    packageProviderId, contentClass, adiServerSource);
            // The event is sent before validation, so a title that then fails validation has
            // already had its event sent.
            if (sendIngestedEvent) {
                getIngester().sendIngestedEvent(savedTitle.getTitle().getId());
            }
            validationMsgs = getIngester().validate(savedTitle.getTitle());          
            response = WorkflowMessageFactory.createAckMessage(message);
        } catch (TitleIngestException e) {
            // If ingestPackage itself fails, savedTitle stays null and the reply carries only the
            // failure text. If a later step fails, the saved title's details are still added
            // below.
            logger.error("ingestion fail", e);
            response = WorkflowMessageFactory.createNackMessage(message);
            response.putValue(INGESTION_FAILED_MESSAGE, e.getMessage());
        } catch (TitleValidationException e) {
            logger.error("title validation fail", e);
            response = WorkflowMessageFactory.createNackMessage(message);
            // Messages carried by the exception take the place of those from validate, so they are
            // reported the same way.
            validationMsgs = e.getMessages();
        } catch (Exception e) {
        	logger.error("adi ingestion fail", e);
            response = WorkflowMessageFactory.createNackMessage(message);
            response.putValue(INGESTION_FAILED_MESSAGE, e.getMessage());
        }

        updateResponseParameters(response, savedTitle, validationMsgs);
        return response;
    }

    private void updateResponseParameters(WorkflowMessage response, ISavedTitle savedTitle,
            List<TitleValidationMessage> validationMsgs) {
        if (savedTitle == null) {
            // Title didn't get saved - nothing to put in the response
            return;
        }

        Title title = savedTitle.getTitle();
        if (title != null) {
            response.putValue(TITLE_ID, title.getId());
            response.putValue(TITLE_STATUS, title.getStatus().toString());
            //Get the partner's provider id
            Long partnerId = title.getPartnerId();
            // The provider id comes from the title's partner record, not from packageProviderId in
            // the request.
            response.putValue(PROVIDER_ID, getPartnerManager().getPartner(partnerId.longValue()).getProviderId());
        }

        boolean isValidationError = hasValidationErrors(validationMsgs);

        // If there are validation errors, add the messages to the response.
        if (isValidationError) {
            // Once at least one message has type Error, messages of every type are joined.
            // Otherwise the key is set to an empty string rather than left out.
            response.putValue(VALIDATION_MESSAGE, joinValidationMessages(validationMsgs));
        } else {
            response.putValue(VALIDATION_MESSAGE, "");
        }
    }

    /**
     * A null list, as when ingestion failed before validation, counts as having no errors. An
     * empty list does too, since anyMatch returns false.
     */
    private boolean hasValidationErrors(List<TitleValidationMessage> validationMessages) {
        if (validationMessages == null) return false;
        return validationMessages.stream().anyMatch(m -> m.getType().equals(TitleValidationMessage.Type.Error));
    }

    /**
     * Using '\n' to join as delimiter; the result is truncated to MAX_LENGTH
     * characters, ending in "...".
     */
    private String joinValidationMessages(List<TitleValidationMessage> validationMessages) {
        List<String> messages = validationMessages.stream().map(TitleValidationMessage::getMessage)
                .collect(Collectors.toList());
        String message = String.join("\n", messages);
        // With MAX_LENGTH 1024 the cut falls at 1021. A 1500-character result keeps its first 1021
        // characters plus "...", 1024 in all, while a 1021-character result is returned unchanged.
        if (message != null && message.length() > (MAX_LENGTH - 3)) {
            return message.substring(0, MAX_LENGTH - 3) + "...";
        }
        
        return message;
    }

    /**
     * Splits on bare commas without trimming, so "a, b" gives "a" and " b". split drops trailing
     * empty pieces, and the list from Arrays.asList is fixed in size.
     */
    private List<String> covertCommaDelimitedString(String commaDelimitedStr) {
        if (StringUtils.isEmpty(commaDelimitedStr)) {
            return new ArrayList<String>();
        }
        String[] strArray = commaDelimitedStr.split(",");
        return Arrays.asList(strArray);
    }

    /**
     * Looked up anew on each call, and performOperation can call it up to three times per request.
     */
    private ITitleIngester getIngester() {
        return ServiceRegistry.getDefault().lookup(ITitleIngester.class);
    }

    private IPartnerManagement getPartnerManager() {
		return ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
	}
}
