package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.metadata;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.content.contentclass.service.ContentClassPersistenceException;
import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.Item;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.core.TitleValidationException;
import com.tandbergtv.watchpoint.pmm.entities.ISavedTitle;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.workflow.message.IMessageKey;
import com.tandbergtv.workflow.message.IMessageUID;
import com.tandbergtv.workflow.message.WorkflowMessage;

import java.util.List;

/**
 * Handles requests for creating a new asset.
 *
 */
public class AddAssetMessageDispatcher extends AbstractMessageHandler {
   // Input parameters
   private static final String ASSET_TYPE = "assetType";
   private static final String PARENT_ASSET_ID = "parentAssetId";

   private static final String ASSET_ID = "assetId";

   @Override
   @Transactional
   protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage unusedResponse) throws Exception {
      // parentAssetId is optional and so is not in the required list.
      Util.validateRequired(request, new String[] { "titleId", ASSET_TYPE });
      
      Long titleId;
      Long parentAssetId = null;
      String assetType;

      try {
         titleId = Util.getLongValue(request, "titleId");
         if (titleId == null) {
            throw new RuntimeException("Title Id are required. Only numeric values are allowed.");
         }

         assetType = Util.getStringValueTrimmed(request, ASSET_TYPE);
         
         // Adding a FILE asset is not supported.
         String fileAsset = Item.ItemType.FILE.name();
         // This is an exact, case-sensitive match on the whole trimmed value, made before the path
         // split below.
         if (fileAsset.equals(assetType)) {
            throw new RuntimeException(fileAsset + " asset type is not supported.");
         }         

         String sParentAssetId = Util.getStringValueTrimmed(request, PARENT_ASSET_ID);
         // A blank parentAssetId is treated as absent, and the new asset goes under the title's
         // root asset.
         if (sParentAssetId != null && sParentAssetId.length() > 0) {
            parentAssetId = Util.getLongValue(request, PARENT_ASSET_ID);
         }
      } catch (NumberFormatException nfe) {
         // A NumberFormatException from any of the numeric reads above ends up here.
         throw new RuntimeException("Invald input. Only numeric values are allowed for Title Id, Asset Id. Asset Id is " +
               "optional and can be null, but if present must be numeric.");
      }      

      return addAsset(request, titleId, parentAssetId, assetType);
   }
   
   /**
    * Creates a child asset of the specified type under the asset whose ID is {@code
    * parentAssetId} (or under the title's root asset if no parent ID is given),
    * saves the title and returns the new asset ID in the response.
    */
   private WorkflowMessage addAsset(WorkflowMessage request, Long titleId, Long parentAssetId, String assetType) {
      WorkflowMessage response = null;

      Title title = HandlerUtil.getTitleForUpdate(titleId);
      
      Asset parent;
      if (parentAssetId != null) {
         // The parent may be any asset in the title, not only a direct child of the root.
         parent = AssetUtils.getAsset(title, parentAssetId);
         if (parent == null)
            throw new RuntimeException("No asset found with Asset ID = " + parentAssetId);
      } else {
         parent = title.getAsset();
      }
      
      // Use the last path segment of the asset type
      String values[] = assetType.split("/");
      
      // Only the last segment is kept: "a/b/MOVIE" becomes "MOVIE", and a value without '/' stays
      // as is. split drops trailing empty strings, so "MOVIE/" also gives "MOVIE".
      assetType = values[values.length - 1];

      //Asset validation for Title.
      if (assetType.equalsIgnoreCase(Item.ItemType.TITLE.name())) {
         // A parent may hold at most one TITLE asset. The type check ignores case.
         List<Asset> assetList = parent.getAllAssetsOfType(Item.ItemType.TITLE.name());
         if (!assetList.isEmpty()) {

            throw new RuntimeException(" You cannot have more than one asset of type " + assetType);
         }
      }
      
      final Asset newAsset = AssetUtils.createAsset(parent, assetType);
      if (newAsset == null) {
         // createAsset returns null when the parent's type does not allow a child of this type.
         throw new RuntimeException(parent.getAssetType() + " cannot have a child asset of type " + assetType);
      }
      
      parent.addChild(newAsset);
      
      // Set paths for our assets. This is needed so that ContentClassService has the information
      // it needs to apply the hierarchical features like Inheritance.
      Asset.setPaths(title.getAsset(), null);
      
      try {
         // Content class metadata is applied before the save, so it is part of what gets saved.
         HandlerUtil.getContentClassService().applyContentClassMetadataForIngest(title);
      } catch (ContentClassPersistenceException e) {
         final String reason = "Error applying content class, error: " + e.getLocalizedMessage();
         throw new RuntimeException(reason, e);
      }

      ISavedTitle updatedTitle = null;
      try {
         updatedTitle = HandlerUtil.getTitleManager().save(title, HandlerUtil.getActionSource(request));
      } catch (TitleValidationException e) {
         final String reason = "Failed to save title after adding asset, error: " + e.getLocalizedMessage();
         throw new RuntimeException(reason, e);
      }

      /**
       * Since the new asset is always added last to the asset's children,
       * the newly assigned asset ID must be the max asset ID, taken from
       * all of the Title's assets.
       */
      Title savedTitle = updatedTitle.getTitle();
      // The ID is read from the title returned by save, not from the title that was passed in.
      final Long newlyAssignedAssetId = AssetUtils.getMaxAssetId(savedTitle);
      IMessageUID mesgUID = request.getMessageUID();
      IMessageKey mesgKey = request.getKey();
      response = new WorkflowMessage(mesgUID, mesgKey, WorkflowMessage.MessageType.ack);
      response.putValue(ASSET_ID, newlyAssignedAssetId);
      
      
      return response;
   }
}
