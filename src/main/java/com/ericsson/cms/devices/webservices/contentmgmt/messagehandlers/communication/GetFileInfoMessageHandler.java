/*
 * Answers the deprecated 01CM74 request by finding one file by its lookup key and returning that
 * file's properties. performOperation loads the title, searches the title's asset tree for the
 * asset whose id equals assetId, then scans only that asset's direct descendant files for a
 * LookupKey custom field equal to the trimmed lookupKey. A missing title, group asset or target
 * asset raises ERR-003, but an unmatched lookup key still yields an ack whose result is FAILED. On
 * a match each property is copied into the response, and getFieldValue reads the custom fields by
 * XPath.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.communication;

import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.Field;
import com.tandbergtv.metadatamanager.model.File;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.communication.config.MessageHandlerException;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.workflow.core.service.ServiceRegistry;
import com.tandbergtv.workflow.message.IMessageKey;
import com.tandbergtv.workflow.message.IMessageUID;
import com.tandbergtv.workflow.message.WorkflowMessage;

import java.util.List;

/**
 * DEPRECATED Communication Message Handler for a Title File Get request message.
 * Commands: 01CM74
 */
@Deprecated
public class GetFileInfoMessageHandler extends CMDeprecatedDispatcher {

    /** Result status value for messages */
    private static final String RESULT = "result";
    /**
     * Keys under which file properties are written to the response; ASSET_ID and LOOKUP_KEY are
     * also read from the request.
     */
    private static final String MATERIAL_ID = "materialId";
    private static final String ENCODE_PROFILE = "encodeProfile";
    private static final String ENCODE_FORMAT = "encodeFormat";
    private static final String HEIGHT = "height";
    private static final String WIDTH = "width";
    private static final String ASPECTRATIO = "aspectratio";
    private static final String BITRATE = "bitrate";
    private static final String LOOKUP_KEY = "lookupKey";
    private static final String DURATION = "duration";
    private static final String RESOLUTION = "resolution";
    private static final String MIME_TYPE = "mimeType";
    private static final String FILE_SIZE = "fileSize";
    private static final String FILE_NAME = "fileName";
    private static final String FILE_URI = "fileUri";
    private static final String ASSET_ID = "assetId";
    private static final String CHECKSUM = "checksum";
    /**
     * XPath expressions into a file's custom fields; getFirstField returns only the first field
     * that matches each one.
     */
    private static final String LOOKUP_KEY_XPATH = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value";
    private static final String MATERIAL_ID_XPATH = "/Fields/CustomFields/CustomField[@name=MaterialId]/@value";
    private static final String ENCODE_PROFILE_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeProfile]/@value";
    private static final String ENCODE_FORMAT_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeFormat]/@value";

    /**
     * Constructor.
     */
    public GetFileInfoMessageHandler() {
        super ("01CM74", "Get File Properties by Lookup Key");
    }

    /** {@inheritDoc} */
    @Transactional
    @Override
    protected WorkflowMessage performOperation(final WorkflowMessage message, final WorkflowMessage resp) throws Exception {

        // Validate incoming elements.
        this.validateRequired(message, "titleId", ASSET_ID, LOOKUP_KEY);

        // Get titleId.
        final Long titleId = Util.getLongValue(message, "titleId");

        // Get the Title from the service.
        final ServiceRegistry registry = ServiceRegistry.getDefault();
        final ITitleManager service = registry.lookup(ITitleManager.class);
        Title title = null;
        try {
            title = service.get(titleId);
        } catch (Exception exception) {
            // Any failure reading the title, checked or runtime, becomes ERR-003 with the cause's
            // message appended.
            final String msg = new StringBuilder("Failed to read the Title from the persistence service, error: ")
                    .append(exception.getMessage()).toString();
            throw new MessageHandlerException("ERR-003", msg, exception);
        }
        if (title == null) {
            final String msg = "Did not get a Title from the persistence service.";
            throw new MessageHandlerException("ERR-003", msg);
        }

        // Get assetId.
        final Long assetId = Util.getLongValue(message, ASSET_ID);
        final Asset groupAsset = title.getAsset();
        if (groupAsset == null)  {
            final String msg = "Did not get a group object for a given title.";
            throw new MessageHandlerException("ERR-003", msg);
        }

        Asset targetAsset = null;
        // The search is linear and stops at the first asset whose id matches, so if two assets
        // share an id the earlier one in this list is used.
        final List<Asset> assets = groupAsset.getAllAssets(false);
        for (Asset asset : assets) {
            // assetId is unboxed with longValue(), so the test compares numbers rather than object
            // identity.
            if (asset.getId() == assetId.longValue()) {
                targetAsset = asset;
                break;
            }
        }
        if (targetAsset == null) {
            final String msg = "Did not get an item object for a given assetId.";
            throw new MessageHandlerException("ERR-003", msg);
        }

        final String lookupKey = Util.getStringValueTrimmed(message, LOOKUP_KEY);
        File targetFile = null;
        // only the direct descendant files are checked
        final List<File> files = targetAsset.getDirectDescendantFiles();
        // Only files attached directly to the target asset are searched, so a file under a nested
        // child asset is never found; a null list is treated as no files.
        if (files != null) {
            for (File file : files) {
                // make sure the Field is not null
                if (file.getFirstField(LOOKUP_KEY_XPATH) != null) {
                    // The match is an exact, case-sensitive equals against the trimmed request
                    // value; the stored value is not trimmed, and a typed value that is not a
                    // String never equals it.
                    if (file.getFirstField(LOOKUP_KEY_XPATH).getTypedValue().equals(lookupKey)) {
                        targetFile = file;
                        break;
                    }
                }
            }
        }

        final IMessageUID uid = message.getMessageUID();
        final IMessageKey key = message.getKey();
        final WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
        String result = "";

        // An unmatched lookup key is reported as an ack with result FAILED, not as an exception
        // like the missing title or asset cases.
        if (targetFile != null) {
            result = "SUCCESS";
            final String fileUri = (targetFile.getURL() != null) ? targetFile.getURL() : "";
            final String fileName = (targetFile.getName() != null) ? targetFile.getName() : "";
            // fileSize, width, height and the three custom-field values are put as returned and
            // may be null, while the other string properties fall back to "".
            final String fileSize = targetFile.getSize();
            final String mimeType = (targetFile.getMIMEType() != null) ? targetFile.getMIMEType() : "";
            final String resolution = (targetFile.getResolution() != null) ? targetFile.getResolution() : "";
            final String duration = (targetFile.getDuration() != null) ? targetFile.getDuration() : "";
            final String bitrate = (targetFile.getBitrate() != null) ? targetFile.getBitrate() : "";
            final String aspectratio = (targetFile.getAspectratio() != null) ? targetFile.getAspectratio() : "";
            final String width = targetFile.getWidthStringValue(); // can be NULL
            final String height = targetFile.getHeightStringValue(); // can be NULL

            // The cast to String throws ClassCastException if a custom field's typed value is of
            // another type.
            final String encodeFormat = (String) getFieldValue(targetFile, ENCODE_FORMAT_XPATH); // can be NULL
            final String encodeProfile = (String) getFieldValue(targetFile, ENCODE_PROFILE_XPATH); // can be NULL
            final String materialId = (String) getFieldValue(targetFile, MATERIAL_ID_XPATH); // can be NULL
            final String checksum = (targetFile.getChecksum() != null) ? targetFile.getChecksum() : "";


            response.putValue(FILE_URI, fileUri);
            response.putValue(FILE_NAME, fileName);
            response.putValue(FILE_SIZE, fileSize);
            response.putValue(MIME_TYPE, mimeType);
            response.putValue(RESOLUTION, resolution);
            response.putValue(DURATION, duration);
            response.putValue(BITRATE, bitrate);
            response.putValue(ASPECTRATIO, aspectratio);
            response.putValue(WIDTH, width);
            response.putValue(HEIGHT, height);
            response.putValue(ENCODE_FORMAT, encodeFormat);
            response.putValue(ENCODE_PROFILE, encodeProfile);
            response.putValue(MATERIAL_ID, materialId);
            response.putValue(CHECKSUM, checksum);

        } else {
            result = "FAILED";
        }
        // result is set on every path, SUCCESS when a file matched and FAILED otherwise.
        response.putValue(RESULT, result);

        return response;
    }

    /**
     * Gets the field value.
     * @param file the file
     * @param path the path
     * @return the field value
     */
    private Object getFieldValue(final File file, final String path) {
        // Returns the typed value of the first field matching path, or null when the file has no
        // such field.
        final Field field = file.getFirstField(path);
        if (field != null) {
            return field.getTypedValue();
        }
        return null;
    }
}
