package com.mediakind.neptune.common.http;

/**
 * Stand-in: holds one title and work order context per thread, created on first use.
 */
public class TitleWorkOrderContextHolder {

	private static final ThreadLocal<TitleWorkOrderContext> CONTEXT = new ThreadLocal<TitleWorkOrderContext>() {
		@Override
		protected TitleWorkOrderContext initialValue() {
			return new TitleWorkOrderContext();
		}
	};

	public static TitleWorkOrderContext getTitleWorkOrderContext() {
		return CONTEXT.get();
	}
}
