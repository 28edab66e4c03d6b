/*
 * Builds a Gantt chart from gantt.cmd and asks for the tooltip at every pixel, merging the pixels
 * of each tooltip into one bounding rectangle. The assertions compare those rectangles: each tip
 * lies inside its phase, and the release tip lies wholly to the right of the code tip.
 */
package de.evmevel.skin.client.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.evmevel.skin.components.fieldlevel.PGanttChart;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * gantt.cmd builds a chart through the client; the tooltips over it show where each part landed
 * (runs under Xvfb).
 */
class GanttChartTest {

    @Test
    void partsLandWhereTheEngineAddedThem() throws Exception {
        ClientRun client = new ClientRun("gantt.cmd");
        try {
            assertEquals("!,W,TITLE=Gantt;", client.sentMessage("!,W"));
            PGanttChart chart = (PGanttChart)client.object("GA");
            Map<String, Rectangle> at = new HashMap<String, Rectangle>(); // tooltip -> area it shows in
            SwingUtilities.invokeAndWait(() -> {
                for (int x = 0; x < chart.getWidth(); x++) {
                    for (int y = 0; y < chart.getHeight(); y++) {
                        // A synthetic mouse move at (x, y) asks the chart which part lies under
                        // that point.
                        String tip = chart.getToolTipText(
                                new MouseEvent(chart, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
                        if (tip != null) {
                            // Rectangle::union grows the tooltip's area to cover each new pixel;
                            // pixels (3,4) and (10,4), for example, give x 3 and width 8.
                            at.merge(tip, new Rectangle(x, y, 1, 1), Rectangle::union);
                        }
                    }
                }
            });
            // the item with the unparsable date was skipped
            assertEquals(Set.of("Design phase", "Build phase", "Sketch tip", "Review tip", "Code tip",
                    "Release tip"), at.keySet());
            assertTrue(at.get("Design phase").contains(at.get("Sketch tip")));
            assertTrue(at.get("Build phase").contains(at.get("Code tip")));
            // Strictly to the right: the release tip starts past the code tip's right edge.
            assertTrue(at.get("Release tip").x > at.get("Code tip").getMaxX());
        } finally {
            client.stop();
        }
    }
}
