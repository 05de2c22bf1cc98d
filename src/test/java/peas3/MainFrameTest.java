package peas3;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The start and the main window's own File and Help jobs, behind the licence check. */
class MainFrameTest {

	private MainFrame mf;

	@AfterEach
	void tearDown() throws Exception {
		Gui.close(mf);
	}

	@Test
	void startedAsUsersStartItEndsInTheLicenceError() throws Exception {
		Gui.start(null).dispose();
		Gui.messages.clear();
		Gui.Exit exit = assertThrows(Gui.Exit.class, () -> Gui.onEdt(() ->
			new MainFrame(".", "work/meisterlog.txt", "@localhost&license.lic", "ent", false)));
		assertEquals(1, exit.status);
		assertTrue(Gui.said("environment variable not defined"), Gui.messages.toString());
	}

	@Test
	void mainWindowShowsOneButtonPerStepWithItsEnabledState() throws Exception {
		mf = Gui.start(null);
		assertTrue(mf.getTitle().endsWith("--- NewDesign ---"), mf.getTitle());
		JButton[] btn = (JButton[]) Gui.get(mf, "btn");
		assertEquals(15, (int) (Integer) Gui.get(mf, "step"));
		assertEquals("Architecture Design", btn[0].getText());
		assertTrue(btn[0].isEnabled());
		for (int i = 1; i < 15; i++) assertFalse(btn[i].isEnabled(), btn[i].getText());
	}
}
