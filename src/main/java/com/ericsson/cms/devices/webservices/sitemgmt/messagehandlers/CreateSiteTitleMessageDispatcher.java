package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.sitemgmt.Constants;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.devices.webservices.utils.PropertiesUtil;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Creates a site copy from the {@link Title} id.
 * 
 */
public class CreateSiteTitleMessageDispatcher extends SiteManagementMessageHandler {

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(CreateSiteTitleMessageDispatcher.class));

	public CreateSiteTitleMessageDispatcher() {
		setLogger(logger);
	}

	@Override
	protected void performOperation(WorkflowMessage requestMessage, WorkflowMessage responseMessage) throws Exception {
		validateRequired(requestMessage, Constants.TITLE_ID, Constants.SITE_ID);
		Title siteTitle = null;
		try {
			Long titleId = Util.getLongValue(requestMessage, Constants.TITLE_ID);
			Long siteId = Util.getLongValue(requestMessage, Constants.SITE_ID);
			if (logger.isDebugEnabled()) {
				logger.debug("Inside " + getClass().getSimpleName() + ", titleId=" + titleId);
			}
			siteTitle = HandlerUtil.getSiteTitleManager().createSiteCopy(titleId, siteId.intValue());
		} catch(Exception e) {
			generateNackResponse(requestMessage, responseMessage, e);
			return;
		}

		if (siteTitle == null) {
			throw new MessageRuntimeException("Cannot create a site title.");
		}

		responseMessage.setType(WorkflowMessage.MessageType.ack);
		responseMessage.putValue(Constants.SITE_TITLE_ID, siteTitle.getId().toString());
	}
	
	/**
	 * Generates a NACK response, except if it's configured to be ignored.
	 * @param requestMessage message to extract values from
	 * @param responseMessage response message to populate
	 * @param e the failure that occurred
	 */
	private void generateNackResponse(WorkflowMessage requestMessage, WorkflowMessage responseMessage, Throwable e) {
		Boolean ignoreError = Util.getStringValueTrimmed(requestMessage, Constants.IGNORE_ERROR) != null && 
				Boolean.parseBoolean(Util.getStringValueTrimmed(requestMessage, Constants.IGNORE_ERROR));
		
		if (isIgnoreException(ignoreError, e)) {			
			logger.warn("The exception " + e.getMessage() + " was ignored", e);
			responseMessage.setType(WorkflowMessage.MessageType.ack);
		} else {
			logger.error("Failed to create the Site Title, error: " + e.getMessage(), e);
			responseMessage.putValue(Constants.ERROR_MESSAGE, e.getMessage());
			responseMessage.setType(WorkflowMessage.MessageType.nack);
		}
	}

	/**
	 * Checks if a {@link Throwable} exception can be ignored if
	 * has a ignore required and the exception matches the exception defined on 
	 * the properties file.
	 * @param ignoreError whether the request asked for errors to be ignored.
	 * @param e the exception to be checked. 
	 * @return true if the exception should be ignored, false otherwise.
	 */
	private boolean isIgnoreException(Boolean ignoreError, Throwable e) {
		if (ignoreError && !StringUtils.isBlank(e.getMessage())) {
		
			Matcher m;
			for (Pattern pattern : PropertiesUtil.getIgnoreExceptionPatterns()) {
							
				m = pattern.matcher(e.getMessage());
				if (m.find()) {
					return true;
				}
			}
		}
		return false;	
	}
}
