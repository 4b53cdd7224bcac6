package com.tandbergtv.watchpoint.pmm.dao.hibernate;

import com.tandbergtv.metadatamanager.TTVSpecHandler;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

/**
 * Stand-in: holds the platform's Spring application context, a real one made at first use with
 * the TTVSpecHandler bean.
 */
public class ApplicationContextHelper {

	private static final ApplicationContextHelper INSTANCE = new ApplicationContextHelper();

	private final GenericApplicationContext context = new GenericApplicationContext();

	private ApplicationContextHelper() {
		context.registerBean("TTVSpecHandler", TTVSpecHandler.class);
		context.refresh();
	}

	public static ApplicationContextHelper getInstance() {
		return INSTANCE;
	}

	public ApplicationContext getContext() {
		return context;
	}
}
