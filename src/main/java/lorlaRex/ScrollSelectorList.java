package lorlaRex;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

import jcomponents.MyJButton;
import jcomponents.MyJScrollPane;

import lorlaRex.utils.ListListener;
import lorlaRex.utils.Utils;

//#######################################################################
//
// A titled, scrolling list of names with New, Delete, Up, Down (and Copy)
// buttons reported to a ListListener, and an optional search field that
// shows only the rows containing its text
//
public class ScrollSelectorList extends JPanel implements ActionListener, KeyListener {
	private JList list;
	/**
	 * Every row, and for each row shown the index it has among them. Indexes given to and returned
	 * by this class are always those of every row, whatever the search shows.
	 */
	private Vector<String> items = new Vector<String>();
	private Vector<Integer> shown = new Vector<Integer>();
	/** The index of the row to select, kept while the rows are replaced or filtered out. */
	private int wanted = -1;
	private SearchView search = null;
	private JPanel buttons;
	private MyJButton addButton, deleteButton, upButton, downButton, copyButton;
	private ListListener listListener = null;

	private String addButtonText = "New";
	private String deleteButtonText = "Delete";
	private String upButtonText = "Up";
	private String downButtonText = "Down";
	private String copyButtonText = "Copy";
	private String searchButtonText = "Search";

	/**
	 * The selection listener may be null.
	 */
	public ScrollSelectorList(String title, DefaultListModel model, ListSelectionListener listener, boolean search) {
		Utils.debug(this, Color.GREEN);
		GridBagLayout g = new GridBagLayout();
		setLayout(g);
		GridBagConstraints constraints = new GridBagConstraints();

		JLabel label = new JLabel(title);
		Utils.debug(label, Color.CYAN);
		Utils.resetConstraints(constraints, 0, 0, GridBagConstraints.NORTHWEST);
		add(label, constraints);

		if (search) {
			this.search = new SearchView(searchButtonText, "", this);
			this.search.addKeyListener(this);
			Utils.resetConstraints(constraints, 1, 0, GridBagConstraints.NORTHWEST);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			add(this.search, constraints);
		}

		list = new JList(model);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		if (listener != null)
			list.addListSelectionListener(listener);
		MyJScrollPane scroll = new MyJScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		Utils.resetConstraints(constraints, 2, 0, GridBagConstraints.NORTHWEST);
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.BOTH;
		add(scroll, constraints);

		buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		addButton = makeButton(addButtonText, "Create a new item");
		deleteButton = makeButton(deleteButtonText, "Remove the selected item");
		upButton = makeButton(upButtonText, "Move the selected item up in the list");
		downButton = makeButton(downButtonText, "Move the selected item down in the list");
		copyButton = makeButton(copyButtonText, "Copy items from elsewhere");
		copyButton.setVisible(false);
		Utils.resetConstraints(constraints, 3, 0, GridBagConstraints.NORTHWEST);
		add(buttons, constraints);
	}

	private MyJButton makeButton(String text, String toolTip) {
		MyJButton b = new MyJButton(text);
		b.setMargin(Utils.getInsets());
		b.setToolTipText(Utils.makeToolTip(toolTip));
		b.addActionListener(this);
		buttons.add(b);
		return b;
	}

	public void addListListener(ListListener l) {
		listListener = l;
	}

	public void hideButtons(boolean hide) {
		buttons.setVisible(!hide);
	}

	public void setCopyMode(boolean copy) {
		copyButton.setVisible(copy);
	}

	/**
	 * Replaces the rows and selects the given one when it is in range, else the one selected before.
	 */
	public void updateView(Vector<String> items, int selected) {
		this.items = new Vector<String>(items);
		showRows(selected);
	}

	/**
	 * Shows the rows containing the search text, in any case, and selects the given one if shown.
	 */
	private void showRows(int selected) {
		if (getSelectedIndex() >= 0)
			wanted = getSelectedIndex();
		String text = search == null ? "" : search.getValue().toLowerCase();
		DefaultListModel rows = new DefaultListModel();
		shown.clear();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).toLowerCase().contains(text)) {
				shown.add(i);
				rows.addElement(items.get(i));
			}
		}
		list.setModel(rows);
		setSelectedIndex(selected >= 0 && selected < items.size() ? selected : wanted);
	}

	public int getSelectedIndex() {
		int row = list.getSelectedIndex();
		if (row < 0 || row >= shown.size())
			return -1;
		return shown.get(row);
	}

	/**
	 * A row that is not shown, such as -1, leaves the selection as it is; an index of a row to come
	 * is selected when updateView brings it.
	 */
	public void setSelectedIndex(int index) {
		if (index >= 0)
			wanted = index;
		int row = shown.indexOf(index);
		if (row >= 0) {
			list.setSelectedIndex(row);
			list.ensureIndexIsVisible(row);
		}
	}

	/**
	 * New and Copy, which make items, are reported whatever the selection; the other buttons only
	 * while a row is selected.
	 */
	public void actionPerformed(ActionEvent evt) {
		int selected = getSelectedIndex();
		if ("search".equals(evt.getActionCommand())) {
			search.updateView("");
			showRows(selected);
			return;
		}
		if (listListener == null)
			return;
		if (evt.getSource() == addButton)
			listListener.add(selected);
		if (evt.getSource() == copyButton)
			listListener.copy(selected);
		if (selected < 0)
			return;
		if (evt.getSource() == deleteButton)
			listListener.delete(selected);
		if (evt.getSource() == upButton)
			listListener.moveUp(selected);
		if (evt.getSource() == downButton)
			listListener.moveDown(selected);
	}

	public void keyPressed(KeyEvent evt) {
	}

	public void keyTyped(KeyEvent evt) {
	}

	public void keyReleased(KeyEvent evt) {
		showRows(getSelectedIndex());
	}
}
