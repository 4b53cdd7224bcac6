/*
 * Gives rule results for an event and package, and site ids for a title.
 */
package com.tandbergtv.cms.rules.service.category;

import com.tandbergtv.marvin.udt.RuleResults;
import com.tandbergtv.marvin.udt.TreEvent;
import com.tandbergtv.marvin.udt.TrePackage;
import com.tandbergtv.watchpoint.pmm.entities.Title;

import java.util.Set;

/**
 * Stand-in: the platform's rule execution service.
 */
public interface IRuleExecutionHandler {

	RuleResults runRuler(Title title, TreEvent event, TrePackage trePackage);

	Set<Integer> getTargetedSites(Title title);
}
