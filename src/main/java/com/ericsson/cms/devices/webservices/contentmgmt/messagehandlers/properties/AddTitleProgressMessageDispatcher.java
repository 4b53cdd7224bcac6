/*
 * Records a progress status update for one title from a workflow message and acknowledges it, all
 * inside one transaction. The message must carry titleId, status and success, and success must
 * read as true or false. The title must exist. ProgressManager then receives the title id, an
 * optional schedule id, the status, the value, the success flag and three identifiers taken from
 * the message's action source.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.properties;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.core.ProgressManager;
import com.tandbergtv.watchpoint.pmm.entities.ITitleActionSource;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

public class AddTitleProgressMessageDispatcher extends AbstractMessageHandler {

    private static final String SCHEDULE_ID = "scheduleId";
    private static final String STATUS = "status";
    private static final String VALUE = "value";
    private static final String SUCCESS = "success";

    @Transactional
    @Override
    protected WorkflowMessage performOperation(final WorkflowMessage message, final WorkflowMessage response) throws Exception {
        Util.validateRequired(message, new String[] { "titleId", STATUS, SUCCESS });

        // The check trims and ignores case, so " TRUE " passes while "yes" or "1" is rejected
        // before any lookup or update happens.
        if (!"true".equalsIgnoreCase(Util.getStringValueTrimmed(message, SUCCESS))
                && !"false".equalsIgnoreCase(Util.getStringValueTrimmed(message, SUCCESS))) {
            throw new MessageRuntimeException("Parameter success does not have valid values. Expected true or false.");
        }

        final long titleId = Util.getLongValue(message, "titleId");
        HandlerUtil.getTitleManager().verifyTitleExists(titleId);

        final ITitleActionSource source = HandlerUtil.getActionSource(message);
        // scheduleId is not among the required parameters; its long value goes through
        // Util.convertZeroOrLessToNull before reaching the update.
        ProgressManager.newInstance().updateStatus(titleId,
                Util.convertZeroOrLessToNull(Util.getLongValue(message, SCHEDULE_ID)),
                Util.getStringValueTrimmed(message, STATUS), Util.getStringValueTrimmed(message, VALUE),
                Util.getBooleanValue(message, SUCCESS), source.getComponentName(), source.getEntityName(), source.getID());

        return WorkflowMessageFactory.createAckMessage(message);
    }
}
