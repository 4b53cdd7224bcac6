package com.tandbergtv.cms.portal.util.transaction;

import org.apache.log4j.Logger;

/**
 * Stand-in: the platform's transaction aspect, with what the handlers woven with it call: the
 * aspect instance and the accessor of its logger. Loading it binds the host's transaction manager
 * at java:/TransactionManager, where the woven code looks it up.
 */
public class TransactionEnforcer {

	private static final Logger LOGGER = Logger.getLogger(TransactionEnforcer.class);

	private static final TransactionEnforcer ASPECT = new TransactionEnforcer();

	static {
		TransactionManagerContextFactory.getTransactionManager();
	}

	public static TransactionEnforcer aspectOf() {
		return ASPECT;
	}

	public static Logger ajc$inlineAccessFieldGet$com_tandbergtv_cms_portal_util_transaction_TransactionEnforcer$com_tandbergtv_cms_portal_util_transaction_TransactionEnforcer$LOGGER() {
		return LOGGER;
	}
}
