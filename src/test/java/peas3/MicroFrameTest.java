/*
 * Drives the micro-operation design step window through Swing and checks what it writes into the
 * design database and the mid file. Each test first calls open, which writes a design with four
 * instructions and two exceptions, starts the main frame and opens step 7 into the shared fields
 * mf and step, which every other helper then uses. A container listener registered on the whole
 * Toolkit fills the text fields of each dialog as it appears, from the fields queue, so a test
 * queues its answers before the click that opens the dialog. tearDown removes that listener and
 * closes mf.
 */
package peas3;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ContainerEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The micro-operation step on a design with a 5-stage pipeline (IF ID common, EX MEM WB per
 * instruction), three valid instructions and an invalid one (nop), and two exceptions (of two
 * cycles and one).
 */
class MicroFrameTest {

	/**
	 * A fresh directory per test; it holds the design d.pdb, the mid file and the designs saved by
	 * Save Design As.
	 */
	@TempDir
	File dir;

	/**
	 * Created by the first open of a test and reused by later calls, so a test can close and
	 * reopen the step on the same database.
	 */
	private MainFrame mf;

	/**
	 * The step window opened last; select, macroMenu, newMacro and macros all act on it, so after
	 * Close a test must call open again before using them.
	 */
	private MicroFrame step;

	/** Texts typed into the text fields of the next dialogs, in order; CANCEL cancels one. */
	private final LinkedList<String> fields = new LinkedList<String>();

	/**
	 * The filler compares by reference, so only this constant cancels; a text with the same
	 * characters built at run time would be typed into the field instead.
	 */
	private static final String CANCEL = "<cancel>";

	/**
	 * Sees every component added to any container, but acts only on an added JTextField while
	 * texts are queued, taking one queued entry per field. For newMacro the spec is queued first
	 * and the stage count second, so the dialog's first field gets the spec and its next field
	 * gets the count.
	 */
	private final AWTEventListener filler = e -> {
		ContainerEvent ce = (ContainerEvent) e;
		if (ce.getID() != ContainerEvent.COMPONENT_ADDED || !(ce.getChild() instanceof JTextField)
			|| fields.isEmpty()) return;
		String t = fields.removeFirst();
		// A cancel entry leaves the field as it is and answers the dialog with Cancel, which ends
		// a dialog that keeps coming back after each error.
		if (t == CANCEL) Gui.answer("Cancel"); else ((JTextField) ce.getChild()).setText(t);
	};

	@AfterEach
	void tearDown() throws Exception {
		// The listener is registered on the Toolkit and not on the frame, so without this it would
		// outlive the test and take texts queued by the next one.
		Toolkit.getDefaultToolkit().removeAWTEventListener(filler);
		Gui.close(mf);
	}

	/**
	 * Builds the design from the default design text: both earlier steps are marked complete, the
	 * instructions add, sub, nop (Valid false) and ld are given ids 1, 2, 4, 3, and two exceptions
	 * are added, ext_int with two cycles and irq with one. Each replace acts only if its pattern
	 * occurs exactly as written; otherwise the text passes through unchanged without an error.
	 */
	private String design() throws Exception {
		String text = PeasDB.DEFAULT_DESIGN_STR
			.replace("AbsLevelArch{\n  Complete{OFF}", "AbsLevelArch{\n  Complete{ON}")
			.replace("InstructionDecl{\n  Complete{OFF}", "InstructionDecl{\n  Complete{ON}")
			.replace("  Instruction{}\n}\nCdef", "  Instruction{"
				+ "add{Valid{true}Type{R}Id{1}Name{add}Format{add rd, rs, rt}}"
				+ "sub{Valid{true}Type{R}Id{2}Name{sub}Format{sub rd, rs, rt}}"
				+ "nop{Valid{false}Type{R}Id{4}Name{nop}Format{nop}}"
				+ "ld{Valid{true}Type{R}Id{3}Name{ld}Format{ld rd, rs}}}\n}\nCdef")
			.replace("  ExceptionBehavior{}", "  ExceptionBehavior{ext_int{valid{true}cycle{2}}irq{valid{true}cycle{1}}}");
		File f = new File(dir, "d.pdb");
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f.getPath();
	}

	private MicroFrame open() throws Exception {
		if (mf == null) {
			// The listener is added only together with the first frame, so a second open does not
			// register it twice and fill one field from two entries.
			mf = Gui.start(design());
			Toolkit.getDefaultToolkit().addAWTEventListener(filler, AWTEvent.CONTAINER_EVENT_MASK);
		}
		step = (MicroFrame) Gui.openStep(mf, 7);
		return step;
	}

	/** Shows the tab and picks the item in its list; returns VARIABLE, then the stage areas. */
	private UndoTextArea[] areas(MicroFrame f, final int tab, final String item) throws Exception {
		final JTabbedPane ttab = Gui.find(f.getContentPane(), JTabbedPane.class, null);
		final List<UndoTextArea> out = new ArrayList<UndoTextArea>();
		if (item == null) {
			Gui.onEdt(() -> ttab.setSelectedIndex(tab));
			return null;
		}
		final List<String> shown = new ArrayList<String>();
		Gui.onEdt(() -> {
			ttab.setSelectedIndex(tab);
			Component page = ttab.getComponentAt(tab);
			JList<?> list = Gui.all((Container) page, JList.class).get(0);
			list.setSelectedValue(item, true);
			for (Component c : Gui.all((Container) page, Component.class)) {
				if (c.getClass().getName().endsWith("BhvrItem") && c.isVisible()) {
					shown.add(c.getName());
					out.addAll(Gui.all((Container) c, UndoTextArea.class));
				}
			}
		});
		// Each card is named after its item, so exactly one visible card with the picked name
		// shows that the list switched the card.
		assertEquals("[" + item + "]", shown.toString(), "the one card shown");
		// The VARIABLE area comes last in component order, so it is moved to the front: for add,
		// [EX, MEM, WB, VARIABLE] becomes [VARIABLE, EX, MEM, WB].
		out.add(0, out.remove(out.size() - 1));
		return out.toArray(new UndoTextArea[0]);
	}

	/** Clicks into the area and selects from start to end (-1: the end of the text). */
	private void select(final UndoTextArea ta, int start, int end) throws Exception {
		// Tries up to 40 times, 50 ms apart (about 2 s), to bring the window forward and focus the
		// area; the assertion that follows makes a test fail here rather than edit or select in
		// some other component.
		for (int i = 0; i < 40 && !ta.isFocusOwner(); i++) {
			Gui.onEdt(() -> { step.toFront(); ta.requestFocus(); });
			Thread.sleep(50);
		}
		assertTrue(ta.isFocusOwner());
		// A negative bound stands for the text's length n: on "abc", select(ta, 0, -1) selects 0
		// to 3 and select(ta, -1, -1) puts the caret at 3.
		int n = ta.getText().length();
		Gui.onEdt(() -> ta.select(start < 0 ? n : start, end < 0 ? n : end));
	}

	/** Types the text at the end of the area, as the keyboard does. */
	private void type(final UndoTextArea ta, final String text) throws Exception {
		// Inserting through replaceSelection at the caret makes each call one edit, which the Undo
		// and Redo counts in the tests rely on.
		select(ta, -1, -1);
		Gui.onEdt(() -> ta.replaceSelection(text));
	}

	/** Types the text over all of the area's text. */
	private void retype(final UndoTextArea ta, final String text) throws Exception {
		// On an empty area the selection is 0 to 0, so this simply inserts the text.
		select(ta, 0, -1);
		Gui.onEdt(() -> ta.replaceSelection(text));
	}

	/** An item of the Macro menu (its Copy, not Edit's). */
	private void macroMenu(String item) throws Exception {
		// Looks only in the menu titled Macro, because the Edit menu has an item with the same
		// text Copy; if no such menu exists, nothing is clicked.
		JMenuBar bar = step.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			if (bar.getMenu(i).getText().equals("Macro")) Gui.click(Gui.find(bar.getMenu(i), JMenuItem.class, item));
		}
		Gui.settle();
	}

	private void button(Container frame, String text) throws Exception {
		Gui.click(Gui.find(frame, JButton.class, text));
		Gui.settle();
	}

	/** New Macro on the Macro tab, the name and the number of stages typed in its dialog. */
	private void newMacro(String spec, String stages) throws Exception {
		// Selects the Macro tab (index 3) first, then queues the spec and the stage count before
		// the click, since the listener fills the fields as the dialog builds them.
		areas(step, 3, null);
		fields.add(spec);
		fields.add(stages);
		button(step.getContentPane(), "New Macro");
	}

	@SuppressWarnings("unchecked")
	private List<String> macros() throws Exception {
		JList<String> list = Gui.all((Container) Gui.find(step.getContentPane(), JTabbedPane.class, null)
			.getComponentAt(3), JList.class).get(0);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getModel().getSize(); i++) out.add(list.getModel().getElementAt(i));
		return out;
	}

	/**
	 * Reads from the main frame's database by a brace path, e.g. "MOD{Instruction{add{1" for add's
	 * first instruction stage.
	 */
	private String db(String path) {
		return Gui.db(mf, path);
	}

	@Test
	void stageCodeOfEveryItemIsTypedUndoneAndRedonePerAreaAndCommitted() throws Exception {
		open();
		UndoTextArea[] common = areas(step, 0, "COMMON");
		// COMMON shows VARIABLE and the two common stages IF and ID.
		assertEquals(3, common.length, "VARIABLE IF ID");
		type(common[1], "ir = imem[pc];");
		type(common[2], "op = ir[31:26];");
		UndoTextArea[] add = areas(step, 1, "add");
		assertEquals(4, add.length, "VARIABLE EX MEM WB");
		type(add[0], "wire [31:0] t;");
		type(add[1], "t = rs + rt;");
		type(add[1], "\nflag = 1;");
		type(add[3], "rd = t;");
		// cycle{2} of ext_int gives VARIABLE plus two stage areas.
		UndoTextArea[] ext = areas(step, 2, "ext_int");
		assertEquals(3, ext.length, "VARIABLE and two cycles");
		type(ext[1], "epc = pc;");
		type(ext[2], "pc = 32'h100;");

		// Undo and Redo act on the area last typed in, one edit at a time
		Gui.menu(step, "Undo");
		assertEquals("", ext[2].getText());
		assertEquals("epc = pc;", ext[1].getText());
		Gui.menu(step, "Redo");
		assertEquals("pc = 32'h100;", ext[2].getText());
		// Putting the caret back into add[1] makes Undo act on that area, not on ext_int where
		// typing happened last.
		areas(step, 1, "add");
		select(add[1], -1, -1);
		Gui.menu(step, "Undo");
		assertEquals("t = rs + rt;", add[1].getText());
		Gui.menu(step, "Undo");
		Gui.menu(step, "Undo");
		assertEquals("", add[1].getText());
		assertEquals("rd = t;", add[3].getText());
		Gui.menu(step, "Redo");
		Gui.menu(step, "Redo");
		assertEquals("t = rs + rt;\nflag = 1;", add[1].getText());

		Gui.menu(step, "Commit");
		assertEquals("ir = imem[pc];", db("MOD{Common{COMMON{1"));
		assertEquals("op = ir[31:26];", db("MOD{Common{COMMON{2"));
		assertEquals("1", db("MOD{Instruction{add{id"));
		assertEquals("wire [31:0] t;", db("MOD{Instruction{add{variable"));
		assertEquals("t = rs + rt;\nflag = 1;", db("MOD{Instruction{add{1"));
		assertEquals("", db("MOD{Instruction{add{2"));
		assertEquals("rd = t;", db("MOD{Instruction{add{3"));
		assertEquals("epc = pc;", db("MOD{Exception{ext_int{1"));
		assertEquals("pc = 32'h100;", db("MOD{Exception{ext_int{2"));
		// sub, never typed into, still gets an id, a variable and three stage keys on commit.
		assertEquals("[id, variable, 1, 2, 3]", Arrays.toString(mf.curDB.getStringArray("MOD{Instruction{sub")));
	}

	@Test
	void cutCopyPasteAndCopyPasteDescriptionBetweenInstructions() throws Exception {
		open();
		UndoTextArea[] add = areas(step, 1, "add");
		type(add[0], "reg t;");
		type(add[1], "t = rs + rt;");
		type(add[3], "rd = t;");
		// Selects "t = " (0 to 4), leaving "rs + rt;" after Cut.
		select(add[1], 0, 4);
		Gui.menu(step, "Cut");
		assertEquals("rs + rt;", add[1].getText());
		Gui.menu(step, "Paste");
		assertEquals("t = rs + rt;", add[1].getText());
		// Characters 4 to 6 of "t = rs + rt;" are "rs".
		select(add[1], 4, 6);
		Gui.menu(step, "Copy");
		select(add[2], 0, 0);
		Gui.menu(step, "Paste");
		assertEquals("rs", add[2].getText());

		Gui.menu(step, "CopyDescription");
		UndoTextArea[] sub = areas(step, 1, "sub");
		type(sub[1], "x = 1;");
		Gui.menu(step, "PasteDescription");
		assertEquals("reg t;", sub[0].getText());
		assertEquals("x = 1;\nt = rs + rt;", sub[1].getText(), "pasted below what is there");
		assertEquals("rs", sub[2].getText());
		assertEquals("rd = t;", sub[3].getText());
		// another instruction takes the same copy
		UndoTextArea[] ld = areas(step, 1, "ld");
		Gui.menu(step, "PasteDescription");
		assertEquals("t = rs + rt;", ld[1].getText());
	}

	/**
	 * Texts are placed in COMMON, sub, ext_int and add so that search and Replace All must cross
	 * tabs and items.
	 */
	@Test
	void searchFindsTheTextInAnyItemAndReplaceAllChangesEveryItem() throws Exception {
		open();
		type(areas(step, 0, "COMMON")[1], "acc = acc + 1;");
		type(areas(step, 1, "sub")[2], "mem[acc] = rs;");
		type(areas(step, 2, "ext_int")[0], "reg [31:0] acc;");
		UndoTextArea[] add = areas(step, 1, "add");
		type(add[1], "rd = rs;");

		Gui.menu(step, "Search");
		SearchFrame search = (SearchFrame) Gui.get(step, "msf");
		assertTrue(search.isShowing());
		Gui.onEdt(() -> Gui.find(search.getContentPane(), JTextField.class, null).setText("mem["));
		button(search.getContentPane(), "Search");
		UndoTextArea sub2 = areas(step, 1, "sub")[2];
		// The search switched to the sub item on the Instruction tab and selected the hit there.
		assertEquals("mem[", sub2.getSelectedText());
		assertEquals(1, Gui.find(step.getContentPane(), JTabbedPane.class, null).getSelectedIndex());
		button(search.getContentPane(), "Close");
		assertFalse(search.isShowing());

		Gui.menu(step, "Replace");
		ReplaceFrame rep = (ReplaceFrame) Gui.get(step, "mrf");
		List<JTextField> pt = Gui.all(rep.getContentPane(), JTextField.class);
		Gui.onEdt(() -> { pt.get(0).setText("rs"); pt.get(1).setText("src"); });
		button(rep.getContentPane(), "Search");
		button(rep.getContentPane(), "Replace");
		assertEquals("rd = src;", add[1].getText(), "the first hit from the top");
		button(rep.getContentPane(), "Next");
		button(rep.getContentPane(), "Replace");
		assertEquals("mem[acc] = src;", sub2.getText(), "the next hit");
		// The braces of "a{0}" go into the texts literally; 4 hits are expected: two in COMMON,
		// one in sub's stage and one in ext_int's VARIABLE.
		Gui.onEdt(() -> { pt.get(0).setText("acc"); pt.get(1).setText("a{0}"); });
		// The answer is queued before the click because Replace All asks for confirmation first.
		Gui.answer("OK");
		button(rep.getContentPane(), "Replace All");
		assertTrue(Gui.said("Replace all patterns?"));
		assertTrue(Gui.said("Replaced 4 patterns."), Gui.messages.toString());
		assertEquals("a{0} = a{0} + 1;", areas(step, 0, "COMMON")[1].getText());
		assertEquals("mem[a{0}] = src;", sub2.getText());
		assertEquals("reg [31:0] a{0};", areas(step, 2, "ext_int")[0].getText());
		assertEquals("rd = src;", add[1].getText());
		button(rep.getContentPane(), "Close");
	}

	@Test
	void newMacroCopyRenameAndDelete() throws Exception {
		open();
		// Spaces in the spec are dropped from the stored name, so the list shows MOVE(dst,src); 2
		// stages give three areas with VARIABLE.
		newMacro("MOVE ( dst , src )", "2");
		assertEquals("[MOVE(dst,src)]", macros().toString());
		UndoTextArea[] m = areas(step, 3, "MOVE(dst,src)");
		assertEquals(3, m.length, "VARIABLE, STAGE 1, STAGE 2");
		type(m[0], "reg t;");
		type(m[1], "t = src;");
		type(m[2], "dst = t;");

		// The name for the copy is queued before the menu click; the copy carries all three texts
		// and goes to the end of the list.
		fields.add("COPY(a,b)");
		macroMenu("Copy");
		assertEquals("[MOVE(dst,src), COPY(a,b)]", macros().toString(), Gui.messages.toString());
		UndoTextArea[] c = areas(step, 3, "COPY(a,b)");
		assertEquals("t = src;", c[1].getText());
		assertEquals("dst = t;", c[2].getText());
		assertEquals("reg t;", c[0].getText());

		// Rename keeps the position and the texts, and stores "SWAP(p, q)" without the space.
		fields.add("SWAP(p, q)");
		macroMenu("Rename");
		assertEquals("[MOVE(dst,src), SWAP(p,q)]", macros().toString());
		assertEquals("t = src;", areas(step, 3, "SWAP(p,q)")[1].getText());

		areas(step, 3, "MOVE(dst,src)");
		macroMenu("Delete");
		assertEquals("[SWAP(p,q)]", macros().toString());

		Gui.menu(step, "Commit");
		assertEquals("[SWAP(p,q)]", Arrays.toString(mf.curDB.getStringArray("MOD{Macro")));
		// Each committed macro holds variable, one key per stage and a BaseProcessor flag,
		// committed here as false.
		assertEquals("[variable, 1, 2, BaseProcessor]",
			Arrays.toString(mf.curDB.getStringArray("MOD{Macro{SWAP(p,q)")));
		assertEquals("dst = t;", db("MOD{Macro{SWAP(p,q){2"));
		assertEquals("false", db("MOD{Macro{SWAP(p,q){BaseProcessor"));
	}

	@Test
	void insertModeAndMarkMoveSetTheOrderOfTheMacros() throws Exception {
		open();
		newMacro("A()", "1");
		newMacro("B()", "1");
		// Insert mode puts the new macro above the selected one; it needs a selection
		macroMenu("Insert");
		areas(step, 3, "B()");
		newMacro("C()", "1");
		assertEquals("[A(), C(), B()]", macros().toString());
		newMacro("D(x)", "3");
		assertEquals("[A(), D(x), C(), B()]", macros().toString(), "above the new C, which is selected");
		type(areas(step, 3, "D(x)")[1], "x = 0;");
		macroMenu("Insert");
		newMacro("E()", "1");
		assertEquals("[A(), D(x), C(), B(), E()]", macros().toString(), "at the end again");

		// marked macros move above the selected one in the order they were marked
		areas(step, 3, "C()");
		macroMenu("Mark");
		areas(step, 3, "B()");
		macroMenu("Mark");
		areas(step, 3, "A()");
		macroMenu("Move");
		assertEquals("[C(), B(), A(), D(x), E()]", macros().toString());
		// Mark Clear forgets the marks, so Move then does nothing
		areas(step, 3, "E()");
		macroMenu("Mark");
		macroMenu("Mark Clear");
		areas(step, 3, "C()");
		macroMenu("Move");
		assertEquals("[C(), B(), A(), D(x), E()]", macros().toString());

		Gui.menu(step, "Commit");
		assertEquals("[C(), B(), A(), D(x), E()]", Arrays.toString(mf.curDB.getStringArray("MOD{Macro")));
		assertEquals("[variable, 1, 2, 3, BaseProcessor]",
			Arrays.toString(mf.curDB.getStringArray("MOD{Macro{D(x)")));
		assertEquals("x = 0;", db("MOD{Macro{D(x){1"));
	}

	/** The messages of the dialogs answered since the last clear, without the entry dialogs. */
	private List<String> said() {
		List<String> out = new ArrayList<String>();
		synchronized (Gui.messages) {
			for (String m : Gui.messages) if (!m.startsWith("Please enter a new Macro specification.")) out.add(m);
		}
		return out;
	}

	@Test
	void newMacroAndRenameCheckTheNameArgumentsAndStagesWithTheirMessages() throws Exception {
		open();
		newMacro("USED(a)", "1");
		String[][] bad = {
			{"", "1", "You must specify a macro name and a number of phases"},
			{"M(a", "1", "Macro doesn't have a ')'.\nMacro name format is NAME(ARG1, ARG2, ...)"},
			{"Ma)", "1", "Macro doesn't have a '('."},
			{"M((a)", "1", "Redefined '('."},
			{"M(a) x", "1", "Illegal character found after ')'."},
			{"(a)", "1", "No Macro Name."},
			{"1M(a)", "1", "Macro Name must start alphabetical letter."},
			{"M_1(a)", "1", "Macro Name must be used alphanumeric character."},
			{"M N(a)", "1", "Macro Name can't include space-character."},
			{"M(,a)", "1", "Can't omit argument #1."},
			{"M(a,,b)", "1", "Can't omit argument #2."},
			{"M(a,)", "1", "Can't omit argument #2."},
			{"M(a,1b)", "1", "Argument #2 is illegal.\nArgument name must start alphabetical letter."},
			{"M(a-b)", "1", "Argument #1 is illegal.\nArgument name must be used alphanumeric character."},
			{"M(a b)", "1", "Argument #1 is illegal.\nArgument name can't include space-character."},
			{"M(a,A)", "1", "Argument #2 is illegal.\nArgument is already used."},
			{"USED(b)", "1", "There is a same macro name."},
			{"add(a)", "1", "There is a same instruction name."},
			{"irq(a)", "1", "There is a same exception name."},
			{"M(a)", "x", "The number of phases must be a number."},
			{"M(a)", "0", "The number of phases must be more than 0."},
			{"M(a)", "101", "The number of phases must be equal to or less than 100."},
			{"M(a)", "07", "The number of phases must be a number."},
		};
		// All bad pairs are queued at once: after each error message the dialog comes back and
		// takes the next pair, and the final CANCEL ends it, so one click runs all the cases with
		// one message each.
		for (String[] b : bad) {
			fields.add(b[0]);
			fields.add(b[1]);
		}
		fields.add(CANCEL);
		Gui.messages.clear();
		button(step.getContentPane(), "New Macro");
		List<String> said = said();
		assertEquals(bad.length, said.size(), said.toString());
		for (int i = 0; i < bad.length; i++) assertTrue(said.get(i).startsWith(bad[i][2]), bad[i][0] + ": " + said.get(i));
		assertEquals("[USED(a)]", macros().toString(), "nothing was added");

		// Rename checks the name the same way; the macro's own name is no clash
		fields.add("sub(a)");
		fields.add(CANCEL);
		Gui.messages.clear();
		macroMenu("Rename");
		assertEquals("[There is a same instruction name.]", said().toString());
		// Renaming USED(a) to USED(x, y) is accepted because the only macro with that name is the
		// one being renamed.
		fields.add("USED(x, y)");
		macroMenu("Rename");
		assertEquals("[USED(x,y)]", macros().toString());

		// Insert mode needs a selected macro
		macroMenu("Insert");
		// Cleared on the event thread so that Insert mode has no selected macro to insert above.
		Gui.onEdt(() -> Gui.all((Container) Gui.find(step.getContentPane(), JTabbedPane.class, null)
			.getComponentAt(3), JList.class).get(0).clearSelection());
		Gui.messages.clear();
		button(step.getContentPane(), "New Macro");
		assertEquals("[Insert mode is selected.\nPlease select a Macro name from the list.]", said().toString());
	}

	@Test
	void macroExpansionShowsEachCallReplacedByTheMacrosStagesWithItsArguments() throws Exception {
		open();
		newMacro("MOVE(dst,src)", "2");
		UndoTextArea[] m = areas(step, 3, "MOVE(dst,src)");
		type(m[0], "reg [31:0] t;");
		type(m[1], "t = src;");
		type(m[2], "dst = t;\nsrc1 = src;");
		UndoTextArea[] add = areas(step, 1, "add");
		// Only the call at line start is expanded: phase 1 of MOVE with dst = rd and src = mem[rs
		// + 4] replaces it in stage 1, and phase 2 goes before "y = 2;" in stage 2; xMOVE is left
		// alone.
		type(add[1], "x = 1;\nMOVE(rd, mem[rs + 4])\nxMOVE(a,b)");
		type(add[2], "y = 2;");
		type(areas(step, 0, "COMMON")[1], "MOVE(ir, imem[pc])");
		UndoTextArea[] sub = areas(step, 1, "sub");
		type(sub[1], "/* upper */ y = x << 16;");
		type(sub[2], "// no memory access");
		type(sub[3], "z = y;\n");
		type(areas(step, 1, "ld")[1], "/* load */ wire [7:0] w; y = w;");
		type(areas(step, 2, "irq")[1], "pc = 0;");

		areas(step, 3, null);
		button(step.getContentPane(), "Macro Expansion");
		// The expansion opens as a second MicroFrame, held by the step as its child.
		MicroFrame exp = (MicroFrame) Gui.get(step, "child");
		assertNotNull(exp);
		assertTrue(exp.isShowing());
		assertEquals("Micro Op. Description with Macro Expansion", exp.getTitle());
		for (int i = 0; i < exp.getJMenuBar().getMenuCount(); i++) {
			JMenu u = exp.getJMenuBar().getMenu(i);
			// Only the File and Search menus stay visible in the expansion window; editing menus
			// are hidden.
			assertEquals(u.getText().equals("File") || u.getText().equals("Search"), u.isVisible(), u.getText());
		}
		UndoTextArea[] e = areas(exp, 1, "add");
		// a call only at line start or after white space; the next stage gets the second phase first
		assertEquals("x = 1;\nt = mem[rs + 4];\nxMOVE(a,b)", e[1].getText());
		assertEquals("rd = t;\nsrc1 = mem[rs + 4];\ny = 2;", e[2].getText());
		assertEquals("reg [31:0] t;", e[0].getText());
		assertFalse(e[1].isEditable());
		UndoTextArea[] c = areas(exp, 0, "COMMON");
		assertEquals("t = imem[pc];", c[1].getText());
		assertEquals("ir = t;\nsrc1 = imem[pc];", c[2].getText());
		// a stage led by or only of a comment comes back whole; trimming an Enter is no call of MOVE
		UndoTextArea[] s = areas(exp, 1, "sub");
		assertEquals("/* upper */ y = x << 16;|// no memory access|z = y;|",
			s[1].getText() + "|" + s[2].getText() + "|" + s[3].getText() + "|" + s[0].getText());
		// the items after the invalid nop are shown under their own names in their own tabs; a
		// declaration after a comment leads the stage, as one at its start does
		assertEquals("/* load */ wire [7:0] w;\n\ny = w;", areas(exp, 1, "ld")[1].getText());
		assertEquals("pc = 0;", areas(exp, 2, "irq")[1].getText());
		// the macro itself is shown as written
		assertEquals("t = src;", areas(exp, 3, "MOVE(dst,src)")[1].getText());
		// a second click brings the same window to the front; OK closes it
		button(step.getContentPane(), "Macro Expansion");
		assertSame(exp, Gui.get(step, "child"));
		button(exp.getContentPane(), "OK");
		assertFalse(exp.isShowing());
		assertNull(Gui.get(step, "child"));
	}

	@Test
	void expansionErrorsShowTheirMessagesAndNoWindow() throws Exception {
		open();
		newMacro("M(a,b)", "2");
		type(areas(step, 3, "M(a,b)")[1], "a = b;");
		UndoTextArea[] add = areas(step, 1, "add");
		// Each pair is the text of add's EX stage and the start of the single message expected for
		// it.
		String[][] bad = {
			{"M(x, y", "Can't find ')' for end of macro 'M'.\n at phase 1 in add in Instruction"},
			{"M(\"x, y)", "Can't find ')' for end of macro 'M'."},
			{"M(x)", "Count of arguments must be 2, for macro 'M'.\n at phase1 in add in Instruction"},
			{"M(x, y, z)", "Count of arguments must be 2, for macro 'M'."},
			{"M({x, y)", "'{' isn't closed by '}' , In using macro 'M'."},
			{"M([x, y)", "'[' isn't closed by ']' In using macro 'M'."},
			{"M(f(x, y)", "Can't find ')' for end of macro 'M'."},
			{"M(x], y)", "There isn't '[' but closed by ']' , In using macro 'M'."},
			{"M(x}, y)", "There isn't '{' but closed by '}' , In using macro 'M'."},
			{"", "There isn't enough phase, for  macro expansion 'M'.\n at phase 3 in add in Instruction"},
		};
		for (String[] b : bad) {
			retype(add[1], b[0]);
			// For the empty case, the call moves to the last stage WB, where phase 2 of M would
			// fall past the three stages, which gives the "at phase 3" message; in the other cases
			// WB is emptied.
			retype(add[3], b[0].isEmpty() ? "M(p, q)" : "");
			Gui.messages.clear();
			button(step.getContentPane(), "Macro Expansion");
			assertEquals(1, Gui.messages.size(), Gui.messages.toString());
			assertTrue(Gui.messages.get(0).startsWith(b[1]), b[1] + " in " + Gui.messages);
			assertNull(Gui.get(step, "child"), "no expansion window after " + b[0]);
		}
		// once mended, the expansion opens
		retype(add[1], "M(x, y)");
		retype(add[3], "");
		button(step.getContentPane(), "Macro Expansion");
		MicroFrame exp = (MicroFrame) Gui.get(step, "child");
		assertTrue(exp.isShowing());
		assertEquals("x = y;", areas(exp, 1, "add")[1].getText());
		button(exp.getContentPane(), "OK");
	}

	@Test
	void everyTextComesBackVerbatimAfterCommitSaveAndOpenAndCloseAndCompleteWork() throws Exception {
		open();
		// Braces, backslashes, tabs, leading and trailing spaces and a trailing newline check that
		// texts survive the brace format unchanged.
		String code = "  always @(posedge clk) begin\n\tif (a) { b, c } = {d};\n  end  \n\\\\ }{\n";
		String var = "wire {x};\n  reg y; // }\n";
		newMacro("M(a)", "1");
		UndoTextArea[] m = areas(step, 3, "M(a)");
		type(m[0], var);
		type(m[1], code);
		UndoTextArea[] add = areas(step, 1, "add");
		type(add[0], var);
		type(add[3], code);
		UndoTextArea[] c = areas(step, 0, "COMMON");
		type(c[0], var);
		type(c[2], code);
		UndoTextArea[] e = areas(step, 2, "ext_int");
		type(e[0], var);
		type(e[2], code);

		// Close asks to commit: Cancel keeps the window, Yes commits and closes
		Gui.answer("Cancel");
		Gui.menu(step, "Close");
		assertTrue(step.isShowing());
		assertTrue(Gui.said("Commit edited data?"));
		Gui.answer("Yes");
		Gui.menu(step, "Close");
		assertFalse(step.isShowing());
		assertEquals(SubFrame.CLOSED, step.getStatus());
		assertEquals(code, db("MOD{Instruction{add{3"));
		assertEquals(var, db("MOD{Instruction{add{variable"));
		open();
		assertTexts(var, code);

		// No closes without committing again; the texts were already committed by the Yes above,
		// so the saved design still holds them.
		Gui.answer("No");
		Gui.menu(step, "Close");
		new File(dir, "s").mkdir();
		// The file name answers the save dialog; the .pdb suffix is added, as the assertion shows.
		Gui.answer(new File(dir, "s/cpu"));
		Gui.menu(mf, "Save Design As ...");
		assertTrue(new File(dir, "s/cpu.pdb").exists());
		Gui.menu(mf, "New Design");
		Gui.answer(new File(dir, "s/cpu.pdb"));
		Gui.menu(mf, "Open Design");
		open();
		assertTexts(var, code);
		// a loaded text is where undo starts
		UndoTextArea v = areas(step, 1, "add")[0];
		select(v, 0, 0);
		Gui.menu(step, "Undo");
		assertEquals(var, v.getText());

		// Complete commits and makes the step read-only; unchecking makes it editable again
		type(areas(step, 1, "sub")[1], "x = 1;");
		// Checking Complete commits the uncommitted sub text, as the value in the database shows.
		JCheckBox cmp = Gui.find(step.getContentPane(), JCheckBox.class, "Complete");
		Gui.click(cmp);
		Gui.settle();
		assertTrue(step.getComplete());
		assertEquals("ON", db("MOD{Complete"));
		assertEquals("x = 1;", db("MOD{Instruction{sub{1"));
		assertFalse(areas(step, 1, "sub")[1].isEditable());
		assertFalse(Gui.find(step.getContentPane(), JButton.class, "New Macro").isEnabled());
		Gui.click(cmp);
		Gui.settle();
		assertFalse(step.getComplete());
		assertTrue(areas(step, 1, "sub")[1].isEditable());
		assertTrue(Gui.said("Modification in this design step may cause"), Gui.messages.toString());
	}

	/** The texts typed in the VARIABLE and the last stage of M(a), add, COMMON and ext_int. */
	private void assertTexts(String var, String code) throws Exception {
		for (UndoTextArea[] a : new UndoTextArea[][] {areas(step, 3, "M(a)"), areas(step, 1, "add"),
				areas(step, 0, "COMMON"), areas(step, 2, "ext_int")}) {
			assertEquals(var, a[0].getText());
			assertEquals(code, a[a.length - 1].getText());
		}
	}

	@Test
	void theMidFileHasEveryStageOfAnInstructionAfterTheTwoCommonStages() throws Exception {
		open();
		type(areas(step, 0, "COMMON")[1], "ir = imem[pc];");
		UndoTextArea[] add = areas(step, 1, "add");
		// Fills add's three own stages with s1, s2, s3, which must come out as clk(3) to clk(5)
		// after the two common stages.
		for (int i = 1; i <= 3; i++) type(add[i], "s" + i + " = 1;");
		Gui.menu(step, "Commit");
		File mid = new File(dir, "d.mid");
		MidFile.save(mid.getPath(), mf.curDB);
		String text = new String(Files.readAllBytes(mid.toPath()), "UTF-8");
		String mot = text.substring(text.indexOf("MOT{"));
		assertTrue(mot.startsWith("MOT{mnemonic{\"add\"{variable{\"\"},clk(1){\"ir = imem[pc];\"},\nclk(2){\"\"},\n"
			+ "clk(3){\"s1 = 1;\"},\nclk(4){\"s2 = 1;\"},\nclk(5){\"s3 = 1;\"}\n}\n,\"sub\"{"), mot);
		assertTrue(mot.contains("\"ld\"{variable{\"\"},clk(1){\"ir = imem[pc];\"}"), mot);
	}

	@Test
	void moveTakesMacrosMarkedFromTheBottomUp() throws Exception {
		open();
		// Trace: [A, B, C, D, E] with D then B marked and A selected; Move gives [D, B, A, C, E],
		// the marked macros in the order they were marked.
		for (String m : new String[] {"A()", "B()", "C()", "D()", "E()"}) newMacro(m, "1");
		type(areas(step, 3, "D()")[1], "d = 1;");
		areas(step, 3, "D()");
		macroMenu("Mark");
		areas(step, 3, "B()");
		macroMenu("Mark");
		areas(step, 3, "A()");
		macroMenu("Move");
		assertEquals("[D(), B(), A(), C(), E()]", macros().toString());
		assertEquals("d = 1;", areas(step, 3, "D()")[1].getText(), "each name keeps its own item");
		Gui.menu(step, "Commit");
		assertEquals("[D(), B(), A(), C(), E()]", Arrays.toString(mf.curDB.getStringArray("MOD{Macro")));
		assertEquals("d = 1;", db("MOD{Macro{D(){1"));
	}

	/** Clicks the button and closes the dialog it opens with the dialog window's close button. */
	private static void closeDialog(AbstractButton b) throws Exception {
		Gui.answer(Gui.CLOSE);
		Gui.click(b);
		Gui.settle();
	}

	@Test
	void closingAConfirmDialogWithItsWindowButtonCancelsIt() throws Exception {
		open();
		UndoTextArea add1 = areas(step, 1, "add")[1];
		type(add1, "rd = rs;");
		Gui.menu(step, "Replace");
		ReplaceFrame rep = (ReplaceFrame) Gui.get(step, "mrf");
		List<JTextField> pt = Gui.all(rep.getContentPane(), JTextField.class);
		Gui.onEdt(() -> { pt.get(0).setText("rs"); pt.get(1).setText("src"); });
		closeDialog(Gui.find(rep.getContentPane(), JButton.class, "Replace All"));
		assertEquals("rd = rs;", add1.getText(), "Replace All cancelled");
		button(rep.getContentPane(), "Close");

		newMacro("A(x)", "1");
		// B(y) is filled into the Copy dialog, but closing the dialog by its window button means
		// nothing is copied.
		fields.add("B(y)");
		JMenuItem copy = null;
		for (int i = 0; i < step.getJMenuBar().getMenuCount(); i++) {
			if (step.getJMenuBar().getMenu(i).getText().equals("Macro")) copy = Gui.find(step.getJMenuBar().getMenu(i), JMenuItem.class, "Copy");
		}
		closeDialog(copy);
		assertEquals("[A(x)]", macros().toString(), "Copy cancelled");
	}

	@Test
	void theMidFileHasEveryExceptionThoughOneLacksItsMaskAndOneItsStages() throws Exception {
		open();
		type(areas(step, 2, "ext_int")[1], "epc = pc;");
		type(areas(step, 2, "irq")[1], "pc = 0;");
		Gui.menu(step, "Commit");
		// ext_int is held without its mask, as an older design holds it; nmi, added after the
		// commit, has no stages yet
		String cond = "description{}assertion{}comment{}condition{condition_type{Unselected}}";
		// Replaces the whole ExceptionBehavior section after the commit, leaving the committed MOD
		// texts of ext_int and irq in place.
		mf.curDB.exchangePart("OperationDesc{ExceptionBehavior",
			"ext_int{valid{true}type{External}cycle{2}" + cond + "}"
			+ "nmi{valid{true}type{External}cycle{1}" + cond + "mask{maskable{NO}register_name{}position{}register_value{}}}"
			+ "irq{valid{true}type{Internal}cycle{1}" + cond + "mask{maskable{NO}register_name{}position{}register_value{}}}");
		File mid = new File(dir, "d.mid");
		MidFile.save(mid.getPath(), mf.curDB);
		String text = new String(Files.readAllBytes(mid.toPath()), "UTF-8");
		String ex = text.substring(text.indexOf("Exception{"), text.indexOf("MOT{"));
		// ext_int, held without a mask, still gets a Mask block with empty fields in the mid file.
		assertTrue(ex.startsWith("Exception{\"ext_int\"{\nMask{Maskable{\"\"},Register_Name{\"\"},Position{\"\"},"
			+ "Register_Value{\"\"}},\nCondition{Internal_Condition{\"\"}},\nType{\"External\"},"), ex);
		assertTrue(ex.contains("MOD{variable{\"\"},clk(1){\"epc = pc;\"},\nclk(2){\"\"}\n}}\n,\"nmi\"{"), ex);
		assertTrue(ex.contains("Comment{\"\"},\nMOD{}}\n,\"irq\"{"), ex);
		assertTrue(ex.contains("MOD{variable{\"\"},clk(1){\"pc = 0;\"}\n}}\n},"), ex);
	}

	@Test
	void aMacroInAnInstructionsVariableIsExpandedAndItsQuotesAreEscapedInTheMidFile() throws Exception {
		open();
		newMacro("DECL(n)", "1");
		type(areas(step, 3, "DECL(n)")[1], "wire [31:0] n;");
		type(areas(step, 1, "add")[0], "DECL(tmp)");
		type(areas(step, 1, "sub")[0], "// \"t\" is kept");
		Gui.menu(step, "Commit");
		File mid = new File(dir, "d.mid");
		MidFile.save(mid.getPath(), mf.curDB);
		String text = new String(Files.readAllBytes(mid.toPath()), "UTF-8");
		String mot = text.substring(text.indexOf("MOT{"));
		// add's VARIABLE held only the call DECL(tmp), so the mid file shows its expansion.
		assertTrue(mot.startsWith("MOT{mnemonic{\"add\"{variable{\"wire [31:0] tmp;\"},clk(1)"), mot);
		assertTrue(mot.contains(",\"sub\"{variable{\"// \\\"t\\\" is kept\"},clk(1)"), mot);
	}
}
