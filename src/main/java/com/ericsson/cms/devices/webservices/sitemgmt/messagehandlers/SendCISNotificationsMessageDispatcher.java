/*
 * Handles a request to send CIS notifications for one site title and answers with an ack or nack.
 * It checks that siteTitleId is present and not negative, then asks the injected CIS manager for
 * the site's CIS mode. If a mode exists, it builds the notifications and sends them through the
 * shared CISSoapCaller. Any exception from these steps is caught by the base handleMessage, which
 * turns it into a nack carrying the error-message.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.cis.core.ICISManager;
import com.ericsson.cms.cis.resources.CISNotificationResponse;
import com.ericsson.cms.devices.webservices.utils.CISSoapCaller;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.sites.core.entities.CISMode;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.neptune.util.InjectionUtil;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessage.MessageType;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This handler sends out {@code tns:CISNotification} messages for a site title whose site has CIS enabled.
 * 
 */

public class SendCISNotificationsMessageDispatcher extends SiteManagementMessageHandler {

	/**
	 * Used only for this class's timing and info lines. Failures caught in the base class go to
	 * the base logger, because this class does not call setLogger.
	 */
	private Logger logger = new TitleWoContextLogger(Logger.getLogger(SendCISNotificationsMessageDispatcher.class));
	
	private static final String SITE_TITLE_ID =  "siteTitleId";
	private static final String SUCCESSFUL_NOTIFICATIONS =  "successfulNotifications";
	private static final String ERROR =  "error-message";
	
	@Override
	protected void performOperation(WorkflowMessage message,
			WorkflowMessage response) throws Exception {
		
		long startTime = System.currentTimeMillis();
		logger.debug("Time start sending CIS Notification Message: " + startTime);
		
		// Presence is checked before sign. Either check throws MessageRuntimeException, which
		// handleMessage turns into a nack.
		validateRequired(message, SITE_TITLE_ID);
        validateIfNegative(message, SITE_TITLE_ID);
        
        List<String> failedUrlsWithError = new ArrayList<String>();
        // Starts at "0" so that every ack carries a count, even when nothing was sent.
        String successfulNotifications = "0";
                
        // Send notification CIS messages
        ICISManager cisManager = InjectionUtil.injectInstance("cms/CISManager/local", ICISManager.class);
                              
        Long siteTitleId = HandlerUtil.getLongValue(message, SITE_TITLE_ID);
        
        CISMode cisMode = cisManager.getSiteCISMode(siteTitleId);
        
        // With no CIS mode there is nothing to send, so the reply is a plain ack with "0".
        if (cisMode != null) {
        
        	List<CISNotificationResponse> cisResponseList = cisManager.getCISNotification(siteTitleId, cisMode);
        
        	// An empty list skips the SOAP call, leaves failedUrlsWithError empty and so produces
        	// an ack with "0".
        	if (!cisResponseList.isEmpty()) {
        		CISSoapCaller.CISNotificationResult result = CISSoapCaller.getInstance().send(cisResponseList);
        		failedUrlsWithError = result.getFailUrlsWithError();
        		successfulNotifications = String.valueOf(result.getSuccessNotificationCount());
        	} else {
        		logger.info("No CIS Notification qualified for site title "+siteTitleId);
        	}
        	
        	// A single failed URL turns the whole reply into a nack, but the success count is
        	// still reported. For example, a result with 2 successes and 1 failed URL gives a nack
        	// with successfulNotifications "2" and one error-message entry.
        	if (failedUrlsWithError.isEmpty()) {
        	
        		response.setType(MessageType.ack);
        		response.putValue(SUCCESSFUL_NOTIFICATIONS, successfulNotifications);
        	
        	} else {
        	
        		response.setType(MessageType.nack);
        		response.putValue(SUCCESSFUL_NOTIFICATIONS, successfulNotifications);
        		response.putValue(ERROR, failedUrlsWithError);
        	}
        	
        	long endTime = System.currentTimeMillis();
        	logger.debug("Time finish sending CIS Notification Message: " + endTime);
        	logger.debug("Total time: " + (endTime - startTime));
        	
        } else {
        	response.setType(MessageType.ack);
        	response.putValue(SUCCESSFUL_NOTIFICATIONS, successfulNotifications);
        }
        
	}

}
