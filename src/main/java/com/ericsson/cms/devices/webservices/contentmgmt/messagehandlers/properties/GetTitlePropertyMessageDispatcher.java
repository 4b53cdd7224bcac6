package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.properties;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.tandbergtv.cms.portal.util.transaction.TransactionEnforcer;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.cms.portal.util.transaction.TransactionalException;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import java.lang.annotation.Annotation;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Message dispatcher for "GetTitleProperty" messages.
 *
 * Retrieve the value from a specified title's property.
 * If the requested property does not exist, the value of the propertyValue property
 * in the reply message is set to an empty string.
 */
public class GetTitlePropertyMessageDispatcher extends AbstractMessageHandler
{
	/**
	 * Name of the property to retrieve from a title.
	 */
	private static final String PROPERTY_NAME = "propertyName";

	/**
	 * Name of the value of the property requested in the request.
	 */
	private static final String PROPERTY_VALUE = "propertyValue";

	/**
	 * Processes a request message and generates a response message.
	 *
	 * @param message the request message to process.
	 * @param response a response message that might have been created as part of processing the request, if requested.  If no response message was created, then this value is <code>null</code>.
	 * @return an acknowledgement (i.e. response) message.
	 */
	@Override
	@Transactional
	protected WorkflowMessage performOperation( WorkflowMessage message, WorkflowMessage response ) throws Exception
	{
		// The Transactional annotation is looked up once and cached in the static field below. The
		// body always runs through performOperationInTransaction.
		return (WorkflowMessage) performOperationInTransaction(this,message,response,TransactionEnforcer.aspectOf(),(Transactional)((transactionalAnnotation!=null)?transactionalAnnotation:(transactionalAnnotation= GetTitlePropertyMessageDispatcher.class.getDeclaredMethod("performOperation",new Class[] {WorkflowMessage.class,WorkflowMessage.class}).getAnnotation(Transactional.class))),null);
	}

	// {@link java.lang.annotation.Annotation} instance of the {@link com.tandbergtv.cms.portal.util.transaction.Transactional} annotation of the {@link #performOperation} operation.
	private static Annotation transactionalAnnotation;

	/**
	 * propertyName is required, so the title manager is never asked for a null name. A null result
	 * is still possible and is mapped to an empty string below.
	 */
	private static final  WorkflowMessage performOperationBody(GetTitlePropertyMessageDispatcher instance, WorkflowMessage message, WorkflowMessage response)
	{
		// Validate required parameters.
		instance.validateRequired( message, "titleId", PROPERTY_NAME );

		// Get the title ID from the request. In order to reduce the number of queries to the database,
		// the actual title object is not retrieved. Instead, the title ID is just passed to the PMM interface
		// when title properties are retrieved in order to avoid retrieving the entire title object from the database
		// in order to get title-level properties.
		long titleId = Util.getLongValue( message, "titleId" );

		// Get property name from message.
		String propertyName = Util.getStringValueTrimmed( message, PROPERTY_NAME );

		// Get the property value from the database.
		// This may generate an exception. If so, allow it be propagated back to the caller.
		String propertyValue = HandlerUtil.getTitleManager().getProperty( titleId, propertyName );

		// If the title property is not found/retrieved, just set its value to an empty string (it at least needs to have a value).
		if ( propertyValue == null )
		{
			propertyValue = "";
		}

		// Create a reply message.
		WorkflowMessage ack = WorkflowMessageFactory.createAckMessage( message );

		// Set the property value in the reply message.
		ack.putValue( PROPERTY_VALUE, propertyValue );

		return ack;
	}

	/**
	 * Starts a transaction only when the current thread has none. Otherwise the body joins the
	 * caller's transaction.
	 */
	private static final  Object performOperationInTransaction(GetTitlePropertyMessageDispatcher instance, WorkflowMessage message, WorkflowMessage response, TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure) {
		TransactionManager transactionManager = null;
		boolean transactionContextLocal = false;

		try {
			InitialContext ic = new InitialContext();
			// Any checked failure from the lookup or from getTransaction is rethrown wrapped in
			// RuntimeException. Nothing has begun yet, so there is nothing to roll back.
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

		// No begin, commit or rollback happens on this path. Exceptions from the body reach the
		// caller unchanged, and the owner of the outer transaction decides its outcome.
		if ( !transactionContextLocal ) {
			// There is already a transaction started for this thread; run without starting a new one.
			return performOperationBody(instance, message, response);
		}

		try {
			// Start a new transaction.
			transactionManager.begin();
			// Proceed with method invocation.
			Object result = performOperationBody(instance, message, response);
			// Commit is inside the try, so a commit failure is also logged and followed by a
			// rollback attempt.
			transactionManager.commit();
			return result;
		}
		catch ( Throwable t ) {
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_tandbergtv_cms_portal_util_transaction_TransactionEnforcer$com_tandbergtv_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error( "Transaction Rollback", t );
			try {
				// A rollback failure is only logged so that it does not hide the original
				// exception.
				transactionManager.rollback();
			}
			catch ( Throwable rt ) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_tandbergtv_cms_portal_util_transaction_TransactionEnforcer$com_tandbergtv_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error( "Exception rolling back the transaction", rt );
			}

			// Runtime exceptions are rethrown as they are. Checked exceptions are wrapped in
			// TransactionalException.
			if ( t instanceof RuntimeException ) {
				throw (RuntimeException) t;
			}
			throw new TransactionalException( t );
		}
	}
}
