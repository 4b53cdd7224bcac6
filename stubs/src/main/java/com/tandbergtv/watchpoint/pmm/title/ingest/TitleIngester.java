package com.tandbergtv.watchpoint.pmm.title.ingest;

import com.tandbergtv.content.contentclass.service.ContentClassPersistenceException;
import com.tandbergtv.content.contentclass.service.IContentClassService;
import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.FieldName;
import com.tandbergtv.metadatamanager.model.File;
import com.tandbergtv.watchpoint.pmm.core.TitleValidationException;
import com.tandbergtv.watchpoint.pmm.core.TitleValidationMessage;
import com.tandbergtv.watchpoint.pmm.entities.ISavedTitle;
import com.tandbergtv.watchpoint.pmm.entities.ITitleActionSource;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.partner.IPartnerManagement;
import com.tandbergtv.watchpoint.pmm.partner.Partner;
import com.tandbergtv.watchpoint.pmm.partner.PartnerManagement;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.watchpoint.pmm.title.TitleManager;
import com.tandbergtv.watchpoint.pmm.title.TitleXml;
import com.tandbergtv.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Stand-in: ingests titles from metadata files in the title XML form (TitleXml) and from package
 * folders of content files. A file element of the metadata names the content file its asset
 * expects; a package ingest registers each expected file found in the folder (its URL and size)
 * and reports the folder's other files as unmapped. Each ingest gets a new planner id.
 */
public class TitleIngester implements ITitleIngester {

	private final AtomicLong plannerIds = new AtomicLong();

	private final List<Long> ingestedEvents = new CopyOnWriteArrayList<Long>();

	@Override
	public TitleIngestResult createTitleForMetadata(String metadataPath, String providerId, String contentClassName,
			ITitleActionSource source) throws TitleIngestException {
		Map<String, FileMapResult> mappings = new LinkedHashMap<String, FileMapResult>();
		Title title = newTitle(metadataPath, providerId, contentClassName, mappings);
		return result(save(title, source), mappings);
	}

	@Override
	public TitleIngestResult createTitleForPackage(String metadataPath, String assetFolderPath, String providerId,
			String contentClassName, ITitleActionSource source) throws TitleIngestException {
		Map<String, FileMapResult> mappings = new LinkedHashMap<String, FileMapResult>();
		Title title = newTitle(metadataPath, providerId, contentClassName, mappings);
		mapPackage(title, assetFolderPath, mappings, null);
		return result(save(title, source), mappings);
	}

	@Override
	public TitleIngestResult updateTitleForMetadata(String metadataPath, long titleId, ITitleActionSource source)
			throws TitleIngestException {
		Map<String, FileMapResult> mappings = new LinkedHashMap<String, FileMapResult>();
		Title title = update(metadataPath, titleId, mappings);
		return result(save(title, source), mappings);
	}

	@Override
	public TitleIngestResult updateTitleForPackage(String metadataPath, String assetFolderPath, long titleId,
			ITitleActionSource source) throws TitleIngestException {
		Map<String, FileMapResult> mappings = new LinkedHashMap<String, FileMapResult>();
		Title title = update(metadataPath, titleId, mappings);
		mapPackage(title, assetFolderPath, mappings, null);
		return result(save(title, source), mappings);
	}

	/**
	 * Registers the content file to the title's file that expects a file of that name.
	 */
	@Override
	public TitleIngestResult updateTitleForContent(String assetPath, long titleId, ITitleActionSource source)
			throws TitleIngestException {
		Title title = getTitle(titleId);
		java.io.File content = existingFile(assetPath);
		for (File file : title.getAllFiles()) {
			if (!file.isMetadata() && content.getName().equals(file.getName())) {
				register(file, content);
				return result(save(title, source), mapping(content, file));
			}
		}
		throw new TitleIngestException("No asset of title " + titleId + " expects the content file " + content.getName());
	}

	/**
	 * Registers the content file to the asset, to its file of that name or to a new one; with
	 * registerPathOnly, only the path is recorded and the file need not exist yet.
	 */
	@Override
	public TitleIngestResult updateTitleForContent(String assetPath, long titleId, long assetId,
			ITitleActionSource source, boolean registerPathOnly) throws TitleIngestException {
		Title title = getTitle(titleId);
		Asset asset = title.getAsset(assetId);
		if (asset == null || asset instanceof File)
			throw new TitleIngestException("Title " + titleId + " has no asset " + assetId);
		java.io.File content = registerPathOnly ? new java.io.File(assetPath).getAbsoluteFile() : existingFile(assetPath);
		File file = null;
		for (File each : asset.getDirectDescendantFiles())
			if (content.getName().equals(each.getName()))
				file = each;
		if (file == null) {
			file = new File();
			file.setFieldValue(FieldName.FILE_NAME.toString(), content.getName());
			asset.addChild(file);
		}
		if (registerPathOnly)
			file.setFieldValue(FieldName.FILE_URL.toString(), content.getPath());
		else
			register(file, content);
		return result(save(title, source), mapping(content, file));
	}

	/**
	 * @return the assets of the title that have a registered content file
	 */
	@Override
	public List<Asset> getContentAssets(Long titleId) throws TitleIngestException {
		List<Asset> assets = new ArrayList<Asset>();
		for (File file : getTitle(titleId).getAllFiles())
			if (!file.isMetadata() && file.getURL() != null && !assets.contains(file.getParent()))
				assets.add(file.getParent());
		return assets;
	}

	/**
	 * @return the root assets of the titles ingested from a document of the same externalId
	 */
	@Override
	public ContentMapping getMappingForMetadata(String metadataPath) throws TitleIngestException {
		String externalId = readTitle(metadataPath).getExternalId();
		List<TitleAsset> matches = new ArrayList<TitleAsset>();
		for (Title title : titleManager().getTitles())
			if (!externalId.isEmpty() && externalId.equals(title.getExternalId()))
				matches.add(new TitleAsset(title.getId(), title.getAsset().getId()));
		return new ContentMapping(matches);
	}

	/**
	 * @return the first title document of the folder, by name, or null
	 */
	@Override
	public String getMetadataPathForPackage(String packageFolderPath) throws TitleIngestException {
		for (java.io.File each : listFolder(packageFolderPath)) {
			if (each.getName().endsWith(".xml")) {
				try {
					if ("title".equals(parse(each).getDocumentElement().getNodeName()))
						return each.getPath();
				} catch (TitleIngestException e) {
					// not a title document
				}
			}
		}
		return null;
	}

	/**
	 * @return the names of the asset's expected content files that are not registered yet
	 */
	@Override
	public TitleAssetMapping getUnmappedContentForTitleAsset(Long titleId, Long assetId) throws TitleIngestException {
		Asset asset = getTitle(titleId).getAsset(assetId);
		if (asset == null)
			throw new TitleIngestException("Title " + titleId + " has no asset " + assetId);
		List<String> names = new ArrayList<String>();
		for (File file : asset.getDirectDescendantFiles())
			if (!file.isMetadata() && file.getURL() == null)
				names.add(file.getName());
		return new TitleAssetMapping(names);
	}

	/**
	 * @return where the provider's content file goes when no title expects it (the folder
	 *         unmapped/providerId beside it), or null when the file or the provider is unknown
	 */
	@Override
	public String generateUnmappedContentPath(String contentFilePath, String providerId) {
		java.io.File content = new java.io.File(contentFilePath).getAbsoluteFile();
		if (!content.isFile() || partners().findByProviderId(providerId) == null)
			return null;
		return new java.io.File(content.getParentFile(), "unmapped/" + providerId + "/" + content.getName()).getPath();
	}

	/**
	 * A package ingest where every expected content file must be in the folder, unless it is
	 * named in assetsNotInPackage.
	 */
	@Override
	public ISavedTitle ingestPackage(String metadataFilePath, String packageFolderPath, List<String> assetsNotInPackage,
			String providerId, String contentClassName, ITitleActionSource source) throws TitleIngestException {
		Map<String, FileMapResult> mappings = new LinkedHashMap<String, FileMapResult>();
		Title title = newTitle(metadataFilePath, providerId, contentClassName, mappings);
		mapPackage(title, packageFolderPath, mappings, assetsNotInPackage);
		return save(title, source);
	}

	@Override
	public void sendIngestedEvent(Long titleId) throws TitleIngestException {
		getTitle(titleId);
		ingestedEvents.add(titleId);
	}

	@Override
	public List<TitleValidationMessage> validate(Title title) {
		return titleManager().validate(title);
	}

	private Title newTitle(String metadataPath, String providerId, String contentClassName,
			Map<String, FileMapResult> mappings) throws TitleIngestException {
		Partner partner = partners().findByProviderId(providerId);
		if (partner == null)
			throw new TitleIngestException("Unknown provider " + providerId);
		Title title = readTitle(metadataPath);
		title.setPartnerId(partner.getId());
		if (contentClassName != null) {
			try {
				title.setContentClassId(ServiceRegistry.getDefault().lookup(IContentClassService.class)
						.getContentClassIdByName(contentClassName));
			} catch (ContentClassPersistenceException e) {
				throw new TitleIngestException(e.getMessage(), e);
			}
		}
		registerMetadata(title, metadataPath, mappings);
		return title;
	}

	/**
	 * The new metadata replaces the fields of the title's assets; assets are matched by type and
	 * order, files by name, and registered files are kept.
	 */
	private Title update(String metadataPath, long titleId, Map<String, FileMapResult> mappings)
			throws TitleIngestException {
		Title title = getTitle(titleId);
		merge(title.getAsset(), readTitle(metadataPath).getAsset());
		registerMetadata(title, metadataPath, mappings);
		return title;
	}

	private static void merge(Asset current, Asset incoming) {
		current.getFields().clear();
		current.getFields().addAll(incoming.getFields());
		List<Asset> unmatched = new ArrayList<Asset>(current.getChildren());
		for (Asset child : incoming.getChildren()) {
			Asset match = null;
			for (Asset each : unmatched)
				if (match == null && each.getType().equals(child.getType()) && (!(child instanceof File)
						|| ((File) child).getName().equals(((File) each).getName())))
					match = each;
			if (match == null) {
				current.addChild(child);
			} else {
				unmatched.remove(match);
				if (!(child instanceof File))
					merge(match, child);
			}
		}
		for (Asset gone : unmatched)
			if (!(gone instanceof File && ((File) gone).isMetadata()))
				current.removeChild(gone);
	}

	private void registerMetadata(Title title, String metadataPath, Map<String, FileMapResult> mappings) {
		java.io.File metadata = new java.io.File(metadataPath).getAbsoluteFile();
		Asset root = title.getAsset();
		File file = null;
		for (File each : root.getDirectDescendantFiles())
			if (each.isMetadata())
				file = each;
		if (file == null) {
			file = new File();
			file.setFieldValue(FieldName.TYPE.toString(), File.METADATA_TYPE);
			root.addChild(file);
		}
		file.setFieldValue(FieldName.FILE_NAME.toString(), metadata.getName());
		register(file, metadata);
		mappings.put(metadata.getPath(), new FileMapResult(metadata.getPath(), true, root, file));
	}

	/**
	 * Registers the expected files found in the folder and reports the folder's other files as
	 * unmapped. With required names, an expected file missing from the folder is an error unless
	 * it is named there.
	 */
	private void mapPackage(Title title, String folderPath, Map<String, FileMapResult> mappings,
			List<String> notInPackage) throws TitleIngestException {
		List<java.io.File> files = listFolder(folderPath);
		for (File file : title.getAllFiles()) {
			if (file.isMetadata())
				continue;
			java.io.File content = new java.io.File(folderPath, file.getName()).getAbsoluteFile();
			if (content.isFile()) {
				register(file, content);
				mappings.put(content.getPath(), new FileMapResult(content.getPath(), false, file.getParent(), file));
			} else if (notInPackage != null && !notInPackage.contains(file.getName())) {
				throw new TitleIngestException("The content file " + file.getName() + " is not in the package " + folderPath);
			}
		}
		for (java.io.File each : files)
			if (!mappings.containsKey(each.getPath()))
				mappings.put(each.getPath(), new FileMapResult(each.getPath(), false, null, null));
	}

	private static void register(File file, java.io.File content) {
		file.setFieldValue(FieldName.FILE_URL.toString(), content.getPath());
		file.setFieldValue(FieldName.FILE_SIZE.toString(), String.valueOf(content.length()));
	}

	private static Map<String, FileMapResult> mapping(java.io.File content, File file) {
		return Collections.singletonMap(content.getPath(), new FileMapResult(content.getPath(), false, file.getParent(), file));
	}

	private TitleIngestResult result(ISavedTitle savedTitle, Map<String, FileMapResult> mappings) {
		return new TitleIngestResult(savedTitle, plannerIds.incrementAndGet(), mappings);
	}

	private ISavedTitle save(Title title, ITitleActionSource source) throws TitleIngestException {
		try {
			return titleManager().save(title, source);
		} catch (TitleValidationException e) {
			List<String> messages = new ArrayList<String>();
			for (TitleValidationMessage message : e.getMessages())
				messages.add(message.getMessage());
			throw new TitleIngestException(e.getMessage() + ": " + messages, e);
		}
	}

	private Title getTitle(long titleId) throws TitleIngestException {
		Title title = titleManager().get(titleId, false);
		if (title == null)
			throw new TitleIngestException("Title " + titleId + " does not exist");
		return title;
	}

	private static Title readTitle(String metadataPath) throws TitleIngestException {
		try {
			return TitleXml.read(parse(existingFile(metadataPath)));
		} catch (IllegalArgumentException e) {
			throw new TitleIngestException(metadataPath + ": " + e.getMessage(), e);
		}
	}

	private static Document parse(java.io.File file) throws TitleIngestException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch (Exception e) {
			throw new TitleIngestException("Failed to read " + file + ": " + e.getMessage(), e);
		}
	}

	private static java.io.File existingFile(String path) throws TitleIngestException {
		java.io.File file = new java.io.File(path).getAbsoluteFile();
		if (!file.isFile())
			throw new TitleIngestException("The file " + path + " does not exist");
		return file;
	}

	private static List<java.io.File> listFolder(String folderPath) throws TitleIngestException {
		java.io.File[] files = new java.io.File(folderPath).getAbsoluteFile().listFiles(java.io.File::isFile);
		if (files == null)
			throw new TitleIngestException("The folder " + folderPath + " does not exist");
		Arrays.sort(files);
		return Arrays.asList(files);
	}

	private static TitleManager titleManager() {
		return (TitleManager) ServiceRegistry.getDefault().lookup(ITitleManager.class);
	}

	private static PartnerManagement partners() {
		return (PartnerManagement) ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
	}
}
