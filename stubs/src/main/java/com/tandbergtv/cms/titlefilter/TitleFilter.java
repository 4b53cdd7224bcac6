package com.tandbergtv.cms.titlefilter;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.info.PagingInfo;

/**
 * Stand-in: a title search: its expression, mode (MASTER unless set) and page (all unless set).
 */
public class TitleFilter {

	private final ExpNode expression;

	private CriteriaMode criteriaMode = CriteriaMode.MASTER;

	private PagingInfo pageInfo;

	public TitleFilter(ExpNode expression) {
		this.expression = expression;
	}

	public ExpNode getExpression() {
		return expression;
	}

	public CriteriaMode getCriteriaMode() {
		return criteriaMode;
	}

	public void setCriteriaMode(CriteriaMode criteriaMode) {
		this.criteriaMode = criteriaMode;
	}

	public PagingInfo getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(PagingInfo pageInfo) {
		this.pageInfo = pageInfo;
	}
}
