/*
 * Handles a workflow message that removes the category-package association of a title, identified
 * only by its numeric title id. It checks that the id is present, looks up the category manager,
 * parses the id and asks the manager to disassociate. Failures become MessageRuntimeExceptions,
 * and success returns an ack that echoes the request's UID and key.
 */
package com.ericsson.cms.devices.webservices.categorymgmt.messagehandlers;

import com.ericsson.cms.categorymgmt.service.ICategoryManager;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.workflow.message.IMessageKey;
import com.tandbergtv.workflow.message.IMessageUID;
import com.tandbergtv.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

/**
 * This class handles the message for disassociating a title with a package.
 *
 *
 */
public class DisassociateTitleMessageHandler extends AbstractMessageHandler {

	private static final String CATEGORY_MANAGER_URI = "cms/CategoryManager/local";
	private static final String CATEGORY_TITLE_ID = "categoryTitleId";

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(DisassociateTitleMessageHandler.class));
	
	public DisassociateTitleMessageHandler() {
		setLogger(logger);
	}
	
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message,	WorkflowMessage response) throws Exception {
		try {
			validateRequired(message, CATEGORY_TITLE_ID);
		} catch (Exception e) {
			logger.error("Validation error.", e);
			// The validation error is logged but not chained, so the thrown exception carries only
			// this fixed text.
			throw new MessageRuntimeException("Title Id is required field.");
		}

		// The service lookup and the parameter read sit outside the try below, so a failure here
		// propagates as it is, without the disassociate prefix.
		ICategoryManager service = HandlerUtil.getService(CATEGORY_MANAGER_URI);
		String titleIdStr = (String) getMessageParameter(message, CATEGORY_TITLE_ID);
		try {
			// For example "42" parses and is passed on, while "abc" or a value beyond the long
			// range throws NumberFormatException.
			long titleId = Long.parseLong(titleIdStr);
			service.disassociateCategoryPackage(titleId);
		} catch (NumberFormatException e) {
			throw new MessageRuntimeException("Title Id must be a numeric value.");
		} catch (Exception e) {
			// Any other failure from the manager is wrapped, with its message after the prefix and
			// the original exception as the cause.
			String msg = "Failed to disassociate category from title : " + e.getMessage();
			throw new MessageRuntimeException(msg, e);
		}
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		return new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
	}

}
