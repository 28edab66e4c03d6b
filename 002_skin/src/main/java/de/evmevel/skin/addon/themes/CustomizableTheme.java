/*
 * Metal theme whose six palette colors and three fonts can be overridden at runtime. setColor and
 * setFont wrap each value as a UI resource and store it in one map, keyed by the public constants.
 * Each getter looks up its own key and falls back to the inherited default Metal value when
 * nothing is stored. Overrides can therefore be given for any subset, and the rest keep their
 * defaults.
 */
package de.evmevel.skin.addon.themes;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

public class CustomizableTheme
    extends DefaultMetalTheme
{

    /**
     * Keys read by the getters: the first six must be stored with setColor, the last three with
     * setFont.
     */
    public static final String PRIMARY1_KEY          = "primary1";
    public static final String PRIMARY2_KEY          = "primary2";
    public static final String PRIMARY3_KEY          = "primary3";
    public static final String SECONDARY1_KEY        = "secondary1";
    public static final String SECONDARY2_KEY        = "secondary2";
    public static final String SECONDARY3_KEY        = "secondary3";
    public static final String WINDOW_TITLE_FONT_KEY = "windowTitleFont";
    public static final String MENU_TEXT_FONT_KEY    = "menuTextFont";
    public static final String CONTROL_FONT_KEY      = "controlFont";

    /**
     * One map holds both colors and fonts. Each getter casts by key, so a color stored under a
     * font key, or a font under a color key, makes that getter throw ClassCastException.
     */
    private Map properties = new HashMap(10);


    public void setColor(String id,
                         Color  color)
    {
        // Any key string is stored, but only the nine constants are ever read back; a second call
        // with the same key replaces the earlier value.
        properties.put(id, new ColorUIResource(color));
    }


    public void setFont(String id,
                        Font   font)
    {
        properties.put(id, new FontUIResource(font));
    }


    /**
     * A null lookup means no override, so the inherited default primary color is returned; the
     * other five color getters follow the same pattern.
     */
    protected ColorUIResource getPrimary1() {
        ColorUIResource color = (ColorUIResource)properties.get(PRIMARY1_KEY);
        if (color == null)
            color = super.getPrimary1();

        return color;
    }


    protected ColorUIResource getPrimary2() {
        ColorUIResource color = (ColorUIResource)properties.get(PRIMARY2_KEY);
        if (color == null)
            color = super.getPrimary2();

        return color;
    }


    protected ColorUIResource getPrimary3() {
        ColorUIResource color = (ColorUIResource)properties.get(PRIMARY3_KEY);
        if (color == null)
            color = super.getPrimary3();

        return color;
    }


    protected ColorUIResource getSecondary1() {
        ColorUIResource color = (ColorUIResource)properties.get(SECONDARY1_KEY);
        if (color == null)
            color = super.getSecondary1();

        return color;
    }


    protected ColorUIResource getSecondary2() {
        ColorUIResource color = (ColorUIResource)properties.get(SECONDARY2_KEY);
        if (color == null)
            color = super.getSecondary2();

        return color;
    }


    protected ColorUIResource getSecondary3() {
        ColorUIResource color = (ColorUIResource)properties.get(SECONDARY3_KEY);
        if (color == null)
            color = super.getSecondary3();

        return color;
    }


    public FontUIResource getWindowTitleFont() {
        FontUIResource font = (FontUIResource)properties.get(WINDOW_TITLE_FONT_KEY);
        if (font == null)
            font = super.getWindowTitleFont();

        return font;
    }


    public FontUIResource getMenuTextFont() {
        FontUIResource font = (FontUIResource)properties.get(MENU_TEXT_FONT_KEY);
        if (font == null)
            font = super.getMenuTextFont();

        return font;
    }


    /**
     * Reads CONTROL_FONT_KEY, so setFont(CONTROL_FONT_KEY, f) is what changes the control text
     * font.
     */
    public FontUIResource getControlTextFont() {
        FontUIResource font = (FontUIResource)properties.get(CONTROL_FONT_KEY);
        if (font == null)
            font = super.getControlTextFont();

        return font;
    }
}
