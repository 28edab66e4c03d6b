package de.evmevel.skin.client.comm.exceptions;

/**
 * Communication with the engine failed. The message is the technical detail, the client
 * message is the text shown to the user.
 */
public class CommunicationException extends Exception {

    private String clientMessage;

    /**
     * The client message stays null.
     */
    public CommunicationException() {
        super();
    }

    public CommunicationException(String detail, String clientMessage) {
        super(detail);
        this.clientMessage = clientMessage;
    }

    public CommunicationException(Throwable cause) {
        super(cause);
        // The client message is the cause's message and is null when the cause has none.
        this.clientMessage = cause.getMessage();
    }

    public String getClientMessage() {
        return clientMessage;
    }
}
