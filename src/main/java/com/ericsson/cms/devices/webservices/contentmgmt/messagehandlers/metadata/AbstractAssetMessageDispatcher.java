package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.metadata;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.workflow.message.WorkflowMessage;

/**
 * Abstract message dispatcher for message handlers that perform operations
 * on Asset objects.
 */
public abstract class AbstractAssetMessageDispatcher extends AbstractMessageHandler {
   protected static final String ASSET_ID = "assetId";

   private static final String CUSTOM_FIELD_XPATH_PREFIX = "/Fields/CustomFields/CustomField[@name=";
   private static final String CUSTOM_FIELD_XPATH_SUFFIX = "]/@value";

   @Override
   @Transactional
   protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
      // Parameters are checked before any lookup, so a request without titleId or assetId fails
      // before a title is loaded.
      validateRequiredParameters(message);

      Title title = getTitle(message);
      // The asset is looked up inside the title just resolved, so the title must come first.
      // Subclasses that override getTitle also change which title object the asset belongs to.
      Asset asset = getAsset(message, title);

      return performAssetOperation(message, title, asset);
   }

   /**
    * Validates the required parameters of the message. By default validates that
    * parameters <code>titleId</code> and <code>assetId</code> are present.
    */
   protected void validateRequiredParameters(WorkflowMessage message) {
      Util.validateRequired(message, new String[] { "titleId", ASSET_ID });
   }

   /**
    * Retrieves the title ID from the message.
    */
   protected long getTitleId(WorkflowMessage message) {
      return Util.getLongValue(message, "titleId");
   }

   /**
    * Retrieves the asset ID from the message.
    */
   protected long getAssetId(WorkflowMessage message) {
      return Util.getLongValue(message, ASSET_ID);
   }

   /**
    * Retrieves the Title object. Must never return null. If the title does not
    * exist, an exception must be thrown.
    */
   protected Title getTitle(WorkflowMessage message) {
      return HandlerUtil.getTitle(getTitleId(message));
   }

   /**
    * Retrieves the Asset object. Must never return null. If the asset does not exist,
    * an exception must be thrown.
    */
   protected Asset getAsset(WorkflowMessage message, Title title) {
      return HandlerUtil.getAsset(title, getAssetId(message));
   }

   /**
    * Performs the relevant operation and returns the response message. Implementors
    * may add more properties to the response, e.g. Title Id, Asset Id, etc.
    *
    * @param message the request message to handle.
    * @param title the Title object.
    * @param asset the Asset object.
    * @return the response message.
    */
   protected abstract WorkflowMessage performAssetOperation(WorkflowMessage message, Title title, Asset asset);

   /**
    * Retrieves the ECMF XPath for a given field.
    *
    * @param fieldName the internal PortalMaster field alias name.
    */
   protected String getFieldXPath(String fieldName) {
      final String xpath = HandlerUtil.getMetadataService().translateXPath(fieldName);
      // A null translation means the alias has no mapping. Failing here keeps a null XPath from
      // reaching field lookups.
      if (xpath == null)
         throw new RuntimeException("Field alias[" + fieldName + "] is not configured to an ECMF XPath.");
      return xpath;
   }

   /**
    * Retrieves the ECMF XPath for a given custom field.
    *
    * @param customFieldName the PortalMaster name of the custom field.
    */
   protected String getCustomFieldXPath(String customFieldName) {
      // The name is inserted as given, with no quoting added. For example, "'Rating'" gives
      // "/Fields/CustomFields/CustomField[@name='Rating']/@value".
      return CUSTOM_FIELD_XPATH_PREFIX + customFieldName + CUSTOM_FIELD_XPATH_SUFFIX;
   }
}
