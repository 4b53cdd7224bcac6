package com.tandbergtv.cms.contentmgmt.titlelist.model;

/**
 * Stand-in: data types of title list columns.
 */
public enum DataType {
	STRING
}
