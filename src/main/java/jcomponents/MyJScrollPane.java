package jcomponents;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * The application's scroll pane: a plain JScrollPane.
 */
public class MyJScrollPane extends JScrollPane {

	public MyJScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
		super(view, vsbPolicy, hsbPolicy);
	}
}
