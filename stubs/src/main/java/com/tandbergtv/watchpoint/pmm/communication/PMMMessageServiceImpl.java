package com.tandbergtv.watchpoint.pmm.communication;

import com.tandbergtv.watchpoint.pmm.util.XMLDocumentUtility;
import com.tandbergtv.workflow.message.IMessage;
import com.tandbergtv.workflow.message.MessageImpl;
import com.tandbergtv.workflow.message.StringPayload;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;
import com.tandbergtv.workflow.message.util.Marshaller;
import com.tandbergtv.workflow.message.util.Unmarshaller;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in: keeps every workflow message it receives, in order, and acknowledges it with a reply
 * of the same UID and key.
 */
public class PMMMessageServiceImpl implements PMMMessageService {

	private final List<WorkflowMessage> received = new CopyOnWriteArrayList<WorkflowMessage>();

	@Override
	public IMessage receive(IMessage message) {
		try {
			WorkflowMessage request = Unmarshaller.unmarshal(XMLDocumentUtility.loadXml(message.getPayload().getContent()));
			received.add(request);
			WorkflowMessage reply = WorkflowMessageFactory.createAckMessage(request);
			reply.putValue("received", received.size());
			return new MessageImpl(new StringPayload(
					XMLDocumentUtility.convertToString(Marshaller.newMarshaller().marshal(reply))));
		} catch (Exception e) {
			throw new IllegalArgumentException("Not a workflow message: " + e.getMessage(), e);
		}
	}
}
