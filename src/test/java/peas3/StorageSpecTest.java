/*
 * Drives the Storage Specification step through its Swing GUI and checks what it shows, says and
 * stores. Each test builds a design file from the default design by string replacement, starts the
 * main frame on it and opens step 2. It then edits table cells through their own editors and
 * clicks buttons, checkboxes and menus. Finally it compares table rows, the messages said and the
 * values committed to the database. The frame lives in the shared field mf, which tearDown closes
 * after each test, so each test must set it through open or Gui.start.
 */
package peas3;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Storage Specification step (StorageSpec): its three tabs, the register-file expansion,
 * Commit/Close/Complete with completeCheck, and the hidden update when the Resource step closes.
 * The designs declare their resources with models of the stand-in server's catalogue.
 */
class StorageSpecTest {

	/**
	 * A fresh directory per test; it holds the written in.pdb and, in the round-trip test,
	 * saved.pdb.
	 */
	@TempDir
	Path dir;
	/**
	 * Set by open or Gui.start; tests that open a second design close this frame first, since the
	 * field holds only one.
	 */
	private MainFrame mf;

	/** Register file GPR (8 registers), PC, IR, an invalid mask register, two memories. */
	private static final String RES = inst("GPR", "rf_2r1w", "/register/regfile/", "Register File",
			"bit_width{32}num_register{8}", true)
		+ inst("PC", "pc_inc", "/register/pc/", "Prog. Counter", "bit_width{32}step{4}", true)
		+ inst("IR", "reg_en", "/register/reg/", "Inst. Register", "bit_width{32}", true)
		+ inst("MR", "reg_en", "/register/reg/", "Mask Register", "bit_width{16}", false)
		+ inst("IMEM", "rom_sync", "/memory/imem/", "Inst. Memory", "bit_width{32}num_word{1024}", true)
		+ inst("DMEM", "ram_sync", "/memory/dmem/", "Data Memory", "bit_width{32}num_word{1024}", true);

	/**
	 * Runs after each test, even a failed one, so no frame is left open for the next test.
	 */
	@AfterEach
	void tearDown() throws Exception {
		Gui.close(mf);
	}

	/**
	 * Builds one instance entry in the design's brace syntax, for example
	 * "PC{valid{true}class{name{pc_inc}modelpath{/register/pc/}use{Prog.
	 * Counter}parameter{bit_width{32}step{4}}}Simulation{Behavior}Synthesis{Gate}Comment{}}". As
	 * the tests show, the use text picks the tab: "Register File" lands in rft, "Prog. Counter"
	 * and "Inst. Register" in rt, and the memories in mt. MR, with valid false, appears in none of
	 * them.
	 */
	private static String inst(String id, String model, String path, String use, String param, boolean valid) {
		return id + "{valid{" + valid + "}class{name{" + model + "}modelpath{" + path + "}use{" + use
			+ "}parameter{" + param + "}}Simulation{Behavior}Synthesis{Gate}Comment{}}";
	}

	/** A design whose Architecture step is complete, with these instances and StorageSpec items. */
	private String design(boolean resComplete, String instances, String storage) throws Exception {
		// String.replace changes nothing when the text is not found, so these patterns must match
		// the default design's exact line breaks and two-space indents. Otherwise the steps
		// silently stay incomplete and empty.
		String d = PeasDB.DEFAULT_DESIGN_STR
			.replace("AbsLevelArch{\n  Complete{OFF}", "AbsLevelArch{\n  Complete{ON}")
			.replace("ResourceDecl{\n  Complete{OFF}\n  Instance{}",
				"ResourceDecl{\n  Complete{" + (resComplete ? "ON" : "OFF") + "}\n  Instance{" + instances + "}");
		// With null, the default empty StorageSpec block stays, so the step opens with rows built
		// only from the instances.
		if (storage != null) {
			// The whole multi-line default block is swapped for a one-line block holding the given
			// items, which may use any numeric keys.
			d = d.replace("StorageSpec{\n  Complete{OFF}\n  RegisterFile{\n    Before{}\n    After{}\n  }\n"
				+ "  Register{}\n  Memory{}\n}", "StorageSpec{Complete{OFF}" + storage + "}");
		}
		// Every call writes the same in.pdb, so a second design in one test replaces the first on
		// disk.
		File f = dir.resolve("in.pdb").toFile();
		Files.writeString(f.toPath(), d);
		return f.getPath();
	}

	/** Starts on the design and opens the Storage Specification step with its button. */
	private StorageSpec open(String design) throws Exception {
		mf = Gui.start(design);
		return openStep();
	}

	private StorageSpec openStep() throws Exception {
		// Step index 2 is the Storage Specification; the resource test opens index 1, the Resource
		// step, the same way.
		return (StorageSpec) Gui.openStep(mf, 2);
	}

	/**
	 * Tables are found by component name: rft is the register file tab, rt the register tab, mt
	 * the memory tab and rfext the expansion window's table.
	 */
	private static JTable table(StorageSpec ss, String name) throws Exception {
		return (JTable) Gui.get(ss, name);
	}

	/** Edits a cell as the user does: its editor (text field or combo) gets the value. */
	private static void edit(JTable t, int row, int col, String v) throws Exception {
		// Runs on the event thread and fails the test if the cell refuses editing. A combo editor
		// gets the value as its selected item, and any other editor is taken to be a text field.
		Gui.onEdt(() -> {
			assertTrue(t.editCellAt(row, col), "cell " + row + "," + col + " is not editable");
			Component c = t.getEditorComponent();
			if (c instanceof JComboBox) ((JComboBox<?>) c).setSelectedItem(v);
			else ((JTextField) c).setText(v);
			// Stopping the edit writes the editor's value into the model, which row and db read.
			// The guard is there because JTable.getCellEditor returns null when no edit is in
			// progress.
			if (t.isEditing()) t.getCellEditor().stopCellEditing();
		});
	}

	/**
	 * Reads the model, not the view, and joins the columns with "|". For example, "|GPR|32|||"
	 * means an empty name, resource GPR, width 32 and three empty columns; a null cell would
	 * appear as "null".
	 */
	private static String row(JTable t, int r) {
		StringBuilder b = new StringBuilder();
		for (int c = 0; c < t.getModel().getColumnCount(); c++) {
			b.append(c == 0 ? "" : "|").append(t.getModel().getValueAt(r, c));
		}
		return b.toString();
	}

	/**
	 * Settles after the click so any dialog it raises and the table updates are done before the
	 * caller asserts.
	 */
	private static void click(Component frame, String text) throws Exception {
		Gui.click(Gui.find((Container) frame, JButton.class, text));
		Gui.settle();
	}

	/**
	 * The path names nested keys, for example "StorageSpec{Memory{1{Access" for the access bit of
	 * memory item 1.
	 */
	private String db(String path) {
		return Gui.db(mf, path);
	}

	/** Fills every tab of RES so that Complete passes, and expands the register file. */
	private void fill(StorageSpec ss) throws Exception {
		// Columns by index: 0 is the storage name, 3 the usage, 4 the location, 5 the binary in
		// rft, and 4 the access bit in mt. Columns 1 and 2 hold resource and width, which come
		// from the instances.
		JTable rf = table(ss, "rft"), r = table(ss, "rt"), m = table(ss, "mt");
		edit(rf, 0, 0, "r[asc]");
		edit(rf, 0, 3, "register");
		edit(rf, 0, 4, "original");
		edit(rf, 0, 5, "[bin-asc]");
		edit(r, 0, 0, "pc");
		edit(r, 0, 3, "program counter");
		edit(r, 0, 4, "original");
		edit(r, 1, 0, "ir");
		edit(r, 1, 3, "instruction register");
		edit(r, 1, 4, "original");
		edit(m, 0, 0, "imem");
		edit(m, 0, 3, "instruction memory");
		edit(m, 0, 4, "32");
		edit(m, 1, 0, "dmem");
		edit(m, 1, 3, "data memory");
		edit(m, 1, 4, "8");
		// Expansion asks "Accept over write expansion data ?", so the answer OK is set before the
		// click that raises the question.
		Gui.answer("OK");
		click(ss, "Expansion");
	}

	/** Saved StorageSpec items for RES: GPR specified and expanded, PC, IR and the memories. */
	private static String saved() {
		// Builds the eight expanded rows r0 to r7. The binary is padded to three digits, for
		// example i = 2 gives toBinaryString "10", formatted " 10", stored as "010". The usage
		// codes stored here (reg, pc, ireg, i-memory, d-memory) are the ones the tables show as
		// labels such as "register" and "program counter".
		StringBuilder after = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			after.append(i).append("{Name{r").append(i).append("}Class{r}Resource{GPR}Width{32}Num{").append(i)
				.append("}Usage{reg}Location{original}Binary{").append(String.format("%3s", Integer.toBinaryString(i)).replace(' ', '0'))
				.append("}}");
		}
		return "RegisterFile{Before{0{Name{r[asc]}Resource{GPR}Width{32}Usage{reg}Location{original}Binary{[bin-asc]}}}"
			+ "After{" + after + "}}"
			+ "Register{0{Name{pc}Resource{PC}Width{32}Usage{pc}Location{original}}"
			+ "1{Name{ir}Resource{IR}Width{32}Usage{ireg}Location{original}}}"
			+ "Memory{0{Name{imem}Resource{IMEM}Width{32}Usage{i-memory}Access{32}}"
			+ "1{Name{dmem}Resource{DMEM}Width{32}Usage{d-memory}Access{8}}}";
	}

	/** Clicks Complete; returns whether the step completed. */
	private static boolean complete(StorageSpec ss) throws Exception {
		// Cleared first so that Gui.said sees only what this click reports.
		Gui.messages.clear();
		Gui.click(Gui.find(ss, JCheckBox.class, "Complete"));
		Gui.settle();
		// Reports the step's own state rather than the checkbox, which the completeness check may
		// set back.
		return ss.getComplete();
	}

	@Test
	void registerFileTabExpandsTheRegisterFileAndMoreShowsIt() throws Exception {
		// With no saved items, the register file tab has one row per register-file instance, only
		// GPR here.
		StorageSpec ss = open(design(true, RES, null));
		JTable rf = table(ss, "rft");
		assertEquals(1, rf.getRowCount());
		assertEquals("|GPR|32|||", row(rf, 0));
		assertFalse(rf.getModel().isCellEditable(0, 1));
		click(ss, "More >");
		// Before any expansion, More > reports that there is nothing to show.
		assertTrue(Gui.said("Expansion Data is Nothing."), Gui.messages.toString());

		fill(ss);
		assertTrue(Gui.said("Accept over write expansion data ?"));
		JFrame exf = (JFrame) Gui.get(ss, "exf");
		JTable ex = table(ss, "rfext");
		assertTrue(exf.isShowing());
		assertEquals(8, ex.getRowCount());
		// Three binary digits cover the eight registers under [bin-asc]: r0 gets 000 and r5 gets
		// 101.
		assertEquals("r0|r|GPR|32|0|register|original|000", row(ex, 0));
		assertEquals("r5|r|GPR|32|5|register|original|101", row(ex, 5));
		click(exf, "OK");
		assertFalse(exf.isShowing());
		click(ss, "More >");
		assertTrue(exf.isShowing());

		// Expansion asks before overwriting: Cancel keeps the edited rows, OK rebuilds them
		edit(ex, 0, 5, "zero-register");
		// Cancel at the overwrite question leaves the hand-edited expansion rows alone.
		Gui.answer("Cancel");
		click(ss, "Expansion");
		assertEquals("zero-register", ex.getValueAt(0, 5));
		Gui.answer("OK");
		click(ss, "Expansion");
		assertEquals("register", ex.getValueAt(0, 5));
		assertEquals(8, ex.getRowCount());
	}

	@Test
	void registerTabAddsAndRemovesRowsAndMemoryTabTakesTheAccessBit() throws Exception {
		StorageSpec ss = open(design(true, RES, null));
		JTable r = table(ss, "rt"), m = table(ss, "mt");
		assertEquals(2, r.getRowCount());
		assertEquals("|PC|32||", row(r, 0));
		assertEquals("|IR|32||", row(r, 1));
		// Add appends a blank row, whose resource must then be picked.
		click(ss, "Add");
		assertEquals(3, r.getRowCount());
		Gui.onEdt(() -> r.editCellAt(2, 1));
		JComboBox<?> res = (JComboBox<?>) r.getEditorComponent();
		// The resource combo offers only the valid register instances, PC and IR; invalid MR and
		// register-file GPR are absent.
		assertEquals(2, res.getItemCount());
		assertEquals("PC", res.getItemAt(0));
		assertEquals("IR", res.getItemAt(1));
		Gui.onEdt(() -> r.getCellEditor().cancelCellEditing());
		edit(r, 2, 1, "IR");
		edit(r, 2, 0, "ir2");
		// Choosing IR on an added row fills no width, unlike rows built from instances.
		assertEquals("ir2|IR|||", row(r, 2));
		// Removing the selected first row shifts the remaining rows up.
		Gui.onEdt(() -> r.setRowSelectionInterval(0, 0));
		click(ss, "Remove");
		assertEquals(2, r.getRowCount());
		assertEquals("|IR|32||", row(r, 0));
		assertEquals("ir2|IR|||", row(r, 1));

		assertEquals(2, m.getRowCount());
		assertEquals("|IMEM|32||", row(m, 0));
		assertEquals("|DMEM|32||", row(m, 1));
		// In the memory tab, resource and width come from the instance and cannot be edited.
		assertFalse(m.getModel().isCellEditable(0, 1));
		assertFalse(m.getModel().isCellEditable(0, 2));
		edit(m, 1, 4, "8");
		assertEquals("8", m.getValueAt(1, 4));
	}

	@Test
	void commitCloseAndCompleteKeepEveryRowThroughSaveAndOpen() throws Exception {
		StorageSpec ss = open(design(true, RES, null));
		fill(ss);
		Gui.menu(ss, "Commit");
		// Commit stores the usage code, not the label, so Usage of register 0 reads "pc".
		assertEquals("r[asc]", db("StorageSpec{RegisterFile{Before{0{Name"));
		assertEquals("r7", db("StorageSpec{RegisterFile{After{7{Name"));
		assertEquals("pc", db("StorageSpec{Register{0{Usage"));
		assertEquals("8", db("StorageSpec{Memory{1{Access"));

		// Close asks to commit; Cancel keeps the step open, Yes commits and closes it
		edit(table(ss, "mt"), 1, 4, "16");
		Gui.answer("Cancel");
		Gui.menu(ss, "Close..");
		assertTrue(ss.isShowing());
		Gui.answer("Yes");
		Gui.menu(ss, "Close..");
		assertFalse(ss.isShowing());
		assertEquals("16", db("StorageSpec{Memory{1{Access"));

		// Reopening after Close shows the committed rows; completing then disables the tables and
		// stores ON.
		ss = openStep();
		JCheckBox cmp = Gui.find(ss, JCheckBox.class, "Complete");
		Gui.click(cmp);
		Gui.settle();
		assertTrue(cmp.isSelected(), Gui.messages.toString());
		assertTrue(ss.getComplete());
		assertFalse(table(ss, "rft").isEnabled());
		assertEquals("ON", db("StorageSpec{Complete"));
		Gui.menu(ss, "Close..");
		assertFalse(ss.isShowing());

		// Saving and reopening must bring back the checkbox state, every row and all eight
		// expansion rows, including the 16 committed on close.
		File saved = dir.resolve("saved.pdb").toFile();
		Gui.answer(saved);
		Gui.menu(mf, "Save Design As ...");
		assertTrue(saved.exists());
		Gui.answer(saved);
		Gui.menu(mf, "Open Design");
		ss = openStep();
		assertTrue(Gui.find(ss, JCheckBox.class, "Complete").isSelected());
		assertEquals("r[asc]|GPR|32|register|original|[bin-asc]", row(table(ss, "rft"), 0));
		assertEquals("pc|PC|32|program counter|original", row(table(ss, "rt"), 0));
		assertEquals("ir|IR|32|instruction register|original", row(table(ss, "rt"), 1));
		assertEquals("imem|IMEM|32|instruction memory|32", row(table(ss, "mt"), 0));
		assertEquals("dmem|DMEM|32|data memory|16", row(table(ss, "mt"), 1));
		JTable ex = table(ss, "rfext");
		assertEquals(8, ex.getRowCount());
		assertEquals("r7|r|GPR|32|7|register|original|111", row(ex, 7));
	}

	@Test
	void closingTheResourceStepUpdatesTheTables() throws Exception {
		// The Resource step starts incomplete so this test can complete and close it, which
		// triggers the update of the storage tables.
		mf = Gui.start(design(false, RES, saved()));
		ResFrame rs = (ResFrame) Gui.openStep(mf, 1);
		JList<?> ils = (JList<?>) Gui.get(rs, "ils");
		// All six instances are listed, invalid MR included, in RES order; index 2 is therefore
		// IR.
		assertEquals(6, ils.getModel().getSize(), Gui.messages.toString());
		// IR is deleted, GPR's bit_width becomes 16, and the step is completed and closed
		Gui.onEdt(() -> ils.setSelectedIndex(2));
		Gui.settle();
		assertEquals("IR", ils.getSelectedValue().toString());
		Gui.menu(rs, "Delete");
		Gui.onEdt(() -> ils.setSelectedIndex(0));
		Gui.settle();
		// The selected item holds one combo per parameter; index 0 is GPR's bit_width.
		JComboBox<?>[] pval = (JComboBox<?>[]) Gui.get(ils.getSelectedValue(), "pval");
		Gui.onEdt(() -> pval[0].setSelectedItem("16"));
		Gui.settle();
		Gui.click(Gui.find(rs, JCheckBox.class, "Complete"));
		Gui.settle();
		Gui.menu(rs, "Close");
		assertFalse(rs.isShowing());
		assertEquals("16", db("ResourceDecl{Instance{GPR{class{parameter{bit_width"));

		StorageSpec ss = openStep();
		// The register file row keeps its entered columns but takes the new width 16. The row for
		// deleted IR is gone, while the memories and the eight expansion rows stay.
		assertEquals("r[asc]|GPR|16|register|original|[bin-asc]", row(table(ss, "rft"), 0));
		JTable r = table(ss, "rt");
		assertEquals(1, r.getRowCount());
		assertEquals("pc|PC|32|program counter|original", row(r, 0));
		assertEquals(2, table(ss, "mt").getRowCount());
		assertEquals(8, table(ss, "rfext").getRowCount());
	}

	@Test
	void completeCheckNamesEveryFault() throws Exception {
		// nothing but a register declared
		StorageSpec ss = open(design(true, inst("IR", "reg_en", "/register/reg/", "Inst. Register",
			"bit_width{32}", true), null));
		// With only a register declared, the check names the missing register file and memory, and
		// says nothing about registers.
		assertFalse(complete(ss));
		assertTrue(Gui.said("RegisterFile doesn't define at Resource Declaration.\n"
			+ "Memory doesn't define at Resource Declaration."), Gui.messages.toString());
		assertFalse(Gui.said("Register doesn't define"));
		assertFalse(Gui.find(ss, JCheckBox.class, "Complete").isSelected());
		Gui.close(mf);

		ss = open(design(true, RES, null));
		assertFalse(complete(ss));
		// Without an expansion, Complete fails before checking the tables.
		assertTrue(Gui.said(" No expansion!! \n Please push Expansion Button."), Gui.messages.toString());
		fill(ss);
		JTable rf = table(ss, "rft"), r = table(ss, "rt"), m = table(ss, "mt"), ex = table(ss, "rfext");
		// Each edit below causes one expected message: width 0, a binary without a directive, a
		// second register named pc, a location part lo that no register has, a pc width of 16
		// against 32, a blank added row, access bit 0, and expansion row 2 reusing r0.
		edit(rf, 0, 2, "0");
		edit(rf, 0, 5, "[bin]");
		edit(r, 1, 0, "pc");
		edit(r, 0, 4, "hi&lo");
		edit(r, 1, 4, "hi");
		edit(r, 1, 2, "16");
		click(ss, "Add");
		edit(m, 0, 4, "0");
		edit(ex, 1, 0, "r0");
		assertFalse(complete(ss));
		String[] said = {
			"BitWidth of field #1 is not a positive integer at RegisterFile.",
			"\"Binary\" of field #1 do not include \"[bin-asc]\" or \"[bin-des]\" directive.",
			"Register of field #1 and #2 name is same.",
			"StorageName of field # 3 is empty at Register.",
			"Resource of field # 3 is empty at Register.",
			"BitWidth of field #3 is not integer at Register.",
			"AccessBit of field #1 is not a positive integer at Memory.",
			"RegisterFile of field #1 and #2 name is same.",
			"lo doesn't exist at Register's Location.",
			"pc's bit width < pc 's bit width at Register's Location."};
		// Gui.said matches part of a message, as the partial texts in the next tests show, and
		// fields are numbered from 1.
		for (String t : said) assertTrue(Gui.said(t), t + " in " + Gui.messages);
		assertFalse(Gui.find(ss, JCheckBox.class, "Complete").isSelected());

		// the [asc]/[des] forms of a register-file name
		String[][] names = {{"r[asc]x", "include some characters after \"[asc]\" directive."},
			{"[des]r", "do not include storage name before \"[des]\" directive."},
			{"r", "do not include \"[asc]\" or \"[des]\" directive."}};
		// complete clears the messages each time, so each bad name form must produce its own
		// message.
		for (String[] n : names) {
			edit(rf, 0, 0, n[0]);
			assertFalse(complete(ss));
			assertTrue(Gui.said("\"StorageName\" of field #1 " + n[1]), n[0] + " " + Gui.messages);
		}
		// No failed attempt ever commits ON.
		assertEquals("OFF", db("StorageSpec{Complete"));
	}

	@Test
	void expansionBuildsOneRowPerRegisterOfEachRegisterFile() throws Exception {
		// Adds a second register file, FPR, with four 64-bit registers.
		String res = RES + inst("FPR", "rf_1r1w", "/register/regfile/", "Register File",
			"bit_width{64}num_register{4}", true);
		StorageSpec ss = open(design(true, res, null));
		JTable rf = table(ss, "rft"), ex = table(ss, "rfext");
		assertEquals("|FPR|64|||", row(rf, 1));
		Gui.answer("OK");
		click(ss, "Expansion");
		// With both names empty, Expansion reports them and builds no rows.
		assertTrue(Gui.said("StorageName of field # 1 is empty at RegisterFile."), Gui.messages.toString());
		assertTrue(Gui.said("\"StorageName\" of field #2 do not include"), Gui.messages.toString());
		assertEquals(0, ex.getRowCount());

		// Columns 3 to 5 take entries 1 to 3 of each row: usage, location and binary.
		String[][] rows = {{"r[asc]", "register", "original", "[bin-asc]"}, {"f[des]", "register", "original", "[bin-des]"}};
		for (int i = 0; i < 2; i++) {
			edit(rf, i, 0, rows[i][0]);
			for (int c = 3; c < 6; c++) edit(rf, i, c, rows[i][c - 2]);
		}
		Gui.answer("OK");
		click(ss, "Expansion");
		// Eight GPR rows plus four FPR rows make 12.
		assertEquals(12, ex.getRowCount());
		assertEquals("r7|r|GPR|32|7|register|original|111", row(ex, 7));
		// Under f[des] the names run down from f3 while Num runs up from 0. The [bin-des] binary
		// of two digits then goes 11 for the first row and 00 for the last.
		assertEquals("f3|f|FPR|64|0|register|original|11", row(ex, 8));
		assertEquals("f0|f|FPR|64|3|register|original|00", row(ex, 11));

		// Two register files using the same name stem r are reported as a duplicate.
		edit(rf, 1, 0, "r[des]");
		Gui.messages.clear();
		Gui.answer("OK");
		click(ss, "Expansion");
		assertTrue(Gui.said("RegisterFile of field #1 and #2 name is same."), Gui.messages.toString());
	}

	@Test
	void twoSavedRowsOfOneResourceStayTwoAndTheUsageComboStoresItsCode() throws Exception {
		// Rows with keys 5, 7 and 3 are placed before key 0 in the text. They load in text order,
		// keep both rows of one resource, and Commit renumbers them from 0.
		String st = saved().replace("Register{0{Name{pc}", "Register{5{Name{npc}Resource{PC}Width{32}Usage{instnum}"
			+ "Location{original}}0{Name{pc}")
			.replace("Memory{0{Name{imem}", "Memory{7{Name{irom}Resource{IMEM}Width{16}Usage{i-memory}Access{16}}0{Name{imem}")
			.replace("Before{0{Name{r[asc]}", "Before{3{Name{s[asc]}Resource{GPR}Width{32}Usage{zero-reg}"
				+ "Location{original}Binary{[bin-des]}}0{Name{r[asc]}");
		StorageSpec ss = open(design(true, RES, st));
		JTable rf = table(ss, "rft"), r = table(ss, "rt"), m = table(ss, "mt");
		assertEquals("s[asc]|GPR|32|zero-register|original|[bin-des]", row(rf, 0));
		assertEquals("r[asc]|GPR|32|register|original|[bin-asc]", row(rf, 1));
		assertEquals("npc|PC|32|instruction numbers|original", row(r, 0));
		assertEquals("pc|PC|32|program counter|original", row(r, 1));
		assertEquals("irom|IMEM|16|instruction memory|16", row(m, 0));
		assertEquals("imem|IMEM|32|instruction memory|32", row(m, 1));
		// the label shown for "instnum" is one the Usage combo offers, and choosing it stores the code
		Gui.onEdt(() -> r.editCellAt(0, 3));
		// The stored code instnum is shown with its label "instruction numbers", which the Usage
		// combo also offers.
		assertEquals("instruction numbers", ((JComboBox<?>) r.getEditorComponent()).getSelectedItem());
		Gui.onEdt(() -> r.getCellEditor().cancelCellEditing());
		// The memory Usage combo offers the same label, and Commit stores instnum for it.
		edit(m, 1, 3, "instruction numbers");
		assertEquals("instruction numbers", m.getValueAt(1, 3));
		Gui.menu(ss, "Commit");
		assertEquals("s[asc]", db("StorageSpec{RegisterFile{Before{0{Name"));
		assertEquals("r[asc]", db("StorageSpec{RegisterFile{Before{1{Name"));
		assertEquals("npc", db("StorageSpec{Register{0{Name"));
		assertEquals("instnum", db("StorageSpec{Register{0{Usage"));
		assertEquals("pc", db("StorageSpec{Register{1{Name"));
		assertEquals("irom", db("StorageSpec{Memory{0{Name"));
		assertEquals("imem", db("StorageSpec{Memory{1{Name"));
		assertEquals("instnum", db("StorageSpec{Memory{1{Usage"));
	}

	@Test
	void anInstanceWithoutUseIsSkippedAndEachSavedExpansionRowLoadsOnce() throws Exception {
		// This instance has no use entry, so it lands in no tab and the rows match RES alone.
		String old = "OLD{valid{true}class{name{reg_en}modelpath{/register/reg/}parameter{bit_width{8}}}"
			+ "Simulation{Behavior}Synthesis{Gate}Comment{}}";
		String st = saved().replace("Before{0{Name{r[asc]}", "Before{3{Name{s[asc]}Resource{GPR}Width{32}Usage{zero-reg}"
			+ "Location{original}Binary{[bin-des]}}0{Name{r[asc]}");
		StorageSpec ss = open(design(true, old + RES, st));
		assertEquals("r[asc]|GPR|32|register|original|[bin-asc]", row(table(ss, "rft"), 1));
		assertEquals("ir|IR|32|instruction register|original", row(table(ss, "rt"), 1));
		assertEquals("dmem|DMEM|32|data memory|8", row(table(ss, "mt"), 1));
		JTable ex = table(ss, "rfext");
		// Two saved register-file rows still give the eight saved expansion rows once, not twice.
		assertEquals(8, ex.getRowCount());
		assertEquals("r7|r|GPR|32|7|register|original|111", row(ex, 7));
	}

	@Test
	void completeWithAnEmptyOrWordBitWidthNamesItInsteadOfFailing() throws Exception {
		StorageSpec ss = open(design(true, RES, null));
		fill(ss);
		JTable r = table(ss, "rt"), ex = table(ss, "rfext");
		// Column 6 of the expansion is the location and column 3 its bit width; an empty or word
		// width must be named in a message rather than stop the check.
		edit(ex, 0, 6, "x&y");
		edit(ex, 1, 6, "x");
		edit(ex, 1, 3, "");
		edit(ex, 2, 6, "y");
		edit(ex, 3, 3, "wide");
		edit(r, 0, 4, "hi&lo");
		click(ss, "Add");
		edit(r, 2, 4, "lo");
		assertFalse(complete(ss));
		for (String t : new String[] {"BitWidth of field # 2 is empty at RegisterFile_expansion.",
				"BitWidth of field #4 is not integer at RegisterFile_expansion.", "BitWidth of field # 3 is empty at Register.",
				"hi doesn't exist at Register's Location."})
			assertTrue(Gui.said(t), t + " in " + Gui.messages);
		assertFalse(Gui.find(ss, JCheckBox.class, "Complete").isSelected());
		assertEquals("OFF", db("StorageSpec{Complete"));
	}
}
