package spreadsheets;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import uk.ac.aber.users.nns.marking.ObjectFactory;
import uk.ac.aber.users.nns.marking.StudentType;

/**
 * Reads a student list (ID, name and email columns from a first student row) from an Excel
 * workbook or a CSV file, and merges it into the cohort: a known ID gets the new name and email,
 * a new ID is appended. Column and row numbers count from 1, as the user sees them.
 */
public class StudentInputSheet {

	private int idColumn, nameColumn, emailColumn, firstStudentRow;
	private Workbook workbook = null;

	public StudentInputSheet(BigInteger idColumn, BigInteger nameColumn, BigInteger emailColumn,
			BigInteger firstStudentRow) {
		this.idColumn = idColumn.intValue() - 1;
		this.nameColumn = nameColumn.intValue() - 1;
		this.emailColumn = emailColumn.intValue() - 1;
		this.firstStudentRow = firstStudentRow.intValue() - 1;
	}

	/**
	 * Opens an .xls or .xlsx workbook; false when it cannot be read as one.
	 */
	public boolean openStudentWorkbook(String filename) {
		try (InputStream in = new FileInputStream(filename)) {
			workbook = WorkbookFactory.create(in);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reads the first sheet of the open workbook, from the first student row to the first row
	 * without an ID. Returns the number of students read.
	 */
	public int createStudentList(List<StudentType> students) {
		Sheet sheet = workbook.getSheetAt(0);
		DataFormatter formatter = new DataFormatter();
		int number = 0;
		for (int r = firstStudentRow;; r++) {
			Row row = sheet.getRow(r);
			if (row == null) break;
			String id = formatter.formatCellValue(cell(row, idColumn)).trim();
			if (id.isEmpty()) break;
			merge(students, id, formatter.formatCellValue(cell(row, nameColumn)).trim(),
					formatter.formatCellValue(cell(row, emailColumn)).trim());
			number++;
		}
		return number;
	}

	/** A column below 1 reads as an empty cell. */
	private static Cell cell(Row row, int column) {
		return column >= 0 ? row.getCell(column) : null;
	}

	/**
	 * Reads a CSV file in the same way; quoted fields may hold commas. Returns the number of
	 * students read, or -1 when no valid student row was found.
	 */
	public int openStudentCSVfile(String filename, List<StudentType> students, Component parent) {
		List<String> lines;
		try {
			lines = new String(Files.readAllBytes(new File(filename).toPath()), StandardCharsets.UTF_8)
					.lines().collect(Collectors.toList());
		} catch (Exception e) {
			lorlaRex.utils.Utils.messageDialog("Can't read student list file: " + filename, parent);
			return -1;
		}
		int number = 0;
		for (int r = firstStudentRow; r < lines.size(); r++) {
			List<String> fields = splitCSV(lines.get(r));
			String id = field(fields, idColumn);
			if (id.isEmpty()) break;
			merge(students, id, field(fields, nameColumn), field(fields, emailColumn));
			number++;
		}
		return number == 0 ? -1 : number;
	}

	private static String field(List<String> fields, int column) {
		return column >= 0 && column < fields.size() ? fields.get(column).trim() : "";
	}

	/**
	 * Splits one CSV line; a field in double quotes may hold commas, and "" stands for a quote.
	 */
	private static List<String> splitCSV(String line) {
		List<String> fields = new Vector<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"') {
				if (quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
					field.append('"');
					i++;
				} else
					quoted = !quoted;
			} else if (c == ',' && !quoted) {
				fields.add(field.toString());
				field.setLength(0);
			} else
				field.append(c);
		}
		fields.add(field.toString());
		return fields;
	}

	private void merge(List<StudentType> students, String id, String name, String email) {
		for (StudentType student : students) {
			if (student.getId().equals(id)) {
				student.setName(name);
				student.setEmail(email);
				Utils.appendProgressMessage("Updated: " + id + " " + name);
				return;
			}
		}
		StudentType student = new ObjectFactory().createStudentType();
		student.setId(id);
		student.setName(name);
		student.setEmail(email);
		students.add(student);
		Utils.appendProgressMessage("Added: " + id + " " + name);
	}
}
