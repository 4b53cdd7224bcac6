package com.tandbergtv.watchpoint.pmm.title.conf;

/**
 * Stand-in: the platform's specification service.
 */
public interface ISpecificationManager {

	/**
	 * @return the specification with the alias, or null
	 */
	Specification getSpecificationByAlias(String alias);
}
