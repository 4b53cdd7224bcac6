/*
 * Handles a workflow message that links a category-package title to a category path. It checks
 * that both parameters are present and parses the title id as a long. It then uses looked-up
 * services to check that the title is active, is not an offer and is a category package, and only
 * then calls the category manager. Any failure becomes a MessageRuntimeException with a readable
 * message, and success returns an ack.
 */
package com.ericsson.cms.devices.webservices.categorymgmt.messagehandlers;

import com.ericsson.cms.categorymgmt.service.ICategoryManager;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.content.contentclass.service.IContentClassService;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.workflow.message.IMessageKey;
import com.tandbergtv.workflow.message.IMessageUID;
import com.tandbergtv.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

/**
 * This class handles the message for associating a title with a package.
 *
 *
 */
public class AssociateTitleMessageHandler extends AbstractMessageHandler {

	private static final String CATEGORY_TITLE_ID = "categoryTitleId";
	private static final String CATEGORY_PATH = "categoryPath";
	private static final String TITLE_MANAGER_URI = "cms/TitleManagerProxy/local";
	private static final String CONTENT_CLASS_SERVICE_URI = "cms/ContentClassService/local";
	private static final String CATEGORY_MANAGER_URI = "cms/CategoryManager/local";

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(AssociateTitleMessageHandler.class));
	
	public AssociateTitleMessageHandler() {
		setLogger(logger);
	}
	
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message,	WorkflowMessage response) throws Exception {
		try {
			// Whatever validateRequired throws is replaced by one fixed text naming both fields,
			// with no cause attached, so the caller cannot tell which field was missing; the
			// original error is only logged.
			validateRequired(message, CATEGORY_TITLE_ID, CATEGORY_PATH);
		} catch (Exception e) {
			logger.error("Validation error.", e);
			throw new MessageRuntimeException("Title Id and Category Path are required fields.");
		}
		try {
			String titleIdStr = (String) getMessageParameter(message, CATEGORY_TITLE_ID);
			// A value such as "12a", or one beyond the long range, throws NumberFormatException,
			// which the first catch below reports as a non-numeric id.
			long titleId = Long.parseLong(titleIdStr);
			
			//check if title is active and is not an offer 
			ITitleManager titleService = HandlerUtil.getService(TITLE_MANAGER_URI);
			// The checks run in order and stop at the first failure, so an inactive offer is
			// reported only as inactive.
			if (!titleService.isActive(titleId)) {
				throw new MessageRuntimeException("Title is not active");
			} else if (titleService.isOffer(Long.valueOf(titleId))) {
				throw new MessageRuntimeException("Can not associate Offer to Category.");
			}
			
			//verify the title is a category-package title
			IContentClassService ccService = HandlerUtil.getService(CONTENT_CLASS_SERVICE_URI);
			if (!ccService.isCategoryPackage(titleId)) {
				throw new MessageRuntimeException("Can not associate Category to a Non-Category Title");
			}

			//associate the category-title with the package
			ICategoryManager categoryService = HandlerUtil.getService(CATEGORY_MANAGER_URI);
			String categoryPathStr = (String) getMessageParameter(message, CATEGORY_PATH);
			categoryService.associateCategoryPackage(titleId, categoryPathStr, false, true);
		} catch (NumberFormatException e) {
			throw new MessageRuntimeException("Title Id must be a numeric value.");
		} catch (Exception e) {
			// This catch also wraps the MessageRuntimeExceptions thrown by the checks above, so an
			// inactive title yields "Failed to associate category to title : Title is not active".
			String msg = "Failed to associate category to title : " + e.getMessage();
			throw new MessageRuntimeException(msg, e);
		}
		// The ack carries the same message UID and key as the request.
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		return new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
	}

}
