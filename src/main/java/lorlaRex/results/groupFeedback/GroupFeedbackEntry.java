/*
 * A window for group work. It lists every other student of the cohort with a tick box and their
 * individual feedback for the grades panel's assignment. The table model reads the others list,
 * the ticked IDs and the assignment live, and feedback edits go straight into the assignment's
 * results, creating an entry when needed. updateView rebuilds the rows for a student. The copy
 * button first stores the grades panel's edits, then gives each ticked student the current
 * student's task results, optional and task feedback ticks, and individual feedback. Hiding the
 * window refreshes the grades panel.
 */
package lorlaRex.results.groupFeedback;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import jcomponents.MyJButton;
import jcomponents.MyJScrollPane;

import lorlaRex.results.GradesEntry;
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
 * Group work: lists the other students of the cohort with their individual feedback for the
 * assignment shown in the grades panel, and copies the current student's results and feedback
 * for that assignment to the students ticked.
 */
public class GroupFeedbackEntry extends JFrame implements ActionListener {
	public static String windowTitleText = "Group members of: ";

	private GradesEntry gradesPanel;
	/**
	 * Stays null until updateView is given a student; copying does nothing while it is null.
	 */
	private StudentType current = null;
	/**
	 * The assignment the rows were built for; an edit is written to it even when the grades panel
	 * has moved on.
	 */
	private AssignmentType assignment = null;
	/**
	 * Read each time show runs, so names and the title follow it whenever they are drawn again.
	 */
	private boolean anonymous = false;
	private List<StudentType> others = new Vector<StudentType>();
	/**
	 * IDs of the ticked students; kept when the rows are rebuilt.
	 */
	private Set<String> ticked = new HashSet<String>();
	private GroupTableModel tableModel = new GroupTableModel();
	private JTable table;
	private MyJButton copyButton;
	private String copyButtonLabelText = "Copy results and feedback to ticked students";

	private class GroupTableModel extends AbstractTableModel {
		private String[] columns = { "Group", "Student", "Individual assignment feedback" };

		public int getColumnCount() {
			return columns.length;
		}

		public int getRowCount() {
			return others.size();
		}

		public String getColumnName(int col) {
			return columns[col];
		}

		public Class<?> getColumnClass(int col) {
			// Boolean as the column class makes JTable render and edit the first column as check
			// boxes.
			return col == 0 ? Boolean.class : String.class;
		}

		public boolean isCellEditable(int row, int col) {
			// Only the student column is read-only; ticks and feedback can be edited.
			return col != 1;
		}

		public Object getValueAt(int row, int col) {
			StudentType s = others.get(row);
			// Ticks are keyed on student ID, not on the row, so they stay right when the list is
			// rebuilt or reordered.
			if (col == 0)
				return ticked.contains(s.getId());
			if (col == 1)
				return show(s, s.getId() + "  " + s.getName());
			IndividualFeedbackType f = findFeedback(assignment, s.getId());
			return f == null ? "" : f.getIndividualFeedback();
		}

		public void setValueAt(Object value, int row, int col) {
			String id = others.get(row).getId();
			if (col == 0) {
				if ((Boolean) value)
					ticked.add(id);
				else
					ticked.remove(id);
			} else if (assignment != null) {
				IndividualFeedbackType f = findFeedback(assignment, id);
				if (f == null) {
					// A new entry is created for a student with no feedback yet, marked as
					// submitted, and added to the assignment's results.
					f = new ObjectFactory().createIndividualFeedbackType();
					f.setStudentId(id);
					f.setNonSubmission(false);
					assignment.getResults().add(f);
				}
				f.setIndividualFeedback((String) value);
			}
			fireTableCellUpdated(row, col);
		}
	}

	public GroupFeedbackEntry(GradesEntry gradesPanel) {
		super(windowTitleText);
		this.gradesPanel = gradesPanel;
		// Closing hides the window; the grades panel then shows any feedback edited here.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		addComponentListener(new ComponentAdapter() {
			public void componentHidden(ComponentEvent e) {
				// componentHidden also runs when the window is closed, because closing only hides
				// it.
				GroupFeedbackEntry.this.gradesPanel.updateView();
			}
		});
		setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();

		table = new JTable(tableModel);
		table.setToolTipText(Utils.makeToolTip("Tick the other members of this student's group.\n"
				+ "Their individual assignment feedback can be edited here."));
		table.getColumnModel().getColumn(0).setMaxWidth(Utils.getProperty("GroupWindow.TickBoxColumn.Width", 60));
		table.getColumnModel().getColumn(2).setCellEditor(new GroupFeedbackEntryTableCellEditor());
		MyJScrollPane scroll = new MyJScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scroll.setPreferredSize(new Dimension(Utils.getProperty("GroupWindow.TableSize.Width", 500),
				Utils.getProperty("GroupWindow.TableSize.Height", 250)));
		Utils.resetConstraints(constraints, 0, 0, GridBagConstraints.NORTHWEST);
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.BOTH;
		add(scroll, constraints);

		copyButton = new MyJButton(copyButtonLabelText);
		copyButton.setToolTipText(Utils.makeToolTip("Give every ticked student this student's grades, marks,\n"
				+ "feedback selections, individual feedback and non submission."));
		copyButton.addActionListener(this);
		Utils.resetConstraints(constraints, 1, 0, GridBagConstraints.WEST);
		add(copyButton, constraints);
		pack();
	}

	/**
	 * Under anonymous marking students are shown by their ID alone.
	 */
	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	private String show(StudentType s, String text) {
		return anonymous ? s.getId() : text;
	}

	/**
	 * Lists the cohort without the current student, for the grades panel's assignment; a null
	 * scheme or student empties the table. An edit in progress is first written to the assignment
	 * shown until now.
	 */
	public void updateView(Markingscheme model, StudentType current) {
		// stopCellEditing commits the pending text through setValueAt, which writes to
		// this.assignment. It therefore has to run before the assignment is replaced below.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		this.assignment = gradesPanel.getAssignment();
		this.current = current;
		others = new Vector<StudentType>();
		// Without a scheme, a student or a cohort, the table is left empty and the title keeps its
		// old text.
		if (model != null && current != null && model.getCohort() != null) {
			for (StudentType s : model.getCohort().getStudents())
				if (!s.getId().equals(current.getId()))
					others.add(s);
			setTitle(windowTitleText + show(current, current.getName()));
		}
		tableModel.fireTableDataChanged();
	}

	public void actionPerformed(ActionEvent evt) {
		if (assignment == null || current == null)
			return;
		// The current student's pending edits are stored first so that they are copied too.
		gradesPanel.updateModel();
		int number = 0;
		// Ticked IDs of students who are no longer listed are skipped, so number counts only the
		// visible ticked rows.
		for (StudentType s : others) {
			if (ticked.contains(s.getId())) {
				copyResults(assignment, current.getId(), s.getId());
				number++;
			}
		}
		// Example: copying the results of student s01 for 'A1' to two ticked students shows
		// "Results and feedback of s01 for 'A1' copied to 2 students", or the ID alone when
		// marking is anonymous.
		Utils.MessagePanel.displayMessage("Results and feedback of " + show(current, current.getName()) + " for '"
				+ assignment.getName() + "' copied to " + number + " students");
		// Redraws the table so that copied individual feedback appears in the rows.
		tableModel.fireTableDataChanged();
	}

	/**
	 * Makes the results of student 'to' in the assignment the same as those of student 'from'.
	 */
	private void copyResults(AssignmentType assignment, String from, String to) {
		ObjectFactory of = new ObjectFactory();
		for (TaskType task : assignment.getTasks().getTaskItem()) {
			ResultType result = null;
			// The loop does not stop at a match, so if 'from' has several results for the task,
			// the last one is used.
			for (ResultType r : task.getResults())
				if (r.getStudentId().equals(from))
					result = r;
			// Removing first means repeated copies never stack up. If 'from' has no result, 'to'
			// ends up with none for this task.
			task.getResults().removeIf(r -> r.getStudentId().equals(to));
			if (result != null) {
				ResultType copy = of.createResultType();
				copy.setStudentId(to);
				copy.setMarks(of.createResultTypeMarks());
				// Only the grade and the mark are copied, into a new Marks object; the result's
				// marks must not be null.
				copy.getMarks().setGrade(result.getMarks().getGrade());
				copy.getMarks().setMark(result.getMarks().getMark());
				task.getResults().add(copy);
			}
			for (GradeType grade : task.getMarks().getGradeItem())
				copyTicks(grade.getOptionalFeedback(), from, to);
			copyTicks(task.getTaskFeedback(), from, to);
		}
		IndividualFeedbackType feedback = findFeedback(assignment, from);
		assignment.getResults().removeIf(r -> r.getStudentId().equals(to));
		if (feedback != null) {
			IndividualFeedbackType copy = of.createIndividualFeedbackType();
			copy.setStudentId(to);
			copy.setIndividualFeedback(feedback.getIndividualFeedback());
			copy.setNonSubmission(feedback.isNonSubmission());
			assignment.getResults().add(copy);
		}
	}

	/**
	 * For each feedback item, 'to' is removed and then added back only if 'from' has it. Example:
	 * with from a and to c, an item ticked by [a, b] becomes [a, b, c], and one ticked by [b, c]
	 * becomes [b].
	 */
	private void copyTicks(List<FeedbackType> items, String from, String to) {
		for (FeedbackType item : items) {
			item.getStudentId().removeIf(id -> id.equals(to));
			if (item.getStudentId().contains(from))
				item.getStudentId().add(to);
		}
	}

	/**
	 * Returns the first entry for the ID, or null when there is none or no assignment is given.
	 */
	private IndividualFeedbackType findFeedback(AssignmentType assignment, String id) {
		if (assignment != null)
			for (IndividualFeedbackType f : assignment.getResults())
				if (f.getStudentId().equals(id))
					return f;
		return null;
	}
}
