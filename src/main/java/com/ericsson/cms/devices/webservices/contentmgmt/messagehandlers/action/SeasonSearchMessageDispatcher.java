/*
 * Answers a season search. The comma-separated seriesIds parameter is split into tokens, added to
 * the caller's search expression as an IN predicate on seriesTitleId, and the expression is passed
 * to the inherited service's getSeriesInfos. The matches become an ack carrying parallel
 * comma-separated series and season id lists plus a count, or a nack when the service returns
 * null. validateRequest requires seriesIds, calls the inherited validateField1ParamsRequired, and
 * requires every seriesIds token to parse as a long.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.tandbergtv.metadatamanager.model.SeriesInfo;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.workflow.message.IMessageKey;
import com.tandbergtv.workflow.message.IMessageUID;
import com.tandbergtv.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class SeasonSearchMessageDispatcher extends SearchBaseMessageDispatcher {
    /**
     * Request parameter holding the series ids; the three keys below are the names written into
     * the ack.
     */
    private static final String SERIES_IDS = "seriesIds";
    private static final String MATCHING_SERIES_IDS = "matchingSeriesIds";
    private static final String MATCHING_SEASON_IDS = "matchingSeasonIds";
    private static final String MATCHING_SEASON_COUNT = "matchingSeasonCount";

    @Override
    protected WorkflowMessage getResponseMessage(ExpNode searchFields, WorkflowMessage message) {
        List<String> seriesIdsList = new ArrayList<String>();

        // StringTokenizer drops empty tokens, so "12,,34" yields just 12 and 34, while spaces
        // around a comma stay inside the token.
        StringTokenizer seriesIdsTokenizer = new StringTokenizer(getMessageParameter(message, SERIES_IDS), ",");
        while (seriesIdsTokenizer.hasMoreTokens()) {
            seriesIdsList.add(seriesIdsTokenizer.nextToken());
        }

        // The tokens stay strings here; the predicate limits matches to those whose seriesTitleId
        // is one of them, and it is appended to the existing list so the caller's other criteria
        // remain in the expression.
        PredicateRightValue predicate = new PredicateRightValue("seriesTitleId", null, FieldType.PMM_TITLE,
                seriesIdsList, LogicalOperator.IN, "integer", false);

        ((ExpList) searchFields).addItem(new ExpValue(predicate));

        List<SeriesInfo> seriesInfo = null;
        try {
            seriesInfo = service.getSeriesInfos(searchFields);
        }
        catch (Exception e) {
            // Any service failure is rethrown as MessageRuntimeException with the original cause
            // kept and its message prefixed.
            String msg = new StringBuilder("Failed to search for season: ").append(e.getMessage()).toString();
            throw new MessageRuntimeException(msg, e);
        }

        return buildResponse(message, seriesInfo);
    }

    private WorkflowMessage buildResponse(WorkflowMessage message, List<SeriesInfo> seriesInfo) {
        IMessageUID uid = message.getMessageUID();
        IMessageKey key = message.getKey();

        if (seriesInfo == null) {
            return new WorkflowMessage(uid, key, WorkflowMessage.MessageType.nack);
        }

        WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);

        StringBuilder seriesIds = new StringBuilder();
        StringBuilder seasonIds = new StringBuilder();

        // The count is simply the number of returned entries, including entries whose ids are
        // null.
        int matchingSeasonCount = seriesInfo.size();
        for (SeriesInfo ssInfo : seriesInfo) {
            String seriesId = ssInfo.seriesDocumentId;
            if (seriesIds.length() > 0) {
                seriesIds.append(",");
            }
            // A null id becomes a single space rather than nothing, so both lists keep one slot
            // per entry and their commas stay aligned; e.g. entries (7,3) and (8,null) give series
            // ids "7,8" and season ids "3, ".
            seriesIds.append(seriesId == null ? " " : seriesId);

            String seasonId = ssInfo.seasonAssetId;
            if (seasonIds.length() > 0) {
                seasonIds.append(",");
            }
            seasonIds.append(seasonId == null ? " " : seasonId);
        }

        response.putValue(MATCHING_SERIES_IDS, seriesIds.toString());
        response.putValue(MATCHING_SEASON_IDS, seasonIds.toString());
        response.putValue(MATCHING_SEASON_COUNT, String.valueOf(matchingSeasonCount));
        return response;
    }

    @Override
    @SuppressWarnings("unused")
    protected void validateRequest(WorkflowMessage request) {

        try {
            Util.validateRequired(request, new String[] { SERIES_IDS });
        }
        catch (Exception e) {
            throw new MessageRuntimeException("SeriesIds must be provided.", e);
        }

        // validate search parameters
        validateField1ParamsRequired(request);

        try {
            StringTokenizer seriesIdsTokenizer = new StringTokenizer(getMessageParameter(request, SERIES_IDS), ",");
            while (seriesIdsTokenizer.hasMoreTokens()) {
                // Long.parseLong does not trim, so the token " 2" from "1, 2" fails and produces
                // the numeric-only message.
                String seriesId = seriesIdsTokenizer.nextToken();
                // Validate if Id's are numeric
                Long id = Long.parseLong(seriesId);
            }
        }
        catch (NumberFormatException e) {
            throw new MessageRuntimeException("Only numeric values are allowed for seriesIds list");
        }
        catch (Exception e) {
            // Other failures, such as a null parameter reaching the tokenizer, get the format
            // message with the cause attached.
            throw new MessageRuntimeException(
                    "Invalid value for seriesIds, expected format is a comma separated list of numbers representing series ids.",
                    e);
        }
    }
}
