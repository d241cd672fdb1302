/*
 * Edits the grade/mark cell of the results table: rows whose task is graded get a combo box
 * listing "---" plus each grade option, and other rows get a numeric text field. The editingGrade
 * flag set when the component is handed out decides what getCellEditorValue returns, so the two
 * calls must pair for each edit. Both editors either end the edit or commit directly, then ask
 * GradesEntry to push the row data into the model.
 */
package lorlaRex.results;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellEditor;

import uk.ac.aber.users.nns.marking.GradeType;

public class GradesTableGradeCellEditor extends AbstractCellEditor implements TableCellEditor,
		PopupMenuListener {

	private JComboBox combo;
	private JFormattedTextField invalue;
	boolean editingGrade = false;
	private GradesEntry parentgui;

	public GradesTableGradeCellEditor(final GradesEntry parent) {
		super();
		combo = new JComboBox();
		parentgui = parent;
		combo.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				stopCellEditing();
				parentgui.updateModel();

			}
		});

		// Uses a locale-default number format that accepts fractions and shows at least one
		// decimal place, so a mark of 7 displays as 7.0.
		final NumberFormat format = NumberFormat.getInstance();
		format.setParseIntegerOnly(false);
		format.setMinimumFractionDigits(1);
		invalue = new JFormattedTextField(format);
		invalue.setBorder(BorderFactory.createLineBorder(Color.GREEN, 2));
		invalue.setValue(new BigDecimal(99.9));
		invalue.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent evt) {
			}

			public void keyTyped(KeyEvent evt) {
			}

			// Commits on every key release so the model follows typing; text that cannot parse
			// yet, such as a lone minus sign, throws ParseException, which is ignored, leaving the
			// last valid value in place.
			public void keyReleased(KeyEvent evt) {
				try {
					((JFormattedTextField) evt.getSource()).commitEdit();
					parentgui.updateModel();
				} catch (ParseException e) {
				}

			}

		});
	}

	public Component getTableCellEditorComponent(final JTable table, final Object value,
			final boolean isSelected, final int row, final int column) {

		combo.removeAllItems();
		// The row object, not the cell value, decides which editor appears.
		final GradesTableModelRow c = ((GradesTableModel) table.getModel()).getComponent(row);

		if (c.isGrade()) {
			combo.addItem("---");
			for (final GradeType g : c.getGradeOptions()) {
				combo.addItem(g.getGrade());
				// Preselects the stored grade, since value is the grade text that getValueAt
				// returned for this cell.
				if (g.getGrade().equals(value)) {
					combo.setSelectedItem(g.getGrade());
				}
			}
			combo.removePopupMenuListener(this); // registered once, however often the cell is edited
			combo.addPopupMenuListener(this);
			editingGrade = true;
			return combo;
		} else {

			editingGrade = false;
			invalue.setValue(c.getMark());
			return invalue;
		}
	}

	/**
	 * Combo items are grade strings, so the model's setValueAt can match them against getGrade();
	 * the field yields a parsed Number.
	 */
	public Object getCellEditorValue() {
		if (editingGrade) {
			return combo.getSelectedItem();
		} else {
			return invalue.getValue();
		}
	}

	public void popupMenuCanceled(final PopupMenuEvent arg0) {
	}

	/**
	 * Closing the popup, by a choice or by dismissal, ends the edit so the table takes the
	 * selected item.
	 */
	public void popupMenuWillBecomeInvisible(final PopupMenuEvent arg0) {
		stopCellEditing();
	}

	public void popupMenuWillBecomeVisible(final PopupMenuEvent arg0) {
	}

}
