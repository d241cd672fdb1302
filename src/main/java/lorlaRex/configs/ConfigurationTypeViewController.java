/*
 * Spreadsheet settings tab: a column with a title and eight labelled fields (one text, one
 * decimal, six integer) bound to the scheme's ConfigurationType. updateView, or updateLocalModel
 * going through the parent, stores the configuration as the model and fills the fields from it.
 * updateModel writes every field back, and it runs on Enter in any field, on focus loss, and when
 * the tab is left. Key releases commit the typed text so that getValue sees it.
 * resetSpreadsheetFilenames writes a derived name straight into the scheme, and the fields show it
 * only after the next updateView.
 */
package lorlaRex.configs;

import static lorlaRex.utils.Utils.debug;
import static lorlaRex.utils.Utils.hInsets;
import static lorlaRex.utils.Utils.resetConstraints;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import lorlaRex.BigDecimalPropertyView;
import lorlaRex.BigIntegerPropertyView;
import lorlaRex.LorlaRex;
import lorlaRex.LorlaRexTabable;
import lorlaRex.StringPropertyView;
import lorlaRex.utils.Utils;

import uk.ac.aber.users.nns.marking.ConfigurationType;
import uk.ac.aber.users.nns.marking.Markingscheme;

/**
 * MVC View controller for a ConfigurationType view: the Spreadsheet tab.
 * Displays the spreadsheet settings of the marking scheme.
 *
 * @see ConfigurationType
 */
public class ConfigurationTypeViewController extends JPanel implements ActionListener, FocusListener, KeyListener, LorlaRexTabable
{
	// ConfigurationType model
	private ConfigurationType model;

	private StringPropertyView spreadsheetName;
	private BigDecimalPropertyView passmark;
	/**
	 * The six integer settings share one view class and differ only in their label and their
	 * default.
	 */
	private BigIntegerPropertyView feedbackDefaultWidth, individualCommentsDefaultWidth,
								   marksColumnsDefaultWidth, studentIdDefaultWidth,
								   gradeDescriptionRowHeightInPoints, sheetMagnification;

	private String spreadsheetSectionTitle = "Spreadsheet settings";
	private String spreadsheetNameLabelText = "Spreadsheet file name: ";
	private String passmarkLabelText = "Pass mark (%): ";
	private String feedbackDefaultWidthLabelText = "Feedback column width: ";
	private String individualCommentsDefaultWidthLabelText = "Individual comments column width: ";
	private String marksColumnsDefaultWidthLabelText = "Marks column width: ";
	private String studentIdDefaultWidthLabelText = "Student ID column width: ";
	private String gradeDescriptionRowHeightInPointsLabelText = "Grade description row height (points): ";
	private String sheetMagnificationLabelText = "Sheet magnification (%): ";

	/**
	 * Settings given to a new marking scheme.
	 */
	public static BigDecimal defaultPassmark = new BigDecimal("40");
	/**
	 * These are the values the fields show from construction until updateView brings in the
	 * scheme's own values.
	 */
	public static BigInteger defaultFeedbackDefaultWidth = new BigInteger("60");
	public static BigInteger defaultIndividualCommentsDefaultWidth = new BigInteger("40");
	public static BigInteger defaultMarksColumnsDefaultWidth = new BigInteger("8");
	public static BigInteger defaultStudentIdDefaultWidth = new BigInteger("12");
	public static BigInteger defaultGradeDescriptionRowHeightInPoints = new BigInteger("30");
	public static BigInteger defaultSheetMagnification = new BigInteger("100");

	// A parent is needed to reach the marking scheme and its file name
	private LorlaRex parent;

	/**
	 * Builds grid rows in order: 0 is the title, 1 to 8 are the fields, and 9 is vertical padding.
	 * Each number view gets this object as its listener, which meets NumberPropertyView's need for
	 * a FocusListener and a KeyListener.
	 */
	public ConfigurationTypeViewController(LorlaRex parent)
	{
		debug(this, null);
		this.parent = parent;
		setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();

		JLabel label = new JLabel(spreadsheetSectionTitle);
		debug(label, Color.CYAN);
		label.setBackground(Color.LIGHT_GRAY);
		label.setOpaque(true);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		resetConstraints(constraints, 0, 0, GridBagConstraints.WEST);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = hInsets();
		// Only the title row has weightx 1. All rows sit in column 0, so that weight stretches the
		// single column to the tab's width, and the rows, filled horizontally, follow it.
		constraints.weightx = 1;
		add(label, constraints);

		spreadsheetName = new StringPropertyView(spreadsheetNameLabelText, "", this);
		spreadsheetName.setToolTipText(Utils.makeToolTip("The spreadsheet file name follows the marking scheme\n"
				+ "name, the cohort year and the folder of the scheme file."));
		addRow(spreadsheetName, 1);

		passmark = new BigDecimalPropertyView(passmarkLabelText, defaultPassmark, this);
		passmark.setToolTipText(Utils.makeToolTip("The module pass mark as a percentage."));
		addRow(passmark, 2);

		feedbackDefaultWidth = new BigIntegerPropertyView(feedbackDefaultWidthLabelText, defaultFeedbackDefaultWidth, this);
		addRow(feedbackDefaultWidth, 3);
		individualCommentsDefaultWidth = new BigIntegerPropertyView(individualCommentsDefaultWidthLabelText, defaultIndividualCommentsDefaultWidth, this);
		addRow(individualCommentsDefaultWidth, 4);
		marksColumnsDefaultWidth = new BigIntegerPropertyView(marksColumnsDefaultWidthLabelText, defaultMarksColumnsDefaultWidth, this);
		addRow(marksColumnsDefaultWidth, 5);
		studentIdDefaultWidth = new BigIntegerPropertyView(studentIdDefaultWidthLabelText, defaultStudentIdDefaultWidth, this);
		addRow(studentIdDefaultWidth, 6);
		gradeDescriptionRowHeightInPoints = new BigIntegerPropertyView(gradeDescriptionRowHeightInPointsLabelText, defaultGradeDescriptionRowHeightInPoints, this);
		addRow(gradeDescriptionRowHeightInPoints, 7);
		sheetMagnification = new BigIntegerPropertyView(sheetMagnificationLabelText, defaultSheetMagnification, this);
		addRow(sheetMagnification, 8);

		resetConstraints(constraints, 9, 0, GridBagConstraints.WEST);
		Utils.addVerticalPadding(this, constraints);
	}

	/**
	 * Each call uses fresh constraints, so the title's weight and insets do not carry over to the
	 * field rows.
	 */
	private void addRow(JPanel view, int row)
	{
		GridBagConstraints constraints = new GridBagConstraints();
		resetConstraints(constraints, row, 0, GridBagConstraints.WEST);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(view, constraints);
	}

	public void updateView(ConfigurationType configuration)
	{
		// The model is stored before the fields are filled, so any updateModel triggered later
		// writes to this configuration. A null value disables its number field and leaves it
		// empty.
		model = configuration;
		spreadsheetName.updateView(model.getSpreadsheetName());
		passmark.updateView(model.getPassmark());
		feedbackDefaultWidth.updateView(model.getFeedbackDefaultWidth());
		individualCommentsDefaultWidth.updateView(model.getIndividualCommentsDefaultWidth());
		marksColumnsDefaultWidth.updateView(model.getMarksColumnsDefaultWidth());
		studentIdDefaultWidth.updateView(model.getStudentIdDefaultWidth());
		gradeDescriptionRowHeightInPoints.updateView(model.getGradeDescriptionRowHeightInPoints());
		sheetMagnification.updateView(model.getSheetMagnification());
		validate();
	}

	/**
	 * A load or a new scheme replaces the configuration object, so it is taken again from the
	 * parent.
	 */
	public void updateLocalModel()
	{
		// Always goes back to the parent for the scheme, because a load or a new scheme replaces
		// the configuration object.
		updateView(parent.getMarkingScheme().getConfigurations());
	}

	public void updateModel()
	{
		// Before the first updateView there is no model, so events from the fields write nothing.
		if (model == null) return;
		// A scheme not yet named by resetSpreadsheetFilenames shows "---", which is not kept.
		if (model.getSpreadsheetName() != null)
			model.setSpreadsheetName(spreadsheetName.getValue());
		// An empty number field reads as zero. A passmark that was null in the model shows as an
		// empty, disabled field and is then written back as 0.
		model.setPassmark(passmark.getValue());
		model.setFeedbackDefaultWidth(feedbackDefaultWidth.getValue());
		model.setIndividualCommentsDefaultWidth(individualCommentsDefaultWidth.getValue());
		model.setMarksColumnsDefaultWidth(marksColumnsDefaultWidth.getValue());
		model.setStudentIdDefaultWidth(studentIdDefaultWidth.getValue());
		model.setGradeDescriptionRowHeightInPoints(gradeDescriptionRowHeightInPoints.getValue());
		model.setSheetMagnification(sheetMagnification.getValue());
	}

	/**
	 * Names the spreadsheet after the scheme: its folder, its name without ".xml" and the cohort
	 * year, e.g. "dir/CS101_2024-2025.xls".
	 */
	public void resetSpreadsheetFilenames()
	{
		Markingscheme scheme = parent.getMarkingScheme();
		String name = scheme.getOverview().getMarkingSchemeName();
		// Only a trailing ".xml" is cut: "CS101.xml" becomes "CS101", while "CS101.xsd" is left
		// unchanged.
		if (name.endsWith(".xml"))
			name = name.substring(0, name.lastIndexOf('.'));
		// A scheme with no cohort gets no year suffix, for example "CS101.xls".
		if (scheme.getCohort() != null)
			name = name + "_" + scheme.getCohort().getYear();
		// The path is prepended as it is and no separator is added, so the path has to end with
		// one itself.
		if (parent.getFilePathOnly() != null)
			name = parent.getFilePathOnly() + name;
		// Writes into the scheme's configuration, not through this view. The text field keeps its
		// old text until the next updateView.
		scheme.getConfigurations().setSpreadsheetName(name + ".xls");
	}

	// Respond to events occuring in the fields
	public void actionPerformed(ActionEvent evt)
	{
		// Enter in any field writes back all fields, not just the one that fired.
		updateModel();
	}

	public void focusGained(FocusEvent fevt)
	{}

	public void focusLost(FocusEvent fevt)
	{
		// Leaving any field also writes all fields back, so an edit is kept even without pressing
		// Enter.
		updateModel();
	}

	public void keyPressed(KeyEvent event){}
	public void keyTyped(KeyEvent event){}
	/**
	 * The source is cast to JFormattedTextField, which is the field the number views register this
	 * listener on. If the text cannot be parsed, the ParseException is swallowed and the field's
	 * value stays the last one that was committed.
	 */
	public void keyReleased(KeyEvent event)
	{
		// Each keystroke is committed so getValue reflects typed text immediately.
		try {
			((JFormattedTextField)event.getSource()).commitEdit();
		}
		catch (ParseException e){};
	}
}
