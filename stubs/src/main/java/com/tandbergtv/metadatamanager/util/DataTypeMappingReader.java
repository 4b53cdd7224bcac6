package com.tandbergtv.metadatamanager.util;

import com.tandbergtv.workflow.core.service.Seed;
import com.tandbergtv.workflow.core.service.ServiceRegistry;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in: the data types of metadata fields, from the seed file's metadataField elements (an
 * XPath, a dataType and optionally the assetType it applies to). Other fields are strings.
 */
public class DataTypeMappingReader {

	private final List<Element> fields;

	public DataTypeMappingReader(Document seed) {
		fields = Seed.elements(seed, "metadataField");
	}

	public static DataTypeMappingReader getInstance() {
		return ServiceRegistry.getDefault().lookup(DataTypeMappingReader.class);
	}

	public String determineDataType(String fieldName) {
		return determineDataType(null, fieldName);
	}

	/**
	 * @return the data type of the field of assets of the type (of any type when null)
	 */
	public String determineDataType(String assetType, String fieldName) {
		for (Element field : fields) {
			String type = field.getAttribute("assetType");
			if (field.getAttribute("xpath").equals(fieldName)
					&& (assetType == null || type.isEmpty() || type.equalsIgnoreCase(assetType)))
				return field.getAttribute("dataType");
		}
		return "string";
	}
}
