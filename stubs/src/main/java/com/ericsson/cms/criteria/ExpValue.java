package com.ericsson.cms.criteria;

/**
 * Stand-in: a search expression holding one predicate.
 */
public class ExpValue implements ExpNode {

	private final PredicateRightValue predicate;

	public ExpValue(PredicateRightValue predicate) {
		this.predicate = predicate;
	}

	public PredicateRightValue getPredicate() {
		return predicate;
	}
}
