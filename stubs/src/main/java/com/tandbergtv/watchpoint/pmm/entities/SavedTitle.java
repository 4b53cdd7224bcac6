package com.tandbergtv.watchpoint.pmm.entities;

/**
 * Stand-in: a title as it was saved.
 */
public class SavedTitle implements ISavedTitle {

	private final Title title;

	public SavedTitle(Title title) {
		this.title = title;
	}

	@Override
	public Title getTitle() {
		return title;
	}
}
