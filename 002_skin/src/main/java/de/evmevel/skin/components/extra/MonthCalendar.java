/*
 * Shows one month as a grid of day labels under a header with the month name and arrow buttons,
 * and keeps one selected date. Every change of date, whether from setDate, the arrows, a click or
 * a key, goes through dateChanged. dateChanged caches day, month and year, rebuilds the grid only
 * when the month or year differs, recolours every day through selectCurrentDay and then notifies
 * the optional PDatePicker. Per-date colours live in two maps keyed by a yyyyMMdd string and
 * override the weekend and default colours. The constructor must build the panels before setting
 * the date, because dateChanged writes into the header label and the days panel.
 */
package de.evmevel.skin.components.extra;

import de.evmevel.skin.components.fieldlevel.PDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * This class represents a monthly calendar with selected day and that can change month
 * 
 * It can also return the currently selected day
 * 
 * It is used by the date picker to let the user choose the day
 */
public class MonthCalendar extends JPanel {

	/**
	 * Selected date; setDate replaces null with the current time, so once constructed this is
	 * never null.
	 */
	protected Date currentDate;

	/**
	 * Cached fields of currentDate, refreshed only by dateChanged; month uses Calendar.MONTH
	 * numbering, starting at 0 for January.
	 */
	protected int day;

	protected int month;

	protected int year;

	protected JPanel header;

	protected JLabel headerLabel;

	protected JButton prevButton;

	protected JButton nextButton;

	protected JPanel calPanel;

	protected JPanel weekDaysPanel;

	protected JPanel daysPanel;

	/**
	 * Holds only the numbered day labels, never the blank padding cells, so the label for day d is
	 * at index d - 1 and size() equals the number of days in the shown month.
	 */
	protected Vector dayLabels = new Vector();

	/**
	 * One shared instance is attached to every day label that fillDaysPanel creates.
	 */
	private DayMouseListener dayMouseListener = new DayMouseListener();

	private Color weekDaysWeekEndForeground = Color.RED;

	private Color daysBackground = Color.WHITE;
	private Color daysForeground = Color.BLACK;
	private Color weekEndBackground = new Color(255, 255, 240);
	private Color weekEndForeground = Color.BLACK;
	private Color selectedDayBackground;
	private Color selectedDayForeground;

	/**
	 * Six M letters give the full month name, so the header reads like a month name followed by a
	 * four-digit year.
	 */
	private SimpleDateFormat headerLabelFormatter = new SimpleDateFormat(
			"MMMMMM yyyy");

	private SimpleDateFormat weekDayFormatter = new SimpleDateFormat("EEE");

	/**
	 * Day-only key for the colour maps, so two dates on the same day but at different times share
	 * one entry.
	 */
	private SimpleDateFormat specialDatesFormatter = new SimpleDateFormat(
			"yyyyMMdd");

	private HashMap specialBackgrounds = new HashMap();

	private HashMap specialForegrounds = new HashMap();

	private EmptyBorder daysLabelBorder = new EmptyBorder(0, 1, 0, 1);

	/**
	 * Optional receiver of change, click and escape notifications; while it is null those
	 * notifications are skipped.
	 */
	private PDatePicker datePicker = null;

	/**
	 * Creates a month calendar for the specified date
	 * 
	 * @param date
	 *            the date of the month we want to make visible and select day
	 */
	public MonthCalendar(Date date) {
		// Falls back to a second UIManager key when the first one has no colour under the current
		// look and feel; both can still be null.
		selectedDayBackground = UIManager.getColor("Table.selectionBackground");
		if(selectedDayBackground==null) {
			selectedDayBackground = UIManager.getColor("Table[Enabled+Selected].textBackground");
		}
		selectedDayForeground = UIManager.getColor("Table.selectionForeground");
		if(selectedDayForeground==null) {
			selectedDayForeground = UIManager.getColor("Table[Enabled+Selected].textForeground");
		}
		// initPanel must run first because setDate reaches headerLabel and daysPanel, and
		// calculateAndSetWidth reads the week-day labels that initPanel creates.
		initPanel();
		setDate(date);
		calculateAndSetWidth();
	}

	private void calculateAndSetWidth() {
		Calendar calendar = Calendar.getInstance();
		String monthString;
		// header
		FontMetrics fontMetrics = headerLabel.getFontMetrics(headerLabel
				.getFont());
		// Widest header over all twelve months, so the panel keeps one width while the user pages
		// through months.
		int max = 0;
		for (int i = 0; i < 12; i++) {
			calendar.set(Calendar.MONTH, i);
			monthString = headerLabelFormatter.format(calendar.getTime());
			int stringWidth = fontMetrics.stringWidth(monthString);
			if (stringWidth > max)
				max = stringWidth;
		}
		// The header needs 52 extra pixels: 26 for insets, 5 for each spacer and 16 for the arrow
		// button. A widest month text of 120 px gives 172.
		max += 26; // + 2 Insets
		max += 5; // + Arrow Button left spacer
		max += 16; // + Arrow Button
		max += 5; // + Arrow Button right spacer

		// days labels
		JComponent c = (JComponent) weekDaysPanel.getComponent(0);
		fontMetrics = c.getFontMetrics(c.getFont());
		int weekdayRowWidth = 0;
		for (int i = 0; i < 7; i++) {
			calendar.set(Calendar.DAY_OF_WEEK, i);
			monthString = weekDayFormatter.format(calendar.getTime());
			int stringWidth = fontMetrics.stringWidth(monthString);
			if (stringWidth > weekdayRowWidth)
				weekdayRowWidth = stringWidth;
		}
		// The week-day row needs seven times the widest abbreviation plus 3 px per cell. A 20 px
		// abbreviation gives 20 * 7 + 21 = 161, so a 172 px header would still set the width.
		weekdayRowWidth *= 7;
		weekdayRowWidth += 7 * 3;

		if (weekdayRowWidth > max)
			max = weekdayRowWidth;

		// Only the width depends on the font; the height stays at 145 pixels.
		setPreferredSize(new Dimension(max, 145));
	}

	public MonthCalendar() {
		this(new Date());
	}

	/**
	 * Sets datepicker to send events
	 * 
	 * @param dp
	 *            a datepicker
	 */
	public void setDatePicker(PDatePicker dp) {
		this.datePicker = dp;
	}

	/**
	 * Catches the setFont method call to apply the change to the header label
	 * 
	 * @param f
	 *            the font to apply
	 */
	public void setFont(Font f) {
		// The null check is needed because setFont can run before initPanel, for example while the
		// superclass constructor installs look-and-feel defaults.
		super.setFont(f);
		if (headerLabel != null)
			headerLabel.setFont(f);
	}

	public void addKeyListener(KeyListener e) {
		super.addKeyListener(e);
		// Also registered on daysPanel because that panel, not this one, holds the keyboard focus
		// (see requestFocus).
		daysPanel.addKeyListener(e);
	}

	public void removeKeyListener(KeyListener e) {
		super.removeKeyListener(e);
		daysPanel.removeKeyListener(e);
	}

	public void addFocusListener(FocusListener f) {
		super.addFocusListener(f);
		daysPanel.addFocusListener(f);
	}

	public void removeFocusListener(FocusListener f) {
		super.removeFocusListener(f);
		daysPanel.removeFocusListener(f);
	}

	public void addMouseListener(MouseListener m) {
		super.addMouseListener(m);
		// fillDaysPanel copies this panel's mouse listeners onto the labels it creates, so a
		// listener added here survives a later month change.
		daysPanel.addMouseListener(m);
		// Each day label gets only the new listener; listeners added earlier are already there.
		for (int i = 0; i < dayLabels.size(); i++) {
			((JLabel) dayLabels.elementAt(i)).addMouseListener(m);
		}
	}

	public void removeMouseListener(MouseListener m) {
		super.removeMouseListener(m);
		// After this call getMouseListeners no longer returns m, so labels built later do not get
		// it either.
		daysPanel.removeMouseListener(m);
		for (int i = 0; i < dayLabels.size(); i++) {
			((JLabel) dayLabels.elementAt(i)).removeMouseListener(m);
		}
	}

	/**
	 * Sets the current date for this panel
	 * 
	 * @param date
	 *            the current date to use
	 */
	public void setDate(Date date) {
		currentDate = date;
		if (currentDate == null)
			currentDate = new Date();
		dateChanged();
	}

	/**
	 * Gets the current date
	 * 
	 * @return the date selected/viewed
	 */
	public Date getDate() {
		return currentDate;
	}

	private boolean isWeekend(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		// Weekends are always Saturday and Sunday, whatever the locale's first day of week.
		return (day == Calendar.SATURDAY || day == Calendar.SUNDAY);
	}

	private String getStringForDate(Date date) {
		return specialDatesFormatter.format(date);
	}

	public void setForegroundAt(Date date, Color c) {
		String dateString = getStringForDate(date);
		// The override is kept even for dates outside the shown month, and those labels pick it up
		// when that month is filled.
		specialForegrounds.put(dateString, c);
		specialColorChangedFor(date);
	}

	public Color getForegroundAt(Date date) {
		Color color = daysForeground;
		String dateString = getStringForDate(date);
		// Priority order is explicit override, then weekend colour, then the default colour.
		if (specialForegrounds.containsKey(dateString))
			color = (Color) specialForegrounds.get(dateString);
		else if (isWeekend(date))
			color = weekEndForeground;
		return color;
	}

	public void clearForegroundAt(Date date) {
		String dateString = getStringForDate(date);
		// Only the map changes; a visible label keeps its colour until the next selectCurrentDay
		// or fillDaysPanel.
		specialForegrounds.remove(dateString);
	}

	public void clearAllSpecialForegrounds() {
		specialForegrounds.clear();
	}

	public void setBackgroundAt(Date date, Color c) {
		String dateString = getStringForDate(date);
		specialBackgrounds.put(dateString, c);
		specialColorChangedFor(date);
	}

	public Color getBackgroundAt(Date date) {
		Color color = daysBackground;
		String dateString = getStringForDate(date);
		if (specialBackgrounds.containsKey(dateString))
			color = (Color) specialBackgrounds.get(dateString);
		else if (isWeekend(date))
			color = weekEndBackground;
		return color;
	}

	public void clearBackgroundAt(Date date) {
		String dateString = getStringForDate(date);
		specialBackgrounds.remove(dateString);
	}

	public void clearAllSpecialBackgrounds() {
		specialBackgrounds.clear();
	}

	private void specialColorChangedFor(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Only a date in the shown month and year has a label to update; other dates wait for
		// fillDaysPanel.
		if (calendar.get(Calendar.MONTH) == month
				&& calendar.get(Calendar.YEAR) == year) {
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			// The selected day is skipped so that it keeps the selection colours.
			if (day != this.day) {
				JLabel label = (JLabel) (dayLabels.elementAt(day - 1));
				label.setForeground(getForegroundAt(date));
				label.setBackground(getBackgroundAt(date));
			}
		}
	}

	private void initPanel() {
		// Header with arrows at the top; under it, a one-row week-day strip above a 6 by 7 day
		// grid.
		this.setLayout(new BorderLayout());
		// Header
		header = new JPanel(new BorderLayout());
		header.setBackground(UIManager
				.getColor("InternalFrame.activeTitleBackground"));
		header.setBorder(new EmptyBorder(5, 5, 5, 5));

		headerLabel = new JLabel();
		headerLabel.setForeground(UIManager
				.getColor("InternalFrame.activeTitleForeground"));
		headerLabel.setHorizontalAlignment(JLabel.CENTER);
		header.add(headerLabel, BorderLayout.CENTER);

		prevButton = new BasicArrowButton(SwingConstants.WEST);
		prevButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				prevMonth();
			}
		});
		header.add(prevButton, BorderLayout.WEST);

		nextButton = new BasicArrowButton(SwingConstants.EAST);
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				nextMonth();
			}
		});
		header.add(nextButton, BorderLayout.EAST);

		this.add(header, BorderLayout.NORTH);
		// calendar panel
		calPanel = new JPanel(new BorderLayout());
		this.add(calPanel, BorderLayout.CENTER);

		// Days of the week panel
		weekDaysPanel = new JPanel();
		weekDaysPanel.setLayout(new GridLayout(1, 7));
		weekDaysPanel.setBackground(daysBackground);
		weekDaysPanel.setBorder(new MatteBorder(0, 0, 1, 0, Color.BLACK));
		calPanel.add(weekDaysPanel, BorderLayout.NORTH);

		// Days panel
		daysPanel = new JPanel();
		daysPanel.setLayout(new GridLayout(6, 7));
		daysPanel.setBackground(daysBackground);
		// Focusable so that DaysKeyAdapter gets arrow, page, enter and escape keys.
		daysPanel.setFocusable(true);
		daysPanel.addKeyListener(new DaysKeyAdapter());
		calPanel.add(daysPanel, BorderLayout.CENTER);

		fillWeekDaysPanel();

	}

	private void dateChanged() {
		boolean monthChanged = false;

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate);

		int newDay = calendar.get(Calendar.DAY_OF_MONTH);
		int newMonth = calendar.get(Calendar.MONTH);
		int newYear = calendar.get(Calendar.YEAR);
		// month and year start at 0, so the first call normally counts as a change and builds the
		// grid.
		monthChanged = (newMonth != month) || (newYear != year);

		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		year = calendar.get(Calendar.YEAR);

		if (monthChanged) {
			headerLabel.setText(headerLabelFormatter.format(currentDate));
			fillDaysPanel();
		}
		// Always runs, because moving the selection within the same month still needs the old day
		// unhighlighted.
		selectCurrentDay();
		if (datePicker != null)
			datePicker.monthCalendarChanged();
	}

	private void selectCurrentDay() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// Resets every label to its normal colour first, which clears the highlight left by the
		// previous selection.
		for (int i = 0; i < dayLabels.size(); i++) {
			JLabel label = (JLabel) dayLabels.elementAt(i);
			label.setBackground(getBackgroundAt(calendar.getTime()));
			label.setForeground(getForegroundAt(calendar.getTime()));
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		// The bounds check keeps elementAt from failing if day does not fit the current label
		// list.
		if (day > 0 && day <= dayLabels.size()) {
			JLabel label = (JLabel) dayLabels.elementAt(day - 1);
			label.setBackground(selectedDayBackground);
			label.setForeground(selectedDayForeground);
		}
	}

	private void fillWeekDaysPanel() {
		// Create calendar
		Calendar calendar = Calendar.getInstance();
		// Starts the strip at the locale's first day of week so that the columns line up with
		// fillDaysPanel's padding.
		calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());

		// Set days of week
		weekDaysPanel.removeAll();
		for (int i = 0; i < 7; i++) {
			int day = calendar.get(Calendar.DAY_OF_WEEK);
			JLabel label = new JLabel(weekDayFormatter.format(calendar
					.getTime()));
			label.setHorizontalAlignment(JLabel.CENTER);
			label.setOpaque(true);
			label.setBorder(daysLabelBorder);
			if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
				label.setForeground(weekDaysWeekEndForeground);
				label.setBackground(daysBackground);
			} else {
				label.setBackground(daysBackground);
			}
			weekDaysPanel.add(label);
			calendar.add(Calendar.DAY_OF_WEEK, 1);
		}
	}

	private void fillDaysPanel() {
		daysPanel.removeAll();
		dayLabels.clear();

		// Taken before the labels are built, so each new label gets every listener registered
		// through addMouseListener.
		MouseListener[] listeners = this.getMouseListeners();

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate);
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		int firstDay = calendar.get(Calendar.DAY_OF_WEEK);
		int firstDayOfWeek = calendar.getFirstDayOfWeek();

		int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Blank cells before day 1 are counted from the locale's first day of week. With a Monday
		// start (2) and a month starting on Wednesday (4), (4 - 2 + 7) % 7 gives 2 blanks.
		int nbEmptyBefore = ((firstDay - firstDayOfWeek + 7) % 7);

		for (int i = 0; i < nbEmptyBefore; i++) {
			JLabel label = new JLabel(" ");
			daysPanel.add(label);
		}

		for (int i = 0; i < max; i++) {
			JLabel label = new JLabel(Integer.toString(i + 1));
			label.setHorizontalAlignment(JLabel.RIGHT);
			label.setOpaque(true);
			label.setBorder(daysLabelBorder);
			label.setBackground(getBackgroundAt(calendar.getTime()));
			label.setForeground(getForegroundAt(calendar.getTime()));
			label.addMouseListener(dayMouseListener);
			for (int j = 0; j < listeners.length; j++) {
				label.addMouseListener(listeners[j]);
			}
			daysPanel.add(label);
			dayLabels.add(label);
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		// Pads to the full 42 cells so that GridLayout keeps six rows. With 2 blanks before and 31
		// days, 9 blanks follow; at most 6 + 31 = 37 cells come before the padding.
		int nbEmptyAfter = 7 * 6 - (nbEmptyBefore + max);

		for (int i = 0; i < nbEmptyAfter; i++) {
			JLabel label = new JLabel(" ");
			daysPanel.add(label);
		}
	}

	private void addMonth(int nb) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate);
		// Calendar.add pins the day to the new month's last day if needed, so January 31 plus one
		// month becomes the end of February.
		calendar.add(Calendar.MONTH, nb);
		currentDate = calendar.getTime();
		dateChanged();
	}

	private void prevMonth() {
		addMonth(-1);
	}

	private void nextMonth() {
		addMonth(1);
	}

	private class DayMouseListener extends MouseAdapter {

		public void mousePressed(MouseEvent e) {
			Component c = e.getComponent();
			if (c != null) {
				try {
					JLabel label = (JLabel) c;
					// Only numbered day labels carry this listener, so the text parses as the day
					// of month.
					int d = Integer.parseInt(label.getText());
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(currentDate);
					calendar.set(Calendar.DAY_OF_MONTH, d);
					currentDate = calendar.getTime();
					// The selection is updated before the picker is told about the click, so the
					// picker sees the new date.
					dateChanged();
					if (datePicker != null)
						datePicker.monthCalendarClicked();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	private class DaysKeyAdapter extends KeyAdapter {
		public void keyPressed(KeyEvent e) {
			switch (e.getKeyCode()) {
				case KeyEvent.VK_LEFT:
					// Left and right stop at the first and last day of the shown month instead of
					// crossing into the next month.
					if (day > 1) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(currentDate);
						calendar.add(Calendar.DAY_OF_MONTH, -1);
						currentDate = calendar.getTime();
						dateChanged();
					}
					break;

				case KeyEvent.VK_RIGHT:
					if (day < dayLabels.size()) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(currentDate);
						calendar.add(Calendar.DAY_OF_MONTH, 1);
						currentDate = calendar.getTime();
						dateChanged();
					}
					break;

				case KeyEvent.VK_DOWN: {
					// Moves one week down only while the target stays inside the shown month, for
					// example from day 25 to day 32 is refused in a 31-day month.
					int newDay = day + 7;
					if (newDay <= dayLabels.size() && newDay != day) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(currentDate);
						calendar.set(Calendar.DAY_OF_MONTH, newDay);
						currentDate = calendar.getTime();
						dateChanged();
					}
				}
					break;

				case KeyEvent.VK_UP: {
					int newDay = day - 7;
					if (newDay >= 1 && newDay != day) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(currentDate);
						calendar.set(Calendar.DAY_OF_MONTH, newDay);
						currentDate = calendar.getTime();
						dateChanged();
					}
				}
					break;

				// Page Up moves forward one month and Page Down moves back.
				case KeyEvent.VK_PAGE_UP:
					nextMonth();
					break;
				case KeyEvent.VK_PAGE_DOWN:
					prevMonth();
					break;
				// Enter sends the same notification as a mouse click and leaves the date as it is.
				case KeyEvent.VK_ENTER:
					if (datePicker != null)
						datePicker.monthCalendarClicked();
					break;
				case KeyEvent.VK_ESCAPE:
					if (datePicker != null)
						datePicker.hideCalendarWindow();
			}
		}
	}

	public void requestFocus() {
		// Sends focus to daysPanel because its key listener drives the keyboard navigation.
		daysPanel.requestFocus();
	}
}
