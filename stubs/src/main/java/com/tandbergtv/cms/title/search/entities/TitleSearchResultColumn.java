package com.tandbergtv.cms.title.search.entities;

/**
 * Stand-in: a display column of a saved search: a title property, or "assetType|XPath".
 */
public class TitleSearchResultColumn {

	private final Long id;

	private final String name;

	private final Integer order;

	private final TitleSearch ts;

	public TitleSearchResultColumn(Long id, String name, Integer order, TitleSearch ts) {
		this.id = id;
		this.name = name;
		this.order = order;
		this.ts = ts;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Integer getOrder() {
		return order;
	}

	public TitleSearch getTs() {
		return ts;
	}
}
