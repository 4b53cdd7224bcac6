package com.tandbergtv.cms.contentmgmt.titlelist.entities;

import com.tandbergtv.cms.contentmgmt.titlelist.model.DataType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * Stand-in: a named metadata value of a title list, kept as text; a DATE is yyyy-MM-dd and an
 * IMAGE is the image's path.
 */
@Embeddable
public class AssetListMetadata {

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	private String name;

	@Enumerated(EnumType.STRING)
	@Column(name = "data_type")
	private DataType dataType;

	@Column(name = "metadata_value")
	private String value;

	protected AssetListMetadata() {
	}

	public AssetListMetadata(String name, DataType dataType, String value) {
		this.name = name;
		this.dataType = dataType;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public DataType getDataType() {
		return dataType;
	}

	/**
	 * @return the value as text
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @return the value of a DATE metadata, or null
	 * @throws IllegalStateException when the value is not a yyyy-MM-dd date
	 */
	public Date getDateValue() {
		if (dataType != DataType.DATE || value == null)
			return null;
		try {
			return new SimpleDateFormat(DATE_FORMAT).parse(value);
		} catch (ParseException e) {
			throw new IllegalStateException("Metadata " + name + " is not a date: " + value, e);
		}
	}

	/**
	 * @return the value as its type has it: a Date for a DATE, the text otherwise
	 */
	public Object getTypedValue() {
		return dataType == DataType.DATE ? getDateValue() : value;
	}
}
