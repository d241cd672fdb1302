/*
 * Exercises the Results tab, with its grades table, optional-feedback window, group window and
 * cohort search, by driving the Swing components directly. It then checks what is stored in the
 * first assessment of the sample scheme. The private choose methods open the scheme, pick a
 * student on the Cohort list and keep the tab, its GradesEntry panel and that panel's table in
 * fields the tests use later. The result and feedback helpers read the stored model back by
 * student ID and return null when nothing is stored, which is how the tests show that an entry was
 * removed or never made.
 */
package lorlaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import lorlaRex.feedback.FeedbackViewer;
import lorlaRex.results.GradesEntry;
import lorlaRex.results.groupFeedback.GroupFeedbackEntry;
import lorlaRex.results.optionalFeedback.AdditionalFeedbackEntry;
import lorlaRex.utils.Utils;
import uk.ac.aber.users.nns.marking.AssignmentType;
import uk.ac.aber.users.nns.marking.FeedbackType;
import uk.ac.aber.users.nns.marking.IndividualFeedbackType;
import uk.ac.aber.users.nns.marking.ResultType;
import uk.ac.aber.users.nns.marking.TaskType;

class ResultsTabTest extends GuiTest {

	/**
	 * These are set by choose(Container, int) and hold nothing until it runs.
	 */
	private Container results;
	private GradesEntry grades;
	private JTable table;

	/** Opens the test scheme on the Results tab with the given student chosen. */
	private void choose(int student) throws Exception {
		openScheme();
		choose(tab("Results"), student);
	}

	/**
	 * Stores the tab, then selects the student before looking up the grades panel and its table
	 * with a filter that accepts any match.
	 */
	private void choose(Container tab, int student) throws Exception {
		results = tab;
		select(results, "Cohort", student);
		grades = find(results, GradesEntry.class, x -> true);
		table = find(grades, JTable.class, x -> true);
	}

	private AssignmentType essay() {
		return lorla.getMarkingScheme().getAssessment().get(0);
	}

	/**
	 * Scans the given task's results in list order and returns the first whose student ID equals
	 * id.
	 */
	private ResultType result(int task, String id) {
		for (ResultType r : essay().getTasks().getTaskItem().get(task).getResults())
			if (r.getStudentId().equals(id))
				return r;
		return null;
	}

	/**
	 * Runs the same search over the per-student feedback entries of the first assessment.
	 */
	private IndividualFeedbackType feedback(String id) {
		for (IndividualFeedbackType f : essay().getResults())
			if (f.getStudentId().equals(id))
				return f;
		return null;
	}

	@Test
	void gradesMarksFeedbackAndNonSubmissionAreEnteredForAStudent() throws Exception {
		// The first visit of the Feedback and Results tabs shows the first student
		openScheme();
		Container f = tab("Feedback");
		String preview = find(find(f, FeedbackViewer.class, x -> true), JEditorPane.class, x -> true).getText();
		assertTrue(preview.startsWith("Dear student,Ann Smith"), preview);
		// The value -1 is passed so the test selects nobody itself, and the 1001 shown comes from
		// the tab's own first visit.
		choose(tab("Results"), -1);
		assertEquals("1001", grades.getStudent().getId());
		assertEquals("Good", table.getValueAt(0, 1));

		select(results, "Cohort", 2);
		// The individual feedback field is the ScrollableStringTextView found in the grades panel.
		ScrollableStringTextView individual = find(grades, ScrollableStringTextView.class, x -> true);
		edt(() -> {
			individual.invalue.setText("See me.");
			// setText alone raises no focus event, so the focus-lost listeners are called by hand
			// to make the field store its text.
			for (FocusListener l : individual.invalue.getFocusListeners())
				l.focusLost(new FocusEvent(individual.invalue, FocusEvent.FOCUS_LOST));
		});
		assertEquals("See me.", feedback("1003").getIndividualFeedback());
		// Storing it leaves no empty result for her unmarked exam
		assertNull(result(1, "1003"));
		// Setting a grade cell stores a result for the task in row 0 and updates the mark summary
		// in the message.
		edt(() -> table.setValueAt("Poor", 0, 1));
		assertEquals("Poor", result(0, "1003").getMarks().getGrade());
		// 1 of the best 4 in a 40% task: 10 of the module; 25 of the 40 marked so far
		assertTrue(message().contains("Overall Mark: 10.0%"), message());
		assertTrue(message().contains("Progressive Mark: 25.0%"), message());

		// Marks run from minus to plus the maximum (20)
		edt(() -> table.setValueAt(25.0, 1, 1));
		assertTrue(message().contains("not in the range"), message());
		// The rejected 25 leaves the exam mark unset. The value -5 lies between minus and plus 20
		// and is kept.
		assertNull(result(1, "1003").getMarks().getMark());
		edt(() -> table.setValueAt(-5.0, 1, 1));
		assertEquals(new BigDecimal("-5.0"), result(1, "1003").getMarks().getMark());
		// A locale with a decimal comma still shows the overview: 40 for Good, 7.5 of 20 in a 60% task
		edt(() -> table.setValueAt(7.5, 1, 1));
		// The default locale is switched only around one edit and restored in finally, so later
		// tests keep their number format.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			edt(() -> table.setValueAt("Good", 0, 1));
		} finally {
			Locale.setDefault(locale);
		}
		// The mark of 7.5 of 20, scaled to the 60% task, is 22.5, and 40 plus 22.5 gives the 62.5
		// asserted.
		assertTrue(message().contains("Overall Mark: 62.5%"), message());

		edt(() -> button(grades, "Non submission").doClick());
		assertTrue(feedback("1003").isNonSubmission());

		// The --- entry clears the grade and deletes the task's result rather than storing an
		// empty one.
		edt(() -> table.setValueAt("---", 0, 1));
		assertNull(result(0, "1003"));
	}

	@Test
	void assessmentNamesEditedHereBecomeSpreadsheetLabels() throws Exception {
		choose(0);
		// The colon and the space are each replaced by an underscore, and the field shows the
		// stored form.
		type(results, "Name: ", "Essay: one");
		assertEquals("Essay__one", essay().getName());
		assertEquals("Essay__one", field(results, "Name: ").invalue.getText());
	}

	@Test
	void optionalFeedbackIsTickedAdoptedAndAddedForAStudent() throws Exception {
		choose(0);
		// The window is taken from the panel before it is shown, so the same instance is checked
		// once the button opens it.
		AdditionalFeedbackEntry w = grades.getFeedbackWindow();
		edt(() -> button(grades, "View optional feedback").doClick());
		assertTrue(w.isVisible());
		JTable options = w.getJTable();
		TaskType structure = essay().getTasks().getTaskItem().get(0);
		List<FeedbackType> good = structure.getMarks().getGradeItem().get(0).getOptionalFeedback();
		// Unticking row 0 leaves the Good grade's first item with no student IDs at all.
		edt(() -> options.setValueAt(false, 0, 0));
		assertTrue(good.get(0).getStudentId().isEmpty());

		// An item of another grade is adopted into the student's grade
		edt(() -> button(w, "Show feedback for all grades").doClick());
		// With all grades listed, row 1 holds another grade's item. Ticking it asks whether to
		// adopt it, and Yes copies its text into the Good grade as a second item ticked only for
		// 1001.
		assertEquals("Add a conclusion.", options.getValueAt(1, 1));
		later(() -> options.setValueAt(true, 1, 0));
		answer("Yes");
		assertEquals("Add a conclusion.", good.get(1).getFeedback());
		assertEquals(List.of("1001"), good.get(1).getStudentId());

		edt(() -> button(w, "Show all task feedback").doClick());
		// Task-wide items are listed after the grade items, so the last row is the task feedback
		// already in the scheme.
		assertEquals("Cite sources.", options.getValueAt(options.getRowCount() - 1, 1));

		// The bespoke text is added as a new task feedback item ticked for the current student.
		ScrollableStringTextView bespoke = find(w.getContentPane(), ScrollableStringTextView.class, x -> true);
		edt(() -> {
			bespoke.invalue.setText("Check spelling.");
			button(w, "Add").doClick();
		});
		FeedbackType added = structure.getTaskFeedback().get(1);
		assertEquals("Check spelling.", added.getFeedback());
		assertEquals(List.of("1001"), added.getStudentId());

		// Emptying an item given to a student deletes it after a question
		int row = 0;
		// The row is searched for because its position depends on the list shown. Emptying it asks
		// first, and Yes removes the item, leaving the single original task feedback.
		while (!"Check spelling.".equals(options.getValueAt(row, 1)))
			row++;
		int r = row;
		later(() -> options.setValueAt("", r, 1));
		answer("Yes");
		assertEquals(1, structure.getTaskFeedback().size());
	}

	@Test
	void theGroupWindowCopiesResultsAndFeedbackToTickedStudents() throws Exception {
		openScheme();
		// A second assessment is added first so there are two to switch between later.
		press(tab("Assessments"), "Assessments", "New");
		choose(tab("Results"), 0);
		select(results, "Assessments", 0);
		edt(() -> button(grades, "View Group").doClick());
		Window w = window(x -> x instanceof GroupFeedbackEntry);
		JTable group = find((Container) w, JTable.class, x -> true);
		// The group table lists the other two students of the cohort, one row each. Column 0 is
		// the tick and column 2 the feedback.
		assertEquals(2, group.getRowCount());
		edt(() -> {
			group.setValueAt(true, 1, 0);
			group.setValueAt("Helped the team.", 0, 2);
			button(w, "Copy results and feedback to ticked students").doClick();
		});
		// The feedback typed for 1002 is stored for 1002 even though only 1003 was ticked. Only
		// the ticked 1003 receives 1001's grade, mark, option ticks and individual feedback, and
		// 1002 gets no result.
		assertEquals("Helped the team.", feedback("1002").getIndividualFeedback());
		assertEquals("Good", result(0, "1003").getMarks().getGrade());
		assertEquals(new BigDecimal("15"), result(1, "1003").getMarks().getMark());
		assertTrue(essay().getTasks().getTaskItem().get(0).getMarks().getGradeItem().get(0)
				.getOptionalFeedback().get(0).getStudentId().contains("1003"));
		assertEquals("Good work.", feedback("1003").getIndividualFeedback());
		assertFalse(feedback("1003").isNonSubmission());
		assertNull(result(0, "1002"));

		// An edit left open when another assessment is picked stays with the one it was made in
		edt(() -> {
			// The editor is left open and its text set directly, so only the change of assessment
			// can commit it.
			group.editCellAt(0, 2);
			find((Container) group.getEditorComponent(), JTextArea.class, x -> true).setText("Led the team.");
		});
		select(results, "Assessments", 1);
		assertEquals("Led the team.", feedback("1002").getIndividualFeedback());
		// The new assessment receives nothing from that open edit.
		assertTrue(lorla.getMarkingScheme().getAssessment().get(1).getResults().isEmpty());

		// Anonymous marking shows students by their ID alone
		edt(() -> button(results, "Anonymous marking").doClick());
		// With anonymous marking on, the window title ends in the current student's ID, and the
		// name column holds IDs.
		assertEquals(GroupFeedbackEntry.windowTitleText + "1001", ((GroupFeedbackEntry) w).getTitle());
		assertEquals("1002", group.getValueAt(0, 1));
		edt(() -> button(w, "Copy results and feedback to ticked students").doClick());
		assertTrue(message().contains("Results and feedback of 1001 for"), message());
	}

	@Test
	void anonymousMarkingShowsOnlyIdsAndResultsAreSaved() throws Exception {
		choose(0);
		edt(() -> button(results, "Anonymous marking").doClick());
		// The Cohort list model then holds IDs in place of names, and the heading shows the ID
		// inside BIG tags.
		JList list = find(list(results, "Cohort"), JList.class, x -> true);
		assertEquals("1001", list.getModel().getElementAt(0));
		assertTrue(find(grades, JLabel.class, x -> x.getText().contains("<BIG>1001</BIG>")) != null);

		select(results, "Cohort", 2);
		edt(() -> table.setValueAt("Poor", 0, 1));
		// The save writes a file named from the scheme and the cohort year 2024-2025. A fresh
		// LorlaRex built from that path must read back the Poor grade.
		edt(() -> button(results, "Save marking scheme (inc. results)").doClick());
		File saved = dir.resolve("CS101_Essay_2024-2025.xml").toFile();
		edt(() -> lorla = new LorlaRex(new String[] { saved.getPath() }));
		assertEquals("Poor", result(0, "1003").getMarks().getGrade());
	}

	@Test
	void anAssessmentEditedWhileTheSearchHidesItIsShownOnTheNextVisit() throws Exception {
		// Both tabs get the assessment search switched on before the scheme is opened, and finally
		// switches it off again for later tests.
		Utils.ApplicationProperties.setProperty("ResultsTab.AssignmentList.Search", "yes");
		Utils.ApplicationProperties.setProperty("FeedbackTab.AssignmentList.Search", "yes");
		try {
			openScheme();
			for (String title : new String[] { "Results", "Feedback" }) {
				Container t = tab(title);
				SearchView search = find(list(t, "Assessments"), SearchView.class, x -> true);
				// Filtering on zzz hides every assessment. keyReleased is called by hand because
				// setText fires no key events.
				edt(() -> {
					search.invalue.setText("zzz");
					for (KeyListener l : search.invalue.getKeyListeners())
						l.keyReleased(new KeyEvent(search.invalue, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_Z, 'z'));
				});
				type(t, "Name: ", "Essay_" + title);
				// Visiting another tab and coming back must show the renamed assessment, even
				// though the search hid it during the edit.
				tab("Module");
				assertEquals("Essay_" + title, field(tab(title), "Name: ").invalue.getText());
			}
		} finally {
			Utils.ApplicationProperties.setProperty("ResultsTab.AssignmentList.Search", "no");
			Utils.ApplicationProperties.setProperty("FeedbackTab.AssignmentList.Search", "no");
		}
	}

	@Test
	void theCohortSearchShowsMatchingRowsAndKeepsIndexesOfTheWholeList() throws Exception {
		choose(0);
		ScrollSelectorList cohort = list(results, "Cohort");
		SearchView search = find(cohort, SearchView.class, x -> true);
		JList rows = find(cohort, JList.class, x -> true);
		edt(() -> {
			// The search leaves one cohort row. Selecting it at index 0 of the filtered list maps
			// to index 2 of the whole cohort and shows student 1003.
			search.invalue.setText("CAT");
			for (KeyListener l : search.invalue.getKeyListeners())
				l.keyReleased(new KeyEvent(search.invalue, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_T, 'T'));
		});
		assertEquals(1, rows.getModel().getSize());
		edt(() -> rows.setSelectedIndex(0));
		assertEquals(2, cohort.getSelectedIndex());
		assertEquals("1003", grades.getStudent().getId());
		// Clicking Search brings back all three rows, and the selection stays at whole-list index
		// 2.
		edt(() -> button(search, "Search").doClick());
		assertEquals(3, rows.getModel().getSize());
		assertEquals(2, cohort.getSelectedIndex());
	}
}
