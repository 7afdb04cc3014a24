/*
 * Design-space size that getScene scales scenes from to fit the screen.
 */
package com.belrivan.mahjongdlxf;

class BaseResolution {

	public static final float WIDTH = 1024;
	public static final float HEIGHT = 768;

}
