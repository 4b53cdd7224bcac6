/*
 * Sends CIS notifications for one site title, with an option to retry only the CIS ids that failed
 * last time. The request must carry a non-negative siteTitleId and may carry lastFailedCISIds.
 * When ids are given, only those notifications are fetched from the CIS manager; otherwise every
 * qualifying one is fetched. Results are sent through CISSoapCaller, and the reply is an ack
 * whenever no exception occurs. Partial failure is reported through error-message and failedCISIds
 * rather than through a nack.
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
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * This handler sends out {@code tns:CISNotification} messages for a site title whose site has CIS enabled,
 * limited to the previously failed CIS ids when those are given.
 * 
 */

public class SendCISNotificationsWithRetryMessageDispatcher extends SiteManagementMessageHandler {

	private Logger logger = new TitleWoContextLogger(Logger.getLogger(SendCISNotificationsWithRetryMessageDispatcher.class));
	
	private static final String SITE_TITLE_ID =  "siteTitleId";
	/**
	 * Input key naming the ids to retry. It differs from FAILED_CIS_IDS, which is the output key
	 * that lists ids that failed on this run.
	 */
	private static final String LAST_FAILED_CIS_IDS =  "lastFailedCISIds";
	private static final String FAILED_CIS_IDS =  "failedCISIds";
	private static final String SUCCESSFUL_NOTIFICATIONS =  "successfulNotifications";
	private static final String ERROR =  "error-message";
	
	@Override
	protected void performOperation(WorkflowMessage message,
			WorkflowMessage response) throws Exception {
		
		long startTime = System.currentTimeMillis();
		logger.debug("Time start sending CIS Notification Message: " + startTime);
		
		validateRequired(message, SITE_TITLE_ID);
        validateIfNegative(message, SITE_TITLE_ID);
        
        // An empty list means no retry filter, so every qualifying notification is fetched.
        List<String> lastFailedCISIdsList = HandlerUtil.getListOfStringValueTrimmed(message, LAST_FAILED_CIS_IDS);
        
        List<String> failedUrlsWithError = new ArrayList<String>();
        List<String> failedCisIds = new ArrayList<String>();
        String successfulNotifications = "0";
                
        // Send notification CIS messages
        ICISManager cisManager = InjectionUtil.injectInstance("cms/CISManager/local", ICISManager.class);
                              
        Long siteTitleId = HandlerUtil.getLongValue(message, SITE_TITLE_ID);
        
        CISMode cisMode = cisManager.getSiteCISMode(siteTitleId);
        
        if (cisMode != null) {
        
        	List<CISNotificationResponse> cisResponseList;
        	if (!lastFailedCISIdsList.isEmpty()) {
        		// Each entry must parse as an int; for example, entries "12" and "15" become [12,
        		// 15]. A non-numeric entry throws NumberFormatException, which handleMessage turns
        		// into a nack.
        		List<Integer> cisIdsList = lastFailedCISIdsList.stream().map(Integer::parseInt)
    										.collect(Collectors.toList());
        		cisResponseList = cisManager.getCISNotification(siteTitleId, cisMode, cisIdsList);
        	} else {
        		cisResponseList = cisManager.getCISNotification(siteTitleId, cisMode);
        	}
        
        	if (!cisResponseList.isEmpty()) {
        		CISSoapCaller.CISNotificationResult result = CISSoapCaller.getInstance().send(cisResponseList);
        		// Both failure lists come from the same result, so they are filled together and
        		// tested together further down.
        		failedCisIds = result.getFailCISIds();
        		failedUrlsWithError = result.getFailUrlsWithError();
        		successfulNotifications = String.valueOf(result.getSuccessNotificationCount());
        	} else {
        		logger.info("No CIS Notification qualified for site title "+siteTitleId);
        	}
        	
    		// Unlike the non-retry dispatcher, this handler acks even when some sends failed, so
    		// that a caller can read failedCISIds and send them back as lastFailedCISIds.
    		response.setType(MessageType.ack);
    		response.putValue(SUCCESSFUL_NOTIFICATIONS, successfulNotifications);
        	
    		// Failure details are added only when some URL failed. A clean run carries just the
    		// success count.
    		if (!failedUrlsWithError.isEmpty()) {
    			response.putValue(ERROR, failedUrlsWithError);
    			response.putValue(FAILED_CIS_IDS, failedCisIds);
    		}
    		
        	long endTime = System.currentTimeMillis();
        	logger.debug("Time finish sending CIS Notification Message: " + endTime);
        	logger.debug("Total time: " + (endTime - startTime));
        	
        } else {
        	// A site without a CIS mode is acked with "0", and the retry list is ignored.
        	response.setType(MessageType.ack);
        	response.putValue(SUCCESSFUL_NOTIFICATIONS, successfulNotifications);
        }
        
	}

}
