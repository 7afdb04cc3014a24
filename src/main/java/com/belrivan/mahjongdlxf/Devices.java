/*
 * Integer codes separating one device family from all other devices.
 */
package com.belrivan.mahjongdlxf;

class Devices {

	public static final int KINDLE_FIRE = 1;
	public static final int OTHER_DEVICE = 2;
	
	

	
}
