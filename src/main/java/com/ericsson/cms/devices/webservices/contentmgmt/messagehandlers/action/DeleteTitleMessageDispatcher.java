/*
 * Deletes one title named by the request's titleId and acknowledges the request. performOperation
 * validates the id, checks that the title exists, refuses titles whose isCopy() is true, and then
 * deletes with the optional force flag. Any failure from the delete call is rethrown as a
 * MessageRuntimeException whose text includes the title id.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

public class DeleteTitleMessageDispatcher extends AbstractMessageHandler
{
  /**
   * This parameter in the request message holds the force delete flag
   */
  private static final String IS_FORCE_DELETE = "isForceDelete";

  @Override
  @Transactional
  protected WorkflowMessage performOperation(final WorkflowMessage request, final WorkflowMessage response) throws Exception
  {
    // titleId must be present before it is read as a Long on the next line.
    validateRequired(request, "titleId");

    Long titleId = Util.getLongValue(request, "titleId");
    // The force flag is optional and is passed straight to the title manager's delete.
    boolean isForceDelete = Util.getBooleanValue(request, IS_FORCE_DELETE);
    ITitleManager service = HandlerUtil.getTitleManager();
    // The existence check runs before get, so get is only reached for an id the manager accepts.
    service.verifyTitleExists(titleId);

    Title title = service.get(titleId);
    // Titles flagged as copies are rejected here, before the delete is attempted.
    if (title.isCopy())
    {
      String msg = "Failed to delete title[" + titleId + "], error: 01CM05 cannot be used to delete site title.";
      throw new MessageRuntimeException(msg);
    }

    // Only delete failures are wrapped here; the earlier lookups throw unwrapped.
    try
    {
      service.delete(titleId, isForceDelete);
    }
    catch (Exception e)
    {
      String msg = "Failed to delete title[" + titleId + "], error: " + e.getMessage();
      throw new MessageRuntimeException(msg, e);
    }

    return WorkflowMessageFactory.createAckMessage(request);
  }
}
