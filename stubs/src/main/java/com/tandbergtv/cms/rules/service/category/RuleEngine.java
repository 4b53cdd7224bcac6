package com.tandbergtv.cms.rules.service.category;

import com.ericsson.rules.fieldprovider.metadataenhancement.ISubscriptionProfileProvider;
import com.tandbergtv.marvin.udt.RuleResults;
import com.tandbergtv.marvin.udt.TreEvent;
import com.tandbergtv.marvin.udt.TrePackage;
import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.Field;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.watchpoint.pmm.title.TitleManager;
import com.tandbergtv.workflow.core.service.Seed;
import com.tandbergtv.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in: the rule engine, over the seed's ruleSet elements (id, name and rule children),
 * template elements (name and type) and subscriptionProfile elements (id and plugin). A rule
 * matches a title when an asset of its assetType has a field at its xpath with its value; a rule
 * without assetType matches every title. It fires on its event, or on any event when it has
 * none, and gives its profiles and sites (ids, space-separated), templates (names,
 * comma-separated) and priority. A rule set job runs on a thread of its own and tells its
 * callback its progress and result.
 */
public class RuleEngine implements IRuleExecutionHandler, IEventHandlerJob, ISubscriptionProfileProvider {

	private static final String CONTENT_PROCESSING = "ContentProcessing";

	private final Map<Integer, Element> ruleSets = new LinkedHashMap<Integer, Element>();

	private final Map<String, String> templateTypes = new HashMap<String, String>();

	private final Map<Long, String> pluginNames = new HashMap<Long, String>();

	public RuleEngine(Document seed) {
		for (Element each : Seed.elements(seed, "ruleSet"))
			ruleSets.put(Integer.valueOf(each.getAttribute("id")), each);
		for (Element each : Seed.elements(seed, "template"))
			templateTypes.put(each.getAttribute("name"), each.getAttribute("type"));
		for (Element each : Seed.elements(seed, "subscriptionProfile"))
			pluginNames.put(Long.valueOf(each.getAttribute("id")), each.getAttribute("plugin"));
	}

	/**
	 * Runs the rules of the rule sets named after the package.
	 */
	@Override
	public RuleResults runRuler(Title title, TreEvent event, TrePackage trePackage) {
		List<Element> named = new ArrayList<Element>();
		for (Element ruleSet : ruleSets.values())
			if (ruleSet.getAttribute("name").equals(trePackage.getName()))
				named.add(ruleSet);
		Set<String> templates = new LinkedHashSet<String>();
		for (Element rule : fired(named, title, event))
			templates.addAll(values(rule, "templates", ","));
		boolean contentProcessing = false;
		for (String template : templates)
			contentProcessing |= CONTENT_PROCESSING.equals(templateTypes.get(template));
		return new RuleResults(new ArrayList<String>(templates), contentProcessing);
	}

	@Override
	public Set<Integer> getTargetedSites(Title title) {
		Set<Integer> siteIds = new TreeSet<Integer>();
		for (Element rule : fired(ruleSets.values(), title, null))
			for (String id : values(rule, "sites", " "))
				siteIds.add(Integer.valueOf(id));
		return siteIds;
	}

	@Override
	public Collection<Long> getSubscriptionProfiles(Title title, TreEvent event) {
		Set<Long> profileIds = new TreeSet<Long>();
		for (Element rule : fired(ruleSets.values(), title, event))
			for (String id : values(rule, "profiles", " "))
				profileIds.add(Long.valueOf(id));
		return profileIds;
	}

	/**
	 * @throws IllegalArgumentException when a rule set does not exist
	 */
	@Override
	public void runRulesAsync(final List<Integer> ruleSetIds, final List<Long> titleIds, final String correlationId,
			final EventHandlerCallback callback) {
		final List<Element> sets = new ArrayList<Element>();
		for (Integer id : ruleSetIds) {
			if (!ruleSets.containsKey(id))
				throw new IllegalArgumentException("No rule set has the id " + id);
			sets.add(ruleSets.get(id));
		}
		Thread job = new Thread(new Runnable() {
			@Override
			public void run() {
				runRules(sets, ruleSetIds, titleIds, correlationId, callback);
			}
		}, "rule set job " + correlationId);
		job.setDaemon(true);
		job.start();
	}

	/**
	 * Tells the callback before each title, then the number of titles that a rule matched; a
	 * missing title ends the job with a failure.
	 */
	private void runRules(List<Element> sets, List<Integer> ruleSetIds, List<Long> titleIds, String correlationId,
			EventHandlerCallback callback) {
		TitleManager titleManager = (TitleManager) ServiceRegistry.getDefault().lookup(ITitleManager.class);
		List<Long> ids = titleIds;
		if (ids == null) {
			ids = new ArrayList<Long>();
			for (Title each : titleManager.getTitles())
				ids.add(each.getId());
			Collections.sort(ids);
		}
		int matched = 0;
		for (int i = 0; i < ids.size(); i++) {
			int percent = i * 100 / ids.size();
			Title title = titleManager.get(ids.get(i), true);
			if (title == null) {
				callback.onMessage(correlationId, false, "Title " + ids.get(i) + " does not exist", percent);
				return;
			}
			callback.onMessage(correlationId, true, "Running rule sets " + ruleSetIds + " on title " + title.getId(), percent);
			if (!fired(sets, title, null).isEmpty())
				matched++;
		}
		callback.onMessage(correlationId, true,
				"Rule sets " + ruleSetIds + " matched " + matched + " of " + ids.size() + " titles", 100);
	}

	/**
	 * @return the priority of the first rule with one that fires on the title, or null
	 */
	public String getPriority(Title title) {
		for (Element rule : fired(ruleSets.values(), title, null))
			if (rule.hasAttribute("priority"))
				return rule.getAttribute("priority");
		return null;
	}

	/**
	 * @return the plugin of the subscription profile, or null
	 */
	public String getPluginName(long subscriptionProfileId) {
		return pluginNames.get(subscriptionProfileId);
	}

	/**
	 * @param event null for rules of any event
	 * @return the rules of the rule sets that fire on the title, in seed order
	 */
	private static List<Element> fired(Collection<Element> ruleSets, Title title, TreEvent event) {
		List<Element> fired = new ArrayList<Element>();
		for (Element ruleSet : ruleSets) {
			NodeList rules = ruleSet.getElementsByTagName("rule");
			for (int i = 0; i < rules.getLength(); i++) {
				Element rule = (Element) rules.item(i);
				String on = rule.getAttribute("event");
				if ((event == null || on.isEmpty() || on.equals(event.name())) && matches(rule, title))
					fired.add(rule);
			}
		}
		return fired;
	}

	private static boolean matches(Element rule, Title title) {
		if (!rule.hasAttribute("assetType"))
			return true;
		for (Asset asset : title.getAssets(rule.getAttribute("assetType")))
			for (Field field : asset.getFields())
				if (field.getTtvXPath().equals(rule.getAttribute("xpath"))
						&& rule.getAttribute("value").equals(field.getValue()))
					return true;
		return false;
	}

	private static List<String> values(Element rule, String name, String separator) {
		List<String> values = new ArrayList<String>();
		for (String each : rule.getAttribute(name).split(separator))
			if (!each.trim().isEmpty())
				values.add(each.trim());
		return values;
	}
}
