/*
 * Drives the Module tab and the main window's scheme buttons through the GuiTest helpers, then
 * checks the in-memory marking scheme, the files written under the test directory and the status
 * message. Four of the tests call openScheme first to get the sample scheme for module CS101 with
 * its Essay assessment and a cohort of three students. A click that raises a dialog goes through
 * later and is followed by answer with the text of the button to press. A click that raises none
 * goes through edt.
 */
package lorlaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import lorlaRex.configs.OverviewTypeViewController;
import uk.ac.aber.users.nns.marking.Markingscheme;
import uk.ac.aber.users.nns.marking.StudentType;
import uk.ac.aber.users.nns.marking.TaskType;

class ModuleTabTest extends GuiTest {

	@Test
	void moduleFieldsGoIntoTheScheme() throws Exception {
		// Typing into the fields writes through to the scheme overview at once, with no save. The
		// version is entered as text and read back as an exact BigDecimal.
		Container m = tab("Module");
		type(m, "Module: ", "CS102");
		type(m, "Title: ", "Databases");
		type(m, "Marking scheme (file) name: ", "DB_Exam");
		number(m, "Version: ", "2.5");
		assertEquals("CS102", lorla.getMarkingScheme().getOverview().getModuleCode());
		assertEquals("Databases", lorla.getMarkingScheme().getOverview().getModuleName());
		assertEquals("DB_Exam", lorla.getMarkingScheme().getOverview().getMarkingSchemeName());
		assertEquals(new BigDecimal("2.5"), lorla.getMarkingScheme().getOverview().getVersion());
	}

	@Test
	void newBlankSchemeReplacesTheSchemeOnlyWhenConfirmed() throws Exception {
		openScheme();
		// The first click is cancelled, so the scheme keeps module CS101. Only the second,
		// confirmed click resets the overview to its prompt text and clears the assessments and
		// the cohort.
		later(() -> button(lorla, "Create new blank marking scheme").doClick());
		answer("Cancel");
		assertEquals("CS101", lorla.getMarkingScheme().getOverview().getModuleCode());
		later(() -> button(lorla, "Create new blank marking scheme").doClick());
		answer("OK, create new scheme");
		assertEquals("Enter module code", lorla.getMarkingScheme().getOverview().getModuleCode());
		assertTrue(lorla.getMarkingScheme().getAssessment().isEmpty());
		assertNull(lorla.getMarkingScheme().getCohort());
		assertTrue(message().contains("New marking scheme created"));
	}

	@Test
	void loadButtonReadsASchemeAndReportsOneThatDoesNotValidate() throws Exception {
		File good = dir.resolve("good.xml").toFile();
		// The bundled sample scheme is copied into the test directory so the file chooser has a
		// real file to pick.
		Files.copy(GuiTest.class.getResourceAsStream("scheme.xml"), good.toPath());
		later(() -> button(lorla, "Load existing marking scheme").doClick());
		choose(good);
		assertEquals("CS101", lorla.getMarkingScheme().getOverview().getModuleCode());
		assertTrue(message().contains("loaded from file"), message());

		File bad = dir.resolve("bad.xml").toFile();
		// Replacing the numeric pass mark with a word makes the file fail validation. The asserts
		// expect the message to give both the XML line and a note that the scheme is incomplete.
		Files.writeString(bad.toPath(), Files.readString(good.toPath()).replace("<passmark>40", "<passmark>forty"));
		later(() -> button(lorla, "Load existing marking scheme").doClick());
		choose(bad);
		assertTrue(message().contains("XML problem at line"), message());
		assertTrue(message().contains("is incomplete"), message());

		// One without the configuration block is shown too
		Files.writeString(bad.toPath(), Files.readString(good.toPath()).replaceAll("(?s)<configurations>.*</configurations>", ""));
		// The bad file now lacks its configurations block, which the (?s) flag lets the pattern
		// remove across newlines. Loading it is still reported as incomplete.
		later(() -> button(lorla, "Load existing marking scheme").doClick());
		choose(bad);
		assertTrue(message().contains("is incomplete"), message());
	}

	@Test
	void templateForANewCohortDropsStudentsResultsAndTicks() throws Exception {
		openScheme();
		// The tab component is cast so that hasStudentData can be checked both before and after
		// the template is made.
		OverviewTypeViewController o = (OverviewTypeViewController) tab("Module");
		assertTrue(o.hasStudentData());
		File folder = dir.resolve("templates").toFile();
		folder.mkdir();
		// The template flow needs two answers, the confirmation dialog and then the folder
		// chooser. The file written has no year part, unlike the save with students below.
		later(() -> button(lorla, "Save as template for new cohort").doClick());
		answer("OK, create template");
		choose(folder);
		assertTrue(new File(folder, "CS101_Essay.xml").isFile(), message());
		Markingscheme m = lorla.getMarkingScheme();
		assertNull(m.getCohort());
		TaskType task = m.getAssessment().get(0).getTasks().getTaskItem().get(0);
		assertTrue(task.getResults().isEmpty());
		assertTrue(task.getMarks().getGradeItem().get(0).getOptionalFeedback().get(0).getStudentId().isEmpty());
		assertTrue(task.getTaskFeedback().get(0).getStudentId().isEmpty());
		assertTrue(m.getAssessment().get(0).getResults().isEmpty());
		// No student ID is left anywhere in the written XML, and the template save button is still
		// present.
		assertFalse(Files.readString(folder.toPath().resolve("CS101_Essay.xml")).contains("1001"));
		assertFalse(o.hasStudentData());
		assertEquals("Save marking template", button(lorla, "Save marking template").getText());

		// A tick alone, without cohort or results, still counts as student data
		task.getTaskFeedback().get(0).getStudentId().add("1001");
		assertTrue(o.hasStudentData());
		// and is shown and saved, with the placeholder year as there is no cohort
		tab("Assessments");
		tab("Module");
		assertEquals(OverviewTypeViewController.yearDefaultValue, field(o, "Year: ").invalue.getText());
		// No dialog is answered here, so the click runs straight on the event thread. The file
		// lands in the template folder with the default year appended.
		edt(() -> button(lorla, "Save marking scheme (inc. students)").doClick());
		assertTrue(new File(folder, "CS101_Essay_" + OverviewTypeViewController.yearDefaultValue + ".xml").isFile(), message());
	}

	@Test
	void savesWithStudentsAsNameAndYearAfterTheDefaultYearWarning() throws Exception {
		openScheme();
		Container m = tab("Module");
		// Saving with the default year raises a warning, and cancelling it must leave no file
		// named with that year.
		type(m, "Year: ", OverviewTypeViewController.yearDefaultValue);
		later(() -> button(lorla, "Save marking scheme (inc. students)").doClick());
		answer("Cancel");
		assertFalse(dir.resolve("CS101_Essay_20??-20??.xml").toFile().exists());
		// With a real year the save goes ahead with no dialog. The spreadsheet name is built from
		// the same base name and year in the test directory, with an .xls ending.
		type(m, "Year: ", "2025-2026");
		edt(() -> button(lorla, "Save marking scheme (inc. students)").doClick());
		assertTrue(dir.resolve("CS101_Essay_2025-2026.xml").toFile().isFile(), message());
		assertEquals(dir.resolve("CS101_Essay_2025-2026.xls").toString(),
				lorla.getMarkingScheme().getConfigurations().getSpreadsheetName());
	}

	@Test
	void studentListsLoadFromCsvAndExcelAndMergeByID() throws Exception {
		File csv = dir.resolve("list.csv").toFile();
		// Three lines come before the header row. A header with no data rows below it gives the
		// no-records message.
		Files.writeString(csv.toPath(), "report\n\n\nID,Name,,,Email\n");
		Container m = tab("Module");
		type(m, "File containing student list", csv.getPath());
		edt(() -> button(m, "Load student list").doClick());
		assertTrue(message().contains("No valid student records in file!"), message());

		// Reading stops at the first blank data line, so the row after the gap is never loaded and
		// two students result. The quoted name keeps its comma.
		Files.writeString(csv.toPath(), "report\n\n\nID,Name,,,Email\n"
				+ "1001,\"Smith, Ann\",,,ans1\n1002,Bob Jones,,,boj2\n\n1009,After the gap,,,x\n");
		edt(() -> button(m, "Load student list").doClick());
		List<StudentType> students = lorla.getMarkingScheme().getCohort().getStudents();
		assertEquals(2, students.size());
		assertEquals("Smith, Ann", students.get(0).getName());
		// Loading into a scheme with no cohort creates one that carries the default year.
		assertEquals(OverviewTypeViewController.yearDefaultValue, lorla.getMarkingScheme().getCohort().getYear());
		assertTrue(message().contains("Loaded 2 students"), message());

		File xlsx = dir.resolve("list.xlsx").toFile();
		try (XSSFWorkbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(xlsx)) {
			Sheet sheet = wb.createSheet();
			Object[][] rows = { { 1002, "Bob Jonas", "bj9" }, { 1003, "Cat Lee", "cal3" } };
			for (int r = 0; r < rows.length; r++) {
				// Rows start at index 4 and use columns 0, 1 and 4, the same places as ID, Name
				// and Email in the CSV. The numeric ID cell is expected back as the text ID.
				Row row = sheet.createRow(4 + r);
				row.createCell(0).setCellValue((Integer) rows[r][0]);
				row.createCell(1).setCellValue((String) rows[r][1]);
				row.createCell(4).setCellValue((String) rows[r][2]);
			}
			wb.write(out);
		}
		type(m, "File containing student list", xlsx.getPath());
		edt(() -> button(m, "Load student list").doClick());
		// Merging is by ID: 1002 takes the new name and email, 1003 is appended and the first
		// student is untouched, giving three. The list fetched earlier is the live one, so its
		// size shows the merge.
		assertEquals(3, students.size());
		assertEquals("Smith, Ann", students.get(0).getName());
		assertEquals("Bob Jonas", students.get(1).getName());
		assertEquals("bj9", students.get(1).getEmail());
		assertEquals("1003", students.get(2).getId());

		// A column below 1 reads as empty
		number(m, "Student ID column number", "0");
		// With no valid ID column nothing is read, and the list keeps its three students.
		edt(() -> button(m, "Load student list").doClick());
		assertTrue(message().contains("Loaded 0 students from"), message());
		assertEquals(3, students.size());
	}

	@Test
	void studentsAreAddedEditedMovedAndDeleted() throws Exception {
		openScheme();
		Container m = tab("Module");
		List<StudentType> students = lorla.getMarkingScheme().getCohort().getStudents();
		press(m, "Students", "New");
		// The scheme holds three students, so New appends a fourth at index 3 with an ID of nine
		// zeros.
		assertEquals("000000000", students.get(3).getId());
		type(m, "Name: ", "Dan Ray");
		type(m, "Email: ", "dar4");
		// Name and email change with no question. An ID change asks for confirmation, so it is
		// typed with typeLater and then answered.
		typeLater(m, "ID: ", "1004");
		answer("Yes");
		assertEquals("1004", students.get(3).getId());
		assertEquals("Dan Ray", students.get(3).getName());
		assertEquals("dar4", students.get(3).getEmail());
		// A refused ID change puts the old ID back in the field
		typeLater(m, "ID: ", "1099");
		answer("Cancel");
		assertEquals("1004", field(m, "ID: ").invalue.getText());

		// The student just edited stays selected
		press(m, "Students", "Up");
		// Up moves the selected student from index 3 to 2 and Down moves it back, each acting on
		// the student last edited.
		assertEquals("1004", students.get(2).getId());
		press(m, "Students", "Down");
		assertEquals("1004", students.get(3).getId());
		// Up clicked to leave the ID field acts while the ID change is confirmed; the new ID stays
		typeLater(m, "ID: ", "1005");
		press(m, "Students", "Up");
		answer("Yes");
		// The move is applied while the confirmation is still open, so the renamed student ends at
		// index 2 and the field keeps the new ID.
		assertEquals("1005", students.get(2).getId());
		assertEquals("1005", field(m, "ID: ").invalue.getText());
		// Delete also asks first. It removes the selected student, leaving the three original
		// ones.
		later(listButton(m, "Students", "Delete")::doClick);
		answer("Yes");
		assertEquals(3, students.size());

		// With a cohort present, the Year field writes to the cohort.
		type(m, "Year: ", "2030-2031");
		assertEquals("2030-2031", lorla.getMarkingScheme().getCohort().getYear());

		// Reloading the list shows the selected student's new details, which later edits keep
		select(m, "Students", 0);
		// Four blank lines put the record on the fifth line, where data starts in this layout. The
		// record matches the first student by ID.
		File csv = dir.resolve("list.csv").toFile();
		Files.writeString(csv.toPath(), "\n\n\n\n1001,Ann Smyth,,,ans9\n");
		type(m, "File containing student list", csv.getPath());
		edt(() -> button(m, "Load student list").doClick());
		assertEquals("Ann Smyth", field(m, "Name: ").invalue.getText());
		// Editing another field afterwards makes the form store its values, and the asserts check
		// that the reloaded name and email survive that store.
		type(m, "Year: ", "2031-2032");
		assertEquals("Ann Smyth", students.get(0).getName());
		assertEquals("ans9", students.get(0).getEmail());
	}

	@Test
	void quitWritesThePropertiesFirstAndCancelKeepsTheProgram() throws Exception {
		// Cancelling the quit dialog keeps the window, yet the properties file has already been
		// written by then.
		later(() -> button(lorla, "Quit").doClick());
		answer("Cancel");
		assertTrue(new File(lorlaRex.utils.Utils.propertiesFilename).isFile());
		assertTrue(lorla.isDisplayable());
	}
}
