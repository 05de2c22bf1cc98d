/*
 * Drives the resource declaration step window and its model browser through their own buttons,
 * menus, combos and instance list, then checks both the widgets and the values committed to the
 * design database. Each test writes a design into the temporary directory, starts the main window
 * on it, opens the second step, and reaches the browser through "Select New Resource". The fields
 * mf and rf track the current main window and step and are reassigned whenever a test restarts or
 * reopens. Dialog replies are queued with Gui.answer before the action that raises them and
 * checked afterwards with Gui.said. Widgets inside the frames are looked up by field name through
 * Gui.get, so those strings must match the frames' fields.
 */
package peas3;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Resource declaration step (ResFrame) and its FHM Browser (FhmFrame), worked through their
 * own controls with stubs/fhm_client (on PATH) answering the model queries.
 */
class ResFrameTest {

	/**
	 * Fresh per test; holds the generated d.pdb and, in the save test, cpu.pdb.
	 */
	@TempDir
	Path dir;
	/**
	 * Main window of the design under test; set by open and replaced when a test restarts from a
	 * saved file, so tearDown always closes the latest one.
	 */
	private MainFrame mf;
	/**
	 * The step window, taken from element 1 of the main window's "menu" array or from
	 * Gui.openStep.
	 */
	private ResFrame rf;

	@AfterEach
	void tearDown() throws Exception {
		// Closes whichever main window mf refers to when the test ends, including one started
		// partway through the test.
		Gui.close(mf);
	}

	@Test
	void browserShowsAModelEstimatesItAndInstantiatesItUnderACheckedName() throws Exception {
		// With no instances the step opens, so open returns the browser rather than null.
		FhmFrame ff = open(null);
		assertTrue(ff.isShowing());
		assertEquals("FHM Browser", ff.getTitle());
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) ff.ftree.getModel().getRoot();
		// Top-level classes appear in the order the model server lists them.
		assertEquals("[register, memory, operator]", children(root));
		assertEquals("[regfile, reg, pc]", children((DefaultMutableTreeNode) root.getChildAt(0)));
		pick(ff, "rf_2r1w");
		assertEquals("/register/regfile/", ff.ftree.getSelectedPath());
		// The browser offers four widths for rf_2r1w and preselects 32.
		JComboBox<?> width = param(ff, "bit_width");
		assertEquals("32", width.getSelectedItem());
		assertEquals(4, width.getItemCount());
		assertEquals("32", param(ff, "num_register").getSelectedItem());
		ResInfo info = (ResInfo) Gui.get(ff, "rinfo");
		// Tab 0 of the info panel shows the model's behaviour and tab 1 its ports, whose widths
		// follow the parameters.
		assertTrue(info.getParaSetText(0).contains("read1: dout1 = r[raddr1]"), info.getParaSetText(0));
		assertTrue(info.getParaSetText(1).contains("din in 32\n"), info.getParaSetText(1));
		// The typical area stays empty until Estimate is pressed.
		assertEquals("", est(info, 0)[1]);
		Gui.click(Gui.find(ff.getContentPane(), JButton.class, "Estimate"));
		// est gives min, typ and max for a row; row 0 must rise strictly from min to max.
		String[] area32 = est(info, 0);
		assertTrue(Double.parseDouble(area32[0]) < Double.parseDouble(area32[1])
			&& Double.parseDouble(area32[1]) < Double.parseDouble(area32[2]), String.join(",", area32));
		assertFalse(est(info, 1)[1].isEmpty());
		assertFalse(est(info, 2)[1].isEmpty());
		// the estimates and the port widths follow the chosen parameters
		Gui.onEdt(() -> width.setSelectedItem("16"));
		Gui.click(Gui.find(ff.getContentPane(), JButton.class, "Estimate"));
		// Dropping the width from 32 to 16 must lower the typical area, and din's port width
		// follows.
		assertTrue(Double.parseDouble(est(info, 0)[1]) < Double.parseDouble(area32[1]));
		assertTrue(info.getParaSetText(1).contains("din in 16\n"), info.getParaSetText(1));
		// the name is asked until it is given, legal and new
		Gui.onEdt(() -> ff.usecb.setSelectedItem("Register File"));
		// Replies are used in order: an empty name, OK on the complaint, the illegal 1rf, OK
		// again, then rf, which is accepted.
		Gui.answer("=", "OK", "=1rf", "OK", "=rf");
		Gui.click(Gui.find(ff.getContentPane(), JButton.class, "Instantiate"));
		Gui.settle();
		assertTrue(Gui.said("Please Input a Instance name."));
		assertTrue(Gui.said("Illegal Instance Name."));
		assertEquals("[rf]", names());
		// List elements are the per-instance editors; their fields carry the model name, model
		// path, use and parameter combos.
		Object rfEd = editor(0);
		assertEquals("rf_2r1w", ((JTextField) Gui.get(rfEd, "ctxt")).getText());
		assertEquals("/register/regfile/", ((JTextField) Gui.get(rfEd, "cptxt")).getText());
		assertEquals("Register File", ((JComboBox<?>) Gui.get(rfEd, "usecb")).getSelectedItem());
		assertEquals("16", pval(rfEd, 0).getSelectedItem());
		// The new instance inherits the estimate last computed in the browser.
		assertEquals(est(info, 0)[1], est(rinfo(rfEd), 0)[1]);
		// RF differs from rf only in case yet is rejected as a duplicate; Cancel then abandons the
		// prompt without adding anything.
		Gui.answer("=RF", "OK", "Cancel");
		Gui.click(Gui.find(ff.getContentPane(), JButton.class, "Instantiate"));
		Gui.settle();
		assertTrue(Gui.said("Please input a different Instance name."));
		assertEquals("[rf]", names());
		// Instantiate without a model chosen
		Gui.onEdt(() -> ff.ftree.setSelectionPath(new TreePath(root.getPath())));
		Gui.click(Gui.find(ff.getContentPane(), JButton.class, "Instantiate"));
		Gui.settle();
		assertTrue(Gui.said("No Model chosen"));
	}

	@Test
	void updateFollowsTheEditedParametersAndUse() throws Exception {
		open(null);
		add("rf_2r1w", "Register File", "rf");
		Object ed = editor(0);
		// Update on the selected instance fills its estimates, giving a baseline area.
		Gui.click(Gui.find(rf.getContentPane(), JButton.class, "Update"));
		String area = est(rinfo(ed), 0)[1];
		// choosing another value in the instance's own combo runs Update
		Gui.onEdt(() -> pval(ed, 1).setSelectedItem("8"));
		assertTrue(rinfo(ed).getParaSetText(1).contains("waddr in 3\n"), rinfo(ed).getParaSetText(1));
		assertTrue(Double.parseDouble(est(rinfo(ed), 0)[1]) < Double.parseDouble(area));
		// Changing the use is only committed after Update, which the commit below checks.
		Gui.onEdt(() -> ((JComboBox<?>) g(ed, "usecb")).setSelectedItem("Plain Register"));
		Gui.click(Gui.find(rf.getContentPane(), JButton.class, "Update"));
		assertEquals("Plain Register", commit("rf{class{use"));
		assertEquals("8", commit("rf{class{parameter{num_register"));
	}

	@Test
	void copyDeleteAndInsertMode() throws Exception {
		open(REG.replace("$ID", "r1") + PC);
		select(0);
		// The width is edited first so the copy can be checked to inherit it.
		Gui.onEdt(() -> pval(editor(0), 0).setSelectedItem("16"));
		// pc is already taken and is refused; r2 is then accepted.
		Gui.answer("=pc", "OK", "=r2");
		Gui.menu(rf, "Copy");
		assertTrue(Gui.said("Please input a different Instance name."));
		assertEquals("[r1, pc, r2]", names());
		assertEquals("16", pval(editor(2), 0).getSelectedItem());
		assertEquals("Plain Register", ((JComboBox<?>) Gui.get(editor(2), "usecb")).getSelectedItem());
		// Insert puts the new instance in front of the selected one
		select(1);
		Gui.click(Gui.menuItem(rf, "Insert"));
		add("reg_en", "Inst. Register", "ir");
		assertEquals("[r1, ir, pc, r2]", names());
		assertEquals(1, list().getSelectedIndex());
		select(0);
		// Deleting row 0 keeps the selection at index 0, now on the next row.
		Gui.click(Gui.menuItem(rf, "Delete"));
		assertEquals("[ir, pc, r2]", names());
		assertEquals(0, list().getSelectedIndex());
		select(2);
		// Deleting the last row moves the selection back to the new last row, index 1.
		Gui.click(Gui.menuItem(rf, "Delete"));
		assertEquals("[ir, pc]", names());
		assertEquals(1, list().getSelectedIndex());
		// The returned value is ignored; only the committed order of instance ids is checked.
		commit("ir{valid");
		assertEquals("[ir, pc]", instances());
	}

	@Test
	void insertOnAnEmptyListAppendsAndUpdateAllKeepsEveryInstancesEstimates() throws Exception {
		open(null);
		// Insert mode on an empty list has no row to go in front of, so the instance is appended.
		Gui.click(Gui.menuItem(rf, "Insert"));
		add("reg_en", "Plain Register", "a");
		assertEquals("[a]", names());
		assertEquals(0, list().getSelectedIndex());
		// The list and Copy become enabled once there is an instance.
		assertTrue(list().isEnabled() && Gui.menuItem(rf, "Copy").isEnabled());
		add("reg_en", "Plain Register", "b");
		add("pc_inc", "Prog. Counter", "c");
		// The result [c, b, a] shows that b and c each landed in front of the selected first row.
		assertEquals("[c, b, a]", names());
		// Update (all) with the first selected leaves each instance its own figures
		Gui.click(Gui.menuItem(rf, "Update"));
		for (int i = 0; i < 3; i++)
			for (int r = 0; r < 3; r++) assertFalse(est(rinfo(editor(i)), r)[1].isEmpty(), i + "," + r);
		assertEquals(0, list().getSelectedIndex());
	}

	@Test
	void markMoveAndMarkClear() throws Exception {
		open(REG.replace("$ID", "a") + REG.replace("$ID", "b") + REG.replace("$ID", "c")
			+ REG.replace("$ID", "d") + REG.replace("$ID", "e"));
		// b and d are marked, then Move with e selected places them in front of e, in list order.
		select(1);
		Gui.click(Gui.menuItem(rf, "Mark"));
		select(3);
		Gui.click(Gui.menuItem(rf, "Mark"));
		select(4);
		Gui.click(Gui.menuItem(rf, "Move"));
		assertEquals("[a, c, b, d, e]", names());
		// The selection lands on the first moved row, and the marks are emptied by the move.
		assertEquals(2, list().getSelectedIndex());
		assertEquals(0, ((java.util.Vector<?>) Gui.get(rf, "vctMarkedIndex")).size());
		// Mark adds the selected row, b at index 2, as the only mark; Mark Clear then drops it, so
		// the later Move has nothing to move.
		Gui.click(Gui.menuItem(rf, "Mark"));
		assertEquals(1, ((java.util.Vector<?>) Gui.get(rf, "vctMarkedIndex")).size());
		Gui.click(Gui.menuItem(rf, "Mark Clear"));
		select(0);
		Gui.click(Gui.menuItem(rf, "Move"));
		assertEquals("[a, c, b, d, e]", names());
	}

	@Test
	void validAndInvalidByMenuAndByTheIcon() throws Exception {
		open(REG.replace("$ID", "r1") + REG.replace("$ID", "m1"));
		select(0);
		Gui.click(Gui.menuItem(rf, "Invalid"));
		assertEquals("false", Gui.get(editor(0), "valid"));
		Gui.click(Gui.menuItem(rf, "Valid"));
		assertEquals("true", Gui.get(editor(0), "valid"));
		// A press 5 pixels into row 1 selects it and toggles its validity, which is the icon area.
		press(1, 5);
		assertEquals(1, list().getSelectedIndex());
		assertEquals("false", Gui.get(editor(1), "valid"));
		// 40 pixels in lies past the icon, so validity is left alone.
		press(1, 40); // away from the icon: no change
		assertEquals("false", Gui.get(editor(1), "valid"));
		assertEquals("false", commit("m1{valid"));
		press(1, 5);
		assertEquals("true", Gui.get(editor(1), "valid"));
	}

	@Test
	void updateAllCommentAndSearch() throws Exception {
		open(DMEM + IMEM);
		// Before any Update the second instance's port tab is empty.
		assertEquals("", rinfo(editor(1)).getParaSetText(1));
		Gui.click(Gui.menuItem(rf, "Update"));
		// 1024 words need 10 address bits, because 2^10 = 1024.
		assertTrue(rinfo(editor(0)).getParaSetText(1).contains("addr in 10\n"));
		assertTrue(rinfo(editor(1)).getParaSetText(1).contains("addr in 10\n"));
		// the Comment tab is the one that can be edited; its text is committed
		ResInfo info = rinfo(editor(1));
		javax.swing.JTabbedPane tabs = (javax.swing.JTabbedPane) Gui.get(info, "paraset");
		// Tab 2 is the comment; its text area is the scroll pane's view.
		Gui.onEdt(() -> tabs.setSelectedIndex(2));
		JTextArea comment = (JTextArea) ((JScrollPane) tabs.getComponentAt(2)).getViewport().getView();
		assertTrue(comment.isEditable());
		Gui.onEdt(() -> comment.setText("boot code"));
		assertEquals("boot code", commit("imem{Comment"));
		// Search > Instance
		Gui.click(Gui.menuItem(rf, "Instance"));
		// Search > Instance opens the frame kept in rsf; "mem" first matches dmem at row 0, and
		// Next moves on to imem at row 1.
		SearchFrame sf = (SearchFrame) Gui.get(rf, "rsf");
		assertTrue(sf.isShowing());
		Gui.onEdt(() -> Gui.all(sf.getContentPane(), JTextField.class).get(0).setText("mem"));
		Gui.click(Gui.find(sf.getContentPane(), JButton.class, "Search"));
		assertEquals(0, list().getSelectedIndex());
		Gui.click(Gui.find(sf.getContentPane(), JButton.class, "Next"));
		assertEquals(1, list().getSelectedIndex());
		// There is no third match, so Next reports not found.
		Gui.click(Gui.find(sf.getContentPane(), JButton.class, "Next"));
		Gui.settle();
		assertTrue(Gui.said("Not found!!"));
	}

	@Test
	void commitAndCompleteWriteTheSection() throws Exception {
		open(null);
		add("rf_1r1w", "Register File", "gpr");
		Gui.click(Gui.menuItem(rf, "Commit"));
		PeasDB db = mf.curDB;
		db.setTopPosition();
		// Commit alone leaves the step marked incomplete.
		assertEquals("OFF", db.getString("ResourceDecl{Complete"));
		String p = "ResourceDecl{Instance{gpr{";
		assertEquals("true", db.getString(p + "valid"));
		assertEquals("rf_1r1w", db.getString(p + "class{name"));
		assertEquals("/register/regfile/", db.getString(p + "class{modelpath"));
		assertEquals("Register File", db.getString(p + "class{use"));
		// rf_1r1w was added without overrides, so the committed 32 and 16 are the browser's
		// defaults.
		assertEquals("32", db.getString(p + "class{parameter{bit_width"));
		assertEquals("16", db.getString(p + "class{parameter{num_register"));
		assertEquals("Behavior", db.getString(p + "Simulation"));
		assertEquals("Gate", db.getString(p + "Synthesis"));
		assertEquals("", db.getString(p + "Comment"));
		// Ticking Complete writes ON at once and disables editing: Copy and the parameter combos.
		Gui.click(Gui.find(rf.getContentPane(), JCheckBox.class, "Complete"));
		Gui.settle();
		db.setTopPosition();
		assertEquals("ON", db.getString("ResourceDecl{Complete"));
		assertTrue(rf.getComplete());
		assertFalse(Gui.menuItem(rf, "Copy").isEnabled());
		assertFalse(pval(editor(0), 0).isEnabled());
		// a completed step refuses new instances
		FhmFrame ff = (FhmFrame) Gui.get(rf, "tf");
		// The name is queued even though the step refuses before using it.
		Gui.answer("=x");
		Gui.click(Gui.find(ff.getContentPane(), JButton.class, "Instantiate"));
		Gui.settle();
		assertTrue(Gui.said("This design step has completed."));
		assertEquals("[gpr]", names());
		// and re-edit turns it off again
		Gui.click(Gui.find(rf.getContentPane(), JCheckBox.class, "Complete"));
		Gui.settle();
		db.setTopPosition();
		assertEquals("OFF", db.getString("ResourceDecl{Complete"));
		assertTrue(Gui.menuItem(rf, "Copy").isEnabled());
	}

	@Test
	void closeAsksToCommitThenBringsTheStorageStepInLine() throws Exception {
		// Three instances; acc is deleted below but never committed.
		open(RF + REG.replace("$ID", "acc") + DMEM);
		select(1);
		Gui.click(Gui.menuItem(rf, "Delete"));
		// Cancel on the commit question keeps the step open.
		Gui.answer("Cancel");
		Gui.menu(rf, "Close");
		assertTrue(Gui.said(SubFrame.REGIST));
		assertTrue(rf.isShowing());
		// No closes without committing, so the database keeps all three instances and the storage
		// step gains no registers.
		Gui.answer("No");
		Gui.menu(rf, "Close");
		assertFalse(rf.isShowing());
		assertEquals("[rf, acc, dmem]", instances());
		mf.curDB.setTopPosition();
		assertEquals("", mf.curDB.getString("StorageSpec{Register"));
		// Yes commits, and the hidden Storage step takes the declared registers and memories
		step();
		Gui.onEdt(() -> pval(editor(0), 0).setSelectedItem("16"));
		Gui.answer("Yes");
		Gui.menu(rf, "Close");
		assertFalse(rf.isShowing());
		PeasDB db = mf.curDB;
		db.setTopPosition();
		assertEquals("16", db.getString("ResourceDecl{Instance{rf{class{parameter{bit_width"));
		// On a committed close, the register file, plain register and data memory appear under
		// their storage headings with the edited width.
		assertEquals("rf", db.getString("StorageSpec{RegisterFile{Before{0{Resource"));
		assertEquals("16", db.getString("StorageSpec{RegisterFile{Before{0{Width"));
		assertEquals("acc", db.getString("StorageSpec{Register{0{Resource"));
		assertEquals("dmem", db.getString("StorageSpec{Memory{0{Resource"));
	}

	@Test
	void declaredResourcesComeBackWhenTheSavedDesignIsOpened() throws Exception {
		open(null);
		// Each row holds model, use, instance name, and one parameter name and value to override.
		String[][] res = {{"rf_2r1w", "Register File", "gpr", "num_register", "16"},
			{"reg_en", "Inst. Register", "ir", "bit_width", "16"}, {"pc_inc", "Prog. Counter", "pc", "step", "2"},
			{"rom_sync", "Inst. Memory", "imem", "num_word", "4096"}, {"ram_sync", "Data Memory", "dmem", "bit_width", "8"}};
		for (String[] r : res) add(r[0], r[1], r[2], r[3], r[4]);
		assertEquals("[gpr, ir, pc, imem, dmem]", names());
		Gui.answer("Yes");
		Gui.menu(rf, "Close");
		// The save dialog is answered with this file before the menu item is chosen.
		java.io.File saved = dir.resolve("cpu.pdb").toFile();
		Gui.answer(saved);
		Gui.menu(mf, "Save Design As ...");
		assertTrue(saved.isFile());
		Gui.close(mf);
		// Restarting from the saved file and reopening the step must rebuild the same instances.
		mf = Gui.start(saved.getPath());
		step();
		assertEquals("[gpr, ir, pc, imem, dmem]", names());
		for (int i = 0; i < res.length; i++) {
			Object ed = editor(i);
			assertEquals(res[i][0], ((JTextField) g(ed, "ctxt")).getText());
			assertEquals(res[i][1], ((JComboBox<?>) g(ed, "usecb")).getSelectedItem());
			// Parameters are matched by name because their order within an editor is not fixed
			// here.
			JTextField[] names = (JTextField[]) g(ed, "pnam");
			for (int k = 0; k < names.length; k++) {
				if (names[k].getText().equals(res[i][3])) assertEquals(res[i][4], pval(ed, k).getSelectedItem());
			}
		}
		assertEquals("/memory/dmem/", ((JTextField) g(editor(4), "cptxt")).getText());
	}

	@Test
	void aModelTheServerLacksKeepsTheStepClosedAndOtherPrioritiesGiveNoEstimate() throws Exception {
		// The instance "bad" names a model the server lacks, so the step does not open and open
		// returns null.
		open(RF + REG.replace("$ID", "bad").replace("reg_en", "nosuch"));
		Gui.settle();
		assertTrue(Gui.said("FHM Server Error"));
		assertFalse(rf.isShowing());
		Gui.close(mf);
		// With Speed priority the area cells read N/A after Update, but port text is still
		// produced.
		open(RF, "Speed");
		Gui.click(Gui.find(rf.getContentPane(), JButton.class, "Update"));
		assertEquals("N/A", est(rinfo(editor(0)), 0)[1]);
		assertEquals("N/A", est(rinfo(editor(0)), 2)[2]);
		assertTrue(rinfo(editor(0)).getParaSetText(1).contains("din in 32\n"));
	}

	@Test
	void browserPlacesATwoWordClassAndEstimatesAModelWhoseParametersFailed() throws Exception {
		FhmFrame real = open(null);
		// a server whose catalogue also has the class "X bus", and that fails reg_en's parameter query
		FhmFrame[] box = new FhmFrame[1];
		// The replacement browser is built on the event thread, positioned at the FHM section and
		// initialised against rf; the real one is hidden.
		Gui.onEdt(() -> {
			real.setVisible(false);
			box[0] = new FhmFrame() {
				// Returns null for any parameter query on reg_en, and splices an extra class into
				// the search() reply ahead of its terminating "\n.\n" line.
				protected String sendQuery(String q) {
					String r = super.sendQuery(q);
					if (q.startsWith("parameter(reg_en,")) return null;
					return q.equals("search()") ? r.replace("\n.\n", "\nX bus\n x_bus\n  xbus32\n.\n") : r;
				}
			};
			mf.curDB.setTopPosition();
			mf.curDB.setPosition("FHM");
			box[0].init(rf, mf.curDB);
		});
		FhmFrame ff = box[0];
		// Installs the stub as rf's browser; the assertion shows "Select New Resource" reuses it
		// rather than building another.
		Gui.set(rf, "tf", ff);
		assertSame(ff, browser());
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) ff.ftree.getModel().getRoot();
		// The two-word class "X bus" becomes one top-level node holding x_bus.
		assertEquals("[register, memory, operator, X bus]", children(root));
		assertEquals("[x_bus]", children((DefaultMutableTreeNode) root.getChildAt(3)));
		assertEquals("[alu, adder, shifter, multiplier]", children((DefaultMutableTreeNode) root.getChildAt(2)));
		// Estimate with no parameters ever loaded, and after another model's parameters
		ResInfo info = (ResInfo) Gui.get(ff, "rinfo");
		// First pass has no earlier model; second follows rf_2r1w, so reg_en's failed query must
		// not leave rf_2r1w's parameters behind.
		for (String before : new String[] {null, "rf_2r1w"}) {
			if (before != null) pick(ff, before);
			pick(ff, "reg_en");
			Gui.click(Gui.find(ff.getContentPane(), JButton.class, "Estimate"));
			assertTrue(info.getParaSetText(1).contains("din in 32\n"), info.getParaSetText(1));
			assertFalse(est(info, 0)[1].isEmpty());
		}
	}

	@Test
	void marksFollowDeletesAndInsertsAndMoveTakesThemInAnyOrder() throws Exception {
		open(REG.replace("$ID", "a") + REG.replace("$ID", "b") + REG.replace("$ID", "c")
			+ REG.replace("$ID", "d") + REG.replace("$ID", "e"));
		// Marks are set d first, then b, yet Move with a selected places them as b, d, in list
		// order.
		for (int i : new int[] {3, 1}) {
			select(i);
			Gui.click(Gui.menuItem(rf, "Mark"));
		}
		select(0);
		Gui.click(Gui.menuItem(rf, "Move"));
		assertEquals("[b, d, a, c, e]", names());
		// marks b and c; a row in front of them inserted, the marked b and the row a deleted
		select(0);
		Gui.click(Gui.menuItem(rf, "Mark"));
		select(3);
		Gui.click(Gui.menuItem(rf, "Mark"));
		// b is now row 0 and c row 3; x is inserted at row 0, so the marks must shift down with
		// the rows.
		select(0);
		Gui.click(Gui.menuItem(rf, "Insert"));
		add("reg_en", "Plain Register", "x");
		Gui.click(Gui.menuItem(rf, "Insert"));
		assertEquals("[x, b, d, a, c, e]", names());
		// Deleting row 1 removes the marked b; the next row 2 is then a, which carried no mark.
		for (int i : new int[] {1, 2}) {
			select(i);
			Gui.click(Gui.menuItem(rf, "Delete"));
		}
		assertEquals("[x, d, c, e]", names());
		select(0);
		// Only c is still marked, so Move brings c in front of x.
		Gui.click(Gui.menuItem(rf, "Move"));
		assertEquals("[c, x, d, e]", names());
	}

	@Test
	void aParameterChangeWithNoRowSelectedAndACommentWithBraces() throws Exception {
		open(REG.replace("$ID", "r1") + REG.replace("$ID", "r2"));
		select(0);
		Object ed = editor(0);
		// With no row selected, a parameter change must still stick and must not select a row.
		Gui.onEdt(() -> ((JList<?>) g(rf, "ils")).clearSelection());
		Gui.onEdt(() -> pval(ed, 0).setSelectedItem("16"));
		assertEquals("16", pval(ed, 0).getSelectedItem());
		assertEquals(-1, list().getSelectedIndex());
		// the comment is kept as typed, and the instances after it too
		select(0);
		JTextArea comment = (JTextArea) ((JScrollPane) ((javax.swing.JTabbedPane) Gui.get(rinfo(ed), "paraset"))
			.getComponentAt(2)).getViewport().getView();
		// Braces in a comment must survive commit as typed and must not break the instances that
		// follow.
		Gui.onEdt(() -> comment.setText("q} {x"));
		assertEquals("q} {x", commit("r1{Comment"));
		assertEquals("[r1, r2]", instances());
	}

	// ---- helpers ----

	private static final String REG = "$ID{valid{true}class{name{reg_en}modelpath{/register/reg/}use{Plain Register}"
		+ "parameter{bit_width{32}}}Simulation{Behavior}Synthesis{Gate}Comment{}}";
	/**
	 * Instance templates in the database's brace nesting; REG carries an $ID placeholder for the
	 * instance name.
	 */
	private static final String PC = "pc{valid{true}class{name{pc_inc}modelpath{/register/pc/}use{Prog. Counter}"
		+ "parameter{bit_width{32}step{4}}}Simulation{Behavior}Synthesis{Gate}Comment{}}";
	private static final String RF = "rf{valid{true}class{name{rf_2r1w}modelpath{/register/regfile/}use{Register File}"
		+ "parameter{bit_width{32}num_register{32}}}Simulation{Behavior}Synthesis{Gate}Comment{}}";
	private static final String DMEM = "dmem{valid{true}class{name{ram_sync}modelpath{/memory/dmem/}use{Data Memory}"
		+ "parameter{bit_width{32}num_word{1024}}}Simulation{Behavior}Synthesis{Gate}Comment{}}";
	private static final String IMEM = "imem{valid{true}class{name{rom_sync}modelpath{/memory/imem/}use{Inst. Memory}"
		+ "parameter{bit_width{32}num_word{1024}}}Simulation{Behavior}Synthesis{Gate}Comment{}}";

	private FhmFrame open(String instances) throws Exception {
		// Area is the default priority.
		return open(instances, "Area");
	}

	/**
	 * Starts on a design whose architecture step is complete (with these instances and priority),
	 * opens the step and the browser.
	 */
	private FhmFrame open(String instances, String priority) throws Exception {
		// Marks the architecture step complete, sets the priority and fills the instance section;
		// the replacements depend on the exact spacing in the default text and do nothing if it
		// differs.
		String d = PeasDB.DEFAULT_DESIGN_STR.replaceFirst("AbsLevelArch\\{\n  Complete\\{OFF\\}",
			"AbsLevelArch{\n  Complete{ON}").replace("Priority{select{Area}}", "Priority{select{" + priority + "}}");
		if (instances != null) d = d.replace("  Instance{}\n", "  Instance{" + instances + "}\n");
		Path f = dir.resolve("d.pdb");
		Files.write(f, d.getBytes("UTF-8"));
		mf = Gui.start(f.toString());
		// Button 1 opens the second step; element 1 of "menu" is its window.
		Gui.click(((JButton[]) Gui.get(mf, "btn"))[1]);
		Gui.settle();
		rf = (ResFrame) ((SubFrame[]) Gui.get(mf, "menu"))[1];
		// Null means the step refused to open.
		return rf.isShowing() ? browser() : null;
	}

	/** Opens the step again from the main window. */
	private FhmFrame step() throws Exception {
		rf = (ResFrame) Gui.openStep(mf, 1);
		return browser();
	}

	private FhmFrame browser() throws Exception {
		// Clicking the button shows the browser, which rf keeps in tf.
		Gui.click(Gui.find(rf.getContentPane(), JButton.class, "Select New Resource"));
		Gui.settle();
		return (FhmFrame) Gui.get(rf, "tf");
	}

	/** Chooses a model in the browser, a parameter value, "Use as", and instantiates it under a name. */
	private void add(String model, String use, String name, String... param) throws Exception {
		FhmFrame ff = (FhmFrame) Gui.get(rf, "tf");
		pick(ff, model);
		// Only the first name and value pair in param is applied.
		if (param.length > 0) Gui.onEdt(() -> param(ff, param[0]).setSelectedItem(param[1]));
		Gui.onEdt(() -> ff.usecb.setSelectedItem(use));
		Gui.answer("=" + name);
		Gui.click(Gui.find(ff.getContentPane(), JButton.class, "Instantiate"));
		Gui.settle();
	}

	private void pick(FhmFrame ff, String model) throws Exception {
		Gui.onEdt(() -> {
			// Walks every node depth first and selects each leaf whose label equals model; if
			// several match, the last one visited stays selected.
			Enumeration<?> e = ((DefaultMutableTreeNode) ff.ftree.getModel().getRoot()).depthFirstEnumeration();
			while (e.hasMoreElements()) {
				DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
				if (n.isLeaf() && model.equals(n.getUserObject())) ff.ftree.setSelectionPath(new TreePath(n.getPath()));
			}
		});
		assertEquals(model, ff.ftree.getSelectedName());
	}

	private static String children(DefaultMutableTreeNode n) {
		StringBuilder s = new StringBuilder("[");
		// Formats the labels like List.toString, for example "[regfile, reg, pc]".
		for (int i = 0; i < n.getChildCount(); i++) s.append(i > 0 ? ", " : "").append(n.getChildAt(i));
		return s.append("]").toString();
	}

	/** The browser's value combo of a parameter. */
	private static JComboBox<?> param(FhmFrame ff, String name) {
		// Pairs the k-th name field with the k-th combo, so this relies on both appearing in the
		// same order in prm.
		java.awt.Container prm = (java.awt.Container) g(ff, "prm");
		java.util.List<JTextField> keys = Gui.all(prm, JTextField.class);
		for (int k = 0; k < keys.size(); k++) {
			if (name.equals(keys.get(k).getText())) return Gui.all(prm, JComboBox.class).get(k);
		}
		// fail throws, so the return after it is never reached.
		fail("no parameter " + name);
		return null;
	}

	private static String[] est(ResInfo info, int row) throws Exception {
		Object e = Gui.get(info, "est");
		// Trimmed text of the min, typ and max cells for row 0, 1 or 2.
		return new String[] {((JTextField[]) Gui.get(e, "tMin"))[row].getText().trim(),
			((JTextField[]) Gui.get(e, "tTyp"))[row].getText().trim(),
			((JTextField[]) Gui.get(e, "tMax"))[row].getText().trim()};
	}

	@SuppressWarnings("unchecked")
	private JList<Object> list() throws Exception {
		return (JList<Object>) Gui.get(rf, "ils");
	}

	private String names() throws Exception {
		// The list model's toString gives the bracketed form the tests compare with instance
		// names.
		return ((DefaultListModel<?>) list().getModel()).toString();
	}

	private Object editor(int i) {
		// Wraps the checked exception so the helper can be used inside lambdas.
		try {
			return list().getModel().getElementAt(i);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Unchecked form of Gui.get for use inside lambdas.
	 */
	private static Object g(Object o, String field) {
		try {
			return Gui.get(o, field);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static ResInfo rinfo(Object ed) {
		return (ResInfo) g(ed, "rinfo");
	}

	private static JComboBox<?> pval(Object ed, int i) {
		return ((JComboBox[]) g(ed, "pval"))[i];
	}

	private void select(int i) throws Exception {
		// Selection runs on the event thread; settle lets the listeners finish before the test
		// reads state.
		Gui.onEdt(() -> {
			try {
				list().setSelectedIndex(i);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		Gui.settle();
	}

	/** A mouse press on row i of the instance list, x pixels from its left edge. */
	private void press(int i, int x) throws Exception {
		JList<Object> l = list();
		Gui.onEdt(() -> {
			// The press lands x pixels from the row's left edge and 2 below its top, followed by a
			// matching release.
			java.awt.Rectangle r = l.getCellBounds(i, i);
			l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON1_DOWN_MASK, r.x + x, r.y + 2, 1, false, MouseEvent.BUTTON1));
			l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
				0, r.x + x, r.y + 2, 1, false, MouseEvent.BUTTON1));
		});
		Gui.settle();
	}

	private String instances() {
		mf.curDB.setTopPosition();
		String[] ids = mf.curDB.getStringArray("ResourceDecl{Instance");
		// A lone empty id means the section has no instances, so "[]" is reported.
		return ids.length == 1 && ids[0].isEmpty() ? "[]" : java.util.Arrays.toString(ids);
	}

	/** File > Commit, then the committed value at ResourceDecl{Instance{path. */
	private String commit(String path) throws Exception {
		// Commits first so the read shows the current editors, not older data.
		Gui.click(Gui.menuItem(rf, "Commit"));
		PeasDB db = mf.curDB;
		db.setTopPosition();
		return db.getString("ResourceDecl{Instance{" + path);
	}
}
