package de.evmevel.skin.client.comm.exceptions;

/**
 * Timeout occurred, that server blocked too long.
 */
public class ServerTimeoutException extends CommunicationException {

}
