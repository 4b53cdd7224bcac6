/*
 * Seeding runs once, in the constructor, in a single transaction; get opens a short session per
 * call; export reads every title of the list before building anything, so a missing title fails
 * without writing a file, then writes one UTF-8 file and returns its path.
 */
package com.tandbergtv.cms.contentmgmt.titlelist.service;

import com.tandbergtv.cms.contentmgmt.titlelist.entities.AssetList;
import com.tandbergtv.cms.contentmgmt.titlelist.entities.AssetListAssetMap;
import com.tandbergtv.cms.contentmgmt.titlelist.entities.AssetListMetadata;
import com.tandbergtv.cms.contentmgmt.titlelist.model.DataType;
import com.tandbergtv.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.title.TitleXml;
import com.tandbergtv.watchpoint.pmm.util.XMLDocumentUtility;
import com.tandbergtv.workflow.core.service.Seed;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in: the title lists, in the H2 database of HibernateContext. The seed's titleList elements
 * (id, name) are stored at start, with their asset elements (titleId, assetId) and metadata
 * elements (name, type, the value as text).
 */
public class AssetListManager implements IAssetListManager {

	public AssetListManager(Document seed) {
		try (Session session = HibernateContext.getContext().openSession()) {
			Transaction transaction = session.beginTransaction();
			for (Element list : Seed.elements(seed, "titleList")) {
				List<AssetListAssetMap> assets = new ArrayList<AssetListAssetMap>();
				// Only direct children are read, so asset or metadata elements nested deeper are
				// ignored.
				for (Element asset : children(list, "asset"))
					assets.add(new AssetListAssetMap(Long.parseLong(asset.getAttribute("titleId")),
							Long.parseLong(asset.getAttribute("assetId"))));
				List<AssetListMetadata> metadata = new ArrayList<AssetListMetadata>();
				for (Element each : children(list, "metadata"))
					metadata.add(new AssetListMetadata(each.getAttribute("name"), DataType.valueOf(each.getAttribute("type")),
							each.getTextContent()));
				session.persist(new AssetList(Long.valueOf(list.getAttribute("id")), list.getAttribute("name"), assets,
						metadata));
			}
			transaction.commit();
		}
	}

	@Override
	public AssetList get(long id) {
		try (Session session = HibernateContext.getContext().openSession()) {
			return session.get(AssetList.class, id);
		}
	}

	/**
	 * Writes titlelist-&lt;id&gt;.xml: the list with its metadata and assets, then the document of
	 * each of its titles (TitleXml).
	 * 
	 * @throws AssetListExporterException when the list, the folder or a title of the list does
	 *             not exist, or the file cannot be written
	 */
	@Override
	public String export(long titleListId, String dirPath) throws AssetListExporterException {
		AssetList assetList = get(titleListId);
		if (assetList == null)
			throw new AssetListExporterException("Title list " + titleListId + " does not exist");
		File folder = new File(dirPath);
		if (!folder.isDirectory())
			throw new AssetListExporterException("The folder " + dirPath + " does not exist");
		// Keyed by title id, so a title listed with several assets is written once, in first-seen
		// order.
		Map<Long, Title> titles = new LinkedHashMap<Long, Title>();
		for (AssetListAssetMap asset : assetList.getAssetsMap()) {
			Title title = asset.getTitle();
			if (title == null)
				throw new AssetListExporterException("Title " + asset.getTitleId() + " of title list " + titleListId
						+ " does not exist");
			titles.put(title.getId(), title);
		}
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = document.createElement("titleList");
			root.setAttribute("id", String.valueOf(assetList.getId()));
			root.setAttribute("name", assetList.getName());
			document.appendChild(root);
			for (AssetListMetadata metadata : assetList.getMetadata()) {
				Element element = document.createElement("metadata");
				element.setAttribute("name", metadata.getName());
				element.setAttribute("type", metadata.getDataType().name());
				element.setTextContent(metadata.getValue());
				root.appendChild(element);
			}
			for (AssetListAssetMap asset : assetList.getAssetsMap()) {
				Element element = document.createElement("asset");
				element.setAttribute("id", String.valueOf(asset.getAssetId()));
				element.setAttribute("titleId", String.valueOf(asset.getTitleId()));
				root.appendChild(element);
			}
			for (Title title : titles.values())
				root.appendChild(document.importNode(TitleXml.write(title).getDocumentElement(), true));
			File file = new File(folder, "titlelist-" + titleListId + ".xml");
			Files.write(file.toPath(), XMLDocumentUtility.convertToString(document).getBytes(StandardCharsets.UTF_8));
			return file.getPath();
		} catch (Exception e) {
			throw new AssetListExporterException("Failed to write title list " + titleListId + ": " + e.getMessage(), e);
		}
	}

	private static List<Element> children(Element parent, String tagName) {
		List<Element> children = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if (node instanceof Element && tagName.equals(node.getNodeName()))
				children.add((Element) node);
		return children;
	}
}
