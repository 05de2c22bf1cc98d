/*
 * Exercises PeasDB, a tree of named items written as key{value} text with backslash escapes. Each
 * test parses a literal text with trace and a mode number, then checks reads that are relative to
 * a cursor, writes by brace path with exchangePart, saving and loading, merging preference and
 * design trees and copying back, reshaping instruction stages, parsing model-server replies,
 * section checks and the static string helpers. The dump helper prints every item to a temporary
 * file so two trees can be compared as text.
 */
package peas3;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PeasDBTest {

	@TempDir
	File dir;

	/**
	 * Parses brace text with mode 2, the mode the load calls here also use, and fails with the
	 * text itself as the message if parsing fails.
	 */
	private static PeasDB db(String text) {
		PeasDB d = new PeasDB();
		assertTrue(d.trace(text, 2), text);
		return d;
	}

	private String dump(PeasDB d) throws Exception {
		// The nanosecond suffix keeps the two dumps made in one assertion in separate files.
		File f = new File(dir, "dump" + System.nanoTime());
		d.printAllItems(f.getPath());
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	void saveAndLoadRoundTripEscapedAndMultiLineValues() throws Exception {
		String code = "if (a) {\n  b = \"x\\y\";\n}\n";
		String name = "M(a,b) #1 \"q\"";
		// The source keeps header comment lines, keys with inner spaces like "add  #1", an empty
		// value, and a key and a value given with backslash escapes.
		PeasDB d = db("// header line\n//   another\n  Top {\n  add  #1 {v}\n  empty{}\n br\\{ace\\} {\\\\}\n}\nVersion{1.0}");
		// checkDBform escapes braces and backslashes, so the parenthesised name and the multi-line
		// code are stored as literal text.
		d.exchangePart("MOD{Macro{" + PeasDB.checkDBform(name), PeasDB.checkDBform(code));
		d.exchangePart("Data_macro", "  w32,4\n\th16,2  ");
		d.setTopPosition();
		assertEquals(code, d.getString(new String[] { "MOD", "Macro", name }));
		assertEquals("v", d.getString("Top{add  #1"));
		assertEquals("", d.getString("Top{empty"));
		// The escaped key reads back as br{ace} and the value \\\\ as a single backslash.
		assertEquals("\\", d.getString(new String[] { "Top", "br{ace}" }));

		File f = new File(dir, "d.pdb");
		d.save(f.getPath());
		assertTrue(new String(Files.readAllBytes(f.toPath()), "UTF-8").startsWith("//"));
		PeasDB back = new PeasDB();
		assertTrue(back.load(f.getPath(), 2));
		assertEquals(dump(d), dump(back));
		assertEquals(code, back.getString(new String[] { "MOD", "Macro", name }));
		assertEquals("  w32,4\n\th16,2  ", back.getString("Data_macro"));

		File g = new File(dir, "e.pdb");
		back.save(g.getPath());
		// Saving a loaded copy yields byte-identical output, so the format is stable over a round
		// trip.
		assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(g.toPath()));

		// Failures: a missing file, an extra closing brace, an unclosed brace, bare text, and a
		// header alone in mode 1; mode 6 accepts a plain result tree.
		assertFalse(new PeasDB().load(new File(dir, "missing").getPath(), 2));
		assertFalse(new PeasDB().trace("a{b}}", 2));
		assertFalse(new PeasDB().trace("a{b", 2));
		assertFalse(new PeasDB().trace("just text", 2));
		assertFalse(new PeasDB().trace("// only a header\n", 1));
		assertTrue(new PeasDB().trace("result{Comment{Success}}", 6));
	}

	@Test
	void readsAreRelativeToTheCursorAndNeverMoveIt() {
		PeasDB d = db("A{B{x{1}y{2}}C{}}D{text}");
		// At the top the cursor has no value of its own, so the read gives an empty string.
		assertEquals("", d.getString());
		d.setPosition("A");
		PeasDB.Item a = d.getPosition();
		assertEquals("1", d.getString("B{x"));
		assertEquals("2", d.getString(new String[] { "B", "y" }));
		assertEquals("", d.getString("B"));
		// D is a sibling of A, not below the cursor, so it is not found.
		assertNull(d.getString("D"));
		assertNull(d.getString("B{{x"));
		assertArrayEquals(new String[] { "x", "y" }, d.getStringArray("B"));
		assertArrayEquals(new String[] { "B", "C" }, d.getStringArray());
		// An item with no children and a missing path both give one empty string, not an empty
		// array; callers never get a zero-length array here.
		assertArrayEquals(new String[] { "" }, d.getStringArray("C"));
		assertArrayEquals(new String[] { "" }, d.getStringArray("nothing"));
		assertArrayEquals(new String[] { "" }, d.getStringArray((PeasDB.Item)null));
		assertNull(d.getPosition("nothing"));
		assertNull(d.getString(null, new String[] { "B" }));
		PeasDB.Item b = d.getPosition(new String[] { "B" });
		assertEquals("2", d.getString(b, new String[] { "y" }));
		assertArrayEquals(new String[] { "x", "y" }, d.getStringArray(b));
		assertSame(a, d.getPosition());

		// A missing path and a null item both leave the cursor where it was.
		d.setPosition("nothing");
		d.setPosition((PeasDB.Item)null);
		assertSame(a, d.getPosition());
		d.setPosition("B{y");
		assertEquals("2", d.getString());
		d.setTopPosition();
		assertEquals("text", d.getString("D"));
	}

	@Test
	void exchangePartWritesFromTheTopAndKeepsHandles() {
		PeasDB d = db("S{Complete{OFF}L{a{1}b{2}}}Other{x}");
		d.setPosition("S{L");
		PeasDB.Item l = d.getPosition();
		// The value is read only up to its first unmatched closing brace, so "ON}" writes ON and
		// "tail{ignored}" is dropped; paths are taken from the top whatever the cursor, and
		// missing levels are created.
		d.exchangePart("S{Complete", "ON}");
		d.exchangePart("S{L", "b{20}c{3}}tail{ignored}");
		d.exchangePart("New{Deep{Item", "v");
		d.exchangePart("Other", "");
		// The cursor handle taken before the writes still points to L and sees its new children.
		assertSame(l, d.getPosition());
		assertArrayEquals(new String[] { "b", "c" }, d.getStringArray());
		d.setTopPosition();
		assertEquals("ON", d.getString("S{Complete"));
		assertEquals("20", d.getString("S{L{b"));
		assertEquals("v", d.getString("New{Deep{Item"));
		assertEquals("", d.getString("Other"));

		// Renames the key b under S{L while its value 20 stays the same.
		d.replaceItemValue("b", "renamed", "S{L{");
		assertArrayEquals(new String[] { "renamed", "c" }, d.getStringArray("S{L"));
		assertEquals("20", d.getString("S{L{renamed"));

		PeasDB arch = db("AbsLevelArch{Complete{OFF}X{label{L}select{1}}Y{select{keep}}}");
		PeasDB tmp = db("AbsLevelArch{Complete{ON}X{label{L}select{9}extra{e}}}");
		// Only values of keys already present in arch are taken from tmp: Complete and X's select
		// change, extra is not added, and Y keeps its own value.
		arch.copyArchSectionValue(tmp, "AbsLevelArch");
		assertEquals("ON", arch.getString("AbsLevelArch{Complete"));
		assertEquals("9", arch.getString("AbsLevelArch{X{select"));
		assertNull(arch.getString("AbsLevelArch{X{extra"));
		assertEquals("keep", arch.getString("AbsLevelArch{Y{select"));
	}

	@Test
	void preferenceAndDesignMergeAndCopyBack() {
		String pref = "Version{P}InstructionDecl{Rule{r}Edit{e}}"
			+ "EntityDecl{Entity{1{attribute{clock}}2{attribute{reset}}}}"
			+ "AbsLevelArch{W{label{Work}select{def}}"
			+ "S{label{Stages}method{dylist stage}stage{1{select{A}}2{select{B}}3{select{C}}}}}"
			+ "Generation{Model{engine{e1{title{T}design{out/%BASENAME%.v}}}}}";
		PeasDB ini = db(pref);

		PeasDB cur = new PeasDB();
		// Starting from the preference and then the default design gives both the preference
		// values and the design defaults, such as Generation{Model{Complete} being OFF.
		cur.initializeByIni(ini);
		cur.initializeByInitDesign(db(PeasDB.DEFAULT_DESIGN_STR));
		assertEquals("def", cur.getString("AbsLevelArch{W{select"));
		assertEquals("clock", cur.getString("EntityDecl{Entity{1{attribute"));
		assertEquals("OFF", cur.getString("Generation{Model{Complete"));
		assertEquals("r", cur.getString("InstructionDecl{Rule"));

		PeasDB design = db("Version{D}FileType{Design}Preference{Version{P}}"
			+ "AbsLevelArch{Complete{ON}W{select{mine}}S{stage{1{select{Z}}}}}"
			+ "EntityDecl{Complete{ON}Entity{1{name{clk}}}}");
		cur = new PeasDB();
		cur.initializeByIni(ini);
		// The design's values win (Version D, select mine), labels come from the preference, and
		// the design's stage and entity lists replace the preference's, so entity 1 has no
		// attribute.
		cur.initializeByDesign(design);
		assertEquals("D", cur.getString("Version"));
		assertEquals("mine", cur.getString("AbsLevelArch{W{select"));
		assertEquals("Work", cur.getString("AbsLevelArch{W{label"));
		assertArrayEquals(new String[] { "1" }, cur.getStringArray("AbsLevelArch{S{stage"));
		assertArrayEquals(new String[] { "1" }, cur.getStringArray("EntityDecl{Entity"));
		assertNull(cur.getString("EntityDecl{Entity{1{attribute"));
		assertEquals("e", cur.getString("InstructionDecl{Edit"));
		// %BASENAME% is replaced only in cur; the preference tree keeps the placeholder.
		cur.replaceToBaseName("cpu");
		assertEquals("out/cpu.v", cur.getString("Generation{Model{engine{e1{design"));
		assertEquals("out/%BASENAME%.v", ini.getString("Generation{Model{engine{e1{design"));

		cur.exchangePart("MOD{Instruction{ADD", "id{1}variable{}1{x}");
		cur.exchangePart("FileType", "Changed");
		cur.exchangePart("Generation{Model{Complete", "OFF}");
		// Copying back brings the MOD texts and Generation's Complete into the design, while the
		// design keeps its FileType and Preference and gets no engine list.
		PeasDB.copyToDesign(cur, design);
		assertEquals("x", design.getString("MOD{Instruction{ADD{1"));
		assertEquals("Design", design.getString("FileType"));
		assertEquals("P", design.getString("Preference{Version"));
		assertEquals("OFF", design.getString("Generation{Model{Complete"));
		assertNull(design.getString("Generation{Model{engine"));
		cur.exchangePart("MOD{Instruction{ADD{1", "changed");
		// The design does not change when cur changes later, so the copy is independent of cur.
		assertEquals("x", design.getString("MOD{Instruction{ADD{1"));
	}

	@Test
	void microInstructionStages() {
		PeasDB d = db("AbsLevelArch{CPUtype{Pipeline{CommonStageNum{select{2}}}}}"
			+ "MOD{Instruction{ADD{id{1}variable{v}1{a}2{b}3{c}}SUB{id{2}variable{w}1{p}2{q}3{r}}}}");
		assertEquals(2, d.getMicroInstNum());
		assertEquals(0, db("X{1}").getMicroInstNum());

		// Adds empty stages 4 and 5 to each instruction.
		d.addMicroInstChildren(2);
		assertArrayEquals(new String[] { "id", "variable", "1", "2", "3", "4", "5" },
			d.getStringArray("MOD{Instruction{ADD"));
		assertEquals("", d.getString("MOD{Instruction{ADD{5"));

		d.exchangePart("MOD{Instruction{ADD{4", "d");
		// Stage 2 becomes b, c, d and the empty stage 5 joined by newlines, leaving stages 1 and
		// 2.
		d.mergeMicroInstLastChildren(3);
		assertArrayEquals(new String[] { "id", "variable", "1", "2" }, d.getStringArray("MOD{Instruction{ADD"));
		assertEquals("b\nc\nd\n", d.getString("MOD{Instruction{ADD{2"));

		d.exchangePart("MOD{Instruction{SUB", "id{2}variable{w}1{p}2{q}3{r}");
		// SUB, given three stages again, ends up with stages 1 and 2.
		d.discardMicroInstLastChildren(3);
		assertArrayEquals(new String[] { "id", "variable", "1", "2" }, d.getStringArray("MOD{Instruction{SUB"));

		// pipeline stages 1..4, 1 and 2 common: new order 1,2,4,3 swaps the two instruction stages
		d.exchangePart("MOD{Instruction{SUB", "id{2}variable{w}1{p}2{q}");
		Vector v = new Vector();
		v.add(1); v.add(2); v.add(4); v.add(3);
		d.changeMicroInstOrder(v);
		assertArrayEquals(new String[] { "id", "variable", "1", "2" }, d.getStringArray("MOD{Instruction{SUB"));
		assertEquals("q", d.getString("MOD{Instruction{SUB{1"));
		assertEquals("p", d.getString("MOD{Instruction{SUB{2"));
		assertEquals("a", d.getString("MOD{Instruction{ADD{2"));
	}

	@Test
	void modelServerReplies() {
		PeasDB d = new PeasDB();
		// Mode 4 builds FHM from indentation: a leading -- line and blank lines are skipped, and
		// the lone "." ends the reply, so "after" is not read.
		assertTrue(d.trace("-- list\nalu\n adder\n  add32\n\n  add16\n mul\n  mul8\nreg\n.\nafter\n", 4));
		assertArrayEquals(new String[] { "alu", "reg" }, d.getStringArray("FHM"));
		assertArrayEquals(new String[] { "adder", "mul" }, d.getStringArray(new String[] { "FHM", "alu" }));
		assertArrayEquals(new String[] { "add32", "add16" }, d.getStringArray("FHM{alu{adder"));

		// Mode 41 takes each line whole as one item, spaces and symbols included.
		assertTrue(d.trace("f1 a+b\nf2\n", 41));
		assertArrayEquals(new String[] { "f1 a+b", "f2" }, d.getStringArray("FHM"));
		assertTrue(d.trace("100\nnm2\nok\n", 9));
		assertEquals(3, d.getStringArray("FHM").length);
		// A failed parse keeps the earlier FHM items, as the later read shows.
		assertFalse(d.trace("100\n", 9));
		assertFalse(d.trace("a\n  too deep\n", 4));
		assertFalse(d.trace("-- nothing\n\n.\n", 4));
		assertArrayEquals(new String[] { "100", "nm2", "ok" }, d.getStringArray("FHM"));
		assertFalse(d.trace("x{1}", 5));
	}

	@Test
	void sectionChecks() {
		PeasDB ini = db("Version{1}Database{path{d}sufix{pdb}type{T}}DesignBrowser{Width{800}Height{600}"
			+ "Column{4}Row{4}TopItem{A{title{t}icon{i}action{peas3.ArchFrame}pos{0,0}}}}");
		assertNull(ini.checkIniSection());
		// An emptied pos and a TopItem lacking icon make checkIniSection return a message naming
		// the missing path.
		ini.exchangePart("DesignBrowser{TopItem{A{pos", "");
		ini.exchangePart("DesignBrowser{TopItem{B{title", "t");
		assertTrue(ini.checkIniSection().contains("TopItem{B{icon"));
		ini.exchangePart("DesignBrowser{Width", "wide");
		assertTrue(ini.checkIniSection().contains("Width"));
		ini.exchangePart("Database", "path{d}type{T}");
		assertTrue(ini.checkIniSection().contains("Database{sufix"));

		PeasDB d = db(PeasDB.DEFAULT_DESIGN_STR);
		assertNull(d.checkDesignSection());
		assertNull(d.checkDesignSectionAbsLevelArchFhmWorkname());
		assertEquals("Design", d.getString("FileType"));
		for (String s : new String[] { "ok_name", "x", "" }) {
			// Names, a single letter and an empty select are accepted as the work name; a quote,
			// parentheses and a dot are refused.
			d.exchangePart("AbsLevelArch{FhmWorkname{select", s);
			assertNull(d.checkDesignSectionAbsLevelArchFhmWorkname(), s);
		}
		for (String s : new String[] { "a\"b", "a(b", "a)b", "a.b" }) {
			d.exchangePart("AbsLevelArch{FhmWorkname{select", s);
			assertNotNull(d.checkDesignSectionAbsLevelArchFhmWorkname(), s);
		}
		PeasDB noMod = db("Version{1}FileType{Design}AbsLevelArch{FhmWorkname{select{}}}");
		assertTrue(noMod.checkDesignSection().contains("ResourceDecl"));
		// A tree without FhmWorkname gets a message, not null.
		assertNotNull(db("AbsLevelArch{Complete{OFF}}").checkDesignSectionAbsLevelArchFhmWorkname());
	}

	@Test
	void staticHelpers() {
		assertEquals("", PeasDB.checkHdl("a_1B"));
		// checkHdl returns an empty string for a valid name, otherwise a message; empty,
		// digit-led, underscore-led, hyphenated, spaced and null names all fail.
		for (String s : new String[] { "", "1a", "_a", "a-b", "a b", null }) {
			assertNotEquals("", PeasDB.checkHdl(s), String.valueOf(s));
		}
		assertEquals("", PeasDB.checkNumber("0"));
		assertEquals("", PeasDB.checkNumber("32"));
		// checkNumber refuses negatives, fractions, text, empty input and a value too large for an
		// int.
		for (String s : new String[] { "-1", "1.5", "x", "", "99999999999" }) {
			assertNotEquals("", PeasDB.checkNumber(s), s);
		}
		assertTrue(PeasDB.isNumber("-3"));
		assertFalse(PeasDB.isNumber(null));
		assertFalse(PeasDB.isNumber("3a"));
		assertTrue(PeasDB.isOneMoreNumber("1"));
		assertFalse(PeasDB.isOneMoreNumber("0"));
		assertFalse(PeasDB.isOneMoreNumber("a"));

		assertNull(PeasDB.checkDBform(null));
		assertEquals("plain text", PeasDB.checkDBform("plain text"));
		assertEquals("a\\{b\\}c\\\\d", PeasDB.checkDBform("a{b}c\\d"));
		assertEquals("", PeasDB.checkMIDform(null));
		// checkMIDform puts a backslash before each quote and each backslash, and turns null into
		// an empty string.
		assertEquals("say \\\"hi\\\" \\\\n", PeasDB.checkMIDform("say \"hi\" \\n"));
		assertTrue(PeasDB.CDEF_RULE_RW.contains("read") && PeasDB.CDEF_RULE_RW.contains("write"));
	}
}
