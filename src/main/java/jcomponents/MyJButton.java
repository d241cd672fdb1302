package jcomponents;

import javax.swing.JButton;

/**
 * The application's button: a plain JButton.
 */
public class MyJButton extends JButton {

	public MyJButton(String text) {
		super(text);
	}
}
