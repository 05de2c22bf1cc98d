/*
 * Drives the C definition window through what a user does: buttons, AWT menu items, mouse clicks
 * and option-pane dialogs. Each test writes a design file in which the earlier steps are complete,
 * starts the main window on it and opens step 5. Results are read back from the window's private
 * row fields through Gui.get, and from the in-memory database mf.curDB after Commit or Complete.
 * Dialogs are answered from Gui's queue of answers. withDialog holds that queue's lock so a test
 * can inspect or change a dialog before it is answered.
 */
package peas3;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.Consumer;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The C definition step, started behind the licence on a design whose Architecture (with
 * UseCompiler Yes), Resource, Storage, Port and Instruction steps are complete.
 */
class CdefFrameTest {

	/** Type R: an OP-code, two register operands (Resource of class GPR) and an immediate; type N: no operand. */
	private static final String TYPES = "R  #1{Valid{true}Name{R}Entity{"
		+ "1{MSB{31}LSB{26}FieldType{OP-code}FieldAttr{dont_care}Value{000000}Addr_mode{}Operand_Name{}Element{}Reg_class{}}"
		+ "2{MSB{25}LSB{21}FieldType{Operand}FieldAttr{dont_care}Value{rd}Addr_mode{RDirect}Operand_Name{rd}Element{Resource      }Reg_class{GPR}}"
		+ "3{MSB{20}LSB{16}FieldType{Operand}FieldAttr{dont_care}Value{rs}Addr_mode{RDirect}Operand_Name{rs}Element{Resource      }Reg_class{GPR}}"
		+ "4{MSB{15}LSB{0}FieldType{Operand}FieldAttr{dont_care}Value{imm}Addr_mode{Immediate_data}Operand_Name{imm}Element{Immediate     }Reg_class{GPR}}"
		+ "}BaseProcessor{false}}"
		+ "N  #2{Valid{true}Name{N}Entity{1{MSB{31}LSB{0}FieldType{OP-code}FieldAttr{dont_care}"
		+ "Value{00000000000000000000000000000000}Addr_mode{}Operand_Name{}Element{}Reg_class{}}}BaseProcessor{false}}";
	/** addi and nop are valid, old is not. */
	private static final String INSTS = "addi  #1{Type{R  #1}Valid{true}Name{addi}Id{1}EditField{1{000001}2{}3{}4{}}"
		+ "Format{addi rd rs imm}BaseProcessor{false}}"
		+ "nop  #2{Type{N  #2}Valid{true}Name{nop}Id{2}EditField{1{00000000000000000000000000000000}}Format{nop}BaseProcessor{false}}"
		+ "old  #3{Type{R  #1}Valid{false}Name{old}Id{3}EditField{1{000011}2{}3{}4{}}Format{old rd rs imm}BaseProcessor{false}}";

	/**
	 * Each test gets its own directory, so design files and saved copies never meet across tests.
	 */
	@TempDir
	Path dir;
	/**
	 * Set by every open(String); tests that start a second design call Gui.close on the current
	 * one first, because open replaces this field without closing it.
	 */
	private MainFrame mf;

	/**
	 * Closes the main window each test leaves behind, so the next test starts without leftover
	 * windows or dialogs.
	 */
	@AfterEach
	void tearDown() throws Exception {
		Gui.close(mf);
	}

	// ------------------------------------------------------------------ jobs

	@Test
	void newCkfShowsOneLinePerOperandWithAccessTypeAndWidth() throws Exception {
		// With no data types or CKFs passed, the window starts with no rows and the design's own C
		// data types.
		CdefFrame cf = open(design(INSTS, null, null));
		assertTrue(cf.isVisible());
		assertEquals("C Definition", cf.getTitle());
		String[] offered = new String[1];
		// The combo's items are captured while the New Ckf dialog is still open, because the pane
		// is gone once the name is answered; the one-element array lets the lambda hand the text
		// out.
		newCkf(cf, "madd", 0, p -> offered[0] = items(Gui.find(p, JComboBox.class, null)));
		assertEquals("[addi, nop]", offered[0]); // only valid instructions
		newCkf(cf, "cnop", 1, null);

		// Rows come in creation order, so index 0 is madd and index 1 is cnop.
		Object[] rows = rows(cf);
		assertEquals(2, rows.length, Gui.messages.toString());
		Object madd = rows[0];
		assertEquals("madd", text(madd, "CkfName"));
		assertEquals("addi", text(madd, "instName"));
		assertEquals("[rd, rs, imm]", Arrays.toString(texts(madd, "ope")));
		JComboBox<?>[] access = (JComboBox<?>[]) Gui.get(madd, "access");
		JComboBox<?>[] type = (JComboBox<?>[]) Gui.get(madd, "type");
		// Each operand gets its own access and type combo; access offers the same three choices on
		// every Resource line.
		assertEquals("[read, write, read/write]", items(access[0]));
		// a Resource operand has its register class and the register file's width
		assertEquals("[GPR]", items(type[0]));
		// The immediate field has no register class in use, so it offers a sign instead.
		assertEquals("[signed, unsigned]", items(type[2]));
		// rd and rs take the register file's Width{32}; imm spans bits 15 down to 0 of type R, so
		// 15 - 0 + 1 = 16.
		assertEquals("[32, 32, 16]", Arrays.toString(texts(madd, "width")));
		assertTrue(((JCheckBox) Gui.get(madd, "vld")).isSelected());
		assertTrue(((JComboBox<?>) access[0]).isEnabled());

		Object cnop = rows[1];
		// Type N has only an OP-code field, so its CKF gets a single (none) line with (none)
		// access and width 0.
		assertEquals("[(none)]", Arrays.toString(texts(cnop, "ope")));
		assertEquals("[(none)]", items(((JComboBox<?>[]) Gui.get(cnop, "access"))[0]));
		assertEquals("[0]", Arrays.toString(texts(cnop, "width")));
	}

	@Test
	void validAndVoidTicksKeepOneValidCkfPerNameAndInstruction() throws Exception {
		CdefFrame cf = open(design(INSTS, null, null));
		newCkf(cf, "f", 0, null);
		newCkf(cf, "f", 1, null);        // same name: the first is unticked
		newCkf(cf, "g", 1, null);        // same instruction as the second: it is unticked
		// A repeated name gets the next number: the second f is stored as f  #2.
		Object[] r = rows(cf);
		assertEquals("f  #1", Gui.get(r[0], "ckfID"));
		assertEquals("f  #2", Gui.get(r[1], "ckfID"));
		// f #1 was unticked when the second f arrived, and f #2 was unticked when g took the same
		// instruction nop, so only g stays valid.
		assertEquals("[false, false, true]", valids(r));
		JCheckBox vld0 = (JCheckBox) Gui.get(r[0], "vld");
		assertFalse(((JTextField[]) Gui.get(r[0], "width"))[0].isEnabled()); // unticked: inputs off
		// Re-ticking f #1 is allowed here because no other valid row is named f or uses addi.
		Gui.click(vld0);
		assertEquals("[true, false, true]", valids(r));
		assertTrue(((JTextField[]) Gui.get(r[0], "width"))[0].isEnabled());
		JCheckBox void0 = (JCheckBox) Gui.get(r[0], "ckbVoid");
		Gui.click(void0);
		assertTrue(void0.isSelected());
		// Commit writes the rows under keys 0, 1, … in row order; ckf returns
		// name|valid|void|instruction for a key.
		menu(cf, "Commit");
		assertEquals("f  #1|true|true|addi  #1", ckf(mf.curDB, "0"));
		assertEquals("f  #2|false|false|nop  #2", ckf(mf.curDB, "1"));
		// Unticking Valid also disables Void, so Void can only change on a valid row.
		Gui.click(vld0);
		assertFalse(vld0.isSelected());
		assertFalse(void0.isEnabled());
	}

	@Test
	void markMarkClearAndDeleteCkfRemoveTheMarkedRows() throws Exception {
		CdefFrame cf = open(design(INSTS, null, null));
		newCkf(cf, "a", 0, null);
		newCkf(cf, "b", 1, null);
		newCkf(cf, "c", 0, null);
		Object[] r = rows(cf);
		// A left click makes a row current, which is shown by SubFrame.curColor on its name field.
		mouse(r[0], MouseEvent.BUTTON1);            // select a
		assertEquals(SubFrame.curColor, field(r[0], "CkfName").getBackground());
		// Mark marks the current row, which is why row a turns markColor below.
		menu(cf, "Mark");
		mouse(r[2], MouseEvent.BUTTON2);            // middle click marks c
		assertEquals(SubFrame.markColor, field(r[0], "CkfName").getBackground());
		menu(cf, "Mark Clear");
		assertNotEquals(SubFrame.markColor, field(r[0], "CkfName").getBackground());
		// Mark Clear left nothing marked, so Delete CKF removes no row.
		menu(cf, "Delete CKF");                     // nothing marked
		assertEquals(3, rows(cf).length);
		mouse(r[0], MouseEvent.BUTTON2);
		mouse(r[2], MouseEvent.BUTTON2);
		JTabbedPane tabs = tabs(cf);
		// Delete CKF acts only while the Ckf Prototype tab is selected; on the DataType tab the
		// marked rows survive.
		Gui.onEdt(() -> tabs.setSelectedIndex(1));
		menu(cf, "Delete CKF");                     // only on the Ckf Prototype tab
		assertEquals(3, rows(cf).length);
		Gui.onEdt(() -> tabs.setSelectedIndex(0));
		menu(cf, "Delete CKF");
		// a and c were marked, so only b is left.
		assertEquals(1, rows(cf).length);
		assertEquals("b", text(rows(cf)[0], "CkfName"));
		// Once a is deleted its number is free again, so the new row is a  #1 and is appended
		// after b.
		newCkf(cf, "a", 0, null);                   // the name is free again
		assertEquals("a  #1", Gui.get(rows(cf)[1], "ckfID"));
	}

	@Test
	void dataTypeTabShowsTheDesignsTypesReadOnly() throws Exception {
		CdefFrame cf = open(design(INSTS, null, null));
		JTabbedPane tabs = tabs(cf);
		assertEquals("Ckf Prototype", tabs.getTitleAt(0));
		assertEquals("DataType", tabs.getTitleAt(1));
		Gui.onEdt(() -> tabs.setSelectedIndex(1));
		// Gui.find returns the first JTable in the pane, which is the DataType table once its tab
		// is selected.
		JTable t = Gui.find(cf.getContentPane(), JTable.class, null);
		assertTrue(t.isShowing());
		assertEquals("Data Type", t.getColumnName(0));
		assertEquals(4, t.getRowCount());
		// Each row is rendered as its three columns joined by spaces, and rows are joined by |.
		assertEquals("char 1 8|short 2 16|int 4 32|long 4 32", table(t));
		assertFalse(t.isCellEditable(0, 1));
	}

	@Test
	void commitWritesTheSectionAndCloseAsksToCommit() throws Exception {
		CdefFrame cf = open(design(INSTS, null, null));
		newCkf(cf, "madd", 0, null);
		JComboBox<?>[] access = (JComboBox<?>[]) Gui.get(rows(cf)[0], "access");
		// Index 2 is the imm line, and item 2 of its access combo is read/write.
		Gui.onEdt(() -> access[2].setSelectedIndex(2));
		menu(cf, "Commit");
		assertEquals("madd  #1|true|false|addi  #1", ckf(mf.curDB, "0"));
		// operand reads access, type and width of one operand, in that order.
		assertEquals("read/write signed 16", operand(mf.curDB, "0", "imm"));
		assertEquals("read GPR 32", operand(mf.curDB, "0", "rd"));
		// Commit saves the rows but leaves the section's Complete flag OFF.
		assertEquals("OFF", get(mf.curDB, "Complete"));
		// Commit also writes one group of three macro names for each distinct data size: char 8,
		// short 16 and int/long 32 give 7to0, 15to0 and 31to0, so nine names.
		assertEquals("Int7to0 SInt7to0 UInt7to0 Int15to0 SInt15to0 UInt15to0 Int31to0 SInt31to0 UInt31to0",
			macros(mf.curDB));
		assertEquals("long", get(mf.curDB, "C_data_type", "3", "type"));

		newCkf(cf, "cnop", 1, null);
		// The queued answer is taken by the commit question that Close asks while uncommitted rows
		// exist.
		Gui.answer("Cancel");                       // keeps the window open
		menu(cf, "Close");
		assertTrue(cf.isVisible());
		Gui.answer("No");                           // closes without committing
		menu(cf, "Close");
		assertFalse(cf.isVisible());
		// cnop was never committed, so key 1 has no ckfname and ckf returns null.
		assertNull(ckf(mf.curDB, "1"));
		open();
		assertEquals(1, rows(cf).length);           // reopened from the committed data
		newCkf(cf, "cnop", 1, null);
		Gui.answer("Yes");                          // commits, then closes
		menu(cf, "Close");
		assertFalse(cf.isVisible());
		assertEquals("cnop  #1|true|false|nop  #2", ckf(mf.curDB, "1"));
		// The message SubFrame.REGIST is shown when a commit succeeds.
		assertTrue(Gui.said(SubFrame.REGIST));
	}

	@Test
	void twoCkfsCompletedSavedAndReopenedFeedTheBehaviourStep() throws Exception {
		CdefFrame cf = open(design(INSTS, null, null));
		// btn is the main window's row of step buttons; index 6 opens the behaviour step.
		JButton[] btn = (JButton[]) Gui.get(mf, "btn");
		// The behaviour step stays disabled until the C definition is complete.
		assertFalse(btn[6].isEnabled());
		newCkf(cf, "madd", 0, null);
		newCkf(cf, "cnop", 1, null);
		JCheckBox cmp = Gui.find(cf.getContentPane(), JCheckBox.class, "Complete");
		// Ticking Complete checks the rows and data types, writes Complete ON and locks editing:
		// New Ckf, Delete CKF and each Valid tick turn off.
		Gui.click(cmp);
		assertTrue(cmp.isSelected());
		assertTrue(cf.getComplete());
		assertEquals("ON", get(mf.curDB, "Complete"));
		assertFalse(Gui.find(cf.getContentPane(), JButton.class, "New Ckf").isEnabled());
		assertFalse(menuItem(cf, "Delete CKF").isEnabled());
		assertFalse(((JCheckBox) Gui.get(rows(cf)[0], "vld")).isEnabled());
		assertTrue(btn[6].isEnabled());
		// A complete window closes without asking to commit.
		menu(cf, "Close");                          // complete: closes without asking
		assertFalse(cf.isVisible());

		// Each file dialog takes the queued File: first Save Design As writes it, then Open Design
		// reads it back.
		File saved = dir.resolve("saved.pdb").toFile();
		Gui.answer(saved);
		Gui.menu(mf, "Save Design As ...");
		assertTrue(saved.exists());
		Gui.answer(saved);
		Gui.menu(mf, "Open Design");
		// The step window is fetched again after the design is reopened, so the rows shown come
		// from the saved file.
		cf = open();
		assertEquals("C Definition", cf.getTitle());
		assertTrue(Gui.find(cf.getContentPane(), JCheckBox.class, "Complete").isSelected());
		Object[] r = rows(cf);
		assertEquals(2, r.length);
		assertEquals("madd|cnop", text(r[0], "CkfName") + "|" + text(r[1], "CkfName"));
		assertEquals("[32, 32, 16]", Arrays.toString(texts(r[0], "width")));
		menu(cf, "Close");

		btn = (JButton[]) Gui.get(mf, "btn");
		Gui.click(btn[6]);
		Gui.settle();
		SubFrame bf = ((SubFrame[]) Gui.get(mf, "menu"))[6];
		assertTrue(bf.isVisible());
		JTable t = Gui.all(bf.getContentPane(), JTable.class).get(0);
		// The Data Type column edits through a combo; its items are an empty entry, the nine
		// committed macro names, then global, imm, label and any.
		JComboBox<?> types = (JComboBox<?>) ((DefaultCellEditor) t.getColumn("Data Type").getCellEditor()).getComponent();
		assertEquals("[, Int7to0, SInt7to0, UInt7to0, Int15to0, SInt15to0, UInt15to0, Int31to0, SInt31to0, UInt31to0, "
			+ "global, imm, label, any]", items(types));
	}

	// ------------------------------------------------------------------ rules and error paths

	@Test
	void newCkfRefusesIllegalNamesMissingInstructionsAndTheHundredFirst() throws Exception {
		CdefFrame cf = open(design(INSTS, null, null));
		JButton nb = Gui.find(cf.getContentPane(), JButton.class, "New Ckf");
		// An answer starting with = is the text typed into the input dialog, the same form newCkf
		// uses for the name.
		Gui.answer("=a-b");
		Gui.click(nb);
		Gui.settle();
		// Passing Gui.messages as the failure text shows every message that was said if the
		// expected one is missing.
		assertTrue(Gui.said("Illegal CKF Name.\nThe CKF Name must be input with the alphabet"), Gui.messages.toString());
		Gui.messages.clear();
		// =1a passes the alphabet pattern but is then refused by the separate check that a name
		// starts with a letter.
		Gui.answer("=1a");                          // passes the pattern, not checkHdl
		Gui.click(nb);
		Gui.settle();
		assertTrue(Gui.said("Illegal CKF Name.\nThe name must start with a letter."), Gui.messages.toString());
		// A cancelled name dialog adds no row.
		Gui.answer("Cancel");
		Gui.click(nb);
		Gui.settle();
		assertEquals(0, rows(cf).length);
		Gui.close(mf);

		// 100 stored CKFs; the first, still valid, is bound to an instruction no longer valid
		StringBuilder ckfs = new StringBuilder();
		// Builds keys 0 to 99 named f  #1 to f  #100; i = 0 gives the only valid one, bound to old
		// #3, and every other key is invalid and bound to nop  #2.
		for (int i = 0; i < 100; i++) {
			ckfs.append(i).append("{ckfname{f  #").append(i + 1).append("}valid{").append(i == 0).append("}void{false}instruction{")
				.append(i == 0 ? "old  #3" : "nop  #2").append("}operand{(none){access{(none)}type{(none)}width{0}}}}");
		}
		cf = open(design(INSTS, null, ckfs.toString()));
		Object[] r = rows(cf);
		assertEquals(100, r.length);
		// A CKF bound to an invalid instruction is loaded unticked, and its tick is disabled so it
		// cannot be made valid.
		assertFalse(((JCheckBox) Gui.get(r[0], "vld")).isSelected());
		assertFalse(((JCheckBox) Gui.get(r[0], "vld")).isEnabled());
		// Rows bound to the valid nop keep an enabled tick even though they are unticked.
		assertTrue(((JCheckBox) Gui.get(r[1], "vld")).isEnabled());
		Gui.click(Gui.find(cf.getContentPane(), JButton.class, "New Ckf"));
		Gui.settle();
		// With 100 rows stored, New Ckf refuses before asking for a name.
		assertTrue(Gui.said("Maximum count of Name is 100."));
		Gui.close(mf);

		// Every instruction is marked invalid, so the instruction list would be empty.
		cf = open(design(INSTS.replace("Valid{true}", "Valid{false}"), null, null));
		Gui.click(Gui.find(cf.getContentPane(), JButton.class, "New Ckf"));
		Gui.settle();
		assertTrue(Gui.said("There are no registered instructions.\nThe new CKF dialog is not displayed."),
			Gui.messages.toString());
		assertEquals(0, rows(cf).length);
	}

	@Test
	void completeIsRefusedForBadWidthsAndDataTypes() throws Exception {
		CdefFrame cf = open(design(INSTS, null, null));
		newCkf(cf, "madd", 0, null);
		newCkf(cf, "cnop", 1, null);
		JCheckBox cmp = Gui.find(cf.getContentPane(), JCheckBox.class, "Complete");
		JTextField[] w = (JTextField[]) Gui.get(rows(cf)[0], "width");
		JTextField[] none = (JTextField[]) Gui.get(rows(cf)[1], "width");
		// Each of the four values, empty, non-numeric, zero and negative, gets the same three-part
		// message naming row madd and operand rs, and Complete stays unticked.
		for (String bad : new String[]{"", "x", "0", "-3"}) {
			Gui.onEdt(() -> w[1].setText(bad));
			// The error dialog blocks the click on the event thread, so the click runs inside
			// withDialog, which reads the message and answers OK.
			String msg = dialogOf(() -> cmp.doClick(0));
			assertEquals("[There is an error at Ckf Prototype., Please input the width with a positive integer., "
				+ "Ckf Name: madd  Operand: rs.]", msg, bad);
			assertFalse(cmp.isSelected());
		}
		Gui.onEdt(() -> w[1].setText("32"));
		// The single (none) line of cnop must keep width 0; 1 is refused and the message names
		// operand (none).
		Gui.onEdt(() -> none[0].setText("1"));      // a (none) line must stay 0
		assertTrue(dialogOf(() -> cmp.doClick(0)).contains("Operand: (none)."));
		assertFalse(cf.getComplete());
		assertEquals("OFF", get(mf.curDB, "Complete"));
		Gui.close(mf);

		// Each case gives a char data type's alignment and size and the one message that Complete
		// must show for them.
		String[][] cases = {
			{"", "8", "Please input a number of Data Type alignment."},
			{"x", "8", "Please input a whole number at Data Type alignment."},
			{"0", "8", "Alignment value must be Number more than 0."},
			{"1", "", "Please input a size at Data Type."}};
		for (String[] c : cases) {
			cf = open(design(INSTS, "0{type{char}alignment{" + c[0] + "}size{" + c[1] + "}}", null));
			Gui.messages.clear();
			Gui.click(Gui.find(cf.getContentPane(), JCheckBox.class, "Complete"));
			Gui.settle();
			// The whole message list is compared, so exactly one message may be shown.
			assertEquals("[" + c[2] + "]", Gui.messages.toString(), c[2]);
			assertFalse(cf.getComplete());
			Gui.close(mf);
		}
	}

	// ------------------------------------------------------------------ helpers

	/** A design whose steps before the C definition are complete, with UseCompiler Yes. */
	private String design(String insts, String dataTypes, String ckfs) throws Exception {
		// Starts from the default design, marks every step before the C definition complete and
		// fills in what those steps need, then saves to a new file and returns its path.
		PeasDB db = new PeasDB();
		db.trace(PeasDB.DEFAULT_DESIGN_STR, 2);
		for (String s : new String[]{"AbsLevelArch", "ResourceDecl", "StorageSpec", "EntityDecl", "InstructionDecl"}) {
			db.exchangePart(s + "{Complete", "ON");
		}
		db.exchangePart("AbsLevelArch{UseCompiler{select", "Yes");
		// Register file GPR with Width{32} is where the 32-bit operand widths and the GPR type
		// come from.
		db.exchangePart("StorageSpec{RegisterFile", "Before{0{Name{GPR}Resource{RF}Width{32}Usage{reg}Location{original}"
			+ "Binary{[bin-asc]}}}After{0{Name{r[asc]}Class{GPR}Resource{RF}Width{32}Num{32}Usage{reg}"
			+ "Location{original}Binary{[bin-asc]}}}");
		db.exchangePart("EntityDecl{Entity", "1{valid{true}name{clock}type{in}entity{1}attribute{clock}}"
			+ "2{valid{true}name{reset}type{in}entity{1}attribute{reset}}");
		// Matches the three instruction ids used in INSTS.
		db.exchangePart("InstructionDecl{MaxInstId", "3");
		db.exchangePart("InstructionDecl{InstructionType", TYPES);
		db.exchangePart("InstructionDecl{Instruction", insts);
		if (dataTypes != null) db.exchangePart("CdefinitionDecl{C_data_type", dataTypes);
		if (ckfs != null) db.exchangePart("CdefinitionDecl{C_ckf_prototype", ckfs);
		// nanoTime keeps the names apart when one test writes several designs into the same
		// directory.
		File f = dir.resolve("design" + System.nanoTime() + ".pdb").toFile();
		db.save(f.getPath());
		return f.getPath();
	}

	/** Starts the main window on the design and clicks the C Definition button. */
	private CdefFrame open(String design) throws Exception {
		mf = Gui.start(design);
		return open();
	}

	private CdefFrame open() throws Exception {
		// Step 5 of the main window is the C definition.
		return (CdefFrame) Gui.openStep(mf, 5);
	}

	/**
	 * Clicks New Ckf; while the dialog answerer is held back, picks the instruction, lets look
	 * at the dialog's pane, then has the name typed and OK pressed.
	 */
	private static void newCkf(CdefFrame cf, String name, int inst, Consumer<JOptionPane> look) throws Exception {
		JButton nb = Gui.find(cf.getContentPane(), JButton.class, "New Ckf");
		// The row count beforehand lets the final check prove that exactly one CKF was added.
		int n = rows(cf).length;
		withDialog(() -> nb.doClick(0), p -> {
			// inst indexes the dialog's combo, which lists only valid instructions: 0 is addi and
			// 1 is nop.
			Gui.find(p, JComboBox.class, null).setSelectedIndex(inst);
			if (look != null) look.accept(p);
		}, "=" + name);
		assertEquals(n + 1, rows(cf).length, Gui.messages.toString());
	}

	/** The text of the message (a list for an array) of the dialog act opens; OK answers it. */
	private static String dialogOf(Runnable act) throws Exception {
		String[] out = new String[1];
		// An Object[] message is joined by Arrays.toString into a bracketed, comma-separated list,
		// the form the width test compares with.
		withDialog(act, p -> out[0] = p.getMessage() instanceof Object[]
			? Arrays.toString((Object[]) p.getMessage()) : String.valueOf(p.getMessage()));
		return out[0];
	}

	/**
	 * Runs act on the event thread and hands the dialog it opens to c before the answerer may
	 * answer; returns when act has ended.
	 */
	private static void withDialog(Runnable act, Consumer<JOptionPane> c, Object... answers) throws Exception {
		// answers is private in Gui, so it is read by reflection; its object serves as the lock
		// that holds the answerer back.
		Field f = Gui.class.getDeclaredField("answers");
		f.setAccessible(true);
		// act opens a modal dialog and does not return until the dialog is answered, so it runs
		// from its own thread while this one looks for the dialog.
		Thread t = new Thread(() -> {
			try {
				Gui.onEdt(act);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		synchronized (f.get(null)) {
			t.start();
			JOptionPane pane = null;
			// Polls for the dialog up to 250 times at 20 ms, about 5 seconds, before failing with
			// "no dialog".
			for (int i = 0; i < 250 && pane == null; i++) {
				Thread.sleep(20);
				for (Window w : Window.getWindows()) {
					// If several dialogs are showing, the last one found in Window.getWindows
					// order is used.
					if (w instanceof JDialog && w.isShowing()) pane = Gui.find(((JDialog) w).getContentPane(), JOptionPane.class, null);
				}
			}
			assertNotNull(pane, "no dialog");
			JOptionPane p = pane;
			Gui.onEdt(() -> c.accept(p));
			// The answers are queued while the lock is still held, so they go out only after c has
			// run on the event thread.
			Gui.answer(answers);
		}
		// Waits up to 20 seconds for act; a thread still alive means the dialog was never
		// answered.
		t.join(20000);
		assertFalse(t.isAlive(), "not answered");
	}

	/** Chooses an item of the window's (AWT) menu bar as the user does; it must be enabled. */
	private static void menu(Frame f, String label) throws Exception {
		MenuItem it = menuItem(f, label);
		assertTrue(it.isEnabled(), label);
		// Dispatching an ActionEvent to the MenuItem runs its listeners, as a choice from the menu
		// bar does, with the label as the command.
		Gui.onEdt(() -> it.dispatchEvent(new ActionEvent(it, ActionEvent.ACTION_PERFORMED, label)));
		Gui.settle();
	}

	private static MenuItem menuItem(Frame f, String label) {
		MenuBar mb = f.getMenuBar();
		for (int i = 0; i < mb.getMenuCount(); i++) {
			Menu m = mb.getMenu(i);
			// The first item with the label wins, searching menus left to right.
			for (int j = 0; j < m.getItemCount(); j++) if (label.equals(m.getItem(j).getLabel())) return m.getItem(j);
		}
		// The error names the label, so a renamed or missing item is easy to spot.
		throw new AssertionError(label);
	}

	/** A single click with a mouse button on a CKF row's name. */
	private static void mouse(Object row, int button) throws Exception {
		JTextField t = field(row, "CkfName");
		// Only BUTTON1 and BUTTON2 are used; any other button value is sent with the second
		// button's mask.
		int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON2_DOWN_MASK;
		// One click at (2, 2) inside the name field, with no popup trigger.
		Gui.onEdt(() -> t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, mask, 2, 2, 1, false, button)));
	}

	private static Object[] rows(CdefFrame cf) throws Exception {
		Object[] all = (Object[]) Gui.get(cf, "ckfpl");
		// ckfpl can be longer than the rows in use; only the first ckfcnt entries are rows.
		return Arrays.copyOf(all, (Integer) Gui.get(cf, "ckfcnt"));
	}

	private static JTabbedPane tabs(CdefFrame cf) throws Exception {
		return (JTabbedPane) Gui.get(cf, "Ctab");
	}

	private static JTextField field(Object row, String name) throws Exception {
		return (JTextField) Gui.get(row, name);
	}

	private static String text(Object row, String name) throws Exception {
		return field(row, name).getText();
	}

	private static String[] texts(Object row, String name) throws Exception {
		JTextField[] f = (JTextField[]) Gui.get(row, name);
		String[] s = new String[f.length];
		for (int i = 0; i < f.length; i++) s[i] = f[i].getText();
		return s;
	}

	private static String valids(Object[] rows) throws Exception {
		boolean[] b = new boolean[rows.length];
		for (int i = 0; i < rows.length; i++) b[i] = ((JCheckBox) Gui.get(rows[i], "vld")).isSelected();
		return Arrays.toString(b);
	}

	private static String items(JComboBox<?> c) {
		StringBuilder sb = new StringBuilder("[");
		// Renders items in the same bracketed form as Arrays.toString, so combos and arrays
		// compare alike.
		for (int i = 0; i < c.getItemCount(); i++) sb.append(i > 0 ? ", " : "").append(c.getItemAt(i));
		return sb.append("]").toString();
	}

	private static String table(JTable t) {
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r < t.getRowCount(); r++) {
			sb.append(r > 0 ? "|" : "").append(t.getValueAt(r, 0)).append(' ').append(t.getValueAt(r, 1))
				.append(' ').append(t.getValueAt(r, 2));
		}
		return sb.toString();
	}

	/** ckfname|valid|void|instruction of CKF key k in the design database, or null. */
	private static String ckf(PeasDB db, String k) {
		// Reads start from the top of the database, so a position left over from an earlier read
		// cannot shift the path.
		db.setTopPosition();
		String[] p = {"CdefinitionDecl", "C_ckf_prototype", k, ""};
		String[] s = new String[4];
		String[] leaves = {"ckfname", "valid", "void", "instruction"};
		for (int i = 0; i < 4; i++) {
			p[3] = leaves[i];
			s[i] = db.getString(p);
		}
		// A key without ckfname counts as absent and gives null, even when other leaves exist.
		return s[0] == null ? null : String.join("|", s);
	}

	private static String operand(PeasDB db, String k, String op) {
		db.setTopPosition();
		String[] p = {"CdefinitionDecl", "C_ckf_prototype", k, "operand", op, ""};
		StringBuilder sb = new StringBuilder();
		for (String leaf : new String[]{"access", "type", "width"}) {
			p[5] = leaf;
			sb.append(sb.length() > 0 ? " " : "").append(db.getString(p));
		}
		return sb.toString();
	}

	/** An item of CdefinitionDecl, read from the top. */
	private static String get(PeasDB db, String... path) {
		db.setTopPosition();
		// The path is read relative to CdefinitionDecl, then the position is reset to the top for
		// later reads.
		db.setPosition("CdefinitionDecl");
		String s = db.getString(path);
		db.setTopPosition();
		return s;
	}

	private static String macros(PeasDB db) {
		db.setTopPosition();
		// Commas are dropped and runs of whitespace collapsed, so the macro list compares as
		// single-spaced names.
		return db.getString(new String[]{"CdefinitionDecl", "Data_macro"}).replace(",", "").trim().replaceAll("\\s+", " ");
	}

	@Test
	void closingTheNewCkfDialogWithItsWindowButtonCancelsIt() throws Exception {
		CdefFrame cf = open(design(INSTS, null, null));
		JButton nb = Gui.find(cf.getContentPane(), JButton.class, "New Ckf");
		// No answers are passed: the dialog is ended only by its window's close button, and
		// withDialog still waits for the click to return.
		withDialog(() -> nb.doClick(0), p -> {
			Gui.find(p, JTextField.class, null).setText("madd");
			closeWindow(p);
		});
		assertEquals(0, rows(cf).length, "no CKF added");
	}

	/** Closes the dialog of the pane with its window's close button. */
	private static void closeWindow(JOptionPane p) {
		// The pane's window ancestor is the JDialog that shows it.
		Window w = javax.swing.SwingUtilities.getWindowAncestor(p);
		// WINDOW_CLOSING is what the title bar's close button sends; the test then expects no row
		// to be added.
		w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING));
	}
}
