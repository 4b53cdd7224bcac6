package com.tandbergtv.watchpoint.pmm.title.search;

import java.util.List;

/**
 * Stand-in: the partners whose titles a user may search. The stand-in has no user rights, so no
 * user's search is restricted to partners.
 */
public class SearchPartnerProvider {

	/**
	 * @return null: the titles of all partners
	 */
	public static List<String> getParnterIds(String userName) {
		return null;
	}
}
