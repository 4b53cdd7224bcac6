/*
 * Deletes the metadata enhancement request identified by the message's workorder request key, then
 * acknowledges with a new ack built from the incoming message's UID and key. Any failure during
 * key lookup or deletion is rethrown as a RuntimeException with the original as its cause, so no
 * ack is produced in that case.
 */
package com.ericsson.cms.devices.webservices.metadataenhancement.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.me.service.IMEManager;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.workflow.message.IMessageKey;
import com.tandbergtv.workflow.message.IMessageUID;
import com.tandbergtv.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

/**
 * 
 * Message Handler for Metadata enhancement Delete operation.
 * 
 */
public class MetadataEnhancementDeleteMessageHandler extends AbstractMessageHandler {
	private static final Logger logger = new TitleWoContextLogger(
			Logger.getLogger(MetadataEnhancementDeleteMessageHandler.class));

	public MetadataEnhancementDeleteMessageHandler() {
		setLogger(logger);
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
		IMEManager service = HandlerUtil.getMEManager();
		try {
			String workorderRequestKey = HandlerUtil.getWorkorderRequestKey(message);
			service.deleteRequest(workorderRequestKey);
		} catch (Exception e) {
			final String msg = "   : " + e.getMessage();
			throw new RuntimeException(msg, e);
		}

		// Execution reaches here only after a successful delete. The ack reuses the incoming
		// message's UID and key so it carries the same identifiers.
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		return new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
	}
}
