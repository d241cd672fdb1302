/*
 * Holds, for each instance, the default texts and column numbers for the spreadsheets. It is a
 * plain holder of public, non-final fields with no methods, so any caller with the instance can
 * reassign a value.
 */
package spreadsheets;

/**
 * Texts and column numbers used in the generated spreadsheets. The defaults here can be replaced
 * by the Spreadsheet.* properties (see lorlaRex.utils.Utils.addStyleProperties).
 */
public class CellStyles {
	public String absentText = "Absent";
	public String headerAssignment = "Assignment";
	/**
	 * Each label default from here to PickingTaskPercent passes Utils.checkValidExcelLabel, since
	 * it uses only letters and '_'. The header texts below contain spaces and would fail that
	 * check.
	 */
	public String gradeRegionLabelSuffix = "_grades";
	public String labelMarksMatrix = "Marks";
	public String labelFeedbackMatrix = "Feedback";
	public String labelResultsMatrix = "Results";
	public String labelSummaryMatrix = "Summary";
	public String labelPickingForm = "PickingForm";
	public String labelPickingMatrix = "Picking";
	public String labelPickingMatrixTasks = "PickingTasks";
	public String labelPickingMatrixTaskPercent = "PickingTaskPercent";
	public String headerComments = "Comments";
	public String headerModuleContribution = "Module contribution";
	public String headerAssignmentContribution = "Assignment contribution";
	public String headerChecksum = "Checksum";
	public String headerFailcode = "Fail code";
	public String headerTotal = "Total";
	public String headerReturn = "Return";
	public String headerModuleCode = "Module code";
	public String headerModuleName = "Module name";
	public String headerAvailableMark = "Available mark";
	public String noSubmissionText = "Non submission";
	public String summarySheetQuestionMarks = "Marks";
	/**
	 * By default the two ordered-student columns bound the range 2 to 3. That range lies between
	 * the ID column 1 and the page column 4.
	 */
	public int STR00009IDColumn = 1;
	public String STR00009studentReferenceColumnHeading = "Student";
	public int STR00009firstOrderedStudentColumn = 2;
	public int STR00009lastOrderedStudentColumn = 3;
	public int STR00009PageColumn = 4;
}
