package de.evmevel.skin.client.controller;

import java.util.Date;

/**
 * Version information for the controller.
 */
public class Version
{
	/** Version number of the controller. */
	public static final String NUMBER = "2.2.0";
	
	/** Version date of the controller. */
	public static final Date DATE = new Date( Long.parseLong( "1334444400000" ) );

}
