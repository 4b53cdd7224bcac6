package com.tandbergtv.workflow.webservice.common;

import com.tandbergtv.workflow.comm.HTTPDevice;
import com.tandbergtv.workflow.message.MessageUIDImpl;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.util.Marshaller;
import com.tandbergtv.workflow.message.util.Unmarshaller;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.server.ServiceLifecycle;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;

import org.apache.axis.MessageContext;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in: the platform's base of message-style web services, the Axis entry point (method
 * process). The subclass names the classpath folder of its handler mapping (configDir) and the XML
 * namespace of that mapping (configNameSpace). The mapping, MessageHandlers.xml in that folder,
 * holds messageHandler elements (uid, class: a class of the folder's package; several UIDs may name
 * one class). Each request gets a new handler of the class mapped to its UID, and its answer is
 * returned; a failure is answered with a nack carrying error-message and error-stack.
 */
public abstract class AbstractWebService implements ServiceLifecycle {

	private static final Logger logger = Logger.getLogger(AbstractWebService.class);

	private static final String MAPPING_FILE = "MessageHandlers.xml";

	private static final String WORKFLOW_MESSAGE_ELEMENT = "WFSMessage";

	/** The configuration namespace of each service, under the key NAME_CONFIG_NAME_SPACE_KEY. */
	protected static final Map<String, String> configNameSpaceMap = new HashMap<String, String>();

	static {
		for (ContentDeviceServiceEnum each : ContentDeviceServiceEnum.values())
			configNameSpaceMap.put(each.name() + "_CONFIG_NAME_SPACE_KEY",
					"urn:workflow:webservice:" + each.name().toLowerCase());
	}

	protected String configNameSpace;

	protected String configDir;

	private final ContentDeviceServiceEnum service;

	private Map<String, String> handlers;

	protected AbstractWebService(ContentDeviceServiceEnum service) {
		this.service = service;
		setConfigNameSpace();
		setConfigDir();
	}

	protected abstract void setConfigNameSpace();

	protected abstract void setConfigDir();

	@Override
	public void init(Object context) throws ServiceException {
		try {
			handlers = loadHandlers();
		} catch (Exception e) {
			throw new ServiceException("Failed to load the handlers of " + service + " from " + configDir, e);
		}
	}

	@Override
	public void destroy() {
	}

	public void process(SOAPEnvelope request, SOAPEnvelope response) {
		WorkflowMessage message = null;
		WorkflowMessage result;
		try {
			message = parse(request);
			String uid = message.getMessageUID().getUID();
			String className = handlers.get(uid);
			if (className == null)
				throw new IllegalArgumentException("Invalid messageUID: " + uid);
			result = ((AbstractMessageHandler) Class.forName(className).newInstance()).handleMessage(message);
		} catch (Exception e) {
			logger.error("Failed to handle the Workflow Message.", e);
			result = nack(message, e);
		}
		try {
			response.getBody().addDocument(Marshaller.newMarshaller().marshal(result));
		} catch (Exception e) {
			logger.error("Failed to write the Workflow Message response.", e);
			try {
				response.getBody().addFault().setFaultString(String.valueOf(e.getMessage()));
			} catch (SOAPException se) {
				logger.error(se.getMessage(), se);
			}
		}
	}

	private Map<String, String> loadHandlers() throws Exception {
		String packageName = configDir.substring(1, configDir.length() - 1).replace('/', '.');
		Map<String, String> mapping = new HashMap<String, String>();
		try (InputStream in = getClass().getResourceAsStream(configDir + MAPPING_FILE)) {
			if (in == null)
				throw new IllegalStateException("No " + MAPPING_FILE + " in " + configDir);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			NodeList nodes = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(configNameSpace,
					"messageHandler");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element each = (Element) nodes.item(i);
				mapping.put(each.getAttribute("uid"), packageName + "." + each.getAttribute("class"));
			}
		}
		return mapping;
	}

	private static WorkflowMessage parse(SOAPEnvelope request) throws Exception {
		Iterator<?> children = request.getBody().getChildElements();
		while (children.hasNext()) {
			Object child = children.next();
			if (child instanceof Element && WORKFLOW_MESSAGE_ELEMENT.equals(((Element) child).getNodeName())) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				Document document = factory.newDocumentBuilder().newDocument();
				document.appendChild(document.importNode((Element) child, true));
				return Unmarshaller.unmarshal(document);
			}
		}
		throw new IllegalArgumentException("Failed to find the Workflow Message in the SOAP request");
	}

	private static WorkflowMessage nack(WorkflowMessage message, Exception e) {
		WorkflowMessage nack = new WorkflowMessage(
				message != null ? message.getMessageUID() : new MessageUIDImpl("Unknown UID"),
				message != null ? message.getKey() : null, WorkflowMessage.MessageType.nack);
		nack.putValue("error-message", e.getMessage());
		StringWriter stack = new StringWriter();
		e.printStackTrace(new PrintWriter(stack));
		nack.putValue("error-stack", stack.toString());
		MessageContext context = MessageContext.getCurrentContext();
		nack.setSource(new HTTPDevice(context == null ? "" : (String) context.getProperty("transport.url")));
		return nack;
	}
}
