/*
 * Static helpers shared by the Swing screens. Application settings live in one Properties object,
 * loaded from and saved to a file in the working directory. Its typed getters store any missing
 * key with its default, so the next save writes that key out. Inset sizes for GridBagConstraints
 * come from a property read in loadProperties, so layouts built before that call get zero insets.
 * The class also covers confirmation and message dialogs, icons on buttons and labels, HTML
 * strings for Swing text, and spreadsheet label texts and column numbers read from the same
 * settings.
 */
package lorlaRex.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

import lorlaRex.LorlaRex;
import lorlaRex.MessagePanel;

import spreadsheets.CellStyles;

public class Utils {

	/**
	 * When true, debug() paints a bevel border and colour on components and getInsets returns zero
	 * insets, so layout cells show up.
	 */
	public static boolean debug = false;
	/**
	 * Zero until loadProperties reads "_INSET_SIZE" (default 2); every inset helper below uses it.
	 */
	private static int INSETSIZE;
	private static char separatorChar = '/';
	public static BigDecimal MAXPERCENTAGEVALUE = new BigDecimal("100");
	/**
	 * The properties filename - relative filename from wherever the application
	 * is run from
	 */
	public static String propertiesFilename = "MSGProperties.txt";

	/**
	 * The application properties
	 */
	public static Properties ApplicationProperties = new Properties() {
		// Always list properties in alpha order
		public Set<Object> keySet() {
			// Each call returns a new sorted, read-only copy, so keys added to the properties
			// later are not seen through an earlier result.
			return Collections.unmodifiableSet(new TreeSet<Object>(
					super.keySet()));
		}

		// Enumerates a sorted copy of the keys made at call time, matching the order of keySet.
		public synchronized Enumeration<Object> keys() {
			return Collections.enumeration(new TreeSet<Object>(super.keySet()));
		}
	};

	/**
	 * Built with '/' because Class.getResource expects that separator on every platform. Without a
	 * leading '/', getResource resolves these relative to LorlaRex's package.
	 */
	public static String wysiwygIconDir48 = new StringBuilder("Resources")
	.append(separatorChar).append("wysiwyg-classic")
	.append(separatorChar).append("48x48").append(separatorChar)
	.toString();

	public static String wysiwygIconDir16 = new StringBuilder("Resources")
	.append(separatorChar).append("wysiwyg-classic")
	.append(separatorChar).append("16x16").append(separatorChar)
	.toString();

	public static String simplisticaIconDir16 = new StringBuilder(
	"Resources").append(separatorChar).append("simplistica")
	.append(separatorChar).append("16x16").append(separatorChar)
	.toString();

	public static String simplisticaIconDir48 = new StringBuilder(
	"Resources").append(separatorChar).append("simplistica")
	.append(separatorChar).append("48x48").append(separatorChar)
	.toString();

	/**
	 * When null, warnings about bad integer properties are printed to standard output instead.
	 */
	public static MessagePanel MessagePanel;

	public static Border myBorder() {
		return BorderFactory.createRaisedBevelBorder();
	}

	public static CompoundBorder debugBorder() {
		return BorderFactory.createCompoundBorder(BorderFactory
				.createRaisedBevelBorder(), BorderFactory
				.createLoweredBevelBorder());
	}

	public static void debug(JComponent p, Color c) {
		if (debug) {
			p.setBorder(debugBorder());
			if (c != null) {
				p.setBackground(c);
			}
		}
	}

	public static Insets getInsets() {
		// In debug mode cells get no spacing; otherwise INSETSIZE on all four sides, for example
		// 2,2,2,2 with the default size.
		if (debug) {
			return new Insets(0, 0, 0, 0);
		}
		return new Insets(INSETSIZE, INSETSIZE, INSETSIZE, INSETSIZE);
	}

	public static Insets zeroInsets() {
		return new Insets(0, 0, 0, 0);
	}

	/**
	 * These one- and two-sided insets use INSETSIZE whatever the debug flag is.
	 */
	public static Insets hInsets() {
		return new Insets(0, INSETSIZE, 0, INSETSIZE);
	}

	public static Insets vInsets() {
		return new Insets(INSETSIZE, 0, INSETSIZE, 0);
	}

	public static Insets rInset() {
		return new Insets(0, 0, 0, INSETSIZE);
	}

	public static Insets lInset() {
		return new Insets(0, INSETSIZE, 0, 0);
	}

	public static boolean confirmDialog(String title, String message,
	Component c) {
		// Only choosing "Yes" gives true, because its index 0 equals YES_OPTION. Cancel gives 1,
		// and closing the dialog gives CLOSED_OPTION, which is -1, so both give false. Cancel is
		// the default button.
		Object[] options = { "Yes", "Cancel" };
		int choice = JOptionPane.showOptionDialog(c, message, title,
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null,
				options, options[1]);
		if (choice == JOptionPane.YES_OPTION) {
			return true;
		}
		return false;
	}

	public static void messageDialog(String message, Component c) {
		// A single OK button; the call blocks until the dialog is closed, and the choice is not
		// used.
		Object[] options = { "OK" };
		JOptionPane.showOptionDialog(c, message, "Information",
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
				options, options[0]);
	}

	public static void addHorizontalPadding(Container parent,
	GridBagConstraints constraints) {
		// A zero-size panel with weightx 1 takes up spare width and pushes other cells aside. fill
		// and weightx are left changed on the constraints, so callers reset them before adding the
		// next component.
		JPanel padding = new JPanel();
		padding.setPreferredSize(new Dimension(0, 0));
		padding.setMinimumSize(new Dimension(0, 0));
		debug(padding, Color.YELLOW);
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1;
		parent.add(padding, constraints);
	}

	public static void addVerticalPadding(Container parent,
	GridBagConstraints constraints) {
		JPanel padding = new JPanel();
		padding.setPreferredSize(new Dimension(0, 0));
		padding.setMinimumSize(new Dimension(0, 0));
		debug(padding, Color.YELLOW);
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weighty = 1;
		parent.add(padding, constraints);
	}

	/**
	 * Each field is read with its current value as the default, so a missing key is stored with
	 * that value and saved later. A key already in the file overrides the field.
	 */
	public static void addStyleProperties(CellStyles style) {
		style.absentText = Utils.getProperty("Spreadsheet.AbsentText",
				style.absentText);
		style.headerAssignment = Utils.getProperty(
				"Spreadsheet.HeaderAssignmentText", style.headerAssignment);
		style.gradeRegionLabelSuffix = Utils.getProperty(
				"Spreadsheet.GradeRegionLabelSuffixText",
				style.gradeRegionLabelSuffix);
		style.labelMarksMatrix = Utils.getProperty(
				"Spreadsheet.LabelMarksMatrixText", style.labelMarksMatrix);
		style.labelFeedbackMatrix = Utils.getProperty(
				"Spreadsheet.LabelFeedbackMatrixText",
				style.labelFeedbackMatrix);
		style.labelResultsMatrix = Utils.getProperty(
				"Spreadsheet.LabelResultsMatrixText", style.labelResultsMatrix);
		style.labelSummaryMatrix = Utils.getProperty(
				"Spreadsheet.LabelSummaryMatrixText", style.labelSummaryMatrix);
		style.labelPickingForm = Utils.getProperty(
				"Spreadsheet.LabelPickingFormText", style.labelPickingForm);
		style.labelPickingMatrix = Utils.getProperty(
				"Spreadsheet.LabelPickingMatrixText", style.labelPickingMatrix);
		style.labelPickingMatrixTasks = Utils.getProperty(
				"Spreadsheet.LabelPickingMatrixTasksText",
				style.labelPickingMatrixTasks);
		style.labelPickingMatrixTaskPercent = Utils.getProperty(
				"Spreadsheet.LabelPickingMatrixTaskPercentText",
				style.labelPickingMatrixTaskPercent);
		style.headerComments = Utils.getProperty(
				"Spreadsheet.HeaderCommentsText", style.headerComments);
		style.headerModuleContribution = Utils.getProperty(
				"Spreadsheet.HeaderModuleContributionText",
				style.headerModuleContribution);
		style.headerAssignmentContribution = Utils.getProperty(
				"Spreadsheet.HeaderAssignmentContributionText",
				style.headerAssignmentContribution);
		style.headerChecksum = Utils.getProperty(
				"Spreadsheet.HeaderChecksumText", style.headerChecksum);
		style.headerFailcode = Utils.getProperty(
				"Spreadsheet.HeaderFailcodeText", style.headerFailcode);
		style.headerTotal = Utils.getProperty("Spreadsheet.HeaderTotalText",
				style.headerTotal);
		style.headerReturn = Utils.getProperty("Spreadsheet.HeaderReturnText",
				style.headerReturn);
		style.headerModuleCode = Utils.getProperty(
				"Spreadsheet.HeaderModuleCodeText", style.headerModuleCode);
		style.headerModuleName = Utils.getProperty(
				"Spreadsheet.HeaderModuleNameText", style.headerModuleName);
		style.headerAvailableMark = Utils.getProperty(
				"Spreadsheet.HeaderAvailableMarkText",
				style.headerAvailableMark);
		style.noSubmissionText = Utils.getProperty(
				"Spreadsheet.NoSubmissionText", style.noSubmissionText);
		style.summarySheetQuestionMarks = Utils.getProperty(
				"Spreadsheet.SummarySheetQuestionMarksOrPercent",
				style.summarySheetQuestionMarks);
		// Column numbers go through the Integer overload; a value that is not a number keeps the
		// field's current value and gives a warning.
		style.STR00009IDColumn = Utils.getProperty(
				"Spreadsheet.Input.STR00009IDColumn", Integer.valueOf(
						style.STR00009IDColumn));
		style.STR00009studentReferenceColumnHeading = Utils
		.getProperty(
				"Spreadsheet.Input.STR00009studentReferenceColumnHeading",
				style.STR00009studentReferenceColumnHeading);
		style.STR00009firstOrderedStudentColumn = Utils
		.getProperty(
				"Spreadsheet.Input.STR00009firstOrderedStudentColumn",
				Integer.valueOf(style.STR00009firstOrderedStudentColumn));
		style.STR00009lastOrderedStudentColumn = Utils
		.getProperty(
				"Spreadsheet.Input.STR00009lastOrderedStudentColumn",
				Integer.valueOf(style.STR00009lastOrderedStudentColumn));
		style.STR00009PageColumn = Utils.getProperty(
				"Spreadsheet.Input.STR00009PageColumn", Integer.valueOf(
						style.STR00009PageColumn));

	}

	/**
	 * An instance method, so it needs a Utils object. The icon path is resolved against LorlaRex's
	 * class; if nothing is found, the button is left unchanged. The text is cleared, so only the
	 * icon shows.
	 */
	public void setButtonIcon(JButton b, String filename) {
		if (b == null) {
			System.out.println("Can't add icon to null button");
			return;
		}
		URL imageURL = LorlaRex.class.getResource(filename);
		if (imageURL != null) {
			ImageIcon icon = new ImageIcon(imageURL);
			b.setIcon(icon);
			b.setText(null);
			b.setOpaque(true);
			b.setContentAreaFilled(false);

			// The setting is stored as "yes" if missing. Set to "no", it also hides the border and
			// focus ring, so only the icon is drawn.
			if (!Utils.getProperty("_DRAW_FILLED_BUTTON", true)) {
				b.setOpaque(true);
				b
				.setBorderPainted(false);
				b
				.setContentAreaFilled(false);
				b.setFocusPainted(false);
			}
		}
	}

	public void setLabelIcon(JLabel b, String filename) {
		if (b == null) {
			System.out.println("Can't add icon to null label");
			return;
		}
		URL imageURL = LorlaRex.class.getResource(filename);
		// The label becomes opaque even when no icon is found, but its text is kept in that case.
		b.setOpaque(true);
		if (imageURL != null) {
			ImageIcon icon = new ImageIcon(imageURL);
			b.setIcon(icon);
			b.setText(null);
		}
	}

	public void addButtonIcon(JButton b, String filename) {
		if (b == null) {
			System.out.println("Can't add icon to null button");
			return;
		}
		// Unlike setButtonIcon, this keeps the button's text and border, so the icon is shown next
		// to the text.
		URL imageURL = LorlaRex.class.getResource(filename);
		if (imageURL != null) {
			ImageIcon icon = new ImageIcon(imageURL);
			b.setIcon(icon);
			b.setFocusPainted(false);
			if (!Utils.getProperty("_DRAW_FILLED_BUTTON", true)) {
				b.setOpaque(true);
				b.setContentAreaFilled(false);
			}
		}
	}

	/**
	 * These builders insert their arguments as they are, with no escaping; any markup in s is read
	 * by Swing as HTML.
	 */
	public static String html_colour(String colour, String s) {
		return new StringBuilder("<FONT COLOR=\"").append(colour).append("\">")
		.append(s).append("</FONT>").toString();
	}

	public static String html_bold(String s) {
		return new StringBuilder("<b>").append(s).append("</b>").toString();
	}

	public static String html_italic(String s) {
		return new StringBuilder("<i>").append(s).append("</i>").toString();
	}

	public static String html_break(String s) {
		return new StringBuilder("<br>").append(s).append("</br>").toString();
	}

	/**
	 * Turns each newline into a break, for example "a\nb" becomes "a<br>b".
	 */
	public static String TextToHtml(String s) {
		return s.replaceAll("\n", "<br>");
	}

	/**
	 * For example "a\nb" becomes "<html><body>a<br>b</body></html>"; the html prefix is what makes
	 * Swing render the tooltip as HTML.
	 */
	public static String makeToolTip(String s) {
		return htmlBody("", s.replaceAll("\n", "<br>"));
	}

	public static String htmlBody(String body) {
		return htmlBody("", body);
	}

	/**
	 * header goes between <html> and <body>, so it is meant for head markup.
	 */
	public static String htmlBody(String header, String body) {
		return new StringBuilder("<html>").append(header).append("<body>")
		.append(body).append("</body></html>").toString();
	}

	/**
	 * attributes follow a space, so an empty string gives "<div >".
	 */
	public static String htmlDiv(String attributes, String s) {
		return new StringBuilder("<div ").append(attributes).append(">")
		.append(s).append("</div>").toString();
	}

	public static String htmlParagraph(String attributes, String s) {
		return new StringBuilder("<p ").append(attributes).append(">").append(
				s).append("</p>").toString();
	}

	public static String htmlTable(String attributes, String s) {
		return new StringBuilder("<table ").append(attributes).append(">")
		.append(s).append("</table>").toString();
	}

	public static String htmlTableRow(String attributes, String s) {
		return new StringBuilder("<tr ").append(attributes).append(">").append(
				s).append("</tr>").toString();
	}

	public static String htmlTableHeading(String attributes, String s) {
		return new StringBuilder("<th ").append(attributes).append(">").append(
				s).append("</th>").toString();
	}

	public static String htmlTableItem(String attributes, String s) {
		return new StringBuilder("<td ").append(attributes).append(">").append(
				s).append("</td>").toString();
	}

	public static void resetConstraints(GridBagConstraints c, int row, int col,
	int anchor) {
		// row sets gridy and col sets gridx, so the argument order is the reverse of the field
		// names. Every other field goes back to one cell, no weight, no fill and no padding, with
		// insets from getInsets.
		c.gridx = col;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = anchor;
		c.fill = GridBagConstraints.NONE;
		c.insets = getInsets();
		c.gridwidth = 1;
		c.gridheight = 1;
		c.ipadx = 0;
		c.ipady = 0;
	}

	// Get and set properties; a missing key is stored with its default value
	public static boolean getProperty(String key, boolean defaultValue) {
		// Only "yes" in any letter case reads as true, so "YES" is true and "true" or "1" is
		// false. A missing key is stored as "yes" or "no", matching the default.
		String value = ApplicationProperties.getProperty(key);
		if (value == null) {
			String v;
			if (defaultValue) {
				v = new String("yes");
			} else {
				v = new String("no");
			}
			ApplicationProperties.setProperty(key, v);
			return defaultValue;
		}
		if (value.toLowerCase().equals("yes")) {
			return true;
		}
		return false;
	}

	public static String getProperty(String key, String defaultValue) {
		String value = ApplicationProperties.getProperty(key);
		if (value == null) {
			// defaultValue must not be null, because Properties rejects null values.
			ApplicationProperties.setProperty(key, defaultValue);
			value = defaultValue;
		}
		return value;
	}

	public static Integer getProperty(String key, Integer defaultValue) {
		String value = ApplicationProperties.getProperty(key);
		// intval starts as the default, so a stored value that does not parse leaves it as the
		// result. The bad text stays in the properties and is saved again.
		Integer intval = defaultValue;
		if (value == null) {
			ApplicationProperties.setProperty(key, defaultValue.toString());
			return defaultValue;
		}
		try {
			// For example "12" gives 12, while "12a" triggers the warning below and returns the
			// default.
			intval = Integer.parseInt(value);
		} catch (Exception e) {
			String m = new StringBuilder("Value '")
			.append(value)
			.append("' for property '")
			.append(key)
			.append(
			"' read from property file is not a valid integer. Default value '")
			.append(intval).append("' used").toString();

			if (MessagePanel != null) {
				MessagePanel.displayWarning(m);
			} else {
				System.out.println(m);
			}
		}

		return intval;
	}

	public static void saveProperties() {
		// Writes to the relative filename, so the file lands in the working directory. Any error
		// is printed and swallowed, leaving the caller unaware of it.
		try (FileOutputStream out = new FileOutputStream(propertiesFilename)) {
			Utils.ApplicationProperties.store(out,
					"---Properties file for the Marking Scheme Generator---");
			System.out.println(new StringBuilder("Properties saved in '")
			.append(propertiesFilename).append("'").toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void loadProperties() {
		// A missing or unreadable file only prints a message, and the in-memory values stay as
		// they were.
		try (FileInputStream in = new FileInputStream(propertiesFilename)) {
			Utils.ApplicationProperties.load(in);
			System.out.println(new StringBuilder("Properties loaded from '")
			.append(propertiesFilename).append("'").toString());
		} catch (Exception e) {
			System.out.println("Could not find properties file... using defaults");
		}
		// Runs even when loading failed, so INSETSIZE gets the stored value or 2, and
		// "_INSET_SIZE" is then stored for the next save.
		Utils.INSETSIZE = Utils.getProperty("_INSET_SIZE", 2);
	}

}
