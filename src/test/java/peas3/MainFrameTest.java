/*
 * Drives the design tool's main window through a test helper that starts it, clicks its buttons
 * and menus, supplies the answers its dialogs and file choosers will get, and reads its private
 * fields by name. Design files are built by hand with PeasDB in a per-test temporary folder, with
 * chosen steps already marked Complete, so each test starts from a known state. The helpers
 * enabled and completed turn the 15 step buttons into space-separated index lists, so assertions
 * compare plain strings such as "0 1 3". Tests that start a window keep it in mf so tearDown can
 * close it.
 */
package peas3;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start and the main window's own File and Help jobs, behind the licence check. */
class MainFrameTest {

	/** Each step's Complete flag, in step order. */
	private static final String[] COMPLETE = {
		"AbsLevelArch{Complete", "ResourceDecl{Complete", "StorageSpec{Complete", "EntityDecl{Complete",
		"InstructionDecl{Complete", "CdefinitionDecl{Complete", "OperationDesc{Complete", "MOD{Complete",
		"Generation{Model{Complete", "Generation{ISSmodel{Complete", "ASM_Generation{ASMmodel{Complete",
		"SW_Generation{SWmodel{Complete", "Estimation{ArchLevel{Complete",
		"Estimation{BehaviorLevel{Complete", "Estimation{RTLevel{Complete"
	};
	/**
	 * Every step index, used to mark all 15 steps complete in one loop.
	 */
	private static final int[] ALL = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14 };
	/**
	 * An item path and value pair passed as the items of design(), selecting a Base Processor
	 * Design in the Architecture data.
	 */
	private static final String[] TEMPLATE_BASE = { "AbsLevelArch{ProcessorDesign{select", "Base Processor Design" };

	/**
	 * JUnit gives each test a fresh folder, so design files and save targets never carry over
	 * between tests.
	 */
	@TempDir
	File dir;

	/**
	 * The window under test; restart and tearDown close it before it is replaced.
	 */
	private MainFrame mf;

	@AfterEach
	void tearDown() throws Exception {
		// dumpMode is static, so it is reset here even when a dump test fails part way and would
		// otherwise leave it on for the next test.
		app.dumpMode = false;
		Gui.close(mf);
	}

	/** A design file made by hand: the new design with the given steps complete and items set. */
	private String design(String name, int[] complete, String... items) throws Exception {
		// Starts from PeasDB's default design string, then sets each listed Complete flag to ON
		// through COMPLETE and applies items as path/value pairs; an odd number of items would
		// index past the end of the array. Example: design("a.pdb", {0},
		// "AbsLevelArch{Projectname{select", "cpuA") gives a design with only Architecture
		// complete and project name cpuA.
		PeasDB db = new PeasDB();
		db.trace(PeasDB.DEFAULT_DESIGN_STR, 2);
		for (int i : complete) db.exchangePart(COMPLETE[i], "ON");
		for (int i = 0; i < items.length; i += 2) db.exchangePart(items[i], items[i + 1]);
		File f = new File(dir, name);
		// Creates subfolders when the name has a path, as "b/cpu.pdb" would.
		f.getParentFile().mkdirs();
		db.save(f.getPath());
		return f.getPath();
	}

	private MainFrame restart(String design, boolean checkMode) throws Exception {
		// Closing first keeps a single main window open at a time.
		Gui.close(mf);
		return mf = Gui.start(design, checkMode);
	}

	private JButton[] buttons() throws Exception {
		// Reads the window's private "btn" field; index i is the button of step i.
		return (JButton[]) Gui.get(mf, "btn");
	}

	private SubFrame[] steps() throws Exception {
		// Reads the private "menu" field; index i is the step window behind button i.
		return (SubFrame[]) Gui.get(mf, "menu");
	}

	/** The steps whose buttons are enabled, e.g. "0 1 3". */
	private String enabled() throws Exception {
		StringBuilder sb = new StringBuilder();
		// Builds e.g. "0 1 3" when only steps 0, 1 and 3 are enabled, and "" when none are.
		for (int i = 0; i < 15; i++) if (buttons()[i].isEnabled()) sb.append(sb.length() > 0 ? " " : "").append(i);
		return sb.toString();
	}

	private String completed() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 15; i++) {
			// A blue foreground marks a completed step; any button that is neither blue nor black
			// fails the test here.
			if (buttons()[i].getForeground().equals(Color.blue)) sb.append(sb.length() > 0 ? " " : "").append(i);
			else assertEquals(Color.black, buttons()[i].getForeground());
		}
		return sb.toString();
	}

	private static String read(String file) throws Exception {
		return new String(Files.readAllBytes(new File(file).toPath()), "UTF-8");
	}

	private static void closeBox(final java.awt.Window w) throws Exception {
		// Posts WINDOW_CLOSING on the event thread, as a click on the window's close box would,
		// and settles before the caller checks the resulting state.
		Gui.onEdt(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
		Gui.settle();
	}

	/** Opens the Architecture step and closes it with its close box, committing its data. */
	private void commitArchitecture() throws Exception {
		Gui.click(buttons()[0]);
		// The Yes answers the commit question raised by closing the step, so its data is written
		// into the current design.
		Gui.answer("Yes");
		closeBox(steps()[0]);
		// The step must end CLOSED, otherwise later clicks would reopen a window that is still
		// live.
		assertEquals(SubFrame.CLOSED, steps()[0].getStatus());
	}

	/** Architecture's Design radio makes a Base Processor Design the template; then Complete. */
	private void markAsTemplate() throws Exception {
		Gui.click(buttons()[0]);
		SubFrame arch = steps()[0];
		Gui.answer("Yes");
		// Choosing the base-processor radio is what switches the design's fileType; ticking
		// Complete then records the step as done.
		Gui.click(Gui.find(arch.getContentPane(), JRadioButton.class, "New Design with Base Processor"));
		Gui.click(Gui.find(arch.getContentPane(), javax.swing.JCheckBox.class, "Complete"));
		Gui.settle();
		// The recorded dialog messages are the failure text, showing why Complete was refused.
		assertTrue(arch.getComplete(), Gui.messages.toString());
		assertEquals("BaseProcessor", Gui.get(mf, "fileType"));
		closeBox(arch);
	}

	@Test
	void startedAsUsersStartItEndsInTheLicenceError() throws Exception {
		// A first start, disposed at once, prepares the helper; the messages are then cleared so
		// only what the constructor reports is checked.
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
		// With no design file the title names NewDesign.
		assertTrue(mf.getTitle().endsWith("--- NewDesign ---"), mf.getTitle());
		assertEquals(15, (int) (Integer) Gui.get(mf, "step"));
		JPanel grid = (JPanel) Gui.get(mf, "pnl");
		for (int i = 0; i < 15; i++) {
			// the preference places the steps row by row, in step order
			assertSame(buttons()[i], grid.getComponent(i));
			// Each step button carries a 32-pixel-wide icon loaded from the preference.
			assertEquals(32, ((ImageIcon) buttons()[i].getIcon()).getIconWidth());
		}
		assertEquals("Architecture Design", buttons()[0].getText());
		assertEquals("RT Level Estimation", buttons()[14].getText());
		// On a fresh design only Architecture can be opened and nothing is complete.
		assertEquals("0", enabled());
		assertEquals("", completed());

		// compiler steps (5 6 10 11) stay disabled unless the Architecture's UseCompiler is Yes
		String done = design("done.pdb", new int[] { 0, 1, 2, 3, 4 });
		restart(done, false);
		assertTrue(mf.getTitle().endsWith("--- " + done + " ---"), mf.getTitle());
		assertEquals("0 1 2 3 4", completed());
		// Steps 0 to 4 complete open step 7 as well, but compiler step 5 stays disabled until
		// UseCompiler is Yes, as the next design shows.
		assertEquals("0 1 2 3 4 7", enabled());
		restart(design("compiler.pdb", new int[] { 0, 1, 2, 3, 4 }, "AbsLevelArch{UseCompiler{select", "Yes"), false);
		assertEquals("0 1 2 3 4 5 7", enabled());
		// -c enables every step
		restart(null, true);
		// Check mode enables every step, so the list has 15 indices.
		assertEquals(15, enabled().split(" ").length);
	}

	@Test
	void aStepNeedsItsPredecessorsAndASecondStepOpensReadOnly() throws Exception {
		mf = Gui.start(null);
		// the enabled states keep this button from the user; its own check stays
		Gui.onEdt(() -> { try { buttons()[1].setEnabled(true); } catch (Exception e) { throw new RuntimeException(e); } });
		Gui.click(buttons()[1]);
		Gui.settle();
		// Even when its button is enabled, a step refuses to open while its predecessor is
		// incomplete and stays CLOSED.
		assertTrue(Gui.said("Architecture Design hasn't completed."), Gui.messages.toString());
		assertEquals(SubFrame.CLOSED, steps()[1].getStatus());

		// Architecture complete enables step 3, which opens editable; opening Architecture while
		// step 3 is open gives a second, read-only view.
		restart(design("arch.pdb", new int[] { 0 }), false);
		Gui.click(buttons()[3]);
		Gui.click(buttons()[0]);
		Gui.settle();
		assertEquals(SubFrame.EDITABLE, steps()[3].getStatus());
		assertEquals("Port Declaration", steps()[3].getTitle());
		assertEquals(SubFrame.REFERED, steps()[0].getStatus());
		assertEquals("Architecture Design:READ ONLY", steps()[0].getTitle());
		assertTrue(steps()[0].isShowing());
	}

	@Test
	void dumpModeWritesThePreferenceAndTheDesignAsLogs() throws Exception {
		String d = design("cpu.pdb", new int[] { 0 });
		// The preference log is written beside the shared preference file, outside the temporary
		// folder, so the finally block deletes it.
		File prefLog = new File(Gui.PREF + ".log");
		app.dumpMode = true;
		try {
			mf = Gui.start(d);
			assertTrue(read(prefLog.getPath()).contains("DesignBrowser{TopItem{Architecture{title = Architecture Design\n"));
			// The design's log goes to the design path plus ".log" and lists each item as "path =
			// value".
			assertTrue(read(d + ".log").contains("AbsLevelArch{Complete = ON\n"));
		} finally {
			prefLog.delete();
		}
	}

	@Test
	void startupErrorsEndWithTheirExitCodes() throws Exception {
		// A running window is needed so init can be called again with bad inputs.
		mf = Gui.start(null);
		File bad = new File(dir, "bad.ini");
		// An unclosed brace makes the file illegal; the second file parses but has no
		// Database{path}.
		Files.write(bad.toPath(), "Version{2.3".getBytes());
		File partial = new File(dir, "partial.ini");
		Files.write(partial.toPath(), "Version{2.3}".getBytes());
		File noIcon = new File(dir, "noicon.ini");
		// The copy points the step icon at a file that does not exist.
		Files.write(noIcon.toPath(), read(Gui.PREF).replace("icons/step.xbm", "icons/none.xbm").getBytes("UTF-8"));

		// Each bad input maps to its own exit code: 20 unreadable preference, 30 bad or incomplete
		// preference, 140 missing icon, 120 missing design.
		assertExit(20, new File(dir, "none.ini").getPath(), null, "Can't read specified file");
		assertExit(30, bad.getPath(), null, "bad.ini is illegal format.");
		assertExit(30, partial.getPath(), null, "No item Database{path in " + partial.getPath());
		assertExit(140, noIcon.getPath(), null, "Can't read specified icon file");
		assertExit(120, Gui.PREF, new File(dir, "none.pdb").getPath(), "none.pdb.");
	}

	private void assertExit(int status, String pref, String design, String message) throws Exception {
		// Cleared so each init call starts without the preference loaded by the earlier start.
		mf.iniDB = null;
		Gui.Exit exit = assertThrows(Gui.Exit.class, () -> Gui.onEdt(() -> mf.init(pref, design)));
		assertEquals(status, exit.status);
		assertTrue(Gui.said(message), Gui.messages.toString());
	}

	@Test
	void newAsksToSaveEditedDataThenStartsTheDefaultDesign() throws Exception {
		String d = design("cpu.pdb", new int[0]);
		mf = Gui.start(d);
		commitArchitecture();
		// Cancel on the save question leaves the design loaded and the title unchanged.
		Gui.answer("Cancel");
		Gui.menu(mf, "New Design");
		assertTrue(Gui.said("Save edited data?"), Gui.messages.toString());
		assertTrue(mf.getTitle().endsWith(d + " ---"));

		// Kept to prove New replaces the step windows rather than reusing them.
		SubFrame before = steps()[0];
		Gui.answer("Yes");
		Gui.menu(mf, "New Design");
		// Yes saved the committed Architecture data (with its form) into the file first
		assertTrue(read(d).contains("midTitle{Projectname}"), read(d));
		assertTrue(mf.getTitle().endsWith("--- NewDesign ---"), mf.getTitle());
		assertNotSame(before, steps()[0]);
		// New leaves no edits pending and only Architecture enabled.
		assertEquals(0, mf.rgstFlg);
		assertEquals("0", enabled());
	}

	@Test
	void openLoadsTheChosenDesignAndAsksAboutAnotherPreferenceVersion() throws Exception {
		String a = design("a.pdb", new int[] { 0 }, "AbsLevelArch{Projectname{select", "cpuA");
		String old = design("old.pdb", new int[] { 0 }, "Preference{Version", "1.0");
		mf = Gui.start(null);
		Gui.answer(new File(a));
		Gui.menu(mf, "Open Design");
		// the chooser starts in Database{path} and shows the Database{sufix} files
		assertEquals(new File(Gui.ROOT, "designs").getCanonicalFile(), Gui.chooserDir.getCanonicalFile());
		assertTrue(Gui.chooser.getFileFilter().accept(new File("x.pdb")));
		assertFalse(Gui.chooser.getFileFilter().accept(new File("x.txt")));
		assertEquals("ASIP Meister Design (*.pdb)", Gui.chooser.getFileFilter().getDescription());
		assertTrue(mf.getTitle().endsWith("--- " + a + " ---"), mf.getTitle());
		assertEquals("cpuA", mf.curDB.getString("AbsLevelArch{Projectname{select"));
		assertEquals("0", completed());
		// A design with Architecture complete enables steps 1 and 3 besides step 0.
		assertEquals("0 1 3", enabled());

		// a design of another preference version: No keeps the new design, Yes opens it
		int asked = Gui.messages.size();
		Gui.answer(new File(old), "No");
		Gui.menu(mf, "Open Design");
		// No records exactly two more messages and leaves the new design in place.
		assertEquals(asked + 2, Gui.messages.size());
		assertTrue(mf.getTitle().endsWith("--- NewDesign ---"), mf.getTitle());
		Gui.answer(new File(old), "Yes");
		Gui.menu(mf, "Open Design");
		assertTrue(mf.getTitle().endsWith("--- " + old + " ---"), mf.getTitle());
		assertEquals("0", completed());
		// The opened design carries the current preference version 2.3, not the 1.0 its file was
		// written with.
		assertEquals("2.3", mf.designDB.getString("Preference{Version"));
	}

	@Test
	void saveGoesToSaveAsForANewDesignWhichAppendsTheSuffixAndAsksBeforeOverwriting() throws Exception {
		mf = Gui.start(null);
		SubFrame before = steps()[0];
		// The chosen name has no suffix; Save of a new design goes through Save As, which adds
		// ".pdb".
		Gui.answer(new File(dir, "cpu"));
		Gui.menu(mf, "Save Design");
		String cpu = new File(dir, "cpu.pdb").getPath();
		assertTrue(read(cpu).contains("FileType{Design}"));
		assertTrue(mf.getTitle().endsWith("--- " + cpu + " ---"), mf.getTitle());
		// Saving under a new name rebuilds the step windows.
		assertNotSame(before, steps()[0]);

		// later Saves overwrite the file without a chooser
		commitArchitecture();
		Gui.messages.clear();
		Gui.menu(mf, "Save Design");
		// Once the design has a file, Save raises no dialog at all.
		assertEquals(List.of(), Gui.messages);
		assertTrue(read(cpu).contains("midTitle{Projectname}"));

		// Save As onto an existing file asks; No opens the chooser again, Yes overwrites
		File other = new File(dir, "other.pdb");
		// An existing file with known content shows whether the refused overwrite left it
		// untouched.
		Files.write(other.toPath(), "x{}".getBytes());
		Gui.answer(other, "No");
		Gui.menu(mf, "Save Design As ...");
		assertTrue(Gui.said("Accept over write for \"" + other.getPath() + "\" ?"), Gui.messages.toString());
		assertEquals("x{}", read(other.getPath()));
		assertTrue(mf.getTitle().endsWith("--- " + cpu + " ---"), mf.getTitle());
		Gui.answer(other, "Yes");
		Gui.menu(mf, "Save Design As ...");
		assertTrue(read(other.getPath()).contains("midTitle{Projectname}"));
		assertTrue(mf.getTitle().endsWith("--- " + other.getPath() + " ---"), mf.getTitle());
	}

	@Test
	void aSavedDesignOpensAgainWithEveryStepsDataAndCompleteFlag() throws Exception {
		mf = Gui.start(null);
		// what the steps write into the design, and each step completed as its Complete box does
		String[] data = {
			"AbsLevelArch{UseCompiler{select", "Yes",
			"AbsLevelArch{Projectname{select", "cpu1",
			"ResourceDecl{Instance", "ALU0{valid{true}class{name{alu}modelpath{/alu/alu32/}use{(unspecified)}"
				+ "parameter{bit_width{32}}}Simulation{Behavior}Synthesis{Gate}Comment{adder}}",
			"StorageSpec{Register", "1{Name{PC}Resource{PC0}Width{32}Usage{Prog. Counter}Location{}}",
			"EntityDecl{ComponentName", "cpu1",
			"EntityDecl{Entity", "1{valid{true}name{clk}type{in}entity{1}attribute{clock}}",
			"InstructionDecl{MaxInstId", "3",
			"CdefinitionDecl{C_ckf_prototype", "int f(int a);",
			"OperationDesc{ExceptionBehavior", "reset{pc = 0;}",
			"MOD{Common{COMMON", "pc <= pc + 4;" };
		// The data writes and the completions run together on the event thread so the window sees
		// them in that order.
		Gui.onEdt(() -> {
			for (int i = 0; i < data.length; i += 2) mf.curDB.exchangePart(data[i], data[i + 1]);
			try {
				for (int i : ALL) steps()[i].completeDesign(true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The work path in the dump follows the design name, so NewDesign is renamed to cpu before
		// comparing with the reopened design.
		String before = dump(mf.curDB).replace("work/NewDesign", "work/cpu");
		// The chooser's target folder must exist before Save As writes into it.
		new File(dir, "b").mkdir();
		Gui.answer(new File(dir, "b/cpu"));
		Gui.menu(mf, "Save Design As ...");
		Gui.menu(mf, "New Design");
		Gui.answer(new File(dir, "b/cpu.pdb"));
		Gui.menu(mf, "Open Design");
		assertTrue(mf.getTitle().endsWith("--- " + new File(dir, "b/cpu.pdb").getPath() + " ---"), mf.getTitle());
		// Equal dumps show every item, including each step's data, survived the save and reopen.
		assertEquals(before, dump(mf.curDB));
		assertEquals(15, completed().split(" ").length);
		assertEquals(15, enabled().split(" ").length);
	}

	private String dump(PeasDB db) throws Exception {
		// nanoTime keeps the two dumps of one test in separate files.
		File f = new File(dir, "dump" + System.nanoTime());
		db.printAllItems(f.getPath());
		return read(f.getPath());
	}

	@Test
	void aBaseProcessorTemplateNeedsCompleteStepsAndIsNeverOverwrittenInPlace() throws Exception {
		// Step 1 is missing from half.pdb, so the template save is refused and no file is written.
		mf = Gui.start(design("half.pdb", new int[] { 2, 3, 4, 7 }, TEMPLATE_BASE));
		markAsTemplate();
		Gui.answer(new File(dir, "t"));
		Gui.menu(mf, "Save Design As ...");
		assertTrue(Gui.said("Save this design as the Base Processor Template."), Gui.messages.toString());
		assertTrue(Gui.said("There are some incomplete steps."), Gui.messages.toString());
		assertFalse(new File(dir, "t.pdb").exists());

		// full.pdb has steps 1 to 4 and 7 complete; markAsTemplate completes step 0.
		restart(design("full.pdb", new int[] { 1, 2, 3, 4, 7 }, TEMPLATE_BASE), false);
		markAsTemplate();
		String t = new File(dir, "t.pdb").getPath();
		Gui.answer(new File(t));
		Gui.menu(mf, "Save Design As ...");
		assertTrue(read(t).contains("FileType{BaseProcessor}"), read(t));

		// Save of a template goes to Save As, which refuses the template's own name
		Gui.messages.clear();
		// Answers in order: OK to the template notice, the template's own file (refused), then u,
		// which is saved as an ordinary design.
		Gui.answer("OK", new File(t), new File(dir, "u"));
		Gui.menu(mf, "Save Design");
		assertTrue(Gui.said("This file is a Base Processor Template."), Gui.messages.toString());
		assertTrue(Gui.said("This file name is same as Base Processor Template."), Gui.messages.toString());
		String u = new File(dir, "u.pdb").getPath();
		assertTrue(read(u).contains("FileType{Design}"), read(u));
		assertTrue(read(t).contains("FileType{BaseProcessor}"));
		assertTrue(mf.getTitle().endsWith("--- " + u + " ---"), mf.getTitle());
	}

	@Test
	void exitClosesTheStepsAsksToSaveLogsAndEndsWithZero() throws Exception {
		mf = Gui.start(null);
		commitArchitecture();
		// Architecture is opened again so Exit must close it before asking to save.
		Gui.click(buttons()[0]);
		// the open step asks to commit, then the main window asks to save; Cancel stays
		Gui.answer("No", "Cancel");
		Gui.menu(mf, "Exit");
		assertTrue(Gui.said("Save edited data?"), Gui.messages.toString());
		assertEquals(SubFrame.CLOSED, steps()[0].getStatus());
		assertTrue(mf.isShowing());

		Gui.answer("No");
		// No to the save question lets Exit end with status 0 and log the quit line.
		Gui.Exit exit = assertThrows(Gui.Exit.class, () -> Gui.click(Gui.menuItem(mf, "Exit")));
		assertEquals(0, exit.status);
		String log = read(new File(Gui.ROOT, "work/meisterlog.txt").getPath());
		assertTrue(log.endsWith(" : \"Main menu\" quit.\n"), log);
		// the window's close box does the same
		Gui.answer("No");
		// Closing the main window takes the same path and also ends with status 0.
		exit = assertThrows(Gui.Exit.class, () -> Gui.onEdt(() ->
			mf.dispatchEvent(new WindowEvent(mf, WindowEvent.WINDOW_CLOSING))));
		assertEquals(0, exit.status);
	}

	@Test
	void aFailedWriteKeepsTheEditsAndTheExitStays() throws Exception {
		File cpu = new File(design("cpu.pdb", new int[0]));
		mf = Gui.start(cpu.getPath());
		commitArchitecture();
		// the design's file became a folder: Save can't write, so Exit stays with the edits
		cpu.delete();
		cpu.mkdir();
		Gui.answer("Yes");
		Gui.menu(mf, "Exit");
		// Save fails on the folder, so Exit stops and the window stays up with its edits pending.
		assertTrue(Gui.said("Can't overwrite " + cpu.getPath()), Gui.messages.toString());
		assertTrue(mf.isShowing());
		assertNotEquals(0, mf.rgstFlg);

		// Save As onto a folder keeps the name and the edits too
		File other = new File(dir, "other.pdb");
		// A folder under the target name makes Save As fail the same way.
		other.mkdir();
		Gui.messages.clear();
		Gui.answer(other, "Yes");
		Gui.menu(mf, "Save Design As ...");
		assertTrue(Gui.said("Can't overwrite " + other.getPath()), Gui.messages.toString());
		assertTrue(mf.getTitle().endsWith("--- " + cpu.getPath() + " ---"), mf.getTitle());
		assertNotEquals(0, mf.rgstFlg);
	}

	@Test
	void helpVersionShowsTheSystemTheDesignAndThePreferenceVersions() throws Exception {
		String d = design("cpu.pdb", new int[0]);
		mf = Gui.start(d);
		Gui.menu(mf, "Version");
		// Version opens the window held in vf, which lists the system, design and preference
		// versions.
		assertTrue(mf.vf.isShowing());
		assertEquals("This system is \"ASIP Meister\" Version 2.3.4.\n\n"
			+ "Editing Data is \"" + d + "\" Version 2.3.4.\n\n"
			+ "Preference is Version 2.3.", Gui.find(mf.vf.getContentPane(), JTextArea.class, null).getText());
		// OK hides the version window.
		Gui.click(Gui.find(mf.vf.getContentPane(), JButton.class, "OK"));
		assertFalse(mf.vf.isShowing());
	}
}
