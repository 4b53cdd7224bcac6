/*
 * Static helpers for SOAP web-service handlers. They read a handler mapping file under the web
 * app's WEB-INF, using the servlet found in the current Axis message context. They pull trimmed,
 * typed parameters out of incoming workflow messages, marshal a workflow message into a SOAP body
 * and post it to a URL, and fetch titles with their assets and files. Most services are looked up
 * through InjectionUtil on first use and kept in static fields shared by every caller. The
 * metadata, content class and PMM message services are instead looked up from the ServiceRegistry
 * on every call.
 */
package com.ericsson.cms.devices.webservices.utils;

import com.ericsson.cms.me.service.IMEManager;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.ISiteTitleManager;
import com.ericsson.rules.fieldprovider.metadataenhancement.ISubscriptionProfileProvider;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.cms.rules.service.category.IEventHandlerJob;
import com.tandbergtv.cms.rules.service.category.IRuleExecutionHandler;
import com.tandbergtv.content.contentclass.service.IContentClassService;
import com.tandbergtv.content.metadata.IMetadataService;
import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.File;
import com.tandbergtv.metadatamanager.util.HttpSOAPConnection;
import com.tandbergtv.neptune.configuration.service.IConfigurationService;
import com.tandbergtv.neptune.util.InjectionUtil;
import com.tandbergtv.watchpoint.pmm.communication.PMMMessageService;
import com.tandbergtv.watchpoint.pmm.core.TitlePersistenceException;
import com.tandbergtv.watchpoint.pmm.entities.ITitleActionSource;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.entities.TitleActionSource;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.workflow.comm.HTTPDevice;
import com.tandbergtv.workflow.core.service.ServiceRegistry;
import com.tandbergtv.workflow.message.IMessageKey;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.util.MarshalException;
import com.tandbergtv.workflow.message.util.Marshaller;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.modelmbean.XMLParseException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.axis.MessageContext;
import org.apache.axis.transport.http.HTTPConstants;
import org.apache.axis.utils.StringUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class HandlerUtil {

	/**
	 * Header name added with an empty value to each request built by sendMessage.
	 */
	private static final String SOAP_ACTION_HEADER = "SOAPAction";

	private static final String WEB_INF = "/WEB-INF/";

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(HandlerUtil.class));

	private static final String MESSAGE_UID = "MessageUID";

	private static final String HANDLER_CLASS_NAME = "HandlerClassName";

	/**
	 * getConflictResolutionUrl appends the title id to this prefix, e.g. id 42 gives
	 * "/portal/#Content.Search?action=DECONFLICT&titleId=42".
	 */
	public static final String CONFLICT_RESOLUTION_URL_PREFIX = "/portal/#Content.Search?action=DECONFLICT&titleId=";

	/**
	 * Used only in the error text of getMetadataService; the lookup itself goes by interface type.
	 */
	private static final String METADATA_SERVICE = "cms/MetadataService/local";

	/**
	 * This and ENTITY_NAME are the first two arguments of every TitleActionSource built by
	 * getActionSource.
	 */
	private static final String COMPONENT_NAME = "WatchPoint";

	private static final String ENTITY_NAME = "Workflow";

	/**
	 * This and the service fields below are filled by their getters on the first call that gets a
	 * non-null result, then reused.
	 */
	private static ISiteTitleManager siteTitleManager;

	private static ITitleManager titleManager;

	private static ISiteManager siteManager;

	private static IEventHandlerJob eventHandlerJob;

	
	private static IConfigurationService configurationService;
	
	private static ISubscriptionProfileProvider subscriptionProfileProvider;
	
	private static IRuleExecutionHandler ruleExecutionHandler;

	private static IMEManager meManager;

	/**
	 * Method is for loading handlers for given map file.
	 * 
	 * @param mappingFileName
	 * @param handlerNodeName
	 * @return
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 * @throws XMLParseException
	 */
	public static Map<String, String> loadHandlers(String mappingFileName, String handlerNodeName)
			throws XMLParseException, ParserConfigurationException, SAXException, IOException {
		// Blank arguments or a missing servlet context give this map back empty, with only a log
		// entry, instead of an exception.
		Map<String, String> handlerMappings = new HashMap<String, String>();
		if (StringUtils.isEmpty(mappingFileName) || StringUtils.isEmpty(handlerNodeName)) {
			logger.error("Mapping file name/Handler tag name empty");
			return handlerMappings;
		}
		// Resolved through the Axis request on the calling thread; the mapping file is then read
		// as a web-app resource, e.g. "handlers.xml" is opened as "/WEB-INF/handlers.xml".
		ServletContext sc = getServletContext();
		if (sc == null) {
			logger.error("Can not get servlet context");
			return handlerMappings;
		}
		InputStream is = sc.getResourceAsStream(WEB_INF + mappingFileName);
		// A missing file is an error here, unlike blank arguments, which only log.
		if (is == null) {
			throw new XMLParseException("mapping file not found");
		}
		try {
			NodeList nodeList = getNodeListFromInputStream(handlerNodeName, is);
			buildHandlerMapping(mappingFileName, handlerMappings, nodeList);
		} finally {
			// Runs even when parsing or the duplicate check throws, so the resource stream is
			// released on every path.
			is.close();
		}
		return handlerMappings;
	}

	/**
	 * Each element in the list supplies its first MessageUID child as the key and its first
	 * HandlerClassName child as the value. A MessageUID seen twice aborts the whole load with
	 * XMLParseException, so one handler is never silently chosen over another.
	 */
	private static void buildHandlerMapping(String mappingFileName, Map<String, String> handlerMappings,
			NodeList nodeList) throws XMLParseException {
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element eElement = (Element) node;
				String messageUID = eElement.getElementsByTagName(MESSAGE_UID).item(0).getTextContent();
				String handlerClassName = eElement.getElementsByTagName(HANDLER_CLASS_NAME).item(0).getTextContent();
				if (handlerMappings.containsKey(messageUID)) {
					String message = "more than one handlers associated to MessageUID , review the " + mappingFileName;
					throw new XMLParseException(message);
				}
				handlerMappings.put(messageUID, handlerClassName);
			}
		}
	}

	/**
	 * Uses a default, non-namespace-aware parser. Normalizing merges adjacent text nodes, so
	 * getTextContent later sees each value as one string. Every element with the tag name anywhere
	 * in the document is returned, in document order.
	 */
	private static NodeList getNodeListFromInputStream(String handlerTagName, InputStream is)
			throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		Document doc = dBuilder.parse(is);
		doc.getDocumentElement().normalize();
		return doc.getElementsByTagName(handlerTagName);
	}

	/**
	 * Only static members; instances are never needed.
	 */
	private HandlerUtil() {
	}

	/**
	 * @param <T>
	 * @param resourceName
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Object> T getService(final String resourceName) {
		try {
			// The cast is unchecked, so a wrong T shows up as a ClassCastException at the caller's
			// assignment. Any lookup failure is rethrown as IllegalStateException naming the
			// resource.
			return (T) InjectionUtil.injectInstance(resourceName);
		} catch (Exception e) {
			String msg = new StringBuilder().append("Failed to lookup the service(").append(resourceName)
					.append(").").toString();
			throw new IllegalStateException(msg, e);
		}
	}

	/**
	 * Gets the servlet context from the servlet of the current Axis message context.
	 * 
	 * @return the servlet context, or null if no servlet is available
	 */
	private static ServletContext getServletContext() {
		final HttpServlet servlet = (HttpServlet) MessageContext.getCurrentContext()
				.getProperty(HTTPConstants.MC_HTTP_SERVLET);
		// Null when the message context has no servlet property.
		return (null == servlet) ? null : servlet.getServletContext();
	}

	public static String getSourceString() {
		// Without an Axis context the caller gets an empty string rather than an exception.
		if (MessageContext.getCurrentContext() == null) {
			logger.warn("Cannot get source URL");
			return "";
		}

		return (String) MessageContext.getCurrentContext().getProperty("transport.url");
	}

	/**
	 * Extracts a unique request key from the WPCL request.
	 * 
	 * @param message
	 * @return
	 */
	public static String getWorkorderRequestKey(final WorkflowMessage message) {
		// The same key text becomes the part after "|" in getActionSource's source id.
		return message.getKey().toString();
	}

	public static String getConflictResolutionUrl(String titleId) {
		return new StringBuilder(CONFLICT_RESOLUTION_URL_PREFIX).append(titleId).toString();
	}

	/**
	 * Extract the value of the given input parameter from the WPCL request.
	 * 
	 * @param message
	 * @param paramName
	 * @return
	 */
	public static Long getLongValue(final WorkflowMessage message, final String paramName) {
		final String value = getStringValueTrimmed(message, paramName);
		// A missing or blank parameter gives null; other text goes to Long.valueOf, so " 17 "
		// gives 17 and "abc" throws NumberFormatException.
		return (value != null) ? Long.valueOf(value) : null;
	}

	/**
	 * Extract the value of the given input parameter from the WPCL request.
	 * 
	 * @param message
	 * @param paramName
	 * @return
	 */
	public static boolean getBooleanValue(final WorkflowMessage message, final String paramName) {
		final String value = getStringValueTrimmed(message, paramName);
		// Commons-lang maps "true", "on" and "yes" in any case to true; null, including a missing
		// or blank parameter, and every other text map to false.
		return BooleanUtils.toBoolean(value);
	}

	/**
	 * Extract the value of the given input parameter from the WPCL request after it is trimmed. Will
	 * return null if the input parameter is an empty string.
	 * 
	 * @param message
	 * @param paramName
	 * @return
	 */
	public static String getStringValueTrimmed(final WorkflowMessage message, final String paramName) {
		// A message with no payload is treated as if the parameter were absent.
		String value = (message.getPayload() != null) ? message.getValue(paramName) : null;
		if (value == null) return null;

		// Trim it and if the result is an empty string, treat as null.
		value = value.trim();
		if (value.length() == 0) value = null;
		return value;
	}

	/**
	 * Extract the value of the given input parameter from the WPCL request after every string in the
	 * list is trimmed. Will return empty list if all the string are empty.
	 * 
	 * @param message
	 * @param paramName
	 * @return
	 */
	public static List<String> getListOfStringValueTrimmed(final WorkflowMessage message, final String paramName) {
		Object obj = (message.getPayload() != null) ? message.getParameterValue(paramName) : null;
		// An absent parameter gives an empty list, unlike getListParameter, which throws.
		if (obj == null) return Collections.emptyList();

		if (obj instanceof List<?>) {
			// The cast is unchecked, so a non-String element fails inside the loop. Blank strings
			// are dropped and the rest are trimmed, e.g. " a " becomes "a".
			List<String> list = (List<String>) obj;
			List<String> listStringValueTrimmed = new ArrayList<String>();

			for (String each : list) {
				if (!each.trim().isEmpty()) {
					listStringValueTrimmed.add(each.trim());
				}
			}

			if (listStringValueTrimmed.isEmpty()) {
				// The shared immutable empty list is returned here and above, so callers must not
				// add to an empty result.
				return Collections.emptyList();
			}
			return listStringValueTrimmed;

		} else {
			// A value that is present but not a List is rejected rather than converted.
			throw new IllegalArgumentException("Parameter " + paramName + " has to be List datatype.");
		}
	}

	/**
	 * Sends the workflow message to the given URL using SOAP.
	 * 
	 * @param wfsMessage
	 * @param url
	 * @return
	 * @throws SOAPException
	 */
	public static SOAPMessage sendMessage(final WorkflowMessage wfsMessage, final String url)
			throws SOAPException {

		// Uses the default SAAJ message factory, so the envelope follows its default SOAP version.
		final SOAPMessage request = MessageFactory.newInstance().createMessage();
		final MimeHeaders headers = request.getMimeHeaders();
		headers.addHeader(SOAP_ACTION_HEADER, "");

		// Get the SOAP Body and add the workflow message.
		final SOAPBody requestBody = request.getSOAPBody();
		// The marshalled workflow message becomes the body's child element; marshal failures
		// surface as IllegalArgumentException from generateDocument.
		requestBody.addDocument(generateDocument(wfsMessage));

		final HttpSOAPConnection connection = new HttpSOAPConnection();
		// The reply message from the URL is handed back to the caller as is.
		return connection.call(request, url);
	}

	/**
	 * A MarshalException is logged and rethrown as unchecked IllegalArgumentException, so
	 * sendMessage only declares SOAPException.
	 */
	public static Document generateDocument(final WorkflowMessage message) {
		try {
			final Document doc = Marshaller.newMarshaller().marshal(message);
			if (logger.isDebugEnabled()) {
				logger.debug("Genereated document:" + doc.getTextContent());
			}
			return doc;
		} catch (MarshalException e) {
			logger.error(
					"Failed to marshal notificationReq obj: " + message + ". Error: " + e.getMessage());
			throw new IllegalArgumentException(e);
		}
	}

	public static String getResponseDestination(WorkflowMessage message) {
		// Precondition: the response destination must be an HTTPDevice; any other kind fails the
		// cast with ClassCastException.
		return ((HTTPDevice) message.getResponseDestination()).getUrl();
	}

	public static ITitleManager getTitleManager() {
		if (titleManager == null) {
			// If the lookup returns null, the field stays null and the next call looks up again.
			titleManager = InjectionUtil.injectInstance("cms/TitleManagerProxy/local",
					ITitleManager.class);
		}
		return titleManager;
	}

	public static ISiteManager getSiteManager() {
		if (siteManager == null) {
			siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
		}
		return siteManager;
	}

	public static ISiteTitleManager getSiteTitleManager() {
		if (siteTitleManager == null) {
			siteTitleManager = InjectionUtil.injectInstance("cms/SiteTitleManager/local", ISiteTitleManager.class);
		}
		return siteTitleManager;
	}

	public static IEventHandlerJob getEventHandlerJob() {
		if (eventHandlerJob == null) {
			eventHandlerJob = InjectionUtil.injectInstance("cms/EventHandlerJob/local",
					IEventHandlerJob.class);
		}
		return eventHandlerJob;
	}
	
	public static ISubscriptionProfileProvider getSubscriptionProfileProvider() {
		if (subscriptionProfileProvider == null) {
			subscriptionProfileProvider = InjectionUtil.injectInstance("cms/SubscriptionProfileProvider/local",
					ISubscriptionProfileProvider.class);
		}
		return subscriptionProfileProvider;
	}

	public static IRuleExecutionHandler getRuleExecutionHandler() {
		if (ruleExecutionHandler == null) {
			ruleExecutionHandler = InjectionUtil.injectInstance("cms/EventHandler/local",
					IRuleExecutionHandler.class);
		}
		return ruleExecutionHandler;
	}

	public static IMEManager getMEManager() {
		if (meManager == null) {
			meManager = InjectionUtil.injectInstance("cms/MEManager/local", IMEManager.class);
		}
		
		return meManager;
	}
	/**
	 * @param titleId
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Title getTitle(final long titleId) {
		// Calls the deprecated single-argument get overload, without the draft flag used by
		// getLatestRevisionTitle.
		return getTitleManager().get(titleId);
	}

	public static Title getCommittedTitle(final long titleId) {
		// The latest revision with drafts ignored is taken as the committed title.
		return getLatestRevisionTitle(titleId, true);
	}

	public static Title getLatestRevisionTitle(final long titleId, final Boolean ignoreDraft) {
		// The boxed flag is passed through unchanged, so a null ignoreDraft reaches the title
		// manager as null.
		return getTitleManager().get(titleId, ignoreDraft);
	}

	/**
	 * Get title to persist updates in background.
	 */
	public static Title getTitleForUpdate(long titleId) {

		Title title = null;

		try {
			// Any failure in the lookup is wrapped with code TPS-002, keeping the original as the
			// cause.
			title = getTitleManager().getForUpdate(titleId);
		} catch (Exception e) {
			throw new TitlePersistenceException("TPS-002", String
					.format("Failed to get title[%s] for update from database, error: %s.", titleId, e.getMessage()), e);
		}

		// Each of these failures carries its own code: TPS-007 for no title and TPS-003 for a
		// deleted one.
		if (title == null)
			throw new TitlePersistenceException("TPS-007",
					String.format("The title[%s] does not exist.", titleId));
		// Only an explicit FALSE counts as deleted; a null isActive passes as active.
		if (Boolean.FALSE.equals(title.getIsActive()))
			throw new TitlePersistenceException("TPS-003", String.format("The title[%s] has been deleted.", title.getId()));

		return title;
	}
	
	public static ITitleActionSource getActionSource(final WorkflowMessage message) {
		final IMessageKey origin = message.getOrigin();
		String processId = (origin != null) ? origin.toString() : null;
		// A null origin and a blank one are both rejected.
		if ((processId == null) || (processId.trim().length() == 0))
			throw new IllegalStateException("Failed to get the workflow process ID from the WPCL message.");

		// The source id is the origin, "|", then the message key, e.g. origin "P1" and key "K9"
		// give "P1|K9".
		final String sourceId = new StringBuilder(processId).append("|")
				.append(message.getKey().toString())
				.toString();

		return new TitleActionSource(COMPONENT_NAME, ENTITY_NAME, sourceId);
	}
	
	/**
	 * Get the asset object from the title object.
	 */
	public static Asset getAsset(final Title title, final long assetId) {
		// Defaults to failing when the title has no asset with this id.
		return getAsset(title, assetId, true);
	}

	/**
	 * Get the asset object from the title object. Optionally fails if there is no match found.
	 */
	public static Asset getAsset(final Title title, final long assetId, final boolean failOnNoMatch) {
		Asset asset = title.getAsset(assetId);
		// With failOnNoMatch false, a missing asset comes back as null, so callers must check.
		if (asset == null && failOnNoMatch) 
			throw new IllegalStateException(String.format("The title[%s] does not contain asset[%s]", title.getId(), assetId));
		return asset;
	}

	/**
	 * Get the file object from the title object.
	 */
	public static File getFileAsset(final Title title, final long fileAssetId) {
		// Defaults to failing when the title has no file with this id.
		return getFileAsset(title, fileAssetId, true);
	}

	/**
	 * Get the file object from the title object. Optionally fails if there is no match found.
	 */
	public static File getFileAsset(final Title title, final long fileAssetId, final boolean failOnNoMatch) {
		File file = title.getFile(fileAssetId);
		// With failOnNoMatch false, a missing file comes back as null.
		if (file == null && failOnNoMatch)
			throw new IllegalStateException(String.format("The title[%s] does not contain file asset[%s]", title.getId(), fileAssetId));
		return file;
	}
	public static IMetadataService getMetadataService() {
		try {
			// Looked up on every call, not cached; any lookup failure becomes
			// IllegalStateException.
			return ServiceRegistry.getDefault().lookup(IMetadataService.class);

		} catch (Exception e) {
			String msg = "Failed to lookup the Metadata service(" + METADATA_SERVICE + ").";
			throw new IllegalStateException(msg, e);
		}
	}

	public static IContentClassService getContentClassService() {
		try {
			// Also looked up on each call; the resource name in the error text is not used by the
			// lookup.
			return ServiceRegistry.getDefault()	.lookup(IContentClassService.class);

		} catch (Exception e) {
			String msg = "Failed to lookup the ContentClass service(cms/ContentClassService/local).";
			throw new IllegalStateException(msg, e);
		}
	}

	/**
	 * @return
	 */
	public static IConfigurationService getConfigurationService() {
		// Cached like the InjectionUtil-based getters above, unlike the registry lookups beside
		// it.
		if (configurationService == null) {
			configurationService = InjectionUtil.injectInstance("cms/ConfigurationService/local",
					IConfigurationService.class);
		}
		return configurationService;
	}

	public static PMMMessageService getPMMMessageService() {
		try {
			// Looked up from the registry on every call; failures are rethrown as
			// IllegalStateException.
			return ServiceRegistry.getDefault().lookup(PMMMessageService.class);

		} catch (Exception e) {
			String msg = "Failed to lookup the PMMMessageService.";
			throw new IllegalStateException(msg, e);
		}
	}

	/**
	 * Get an List typed parameter from incoming WPCL message.
	 * 
	 * @param request
	 *            WPCL Message.
	 * @param name
	 *            Parameter name.
	 * @return List parameter value.
	 */
	@SuppressWarnings("unchecked")
	public static List<String> getListParameter(final WorkflowMessage request, final String name) {
		// Unlike getListOfStringValueTrimmed, this does not check the payload and does not trim or
		// drop blank items. A missing or non-list value throws, and the elements are not checked
		// to be strings.
		final Object value = request.getParameterValue(name);
		if (value instanceof List<?>) {
			return (List<String>) value;
		} else {
			throw new IllegalArgumentException("Parameter " + name + " is required");
		}
	}

}
