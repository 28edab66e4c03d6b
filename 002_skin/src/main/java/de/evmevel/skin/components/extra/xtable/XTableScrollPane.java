/*
 * A scroll pane around a PBrowse that keeps an off-screen copy of its last painted look. setBounds
 * keeps a buffer image the same size as the pane, and paint draws normally and also into that
 * buffer. While the browse reports a multi-row append, only the buffer is drawn. cleanup drops the
 * browse and the image and turns painting off for good.
 */
package de.evmevel.skin.components.extra.xtable;

import de.evmevel.skin.components.fieldlevel.PBrowse;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JScrollPane;


public class XTableScrollPane extends JScrollPane {
	
	private PBrowse browse;
	private BufferedImage img;
	/**
	 * fresh_bi marks a new buffer that still needs a full paint; cleaned is set once by cleanup
	 * and never reset.
	 */
	private boolean fresh_bi, cleaned = false;
	
	public XTableScrollPane() {
		super();
	}
	
	public XTableScrollPane(PBrowse table) {
		super(table);
		setBrowse(table);
	}
	
	public void cleanup() {
		cleaned = true;
		browse = null;
		img = null;
	}
	
	public void setBackground(Color bg) {
		super.setBackground(bg);
		try {
			this.getViewport().setBackground(bg);
		} catch (Exception e) {}
	}
	
	
	public void setBrowse(PBrowse browse) {
		this.browse = browse;
	}
	
	
	public void setBounds(int x, int y, int width, int height) {
		if (! cleaned) {
			// A new image is made only for a positive size that differs from the current buffer,
			// so layout at the same size reuses the image.
			if ((width > 0) && (height > 0)) {
				if ((img == null) || (width != img.getWidth()) || (height != img.getHeight())) {
					img = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
					fresh_bi = true;
				}
			}
		}
		super.setBounds(x, y, width, height);
	}

	public void paint(Graphics g) {
		
		if (cleaned) return;
		
		// While rows are being appended, show the last buffered image instead of repainting
		if ((browse != null) && (browse.isMultiRowAppendActive())) {
			if (img != null) {
				g.drawImage(img, 0, 0, null);
			}
		} else {
			super.paint(g);
			if (img != null) {
				Graphics img_g = img.getGraphics();
				// A fresh buffer is painted whole; after that, painting into it is clipped to the
				// viewport border area.
				if (! fresh_bi) {
					Rectangle r = getViewportBorderBounds();
					img_g.setClip(r.x, r.y, r.width, r.height);
				}
				super.paint(img_g);
				fresh_bi = false;
			}
		}
	}
}
