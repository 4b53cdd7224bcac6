package com.tandbergtv.cms.contentmgmt.titlelist.model;

/**
 * Stand-in: the type of a title list metadata value.
 */
public enum DataType {
	STRING, DATE, IMAGE
}
