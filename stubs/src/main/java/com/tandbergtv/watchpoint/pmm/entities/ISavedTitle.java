package com.tandbergtv.watchpoint.pmm.entities;

/**
 * Stand-in: the outcome of saving a title.
 */
public interface ISavedTitle {

	Title getTitle();
}
