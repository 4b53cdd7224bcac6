/*
 * Sets one named property on a title. The request must carry titleId and propertyName, and the
 * trimmed values are passed to the title manager. The reply is an acknowledgement built from the
 * request.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.properties;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

/**
 * setTitleProperty()
 */
public class SetTitlePropertyMessageDispatcher extends AbstractMessageHandler {

    private static final String PROPERTY_NAME = "propertyName";
    private static final String PROPERTY_VALUE = "propertyValue";

    @Transactional
    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request,
                                               WorkflowMessage response) throws Exception {

        // propertyValue is not in the required list, so a request may leave it out and the
        // lookup's result for that key is passed on.
        validateRequired(request, "titleId", PROPERTY_NAME);

        long titleId = Util.getLongValue(request, "titleId");
        String propertyName = Util.getStringValueTrimmed(request, PROPERTY_NAME);
        String propertyValue = Util.getStringValueTrimmed(request, PROPERTY_VALUE);

        // The title manager does the update, so the rules about which property names it accepts
        // live there.
        HandlerUtil.getTitleManager().setProperty(titleId, propertyName, propertyValue);

        // No extra values are added, so callers learn only that the call succeeded.
        return WorkflowMessageFactory.createAckMessage(request);
    }

}
