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

	/**
	 * Callers may post one message to several URLs at once; SAAJ writes a message while sending
	 * it, so the sends of one message take turns.
	 */
	@Override
	public SOAPMessage call(SOAPMessage request, Object url) throws SOAPException {
		synchronized (request) {
			return connection.call(request, url);
		}
	}

	@Override
	public void close() throws SOAPException {
		connection.close();
	}
}
