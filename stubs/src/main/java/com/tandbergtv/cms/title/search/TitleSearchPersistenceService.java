package com.tandbergtv.cms.title.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.tandbergtv.cms.title.search.entities.TitleSearch;
import com.tandbergtv.cms.title.search.entities.TitleSearchResultColumn;
import com.tandbergtv.cms.titlefilter.CriteriaMode;
import com.tandbergtv.cms.titlefilter.TitleFilter;
import com.tandbergtv.workflow.core.service.Seed;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in: the saved searches of the seed file: titleSearch elements (id, userName, mode) with
 * criterion elements (fieldType, field, section, operator, dataType, value) that must all hold,
 * and column elements (name) in display order.
 */
public class TitleSearchPersistenceService implements ITitleSearchPersistenceService {

	private final Map<Integer, Element> searches = new HashMap<Integer, Element>();

	public TitleSearchPersistenceService(Document seed) {
		for (Element each : Seed.elements(seed, "titleSearch"))
			searches.put(Integer.valueOf(each.getAttribute("id")), each);
	}

	/**
	 * @throws IllegalArgumentException when no saved search has the id
	 */
	@Override
	public TitleSearch getTitleSearch(Integer searchId) {
		Element element = searches.get(searchId);
		if (element == null)
			throw new IllegalArgumentException("No saved search has the id " + searchId);
		ExpList expression = new ExpList();
		NodeList criteria = element.getElementsByTagName("criterion");
		for (int i = 0; i < criteria.getLength(); i++) {
			Element criterion = (Element) criteria.item(i);
			PredicateRightValue predicate = new PredicateRightValue();
			predicate.setFieldTypeLhs(FieldType.valueOf(criterion.getAttribute("fieldType")));
			predicate.setFieldLeft(criterion.getAttribute("field"));
			predicate.setFieldLeftSectionType(criterion.getAttribute("section"));
			predicate.setOperator(LogicalOperator.valueOf(criterion.getAttribute("operator")));
			predicate.setDataType(criterion.getAttribute("dataType"));
			predicate.setValue(criterion.getAttribute("value"));
			expression.addItem(new ExpValue(predicate));
		}
		TitleFilter filter = new TitleFilter(expression);
		filter.setCriteriaMode(CriteriaMode.valueOf(element.getAttribute("mode")));
		TitleSearch search = new TitleSearch(element.getAttribute("userName"), filter);
		NodeList columns = element.getElementsByTagName("column");
		for (int i = 0; i < columns.getLength(); i++)
			search.getDisplayCols().add(new TitleSearchResultColumn((long) i,
					((Element) columns.item(i)).getAttribute("name"), i, search));
		return search;
	}
}
