/*
 * Shows one feedback item as a table row: the checkbox says whether the student selected in the
 * GradesEntry has the item, and the text cell edits or deletes it. Plain rows tick and untick by
 * adding or removing the student's id in the item's own id list. A row built as additional never
 * edits that list; ticking it asks for confirmation, then attaches a new copy of the item to the
 * grade for that student and stays ticked. setTaskFeedback sets two flags that take priority over
 * the id check, and editing the text to empty removes the item from the selected task's feedback
 * list.
 */
package lorlaRex.results.optionalFeedback;

import lorlaRex.results.GradesEntry;
import lorlaRex.utils.Utils;

import uk.ac.aber.users.nns.marking.FeedbackType;
import uk.ac.aber.users.nns.marking.ObjectFactory;
import uk.ac.aber.users.nns.marking.TaskType;

public class AdditionalFeedbackEntryTableModelRow {
	/**
	 * The item behind this row; its student id list is what getCheckbox reads and what setCheckbox
	 * changes for plain rows.
	 */
	private FeedbackType feedback = null;
	// The gradesPanel is required so that students can be selected
	private GradesEntry gradesPanel;
	/**
	 * Fixed at construction; when true, ticking makes a copy for the grade instead of changing
	 * this item's id list.
	 */
	private boolean additional = false;
	/**
	 * Set once a copy has been made for the grade and never cleared here, so the row then always
	 * reads as ticked.
	 */
	private boolean additionalChosen = false;
	private boolean taskFeedback = false;
	private boolean additionalTaskFeedback = false;

	public AdditionalFeedbackEntryTableModelRow(FeedbackType feedback,
			GradesEntry gradesPanel) {
		this.feedback = feedback;
		this.gradesPanel = gradesPanel;
	}

	public AdditionalFeedbackEntryTableModelRow(FeedbackType feedback,
			GradesEntry gradesPanel, boolean additional) {
		this.feedback = feedback;
		this.gradesPanel = gradesPanel;
		this.additional = additional;
	}

	/**
	 * The two flags come from the caller and are checked in getCheckbox before the id list:
	 * additional task feedback reads as unticked, task feedback as ticked.
	 */
	public void setTaskFeedback(boolean task, boolean additional) {
		this.taskFeedback = task;
		this.additionalTaskFeedback = additional;
	}

	public FeedbackType getFeedback() {
		return feedback;
	}

	public void setFeedback(FeedbackType feedback) {
		this.feedback = feedback;
	}

	/**
	 * Checks run in order and the first match wins: a row whose copy was made for the grade stays
	 * ticked, other additional rows are never ticked, then the task flags apply, then the selected
	 * student's id must be in the feedback's id list. With no selected student the row is
	 * unticked.
	 */
	public boolean getCheckbox() {
		if (additionalChosen)
			return true;

		if (additional)
			return false;

		if (additionalTaskFeedback)
			return false;

		if (taskFeedback)
			return true;

		if (gradesPanel.getStudent() == null)
			return false;

		for (String id : feedback.getStudentId()) {
			if (id.equals(gradesPanel.getStudent().getId()))
				return true;
		}

		return false;
	}

	public boolean isAdditional() {
		return additional;
	}

	public boolean isTask() {
		return taskFeedback;
	}

	public boolean isTaskAdditional() {
		return additionalTaskFeedback;
	}

	public void setCheckbox(Boolean value) {

		// Without a selected student, or with one whose id is null, the tick is ignored and
		// nothing changes.
		if (gradesPanel.getStudent() == null || gradesPanel.getStudent().getId() == null)
			return;

		String studentId = null;
		if (!additional) {
			// Finds the selected student's id in the list; if it appears more than once, only the
			// last match is kept and only one copy is removed below.
			for (String id : feedback.getStudentId()) {
				if (id.equals(gradesPanel.getStudent().getId())) {
					studentId = id;
				}
			}
			// value is unboxed here, so it must not be null; ticking adds the id only when it is
			// absent, so repeated ticks leave a single entry.
			if (value) {
				if (studentId == null) {
					feedback.getStudentId().add(gradesPanel.getStudent().getId());
				}
				return;
			} else {
				if (studentId != null) {
					feedback.getStudentId().remove(studentId);
				}
				return;
			}
		} else {
			// In this branch value is not read. On Yes, only the text and the default-included
			// flag are copied, and the copy's id list starts with just the current student; the
			// original item is left as it was.
			if (Utils.confirmDialog("Create feedback item for grade",
					"The feedback item:\n\"" + feedback.getFeedback() + "\"\n"
							+ "will be made available for the chosen grade"
							+ "\n\nAre you sure?", gradesPanel
							.getFeedbackWindow())) {
				ObjectFactory of = new ObjectFactory();
				FeedbackType newfeedback = of.createFeedbackType();
				newfeedback.setDefaultIncluded(feedback.isDefaultIncluded());
				newfeedback.setFeedback(feedback.getFeedback());
				gradesPanel.addAdditionalFeedbackToGrade(newfeedback);
				newfeedback.getStudentId()
						.add(gradesPanel.getStudent().getId());
				additionalChosen = true;
			}
			return;
		}
	}

	public String getFeedbackText() {
		return feedback.getFeedback();
	}

	/****
	 * Result is false if the entry has been removed
	 * 
	 * @return
	 */
	public boolean setFeedbackText(String text) {
		boolean remove = false;

		// Unchanged text returns at once, so no dialog appears when a cell is left as it was.
		if (feedback.getFeedback().equals(text)) {
			return true;
		}

		TaskType task = gradesPanel.getSelectedTask();

		// With no students assigned, clearing the text removes the item without a prompt. Any
		// other text replaces it directly.
		if (feedback.getStudentId().isEmpty()) {
			if (text.length() == 0) {
				task.getTaskFeedback().remove(feedback);
				remove = true;
			} else {
				feedback.setFeedback(text);
			}
		} else {
			// With students assigned, both deleting and changing need confirmation; on Cancel the
			// item stays as it was and the result is still true.
			if (text.length() == 0) {
				if (Utils.confirmDialog("Delete feedback item ?",
						"Students have already been assigned the feedback \n\""
								+ feedback.getFeedback() + "\"\n"
								+ "\nFeedback will removed for "
								+ feedback.getStudentId().size() + " students"
								+ "\n\nAre you sure?", gradesPanel
								.getFeedbackWindow())) {
					task.getTaskFeedback().remove(feedback);
					remove = true;
					System.out.println("Remove entry");
				}
			} else {
				if (Utils.confirmDialog("Update feedback item ?",
						"Students have already been assigned the feedback \n\""
								+ feedback.getFeedback() + "\"\n"
								+ "\nFeedback will changed for "
								+ feedback.getStudentId().size()
								+ " students to:\n\"" + text + "\""
								+ "\n\nAre you sure?", gradesPanel
								.getFeedbackWindow())) {
					feedback.setFeedback(text);
				}
			}
		}

		// False only when the item was taken out of the selected task's feedback list, so the
		// caller knows this row no longer matches an item.
		return !remove;
	}
}
