package peas3;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.Vector;

/**
 * The design database: a tree of named items, each holding either a text value or an ordered
 * list of child items, with a cursor.
 *
 * The text form is name{value} and name{child{...}child{...}}. Whitespace between items is
 * ignored, a value (a content without an unescaped '{') is kept verbatim, and names are trimmed.
 * '\', '{' and '}' inside names and values are escaped with a backslash (see checkDBform).
 * Lines starting with "//" before the first item are a header and skipped.
 *
 * A String path is split on '{' ("AbsLevelArch{CPUtype{select"); a String[] path is the same
 * path already split. Reads resolve relative to the cursor and never move it; writes
 * (exchangePart, replaceItemValue, the micro-instruction stage methods) resolve from the top.
 */
public class PeasDB {

	/** The read-and-write access choice of the C definition rules. */
	public static final String CDEF_RULE_RW = "read/write";

	/**
	 * The new design: every design section the steps read, each step's Complete flag OFF. The
	 * sections and items match DESIGN_PARTS, which copyToDesign copies back from curDB.
	 */
	public static final String DEFAULT_DESIGN_STR =
		"Version{" + CopyrightConst.sysVer + "}\n"
		+ "FileType{Design}\n"
		+ "Preference{\n"
		+ "  Version{2.3}\n"
		+ "}\n"
		+ "AbsLevelArch{\n"
		+ "  Complete{OFF}\n"
		+ "  ProcessorDesign{select{New Design}}\n"
		+ "  UseCompiler{select{No}}\n"
		+ "  Projectname{select{sample}}\n"
		+ "  FhmWorkname{select{sample}}\n"
		+ "  MAXInstBitWidth{select{32}}\n"
		+ "  MAXDataBitWidth{select{32}}\n"
		+ "  Priority{select{Area}}\n"
		+ "  DesignConst{\n"
		+ "    Design_Goal{\n"
		+ "      Area{select{100000}}\n"
		+ "      Delay{select{10}}\n"
		+ "      Power{select{100}}\n"
		+ "    }\n"
		+ "  }\n"
		+ "  CPUtype{select{Pipeline}\n"
		+ "    Pipeline{\n"
		+ "      StageNum{select{5}}\n"
		+ "      CommonStageNum{select{2}}\n"
		+ "      StageDef{\n"
		+ "        stage{\n"
		+ "          midTitle{stage}\n"
		+ "          1{midTitle{stage1}label{1}method{specified}unit{[cycle]}select{IF,1,fetch}}\n"
		+ "          2{midTitle{stage2}label{2}method{specified}unit{[cycle]}select{ID,1,decode & register_read}}\n"
		+ "          3{midTitle{stage3}label{3}method{specified}unit{[cycle]}select{EX,1,exec}}\n"
		+ "          4{midTitle{stage4}label{4}method{specified}unit{[cycle]}select{MEM,1,memory_read & memory_write}}\n"
		+ "          5{midTitle{stage5}label{5}method{specified}unit{[cycle]}select{WB,1,register_write}}\n"
		+ "        }\n"
		+ "      }\n"
		+ "    }\n"
		+ "  }\n"
		+ "}\n"
		+ "ResourceDecl{\n"
		+ "  Complete{OFF}\n"
		+ "  Instance{}\n"
		+ "}\n"
		+ "StorageSpec{\n"
		+ "  Complete{OFF}\n"
		+ "  RegisterFile{\n"
		+ "    Before{}\n"
		+ "    After{}\n"
		+ "  }\n"
		+ "  Register{}\n"
		+ "  Memory{}\n"
		+ "}\n"
		+ "EntityDecl{\n"
		+ "  Complete{OFF}\n"
		+ "  ComponentName{}\n"
		+ "  Entity{}\n"
		+ "}\n"
		+ "InstructionDecl{\n"
		+ "  Complete{OFF}\n"
		+ "  MaxInstId{0}\n"
		+ "  InstructionType{}\n"
		+ "  Instruction{}\n"
		+ "}\n"
		+ "CdefinitionDecl{\n"
		+ "  Complete{OFF}\n"
		+ "  C_data_type{\n"
		+ "    0{\n"
		+ "      type{char}\n"
		+ "      alignment{1}\n"
		+ "      size{8}\n"
		+ "    }\n"
		+ "    1{\n"
		+ "      type{short}\n"
		+ "      alignment{2}\n"
		+ "      size{16}\n"
		+ "    }\n"
		+ "    2{\n"
		+ "      type{int}\n"
		+ "      alignment{4}\n"
		+ "      size{32}\n"
		+ "    }\n"
		+ "    3{\n"
		+ "      type{long}\n"
		+ "      alignment{4}\n"
		+ "      size{32}\n"
		+ "    }\n"
		+ "  }\n"
		+ "  Data_macro{Int7to0, SInt7to0, UInt7to0, Int15to0, SInt15to0, UInt15to0, Int31to0, SInt31to0, UInt31to0,}\n"
		+ "  C_ckf_prototype{}\n"
		+ "}\n"
		+ "OperationDesc{\n"
		+ "  Complete{OFF}\n"
		+ "  ExceptionBehavior{}\n"
		+ "  InstBehavior{}\n"
		+ "}\n"
		+ "MOD{\n"
		+ "  Complete{OFF}\n"
		+ "  Common{\n"
		+ "    COMMON{}\n"
		+ "  }\n"
		+ "  Instruction{}\n"
		+ "  Exception{}\n"
		+ "  Macro{}\n"
		+ "}\n"
		+ "Generation{\n"
		+ "  Model{\n"
		+ "    Complete{OFF}\n"
		+ "  }\n"
		+ "  ISSmodel{\n"
		+ "    Complete{OFF}\n"
		+ "  }\n"
		+ "}\n"
		+ "ASM_Generation{\n"
		+ "  ASMmodel{\n"
		+ "    Complete{OFF}\n"
		+ "  }\n"
		+ "}\n"
		+ "SW_Generation{\n"
		+ "  SWmodel{\n"
		+ "    Complete{OFF}\n"
		+ "  }\n"
		+ "}\n"
		+ "Estimation{\n"
		+ "  ArchLevel{\n"
		+ "    Complete{OFF}\n"
		+ "  }\n"
		+ "  BehaviorLevel{\n"
		+ "    Complete{OFF}\n"
		+ "  }\n"
		+ "  RTLevel{\n"
		+ "    Complete{OFF}\n"
		+ "  }\n"
		+ "}\n";

	/**
	 * What the steps write into curDB, and so what copyToDesign copies back into the design.
	 * On opening a design every part but AbsLevelArch replaces the preference's item whole
	 * (a list of the design is never mixed with entries of the preference); AbsLevelArch is
	 * merged item by item, because the preference holds its form. The first components are the
	 * sections checkDesignSection requires.
	 */
	private static final String[] DESIGN_PARTS = {
		"AbsLevelArch",
		"ResourceDecl{Complete", "ResourceDecl{Instance",
		"StorageSpec{Complete", "StorageSpec{RegisterFile", "StorageSpec{Register", "StorageSpec{Memory",
		"EntityDecl{Complete", "EntityDecl{ComponentName", "EntityDecl{Entity",
		"InstructionDecl{Complete", "InstructionDecl{MaxInstId",
		"InstructionDecl{InstructionType", "InstructionDecl{Instruction",
		"CdefinitionDecl{Complete", "CdefinitionDecl{C_data_type",
		"CdefinitionDecl{Data_macro", "CdefinitionDecl{C_ckf_prototype",
		"OperationDesc{Complete", "OperationDesc{InstBehavior", "OperationDesc{ExceptionBehavior",
		"MOD",
		"Generation{Model{Complete", "Generation{ISSmodel{Complete",
		"ASM_Generation{ASMmodel{Complete",
		"SW_Generation{SWmodel{Complete",
		"Estimation{ArchLevel{Complete", "Estimation{BehaviorLevel{Complete",
		"Estimation{RTLevel{Complete"
	};

	/** The token in preference values that replaceToBaseName replaces with the base name. */
	private static final String BASENAME_TOKEN = "%BASENAME%";

	private static final Charset UTF8 = StandardCharsets.UTF_8;

	/** The item the model server's replies (modes 4, 41 and 9) are put under. */
	private static final String FHM_ITEM = "FHM";

	/**
	 * An opaque handle on one item of a database. A leaf has a value and no children; an item
	 * with children has no value.
	 */
	public static final class Item {
		private String name;
		private String value = "";
		private Vector children = null;

		private Item(String name) {
			this.name = name;
		}
	}

	private Item top;
	private Item cursor;

	public PeasDB() {
		top = newBranch("");
		cursor = top;
	}

	// ------------------------------------------------------------------ cursor

	public void setTopPosition() {
		cursor = top;
	}

	/** Moves the cursor to the item at path (relative to the cursor); a missing one leaves it. */
	public void setPosition(String path) {
		setPosition(find(cursor, split(path)));
	}

	public void setPosition(String[] path) {
		setPosition(find(cursor, path));
	}

	/** A null item leaves the cursor where it is. */
	public void setPosition(Item item) {
		if (item != null) {
			cursor = item;
		}
	}

	/** The item under the cursor; never null. */
	public Item getPosition() {
		return cursor;
	}

	/** The item at path relative to the cursor, or null. */
	public Item getPosition(String path) {
		return find(cursor, split(path));
	}

	public Item getPosition(String[] path) {
		return find(cursor, path);
	}

	// ------------------------------------------------------------------ reads

	/**
	 * The value of the item at path relative to the cursor: null when missing, "" for an empty
	 * item or an item with children.
	 */
	public String getString(String path) {
		return valueOf(find(cursor, split(path)));
	}

	public String getString(String[] path) {
		return valueOf(find(cursor, path));
	}

	/** Same, relative to item (null counts as missing). */
	public String getString(Item item, String[] path) {
		return valueOf(find(item, path));
	}

	/** The value of item itself (null counts as missing). */
	public String getString(Item item) {
		return valueOf(item);
	}

	/** The value of the item under the cursor. */
	public String getString() {
		return valueOf(cursor);
	}

	/**
	 * The names of the children of the item at path, in file order. An item without children,
	 * or a missing one, gives {""}.
	 */
	public String[] getStringArray(String path) {
		return namesOf(find(cursor, split(path)));
	}

	public String[] getStringArray(String[] path) {
		return namesOf(find(cursor, path));
	}

	public String[] getStringArray(Item item) {
		return namesOf(item);
	}

	public String[] getStringArray(Item item, String[] path) {
		return namesOf(find(item, path));
	}

	public String[] getStringArray() {
		return namesOf(cursor);
	}

	// ------------------------------------------------------------------ writes

	/**
	 * Replaces the content of the item at path (from the top, whatever the cursor) with the parse
	 * of text, creating missing items. Parsing stops at the first unmatched '}', so "ON" and
	 * "ON}" give the same. Items of the old content that come again keep their handles.
	 */
	public void exchangePart(String path, String text) {
		Item parsed = newBranch("");
		Parser p = new Parser(text == null ? "" : text);
		p.parseContent(parsed);
		if (p.bad) {
			System.out.println("PeasDB: illegal format for " + path + ": " + text);
			return;
		}
		Item target = create(split(path));
		if (target != null) {
			setContent(target, parsed);
		}
	}

	/**
	 * Renames the child oldName of the item at parentPath (from the top) to newName, keeping its
	 * place and content.
	 */
	public void replaceItemValue(String oldName, String newName, String parentPath) {
		if (oldName == null || newName == null) {
			return;
		}
		Item item = child(find(top, split(parentPath)), oldName.trim());
		if (item != null && newName.trim().length() > 0) {
			item.name = newName.trim();
		}
	}

	/**
	 * Copies every leaf value under src's item section to the same path in this database, where
	 * that path exists and is a leaf here too.
	 */
	public void copyArchSectionValue(PeasDB src, String section) {
		Item from = find(src.top, split(section));
		Item to = find(top, split(section));
		if (from != null && to != null) {
			copyLeafValues(from, to);
		}
	}

	private static void copyLeafValues(Item from, Item to) {
		if (isLeaf(from)) {
			if (isLeaf(to)) {
				to.value = from.value;
			}
			return;
		}
		for (int i = 0; i < from.children.size(); i++) {
			Item f = (Item)from.children.elementAt(i);
			Item t = child(to, f.name);
			if (t != null) {
				copyLeafValues(f, t);
			}
		}
	}

	/** Replaces BASENAME_TOKEN in every value with base. */
	public void replaceToBaseName(String base) {
		if (base != null) {
			replaceInValues(top, base);
		}
	}

	private static void replaceInValues(Item item, String base) {
		if (isLeaf(item)) {
			if (item.value != null && item.value.indexOf(BASENAME_TOKEN) >= 0) {
				item.value = item.value.replace(BASENAME_TOKEN, base);
			}
			return;
		}
		for (int i = 0; i < item.children.size(); i++) {
			replaceInValues((Item)item.children.elementAt(i), base);
		}
	}

	// ------------------------------------------------------------------ load and save

	/**
	 * Reads file. Modes 1 (preference), 2 (design) and 6 (estimation result) read the brace
	 * format; 4, 41 and 9 a reply of the model server (see trace). False when the file can't be
	 * read or holds no item in that format.
	 */
	public boolean load(String file, int mode) {
		String text;
		try {
			text = new String(Files.readAllBytes(Paths.get(file)), UTF8);
		} catch (IOException | InvalidPathException e) {
			setTopPosition();
			return false;
		}
		return trace(text, mode);
	}

	/**
	 * Reads text as load reads a file. Modes 4, 41 and 9 read replies of the model server: one
	 * entry a line, its depth given by its leading spaces (one a level), blank lines and lines
	 * starting with "--" skipped, a line "." ends the data; the entries go under the item FHM.
	 * An estimation result (mode 9) must hold at least three entries. On failure the database
	 * is left as it was. The cursor ends at the top.
	 */
	public boolean trace(String text, int mode) {
		Item parsed = null;
		if (text != null) {
			if (mode == 1 || mode == 2 || mode == 6) {
				parsed = parseBraces(text);
			} else if (mode == 4 || mode == 41 || mode == 9) {
				parsed = parseReply(text);
				if (parsed != null && mode == 9
					&& ((Item)parsed.children.elementAt(0)).children.size() < 3) {
					parsed = null;
				}
			}
		}
		if (parsed != null) {
			top = parsed;
		}
		cursor = top;
		return parsed != null;
	}

	private static Item parseBraces(String text) {
		Parser p = new Parser(text);
		p.skipHeader();
		Item root = newBranch("");
		p.parseItems(root);
		// an unmatched '}' at the top is malformed too
		if (p.bad || p.pos < text.length() || root.children.size() == 0) {
			return null;
		}
		return root;
	}

	private static Item parseReply(String text) {
		Item fhm = newBranch(FHM_ITEM);
		// last[d] is the last entry read at depth d
		Vector last = new Vector();
		String[] lines = text.split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			if (line.startsWith("--") || line.trim().length() == 0) continue;
			if (line.trim().equals(".")) break;
			int depth = 0;
			while (depth < line.length() && line.charAt(depth) == ' ') depth++;
			// an entry may be at most one level deeper than the one before it
			if (depth > last.size()) {
				return null;
			}
			Item entry = addChild((depth == 0) ? fhm : (Item)last.elementAt(depth - 1), new Item(line.trim()));
			last.setSize(depth);
			last.addElement(entry);
		}
		if (fhm.children.size() == 0) {
			return null;
		}
		Item root = newBranch("");
		root.children.addElement(fhm);
		return root;
	}

	/** Writes the database in the form load(file, 2) reads back. */
	public void save(String file) throws IOException {
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), UTF8));
		pw.print(CopyrightUtils.getCopyrightString("//", ""));
		StringBuffer sb = new StringBuffer();
		writeItems(top, "", sb);
		pw.print(sb.toString());
		pw.close();
		if (pw.checkError()) {
			throw new IOException("PeasDB: error writing " + file);
		}
	}

	private static void writeItems(Item item, String indent, StringBuffer sb) {
		if (isLeaf(item)) return;
		for (int i = 0; i < item.children.size(); i++) {
			Item c = (Item)item.children.elementAt(i);
			sb.append(indent).append(checkDBform(c.name)).append('{');
			if (isLeaf(c)) {
				sb.append(checkDBform(c.value == null ? "" : c.value));
			} else {
				sb.append('\n');
				writeItems(c, indent + "\t", sb);
				sb.append(indent);
			}
			sb.append("}\n");
		}
	}

	/** Writes every item as its path, with " = value" for a leaf, one a line. */
	public void printAllItems(String file) {
		PrintWriter pw;
		try {
			pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), UTF8));
		} catch (FileNotFoundException e) {
			System.out.println("PeasDB: can't write " + file);
			return;
		}
		StringBuffer sb = new StringBuffer();
		dumpItems(top, "", sb);
		pw.print(sb.toString());
		pw.close();
	}

	private static void dumpItems(Item item, String path, StringBuffer sb) {
		if (isLeaf(item)) return;
		for (int i = 0; i < item.children.size(); i++) {
			Item c = (Item)item.children.elementAt(i);
			String p = (path.length() == 0) ? c.name : path + "{" + c.name;
			sb.append(p);
			if (isLeaf(c)) {
				String v = (c.value == null) ? "" : c.value;
				sb.append(" = ").append(v.replace("\n", "\\n"));
			}
			sb.append('\n');
			dumpItems(c, p, sb);
		}
	}

	// ------------------------------------------------------------------ preference and design

	/** Makes this database a deep copy of the preference ini. */
	public void initializeByIni(PeasDB ini) {
		top = copy(ini.top);
		cursor = top;
	}

	/**
	 * Merges the new (default) design into this database. The design's values win where both
	 * have an item, except that an empty value of the design keeps the preference's item, so the
	 * preference supplies the defaults of a new design.
	 */
	public void initializeByInitDesign(PeasDB design) {
		merge(top, design.top, "", true);
		cursor = top;
	}

	/**
	 * Merges an opened design into this database. The design's values win where both have an
	 * item (empty ones too), and the parts the steps write replace the preference's whole.
	 * Preference-only items stay.
	 */
	public void initializeByDesign(PeasDB design) {
		merge(top, design.top, "", false);
		cursor = top;
	}

	/**
	 * Merges des into cur. path is cur's path from the top. A list the steps write (a
	 * DESIGN_PARTS item, or the child an AbsLevelArch item names by "method{dylist <child>}")
	 * is replaced whole.
	 */
	private static void merge(Item cur, Item des, String path, boolean keepPrefDefaults) {
		if (isLeaf(des)) return;
		for (int i = 0; i < des.children.size(); i++) {
			Item d = (Item)des.children.elementAt(i);
			Item c = child(cur, d.name);
			String p = (path.length() == 0) ? d.name : path + "{" + d.name;
			if (c == null) {
				addChild(cur, copy(d));
			} else if (keepPrefDefaults && isLeaf(d)
						&& (d.value == null || d.value.length() == 0)) {
				// an empty default keeps the preference's item
			} else if (isLeaf(d) || isWholePart(p) || isDylist(cur, des, d.name)) {
				setContent(c, d);
			} else {
				if (isLeaf(c)) {
					c.value = "";
					c.children = new Vector();
				}
				merge(c, d, p, keepPrefDefaults);
			}
		}
	}

	private static boolean isWholePart(String path) {
		for (int i = 1; i < DESIGN_PARTS.length; i++) {
			if (DESIGN_PARTS[i].equals(path)) return true;
		}
		return false;
	}

	/** True when a or b has method{dylist name}: name is then a dynamic list of ArchFrame. */
	private static boolean isDylist(Item a, Item b, String name) {
		String m = valueOf(child(a, "method"));
		if (m == null) m = valueOf(child(b, "method"));
		if (m == null) return false;
		String[] t = m.trim().split("\\s+");
		return t.length >= 2 && t[0].startsWith("dylist") && t[1].equals(name);
	}

	/**
	 * Copies back into design everything the steps write into cur (DESIGN_PARTS), but not
	 * FileType and Preference, which MainFrame sets on the design itself.
	 */
	public static void copyToDesign(PeasDB cur, PeasDB design) {
		for (int i = 0; i < DESIGN_PARTS.length; i++) {
			String[] path = split(DESIGN_PARTS[i]);
			Item from = find(cur.top, path);
			if (from != null) {
				setContent(design.create(path), from);
			}
		}
	}

	// ------------------------------------------------------------------ checks

	/** Null, or a message naming what MainFrame needs of the preference and it lacks. */
	public String checkIniSection() {
		setTopPosition();
		String[] need = {
			"Version", "Database{path", "Database{sufix", "Database{type",
			"DesignBrowser{Width", "DesignBrowser{Height", "DesignBrowser{Column", "DesignBrowser{Row"
		};
		for (int i = 0; i < need.length; i++) {
			String v = getString(need[i]);
			if (v == null) {
				return "No item " + need[i];
			}
			if (need[i].startsWith("DesignBrowser") && !isNumber(v)) {
				return "Not a number at " + need[i];
			}
		}
		String[] steps = getStringArray("DesignBrowser{TopItem");
		if (steps[0].length() == 0) {
			return "No item DesignBrowser{TopItem";
		}
		String[] keys = { "title", "icon", "action", "pos" };
		for (int i = 0; i < steps.length; i++) {
			for (int j = 0; j < keys.length; j++) {
				if (getString(new String[] { "DesignBrowser", "TopItem", steps[i], keys[j] }) == null) {
					return "No item DesignBrowser{TopItem{" + steps[i] + "{" + keys[j];
				}
			}
		}
		return null;
	}

	/** Null, or a message naming a design section the design lacks. */
	public String checkDesignSection() {
		setTopPosition();
		if (getString("Version") == null) return "No section Version";
		if (getString("FileType") == null) return "No section FileType";
		for (int i = 0; i < DESIGN_PARTS.length; i++) {
			String section = split(DESIGN_PARTS[i])[0];
			if (getString(section) == null) {
				return "No section " + section;
			}
		}
		return null;
	}

	/**
	 * Null unless AbsLevelArch{FhmWorkname{select is missing or holds '"', '(', ')' or '.'
	 * (the rule of ArchFrame's Complete check; an empty name passes).
	 */
	public String checkDesignSectionAbsLevelArchFhmWorkname() {
		setTopPosition();
		String path = "AbsLevelArch{FhmWorkname{select";
		String name = getString(path);
		if (name == null) {
			return "No item " + path;
		}
		String illegal = "\"().";
		for (int i = 0; i < illegal.length(); i++) {
			if (name.indexOf(illegal.charAt(i)) >= 0) {
				return illegal.charAt(i) + " is illegal at " + path;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ static helpers

	/** "" for a legal HDL identifier (a letter, then letters, digits and '_'), else the reason. */
	public static String checkHdl(String name) {
		if (name == null || name.length() == 0) {
			return "The name is empty.";
		}
		if (!isAsciiLetter(name.charAt(0))) {
			return "The name must start with a letter.";
		}
		for (int i = 1; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!isAsciiLetter(c) && !(c >= '0' && c <= '9') && c != '_') {
				return "'" + c + "' can't be used in a name (letters, digits and '_' only).";
			}
		}
		return "";
	}

	private static boolean isAsciiLetter(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	/** "" for a non-negative whole number, else the reason. */
	public static String checkNumber(String s) {
		if (s == null || s.length() == 0) {
			return "The number is empty.";
		}
		int n;
		try {
			n = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return "\"" + s + "\" is not a whole number.";
		}
		if (n < 0) {
			return "The number must not be negative.";
		}
		return "";
	}

	/** True when Integer.parseInt accepts s. */
	public static boolean isNumber(String s) {
		if (s == null) return false;
		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** True for a whole number of 1 or more. */
	public static boolean isOneMoreNumber(String s) {
		return isNumber(s) && Integer.parseInt(s) >= 1;
	}

	/** Escapes '\', '{' and '}' so s is safe inside {...}; null stays null. */
	public static String checkDBform(String s) {
		return (s == null) ? null : escape(s, "\\{}");
	}

	/** Escapes '\' and '"' so s is safe inside the "..." strings of MID and C files; null gives "". */
	public static String checkMIDform(String s) {
		return (s == null) ? "" : escape(s, "\\\"");
	}

	/** s with a backslash before each of its characters that special holds. */
	private static String escape(String s, String special) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (special.indexOf(c) >= 0) {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ micro-operation stages
	// MOD{Instruction{<id>{id{..}variable{..}1{..}2{..}...}}: the stages are the children named
	// 1..n.

	/** The number of items under MOD{Instruction; 0 when missing. */
	public int getMicroInstNum() {
		return microInsts().length;
	}

	/** Appends n empty stages to each instruction, after its last one. */
	public void addMicroInstChildren(int n) {
		Item[] insts = microInsts();
		for (int i = 0; i < insts.length; i++) {
			int last = stagesOf(insts[i]).size();
			for (int k = 1; k <= n; k++) {
				addChild(insts[i], new Item(String.valueOf(last + k)));
			}
		}
	}

	/** Appends the text of stages k and later to stage k-1 (a newline between) and removes them. */
	public void mergeMicroInstLastChildren(int k) {
		if (k < 2) return;
		Item[] insts = microInsts();
		for (int i = 0; i < insts.length; i++) {
			Vector st = stagesOf(insts[i]);
			if (st.size() < k) continue;
			Item into = (Item)st.elementAt(k - 2);
			String text = valueOf(into);
			for (int j = k - 1; j < st.size(); j++) {
				Item s = (Item)st.elementAt(j);
				text = text + "\n" + valueOf(s);
				insts[i].children.removeElement(s);
			}
			into.value = text;
			into.children = null;
		}
	}

	/** Removes stages k and later. */
	public void discardMicroInstLastChildren(int k) {
		if (k < 1) k = 1;
		Item[] insts = microInsts();
		for (int i = 0; i < insts.length; i++) {
			Vector st = stagesOf(insts[i]);
			for (int j = k - 1; j < st.size(); j++) {
				insts[i].children.removeElement(st.elementAt(j));
			}
		}
	}

	/**
	 * Reorders the stages: v.elementAt(i) is the old pipeline stage now at position i+1, and
	 * instruction stage j is pipeline stage CommonStageNum + j (the value still in the
	 * database). A stage whose new content comes from a common stage becomes empty.
	 */
	public void changeMicroInstOrder(Vector v) {
		String cs = getStringFromTop("AbsLevelArch{CPUtype{Pipeline{CommonStageNum{select");
		if (v == null || !isNumber(cs)) return;
		int common = Integer.parseInt(cs);
		Item[] insts = microInsts();
		for (int i = 0; i < insts.length; i++) {
			Vector st = stagesOf(insts[i]);
			String[] old = new String[st.size()];
			for (int j = 0; j < old.length; j++) {
				old[j] = valueOf((Item)st.elementAt(j));
			}
			for (int j = 1; j <= old.length; j++) {
				int pos = common + j - 1;
				if (pos >= v.size() || v.elementAt(pos) == null) continue;
				int from;
				try {
					from = Integer.parseInt(v.elementAt(pos).toString()) - common;
				} catch (NumberFormatException e) {
					continue;
				}
				Item s = (Item)st.elementAt(j - 1);
				s.value = (from >= 1 && from <= old.length) ? old[from - 1] : "";
				s.children = null;
			}
		}
	}

	private String getStringFromTop(String path) {
		return valueOf(find(top, split(path)));
	}

	private Item[] microInsts() {
		Item ins = find(top, new String[] { "MOD", "Instruction" });
		if (ins == null || isLeaf(ins)) return new Item[0];
		Item[] a = new Item[ins.children.size()];
		ins.children.copyInto(a);
		return a;
	}

	/** The stage children of an instruction (names 1, 2, ...), in order. */
	private static Vector stagesOf(Item inst) {
		Vector st = new Vector();
		if (isLeaf(inst)) return st;
		for (int i = 0; i < inst.children.size(); i++) {
			Item c = (Item)inst.children.elementAt(i);
			if (isOneMoreNumber(c.name)) {
				st.addElement(c);
			}
		}
		return st;
	}

	// ------------------------------------------------------------------ tree helpers

	private static Item newBranch(String name) {
		Item it = new Item(name);
		it.children = new Vector();
		return it;
	}

	/** Appends c to parent's children and returns it. */
	private static Item addChild(Item parent, Item c) {
		if (parent.children == null) {
			parent.children = new Vector();
		}
		parent.children.addElement(c);
		return c;
	}

	private static boolean isLeaf(Item item) {
		return item.children == null || item.children.size() == 0;
	}

	/** Splits a String path on '{'; a trailing '{' adds nothing. */
	private static String[] split(String path) {
		if (path == null) return new String[] { "" };
		return path.split("\\{");
	}

	/** The first child of item named name, or null. */
	private static Item child(Item item, String name) {
		if (item == null || item.children == null || name == null) return null;
		for (int i = 0; i < item.children.size(); i++) {
			Item c = (Item)item.children.elementAt(i);
			if (c.name.equals(name)) return c;
		}
		return null;
	}

	/** The item at path from start, or null; an empty component matches nothing. */
	private static Item find(Item start, String[] path) {
		if (path == null) return null;
		Item it = start;
		for (int i = 0; i < path.length && it != null; i++) {
			if (path[i] == null || path[i].length() == 0) return null;
			it = child(it, path[i]);
		}
		return it;
	}

	/** The item at path from the top, creating missing items; null for an empty component. */
	private Item create(String[] path) {
		Item it = top;
		for (int i = 0; i < path.length; i++) {
			if (path[i] == null || path[i].trim().length() == 0) return null;
			Item c = child(it, path[i].trim());
			it = (c == null) ? addChild(it, new Item(path[i].trim())) : c;
		}
		return it;
	}

	private static String valueOf(Item item) {
		if (item == null) return null;
		if (!isLeaf(item) || item.value == null) return "";
		return item.value;
	}

	private static String[] namesOf(Item item) {
		if (item == null || isLeaf(item)) return new String[] { "" };
		String[] names = new String[item.children.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((Item)item.children.elementAt(i)).name;
		}
		return names;
	}

	private static Item copy(Item item) {
		Item c = new Item(item.name);
		setContent(c, item);
		return c;
	}

	/**
	 * Makes dst's content a copy of src's. A child of dst that comes again (same name, in turn)
	 * is kept as the same object, so handles on it stay in the tree.
	 */
	private static void setContent(Item dst, Item src) {
		if (isLeaf(src)) {
			dst.value = (src.value == null) ? "" : src.value;
			dst.children = null;
			return;
		}
		Vector old = (dst.children == null) ? new Vector() : dst.children;
		Vector now = new Vector();
		for (int i = 0; i < src.children.size(); i++) {
			Item s = (Item)src.children.elementAt(i);
			Item d = null;
			for (int j = 0; j < old.size(); j++) {
				if (((Item)old.elementAt(j)).name.equals(s.name)) {
					d = (Item)old.elementAt(j);
					old.removeElementAt(j);
					break;
				}
			}
			if (d == null) {
				d = new Item(s.name);
			}
			setContent(d, s);
			now.addElement(d);
		}
		dst.value = "";
		dst.children = now;
	}

	// ------------------------------------------------------------------ brace parser

	/**
	 * Reads the brace format. parseItems reads name{content} items up to the end of the text or
	 * an unmatched '}', which it leaves at pos; parseContent reads a value or a list of items.
	 */
	private static class Parser {
		private String s;
		private int pos = 0;
		private boolean bad = false;

		private Parser(String s) {
			this.s = s;
		}

		/** Skips the lines starting with "//" before the first item. */
		private void skipHeader() {
			while (true) {
				while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
				if (!s.startsWith("//", pos)) return;
				int nl = s.indexOf('\n', pos);
				pos = (nl < 0) ? s.length() : nl + 1;
			}
		}

		/** The index of the next unescaped '{' or '}' from pos, or -1. */
		private int nextBrace() {
			for (int i = pos; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '\\' && i + 1 < s.length() && "\\{}".indexOf(s.charAt(i + 1)) >= 0) {
					i++;
				} else if (c == '{' || c == '}') {
					return i;
				}
			}
			return -1;
		}

		private void parseItems(Item parent) {
			while (!bad) {
				int b = nextBrace();
				if (b < 0 || s.charAt(b) == '}') {
					// only whitespace may stand between the last item and the end
					int end = (b < 0) ? s.length() : b;
					if (s.substring(pos, end).trim().length() != 0) bad = true;
					pos = end;
					return;
				}
				String name = unescape(s.substring(pos, b).trim());
				if (name.length() == 0) {
					bad = true;
					return;
				}
				Item it = new Item(name);
				pos = b + 1;
				parseContent(it);
				if (bad) return;
				if (pos >= s.length() || s.charAt(pos) != '}') {
					bad = true;
					return;
				}
				pos++;
				parent.children.addElement(it);
			}
		}

		private void parseContent(Item it) {
			int b = nextBrace();
			if (b < 0 || s.charAt(b) == '}') {
				int end = (b < 0) ? s.length() : b;
				it.value = unescape(s.substring(pos, end));
				it.children = null;
				pos = end;
				return;
			}
			it.value = "";
			it.children = new Vector();
			parseItems(it);
		}

		private static String unescape(String t) {
			if (t.indexOf('\\') < 0) return t;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < t.length(); i++) {
				char c = t.charAt(i);
				if (c == '\\' && i + 1 < t.length() && "\\{}".indexOf(t.charAt(i + 1)) >= 0) {
					i++;
					c = t.charAt(i);
				}
				sb.append(c);
			}
			return sb.toString();
		}
	}
}
