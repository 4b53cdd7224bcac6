/*
 * Exports a site's titles, filtered by distribution status, to a file and reports the file path.
 * performOperation requires SiteID and builds a status list from six optional boolean flags in the
 * request. It rejects a request that sets none of the flags. It then calls the export manager
 * either with a FilePath given by the caller or without one, in which case the path the manager
 * returns is used. That path goes back in the ack under OutputFilePath.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.sitemgmt.Constants;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.export.ISiteExportManager;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.neptune.util.InjectionUtil;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Exports the site titles of a site.
 * 
 */
public class ExportSiteTitlesMessageDispatcher extends SiteManagementMessageHandler {

	/**
	 * Request flag names; each flag that reads true adds its matching DistributionStatus, in the
	 * order checked below.
	 */
	private static final String INCLUDE_TARGETED = "IncludeTargeted";
	private static final String INCLUDE_READY_FOR_DIST = "IncludeReadyForDistribution";
	private static final String INCLUDE_IN_PROGRESS = "IncludeInProgress";
	private static final String INCLUDE_DISTRIBUTED = "IncludeDistributed";
	private static final String INCLUDE_FAILED = "IncludeFailed";
	private static final String INCLUDE_WAIT_FOR_DEPENDENCY = "IncludeWaitForDependency";
	/**
	 * FilePath is an optional input; OutputFilePath is the response key, filled with either the
	 * requested path or the one the export manager returns.
	 */
	private static final String FILEPATH = "FilePath";
	private static final String OUTPUT_FILEPATH = "OutputFilePath";

	private static Logger logger = new TitleWoContextLogger(Logger.getLogger(ExportSiteTitlesMessageDispatcher.class));

	public ExportSiteTitlesMessageDispatcher() {
		setLogger(logger);
	}

	@Override
	protected void performOperation(WorkflowMessage requestMessage, WorkflowMessage responseMessage) throws Exception {
		validateRequired(requestMessage, Constants.SITE_ID);
		Long siteId = Util.getLongValue(requestMessage, Constants.SITE_ID);
		List<DistributionStatus> exportDSStatuses = new ArrayList<DistributionStatus>();

		// For example, IncludeTargeted=true and IncludeFailed=true give the list [TARGETED,
		// FAILED].
		if (HandlerUtil.getBooleanValue(requestMessage, INCLUDE_TARGETED)) {
			exportDSStatuses.add(DistributionStatus.TARGETED);
		}

		if (HandlerUtil.getBooleanValue(requestMessage, INCLUDE_READY_FOR_DIST)) {
			exportDSStatuses.add(DistributionStatus.READY_FOR_DISTRIBUTION);
		}

		if (HandlerUtil.getBooleanValue(requestMessage, INCLUDE_IN_PROGRESS)) {
			exportDSStatuses.add(DistributionStatus.IN_PROGRESS);
		}

		if (HandlerUtil.getBooleanValue(requestMessage, INCLUDE_DISTRIBUTED)) {
			exportDSStatuses.add(DistributionStatus.DISTRIBUTED);
		}

		if (HandlerUtil.getBooleanValue(requestMessage, INCLUDE_FAILED)) {
			exportDSStatuses.add(DistributionStatus.FAILED);
		}

		if (HandlerUtil.getBooleanValue(requestMessage, INCLUDE_WAIT_FOR_DEPENDENCY)) {
			exportDSStatuses.add(DistributionStatus.WAITING_FOR_DEPENDENCY);
		}

		// Checked before the export manager is looked up, so an empty selection fails without
		// touching the export service.
		if (exportDSStatuses.isEmpty()) {
			throw new MessageRuntimeException("At least one status must be included in the exportation.");
		}

		// A trimmed value; when it is null, the two-argument overload is chosen and its returned
		// path is reported instead.
		String filePath = Util.getStringValueTrimmed(requestMessage, FILEPATH);		

		try {
			ISiteExportManager siteExportManager = InjectionUtil.injectInstance("cms/SiteExportManager/local",
					ISiteExportManager.class);

			if (filePath != null) {
				siteExportManager.exportTitles(siteId.intValue(), exportDSStatuses, filePath);
			} else {
				filePath = siteExportManager.exportTitles(siteId.intValue(), exportDSStatuses);
			}
		} catch(Exception e) {
			String msg = "Failed to export site titles, error: " + e.getMessage();
			throw new MessageRuntimeException(msg, e);
		}

		responseMessage.setType(WorkflowMessage.MessageType.ack);
		responseMessage.putValue(OUTPUT_FILEPATH, filePath);
	}
}
