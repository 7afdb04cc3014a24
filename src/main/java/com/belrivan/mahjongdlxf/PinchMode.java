/*
 * Integer codes for gesture modes: none, zoom, zoom in, zoom out, drag.
 */
package com.belrivan.mahjongdlxf;

class PinchMode{

    public static final int NONE = 0;
    public static final int ZOOM = 1;
    public static final int ZOOMIN = 2;
    public static final int ZOOMOUT = 3;
    public static final int DRAG = 4;
}
