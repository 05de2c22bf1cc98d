/*
 * Tests the Architecture step window by driving it as a user would and reading the design database
 * afterwards. Each test calls open, which starts the main window through Gui.start, either on the
 * default design or on a design file written into the JUnit temp directory, and opens step 0 with
 * Gui.openStep. A form field is found by the text of its row label, and the n-th text field of
 * that row is picked by index. Edits and dispatched events go through Gui.onEdt, and Gui.settle
 * comes after any action whose dialog or message a later check depends on. tearDown closes the
 * main window after every test.
 */
package peas3;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Architecture step (ArchFrame), worked through its own window behind the licence. */
class ArchFrameTest {

	/**
	 * Path prefix of the pipeline stage entries in the database. Adding a stage number and
	 * "{select" reads one comma-joined stage entry, for example "FE,1,fetch" for stage 1 after the
	 * edits below, and adding "midTitle" reads the heading "stage".
	 */
	private static final String STAGES = "AbsLevelArch{CPUtype{Pipeline{StageDef{stage{";
	/** The default design with one instruction, ADD, whose micro-operations fill stages 1 to 3. */
	private static final String WITH_ADD = PeasDB.DEFAULT_DESIGN_STR
		.replace("  Instruction{}\n}\nCdefinitionDecl", "  Instruction{ADD{Id{0}Valid{true}}}\n}\nCdefinitionDecl")
		.replace("  Instruction{}\n  Exception{}", "  Instruction{ADD{id{0}variable{v}1{ex}2{mem}3{wb}}}\n  Exception{}");

	/**
	 * Set by open; tearDown closes it, and the helpers btn and db reach the main window through
	 * it.
	 */
	private MainFrame mf;

	/**
	 * JUnit gives each test a fresh directory; every design file written by design and the file
	 * saved by Save Design As go there.
	 */
	@TempDir
	Path dir;

	@AfterEach
	void tearDown() throws Exception {
		Gui.close(mf);
	}

	// ---------------------------------------------------------------- jobs

	@Test
	void formShowsEveryItemAndSearchReplaceActOnTheClickedField() throws Exception {
		// With no design file the form shows the default design, whose project name is "sample"
		// and whose five stage rows are labelled 1 to 5.
		ArchFrame af = open(null);
		for (String l : new String[] { "Processor Design", "Use Compiler", "Project Name", "FHM Workname",
				"Max inst. bit width", "Max data bit width", "Priority", "Design Goal", "Area", "Delay", "Power",
				"CPU Type", "Pipeline", "# of Stage", "# of Common Stage", "stage" }) {
			// The label text is the assertion message, so a failure names the missing label.
			assertNotNull(Gui.find(af, JLabel.class, l), l);
		}
		for (String r : new String[] { "New Design", "Base Processor Design", "New Design with Base Processor",
				"Yes", "No", "Area", "Performance", "Power", "Pipeline" }) {
			assertNotNull(Gui.find(af, JRadioButton.class, r), r);
		}
		String[] names = { "IF", "ID", "EX", "MEM", "WB" };
		// Field 0 of a stage row holds the stage name and field 1 its attribute text, so the
		// second field of row 2 reads "decode & register_read".
		for (int i = 0; i < 5; i++) assertEquals(names[i], field(af, "" + (i + 1)).getText());
		assertEquals("decode & register_read", field(af, "2", 1).getText());

		menu(af, "Search");
		// The Search window opened from the menu is read from the frame's field named "asf".
		SearchFrame sf = (SearchFrame) Gui.get(af, "asf");
		assertTrue(sf.isShowing());
		// The search goes through the fields in form order: the first hit is in Project Name, Next
		// moves on to FHM Workname, and a further Next reports "Not found!!".
		JTextField project = field(af, "Project Name"), work = field(af, "FHM Workname");
		Gui.onEdt(() -> Gui.find(sf.getContentPane(), JTextField.class, null).setText("sample"));
		Gui.click(Gui.find(sf.getContentPane(), JButton.class, "Search"));
		assertEquals("sample", project.getSelectedText());
		Gui.click(Gui.find(sf.getContentPane(), JButton.class, "Next"));
		assertEquals("sample", work.getSelectedText());
		Gui.click(Gui.find(sf.getContentPane(), JButton.class, "Next"));
		Gui.settle();
		assertTrue(Gui.said("Not found!!"));
		// After a mouse press on Project Name, Next finds "sample" there again, so the search
		// restarts from the pressed field.
		press(project);
		Gui.click(Gui.find(sf.getContentPane(), JButton.class, "Next"));
		assertEquals("sample", project.getSelectedText());
		Gui.click(Gui.find(sf.getContentPane(), JButton.class, "Close"));

		menu(af, "Replace");
		ReplaceFrame rf = (ReplaceFrame) Gui.get(af, "arf");
		// The first text field of the Replace window takes the search text and the second takes
		// the replacement.
		List<JTextField> pats = Gui.all(rf.getContentPane(), JTextField.class);
		Gui.onEdt(() -> { pats.get(0).setText("sample"); pats.get(1).setText("cpu"); });
		Gui.click(Gui.find(rf.getContentPane(), JButton.class, "Search"));
		Gui.click(Gui.find(rf.getContentPane(), JButton.class, "Replace"));
		assertEquals("cpu", project.getText());
		// After a press on FHM Workname, Replace acts on that field and no longer on Project Name.
		press(work);
		Gui.click(Gui.find(rf.getContentPane(), JButton.class, "Replace"));
		assertEquals("cpusample", work.getText());
	}

	@Test
	void everyFieldKindEnteredCommittedAndSavedComesBackOnOpen() throws Exception {
		// an opened design may carry items of its own: a message and an entint field
		String extra = "  Note{midTitle{Note}label{Note}method{message}unit{}select{first}}\n"
			+ "  Acc{midTitle{Acc}label{Accumulator}method{entint}unit{[bit]}select{acc,16}}\n";
		// The two extra items are inserted just after the first "Complete{OFF}" line, so they
		// become items of the Architecture section. The entint item splits "acc,16" into two
		// fields.
		ArchFrame af = open(design(PeasDB.DEFAULT_DESIGN_STR.replace("  Complete{OFF}\n  ProcessorDesign",
			"  Complete{OFF}\n" + extra + "  ProcessorDesign")));
		assertEquals("first", field(af, "Note").getText());
		assertEquals("acc", field(af, "Accumulator").getText());
		assertEquals("16", field(af, "Accumulator", 1).getText());
		type(field(af, "Project Name"), "cpu1");
		type(field(af, "Max inst. bit width"), "16");
		type(field(af, "Delay"), "7");
		type(field(af, "# of Common Stage"), "1");
		type(field(af, "1"), "FE");
		type(field(af, "Note"), "second");
		type(field(af, "Accumulator"), "r0");
		type(field(af, "Accumulator", 1), "8");
		Gui.click(Gui.find(af, JRadioButton.class, "Power"));
		// Commit writes every field kind. An entint item is stored comma-joined ("r0,8"), and a
		// stage entry keeps its number and attribute around the new name ("FE,1,fetch").
		menu(af, "Commit");
		assertEquals("cpu1", db("AbsLevelArch{Projectname{select"));
		assertEquals("16", db("AbsLevelArch{MAXInstBitWidth{select"));
		assertEquals("7", db("AbsLevelArch{DesignConst{Design_Goal{Delay{select"));
		assertEquals("1", db("AbsLevelArch{CPUtype{Pipeline{CommonStageNum{select"));
		assertEquals("FE,1,fetch", db(STAGES + "1{select"));
		assertEquals("stage", db(STAGES + "midTitle"));
		assertEquals("Power", db("AbsLevelArch{Priority{select"));
		assertEquals("second", db("AbsLevelArch{Note{select"));
		assertEquals("r0,8", db("AbsLevelArch{Acc{select"));
		// This Close is given no answer, and the window ends up hidden because nothing was changed
		// after the commit.
		menu(af, "Close");
		Gui.settle();
		assertFalse(af.isShowing());

		File saved = dir.resolve("cpu1.pdb").toFile();
		// The file is given to Gui.answer before the menu item whose file dialog it answers.
		Gui.answer(saved);
		Gui.menu(mf, "Save Design As ...");
		assertTrue(saved.exists());
		Gui.menu(mf, "New Design");
		// New Design puts the database back to the default design. Open Design then reloads the
		// saved file, and the step window is opened again to show what came back.
		assertEquals("sample", db("AbsLevelArch{Projectname{select"));
		assertEquals("stage", db(STAGES + "midTitle"));
		Gui.answer(saved);
		Gui.menu(mf, "Open Design");
		af = (ArchFrame) Gui.openStep(mf, 0);
		assertEquals("cpu1", field(af, "Project Name").getText());
		assertEquals("16", field(af, "Max inst. bit width").getText());
		assertEquals("7", field(af, "Delay").getText());
		assertEquals("FE", field(af, "1").getText());
		assertEquals("second", field(af, "Note").getText());
		assertEquals("8", field(af, "Accumulator", 1).getText());
		assertTrue(Gui.find(af, JRadioButton.class, "Power").isSelected());
	}

	@Test
	void stageCountApplyAttributeDialogAndUpDown() throws Exception {
		ArchFrame af = open(null);
		JTextField num = field(af, "# of Stage");
		JButton apply = button(af, "# of Stage", "Apply");
		// Down on IF swaps it with ID, and the stage count is locked until a commit
		Gui.click(button(af, "1", "Down"));
		assertEquals("ID", field(af, "1").getText());
		assertEquals("IF", field(af, "2").getText());
		assertEquals("fetch", field(af, "2", 1).getText());
		assertFalse(num.isEnabled());
		Gui.click(button(af, "3", "Up"));
		assertEquals("EX", field(af, "2").getText());
		menu(af, "Commit");
		// Commit writes the rows in their new order, each with its own attribute text.
		assertEquals("ID,1,decode & register_read", db(STAGES + "1{select"));
		assertEquals("EX,1,exec", db(STAGES + "2{select"));
		assertEquals("IF,1,fetch", db(STAGES + "3{select"));
		assertTrue(num.isEnabled());

		// With the answers "memory_read" and OK, the attribute dialog adds memory_read to the
		// stage's "fetch". With "fetch", "memory_read" and OK it shows "Please choose stage
		// attributes." and the attribute text stays as it was.
		Gui.answer("memory_read", "OK");
		Gui.click(button(af, "3", "attribute"));
		Gui.settle();
		assertEquals("fetch & memory_read", field(af, "3", 1).getText());
		Gui.answer("fetch", "memory_read", "OK");
		Gui.click(button(af, "3", "attribute"));
		Gui.settle();
		assertTrue(Gui.said("Please choose stage attributes."));
		assertEquals("fetch & memory_read", field(af, "3", 1).getText());

		// A new count enables Apply. Applying adds rows up to 7, the last named "TMP" with an
		// empty attribute, and disables Apply again.
		type(num, "7");
		assertTrue(apply.isEnabled());
		Gui.click(apply);
		assertFalse(apply.isEnabled());
		assertEquals("TMP", field(af, "7").getText());
		assertEquals("", field(af, "7", 1).getText());
		// A count that is not an integer is refused with a message, and row 7 stays.
		type(num, "x");
		Gui.click(apply);
		Gui.settle();
		assertTrue(Gui.said("Please input an integer for Num. of Stages"));
		assertNotNull(Gui.find(af, JLabel.class, "7"));
		// Enter acts as Apply
		type(num, "4");
		Gui.onEdt(() -> num.dispatchEvent(new KeyEvent(num, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
			KeyEvent.VK_ENTER, '\n')));
		// After Enter with a count of 4 there is no row labelled 5, just as after Apply.
		assertNull(Gui.find(af, JLabel.class, "5"));
		assertFalse(apply.isEnabled());
		type(num, "2");
		Gui.click(apply);
		assertNull(Gui.find(af, JLabel.class, "3"));
		menu(af, "Commit");
		// The stage count 2 is stored and no stage 3 entry remains. Stage 2 still holds EX from
		// the earlier reorder.
		assertEquals("2", db("AbsLevelArch{CPUtype{Pipeline{StageNum{select"));
		assertNull(db(STAGES + "3{select"));
		assertEquals("EX,1,exec", db(STAGES + "2{select"));
	}

	@Test
	void designTypeAndCompilerRadios() throws Exception {
		// every later step is complete, so only this one keeps the template from being saved
		String d = PeasDB.DEFAULT_DESIGN_STR.replace("Complete{OFF}", "Complete{ON}")
			.replaceFirst("Complete\\{ON\\}", "Complete{OFF}");
		String file = design(d);
		ArchFrame af = open(file);
		// The sixth step button is disabled here and becomes enabled below once UseCompiler is Yes
		// and this step is complete.
		assertFalse(btn(5).isEnabled());
		// Answering Yes to the question from "New Design with Base Processor" sets the frame's
		// fileType field to "BaseProcessor".
		Gui.click(Gui.find(af, JRadioButton.class, "Base Processor Design"));
		Gui.answer("Yes");
		Gui.click(Gui.find(af, JRadioButton.class, "New Design with Base Processor"));
		Gui.settle();
		assertEquals("BaseProcessor", Gui.get(af, "fileType"));
		// the compiler warning; Cancel keeps No
		Gui.answer("Cancel");
		Gui.click(Gui.find(af, JRadioButton.class, "Yes"));
		Gui.settle();
		assertTrue(Gui.find(af, JRadioButton.class, "No").isSelected());
		menu(af, "Commit");
		assertEquals("New Design with Base Processor", db("AbsLevelArch{ProcessorDesign{select"));
		// The sixth entry of the main window's step frames now reports itself as the compiler
		// step.
		assertTrue(((SubFrame[]) Gui.get(mf, "menu"))[5].isCompilerStep());
		// This step is still OFF, so the design cannot be saved as a template. Both messages are
		// shown.
		Gui.menu(mf, "Save Design");
		assertTrue(Gui.said("Save this design as the Base Processor Template."));
		assertTrue(Gui.said("There are some incomplete steps.\nCan't save as Base Processor Template."));

		// OK accepts the compiler warning, so Yes stays selected this time.
		Gui.answer("OK");
		Gui.click(Gui.find(af, JRadioButton.class, "Yes"));
		Gui.settle();
		complete(af, true);
		assertEquals("Yes", db("AbsLevelArch{UseCompiler{select"));
		assertTrue(btn(5).isEnabled());
		// now the template is saved, and then refused as a file to overwrite
		Gui.messages.clear();
		Gui.menu(mf, "Save Design");
		assertFalse(Gui.said("incomplete steps"), Gui.messages.toString());
		assertTrue(new String(Files.readAllBytes(new File(file).toPath()), "UTF-8").contains("FileType{BaseProcessor}"));
		Gui.menu(mf, "Save Design");
		assertTrue(Gui.said("This file is a Base Processor Template."));
		// back to New Design asks; Cancel keeps the design
		Gui.click(af.cmp);
		Gui.answer("Cancel");
		Gui.click(Gui.find(af, JRadioButton.class, "New Design"));
		Gui.settle();
		assertTrue(Gui.find(af, JRadioButton.class, "New Design with Base Processor").isSelected());
	}

	@Test
	void commitWritesTheFormAndCloseAsksToCommit() throws Exception {
		ArchFrame af = open(null);
		type(field(af, "Project Name"), "p1");
		// Cancel on the commit question keeps the window open, and No closes it without writing,
		// so the database still has "sample".
		Gui.answer("Cancel");
		menu(af, "Close");
		Gui.settle();
		assertTrue(Gui.said("Commit edited data?"));
		assertTrue(af.isShowing());
		Gui.answer("No");
		menu(af, "Close");
		Gui.settle();
		assertFalse(af.isShowing());
		assertEquals("sample", db("AbsLevelArch{Projectname{select"));

		// Step button 0 reopens the window, and it shows the database value, not the uncommitted
		// "p1".
		Gui.click(btn(0));
		Gui.settle();
		assertEquals("sample", field(af, "Project Name").getText());
		type(field(af, "Project Name"), "p2");
		// Yes commits "p2" and then closes, leaving the frame with the CLOSED status.
		Gui.answer("Yes");
		menu(af, "Close");
		Gui.settle();
		assertEquals("p2", db("AbsLevelArch{Projectname{select"));
		assertEquals(SubFrame.CLOSED, af.getStatus());
	}

	@Test
	void completeChecksThenCompletesAndEnablesTheNextSteps() throws Exception {
		ArchFrame af = open(null);
		// A width of 300 is over the 256 limit, so Complete is refused.
		type(field(af, "Max inst. bit width"), "300");
		complete(af, false);
		assertTrue(Gui.said("must be equal or less than 256"));
		type(field(af, "Max inst. bit width"), "64");
		// A successful Complete writes ON and the field value, and disables the fields and the
		// Up/Down buttons. It colours step button 0 blue and enables buttons 1 and 3, while 4
		// stays disabled.
		complete(af, true);
		assertEquals("ON", db("AbsLevelArch{Complete"));
		assertEquals("64", db("AbsLevelArch{MAXInstBitWidth{select"));
		assertFalse(field(af, "Project Name").isEnabled());
		assertFalse(button(af, "2", "Up").isEnabled());
		assertEquals(java.awt.Color.blue, btn(0).getForeground());
		assertTrue(btn(1).isEnabled());
		assertTrue(btn(3).isEnabled());
		assertFalse(btn(4).isEnabled());
		// the hidden micro-operation step wrote MOD for the stage counts
		assertEquals("", db("MOD{Common{COMMON{2"));

		// unticking warns that later steps become incomplete
		Gui.click(af.cmp);
		Gui.settle();
		// Unticking shows the warning, writes OFF, makes the form editable and disables the later
		// step button again.
		assertTrue(Gui.said("inconsistencies against the following design steps"));
		assertEquals("OFF", db("AbsLevelArch{Complete"));
		assertTrue(field(af, "Project Name").isEnabled());
		assertFalse(btn(1).isEnabled());
	}

	@Test
	void stageChangesMoveTheMicroOperationTexts() throws Exception {
		// ADD's micro-operation texts ex, mem and wb sit in its entries 1 to 3. These entries
		// count only the stages after the two common stages of the default design, so pipeline
		// stage 6 becomes ADD entry 4.
		ArchFrame af = open(design(WITH_ADD));
		// more stages: an empty one is added
		type(field(af, "# of Stage"), "6");
		Gui.click(button(af, "# of Stage", "Apply"));
		// The new stage 6 needs an attribute before Complete will accept it.
		Gui.answer("exec", "OK");
		Gui.click(button(af, "6", "attribute"));
		complete(af, true);
		assertEquals("ex", db("MOD{Instruction{ADD{1"));
		assertEquals("wb", db("MOD{Instruction{ADD{3"));
		assertEquals("", db("MOD{Instruction{ADD{4"));

		// fewer stages: Merge keeps the texts in the last stage left
		Gui.click(af.cmp);
		Gui.settle();
		type(field(af, "# of Stage"), "4");
		Gui.click(button(af, "# of Stage", "Apply"));
		// "Select" answers the Merge/Discard dialog with its combo left at Merge. With 4 stages
		// ADD keeps entries 1 and 2, and the texts of the removed stage are joined into entry 2.
		Gui.answer("Select");
		complete(af, true);
		assertEquals("mem\nwb\n", db("MOD{Instruction{ADD{2"));
		assertNull(db("MOD{Instruction{ADD{3"));

		// a new order moves each instruction's texts with its stages
		Gui.click(af.cmp);
		Gui.settle();
		// Down on pipeline row 3 swaps it with row 4, which are ADD entries 1 and 2, so their
		// texts trade places.
		Gui.click(button(af, "3", "Down"));
		complete(af, true);
		assertEquals("mem\nwb\n", db("MOD{Instruction{ADD{1"));
		assertEquals("ex", db("MOD{Instruction{ADD{2"));
	}

	// ---------------------------------------------------------------- rules

	@Test
	void completeRefusesBadValuesWithTheirMessages() throws Exception {
		ArchFrame af = open(null);
		// Each row gives a field label, a bad value and the message Complete must show.
		String[][] bad = {
			{ "Project Name", "", "Please input an Entry for Project Name." },
			{ "Max data bit width", "a", "Please input an integer for Max data bit width." },
			{ "Max inst. bit width", "0", "Max inst. bit width in Architecture Design must be more than 0." },
			{ "Max data bit width", "0", "Max data bit width in Architecture Design must be more than 0." },
			{ "FHM Workname", "w.1", ". is illegal at FHM Workname." },
			{ "FHM Workname", "w(1", "( is illegal at FHM Workname." },
			{ "1", "I F", "Please check the setting of pipeline stage 1." },
		};
		for (String[] b : bad) {
			JTextField f = field(af, b[0]);
			String old = f.getText();
			type(f, b[1]);
			complete(af, false);
			assertTrue(Gui.said(b[2]), b[2] + " in " + Gui.messages);
			assertFalse(af.cmp.isSelected());
			// The old value is typed back, so each later check meets only its own bad value.
			type(f, old);
		}
		// a typed stage count must be applied first; a new row needs an attribute
		type(field(af, "# of Stage"), "6");
		complete(af, false);
		assertTrue(Gui.said("\"Num. of Stages\" value have not applied."));
		Gui.click(button(af, "# of Stage", "Apply"));
		complete(af, false);
		assertTrue(Gui.said("Please check the setting of pipeline stage 6."));
		assertEquals("OFF", db("AbsLevelArch{Complete"));
	}

	@Test
	void stageCountRulesWithMicroOperations() throws Exception {
		ArchFrame af = open(design(WITH_ADD));
		// Five common stages out of five stages is refused at Commit, and the stored common count
		// stays 2.
		type(field(af, "# of Common Stage"), "5");
		menu(af, "Commit");
		Gui.settle();
		assertTrue(Gui.said("# of Common Stage must be less than # of Stage."));
		assertEquals("2", db("AbsLevelArch{CPUtype{Pipeline{CommonStageNum{select"));
		// Discard drops the texts of the stages that go; Cancel keeps everything as it was
		type(field(af, "# of Common Stage"), "3");
		// Cancel on the Merge/Discard dialog leaves both the count and ADD's texts unchanged.
		Gui.answer("Cancel");
		menu(af, "Commit");
		Gui.settle();
		assertEquals("2", db("AbsLevelArch{CPUtype{Pipeline{CommonStageNum{select"));
		assertEquals("wb", db("MOD{Instruction{ADD{3"));
		// The combo is switched to Discard before "Select" answers the dialog. With 3 common
		// stages ADD keeps entries 1 and 2, and the wb text of the dropped stage is gone.
		discardNext();
		Gui.answer("Select");
		menu(af, "Commit");
		Gui.settle();
		assertEquals("3", db("AbsLevelArch{CPUtype{Pipeline{CommonStageNum{select"));
		assertEquals("ex", db("MOD{Instruction{ADD{1"));
		assertEquals("mem", db("MOD{Instruction{ADD{2"));
		assertNull(db("MOD{Instruction{ADD{3"));
	}

	// ---------------------------------------------------------------- helpers

	private ArchFrame open(String design) throws Exception {
		// A null design starts on the default design. Step 0 is the Architecture step.
		mf = Gui.start(design);
		return (ArchFrame) Gui.openStep(mf, 0);
	}

	private String design(String text) throws Exception {
		// The nanoTime suffix gives each call its own file name, so one test can write several
		// designs into the same directory.
		Path p = dir.resolve("d" + System.nanoTime() + ".pdb");
		Files.write(p, text.getBytes("UTF-8"));
		return p.toString();
	}

	private JButton btn(int i) throws Exception {
		// Reads the main window's "btn" array. Index i is the button of step i.
		return ((JButton[]) Gui.get(mf, "btn"))[i];
	}

	private String db(String path) throws Exception {
		String[] out = new String[1];
		// setTopPosition comes before getString, so the path is always read from the top of the
		// database. The one-element array carries the value out of the lambda, and a path that is
		// not present gives null.
		Gui.onEdt(() -> { mf.curDB.setTopPosition(); out[0] = mf.curDB.getString(path); });
		return out[0];
	}

	/** The row (item panel) whose label is label. */
	private static Container row(Container c, String label) {
		// A label counts only if its parent holds a text field. This skips headings and the radio
		// captions with the same text, and the first match wins.
		for (JLabel l : Gui.all(c, JLabel.class)) {
			if (label.equals(l.getText()) && l.getParent() != null
				&& !Gui.all(l.getParent(), JTextField.class).isEmpty()) return l.getParent();
		}
		throw new AssertionError("no row " + label);
	}

	private static JTextField field(Container c, String label) {
		return field(c, label, 0);
	}

	private static JTextField field(Container c, String label, int n) {
		// Index n picks the n-th text field of the row, for example 1 for a stage's attribute or
		// the second part of an entint item.
		return Gui.all(row(c, label), JTextField.class).get(n);
	}

	private static JButton button(Container c, String label, String text) {
		return Gui.find(row(c, label), JButton.class, text);
	}

	private static void type(JTextField f, String text) throws Exception {
		// Sets the text on the EDT, without key events and without committing anything.
		Gui.onEdt(() -> f.setText(text));
	}

	/** A mouse press on a field, as a click on it gives. */
	private static void press(JTextField f) throws Exception {
		// Sends a button-1 press at (1,1) straight to the field. The search and replace windows
		// take the pressed field as their starting point.
		Gui.onEdt(() -> f.dispatchEvent(new MouseEvent(f, MouseEvent.MOUSE_PRESSED,
			System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, 1, 1, 1, false, MouseEvent.BUTTON1)));
	}

	/** Ticks the Complete box and checks the result. */
	private static void complete(ArchFrame af, boolean ok) throws Exception {
		Gui.click(af.cmp);
		Gui.settle();
		// The collected messages are the failure text, so a refused Complete shows why.
		assertEquals(ok, af.cmp.isSelected(), Gui.messages.toString());
	}

	/** Chooses an item of the frame's (AWT) menu bar as the user does. */
	private static void menu(Frame f, String text) throws Exception {
		// The frame uses an AWT MenuBar, whose items cannot be clicked like Swing buttons. Every
		// action listener of the first item whose label matches is called on the EDT with the
		// label as the command.
		MenuBar mb = f.getMenuBar();
		for (int i = 0; i < mb.getMenuCount(); i++) {
			Menu m = mb.getMenu(i);
			for (int k = 0; k < m.getItemCount(); k++) {
				MenuItem it = m.getItem(k);
				if (it.getLabel().equals(text)) {
					Gui.onEdt(() -> {
						for (ActionListener l : it.getActionListeners())
							l.actionPerformed(new ActionEvent(it, ActionEvent.ACTION_PERFORMED, text));
					});
					return;
				}
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	/** The next Merge/Discard combo that shows is set to Discard, before its dialog is answered. */
	private static void discardNext() {
		// A global listener for hierarchy events. When a showing JComboBox with exactly two items
		// appears, it selects index 1 and removes itself, so only the next such combo is changed.
		// The array lets the lambda refer to itself, and the call has to come before the action
		// that shows the dialog.
		Toolkit tk = Toolkit.getDefaultToolkit();
		AWTEventListener[] l = new AWTEventListener[1];
		l[0] = e -> {
			HierarchyEvent h = (HierarchyEvent) e;
			Component c = h.getComponent();
			if ((h.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && c instanceof JComboBox
				&& c.isShowing() && ((JComboBox<?>) c).getItemCount() == 2) {
				((JComboBox<?>) c).setSelectedIndex(1);
				tk.removeAWTEventListener(l[0]);
			}
		};
		tk.addAWTEventListener(l[0], AWTEvent.HIERARCHY_EVENT_MASK);
	}
}
