package com.tandbergtv.watchpoint.pmm.title.ingest;

/**
 * Stand-in: an ingest could not be done.
 */
public class TitleIngestException extends Exception {

	private static final long serialVersionUID = 1L;

	public TitleIngestException(String message) {
		super(message);
	}

	public TitleIngestException(String message, Throwable cause) {
		super(message, cause);
	}
}
