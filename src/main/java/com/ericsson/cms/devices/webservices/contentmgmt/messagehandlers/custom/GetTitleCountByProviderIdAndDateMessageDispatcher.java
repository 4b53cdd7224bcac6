/*
 * Counts the titles of one provider that were created within a date range. Parameters are handled
 * as in the duration request: providerId and startDate are required, endDate is optional, and
 * DateUtils parses and range-checks the dates. The search criteria are then built from the
 * original strings and wrapped in a TitleFilter in MASTER mode. ITitleSearchService counts the
 * matching titles, and the count is returned under "count" on an ack message.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.custom;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.tandbergtv.cms.title.search.ITitleSearchService;
import com.tandbergtv.cms.titlefilter.CriteriaMode;
import com.tandbergtv.cms.titlefilter.TitleFilter;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.workflow.core.service.ServiceRegistry;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import java.util.Date;

public class GetTitleCountByProviderIdAndDateMessageDispatcher extends AbstractMessageHandler {

    private static final String PROVIDER_ID_PARAM = "providerId";
    private static final String START_DATE_PARAM = "startDate";
    private static final String END_DATE_PARAM = "endDate";
    private static final String COUNT_VARIABLE = "count";

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage resp) throws Exception {
        // Validate required inputs
        Util.validateRequired(request, PROVIDER_ID_PARAM, START_DATE_PARAM);

        // Extract message parameters
        String providerId = Util.getStringValueTrimmed(request, PROVIDER_ID_PARAM);
        String startDateValue = Util.getStringValueTrimmed(request, START_DATE_PARAM);
        String endDateValue = Util.getStringValueTrimmed(request, END_DATE_PARAM);
        // The parsed Date only validates the input; the criteria below receive the raw string.
        Date startDate = DateUtils.validateAndGetDate(START_DATE_PARAM, startDateValue);

        if (endDateValue != null) {
            // endDate is parsed only to check its format and the range, then discarded.
            Date endDate = DateUtils.validateAndGetDate(END_DATE_PARAM, endDateValue);
            DateUtils.validateDateRange(startDate, endDate);
        }

        // Both strings passed here already survived the strict round-trip check, so any date
        // placed in the criteria is in yyyy-MM-dd form.
        Long count = getTitleCount(providerId, startDateValue, endDateValue);
        WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
        response.putValue(COUNT_VARIABLE, count);
        return response;
    }

    /**
     * Looks up the search service on each call and counts titles matching the criteria built by
     * createCriteria.
     */
    public long getTitleCount(String providerId, String startDate, String endDate) {
        ITitleSearchService service = ServiceRegistry.getDefault().lookup(ITitleSearchService.class);
        ExpList criteria = createCriteria(providerId, startDate, endDate);
        TitleFilter titleFilter = new TitleFilter(criteria);
        titleFilter.setCriteriaMode(CriteriaMode.MASTER);
        return service.getTitleCount(titleFilter, null);
    }

    /**
     * Builds two or three predicates, added in this order: provider id, lower createDate bound,
     * and an optional upper bound.
     */
    public static ExpList createCriteria(String providerId, String startDate, String endDate) {
        ExpList root = new ExpList();
        PredicateRightValue predicate = new PredicateRightValue();
        // The provider id is matched with EQUAL against this asset field path in the PACKAGE
        // section, compared as a string.
        predicate.setFieldLeft("/Fields/ProviderInfo/Identifier/Id");
        predicate.setFieldLeftSectionType("PACKAGE");
        predicate.setFieldTypeLhs(FieldType.ASSET);
        predicate.setDataType("string");
        predicate.setOperator(LogicalOperator.EQUAL);
        predicate.setValue(providerId);
        root.addItem(new ExpValue(predicate));

        predicate = new PredicateRightValue();
        // The lower bound compares the title's createDate as a date, inclusive via
        // GREATERTHANEQUAL.
        predicate.setFieldLeft("createDate");
        predicate.setFieldTypeLhs(FieldType.PMM_TITLE);
        predicate.setDataType("date");
        predicate.setOperator(LogicalOperator.GREATERTHANEQUAL);
        predicate.setValue(startDate);
        root.addItem(new ExpValue(predicate));

        // Without endDate only the lower bound applies, e.g. start "2021-01-01" and no end give
        // two predicates.
        if (endDate != null) {
            predicate = new PredicateRightValue();
            predicate.setFieldLeft("createDate");
            predicate.setFieldTypeLhs(FieldType.PMM_TITLE);
            predicate.setDataType("date");
            // The upper bound uses LESSTHANEQUAL, so it is inclusive like the lower one.
            predicate.setOperator(LogicalOperator.LESSTHANEQUAL);
            predicate.setValue(endDate);
            root.addItem(new ExpValue(predicate));
        }

        return root;
    }
}
