package com.tandbergtv.watchpoint.pmm.title;

import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.Field;
import com.tandbergtv.metadatamanager.model.FieldName;
import com.tandbergtv.metadatamanager.model.File;
import com.tandbergtv.metadatamanager.model.Group;
import com.tandbergtv.metadatamanager.model.Item;
import com.tandbergtv.watchpoint.pmm.entities.Title;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in: the one plain XML form of a title: a title element (externalId) holding its root asset;
 * an asset element (type, id once saved) holds field elements (xpath, text value), file
 * elements (name, id once saved, and fields) and child assets. A field may repeat. Group types make groups; other
 * types make items.
 */
public final class TitleXml {

	private TitleXml() {
	}

	/**
	 * @return a new, unsaved title read from the document
	 * @throws IllegalArgumentException when the document is not a title
	 */
	public static Title read(Document document) {
		Element root = document.getDocumentElement();
		Element rootAsset = firstChild(root, "asset");
		if (!"title".equals(root.getNodeName()) || rootAsset == null)
			throw new IllegalArgumentException("Not a title document: a title element with an asset is expected");
		Title title = new Title();
		title.setExternalId(root.getAttribute("externalId"));
		title.setAsset(readAsset(rootAsset));
		return title;
	}

	private static Asset readAsset(Element element) {
		Asset asset;
		if ("file".equals(element.getNodeName())) {
			asset = new File();
			asset.setFieldValue(FieldName.FILE_NAME.toString(), element.getAttribute("name"));
		} else {
			String type = element.getAttribute("type").toUpperCase();
			asset = isGroupType(type) ? new Group() : new Item();
			asset.setType(type);
		}
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element child = (Element) node;
			if ("field".equals(child.getNodeName()))
				asset.addField(new Field(child.getAttribute("xpath"), child.getTextContent()));
			else
				asset.addChild(readAsset(child));
		}
		return asset;
	}

	private static boolean isGroupType(String type) {
		for (Group.GroupType each : Group.GroupType.values())
			if (each.name().equals(type))
				return true;
		return false;
	}

	/**
	 * @return the title, with its ids and status, as a document
	 */
	public static Document write(Title title) {
		return write(title, title.getAsset());
	}

	/**
	 * @return the title's ids and status with the asset tree, such as one of a revision, as a
	 *         document
	 */
	public static Document write(Title title, Asset asset) {
		Document document;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
		Element root = document.createElement("title");
		root.setAttribute("id", String.valueOf(title.getId()));
		root.setAttribute("externalId", title.getExternalId());
		root.setAttribute("status", String.valueOf(title.getStatus()));
		document.appendChild(root);
		root.appendChild(writeAsset(document, asset));
		return document;
	}

	private static Element writeAsset(Document document, Asset asset) {
		boolean file = asset instanceof File;
		Element element = document.createElement(file ? "file" : "asset");
		element.setAttribute("id", String.valueOf(asset.getId()));
		if (file)
			element.setAttribute("name", ((File) asset).getName());
		else
			element.setAttribute("type", asset.getType());
		for (Field field : asset.getFields()) {
			if (file && field.getTtvXPath().equals(FieldName.FILE_NAME.toString()))
				continue;
			Element fieldElement = document.createElement("field");
			fieldElement.setAttribute("xpath", field.getTtvXPath());
			fieldElement.setTextContent(field.getValue());
			element.appendChild(fieldElement);
		}
		for (Asset child : asset.getChildren())
			element.appendChild(writeAsset(document, child));
		return element;
	}

	private static Element firstChild(Element parent, String name) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName()))
				return (Element) node;
		return null;
	}
}
