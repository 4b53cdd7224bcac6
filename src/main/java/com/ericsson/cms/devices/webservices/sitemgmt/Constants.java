/*
 * Holds the string keys that site-management handlers read from request messages and write to
 * response messages, plus the lookup names of site, title, export and related services. The
 * constructor is private, so the class only serves its static values.
 */
package com.ericsson.cms.devices.webservices.sitemgmt;

/**
 * Constants utility class for the Sitemgmt web service.
 * 
 */
public class Constants {
	/**
	 * Keys into WorkflowMessage values; for example, SITE_TITLE_ID is written to the create
	 * response and read by the immediate-distribution request.
	 */
	public static final String SITE_ID = "SiteID";
	public static final String TITLE_ID = "TitleID";
	public static final String SITE_TITLE_ID = "SiteTitleID";
	public static final String CREATE_OFFER_WHEN_PARTIAL_OFFER_ENABLED = "createAssociatedOfferWhenPartialOfferEnabled";
	public static final String ASSOCIATED_SITE_OFFER_TITLE_IDS = "associatedSiteOfferTitleIds";
	public static final String FAILURE_REASON = "FailureReason";
	public static final String TRACKING_SITE_EXTERNAL_ID = "TrackingSiteExternalId";
	public static final String CHANGE_XML_FILE_PATH = "ChangeXMLFilePath";
	public static final String MASTER_TITLE_ID = "MasterTitleId";
	public static final String SITE_EXTERNAL_IDS = "SiteExternalIds";
	public static final String SITE_TITLE_IDS = "SiteTitleIds";
	public static final String SITE_NAME = "SiteName";
	public static final String SITE_NAMES = "SiteNames";
	public static final String SITE_PARTNER_LOOKUP_KEY = "PartnerLookupKey";
	public static final String DISTRIBUTION_STATUS = "DistributionStatus";

	/**
	 * Lookup names for InjectionUtil.injectInstance; the handlers shown pass the same strings as
	 * literals, so editing a value here does not change their lookups.
	 */
	public static final String TITLE_MANAGER_URI = "cms/TitleManagerProxy/local";
	public static final String SITE_MANAGER_URI = "cms/SiteManager/local";
	public static final String SITE_TITLE_MANAGER_URI = "cms/SiteTitleManager/local";
	public static final String SITE_EXPORT_MANAGER_URI = "cms/SiteExportManager/local";
	public static final String SITE_PARTNER_MANAGER_URI = "cms/SitePartnerManager/local";
	public static final String EVENT_HANDLER_JOB_URI = "cms/EventHandlerJob/local";
	public static final String CONTENT_CLASS_SERVICE_URI = "cms/ContentClassService/local";
	public static final String CONFIGURATION_SERVICE_URI = "cms/ConfigurationService/local";
	public static final String SUBSCRIPTION_PROFILE_PROVIDER_URI = "cms/SubscriptionProfileProvider/local";
	public static final String EVENT_HANDLER_URI = "cms/EventHandler/local";
	public static final String ME_MANAGER_URI = "cms/MEManager/local";
	
	public static final String ERROR_MESSAGE = "error-message";
	
	/**
	 * Request flag; only text that Boolean.parseBoolean reads as true turns it on.
	 */
	public static final String IGNORE_ERROR = "IgnoreError";
	
    private Constants() {
        // hidden constructor.
    }
}
