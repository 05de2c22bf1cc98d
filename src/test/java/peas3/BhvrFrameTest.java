/*
 * Tests the Behaviour step, step 6, on designs built by design from the default design. In those
 * designs UseCompiler is Yes, the six earlier sections are Complete ON, and the given
 * instructions, stored behaviours and optional data macros are filled in. choose selects an
 * instruction in the window's JList and returns the card that then shows in the "ipp" panel. That
 * card holds the format field, the operand table (name, usage, address mode, data type) and the
 * behaviour text area. Cell edits go through the table's own editors, row deletion goes through
 * the right-click pop-up menu, and db reads the database below OperationDesc.
 */
package peas3;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Behaviour step (BhvrFrame) on a design whose instructions and C definitions are complete. */
class BhvrFrameTest {

	/**
	 * A fresh directory for each test. Every design file is written here as cpu.pdb.
	 */
	@TempDir
	Path dir;
	private MainFrame mf;

	/** Three valid instructions (one with a comma operand) and an invalid one, as InstFrame writes them. */
	private static final String INSTS =
		"add{Type{R}Valid{true}Name{add}Id{1}EditField{1{000000}}Format{add rd rs rt}BaseProcessor{false}}"
		+ "lw{Type{R}Valid{true}Name{lw}Id{2}EditField{1{100011}}Format{lw rt off,base}BaseProcessor{false}}"
		+ "sub{Type{R}Valid{true}Name{sub}Id{3}EditField{1{000010}}Format{sub rd rs rt}BaseProcessor{false}}"
		+ "nop{Type{R}Valid{false}Name{nop}Id{4}EditField{1{000011}}Format{nop}BaseProcessor{false}}";

	@AfterEach
	void tearDown() throws Exception {
		Gui.close(mf);
	}

	// ------------------------------------------------------------------ helpers

	/** The default design with UseCompiler Yes, the steps before this one complete, and these parts. */
	private String design(String insts, String bhvr, String macro) throws Exception {
		// Each replace targets the text exactly as the default design lays it out. The
		// instructions go into the first "Instruction{}" followed by a closing line, and the
		// behaviours into InstBehavior.
		String d = PeasDB.DEFAULT_DESIGN_STR.replace("UseCompiler{select{No}}", "UseCompiler{select{Yes}}");
		for (String s : new String[] {"AbsLevelArch", "ResourceDecl", "StorageSpec", "EntityDecl",
				"InstructionDecl", "CdefinitionDecl"}) {
			d = d.replace(s + "{\n  Complete{OFF}", s + "{\n  Complete{ON}");
		}
		d = d.replace("  Instruction{}\n}", "  Instruction{" + insts + "}\n}")
			.replace("InstBehavior{}", "InstBehavior{" + bhvr + "}");
		// [^}]* matches up to the first closing brace, so only the first Data_macro body is
		// replaced. An empty macro leaves no C definition data types.
		if (macro != null) d = d.replaceFirst("Data_macro\\{[^}]*\\}", "Data_macro{" + macro + "}");
		// The name is always cpu.pdb, so a second call in the same test overwrites the first file.
		File f = dir.resolve("cpu.pdb").toFile();
		Files.write(f.toPath(), d.getBytes("UTF-8"));
		return f.getPath();
	}

	/** Starts on the design and opens the Behaviour step with its button. */
	private BhvrFrame open(String design) throws Exception {
		mf = Gui.start(design);
		return open();
	}

	private BhvrFrame open() throws Exception {
		// Index 6 is the Behaviour step's button.
		return (BhvrFrame) Gui.openStep(mf, 6);
	}

	private static JList list(BhvrFrame bf) {
		return Gui.find(bf.getContentPane(), JList.class, null);
	}

	/** Chooses the instruction in the list and returns its card (the one showing). */
	private static Container choose(BhvrFrame bf, final String inst) throws Exception {
		final JList l = list(bf);
		// Selecting the value switches the cards. The loop then expects the one visible card to be
		// named after the instruction.
		Gui.onEdt(() -> l.setSelectedValue(inst, true));
		for (Component c : ((JPanel) Gui.get(bf, "ipp")).getComponents()) {
			if (c.isVisible()) {
				assertEquals(inst, c.getName());
				return (Container) c;
			}
		}
		throw new AssertionError("no card shows");
	}

	private static JTable table(Container card) {
		return Gui.find(card, JTable.class, null);
	}

	private static JTextArea text(Container card) {
		return Gui.find(card, JTextArea.class, null);
	}

	private static String format(Container card) {
		return Gui.find(card, JTextField.class, null).getText();
	}

	/** Edits a cell with its editor as the user does: types into the field or picks from the combo. */
	private static void edit(final JTable t, final int row, final int col, final Object value) throws Exception {
		Gui.onEdt(() -> {
			// editCellAt must open an editor. For a combo, an Integer picks by index and anything
			// else picks by item.
			assertTrue(t.editCellAt(row, col));
			Component ed = t.getEditorComponent();
			if (ed instanceof JComboBox) {
				JComboBox cb = (JComboBox) ed;
				if (value instanceof Integer) cb.setSelectedIndex((Integer) value);
				else cb.setSelectedItem(value);
				// A non-editable JComboBox ignores setSelectedItem for an item it does not hold,
				// so this check turns a wrong label into a failure instead of a silent no-op.
				assertEquals(value instanceof Integer ? cb.getItemAt((Integer) value) : value, cb.getSelectedItem());
			} else {
				((JTextField) ed).setText((String) value);
			}
			// stopCellEditing writes the editor's value into the table model. It is only called if
			// editing is still going on.
			if (t.isEditing()) t.getCellEditor().stopCellEditing();
		});
	}

	/** The rows of the operand table as "name|usage|addr|type". */
	private static List<String> rows(JTable t) {
		List<String> out = new ArrayList<String>();
		for (int r = 0; r < t.getRowCount(); r++) {
			// The last row of every table reads "|||", the empty row where a new operand is typed.
			out.add(t.getValueAt(r, 0) + "|" + t.getValueAt(r, 1) + "|" + t.getValueAt(r, 2) + "|" + t.getValueAt(r, 3));
		}
		return out;
	}

	/** Selects the row with a click, then right-clicks it and chooses Delete from the pop-up menu. */
	private static void deleteRow(final JTable t, final int row) throws Exception {
		// The cell rectangle gives a point inside the row for the right-button press, which is
		// marked as the pop-up trigger. The showing windows are then searched for the pop-up menu,
		// whose first item is Delete.
		final java.awt.Rectangle r = t.getCellRect(row, 0, true);
		Gui.onEdt(() -> {
			t.setRowSelectionInterval(row, row);
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
		});
		JPopupMenu pop = null;
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			if (w.isShowing() && Gui.find(w, JPopupMenu.class, null) != null) pop = Gui.find(w, JPopupMenu.class, null);
		}
		assertNotNull(pop, "pop-up menu shown");
		Gui.click((JMenuItem) pop.getComponent(0));
		Gui.onEdt(() -> {});
	}

	/** The text area gets the focus, as when the user clicks into it. */
	private static void focus(final JTextArea ta) throws Exception {
		// Sends FOCUS_GAINED straight to the area. The frame's Cut, Copy and Paste act on the text
		// area that last had the focus.
		Gui.onEdt(() -> ta.dispatchEvent(new java.awt.event.FocusEvent(ta, java.awt.event.FocusEvent.FOCUS_GAINED)));
	}

	private String db(String path) {
		return Gui.db(mf, "OperationDesc{" + path);
	}

	// ------------------------------------------------------------------ jobs

	@Test
	void describeAnInstructionInTheListWithItsOperandRowsAndBehaviour() throws Exception {
		// With no stored behaviour, the list holds add, lw and sub but not nop, whose Valid is
		// false, and add is selected first.
		BhvrFrame bf = open(design(INSTS, "", null));
		JList l = list(bf);
		assertEquals(3, l.getModel().getSize(), "only valid instructions are listed");
		assertEquals("add", l.getSelectedValue());

		Container add = choose(bf, "add");
		assertEquals("add rd rs rt", format(add));
		JTable t = table(add);
		// The rows are the format's operands after the instruction name, plus the empty last row.
		assertEquals(List.of("rd|||", "rs|||", "rt|||", "|||"), rows(t));
		// typing a name into the last row adds a new last row
		edit(t, 3, 0, "imm");
		Gui.settle();
		assertEquals(5, t.getRowCount());
		assertEquals(5 * t.getRowHeight(), t.getHeight(), "the new row shows");
		// Row 0 gets a usage, an address mode and a data type, each through its cell editor.
		edit(t, 0, 1, "register");
		edit(t, 0, 2, "GPR");
		edit(t, 0, 3, "SInt31to0");
		// right-click Delete removes a row
		deleteRow(t, 1);
		assertEquals(List.of("rd|register|GPR|SInt31to0", "rt|||", "imm|||", "|||"), rows(t));
		final JTextArea ta = text(add);
		Gui.onEdt(() -> ta.setText("rd = rs + rt;"));

		// lw's format "lw rt off,base" gives only rt, because the operand with a comma is left
		// out. Switching cards keeps add's unsaved edits.
		Container lw = choose(bf, "lw");
		assertEquals(List.of("rt|||", "|||"), rows(table(lw)));
		assertEquals("", text(lw).getText());
		Container again = choose(bf, "add");
		assertEquals("rd = rs + rt;", text(again).getText());
		assertEquals(4, table(again).getRowCount());
		// closing asks whether to commit; Yes registers what the window shows
		Gui.answer("Yes");
		Gui.menu(bf, "Close");
		assertFalse(bf.isShowing());
		assertEquals("rd = rs + rt;", db("InstBehavior{add{description"));
		assertEquals("imm", db("InstBehavior{add{Operand{3{opname"));
	}

	@Test
	void commitCloseSaveOpenAndCompleteKeepEveryInstructionsBehaviour() throws Exception {
		String file = design(INSTS, "", null);
		BhvrFrame bf = open(file);
		JTable t = table(choose(bf, "add"));
		// Rows of three instructions are filled before one Commit. In sub, "tmp" typed into the
		// last row adds a row, which is deleted again.
		edit(t, 0, 1, "register");
		edit(t, 0, 3, "SInt31to0");
		edit(t, 1, 1, "register");
		edit(t, 2, 1, "register");
		setText(bf, "add", "rd = rs + rt;");
		t = table(choose(bf, "lw"));
		edit(t, 0, 1, "register");
		edit(t, 1, 0, "off");
		edit(t, 1, 1, "Immediate");
		edit(t, 1, 3, "imm");
		edit(t, 2, 0, "base");
		edit(t, 2, 1, "data memory");
		edit(t, 2, 2, "DMEM");
		setText(bf, "lw", "rt = mem[base + off];");
		t = table(choose(bf, "sub"));
		edit(t, 3, 0, "tmp");
		deleteRow(t, 3);
		edit(t, 0, 1, "register");
		edit(t, 1, 1, "program counter");
		edit(t, 2, 1, "register");
		setText(bf, "sub", "rd = rs - 1;");

		Gui.click(Gui.menuItem(bf, "Commit"));
		// Commit stores add's id from its instruction Id and a cycle of 1. Usage labels are stored
		// as codes: register as reg, data memory as d-memory, program counter as pc. nop gets no
		// entry, and Complete stays OFF.
		assertEquals("1", db("InstBehavior{add{id"));
		assertEquals("1", db("InstBehavior{add{cycle"));
		assertEquals("rd = rs + rt;", db("InstBehavior{add{description"));
		assertEquals("reg", db("InstBehavior{add{Operand{1{usage"));
		assertEquals("SInt31to0", db("InstBehavior{add{Operand{1{datatype"));
		assertEquals("rt", db("InstBehavior{add{Operand{3{opname"));
		assertEquals("off", db("InstBehavior{lw{Operand{2{opname"));
		assertEquals("Immediate", db("InstBehavior{lw{Operand{2{usage"));
		assertEquals("d-memory", db("InstBehavior{lw{Operand{3{usage"));
		assertEquals("DMEM", db("InstBehavior{lw{Operand{3{addrmode"));
		assertEquals("pc", db("InstBehavior{sub{Operand{2{usage"));
		assertEquals("3", db("InstBehavior{sub{id"));
		assertNull(db("InstBehavior{nop"));
		assertEquals("OFF", db("Complete"));

		// closing with No leaves out what was typed after the commit
		setText(bf, "sub", "not committed");
		Gui.answer("No");
		Gui.menu(bf, "Close");
		assertTrue(Gui.said(SubFrame.REGIST));
		assertFalse(bf.isShowing());
		Gui.click((JMenuItem) Gui.get(mf, "miSave"));
		Gui.settle();
		assertTrue(new String(Files.readAllBytes(new File(file).toPath()), "UTF-8").contains("rd = rs - 1;"));
		Gui.answer(new File(file));
		Gui.click((JMenuItem) Gui.get(mf, "miOpen"));
		Gui.settle();

		// After reopening, the stored codes show as their usage labels again, and cells never set
		// stay empty.
		bf = open();
		Container c = choose(bf, "add");
		assertEquals(List.of("rd|register||SInt31to0", "rs|register||", "rt|register||", "|||"), rows(table(c)));
		assertEquals("rd = rs + rt;", text(c).getText());
		c = choose(bf, "lw");
		assertEquals(List.of("rt|register||", "off|Immediate||imm", "base|data memory|DMEM|", "|||"), rows(table(c)));
		assertEquals("rt = mem[base + off];", text(c).getText());
		c = choose(bf, "sub");
		assertEquals(List.of("rd|register||", "rs|program counter||", "rt|register||", "|||"), rows(table(c)));
		assertEquals("rd = rs - 1;", text(c).getText());

		JCheckBox cmp = Gui.find(bf.getContentPane(), JCheckBox.class, "Complete");
		// Ticking Complete writes ON, disables the table and makes the text read-only. A reopened
		// window shows the box still ticked.
		Gui.click(cmp);
		Gui.settle();
		assertTrue(cmp.isSelected());
		assertEquals("ON", db("Complete"));
		assertFalse(table(c).isEnabled());
		assertFalse(text(c).isEditable());
		Gui.menu(bf, "Close");
		bf = open();
		assertTrue(Gui.find(bf.getContentPane(), JCheckBox.class, "Complete").isSelected());
		assertEquals("rd = rs + rt;", text(choose(bf, "add")).getText());
	}

	/**
	 * Selects the instruction's card, then sets its behaviour text on the EDT.
	 */
	private static void setText(BhvrFrame bf, String inst, final String s) throws Exception {
		final JTextArea ta = text(choose(bf, inst));
		Gui.onEdt(() -> ta.setText(s));
	}

	@Test
	void cutCopyAndPasteActOnTheLastFocusedBehaviourText() throws Exception {
		BhvrFrame bf = open(design(INSTS, "", null));
		final JTextArea add = text(choose(bf, "add"));
		Gui.onEdt(() -> add.setText("rd = rs + rt;"));
		focus(add);
		// Offsets 5 to 13 select "rs + rt;". Cut leaves "rd = ", and Paste puts the text back at
		// the caret.
		Gui.onEdt(() -> add.select(5, 13));
		Gui.click(Gui.menuItem(bf, "Cut"));
		assertEquals("rd = ", add.getText());
		Gui.click(Gui.menuItem(bf, "Paste"));
		assertEquals("rd = rs + rt;", add.getText());
		Gui.onEdt(() -> add.select(0, 2));
		Gui.click(Gui.menuItem(bf, "Copy"));
		// After "rd" is copied, focusing lw's area makes Paste act there, and add's text stays the
		// same.
		final JTextArea lw = text(choose(bf, "lw"));
		focus(lw);
		Gui.click(Gui.menuItem(bf, "Paste"));
		assertEquals("rd", lw.getText());
		assertEquals("rd = rs + rt;", add.getText());
	}

	@Test
	void searchFindsTheTextInTheInstructionsAndReplaceChangesIt() throws Exception {
		BhvrFrame bf = open(design(INSTS, "", null));
		setText(bf, "add", "rd = rs + rt;");
		setText(bf, "lw", "rt = mem[rs + off];");
		// The search starts with sub chosen. The first hit is "rs" at offset 5 of add's "rd = rs +
		// rt;", then offset 9 of lw's "rt = mem[rs + off];", then none.
		choose(bf, "sub");
		Gui.click(Gui.menuItem(bf, "Search"));
		SearchFrame sf = (SearchFrame) Gui.get(bf, "bsf");
		assertTrue(sf.isShowing());
		Gui.find(sf.getContentPane(), JTextField.class, null).setText("rs");
		Gui.click(Gui.find(sf.getContentPane(), JButton.class, "Search"));
		Gui.settle();
		assertEquals("add", list(bf).getSelectedValue());
		JTextArea ta = text(choose(bf, "add"));
		assertEquals("rs", ta.getSelectedText());
		assertEquals(5, ta.getSelectionStart());
		Gui.click(Gui.find(sf.getContentPane(), JButton.class, "Next"));
		Gui.settle();
		assertEquals("lw", list(bf).getSelectedValue());
		assertEquals(9, text(choose(bf, "lw")).getSelectionStart());
		Gui.click(Gui.find(sf.getContentPane(), JButton.class, "Next"));
		Gui.settle();
		assertTrue(Gui.said("Not found!!"));
		// Search and Replace are never open together
		Gui.menu(bf, "Replace");
		assertTrue(Gui.said("Now Search Window is opened."));
		Gui.click(Gui.find(sf.getContentPane(), JButton.class, "Close"));

		Gui.click(Gui.menuItem(bf, "Replace"));
		ReplaceFrame rf = (ReplaceFrame) Gui.get(bf, "brf");
		assertTrue(rf.isShowing());
		List<JTextField> f = Gui.all(rf.getContentPane(), JTextField.class);
		f.get(0).setText("rt");
		f.get(1).setText("rx");
		// Search selects the first "rt" in add. Replace changes it to "rx" and leaves the new text
		// selected.
		Gui.click(Gui.find(rf.getContentPane(), JButton.class, "Search"));
		Gui.settle();
		Gui.click(Gui.find(rf.getContentPane(), JButton.class, "Replace"));
		assertEquals("rd = rs + rx;", text(choose(bf, "add")).getText());
		assertEquals("rx", text(choose(bf, "add")).getSelectedText());
	}

	@Test
	void storedBehaviourIsShownOnlyForItsInstructionIdAndMissingFormatOperandsAreAdded() throws Exception {
		// add's stored behaviour has id 1, matching add's Id, so it is shown and the format
		// operands rs and rt are added after rd. lw's stored id 9 does not match its Id 2, so that
		// entry is not used.
		BhvrFrame bf = open(design(INSTS,
			"add{id{1}cycle{1}description{x}assertion{}comment{}Operand{1{opname{rd}usage{reg}addrmode{}datatype{}}}}"
			+ "lw{id{9}cycle{1}description{old}assertion{}comment{}Operand{1{opname{q}usage{reg}addrmode{}datatype{}}}}", null));
		// two format operands missing from a behaviour with one stored operand
		Container c = choose(bf, "add");
		assertEquals(List.of("rd|register||", "rs|||", "rt|||", "|||"), rows(table(c)));
		assertEquals("x", text(c).getText());
		// another instruction's id: the format's operands (those with a comma dropped), no blank rows
		c = choose(bf, "lw");
		assertEquals(List.of("rt|||", "|||"), rows(table(c)));
		assertEquals("", text(c).getText());
		assertEquals(List.of("rd|||", "rs|||", "rt|||", "|||"), rows(table(choose(bf, "sub"))));
	}

	@Test
	void usageLabelsAreStoredAsTheirCodesAndShownAgain() throws Exception {
		// Stored operands come first and are shown by their labels: instnum as "instruction
		// numbers", sp as "stack pointer", and a code with no label, custom, as it is. The format
		// operands not among them follow.
		BhvrFrame bf = open(design(INSTS,
			"sub{id{3}cycle{1}description{}assertion{}comment{}Operand{1{opname{n}usage{instnum}addrmode{}datatype{}}"
			+ "2{opname{s}usage{sp}addrmode{}datatype{}}3{opname{u}usage{custom}addrmode{}datatype{}}}}", null));
		JTable t = table(choose(bf, "sub"));
		assertEquals(List.of("n|instruction numbers||", "s|stack pointer||", "u|custom||", "rd|||", "rs|||", "rt|||", "|||"), rows(t));
		// the label shown for instnum is one the Usage combo offers, and the combo's label is stored as instnum
		edit(t, 0, 1, "instruction numbers");
		t = table(choose(bf, "add"));
		// The Usage column's editor is a DefaultCellEditor around a JComboBox, whose items are the
		// labels in stored-code order.
		final JComboBox usage = (JComboBox) ((javax.swing.DefaultCellEditor) t.getColumnModel().getColumn(1).getCellEditor()).getComponent();
		String[] labels = new String[usage.getItemCount()];
		for (int i = 0; i < labels.length; i++) labels[i] = (String) usage.getItemAt(i);
		String[] codes = {"", "reg", "zero-reg", "return", "sp", "fp", "link", "pc", "ireg", "i-memory", "d-memory",
			"carry-flag", "overflow-flag", "zero-flag", "negative-flag", "loopcnt", "start_addr", "end_addr", "instnum",
			"Immediate", "label"};
		assertEquals(codes.length, labels.length);
		for (int i = 0; i < labels.length; i++) {
			// Each label is chosen by index and committed. The stored code must match codes[i],
			// and the label is the failure message, so index 0 stores "".
			edit(t, 0, 1, i);
			Gui.click(Gui.menuItem(bf, "Commit"));
			assertEquals(codes[i], db("InstBehavior{add{Operand{1{usage"), labels[i]);
		}
		assertEquals("instnum", db("InstBehavior{sub{Operand{1{usage"));
		assertEquals("custom", db("InstBehavior{sub{Operand{3{usage"));
	}

	@Test
	void completeChecksEveryOperandRowAndUnticksOnFailure() throws Exception {
		// The %s is rd's data type: w64, which the default C definitions do not define, for add,
		// and empty for sub.
		String ops = "1{opname{rd}usage{reg}addrmode{}datatype{%s}}2{opname{rs}usage{reg}addrmode{}datatype{}}"
			+ "3{opname{rt}usage{reg}addrmode{}datatype{}}";
		String bhvr = "add{id{1}cycle{1}description{}assertion{}comment{}Operand{" + String.format(ops, "w64") + "}}"
			+ "lw{id{2}cycle{1}description{}assertion{}comment{}Operand{1{opname{rt}usage{reg}addrmode{}datatype{}}}}"
			+ "sub{id{3}cycle{1}description{}assertion{}comment{}Operand{" + String.format(ops, "") + "}}";
		BhvrFrame bf = open(design(INSTS, bhvr, null));
		assertTrue(Gui.said("w64 is not defined in C Definition.\nInstruction add."), Gui.messages.toString());
		JCheckBox cmp = Gui.find(bf.getContentPane(), JCheckBox.class, "Complete");
		JTable t = table(choose(bf, "add"));
		// Each step gives a row, a column, a value and the message Complete must show. "-" means
		// no edit, and null means the edit is made without trying Complete. Each refused try must
		// leave the box unticked, OFF stored and the table enabled.
		String[][] steps = {
			{"-", "", "", "w64 is not defined in C Definition.\nInstruction add"},
			{"0", "3", "UInt31to0", null},
			{"1", "1", "", "Usage is empty.\nInstruction add"},
			{"1", "1", "register", null},
			{"1", "0", "pc", "pc is reserved word.\nInstruction add"},
			{"1", "0", "instnum", "instnum is reserved word."},
			{"1", "0", "", "Operand Name is empty.\nInstruction add"},
			{"1", "0", "rs", null}};
		for (String[] st : steps) {
			if (!st[0].equals("-")) edit(t, Integer.parseInt(st[0]), Integer.parseInt(st[1]), st[2]);
			if (st[3] == null) continue;
			Gui.messages.clear();
			Gui.click(cmp);
			Gui.settle();
			assertTrue(Gui.said(st[3]), st[3] + " in " + Gui.messages);
			assertFalse(cmp.isSelected());
			assertEquals("OFF", db("Complete"));
			assertTrue(t.isEnabled());
		}
		// Once every row passes, Complete writes ON and the chosen data type, and disables the
		// table and the Cut item.
		Gui.messages.clear();
		Gui.click(cmp);
		Gui.settle();
		assertTrue(cmp.isSelected(), Gui.messages.toString());
		assertEquals("ON", db("Complete"));
		assertEquals("UInt31to0", db("InstBehavior{add{Operand{1{datatype"));
		assertFalse(t.isEnabled());
		assertFalse(Gui.menuItem(bf, "Cut").isEnabled());
		// unticking makes the step editable again
		Gui.click(cmp);
		Gui.settle();
		assertTrue(t.isEnabled());
		assertEquals("OFF", db("Complete"));
		Gui.close(mf);

		// with no C definition data types no operand row is checked
		bf = open(design(INSTS, "", ""));
		cmp = Gui.find(bf.getContentPane(), JCheckBox.class, "Complete");
		Gui.click(cmp);
		Gui.settle();
		assertTrue(cmp.isSelected(), Gui.messages.toString());
		assertEquals("", db("InstBehavior{lw{Operand{1{usage"));
	}

	@Test
	void missingOperandsBeforeAStoredOneAreAddedAndARightClickedRowIsDeleted() throws Exception {
		// nop has no Valid entry: it is not listed
		BhvrFrame bf = open(design(INSTS.replace("Valid{false}", ""),
			"add{id{1}cycle{1}description{}assertion{}comment{}Operand{1{opname{rt}usage{reg}addrmode{}datatype{}}}}", null));
		assertEquals(3, list(bf).getModel().getSize());
		// the format's rd and rs are missing from the behaviour, its last operand rt is not
		final JTable t = table(choose(bf, "add"));
		// The stored operand rt comes first. The format's rd and rs, which are missing from the
		// behaviour, are added after it.
		assertEquals(List.of("rt|register||", "rd|||", "rs|||", "|||"), rows(t));
		// a right-click on a row that was not selected first, then Delete
		final java.awt.Rectangle r = t.getCellRect(1, 0, true);
		// The selection is cleared first, so Delete removes the right-clicked row 1, rd, and not a
		// row selected earlier.
		Gui.onEdt(() -> {
			t.clearSelection();
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
		});
		JPopupMenu pop = null;
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			if (w.isShowing() && Gui.find(w, JPopupMenu.class, null) != null) pop = Gui.find(w, JPopupMenu.class, null);
		}
		Gui.click((JMenuItem) pop.getComponent(0));
		assertEquals(List.of("rt|register||", "rs|||", "|||"), rows(t));
	}
}
