package com.ericsson.cms.me.service.dto;

import com.tandbergtv.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in: a metadata enhancement request, the title and the subscription profiles searched
 * for it.
 */
public class Request {

	private final Title title;

	private final List<Long> subscriptionProfileIds;

	public Request(Title title, Collection<Long> subscriptionProfileIds) {
		this.title = title;
		this.subscriptionProfileIds = new ArrayList<Long>(subscriptionProfileIds);
	}

	public Title getTitle() {
		return title;
	}

	public List<Long> getSubscriptionProfileIds() {
		return subscriptionProfileIds;
	}
}
