package com.tandbergtv.watchpoint.pmm.title;

/**
 * Stand-in: the platform's service for the resources (encoded files) of title assets; only
 * looked up.
 */
public interface ITitleAssetResourceManager {
}
