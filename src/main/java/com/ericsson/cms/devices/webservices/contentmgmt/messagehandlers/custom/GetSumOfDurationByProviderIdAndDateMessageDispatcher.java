/*
 * Answers a request for the total duration of a provider's content over a date range. providerId
 * and startDate are required; endDate is optional. The dates are parsed strictly through
 * DateUtils, and the range is checked when both are given. The total comes from the registered
 * IElasticSearchService and is returned on an ack message as a whole-number string under
 * totalDurationInSeconds.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.custom;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.search.IElasticSearchService;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.workflow.core.service.ServiceRegistry;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import java.util.Date;

public class GetSumOfDurationByProviderIdAndDateMessageDispatcher extends AbstractMessageHandler {

    private static final String PROVIDER_ID_PARAM = "providerId";
    private static final String START_DATE_PARAM = "startDate";
    private static final String END_DATE_PARAM = "endDate";
    private static final String TOTAL_DURATION_VARIABLE = "totalDurationInSeconds";

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage resp) throws Exception {
        // Validate required inputs
        Util.validateRequired(request, PROVIDER_ID_PARAM, START_DATE_PARAM);

        // Extract message parameters
        String providerId = Util.getStringValueTrimmed(request, PROVIDER_ID_PARAM);
        String startDateValue = Util.getStringValueTrimmed(request, START_DATE_PARAM);
        String endDateValue = Util.getStringValueTrimmed(request, END_DATE_PARAM);
        Date startDate = DateUtils.validateAndGetDate(START_DATE_PARAM, startDateValue);
        // endDate stays null when the parameter is absent, and that null is passed unchanged to
        // the search service.
        Date endDate = null;
        if (endDateValue != null) {
            endDate = DateUtils.validateAndGetDate(END_DATE_PARAM, endDateValue);
            // Equal dates pass; a start after the end throws here, before any search runs.
            DateUtils.validateDateRange(startDate, endDate);
        }

        String totalDuration = getTotalDuration(providerId, startDate, endDate);
        WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
        response.putValue(TOTAL_DURATION_VARIABLE, totalDuration);
        return response;
    }

    public String getTotalDuration(String providerId, Date startDate, Date endDate) {
        try {
            IElasticSearchService service = ServiceRegistry.getDefault().lookup(IElasticSearchService.class);
            double duration = service.getTotalDuration(providerId, startDate, endDate);
            // "%.0f" drops the fraction with half-up rounding, e.g. 3599.5 becomes "3600" and 12.4
            // becomes "12".
            return String.format("%.0f", duration);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new MessageRuntimeException(ex.getMessage(), ex);
        }
    }
}
