/*
 * Pairs each file metadata field's XPath with the bundle parameter name used for it in workflow
 * messages. Most XPaths come from the FieldName enum's string form; encode format, encode profile,
 * lookup key and material id use literal custom-field paths instead. Both dispatcher bases read
 * and write through these constants, so renaming a parameter changes the key read from set
 * requests and written to get responses alike. FILE_ID has no XPath because its value is taken
 * from the file's own id.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.file;

import com.tandbergtv.metadatamanager.model.FieldName;

/**
 * Contains metadata field XPaths used for TTV and internal bundle parameter names
 *
 */
public final class FileFieldNames  {

  /**
   * Private constructor: the class only holds constants and is never instantiated.
   */
  private FileFieldNames() {};

  public final static String ASPECTRATIO_XPATH = FieldName.ASPECTRATIO.toString();
  public final static String ASPECTRATIO = "aspectratio";

  public final static String BITRATE_XPATH = FieldName.BITRATE.toString();
  public final static String BITRATE = "bitrate";

  public final static String CHECKSUM_XPATH = FieldName.FILE_CHECKSUM.toString();
  public final static String CHECKSUM = "checksum";

  public final static String DURATION_XPATH = FieldName.DURATION.toString();
  public final static String DURATION = "duration";

  /**
   * A custom field addressed by its name attribute, with the value read from the value attribute.
   */
  public final static String ENCODE_FORMAT_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeFormat]/@value";
  public final static String ENCODE_FORMAT = "encodeFormat";

  public final static String ENCODE_PROFILE_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeProfile]/@value";
  public final static String ENCODE_PROFILE = "encodeProfile";

  public final static String FILE_NAME_XPATH = FieldName.FILE_NAME.toString();
  public final static String FILE_NAME = "fileName";

  public final static String FILE_SIZE_XPATH = FieldName.FILE_SIZE.toString();
  public final static String FILE_SIZE = "fileSize";

  /**
   * Used only by the get handler; the set handler does not write the file type.
   */
  public final static String FILE_TYPE_XPATH = FieldName.TYPE.toString();
  public final static String FILE_TYPE = "fileType";

  public final static String FILE_URI_XPATH = FieldName.FILE_URL.toString();
  public final static String FILE_URI = "fileUri";

  public final static String HEIGHT_XPATH = FieldName.HEIGHT.toString();
  public final static String HEIGHT = "height";

  public final static String LOOKUP_KEY_XPATH = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value";
  public final static String LOOKUP_KEY = "lookupKey";

  public final static String MATERIAL_ID_XPATH = "/Fields/CustomFields/CustomField[@name=MaterialId]/@value";
  public final static String MATERIAL_ID = "materialId";

  public final static String MIME_TYPE_XPATH = FieldName.MIME_TYPE.toString();
  public final static String MIME_TYPE = "mimeType";

  public final static String RESOLUTION_XPATH = FieldName.RESOLUTION.toString();
  public final static String RESOLUTION = "resolution";

  public final static String WIDTH_XPATH = FieldName.WIDTH.toString();
  public final static String WIDTH = "width";

  /**
   * Parameter name only; the get handler fills it from File.getId().
   */
  public final static String FILE_ID = "fileId";


}
