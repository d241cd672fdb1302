/*
 * Holds the rows of the optional-feedback table and shows them as two columns, a Boolean tick box
 * and a feedback String. Edits are passed to each row object. Ticking a box also notifies the
 * grades panel so it can update its data and feedback message. If a row reports that its text edit
 * means deletion, the row is removed. addRow fires no table event, unlike removeRow and
 * clearTable.
 */
package lorlaRex.results.optionalFeedback;

import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import lorlaRex.results.GradesEntry;

public class AdditionalFeedbackEntryTableModel extends AbstractTableModel {
    public static final int CHECKCOLUMN = 0;
    public static final int FEEDBACKCOLUMN = 1;
    private String[] columns = { "Included", "Feedback" };
    private List<AdditionalFeedbackEntryTableModelRow> components = new Vector<AdditionalFeedbackEntryTableModelRow>();
    private GradesEntry gradesPanel;

    public AdditionalFeedbackEntryTableModel(GradesEntry gradesPanel) {
        this.gradesPanel = gradesPanel;
    }

    public int getColumnCount() {
        return columns.length;
    }

    public int getRowCount() {
        return components.size();
    }

    /**
     * Returns null for every cell when there are no rows. Otherwise an out-of-range row throws
     * from the list.
     */
    public Object getValueAt(int row, int col) {
        if (components == null) {
            return null;
        } else if (components.size() == 0) {
            return null;
        } else {
            switch (col) {
                case CHECKCOLUMN:  return components.get(row).getCheckbox();
                case FEEDBACKCOLUMN:  return components.get(row).getFeedbackText();
            }
        }
        return null;
    }

    @Override
    public String getColumnName(int col) {
        return columns[col];
    }

    @Override
    public Class<?> getColumnClass(int col)
    {
        // Returning Boolean.class makes JTable draw column 0 as a check box and pass Boolean
        // values back to setValueAt.
        switch (col) {
            case CHECKCOLUMN: return Boolean.class;
            case FEEDBACKCOLUMN:  return String.class;
        }
        return null;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // Every cell is editable, both the tick box and the feedback text.
        return true;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        AdditionalFeedbackEntryTableModelRow rowItem = components.get(row);
        if (col == CHECKCOLUMN) {
            rowItem.setCheckbox((Boolean) value);
            fireTableCellUpdated(row, col);
            // After the row changes, the grades panel is told so it can refresh its data and
            // feedback message.
            gradesPanel.dataModelChanged();
            gradesPanel.displayFeedbackMessage();
        }
        if (col == FEEDBACKCOLUMN) {
            // When setFeedbackText returns false, the row is removed and the table is told to
            // reload. The window's tooltip says that clearing an item's whole text removes it.
            boolean notDeleted = rowItem.setFeedbackText((String) value);
            if (! notDeleted) {
                removeRow(row);
            }
        }
    }

    public AdditionalFeedbackEntryTableModelRow getComponent(int row) {
        return components.get(row);
    }

    public void addRow(AdditionalFeedbackEntryTableModelRow item) {
        components.add(item);
    }

    public AdditionalFeedbackEntryTableModelRow removeRow(int row) {
        AdditionalFeedbackEntryTableModelRow temp = components.get(row);
        components.remove(row);
        fireTableDataChanged();
        return temp;
    }

    public void clearTable() {
        components.clear();
        fireTableDataChanged();
    }

    /**
     * Returns the live list rather than a copy, so a caller that changes it alters the table
     * without firing any event.
     */
    public List<AdditionalFeedbackEntryTableModelRow> getComponents() {
        return components;
    }
}
