package com.tandbergtv.workflow.message.util;

import com.tandbergtv.workflow.comm.HTTPDevice;
import com.tandbergtv.workflow.message.MessageKeyImpl;
import com.tandbergtv.workflow.message.MessageUIDImpl;
import com.tandbergtv.workflow.message.WPCLCommand;
import com.tandbergtv.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in: reads a WFSMessage document, as Marshaller writes it, back into a workflow message.
 * Scalars are read as String and lists as List of String.
 */
public class Unmarshaller {

	public static WorkflowMessage unmarshal(Document document) throws MarshalException {
		Element root = document == null ? null : document.getDocumentElement();
		if (root == null || !"WFSMessage".equals(name(root)))
			throw new MarshalException("The document is not a WFSMessage.");
		String uid = null;
		for (Element child : children(root))
			if ("uid".equals(name(child)))
				uid = child.getTextContent().trim();
		if (uid == null || uid.isEmpty())
			throw new MarshalException("The WFSMessage has no uid.");

		WorkflowMessage message = new WorkflowMessage(new MessageUIDImpl(uid));
		try {
			if (root.hasAttribute("type"))
				message.setType(WorkflowMessage.MessageType.valueOf(root.getAttribute("type")));
		} catch (IllegalArgumentException e) {
			throw new MarshalException("Unknown message type: " + root.getAttribute("type"), e);
		}
		for (Element child : children(root)) {
			String text = child.getTextContent();
			switch (name(child)) {
			case "key":
				message.setKey(new MessageKeyImpl(text));
				break;
			case "origin":
				message.setOrigin(new MessageKeyImpl(text));
				break;
			case "source":
				message.setSource(new HTTPDevice(text));
				break;
			case "responseDestination":
				message.setResponseDestination(new HTTPDevice(text));
				break;
			case "command":
				Map<String, String> params = new LinkedHashMap<String, String>();
				for (Element param : children(child))
					params.put(param.getAttribute("name"), param.getTextContent());
				message.setCommand(new WPCLCommand(child.getAttribute("name"), params));
				break;
			case "payload":
				readPayload(child, message);
				break;
			default:
				break;
			}
		}
		return message;
	}

	private static void readPayload(Element payload, WorkflowMessage message) {
		for (Element entry : children(payload)) {
			if ("list".equals(name(entry))) {
				List<String> values = new ArrayList<String>();
				for (Element value : children(entry))
					values.add(value.getTextContent());
				message.putValue(entry.getAttribute("name"), values);
			} else {
				message.putValue(entry.getAttribute("name"), entry.getTextContent());
			}
		}
	}

	private static String name(Node node) {
		return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
	}

	private static List<Element> children(Element parent) {
		List<Element> elements = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if (node.getNodeType() == Node.ELEMENT_NODE)
				elements.add((Element) node);
		return elements;
	}
}
