package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.XmlUtils;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import org.w3c.dom.Document;

/**
 * Service Operations Get the ECMF document for the title, and store it in the
 * specified file path
 */
public class GetTitleMessageDispatcher extends AbstractMessageHandler {
	private static final String FILE_PATH = "outputFilePath";

	/**
	 * Get the title from the title id, read the document and store it in the file
	 * 
	 * @param message
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@Transactional
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
		validateRequired(message,
				"titleId",
				FILE_PATH);

		long titleId = Util.getLongValue(message, "titleId");
		String outputFilePath = Util.getStringValueTrimmed(message, FILE_PATH);

		// Get title and the desired ECMF document, and save it to local file
		// system...
		Title title = HandlerUtil.getTitle(titleId);
		Document document = HandlerUtil.getTitleManager().getECMFDocument(title);
		XmlUtils.saveXMLDocument(document, outputFilePath);
		return WorkflowMessageFactory.createAckMessage(message);
	}
}
