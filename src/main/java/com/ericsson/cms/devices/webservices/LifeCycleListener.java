/*
 * Servlet context listener that only logs a message when the web application starts; shutdown does
 * nothing.
 */
package com.ericsson.cms.devices.webservices;

import com.mediakind.neptune.common.log.TitleWoContextLogger;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

/**
 * Lifecycle Listener.
 *
 *
 */
public class LifeCycleListener implements ServletContextListener {

	/** logger */
 	private static Logger logger = new TitleWoContextLogger(Logger.getLogger(LifeCycleListener.class));
 	
	/**
	 * No cleanup runs when the context is destroyed.
	 */
	@Override
	public void contextDestroyed(ServletContextEvent event) {
		
	}

	@Override
	public void contextInitialized(ServletContextEvent event) {
		logger.info("Device Webservices Initialized");
	}

}
