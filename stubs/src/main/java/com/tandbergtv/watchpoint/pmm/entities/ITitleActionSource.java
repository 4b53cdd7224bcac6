package com.tandbergtv.watchpoint.pmm.entities;

/**
 * Stand-in: who changed a title (component, entity and its id), recorded with each save.
 */
public interface ITitleActionSource {

	String getComponentName();

	String getEntityName();

	String getID();
}
