/*
 * Checks rules that span the whole scheme rather than one form: the help page, the spreadsheet
 * settings and the file name built for the spreadsheet, and backups on tab change, student choice
 * and close. It also checks the summary shown on tab changes, the checks run on save, and two
 * static helpers for cell styles and spreadsheet labels. The backup test restores the property it
 * changes in finally, so the shared application properties do not carry into later tests.
 */
package lorlaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;

import javax.swing.JEditorPane;

import org.junit.jupiter.api.Test;

import lorlaRex.utils.Utils;
import spreadsheets.CellStyles;
import uk.ac.aber.users.nns.marking.AssignmentType;
import uk.ac.aber.users.nns.marking.ObjectFactory;
import uk.ac.aber.users.nns.marking.ResultType;
import uk.ac.aber.users.nns.marking.TaskType;

class SchemeRulesTest extends GuiTest {

	@Test
	void theHelpTabShowsTheHelpPage() throws Exception {
		Container help = tab("Help");
		String page = find(help, JEditorPane.class, x -> true).getText();
		assertTrue(page.contains("Spreadsheet") && page.contains("Results"), page);
	}

	@Test
	void theSpreadsheetTabEditsTheSettingsAndNamesTheFile() throws Exception {
		openScheme();
		Container sheet = tab("Spreadsheet");
		// The default spreadsheet name is the scheme name plus the cohort year with an .xls
		// ending, in the test directory.
		assertEquals(dir.resolve("CS101_Essay_2024-2025.xls").toString(),
				field(sheet, "Spreadsheet file name").invalue.getText());
		number(sheet, "Pass mark", "50");
		BigIntegerPropertyView magnification = find(sheet, BigIntegerPropertyView.class,
				x -> x.label.getText().startsWith("Sheet magnification"));
		// The spinner takes a long value. Moving to another tab lets the settings be stored before
		// they are read.
		edt(() -> magnification.invalue.setValue(150L));
		tab("Module");
		assertEquals(new BigDecimal("50"), lorla.getMarkingScheme().getConfigurations().getPassmark());
		assertEquals(BigInteger.valueOf(150), lorla.getMarkingScheme().getConfigurations().getSheetMagnification());
		// A file name ending in .xml has that ending dropped before the year and .xls are added.
		type(tab("Module"), "Marking scheme (file) name: ", "CS101_Exam.xml");
		type(tab("Module"), "Year: ", "2026-2027");
		assertEquals(dir.resolve("CS101_Exam_2026-2027.xls").toString(),
				lorla.getMarkingScheme().getConfigurations().getSpreadsheetName());
	}

	@Test
	void backupsAreWrittenOnTabChangesStudentChoiceAndClose() throws Exception {
		File scheme = openScheme();
		// The backup sits next to the scheme with -backup- appended. delete returns true only if
		// the file existed, so each call both checks one write and clears the way for the next.
		File backup = new File(scheme.getPath() + "-backup-");
		tab("Results");
		assertTrue(backup.delete());
		select(tab("Results"), "Cohort", 1);
		assertTrue(backup.delete());
		// A close that is then cancelled still writes a backup.
		later(() -> lorla.windowClosing(null));
		answer("Cancel");
		assertTrue(backup.delete());
		// With regular backups switched off, a tab change writes none, and the setting is restored
		// in finally.
		Utils.ApplicationProperties.setProperty("_AUTO_WRITE_REGULAR_BACKUP", "no");
		try {
			tab("Module");
			assertFalse(backup.exists());
		} finally {
			Utils.ApplicationProperties.setProperty("_AUTO_WRITE_REGULAR_BACKUP", "yes");
		}
	}

	@Test
	void tabChangesShowTheSummaryAndSavingChecksTheScheme() throws Exception {
		openScheme();
		tab("Spreadsheet");
		// The summary shows the Essay tasks as 40 plus 60, making 100% of the assessment.
		assertTrue(message().contains("Assessment contributions to module: 60.0 = 60%"), message());
		assertTrue(message().contains("'Essay': 40.0 + 60.0 = 100%"), message());
		assertTrue(message().contains("total allocatable marks ignoring task/assignment choices: 60%"), message());
		press(tab("Assessments"), "Assessments", "New");
		tab("Spreadsheet");
		// A new assessment with no tasks is listed at 0%.
		assertTrue(message().contains("'New_Assignment': Assesment has no tasks. = 0%"), message());

		ObjectFactory of = new ObjectFactory();
		AssignmentType essay = lorla.getMarkingScheme().getAssessment().get(0);
		TaskType exam = essay.getTasks().getTaskItem().get(1);
		// A blank grade, a result with no marks and a zero-percent task without grades are added
		// straight to the model, so the save-time checks have something to report.
		exam.getMarks().getGradeItem().add(of.createGradeType());
		ResultType empty = of.createResultType();
		empty.setStudentId("1003");
		empty.setMarks(of.createResultTypeMarks());
		exam.getResults().add(empty);
		TaskType bare = of.createTaskType();
		bare.setName("Bare");
		bare.setPercentage(BigDecimal.ZERO);
		bare.setMarks(of.createTaskTypeMarks());
		essay.getTasks().getTaskItem().add(bare);

		edt(() -> button(lorla, "Save marking scheme (inc. students)").doClick());
		// Saving drops the blank grade and leaves the exam with one result, then lists the bare
		// task and the taskless assessment among the problems.
		assertTrue(exam.getMarks().getGradeItem().isEmpty());
		assertEquals(1, exam.getResults().size());
		assertTrue(message().contains("Task: 'Bare' contributes zero percent to the module!"), message());
		assertTrue(message().contains("'Bare' does not have grades (or maximum mark)"), message());
		assertTrue(message().contains("Assessment: 'New_Assignment' does not have any tasks."), message());
	}

	@Test
	void spreadsheetStylesAreReadFromThePropertiesAndMissingKeysAdded() {
		Utils.ApplicationProperties.setProperty("Spreadsheet.AbsentText", "Away");
		Utils.ApplicationProperties.setProperty("Spreadsheet.Input.STR00009IDColumn", "7");
		Utils.ApplicationProperties.remove("Spreadsheet.HeaderTotalText");
		CellStyles style = new CellStyles();
		// The default header text is read before addStyleProperties runs, because the missing key
		// is expected to be written back with that value.
		String total = style.headerTotal;
		Utils.addStyleProperties(style);
		// Properties that are set override the style fields, including the integer column.
		assertEquals("Away", style.absentText);
		assertEquals(7, style.STR00009IDColumn);
		assertEquals(total, Utils.ApplicationProperties.getProperty("Spreadsheet.HeaderTotalText"));
	}

	@Test
	void spreadsheetLabelsHoldOnlyLettersDigitsUnderscoresAndDots() {
		assertTrue(spreadsheets.Utils.checkValidExcelLabel("Part_1.b"));
		assertFalse(spreadsheets.Utils.checkValidExcelLabel("Part 1"));
		// Each character other than a letter, digit, underscore or dot becomes an underscore, so
		// the colon, space, $ and ? of Q1: a$b? give Q1__a_b_.
		assertEquals("Q1__a_b_", spreadsheets.Utils.makeValidExcelLabel("Q1: a$b?"));
	}
}
