/*
 * Sends CIS notification XML as SOAP requests to every callout URL of each response, running them
 * in parallel on a shared cached thread pool, then collects the outcome. send fills each message's
 * UID placeholder once per response, builds one SOAPMessage per URL through getSOAPMessage, and
 * submits sendRequest tasks whose futures are grouped by CIS id. Each task returns null on success
 * or a one-entry map of URL to error text, and send folds those maps into a CISNotificationResult.
 * The caller's title and work order context is captured before the tasks are submitted and copied
 * into the context on each worker thread.
 */
package com.ericsson.cms.devices.webservices.utils;

import com.ericsson.cms.cis.resources.CISNotificationResponse;
import com.mediakind.neptune.common.http.TitleWorkOrderContext;
import com.mediakind.neptune.common.http.TitleWorkOrderContextHolder;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.metadatamanager.util.HttpSOAPConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CISSoapCaller {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(CISSoapCaller.class));
    private static final String STATUS_CODE_NODE = "StatusCode";
    private static final String ERROR_PATTERN = "Request to %s failed, error: %s";
    /**
     * Shared by all calls through the single instance; threads are created on demand and reused
     * when idle.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();

    private static CISSoapCaller instance;

    private CISSoapCaller() {
    }

    public static CISSoapCaller getInstance() {
        if (instance == null) {
            instance = new CISSoapCaller();
        }
        return instance;
    }

    public CISNotificationResult send(List<CISNotificationResponse> cisResponseList)
            throws SOAPException, InterruptedException, ExecutionException {
        CISNotificationResult result = new CISNotificationResult();
        Map<Integer, List<Future<Map<String, String>>>> map = new HashMap<>();
        // Read on the calling thread so that the worker tasks, which run elsewhere, can copy its
        // ids into their own context before they log.
        final TitleWorkOrderContext context = TitleWorkOrderContextHolder.getTitleWorkOrderContext();
        for (CISNotificationResponse cisResponse : cisResponseList) {
            List<Future<Map<String, String>>> futures = new ArrayList<>();
            // The UUID is injected once per response, so the messages of all of its URL tasks
            // carry the same one.
            final String cisMessage = injectMessageUUID(cisResponse.getCisNotificationResponseXML());
            // Every URL is counted here before any request is sent, and
            // getSuccessNotificationCount subtracts the failures from this total.
            result.putCISUrls(cisResponse.getCalloutUrls());
            for (String url : cisResponse.getCalloutUrls()) {
                // A SOAP message is written while it is sent, so each URL task gets its own.
                final SOAPMessage soapMessage = getSOAPMessage(cisMessage);
                futures.add(executorService.submit(() -> sendRequest(soapMessage, url, context)));
            }
            map.put(cisResponse.getCisId(), futures);
        }
        // All tasks are already submitted, so waiting on them one by one still lets them run
        // concurrently; an exception thrown from get propagates out of send.
        for (Map.Entry<Integer, List<Future<Map<String, String>>>> entry : map.entrySet()) {
            for (Future<Map<String, String>> future : entry.getValue()) {
                final Map<String, String> failUrlAndErrorMap = future.get();
                if (failUrlAndErrorMap != null) {
                    // sendRequest puts exactly one entry into a failure map, so this first entry
                    // is the failing URL and its error.
                    final Map.Entry<String, String> failUrlAndErrorEntry = failUrlAndErrorMap.entrySet().iterator().next();
                    // An id with two failed URLs is recorded once in the id set but twice in each
                    // URL list.
                    result.putFailCISIds(entry.getKey().toString());
                    result.putFailCISUrl(failUrlAndErrorEntry.getKey());
                    result.putFailCISUrlsWithError(String.format(ERROR_PATTERN, failUrlAndErrorEntry.getKey(), failUrlAndErrorEntry.getValue()));
                }
            }
        }
        return result;
    }

    public SOAPMessage getSOAPMessage(String cisMessage) throws SOAPException {
        SOAPMessage message = MessageFactory.newInstance().createMessage();
        SOAPPart soapPart = message.getSOAPPart();
        SOAPEnvelope envelope = soapPart.getEnvelope();

        MimeHeaders headers = message.getMimeHeaders();
        // An empty SOAPAction header is added to every request.
        headers.addHeader("SOAPAction", "");

        SOAPBody requestBody = envelope.getBody();
        // The placeholder, if still there, is replaced before parsing. The debug log below shows
        // the message as it was given.
        Document bodyDoc = XmlUtils.parseXmlString(injectMessageUUID(cisMessage));
        requestBody.addDocument(bodyDoc);

        if (logger.isDebugEnabled()) {
            logger.debug("CIS message: " + cisMessage);
        }
        return message;
    }

    public Map<String, String> sendRequest(SOAPMessage message, String url,
            TitleWorkOrderContext context) {
        TitleWorkOrderContextHolder.getTitleWorkOrderContext().setTitleId(context.getTitleId());
        TitleWorkOrderContextHolder.getTitleWorkOrderContext().setWorkOrderId(context.getWorkOrderId());
        TitleWorkOrderContextHolder.getTitleWorkOrderContext().setParentWorkOrderId(context.getParentWorkOrderId());
        TitleWorkOrderContextHolder.getTitleWorkOrderContext().setProviderId(context.getProviderId());
        Map<String, String> urlAndErrorMap = new HashMap<>();
        HttpSOAPConnection connection = null;

        try {
            connection = new HttpSOAPConnection();
            logger.info("Sending notification to : " + url);
            SOAPMessage reply = connection.call(message, url);
            logger.info("Receive notification from: " + url);

            SOAPBody body = reply.getSOAPBody();
            // A SOAP fault is reported with its fault string, and the rest of the body is not
            // read.
            if (body.getFault() != null) {
                urlAndErrorMap.put(url, body.getFault().getFaultString());
                return urlAndErrorMap;
            }
            final Document responseDocument = body.extractContentAsDocument();

            // Takes the first StatusCode element in any namespace; if there is none, or its class
            // attribute is not an integer, the exception goes to the catch below and the URL is
            // reported with that exception's message.
            final Element statusNode = (Element) (responseDocument
                    .getElementsByTagNameNS("*", STATUS_CODE_NODE)).item(0);
            final int statusCode = Integer.parseInt(statusNode.getAttribute("class"));
            // status code 0 means the notification succeeded
            if (statusCode == 0) {
                return null;
            } else {
                urlAndErrorMap.put(url, "unexpected status code: " + statusCode);
                return urlAndErrorMap;
            }
        } catch (Exception e) {
            logger.error("Fail to send to callout url: " + url + " Error: " + e.getMessage(), e);
            urlAndErrorMap.put(url, e.getMessage());
            return urlAndErrorMap;
        } finally {
            // A failure to close is only logged and does not change the value already returned.
            if (connection != null) {
                try {
                    connection.close();
                } catch (SOAPException e) {
                    logger.error("Fail to close connection", e);
                }
            }
        }
    }

    public String injectMessageUUID(String cisMessage) {
        // Only the first occurrence of the placeholder is replaced, with a fresh random UUID on
        // each call; text without the placeholder comes back unchanged.
        return cisMessage.replaceFirst("msg_uid_missing", UUID.randomUUID().toString());
    }

    /**
     * Inner class tied to the outer instance; it gathers totals and failures across all responses
     * of one send call.
     */
    public class CISNotificationResult {
        Set<String> failCISIds = new HashSet<>();
        List<String> cisUrls = new ArrayList<>();
        List<String> failCISUrls = new ArrayList<>();
        List<String> failCISUrlsWithError = new ArrayList<>();

        public void putFailCISIds(String cisId) {
            failCISIds.add(cisId);
        }

        public void putCISUrls(List<String> urls) {
            cisUrls.addAll(urls);
        }

        public void putFailCISUrl(String url) {
            failCISUrls.add(url);
        }

        public void putFailCISUrlsWithError(String urlWithError) {
            failCISUrlsWithError.add(urlWithError);
        }

        /**
         * Returns a copy of the id set, while the URL getters below hand out the live lists.
         */
        public List<String> getFailCISIds() {
            return new ArrayList<>(failCISIds);
        }

        public List<String> getFailCISUrls() {
            return failCISUrls;
        }

        public List<String> getFailUrlsWithError() {
            return failCISUrlsWithError;
        }

        /**
         * For example, two responses with 3 and 2 URLs and one failed URL give 5 - 1 = 4.
         */
        public int getSuccessNotificationCount() {
            return cisUrls.size() - failCISUrls.size();
        }
    }
}
