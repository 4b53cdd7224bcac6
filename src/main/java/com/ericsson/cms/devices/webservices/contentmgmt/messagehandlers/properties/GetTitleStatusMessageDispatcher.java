package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.properties;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.tandbergtv.cms.portal.util.transaction.TransactionEnforcer;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.cms.portal.util.transaction.TransactionalException;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import java.lang.annotation.Annotation;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Message dispatcher that returns the status of a title.
 *
 */
@Deprecated
public class GetTitleStatusMessageDispatcher extends AbstractMessageHandler
{
	/**
	 * Reply parameter holding the name of the title's status constant.
	 */
	private static final String TITLE_STATUS = "status";

    /**
     * Processes a request message and generates a response message.
     *
     * @param message the request message to process.
     * @param response a response message that might have been created as part of processing the request, if requested.  If no response message was created, then this value is <code>null</code>.
     * @return an acknowledgement (i.e. response) message.
     */
    @Override
	@Transactional
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception
    {
	    // The Transactional annotation is cached in the static field below after the first
	    // reflective lookup.
	    return (WorkflowMessage) performOperationInTransaction(this,message,response,TransactionEnforcer.aspectOf(),(Transactional)((transactionalAnnotation!=null)?transactionalAnnotation:(transactionalAnnotation= GetTitleStatusMessageDispatcher.class.getDeclaredMethod("performOperation",new Class[] {WorkflowMessage.class,WorkflowMessage.class}).getAnnotation(Transactional.class))),null);
    }

	// {@link java.lang.annotation.Annotation} instance of the {@link com.tandbergtv.cms.portal.util.transaction.Transactional} annotation of the {@link #performOperation} operation.
	private static Annotation transactionalAnnotation;

    /**
     * Loads the whole title, unlike the property handlers, because the status is read from the
     * title object.
     */
    private static final  WorkflowMessage performOperationBody(GetTitleStatusMessageDispatcher instance, WorkflowMessage message, WorkflowMessage response)
    {
	    // Validate required parameters.
	    instance.validateRequired( message, "titleId" );

	    // Get the title ID from the request.
	    long titleId = Util.getLongValue( message, "titleId" );

	    // Look up the title.
	    Title cmsTitle = HandlerUtil.getTitle( titleId );

	    // Create a reply message.
	    WorkflowMessage ack = WorkflowMessageFactory.createAckMessage( message );
	    // name() gives the constant's identifier, for example "ACTIVE" for a constant declared as
	    // ACTIVE.
	    ack.putValue(TITLE_STATUS, cmsTitle.getStatus().name());

	    return ack;
    }

	/**
	 * Begins a transaction only when the thread has none. Otherwise the body runs inside the
	 * existing one.
	 */
	private static final  Object performOperationInTransaction(GetTitleStatusMessageDispatcher instance, WorkflowMessage message, WorkflowMessage response, TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure) {
		TransactionManager transactionManager = null;
		boolean transactionContextLocal = false;

		try {
			InitialContext ic = new InitialContext();
			// Lookup and status-check failures surface as RuntimeException before any transaction
			// is begun.
			transactionManager = (TransactionManager) ic.lookup( "java:/TransactionManager" );
			// Check to see if our thread of execution has a current transaction.
			transactionContextLocal = (transactionManager.getTransaction() == null);
		}
		catch ( RuntimeException e ) {
			throw e;
		}
		catch ( Throwable t ) {
			throw new RuntimeException( t.getLocalizedMessage(), t );
		}

		// This path leaves commit and rollback entirely to the outer transaction's owner.
		if ( !transactionContextLocal ) {
			// There is already a transaction started for this thread; run without starting a new one.
			return performOperationBody(instance, message, response);
		}

		try {
			// Start a new transaction.
			transactionManager.begin();
			// Proceed with method invocation.
			Object result = performOperationBody(instance, message, response);
			// Commit failures fall into the catch below and trigger a rollback attempt.
			transactionManager.commit();
			return result;
		}
		catch ( Throwable t ) {
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_tandbergtv_cms_portal_util_transaction_TransactionEnforcer$com_tandbergtv_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error( "Transaction Rollback", t );
			try {
				// A failed rollback is logged and suppressed, so the original exception still
				// propagates.
				transactionManager.rollback();
			}
			catch ( Throwable rt ) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_tandbergtv_cms_portal_util_transaction_TransactionEnforcer$com_tandbergtv_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error( "Exception rolling back the transaction", rt );
			}

			// Checked exceptions are wrapped in TransactionalException, and runtime ones keep
			// their type.
			if ( t instanceof RuntimeException ) {
				throw (RuntimeException) t;
			}
			throw new TransactionalException( t );
		}
	}
}
