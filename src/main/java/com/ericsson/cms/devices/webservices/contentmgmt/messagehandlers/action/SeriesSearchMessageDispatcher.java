/*
 * Answers a series search. validateRequest calls the inherited validateField1ParamsRequired, then
 * checks each populated fieldNXpath up to the inherited MAX_SEARCH_FIELDS with
 * Util.validateMetadataDateField. getResponseMessage wraps the search expression in a TitleFilter
 * in SERIES mode and requests a single documentId column for at most MAX_RESULT_COUNT rows. The
 * rows become an ack with a comma-separated seriesIds list and matchingSeriesCount, or a nack when
 * the service returns no result or the result has no row list.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.search.TitleSearchResult;
import com.tandbergtv.cms.titlefilter.CriteriaMode;
import com.tandbergtv.cms.titlefilter.TitleFilter;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.workflow.message.IMessageKey;
import com.tandbergtv.workflow.message.IMessageUID;
import com.tandbergtv.workflow.message.WorkflowMessage;

import java.util.Arrays;
import java.util.List;

public class SeriesSearchMessageDispatcher extends SearchBaseMessageDispatcher {

    private static final String SERIES_IDS = "seriesIds";
    private static final String MATCHING_SERIES_COUNT = "matchingSeriesCount";
    private static final int MAX_RESULT_COUNT = 1000;

    @Override
    protected void validateRequest(WorkflowMessage request) throws MessageRuntimeException {

        // 1. search parameters must be provided
        validateField1ParamsRequired(request);

        // 2. validate field data
        for (int i = 1; i <= MAX_SEARCH_FIELDS; i++) {
            // Field names are 1-based, e.g. i = 2 reads field2Xpath, field2AssetType and
            // field2Value; a missing or empty xpath leaves that slot unchecked.
            String fieldXpath = getMessageParameter(request, "field" + i + "Xpath");
            if (fieldXpath == null || fieldXpath.isEmpty()) {
                continue;
            }
            Util.validateMetadataDateField(request, getXPath(fieldXpath), "field" + i + "AssetType", "field" + i
                    + "Value");
        }
    }

    @Override
    protected WorkflowMessage getResponseMessage(ExpNode searchFields, WorkflowMessage message) {

        TitleFilter filter = new TitleFilter(searchFields);
        filter.setCriteriaMode(CriteriaMode.SERIES);
        // Offset 0 with the 1000-row limit means only the first page is returned, so
        // matchingSeriesCount is capped by it.
        filter.setPageInfo(new PagingInfo(0, MAX_RESULT_COUNT)); // 1000 is the max size

        // Only documentId is requested, which is why each row's field 0 is read as the series id
        // below.
        List<SearchColumn> searchColumns = Arrays.asList(new SearchColumn(null, "documentId", FieldType.PMM_TITLE,
                "integer", false));

        TitleSearchResult result = null;
        List<TitleSearchResult.SearchRow> seriesRecords = null;

        try {
            result = service.getSearchResults(filter, null, searchColumns);
            seriesRecords = (result == null ? null : result.getRows());
            // buildResponse runs inside the try, so a failure while formatting rows is also
            // reported as a series search failure.
            return buildResponse(message, seriesRecords);
        }
        catch (Exception e) {
            String msg = new StringBuilder("Failed to search for series: ").append(e.getMessage()).toString();
            throw new MessageRuntimeException(msg, e);
        }
    }

    private WorkflowMessage buildResponse(WorkflowMessage message, List<TitleSearchResult.SearchRow> seriesRecords) {
        IMessageUID uid = message.getMessageUID();
        IMessageKey key = message.getKey();

        if (seriesRecords == null) {
            return new WorkflowMessage(uid, key, WorkflowMessage.MessageType.nack);
        }

        WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);

        StringBuilder seriesIds = new StringBuilder();

        int matchingSeriesCount = seriesRecords.size();
        for (TitleSearchResult.SearchRow series : seriesRecords) {
            if (seriesIds.length() > 0) {
                seriesIds.append(",");
            }

            // The Object cast selects append(Object), which writes a null field as the text null.
            seriesIds.append((Object) series.getFields().get(0));
        }

        response.putValue(SERIES_IDS, seriesIds.toString());
        response.putValue(MATCHING_SERIES_COUNT, String.valueOf(matchingSeriesCount));
        return response;
    }
}
