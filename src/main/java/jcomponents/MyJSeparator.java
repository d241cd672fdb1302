package jcomponents;

import javax.swing.JSeparator;

/**
 * The application's separator: a plain JSeparator, horizontal unless an orientation is given.
 */
public class MyJSeparator extends JSeparator {

	public MyJSeparator() {
		super();
	}

	public MyJSeparator(int orientation) {
		super(orientation);
	}
}
