/*
 * Drives the Instruction step window of the processor design tool through its Swing and AWT
 * widgets, as a user would. Each test writes a design file whose earlier steps are already
 * complete, opens it on step 4 and then clicks, ticks, types and picks menu items. Helpers reach
 * private widgets by field name through Gui.get, make each change on the event thread and then
 * wait with Gui.settle, so every assertion sees the result of the action before it. Answers to
 * dialogs are set up with Gui.answer or fill before the action that raises the dialog, and said
 * checks the messages that were shown. Results are read from the item lists, from the widgets or
 * from the saved design database.
 */
package peas3;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Instruction step on a design whose architecture, resource, storage and port steps are complete. */
class InstFrameTest {

	/** Type R: opcode (edited per instruction), three register operands, a fixed function field. */
	private static final String TYPE_R = "R  #1{Valid{true}Name{R}Entity{"
		+ "1{MSB{31}LSB{26}FieldType{OP-code}FieldAttr{dont_care}Value{op}Addr_mode{}Operand_Name{}Element{}Reg_class{}}"
		+ "2{MSB{25}LSB{21}FieldType{Operand}FieldAttr{dont_care}Value{rs}Addr_mode{RDirect}Operand_Name{rs}Element{Resource      }Reg_class{GPR}}"
		+ "3{MSB{20}LSB{16}FieldType{Operand}FieldAttr{dont_care}Value{rt}Addr_mode{RDirect}Operand_Name{rt}Element{Resource      }Reg_class{GPR}}"
		+ "4{MSB{15}LSB{11}FieldType{Operand}FieldAttr{dont_care}Value{rd}Addr_mode{RDirect}Operand_Name{rd}Element{Resource      }Reg_class{GPR}}"
		+ "5{MSB{10}LSB{0}FieldType{OP-code}FieldAttr{binary}Value{00000000000}Addr_mode{}Operand_Name{}Element{}Reg_class{}}"
		+ "}BaseProcessor{false}}";
	/**
	 * Two instructions of type R: add with id 1 and opcode 000001, and sub with id 2 and opcode
	 * 000010. design counts their two Format entries, so MaxInstId is written as 2.
	 */
	private static final String ADD_SUB = inst("add", 1, "000001") + inst("sub", 2, "000010");

	/**
	 * A fresh directory for each test; design writes cpu.pdb into it, so no test sees a file
	 * changed by another.
	 */
	@TempDir
	Path dir;
	/**
	 * The main window, set by open or by the reopen in the save test; tearDown closes whichever
	 * window is held here last, and db reads the design through it.
	 */
	private MainFrame mf;

	@AfterEach
	void tearDown() throws Exception {
		Gui.close(mf);
	}

	// ------------------------------------------------------------------ jobs

	@Test
	void newTypeIsDefinedInTheTypeEditorWhoseOkChecksTheFields() throws Exception {
		// Empty type, instruction and interrupt lists, so the new type is the first item in the
		// step.
		InstFrame f = open(design("", "", ""));
		// The listener must be in place before the press, because the confirm dialog appears
		// during the press; "R" and "5" go into its text fields in order, as the type name and the
		// field count.
		fill("New Instruction Type Confirm", "R", "5");
		press(f, "newType");
		InstTypeFrame tf = (InstTypeFrame) Gui.get(f, "tf");
		assertTrue(tf.isShowing());
		Object[] fi = (Object[]) Gui.get(tf, "fi");
		// The defaults of a new editor: the first row's MSB is 31 and the last row's LSB is 0, the
		// field types are OP-code then Operand, the attribute is binary, and the register class
		// list starts with GPR from the storage step.
		assertEquals("31 0 OP-code Operand binary GPR", text(fi[0], "msb") + " " + text(fi[4], "lsb") + " "
			+ combo(fi[0], "typ").getItemAt(0) + " " + combo(fi[0], "typ").getItemAt(1) + " "
			+ combo(fi[0], "atr").getSelectedItem() + " " + combo(fi[1], "reg").getItemAt(0));
		row(fi[0], "31", "26", "OP-code", "dont_care", "op", null);
		row(fi[1], "25", "21", "Operand", "dont_care", "rs", "rs");
		// MSB 19 leaves bit 20 uncovered between rs (21) and rt, so the check must ask for 20.
		row(fi[2], "19", "16", "Operand", "dont_care", "rt", "rt");
		row(fi[3], "15", "11", "Operand", "dont_care", "rd", "rd");
		// Bits 10 down to 0 span 11 bits, but the value has 10 digits, so the width check fails.
		row(fi[4], "10", "0", "OP-code", "binary", "0000000000", null);
		assertTrue(combo(fi[1], "adr").isEnabled());
		press(tf, "okb");
		// Both faults are reported by a single OK, and the editor stays open for correction.
		said("MSB of Field #3 must be 20.", "Value of Field #5 must be 11 bits.");
		assertTrue(tf.isShowing());

		setText(fi[2], "msb", "20");
		setText(fi[4], "val", "00000000000");
		press(tf, "okb");
		assertFalse(tf.isShowing());
		// A trailing + means the item is valid and - means it is not; see types.
		assertEquals("[R  #1+]", types(f));
		InstFrame.TypeItem r = f.getTypeItemList()[0];
		// The getters count fields from 0. Field 1 (rs) has the Reg Direct mode, field 3 (rd) has
		// class GPR, the dont_care opcode field 0 stays editable per instruction, and the binary
		// field 4 does not.
		assertEquals("5 Reg Direct GPR true false", r.getFieldCnt() + " " + r.getAddr(1) + " " + r.getReg(3) + " "
			+ r.isEditable(0) + " " + r.isEditable(4));
	}

	@Test
	void doubleClickOpensATypeAgainWhoseEditMenuReordersFieldsAndOkWarnsItsInstructions() throws Exception {
		InstFrame f = open(design(TYPE_R, ADD_SUB, ""));
		// A double click with button 1 on the type's name reopens it in the type editor.
		mouse(Gui.get(f.getTypeItemList()[0], "nam"), 1, 2);
		InstTypeFrame tf = (InstTypeFrame) Gui.get(f, "tf");
		assertTrue(tf.isShowing());
		// Add Last appends an empty sixth row, which the next steps mark and delete to get back to
		// five.
		awtMenu(tf, "Add Last");
		assertEquals(6, Gui.get(tf, "cnt"));
		Object[] fi = (Object[]) Gui.get(tf, "fi");
		mouse(fi[5], 2, 1); // the middle button marks the new row
		awtMenu(tf, "Delete");
		// Delete removed only the marked row.
		assertEquals(5, Gui.get(tf, "cnt"));

		mouse(fi[1], 1, 1); // rs current
		// Insert puts an empty row before the current rs row, so rs moves to index 2 and index 1
		// has an empty MSB.
		awtMenu(tf, "Insert");
		fi = (Object[]) Gui.get(tf, "fi");
		assertEquals("6 '' 25", Gui.get(tf, "cnt") + " '" + text(fi[1], "msb") + "' " + text(fi[2], "msb"));
		mouse(fi[1], 1, 1);
		// Mark and then Mark Clear leave the current row unmarked.
		awtMenu(tf, "Mark");
		awtMenu(tf, "Mark Clear");
		assertFalse((Boolean) Gui.get(fi[1], "mark"));
		mouse(fi[1], 1, 1);
		// The inserted row is marked again and deleted, so the type is back to five rows.
		awtMenu(tf, "Mark");
		awtMenu(tf, "Delete");

		fi = (Object[]) Gui.get(tf, "fi");
		mouse(fi[3], 2, 1); // rd marked
		mouse(fi[1], 1, 1); // moved before rs
		awtMenu(tf, "Move");
		fi = (Object[]) Gui.get(tf, "fi");
		// Move puts the marked rd row before the current rs row.
		assertEquals("rd rs", text(fi[1], "val") + " " + text(fi[2], "val"));
		// Bit ranges belong to positions, not to values, so the moved rows are given back the
		// ranges that cover 25 down to 11.
		row(fi[1], "25", "21", null, null, null, null);
		row(fi[2], "20", "16", null, null, null, null);
		row(fi[3], "15", "11", null, null, null, null);
		// Set before OK, because the warning that lists the instructions of this type is confirmed
		// with OK.
		Gui.answer("OK");
		press(tf, "okb");
		said("refered from follow instructions.\n  add  #1\n  sub  #1");
		assertFalse(tf.isShowing());
		assertEquals("rd rs", f.getTypeItemList()[0].getValue(1) + " " + f.getTypeItemList()[0].getValue(2));
		// The instruction's field list follows the new order of the type, with rd now before rs.
		assertEquals("[000001, rd, rs, rt, 00000000000]", fields(f, 0));
	}

	@Test
	void newInstructionIsDefinedInTheMnemonicEditorAndEditedAgainByDoubleClick() throws Exception {
		InstFrame f = open(design(TYPE_R, "", ""));
		// The answer is set before the press, because defInst asks for the instruction name in a
		// dialog.
		Gui.answer("=and");
		press(f, "defInst");
		InstMnemFrame me = (InstMnemFrame) Gui.get(f, "mf");
		assertTrue(me.isShowing());
		// The mnemonic editor preselects the only type, R #1.
		assertEquals("R  #1", ((JList<?>) Gui.get(me, "lst")).getSelectedValue());
		JTextField[] v = values(me);
		// The dont_care opcode field is editable, and the operand field rs is not.
		assertTrue(v[0].isEditable());
		assertFalse(v[1].isEditable());
		JTextField fmt = (JTextField) Gui.get(me, "ftxt");
		// First try: a 7-digit opcode for a 6-bit field. Second try: a 6-digit opcode but a format
		// with commas; said checks both refusals afterwards.
		setText(v[0], "0000011");
		setText(fmt, "and rd, rs, rt");
		press(me, "okb");
		setText(v[0], "000011");
		press(me, "okb");
		said("Value of Field #0 must be 6 bit.", "Please input an assembly language format data like this");
		assertTrue(me.isShowing());
		setText(fmt, "and rd rs rt");
		press(me, "okb");
		assertFalse(me.isShowing());
		assertEquals("[and  #1+]", insts(f));
		// The stored fields keep the type's field order (rs, rt, rd) and do not follow the operand
		// order of the format.
		assertEquals("[000011, rs, rt, rd, 00000000000]", fields(f, 0));
		// MaxInstId was 0, so the first new instruction gets id 1.
		assertEquals(1, f.getInstItemList()[0].getInstId());

		// A double click on the instruction name reopens the same mnemonic editor, filled from the
		// item.
		mouse(Gui.get(f.getInstItemList()[0], "nam"), 1, 2);
		assertTrue(me.isShowing());
		v = values(me);
		assertEquals("000011 and rd rs rt", v[0].getText() + " " + fmt.getText());
		setText(v[0], "000111");
		setText(fmt, "and rd rt rs");
		press(me, "okb");
		// The edit changes the item in place, so there is still a single and #1.
		assertEquals("[and  #1+]", insts(f));
		assertEquals("000111", f.getInstItemList()[0].getField()[0]);
		assertEquals("and rd rt rs", f.getInstItemList()[0].getInstFormat());
	}

	@Test
	void doubleClickOnTheTypeShownInAnInstructionRowOpensThatType() throws Exception {
		InstFrame f = open(design(TYPE_R, ADD_SUB, ""));
		// The "ins" field of an instruction row shows its type, and a double click there opens
		// that type.
		mouse(Gui.get(f.getInstItemList()[0], "ins"), 1, 2);
		InstTypeFrame tf = (InstTypeFrame) Gui.get(f, "tf");
		assertTrue(tf.isShowing());
		assertEquals("R  #1", tf.id);
	}

	@Test
	void validTicksKeepAValidTypeUnderEachValidInstructionAndOneValidItemPerName() throws Exception {
		InstFrame f = open(design(TYPE_R, ADD_SUB, ""));
		InstFrame.TypeItem r = f.getTypeItemList()[0];
		InstFrame.InstItem add = f.getInstItemList()[0];
		// Confirms the warning that the type's instructions will become invalid.
		Gui.answer("OK");
		tick(r, false);
		said("Following instructions with type<R  #1> will be invalid\n        add  #1\n        sub  #1");
		assertEquals("[add  #1-, sub  #1-]", insts(f));
		// An instruction can't be made valid while its type is invalid, so nothing changes.
		tick(add, true);
		said("Instruction type 'R  #1' is invalid, so this process can't continue");
		assertEquals("[add  #1-, sub  #1-]", insts(f));
		tick(r, true);
		// Once the type is valid again, add can be ticked, while sub stays invalid.
		tick(add, true);
		assertEquals("[add  #1+, sub  #1-]", insts(f));

		select(add);
		Gui.answer("=add");
		// The copy keeps the name add, gets suffix #2 and starts invalid because a valid add
		// already exists.
		Gui.menu(f, "InstCopy");
		assertEquals("[add  #1+, sub  #1-, add  #2-]", insts(f));
		// Ticking the copy invalidates the original of the same name, so only one add is valid at
		// a time.
		tick(f.getInstItemList()[2], true);
		said("Invalidate Instruction 'add  #1' which has same name.");
		assertEquals("[add  #1-, sub  #1-, add  #2+]", insts(f));

		select(r);
		Gui.answer("=R");
		// The type copy R #2 starts invalid next to the valid R #1.
		Gui.menu(f, "TypeCopy");
		assertEquals("[R  #1+, R  #2-]", types(f));
		Gui.answer("OK");
		// Ticking R #2 with OK invalidates R #1 and, with it, every instruction of R #1, including
		// the copied add #2.
		tick(f.getTypeItemList()[1], true);
		said("There is a valid instruction type'R  #1 which has same name");
		assertEquals("[R  #1-, R  #2+]", types(f));
		assertEquals("[add  #1-, sub  #1-, add  #2-]", insts(f));
	}

	@Test
	void typeDeleteAndInstDeleteRemoveOnlyMarkedInvalidItems() throws Exception {
		InstFrame f = open(design(TYPE_R, ADD_SUB, ""));
		InstFrame.TypeItem r = f.getTypeItemList()[0];
		InstFrame.InstItem add = f.getInstItemList()[0];
		select(add);
		Gui.menu(f, "Mark");
		Gui.menu(f, "InstDelete");
		// A marked item that is still valid is refused, and the list is unchanged.
		said("Can't delete following valid Instructions.\n\n  add  #1");
		assertEquals("[add  #1+, sub  #1+]", insts(f));
		tick(add, false);
		// With add unticked and still marked, the delete removes it; the unmarked sub remains.
		Gui.menu(f, "InstDelete");
		assertEquals("[sub  #1+]", insts(f));

		select(r);
		Gui.menu(f, "Mark");
		Gui.menu(f, "TypeDelete");
		said("Can't delete follow Valid Instruction Type.\n\n  R  #1");
		assertEquals("[R  #1+]", types(f));
		// Two OKs: one for the warning raised by the untick, and one for the list of instructions
		// the delete will remove.
		Gui.answer("OK", "OK");
		tick(r, false);
		Gui.menu(f, "TypeDelete");
		said("Delete follow instruction refer to Type<R  #1>.\n        sub  #1");
		// Deleting the type also removes sub, which referred to it, so both lists end empty.
		assertEquals("[] []", types(f) + " " + insts(f));
	}

	@Test
	void copyAndRenameTakeTheirItemsAlongAndARenamedInstructionKeepsItsMicroOperations() throws Exception {
		// The extra argument puts micro-operations for add #1 into the MOD section of the design.
		InstFrame f = open(design(TYPE_R, inst("add", 1, "000001"), "", "add  #1{id{1}variable{}1{r = a + b;}2{}3{}}"));
		InstFrame.TypeItem r = f.getTypeItemList()[0];
		select(r);
		Gui.answer("=I");
		Gui.menu(f, "TypeCopy");
		// The copy has a new name, so it can start valid, and it keeps all five fields with rd at
		// index 3.
		assertEquals("[R  #1+, I  #1+]", types(f));
		assertEquals("5 rd", f.getTypeItemList()[1].getFieldCnt() + " " + f.getTypeItemList()[1].getValue(3));

		select(f.getInstItemList()[0]);
		Gui.answer("=xor");
		Gui.menu(f, "InstCopy");
		assertEquals("[add  #1+, xor  #1+]", insts(f));
		InstFrame.InstItem xor = f.getInstItemList()[1];
		// The copy gets a format rewritten to its new name, and id 2, one above the design's
		// MaxInstId of 1.
		assertEquals("xor rd rs rt 2", xor.getInstFormat() + " " + xor.getInstId());
		assertEquals("[000001, rs, rt, rd, 00000000000]", fields(f, 1));

		select(r);
		// The new type name comes first, then OK for the warning about the instructions that will
		// change.
		Gui.answer("=RR", "OK");
		Gui.menu(f, "TypeRename");
		said("Following instructions with type<R  #1> will be changed.");
		assertEquals("[RR  #1+, I  #1+]", types(f));
		// The instruction's type id and type name follow the rename to RR.
		assertEquals("RR  #1 RR", f.getInstItemList()[0].getTypeID() + " " + f.getInstItemList()[0].getType());

		select(f.getInstItemList()[0]);
		Gui.answer("=sub");
		Gui.menu(f, "InstRename");
		assertEquals("[sub  #1+, xor  #1+]", insts(f));
		assertEquals("sub rd rs rt", f.getInstItemList()[0].getInstFormat());
		Gui.menu(f, "Commit");
		assertEquals("r = a + b;", db("MOD{Instruction{sub  #1{1"));
		assertNull(db("MOD{Instruction{add  #1"));
		assertEquals("RR  #1 1 I", db("InstructionDecl{Instruction{sub  #1{Type") + " "
			+ db("InstructionDecl{Instruction{sub  #1{Id") + " " + db("InstructionDecl{InstructionType{I  #1{Name"));
	}

	@Test
	void insertModeMoveMarkAndMarkClearPlaceInstructions() throws Exception {
		InstFrame f = open(design(TYPE_R, ADD_SUB + inst("and", 3, "000011"), ""));
		// In insert mode, Add places the new instruction before the current item, here sub at
		// index 1.
		Gui.menu(f, "Insert");
		select(f.getInstItemList()[1]);
		Gui.answer("=or");
		Gui.menu(f, "Add");
		InstMnemFrame me = (InstMnemFrame) Gui.get(f, "mf");
		setText(values(me)[0], "000100");
		setText((JTextField) Gui.get(me, "ftxt"), "or rd rs rt");
		press(me, "okb");
		assertEquals("[add  #1+, or  #1+, sub  #1+, and  #1+]", insts(f));

		select(f.getInstItemList()[0]);
		Gui.menu(f, "Mark");
		InstFrame.InstItem and = f.getInstItemList()[3];
		select(and);
		Gui.menu(f, "Mark");
		assertTrue((Boolean) Gui.get(and, "mark"));
		// A marked item shows the shared mark colour behind its name.
		assertEquals(SubFrame.markColor, ((JTextField) Gui.get(and, "nam")).getBackground());
		select(f.getInstItemList()[2]);
		// With add and and marked and sub current, Move places the marked items, in list order,
		// before sub.
		Gui.menu(f, "Move");
		assertEquals("[or  #1+, add  #1+, and  #1+, sub  #1+]", insts(f));
		// Mark Clear unmarks every item, including the moved ones.
		Gui.menu(f, "Mark Clear");
		assertFalse((Boolean) Gui.get(and, "mark"));
		assertFalse((Boolean) Gui.get(f.getInstItemList()[1], "mark"));
	}

	@Test
	void sortOrdersAListAndSearchFindsNamesAndFieldValues() throws Exception {
		// and is turned invalid so that sorting by Valid can be told apart from sorting by Name.
		InstFrame f = open(design(TYPE_R, inst("sub", 1, "000010") + inst("add", 2, "000001")
			+ inst("and", 3, "000011").replace("Valid{true}", "Valid{false}"), ""));
		Gui.menu(f, "Sort");
		SortFrame sf = (SortFrame) Gui.get(f, "isrtf");
		assertTrue(sf.isShowing());
		// Chooses the instruction list as the list to sort.
		press(sf, "instRb");
		press(sf, "sortBtn");
		// A sort with no key selected is refused.
		said("Please select keys on Sort Field");
		JComboBox<?>[] keys = (JComboBox<?>[]) Gui.get(sf, "keyCombo");
		select(keys[0], "Name");
		press(sf, "sortBtn");
		// Ascending by name: add, and, sub.
		assertEquals("[add  #1+, and  #1-, sub  #1+]", insts(f));
		select(keys[0], "Valid");
		select(keys[1], "Name");
		press(sf, "revRb");
		press(sf, "sortBtn");
		// Reversed, with Valid first and Name second: the invalid and comes first, then sub and
		// add in descending name order.
		assertEquals("[and  #1-, sub  #1+, add  #1+]", insts(f));
		press(sf, "endBtn");
		assertFalse(sf.isShowing());

		Gui.menu(f, "Name Search");
		SearchFrame sn = (SearchFrame) Gui.get(f, "isfn");
		setText(sn, "pattern", "and");
		press(sn, "SearchStartBtn");
		// The match is selected inside the name field of the first item.
		assertEquals("and", ((JTextField) Gui.get(f.getInstItemList()[0], "nam")).getSelectedText());
		press(sn, "NextSearchBtn");
		Gui.menu(f, "Item Search");
		// Next finds no further match, and Item Search is refused while the name search window is
		// open.
		said("Not found!!", "Now NameSearch Window is opened.");
		press(sn, "CloseBtn");
		Gui.menu(f, "Item Search");
		SearchFrame si = (SearchFrame) Gui.get(f, "isfi");
		assertTrue(si.isShowing());
		setText(si, "pattern", "rd");
		press(si, "SearchStartBtn");
		// The item search finds "rd" in value field 3 of type R, where the rd operand is.
		assertEquals("rd", ((JTextField[]) Gui.get(f.getTypeItemList()[0], "val"))[3].getSelectedText());
	}

	@Test
	void interruptsAreAddedCheckedWhenTickedAndDeleted() throws Exception {
		InstFrame f = open(design(TYPE_R, inst("add", 1, "000001"), ""));
		// Row 0 of the interrupt panel is the empty line the step shows when the design has no
		// interrupts.
		Object e1 = expt(f, 0);
		setText(e1, "name", "irq_ext");
		Object c1 = cond(e1, 0);
		select(combo(c1, "pnbox"), "irq");
		setText(c1, "vtxt", "x");
		// Enter in the condition value field adds a second condition row.
		key(Gui.get(c1, "vtxt"), KeyEvent.VK_ENTER);
		Object c2 = cond(e1, 1);
		assertNotNull(c2);
		tick(c1, true);
		// The value x is not a whole number, so the tick is refused.
		said("Please input a whole number at Condition Active Value.");
		setText(c1, "vtxt", "1");
		tick(c1, true);
		assertTrue(box(c1).isSelected());
		select(combo(c2, "pnbox"), "irq");
		setText(c2, "vtxt", "0");
		tick(c2, true);
		// A second condition on the same port irq is refused and stays unticked.
		said("Found same name irq at line 1.");
		assertFalse(box(c2).isSelected());

		tick(e1, true);
		// An interrupt can't be ticked valid until a mask register is chosen; position 0 and value
		// 1 then complete it.
		said("Please select a Mask Register Name.");
		select(combo(e1, "rnbox"), "MSK");
		setText(e1, "postxt", "0");
		setText(e1, "rvtxt", "1");
		tick(e1, true);
		assertTrue(box(e1).isSelected());

		press(f, "newExpt");
		Object e2 = expt(f, 1);
		assertNotNull(e2);
		press(f, "newExpt");
		// A second press adds nothing while the last row is still empty.
		said("There is already last empty line.");
		setText(e2, "name", "add");
		select(combo(e2, "type"), "Internal");
		assertTrue(combo(e2, "ctypbox").isEnabled());
		tick(e2, true);
		setText(e2, "name", "trap");
		tick(e2, true);
		// The name add clashes with an instruction, and an Internal interrupt needs a condition
		// type; both refusals come before decode_error is chosen.
		said("Found same name Instruction.", "Please select Condition Type, Decode Error or Instr specific.");
		select(combo(e2, "ctypbox"), "decode_error");
		// Presses the No button; the saved design then shows maskable NO for trap.
		press(e2, "no");
		tick(e2, true);
		assertTrue(box(e2).isSelected());

		// Enter in a name field adds another row, e3.
		key(Gui.get(e2, "name"), KeyEvent.VK_ENTER);
		Object e3 = expt(f, 2);
		setText(e3, "name", "9bad");
		tick(e3, true);
		said("Illegal Exception Name.");
		mouse(e3, 1, 1);
		Gui.menu(f, "Mark");
		Gui.menu(f, "ExptDelete");
		// The marked, invalid e3 row is deleted, which leaves irq_ext and trap.
		assertEquals(2, ((java.util.Vector<?>) Gui.get(f, "vecExItem")).size());

		// Confirms the question asked on Close; the database read below then holds both valid
		// interrupts and nothing for 9bad.
		Gui.answer("Yes");
		Gui.menu(f, "Close");
		assertFalse(f.isShowing());
		String e = "OperationDesc{ExceptionBehavior{";
		assertEquals("External 1 MSK decode_error NO null", db(e + "irq_ext{type") + " "
			+ db(e + "irq_ext{condition{irq{active_value") + " " + db(e + "irq_ext{mask{register_name") + " "
			+ db(e + "trap{condition{condition_type") + " " + db(e + "trap{mask{maskable") + " " + db(e + "9bad"));
		// Reopening the step rebuilds the panels from the database, so the names come back in
		// order.
		Gui.openStep(mf, 4);
		assertEquals("irq_ext trap [add  #1+]", text(expt(f, 0), "name") + " " + text(expt(f, 1), "name") + " " + insts(f));
	}

	@Test
	void completeChecksWidthAndExternalInterruptsThenEverythingComesBackAfterSaveAndOpen() throws Exception {
		// A valid type that is only 16 bits wide (15 down to 0), beside the 32-bit R.
		String w = "W  #1{Valid{true}Name{W}Entity{1{MSB{15}LSB{0}FieldType{OP-code}FieldAttr{binary}"
			+ "Value{0000000000000000}}}}";
		// nop is invalid, and two valid External interrupts are defined, so Complete has two rules
		// to break in turn.
		Path p = design(TYPE_R + w, ADD_SUB + inst("nop", 3, "000000").replace("Valid{true}", "Valid{false}"),
			ext("e1") + ext("e2"));
		InstFrame f = open(p);
		JCheckBox cmp = box(f, "cmp");
		tick(cmp, true);
		// Completion checks the bit width of valid types first, so the narrow W is reported.
		said("Following Instructions have illegal bit width.\n\tW  #1");
		assertFalse(cmp.isSelected());
		tick(f.getTypeItemList()[1], false);
		tick(cmp, true);
		// With W invalid, the next refusal is a second External interrupt.
		said("Only one External interrupt can be defined.");
		assertFalse(cmp.isSelected());
		tick(expt(f, 1), false);
		tick(cmp, true);
		assertTrue(cmp.isSelected() && f.getComplete());
		// A complete step locks editing: the new type button is disabled.
		assertFalse(((JButton) Gui.get(f, "newType")).isEnabled());
		// Completion writes Complete ON and the highest id, 3, into the design.
		assertEquals("ON 3", db("InstructionDecl{Complete") + " " + db("InstructionDecl{MaxInstId"));
		// Completion also enables the next step's button.
		assertTrue(((JButton[]) Gui.get(mf, "btn"))[7].isEnabled());

		Gui.menu(mf, "Save Design");
		Gui.close(mf);
		// opened again with every step enabled: the C definition, behaviour and micro-operation
		// steps list the valid instructions; the Instruction step (read only) shows all of it
		mf = Gui.start(p.toString(), true);
		SubFrame[] step = (SubFrame[]) Gui.get(mf, "menu");
		// Opens steps 5, 6 and 7 and then 4, whose frames are read from the main window's menu
		// array.
		for (int s : new int[] {5, 6, 7, 4}) Gui.click(((JButton[]) Gui.get(mf, "btn"))[s]);
		Gui.settle();
		// Each later step lists only the valid instructions, so the invalid nop is absent.
		assertEquals("[add  #1, sub  #1]", Gui.get(Gui.get(step[5], "ckfPanel"), "vctInstID").toString());
		assertEquals("[add  #1, sub  #1]", model(Gui.all(step[6].getContentPane(), JList.class).get(0)));
		assertEquals("[add  #1, sub  #1]", model((JList<?>) Gui.get(((Object[]) Gui.get(step[7], "tpl"))[1], "tlist")));
		f = (InstFrame) step[4];
		assertTrue(f.isShowing() && box(f, "cmp").isSelected());
		assertEquals("[R  #1+, W  #1-] [add  #1+, sub  #1+, nop  #1-]", types(f) + " " + insts(f));
		// Fields survive the save and reopen, e.g. sub's opcode 000010.
		assertEquals("[000010, rs, rt, rd, 00000000000]", fields(f, 1));
		assertEquals("e1 true false MSK", text(expt(f, 0), "name") + " " + box(expt(f, 0)).isSelected() + " "
			+ box(expt(f, 1)).isSelected() + " " + combo(expt(f, 0), "rnbox").getSelectedItem());
	}

	// ------------------------------------------------------------------ rules and error paths

	@Test
	void atMost300TypesAnd1000InstructionsAreDefined() throws Exception {
		// 300 one-field types T0..T299 and 1000 instructions, all of type T0, reach both limits.
		StringBuilder t = new StringBuilder(), i = new StringBuilder();
		for (int k = 0; k < 300; k++) t.append("T" + k + "  #1{Valid{true}Name{T" + k + "}Entity{1{MSB{31}LSB{0}"
			+ "FieldType{OP-code}FieldAttr{dont_care}Value{x}}}}");
		for (int k = 0; k < 1000; k++) i.append("i" + k + "  #1{Type{T0  #1}Valid{true}Name{i" + k + "}Id{" + k
			+ "}EditField{1{00000000000000000000000000000000}}Format{i" + k + "}}");
		InstFrame f = open(design(t.toString(), i.toString(), ""));
		assertEquals(1000, f.getInstItemList().length);
		press(f, "newType");
		press(f, "defInst");
		// With both lists full, newType and defInst each refuse with a limit message.
		said("Maximum count of Instruction Type is 300.", "Maximun count of Instruction is 1000.");
		assertEquals(300, f.getTypeItemList().length);
	}

	@Test
	void newTypeNewInstructionAndTheMnemonicEditorRefuseBadNamesNumbersAndFormats() throws Exception {
		InstFrame f = open(design(TYPE_R, inst("add", 1, "000001"), ext("e1")));
		// Four bad confirms in turn: a name starting with a digit, a count that is not a number,
		// 31 fields where 30 is the most, and 0 fields.
		for (String[] in : new String[][] {{"1R", "3"}, {"S", "x"}, {"S", "31"}, {"S", "0"}}) {
			fill("New Instruction Type Confirm", in);
			press(f, "newType");
		}
		// Raising the architecture's maximum width to 300 makes a fifth newType fail on the bit
		// width.
		mf.curDB.exchangePart("AbsLevelArch{MAXInstBitWidth{select", "300");
		press(f, "newType");
		said("Illegal Instruction Type name.", "Illegal Number of Fields.", "Max number of fields is 30.",
			"Number of fields must be more than 0.",
			"Defined too large bit for 'Max inst. bit width' at Architecture Design.");
		// No refused confirm opened the type editor, and R is still the only type.
		assertFalse(((InstTypeFrame) Gui.get(f, "tf")).isShowing());
		assertEquals("[R  #1+]", types(f));

		// Three refusals: a name starting with a digit, the name of the interrupt e1, and a rename
		// to the same name.
		Gui.answer("=1a");
		press(f, "defInst");
		Gui.answer("=e1");
		press(f, "defInst");
		select(f.getInstItemList()[0]);
		Gui.answer("=add");
		Gui.menu(f, "InstRename");
		said("Illegal Instruction Name.", "Found same name Exception.",
			"New Instruction name is the same as the original.");

		Gui.answer("=or");
		press(f, "defInst");
		InstMnemFrame me = (InstMnemFrame) Gui.get(f, "mf");
		// Three bad inputs in turn: a non-binary digit, an empty format, and a format with a
		// quoted operand.
		for (String[] in : new String[][] {{"00010x", "or rd rs rt"}, {"000100", ""}, {"000100", "or \"rd\""}}) {
			setText(values(me)[0], in[0]);
			setText((JTextField) Gui.get(me, "ftxt"), in[1]);
			press(me, "okb");
		}
		said("Please input 0 or 1 for Value at field #0.", "Please input an assembly language format,\nfor or operation.",
			"Please input an assembly language format data like this");
		// The cancel button closes the editor without adding an instruction.
		press(me, "clb");
		assertFalse(me.isShowing());
		assertEquals("[add  #1+]", insts(f));
	}

	@Test
	void typeEditorOkRefusesFieldsOffTheWidthOrNotBinaryAndBlocksCommitCompleteAndClose() throws Exception {
		InstFrame f = open(design("", "", ""));
		fill("New Instruction Type Confirm", "S", "2");
		press(f, "newType");
		InstTypeFrame tf = (InstTypeFrame) Gui.get(f, "tf");
		Object[] fi = (Object[]) Gui.get(tf, "fi");
		// Field 1 has an empty value, field 2 an empty MSB and a non-integer LSB; the messages
		// number fields from 1.
		row(fi[0], "30", "16", null, null, "", null);
		row(fi[1], "", "a", null, null, "x", null);
		press(tf, "okb");
		said("MSB of field #2 is empty.", "LSB of field #2 is not integer.", "Value of Field #1 is empty.");
		// Field 1 starts at 30 instead of 31, the last field ends at 1 instead of 0, and neither
		// value is all 0s and 1s.
		row(fi[0], null, null, null, null, "000000000000002", null);
		row(fi[1], "15", "1", null, null, null, null);
		press(tf, "okb");
		said("MSB of Field #1 field must be 31.\nLSB of last field must be 0.",
			"Value of Field #1 must use character 0 or 1.", "Value of Field #2 must use character 0 or 1.");

		// box(f) resolves to the Complete tick, which is refused while the type editor is open.
		tick(f, true);
		said("Now editing Instruction Type.\nClose Instruction Type Declaration Window first.");
		assertFalse(box(f, "cmp").isSelected());
		// Commit and Close are both refused while the editor is open, and the step stays showing.
		Gui.menu(f, "Commit");
		Gui.menu(f, "Close");
		said("Now editing Instruction Type.\nClose Instruction Type Declaration Window at first.");
		assertTrue(f.isShowing());
		// Closing the editor window and answering No drops the unfinished type, so neither the
		// list nor the database holds S #1.
		Gui.answer("No");
		Gui.onEdt(() -> tf.dispatchEvent(new WindowEvent(tf, WindowEvent.WINDOW_CLOSING)));
		Gui.settle();
		assertFalse(tf.isShowing());
		assertEquals("[]", types(f));
		assertNull(db("InstructionDecl{InstructionType{S  #1"));
	}

	@Test
	void interruptChecksRefuseMissingNamesPortsAndMaskNumbersAndKeepOneValidName() throws Exception {
		// The new row e2 is ticked four times, each time missing one more required item: the name,
		// the mask position, a whole-number register value, and then the condition's port.
		InstFrame f = open(design(TYPE_R, "", ext("e1")));
		press(f, "newExpt");
		Object e1 = expt(f, 0), e2 = expt(f, 1), c = cond(e2, 0);
		tick(e2, true);
		setText(e2, "name", "e2");
		select(combo(e2, "rnbox"), "MSK");
		tick(e2, true);
		setText(e2, "postxt", "0");
		setText(e2, "rvtxt", "x");
		tick(e2, true);
		setText(c, "vtxt", "1");
		tick(c, true);
		said("Please input an interrupt Name.", "Please input a number of Mask Position.",
			"Please input a whole number at Mask Register Value.", "Please select a Port Name.");
		assertFalse(box(e2).isSelected() || box(c).isSelected());

		// The duplicate name e1 is refused for e2, and the existing e1 stays valid.
		setText(e2, "name", "e1");
		setText(e2, "rvtxt", "1");
		tick(e2, true);
		said("Found same name e1 at line 1.\nPlease input a different Exception name.");
		assertFalse(box(e2).isSelected());
		assertTrue(box(e1).isSelected());
		// Choosing Internal disables the port condition tick and enables the condition type.
		select(combo(e2, "type"), "Internal");
		assertFalse(box(c).isEnabled());
		assertTrue(combo(e2, "ctypbox").isEnabled());
	}

	@Test
	void aConditionTypeLeftFromInternalIsResetAndTheMaskIsStillChecked() throws Exception {
		InstFrame f = open(design(TYPE_R, "", ext("e1")));
		press(f, "newExpt");
		Object e2 = expt(f, 1);
		setText(e2, "name", "e2");
		select(combo(e2, "type"), "Internal");
		select(combo(e2, "ctypbox"), "decode_error");
		select(combo(e2, "type"), "External");
		tick(e2, true);
		// Switching back to External resets the condition type to Unselected with a message, and
		// the tick still fails on the missing mask register.
		said("Condition Type is set Unselected.", "Please select a Mask Register Name.");
		assertFalse(box(e2).isSelected());
		assertEquals("Unselected", combo(e2, "ctypbox").getSelectedItem());
	}

	@Test
	void closingATypeConfirmByItsWindowIsItsCancel() throws Exception {
		InstFrame f = open(design(TYPE_R, ADD_SUB, ""));
		InstFrame.TypeItem r = f.getTypeItemList()[0];
		select(r);
		Gui.answer("=R");
		Gui.menu(f, "TypeCopy");
		// The confirm is answered by closing its window, which acts as cancel: the copy stays
		// invalid.
		Gui.answer(Gui.CLOSE);
		tick(f.getTypeItemList()[1], true);
		assertEquals("[R  #1+, R  #2-]", types(f));
		// A closed confirm also cancels the untick, so R #1 and its instructions stay valid.
		Gui.answer(Gui.CLOSE);
		tick(r, false);
		assertEquals("[R  #1+, R  #2-] [add  #1+, sub  #1+]", types(f) + " " + insts(f));
		// The name is given, but the closed confirm cancels the rename, so the instruction still
		// refers to R #1.
		Gui.answer("=RR", Gui.CLOSE);
		Gui.menu(f, "TypeRename");
		assertEquals("[R  #1+, R  #2-] R  #1", types(f) + " " + f.getInstItemList()[0].getTypeID());
	}

	@Test
	void aRefusedBaseProcessorDeleteLeavesNoInstructionToBeDeletedLater() throws Exception {
		// nop is invalid and belongs to the base processor; sub is also made invalid, so both can
		// be marked for deletion.
		String nop = inst("nop", 3, "000000").replace("Valid{true}", "Valid{false}")
			.replace("BaseProcessor{false}", "BaseProcessor{true}");
		Path p = design(TYPE_R, ADD_SUB.replace("Valid{true}Name{sub}", "Valid{false}Name{sub}") + nop, "");
		// Switches the design to a base processor with a compiler, which makes base processor
		// instructions undeletable.
		Files.write(p, new String(Files.readAllBytes(p), "UTF-8").replace("ProcessorDesign{select{New Design}}",
			"ProcessorDesign{select{New Design with Base Processor}}").replace("UseCompiler{select{No}}",
			"UseCompiler{select{Yes}}").getBytes("UTF-8"));
		InstFrame f = open(p);
		for (int i : new int[] {1, 2}) {
			select(f.getInstItemList()[i]);
			Gui.menu(f, "Mark");
		}
		Gui.menu(f, "InstDelete");
		// The delete is refused for the whole marked set, so sub is not removed either.
		said("Can't delete follow Base Processor Instructions.\n\n  nop  #1");
		Gui.menu(f, "Mark Clear");
		// After Mark Clear, a second delete finds nothing marked, so the list is unchanged.
		Gui.menu(f, "InstDelete");
		assertEquals("[add  #1+, sub  #1-, nop  #1-]", insts(f));
	}

	@Test
	void movedInterruptsKeepTheirOrderThroughEnterAndDelete() throws Exception {
		InstFrame f = open(design(TYPE_R, "", ext("e1") + ext("e2") + ext("e3")));
		javax.swing.JTabbedPane tabs = (javax.swing.JTabbedPane) Gui.get(f, "itabp");
		// Shows the interrupt tab before rows are clicked on it.
		Gui.onEdt(() -> tabs.setSelectedIndex(1));
		Object e2 = expt(f, 1);
		// e3 is marked and e1 made current, so Move places e3 first.
		mouse(expt(f, 2), 2, 1);
		mouse(expt(f, 0), 1, 1);
		Gui.menu(f, "Move");
		// Enter on the last named row, now e2, adds an empty row; ExptDelete with no marked
		// invalid row leaves all four.
		key(Gui.get(e2, "name"), KeyEvent.VK_ENTER);
		Gui.menu(f, "ExptDelete");
		List<String> l = new ArrayList<String>();
		for (Object e : (java.util.Vector<?>) Gui.get(f, "vecExItem")) l.add(text(e, "name"));
		assertEquals("[e3, e1, e2, ]", l.toString());
	}

	@Test
	void theMnemonicEditorPassesATypeOfMoreThan30FieldsAndTheTypeEditorRefusesNoFields() throws Exception {
		// Field 1 covers bits 31 to 30, and the loop adds 30 one-bit fields numbered 2 to 31 for
		// bits 29 to 0, e.g. k=29 gives field 2 with bit 29.
		StringBuilder w = new StringBuilder("W  #1{Valid{true}Name{W}Entity{1{MSB{31}LSB{30}FieldType{OP-code}"
			+ "FieldAttr{binary}Value{00}}");
		for (int k = 29; k >= 0; k--) w.append(31 - k + "{MSB{" + k + "}LSB{" + k + "}FieldType{OP-code}FieldAttr{binary}Value{0}}");
		InstFrame f = open(design(w + "}}" + TYPE_R, "", ""));
		Gui.answer("=and");
		press(f, "defInst");
		// Opening the editor warns about W's 31 fields, and OK on W is refused.
		said("W has more than  30 fields.");
		InstMnemFrame me = (InstMnemFrame) Gui.get(f, "mf");
		press(me, "okb");
		said("Illegal system data is found.");
		JList<?> lst = (JList<?>) Gui.get(me, "lst");
		// Selecting R fills the second panel of the editor, me[1], whose first value field is the
		// opcode.
		Gui.onEdt(() -> lst.setSelectedValue("R  #1", false));
		setText(((JTextField[]) Gui.get(((Object[]) Gui.get(me, "me"))[1], "vtxt"))[0], "000011");
		setText((JTextField) Gui.get(me, "ftxt"), "and rd rs rt");
		press(me, "okb");
		assertEquals("[and  #1+]", insts(f));

		mouse(Gui.get(f.getTypeItemList()[1], "nam"), 1, 2);
		InstTypeFrame tf = (InstTypeFrame) Gui.get(f, "tf");
		// Marks every row of type R with button 2, so that Delete leaves no fields.
		for (Object r : (Object[]) Gui.get(tf, "fi")) if (r != null) mouse(r, 2, 1);
		awtMenu(tf, "Delete");
		press(tf, "okb");
		said("Number of fields must be more than 0.");
		assertTrue(tf.isShowing());
	}

	@Test
	void theStepOpensWithoutPortsAFirstRegisterClassOrAMaskableEntry() throws Exception {
		Path p = design(TYPE_R, "", "e1{valid{false}type{External}cycle{1}condition{condition_type{Unselected}}"
			+ "mask{register_name{MSK}position{0}register_value{1}}}");
		// Puts a register file entry R0 without a class before R, and a regular expression removes
		// all the ports, so the interrupt has no port to check.
		Files.write(p, new String(Files.readAllBytes(p), "UTF-8").replace("After{0{Name{R}Class{GPR}",
			"After{0{Name{R0}Resource{RF}Width{32}Num{32}Usage{reg}Location{original}Binary{}}1{Name{R}Class{GPR}")
			.replaceAll("Entity\\{1\\{valid.*attribute\\{\\}\\}", "Entity{").getBytes("UTF-8"));
		InstFrame f = open(p);
		// The interrupt entry has mask values but no maskable key, and the Yes button is selected.
		assertTrue(((AbstractButton) Gui.get(expt(f, 0), "yes")).isSelected());
		mouse(Gui.get(f.getTypeItemList()[0], "nam"), 1, 2);
		Object[] fi = (Object[]) Gui.get(Gui.get(f, "tf"), "fi");
		// The class list skips the classless R0 and starts with GPR.
		assertEquals("GPR", combo(fi[1], "reg").getItemAt(0));
	}

	// ------------------------------------------------------------------ helpers

	/** The design with earlier steps complete and the given instruction types, instructions, exceptions, micro-operations. */
	private Path design(String types, String insts, String expts, String... micro) throws Exception {
		// Each replace below needs the exact text and line breaks of the default design; where it
		// doesn't match, nothing changes.
		String d = PeasDB.DEFAULT_DESIGN_STR;
		d = d.replace("AbsLevelArch{\n  Complete{OFF}", "AbsLevelArch{\n  Complete{ON}");
		d = d.replace("ResourceDecl{\n  Complete{OFF}\n  Instance{}", "ResourceDecl{\n  Complete{ON}\n  Instance{"
			+ "RF{valid{true}class{name{regfile}modelpath{}use{Register File}parameter{}}Comment{}}"
			+ "MSK{valid{true}class{name{register}modelpath{}use{Mask Register}parameter{}}Comment{}}}");
		d = d.replace("StorageSpec{\n  Complete{OFF}\n  RegisterFile{\n    Before{}\n    After{}\n  }\n  Register{}",
			"StorageSpec{\n  Complete{ON}\n  RegisterFile{Before{0{Name{R}Resource{RF}Width{32}Usage{reg}Location{original}Binary{}}}"
			+ "After{0{Name{R}Class{GPR}Resource{RF}Width{32}Num{32}Usage{reg}Location{original}Binary{}}}}"
			+ "Register{0{Name{MSK}Resource{MSK}Width{32}Usage{}Location{original}}}");
		d = d.replace("EntityDecl{\n  Complete{OFF}\n  ComponentName{}\n  Entity{}", "EntityDecl{\n  Complete{ON}\n"
			+ "  ComponentName{cpu}\n  Entity{1{valid{true}name{clk}type{in}entity{1}attribute{clock}}"
			+ "2{valid{true}name{rst}type{in}entity{1}attribute{reset}}3{valid{true}name{irq}type{in}entity{1}attribute{}}}");
		d = d.replace("  InstructionType{}\n  Instruction{}", "  InstructionType{" + types + "}\n  Instruction{" + insts + "}");
		// MaxInstId is the number of "Format{" pieces, e.g. ADD_SUB splits into 3 parts and gives
		// 2, and "" gives 0.
		d = d.replace("MaxInstId{0}", "MaxInstId{" + (insts.split("Format\\{").length - 1) + "}");
		d = d.replace("ExceptionBehavior{}", "ExceptionBehavior{" + expts + "}");
		// Runs after the declaration's Instruction{} was filled, so it fills the micro-operation
		// section's empty Instruction list.
		d = d.replace("  Instruction{}\n  Exception{}", "  Instruction{" + String.join("", micro) + "}\n  Exception{}");
		Path p = dir.resolve("cpu.pdb");
		Files.write(p, d.getBytes("UTF-8"));
		return p;
	}

	private static String inst(String name, int id, String op) {
		// One valid instruction of type R #1: the opcode, then rs, rt, rd and the fixed function
		// field, with a format that names its operands in the order rd, rs, rt.
		return name + "  #1{Type{R  #1}Valid{true}Name{" + name + "}Id{" + id + "}EditField{1{" + op
			+ "}2{rs}3{rt}4{rd}5{00000000000}}Format{" + name + " rd rs rt}BaseProcessor{false}}";
	}

	/** A valid External interrupt on port irq, masked by MSK. */
	private static String ext(String name) {
		// The mask is MSK at position 0 with value 1, so the entry passes the mask checks.
		return name + "{valid{true}type{External}cycle{1}description{}assertion{}comment{}condition{condition_type{Unselected}"
			+ "irq{valid{true}active_value{1}}}mask{maskable{YES}register_name{MSK}position{0}register_value{1}}}";
	}

	/** Starts the main window on the design and opens the Instruction step. */
	private InstFrame open(Path design) throws Exception {
		mf = Gui.start(design.toString());
		// Step 4 is the Instruction step; the result is its frame.
		return (InstFrame) Gui.openStep(mf, 4);
	}

	/** Types the texts into the text fields of the next dialog with this title as it shows. */
	private static void fill(final String title, final String... texts) {
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
			public void eventDispatched(AWTEvent e) {
				HierarchyEvent h = (HierarchyEvent) e;
				// Only a change to showing on a JDialog is looked at, and then only when it is
				// shown and has the given title.
				if ((h.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) == 0 || !(h.getSource() instanceof JDialog)) return;
				JDialog d = (JDialog) h.getSource();
				if (!d.isShowing() || !title.equals(d.getTitle())) return;
				// The listener removes itself on the first match, so later dialogs with the same
				// title keep their own text.
				Toolkit.getDefaultToolkit().removeAWTEventListener(this);
				List<JTextField> in = Gui.all(d.getContentPane(), JTextField.class);
				// The fields are filled in content order; more texts than fields would throw.
				for (int i = 0; i < texts.length; i++) in.get(i).setText(texts[i]);
			}
		}, AWTEvent.HIERARCHY_EVENT_MASK);
	}

	/** A press and click of mouse button 1 (select) or 2 (mark), once or twice, as the user gives them. */
	private static void mouse(Object o, int button, final int count) throws Exception {
		final Component c = (Component) o;
		// 1 gives button 1, and any other number gives button 2.
		final int mask = button == 1 ? InputEvent.BUTTON1_MASK : InputEvent.BUTTON2_MASK;
		Gui.onEdt(() -> {
			// A press then a click at (3, 3) with the given click count; a count of 2 is a double
			// click.
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, mask, 3, 3, count, false));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, mask, 3, 3, count, false));
		});
		Gui.settle();
	}

	/** A key press on the field (given to its key listeners: no window has the focus under Xvfb). */
	private static void key(Object o, int code) throws Exception {
		final Component c = (Component) o;
		Gui.onEdt(() -> {
			KeyEvent k = new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
			// Only keyPressed is called, so a listener that acts on key release or typing sees
			// nothing.
			for (KeyListener l : c.getKeyListeners()) l.keyPressed(k);
		});
		Gui.settle();
	}

	/** Chooses an item of an AWT menu (the type editor's Edit menu) by the start of its label. */
	private static void awtMenu(final Frame f, final String label) throws Exception {
		Gui.onEdt(() -> {
			// Only the first menu of the bar, the Edit menu, is searched.
			Menu m = f.getMenuBar().getMenu(0);
			for (int i = 0; i < m.getItemCount(); i++) {
				MenuItem mi = m.getItem(i);
				// The first item in menu order whose label starts with the text is chosen, so a
				// shorter label such as Mark matches before a longer one listed after it.
				if (mi.getLabel().startsWith(label)) {
					mi.dispatchEvent(new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, mi.getLabel()));
					return;
				}
			}
			fail("no menu item " + label);
		});
		Gui.settle();
	}

	/** Presses a button (or radio button) of a window, as the user does. */
	private static void press(Object o, String field) throws Exception {
		// Gui.settle waits for what the click started before the test goes on.
		Gui.click((AbstractButton) Gui.get(o, field));
		Gui.settle();
	}

	/** Fills a type editor row; null leaves a column as it is; an operand name gives it register GPR. */
	private static void row(Object r, String msb, String lsb, String typ, String atr, String val, String ope)
			throws Exception {
		// null leaves a column untouched, so a row can be changed one cell at a time.
		if (msb != null) setText(r, "msb", msb);
		if (lsb != null) setText(r, "lsb", lsb);
		if (typ != null) select(combo(r, "typ"), typ);
		if (atr != null) select(combo(r, "atr"), atr);
		if (val != null) setText(r, "val", val);
		// An operand name also sets the Reg Direct mode, the Resource element and class GPR, so
		// the row passes the operand checks.
		if (ope != null) {
			select(combo(r, "adr"), "Reg Direct");
			setText(r, "ope", ope);
			select(combo(r, "ele"), "Resource      ");
			select(combo(r, "reg"), "GPR");
		}
	}

	/** A left click on an item's name makes it the current item. */
	private static void select(Object item) throws Exception {
		// A single button-1 click on the item's name field.
		mouse(Gui.get(item, "nam"), 1, 1);
	}

	private static void select(final JComboBox<?> c, final Object item) throws Exception {
		Gui.onEdt(() -> c.setSelectedItem(item));
	}

	/** The Valid tick of a type, instruction, interrupt, port condition or the step (Complete). */
	private static JCheckBox box(Object o) throws Exception {
		String n = o.getClass().getSimpleName();
		if (o instanceof JCheckBox) return (JCheckBox) o;
		// The order of the checks matters: a tick is returned as it is, then the two interrupt
		// item classes, then the step's Complete tick; anything else is a type or an instruction,
		// whose tick is vld.
		return box(o, n.equals("ExptCondItem") ? "vcheck" : n.equals("ExptItem") ? "valid" : o instanceof InstFrame ? "cmp" : "vld");
	}

	private static JCheckBox box(Object o, String field) throws Exception {
		return (JCheckBox) Gui.get(o, field);
	}

	private static void tick(Object o, final boolean on) throws Exception {
		final JCheckBox c = box(o);
		// Clicks only when the state differs, so asking for the current state does nothing;
		// doClick runs the action listeners like a user's click.
		Gui.onEdt(() -> { if (c.isSelected() != on) c.doClick(0); });
		Gui.settle();
	}

	private static void setText(Object o, String field, String s) throws Exception {
		setText((JTextField) Gui.get(o, field), s);
	}

	private static void setText(final JTextField t, final String s) throws Exception {
		Gui.onEdt(() -> t.setText(s));
	}

	private static String text(Object o, String field) throws Exception {
		return ((JTextField) Gui.get(o, field)).getText();
	}

	@SuppressWarnings("unchecked")
	private static JComboBox<Object> combo(Object o, String field) throws Exception {
		return (JComboBox<Object>) Gui.get(o, field);
	}

	/** The value fields of the mnemonic editor's first type. */
	private static JTextField[] values(InstMnemFrame me) throws Exception {
		// Row 0 of the editor panels is the type selected first, so these are that type's value
		// fields.
		return (JTextField[]) Gui.get(((Object[]) Gui.get(me, "me"))[0], "vtxt");
	}

	private static Object expt(InstFrame f, int i) throws Exception {
		// The i-th row of the interrupt panel array.
		return ((Object[]) Gui.get(f, "exptpl"))[i];
	}

	private static Object cond(Object expt, int i) throws Exception {
		// The i-th condition row of an interrupt.
		return ((Object[]) Gui.get(expt, "condpl"))[i];
	}

	/** The instructions in list order, each with + when valid, - when not. */
	private static String insts(InstFrame f) {
		List<String> l = new ArrayList<String>();
		// Ids in list order, e.g. [add  #1+, sub  #1-].
		for (InstFrame.InstItem i : f.getInstItemList()) l.add(i.getID() + (i.getValid() ? "+" : "-"));
		return l.toString();
	}

	private static String types(InstFrame f) {
		List<String> l = new ArrayList<String>();
		for (InstFrame.TypeItem t : f.getTypeItemList()) l.add(t.getID() + (t.getValid() ? "+" : "-"));
		return l.toString();
	}

	private static String fields(InstFrame f, int i) {
		// The instruction's per-field values in field order, e.g. [000001, rs, rt, rd,
		// 00000000000].
		return java.util.Arrays.toString(f.getInstItemList()[i].getField());
	}

	private static String model(JList<?> l) {
		List<Object> out = new ArrayList<Object>();
		// Reads the list's model directly, so the items count even when they are not shown.
		for (int i = 0; i < l.getModel().getSize(); i++) out.add(l.getModel().getElementAt(i));
		return out.toString();
	}

	private static void said(String... texts) {
		// Each text must be found among the messages shown; on failure the message lists
		// everything that was shown.
		for (String t : texts) assertTrue(Gui.said(t), t + " not in " + Gui.messages);
	}

	private String db(String path) {
		// Reads a value from the main window's design at a path of nested section names.
		return Gui.db(mf, path);
	}
}
