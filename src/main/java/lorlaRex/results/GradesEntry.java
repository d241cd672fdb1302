/*
 * A Swing panel for entering one student's marks or grades for each task of one assignment,
 * together with free-text individual feedback and a non-submission flag. updateView records the
 * current student and assignment and rebuilds the table with one row per task when either changes.
 * updateModel writes the rows, the feedback text and the flag back into the assignment's result
 * records, and creates the student's record if it is missing. Selecting a row refreshes the
 * optional-feedback and group windows and shows a mark overview in the message panel. The table
 * row index is used directly as the task index.
 */
package lorlaRex.results;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jcomponents.MyJButton;
import jcomponents.MyJScrollPane;

import lorlaRex.CheckBoxView;
import lorlaRex.ScrollableStringTextView;
import lorlaRex.results.groupFeedback.GroupFeedbackEntry;
import lorlaRex.results.optionalFeedback.AdditionalFeedbackEntry;
import lorlaRex.utils.Utils;

import uk.ac.aber.users.nns.marking.AssignmentType;
import uk.ac.aber.users.nns.marking.FeedbackType;
import uk.ac.aber.users.nns.marking.GradeType;
import uk.ac.aber.users.nns.marking.IndividualFeedbackType;
import uk.ac.aber.users.nns.marking.Markingscheme;
import uk.ac.aber.users.nns.marking.ObjectFactory;
import uk.ac.aber.users.nns.marking.ResultType;
import uk.ac.aber.users.nns.marking.StudentType;
import uk.ac.aber.users.nns.marking.TaskType;

/**
 * This is the panel that allows entry of assignment tasks marks or grades for a
 * student. It is passed the assignment and student to use when the user changes
 * it. It will update the current assignment when it changes its model. The user
 * can select grades or alter marks if freeform marking is used in the
 * task. This panel delegates the selection of optional feedback according to
 * grade selection to the AdditionalFeedbackEntry.
 * 
 */

public class GradesEntry extends JPanel implements
		FocusListener,
		ActionListener,
		ListSelectionListener,
		ItemListener {

	private JLabel studentNameLabel;

	private JLabel assessmentNameLabel;

	/**
	 * Flags the current student's record as a non-submission; it is disabled while no student or
	 * assignment is shown.
	 */
	private CheckBoxView nonSubmission;

	private MyJButton additionalFeedbackButton;

	private JButton groupButton;

	/**
	 * Hidden dialog for optional feedback, shown or hidden by additionalFeedbackButton and kept in
	 * step with the selected task and grade.
	 */
	private AdditionalFeedbackEntry feedbackWindow;

	private GroupFeedbackEntry groupWindow;

	private GradesTableModel tableModel;

	private JTable gradeOptions;

	private ScrollableStringTextView individualFeedback;

	/**
	 * Current assignment and student, replaced on each updateView call; most lookups in this class
	 * use these two fields.
	 */
	private AssignmentType model_assignment;

	private StudentType model_student;

	/**
	 * Marking scheme passed only to the group window; it is set through updateView(StudentType,
	 * Markingscheme).
	 */
	private Markingscheme model;

	private String individualFeedbackLabelText = Utils.htmlBody("Individual <br>assignment <br>feedback:");

	private String additionalFeedbackButtonTextOff = "View optional feedback";

	private String additionalFeedbackButtonTextOn = "Hide optional feedback";

	private String groupButtonTextOff = "View Group";

	private String groupButtonTextOn = "Hide Group";
	
	private String AssignmentTextLabelColour = "GREEN";

	/**
	 * Flag to allow table changes to force a change visually. If you want the
	 * table rows to be rebuilt then set this to true before updating.
	 * It will be reset after updating the visual table.
	 */

	public boolean forceUpdate = false;

	/**
	 * Fixed pixel width of the optional-feedback count column, used as both its preferred and its
	 * maximum width.
	 */
	private int ADDITIONAL_FEEDBACK_INFO_COLUMN_WIDTH = 60;

	/**
	 * Separator placed between feedback text blocks. It defaults to a white
	 * space and can be overridden by the _FEEDBACK_ITEM_SEPARATOR property.
	 */

	public String FEEDBACK_ITEM_SEPARATOR = " ";
	
	/**
	 * When true, the student label shows only the id; the change appears on the next updateView.
	 */
	private boolean anonymous = false ;

	public GradesEntry() {
		super();

		Utils.debug(this, Color.PINK);
		// The property value, if set, replaces the single-space default before any feedback text
		// is built.
		FEEDBACK_ITEM_SEPARATOR = Utils.getProperty("_FEEDBACK_ITEM_SEPARATOR", FEEDBACK_ITEM_SEPARATOR);

		Utils utils = new Utils();

		// The grid has three rows: the student name and non-submission box, the assignment name
		// with both buttons, and a split pane spanning three columns.
		GridBagLayout g = new GridBagLayout();
		this.setLayout(g);
		GridBagConstraints constraints = new GridBagConstraints();

		studentNameLabel = new JLabel("No student selected");
		Utils.resetConstraints(constraints, 0, 0, GridBagConstraints.NORTHWEST);
		constraints.weightx = 1.0;
		constraints.gridwidth = 2;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		this.add(studentNameLabel, constraints);

		nonSubmission = new CheckBoxView("Non submission", false, this);
		nonSubmission
				.setToolTipText(Utils
						.makeToolTip("Selecting this box will create student feedback\nthat queries the submission plus the individual \nassignment feedback. No marks or grades will\n be returned to the student, although they \ncan be entered. e.g. if 0 should appear on spreadsheets."));
		Utils.resetConstraints(constraints, 0, 2, GridBagConstraints.SOUTHEAST);
		constraints.weightx = 0.0;
		this.add(nonSubmission, constraints);

		assessmentNameLabel = new JLabel("No assessment selected");
		Utils.resetConstraints(constraints, 1, 0, GridBagConstraints.NORTHWEST);
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		this.add(assessmentNameLabel, constraints);

		additionalFeedbackButton = new MyJButton("");
		additionalFeedbackButton
				.setToolTipText(Utils
						.makeToolTip("Open a window to allow selection of optional \nfeedback.  The window will update for each \nstudent or assignment selected to show the \nfeedback options to be given to the student.\nChanging the grade selection will cause the \ndefault options for the grade to be selected."));
		additionalFeedbackButton.addActionListener(this);
		utils.setButtonIcon(additionalFeedbackButton, Utils.simplisticaIconDir16 + "comment.png");
		additionalFeedbackButton.setText(additionalFeedbackButtonTextOff);
		Utils.resetConstraints(constraints, 1, 2, GridBagConstraints.EAST);
		constraints.weightx = 0.0;
		this.add(additionalFeedbackButton, constraints);

		groupButton = new MyJButton("");
		groupButton
				.setToolTipText(Utils
						.makeToolTip("Open a tool to allow the assignment feedback for this \nstudent to be copied  to other students (groupwork)"));
		groupButton.addActionListener(this);
		groupButton.setEnabled(true);
		utils.setButtonIcon(groupButton, Utils.simplisticaIconDir16 + "users.png");
		groupButton.setText(groupButtonTextOff);
		Utils.resetConstraints(constraints, 1, 1, GridBagConstraints.WEST);
		constraints.weightx = 0.0;
		constraints.insets = Utils.hInsets();
		constraints.anchor = GridBagConstraints.EAST;
		constraints.fill = GridBagConstraints.NONE;
		this.add(groupButton, constraints);

		tableModel = new GradesTableModel(this);
		gradeOptions = new JTable(tableModel);
		gradeOptions
				.setToolTipText(Utils
						.makeToolTip("Select the required grade or enter the mark.\nThe number of items of optional feedback selected\nis shown in the 'Opt. Fbk' column. Click the\n 'View optional feedback' button to change\nthe selection or add bespoke feedback for the \ntask. Select '---' to remove a grade. Enter \nnegative values for rubric violations, out of \nrange value to remove a numerical mark."));
		// Pinning the optional-feedback column to a fixed width leaves the remaining width to the
		// task and grade columns.
		gradeOptions.getColumnModel().getColumn(GradesTableModel.ADDITIONALCOLUMN).setPreferredWidth(ADDITIONAL_FEEDBACK_INFO_COLUMN_WIDTH);
		gradeOptions.getColumnModel().getColumn(GradesTableModel.ADDITIONALCOLUMN).setMaxWidth(ADDITIONAL_FEEDBACK_INFO_COLUMN_WIDTH);
		// Grade cells use a custom editor built with this panel, and feedback-count cells use
		// their own renderer.
		gradeOptions.getColumnModel().getColumn(GradesTableModel.GRADECOLUMN).setCellEditor(new GradesTableGradeCellEditor(this));
		gradeOptions.getColumnModel().getColumn(GradesTableModel.ADDITIONALCOLUMN).setCellRenderer(new GradesTableFeedbackCellRenderer());
		// Row selection changes are sent to valueChanged, which refreshes the windows and the
		// message panel.
		gradeOptions.getSelectionModel().addListSelectionListener(this);

		MyJScrollPane scroll = new MyJScrollPane(gradeOptions, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Table size comes from properties, with 100 by 100 as the default.
		scroll.setPreferredSize(new Dimension(Utils.getProperty("ResultsTab.GradesEntryTableSize.Width", 100), Utils
				.getProperty("ResultsTab.GradesEntryTableSize.Height", 100)));

		individualFeedback = new ScrollableStringTextView(individualFeedbackLabelText, "", Utils.getProperty(
				"ResultsTab.IndividualFeedback.Rows", 3), this);
		individualFeedback
				.setToolTipText(Utils
						.makeToolTip("Add individual student feedback comments on\nthe whole assignment."));
		Utils.resetConstraints(constraints, 2, 0, GridBagConstraints.NORTHWEST);
		constraints.weightx = 1.0;
		// Only the split pane has a vertical weight, so it takes all extra height when the panel
		// grows.
		constraints.weighty = 1.0;
		constraints.gridwidth = 3;
		constraints.fill = GridBagConstraints.BOTH;
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scroll, individualFeedback);
		split.setBorder(null);
		// A resize weight of 0 gives any extra split height to the feedback text area, not to the
		// table.
		split.setResizeWeight(0.0);
		this.add(split, constraints);

		// Both helper windows are built hidden; the buttons toggle their visibility in
		// actionPerformed.
		feedbackWindow = new AdditionalFeedbackEntry(this);
		feedbackWindow.setVisible(false);

		groupWindow = new GroupFeedbackEntry(this);
		groupWindow.setVisible(false);
	}

	/**
	 * Redraws for the current student and assignment; rows are rebuilt only if forceUpdate is set,
	 * because nothing else has changed.
	 */
	public void updateView() {
		updateView(model_student, model_assignment);
	}

	/**
	 * Updates the display for the given assignment, keeping the current
	 * student.
	 */

	public void updateView(AssignmentType assignment) {
		updateView(model_student, assignment);
	}

	/**
	 * Stores the scheme for the group window and keeps the current assignment.
	 */
	public void updateView(StudentType student, Markingscheme model) {
		this.model = model;
		updateView(student, model_assignment);
	}

	public void updateView(StudentType student, AssignmentType assignment) {

		// Changes are detected by object identity, so a different object holding equal data still
		// counts as a change and rebuilds the rows.
		boolean assignmentOrStudentChanged = (model_assignment != assignment) | model_student != student;
		// Ends any grade edit in progress so it is committed to the rows currently shown before
		// they can be cleared.
		gradeOptions.getColumnModel().getColumn(GradesTableModel.GRADECOLUMN).getCellEditor().stopCellEditing();
		// This runs while the fields still hold the previous student and assignment; the selection
		// change made after a row rebuild refreshes the window again for the new ones.
		updateAdditionalFeedbackWindow();

		// Button labels follow window visibility, which actionPerformed may just have toggled.
		if (feedbackWindow.isVisible())
			additionalFeedbackButton.setText(additionalFeedbackButtonTextOn);
		else
			additionalFeedbackButton.setText(additionalFeedbackButtonTextOff);

		model_assignment = assignment;
		model_student = student;

		updateGroupWindow();

		if (groupWindow.isVisible())
			groupButton.setText(groupButtonTextOn);
		else
			groupButton.setText(groupButtonTextOff);

		// With no assignment the table is emptied and the non-submission box disabled, because
		// there is nowhere to store a flag.
		if (model_assignment == null) {
			tableModel.clearTable();
			studentNameLabel.setText(" ");
			assessmentNameLabel.setText("No assignment selected");
			nonSubmission.setEnabled(false);
		} else {

			assessmentNameLabel.setText("<html><body><b><BIG>"
					+ Utils.html_colour(AssignmentTextLabelColour, model_assignment.getName())
					+ "</BIG></b></body></html>");
		}

		// This check runs after the assignment check, so with no student the assignment label
		// shows "No Student selected" even when an assignment is set.
		if (model_student == null) {
			tableModel.clearTable();
			studentNameLabel.setText(" ");
			assessmentNameLabel.setText(Utils.htmlBody("<BIG>No Student selected</BIG>"));
			nonSubmission.setEnabled(false);
		} else {

			// An existing record supplies the stored feedback and flag; otherwise the assignment's
			// default individual feedback is shown and the box is unchecked until updateModel
			// creates a record.
			IndividualFeedbackType r = hasStudentData(model_student);
			if (r == null) {
				if (model_assignment != null) {
					individualFeedback.updateView(model_assignment.getDefaultIndividualFeedback());
					nonSubmission.setEnabled(true);
				} else {
					nonSubmission.setEnabled(false);
				}
				nonSubmission.updateView(false);
			} else {
				individualFeedback.updateView(r.getIndividualFeedback());
				nonSubmission.updateView(r.isNonSubmission());
				nonSubmission.setEnabled(true);
			}

			if (anonymous) {
				studentNameLabel.setText("<html><body><b><BIG>" + model_student.getId() + "</BIG>"
						+ "</b></body></html>");
			} else {
				studentNameLabel.setText("<html><body><b><BIG>" + model_student.getName() + "</BIG> <SMALL>("
						+ model_student.getId() + ")</SMALL>" + "</b></body></html>");
			}
		}

		// Rows are rebuilt only when the student or assignment changed or a rebuild was forced;
		// otherwise the existing rows are kept. Rows need both an assignment and a student.
		if (assignmentOrStudentChanged | forceUpdate) {
			// Rows are added in task order, which is what lets getSelectedTask map a row index
			// straight to a task.
			tableModel.clearTable();
			if (model_assignment != null && model_student != null) {
				for (TaskType t : model_assignment.getTasks().getTaskItem()) {

					GradesTableModelRow item = new GradesTableModelRow(t, student);
					tableModel.addRow(item);
				}
				// Selecting the first row fires valueChanged for the new rows, and the message
				// panel is refreshed directly as well.
				gradeOptions.changeSelection(0, 0, false, false);
				displayFeedbackMessage();
			}
		}

		// Reset after every call, so a forced rebuild applies to one update only.
		forceUpdate = false;
		this.validate();
	}

	/**
	 * Shows the selected task in the feedback window, with the student's grade item and its title
	 * suffix when a grade is set; with no row selected the window is cleared.
	 */
	public void updateAdditionalFeedbackWindow() {
		TaskType t = getSelectedTask();
		if (t != null) {
			GradeType grade = hasGrade(t, model_student);
			if (grade != null) {
				feedbackWindow.updateView(grade.getOptionalFeedback(), t);
				feedbackWindow.setTitle(AdditionalFeedbackEntry.windowTitleText + grade.getGrade());
			} else {
				feedbackWindow.updateView(null, t);
				feedbackWindow.setTitle(AdditionalFeedbackEntry.windowTitleText);
			}
		} else {
			feedbackWindow.updateView(null, null);
		}
	}

	/**
	 * Passes the scheme and current student to the group window.
	 */
	public void updateGroupWindow() {
		groupWindow.updateView(model, model_student);
	}

	/**
	 * Used during grade initialisation to select the default feedback items for
	 * a student in the selected grade and to clear the student's selections in
	 * all other grades of the selected task.
	 */

	public void initialiseAdditionalFeedbackForStudent() {
		// Acts only on the selected task and expects a current student, whose id is read without a
		// null check.
		TaskType task = getSelectedTask();
		if (task == null)
			return;

		String grade = null;
		Iterator<ResultType> t_it = task.getResults().iterator();
		while (t_it.hasNext()) {
			ResultType result = t_it.next();

			// Only results belonging to the current student are used; the grade code comes from
			// that result's marks.
			if (model_student.getId().equals(result.getStudentId())) {
				grade = result.getMarks().getGrade();
			} else
				continue;
			Iterator<GradeType> gt_it = task.getMarks().getGradeItem().iterator();
			while (gt_it.hasNext()) {
				GradeType gradeItem = gt_it.next();
				// In the chosen grade, one entry equal to the student's id is removed from each
				// feedback item and added back only if the item is included by default. For
				// example, ids [a, b] for student b stay [a, b] when the item is a default and
				// become [a] when it is not.
				if (gradeItem.getGrade().equals(grade)) {
					Iterator<FeedbackType> ft_it = gradeItem.getOptionalFeedback().iterator();
					while (ft_it.hasNext()) {
						FeedbackType feedback = ft_it.next();
						Iterator<String> st_it = feedback.getStudentId().iterator();
						String studentId = null;
						while (st_it.hasNext()) {
							String id = st_it.next();
							if (id.equals(model_student.getId()))
								studentId = id;
						}
						if (studentId != null)
							feedback.getStudentId().remove(studentId);
						if (feedback.isDefaultIncluded())
							feedback.getStudentId().add(model_student.getId());

					}
				} else {
					// remove effect of default feedback selections.
					Iterator<FeedbackType> ft_it = gradeItem.getOptionalFeedback().iterator();
					// In every other grade of the task, one entry equal to the student's id is
					// removed, so selections made under a previous grade no longer apply.
					while (ft_it.hasNext()) {
						FeedbackType feedback = ft_it.next();
						Iterator<String> st_it = feedback.getStudentId().iterator();
						String studentId = null;
						while (st_it.hasNext()) {
							String id = st_it.next();
							if (id.equals(model_student.getId()))
								studentId = id;
						}
						if (studentId != null)
							feedback.getStudentId().remove(studentId);

					}
				}
			}
		}
	}

	/**
	 * Each row writes its own task result first; the individual feedback and flag are stored only
	 * when both a student and an assignment are set.
	 */
	public void updateModel() {
		Utils.MessagePanel.clearErrors();
		ObjectFactory of = new ObjectFactory();
		for (GradesTableModelRow r : tableModel.getComponents())
			r.updateModel();

		if (model_student != null && model_assignment != null) {
			IndividualFeedbackType r = hasStudentData(model_student);
			if (r != null) {
				String s = individualFeedback.getValue();
				r.setIndividualFeedback(s);
				// Redisplays the text just stored so the field shows exactly what the record now
				// holds.
				individualFeedback.updateView(s);

				r.setNonSubmission(nonSubmission.getValue());
			} else {
				// First save for this student: a new record is appended to the assignment's
				// results under the student's id.
				r = of.createIndividualFeedbackType();
				model_assignment.getResults().add(r);
				r.setStudentId(model_student.getId());

				r.setIndividualFeedback(individualFeedback.getValue());
				// A disabled box means it was never offered for this student, so the flag is
				// stored as false and the box is now enabled and unchecked.
				if (nonSubmission.getCheckBox().isEnabled()) {
					r.setNonSubmission(nonSubmission.getValue());
				} else {
					nonSubmission.setEnabled(true);
					r.setNonSubmission(false);
					nonSubmission.updateView(false);
				}
			}
		}
		// The group window is refreshed after every save so it reflects the stored data.
		updateGroupWindow();
	}

	/*
	 * ----------------------------- FOCUS LISTENER
	 * -----------------------------
	 */

	public void focusGained(FocusEvent fevt) {
	}

	/*
	 * When focus is lost apply the content of the panel to the current student.
	 */

	public void focusLost(FocusEvent fevt) {
		updateModel();
	}

	/*
	 * ----------------------------- ACTION LISTENER
	 * -----------------------------
	 */

	public void actionPerformed(ActionEvent evt) {
		// Each button toggles its own window; the save and redraw that follow update the button
		// labels to match.
		if (evt.getSource() == additionalFeedbackButton) {
			feedbackWindow.setVisible(!feedbackWindow.isVisible());

		}
		if (evt.getSource() == groupButton) {
			groupWindow.setVisible(!groupWindow.isVisible());
		}
		updateModel();
		updateView();
	}

	/**
	 * Linear search of the assignment's results; it returns the first record whose student id
	 * matches, or null if there is no assignment, no student or no match.
	 */
	private IndividualFeedbackType hasStudentData(StudentType student) {
		if (model_assignment == null)
			return null;
		if (student == null)
			return null;

		Iterator<IndividualFeedbackType> i = model_assignment.getResults().iterator();
		while (i.hasNext()) {

			IndividualFeedbackType r = i.next();
			if (student.getId().equals(r.getStudentId())) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Returns the grade item whose code equals the grade recorded in the student's result for this
	 * task. It returns null when the student has no result there or the result has no grade,
	 * because equals(null) is false. The student must be non-null.
	 */
	private GradeType hasGrade(TaskType task, StudentType student) {
		String grade = null;
		Iterator<ResultType> t_it = task.getResults().iterator();
		while (t_it.hasNext()) {
			ResultType result = t_it.next();

			if (student.getId().equals(result.getStudentId())) {
				grade = result.getMarks().getGrade();
			} else
				continue;

			Iterator<GradeType> gt_it = task.getMarks().getGradeItem().iterator();
			while (gt_it.hasNext()) {
				GradeType gradeItem = gt_it.next();
				if (gradeItem.getGrade().equals(grade)) {
					return gradeItem;
				}
			}
		}
		return null;
	}

	/**
	 * Used by the AdditionalFeedback window to append new feedback to the
	 * current selection.
	 */

	public void addAdditionalFeedbackToGrade(FeedbackType feedback) {
		// New feedback is added to the grade item for the current student's grade, a list shared
		// by every student with that grade; nothing happens if no task is selected or no grade is
		// set.
		TaskType t = getSelectedTask();
		if (t == null)
			return;
		GradeType g = hasGrade(t, model_student);

		if (g == null)
			return;

		g.getOptionalFeedback().add(feedback);
		// Refreshes the table so the feedback count column reflects the added item.
		dataModelChanged();
	}

	/**
	 * Displays the mark overview and the feedback for the selected task in the
	 * message panel.
	 */

	public void displayFeedbackMessage() {

		TaskType t = getSelectedTask();
		if (t == null)
			return;
		GradeType g = hasGrade(t, model_student);

		// Without a grade item only the mark overview is shown; otherwise it also shows the
		// grade's base feedback, then the optional items chosen for this student, then the
		// task-level items.
		if (g == null) {
			Utils.MessagePanel.displayMessage(createHtmlMarkOverview() + "<br>" + "<p><em>No feedback for selected task ");
		} else {
			Utils.MessagePanel.displayMessage(createHtmlMarkOverview() + "<br>"

			+ "<p><em>Feedback for selection <b>" + getSelectedTask().getName() + " : " + g.getGrade()
					+ "</b> will be:</em></p>" + "<p>"

					+ Utils.TextToHtml(g.getFeedback())
					+ FEEDBACK_ITEM_SEPARATOR + Utils.TextToHtml(getAdditionalFeedbackUsed(g))
					+ Utils.TextToHtml(getTaskFeedbackUsed(t)) + "</p>");
		}
	}

	/**
	 * Used by the display to collect all of the additional feedback associated
	 * with the current grade for display.
	 */

	public String getAdditionalFeedbackUsed(GradeType g) {
		// With no row selected this returns an empty string, without even the colour tag.
		if (gradeOptions.getSelectedRow() < 0)
			return "";
		StringBuffer sb = new StringBuffer();
		// The text is wrapped in a font colour taken from a property, with a dark green default.
		sb.append("<font color=\"" + Utils.getProperty("_INPUT_FIELD_BORDER_COLOUR_DARK", "#006400") + "\">");
		// Collects the text of each optional item of grade g that lists the current student, each
		// followed by the separator; a null grade leaves only the colour tag.
		if (g != null)
			for (FeedbackType feedback : g.getOptionalFeedback())
				for (String id : feedback.getStudentId())
					if (id.equals(model_student.getId())) {
						sb.append(feedback.getFeedback());
						sb.append(FEEDBACK_ITEM_SEPARATOR);
					}
		return sb.toString();
	}
	
	/**
	 * Does the same for the task's own feedback items, in a dark red default colour, and it does
	 * not depend on a row being selected.
	 */
	public String getTaskFeedbackUsed(TaskType task) {
		StringBuffer sb = new StringBuffer();
		sb.append("<font color=\"" + Utils.getProperty("_INPUT_FIELD_TWO_BORDER_COLOUR_DARK", "#940000") + "\">");

		  for (FeedbackType feedback : task.getTaskFeedback())
				for (String id : feedback.getStudentId())
					if (id.equals(model_student.getId())) {
						sb.append(feedback.getFeedback());
						sb.append(FEEDBACK_ITEM_SEPARATOR);
					}

		return sb.toString();
	}

	/*
	 * ---------------------------------- List selection listeners
	 * ----------------------------------
	 */

	public void valueChanged(ListSelectionEvent e) {
		ListSelectionModel lsm = (ListSelectionModel) e.getSource();

		// Empty selections and multi-row ranges are ignored; only a single selected row refreshes
		// the windows and the message.
		if (!lsm.isSelectionEmpty()) {
			// Find out which indexes are selected.
			int minIndex = lsm.getMinSelectionIndex();
			int maxIndex = lsm.getMaxSelectionIndex();
			if (minIndex == maxIndex) {
				updateAdditionalFeedbackWindow();
				updateGroupWindow();
				displayFeedbackMessage();
			}
		}
	}

	public StudentType getStudent() {
		return model_student;
	}

	public AssignmentType getAssignment() {
		return model_assignment;
	}

	/**
	 * fireTableDataChanged makes JTable clear its selection, so the row is saved first and
	 * selected again, which also fires valueChanged.
	 */
	public void dataModelChanged() {
		int row = gradeOptions.getSelectedRow();
		tableModel.fireTableDataChanged();
		gradeOptions.changeSelection(row, 0, false, false);
	}

	/**
	 * A row is mapped to the task at the same index. The size check returns null for a row beyond
	 * the task list, and a negative row means nothing is selected.
	 */
	public TaskType getSelectedTask() {
		TaskType task = null;
		if ((gradeOptions.getSelectedRow() >= 0)
				&& (model_assignment.getTasks().getTaskItem().size() > gradeOptions.getSelectedRow())) {
			task = model_assignment.getTasks().getTaskItem().get(gradeOptions.getSelectedRow());
		}
		return task;
	}

	/**
	 * Finds the result of the student in the given task.
	 */

	private ResultType findTaskResult(StudentType student, TaskType taskt) {
		// Returns the first result in the task whose student id matches, or null if there is none.
		Iterator<ResultType> i = taskt.getResults().iterator();
		while (i.hasNext()) {

			ResultType r = i.next();
			if (student.getId().equals(r.getStudentId())) {
				return r;
			}
		}
		return null;
	}

	public AdditionalFeedbackEntry getFeedbackWindow() {
		return feedbackWindow;
	}

	/**
	 * Returns a html formated String of marks for the current student and
	 * assignment
	 */

	public String createHtmlMarkOverview() {
		// Builds a line of task marks and an overall percentage. Each task adds percentage × mark
		// ÷ maximum. For example, a 40% task marked 15 out of 20 adds 30, and a 50% graded task at
		// 7 out of a top grade of 10 adds 35.
		if (model_student == null)
			return "";
		if (model_assignment == null)
			return "";

		StringBuffer feedbacktext = new StringBuffer();

		IndividualFeedbackType r = hasStudentData(model_student);
		if (r != null) {

			// overallmark sums the weighted contributions; progressiveMaxPercentage sums the
			// weights of the tasks that contributed, so unmarked tasks lower the first but not the
			// second.
			double overallmark = 0;
			double progressiveMaxPercentage = 0;

			feedbacktext.append("Task marks: ");

			Iterator<TaskType> i = model_assignment.getTasks().getTaskItem().iterator();

			while (i.hasNext()) {
				TaskType taskt = i.next();
				ResultType rt = findTaskResult(model_student, taskt);
				// A task with no result shows "-/" and its maximum, which is the stated maximum
				// mark or, if there is none, the highest grade mark; it adds nothing to the
				// totals.
				if (rt == null) {
					if (taskt.getMarks().getMaximumMark() == null) {
						BigDecimal maxmark = BigDecimal.ZERO;
						for (GradeType g : taskt.getMarks().getGradeItem()) {
							if (g.getMark().doubleValue() > maxmark.doubleValue())
								maxmark = g.getMark();
						}
						feedbacktext.append(" -/" + maxmark);
					} else
						feedbacktext.append(" -/" + taskt.getMarks().getMaximumMark());
				} else {

					// Only a non-null, non-negative numeric mark counts; a negative mark shows as
					// "-/" and the maximum and adds nothing.
					if ((rt.getMarks().getMark() != null) && (rt.getMarks().getMark().doubleValue() >= 0)) {

						feedbacktext.append(" <b>" + rt.getMarks().getMark() + "</b>/" + taskt.getMarks().getMaximumMark());
						overallmark += taskt.getPercentage().doubleValue() * rt.getMarks().getMark().doubleValue()
								/ taskt.getMarks().getMaximumMark().doubleValue();
						progressiveMaxPercentage += taskt.getPercentage().doubleValue();
					} else {
						if (taskt.getMarks().getMaximumMark() != null)
							feedbacktext.append(" -/" + taskt.getMarks().getMaximumMark());
					}
					// A graded result shows the chosen grade's mark over the highest grade mark,
					// and it adds to the totals only when that grade code is found among the
					// task's grade items.
					String grade = rt.getMarks().getGrade();
					if (grade != null) {

						BigDecimal maxmark = BigDecimal.ZERO;
						double mark = 0;
						boolean markfound = false;
						for (GradeType g : taskt.getMarks().getGradeItem()) {
							if (g.getGrade().equals(grade)) {
								feedbacktext.append(" <b>" + g.getMark() + "</b>");
								mark = g.getMark().doubleValue();
								markfound = true;
							}
							if (g.getMark().doubleValue() > maxmark.doubleValue())
								maxmark = g.getMark();

						}
						if (!markfound) {
							feedbacktext.append(" -/" + maxmark);
						} else {
							feedbacktext.append("/" + maxmark);
							if (maxmark != BigDecimal.ZERO) {
								overallmark += taskt.getPercentage().doubleValue() * mark / maxmark.doubleValue();
								progressiveMaxPercentage += taskt.getPercentage().doubleValue();
							}
						}

					}
				}
				// Every task, marked or not, ends with its weight in brackets.
				feedbacktext.append("<em>(" + taskt.getPercentage() + "%)</em>");
			}

			// Formats to at most one decimal place. Locale.ROOT keeps '.' as the separator so
			// Double.valueOf can parse the result, turning 30 into "30.0".
			DecimalFormat twoDForm = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.ROOT));
			feedbacktext.append("<br>" + "<b>Overall Mark: " + Double.valueOf(twoDForm.format(overallmark)) + "%</b>");

			if (progressiveMaxPercentage != 0) {

				// Rescales to the tasks marked so far. With only the 40% task above, 30 ÷ 0.4
				// gives 75%.
				double pp = overallmark / (progressiveMaxPercentage / 100.0);
				feedbacktext.append(" Progressive Mark: " + Double.valueOf(twoDForm.format(pp)) + "%");
			}
		} else {
			// Without an individual record no marks are summed, even if task results exist.
			feedbacktext.append("Student " + model_student.getName() + " has no marks!");

		}
		return feedbacktext.toString();
	}
	
	/**
	 * The anonymous setting is also passed to the group window so both views hide names the same
	 * way.
	 */
	public void setAnonymous(boolean b) {
		anonymous = b;
		groupWindow.setAnonymous(b);
	}

	public void itemStateChanged(ItemEvent evt) {
		// Ticking or clearing the non-submission box saves at once, without waiting for the panel
		// to lose focus.
		if (nonSubmission.getCheckBox() == evt.getSource())
			updateModel();
	}

}
