package de.evmevel.skin.client.comm.exceptions;

/**
 * Timeout occured, that Client blocked too long.
 *
 */
public class ClientTimeoutException extends CommunicationException {

}
