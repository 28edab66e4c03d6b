package de.evmevel.skin.components.extra.xwidgets;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class XTaskPanelGroup extends JPanel 
{
	private JPanel headerPanel;
	private JPanel itemPanel;
	private JPanel bodyPanel;
	private JLabel headerLabel;
	private GridBagConstraints itemConstraints;
	
	/* Colors */
	private Color bodyBgColor; 
	private Color headerFgColor;
	private Color headerFgHoverColor;
	private Color headerBgColor;
	private Color headerBgSecondColor;
	private Color chevronFgColor;
	private Color chevronFgHoverColor;
	private Color chevronBgColor;
	private Color chevronBgHoverColor;
	private Color chevronBorderColor;
	private Color chevronBorderHoverColor;
		
	private boolean mouseOver = false;	
	private boolean expanded = true;
	private boolean shouldExpand = false;
	private boolean shouldCollapse = false;	
	private int currentBodySize;
	private int maxBodySize;
	private int headerSize;
	private int itemPanelBodyGap = 10;
	
	private BodyResizer resizer = null;
	private XTaskPanel parentPanel = null;
	private boolean special = false;
	
	public XTaskPanelGroup()
	{		
		initDefaultColors();

		/* Build header */
		headerPanel = new JPanel()
		{
			private void paintArrowDown(Graphics g, int x, int y, int offset)
			{
				g.drawLine(x,y + offset, x + 3,y + offset + 3);
				g.drawLine(x + 3, y + offset + 3, x + 6, y + offset);
			}
			
			private void paintArrowUp(Graphics g, int x, int y, int offset)
			{
				g.drawLine(x, y + offset, x + 3, y + offset - 3);
				g.drawLine(x + 3 ,y + offset - 3, x + 6, y + offset);
			}
			
			@Override
			public void paint(Graphics graphics) 
			{
				Graphics2D g = (Graphics2D) graphics;
				
				/* Background */
				if (special)
					graphics.setColor(headerBgColor);
				else
					g.setPaint(new GradientPaint(0, 0, headerBgSecondColor, headerPanel.getWidth(), headerPanel.getHeight(), headerBgColor));
				
				// The shape is drawn 6 pixels taller than the panel. Its lower rounded corners
				// fall outside the clip, so only the top corners appear round where the header
				// meets the body.
				graphics.drawRoundRect(0, 0, headerPanel.getWidth() - 1, headerPanel.getHeight() + 6, 6, 6);
				graphics.fillRoundRect(0, 0, headerPanel.getWidth() - 1, headerPanel.getHeight() + 6, 6, 6);
				
				/* Chevron background */
				if (mouseOver)
					graphics.setColor(chevronBgHoverColor);
				else
					graphics.setColor(chevronBgColor);	
				
				// The chevron circle starts 24 pixels from the right edge. With a 22 pixel header,
				// its diameter is 16 and y = 3 centers it vertically.
				int x = headerPanel.getWidth() - 24;
				int y = 3;
				graphics.fillOval(x, y, headerPanel.getHeight() - 6, headerPanel.getHeight() - 6);
				
				if (mouseOver)
					graphics.setColor(chevronBorderHoverColor);		
				else
					graphics.setColor(chevronBorderColor);
				
				graphics.drawOval(x, y, headerPanel.getHeight() - 6, headerPanel.getHeight() - 6);
				
				/* Chevron */
				if (mouseOver)
					graphics.setColor(chevronFgHoverColor);
				else 
					graphics.setColor(chevronFgColor);
				
				if (expanded)
				{
					// Two pairs of lines, one pixel apart, draw a double chevron with thickened
					// strokes. Up arrows extend upward from y, so they start lower than down
					// arrows.
					x += 5; y += 7;
					paintArrowUp(graphics, x, y, 0);
					paintArrowUp(graphics, x, y, 1);
					paintArrowUp(graphics, x, y, 4);
					paintArrowUp(graphics, x, y, 5);
				}
				else
				{
					x += 5; y += 5;
					paintArrowDown(graphics, x, y, 0);
					paintArrowDown(graphics, x, y, 1);
					paintArrowDown(graphics, x, y, 4);
					paintArrowDown(graphics, x, y, 5);
				}
				
				// Children such as the title label are painted after the custom background so they
				// appear on top.
				super.paintComponents(graphics);
			}			
		};
		
		/* Configure header label */		
		headerLabel = new JLabel();		
		headerLabel.setFont(headerLabel.getFont().deriveFont(Font.BOLD));
		headerLabel.setForeground(headerFgColor);
		
		/* Configure item panel */
		itemPanel = new JPanel();
		
		/* Configure body */
		bodyPanel = new JPanel()
		{
			@Override
			public void paint(Graphics graphics) 
			{
				if (shouldExpand || shouldCollapse)
				{
					// Fade the body in step with its height. Example: 60 of 120 pixels visible
					// gives alpha 0.5. This only applies while an animation runs.
					float alpha = (float) currentBodySize / (float) maxBodySize;
					Graphics2D g = (Graphics2D) graphics;
					g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
				}
				super.paint(graphics);				
			}
			
			@Override
			protected void paintBorder(Graphics graphics) 
			{				
				/* Border */
				Graphics2D g = (Graphics2D) graphics;				
				if (special)
					graphics.setColor(headerBgColor);
				else
					g.setPaint(new GradientPaint(0, 0, headerBgSecondColor, bodyPanel.getWidth(), bodyPanel.getHeight(), headerBgColor));									
				// Open polyline: the left, bottom and right sides are drawn, and the top edge is
				// left to the header.
				graphics.drawPolyline(
					new int[]{ 0, 0, bodyPanel.getWidth() - 1, bodyPanel.getWidth() - 1}, 
					new int[]{ 0, bodyPanel.getHeight() - 1, bodyPanel.getHeight() - 1, 0}, 
					4);				
			}
		};
		
		// super is used here because add and remove are overridden to put components into the item
		// panel.
		super.setLayout(new BorderLayout());
				
		/* Configure header panel */		
		headerPanel.setLayout(new GridBagLayout());
		headerPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));	
		headerPanel.setBackground(headerBgColor);
		headerPanel.setOpaque(false);		
		headerPanel.setPreferredSize(new Dimension(22, 22));
		// The preferred size is fixed at 22 pixels high, so headerSize is 22 here whatever the
		// text.
		setTitle("");
		
		GridBagConstraints headerConstraints = new GridBagConstraints();
		headerConstraints.fill = GridBagConstraints.BOTH;
		headerConstraints.weightx = 1.0;
		headerConstraints.insets = new Insets(3,10,3,10);
		headerPanel.add(headerLabel,headerConstraints);
		// super.add places the header in the group itself rather than in the item panel.
		super.add(headerPanel,BorderLayout.NORTH);
		MouseListener headerMouseListener = new MouseListener() 
		{
			public void mouseClicked(MouseEvent e) { }
			public void mousePressed(MouseEvent e) { }
			public void mouseReleased(MouseEvent e) 
			{ 
				// The group toggles on mouse release, whether or not a click event follows.
				setExpanded(!expanded);
			}
			public void mouseEntered(MouseEvent e) 
			{			
				// This guard repaints only on a real hover change.
				if (!mouseOver)
				{
					mouseOver = true;				
					headerLabel.setForeground(headerFgHoverColor);
					headerPanel.repaint();
				}
			}
			public void mouseExited(MouseEvent e) 
			{
				if (mouseOver)
				{
					mouseOver = false;				
					headerLabel.setForeground(headerFgColor);
					headerPanel.repaint();
				}
			}			
		};		
		headerPanel.addMouseListener(headerMouseListener);
		
		/* Body panel holds the item panel, which holds all added items */
		bodyPanel.setLayout(null);
		bodyPanel.setBackground(bodyBgColor);		
		itemPanel.setLayout(new GridBagLayout());
		itemPanel.setOpaque(false);
		itemPanel.setLocation(0,itemPanelBodyGap);
		bodyPanel.add(itemPanel);
		addComponentListener(new ComponentListener() 
		{
			@Override public void componentShown(ComponentEvent e) { }
			@Override public void componentResized(ComponentEvent e) 
			{
				// A width change must be passed to the manually sized item and body panels.
				revalidateBody();				
			}			
			@Override public void componentMoved(ComponentEvent e) { }
			@Override public void componentHidden(ComponentEvent e) { }
		});
		super.add(bodyPanel,BorderLayout.CENTER);	
		super.setOpaque(false);
		
		/* Configure generic item constraints */
		itemConstraints = new GridBagConstraints();		
		itemConstraints.gridx = 0;
		itemConstraints.fill = GridBagConstraints.HORIZONTAL;
		itemConstraints.weightx = 1.0;
		itemConstraints.insets = new Insets(0,0,0,0);
	}
	
	public XTaskPanelGroup(String title)
	{
		this();
		setTitle(title);
	}
	
	private boolean checkHoverColor(Color c1, Color c2)
	{
		// Average per-channel difference between the two colors. Example: differences 30, 0 and 15
		// average to 15, which passes the threshold.
		double colorDistance = (Math.abs(c1.getRed() - c2.getRed()) +
				Math.abs(c1.getGreen() - c2.getGreen()) + 
				Math.abs(c1.getBlue() - c2.getBlue())) / 3.0;
		
		return colorDistance >= 15;
	}
	
	private Color generateHoverColor(Color c)
	{		
		// Black gets the fixed color gray instead of the brightened value.
		if (c.equals(Color.BLACK))
			return Color.GRAY;
		
		int changeValue = 50;
		// Each channel is brightened by 50 and capped at 255. Example: (230, 100, 0) becomes (255,
		// 150, 50).
		int red = Math.min(c.getRed() + changeValue,255); 
		int green = Math.min(c.getGreen() + changeValue, 255);
		int blue = Math.min(c.getBlue() + changeValue, 255);
		return new Color(red,green,blue);	
	}
	
	private void initDefaultColors()
	{
		// Defaults come from the panel's inherited colors and the look and feel. This runs before
		// the sub-panels exist, so it sets fields only.
		bodyBgColor = super.getBackground().brighter();
		// The code tries look-and-feel keys in order and falls back to gray if none are defined.
		headerBgColor = UIManager.getColor("InternalFrame.activeTitleBackground");
		if (headerBgColor == null) 
		{
			headerBgColor = UIManager.getColor("Table.selectionBackground");
			if (headerBgColor == null) 
			{
				headerBgColor = UIManager.getColor("Table[Enabled+Selected].textBackground");
				if (headerBgColor == null)
					headerBgColor = Color.GRAY;
			}
		}
		headerBgSecondColor = Color.WHITE;
		headerFgColor = super.getForeground();
		headerFgHoverColor = generateHoverColor(headerFgColor);
		chevronFgColor = headerFgColor;
		chevronFgHoverColor = headerFgHoverColor;
		chevronBgColor = bodyBgColor;
		// Hover colors start equal to the normal ones unless set separately.
		chevronBgHoverColor = chevronBgColor; 
		chevronBorderColor = chevronFgColor;
		chevronBorderHoverColor = chevronFgHoverColor;
	}
	
	/**
	 * @return Header background color
	 */
	public Color getHeaderBg()
	{
		return headerBgColor;
	}
	
	/**
	 * Sets the header background color
	 * 
	 * @param headerBgColor Color to set
	 */
	public void setHeaderBg(Color headerBgColor)
	{
		this.headerBgColor = headerBgColor;
		// The header paints its gradient from the field, so the field must also be kept.
		headerPanel.setBackground(headerBgColor);
	}
	
	/**
	 * @return Second header background color for gradient
	 */
	public Color getHeaderBgSecond()
	{
		return headerBgSecondColor;
	}
	
	/**
	 * Sets the second header background color
	 * 
	 * @param headerBgSecondColor Color to set
	 */
	public void setHeaderBgSecond(Color headerBgSecondColor)
	{
		this.headerBgSecondColor = headerBgSecondColor;
	}
	
	/**
	 * @return Header foreground color
	 */
	public Color getHeaderFg()
	{
		return headerFgColor;
	}
	
	/**
	 * Sets the header foreground color
	 * 
	 * @param headerFgColor Color to set
	 */
	public void setHeaderFg(Color headerFgColor)
	{
		this.headerFgColor = headerFgColor;
		headerLabel.setForeground(headerFgColor);
	}
	
	/**
	 * @return Header mouse hover foreground color
	 */
	public Color getHeaderFgHover()
	{
		return headerFgHoverColor;
	}
	
	/**
	 * Sets the header hover foreground color
	 * 
	 * @param headerFgHoverColor Color to set
	 */
	public void setHeaderFgHover(Color headerFgHoverColor)
	{
		this.headerFgHoverColor = headerFgHoverColor;
	}
	
	/**
	 * @return Chevron foreground color
	 */
	public Color getChevronFg()
	{
		return chevronFgColor;
	}
	
	/**
	 * Sets the chevron  foreground color
	 * 
	 * @param chevronFgColor Color to set
	 */
	public void setChevronFg(Color chevronFgColor)
	{
		this.chevronFgColor = chevronFgColor;
	}
	
	/**
	 * @return Chevron mouse hover foreground color
	 */
	public Color getChevronFgHover()
	{
		return chevronFgHoverColor;
	}
	
	/**
	 * Sets the chevron hover foreground color
	 * 
	 * @param chevronFgHoverColor Color to set
	 */
	public void setChevronFgHover(Color chevronFgHoverColor)
	{
		this.chevronFgHoverColor = chevronFgHoverColor;
	}
	
	/**
	 * @return Chevron background color
	 */
	public Color getChevronBg()
	{
		return chevronBgColor;
	}
	
	/**
	 * Sets the chevron background color
	 * 
	 * @param chevronBgColor Color to set
	 */
	public void setChevronBg(Color chevronBgColor)
	{
		this.chevronBgColor = chevronBgColor;
		repaint();
	}	
	/**
	 * @return Chevron mouse hover background color
	 */
	public Color getChevronBgHover()
	{
		return chevronBgHoverColor;
	}
	
	/**
	 * Sets the chevron hover background color
	 * 
	 * @param chevronBgHoverColor Color to set
	 */
	public void setChevronBgHover(Color chevronBgHoverColor)
	{
		this.chevronBgHoverColor = chevronBgHoverColor;
		repaint();
	}
	
	/**
	 * @return Chevron border color
	 */
	public Color getChevronBorderColor()
	{
		return chevronBorderColor;
	}
	
	/**
	 * Sets the chevron border color
	 * 
	 * @param chevronBorderColor Color to set
	 */
	public void setChevronBorderColor(Color chevronBorderColor)
	{
		this.chevronBorderColor = chevronBorderColor;
		repaint();
	}
	
	
	/**
	 * @return Chevron mouse hover border color
	 */
	public Color getChevronBorderHoverColor()
	{
		return chevronBorderHoverColor;
	}
	
	/**
	 * Sets the chevron hover border color
	 * 
	 * @param chevronBorderHoverColor Color to set
	 */
	public void setChevronBorderHoverColor(Color chevronBorderHoverColor)
	{
		this.chevronBorderHoverColor = chevronBorderHoverColor;
		repaint();
	}
	
	/**
	 * @return Body background color
	 */
	public Color getBodyBg()
	{
		return bodyPanel.getBackground();
	}
	
	/**
	 * Sets the body background color
	 * 
	 * @param color Color to set
	 */
	public void setBodyBg(Color color)
	{
		bodyPanel.setBackground(color);
	}
	
	/**
	 * @return Title of this group
	 */
	public String getTitle()
	{
		return headerLabel.getText();
	}
	
	/**
	 * Sets the title of this group
	 * 
	 * @param title Title to set
	 */
	public void setTitle(String title)
	{
		headerLabel.setText(title);
		// headerSize is re-read after every title change and used as the collapsed height of the
		// group.
		headerSize = headerPanel.getPreferredSize().height;
	}
	
	/**
	 * Sets if this group should be marked as special - header and border are painted in a solid color instead of a gradient
	 * 
	 * @param special True if special
	 */
	public void setSpecial(boolean special)
	{
		this.special = special;
		repaint();
	}
	
	/**
	 * @return True if the group is marked as special - header and border are painted in a solid color instead of a gradient
	 */
	public boolean isSpecial()
	{
		return special;
	}
	
	/**
	 * Sets the parent task panel - Needed for propagation of visual update events
	 * 
	 * @param panel XTaskPanel
	 */
	public void setParentTaskPanel(XTaskPanel panel)
	{
		this.parentPanel = panel;
	}
	
	/**
	 * Adds a component to this group body
	 * 
	 * @param component Component to add
	 * @return The added component
	 */
	@Override
	public Component add(Component component)
	{		
		// Items stack in one column at full width. The body is resized at once so the group grows
		// with its content.
		itemPanel.add(component,itemConstraints);
		itemPanel.invalidate();
	    itemPanel.validate();
	    revalidateBody();
	    return component;
	}
	
	@Override
	public void remove(Component component)
	{
		itemPanel.remove(component);
	    itemPanel.invalidate();
	    itemPanel.validate();
	    revalidateBody();
	}
	
	private void revalidateBody()
	{	
		// Items take the full width of the group and their own preferred height.
		Dimension size = new Dimension(getWidth(),itemPanel.getPreferredSize().height);
		itemPanel.setSize(size);
		
		// The gap is added above and below the items. Example: items 100 high give a body of 120.
		size.height = size.height + 2 * itemPanelBodyGap;
		// maxBodySize is the expanded body height and the target of the expand animation.
		maxBodySize = size.height;
		bodyPanel.setSize(size);
		bodyPanel.setPreferredSize(size);
		bodyPanel.setMinimumSize(size);
		bodyPanel.invalidate();
		
		revalidateParent();
	}
	
	private void revalidateParent()
	{
		if (parentPanel != null) 
		{
			parentPanel.invalidate();
			parentPanel.validate();
		}
	}
	
	public void setIcon(Icon icon)
	{
		headerLabel.setIcon(icon);
	}
	
	public Icon getIcon()
	{
		return headerLabel.getIcon();
	}
		
	public void setExpanded(boolean expanded)
	{
		// Requests that match the current state, or that arrive while an animation is running, are
		// ignored. A click during an animation therefore does not reverse it.
		if (expanded != this.expanded && !shouldExpand && !shouldCollapse)
		{
			// The animation starts from the current state's size: full height when collapsing,
			// zero when expanding.
			if (this.expanded)
				currentBodySize = maxBodySize;
			else
				currentBodySize = 0;
			// Exactly one of these flags is true while animating. setExpandedInternally clears
			// both when the animation ends.
			shouldCollapse = !expanded;
			shouldExpand = expanded; 
			
			// Stop a previous animator thread before starting a new one, so two threads never step
			// the size at once.
			if (resizer != null) 
				resizer.abort();
			resizer = new BodyResizer();
		}
	}
	
	public boolean isExpanded()
	{
		return expanded;
	}
	
	private void setExpandedInternally(boolean expanded)
	{
		this.expanded = expanded;
		shouldExpand = false;
		shouldCollapse = false;
	}
	
	/**
	 * Animator thread. The thread only sleeps and queues steps; every size and state change runs
	 * on the Swing event thread via invokeLater. The constructor starts it immediately.
	 */
	private class BodyResizer extends Thread
	{
		private boolean abort = false;		
		
		public BodyResizer()
		{
			start();
		}
		
		private void pause()
		{
			try { sleep(10); } catch (Exception ex) {}
		}
		
		public void run() 
		{
			while (!abort)
			{
				try 
				{
					SwingUtilities.invokeLater(new Runnable() 
					{
						public void run() 
						{
							if (shouldCollapse)
							{
								// Each step changes the height by 5 pixels, about every 10 ms. A
								// 120 pixel body takes 24 steps.
								currentBodySize -= 5;
								// Clamp to the end value so the final size is exact even when
								// maxBodySize is not a multiple of 5.
								if (currentBodySize <= 0)
								{
									currentBodySize = 0;
									setExpandedInternally(false);
									// Setting abort inside the queued step ends the thread's loop
									// once the target size is reached.
									abort = true;
								}
							}
							if (shouldExpand)
							{
								currentBodySize += 5;
								if (currentBodySize >= maxBodySize)
								{
									currentBodySize = maxBodySize;
									setExpandedInternally(true);
									abort = true;
								}
							}
							// The item panel slides with the body. Fully expanded, it sits at y =
							// itemPanelBodyGap; fully collapsed, it sits a whole body height above
							// that. Example: maxBodySize 120 and currentBodySize 60 give y = 60 -
							// 120 + 10 = -50.
							itemPanel.setLocation(0,currentBodySize - maxBodySize + itemPanelBodyGap);
							// The whole group is resized to header plus the visible body, so the
							// parent lays out the shrinking or growing height.
							Dimension size = new Dimension(getWidth(),headerSize + currentBodySize);
							setSize(size);
							setPreferredSize(expanded && !shouldExpand && !shouldCollapse ? null : size);
							if (parentPanel != null)
							{
								parentPanel.invalidate();
								parentPanel.validate();
							}
						}
					});
				}catch (Exception ex) { }
				// Steps already queued may still run after abort. Each step checks the flags,
				// which are cleared at the end, so late steps change nothing.
				if (!abort) pause();
			}
		}
		
		public void abort()
		{
			abort = true;
		}
	}
}
