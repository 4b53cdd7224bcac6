package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.metadata;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.Field;
import com.tandbergtv.watchpoint.pmm.core.TitleValidationException;
import com.tandbergtv.watchpoint.pmm.entities.ISavedTitle;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import java.util.List;

/**
 * Abstract message dispatcher for message handlers that modify an Asset.
 * The <code>getTitle</code> will return a Title retrieved for update, that will
 * be saved upon return from the message handler if it was modified.
 */
public abstract class AbstractUpdateAssetMessageDispatcher extends AbstractAssetMessageDispatcher {
   /**
    * The title is loaded for update so that changes made by updateAsset can be saved in
    * performAssetOperation.
    */
   @Override
   protected Title getTitle(WorkflowMessage message) {
      return HandlerUtil.getTitleForUpdate(getTitleId(message));
   }

   @Override
   protected WorkflowMessage performAssetOperation(WorkflowMessage message, Title title, Asset asset) {
      final boolean modified = updateAsset(message, title, asset);

      // Save title, if modified.
      ISavedTitle savedTitle = null;
      // The title is saved only when updateAsset reports a change. An unchanged request still gets
      // an ack, with savedTitle left null.
      if (modified) {
         // Reset the field tree before saving the title.
         asset.setFieldTree(asset.getFieldTree());

         try {
            savedTitle = HandlerUtil.getTitleManager().save(title, HandlerUtil.getActionSource(message));
         } catch (TitleValidationException e) {
            final String reason = "Failed to save title after updating asset, error: " + e.getLocalizedMessage();
            // A validation failure is rethrown unchecked, so the caller gets no ack.
            throw new RuntimeException(reason, e);
         }
      }

      // Update response.
      final WorkflowMessage response = WorkflowMessageFactory.createAckMessage(message);
      // savedTitle is null when nothing was modified, so overriders must handle null.
      updateResponseParameters(response, message, title, asset, savedTitle);
      return response;
   }

   /**
    * Updates the Asset in Title.
    *
    * @return true if Title is modified, otherwise false.
    */
   protected abstract boolean updateAsset(WorkflowMessage message, Title title,
                                          Asset asset);


   /**
    * Updates the response message with more information after the Title is saved.
    * By default, does nothing.
    */
   protected void updateResponseParameters(WorkflowMessage response, WorkflowMessage message, Title title,
                                           Asset asset, ISavedTitle savedTitle) {
      // Default implementation: do nothing.
   }

   /**
    * Updates an Asset field value.
    *
    * @param asset       the Asset handle.
    * @param fieldXPath  the ECMF XPath of the field.
    * @param fieldValue  the new field value.
    *
    * @return true, if Asset is modified, otherwise false.
    */
   protected boolean updateAssetField(Asset asset, String fieldXPath, String fieldValue) {
      // A null value removes the field. A value equal to the current one changes nothing. A value
      // for an absent field creates the field.
      boolean modified = false;

      // Try to find a matching field of the Asset.
      Field field = AssetUtils.getFirstField(asset, fieldXPath);

      // If a field is specified...
      if (fieldValue != null) {
         // For an absent field, previousValue is null, so any non-null value counts as a change,
         // including "".
         String previousValue = (field != null) ? field.getValue() : null;

         // If the value has changed, update the field and set the modified flag.
         if (!fieldValue.equals(previousValue)) {
            if (field != null) {
               field.setValue(fieldValue);
            } else {
               // Create a new field if absent.
               field = new Field(fieldXPath, fieldValue);
               // Indices are filled in before the field is added, so isFirstField accepts it and
               // getFirstField finds it again later.
               updateFieldIndices(field);
               asset.addField(field);
            }

            modified = true;
         }
      } else {
         // Removing the value has been requested. Remove the field, if present.
         if (field != null) {
            // Only the first-occurrence field is removed. Other occurrences with the same XPath
            // stay.
            asset.getFields().remove(field);
            modified = true;
         }
      }

      return modified;
   }

   /**
    * Updates the Field indices.
    *
    * @param field the Field handle.
    */
   private void updateFieldIndices(Field field) {
      final String xpath = field.getTtvXPath();
      final List<Integer> indices = field.getIndices();
      // Appends 1 for each '/' that is neither the last character nor followed by '@'. For
      // example, "/Fields/CustomFields/CustomField[@name='x']/@value" gets three 1s, one each for
      // Fields, CustomFields and CustomField.
      final int lastCharIndex = xpath.length() - 1;
      for (int xpathIndex = 0; xpathIndex <= lastCharIndex; ++xpathIndex) {
         if (xpath.charAt(xpathIndex) == '/' && xpathIndex != lastCharIndex && (xpath.charAt(xpathIndex + 1) != '@'))
            indices.add(1);
      }
   }
}
