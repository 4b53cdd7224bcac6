package com.tandbergtv.cms.rules.service.category;

/**
 * Stand-in: the platform's rule execution service.
 */
public interface IRuleExecutionHandler {
}
