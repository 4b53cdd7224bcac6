/*
 * Answers a workflow request carrying a documentId with an ack holding the matching title id.
 * performOperation validates and reads the parameter, then getTitleId runs a native SQL query on
 * pmm_title in its own Hibernate session and returns the id as a string.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import java.math.BigDecimal;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Get Title id for the given Document Id
 */
public class GetTitleIdFromDocIdMessageDispatcher extends AbstractMessageHandler {
	private static final String DOCUMENT_ID_PARAM = "documentId";
	private static final String TITLE_ID_VARIABLE = "titleId";

	/**
	 * Get title id for value documentId passed in request message
	 */
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
		Util.validateRequired(request, new String[] { DOCUMENT_ID_PARAM });
		Long documentId = Util.getLongValue(request, DOCUMENT_ID_PARAM);
		if (documentId < 0) {
			throw new MessageRuntimeException("Parameter " + DOCUMENT_ID_PARAM + " cannot be negative");
		}
		// The ack is built from the request and replaces the response passed in.
		response = WorkflowMessageFactory.createAckMessage(request);
		String titleId = getTitleId(documentId);
		response.putValue(TITLE_ID_VARIABLE, titleId);
		return response;
	}

	/**
	 * @param documentId
	 * @return Title id for given document id
	 */
	protected String getTitleId(Long documentId) {
		Session session = HibernateContext.getContext().openSession();

		String titleId = "";
		try {
			// Only the first row is used. If no row comes back, or its id is null, the empty
			// string set above is returned, so the response carries "" rather than failing.
			String queryStr = "select id_ from pmm_title where mdmdocid=" + documentId;
			Query query = session.createSQLQuery(queryStr);
			List values = query.list();
			if (!values.isEmpty()) {
				BigDecimal val = (BigDecimal) values.get(0);
				if (val != null) {
					titleId = val.toString();
				}
			}
		} finally {
			// The session opened above is closed here even when the query throws.
			session.close();
		}

		return titleId;
	}
}
