/*
 * Holds one shared string constant, COUNTRY_ID, whose value equals its name.
 */
package com.lansato.winkme.util;

public class Constant {

	public static String COUNTRY_ID = "COUNTRY_ID";

}
