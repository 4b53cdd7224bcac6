package com.ericsson.cms.criteria;

/**
 * Stand-in: a node of a search expression.
 */
public interface ExpNode {
}
