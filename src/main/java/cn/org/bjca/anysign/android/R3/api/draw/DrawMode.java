/*
 * Declares two drawing modes, PAINT and AAROUND, with no data or behavior.
 */
package cn.org.bjca.anysign.android.R3.api.draw;

public enum DrawMode {
    PAINT
    ,AAROUND
    ;
}
