/*
 * Shows a read-only HTML view of the errors and warnings gathered so far, each on its own line,
 * above one current message. Every display method first changes that state and then rebuilds the
 * whole page through updateView. Errors and warnings pile up until clearErrors; displayMessage
 * replaces the message in place.
 */
package lorlaRex;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import lorlaRex.utils.Utils;

//#######################################################################
//
// The message area below the tabs: a read-only HTML view showing the
// current message under a list of errors and warnings
//
public class MessagePanel extends JScrollPane {
	private JEditorPane text;
	private String message = "";
	/**
	 * Each entry is a finished HTML fragment, coloured and perhaps bold, kept in the order it was
	 * added.
	 */
	private Vector<String> errors = new Vector<String>();

	private String errorColour = "RED";
	private String warningColour = "#B05000";

	public MessagePanel() {
		text = new JEditorPane();
		text.setContentType("text/html");
		text.setEditable(false);
		Utils.debug(text, Color.PINK);
		setViewportView(text);
		setPreferredSize(new Dimension(0, Utils.getProperty("MessageArea.Height", 150)));
	}

	/**
	 * Replaces the message; the errors and warnings stay above it.
	 */
	public void displayMessage(String m) {
		message = m;
		updateView();
	}

	public void displayWarning(String w) {
		errors.add(Utils.html_colour(warningColour, w));
		updateView();
	}

	public void displayError(String e) {
		errors.add(Utils.html_colour(errorColour, Utils.html_bold(e)));
		updateView();
	}

	public void displaySystemError(String e) {
		// Unlike displayError, only the "System error: " prefix is bold, not the text that
		// follows.
		errors.add(Utils.html_colour(errorColour, Utils.html_bold("System error: ") + e));
		updateView();
	}

	public void clearErrors() {
		errors.clear();
		updateView();
	}

	private void updateView() {
		StringBuilder sb = new StringBuilder();
		for (String e : errors)
			sb.append(e).append("<br>");
		// Errors come first, then the message: two warnings w1 and w2 with the message "Saved"
		// give "w1<br>w2<br>Saved" inside the body.
		text.setText(Utils.htmlBody(sb.append(message).toString()));
		// Moving the caret to the start scrolls the view back to the top, where the oldest error
		// is.
		text.setCaretPosition(0);
	}
}
