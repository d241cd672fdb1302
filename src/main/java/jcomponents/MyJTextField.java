package jcomponents;

import javax.swing.JTextField;

/**
 * The application's text field: a plain JTextField.
 */
public class MyJTextField extends JTextField {

	public MyJTextField(String text) {
		super(text);
	}
}
