/*
 * Builds a URL from a request and returns it in an acknowledgement. performOperation validates,
 * picks the response parameter name, formats the URL from a subclass pattern and its arguments,
 * puts it into an ack message, and then lets a hook add more values. Subclasses supply validation,
 * the pattern and its arguments.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.manualtask;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import java.text.MessageFormat;

public abstract class AbstractGenerateURLMessageDispatcher extends AbstractMessageHandler {

	protected static final String DEFAULT_URL_RESPONSE_PARAMETER = "url";

	public AbstractGenerateURLMessageDispatcher() {
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage resp) throws Exception {
		validateRequiredParameters(request);

		String urlParameter = getURLResponseParameterName(request);

		String url = generateURL(request);

		// The reply is a new ack built from the request, not the resp argument.
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
		response.putValue(urlParameter, url);

		// This runs after the URL is stored, so an override can add values or replace the URL
		// entry.
		updateResponseParameters(response, request);

		return response;
	}

	protected abstract void validateRequiredParameters(WorkflowMessage request);

	/**
	 * Override to return the URL under another name; the default is "url".
	 */
	protected String getURLResponseParameterName(WorkflowMessage request) {
		return DEFAULT_URL_RESPONSE_PARAMETER;
	}

	protected String generateURL(WorkflowMessage request) {
		String urlForFormatting = getURLForFormatting(request);
		Object[] arguments = getArgumentsForFormatting(request);
		// Arguments replace {0}, {1} and so on by index. A number is formatted for the default
		// locale, so 1234 can appear as "1,234" unless the pattern says {0,number,#}. A single
		// quote in the pattern starts a literal and is not output.
		return MessageFormat.format(urlForFormatting, arguments);
	}

	protected abstract String getURLForFormatting(WorkflowMessage request);

	protected abstract Object[] getArgumentsForFormatting(WorkflowMessage request);

	/**
	 * This hook does nothing by default.
	 */
	protected void updateResponseParameters(WorkflowMessage response, WorkflowMessage request) {
	}

	protected void validateLongParameter(String val, String parm) {
		// The value is trimmed first, so " 7 " passes and "0" passes. "-5" fails with a
		// RuntimeException naming parm, non-numeric text fails in Long.valueOf, and a null val
		// fails at trim.
		Long longVal = Long.valueOf(val.trim());
		if (longVal < 0) {
			throw new RuntimeException("Invalid value for Parameter " + parm);
		}
	}
}
