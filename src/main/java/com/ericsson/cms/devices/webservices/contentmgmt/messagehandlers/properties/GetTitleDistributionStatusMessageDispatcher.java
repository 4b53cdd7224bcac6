/*
 * Returns the distribution status of a single title. The titleId must be present and not negative.
 * It asks the title search service for that title's single distributionStatus column in master
 * mode. The first value of the first returned row goes into the acknowledgement under the
 * distributionStatus key. A null result or an absent or empty row list is reported as a
 * MessageRuntimeException naming the title id.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.properties;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.search.TitleSearchResult;
import com.tandbergtv.cms.title.search.ITitleSearchService;
import com.tandbergtv.cms.titlefilter.CriteriaMode;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.workflow.core.service.ServiceRegistry;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Deprecated
public class GetTitleDistributionStatusMessageDispatcher extends AbstractMessageHandler {
    private static final String DISTRIBUTION_STATUS = "distributionStatus";

    /**
     * Looked up from the service registry once, when the handler is constructed, and then reused
     * for every request it handles.
     */
    private ITitleSearchService searchService = ServiceRegistry.getDefault().lookup(ITitleSearchService.class);

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage resp) throws Exception {
        validateInputs(message);

        final Long titleId = Util.getLongValue(message, "titleId");
        final TitleSearchResult searchResult = getTitleSearchResult(titleId);
        // Each of the three checks stands for a title that was not found; testing them in this
        // order also keeps getRows() from being called on a null result.
        if (searchResult == null || searchResult.getRows() == null || searchResult.getRows().isEmpty()) {
            throw new MessageRuntimeException("The titleId [" + titleId + "] does not exist.");
        } else {
            // Column 0 is the only column requested in getTitleSearchResult, so it holds the
            // distribution status.
            final String distStatus = searchResult.getRows().get(0).getFirstValueAsString(0);
            final WorkflowMessage response = WorkflowMessageFactory.createAckMessage(message);
            response.putValue(DISTRIBUTION_STATUS, distStatus);

            return response;
        }
    }

    private TitleSearchResult getTitleSearchResult(Long titleId) {
        List<SearchColumn> searchColumns = new ArrayList<SearchColumn>();
        // The same constant names both the searched title field and the response key, so changing
        // it changes both.
        SearchColumn searchColumn = new SearchColumn(null, DISTRIBUTION_STATUS, FieldType.PMM_TITLE, "string", false);
        searchColumns.add(searchColumn);

        return searchService.getTitleSearchResults(Arrays.asList(titleId), searchColumns,
                CriteriaMode.MASTER);
    }

    private void validateInputs(WorkflowMessage message) {
        validateRequired(message, "titleId");
        validateIfNegative(message, "titleId");
    }
}
