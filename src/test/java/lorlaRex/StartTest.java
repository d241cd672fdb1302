/*
 * Starts the program window and the static main entry point, and checks what a user first sees and
 * that a built scheme survives a save and a reload. The second test writes the properties file
 * before main runs. It undoes the font change in finally, since UIManager fonts are shared by the
 * whole JVM.
 */
package lorlaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTabbedPane;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

import lorlaRex.utils.Utils;
import uk.ac.aber.users.nns.marking.Markingscheme;
import uk.ac.aber.users.nns.marking.TaskType;

class StartTest extends GuiTest {

	@Test
	void opensWithSixTabsAndSavesASchemeThatLoadsBack() throws Exception {
		edt(() -> lorla.setVisible(true));
		assertEquals("Marking Scheme Generator - Version 0.916c", lorla.getTitle());
		JTabbedPane tabs = find(lorla.getContentPane(), JTabbedPane.class, x -> true);
		assertEquals(6, tabs.getTabCount());
		// Each tab is visited once, and the summary appears after these tab changes.
		for (String t : new String[] { "Module", "Assessments", "Spreadsheet", "Results", "Feedback", "Help" })
			tab(t);
		assertTrue(message().contains("Assessment contributions to module"));

		buildScheme();
		// The template save asks only for a folder, and the file is named with no year.
		later(() -> button(lorla, "Save marking template").doClick());
		choose(dir.toFile());
		File saved = dir.resolve("CS101_Essay.xml").toFile();
		assertTrue(saved.isFile());
		assertTrue(message().contains("File written as"), message());
		assertFalse(message().contains("XML problem"), message());

		// A new window built with the saved path must load the same module, assessment, task and
		// grade order.
		edt(() -> lorla = new LorlaRex(new String[] { saved.getPath() }));
		assertTrue(message().contains("loaded from file"), message());
		Markingscheme m = lorla.getMarkingScheme();
		assertEquals("CS101", m.getOverview().getModuleCode());
		assertEquals("Essay", m.getAssessment().get(0).getName());
		TaskType task = m.getAssessment().get(0).getTasks().getTaskItem().get(0);
		assertEquals("Structure", task.getName());
		assertEquals("Good", task.getMarks().getGradeItem().get(0).getGrade());
		assertEquals("Poor", task.getMarks().getGradeItem().get(1).getGrade());
	}

	@Test
	void mainAdjustsFontsLoadsTheArgumentTurnsOnDebugAndAsksBeforeClosing() throws Exception {
		// The properties file is written before main runs, so main reads the font adjustment of 3
		// from it.
		Files.writeString(Path.of(Utils.propertiesFilename), "_FONT_SIZE_ADJUSTMENT=3\n");
		int size = UIManager.getFont("Label.font").getSize();
		File scheme = dir.resolve("scheme.xml").toFile();
		Files.copy(GuiTest.class.getResourceAsStream("scheme.xml"), scheme.toPath());
		try {
			// The DEBUG argument sets the debug flag, and the scheme path is loaded into the
			// window that main creates.
			edt(() -> LorlaRex.main(new String[] { scheme.getPath(), "DEBUG" }));
			assertEquals(size + 3, UIManager.getFont("Label.font").getSize());
			assertTrue(Utils.debug);
			LorlaRex w = (LorlaRex) window(x -> x instanceof LorlaRex);
			assertEquals("CS101", w.getMarkingScheme().getOverview().getModuleCode());
			// A window-closing event with its dialog cancelled leaves the window showing.
			later(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
			answer("Cancel");
			assertTrue(w.isShowing());
		} finally {
			// Shrinks the fonts by the same 3 so later tests see the usual sizes.
			LorlaRex.increaseUIFont(-3);
		}
	}
}
