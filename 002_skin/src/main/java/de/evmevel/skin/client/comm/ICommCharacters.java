/*
 * Single characters of the text protocol: escape, terminator, ready marker, separators, and
 * command and message prefixes.
 */
package de.evmevel.skin.client.comm;

public interface ICommCharacters
{
    public static final char COM_ESC = '\\';
    public static final char COM_TERM = ';';
    public static final char COM_READY = '|';
    public static final char COM_SEP = ',';
    public static final char COM_KV_SEP = '=';
    
    /**
     * CMD_APPLY shares '#' with MSG_RET, and COM_KV_SEP shares '=' with MSG_SYNC.
     */
    public static final char CMD_APPLY = '#';
    public static final char CMD_QUIT = '~';
    
    public static final char MSG_EVENT = '>';
    public static final char MSG_SYNC = '=';
    public static final char MSG_RET = '#';
    public static final char MSG_GET = '!';
}
