/*
 * Holds two shared constants: a charset name and a length.
 */
package de.evmevel.skin.server;

public class ServerConfig {

    public static final String ENCODING = "UTF-8";
    public static final int SID_LEN = 32;
}
