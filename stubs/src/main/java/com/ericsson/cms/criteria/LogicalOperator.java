package com.ericsson.cms.criteria;

/**
 * Stand-in: how a field is compared with a predicate's value.
 */
public enum LogicalOperator {
	IN, EQUAL, GREATERTHANEQUAL, LESSTHANEQUAL
}
