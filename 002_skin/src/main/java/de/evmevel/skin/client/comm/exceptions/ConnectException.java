package de.evmevel.skin.client.comm.exceptions;

/**
 * HttpConnect failed.
 *
 */
public class ConnectException extends CommunicationException {

}
