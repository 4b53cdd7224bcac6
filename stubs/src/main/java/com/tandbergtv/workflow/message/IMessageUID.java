package com.tandbergtv.workflow.message;

/**
 * Stand-in: the UID naming a workflow message's command.
 */
public interface IMessageUID {

	String getUID();

	String getName();
}
