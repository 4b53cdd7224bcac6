package com.ericsson.cms.devices.webservices.utils;

import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.IField;
import com.tandbergtv.metadatamanager.model.compare.IAssetDifference;
import com.tandbergtv.metadatamanager.model.compare.IFieldDifference;
import com.tandbergtv.watchpoint.pmm.entities.compare.ITitleCompareReport;

import java.util.Iterator;
import java.util.List;

/**
 * Each instance holds the asset id, XPath list and flag of one comparison.
 */
public class TitleCompareDiff {

    private long reqAssetId;
    private List<String> reqFieldXpathList = null;
    private Boolean hasMetadataChanged;

    /**
     * Constructor - public
     *
     * @param assetId Asset Id
     * @param fieldXpathList Asset metadata fields XPath
     */
    public TitleCompareDiff(Long assetId, List<String> fieldXpathList) {
        // The Long is unboxed here, so a null assetId throws NullPointerException.
        this.reqAssetId = assetId;
        this.reqFieldXpathList = fieldXpathList;
        this.hasMetadataChanged = false;
    }

    /**
     * Build Asset field difference result
     *
     * @param report Title compare report
     * @return true if there are differences in asset title metadata fields,
     * false otherwise
     * @throws OperationException operation exception
     */
    public Boolean buildTitleDiffResult(ITitleCompareReport report) throws OperationException {
        // The flag is only ever set to true and is reset only by the constructor, so a second call
        // on the same state can return an earlier true.
        if (report.isDifferent()) {
            IAssetDifference difference = report.getAssetCompareReport().getDifference();
            getAssetDifferences(difference);
        }
        return this.hasMetadataChanged;
    }

    /**
     * Recursive method to get the asset field differences
     *
     * @param difference Represents a change between Assets.
     * @return true if the requested asset was found
     */
    private boolean getAssetDifferences(IAssetDifference difference) {
        Long assetId = getAssetId(difference);
        // The search stops at the first asset with this id; that asset's children are not
        // examined.
        if (this.reqAssetId == assetId.longValue()) {
            getfieldDifferences(difference);
            return true;
        }
        return getChildAssetDifferences(difference);
    }

    /**
     * Method to get the asset Id
     *
     * @param difference Represents a change between Assets.
     * @return Asset Id
     */
    private static Long getAssetId(IAssetDifference difference) {
        Asset asset = null;

        // Prefer the first asset; fall back to the second when only it is defined, so one-sided
        // changes still resolve an id.
        if (difference.isAsset1Defined()) {
            asset = difference.getAsset1();
        }
        if (difference.isAsset2Defined() && asset == null) {
            asset = difference.getAsset2();
        }
        if (asset != null) {
            return asset.getId();
        }
        throw new IllegalArgumentException("asset null");
    }

    /**
     * Method to get a list of the field differences per asset
     *
     * @param difference Represents a change between Assets.
     */
    private void getfieldDifferences(IAssetDifference difference) {
        if (!difference.hasFieldDifferences()) {
            return;
        }

        for (IFieldDifference fieldDifference : difference.getFieldDifferences()) {
            IField field = null;

            if (fieldDifference.isField1Defined()) {
                field = fieldDifference.getField1();
            }
            if (fieldDifference.isField2Defined() && field == null) {
                field = fieldDifference.getField2();
            }
            if (field == null) {
                throw new IllegalArgumentException("field null");
            }
            String currentXpath = field.getTtvXPath();

            // XPaths are compared ignoring case; one matching field is enough, so the loop stops
            // there.
            if (containsIgnoreCase(reqFieldXpathList, currentXpath)) {
                hasMetadataChanged = true;
                break;
            }
        }
    }

    /**
     * Method to get the children assets differences. This function calls
     * getAssetDifferences() Recursively.
     *
     * @param difference Represents a change between Assets.
     * @return true if the requested asset was found among the children
     */
    private Boolean getChildAssetDifferences(IAssetDifference difference) {
        if (!difference.hasChildAssetDifferences()) {
            return false;
        } else {
            // Depth-first: siblings after a subtree that held the requested asset are skipped.
            for (IAssetDifference childDifference : difference.getChildAssetDifferences()) {
                if (getAssetDifferences(childDifference)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Utility method to check if given String exists in list of String,
     * ignoring case.
     *
     * @param list - list of String
     * @param value - String to be searched
     * @return true if given value exists in given list of String, ignoring case
     */
    public static boolean containsIgnoreCase(List<String> list, String value) {
        // A null list means no field ever matches; list elements must be non-null or
        // equalsIgnoreCase throws.
        if (list == null || value == null) {
            return false;
        }

        for (String string : list) {
            if (string.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

}
