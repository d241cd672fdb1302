/*
 * Results-tab panel that lists the cohort, the assessment's tasks and a grade-entry panel for the
 * selected student, plus a save button and an optional anonymous-marking checkbox. updateView
 * loads a marking scheme and rebuilds the student list. Picking a student redraws GradesEntry for
 * that student and writes a backup through the overview controller. Button and checkbox actions
 * first flush pending edits from GradesEntry and the task list into the model, then either save or
 * switch the list between full details and IDs only.
 */
package lorlaRex.results;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jcomponents.MyJSeparator;

import lorlaRex.LorlaRexTabable;
import lorlaRex.ScrollSelectorList;
import lorlaRex.configs.OverviewTypeViewController;
import lorlaRex.utils.ListListener;
import lorlaRex.utils.Utils;

import uk.ac.aber.users.nns.marking.Markingscheme;
import uk.ac.aber.users.nns.marking.StudentType;

public class StudentListViewerResults extends JPanel implements FocusListener, ListListener,
		ListSelectionListener, LorlaRexTabable, ActionListener  {

	private ScrollSelectorList studentList;
	private AssignmentListViewerResults assignmentList;
	private GradesEntry gradesEntry;
	private JButton saveButton;
	private JCheckBox anonymousCheckBox; 

	private String studentListLabelText = "Cohort";
	private String anonymousMarkingLabelText = "Anonymous marking";
	private String saveButtonText = "Save marking scheme (inc. results)";
	/**
	 * Set by updateView and read by the selection and action handlers without a null check, so
	 * updateView must have been given a scheme before those handlers run.
	 */
	private Markingscheme model;
	
	private OverviewTypeViewController overviewController;
	/**
	 * When true, list entries and GradesEntry show only student IDs.
	 */
	private boolean anonymous = false;

	public StudentListViewerResults(OverviewTypeViewController o) {
		Utils.debug(this, Color.darkGray);
		final Utils utils = new Utils();
		overviewController = o;
		
		final GridBagLayout g = new GridBagLayout();
		this.setLayout(g);
		final GridBagConstraints constraints = new GridBagConstraints();

		// --
		final DefaultListModel listmodel = new DefaultListModel();
		// The search flag comes from the ResultsTab.StudentList.Search property, which is on by
		// default.
		studentList = new ScrollSelectorList(
				Utils.htmlBody(Utils.html_bold(studentListLabelText)), listmodel, this,
				Utils.getProperty("ResultsTab.StudentList.Search", true));
		studentList.addListListener(this);
		studentList.hideButtons(true);
		Utils.resetConstraints(constraints, 0, 0, GridBagConstraints.NORTH);
		constraints.weightx = 1.0;
		constraints.weighty = 1.0; // make it shrink as well as grow
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = Utils.hInsets();
		constraints.gridheight = 3;
		this.add(studentList, constraints);
		// --
		gradesEntry = new GradesEntry();
		// --
		Utils.resetConstraints(constraints, 0, 1, GridBagConstraints.NORTH);
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = Utils.hInsets();
		// Takes gradesEntry as an argument, so GradesEntry must be built before the task list.
		assignmentList = new AssignmentListViewerResults(gradesEntry);
		this.add(assignmentList, constraints);
		// --		
		Utils.resetConstraints(constraints, 2, 1, GridBagConstraints.NORTH);
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = Utils.hInsets();
	
		this.add(gradesEntry, constraints);
		// --
		final MyJSeparator sep1 = new MyJSeparator();
		Utils.resetConstraints(constraints, 1, 1, GridBagConstraints.NORTH);
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = Utils.hInsets();
		constraints.gridwidth = 2;
		this.add(sep1, constraints);
		// -- save buttons 
		saveButton = new JButton(saveButtonText);
		saveButton
				.setToolTipText(Utils
						.makeToolTip("Save the marking scheme and entered results.  \nDo this regularly and nmake a copy of the \nfile occasionally... Just in case :)"));
		saveButton.addActionListener(this);
		saveButton.setOpaque(true);
		// Stays disabled until updateView finds a cohort and at least one assessment entry.
		saveButton.setEnabled(false);
		utils.addButtonIcon(saveButton, Utils.wysiwygIconDir16 + "save.png");
		Utils.resetConstraints(constraints, 3, 0, GridBagConstraints.WEST);
		constraints.weightx = 1.0;
		constraints.insets = Utils.hInsets();
		this.add(saveButton, constraints);

		// -- anonymous marking checkbox and label 
		// for those who should not see their students names.
		if (Utils.getProperty("ResultsTab.AnonymousMarkingOption", true) == true) {
			// The checkbox exists only when ResultsTab.AnonymousMarkingOption is true, which is
			// the default. Otherwise the field stays null and actionPerformed never matches it.
			anonymousCheckBox = new JCheckBox();
			anonymousCheckBox.setToolTipText(Utils
					.makeToolTip("Mark using student ID only"));
			anonymousCheckBox.setText(anonymousMarkingLabelText);
			anonymousCheckBox.addActionListener(this);
			Utils.resetConstraints(constraints, 3, 1,GridBagConstraints.EAST);
			constraints.weightx = 1.0;
			constraints.insets = Utils.hInsets();
			this.add(anonymousCheckBox, constraints);
		}
	}


	public void updateView(Markingscheme markingScheme) {
		Utils.MessagePanel.clearErrors();

		if (markingScheme == null) {
			return;
		}
		// need a copy of the actual model interface for everything to
		// manipulate
		model = markingScheme;
		// Disabled first so that a scheme without a cohort, or with an empty assessment list,
		// leaves saving off.
		saveButton.setEnabled(false);
		final Vector listmodel = new Vector();
		
		if (model.getCohort() != null) {
			for (final StudentType student : model.getCohort().getStudents()) {
				if (anonymous) {
					listmodel.addElement(student.getId());
				} else {
					listmodel.addElement(student.getId() + "  " + student.getName() + " (" + student.getEmail() + ")");
				}
			}
			if (!model.getAssessment().isEmpty()) {
				saveButton.setEnabled(true);
			}
		}
		listmodel.trimToSize();
		// set selection to first student if nothing is currently selected,
		// otherwise leave it alone
		if (studentList.getSelectedIndex() == -1) {
			// Entries are added in cohort order, so a list index is also an index into
			// getCohort().getStudents(); the code below and the handlers rely on this.
			if (listmodel.size() > 0) {
				studentList.setSelectedIndex(0);
			}
		}
		studentList.updateView(listmodel, studentList.getSelectedIndex());
		studentList.setVisible(true);
		// now update the selected student, assignment components and the
		// grading scheme
		assignmentList.updateView(model.getAssessment());
		// With no selection, for example an empty cohort, GradesEntry is given a null student.
		if (studentList.getSelectedIndex() > -1) {
			gradesEntry.updateView(model.getCohort().getStudents().get(
					studentList.getSelectedIndex()), model);
		} else {
			gradesEntry.updateView(null, model);
		}
	}

	/**
	 * Pushes edits still held in GradesEntry and the task list into the marking scheme;
	 * actionPerformed calls this before saving so nothing typed is lost.
	 */
	public void updateModel() {
		// flush out any edits not registered.

		gradesEntry.updateModel();
		assignmentList.updateModel();
	}
	
	// --------------------------START FOCUS STUFF------------------------------
	/** Respond to gaining focus. */
	public void focusGained(final FocusEvent fevt) {
	} // End focusGained() method

	/** Respond to losing focus. */
	public void focusLost(final FocusEvent fevt) {

	} // End focusLost() method

		
	// --------------------------START MODEL UPDATE STUFF------------------------------

	public void add(final int selectedPosition) {

	}

	/**
	 * The ListListener editing callbacks do nothing, so list actions never change the cohort from
	 * this panel.
	 */
	public void delete(final int selectedPosition) {

	}

	public void moveDown(final int selectedPosition) {
		// nothing
	}

	public void moveUp(final int selectedPosition) {
		// nothing
	}
	
	public void copy(final int selectedPosition) {
		// nothing
	}

	// --------------------------START VIEW UPDATE STUFF------------------------------
	// respond to a new student being clicked on
	public void valueChanged(final ListSelectionEvent evt) {
		// Skips intermediate events while a selection is still changing, so a student is loaded
		// once per settled selection.
		if (!evt.getValueIsAdjusting()) {
			if (studentList.getSelectedIndex() >= 0) {

				Utils.MessagePanel.clearErrors();
				// if we have selected a new student then update the table model so that actual results are shown
				final StudentType currentSelectedStudent = model.getCohort().getStudents().get(
						studentList.getSelectedIndex());
				gradesEntry.updateView(currentSelectedStudent, model);
				// Each completed change of student also writes a backup of the scheme through the
				// controller.
				overviewController.saveBackupMarkingScheme();
			}
		}
	}
	
	// select the student at the given index and show their results
	public void changeSelectedStudent(int index) {
		if (index >= 0) {
			studentList.setSelectedIndex(index);
			// Reads the selection back instead of trusting index, so GradesEntry shows whatever
			// the list actually selected.
			if (studentList.getSelectedIndex() > -1) {
				StudentType currentSelectedStudent = model.getCohort().getStudents()
						.get(studentList.getSelectedIndex());
				gradesEntry.updateView(currentSelectedStudent, model);				
			}
		}
	}
	
	public void actionPerformed(ActionEvent evt) {
		// Edits are flushed on every action, before the source is checked, so a save includes
		// values still being typed and a switch to anonymous mode does not drop them.
		updateModel();
		Utils.MessagePanel.clearErrors();
		if (evt.getSource() == saveButton) {
			overviewController.saveMarkingScheme(false, false);
			// Reloading after the save disables and then re-enables the save button, and redraws
			// the current student from the saved scheme.
			updateView(model);
		} else if (evt.getSource() == anonymousCheckBox) {
			setAnonymous(anonymousCheckBox.isSelected());
		}
	}

	/**
	 * Updates the display to show anonymous marking only (student IDs only)
	 * @param b
	 */
	public  void setAnonymous(boolean b) {
		anonymous = b;
		gradesEntry.setAnonymous(b);
		// Selecting the first student before updateView makes it keep that selection, so the first
		// entry is shown in the new format.
		studentList.setSelectedIndex(0);
		updateView(model);
	}

	
}
