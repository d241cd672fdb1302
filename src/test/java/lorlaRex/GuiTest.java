package lorlaRex;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import lorlaRex.utils.Utils;

/**
 * Opens the program's window under the display of the test run and drives it as a user would:
 * through its tabs, buttons and fields, answering its dialogs by pressing their buttons.
 */
public abstract class GuiTest {
	protected LorlaRex lorla;
	@TempDir
	protected Path dir;
	static volatile Throwable edtError;

	interface Action {
		void run() throws Exception;
	}

	@BeforeEach
	void start() throws Exception {
		edtError = null;
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> edtError = e);
		Utils.debug = false;
		Utils.propertiesFilename = dir.resolve("MSGProperties.txt").toString();
		edt(() -> lorla = new LorlaRex(new String[0]));
	}

	@AfterEach
	void close() throws Exception {
		edt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
		assertNull(edtError, "exception in the program: " + edtError);
	}

	/** Runs on the event thread and waits; exceptions reach the test. */
	static void edt(Action a) throws Exception {
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					a.run();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		} catch (InvocationTargetException e) {
			throw new Exception(e.getCause());
		}
	}

	/** Starts an action that will wait for a dialog; the test answers the dialog. */
	static void later(Action a) {
		SwingUtilities.invokeLater(() -> {
			try {
				a.run();
			} catch (Throwable e) {
				edtError = e;
			}
		});
	}

	static <T> T find(Container root, Class<T> type, Predicate<T> p) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && p.test(type.cast(c)))
				return type.cast(c);
			if (c instanceof Container) {
				T t = find((Container) c, type, p);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	static AbstractButton button(Container root, String text) {
		AbstractButton b = find(root, AbstractButton.class, x -> text.equals(x.getText()));
		assertNotNull(b, "button " + text);
		return b;
	}

	static Window window(Predicate<Window> p) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && p.test(w))
					return w;
			Thread.sleep(50);
		}
		fail("no such window");
		return null;
	}

	/** Presses the button of the open message dialog, e.g. "Yes" or "Cancel". */
	static void answer(String text) throws Exception {
		Window d = window(w -> w instanceof JDialog && find((JDialog) w, JOptionPane.class, x -> true) != null);
		edt(() -> button(d, text).doClick());
		edt(() -> {});
	}

	/** Picks the file or folder in the open file chooser. */
	static void choose(File f) throws Exception {
		Window d = window(w -> w instanceof JDialog && find((JDialog) w, JFileChooser.class, x -> true) != null);
		JFileChooser chooser = find((JDialog) d, JFileChooser.class, x -> true);
		edt(() -> {
			chooser.setSelectedFile(f);
			chooser.approveSelection();
		});
		edt(() -> {});
	}

	Container tab(String title) throws Exception {
		JTabbedPane tabs = find(lorla.getContentPane(), JTabbedPane.class, x -> true);
		Container[] c = new Container[1];
		edt(() -> {
			tabs.setSelectedIndex(tabs.indexOfTab(title));
			c[0] = (Container) tabs.getSelectedComponent();
		});
		return c[0];
	}

	static StringPropertyView field(Container root, String label) {
		StringPropertyView v = find(root, StringPropertyView.class, x -> x.label.getText().contains(label));
		assertNotNull(v, "field " + label);
		return v;
	}

	/** Types into the field labelled so and presses Enter. */
	static void type(Container root, String label, String text) throws Exception {
		StringPropertyView v = field(root, label);
		edt(() -> enter(v, text));
	}

	/** The same, for an entry that asks a question the test then answers. */
	static void typeLater(Container root, String label, String text) {
		StringPropertyView v = field(root, label);
		later(() -> enter(v, text));
	}

	private static void enter(StringPropertyView v, String text) {
		v.invalue.setText(text);
		v.invalue.postActionEvent();
	}

	static void number(Container root, String label, String value) throws Exception {
		NumberPropertyView v = find(root, NumberPropertyView.class, x -> x.label.getText().contains(label));
		assertNotNull(v, "field " + label);
		edt(() -> {
			v.invalue.setValue(new BigDecimal(value));
			v.invalue.postActionEvent();
		});
	}

	static ScrollSelectorList list(Container root, String title) {
		ScrollSelectorList l = find(root, ScrollSelectorList.class,
				x -> find(x, javax.swing.JLabel.class, y -> y.getText().contains(title)) != null);
		assertNotNull(l, "list " + title);
		return l;
	}

	static void select(Container root, String title, int row) throws Exception {
		ScrollSelectorList l = list(root, title);
		edt(() -> l.setSelectedIndex(row));
	}

	/** A button of the list titled so (New, Delete, Up, Down, Copy). */
	static AbstractButton listButton(Container root, String title, String text) {
		return button(list(root, title), text);
	}

	static void press(Container root, String title, String text) throws Exception {
		AbstractButton b = listButton(root, title, text);
		edt(b::doClick);
	}

	static String message() {
		JEditorPane p = find(Utils.MessagePanel, JEditorPane.class, x -> true);
		return p.getText().replaceAll("\\s+", " ");
	}

	static String text(Container root, Class<? extends JTextComponent> type) {
		return find(root, type, x -> true).getText();
	}

	/** Opens a copy of the test scheme (three students, results for the first two) by argument. */
	File openScheme() throws Exception {
		File f = dir.resolve("CS101_Essay_2024-2025.xml").toFile();
		java.nio.file.Files.copy(GuiTest.class.getResourceAsStream("scheme.xml"), f.toPath());
		edt(() -> lorla = new LorlaRex(new String[] { f.getPath() }));
		return f;
	}

	/** Builds a scheme through the Module and Assessments tabs: one assessment, one task, two grades. */
	void buildScheme() throws Exception {
		Container module = tab("Module");
		type(module, "Module: ", "CS101");
		type(module, "Title: ", "Programming");
		type(module, "Marking scheme (file) name: ", "CS101_Essay");
		Container assessments = tab("Assessments");
		press(assessments, "Assessments", "New");
		type(assessments, "Name (concise): ", "Essay");
		number(assessments, "Contribution to module (%) ", "100");
		press(assessments, "Tasks", "New");
		type(assessments, "Name: ", "Structure");
		number(assessments, "Contribution of task to assessment (%): ", "100");
		press(assessments, "Grades", "New");
		type(assessments, "Grade: ", "Good");
		number(assessments, "Mark: ", "10");
		press(assessments, "Grades", "New");
		type(assessments, "Grade: ", "Poor");
		number(assessments, "Mark: ", "2");
		tab("Module");
	}
}
