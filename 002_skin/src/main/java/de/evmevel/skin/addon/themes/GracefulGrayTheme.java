/*
 * Fixed Metal theme named Graceful Gray: a gray-green and gray palette, a bold 15-point Verdana
 * window title font, and one bold 13-point monospaced font for both menus and controls. Each
 * getter returns a preallocated UI resource, so every call yields the same instance. Theme values
 * that are not overridden come from the default Metal theme.
 */
package de.evmevel.skin.addon.themes;

import java.awt.Font;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

public class GracefulGrayTheme
    extends DefaultMetalTheme
{
    private final ColorUIResource primary1 = new ColorUIResource( 66,  99,  99);
    private final ColorUIResource primary2 = new ColorUIResource(192, 192, 192);
    private final ColorUIResource primary3 = new ColorUIResource(132, 132, 132);
    private final ColorUIResource secondary1 = new ColorUIResource(  0,   0,   0);
    private final ColorUIResource secondary2 = new ColorUIResource( 99,  99,  99);
    private final ColorUIResource secondary3 = new ColorUIResource(102, 102, 102);

    /**
     * If Verdana is not installed, AWT substitutes a default font while keeping the bold style and
     * size.
     */
    private final FontUIResource windowTitleFont = new FontUIResource("Verdana", Font.BOLD,
                                                                      15);
    private final FontUIResource controlFont = new FontUIResource("Monospaced", Font.BOLD,
                                                                  13);


    public String getName() { return "Graceful Gray"; }


    protected ColorUIResource getPrimary1() {
        return primary1;
    }


    protected ColorUIResource getPrimary2() {
        return primary2;
    }


    protected ColorUIResource getPrimary3() {
        return primary3;
    }


    protected ColorUIResource getSecondary1() {
        return secondary1;
    }


    protected ColorUIResource getSecondary2() {
        return secondary2;
    }


    protected ColorUIResource getSecondary3() {
        return secondary3;
    }


    public FontUIResource getWindowTitleFont() {
        return windowTitleFont;
    }


    /**
     * Menus reuse the control font rather than a font of their own.
     */
    public FontUIResource getMenuTextFont() {
        return controlFont;
    }


    public FontUIResource getControlTextFont() {
        return controlFont;
    }
}
