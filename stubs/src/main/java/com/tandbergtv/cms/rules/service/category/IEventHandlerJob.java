package com.tandbergtv.cms.rules.service.category;

/**
 * Stand-in: the platform's rule engine job service.
 */
public interface IEventHandlerJob {
}
