package com.tandbergtv.watchpoint.pmm.entities;

/**
 * Stand-in: the state of a title. A title whose validation found errors stays in DRAFT.
 */
public enum TitleStatus {
	DRAFT, ACTIVE, DELETED, RETIRED
}
