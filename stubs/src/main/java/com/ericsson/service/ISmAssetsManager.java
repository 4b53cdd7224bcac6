package com.ericsson.service;

/**
 * Stand-in: the platform's service for the licensed assets (titles).
 */
public interface ISmAssetsManager {

	void disAssociateAsset(Long titleId);
}
