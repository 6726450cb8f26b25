/*
 * Static size values for fonts, icons, cards, panels and screen; only fontSizeOriginal is fixed at
 * 1, the rest stay 0 until assigned.
 */
package com.mirator.gdx_core.util;

public class SizingHelper {
    public static final float fontSizeOriginal = 1f;

    public static float fontSizeSmallest, fontSizeSmall, fontSizeMedium, fontSizeBig, iconSizeSmallest;
    public static float letterSizeBig, iconSizeBig, iconSizeSmall, iconSizeBiggest, accessPanelHeight;

    public static float cardWidth, cardHeight;
    public static float sw5, sw2, sw1;

    public static float screenWidth, screenHeight;
}
