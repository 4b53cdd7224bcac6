package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.properties;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.tandbergtv.cms.portal.util.transaction.TransactionEnforcer;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.cms.portal.util.transaction.TransactionalException;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import java.lang.annotation.Annotation;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Message dispatcher for "GetTitleProperties" messages.
 */
public class GetTitlePropertiesMessageDispatcher extends AbstractMessageHandler
{
    /**
     * Parameter name prefix of the name of a property to retrieve from a title.
     */
    private static final String PROPERTY_NAME_PREFIX = "propertyName";

    /**
     * Parameter name of the value of the property requested in the request.
     */
    private static final String PROPERTY_VALUE_PREFIX = "propertyValue";

    /**
     * Performs the actual work to process a request message and generate a response message.
     *
     * @param message The request message to process.
     * @param response The response message that might have been provisionally built by a
     *            wrapper method.
     * @return A newly created acknowledgement message.
     * @exception Exception Thrown if any errors occur while processing the request.
     */
    @Override
    @Transactional
    protected WorkflowMessage performOperation(
        WorkflowMessage message,
        WorkflowMessage response )
        throws Exception
    {
        // The Transactional annotation is read by reflection on the first call and kept in the
        // static field below. Every call runs the body through performOperationInTransaction.
        return (WorkflowMessage) performOperationInTransaction(this,message,response,TransactionEnforcer.aspectOf(),(Transactional)((transactionalAnnotation!=null)?transactionalAnnotation:(transactionalAnnotation= GetTitlePropertiesMessageDispatcher.class.getDeclaredMethod("performOperation",new Class[] {WorkflowMessage.class,WorkflowMessage.class}).getAnnotation(Transactional.class))),null);
    }
    
    // {@link java.lang.annotation.Annotation} instance of the {@link com.tandbergtv.cms.portal.util.transaction.Transactional} annotation of the {@link #performOperation} operation.
    private static Annotation transactionalAnnotation;

	private static final  WorkflowMessage performOperationBody(GetTitlePropertiesMessageDispatcher instance, WorkflowMessage message, WorkflowMessage response) {
		// Validate required parameters.
		instance.validateRequired( message, "titleId", ContentMessageHelper.getIndexedParameterName( PROPERTY_NAME_PREFIX, 1 ) );

		// Get the title ID from the request. In order to reduce the number of queries to the database,
		// the actual title object is not retrieved. Instead, the title ID is just passed to the PMM interface
		// when title properties are retrieved in order to avoid retrieving the entire title object from the database
		// in order to get title-level properties.
		long titleId = Util.getLongValue( message, "titleId" );

		// Create an acknowledge message.
		WorkflowMessage ack = WorkflowMessageFactory.createAckMessage( message );

		// Get the title management interface.
		ITitleManager titleManager = HandlerUtil.getTitleManager();

		// Exactly five slots are read, indexes 1 to 5. Only index 1 is required. Every slot gets a
		// value entry in the reply, so the reply always holds five values, even when fewer names
		// are sent.
		for ( int idx = 1; idx <= 5; idx++ )
		{
			String propertyName = Util.getStringValueTrimmed( message, ContentMessageHelper.getIndexedParameterName( PROPERTY_NAME_PREFIX, idx ) );
			// A missing name skips the title manager call rather than querying with a null name.
			String propertyValue = ( propertyName != null )?titleManager.getProperty( titleId, propertyName ):null;

			// An absent name, an unknown property and a null stored value all become an empty
			// string, so the caller cannot tell them apart.
			if ( propertyValue == null )
			{
				propertyValue = "";
			}

			// Set the property value in the reply message.
			ack.putValue( ContentMessageHelper.getIndexedParameterName( PROPERTY_VALUE_PREFIX, idx ), propertyValue );
		}

		return ack;
	}

	private static final  Object performOperationInTransaction(GetTitlePropertiesMessageDispatcher instance, WorkflowMessage message, WorkflowMessage response, TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure) {
		TransactionManager transactionManager = null;
		boolean transactionContextLocal = false;

		try {
			InitialContext ic = new InitialContext();
			// Checked failures from the JNDI lookup or getTransaction are wrapped in
			// RuntimeException. Runtime exceptions are rethrown unchanged.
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

		// When the thread already has a transaction, this method never begins, commits or rolls
		// back. A failure propagates to whoever owns the outer transaction.
		if ( !transactionContextLocal ) {
			// There is already a transaction started for this thread. There is no need to start a new transaction context.
			// Invoke the method with out the need to start a new transaction context.
			return performOperationBody(instance, message, response);
		}

		try {
			// Start a new transaction.
			transactionManager.begin();
			// Proceed with method invocation.
			Object result = performOperationBody(instance, message, response);
			// Commit is inside the try, so a failing commit also goes through the rollback path
			// below.
			transactionManager.commit();
			return result;
		}
		catch ( Throwable t ) {
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_tandbergtv_cms_portal_util_transaction_TransactionEnforcer$com_tandbergtv_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error( "Transaction Rollback", t );
			try {
				// A rollback failure is only logged, so the caller sees the original failure, not
				// the rollback error.
				transactionManager.rollback();
			}
			catch ( Throwable rt ) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_tandbergtv_cms_portal_util_transaction_TransactionEnforcer$com_tandbergtv_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error( "Exception rolling back the transaction", rt );
			}

			// Runtime exceptions keep their type. Checked ones are wrapped in
			// TransactionalException.
			if ( t instanceof RuntimeException ) {
				throw (RuntimeException) t;
			}
			throw new TransactionalException( t );
		}
	}
}
