/*
 * Builds a summary of one title: status, content class name, processing and distribution status,
 * and several dates. performOperation first searches the title's id column in site mode to decide
 * whether it is a site title. It then runs a second eight-column search in site or master mode to
 * match. parseSearchResult reads that row by position into instance fields and resolves the
 * content class id to a name. buildResponseMessage copies those fields into the acknowledgement,
 * so parsing must finish before the response is built.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.properties;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.search.TitleSearchResult;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.cms.title.search.ITitleSearchService;
import com.tandbergtv.cms.titlefilter.CriteriaMode;
import com.tandbergtv.content.contentclass.service.ContentClassPersistenceException;
import com.tandbergtv.content.contentclass.service.IContentClassService;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.workflow.core.service.ServiceRegistry;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class GetTitleInfoMessageDispatcher extends AbstractMessageHandler {
    private Logger logger = new TitleWoContextLogger(Logger.getLogger(GetTitleInfoMessageDispatcher.class));
    private ITitleSearchService searchService = ServiceRegistry.getDefault().lookup(ITitleSearchService.class);

    /**
     * Names of title fields requested from search; they are not always the response keys, e.g.
     * FIELD_INGEST_DATE is "createDate" while the response uses "ingestDate".
     */
    public static final String FIELD_TITLE_ID = "id";
    public static final String FIELD_TITLE_STATUS = "status";
    public static final String FIELD_CONTENT_CLASS_ID = "contentClassId";
    public static final String FIELD_DISTRIBUTION_STATUS = "distributionStatus";
    public static final String FIELD_DISTRIBUTION_DATE = "distributionDate";
    public static final String FIELD_PROCESSING_STATUS = "processingStatus";
    public static final String FIELD_INGEST_DATE = "createDate";
    public static final String FIELD_RETIREMENT_DATE = "retirementDate";
    public static final String FIELD_LAST_MODIFIED_TIME = "lastModifiedTime";

    /**
     * Keys under which values are written into the response message.
     */
    private static final String STATUS = "status";
    private static final String CONTENT_CLASS_NAME = "contentClassName";
    private static final String DISTRIBUTION_DATE = "distributionDate";
    private static final String DISTRIBUTION_STATUS = "distributionStatus";
    private static final String INGEST_DATE = "ingestDate";
    private static final String PROCESSING_STATUS = "processingStatus";
    private static final String RETIREMENT_DATE = "retirementDate";
    private static final String LAST_MODIFIED_TIME = "lastModifiedTime";
    private static final String IS_SITE_TITLE = "isSiteTitle";

    /**
     * Per-request values filled by performOperation and parseSearchResult and read by
     * buildResponseMessage; they live on the handler instance and are overwritten on each call.
     */
    private String status;
    private String contentClassName;
    private String distributionDate;
    private String distributionStatus;
    private String ingestDate;
    private String processingStatus;
    private String retirementDate;
    private String lastModifiedTime;
    private boolean isSiteTitle;

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        // Only presence is checked here; unlike the distribution status handler there is no
        // negative-value check.
        validateRequired(message, "titleId");

        // The search service takes a list of ids, so the single requested id is wrapped in a
        // one-element list.
        List<Long> titleId = new ArrayList<Long>();
        titleId.add(Util.getLongValue(message, "titleId"));
        
        logger.debug("title id:" + titleId.get(0));
        
        // This probe does not throw for an unknown title; it returns "", which selects master
        // mode, and the second search then reports the missing title.
        String searchResult = getTitleSearchResult(titleId, FIELD_TITLE_ID, CriteriaMode.SITE);
        isSiteTitle = StringUtils.isNotEmpty(searchResult);
        // A non-empty id from the site search selects SITE; an empty string selects MASTER.
        CriteriaMode criteriaMode = isSiteTitle ? CriteriaMode.SITE : CriteriaMode.MASTER;

        List<SearchColumn> searchColumns = buildSearchColumns();
        TitleSearchResult.SearchRow searchRow = getTitleSearchResult(titleId, searchColumns, criteriaMode);
        parseSearchResult(searchRow);

        return buildResponseMessage(message);
    }

    private WorkflowMessage buildResponseMessage(WorkflowMessage message) {
        WorkflowMessage response = WorkflowMessageFactory.createAckMessage(message);
        response.putValue(STATUS, status);
        response.putValue(CONTENT_CLASS_NAME, contentClassName);
        // Dates and processing status that come back null are sent as "", while status,
        // contentClassName and distributionStatus are sent as they are.
        response.putValue(DISTRIBUTION_DATE, distributionDate == null ? "" : distributionDate);
        response.putValue(DISTRIBUTION_STATUS, distributionStatus);
        response.putValue(INGEST_DATE, ingestDate == null ? "" : ingestDate);
        response.putValue(PROCESSING_STATUS, processingStatus == null ? "" : processingStatus);
        response.putValue(RETIREMENT_DATE, retirementDate == null ? "" : retirementDate);
        response.putValue(LAST_MODIFIED_TIME, lastModifiedTime == null ? "" : lastModifiedTime);
        response.putValue(IS_SITE_TITLE, Boolean.valueOf(isSiteTitle));
        return response;
    }

    /**
     * Column order fixes the indices parseSearchResult reads: 0 status, 1 processing status, 2
     * distribution status, 3 content class id, 4 create date, 5 distribution date, 6 retirement
     * date, 7 last modified time. Reordering or adding a column needs the same change there.
     */
    private List<SearchColumn> buildSearchColumns() {
        final List<SearchColumn> searchColumns = new ArrayList<SearchColumn>();
        searchColumns.add(new SearchColumn(null, FIELD_TITLE_STATUS, FieldType.PMM_TITLE, "string",
                false));
        searchColumns.add(new SearchColumn(null, FIELD_PROCESSING_STATUS, FieldType.PMM_TITLE,
                "string", false));
        searchColumns.add(new SearchColumn(null, FIELD_DISTRIBUTION_STATUS, FieldType.PMM_TITLE,
                "string", false));

        // Typed as integer for the search, but read back with getFirstValueAsString and parsed in
        // parseSearchResult.
        searchColumns.add(new SearchColumn(null, FIELD_CONTENT_CLASS_ID, FieldType.PMM_TITLE,
                "integer", false));

        searchColumns
                .add(new SearchColumn(null, FIELD_INGEST_DATE, FieldType.PMM_TITLE, "date", false));
        searchColumns.add(new SearchColumn(null, FIELD_DISTRIBUTION_DATE, FieldType.PMM_TITLE,
                "date", false));
        searchColumns.add(new SearchColumn(null, FIELD_RETIREMENT_DATE, FieldType.PMM_TITLE,
                "date", false));
        searchColumns.add(new SearchColumn(null, FIELD_LAST_MODIFIED_TIME, FieldType.PMM_TITLE,
                "date", false));

        return searchColumns;
    }

    private TitleSearchResult.SearchRow getTitleSearchResult(List<Long> titleId, List<SearchColumn> searchColumns,
            CriteriaMode criteriaMode) {
        TitleSearchResult searchResult = searchService.getTitleSearchResults(titleId, searchColumns, criteriaMode);
        // Unlike the single-field probe, an empty result here ends the request with a
        // MessageRuntimeException.
        if (searchResult.getRows().isEmpty()) {
            String msg = "The titleId [" + titleId.get(0) + "] does not exist.";
            logger.error(msg);
            throw new MessageRuntimeException(msg);
        }

        return searchResult.getRows().get(0);
    }

    private void parseSearchResult(TitleSearchResult.SearchRow searchRow) throws ContentClassPersistenceException {
        int index = 0;
        // Each read uses the current index and then advances it by one, so reads must stay in the
        // same order as buildSearchColumns.
        status = searchRow.getFirstValueAsString(index++);
        processingStatus = searchRow.getFirstValueAsString(index++);
        distributionStatus = searchRow.getFirstValueAsString(index++);
        String contentClassIdStr = searchRow.getFirstValueAsString(index++);

        IContentClassService ccService = HandlerUtil.getContentClassService();
        // Long.valueOf throws NumberFormatException when the id string is null or not numeric; the
        // content class lookup may throw the declared ContentClassPersistenceException.
        contentClassName = ccService.getContentClassById(Long.valueOf(contentClassIdStr)).getName();

        ingestDate = searchRow.getFirstValueAsString(index++);
        distributionDate = searchRow.getFirstValueAsString(index++);
        retirementDate = searchRow.getFirstValueAsString(index++);
        // The last read uses index 7 without advancing, since no column follows.
        lastModifiedTime = searchRow.getFirstValueAsString(index);
    }

    /**
     * Single-field search that returns the first value of the first row, used only to test whether
     * the title exists in the given mode.
     */
    private String getTitleSearchResult(List<Long> titleId, String fieldName, CriteriaMode criteriaMode) {
        List<SearchColumn> searchColumns = new ArrayList<SearchColumn>();
        SearchColumn searchColumn = new SearchColumn(null, fieldName, FieldType.PMM_TITLE, "string",
                false);
        searchColumns.add(searchColumn);

        TitleSearchResult searchResult = searchService.getTitleSearchResults(titleId, searchColumns, criteriaMode);
        // An empty result is logged as an error but returns "", so the caller falls back to master
        // mode instead of failing.
        if (searchResult.getRows().isEmpty()) {
            String msg = "The titleId [" + titleId.get(0) + "] does not exist.";
            logger.error(msg);
            return "";
        } else {
            return searchResult.getRows().get(0).getFirstValueAsString(0);
        }
    }
}
