package com.tandbergtv.content.metadata;

/**
 * Stand-in: the platform's metadata service.
 */
public interface IMetadataService {
}
