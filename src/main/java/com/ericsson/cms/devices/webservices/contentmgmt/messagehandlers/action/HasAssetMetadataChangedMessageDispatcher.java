/*
 * Reports whether the metadata of one asset of a title changed between two revisions, looking only
 * at the requested field XPaths. performOperation validates the ids and the XPath list, loads the
 * latest revision of the title, rejects deleted titles and looks up the asset in it.
 * validateAndgetVersions then fills the version1 and version2 fields, which compareTitleVersions
 * and the response read afterwards, so it must run first. TitleCompareDiff reduces the comparison
 * report to a Boolean, which is returned in the ack together with the two revisions actually
 * compared.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.devices.webservices.utils.TitleCompareDiff;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.core.TitlePersistenceException;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.entities.TitleStatus;
import com.tandbergtv.watchpoint.pmm.entities.compare.ITitleCompareReport;
import com.tandbergtv.watchpoint.pmm.title.ITitleCompareService;
import com.tandbergtv.workflow.core.service.ServiceRegistry;
import com.tandbergtv.workflow.message.IMessageKey;
import com.tandbergtv.workflow.message.IMessageUID;
import com.tandbergtv.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Asset metadata change report using fieldXPath passed in input
 */

public class HasAssetMetadataChangedMessageDispatcher extends AbstractMessageHandler {

	private static final String ASSET_ID = "assetId";
	private static final String FIELD_XPATH_LIST = "fieldXpathList";
	private static final String VERSION1 = "version1";
	private static final String VERSION2 = "version2";
	private static final String METADATA_CHANGED = "metadataChanged";
	private static final String REVISION1 = "revision1";
	private static final String REVISION2 = "revision2";
	/**
	 * These are set for each request by validateAndgetVersions. getPreviousNonDraftVersion reads
	 * latestVersionString, so it is assigned before that call.
	 */
	private String version1;
	private String version2;
	private String latestVersionString;

	private ITitleCompareService titleCompareService;

	public HasAssetMetadataChangedMessageDispatcher() {
		super();
		// The compare service is looked up once for each handler instance, from the default
		// registry.
		titleCompareService = ServiceRegistry.getDefault().lookup(ITitleCompareService.class);
	}

	/**
	 * @param message
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
		validateRequiredInputs(message);
		long titleId = Util.getLongValue(message, "titleId");
		long assetId = Util.getLongValue(message, ASSET_ID);
		List<String> fieldXPathList = HandlerUtil.getListOfStringValueTrimmed(message, FIELD_XPATH_LIST);
		Title title = getTitle(titleId);
		if (title.getStatus().equals(TitleStatus.DELETED))
			throw new MessageRuntimeException("Title [" + titleId + "] is deleted");
		HandlerUtil.getAsset(title, assetId);
		validateAndgetVersions(message, title);
		ITitleCompareReport report = titleCompareService.compareTitleVersions(titleId, version1, version2);
		TitleCompareDiff titleCompareDiff = new TitleCompareDiff(assetId, fieldXPathList);
		Boolean metadataChanged = titleCompareDiff.buildTitleDiffResult(report);

		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		WorkflowMessage resp = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
		// The resolved revisions are sent back because they may be defaults taken from the title
		// rather than the caller's input.
		resp.putValue(REVISION1, version1);
		resp.putValue(REVISION2, version2);
		resp.putValue(METADATA_CHANGED, metadataChanged);
		return resp;
	}

	/**
	 * Get latest version for the given title.
	 * 
	 * @param titleId
	 * @return : Title
	 */
	private Title getTitle(long titleId) {
		try {
			return HandlerUtil.getLatestRevisionTitle(titleId, false);
		}
		catch (TitlePersistenceException e) {
			throw new MessageRuntimeException(
					"Failed to get last latest version of title[" + titleId + "], error: " + e.getMessage(), e);
		}
	}

	/**
	 * Validate input parameters
	 * 
	 * @param message
	 */
	private void validateRequiredInputs(WorkflowMessage message) {
		validateRequired(message,
				"titleId",
				ASSET_ID);
		validateListParamRequired(message, FIELD_XPATH_LIST);
		validateIfNegative(message, "titleId", ASSET_ID);
	}

	/**
	 * Validate version numbers: has a non-draft version when no version is given,
	 * versions not negative, versions not greater than its latest version. Also get
	 * version1 and version2
	 * 
	 * @param message
	 * @param title
	 */
	private void validateAndgetVersions(WorkflowMessage message, Title title) {
		// Keys of the asset status map are revision numbers held as strings, and each must parse
		// as an int. An empty map makes Collections.max throw NoSuchElementException.
		Map<String, TitleStatus> assetRevisionStatusMap = title.getAssetStatusMap();
		List<String> versionsString = new ArrayList<String>(assetRevisionStatusMap.keySet());
		List<TitleStatus> allTitleStatus = new ArrayList<TitleStatus>(assetRevisionStatusMap.values());
		// True when any revision, the latest included, is not DRAFT.
		Boolean hasAtleastOneNonDraftVersion = false;
		for (TitleStatus titleStatus : allTitleStatus) {
			if (!titleStatus.equals(TitleStatus.DRAFT))
				hasAtleastOneNonDraftVersion = true;
		}
		List<Integer> allVersions = new ArrayList<Integer>(versionsString.size());
		for (String ver : versionsString) {
			allVersions.add(Integer.parseInt(ver));
		}
		Integer latestRevision = Collections.max(allVersions);
		latestVersionString = latestRevision.toString();
		// The branches below treat a null result as the parameter not being given.
		version1 = Util.getStringValueTrimmed(message, VERSION1);
		version2 = Util.getStringValueTrimmed(message, VERSION2);

		// validate versions...
		if (version1 == null && version2 == null && !hasAtleastOneNonDraftVersion)
			throw new MessageRuntimeException("Title does not have a committed or ready revision to compare with");
		else if (version1 != null && version2 != null) {
			version1 = validateVersion(message, VERSION1, version1, latestRevision);
			version2 = validateVersion(message, VERSION2, version2, latestRevision);
		}
		else {
			// Example with revisions {1: COMMITTED, 2: DRAFT, 3: DRAFT}, where latest is 3. With
			// neither version given, version1 becomes "3" and version2 the previous non-draft "1".
			// With only version1="2", version2 becomes "3". With only version2="2", version1
			// becomes "3". The previous non-draft version is computed in each of these branches
			// but used only when neither version is given.
			String prevNonDraftVersion = getPreviousNonDraftVersion(assetRevisionStatusMap, allVersions);
			if (version2 == null && version1 != null) {
				version1 = validateVersion(message, VERSION1, version1, latestRevision);
				version2 = latestVersionString;
			}
			else if (version1 == null && version2 != null) {
				version1 = latestVersionString;
				version2 = validateVersion(message, VERSION2, version2, latestRevision);
			}
			else {
				version2 = prevNonDraftVersion;
				version1 = latestVersionString;
			}
		}
	}

	/**
	 * Validate a version number
	 * 
	 * @param versionName
	 * @param version
	 * @param latestRevision
	 * @return version number
	 */
	private String validateVersion(WorkflowMessage message, String versionName, String version, int latestRevision) {
		// Checks the raw message parameter for a negative value, then rejects anything above the
		// latest revision. With latest 3, "5" fails and "2" passes. The string is returned
		// unchanged, not the parsed int.
		validateIfNegative(message, versionName);
		int ver = Integer.parseInt(version);
		if (ver > latestRevision)
			throw new MessageRuntimeException(
					"Version number cannot be greater than its latest revision :" + latestRevision);
		return version;
	}

	/**
	 * Get version number prior to latest version which is not in DRAFT stage
	 * 
	 * @param revisionsMap
	 * @param revisionNumbers
	 * @return
	 */
	private String getPreviousNonDraftVersion(Map<String, TitleStatus> revisionsMap, List<Integer> revisionNumbers) {
		// Falls back to the latest revision when no older revision is non-draft, so version1 and
		// version2 then both name the latest.
		String nonDraftVersion = latestVersionString;
		Integer nonDraft = null;
		// Sorts the caller's list in place, newest first, and the loop starts at index 1 to skip
		// the latest revision itself. With [1, 2, 3] and statuses COMMITTED, DRAFT, DRAFT, the
		// sorted list is [3, 2, 1] and index 2 gives 1.
		Collections.sort(revisionNumbers, Collections.reverseOrder());
		for (int i = 1; i < revisionNumbers.size(); i++) {
			if (!revisionsMap.get(revisionNumbers.get(i).toString()).equals(TitleStatus.DRAFT)) {
				nonDraft = revisionNumbers.get(i);
				break;
			}
		}
		if (nonDraft != null)
			nonDraftVersion = nonDraft.toString();
		return nonDraftVersion;
	}
}
