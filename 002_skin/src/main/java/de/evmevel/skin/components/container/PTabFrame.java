/*
 * A frame shown as one tab of a tabbed pane; the tab's title, icon, tooltip and closable flag are
 * kept here and pushed to the pane while one is attached. Hiding removes the tab at the index
 * saved on attaching, and showing inserts it there again. getTabIndex reports that index
 * one-based.
 */
package de.evmevel.skin.components.container;

import de.evmevel.skin.interfaces.ITabbedPane;

import javax.swing.Icon;

public class PTabFrame extends PFrame {

	protected ITabbedPane tabbedPane;
	/**
	 * Widget visibility as last set; isWidgetVisible reads this flag rather than the delegate.
	 */
	protected boolean myVisible = true;
	protected int savedTabIndex;
	protected String tabTitle;
	protected String tabToolTip;
	protected Icon tabIcon;
	protected boolean closable = true;

	@Override
	public boolean isWidgetVisible() {
		return myVisible;
	}

	@Override
	public void setWidgetVisible(final boolean visible) {
		wd.setWidgetVisible(visible);

		if (this.tabbedPane != null) {
			// Hiding and showing both test the stored widget flag, so the tab is
			// removed or inserted only when that state changes.
			if (this.isWidgetVisible() && !visible) {
				this.tabbedPane.removeTabAt(this.savedTabIndex);
			} else if (!this.isWidgetVisible() && visible) {
				this.tabbedPane.insertTab(this.tabTitle, null, this.scrollPane, null, this.savedTabIndex);
			}
		}

		// Updated last, since the checks above compare against the previous state.
		this.myVisible = visible;
	}

	// grey-out the tab together with the frame
	@Override
	public void setEnabled(final boolean enabled) {
		if (this.tabbedPane != null) {
			// The index is looked up by scroll pane on each call; when the tab is not in the pane,
			// no tab changes and only the frame is enabled or disabled.
			int idx = this.tabbedPane.indexOfTab(this.scrollPane);
			if (idx > -1) {
				this.tabbedPane.setEnabledAt(idx, enabled);
			}
		}
		super.setEnabled(enabled);
	}

	protected void setTabbedPane(final ITabbedPane tabbedPane) {
		this.tabbedPane = tabbedPane;

		if (tabbedPane != null) {
			// When the shortcut bar calls this, the tab has just been added, so this records its
			// position; detaching stores -1, and getTabIndex then returns 0.
			this.savedTabIndex = tabbedPane.indexOfTab(this.scrollPane);
		} else {
			this.savedTabIndex = -1;
		}
	}

	public int getTabIndex() {
		return this.savedTabIndex + 1;
	}

	private int getInternalTabIndex() {
		if ((this.tabbedPane != null) && (this.scrollPane != null)) {
			return this.tabbedPane.indexOfTab(this.scrollPane);
		} else {
			return -1;
		}
	}

	public void setTabTitle(final String title) {
		this.tabTitle = title;
		int internalIdx = this.getInternalTabIndex();
		// The title is always stored but reaches the pane only when one is attached, the tab is
		// present and the title is not null; the icon and tooltip setters follow the same rule.
		if ((this.tabbedPane != null) && (internalIdx > -1) && (title != null)) {
			this.tabbedPane.setTitleAt(internalIdx, title);
		}
	}

	public String getTabTitle() {
		return this.tabTitle;
	}

	public void setTabIcon(final Icon tabIcon) {
		this.tabIcon = tabIcon;
		int internalIdx = this.getInternalTabIndex();
		if ((this.tabbedPane != null) && (internalIdx > -1) && (tabIcon != null)) {
			this.tabbedPane.setIconAt(internalIdx, tabIcon);
		}
	}

	public Icon getTabIcon() {
		return this.tabIcon;
	}

	public void setTabToolTip(final String tabToolTip) {
		this.tabToolTip = tabToolTip;
		int internalIdx = this.getInternalTabIndex();
		if ((this.tabbedPane != null) && (internalIdx > -1) && (tabToolTip != null)) {
			this.tabbedPane.setToolTipTextAt(internalIdx, tabToolTip);
		}
	}

	public String getTabToolTip() {
		return this.tabToolTip;
	}

	public void setClosable(final boolean flag) {
		if (this.closable != flag) {
			this.closable = flag;
			int idx = this.getInternalTabIndex();
			if ((this.tabbedPane != null) && (idx > -1)) {
				this.tabbedPane.setClosableAt(idx, flag);
			}
		}
	}

	public boolean getClosable() {
		return this.closable;
	}
}
