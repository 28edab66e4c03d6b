/*
 * Starts a client from lafs.cmd, checks the look-and-feel names it reported, then switches through
 * four addon look-and-feels by name on the event thread. For each, it checks the installed class
 * and the name the client reports. It also checks that the loaded theme pack differs from the one
 * before. The "control" colors collected must all differ. The look-and-feel in place before is
 * saved first and restored after all tests, since UIManager state is global to the JVM.
 */
package de.evmevel.skin.client.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.evmevel.skin.addon.ChaNinjaBlueLookAndFeel;
import de.evmevel.skin.addon.CoronaHLookAndFeel;
import de.evmevel.skin.addon.Crystal2LookAndFeel;
import de.evmevel.skin.addon.MacOSLookAndFeel;

import com.l2fprod.gui.plaf.skin.Skin;
import com.l2fprod.gui.plaf.skin.SkinLookAndFeel;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The engine switches the look-and-feel by the names in config/core.ser (lafs.cmd); each addon
 * look-and-feel loads its own theme pack when PApplet installs it (runs under Xvfb).
 */
class LookAndFeelTest {

    private static LookAndFeel before;
    private static ClientRun client;

    @BeforeAll
    static void start() throws Exception {
        before = UIManager.getLookAndFeel();
        client = new ClientRun("lafs.cmd");
    }

    @AfterAll
    static void stop() throws Exception {
        client.stop();
        // Restores on the event thread; a failure is rethrown unchecked so invokeAndWait passes it
        // on.
        SwingUtilities.invokeAndWait(() -> {
            try {
                UIManager.setLookAndFeel(before);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    void engineSwitchesToEachAddonByItsConfigName() throws Exception {
        String[] names = { "MacOS", "CoronaH", "Crystal2", "ChaNinja-Blue" };
        Class<?>[] classes = { MacOSLookAndFeel.class, CoronaHLookAndFeel.class,
                Crystal2LookAndFeel.class, ChaNinjaBlueLookAndFeel.class };
        // sentMessage matches only the start, so the assertion then fixes the full reported name.
        assertEquals("!,1,LOOK-AND-FEEL=GTK+;", client.sentMessage("!,1,LOOK-AND-FEEL=GTK"));
        assertEquals("!,1,LOOK-AND-FEEL=ChaNinja-Blue;", client.sentMessage("!,1,LOOK-AND-FEEL=ChaNinja"));

        Set<Color> controlColors = new HashSet<Color>();
        // A one-element array lets the lambda on the event thread hand the skin back, since
        // captured locals must be effectively final.
        Skin[] skin = new Skin[1];
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            // Taken before the switch, so each name must bring a skin object other than the one
            // before it.
            Skin previous = skin[0];
            SwingUtilities.invokeAndWait(() -> {
                try {
                    client.applet.setLookAndFeel(name);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                skin[0] = SkinLookAndFeel.getSkin();
                controlColors.add(UIManager.getColor("control"));
            });
            assertEquals(classes[i], UIManager.getLookAndFeel().getClass());
            assertEquals(name, client.applet.getLookAndFeel());
            assertNotNull(skin[0]);
            assertNotSame(previous, skin[0], name + " loads its own theme pack");
        }
        assertTrue(client.applet.getAvailableLookAndFeels().contains(",ChaNinja-Blue"));
        // Four names must give four distinct control colors, so no two themes may share one.
        assertEquals(names.length, controlColors.size());
    }
}
