package com.ericsson.rules.fieldprovider.metadataenhancement;

/**
 * Stand-in: the platform's subscription profile provider.
 */
public interface ISubscriptionProfileProvider {
}
