package com.tandbergtv.neptune.configuration.service;

/**
 * Stand-in: the platform's configuration service.
 */
public interface IConfigurationService {
}
