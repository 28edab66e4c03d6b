/*
 * Declares one shared string constant, the key name for a date-order setting.
 */
package de.evmevel.skin.interfaces;

public interface IConstants {

	public static String DATE_ORDER_KEY = "skinClient.dateOrder";
}
