package com.tandbergtv.cms.title.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.search.TitleSearchResult;
import com.tandbergtv.cms.titlefilter.CriteriaMode;
import com.tandbergtv.cms.titlefilter.TitleFilter;
import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.Field;
import com.tandbergtv.metadatamanager.model.Group;
import com.tandbergtv.metadatamanager.model.SeriesInfo;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.watchpoint.pmm.title.TitleManager;
import com.tandbergtv.workflow.core.service.ServiceRegistry;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Stand-in: searches the title store. A PMM_TITLE field is the title's property of that name
 * (its getter); an ASSET field is the values of that XPath in the title's assets of the section
 * type (any asset when none is given). MASTER mode looks at titles that are not copies, SITE at
 * copies, SERIES at master titles whose root asset is a SERIES. Dates are compared as
 * "yyyy-MM-dd HH:mm:ss" text cut to the length of the value, so a day value covers that whole day.
 * Deleted titles are found only by their ids.
 */
public class TitleSearchService implements ITitleSearchService {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	@Override
	public TitleSearchResult getSearchResults(TitleFilter filter, List<String> partnerIds,
			List<? extends SearchColumn> columns) {
		List<Title> titles = find(filter.getExpression(), filter.getCriteriaMode(), partnerIds);
		int start = 0;
		int end = titles.size();
		if (filter.getPageInfo() != null) {
			start = Math.min(filter.getPageInfo().getStart(), end);
			end = Math.min(start + filter.getPageInfo().getSize(), end);
		}
		return new TitleSearchResult(rows(titles.subList(start, end), columns), end < titles.size());
	}

	@Override
	public long getTitleCount(TitleFilter filter, List<String> partnerIds) {
		return find(filter.getExpression(), filter.getCriteriaMode(), partnerIds).size();
	}

	@Override
	public TitleSearchResult getTitleSearchResults(List<Long> titleIds, List<SearchColumn> columns, CriteriaMode mode) {
		List<Title> titles = new ArrayList<Title>();
		for (Title title : find(null, mode, null, true))
			if (titleIds.contains(title.getId()))
				titles.add(title);
		return new TitleSearchResult(rows(titles, columns), false);
	}

	@Override
	public List<Long> getTitleIds(ExpList expression) {
		List<Long> ids = new ArrayList<Long>();
		for (Title title : find(expression, CriteriaMode.MASTER, null))
			ids.add(title.getId());
		return ids;
	}

	/**
	 * @return the titles of the mode and partners that match the expression and are not deleted,
	 *         by id
	 */
	private List<Title> find(ExpNode expression, CriteriaMode mode, List<String> partnerIds) {
		return find(expression, mode, partnerIds, false);
	}

	private List<Title> find(ExpNode expression, CriteriaMode mode, List<String> partnerIds, boolean withDeleted) {
		List<Title> found = new ArrayList<Title>();
		for (Title title : ((TitleManager) ServiceRegistry.getDefault().lookup(ITitleManager.class)).getTitles()) {
			boolean inMode = (mode == CriteriaMode.SITE) == title.isCopy() && (mode != CriteriaMode.SERIES
					|| Group.GroupType.SERIES.name().equals(title.getAsset().getType()));
			if (inMode && (withDeleted || Boolean.TRUE.equals(title.getIsActive()))
					&& (partnerIds == null || partnerIds.contains(String.valueOf(title.getPartnerId())))
					&& matches(title, expression))
				found.add(title);
		}
		Collections.sort(found, Comparator.comparing(Title::getId));
		return found;
	}

	private static boolean matches(Title title, ExpNode node) {
		if (node instanceof ExpList) {
			for (ExpNode item : ((ExpList) node).getItems())
				if (!matches(title, item))
					return false;
			return true;
		}
		if (node instanceof ExpValue) {
			PredicateRightValue predicate = ((ExpValue) node).getPredicate();
			for (String value : values(title, predicate.getFieldTypeLhs(), predicate.getFieldLeft(),
					predicate.getFieldLeftSectionType()))
				if (holds(value, predicate))
					return true;
			return false;
		}
		return true;
	}

	private static boolean holds(String fieldValue, PredicateRightValue predicate) {
		Object value = predicate.getValue();
		if (predicate.getOperator() == LogicalOperator.IN) {
			Collection<?> values = value instanceof Collection ? (Collection<?>) value
					: Arrays.asList(String.valueOf(value).split(","));
			for (Object each : values)
				if (String.valueOf(each).trim().equals(fieldValue))
					return true;
			return false;
		}
		String text = String.valueOf(value);
		int order;
		if ("integer".equals(predicate.getDataType()))
			order = Long.valueOf(fieldValue).compareTo(Long.valueOf(text.trim()));
		else if ("date".equals(predicate.getDataType()))
			order = fieldValue.substring(0, Math.min(text.length(), fieldValue.length())).compareTo(text);
		else
			order = fieldValue.compareTo(text);
		return predicate.getOperator() == LogicalOperator.EQUAL ? order == 0
				: predicate.getOperator() == LogicalOperator.GREATERTHANEQUAL ? order >= 0 : order <= 0;
	}

	private static List<TitleSearchResult.SearchRow> rows(List<Title> titles, List<? extends SearchColumn> columns) {
		List<TitleSearchResult.SearchRow> rows = new ArrayList<TitleSearchResult.SearchRow>();
		for (Title title : titles) {
			List<List<String>> fields = new ArrayList<List<String>>();
			for (SearchColumn column : columns)
				fields.add(values(title, column.getFieldType(), column.getName(), column.getSectionType()));
			rows.add(new TitleSearchResult.SearchRow(fields));
		}
		return rows;
	}

	/**
	 * @return the title's values of the field, as text
	 */
	private static List<String> values(Title title, FieldType type, String name, String sectionType) {
		List<String> values = new ArrayList<String>();
		if (type == FieldType.ASSET) {
			List<Asset> assets = (sectionType == null || sectionType.isEmpty()) ? title.getAsset().getAllAssets(false)
					: title.getAssets(sectionType);
			for (Asset asset : assets)
				for (Field field : asset.getFields())
					if (field.getTtvXPath().equals(name) && field.getValue() != null)
						values.add(field.getValue());
			return values;
		}
		Object property = property(title, name);
		if (property instanceof Date)
			values.add(new SimpleDateFormat(DATE_FORMAT).format((Date) property));
		else if (property != null)
			values.add(String.valueOf(property));
		return values;
	}

	private static Object property(Title title, String name) {
		String getter = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (Method method : Title.class.getMethods()) {
			if (method.getParameterCount() == 0
					&& (method.getName().equals("get" + getter) || method.getName().equals("is" + getter))) {
				try {
					return method.invoke(title);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return null;
	}

	/**
	 * A row per SEASON asset of each series title (one row without season for a series that has
	 * none); the expression is met by the series title, except that a SEASON field is the row's
	 * season's own.
	 */
	@Override
	public List<SeriesInfo> getSeriesInfos(ExpNode expression) {
		List<SeriesInfo> infos = new ArrayList<SeriesInfo>();
		for (Title series : find(null, CriteriaMode.SERIES, null)) {
			List<Asset> seasons = series.getAssets(Group.GroupType.SEASON.name());
			if (seasons.isEmpty())
				seasons = Collections.singletonList(null);
			for (Asset season : seasons)
				if (matchesSeason(series, season, expression))
					infos.add(new SeriesInfo(String.valueOf(series.getDocumentId()),
							season == null ? null : String.valueOf(season.getId())));
		}
		return infos;
	}

	private static boolean matchesSeason(Title series, Asset season, ExpNode node) {
		if (node instanceof ExpList) {
			for (ExpNode item : ((ExpList) node).getItems())
				if (!matchesSeason(series, season, item))
					return false;
			return true;
		}
		PredicateRightValue predicate = (node instanceof ExpValue) ? ((ExpValue) node).getPredicate() : null;
		if (predicate == null || predicate.getFieldTypeLhs() != FieldType.ASSET
				|| !Group.GroupType.SEASON.name().equalsIgnoreCase(predicate.getFieldLeftSectionType()))
			return matches(series, node);
		Field field = season == null ? null : season.getFirstField(predicate.getFieldLeft());
		return field != null && field.getValue() != null && holds(field.getValue(), predicate);
	}
}
