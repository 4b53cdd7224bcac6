package com.tandbergtv.watchpoint.pmm.partner;

/**
 * Stand-in: the platform's content provider (partner) service.
 */
public interface IPartnerManagement {

	Partner getPartner(long partnerId);
}
