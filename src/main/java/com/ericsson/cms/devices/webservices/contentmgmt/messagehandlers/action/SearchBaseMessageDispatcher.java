package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.tandbergtv.cms.title.search.ITitleSearchService;
import com.tandbergtv.content.contentclass.entities.ContentClass;
import com.tandbergtv.metadatamanager.util.DataTypeMappingReader;
import com.tandbergtv.workflow.core.service.ServiceRegistry;
import com.tandbergtv.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the field searches. A request names up to five search fields, field1 to field5, each
 * by its "field{n}Xpath", "field{n}AssetType" and "field{n}Value" parameters; a field with no
 * XPath is left out. The subclass validates the request, and gets the search expression (an
 * ExpList of one EQUAL predicate per field, all of which must hold) to run and answer.
 */
public abstract class SearchBaseMessageDispatcher extends AbstractMessageHandler {
    protected static final int MAX_SEARCH_FIELDS = 5;

    protected ITitleSearchService service = ServiceRegistry.getDefault().lookup(ITitleSearchService.class);

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        validateRequest(message);
        return getResponseMessage(getSearchFields(message), message);
    }

    /**
     * Builds the search expression from the request's search fields. Each value is compared as
     * the data type of its field.
     */
    private ExpList getSearchFields(WorkflowMessage message) {
        ExpList searchFields = new ExpList();
        for (int i = 1; i <= MAX_SEARCH_FIELDS; i++) {
            String fieldXpath = getMessageParameter(message, "field" + i + "Xpath");
            if (fieldXpath == null || fieldXpath.isEmpty()) {
                continue;
            }
            String xpath = getXPath(fieldXpath);
            String assetType = getMessageParameter(message, "field" + i + "AssetType");
            String dataType = DataTypeMappingReader.getInstance().determineDataType(assetType, xpath);
            PredicateRightValue predicate = new PredicateRightValue(xpath, assetType, FieldType.ASSET,
                    getMessageParameter(message, "field" + i + "Value"), LogicalOperator.EQUAL, dataType, false);
            searchFields.addItem(new ExpValue(predicate));
        }
        return searchFields;
    }

    /**
     * Wraps the search fields with a predicate on the content class of the titles, so that only
     * titles of the content classes of type Offer match.
     */
    protected ExpList includeOfferTypeFilter(ExpNode searchFields, FieldType fieldType) {
        List<String> offerContentClassIds = new ArrayList<String>();
        for (ContentClass contentClass : HandlerUtil.getContentClassService().getAllContentClassesWithoutMetadata()) {
            if (ContentClass.Type.Offer.equals(contentClass.getType())) {
                offerContentClassIds.add(String.valueOf(contentClass.getId()));
            }
        }
        ExpList rootNode = new ExpList();
        rootNode.addItem(searchFields);
        rootNode.addItem(new ExpValue(new PredicateRightValue("contentClassId", null, fieldType,
                offerContentClassIds, LogicalOperator.IN, "integer", false)));
        return rootNode;
    }

    /**
     * The first search field must be given in full.
     */
    protected void validateField1ParamsRequired(WorkflowMessage message) {
        validateRequired(message, "field1Xpath", "field1AssetType", "field1Value");
    }

    /**
     * @return the XPath of a field as the metadata names it: trimmed, starting with "/"
     */
    protected String getXPath(String fieldXpath) {
        String xpath = fieldXpath.trim();
        return xpath.startsWith("/") ? xpath : "/" + xpath;
    }

    /**
     * @return the parameter's trimmed text, or null when it is absent or blank
     */
    @Override
    protected String getMessageParameter(WorkflowMessage message, String name) {
        return HandlerUtil.getStringValueTrimmed(message, name);
    }

    protected abstract void validateRequest(WorkflowMessage message);

    protected abstract WorkflowMessage getResponseMessage(ExpNode searchFields, WorkflowMessage message);
}
