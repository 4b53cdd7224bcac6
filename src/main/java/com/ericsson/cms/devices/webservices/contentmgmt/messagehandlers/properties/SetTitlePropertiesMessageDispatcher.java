package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.properties;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.tandbergtv.cms.portal.util.transaction.TransactionEnforcer;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.cms.portal.util.transaction.TransactionalException;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import java.lang.annotation.Annotation;
import java.util.List;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Message dispatcher for "SetTitleProperties" messages.
 */
public class SetTitlePropertiesMessageDispatcher extends AbstractMessageHandler
{
	/**
	 * Names and values are separate list parameters paired by position: the name at index i is set
	 * to the value at index i.
	 */
	private static final String PROPERTY_NAMES = "propertyNames";
	private static final String PROPERTY_VALUES = "propertyValues";
	/**
	 * @see AbstractMessageHandler#performOperation(WorkflowMessage, WorkflowMessage)
	 */
	@Override
	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception
	{
		return (WorkflowMessage) performOperationInTransaction(this,request,response,TransactionEnforcer.aspectOf(),(Transactional)((transactionalAnnotation!=null)?transactionalAnnotation:(transactionalAnnotation= SetTitlePropertiesMessageDispatcher.class.getDeclaredMethod("performOperation",new Class[] {WorkflowMessage.class,WorkflowMessage.class}).getAnnotation(Transactional.class))),null);
	}
	
	// {@link java.lang.annotation.Annotation} instance of the {@link com.tandbergtv.cms.portal.util.transaction.Transactional} annotation of the {@link #performOperation} operation.
	private static Annotation transactionalAnnotation;

	private static final  WorkflowMessage performOperationBody(SetTitlePropertiesMessageDispatcher instance, WorkflowMessage request, WorkflowMessage response) {
		// Validate that the title ID parameters are present in the request.
		Util.validateRequired( request, new String[] { "titleId" } );

		// Get the title ID from the request. In order to reduce the number of queries to the database,
		// the actual title object is not retrieved. Instead, the title ID is just passed to the PMM interface
		// when title properties are retrieved in order to avoid retrieving the entire title object from the database
		// in order to get title-level properties.
		long titleId = Util.getLongValue( request, "titleId" );

		// Parse properties' names and values from the request message.
		List propertyNames = HandlerUtil.getListParameter( request, PROPERTY_NAMES );
		List propertyValues = HandlerUtil.getListParameter( request, PROPERTY_VALUES );
		
		// check that the counters match
		if(propertyNames.size() != propertyValues.size()) {
			// Mismatched counts are rejected before any property is written, so no partial update
			// happens for this case.
			throw new MessageRuntimeException("The size of propertyNames does not match the size of propertyValues");
		}
		
		// Set each property on the title; the value "NULL" clears it.
		for(int i = 0; i < propertyNames.size(); i++) {
			String propertyValue = (String)propertyValues.get( i );
			// "NULL" in any letter case means clear the property, so this message cannot store
			// that literal text as a value.
			if(propertyValue.equalsIgnoreCase("NULL")) {
				propertyValue = null;
			}
			// This can throw an exception. Allow it to be propagated back to the caller.
			HandlerUtil.getTitleManager().setProperty( Long.valueOf( titleId ), (String)propertyNames.get( i ), propertyValue);
		}
		// The reply is a plain acknowledgement and echoes none of the values written.
		return WorkflowMessageFactory.createAckMessage( request );
	}

	/**
	 * Within a transaction started here, the writes are all-or-nothing. For example, if the third
	 * of five setProperty calls fails, the first two are rolled back. Within a caller's
	 * transaction, that decision belongs to the caller.
	 */
	private static final  Object performOperationInTransaction(SetTitlePropertiesMessageDispatcher instance, WorkflowMessage request, WorkflowMessage response, TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure) {
		TransactionManager transactionManager = null;
		boolean transactionContextLocal = false;

		try {
			InitialContext ic = new InitialContext();
			// Failures before the transaction begins are rethrown as runtime exceptions, and no
			// write has happened yet.
			transactionManager = (TransactionManager) ic.lookup( "java:/TransactionManager" );
			/**
			 * Check to see if our thread of execution has a current transaction.
			 */
			transactionContextLocal = (transactionManager.getTransaction() == null);
		}
		catch ( RuntimeException e ) {
			throw e;
		}
		catch ( Throwable t ) {
			throw new RuntimeException( t.getLocalizedMessage(), t );
		}

		// This path never begins, commits or rolls back. Earlier writes stay pending in the
		// caller's transaction.
		if ( !transactionContextLocal ) {
			// There is already a transaction started for this thread. There is no need to start a new transaction context.
			// Invoke the method with out the need to start a new transaction context.
			return performOperationBody(instance, request, response);
		}

		try {
			// Start a new transaction.
			transactionManager.begin();
			// Proceed with method invocation.
			Object result = performOperationBody(instance, request, response);
			// Commit is inside the try, so a commit failure also goes through the rollback path.
			transactionManager.commit();
			return result;
		}
		catch ( Throwable t ) {
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_tandbergtv_cms_portal_util_transaction_TransactionEnforcer$com_tandbergtv_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error( "Transaction Rollback", t );
			try {
				// A rollback failure is only logged, so the caller receives the original failure.
				transactionManager.rollback();
			}
			catch ( Throwable rt ) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_tandbergtv_cms_portal_util_transaction_TransactionEnforcer$com_tandbergtv_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error( "Exception rolling back the transaction", rt );
			}

			// Runtime exceptions, including the size-mismatch one, are rethrown unchanged. Checked
			// ones are wrapped in TransactionalException.
			if ( t instanceof RuntimeException ) {
				throw (RuntimeException) t;
			}
			throw new TransactionalException( t );
		}
	}
}
