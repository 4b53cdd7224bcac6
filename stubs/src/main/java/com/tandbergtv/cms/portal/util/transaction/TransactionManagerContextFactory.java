package com.tandbergtv.cms.portal.util.transaction;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAException;

import org.apache.geronimo.transaction.manager.TransactionManagerImpl;

/**
 * Stand-in: the host's naming service and its JTA transaction manager (Geronimo's), bound at
 * java:/TransactionManager. jndi.properties makes this the initial context factory: one flat name
 * space in memory that every InitialContext shares. Where a container has a java: name space of
 * its own (Jetty's under jetty:run), java: names go there instead, so the manager is bound through
 * whatever InitialContext is in force.
 */
public class TransactionManagerContextFactory implements InitialContextFactory {

	public static final String TRANSACTION_MANAGER = "java:/TransactionManager";

	private static final Map<String, Object> BINDINGS = new ConcurrentHashMap<String, Object>();

	private static TransactionManager transactionManager;

	/**
	 * @return the transaction manager, made and bound at the first call
	 */
	public static synchronized TransactionManager getTransactionManager() {
		if (transactionManager == null) {
			try {
				TransactionManager created = new TransactionManagerImpl();
				new InitialContext().rebind(TRANSACTION_MANAGER, created);
				transactionManager = created;
			} catch (XAException | NamingException e) {
				throw new IllegalStateException("Failed to bind the transaction manager at " + TRANSACTION_MANAGER, e);
			}
		}
		return transactionManager;
	}

	/**
	 * @return a context that looks up, binds and unbinds names in the shared name space
	 */
	@Override
	public Context getInitialContext(Hashtable<?, ?> environment) {
		return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Context.class },
				(proxy, method, args) -> {
					String name = (args == null || args.length == 0) ? null : String.valueOf(args[0]);
					switch (method.getName()) {
					case "lookup":
						Object bound = BINDINGS.get(name);
						if (bound == null)
							throw new NameNotFoundException(name + " is not bound");
						return bound;
					case "bind":
						if (BINDINGS.putIfAbsent(name, args[1]) != null)
							throw new NameAlreadyBoundException(name + " is already bound");
						return null;
					case "rebind":
						BINDINGS.put(name, args[1]);
						return null;
					case "unbind":
						BINDINGS.remove(name);
						return null;
					case "getEnvironment":
						return environment;
					case "close":
						return null;
					default:
						throw new OperationNotSupportedException(method.getName());
					}
				});
	}
}
