package com.tandbergtv.watchpoint.pmm.entities;

import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.File;
import com.tandbergtv.metadatamanager.model.Group;
import com.tandbergtv.metadatamanager.model.Item;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in: a title of the platform, with its root asset.
 */
public class Title {

	private Long id;

	private Boolean isActive = Boolean.TRUE;

	private Long contentClassId;

	private Long partnerId;

	private String externalId;

	private TitleStatus status = TitleStatus.DRAFT;

	private Long masterTitleId;

	private Date createDate;

	private Long documentId;

	private Date lastModifiedTime;

	private Asset asset;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Boolean getIsActive() {
		return isActive;
	}

	public void setIsActive(Boolean isActive) {
		this.isActive = isActive;
	}

	public Long getContentClassId() {
		return contentClassId;
	}

	public void setContentClassId(Long contentClassId) {
		this.contentClassId = contentClassId;
	}

	public Long getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(Long partnerId) {
		this.partnerId = partnerId;
	}

	/**
	 * @return the id that the provider gives the title in its metadata file
	 */
	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public TitleStatus getStatus() {
		return status;
	}

	public void setStatus(TitleStatus status) {
		this.status = status;
	}

	/**
	 * @return the id of the master title that this site title is a copy of, or null
	 */
	public Long getMasterTitleId() {
		return masterTitleId;
	}

	public void setMasterTitleId(Long masterTitleId) {
		this.masterTitleId = masterTitleId;
	}

	public boolean isCopy() {
		return masterTitleId != null;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	/**
	 * @return the id of the title's metadata document, given at its first save
	 */
	public Long getDocumentId() {
		return documentId;
	}

	public void setDocumentId(Long documentId) {
		this.documentId = documentId;
	}

	public Date getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(Date lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public Asset getAsset() {
		return asset;
	}

	public void setAsset(Asset asset) {
		this.asset = asset;
	}

	/**
	 * @return the asset of the title with the id, or null
	 */
	public Asset getAsset(long assetId) {
		if (asset == null)
			return null;
		for (Asset each : asset.getAllAssets(false))
			if (each.getId() == assetId)
				return each;
		return null;
	}

	/**
	 * @return the file of the title with the id, or null
	 */
	public File getFile(long fileId) {
		Asset found = getAsset(fileId);
		return (found instanceof File) ? (File) found : null;
	}

	/**
	 * @return the assets of the title of the type, depth first
	 */
	public List<Asset> getAssets(String assetType) {
		return asset == null ? new ArrayList<Asset>() : asset.getAllAssetsOfType(assetType);
	}

	/**
	 * @return a copy of the list of the title's files
	 */
	public List<File> getAllFiles() {
		List<File> files = new ArrayList<File>();
		for (Asset each : getAssets(Item.ItemType.FILE.name()))
			files.add((File) each);
		return files;
	}

	/**
	 * Removes the asset, with its descendants, from the title.
	 */
	public void removeAsset(Asset removed) {
		if (removed.getParent() != null)
			removed.getParent().removeChild(removed);
	}

	/** XPath of the custom field holding a file's lookup key. */
	private static final String LOOKUP_KEY_XPATH = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value";

	/**
	 * Sets the lookup key of the title's file.
	 */
	public void updateFileLookupKey(File file, String lookupKey) {
		file.setFieldValue(LOOKUP_KEY_XPATH, lookupKey);
	}

	/**
	 * @return the id of the master title that this site title is a copy of, or null
	 */
	public Long getOriginalId() {
		return masterTitleId;
	}

	private String version;

	private Map<String, TitleStatus> assetStatusMap = new LinkedHashMap<String, TitleStatus>();

	private Long seriesTitleId;

	private Long seasonId;

	/**
	 * @return the number of the title's revision, given at each save
	 */
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @return the status of each revision of the title, by revision number
	 */
	public Map<String, TitleStatus> getAssetStatusMap() {
		return assetStatusMap;
	}

	public void setAssetStatusMap(Map<String, TitleStatus> assetStatusMap) {
		this.assetStatusMap = assetStatusMap;
	}

	/**
	 * @return the id of the series title that the title belongs to: the series it is associated
	 *         with, or its own id when it is a series title
	 */
	public Long getSeriesTitleId() {
		if (seriesTitleId == null && asset != null && Group.GroupType.SERIES.name().equals(asset.getType()))
			return id;
		return seriesTitleId;
	}

	public void setSeriesTitleId(Long seriesTitleId) {
		this.seriesTitleId = seriesTitleId;
	}

	/**
	 * @return the id of the season asset of its series that the title is associated with, or null
	 */
	public Long getSeasonId() {
		return seasonId;
	}

	public void setSeasonId(Long seasonId) {
		this.seasonId = seasonId;
	}

	/**
	 * @return the names of the content files that the title's assets expect and that are not
	 *         registered yet, comma-separated, or null when there are none
	 */
	public String getMissingContent() {
		StringBuilder names = new StringBuilder();
		for (File file : getAllFiles())
			if (!file.isMetadata() && file.getURL() == null)
				names.append(names.length() > 0 ? "," : "").append(file.getName());
		return names.length() > 0 ? names.toString() : null;
	}

	private String processingStatus;

	/**
	 * @return the status of the latest progress reported for the title, or null
	 */
	public String getProcessingStatus() {
		return processingStatus;
	}

	public void setProcessingStatus(String processingStatus) {
		this.processingStatus = processingStatus;
	}

	private String distributionStatus;

	private Date distributionDate;

	private Date retirementDate;

	/**
	 * @return for a site title, the name of its distribution status; for a master title, that of
	 *         its site title whose status changed last; null before there is one
	 */
	public String getDistributionStatus() {
		return distributionStatus;
	}

	public void setDistributionStatus(String distributionStatus) {
		this.distributionStatus = distributionStatus;
	}

	/**
	 * @return for a site title, when it last became DISTRIBUTED; for a master title, that of its
	 *         site title whose status changed last; or null
	 */
	public Date getDistributionDate() {
		return distributionDate;
	}

	public void setDistributionDate(Date distributionDate) {
		this.distributionDate = distributionDate;
	}

	/**
	 * @return when the title was retired, or null
	 */
	public Date getRetirementDate() {
		return retirementDate;
	}

	public void setRetirementDate(Date retirementDate) {
		this.retirementDate = retirementDate;
	}
}
