/*
 * One lookup, returning profile ids for a title and event.
 */
package com.ericsson.rules.fieldprovider.metadataenhancement;

import com.tandbergtv.marvin.udt.TreEvent;
import com.tandbergtv.watchpoint.pmm.entities.Title;

import java.util.Collection;

/**
 * Stand-in: the platform's subscription profile provider.
 */
public interface ISubscriptionProfileProvider {

	Collection<Long> getSubscriptionProfiles(Title title, TreEvent event);
}
