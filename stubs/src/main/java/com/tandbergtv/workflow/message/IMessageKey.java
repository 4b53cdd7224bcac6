package com.tandbergtv.workflow.message;

/**
 * Stand-in: a message key; its text is given by toString.
 */
public interface IMessageKey {
}
