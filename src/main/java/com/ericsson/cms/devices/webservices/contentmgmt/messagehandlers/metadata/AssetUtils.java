package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.metadata;

import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.Field;
import com.tandbergtv.metadatamanager.model.Group;
import com.tandbergtv.metadatamanager.model.Item;
import com.tandbergtv.watchpoint.pmm.entities.Title;

import java.util.List;

/**
 * Static helpers only. The private constructor prevents instantiation.
 */
public class AssetUtils {

   private AssetUtils() {
   }

   /** Gets the {@code Asset} specified by {@code assetId} from the {@code Title}. */
   public static Asset getAsset(Title title, Long assetId) {
      Asset rootAsset = title.getAsset();

      /** Method will go through the list of assets and it will
       * return the asset that is found based on the specified asset
       * Id that is passed in to the function.
       * **/
      List<Asset> assets = rootAsset.getAllAssets(false);
      for (Asset a : assets) {
         if (a.getId() == assetId) {
            return a;
         }
      }

      // Returns null when no asset matches. addAsset turns null into an error.
      return null;
   }

   /**
    * Creates an Asset object of the given assetType if the parent asset type allows
    * such a child, otherwise returns null.
    */
   public static Asset createAsset(Asset parentAsset, String assetType) {

      Asset asset = null;    

      // Both types are compared ignoring case. The new asset's type is stored in upper case.
      String parentAssetType = parentAsset.getAssetType();
      // Allowed pairs: MOVIE, PREVIEW and SEASON groups, and the listed item types, go under
      // PACKAGE or SERIES. POSTER and BOXCOVER may also go under SEASON. LOGICALCLIP goes only
      // under PREVIEW or MOVIE. Any other pair gives null.
      if (assetType.equalsIgnoreCase(Group.GroupType.MOVIE.name()) ||
          assetType.equalsIgnoreCase(Group.GroupType.PREVIEW.name()) ||
          assetType.equalsIgnoreCase(Group.GroupType.SEASON.name())) {
         if (parentAssetType.equalsIgnoreCase(Group.GroupType.PACKAGE.name()) ||
             parentAssetType.equalsIgnoreCase(Group.GroupType.SERIES.name())) {
            asset = new Group();
            ((Group) asset).setType(assetType.toUpperCase()); //Set type of the Asset(Here Group Object)
         }
      } else if (assetType.equalsIgnoreCase(Item.ItemType.TITLE.name()) ||
                 assetType.equalsIgnoreCase(Item.ItemType.TRICK.name()) ||
                 assetType.equalsIgnoreCase(Item.ItemType.BARKER.name()) ||
                 assetType.equalsIgnoreCase(Item.ItemType.ENCRYPTED.name()) ||
                 assetType.equalsIgnoreCase(Item.ItemType.MOVIESEGMENTGROUP.name()) ||
                 assetType.equalsIgnoreCase(Item.ItemType.PREVIEWSEGMENTGROUP.name()) ||
                 assetType.equalsIgnoreCase(Item.ItemType.DISPLAY.name()) ||
                 assetType.equalsIgnoreCase(Item.ItemType.GAME.name()) ||
                 assetType.equalsIgnoreCase(Item.ItemType.AUDIO.name())) {
         if (parentAssetType.equalsIgnoreCase(Group.GroupType.PACKAGE.name()) ||
             parentAssetType.equalsIgnoreCase(Group.GroupType.SERIES.name())) {
            asset = new Item();
            ((Item) asset).setType(assetType.toUpperCase()); //Set type of the Asset (here Item Object)
         }
      } else if (assetType.equalsIgnoreCase(Item.ItemType.POSTER.name()) ||
                 assetType.equalsIgnoreCase(Item.ItemType.BOXCOVER.name())) {

         if (parentAssetType.equalsIgnoreCase(Group.GroupType.PACKAGE.name()) ||
             parentAssetType.equalsIgnoreCase(Group.GroupType.SEASON.name()) ||
             parentAssetType.equalsIgnoreCase(Group.GroupType.SERIES.name())) {
            asset = new Item();
            ((Item) asset).setType(assetType.toUpperCase()); //Set type of the Asset(here Item Object)
         }
      } else if (assetType.equalsIgnoreCase(Item.ItemType.LOGICALCLIP.name())) {
         if (parentAssetType.equalsIgnoreCase(Group.GroupType.PREVIEW.name()) ||
             parentAssetType.equalsIgnoreCase(Group.GroupType.MOVIE.name())) {
            asset = new Item();
            ((Item) asset).setType(assetType.toUpperCase()); //Set type of the Asset(here Item Object)
         }
      }

      return asset;
   }

   /**  Method to retrieve the largest Asset Id.  */
   public static Long getMaxAssetId(Title title) {
	   Asset rootAsset = title.getAsset();
	   /** Method will go through the list of assets and it will return the largest Asset Id.  **/
	   List<Asset> assets = rootAsset.getAllAssets(false);
	   // The search starts from the root's ID, so the result is never below it.
	   long maxAssetId = rootAsset.getId();
	   for (Asset a : assets) {
	       if (a.getId() > maxAssetId) {
	           maxAssetId = a.getId();
	       }
	   }

	   return maxAssetId;
   }
   
   
   
   /**
    * Returns the first value of an Asset field. If the field is absent, it
    * returns an empty String.
    */
   public static String getFieldValue(Asset asset, String fieldXPath) {
      Field field = getFirstField(asset, fieldXPath);
      String fieldValue = (field != null) ? field.getValue() : null;
      // An absent field and a field whose value is null both give "".
      return (fieldValue != null) ? fieldValue : "";
   }
   
   /**
    * Gets the first field for a given Asset and for the given field's ECMF
    * xPath.
    */
   public static Field getFirstField(Asset asset, String fieldXPath) {
      for (Field field : asset.getFields()) {
         // The XPath must match and every index must be 1. Later occurrences of the same XPath are
         // skipped.
         if (fieldXPath.equals(field.getTtvXPath()) && isFirstField(field))
            return field;
      }
      return null;
   }

   /**
    * Returns true, if the field is the first field value, i.e. all of
    * its non-null indices have value equal to 1.
    */
   public static boolean isFirstField(Field field) {
      List<Integer> indices = field.getIndices();
      final Integer firstIndex = new Integer(1);
      for (Integer index : indices) {
         // Null indices are ignored. For example, [1, null, 1] counts as first and [1, 2] does
         // not. An empty list counts as first.
         if ((index != null) && !index.equals(firstIndex))
            return false;
      }
      return true;
   }
}
