/*
 * Answers a workflow request with the properties of one title file. performOperation asks the
 * subclass for the file through getFile, builds an acknowledgement of the request, and copies the
 * file id and sixteen metadata values into it through setParameters. Each value is found by its
 * metadata XPath with getField and stored under the matching bundle parameter name from
 * FileFieldNames. A null file or a missing field is not an error: the parameter is still written,
 * as an empty string.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.file;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.tandbergtv.metadatamanager.model.Field;
import com.tandbergtv.metadatamanager.model.File;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

/**
 * Base class for handler which get title file properties
 *
 */
public abstract class AbstractGetFilePropertiesMessageDispatcher
                                                extends AbstractMessageHandler
{

  /**
   * The incoming resp argument is ignored; a fresh acknowledgement built from the request is
   * filled and returned instead.
   */
  @Override
  protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage resp) throws Exception  {
    File file = getFile(request);
    WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
    setParameters(response, file);
    return response;
  }

  /**
   * May return null; every reader below tolerates a null file, so the response then carries only
   * empty strings.
   */
  protected abstract File getFile(WorkflowMessage request);

  /**
   * Sets internal bundle parameters into the response body for workflows
   * @param response
   * @param file
   */
  protected void setParameters(WorkflowMessage response, File file) {
    // The id comes from the File object itself, not from a metadata field, so FILE_ID has no XPath
    // counterpart.
    String fileId = file != null ? Long.toString(file.getId()) : null;
    String aspectratio = getFieldStringValue(file, FileFieldNames.ASPECTRATIO_XPATH);
    String bitrate = getFieldStringValue(file, FileFieldNames.BITRATE_XPATH);
    String checksum = getFieldStringValue(file, FileFieldNames.CHECKSUM_XPATH);
    String duration = getFieldStringValue(file, FileFieldNames.DURATION_XPATH);
    String encodeFormat = getFieldStringValue(file, FileFieldNames.ENCODE_FORMAT_XPATH);
    String encodeProfile = getFieldStringValue(file, FileFieldNames.ENCODE_PROFILE_XPATH);
    String fileName = getFieldStringValue(file, FileFieldNames.FILE_NAME_XPATH);
    String fileSize = getFieldStringValue(file, FileFieldNames.FILE_SIZE_XPATH);
    String fileType = getFieldStringValue(file, FileFieldNames.FILE_TYPE_XPATH);
    String fileUri = getFieldStringValue(file, FileFieldNames.FILE_URI_XPATH);
    String height = getFieldStringValue(file, FileFieldNames.HEIGHT_XPATH);
    String lookupKey = getFieldStringValue(file, FileFieldNames.LOOKUP_KEY_XPATH);
    String materialId = getFieldStringValue(file, FileFieldNames.MATERIAL_ID_XPATH);
    String mimeType = getFieldStringValue(file, FileFieldNames.MIME_TYPE_XPATH);
    String resolution = getFieldStringValue(file, FileFieldNames.RESOLUTION_XPATH);
    String width = getFieldStringValue(file, FileFieldNames.WIDTH_XPATH);

    // Every parameter is written whether or not a value was found, so a caller always sees the
    // same set of keys.
    setParameter(response, FileFieldNames.FILE_ID, fileId);
    setParameter(response, FileFieldNames.ASPECTRATIO, aspectratio);
    setParameter(response, FileFieldNames.BITRATE, bitrate);
    setParameter(response, FileFieldNames.CHECKSUM, checksum);
    setParameter(response, FileFieldNames.DURATION, duration);
    setParameter(response, FileFieldNames.ENCODE_FORMAT, encodeFormat);
    setParameter(response, FileFieldNames.ENCODE_PROFILE, encodeProfile);
    setParameter(response, FileFieldNames.FILE_NAME, fileName);
    setParameter(response, FileFieldNames.FILE_SIZE, fileSize);
    setParameter(response, FileFieldNames.FILE_TYPE, fileType);
    setParameter(response, FileFieldNames.FILE_URI, fileUri);
    setParameter(response, FileFieldNames.HEIGHT, height);
    setParameter(response, FileFieldNames.LOOKUP_KEY, lookupKey);
    setParameter(response, FileFieldNames.MATERIAL_ID, materialId);
    setParameter(response, FileFieldNames.MIME_TYPE, mimeType);
    setParameter(response, FileFieldNames.RESOLUTION, resolution);
    setParameter(response, FileFieldNames.WIDTH, width);
  }

  /**
   * Returns the raw string form of the first matching field, or null when the file or the field is
   * absent.
   */
  protected String getFieldStringValue(File file, String fieldXPath) {
    Field field = getField(file, fieldXPath);
    return field != null ? field.getValue() : null;
  }

  /**
   * Same lookup as getFieldStringValue but gives the field's typed value instead of its string.
   */
  protected Object getFieldValue(File file, String fieldXPath) {
    Field field = getField(file, fieldXPath);
    return field != null ? field.getTypedValue() : null;
  }

  /**
   * Only the first field at the XPath is used; any later fields at the same path are not read.
   */
  protected Field getField(File file, String fieldXPath) {
    return file != null ? file.getFirstField(fieldXPath) : null;
  }

  /**
   * A null value becomes "", so a file with no bitrate field yields "bitrate" = "" rather than a
   * missing key.
   */
  protected void setParameter(WorkflowMessage response, String parameterName, String parameterValue) {
    if (parameterValue == null) {
      parameterValue = "";
    }
    response.putValue(parameterName, parameterValue);
  }
}
