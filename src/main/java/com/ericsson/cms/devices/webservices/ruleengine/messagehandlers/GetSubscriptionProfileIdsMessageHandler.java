/*
 * Base class for handlers that return rule-engine subscription profile ids for a title, with each
 * subclass fixing the TreEvent through setEvent. A request needs "titleId". The title is loaded
 * and checked against the event, and the profile provider is asked for profiles for that title and
 * event. The result can be narrowed by an include or exclude list of plugin names. The ids come
 * back as strings under "profileIds" in an ack. Any exception becomes a nack carrying the
 * exception message under "error-message".
 */
package com.ericsson.cms.devices.webservices.ruleengine.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.rules.fieldprovider.metadataenhancement.ISubscriptionProfileProvider;
import com.tandbergtv.marvin.udt.TreEvent;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.workflow.message.IMessageKey;
import com.tandbergtv.workflow.message.IMessageUID;
import com.tandbergtv.workflow.message.MessageUIDImpl;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public abstract class GetSubscriptionProfileIdsMessageHandler extends AbstractMessageHandler {
	private static final String SUBSCRIPTION_PROFILE_IDS = "profileIds";
	private static final String INCLUDE_PLUGIN_NAMES = "includePluginNames";
	private static final String EXCLUDE_PLUGIN_NAMES = "excludePluginNames";

	/**
	 * Null until setEvent is called; when it is null, getTitle skips the master/site check and the
	 * provider receives null.
	 */
	private TreEvent event;

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message,
			WorkflowMessage response) throws Exception {
		try{
			validateRequired(message, "titleId");
			Long titleId = HandlerUtil.getLongValue(message, "titleId");

			Title title = getTitle(titleId);

			ISubscriptionProfileProvider rulesSubscriptionProfileProvider = HandlerUtil.getSubscriptionProfileProvider();
			
			Collection<Long> profileIds = rulesSubscriptionProfileProvider.getSubscriptionProfiles(title, event);
			
			// Filtering is skipped when the provider returns null or nothing.
			if(CollectionUtils.isNotEmpty(profileIds)) {
				profileIds = filterProfileIdsByPluginNames(message, profileIds);
			}

			response = prepareAckMessage(message, profileIds);
		} catch (Exception e){
			return prepareNackMessage(message, e.getMessage());
		}
		return response;
	}
	
	private Collection<Long> filterProfileIdsByPluginNames(WorkflowMessage message, Collection<Long> profileIds) {
		// These are unchecked casts, so a parameter that is not a List causes a
		// ClassCastException, which performOperation turns into a nack.
		List<String> includePluginNames = (List<String>)message.getParameterValue(INCLUDE_PLUGIN_NAMES);
		List<String> excludePluginNames = (List<String>)message.getParameterValue(EXCLUDE_PLUGIN_NAMES);

		// Only two non-empty lists conflict; an empty list counts as absent, so include [a] with
		// exclude [] is treated as include-only.
		if(CollectionUtils.isNotEmpty(includePluginNames) && CollectionUtils.isNotEmpty(excludePluginNames)) {
			throw new IllegalArgumentException("parameters '" + INCLUDE_PLUGIN_NAMES + "' and '" + EXCLUDE_PLUGIN_NAMES + "' should not be specified at the the same time.");
		}
		
		// No include / exclude information
		if(CollectionUtils.isEmpty(includePluginNames) && CollectionUtils.isEmpty(excludePluginNames)) {
			return profileIds;
		}
		
		// Both lists are passed as given, so one of them is null or empty here.
		return HandlerUtil.getMEManager().filterSubscriptionProfileIdsByPluginNames(profileIds, includePluginNames, excludePluginNames);
	}
	
	/**
	 * Checks run in order: the title exists, it is active, it loads, then it is the right kind for
	 * the event. Each failure throws a RuntimeException naming the title id.
	 */
	protected Title getTitle(long titleId){
		ITitleManager titleManager = HandlerUtil.getTitleManager();
		try{
			titleManager.verifyTitleExists(titleId);
		}catch(RuntimeException e){
			throw new RuntimeException("The title[" + titleId + "] does not exist.", e);
		}

		if(!titleManager.isActive(titleId)){
			throw new RuntimeException("The title[" + titleId + "] is inactive.");
		}

		Title title;
		try{
			title = titleManager.get(titleId);
		}catch(Exception e){
			throw new RuntimeException("The title[" + titleId + "] could not be loaded from the db.");
		}

		// INGESTED requires a master title (not a copy), TARGETED requires a site copy, and any
		// other event accepts either kind.
		if(event == TreEvent.INGESTED){
			if(title.isCopy()){
				throw new RuntimeException("The title[" + titleId + "] must be a master title.");
			}
		}else if(event == TreEvent.TARGETED){
			if(!title.isCopy()){
				throw new RuntimeException("The title[" + titleId + "] must be a site title.");
			}
		}
		return title;
	}

	private WorkflowMessage prepareAckMessage(WorkflowMessage message, Collection<Long> subscriptionProfileIds){
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(message);
		List<String> profileIds = new ArrayList<String>();
		// With no ids, the ack has no "profileIds" entry at all, rather than an empty list.
		if(subscriptionProfileIds != null && !subscriptionProfileIds.isEmpty()){
			for (Long id : subscriptionProfileIds) {
				// Ids are sent as strings, so 42L becomes "42".
				profileIds.add(id.toString());
			}
			response.putValue(SUBSCRIPTION_PROFILE_IDS, profileIds);
		}
		return response;
	}

	private WorkflowMessage prepareNackMessage(WorkflowMessage message, String errorMessage){
		// With a null message it falls back to an "Unknown UID" uid and a null key.
		IMessageUID uid = message != null ? message.getMessageUID() : new MessageUIDImpl("Unknown UID");
		IMessageKey key = message != null ? message.getKey() :null;
		WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.nack);
		response.putValue("error-message", errorMessage);
		return response;
	}
	
	/**
	 * Subclasses call this from their constructors, before any message is handled.
	 */
	protected void setEvent(TreEvent event){
		this.event = event;
	}

}
