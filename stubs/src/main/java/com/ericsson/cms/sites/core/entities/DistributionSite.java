package com.ericsson.cms.sites.core.entities;

import java.util.List;
import java.util.Set;

/**
 * Stand-in: a site that titles are copied and distributed to. A title is targeted to it when the
 * title's content class is one of its targeting rules; its site titles are distributed after those
 * of the same master on the sites it depends on.
 */
public class DistributionSite extends Site {

	private final boolean partialOfferDistribution;

	private final String metadataFormat;

	private final List<String> fileLookupKeys;

	private final List<Long> dependsOnSiteIds;

	private final Set<Long> targetedContentClassIds;

	public DistributionSite(Long id, String name, String externalId, boolean partialOfferDistribution,
			String metadataFormat, List<String> fileLookupKeys, List<Long> dependsOnSiteIds,
			Set<Long> targetedContentClassIds) {
		super(id, name, externalId, SiteType.DISTRIBUTION);
		this.partialOfferDistribution = partialOfferDistribution;
		this.metadataFormat = metadataFormat;
		this.fileLookupKeys = fileLookupKeys;
		this.dependsOnSiteIds = dependsOnSiteIds;
		this.targetedContentClassIds = targetedContentClassIds;
	}

	public boolean isPartialOfferDistribution() {
		return partialOfferDistribution;
	}

	public String getMetadataFormat() {
		return metadataFormat;
	}

	public List<String> getFileLookupKeys() {
		return fileLookupKeys;
	}

	public List<Long> getDependsOnSiteIds() {
		return dependsOnSiteIds;
	}

	public Set<Long> getTargetedContentClassIds() {
		return targetedContentClassIds;
	}
}
