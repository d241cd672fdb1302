/*
 * Table model holding one GradesTableModelRow per task for the student shown, with columns for
 * task name, grade or mark, and a count of optional feedback used. Edits come in only through the
 * grade/mark column. setValueAt writes them into the row, whose setters push them into the marking
 * scheme, and then asks the owning GradesEntry to refresh its feedback and group views.
 */
package lorlaRex.results;

import java.math.BigDecimal;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import lorlaRex.utils.Utils;

import uk.ac.aber.users.nns.marking.GradeType;

public class GradesTableModel extends AbstractTableModel {

	public final static int TASKCOLUMN = 0;
	public final static int GRADECOLUMN = 1;
	public final static int ADDITIONALCOLUMN = 2;

	private String columns[] = { "Task", "Grade/Mark", "Opt. Fbk" };
	private List<GradesTableModelRow> components = new Vector<GradesTableModelRow>();

	private GradesEntry gradesEntryPanel;
	


	public GradesTableModel(final GradesEntry parent) {
		super();
		gradesEntryPanel = parent;
	}

	public int getColumnCount() {
		return columns.length;
	}

	public int getRowCount() {
		return components.size();
	}

	/**
	 * With no rows, every cell reads null instead of indexing into the list.
	 */
	public Object getValueAt(final int row, final int col) {
		if (components == null) {
			return null;
		} else if (components.size() == 0) {
			return null;
		}

		switch (col) {
			case TASKCOLUMN :
				return components.get(row).getTask().getName();

			case GRADECOLUMN :
				if (components.get(row).isGrade()) {
					if (components.get(row).getGrade() != null) {
						return components.get(row).getGrade().getGrade();
					} else {
						return "";
					}
				} else {
					// Mark rows return the BigDecimal itself, which is null when no mark is
					// recorded.
					return components.get(row).getMark();
				}

			case ADDITIONALCOLUMN :

				// Only grade-scheme rows have options, so mark rows show an empty feedback cell.
				if (components.get(row).getGradeOptions() != null) {
					return Integer.valueOf(components.get(row).countAdditionalFeedbackUsed());
				}
				break;

		}
		return null;
	}

	public String getColumnName(final int col) {
		return columns[col];
	}

	public Class<String> getColumnClass(final int col) {
		return String.class;
	}

	public boolean isCellEditable(final int row, final int col) {
		if (col == GRADECOLUMN) {
			return true;
		} else if (col == ADDITIONALCOLUMN) {
			return false;
		}
		return false;
	}

	public void setValueAt(final Object value, final int row, final int col) {
		if (col == GRADECOLUMN) {
			final GradesTableModelRow c = components.get(row);
			if (c.isGrade()) {
				// A matching option replaces the grade only when it differs from the current one,
				// so reselecting the same grade does not reset additional feedback. The clear
				// text, "---" unless configured otherwise, sets the grade to null, and setGrade
				// then removes the student's result.
				for (final GradeType g : c.getGradeOptions()) {
					if (g.getGrade().equals(value)
							&& (c.getGrade() == null || !c.getGrade().equals(g))) {
						c.setGrade(g);
						gradesEntryPanel.initialiseAdditionalFeedbackForStudent();
					}
					if (value.equals(Utils.getProperty("clearEntryText", "---"))) {
						c.setGrade(null);
					}
					gradesEntryPanel.displayFeedbackMessage();
				}

				fireTableCellUpdated(row, col);
				gradesEntryPanel.updateAdditionalFeedbackWindow();
				gradesEntryPanel.updateGroupWindow();
			} else {
				if (value != null) {
					// Going through toString keeps the digits as typed: a Double 0.1 becomes
					// BigDecimal 0.1 rather than the long binary expansion that new
					// BigDecimal(double) would give.
					c.setMark(new BigDecimal(((Number) value).toString()));
				}
				fireTableCellUpdated(row, col);
			}
		}
	}

	public GradesTableModelRow getComponent(final int row) {
		return components.get(row);
	}

	/**
	 * Fires no table event, unlike removeRow and clearTable.
	 */
	public void addRow(final GradesTableModelRow item) {
		components.add(item);
	}

	public GradesTableModelRow removeRow(final int row) {
		final GradesTableModelRow temp = components.get(row);
		components.remove(row);
		fireTableDataChanged();
		return temp;
	}

	public void clearTable() {
		components.clear();
		fireTableDataChanged();
	}

	/**
	 * Returns the live list, so changes made through it bypass the table events.
	 */
	public List<GradesTableModelRow> getComponents() {
		return components;
	}

}
