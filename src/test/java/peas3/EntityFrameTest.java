package peas3;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The port declaration step (EntityFrame), worked through its own controls behind the licence. */
class EntityFrameTest {

	@TempDir
	Path dir;
	private MainFrame mf;
	private EntityFrame ef;

	@AfterEach
	void tearDown() throws Exception {
		Gui.close(mf);
	}

	// ---------------------------------------------------------------- jobs

	@Test
	void newPortAndEnterAddARowAfterANamedLastRow() throws Exception {
		open(null, true);
		// the preference's default ports reach the new design, plus one blank row
		assertEquals(List.of("clk", "rst", ""), names());
		assertEquals("clock", attr(0).getSelectedItem());
		assertTrue(valid(1).isSelected());
		assertEquals(2, attr(2).getItemCount(), "attributes offered from the preference");
		Gui.click(newPort());
		Gui.settle();
		assertTrue(Gui.said("There is already last empty line."), Gui.messages.toString());
		assertEquals(3, rows());
		type(name(2), "d");
		Gui.onEdt(() -> dir(2).setSelectedItem("out"));
		Gui.click(newPort());
		assertEquals(4, rows());
		assertEquals("out", dir(3).getSelectedItem(), "a new row keeps the last row's direction");
		enter(name(3));
		assertEquals(4, rows(), "Enter on an empty last row adds nothing");
		type(name(3), "q");
		enter(name(2));
		assertEquals(4, rows(), "Enter adds only on the last row");
		enter(name(3));
		assertEquals(List.of("clk", "rst", "d", "q", ""), names());
	}

	@Test
	void markMoveInsertAndDeleteEditTheRows() throws Exception {
		open(design(ports(1, "a", "b", "c")), false);
		clickRow(0);
		menu("Mark");
		assertTrue(marked(0));
		menu("Mark Clear");
		assertFalse(marked(0));
		clickRow(0);
		menu("Mark");
		Gui.onEdt(() -> dir(2).setSelectedItem("inout"));
		clickRow(2);
		menu("Move");
		assertEquals(List.of("b", "a", "c", ""), names());
		menu("Insert");
		assertEquals(List.of("b", "a", "", "c", ""), names());
		assertEquals("inout", dir(2).getSelectedItem(), "the new row copies the current row's direction");
		clickRow(1);
		menu("Mark");
		clickRow(2);
		menu("Mark");
		menu("Delete");
		assertEquals(List.of("b", "c", ""), names());
		for (int i = 0; i < 3; i++) {
			clickRow(i);
			menu("Mark");
		}
		menu("Delete");
		assertEquals(List.of(""), names(), "deleting every row leaves one empty row");
		type(name(0), "z");
		enter(name(0));
		assertEquals(List.of("z", ""), names());
	}

	@Test
	void searchAndReplaceWorkOnThePortNames() throws Exception {
		open(design(ports(1, "data_in", "data_out") + port(3, true, "dv", "in", "1", "x")), false);
		menu("Search");
		SearchFrame sf = (SearchFrame) Gui.get(ef, "esf");
		assertTrue(sf.isShowing());
		type(Gui.find(sf.getContentPane(), JTextField.class, null), "data");
		Gui.click(Gui.find(sf.getContentPane(), JButton.class, "Search"));
		assertEquals("data", name(0).getSelectedText());
		Gui.click(Gui.find(sf.getContentPane(), JButton.class, "Next"));
		assertEquals("data", name(1).getSelectedText());
		Gui.click(Gui.find(sf.getContentPane(), JButton.class, "Next"));
		Gui.settle();
		assertTrue(Gui.said("Not found!!"), Gui.messages.toString());
		menu("Replace");
		Gui.settle();
		assertTrue(Gui.said("Now Search Window is opened."), Gui.messages.toString());
		Gui.click(Gui.find(sf.getContentPane(), JButton.class, "Close"));

		menu("Replace");
		ReplaceFrame rf = (ReplaceFrame) Gui.get(ef, "erf");
		assertTrue(rf.isShowing());
		List<JTextField> f = Gui.all(rf.getContentPane(), JTextField.class);
		type(f.get(0), "out");
		type(f.get(1), "o");
		Gui.click(Gui.find(rf.getContentPane(), JButton.class, "Search"));
		Gui.click(Gui.find(rf.getContentPane(), JButton.class, "Replace"));
		assertEquals("data_o", name(1).getText());
		// a valid row is locked: it is found but not replaced
		type(f.get(0), "dv");
		Gui.click(Gui.find(rf.getContentPane(), JButton.class, "Search"));
		assertEquals("dv", name(2).getSelectedText());
		Gui.click(Gui.find(rf.getContentPane(), JButton.class, "Replace"));
		assertEquals("dv", name(2).getText());
	}

	@Test
	void validTickChecksTheRowAndLocksIt() throws Exception {
		open(design(ports(1, "d")), false);
		setRow(0, "d", "8", "data");
		Gui.click(valid(0));
		assertTrue(valid(0).isSelected());
		assertFalse(name(0).isEditable(), "a valid row is locked");
		assertFalse(attr(0).isEnabled());
		Gui.click(valid(0));
		assertFalse(valid(0).isSelected());
		assertTrue(name(0).isEditable(), "unticking unlocks the row");
	}

	@Test
	void commitWritesThePortsAndTheyComeBackAfterSaveAndOpen() throws Exception {
		open(null, true);
		type(entityName(), "cpu");
		clickRow(1);
		menu("Mark");
		menu("Delete");
		type(name(1), "dout");
		enter(name(1));
		Gui.onEdt(() -> dir(1).setSelectedItem("out"));
		type(width(1), "32");
		Gui.onEdt(() -> attr(1).setSelectedItem("data"));
		Gui.click(valid(1));
		type(name(2), "spare");
		menu("Commit");
		Gui.settle();
		assertEquals("cpu", cur("EntityDecl{ComponentName"));
		assertEquals("[1, 2, 3]", Arrays.toString(curList("EntityDecl{Entity")));
		assertEquals("false", cur("EntityDecl{Entity{3{valid"));
		// Save Design As writes the file and reloads it; Open Design reads it again
		File f = dir.resolve("cpu.pdb").toFile();
		Gui.answer(f);
		Gui.menu(mf, "Save Design As ...");
		assertTrue(f.isFile(), Gui.messages.toString());
		Gui.answer(f);
		Gui.menu(mf, "Open Design");
		ef = (EntityFrame) Gui.openStep(mf, 3);
		assertEquals("cpu", entityName().getText());
		assertEquals(List.of("clk", "dout", "spare", ""), names(), "the deleted default port stays deleted");
		assertEquals("out", dir(1).getSelectedItem());
		assertEquals("32", width(1).getText());
		assertEquals("data", attr(1).getSelectedItem());
		assertTrue(valid(1).isSelected());
		assertFalse(valid(2).isSelected());
	}

	@Test
	void completeChecksTheStepAndLocksIt() throws Exception {
		open(null, true);
		Gui.click(complete());
		Gui.settle();
		assertTrue(Gui.said("Please input an Entity Name."), Gui.messages.toString());
		assertFalse(complete().isSelected());
		assertFalse(ef.getComplete());
		type(entityName(), "cpu");
		Gui.click(complete());
		Gui.settle();
		assertTrue(ef.getComplete());
		assertEquals("ON", cur("EntityDecl{Complete"));
		assertEquals("cpu", cur("EntityDecl{ComponentName"));
		assertFalse(newPort().isEnabled());
		assertFalse(entityName().isEnabled());
		assertFalse(name(2).isEnabled());
		Gui.click(complete());
		Gui.settle();
		assertFalse(ef.getComplete());
		assertTrue(newPort().isEnabled());
		assertTrue(Gui.said("Modification in this design step may cause"), Gui.messages.toString());
		assertEquals("OFF", cur("EntityDecl{Complete"));
	}

	@Test
	void closeAsksToCommitAndCancelKeepsTheStepOpen() throws Exception {
		open(design(ports(1, "a")), false);
		type(name(1), "b");
		Gui.answer("Cancel");
		menu("Close");
		Gui.settle();
		assertTrue(ef.isShowing());
		Gui.answer("No");
		menu("Close");
		Gui.settle();
		assertFalse(ef.isShowing());
		assertEquals("[1]", Arrays.toString(curList("EntityDecl{Entity")));
		assertNull(SubFrame.editStep);
		Gui.openStep(mf, 3);
		assertEquals(List.of("a", ""), names(), "No dropped the edit");
		type(name(1), "b");
		Gui.answer("Yes");
		menu("Close");
		Gui.settle();
		assertFalse(ef.isShowing());
		assertEquals("b", cur("EntityDecl{Entity{2{name"));
		assertEquals(3, Gui.messages.stream().filter(m -> m.contains("Commit edited data?")).count());
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	void validCheckShowsItsMessageOnEachBadRow() throws Exception {
		open(design(port(1, true, "clk", "in", "1", "clock") + ports(2, "", "", "", "", "", "")), false);
		String[][] bad = {
			{"p", "x", "a", "Please input the value of \"Bit Width\""},
			{"p", "0", "a", "\"Bit Width\" must be a positive integer."},
			{"9p", "1", "a", "Illegal Port Name."},
			{" ", "1", "a", "Please input a Port Name."},
		};
		for (int i = 0; i < bad.length; i++) {
			setRow(i + 1, bad[i][0], bad[i][1], bad[i][2]);
			Gui.messages.clear();
				Gui.click(valid(i + 1));
			Gui.settle();
				assertTrue(Gui.said(bad[i][3]), bad[i][3] + " in " + Gui.messages);
			assertFalse(valid(i + 1).isSelected(), bad[i][3]);
		}
		// an empty attribute: CANCEL keeps the row unticked, OK fills in "unspecified"
		setRow(5, "p", "1", "");
		Gui.answer("CANCEL");
		Gui.click(valid(5));
		Gui.settle();
		assertFalse(valid(5).isSelected());
		Gui.answer("OK");
		Gui.click(valid(5));
		Gui.settle();
		assertTrue(Gui.said("\"Attribute\" field has No Entry."), Gui.messages.toString());
		assertTrue(valid(5).isSelected());
		assertEquals("unspecified", attr(5).getSelectedItem());
		// a duplicate name (ignoring case): the earlier row is unticked, the latest wins
		setRow(6, "CLK", "1", "a");
		Gui.click(valid(6));
		Gui.settle();
		assertTrue(Gui.said("Found same name 'CLK' at line 1."), Gui.messages.toString());
		assertTrue(valid(6).isSelected());
		assertFalse(valid(0).isSelected());
	}

	@Test
	void completeCheckShowsItsMessagesAndCutsThemAtEleven() throws Exception {
		open(design(ports(1, "")), false);
		// validCheck trims the name and the width and does not look at the attribute
		setRow(0, "p ", " 8", "a-b");
		Gui.click(valid(0));
		assertTrue(valid(0).isSelected());
		Gui.click(complete());
		Gui.settle();
		String m = Gui.messages.get(Gui.messages.size() - 1);
		assertTrue(m.contains("Please input an Entity Name."), m);
		assertTrue(m.contains("Illegal port name."), m);
		assertTrue(m.contains("Illegal bit width of port p ."), m);
		assertTrue(m.contains("Illegal attribute of port p ."), m);
		assertFalse(m.contains("and more"), m);
		assertFalse(ef.getComplete());
		Gui.close(mf);

		StringBuilder many = new StringBuilder();
		for (int i = 1; i <= 12; i++) many.append(port(i, true, "p" + i, "in", "1", "a-b"));
		open(design(many.toString()), false);
		Gui.click(complete());
		Gui.settle();
		m = Gui.messages.get(Gui.messages.size() - 1);
		assertTrue(m.contains("Illegal attribute of port p10."), m);
		assertFalse(m.contains("port p11."), m);
		assertTrue(m.endsWith("  ... and more"), m);
		assertFalse(complete().isSelected());
	}

	@Test
	void atMost500PortsAreShownOrAdded() throws Exception {
		StringBuilder many = new StringBuilder();
		for (int i = 1; i <= 501; i++) many.append(port(i, false, "p" + i, "in", "1", "a"));
		open(design(many.toString()), false);
		assertTrue(Gui.said("Maximum count of Port is 500."), Gui.messages.toString());
		assertEquals(500, rows());
		assertEquals("p500", name(499).getText());
		Gui.messages.clear();
		Gui.click(newPort());
		Gui.settle();
		assertTrue(Gui.said("Maximum count of Port is 500."), Gui.messages.toString());
		Gui.messages.clear();
		clickRow(3);
		menu("Insert");
		Gui.settle();
		assertTrue(Gui.said("Maximum count of Port is 500."), Gui.messages.toString());
		assertEquals(500, rows());
	}

	// ---------------------------------------------------------------- helpers

	/** A design file whose architecture step is complete, with this EntityDecl content. */
	private String design(String entity) throws Exception {
		String d = PeasDB.DEFAULT_DESIGN_STR
			.replace("AbsLevelArch{\n  Complete{OFF}", "AbsLevelArch{\n  Complete{ON}")
			.replace("  ComponentName{}\n  Entity{}\n", "  ComponentName{}\n  Entity{" + entity + "}\n");
		Path p = dir.resolve("d" + System.nanoTime() + ".pdb");
		Files.write(p, d.getBytes());
		return p.toString();
	}

	/** An item of the current database, read from the top. */
	private String cur(String path) {
		mf.curDB.setTopPosition();
		return mf.curDB.getString(path);
	}

	private String[] curList(String path) {
		mf.curDB.setTopPosition();
		return mf.curDB.getStringArray(path);
	}

	private static String port(int n, boolean valid, String name, String type, String width, String attr) {
		return n + "{valid{" + valid + "}name{" + name + "}type{" + type + "}entity{" + width
			+ "}attribute{" + attr + "}}";
	}

	/** Ports not valid, named as given, numbered from first. */
	private static String ports(int first, String... names) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < names.length; i++) b.append(port(first + i, false, names[i], "in", "", ""));
		return b.toString();
	}

	/** Starts the main window and opens the step with its button. */
	private void open(String design, boolean checkMode) throws Exception {
		mf = Gui.start(design, checkMode);
		ef = (EntityFrame) Gui.openStep(mf, 3);
	}

	/** Clicks an item of the step's (AWT) menu bar, as the user does. */
	private void menu(String label) throws Exception {
		MenuBar mb = ef.getMenuBar();
		for (int i = 0; i < mb.getMenuCount(); i++) {
			Menu m = mb.getMenu(i);
			for (int j = 0; j < m.getItemCount(); j++) {
				final MenuItem it = m.getItem(j);
				if (it.getLabel().equals(label)) {
					assertTrue(m.isEnabled() && it.isEnabled(), label);
					Gui.onEdt(() -> it.dispatchEvent(new ActionEvent(it, ActionEvent.ACTION_PERFORMED, label)));
					return;
				}
			}
		}
		fail("no menu item " + label);
	}

	/** A left click on a row's panel makes it the current row. */
	private void clickRow(int i) throws Exception {
		final java.awt.Component r = (java.awt.Component) row(i);
		Gui.onEdt(() -> {
			MouseEvent e = new MouseEvent(r, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
				InputEvent.BUTTON1_MASK, 3, 3, 1, false, MouseEvent.BUTTON1);
			for (MouseListener l : r.getMouseListeners()) l.mouseClicked(e);
		});
	}

	private void enter(final JTextField tf) throws Exception {
		Gui.onEdt(() -> {
			KeyEvent e = new KeyEvent(tf, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
				KeyEvent.VK_ENTER, '\n');
			for (KeyListener l : tf.getKeyListeners()) l.keyPressed(e);
		});
	}

	private static void type(final JTextField tf, final String s) throws Exception {
		Gui.onEdt(() -> tf.setText(s));
	}

	private void setRow(final int i, String n, String w, final String a) throws Exception {
		type(name(i), n);
		type(width(i), w);
		Gui.onEdt(() -> attr(i).setSelectedItem(a));
	}

	private Object row(int i) throws Exception {
		return ((Object[]) Gui.get(ef, "cpl"))[i];
	}

	private int rows() throws Exception {
		return (Integer) Gui.get(ef, "cnt");
	}

	private List<String> names() throws Exception {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows(); i++) out.add(name(i).getText());
		return out;
	}

	private Object part(int i, String field) {
		try {
			return Gui.get(row(i), field);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private JTextField name(int i) { return (JTextField) part(i, "name"); }
	private JTextField width(int i) { return (JTextField) part(i, "bit_width"); }
	private JComboBox<?> attr(int i) { return (JComboBox<?>) part(i, "attr"); }
	private JComboBox<?> dir(int i) { return (JComboBox<?>) part(i, "dir"); }
	private JCheckBox valid(int i) { return (JCheckBox) part(i, "valid"); }
	private boolean marked(int i) { return (Boolean) part(i, "mark"); }

	private JTextField entityName() throws Exception { return (JTextField) Gui.get(ef, "ety"); }
	private JButton newPort() throws Exception { return (JButton) Gui.get(ef, "newPort"); }
	private JCheckBox complete() throws Exception { return (JCheckBox) Gui.get(ef, "cmp"); }
}
