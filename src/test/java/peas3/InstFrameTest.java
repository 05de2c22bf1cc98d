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
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JRadioButton;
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

	@TempDir
	Path dir;
	private MainFrame mf;

	@AfterEach
	void tearDown() throws Exception {
		Gui.close(mf);
	}

	// ------------------------------------------------------------------ jobs

	@Test
	void newTypeIsDefinedInTheTypeEditorWhoseOkChecksTheFields() throws Exception {
		InstFrame f = open(design("", "", ""));
		fill("New Instruction Type Confirm", "R", "5");
		Gui.click((JButton) Gui.get(f, "newType"));
		InstTypeFrame tf = (InstTypeFrame) Gui.get(f, "tf");
		assertTrue(tf.isShowing());
		Object[] fi = (Object[]) Gui.get(tf, "fi");
		assertEquals("31", text(fi[0], "msb"));
		assertEquals("0", text(fi[4], "lsb"));
		assertEquals("OP-code", combo(fi[0], "typ").getItemAt(0));
		assertEquals("Operand", combo(fi[0], "typ").getItemAt(1));
		assertEquals("binary", combo(fi[0], "atr").getSelectedItem());
		assertEquals("GPR", combo(fi[1], "reg").getItemAt(0));

		row(fi[0], "31", "26", "OP-code", "dont_care", "op", null);
		row(fi[1], "25", "21", "Operand", "dont_care", "rs", "rs");
		row(fi[2], "19", "16", "Operand", "dont_care", "rt", "rt");
		row(fi[3], "15", "11", "Operand", "dont_care", "rd", "rd");
		row(fi[4], "10", "0", "OP-code", "binary", "0000000000", null);
		assertEquals("dont_care", combo(fi[1], "atr").getItemAt(0));
		assertTrue(combo(fi[1], "adr").isEnabled());
		assertEquals("GPR", combo(fi[1], "reg").getSelectedItem());
		Gui.click((JButton) Gui.get(tf, "okb"));
		Gui.settle();
		said("MSB of Field #3 must be 20.");
		said("Value of Field #5 must be 11 bits.");
		assertTrue(tf.isShowing());

		setText(fi[2], "msb", "20");
		setText(fi[4], "val", "00000000000");
		Gui.click((JButton) Gui.get(tf, "okb"));
		Gui.settle();
		assertFalse(tf.isShowing());
		InstFrame.TypeItem[] types = f.getTypeItemList();
		assertEquals(1, types.length);
		assertEquals("R  #1", types[0].getID());
		assertTrue(types[0].getValid());
		assertEquals(5, types[0].getFieldCnt());
		assertEquals("Reg Direct", types[0].getAddr(1));
		assertEquals("GPR", types[0].getReg(3));
		assertTrue(types[0].isEditable(0));
		assertFalse(types[0].isEditable(4));
	}

	@Test
	void doubleClickOpensATypeAgainWhoseEditMenuReordersFieldsAndOkWarnsItsInstructions() throws Exception {
		InstFrame f = open(design(TYPE_R, inst("add", 1, "000001") + inst("sub", 2, "000010"), ""));
		InstFrame.TypeItem r = f.getTypeItemList()[0];
		mouse((Component) Gui.get(r, "nam"), InputEvent.BUTTON1_MASK, 2);
		InstTypeFrame tf = (InstTypeFrame) Gui.get(f, "tf");
		assertTrue(tf.isShowing());
		assertEquals(5, Gui.get(tf, "cnt"));

		awtMenu(tf, "Add Last");
		assertEquals(6, Gui.get(tf, "cnt"));
		Object[] fi = (Object[]) Gui.get(tf, "fi");
		mouse((Component) fi[5], InputEvent.BUTTON2_MASK, 1); // mark the new row
		awtMenu(tf, "Delete");
		assertEquals(5, Gui.get(tf, "cnt"));

		mouse((Component) fi[1], InputEvent.BUTTON1_MASK, 1); // rs row current
		awtMenu(tf, "Insert");
		fi = (Object[]) Gui.get(tf, "fi");
		assertEquals(6, Gui.get(tf, "cnt"));
		assertEquals("", text(fi[1], "msb"));
		assertEquals("25", text(fi[2], "msb"));
		mouse((Component) fi[1], InputEvent.BUTTON1_MASK, 1);
		awtMenu(tf, "Mark"); // the blank row is marked
		awtMenu(tf, "Mark Clear");
		assertFalse((Boolean) Gui.get(fi[1], "mark"));
		mouse((Component) fi[1], InputEvent.BUTTON1_MASK, 1);
		awtMenu(tf, "Mark");
		awtMenu(tf, "Delete");

		fi = (Object[]) Gui.get(tf, "fi");
		mouse((Component) fi[3], InputEvent.BUTTON2_MASK, 1); // rd marked
		mouse((Component) fi[1], InputEvent.BUTTON1_MASK, 1); // before rs
		awtMenu(tf, "Move");
		fi = (Object[]) Gui.get(tf, "fi");
		assertEquals("rd", text(fi[1], "val"));
		assertEquals("rs", text(fi[2], "val"));
		row(fi[1], "25", "21", null, null, null, null);
		row(fi[2], "20", "16", null, null, null, null);
		row(fi[3], "15", "11", null, null, null, null);

		Gui.answer("OK");
		Gui.click((JButton) Gui.get(tf, "okb"));
		Gui.settle();
		said("refered from follow instructions.\n  add  #1\n  sub  #1");
		assertFalse(tf.isShowing());
		InstFrame.TypeItem t = f.getTypeItemList()[0];
		assertEquals("rd", t.getValue(1));
		assertEquals("rs", t.getValue(2));
		InstFrame.InstItem add = f.getInstItemList()[0];
		assertEquals("rd", add.getField()[1]);
		assertEquals("000001", add.getField()[0]);
	}

	@Test
	void newInstructionIsDefinedInTheMnemonicEditorAndEditedAgainByDoubleClick() throws Exception {
		InstFrame f = open(design(TYPE_R, "", ""));
		Gui.answer("=and");
		Gui.click((JButton) Gui.get(f, "defInst"));
		Gui.settle();
		InstMnemFrame me = (InstMnemFrame) Gui.get(f, "mf");
		assertTrue(me.isShowing());
		assertEquals("R  #1", ((JList<?>) Gui.get(me, "lst")).getSelectedValue());
		JTextField[] v = (JTextField[]) Gui.get(((Object[]) Gui.get(me, "me"))[0], "vtxt");
		assertTrue(v[0].isEditable());
		assertFalse(v[1].isEditable());
		JTextField fmt = (JTextField) Gui.get(me, "ftxt");

		setText(v[0], "0000011");
		setText(fmt, "and rd, rs, rt");
		Gui.click((JButton) Gui.get(me, "okb"));
		Gui.settle();
		said("Value of Field #1 must be 6 bit.");
		setText(v[0], "000011");
		Gui.click((JButton) Gui.get(me, "okb"));
		Gui.settle();
		said("Please input an assembly language format data like this");
		assertTrue(me.isShowing());
		setText(fmt, "and rd rs rt");
		Gui.click((JButton) Gui.get(me, "okb"));
		Gui.settle();
		assertFalse(me.isShowing());
		InstFrame.InstItem and = f.getInstItemList()[0];
		assertEquals("and  #1", and.getID());
		assertTrue(and.getValid());
		assertEquals("000011", and.getField()[0]);
		assertEquals("rs", and.getField()[1]);
		assertEquals(1, and.getInstId());

		mouse((Component) Gui.get(and, "nam"), InputEvent.BUTTON1_MASK, 2);
		assertTrue(me.isShowing());
		v = (JTextField[]) Gui.get(((Object[]) Gui.get(me, "me"))[0], "vtxt");
		assertEquals("000011", v[0].getText());
		assertEquals("and rd rs rt", fmt.getText());
		setText(v[0], "000111");
		setText(fmt, "and rd rt rs");
		Gui.click((JButton) Gui.get(me, "okb"));
		Gui.settle();
		assertEquals(1, f.getInstItemList().length);
		assertEquals("000111", f.getInstItemList()[0].getField()[0]);
		assertEquals("and rd rt rs", f.getInstItemList()[0].getInstFormat());
	}

	@Test
	void doubleClickOnTheTypeShownInAnInstructionRowOpensThatType() throws Exception {
		InstFrame f = open(design(TYPE_R, inst("add", 1, "000001"), ""));
		InstFrame.InstItem add = f.getInstItemList()[0];
		mouse((Component) Gui.get(add, "ins"), InputEvent.BUTTON1_MASK, 2);
		InstTypeFrame tf = (InstTypeFrame) Gui.get(f, "tf");
		assertTrue(tf.isShowing());
		assertEquals("R  #1", tf.id);
	}

	@Test
	void validTicksKeepAValidTypeUnderEachValidInstructionAndOneValidItemPerName() throws Exception {
		InstFrame f = open(design(TYPE_R, inst("add", 1, "000001") + inst("sub", 2, "000010"), ""));
		InstFrame.TypeItem r = f.getTypeItemList()[0];
		InstFrame.InstItem add = f.getInstItemList()[0];
		Gui.answer("OK");
		tick(vld(r), false);
		said("Following instructions with type<R  #1> will be invalid\n        add  #1\n        sub  #1");
		assertFalse(add.getValid());
		assertFalse(f.getInstItemList()[1].getValid());
		tick(vld(add), true);
		said("Instruction type 'R  #1' is invalid, so this process can't continue");
		assertFalse(add.getValid());
		tick(vld(r), true);
		tick(vld(add), true);
		assertTrue(add.getValid());

		select(add);
		Gui.answer("=add");
		menu(f, "InstCopy");
		InstFrame.InstItem add2 = f.getInstItemList()[2];
		assertEquals("add  #2", add2.getID());
		assertFalse(add2.getValid());
		tick(vld(add2), true);
		said("Invalidate Instruction 'add  #1' which has same name.");
		assertTrue(add2.getValid());
		assertFalse(add.getValid());

		select(r);
		Gui.answer("=R");
		menu(f, "TypeCopy");
		InstFrame.TypeItem r2 = f.getTypeItemList()[1];
		assertEquals("R  #2", r2.getID());
		assertFalse(r2.getValid());
		Gui.answer("OK");
		tick(vld(r2), true);
		said("There is a valid instruction type'R  #1 which has same name");
		assertTrue(r2.getValid());
		assertFalse(r.getValid());
		for (InstFrame.InstItem i : f.getInstItemList()) assertFalse(i.getValid(), i.getID());
	}

	@Test
	void typeDeleteAndInstDeleteRemoveOnlyMarkedInvalidItems() throws Exception {
		InstFrame f = open(design(TYPE_R, inst("add", 1, "000001") + inst("sub", 2, "000010"), ""));
		InstFrame.TypeItem r = f.getTypeItemList()[0];
		InstFrame.InstItem add = f.getInstItemList()[0];
		select(add);
		menu(f, "Mark");
		menu(f, "InstDelete");
		said("Can't delete following valid Instructions.\n\n  add  #1");
		assertEquals(2, f.getInstItemList().length);
		tick(vld(add), false);
		menu(f, "InstDelete");
		assertEquals(1, f.getInstItemList().length);
		assertEquals("sub  #1", f.getInstItemList()[0].getID());

		select(r);
		menu(f, "Mark");
		menu(f, "TypeDelete");
		said("Can't delete follow Valid Instruction Type.\n\n  R  #1");
		assertEquals(1, f.getTypeItemList().length);
		Gui.answer("OK");
		tick(vld(r), false);
		Gui.answer("OK");
		menu(f, "TypeDelete");
		said("Delete follow instruction refer to Type<R  #1>.\n        sub  #1");
		assertEquals(0, f.getTypeItemList().length);
		assertEquals(0, f.getInstItemList().length);
	}

	@Test
	void copyAndRenameTakeTheirItemsAlongAndARenamedInstructionKeepsItsMicroOperations() throws Exception {
		InstFrame f = open(design(TYPE_R, inst("add", 1, "000001"), "",
			"add  #1{id{1}variable{}1{r = a + b;}2{}3{}}"));
		InstFrame.TypeItem r = f.getTypeItemList()[0];
		select(r);
		Gui.answer("=I");
		menu(f, "TypeCopy");
		InstFrame.TypeItem i = f.getTypeItemList()[1];
		assertEquals("I  #1", i.getID());
		assertTrue(i.getValid());
		assertEquals(5, i.getFieldCnt());
		assertEquals("rd", i.getValue(3));

		select(f.getInstItemList()[0]);
		Gui.answer("=xor");
		menu(f, "InstCopy");
		InstFrame.InstItem xor = f.getInstItemList()[1];
		assertEquals("xor  #1", xor.getID());
		assertTrue(xor.getValid());
		assertEquals("xor rd rs rt", xor.getInstFormat());
		assertEquals("000001", xor.getField()[0]);
		assertEquals(2, xor.getInstId());

		select(r);
		Gui.answer("=RR", "OK");
		menu(f, "TypeRename");
		said("Following instructions with type<R  #1> will be changed.");
		assertEquals("RR  #1", r.getID());
		assertEquals("RR", r.getType());
		assertEquals("RR  #1", f.getInstItemList()[0].getTypeID());
		assertEquals("RR", f.getInstItemList()[0].getType());

		select(f.getInstItemList()[0]);
		Gui.answer("=sub");
		menu(f, "InstRename");
		InstFrame.InstItem sub = f.getInstItemList()[0];
		assertEquals("sub  #1", sub.getID());
		assertEquals("sub rd rs rt", sub.getInstFormat());
		menu(f, "Commit");
		assertEquals("r = a + b;", db("MOD{Instruction{sub  #1{1"));
		assertNull(db("MOD{Instruction{add  #1"));
		assertEquals("RR  #1", db("InstructionDecl{Instruction{sub  #1{Type"));
		assertEquals("1", db("InstructionDecl{Instruction{sub  #1{Id"));
		assertEquals("I", db("InstructionDecl{InstructionType{I  #1{Name"));
	}

	@Test
	void insertModeMoveMarkAndMarkClearPlaceInstructions() throws Exception {
		InstFrame f = open(design(TYPE_R, inst("add", 1, "000001") + inst("sub", 2, "000010")
			+ inst("and", 3, "000011"), ""));
		menu(f, "Insert");
		select(f.getInstItemList()[1]);
		Gui.answer("=or");
		menu(f, "Add");
		InstMnemFrame me = (InstMnemFrame) Gui.get(f, "mf");
		assertTrue(me.isShowing());
		setText(((JTextField[]) Gui.get(((Object[]) Gui.get(me, "me"))[0], "vtxt"))[0], "000100");
		setText((JTextField) Gui.get(me, "ftxt"), "or rd rs rt");
		Gui.click((JButton) Gui.get(me, "okb"));
		Gui.settle();
		assertEquals("[add  #1, or  #1, sub  #1, and  #1]", ids(f));

		select(f.getInstItemList()[0]);
		menu(f, "Mark");
		InstFrame.InstItem and = f.getInstItemList()[3];
		select(and);
		menu(f, "Mark");
		assertTrue((Boolean) Gui.get(and, "mark"));
		assertEquals(SubFrame.markColor, ((JTextField) Gui.get(and, "nam")).getBackground());
		select(f.getInstItemList()[2]);
		menu(f, "Move");
		assertEquals("[or  #1, add  #1, and  #1, sub  #1]", ids(f));
		menu(f, "Mark Clear");
		assertFalse((Boolean) Gui.get(and, "mark"));
		assertFalse((Boolean) Gui.get(f.getInstItemList()[1], "mark"));
	}

	@Test
	void sortOrdersAListAndSearchFindsNamesAndFieldValues() throws Exception {
		InstFrame f = open(design(TYPE_R, inst("sub", 1, "000010") + inst("add", 2, "000001")
			+ inst("and", 3, "000011"), ""));
		menu(f, "Sort");
		SortFrame sf = (SortFrame) Gui.get(f, "isrtf");
		assertTrue(sf.isShowing());
		Gui.click((JRadioButton) Gui.get(sf, "instRb"));
		JComboBox<?>[] keys = (JComboBox<?>[]) Gui.get(sf, "keyCombo");
		select(keys[0], "Name");
		Gui.click((JButton) Gui.get(sf, "sortBtn"));
		assertEquals("[add  #1, and  #1, sub  #1]", ids(f));
		Gui.click((JRadioButton) Gui.get(sf, "revRb"));
		Gui.click((JButton) Gui.get(sf, "sortBtn"));
		assertEquals("[sub  #1, and  #1, add  #1]", ids(f));
		Gui.click((JButton) Gui.get(sf, "endBtn"));
		assertFalse(sf.isShowing());

		menu(f, "Name Search");
		SearchFrame sn = (SearchFrame) Gui.get(f, "isfn");
		setText(sn, "pattern", "and");
		Gui.click((JButton) Gui.get(sn, "SearchStartBtn"));
		Gui.settle();
		JTextField and = (JTextField) Gui.get(f.getInstItemList()[1], "nam");
		assertEquals("and", and.getSelectedText());
		Gui.click((JButton) Gui.get(sn, "NextSearchBtn"));
		Gui.settle();
		said("Not found!!");
		menu(f, "Item Search");
		said("Now NameSearch Window is opened.");
		Gui.click((JButton) Gui.get(sn, "CloseBtn"));

		menu(f, "Item Search");
		SearchFrame si = (SearchFrame) Gui.get(f, "isfi");
		assertTrue(si.isShowing());
		setText(si, "pattern", "rd");
		Gui.click((JButton) Gui.get(si, "SearchStartBtn"));
		Gui.settle();
		JTextField[] val = (JTextField[]) Gui.get(f.getTypeItemList()[0], "val");
		assertEquals("rd", val[3].getSelectedText());
	}

	@Test
	void interruptsAreAddedCheckedWhenTickedAndDeleted() throws Exception {
		InstFrame f = open(design(TYPE_R, inst("add", 1, "000001"), ""));
		Object[] ex = (Object[]) Gui.get(f, "exptpl");
		Object e1 = ex[0];
		setText(e1, "name", "irq_ext");
		Object c1 = ((Object[]) Gui.get(e1, "condpl"))[0];
		select(combo(c1, "pnbox"), "irq");
		setText(c1, "vtxt", "x");
		key((Component) Gui.get(c1, "vtxt"), KeyEvent.VK_ENTER);
		Object c2 = ((Object[]) Gui.get(e1, "condpl"))[1];
		assertNotNull(c2);
		tick((JCheckBox) Gui.get(c1, "vcheck"), true);
		said("Please input a whole number at Condition Active Value.");
		setText(c1, "vtxt", "1");
		tick((JCheckBox) Gui.get(c1, "vcheck"), true);
		assertTrue(((JCheckBox) Gui.get(c1, "vcheck")).isSelected());
		select(combo(c2, "pnbox"), "irq");
		setText(c2, "vtxt", "0");
		tick((JCheckBox) Gui.get(c2, "vcheck"), true);
		said("Found same name irq at line 1.");
		assertFalse(((JCheckBox) Gui.get(c2, "vcheck")).isSelected());

		tick((JCheckBox) Gui.get(e1, "valid"), true);
		said("Please select a Mask Register Name.");
		select(combo(e1, "rnbox"), "MSK");
		setText(e1, "postxt", "0");
		setText(e1, "rvtxt", "1");
		tick((JCheckBox) Gui.get(e1, "valid"), true);
		assertTrue(((JCheckBox) Gui.get(e1, "valid")).isSelected());

		Gui.click((JButton) Gui.get(f, "newExpt"));
		Object e2 = ((Object[]) Gui.get(f, "exptpl"))[1];
		assertNotNull(e2);
		Gui.click((JButton) Gui.get(f, "newExpt"));
		Gui.settle();
		said("There is already last empty line.");
		setText(e2, "name", "add");
		select(combo(e2, "type"), "Internal");
		assertTrue(combo(e2, "ctypbox").isEnabled());
		tick((JCheckBox) Gui.get(e2, "valid"), true);
		said("Found same name Instruction.");
		setText(e2, "name", "trap");
		tick((JCheckBox) Gui.get(e2, "valid"), true);
		said("Please select Condition Type, Decode Error or Instr specific.");
		select(combo(e2, "ctypbox"), "decode_error");
		Gui.click((JRadioButton) Gui.get(e2, "no"));
		tick((JCheckBox) Gui.get(e2, "valid"), true);
		assertTrue(((JCheckBox) Gui.get(e2, "valid")).isSelected());

		key((Component) Gui.get(e2, "name"), KeyEvent.VK_ENTER);
		Object e3 = ((Object[]) Gui.get(f, "exptpl"))[2];
		setText(e3, "name", "9bad");
		tick((JCheckBox) Gui.get(e3, "valid"), true);
		said("Illegal Exception Name.");
		mouse((Component) e3, InputEvent.BUTTON1_MASK, 1);
		menu(f, "Mark");
		menu(f, "ExptDelete");
		assertEquals(2, ((java.util.Vector<?>) Gui.get(f, "vecExItem")).size());

		Gui.answer("Yes");
		menu(f, "Close");
		assertFalse(f.isShowing());
		assertEquals("External", db("OperationDesc{ExceptionBehavior{irq_ext{type"));
		assertEquals("1", db("OperationDesc{ExceptionBehavior{irq_ext{condition{irq{active_value"));
		assertEquals("MSK", db("OperationDesc{ExceptionBehavior{irq_ext{mask{register_name"));
		assertEquals("decode_error", db("OperationDesc{ExceptionBehavior{trap{condition{condition_type"));
		assertEquals("NO", db("OperationDesc{ExceptionBehavior{trap{mask{maskable"));
		assertNull(db("OperationDesc{ExceptionBehavior{9bad"));
	}

	@Test
	void completeChecksWidthAndExternalInterruptsThenEverythingComesBackAfterSaveAndOpen() throws Exception {
		String w = "W  #1{Valid{true}Name{W}Entity{1{MSB{15}LSB{0}FieldType{OP-code}FieldAttr{binary}"
			+ "Value{0000000000000000}Addr_mode{}Operand_Name{}Element{}Reg_class{}}}BaseProcessor{false}}";
		Path p = design(TYPE_R + w, inst("add", 1, "000001") + inst("sub", 2, "000010")
			+ inst("nop", 3, "000000").replace("Valid{true}", "Valid{false}"), ext("e1") + ext("e2"));
		InstFrame f = open(p);
		JCheckBox cmp = (JCheckBox) Gui.get(f, "cmp");
		tick(cmp, true);
		said("Following Instructions have illegal bit width.\n\tW  #1");
		assertFalse(cmp.isSelected());
		tick(vld(f.getTypeItemList()[1]), false);
		tick(cmp, true);
		said("Only one External interrupt can be defined.");
		assertFalse(cmp.isSelected());
		tick((JCheckBox) Gui.get(expt(f, 1), "valid"), false);
		tick(cmp, true);
		assertTrue(cmp.isSelected());
		assertTrue(f.getComplete());
		assertFalse(((JButton) Gui.get(f, "newType")).isEnabled());
		assertEquals("ON", db("InstructionDecl{Complete"));
		assertEquals("3", db("InstructionDecl{MaxInstId"));
		assertTrue(((JButton[]) Gui.get(mf, "btn"))[7].isEnabled());

		menu(mf, "Save Design");
		Gui.close(mf);
		// opened again with every step enabled: the C definition, behaviour and micro-operation
		// steps list the valid instructions; the Instruction step (read only) shows all of it
		mf = Gui.start(p.toString(), true);
		SubFrame[] step = (SubFrame[]) Gui.get(mf, "menu");
		for (int s : new int[] {5, 6, 7, 4}) Gui.click(((JButton[]) Gui.get(mf, "btn"))[s]);
		Gui.settle();
		assertEquals("[add  #1, sub  #1]", Gui.get(Gui.get(step[5], "ckfPanel"), "vctInstID").toString());
		assertEquals("[add  #1, sub  #1]", model(Gui.all(step[6].getContentPane(), JList.class).get(0)));
		assertEquals("[add  #1, sub  #1]", model((JList<?>) Gui.get(((Object[]) Gui.get(step[7], "tpl"))[1], "tlist")));
		f = (InstFrame) step[4];
		assertTrue(f.isShowing());
		assertTrue(((JCheckBox) Gui.get(f, "cmp")).isSelected());
		assertEquals(2, f.getTypeItemList().length);
		assertFalse(f.getTypeItemList()[1].getValid());
		assertEquals("[add  #1, sub  #1, nop  #1]", ids(f));
		assertEquals("000010", f.getInstItemList()[1].getField()[0]);
		assertEquals("e1", text(expt(f, 0), "name"));
		assertTrue(((JCheckBox) Gui.get(expt(f, 0), "valid")).isSelected());
		assertFalse(((JCheckBox) Gui.get(expt(f, 1), "valid")).isSelected());
		assertEquals("MSK", combo(expt(f, 0), "rnbox").getSelectedItem());
	}

	@Test
	void atMost300TypesAnd1000InstructionsAreDefined() throws Exception {
		StringBuilder t = new StringBuilder(), i = new StringBuilder();
		for (int k = 0; k < 300; k++) t.append("T" + k + "  #1{Valid{true}Name{T" + k + "}Entity{1{MSB{31}LSB{0}"
			+ "FieldType{OP-code}FieldAttr{dont_care}Value{x}}}}");
		for (int k = 0; k < 1000; k++) i.append("i" + k + "  #1{Type{T0  #1}Valid{true}Name{i" + k + "}Id{" + k
			+ "}EditField{1{00000000000000000000000000000000}}Format{i" + k + "}}");
		InstFrame f = open(design(t.toString(), i.toString(), ""));
		assertEquals(300, f.getTypeItemList().length);
		assertEquals(1000, f.getInstItemList().length);
		Gui.click((JButton) Gui.get(f, "newType"));
		Gui.click((JButton) Gui.get(f, "defInst"));
		Gui.settle();
		said("Maximum count of Instruction Type is 300.");
		said("Maximun count of Instruction is 1000.");
	}

	@Test
	void newTypeNewInstructionAndTheMnemonicEditorRefuseBadNamesNumbersAndFormats() throws Exception {
		InstFrame f = open(design(TYPE_R, inst("add", 1, "000001"), ext("e1")));
		JButton nt = (JButton) Gui.get(f, "newType"), ni = (JButton) Gui.get(f, "defInst");
		for (String[] in : new String[][] {{"1R", "3"}, {"S", "x"}, {"S", "31"}, {"S", "0"}}) {
			fill("New Instruction Type Confirm", in);
			Gui.click(nt);
			Gui.settle();
		}
		said("Illegal Instruction Type name.");
		said("Illegal Number of Fields.");
		said("Max number of fields is 30.");
		said("Number of fields must be more than 0.");
		mf.curDB.exchangePart("AbsLevelArch{MAXInstBitWidth{select", "300");
		Gui.click(nt);
		Gui.settle();
		said("Defined too large bit for 'Max inst. bit width' at Architecture Design.");
		assertFalse(((InstTypeFrame) Gui.get(f, "tf")).isShowing());
		assertEquals(1, f.getTypeItemList().length);

		Gui.answer("=1a");
		Gui.click(ni);
		Gui.answer("=e1");
		Gui.click(ni);
		Gui.settle();
		said("Illegal Instruction Name.");
		said("Found same name Exception.");
		select(f.getInstItemList()[0]);
		Gui.answer("=add");
		menu(f, "InstRename");
		said("New Instruction name is the same as the original.");

		Gui.answer("=or");
		Gui.click(ni);
		Gui.settle();
		InstMnemFrame me = (InstMnemFrame) Gui.get(f, "mf");
		JTextField v = ((JTextField[]) Gui.get(((Object[]) Gui.get(me, "me"))[0], "vtxt"))[0];
		JTextField fmt = (JTextField) Gui.get(me, "ftxt");
		for (String[] in : new String[][] {{"00010x", "or rd rs rt"}, {"000100", ""}, {"000100", "or \"rd\""}}) {
			setText(v, in[0]);
			setText(fmt, in[1]);
			Gui.click((JButton) Gui.get(me, "okb"));
			Gui.settle();
		}
		said("Please input 0 or 1 for Value at field #0.");
		said("Please input an assembly language format,\nfor or operation.");
		said("Please input an assembly language format data like this");
		Gui.click((JButton) Gui.get(me, "clb"));
		assertFalse(me.isShowing());
		assertEquals(1, f.getInstItemList().length);
	}

	@Test
	void typeEditorOkRefusesFieldsOffTheWidthOrNotBinaryAndBlocksCommitCompleteAndClose() throws Exception {
		InstFrame f = open(design("", "", ""));
		fill("New Instruction Type Confirm", "S", "2");
		Gui.click((JButton) Gui.get(f, "newType"));
		InstTypeFrame tf = (InstTypeFrame) Gui.get(f, "tf");
		Object[] fi = (Object[]) Gui.get(tf, "fi");
		row(fi[0], "30", "16", null, null, "", null);
		row(fi[1], "", "a", null, null, "x", null);
		Gui.click((JButton) Gui.get(tf, "okb"));
		Gui.settle();
		said("MSB of field #2 is empty.");
		said("LSB of field #2 is not integer.");
		said("Value of Field #1 is empty.");
		row(fi[0], null, null, null, null, "000000000000002", null);
		row(fi[1], "15", "1", null, null, null, null);
		Gui.click((JButton) Gui.get(tf, "okb"));
		Gui.settle();
		said("MSB of Field #1 field must be 31.\nLSB of last field must be 0.");
		said("Value of Field #1 must use character 0 or 1.");
		said("Value of Field #2 must use character 0 or 1.");

		JCheckBox cmp = (JCheckBox) Gui.get(f, "cmp");
		tick(cmp, true);
		said("Now editing Instruction Type.\nClose Instruction Type Declaration Window first.");
		assertFalse(cmp.isSelected());
		menu(f, "Commit");
		menu(f, "Close");
		said("Now editing Instruction Type.\nClose Instruction Type Declaration Window at first.");
		assertTrue(f.isShowing());
		Gui.answer("No");
		Gui.onEdt(() -> tf.dispatchEvent(new java.awt.event.WindowEvent(tf, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		Gui.settle();
		assertFalse(tf.isShowing());
		assertEquals(0, f.getTypeItemList().length);
		assertNull(db("InstructionDecl{InstructionType{S  #1"));
	}

	@Test
	void interruptChecksRefuseMissingNamesPortsAndMaskNumbersAndKeepOneValidName() throws Exception {
		InstFrame f = open(design(TYPE_R, "", ext("e1")));
		Gui.click((JButton) Gui.get(f, "newExpt"));
		Object e1 = expt(f, 0), e2 = expt(f, 1);
		JCheckBox v2 = (JCheckBox) Gui.get(e2, "valid");
		tick(v2, true);
		said("Please input an interrupt Name.");
		setText(e2, "name", "e2");
		select(combo(e2, "rnbox"), "MSK");
		tick(v2, true);
		said("Please input a number of Mask Position.");
		setText(e2, "postxt", "0");
		setText(e2, "rvtxt", "x");
		tick(v2, true);
		said("Please input a whole number at Mask Register Value.");
		Object c = ((Object[]) Gui.get(e2, "condpl"))[0];
		setText(c, "vtxt", "1");
		tick((JCheckBox) Gui.get(c, "vcheck"), true);
		said("Please select a Port Name.");
		assertFalse(v2.isSelected());

		setText(e2, "name", "e1");
		setText(e2, "rvtxt", "1");
		tick(v2, true);
		said("Found same name e1 at line 1.\nPlease input a different Exception name.");
		assertTrue(v2.isSelected());
		assertFalse(((JCheckBox) Gui.get(e1, "valid")).isSelected());
		select(combo(e1, "type"), "Internal");
		assertFalse(((JCheckBox) Gui.get(((Object[]) Gui.get(e1, "condpl"))[0], "vcheck")).isEnabled());
		assertTrue(combo(e1, "ctypbox").isEnabled());
	}

	// ------------------------------------------------------------------ helpers

	/** The design with earlier steps complete and the given instruction types, instructions and exceptions. */
	private Path design(String types, String insts, String expts) throws Exception {
		return design(types, insts, expts, "");
	}

	private Path design(String types, String insts, String expts, String micro) throws Exception {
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
		d = d.replace("MaxInstId{0}", "MaxInstId{" + (insts.split("Format\\{").length - 1) + "}");
		d = d.replace("ExceptionBehavior{}", "ExceptionBehavior{" + expts + "}");
		d = d.replace("  Instruction{}\n  Exception{}", "  Instruction{" + micro + "}\n  Exception{}");
		Path p = dir.resolve("cpu.pdb");
		Files.write(p, d.getBytes("UTF-8"));
		return p;
	}

	private static String inst(String name, int id, String op) {
		return name + "  #1{Type{R  #1}Valid{true}Name{" + name + "}Id{" + id + "}EditField{1{" + op
			+ "}2{rs}3{rt}4{rd}5{00000000000}}Format{" + name + " rd rs rt}BaseProcessor{false}}";
	}

	/** A valid External interrupt masked by MSK. */
	private static String ext(String name) {
		return name + "{valid{true}type{External}cycle{1}description{}assertion{}comment{}condition{condition_type{Unselected}"
			+ "irq{valid{true}active_value{1}}}mask{maskable{YES}register_name{MSK}position{0}register_value{1}}}";
	}

	/** Starts the main window on the design and opens the Instruction step. */
	private InstFrame open(Path design) throws Exception {
		mf = Gui.start(design.toString());
		JButton b = ((JButton[]) Gui.get(mf, "btn"))[4];
		assertTrue(b.isEnabled());
		Gui.click(b);
		Gui.settle();
		InstFrame f = (InstFrame) ((SubFrame[]) Gui.get(mf, "menu"))[4];
		assertTrue(f.isShowing());
		return f;
	}

	/** Types the texts into the text fields of the next dialog with this title as it shows. */
	private static void fill(final String title, final String... texts) {
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
			public void eventDispatched(AWTEvent e) {
				HierarchyEvent h = (HierarchyEvent) e;
				if ((h.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) == 0 || !(h.getSource() instanceof JDialog)) return;
				JDialog d = (JDialog) h.getSource();
				if (!d.isShowing() || !title.equals(d.getTitle())) return;
				Toolkit.getDefaultToolkit().removeAWTEventListener(this);
				List<JTextField> in = Gui.all(d.getContentPane(), JTextField.class);
				for (int i = 0; i < texts.length; i++) in.get(i).setText(texts[i]);
			}
		}, AWTEvent.HIERARCHY_EVENT_MASK);
	}

	/** A mouse press and click with the button mask and click count, as the user gives them. */
	private static void mouse(final Component c, final int mask, final int count) throws Exception {
		Gui.onEdt(() -> {
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, mask, 3, 3, count, false));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, mask, 3, 3, count, false));
		});
		Gui.settle();
	}

	/** Chooses an item of an AWT menu (the type editor's Edit menu) by the start of its label. */
	private static void awtMenu(final Frame f, final String label) throws Exception {
		Gui.onEdt(() -> {
			Menu m = f.getMenuBar().getMenu(0);
			for (int i = 0; i < m.getItemCount(); i++) {
				MenuItem mi = m.getItem(i);
				if (mi.getLabel().startsWith(label)) {
					mi.dispatchEvent(new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, mi.getLabel()));
					return;
				}
			}
			fail("no menu item " + label);
		});
		Gui.settle();
	}

	/** A key press on the field (delivered to its key listeners: no window has the focus under Xvfb). */
	private static void key(final Component c, final int code) throws Exception {
		Gui.onEdt(() -> {
			KeyEvent k = new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
			for (java.awt.event.KeyListener l : c.getKeyListeners()) l.keyPressed(k);
		});
		Gui.settle();
	}

	/** A left click on an item's name makes it the current item. */
	private static void select(Object item) throws Exception {
		mouse((Component) Gui.get(item, "nam"), InputEvent.BUTTON1_MASK, 1);
	}

	private static Object expt(InstFrame f, int i) throws Exception {
		return ((Object[]) Gui.get(f, "exptpl"))[i];
	}

	private static JCheckBox vld(Object item) throws Exception {
		return (JCheckBox) Gui.get(item, "vld");
	}

	private static String ids(InstFrame f) {
		List<String> l = new java.util.ArrayList<String>();
		for (InstFrame.InstItem i : f.getInstItemList()) l.add(i.getID());
		return l.toString();
	}

	private static void said(String text) {
		assertTrue(Gui.said(text), Gui.messages.toString());
	}

	private static String model(JList<?> l) {
		List<Object> out = new java.util.ArrayList<Object>();
		for (int i = 0; i < l.getModel().getSize(); i++) out.add(l.getModel().getElementAt(i));
		return out.toString();
	}

	private String db(String path) {
		mf.curDB.setTopPosition();
		return mf.curDB.getString(path);
	}

	private static void menu(JFrame f, String item) throws Exception {
		Gui.click(Gui.menuItem(f, item));
		Gui.settle();
	}

	/** Fills a type editor row; null leaves a column as it is. */
	private static void row(Object r, String msb, String lsb, String typ, String atr, String val, String ope)
			throws Exception {
		if (msb != null) setText(r, "msb", msb);
		if (lsb != null) setText(r, "lsb", lsb);
		if (typ != null) select(combo(r, "typ"), typ);
		if (atr != null) select(combo(r, "atr"), atr);
		if (val != null) setText(r, "val", val);
		if (ope != null) {
			select(combo(r, "adr"), "Reg Direct");
			setText(r, "ope", ope);
			select(combo(r, "ele"), "Resource      ");
			select(combo(r, "reg"), "GPR");
		}
	}

	private static String text(Object o, String field) throws Exception {
		return ((JTextField) Gui.get(o, field)).getText();
	}

	@SuppressWarnings("unchecked")
	private static JComboBox<Object> combo(Object o, String field) throws Exception {
		return (JComboBox<Object>) Gui.get(o, field);
	}

	private static void setText(Object o, String field, String s) throws Exception {
		setText((JTextField) Gui.get(o, field), s);
	}

	private static void setText(final JTextField t, final String s) throws Exception {
		Gui.onEdt(() -> t.setText(s));
	}

	private static void select(final JComboBox<?> c, final Object item) throws Exception {
		Gui.onEdt(() -> c.setSelectedItem(item));
	}

	private static void tick(final JCheckBox c, final boolean on) throws Exception {
		Gui.onEdt(() -> { if (c.isSelected() != on) c.doClick(0); });
		Gui.settle();
	}
}
