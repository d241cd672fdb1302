package lorlaRex.results;

import java.math.BigDecimal;
import java.util.List;

import lorlaRex.utils.Utils;

import uk.ac.aber.users.nns.marking.FeedbackType;
import uk.ac.aber.users.nns.marking.GradeType;
import uk.ac.aber.users.nns.marking.ObjectFactory;
import uk.ac.aber.users.nns.marking.ResultType;
import uk.ac.aber.users.nns.marking.StudentType;
import uk.ac.aber.users.nns.marking.TaskType;

/**
 * One task's result for one student. Every setGrade or setMark writes straight through to the
 * task's result list.
 */
public class GradesTableModelRow {

	private TaskType task;
	private List<GradeType> grades;
	private GradeType grade = null;
	private BigDecimal mark = null;
	StudentType model_student;

	public GradesTableModelRow(final TaskType task, final StudentType student) {
		super();
		this.task = task;
		model_student = student;

		final ResultType r = hasStudentData(model_student);

		// A task with a maximum mark is marked numerically. Without one it is graded from its
		// grade items, the same test isGrade uses.
		if (task.getMarks().getMaximumMark() != null) {
			if (r == null) {
				mark = null;
			} else {
				mark = r.getMarks().getMark();
			}
			grades = null;

		} else {
			grades = task.getMarks().getGradeItem();
			// if there is a result, find the associated grade
			if (r != null) {
				// If the stored grade string matches no grade item, grade stays null. If several
				// match, the last one wins.
				for (final GradeType g : grades) {
					if (g.getGrade().equals(r.getMarks().getGrade())) {
						grade = g;
					}
				}
			} else {
				if (grades.size() > 0) {
					grade = null;
				}
			}
			mark = null;
		}
	}

	/**
	 *
	 * @param student
	 * @return ResultType for this student if it exists, otherwise null
	 */
	private ResultType hasStudentData(final StudentType student) {
		// Returns the first result with this student's id. Later duplicates are ignored.
		for (final ResultType r : task.getResults()) {
			if (student.getId().equals(r.getStudentId())) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Remove data associated with this student, if it exists
	 *
	 * @param student
	 */
	private void removeStudentData(final StudentType student) {
		final ResultType r = hasStudentData(student);
		if (r != null) {
			task.getResults().remove(r);
		}
	}

	/**
	 * Count the number of feedback entries for the student for this
	 * assignment.
	 *
	 * @return number of feedback entries used for the student
	 */
	public int countAdditionalFeedbackUsed() {
		// Counts feedback on the student's stored grade item plus task-level feedback. Every
		// occurrence of the id counts, so a repeated id counts twice.
		int count = 0;
		final GradeType g = hasGrade();
		if (g != null) {
			for (final FeedbackType f : g.getOptionalFeedback()) {
				for (final String id : f.getStudentId()) {
					if (id.equals(model_student.getId())) {
						count++;
					}
				}
			}
		}
		for (final FeedbackType feedback : task.getTaskFeedback()) {
			for (final String id : feedback.getStudentId()) {
				if (id.equals(model_student.getId())) {

					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Reads the grade stored in the task results, not this row's grade field, so the count follows
	 * what updateModel last wrote.
	 */
	private GradeType hasGrade() {
		String grade = null;
		for (final ResultType result : task.getResults()) {
			if (model_student.getId().equals(result.getStudentId())) {
				grade = result.getMarks().getGrade();
				for (final GradeType gradeItem : task.getMarks().getGradeItem()) {
					if (gradeItem.getGrade().equals(grade)) {
						return gradeItem;
					}
				}
			}
		}
		return null;
	}

	public void updateModel() {

		if (model_student == null) {
			return;
		}
		// where we add the data to the relevant Task
		ResultType r = hasStudentData(model_student);
		final ObjectFactory of = new ObjectFactory();

		// if data doesn't already exist for this student create it
		if (r == null) {
			// The result is created before the value is checked. A task with no grade or mark
			// removes it again below.
			r = of.createResultType();
			task.getResults().add(r);
			r.setStudentId(model_student.getId());
			final ResultType.Marks rm = of.createResultTypeMarks();
			r.setMarks(rm);
		}
		// if this is an actual mark add it, stripping out all the rest first
		if (task.getMarks().getMaximumMark() != null) {
			if (mark != null) {
				// Range is -max to max inclusive. With a maximum of 20, both -5 and 20 are kept,
				// but 20.5 is rejected and cleared.
				if (mark.doubleValue() <= task.getMarks().getMaximumMark().doubleValue()
						&& mark.doubleValue() >= -task.getMarks().getMaximumMark().doubleValue()) {
					r.getMarks().setMark(mark);
				} else {
					Utils.MessagePanel.displayWarning("Mark entered (" + mark
							+ ") is not in the range allowed by the marking scheme ("
							+ task.getMarks().getMaximumMark() + ") - mark removed");
					mark = null;
					r.getMarks().setMark(mark);
				}
				r.getMarks().setGrade(null);
			} else {
				// No mark removes the student's result entirely, as no grade does below.
				removeStudentData(model_student);
			}
			// if it is a grade, add it and strip out possible marks
		} else {
			if (grade != null) {
				r.getMarks().setGrade(grade.getGrade());
			} else {
				// No grade removes the student's result entirely. The following setMark(null) then
				// only touches the detached object.
				removeStudentData(model_student);
			}
			r.getMarks().setMark(null);
		}
	}

	/**
	 *
	 * @return True if it is a grade, false if it is a mark
	 */
	public boolean isGrade() {
		if (task.getMarks().getMaximumMark() == null) {
			return true;
		} else {
			return false;
		}
	}

	public GradeType getGrade() {
		return grade;
	}

	public void setGrade(final GradeType v) {
		this.grade = v;
		updateModel();
	}

	public BigDecimal getMark() {
		return mark;
	}

	public void setMark(final BigDecimal v) {
		this.mark = v;
		updateModel();
	}

	public TaskType getTask() {
		return task;
	}

	public void setTask(final TaskType v) {
		this.task = v;
	}

	public List<GradeType> getGradeOptions() {
		return grades;
	}
}
