package com.ericsson.cms.sites.core.entities;

/**
 * Stand-in: the contact person of a site partner.
 */
public class Contact {

	private final String email;

	private final String firstName;

	private final String lastName;

	public Contact(String email, String firstName, String lastName) {
		this.email = email;
		this.firstName = firstName;
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}
}
