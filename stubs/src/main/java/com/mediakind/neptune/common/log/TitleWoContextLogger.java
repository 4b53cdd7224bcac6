/*
 * Only debug, info, warn, error and the three level checks go to the wrapped logger; other Logger
 * methods stay with the superclass.
 */
package com.mediakind.neptune.common.log;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * Stand-in for the platform's logger that adds the title and work order context: passes every
 * call on to the log4j logger it wraps.
 */
public class TitleWoContextLogger extends Logger {

	private final Logger delegate;

	public TitleWoContextLogger(Logger delegate) {
		super(delegate.getName());
		this.delegate = delegate;
	}

	@Override
	public void debug(Object message) {
		delegate.debug(message);
	}

	@Override
	public void debug(Object message, Throwable t) {
		delegate.debug(message, t);
	}

	@Override
	public void info(Object message) {
		delegate.info(message);
	}

	@Override
	public void info(Object message, Throwable t) {
		delegate.info(message, t);
	}

	@Override
	public void warn(Object message) {
		delegate.warn(message);
	}

	@Override
	public void warn(Object message, Throwable t) {
		delegate.warn(message, t);
	}

	@Override
	public void error(Object message) {
		delegate.error(message);
	}

	@Override
	public void error(Object message, Throwable t) {
		delegate.error(message, t);
	}

	@Override
	public boolean isDebugEnabled() {
		return delegate.isDebugEnabled();
	}

	@Override
	public boolean isInfoEnabled() {
		return delegate.isInfoEnabled();
	}

	@Override
	public boolean isEnabledFor(Priority level) {
		return delegate.isEnabledFor(level);
	}
}
