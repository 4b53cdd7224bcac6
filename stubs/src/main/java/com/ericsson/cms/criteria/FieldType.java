package com.ericsson.cms.criteria;

/**
 * Stand-in: where a searched field lives: a title property or an asset field.
 */
public enum FieldType {
	ASSET, PMM_TITLE
}
