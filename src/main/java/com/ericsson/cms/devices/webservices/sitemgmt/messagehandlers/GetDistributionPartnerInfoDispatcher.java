/*
 * Answers a workflow request for a site partner's details, keyed by SiteID: provider id, contact
 * e-mail, contact name, context id and lookup key. performOperation fetches the partner through
 * the site partner manager, builds the contact strings from the optional contact, and acks with
 * five values. A missing site becomes a MessageRuntimeException prefixed "Distribution site not
 * found", and any other failure becomes one prefixed "Error".
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.sites.core.ISitePartnerManager;
import com.ericsson.cms.sites.core.SiteNotFoundException;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.neptune.util.InjectionUtil;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class GetDistributionPartnerInfoDispatcher extends SiteManagementMessageHandler {

    private static final String PROVIDER_ID = "ProviderId";
    private static final String EMAIL_ID = "EmailId";
    private static final String CONTACT = "Contact";
    private static final String CONTEXT_ID = "ContextId";
    private static final String LOOKUP_KEY = "Lookupkey";

    private static Logger logger = new TitleWoContextLogger(Logger.getLogger(GetDistributionPartnerInfoDispatcher.class));

    /**
     * Hands this class's logger to the base handler through setLogger.
     */
    public GetDistributionPartnerInfoDispatcher() {
        setLogger(logger);
    }

    @Override
    protected void performOperation(WorkflowMessage request, WorkflowMessage response)
            throws Exception {
        validateRequired(request, "SiteID");
        ISitePartnerManager sitePartnerManager = null;
        try {
            Long siteId = Util.getLongValue(request, "SiteID");
            sitePartnerManager = InjectionUtil.injectInstance("cms/SitePartnerManager/local", ISitePartnerManager.class);
            // The long SiteID is narrowed with intValue because the manager's get takes the id as
            // an int.
            SitePartner sp = sitePartnerManager.get(siteId.intValue());

            // With no contact, both builders stay empty, so the response carries empty strings for
            // EmailId and Contact rather than leaving them out. Name example: first "A" and last
            // "B" give "A B", a last name alone gives " B" with a leading space, and a first name
            // alone gives "A".
            StringBuilder contactName = new StringBuilder();
            StringBuilder email = new StringBuilder();
            if (sp.getContact() != null) {
                if (sp.getContact().getEmail() != null) {
                    email.append(sp.getContact().getEmail());
                }
                if (sp.getContact().getFirstName() != null && !sp.getContact().getFirstName().isEmpty()) {
                    contactName.append(sp.getContact().getFirstName());
                }
                if (sp.getContact().getLastName() != null && !sp.getContact().getLastName().isEmpty()) {
                    contactName.append(" ");
                    contactName.append(sp.getContact().getLastName());
                }
            }


            response.setType(WorkflowMessage.MessageType.ack);
            response.putValue(PROVIDER_ID, sp.getProviderId());
            response.putValue(EMAIL_ID, email.toString());
            response.putValue(CONTACT, contactName.toString());
            response.putValue(CONTEXT_ID, String.valueOf(sp.getContextId()));
            response.putValue(LOOKUP_KEY,sp.getLookupKey());

        } catch (SiteNotFoundException sne) {
            throw new MessageRuntimeException("Distribution site not found: " + sne.getMessage(),sne);
        } catch (Exception e) {
            throw new MessageRuntimeException("Error: " + e.getLocalizedMessage(),e);
        }
    }
}
