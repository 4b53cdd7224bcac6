package com.tandbergtv.marvin.udt;

/**
 * Stand-in: the title event that rules fire on.
 */
public enum TreEvent {
	INGESTED, TARGETED
}
