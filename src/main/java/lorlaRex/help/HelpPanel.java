/*
 * Help tab: loads an HTML page stored as a class resource next to HelpPanel and shows it read-only
 * in a scroll pane that wraps the page to the tab's width.
 */
package lorlaRex.help;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import jcomponents.MyJScrollPane;

import lorlaRex.LorlaRex;
import lorlaRex.LorlaRexTabable;
import lorlaRex.utils.Utils;

/**
 * The Help tab: shows the help page shipped beside this class.
 */
public class HelpPanel extends JPanel implements LorlaRexTabable {

	private String helpPageName = "help.html";

	public HelpPanel(LorlaRex parent) {
		Utils.debug(this, Color.LIGHT_GRAY);
		setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();

		JEditorPane text = new JEditorPane();
		text.setContentType("text/html");
		text.setEditable(false);
		// The name is resolved relative to this class's package. If the resource is missing, in is
		// null and readAllBytes throws, so the catch below shows a "not found" page instead. The
		// bytes are read as UTF-8.
		try (InputStream in = HelpPanel.class.getResourceAsStream(helpPageName)) {
			text.setText(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			text.setText(Utils.htmlBody("Help page " + helpPageName + " not found"));
		}
		// Sets the caret to the start so the page opens at its top rather than wherever setText
		// left it.
		text.setCaretPosition(0);

		Utils.resetConstraints(constraints, 0, 0, GridBagConstraints.NORTHWEST);
		constraints.weightx = 1;
		constraints.weighty = 1;
		// Weight 1 on both axes with BOTH fill lets the scroll pane take up the whole tab.
		constraints.fill = GridBagConstraints.BOTH;
		MyJScrollPane scroll = new MyJScrollPane(text, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// The page wraps to the tab's width instead of setting it.
		scroll.setPreferredSize(new Dimension(Utils.getProperty("HelpTab.Width", 500),
				Utils.getProperty("HelpTab.Height", 300)));
		add(scroll, constraints);
	}

	/**
	 * The help page has nothing to write back.
	 */
	public void updateModel() {
	}
}
