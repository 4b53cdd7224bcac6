/*
 * Gives ingest dispatchers the title ingest service through the service registry.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.tandbergtv.watchpoint.pmm.title.ingest.ITitleIngester;
import com.tandbergtv.workflow.core.service.ServiceRegistry;

/**
 * Base for the dispatchers that call the title ingest service.
 */
public abstract class TitleIngestMessageDispatcher extends AbstractMessageHandler
{
    protected ITitleIngester getIngestService()
    {
        // The service is looked up again on each call, not kept in a field.
        return ServiceRegistry.getDefault().lookup(ITitleIngester.class);
    }
}
