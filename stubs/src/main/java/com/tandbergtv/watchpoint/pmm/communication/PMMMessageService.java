package com.tandbergtv.watchpoint.pmm.communication;

import com.tandbergtv.workflow.message.IMessage;

/**
 * Stand-in: the platform's content trafficking message service.
 */
public interface PMMMessageService {

	IMessage receive(IMessage message);
}
