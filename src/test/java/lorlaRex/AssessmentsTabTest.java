/*
 * Drives the Assessments tab of the loaded test scheme as a user would, through the GuiTest
 * helpers. It adds, edits, moves and deletes assessments, tasks, grades and optional feedback
 * options, then asserts on the live marking scheme after each step. Each test starts with open(),
 * which loads a copy of scheme.xml and selects the tab. Actions that raise a modal question are
 * started with later() and then answered with answer(). If they ran through edt() instead,
 * invokeAndWait would block on the dialog.
 */
package lorlaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import lorlaRex.additionalFeedback.AdditionalFeedback;
import lorlaRex.assessment.GradeCopyWindow;
import uk.ac.aber.users.nns.marking.AssignmentType;
import uk.ac.aber.users.nns.marking.FeedbackType;
import uk.ac.aber.users.nns.marking.GradeType;
import uk.ac.aber.users.nns.marking.TaskType;

class AssessmentsTabTest extends GuiTest {

	/**
	 * This is null until open() runs, so every test calls open() first.
	 */
	private Container assessments;

	/**
	 * The list is read again on each call, so an index reflects the current order after moves and
	 * deletes.
	 */
	private List<AssignmentType> assignments() {
		return lorla.getMarkingScheme().getAssessment();
	}

	/**
	 * This always reads the tasks of assessment 0, the scheme's essay in the tests below.
	 */
	private TaskType task(int i) {
		return assignments().get(0).getTasks().getTaskItem().get(i);
	}

	/**
	 * openScheme replaces lorla with a new window. The tab must be looked up afterwards, because
	 * tab() searches lorla's content pane.
	 */
	private void open() throws Exception {
		openScheme();
		assessments = tab("Assessments");
	}

	@Test
	void assessmentsAreAddedEditedMovedAndDeleted() throws Exception {
		open();
		press(assessments, "Assessments", "New");
		StringTextView description = find(assessments, StringTextView.class, x -> x.label.getText().equals("Description: "));
		edt(() -> description.invalue.setText("Weekly lab"));
		// Each of ':', ' ' and '$' is turned into '_', so "Lab: 2$" is stored as "Lab__2_". A
		// message about underscores is also shown.
		type(assessments, "Name (concise): ", "Lab: 2$");
		// The new assessment follows the scheme's essay, so it sits at index 1.
		AssignmentType lab = assignments().get(1);
		assertEquals("Lab__2_", lab.getName());
		assertEquals("Weekly lab", lab.getDescription());
		assertTrue(message().contains("replaced by underscores"));
		// An empty name is rejected: the field shows the old name again and the model keeps it.
		type(assessments, "Name (concise): ", "");
		assertEquals("Lab__2_", field(assessments, "Name (concise): ").invalue.getText());
		assertEquals("Lab__2_", lab.getName());
		// A contribution of 150% is clamped to 100.
		number(assessments, "Contribution to module (%)", "150");
		assertEquals(new BigDecimal("100"), lab.getPercentage());

		// Up and then Down return the assessment to index 1.
		press(assessments, "Assessments", "Up");
		assertEquals(lab, assignments().get(0));
		press(assessments, "Assessments", "Down");
		assertEquals(lab, assignments().get(1));

		// The essay has results, so a second question is asked
		select(assessments, "Assessments", 0);
		later(listButton(assessments, "Assessments", "Delete")::doClick);
		answer("Yes");
		answer("Cancel");
		assertEquals(2, assignments().size());
		// The new lab has no results, so a single Yes is enough to delete it.
		select(assessments, "Assessments", 1);
		later(listButton(assessments, "Assessments", "Delete")::doClick);
		answer("Yes");
		assertEquals(1, assignments().size());
		assertEquals("Essay", assignments().get(0).getName());
	}

	@Test
	void tasksAreAddedMovedDeletedAndMarkedByGradesOrAMaximumMark() throws Exception {
		open();
		// The scheme's task list already holds entries at indexes 0 and 1, so the new task is read
		// as task(2).
		press(assessments, "Tasks", "New");
		type(assessments, "Name: ", "Style");
		TaskType style = task(2);
		assertEquals("Style", style.getName());
		edt(() -> button(assessments, "Mark").doClick());
		number(assessments, "Maximum mark for task", "25");
		assertEquals(new BigDecimal("25"), style.getMarks().getMaximumMark());
		// Switching back to grade marking clears the maximum mark to null.
		edt(() -> button(assessments, "Grade   OR").doClick());
		assertNull(style.getMarks().getMaximumMark());

		press(assessments, "Tasks", "Up");
		assertEquals(style, task(1));
		press(assessments, "Tasks", "Down");
		assertEquals(style, task(2));

		// Structure has results: deleting it needs a second yes
		select(assessments, "Tasks", 0);
		// Both questions are answered Yes, so the first task is removed and "Exam" moves up to
		// index 0.
		later(listButton(assessments, "Tasks", "Delete")::doClick);
		answer("Yes");
		answer("Yes");
		assertEquals("Exam", task(0).getName());
	}

	@Test
	void gradeRenamesAndDeletesAreCarriedIntoTheResults() throws Exception {
		open();
		// Renaming a grade that results use asks first. Cancel leaves both the grade and the
		// results unchanged.
		typeLater(assessments, "Grade: ", "Great");
		answer("Cancel");
		assertEquals("Good", task(0).getMarks().getGradeItem().get(0).getGrade());
		typeLater(assessments, "Grade: ", "Great");
		answer("Yes");
		assertEquals("Great", task(0).getMarks().getGradeItem().get(0).getGrade());
		// On Yes the rename is also written into the task's first result.
		assertEquals("Great", task(0).getResults().get(0).getMarks().getGrade());
		number(assessments, "Mark: ", "5");
		assertEquals(new BigDecimal("5"), task(0).getMarks().getGradeItem().get(0).getMark());

		press(assessments, "Grades", "New");
		type(assessments, "Grade: ", "Fair");
		// After one Up the new grade sits at index 1. Once "Good" at index 0 is deleted, it
		// becomes the first.
		press(assessments, "Grades", "Up");
		assertEquals("Fair", task(0).getMarks().getGradeItem().get(1).getGrade());

		select(assessments, "Grades", 0);
		later(listButton(assessments, "Grades", "Delete")::doClick);
		answer("Yes");
		answer("Yes");
		assertEquals("Fair", task(0).getMarks().getGradeItem().get(0).getGrade());
		// The task's results list ends up empty.
		assertTrue(task(0).getResults().isEmpty());
	}

	@Test
	void gradesAndFeedbackOptionsAreCopiedFromAnotherTask() throws Exception {
		open();
		press(assessments, "Tasks", "New");
		// A GradeCopyWindow opens. "Make copy" is pressed with its default choice.
		press(assessments, "Grades", "Copy");
		Window copy = window(w -> w instanceof GradeCopyWindow);
		edt(() -> button(copy, "Make copy").doClick());
		List<GradeType> grades = task(2).getMarks().getGradeItem();
		assertEquals(2, grades.size());
		assertEquals("Good", grades.get(0).getGrade());
		FeedbackType option = grades.get(0).getOptionalFeedback().get(0);
		assertEquals("Clear headings.", option.getFeedback());
		assertTrue(option.getStudentId().isEmpty());
		// The comparison is by reference, so it shows the copied feedback option is a new object.
		// The student IDs are cleared in that new object.
		assertTrue(option != task(0).getMarks().getGradeItem().get(0).getOptionalFeedback().get(0));
	}

	@Test
	void optionalFeedbackOptionsOfAGradeAreEdited() throws Exception {
		open();
		edt(() -> button(assessments, "Show optional feedback").doClick());
		Window w = window(x -> x instanceof AdditionalFeedback);
		// Column 0 of the table is the included flag and column 1 the feedback text, as the
		// setValueAt calls and assertions show.
		JTable table = find((Container) w, JTable.class, x -> true);
		List<FeedbackType> options = task(0).getMarks().getGradeItem().get(0).getOptionalFeedback();
		edt(() -> button(w, "New").doClick());
		assertEquals(2, options.size());
		// A new option starts out included by default.
		assertTrue(options.get(1).isDefaultIncluded());
		edt(() -> {
			table.setValueAt(false, 1, 0);
			table.setValueAt("Use examples.", 1, 1);
		});
		assertEquals("Use examples.", options.get(1).getFeedback());
		assertTrue(!options.get(1).isDefaultIncluded());
		edt(() -> {
			// Row 1 is selected before "^" so that the move applies to it.
			table.changeSelection(1, 0, false, false);
			button(w, "^").doClick();
		});
		assertEquals("Use examples.", options.get(0).getFeedback());

		// "Clear headings." has been given to a student: edits and deletes are confirmed
		later(() -> table.setValueAt("Clear sections.", 1, 1));
		answer("Yes");
		assertEquals("Clear sections.", options.get(1).getFeedback());
		edt(() -> table.changeSelection(1, 0, false, false));
		later(button(w, "Delete")::doClick);
		answer("Yes");
		answer("Yes");
		assertEquals(1, options.size());

		// Deleting the last row, unused, leaves no row selected for the next button
		edt(() -> button(w, "New").doClick());
		edt(() -> table.changeSelection(1, 0, false, false));
		later(button(w, "Delete")::doClick);
		answer("Yes");
		assertEquals(1, options.size());
		// With no row selected after the delete, "^" moves nothing.
		edt(() -> button(w, "^").doClick());
		assertEquals("Use examples.", options.get(0).getFeedback());
	}
}
