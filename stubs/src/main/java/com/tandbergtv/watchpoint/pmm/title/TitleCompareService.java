package com.tandbergtv.watchpoint.pmm.title;

import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.Field;
import com.tandbergtv.metadatamanager.model.IField;
import com.tandbergtv.metadatamanager.model.compare.IAssetDifference;
import com.tandbergtv.metadatamanager.model.compare.IFieldDifference;
import com.tandbergtv.watchpoint.pmm.entities.compare.AssetCompareReport;
import com.tandbergtv.watchpoint.pmm.entities.compare.ITitleCompareReport;
import com.tandbergtv.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Stand-in: compares the asset trees of two revisions of a title kept by the title store. Assets
 * are matched by id and fields by XPath; a difference holds the assets that changed, with their
 * changed fields and the differences of their children.
 */
public class TitleCompareService implements ITitleCompareService {

	@Override
	public ITitleCompareReport compareTitleVersions(long titleId, String version1, String version2) {
		TitleManager manager = (TitleManager) ServiceRegistry.getDefault().lookup(ITitleManager.class);
		final AssetDifference difference = compare(manager.getRevision(titleId, version1).getAsset(),
				manager.getRevision(titleId, version2).getAsset());
		return new ITitleCompareReport() {
			@Override
			public boolean isDifferent() {
				return difference.isDifferent();
			}

			@Override
			public AssetCompareReport getAssetCompareReport() {
				return new AssetCompareReport(difference);
			}
		};
	}

	private static AssetDifference compare(Asset asset1, Asset asset2) {
		AssetDifference difference = new AssetDifference(asset1, asset2);
		Set<String> xpaths = new LinkedHashSet<String>();
		for (Asset each : new Asset[] { asset1, asset2 })
			if (each != null)
				for (Field field : each.getFields())
					xpaths.add(field.getTtvXPath());
		for (String xpath : xpaths) {
			Field field1 = asset1 == null ? null : asset1.getFirstField(xpath);
			Field field2 = asset2 == null ? null : asset2.getFirstField(xpath);
			if (field1 == null || field2 == null || !Objects.equals(field1.getValue(), field2.getValue()))
				difference.fields.add(new FieldDifference(field1, field2));
		}
		List<Asset> children = new ArrayList<Asset>();
		for (Asset each : new Asset[] { asset1, asset2 })
			if (each != null)
				children.addAll(each.getChildren());
		Set<Long> seen = new LinkedHashSet<Long>();
		for (Asset child : children) {
			if (seen.add(child.getId())) {
				AssetDifference childDifference = compare(asset1 == null ? null : child(asset1, child.getId()),
						asset2 == null ? null : child(asset2, child.getId()));
				if (childDifference.isDifferent())
					difference.children.add(childDifference);
			}
		}
		return difference;
	}

	private static Asset child(Asset parent, long id) {
		for (Asset child : parent.getChildren())
			if (child.getId() == id)
				return child;
		return null;
	}

	private static class AssetDifference implements IAssetDifference {

		private final Asset asset1;

		private final Asset asset2;

		private final List<IFieldDifference> fields = new ArrayList<IFieldDifference>();

		private final List<IAssetDifference> children = new ArrayList<IAssetDifference>();

		AssetDifference(Asset asset1, Asset asset2) {
			this.asset1 = asset1;
			this.asset2 = asset2;
		}

		boolean isDifferent() {
			return asset1 == null || asset2 == null || hasFieldDifferences() || hasChildAssetDifferences();
		}

		@Override
		public boolean isAsset1Defined() {
			return asset1 != null;
		}

		@Override
		public boolean isAsset2Defined() {
			return asset2 != null;
		}

		@Override
		public Asset getAsset1() {
			return asset1;
		}

		@Override
		public Asset getAsset2() {
			return asset2;
		}

		@Override
		public boolean hasFieldDifferences() {
			return !fields.isEmpty();
		}

		@Override
		public Iterable<IFieldDifference> getFieldDifferences() {
			return fields;
		}

		@Override
		public boolean hasChildAssetDifferences() {
			return !children.isEmpty();
		}

		@Override
		public Iterable<IAssetDifference> getChildAssetDifferences() {
			return children;
		}
	}

	private static class FieldDifference implements IFieldDifference {

		private final IField field1;

		private final IField field2;

		FieldDifference(IField field1, IField field2) {
			this.field1 = field1;
			this.field2 = field2;
		}

		@Override
		public boolean isField1Defined() {
			return field1 != null;
		}

		@Override
		public boolean isField2Defined() {
			return field2 != null;
		}

		@Override
		public IField getField1() {
			return field1;
		}

		@Override
		public IField getField2() {
			return field2;
		}
	}
}
