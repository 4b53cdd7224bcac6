package com.tandbergtv.workflow.message.util;

import com.tandbergtv.workflow.message.IMessageKey;
import com.tandbergtv.workflow.message.WorkflowMessage;

import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in: writes a workflow message as a WFSMessage document (no namespace). Scalars are written
 * as text, lists as list elements; null values are left out. Stateless, so one instance may serve
 * concurrent callers.
 */
public class Marshaller {

	private final DocumentBuilderFactory factory;

	private Marshaller() {
		factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
	}

	public static Marshaller newMarshaller() {
		return new Marshaller();
	}

	public Document marshal(WorkflowMessage message) throws MarshalException {
		if (message == null || message.getMessageUID() == null)
			throw new MarshalException("A workflow message with a UID is required.");
		Document doc;
		try {
			doc = factory.newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new MarshalException(e.getMessage(), e);
		}
		Element root = doc.createElementNS(null, "WFSMessage");
		doc.appendChild(root);
		if (message.getType() != null)
			root.setAttribute("type", message.getType().name());
		addText(root, "uid", message.getMessageUID().getUID());
		addText(root, "key", text(message.getKey()));
		addText(root, "origin", text(message.getOrigin()));
		if (message.getSource() != null)
			addText(root, "source", message.getSource().getUrl());
		if (message.getResponseDestination() != null)
			addText(root, "responseDestination", message.getResponseDestination().getUrl());
		if (message.getCommand() != null) {
			Element command = addChild(root, "command", message.getCommand().getName());
			for (Map.Entry<String, String> param : message.getCommand().getParameters().entrySet())
				addText(command, "param", param.getValue()).setAttribute("name", param.getKey());
		}
		Element payload = addChild(root, "payload", null);
		for (Map.Entry<String, Object> entry : message.getPayload().getValues().entrySet()) {
			Object value = entry.getValue();
			if (value instanceof List) {
				Element list = addChild(payload, "list", entry.getKey());
				for (Object each : (List<?>) value)
					addText(list, "value", String.valueOf(each));
			} else if (value != null) {
				addText(payload, "value", String.valueOf(value)).setAttribute("name", entry.getKey());
			}
		}
		return doc;
	}

	private static String text(IMessageKey key) {
		return key == null ? null : key.toString();
	}

	private static Element addChild(Element parent, String tag, String name) {
		Element child = parent.getOwnerDocument().createElementNS(null, tag);
		if (name != null)
			child.setAttribute("name", name);
		parent.appendChild(child);
		return child;
	}

	private static Element addText(Element parent, String tag, String text) {
		if (text == null)
			return parent.getOwnerDocument().createElement(tag);
		Element child = addChild(parent, tag, null);
		child.setTextContent(text);
		return child;
	}
}
