/*
 * Four mutable string ids, each null until set; nothing here checks or links them.
 */
package com.mediakind.neptune.common.http;

/**
 * Stand-in: the title and work order that the current thread works for, carried into log lines.
 */
public class TitleWorkOrderContext {

	private String titleId;

	private String workOrderId;

	private String parentWorkOrderId;

	private String providerId;

	public String getTitleId() {
		return titleId;
	}

	public void setTitleId(String titleId) {
		this.titleId = titleId;
	}

	public String getWorkOrderId() {
		return workOrderId;
	}

	public void setWorkOrderId(String workOrderId) {
		this.workOrderId = workOrderId;
	}

	public String getParentWorkOrderId() {
		return parentWorkOrderId;
	}

	public void setParentWorkOrderId(String parentWorkOrderId) {
		this.parentWorkOrderId = parentWorkOrderId;
	}

	public String getProviderId() {
		return providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}
}
