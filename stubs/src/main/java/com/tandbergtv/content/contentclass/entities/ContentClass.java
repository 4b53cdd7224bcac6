package com.tandbergtv.content.contentclass.entities;

/**
 * Stand-in: a content class of titles (seeded), with its type.
 */
public class ContentClass {

	/** What the titles of a content class are. */
	public static enum Type {
		Title, Package, Offer, Category
	}

	private final Long id;

	private final String name;

	private final Type type;

	public ContentClass(Long id, String name, Type type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Type getType() {
		return type;
	}
}
