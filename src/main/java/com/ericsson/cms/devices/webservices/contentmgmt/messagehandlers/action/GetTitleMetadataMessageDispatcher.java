package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.devices.webservices.utils.XmlUtils;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.core.TitlePersistenceException;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.entities.TitleStatus;
import com.tandbergtv.watchpoint.pmm.title.conf.ISpecificationManager;
import com.tandbergtv.watchpoint.pmm.title.conf.Specification;
import com.tandbergtv.workflow.core.service.ServiceRegistry;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import org.w3c.dom.Document;

/**
 * Decorator action to return a title metadata for the specified specification
 */
public class GetTitleMetadataMessageDispatcher extends AbstractMessageHandler {
	private static final String FILE_PATH = "outputFilePath";
	private static final String SPECIFICATION = "specification";
	private static final String IS_CURRENT_VERSION = "isCurrentVersion";
	private static final String VERSION = "version";

	/**
	 * Get the title from the title id, get the document by specification and store
	 * it in the file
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
				FILE_PATH,
				SPECIFICATION);
		long titleId = Util.getLongValue(message, "titleId");
		String specification = Util.getStringValueTrimmed(message, SPECIFICATION);
		String outputFilePath = Util.getStringValueTrimmed(message, FILE_PATH);

		// Lookup the title by title id....and get the document with the specification
		// and save to output filepath
		Title title = getTitle(titleId);
		Document document = getDocumentBySpecification(specification, title);
		XmlUtils.saveXMLDocument(document, outputFilePath);
		WorkflowMessage resp = WorkflowMessageFactory.createAckMessage(message);
		String version = title.getVersion();
		boolean isCurrentVersion = !title.getStatus().equals(TitleStatus.DRAFT);
		resp.putValue(VERSION, ContentMessageHelper.getOutputValue(version));
		resp.putValue(IS_CURRENT_VERSION, ContentMessageHelper.getOutputValue(isCurrentVersion));
		return resp;
	}

	/**
	 * Gets title from title id
	 * 
	 * @param titleId
	 * @return : title
	 */
	protected Title getTitle(long titleId) {
		try {
			return HandlerUtil.getCommittedTitle(titleId);
		}
		catch (TitlePersistenceException e) {
			throw new MessageRuntimeException(
					"Failed to get last committed version of title[" + titleId + "], error: " + e.getMessage(), e);
		}
	}

	/**
	 * Gets document for the specified title by specification's alias
	 * 
	 * @param specificationAlias
	 * @param title
	 * @return
	 */
	private Document getDocumentBySpecification(String specificationAlias, Title title) {
		ServiceRegistry serviceRegistry = ServiceRegistry.getDefault();
		// Lookup the specification
		ISpecificationManager specificationManager = serviceRegistry
				.lookup(ISpecificationManager.class);
		Specification specification = specificationManager.getSpecificationByAlias(specificationAlias);
		if (specification == null) {
			String message = "The specification[" + specificationAlias + "] does not exist.";
			throw new MessageRuntimeException(message);
		}
		return HandlerUtil.getTitleManager().getDocument(title, specification);
	}
}
