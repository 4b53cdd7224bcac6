package com.ericsson.cms.devices.webservices;

import com.tandbergtv.watchpoint.pmm.util.XMLDocumentUtility;
import com.tandbergtv.workflow.message.MessageKeyImpl;
import com.tandbergtv.workflow.message.MessageUIDImpl;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.util.Marshaller;
import com.tandbergtv.workflow.message.util.Unmarshaller;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Starts the webapp (web.xml, Axis and its deployment file, the handler mappings) once in an
 * embedded Jetty, and posts SOAP requests to its services.
 */
public abstract class WebServiceTestSupport {

	private static final AtomicInteger KEYS = new AtomicInteger();

	private static String baseUrl;

	@BeforeClass
	public static synchronized void startServer() throws Exception {
		if (baseUrl != null)
			return;
		Server server = new Server(0);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		baseUrl = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	protected static String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * @return a request with the UID, a new key, an origin and the name/value pairs as payload
	 */
	protected static WorkflowMessage request(String uid, Object... nameValues) {
		WorkflowMessage message = new WorkflowMessage(new MessageUIDImpl(uid));
		message.setKey(new MessageKeyImpl("test-" + KEYS.incrementAndGet()));
		message.setOrigin(new MessageKeyImpl("test-process"));
		for (int i = 0; i < nameValues.length; i += 2)
			message.putValue((String) nameValues[i], nameValues[i + 1]);
		return message;
	}

	protected static WorkflowMessage send(String service, WorkflowMessage request) throws Exception {
		String body = XMLDocumentUtility.convertToString(Marshaller.newMarshaller().marshal(request));
		return parseReply(post(service, body.replaceFirst("<\\?xml[^>]*\\?>", "")));
	}

	/**
	 * Posts the body element text in a SOAP envelope and returns the reply envelope.
	 */
	protected static String post(String service, String bodyContent) throws Exception {
		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soapenv:Body>" + bodyContent + "</soapenv:Body></soapenv:Envelope>";
		HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/services/" + service).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		connection.setRequestProperty("SOAPAction", "\"\"");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(envelope.getBytes(StandardCharsets.UTF_8));
		}
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		return IOUtils.toString(in, StandardCharsets.UTF_8);
	}

	/**
	 * @return a title document: a package with a TITLE asset (the name and a summary), a MOVIE
	 *         asset expecting movie.mpg and a POSTER asset expecting poster.jpg
	 */
	protected static String titleXml(String externalId, String name) {
		return "<title externalId=\"" + externalId + "\"><asset type=\"PACKAGE\">"
				+ "<asset type=\"TITLE\"><field xpath=\"/Fields/Title\">" + name + "</field>"
				+ "<field xpath=\"/Fields/Summary\">About " + name + "</field></asset>"
				+ "<asset type=\"MOVIE\"><file name=\"movie.mpg\"/></asset>"
				+ "<asset type=\"POSTER\"><file name=\"poster.jpg\"/></asset></asset></title>";
	}

	/**
	 * @return a new folder holding title.xml with the document and the named content files
	 */
	protected static File packageFolder(String metadataXml, String... contentFiles) throws IOException {
		File folder = Files.createTempDirectory("package").toFile();
		Files.write(new File(folder, "title.xml").toPath(), metadataXml.getBytes(StandardCharsets.UTF_8));
		for (String name : contentFiles)
			Files.write(new File(folder, name).toPath(), ("content of " + name).getBytes(StandardCharsets.UTF_8));
		return folder;
	}

	/**
	 * Creates a title of the content class through the package ingest job.
	 * 
	 * @return the new title's id
	 */
	protected static long createTitle(String contentClassName, String metadataXml, String... contentFiles)
			throws Exception {
		File folder = packageFolder(metadataXml, contentFiles);
		WorkflowMessage reply = send("ContentMgmtWebService", request("01CM11", "metadataPath",
				new File(folder, "title.xml").getPath(), "assetFolderPath", folder.getPath(), "providerId", "hbo.com",
				"contentClassName", contentClassName));
		if (reply.getValue("titleId") == null)
			throw new AssertionError("Title not created: " + reply.getValue("error-message"));
		return Long.parseLong(reply.getValue("titleId"));
	}

	protected static WorkflowMessage parseReply(String envelope) throws Exception {
		Document reply = XMLDocumentUtility.loadXml(envelope);
		NodeList nodes = reply.getElementsByTagName("WFSMessage");
		if (nodes.getLength() == 0)
			throw new AssertionError("No WFSMessage in the reply: " + envelope);
		Document message = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		message.appendChild(message.importNode((Element) nodes.item(0), true));
		return Unmarshaller.unmarshal(message);
	}
}
