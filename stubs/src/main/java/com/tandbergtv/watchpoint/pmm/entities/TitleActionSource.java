package com.tandbergtv.watchpoint.pmm.entities;

/**
 * Stand-in: the source of a title change.
 */
public class TitleActionSource implements ITitleActionSource {

	private final String componentName;

	private final String entityName;

	private final String id;

	public TitleActionSource(String componentName, String entityName, String id) {
		this.componentName = componentName;
		this.entityName = entityName;
		this.id = id;
	}

	@Override
	public String getComponentName() {
		return componentName;
	}

	@Override
	public String getEntityName() {
		return entityName;
	}

	@Override
	public String getID() {
		return id;
	}
}
