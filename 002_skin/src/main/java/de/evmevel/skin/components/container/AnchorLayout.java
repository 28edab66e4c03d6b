package de.evmevel.skin.components.container;


import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Vector;

/**
 * Layout for JFC to position every component absolute with or without anchors.
 *
 */
public class AnchorLayout implements LayoutManager2 {
    /**
     * Anchor flags are bit masks; ANCHOR_FILLED overrides the four side flags, so 0x1F behaves the
     * same as 0x10.
     */
    public static final int ANCHOR_NONE = 0x00;

    public static final int ANCHOR_LEFT = 0x01;
    public static final int ANCHOR_TOP = 0x02;
    public static final int ANCHOR_RIGHT = 0x04;
    public static final int ANCHOR_BOTTOM = 0x08;
    public static final int ANCHOR_FILLED = 0x10;

    /**
     * Insertion order is kept here because layoutContainer derives the z-order from it; the map
     * alone would lose that order.
     */
    private Vector<Component> comps = new Vector<Component>();
    private HashMap<Component, AnchorConstraints> constMap = new HashMap<>();

    public void addLayoutComponent(Component comp, Object constraints) {

        comps.add(comp);
        // Any constraint object that is not AnchorConstraints, including null, yields null
        // constraints, which layoutContainer skips and leaves where they are.
        if (constraints != null && constraints instanceof AnchorConstraints) {
            AnchorConstraints ac = (AnchorConstraints) constraints;
            // Distances are measured from the geometry on the first layout pass, not on add, since
            // bounds may not be set yet.
            ac.recalculate();
            constMap.put(comp, ac);
        } else {
            constMap.put(comp, new AnchorConstraints(true));
        }
    }

    /**
     * The name is ignored; string-added components get null constraints and are never moved by
     * this layout.
     */
    public void addLayoutComponent(String name, Component comp) {

        addLayoutComponent(comp, null);
    }

    public void removeLayoutComponent(Component comp) {

        comps.remove(comp);
        constMap.remove(comp);
    }

    public float getLayoutAlignmentX(Container target) {

        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target) {

        return 0.5f;
    }

    public void invalidateLayout(Container target) {
    }

    public Dimension maximumLayoutSize(Container target) {

        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public Dimension minimumLayoutSize(Container target) {

        return new Dimension(0, 0);
    }

    public Dimension preferredLayoutSize(Container parent) {

        // Preferred size is whatever the container already has, so this layout never asks a parent
        // to grow.
        return parent.getSize();
    }

    /**
     * Lays out in insertion order; the first added component ends up with the highest z-order
     * index, which Swing paints first, so later ones appear on top.
     */
    public void layoutContainer(Container parent) {

        //
        // Container ohne Größe (außer PTabFrame) nicht layouten
        //

        if (!(parent instanceof PTabFrame) && (parent.getWidth() == 0 || parent.getHeight() == 0)) {
            // With zero size, the measured distances would be wrong, so nothing is placed and the
            // constraints stay uncalculated until a real size exists.
            return;
        }

        for (int i = 0; i < comps.size(); i++) {

            Component comp = comps.elementAt(i);

            //
            // Bands immer ohne Layout behandeln
            //

            if (comp.getClass().getName().endsWith(".PBand")) { // extra.band.Band is not in the build: PBand is its only subclass

                // TODO  Moment, mal kurz nachdenken: wozu eine separierte Behandlung der Band-Komponente?
                comp.setBounds(0, 0, parent.getWidth(), comp.getHeight());
                // Bands keep their own height and stretch to full width, and their z-order is not
                // touched.
                continue;
            }

            //
            // Z-Reihenfolge der Komponente entsprechend der Einfügereihenfolge setzen
            //

            parent.setComponentZOrder(comp, comps.size() - i - 1);

            //
            // Die übrigen Komponenten intelligent positionieren
            //

            AnchorConstraints ac = constMap.get(comp);
            // Null constraints come from adding without AnchorConstraints; such components keep
            // their bounds and are only reordered.
            if (ac.isNullConstraints()) {
                continue;
            }

            if (ac.isFilledStyle()) {

                //
                // Komponente wird die gesamte Containerfläche ausfüllen
                //

                comp.setBounds(0, 0, parent.getWidth(), parent.getHeight());
            } else {

                //
                // Abstände evtl. aus der aktuellen Geometrie berechnen
                //

                if (!ac.calculated) {
                    // Measures edge distances once from the current bounds; they stay fixed until
                    // recalculate() or setAnchors clears the flag.
                    ac.recalculate(comp, parent);
                }

                //
                // Komponente entsprechend den definierten Ankerpunkten zuweisen
                //

                if (ac.calculated) {
                    // If recalculation returned early because the parent was empty, calculated
                    // stays false and the component is left untouched.
                    int x;
                    int y;
                    int w;
                    int h;

                    /////////////////////
                    //
                    // Breite der Komponente ermitteln
                    //
                    /////////////////////

                    if (!ac.leftAnchor) {

                        //
                        // linker Anker fehlt:
                        //
                        // -> übernommen wird die aktuelle Breite als Basis
                        //

                        w = comp.getWidth();
                        // Example: parent width 400, width 100 centres at x 150; an odd difference
                        // rounds toward zero.
                        if (!ac.rightAnchor) {

                            //
                            // rechter Anker fehlt auch:
                            //
                            // -> Komponente wird horizontal auf dem Container mittig ausgerichtet - breitenunabhängig
                            //

                            x = (parent.getWidth() - w) / 2;
                        } else {

                            //
                            // nur der rechte Anker ist gesetzt, x ergibt sich aus Breite des Containers und Breite
                            // der niedergelegten Komponente und dem rechten Abstand
                            //

                            x = parent.getWidth() - ac.xRight - w;
                        }
                    } else {

                        //
                        // linker Anker ist gesetzt:
                        //
                        // -> dann wird die linke obere Ecke auf den ausgemachten Punkt gesetzt
                        //

                        x = ac.xLeft;
                        // Both anchors stretch the width; a parent narrower than xLeft plus xRight
                        // gives a negative width, which is passed on unchanged.
                        if (!ac.rightAnchor) {

                            //
                            // rechter Anker fehlt, Breite bleibt konstant (entspricht der aktuellen Breite)
                            //

                            w = comp.getWidth();
                        } else {

                            //
                            // rechter Anker ist auch gesetzt:
                            //
                            // -> Breite ergibt sich aus Containerbreite abzüglich der beiden Abstände linke und rechte Seite
                            //

                            w = parent.getWidth() - ac.xLeft - ac.xRight;
                        }
                    }

                    /////////////////////
                    //
                    // Höhe der Komponente ermitteln
                    //
                    /////////////////////

                    if (!ac.topAnchor) {

                        //
                        // oberer Anker fehlt:
                        //
                        // -> übernommen wird die aktuelle Höhe als Basis
                        //

                        h = comp.getHeight();
                        // Vertical rules mirror the horizontal ones: top only keeps y, bottom only
                        // keeps the bottom gap, none centres.
                        if (!ac.bottomAnchor) {

                            //
                            // unterer Anker fehlt, somit wird die Komponente vertikal mittig
                            // ausgerichtet, die Höhe bleibt konstant
                            //

                            y = (parent.getHeight() - h) / 2;
                        } else {

                            //
                            // y ergibt sich dann aus dem unteren Abstand plus Höhe abgezogen von der aktuellen Höhe
                            //

                            y = parent.getHeight() - ac.yBottom - h;
                        }
                    } else {

                        //
                        // oberer Anker ist gesetzt:
                        //
                        // -> dann wird die linke obere Ecke auf den zum Abstand korrespondierenden Punkt geführt
                        //

                        y = ac.yTop;
                        // Example: parent height 300, yTop 10, yBottom 20 gives height 270.
                        if (!ac.bottomAnchor) {

                            //
                            // unterer Anker fehlt, die Höhe bleibt konstant
                            //

                            h = comp.getHeight();
                        } else {

                            //
                            // Höhe ergibt sich aus Containerhöhe abzüglich der Abstände oben und unten
                            //

                            h = parent.getHeight() - ac.yTop - ac.yBottom;
                        }
                    }

                    //
                    // Bounds aus x, y, w und h parametrieren
                    //

                    comp.setBounds(x, y, w, h);
                }
            }
        }
    }

    /**
     * Liefert ein neues <code>AnchorConstraints</code>-Objekt mit linkem und oberem Anker.
     */
    public static AnchorConstraints getNewConstraints() {

        // Defaults to left and top anchors, so the component keeps its position and size as the
        // parent resizes.
        return new AnchorConstraints();
    }

    /**
     * Holds anchor flags and the edge distances measured by recalculate; -1 marks a distance that
     * is not used.
     */
    public static class AnchorConstraints {
        private int xLeft;
        private int yTop;
        private int xRight;
        private int yBottom;

        private boolean leftAnchor = true;
        private boolean rightAnchor = false;
        private boolean topAnchor = true;
        private boolean bottomAnchor = false;
        private boolean filledStyle = false;
        private boolean calculated = false;
        private boolean nullConstraints = false;

        /**
         * Private constructors: instances come only from getNewConstraints or from
         * addLayoutComponent for non-anchor constraints.
         */
        private AnchorConstraints() {
        }

        private AnchorConstraints(boolean nullConstraints) {
            this.nullConstraints = nullConstraints;
        }

        public boolean isNullConstraints() {
            return nullConstraints;
        }

        public boolean isFilledStyle() {
            return filledStyle;
        }

        /**
         * Setting FILLED marks the constraints calculated because no distances are needed; side
         * flags keep their old values.
         */
        public void setAnchors(int anchor) {

            if ((anchor & ANCHOR_FILLED) == ANCHOR_FILLED) {
                filledStyle = true;
                calculated = true;
            } else {
                filledStyle = false;
                leftAnchor = (anchor & ANCHOR_LEFT) == ANCHOR_LEFT;
                topAnchor = (anchor & ANCHOR_TOP) == ANCHOR_TOP;
                rightAnchor = (anchor & ANCHOR_RIGHT) == ANCHOR_RIGHT;
                bottomAnchor = (anchor & ANCHOR_BOTTOM) == ANCHOR_BOTTOM;
                // Changing side anchors forces the distances to be measured again on the next
                // layout.
                calculated = false;
            }
        }

        /**
         * A filled constraint reports only ANCHOR_FILLED, even if side flags are still set from
         * before.
         */
        public int getAnchors() {

            int anchors = ANCHOR_NONE;

            if (filledStyle) {
                anchors = ANCHOR_FILLED;
            } else {
                if (leftAnchor) {
                    anchors |= ANCHOR_LEFT;
                }
                if (topAnchor) {
                    anchors |= ANCHOR_TOP;
                }
                if (rightAnchor) {
                    anchors |= ANCHOR_RIGHT;
                }
                if (bottomAnchor) {
                    anchors |= ANCHOR_BOTTOM;
                }
            }

            return anchors;
        }

        /**
         * Clears the flag so the next layout re-measures distances from the component's current
         * bounds.
         */
        public void recalculate() {
            calculated = false;
        }

        private void recalculate(Component comp, Container parent) {

            // Same zero-size guard as layoutContainer, so distances are never taken against an
            // empty parent.
            if (!(parent instanceof PTabFrame) && (parent.getWidth() == 0 || parent.getHeight() == 0)) {
                return;
            }

            if (leftAnchor) {
                xLeft = comp.getX();
            } else {
                xLeft = -1;
            }

            if (rightAnchor) {
                // Example: parent width 500, x 50, width 100 gives a right distance of 350.
                xRight = parent.getWidth() - (comp.getX() + comp.getWidth());
            } else {
                xRight = -1;
            }

            if (topAnchor) {
                yTop = comp.getY();
            } else {
                yTop = -1;
            }

            if (bottomAnchor) {
                yBottom = parent.getHeight() - (comp.getY() + comp.getHeight());
            } else {
                yBottom = -1;
            }

            calculated = true;
        }
    }
}
