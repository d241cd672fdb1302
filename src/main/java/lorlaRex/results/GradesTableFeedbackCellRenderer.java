package lorlaRex.results;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws the 'Opt. Fbk' column: the number of optional feedback items used, centred. Marked rows
 * have no grade options and give null, which the default renderer draws blank.
 */
public class GradesTableFeedbackCellRenderer extends DefaultTableCellRenderer {

	public GradesTableFeedbackCellRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
	}
}
