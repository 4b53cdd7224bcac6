/*
 * Answers the deprecated 01CM22 request by returning the URLs of every file under a title's asset
 * as one comma-separated string. performOperation requires titleId and loads the Title through the
 * ITitleManager found in the default ServiceRegistry. It fails with ERR-003 if that read throws,
 * returns null, or the title has no asset. Otherwise it walks all descendant files, skips null or
 * repeated URLs, and returns an ack message holding the joined list under listOfFiles.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.communication;

import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.File;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.communication.config.MessageHandlerException;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.workflow.core.service.ServiceRegistry;
import com.tandbergtv.workflow.message.IMessageKey;
import com.tandbergtv.workflow.message.IMessageUID;
import com.tandbergtv.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * DEPRECATED Communication Message Handler for a Title Get All Files message. Command: 01CM22
 */
@Deprecated
public class GetAllFilesMessageHandler extends CMDeprecatedDispatcher {

    /** Element value label for a list of all content */
    private static final String LIST_OF_FILES = "listOfFiles";

    /**
     * Constructor.
     */
    public GetAllFilesMessageHandler() {
        super("01CM22",
                "Retire Title if the intention is to get all files in order to delete them. There is no replacement message for other use cases.");
    }

    /** {@inheritDoc} */
    @Transactional
    @Override
    protected WorkflowMessage performOperation(final WorkflowMessage message, final WorkflowMessage response) throws Exception {
        // Validate incoming elements.
        this.validateRequired(message, "titleId");

        // Get titleId.
        final Long titleId = Util.getLongValue(message, "titleId");

        final ServiceRegistry registry = ServiceRegistry.getDefault();
        final ITitleManager service = registry.lookup(ITitleManager.class);
        Title title = null;
        try {
            title = service.get(titleId);
        } catch (Exception exception) {
            // Any failure from the read, checked or runtime, is turned into ERR-003 with the
            // cause's message appended, so the caller sees one error code for every persistence
            // failure.
            final String msg = new StringBuilder("Failed to read the Title, error: ").append(exception.getMessage()).toString();
            throw new MessageHandlerException("ERR-003", msg, exception);
        }
        if (title == null) {
            final String msg = "Did not get a Title from the persistence service.";
            throw new MessageHandlerException("ERR-003", msg);
        }

        final Asset groupAsset = title.getAsset();
        // A title with no asset has nothing to list, so this case is an error rather than an empty
        // result.
        if (groupAsset == null) {
            final String msg = "Did not get a group object for a given title.";
            throw new MessageHandlerException("ERR-003", msg);

        } else {
            final StringBuilder listOfFiles = new StringBuilder();
            // lets keep the list of files to avoid duplicate entries
            final List<String> listFiles = new ArrayList<String>();
            // first keeps a comma from being written before the first entry, so URLs a then b give
            // "a,b" with no leading or trailing comma.
            boolean first = true;
            // A file with a null URL is skipped, and a URL already held in listFiles is not
            // appended again. ArrayList.contains scans the whole list, so each check costs time in
            // proportion to the URLs kept so far.
            for (File file : groupAsset.getAllDescendantFiles()) {
                // we don't need the lookup key here, right now we just need the url
                if (null != file.getURL() && !listFiles.contains(file.getURL())) {
                    if (!first)
                        listOfFiles.append(",");  //comma delimited
                    else
                        first = false;
                    listOfFiles.append(file.getURL());
                    listFiles.add(file.getURL());
                }
            }

            // finally build the response
            final IMessageUID uid = message.getMessageUID();
            final IMessageKey key = message.getKey();
            final WorkflowMessage resp = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
            // If no file has a URL the value is an empty string; no result field is added to this
            // response.
            resp.putValue(LIST_OF_FILES, listOfFiles.toString());
            return resp;
        }
    }
}
