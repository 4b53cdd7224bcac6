package com.tandbergtv.metadatamanager.util;

import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * Stand-in: posts a SOAP message over HTTP to the given URL and returns the reply, through the
 * SAAJ connection of the SOAP library.
 */
public class HttpSOAPConnection extends SOAPConnection {

	private final SOAPConnection connection;

	public HttpSOAPConnection() throws SOAPException {
		connection = SOAPConnectionFactory.newInstance().createConnection();
	}

	@Override
	public SOAPMessage call(SOAPMessage request, Object url) throws SOAPException {
		return connection.call(request, url);
	}

	@Override
	public void close() throws SOAPException {
		connection.close();
	}
}
