package com.ericsson.cms.devices.webservices.offermgmt;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.sites.core.ISiteTitleManager;
import com.tandbergtv.content.contentclass.entities.ContentClass;
import com.tandbergtv.content.contentclass.service.ContentClassPersistenceException;
import com.tandbergtv.content.contentclass.service.IContentClassService;
import com.tandbergtv.neptune.util.InjectionUtil;
import com.tandbergtv.watchpoint.pmm.entities.ITitleActionSource;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.entities.TitleActionSource;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.workflow.message.IMessageKey;
import com.tandbergtv.workflow.message.WorkflowMessage;

/**
 * Utility methods for the Offer WS implemantation.
 * 
 */
public class OffersUtility {

	private static final String TITLE_MANAGER_SERVICE = "cms/TitleManagerProxy/local";
	private static final String COMPONENT_NAME = "WatchPoint";
	private static final String ENTITY_NAME = "Workflow";

	private OffersUtility() {
	}

	/**
	 * Check if the specified parameter is null or blank.
	 * 
	 * @param message
	 *            The input WPCL message
	 * @param paramName
	 *            The name of the parameter.
	 */
	public static void validateIfNullOrBlank(final WorkflowMessage message, final String... paramName) {
		// A null varargs array checks nothing, and so does an empty one.
		if (paramName == null) {
			return;
		}

		for (String p : paramName) {
			String strVal = getStringValueTrimmed(message, p);
			// Null here covers a missing payload, a missing parameter and a whitespace-only value
			// alike.
			if (strVal == null) {
				throw new RuntimeException("Parameter " + p + " is not found or does not have value");
			}
		}
	}

	/**
	 * Get the String value of a named parameter from the message.
	 * 
	 * If the value is missing or blank, null is returned.
	 * 
	 * @param message
	 *            The WPCL message to check
	 * @param paramName
	 *            The name of the parameter.
	 * @return A string value of the named parameter from the message.
	 */
	public static String getStringValueTrimmed(final WorkflowMessage message, final String paramName) {
		// A message without payload is treated as having no parameters rather than failing.
		String strVal = message.getPayload() != null ? message.getValue(paramName) : null;
		if (strVal == null) {
			return null;
		}
		// Trimmed, so "  " counts as blank and returned values never carry surrounding whitespace.
		strVal = strVal.trim();
		if (strVal.length() == 0) {
			return null;
		}
		return strVal;
	}

	/**
	 * Parse the parameter name from the message, and convert it to a Long value
	 * T. Null may be returned if the named parameter cannot be found
	 * 
	 * @param message
	 *            The WPCL message to check
	 * @param paramName
	 *            The name of the parameter.
	 * @return The parsed numeric value for the named parameter.
	 */
	public static Long getLongValue(final WorkflowMessage message, final String paramName) {
		String strVal = getStringValueTrimmed(message, paramName);
		// A blank value gives null. Non-numeric text such as "12a" makes Long.valueOf throw
		// NumberFormatException.
		return (strVal != null ? Long.valueOf(strVal) : null);
	}

	/**
	 * Check if the specified numeric parameter has a negaive value.
	 * 
	 * @param message
	 *            The input WPCL message.
	 * @param paramName
	 *            The name of the parameter.
	 */
	public static void validateIfNegative(final WorkflowMessage message, final String... paramName) {
		if (paramName == null) {
			return;
		}

		for (String p : paramName) {
			Long lVal = getLongValue(message, p);
			// An arithmetic shift by 63 leaves only the sign: -5 >> 63 is -1 and 7 >> 63 is 0.
			// Zero therefore passes.
			if ((lVal >> 63) != 0) {
				throw new RuntimeException("Parameter " + p + " must be positive numeric values. ");
			}
		}
	}

	/**
	 * Obtain a reference to the PMM Title Manager EJB.
	 * 
	 * @return An ITitleManager object.
	 */
	public static ITitleManager getTitleManager() {
		ITitleManager titleManager = null;
		try {
			// Only RuntimeException from the lookup is caught. It is replaced by one naming the
			// lookup name.
			titleManager = (ITitleManager) InjectionUtil.injectInstance(TITLE_MANAGER_SERVICE);
		} catch (RuntimeException e) {
			throw new RuntimeException("Failed to lookup the Title Manager service(" + TITLE_MANAGER_SERVICE + ").");
		}
		return titleManager;
	}

	/**
	 * Obtain a reference to PMM Site Title Manager EJB.
	 * 
	 * @return An ISiteTitleManager object.
	 */
	public static ISiteTitleManager getSiteTitleManager() {
		// No try block here, so any lookup exception reaches the caller as thrown.
		return InjectionUtil.injectInstance("cms/SiteTitleManager/local", ISiteTitleManager.class);
	}

	/**
	 * Construct a title action source object with the WPCL message. The source
	 * ID is composed with a workflow process id number and the workorder id
	 * number: <processId>|<workOrderId>
	 * 
	 * @param message
	 *            A WPCL workflow message.
	 * @return An ITitleActionSource object.
	 */
	public static ITitleActionSource getActionSource(final WorkflowMessage message) {
		IMessageKey origin = message.getOrigin();
		String processId = origin != null ? origin.toString() : null;
		// A whitespace-only origin is rejected as well as a missing one.
		if (processId == null || processId.trim().length() == 0) {
			throw new RuntimeException("Failed to get the workflow process ID from the WPCL message.");
		}
		// For origin "4711" and key "88" the source id is "4711|88". A null key fails here.
		String sourceId = new StringBuilder(processId).append("|").append(message.getKey().toString()).toString();
		return new TitleActionSource(COMPONENT_NAME, ENTITY_NAME, sourceId);
	}

	/**
	 * Validate if an input title is a site copy.
	 * 
	 * @param inputTitle
	 *            A master or conformed copy title object.
	 */
	public static void validateIfSiteCopy(final Title inputTitle) {
		// isCopy() true means a site copy. Master titles are rejected with their id in the
		// message.
		if (!inputTitle.isCopy()) {
			throw new RuntimeException("Title [" + inputTitle.getId() + "] is not a site copy");
		}
	}

	/**
	 * Validate that an input title is a master copy, not a site copy.
	 * 
	 * @param inputTitle
	 *            A master or conformed copy title object.
	 */
	public static void validateIfMasterCopy(final Title inputTitle) {
		if (inputTitle.isCopy()) {
			throw new RuntimeException("Title [" + inputTitle.getId() + "] is a site copy");
		}
	}

	/**
	 * Validates if the content class of the title can be associated with an
	 * offer.
	 * 
	 * @param titleId
	 * @return true if valid content class, false otherwise
	 */
	public static boolean isValidContentClassForOffer(Long titleId) {
		boolean isValid = false;
		final Title title = HandlerUtil.getTitle(titleId);

		final IContentClassService ccService = HandlerUtil.getContentClassService();
		ContentClass titleContentClass = null;
		try {
			// The checked persistence failure becomes IllegalArgumentException without its cause.
			titleContentClass = ccService.getContentClassById(title.getContentClassId());
		} catch (ContentClassPersistenceException e) {
			throw new IllegalArgumentException("Failed to get contentclass");
		}

		// Only the Package content class type may carry an offer. Every other type returns false.
		if (titleContentClass.getType() == ContentClass.Type.Package) {
			isValid = true;
		}
		return isValid;
	}
}
