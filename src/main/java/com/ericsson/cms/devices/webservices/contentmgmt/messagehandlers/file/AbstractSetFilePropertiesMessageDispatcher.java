/*
 * Updates metadata fields on one file of a title and saves the title, within a transaction.
 * performOperation fixes the order: the subclass validates the request, the title is loaded for
 * update by the id the subclass extracts, the subclass picks the file, request values are written
 * into that file, and the title is saved through the title manager. Only after a successful save
 * is an acknowledgement built and handed to the subclass, together with the saved title, to fill
 * in. Parameters missing from the request leave the matching field unchanged.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.file;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.metadatamanager.model.Field;
import com.tandbergtv.metadatamanager.model.File;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.core.TitleValidationException;
import com.tandbergtv.watchpoint.pmm.entities.ISavedTitle;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

/**
 * Base class for handlers which set title file properties
 * 
 */
public abstract class AbstractSetFilePropertiesMessageDispatcher
                                                extends AbstractMessageHandler {

  @Override
  @Transactional
  protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage resp) throws Exception  {
    // Runs before the title is loaded, so a request rejected here never touches stored data.
    validateRequiredParameters (request);

    Title title = getTitle(request);
    File file = getFile (request, title);
    // Fields must be set before save, since save persists the title that owns this file.
    setFileFields(request, title, file);
    ISavedTitle savedTitle;
    try {
      savedTitle = HandlerUtil.getTitleManager().save(title, HandlerUtil.getActionSource(request));
    } catch(TitleValidationException e) {
      // A validation failure is rethrown unchecked with the title id and message added, keeping
      // the original exception as the cause.
      throw new RuntimeException(new StringBuilder("Failed to save title[").append(title.getId())
          .append("] after setting file properties, error: ")
          .append(e.getLocalizedMessage()).toString(), e); 
    }

    WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
    // The saved title is only available here, after save, which is why response filling comes
    // last.
    updateResponseParameters(response, request, title, file, savedTitle);
    return response;
  }


  protected abstract void validateRequiredParameters(WorkflowMessage request);

  protected Title getTitle(WorkflowMessage request) {
    // Loads the title through HandlerUtil's update variant, using the id supplied by the subclass.
    return HandlerUtil.getTitleForUpdate(getTitleId(request));
  }

  protected abstract long getTitleId(WorkflowMessage request);

  protected abstract File getFile(WorkflowMessage request, Title title);

  /**
   * Reads the same parameter names the get handler writes, except fileType and fileUri, which this
   * method never changes.
   */
  protected void setFileFields(WorkflowMessage request, Title title, File file) {
    String aspectratio = Util.getStringValueTrimmed(request, FileFieldNames.ASPECTRATIO);
    String bitrate = Util.getStringValueTrimmed(request, FileFieldNames.BITRATE);
    String checksum = Util.getStringValueTrimmed(request, FileFieldNames.CHECKSUM);
    String duration = Util.getStringValueTrimmed(request, FileFieldNames.DURATION);
    String encodeFormat = Util.getStringValueTrimmed(request, FileFieldNames.ENCODE_FORMAT);
    String encodeProfile = Util.getStringValueTrimmed(request, FileFieldNames.ENCODE_PROFILE);
    String fileName = Util.getStringValueTrimmed(request, FileFieldNames.FILE_NAME);
    String fileSize = Util.getStringValueTrimmed(request, FileFieldNames.FILE_SIZE);
    String height = Util.getStringValueTrimmed(request, FileFieldNames.HEIGHT);
    String lookupKey = Util.getStringValueTrimmed(request, FileFieldNames.LOOKUP_KEY);
    String materialId = Util.getStringValueTrimmed(request, FileFieldNames.MATERIAL_ID);
    String mimeType = Util.getStringValueTrimmed(request, FileFieldNames.MIME_TYPE);
    String resolution = Util.getStringValueTrimmed(request, FileFieldNames.RESOLUTION);
    String width = Util.getStringValueTrimmed(request, FileFieldNames.WIDTH);

    // The lookup key goes through the title rather than setField, and only when the request
    // carries it.
    if (lookupKey != null) {
      title.updateFileLookupKey(file, lookupKey);
    }
    // Each call below is a no-op for a null value, so omitted parameters keep the file's current
    // values.
    setField(file, FileFieldNames.ASPECTRATIO_XPATH, aspectratio);
    setField(file, FileFieldNames.BITRATE_XPATH, bitrate);
    setField(file, FileFieldNames.CHECKSUM_XPATH, checksum);
    setField(file, FileFieldNames.DURATION_XPATH, duration);
    setField(file, FileFieldNames.ENCODE_FORMAT_XPATH, encodeFormat);
    setField(file, FileFieldNames.ENCODE_PROFILE_XPATH, encodeProfile);
    setField(file, FileFieldNames.FILE_NAME_XPATH, fileName);
    setField(file, FileFieldNames.FILE_SIZE_XPATH, fileSize);
    setField(file, FileFieldNames.HEIGHT_XPATH, height);
    setField(file, FileFieldNames.MATERIAL_ID_XPATH, materialId);
    setField(file, FileFieldNames.MIME_TYPE_XPATH, mimeType);
    setField(file, FileFieldNames.RESOLUTION_XPATH, resolution);
    setField(file, FileFieldNames.WIDTH_XPATH, width);
  }

  /**
   * Updates the first field at the XPath if one exists, otherwise appends a new field; later
   * duplicates at the same path are left as they are. The file is dereferenced only when a value
   * is present.
   */
  protected void setField(File file, String ttvXPath, String value) {
    if (value == null) {
      return;
    }
    Field field = file.getFirstField(ttvXPath);
    if (field != null) {
      field.setValue(value);
    } else {
      field = new Field(ttvXPath, value);
      file.addField(field);
    }
  }

  protected abstract void updateResponseParameters (WorkflowMessage response, WorkflowMessage request, Title title,
                                        File file, ISavedTitle savedTitle);

}
