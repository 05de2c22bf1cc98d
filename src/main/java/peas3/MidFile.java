/*
 * Writes the design held in a PeasDB tree to a text file as nested keyword{...} blocks with quoted
 * values, one section after another: version, architecture, ports, instruction types,
 * instructions, operation behaviors, resources, exceptions and microcode. Every method is static
 * and writes to one BufferedOutputStream passed down from save. Each section writer starts with
 * setTopPosition and then moves the PeasDB cursor to its own subtree, so it does not depend on
 * where the previous writer left the cursor. Each section writer leaves its own block open, and
 * the next saveSeparator or saveFooter closes it, so the order of calls in save matters. Exception
 * and microcode stage text is expanded through a MacroTable built from MOD/Macro, and the static
 * saveFlag and MacroErrorFlag record how the last save ended.
 */
package peas3;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class MidFile {
	/**
	 * Set true when save(String,PeasDB) starts. It is cleared only when the file can't be created
	 * or when macro expansion fails in the exception or microcode section. IOExceptions inside a
	 * section are printed and leave it unchanged.
	 */
	protected static boolean saveFlag = false;
	/**
	 * Raised together with clearing saveFlag when MacroTable.getExtendFlag reports a failure, so
	 * other code can tell a macro error from a file error. It is reset at the start of each
	 * save(String,PeasDB).
	 */
	public static boolean MacroErrorFlag = false;
	public static boolean getSaveFlag(){
		return saveFlag;
	}
	
	/**
	 * Keywords written to the file, indented to mirror how their blocks nest in the output:
	 * section names at one level, their properties and sub-properties below.
	 */
	final static String MID_DESIGN = "Design";
		final static String MID_VERSION = "Version";
		final static String MID_ARCH = "Abstract_level_architecture";	
			final static String MID_PORT = "Port_declaration";
				final static String MID_PORT_COMPNAME = "entity_name";
				final static String MID_PORT_PORT = "Port";
					final static String MID_PORT_DIR = "direction";
					final static String MID_PORT_SIGTYPE = "signal_type";
					final static String MID_PORT_SIGATTR = "signal_attribute";
			/**
			 * Like MID_INST, MID_OP and MID_INSTTYPE_VLIWTYPE, this section keyword is not final,
			 * so code in the package or a subclass can reassign it before a save.
			 */
			protected static String MID_INSTTYPE = "Instruction_type";
				final static String MID_INSTTYPE_SUBFLD = "sub_field_name";
					final static String MID_INSTTYPE_W = "width";
					final static String MID_INSTTYPE_TYPE = "type";
						final static String MID_INSTTYPE_OPCODE = "opecode";
						final static String MID_INSTTYPE_BIN = "binary";
						final static String MID_INSTTYPE_OPERAND = "operand";
					final static String MID_INSTTYPE_NAME = "name";
					final static String MID_INSTTYPE_RESERVE = "Reserved";
				final static String MID_INSTTYPE_DONTCARE = "Dont_Care";				
				final static String MID_INSTTYPE_NOVLIW = "NO_VLIW";
				/**
				 * Name of the wrapper block that saveInstTypeSect, saveInstSect and saveBhvrSect
				 * each open inside their section. It starts out equal to NO_VLIW.
				 */
				protected static String MID_INSTTYPE_VLIWTYPE = MID_INSTTYPE_NOVLIW;
			protected static String MID_INST = "Instruction";
				final static String MID_INST_TYPE = "type";
				final static String MID_INST_OPECODE = "opecode";
				final static String MID_INST_BIN = "binary";
				final static String MID_INST_W = "width";
				final static String MID_INST_OPERAND = "operand";
				final static String MID_INST_NAME = "name";
				final static String MID_INST_RESERVE = "Reserved";
			protected static String MID_OP = "Operation";
				final static String MID_OP_BHVR = "Behavior";
				final static String MID_OP_ASST = "Assert";
				final static String MID_OP_COMM = "Comment";
				final static String MID_OP_USERMODE = "Mode";
				final static String MID_OP_FLAG = "Flags";
				final static String MID_OP_CYCLE = "Cycles";
				final static String MID_OP_FLAG_VAL = "";
			final static String MID_RES = "Resource";
				final static String MID_RES_CLASS = "class";
				final static String MID_RES_CLASSPATH = "classpath";
				final static String MID_RES_USE = "use";
				final static String MID_RES_PARAM = "parameter";
				final static String MID_RES_ABSLEVEL = "abstraction_level";
				final static String MID_RES_FORSIM = "for_simulation";
				final static String MID_RES_FORSYNTH = "for_synthesis";
			final static String MID_EXCEPT = "Exception";
				final static String MID_EXCEPT_COND = "Condition";
				final static String MID_EXCEPT_COND_INT = "Internal_Condition";
				final static String MID_EXCEPT_COND_VALUE = "Active_Value";
				final static String MID_EXCEPT_MASK = "Mask";
				final static String MID_EXCEPT_MASK_MASKABLE = "Maskable";
				final static String MID_EXCEPT_MASK_NAME = "Register_Name";
				final static String MID_EXCEPT_MASK_POSITION = "Position";
				final static String MID_EXCEPT_MASK_VALUE = "Register_Value";
				final static String MID_EXCEPT_TYPE = "Type";
				final static String MID_EXCEPT_CYCLE = "Cycles";
				final static String MID_EXCEPT_BHVR = "Behavior";
				final static String MID_EXCEPT_ASST = "Assert";
				final static String MID_EXCEPT_COMM = "Comment";
				final static String MID_EXCEPT_MOD = "MOD";
				final static String MID_EXCEPT_CLK = "clk";
			/**
			 * Keyword of the microcode section written by saveMicro. Each exception's own stage
			 * block uses MID_EXCEPT_MOD instead.
			 */
			final static String MID_MOD = "MOT";
				final static String MID_MOD_COM = "common";
				final static String MID_MOD_CLK = "clk";
				final static String MID_MOD_MNEM = "mnemonic";
	/**
	 * Punctuation used throughout the output. Braces open and close every block, round brackets
	 * wrap clock labels as clk(n), and double quotes surround every value.
	 */
	protected final static String MID_LBR = "{";
	protected final static String MID_RBR = "}";
	final static String MID_LRBR = "(";
	final static String MID_RRBR = ")";
	protected final static String MID_COMMA = ",";
	protected final static String MID_DQUAT = "\"";
	protected final static String MID_RET = "\n";

	public static void save(String filename,PeasDB ipeas) {
	    // Both flags are reset first so they describe only this run.
	    saveFlag = true;
	    MacroErrorFlag = false;
		BufferedOutputStream out;
		out = null;
		try {
			out = new BufferedOutputStream( new FileOutputStream(filename));
			// give copyright
			out.write(CopyrightUtils.getGeneratorString("//","").getBytes());
		} catch(IOException e) {
			saveFlag = false;
			JOptionPane.showMessageDialog(null,"Can't output "+filename + " for External Program.");
		}
		if (out != null) {
			save(filename, out, ipeas);
		}
	}
	/**
	 * Writes every section in a fixed order onto out and closes the stream in saveFooter. Each
	 * section writer leaves its block open; the saveSeparator after it closes that block with "},"
	 * and a blank line. Errors inside a section are printed and the run goes on with the next
	 * section, so a partial file can still be produced.
	 */
	public static void save(String filename,BufferedOutputStream out,PeasDB ipeas) {
		// Every section writer repositions the shared cursor, so the caller's position is kept
		// here and restored at the end.
		peas3.PeasDB.Item iPos = ipeas.getPosition(); // context save!
		saveDesign(out, ipeas);
		saveVersion(out, ipeas);
		saveSeparator(out);
		saveArch(out, ipeas); //architecture
		saveSeparator(out);
		saveEntity(out, ipeas);
		saveSeparator(out);
		saveInstType(out, ipeas);
		saveSeparator(out);
		saveInst(out, ipeas);
		saveSeparator(out);
		saveBhvr(out, ipeas);
		saveSeparator(out);
		saveRes(out, ipeas);
		saveSeparator(out);
		// create macro table
		MacroTable mtab = makeMacroTable(ipeas);
		// The macro table built just above is shared by this section and saveMicro, since both
		// expand stored stage text through it.
		saveExpt(out, ipeas, mtab);
		saveSeparator(out);
		saveMicro(out, ipeas, mtab);
		saveFooter(out);
		// context recovery
		ipeas.setPosition(iPos);
	}
	/**
	 * Writes "}", then ",", then two newlines, closing the block left open by the preceding
	 * section. The stream is flushed so each finished section reaches the file.
	 */
	protected static void saveSeparator(BufferedOutputStream out) {
		try {
			out.write(MID_RBR.getBytes());
			out.write(MID_COMMA.getBytes());
			out.write(MID_RET.getBytes());
			out.write(MID_RET.getBytes());
			out.flush();
		} catch (Exception e) {
			System.out.println(e);
			}
	}
	/**
	 * Writes "}" to close the microcode section, a blank line, then a second "}" to close the
	 * Design block opened by saveDesign. It then closes the stream, so nothing more can be written
	 * to out.
	 */
	protected static void saveFooter(BufferedOutputStream out) {
		try {
			out.write(MID_RBR.getBytes());
			out.write(MID_RET.getBytes());
			out.write(MID_RET.getBytes());
			out.write(MID_RBR.getBytes()); // last "}" of the design
			out.write(MID_RET.getBytes());
			out.flush();
			out.close();
		} catch (Exception e) {
			System.out.println(e);
			}
	}
	/**
	 * Opens the outermost "Design{" block, which stays open until saveFooter. No DB content is
	 * read here.
	 */
	protected static void saveDesign(BufferedOutputStream out,PeasDB ipeas) {
		ipeas.setTopPosition();
			try{
				out.write(MID_DESIGN.getBytes());
				out.write(MID_LBR.getBytes());
				out.write(MID_RET.getBytes());
			} catch (Exception e) {
				System.out.println(e);
				}
	}
	/**
	 * Writes Version{"text"} from the Version node without a closing brace; the following
	 * saveSeparator supplies it. The header and the value sit in separate try blocks, so a failure
	 * on the header still lets the value be attempted.
	 */
	protected static void saveVersion(BufferedOutputStream out,PeasDB ipeas) {
		ipeas.setTopPosition();
	    ipeas.setPosition("Version");
	    try {
		    out.write(MID_VERSION.getBytes());
		    out.write(MID_LBR.getBytes());
	    } catch(Exception e) {
		    System.out.println(e);
		    }
	    String version = ipeas.getString();
	    try {
		    out.write(MID_DQUAT.getBytes());
			out.write(version.getBytes());
			out.write(MID_DQUAT.getBytes());
	    } catch(Exception e) {
		    System.out.println(e);
		    }
	}
	
	/**
	 * Writes the architecture header, then dumps the AbsLevelArch subtree through the recursive
	 * saveArchSect. An IOException anywhere in the recursion is printed here and ends this section
	 * early.
	 */
	protected static void saveArch(BufferedOutputStream out,PeasDB ipeas) {
		//	Architecture{
		ipeas.setTopPosition();
		ipeas.setPosition("AbsLevelArch");
		try {
			out.write(MID_ARCH.getBytes());	
			out.write(MID_LBR.getBytes());
			out.write(MID_RET.getBytes());
		} catch(Exception e) {
			System.out.println(e);
			}
		try { 
			saveArchSect(out, ipeas);
		} catch (Exception e) {
			System.out.println(e);
			}
	}
	/**
	 * Writes the properties under the current cursor as title{"value"} pairs separated by ",\n".
	 * It descends into the selected child of radiobutton nodes and into the named sub node of list
	 * or dylist nodes. A child with an empty midTitle is skipped, and the scan stops at the first
	 * null or empty child key. Each nested call runs with the cursor moved to the child, and the
	 * previous position is restored before the closing brace is written.
	 */
	private static void saveArchSect(BufferedOutputStream out,PeasDB ipeas) throws IOException { // recursive writer
		// Empty for the first property at this level so no leading comma is written; after any
		// property is written it becomes ",\n".
		String psep = ""; // property separator
		String [] va = ipeas.getStringArray();
		for (int i=0; i < va.length && va[i] != null && va[i].length() != 0; i++) {
			String title = ipeas.getString(new String[] {va[i],"midTitle"});
			if (title == null || title.length() == 0) continue;
			String method = ipeas.getString(new String[] {va[i], "method"});	
			// List and dylist nodes have no value of their own, so only other methods write
			// title{...} here. A radiobutton writes its selection here and also its nested block
			// below.
			if( !( method.startsWith( "list" ) || method.startsWith( "dylist" ) ) ) {
				out.write(psep.getBytes());
				out.write(title.getBytes());
				out.write(MID_LBR.getBytes());
				String select = ipeas.getString(new String[] {va[i],"select"});
				if (method.compareTo("entint") == 0) {
					// entint selections are stored as "min,max"
					StringTokenizer t = new StringTokenizer(select,",");
					String min = "";
					if (t.hasMoreTokens()) {
						min = t.nextToken();
					}
					String max = "";
					if (t.hasMoreTokens()) {
						max = t.nextToken();
					}
					out.write(MID_DQUAT.getBytes());
					out.write(min.getBytes());
					out.write(MID_DQUAT.getBytes());	
					out.write(MID_COMMA.getBytes());
					out.write(MID_DQUAT.getBytes());
					out.write(max.getBytes());
					out.write(MID_DQUAT.getBytes());
				} else {
					out.write(MID_DQUAT.getBytes());
					out.write(select.getBytes());
					out.write(MID_DQUAT.getBytes());
				}
				out.write(MID_RBR.getBytes());
				psep = ",\n";
			}
			// Example: for a radiobutton whose select is "Pipeline", the Pipeline child's midTitle
			// names the nested block and the recursion fills it with that child's own properties.
			// The output looks like Title{"Pipeline"},\nPipelineTitle{...}.
			if (method.startsWith("radiobutton")) {
				String select = ipeas.getString(new String[] {va[i], "select"});
				if (select != null && select.length() > 0) {
					String prop = ipeas.getString(new String[] {va[i], select, "midTitle"});
					if (prop != null && prop.length() > 0) {
						out.write(psep.getBytes());
						out.write(prop.getBytes());
						out.write(MID_LBR.getBytes());
						peas3.PeasDB.Item pt = ipeas.getPosition();
						ipeas.setPosition(new String[] {va[i], select});
						saveArchSect(out, ipeas);
						ipeas.setPosition(pt);
						out.write(MID_RBR.getBytes());
						psep = ",\n";
					}
				}
			} else
			// the second token of a list method names the sub node to write out
			if( method.startsWith( "list" ) || method.startsWith( "dylist" ) ) {
				// Example: method "list Stage" names Stage as the sub node. The tokenizer splits
				// on whitespace, and the head token is discarded.
				StringTokenizer tokenizer = new StringTokenizer( method );
				// Head Token
				if( tokenizer.hasMoreTokens() ) {
					tokenizer.nextToken();
				}
				// List Option parameter
				String token = tokenizer.nextToken();
				if( token != null && token.length() > 0 ){
					String prop = ipeas.getString(
						new String[] {
							va[i],
							token,
							"midTitle"
					});
						if (prop != null && prop.length() > 0) {
							out.write( psep.getBytes());
							out.write( prop.getBytes());
							out.write( MID_LBR.getBytes());
							// context save
							peas3.PeasDB.Item pt = ipeas.getPosition();
							ipeas.setPosition( new String[] { va[i], token } );
							saveArchSect( out, ipeas );
							// context recover
							ipeas.setPosition( pt );
							out.write( MID_RBR.getBytes() );
							psep = MID_COMMA + MID_RET;
							
						}
				}
			}
		}
	}
	/**
	 * Moves to EntityDecl and writes the port section header, then the entity name and the port
	 * list.
	 */
	protected static void saveEntity(BufferedOutputStream out,PeasDB ipeas) {
		ipeas.setTopPosition();
		ipeas.setPosition("EntityDecl");
		try {
			out.write(MID_PORT.getBytes());
			out.write(MID_LBR.getBytes());
			out.write(MID_RET.getBytes());
		} catch(Exception e) { System.out.println(e); }
		try {
			saveEntitySect(out,ipeas);
		} catch(Exception e) { System.out.println(e); }
	}
	/**
	 * Writes one quoted entry per port whose valid value is absent or "true"; any other value
	 * skips the port. ",\n" goes before a port only once an earlier port has been written, so
	 * skipped ports leave no stray comma.
	 */
	private static void saveEntitySect(BufferedOutputStream out,PeasDB ipeas) throws IOException {
		//	entity_name{"value"},
		//	Port{
		//		"name"{direction{"value"},signal_type{"value"},signal_attribute{"value"}}
		//	}
		boolean need_comma = false;
		// The EntityDecl position is taken before the ComponentName lookup and set again before
		// the Entity lookups, so those lookups start from the same node.
		peas3.PeasDB.Item pt = ipeas.getPosition();
		String compo_name = ipeas.getString("ComponentName");
		out.write(MID_PORT_COMPNAME.getBytes());// entity_name
		out.write(MID_LBR.getBytes()); // {
			out.write(MID_DQUAT.getBytes()); // "
			out.write(compo_name.getBytes());// value
			out.write(MID_DQUAT.getBytes()); // "
		out.write(MID_RBR.getBytes());// }
		out.write(MID_COMMA.getBytes());
		//  Port{
		out.write(MID_PORT_PORT.getBytes());
		out.write(MID_LBR.getBytes());
		ipeas.setPosition(pt);
		String [] se = ipeas.getStringArray("Entity");
		for(int i = 0; i < se.length && se[i] != null && se[i].length() != 0; i++) {
			String v = ipeas.getString(new String[]{"Entity",se[i],"valid"});
			if(v == null || v.compareTo("true") == 0) {
				if(i != se.length && se[i] != null && se[i].length() != 0){
					if (need_comma) {
						out.write(MID_COMMA.getBytes());	
						out.write(MID_RET.getBytes());
					}
				}
				// register name
				String rn = ipeas.getString(new String[]{"Entity",se[i],"name"});
				out.write(MID_DQUAT.getBytes());
				out.write(rn.getBytes());
				out.write(MID_DQUAT.getBytes());
				out.write(MID_LBR.getBytes());
				// register direction
				out.write(MID_PORT_DIR.getBytes());
				out.write(MID_LBR.getBytes());
				// The direction is read from the port's type key and signal_type from its entity
				// key, so the DB key names differ from the keywords written.
				String rdir = ipeas.getString(new String[]{"Entity",se[i],"type"});
				out.write(MID_DQUAT.getBytes());
				out.write(rdir.getBytes());
				out.write(MID_DQUAT.getBytes());
				out.write(MID_RBR.getBytes());
				out.write(MID_COMMA.getBytes());
				// register type
				out.write(MID_PORT_SIGTYPE.getBytes());
				out.write(MID_LBR.getBytes());
				String ename = ipeas.getString(new String[]{"Entity",se[i],"entity"});
				out.write(MID_DQUAT.getBytes());
				out.write(ename.getBytes());
				out.write(MID_DQUAT.getBytes());
				out.write(MID_RBR.getBytes());
				out.write(MID_COMMA.getBytes());
		
				out.write(MID_PORT_SIGATTR.getBytes());
				out.write(MID_LBR.getBytes());
				String rsa = ipeas.getString(new String[]{"Entity",se[i],"attribute"});
				out.write(MID_DQUAT.getBytes());
				out.write(rsa.getBytes());
				out.write(MID_DQUAT.getBytes());
				out.write(MID_RBR.getBytes());
		
				out.write(MID_RBR.getBytes());
				need_comma = true;
			}
		}
		out.write(MID_RET.getBytes());
		// This brace closes Port{; Port_declaration is closed by the following saveSeparator.
		out.write(MID_RBR.getBytes());
	}
	/**
	 * Moves to InstructionDecl and writes the instruction-type section. A failure inside
	 * saveInstTypeSect is printed, and the separator still closes the section.
	 */
	protected static void saveInstType(BufferedOutputStream out,PeasDB ipeas) {
		ipeas.setTopPosition();
		ipeas.setPosition("InstructionDecl");

		try {
			out.write(MID_INSTTYPE.getBytes());
			out.write(MID_LBR.getBytes());
			out.write(MID_RET.getBytes());
		} catch (Exception e) {
			System.out.println(e);
			}
		try {
			saveInstTypeSect(out,ipeas);
		} catch (Exception e) {
			System.out.println(e);
			}
	}
	/**
	 * Writes one width block for the whole instruction word, then each valid instruction type with
	 * its fields. The width comes only from the first instruction type: the largest MSB and the
	 * smallest LSB among its fields. Only types whose Valid is "true" are listed, with commas
	 * between them.
	 */
	private static void saveInstTypeSect(BufferedOutputStream out,PeasDB ipeas) throws IOException {
	//	sub_field_name{
	//		VLIWtype{
	//			width{"msb","lsb"},
	//			type{
	//				"name"{
	//					"FieldType"{"FieldAttr"{"value"},width{"msb","lsb"}}
	//				}
	//			}
	//		}
	//	}
		boolean need_comma = false;
		String b,e;
		out.write(MID_INSTTYPE_SUBFLD.getBytes());
		out.write(MID_LBR.getBytes());
		out.write(MID_INSTTYPE_VLIWTYPE.getBytes()); // VLIW
		out.write(MID_LBR.getBytes());
		String [] ss = ipeas.getStringArray("InstructionType");
		// With no instruction types, only the wrapper braces are written, giving
		// sub_field_name{NO_VLIW{}} under the default wrapper name.
		if(ss.length > 0 && ss[0] != null && ss[0].length() > 0){
			String [] en = ipeas.getStringArray(new String[]{"InstructionType",ss[0],"Entity"});// get fieldname
			out.write(MID_INSTTYPE_W.getBytes());
			out.write(MID_LBR.getBytes());
			{
				// highest MSB of the first instruction type
				int msb = -1;
				// Example: fields with MSB 31, 25 and 15 give "31". An MSB that doesn't parse
				// counts as -1, and with no fields at all "-1" is written.
				for(int i = 0,j = en.length;i < j;i++){
					String text = ipeas.getString(new String[]{"InstructionType",ss[0],"Entity",en[i],"MSB"});
					int value;
					try {
						value = Integer.parseInt(text);
					} catch(Exception ignore_e) {
						value = -1;
					}
					if(value > msb) { msb = value; }
				}
				b = Integer.toString(msb);
			}
			out.write(MID_DQUAT.getBytes());
			out.write(b.getBytes());
			out.write(MID_DQUAT.getBytes());
			out.write(MID_COMMA.getBytes());
			{
				// lowest LSB of the first instruction type
				int lsb = 65536;
				// Example: LSB 26, 16 and 0 give "0". An LSB that doesn't parse counts as 65536,
				// which is also written when there are no fields.
				for(int i = 0,j = en.length;i < j;i++){
					String text = ipeas.getString(new String[]{"InstructionType",ss[0],"Entity",en[i],"LSB"});
					int value;
					try {
						value = Integer.parseInt(text);
					} catch(Exception ignore_e) {
						value = 65536;
					}
					if(value < lsb) { lsb = value; }
				}
				e = Integer.toString(lsb);
			}
			out.write(MID_DQUAT.getBytes());
			out.write(e.getBytes());
			out.write(MID_DQUAT.getBytes());
			out.write(MID_RBR.getBytes());
			out.write(MID_COMMA.getBytes());
			out.write(MID_INSTTYPE_TYPE.getBytes());
			out.write(MID_LBR.getBytes());
			for(int i = 0;i < ss.length && ss[i] != null && ss[i].length() != 0;i++) {
				String valid = ipeas.getString(new String[]{"InstructionType",ss[i],"Valid"});
				// Every instruction type needs a Valid value, because compareTo is called on it
				// directly.
				if(valid.compareTo("true") == 0){
					en = ipeas.getStringArray(new String[]{"InstructionType",ss[i],"Entity"});
					if(need_comma == true){
						out.write(MID_COMMA.getBytes());
					} else {
						need_comma = true;
					}
					String reg = ipeas.getString(new String[]{"InstructionType",ss[i],"Name"});
					out.write(MID_DQUAT.getBytes());
					out.write(reg.getBytes());
					out.write(MID_DQUAT.getBytes());
					out.write(MID_LBR.getBytes());
					out.write(MID_RET.getBytes());	
					// Each field is written as
					// "FieldType"{"FieldAttr"{"Value"},width{"MSB","LSB"}}. A dont_care field has
					// no value block, giving "FieldType"{"dont_care",width{...}}.
					for(int j = 0; j < en.length;j++) {
						// type
						String type = ipeas.getString(new String[]{"InstructionType",ss[i],"Entity",en[j],"FieldType"});
						out.write(MID_DQUAT.getBytes());
						out.write(type.getBytes());
						out.write(MID_DQUAT.getBytes());
						out.write(MID_LBR.getBytes());
						String prop = ipeas.getString(new String[]{"InstructionType",ss[i],"Entity",en[j],"FieldAttr"});
						if(prop.compareTo("dont_care") == 0) {
							out.write(MID_DQUAT.getBytes());
							out.write(prop.getBytes());
							out.write(MID_DQUAT.getBytes());
						} else {
							out.write(MID_DQUAT.getBytes());
							out.write(prop.getBytes());
							out.write(MID_DQUAT.getBytes());
							out.write(MID_LBR.getBytes());
							prop = ipeas.getString(new String[]{"InstructionType",ss[i],"Entity",en[j],"Value"});
							out.write(MID_DQUAT.getBytes());
							out.write(prop.getBytes());
							out.write(MID_DQUAT.getBytes());
							out.write(MID_RBR.getBytes());
						}
						out.write(MID_COMMA.getBytes());
						out.write(MID_INSTTYPE_W.getBytes());
						out.write(MID_LBR.getBytes());
						b = ipeas.getString(new String[]{"InstructionType",ss[i],"Entity",en[j],"MSB"});
						out.write(MID_DQUAT.getBytes());
						out.write(b.getBytes());
						out.write(MID_DQUAT.getBytes());
						out.write(MID_COMMA.getBytes());
						e = ipeas.getString(new String[]{"InstructionType",ss[i],"Entity",en[j],"LSB"});
						out.write(MID_DQUAT.getBytes());
						out.write(e.getBytes());
						out.write(MID_DQUAT.getBytes());
						out.write(MID_RBR.getBytes());
						out.write(MID_RBR.getBytes());
						// No comma follows the last field, or a field whose next key is null or
						// empty.
						if(j + 1 != en.length &&(en[j + 1] != null && en[j + 1].length() != 0)) {
							out.write(MID_COMMA.getBytes());
						}
						out.write(MID_RET.getBytes());
					}
					// Closes this type's "Name"{ block.
					out.write(MID_RBR.getBytes());
					out.write(MID_RET.getBytes());
				}
			}
			out.write(MID_RBR.getBytes());//type
		}
		out.write(MID_RBR.getBytes());//VLIW(NO_VLIW)
		out.write(MID_RBR.getBytes());//subfield_name
	}
	/**
	 * Writes "Instruction{" from InstructionDecl, where both the Instruction and InstructionType
	 * tables are read by the section body.
	 */
	protected static void saveInst(BufferedOutputStream out,PeasDB ipeas) {
		ipeas.setTopPosition();
		ipeas.setPosition("InstructionDecl");
		try {
			out.write(MID_INST.getBytes());
			out.write(MID_LBR.getBytes());
		} catch (Exception e) {
			System.out.println(e);
			}
		try {
			saveInstSect(out,ipeas);
		} catch(Exception e) {
			System.out.println(e);
			}
	}
	/**
	 * Writes each instruction whose Valid is "true": its name, the name of its instruction type,
	 * and one block per edited field. Field layout (type, attribute, MSB, LSB) comes from the
	 * instruction type the instruction refers to. Field values come from the instruction's own
	 * EditField entries.
	 */
	private static void saveInstSect(BufferedOutputStream out,PeasDB ipeas) throws IOException {
	//	VLIWtype{
	//		"name"{
	//			type{"type name"},
	//			"FieldType"{"FieldAttr"{"value"},width{"msb","lsb"}}
	//		}
	//	}
		boolean need_comma = false;
		String b,e;
		String [] se,ss;
		String fieldname;
		out.write(MID_INSTTYPE_VLIWTYPE.getBytes());
		out.write(MID_LBR.getBytes());//VILW
		se = ipeas.getStringArray("Instruction");
		for(int i = 0; i < se.length && se[i] != null && se[i].length() != 0;i++) {
			if(ipeas.getString(new String[]{"Instruction",se[i],"Valid"}).compareTo("true") == 0) {
				if(need_comma) {
					out.write(MID_COMMA.getBytes());
				}
				String mname = ipeas.getString(new String[]{"Instruction",se[i],"Name"});
				out.write(MID_DQUAT.getBytes());
				out.write(mname.getBytes());	// Instruction name
				out.write(MID_DQUAT.getBytes());
				out.write(MID_LBR.getBytes());
				// it is a key into the InstructionType table, not the text written; the text is
				// that type's Name.
				String it = ipeas.getString(new String[]{"Instruction",se[i],"Type"});// get instruction type
				out.write(MID_INST_TYPE.getBytes()); // "type"
				out.write(MID_LBR.getBytes());
				// get display name from instruction type table
				String itype = ipeas.getString(new String[]{"InstructionType",it,"Name"});
				out.write(MID_DQUAT.getBytes());
				out.write(itype.getBytes());
				out.write(MID_DQUAT.getBytes());
				out.write(MID_RBR.getBytes());
				out.write(MID_COMMA.getBytes());
				ss = ipeas.getStringArray(new String[]{"Instruction",se[i],"EditField"});// get fieldname
				for(int j = 0;j < ss.length; j++) {
					// ss[j] is an EditField key and is also used as the field key in the type's
					// Entity table, so both tables must use the same field keys.
					fieldname = ipeas.getString(new String[]{"InstructionType",it,"Entity",ss[j],"FieldType"});
					out.write(MID_DQUAT.getBytes()); // out 'typename'
					out.write(fieldname.getBytes());
					out.write(MID_DQUAT.getBytes());
					out.write(MID_LBR.getBytes());
					String ngprop = ipeas.getString(new String[]{"InstructionType",it,"Entity",ss[j],"FieldAttr"});
					// the opcode field is always written as binary
					if(fieldname.compareTo("OP-code") == 0&& ngprop.compareTo(MID_INST_BIN)!= 0 )
						{ ngprop = MID_INST_BIN; }
					if(ngprop.compareTo("dont_care") == 0){
						out.write(MID_DQUAT.getBytes());
						out.write(ngprop.getBytes());
						out.write(MID_DQUAT.getBytes());
					} else {
						out.write(MID_DQUAT.getBytes());
						out.write(ngprop.getBytes());
						out.write(MID_DQUAT.getBytes());
						out.write(MID_LBR.getBytes());
						String nvalue = ipeas.getString(new String[]{"Instruction",se[i],"EditField",ss[j]});
						out.write(MID_DQUAT.getBytes());
						out.write(nvalue.getBytes());
						out.write(MID_DQUAT.getBytes());
						out.write(MID_RBR.getBytes());
					}
					out.write(MID_COMMA.getBytes());
					out.write(MID_INSTTYPE_W.getBytes());
					out.write(MID_LBR.getBytes());
						b = ipeas.getString(new String[]{"InstructionType",it,"Entity",ss[j],"MSB"});
						out.write(MID_DQUAT.getBytes());
						out.write(b.getBytes());
						out.write(MID_DQUAT.getBytes());
						out.write(MID_COMMA.getBytes());
						e = ipeas.getString(new String[]{"InstructionType",it,"Entity",ss[j],"LSB"});
						out.write(MID_DQUAT.getBytes());
						out.write(e.getBytes());
						out.write(MID_DQUAT.getBytes());
					out.write(MID_RBR.getBytes());
					// End editfield of one data
					out.write(MID_RBR.getBytes());
					// check last comma
					if(j + 1 != ss.length && (ss[j + 1] != null && ss[j + 1].length() != 0)) {
						out.write(MID_COMMA.getBytes());
					}
					out.write(MID_RET.getBytes());
				}
				// Closes this instruction's block; need_comma then puts a comma before the next
				// valid instruction.
				out.write(MID_RBR.getBytes());
				need_comma = true;
			}
		}
		out.write(MID_RBR.getBytes());//VLIW(NO_VLIW)
	}
	/**
	 * Moves to OperationDesc and writes the Operation section from its InstBehavior entries.
	 */
	protected static void saveBhvr(BufferedOutputStream out,PeasDB ipeas) {
		ipeas.setTopPosition();
		ipeas.setPosition("OperationDesc");

		try {
			out.write(MID_OP.getBytes());
			out.write(MID_LBR.getBytes());
		} catch (Exception e) {
			System.out.println(e);
			}
		try {
			saveBhvrSect(out,ipeas);	
		} catch (Exception e) {
			System.out.println(e);
			}
	}
	/**
	 * Writes one block for each InstBehavior key that also names an instruction in
	 * InstructionDecl. A block is written only if that instruction has a Name and its Valid is
	 * absent or "true"; the instruction's Name, not the behavior key, labels the block. The cursor
	 * switches between the two subtrees for each entry, so psib holds the OperationDesc position
	 * to return to before the InstBehavior lookups.
	 */
	private static void saveBhvrSect(BufferedOutputStream out,PeasDB ipeas) throws IOException {
	//	VLIWtype{
	//		"name"{
	//			Mode{value}
	//			Behavior{value} 
	//			Assert{value} 
	//			Comment{value} 
	//			Flags{value} 
	//			Cycles{value} 
	//		},
	//	}
		boolean need_comma = false;
		String v;
		out.write(MID_INSTTYPE_VLIWTYPE.getBytes());
			out.write(MID_LBR.getBytes());
		peas3.PeasDB.Item psib = ipeas.getPosition();
		String [] ops = ipeas.getStringArray("InstBehavior");
		// j counts the blocks written and ends the loop once 1000 have been written. i walks the
		// keys and stops at the first null or empty one.
		for(int i=0,j=0;i < ops.length&& j < 1000&& (ops[i] != null&& ops[i].length() != 0);i++) {
			// check exist or not in inst
			ipeas.setTopPosition();
			ipeas.setPosition("InstructionDecl");
			String t = ipeas.getString(new String[]{"Instruction",ops[i],"Name"});
			if(t == null) {
				continue;
			} else {
				v = ipeas.getString(new String[]{"Instruction",ops[i],"Valid"});
				if(v == null || v.compareTo("true") == 0) {
					// check OK
					if(need_comma) {
						out.write(MID_COMMA.getBytes());
					} else {
						need_comma = true;
					}
					// Return to OperationDesc before reading the InstBehavior values.
					ipeas.setPosition(psib);
					out.write(MID_DQUAT.getBytes());
					out.write(t.getBytes());
					out.write(MID_DQUAT.getBytes());
					out.write(MID_LBR.getBytes());
						out.write(MID_OP_USERMODE.getBytes());
						out.write(MID_LBR.getBytes());
							// if the usermode property doesn't exist, then insert user mode
							v = ipeas.getString(new String[]{"InstBehavior",ops[i],"usermode"});
							if(v == null) { v = "user_mode"; }
							out.write(MID_DQUAT.getBytes());
							out.write(v.getBytes());
							out.write(MID_DQUAT.getBytes());
						out.write(MID_RBR.getBytes());
						out.write(MID_COMMA.getBytes());
						out.write(MID_OP_BHVR.getBytes());
						out.write(MID_LBR.getBytes());
							// Free text is passed through PeasDB.checkMIDform before it is quoted,
							// as are the assertion and comment below.
							t = PeasDB.checkMIDform(ipeas.getString(new String[]{"InstBehavior",ops[i],"description"}));
							out.write(MID_DQUAT.getBytes());
							out.write(t.getBytes());
							out.write(MID_DQUAT.getBytes());
						out.write(MID_RBR.getBytes());
						out.write(MID_COMMA.getBytes());
						out.write(MID_OP_ASST.getBytes());
						out.write(MID_LBR.getBytes());
							// a missing assertion is written as ""
							v = ipeas.getString(new String[]{"InstBehavior",ops[i],"assertion"});
							if(v == null) { v = ""; }
							t = PeasDB.checkMIDform(v);
							out.write(MID_DQUAT.getBytes());
							out.write(t.getBytes());
							out.write(MID_DQUAT.getBytes());
						out.write(MID_RBR.getBytes());
						out.write(MID_COMMA.getBytes());
						out.write(MID_OP_COMM.getBytes());
						out.write(MID_LBR.getBytes());
							v = ipeas.getString(new String[]{"InstBehavior",ops[i],"comment"});
							if(v == null) { v = ""; }
							t = PeasDB.checkMIDform(v);
							out.write(MID_DQUAT.getBytes());
							out.write(t.getBytes());
							out.write(MID_DQUAT.getBytes());
						out.write(MID_RBR.getBytes());
						out.write(MID_COMMA.getBytes());
						out.write(MID_OP_FLAG.getBytes());
						out.write(MID_LBR.getBytes());
							t = MID_OP_FLAG_VAL;
							out.write(MID_DQUAT.getBytes());
							out.write(t.getBytes());
							out.write(MID_DQUAT.getBytes());
						out.write(MID_RBR.getBytes());
						out.write(MID_COMMA.getBytes());
						out.write(MID_OP_CYCLE.getBytes());
						out.write(MID_LBR.getBytes());
							// The cycle value is written as stored, without parsing and without a
							// default.
							v = ipeas.getString(new String[]{"InstBehavior",ops[i],"cycle"});
							out.write(MID_DQUAT.getBytes());
							out.write(v.getBytes());
							out.write(MID_DQUAT.getBytes());
						out.write(MID_RBR.getBytes());
					out.write(MID_RBR.getBytes());
					out.write(MID_RET.getBytes());
					j++;
				}
			}
		 }
		out.write(MID_RBR.getBytes());//VILW
	}
	/**
	 * Moves to ResourceDecl and writes the Resource section from its Instance entries.
	 */
	protected static void saveRes(BufferedOutputStream out,PeasDB ipeas) {
		ipeas.setTopPosition();
		ipeas.setPosition("ResourceDecl");

		try {
			out.write(MID_RES.getBytes());
			out.write(MID_LBR.getBytes());
		} catch (Exception e) {
			System.out.println(e);
			}
		try {
			saveResSect(out,ipeas);	
		} catch (Exception e) {
			System.out.println(e);
			}
	}
	/**
	 * Writes one block per Instance, labelled by its key. An instance is skipped only when its
	 * valid value is present and not "true", so a missing flag counts as valid. Fixed class
	 * properties come first, then the parameter block holding abstraction_level and each class
	 * parameter as name{"value"}.
	 */
	private static void saveResSect(BufferedOutputStream out,PeasDB ipeas) throws IOException {
//	"instance"{
//		class{"value"},
//		classpath{"value"},
//		use{"value"},
//		parameter{
//			abstraction_level{for_simulation{"value"},for_synthesis{"value"}},
//			name{"value"}
//		}
//	}
		String [] se,oa; // for output data
		String t;
		boolean need_comma = false;
		se = ipeas.getStringArray("Instance");
		for(int i=0;i < se.length && se[i] != null && se[i].length() != 0;i++) {
			String v = ipeas.getString(new String[]{"Instance",se[i],"valid"});
			if(v != null && v.compareTo("true") != 0) { //	check invalid data
				continue;
			} else	{
				if(need_comma) {
					out.write(MID_COMMA.getBytes());
				} else {
					need_comma = true;
				}
			}	// check OK
			String vname = se[i];
			out.write(MID_DQUAT.getBytes());
			out.write(vname.getBytes());
			out.write(MID_DQUAT.getBytes());
			out.write(MID_LBR.getBytes());
			out.write(MID_RES_CLASS.getBytes());
			out.write(MID_LBR.getBytes());
				t = ipeas.getString(new String[]{"Instance",se[i],"class","name"});
				out.write(MID_DQUAT.getBytes());
				out.write(t.getBytes());
				out.write(MID_DQUAT.getBytes());
			out.write(MID_RBR.getBytes());
			out.write(MID_COMMA.getBytes());
			out.write(MID_RES_CLASSPATH.getBytes());
			out.write(MID_LBR.getBytes());
				t = ipeas.getString(new String[]{"Instance",se[i],"class","modelpath"});
				out.write(MID_DQUAT.getBytes());
				out.write(t.getBytes());
				out.write(MID_DQUAT.getBytes());
			out.write(MID_RBR.getBytes());
			out.write(MID_COMMA.getBytes());
			out.write(MID_RES_USE.getBytes());
			out.write(MID_LBR.getBytes());
				t = ipeas.getString(new String[]{"Instance",se[i],"class","use"});
				out.write(MID_DQUAT.getBytes());
				out.write(t.getBytes());
				out.write(MID_DQUAT.getBytes());
			out.write(MID_RBR.getBytes());
			out.write(MID_COMMA.getBytes());
			out.write(MID_RET.getBytes());
			out.write(MID_RES_PARAM.getBytes());
			out.write(MID_LBR.getBytes());
			out.write(MID_RET.getBytes());
			out.write(MID_RES_ABSLEVEL.getBytes());
			out.write(MID_LBR.getBytes());
				out.write(MID_RES_FORSIM.getBytes());
				out.write(MID_LBR.getBytes());
					t = ipeas.getString(new String[]{"Instance",se[i],"Simulation"});
					out.write(MID_DQUAT.getBytes());
					out.write(t.getBytes());
					out.write(MID_DQUAT.getBytes());
				out.write(MID_RBR.getBytes());
				out.write(MID_COMMA.getBytes());
				out.write(MID_RES_FORSYNTH.getBytes());
				out.write(MID_LBR.getBytes());
					t = ipeas.getString(new String[]{"Instance",se[i],"Synthesis"});
					out.write(MID_DQUAT.getBytes());
					out.write(t.getBytes());
					out.write(MID_DQUAT.getBytes());
				out.write(MID_RBR.getBytes());
			// Closes abstraction_level; parameter stays open so class parameters can follow.
			out.write(MID_RBR.getBytes());
				oa = ipeas.getStringArray(new String[]{"Instance",se[i],"class","parameter"});
				// abstraction_level is always written first, so each parameter is preceded by
				// ",\n". Example: parameters width=32 and depth=8 add ,\nwidth{"32"},\ndepth{"8"}.
				for(int j=0;j < oa.length && oa[j] != null && oa[j].length() != 0;j++) {
					out.write(MID_COMMA.getBytes());
					out.write(MID_RET.getBytes());
					out.write(oa[j].getBytes());
					out.write(MID_LBR.getBytes());
					t = ipeas.getString(new String[]{"Instance",se[i],"class","parameter",oa[j]});
					out.write(MID_DQUAT.getBytes());
					out.write(t.getBytes());
					out.write(MID_DQUAT.getBytes());
					out.write(MID_RBR.getBytes());
				}
			// The two braces close parameter and then the instance block.
			out.write(MID_RBR.getBytes());
			out.write(MID_RBR.getBytes());
			out.write(MID_RET.getBytes());
		}
	}
	/**
	 * Moves to OperationDesc and writes the Exception section. saveExptSect can stop partway when
	 * macro expansion fails.
	 */
	protected static void saveExpt(BufferedOutputStream out,PeasDB ipeas,MacroTable mtab) {
		ipeas.setTopPosition();
		ipeas.setPosition("OperationDesc");
		try {
			out.write(MID_EXCEPT.getBytes());
			out.write(MID_LBR.getBytes());
		} catch (Exception e) {
			System.out.println(e);
			}
		try {
			saveExptSect(out,ipeas,mtab);
		} catch (Exception e) {
			System.out.println(e);
			}
	}
	/**
	 * Writes each ExceptionBehavior entry whose valid is "true" as a block of Mask, Condition,
	 * Type, Cycles, Behavior, Assert, Comment and MOD sub-blocks. Missing mask and condition
	 * values are logged to standard output and written as empty strings. For the MOD block the
	 * cursor moves to the top-level MOD subtree, where the exception's stage text is expanded
	 * through mtab, and then returns.
	 */
	private static void saveExptSect(BufferedOutputStream out,PeasDB ipeas,MacroTable mtab) throws IOException {
	//	name{
	//		Mask{
	//			Maskable{value}
	//			Register_Name{value}
	//			Position{value}
	//			Register_Value{value}
	//		},
	//		Condition{
	//			Internal_Condition{value}
	//			"condition"{
	//				Active_Value{value}
	//			}
	//		},
	//		Type{value}
	//		Cycles{value}
	//		Behavior{value}
	//		Assert{value}
	//		Comment{value}
	//		MOD{
	//		}
	//	},
		boolean need_comma = false;
		int selected, maskable, ec;
		String masked_value, val, cycle, t;
		String [] va,oa,ma;
		va = ipeas.getStringArray("ExceptionBehavior");
		for(int i=0;i < va.length&&va[i] != null&&va[i].length() != 0;i++) {
			String valid = ipeas.getString(new String[]{"ExceptionBehavior",va[i],"valid"});
			// Only entries whose valid is exactly "true" are written; the value must be present
			// because compareTo is called on it.
			if(valid.compareTo("true") != 0) continue; // invalid data
			if(need_comma) {
				out.write(MID_COMMA.getBytes());
			} else {
				need_comma = true;
			}
			String exception_name = va[i];
			out.write(MID_DQUAT.getBytes());
			out.write(exception_name.getBytes());
			out.write(MID_DQUAT.getBytes());
			out.write(MID_LBR.getBytes());
			{
				out.write(MID_RET.getBytes());
				out.write(MID_EXCEPT_MASK.getBytes());
				out.write(MID_LBR.getBytes());	{	//	Mask,
					out.write(MID_EXCEPT_MASK_MASKABLE.getBytes());
					out.write(MID_LBR.getBytes());	{ // Maskable
						masked_value = ipeas.getString(new String[]{"ExceptionBehavior",va[i],"mask","maskable"});
						if(masked_value == null) { System.out.println("saveExptSect va[" + i + "]=" + va[i]+" db.OPE_MASK_MASKABLE v=null"); masked_value = ""; }
						// check mask flags
						if(masked_value.equals("YES")) {
							maskable = 1;
						} else {
							maskable = 0;
						}
						out.write(MID_DQUAT.getBytes());
						out.write(masked_value.getBytes());
						out.write(MID_DQUAT.getBytes());
					}out.write(MID_RBR.getBytes()); // Maskable}
					out.write(MID_COMMA.getBytes());
					out.write(MID_EXCEPT_MASK_NAME.getBytes());	
					out.write(MID_LBR.getBytes());	{ // Register_Name
						out.write(MID_DQUAT.getBytes());
						if(maskable == 1) {
							val = ipeas.getString(new String[]{"ExceptionBehavior",va[i],"mask","register_name"});
							if(val == null) { System.out.println("saveExptSect va[" + i + "]=" + va[i]+" db.OPE_MASK_MREGNAME v=null"); val = ""; }
							out.write(val.getBytes());
						}
						out.write(MID_DQUAT.getBytes());
					}out.write(MID_RBR.getBytes()); // name
					out.write(MID_COMMA.getBytes());
					out.write(MID_EXCEPT_MASK_POSITION.getBytes());
					out.write(MID_LBR.getBytes());	{ // Position
						out.write(MID_DQUAT.getBytes());
						if(maskable == 1) {
							val = ipeas.getString(new String[]{"ExceptionBehavior",va[i],"mask","position"});
							if(val == null) { System.out.println("saveExptSect va[" + i + "]=" + va[i]+" db.OPE_MASK_POSITION v=null"); val = ""; }
							out.write(val.getBytes());
						}
						out.write(MID_DQUAT.getBytes());
					}out.write(MID_RBR.getBytes()); // Position
					out.write(MID_COMMA.getBytes());
					out.write(MID_EXCEPT_MASK_VALUE.getBytes());
					out.write(MID_LBR.getBytes());	{ // Register_Value
						out.write(MID_DQUAT.getBytes());
						if(maskable == 1) {
							val = ipeas.getString(new String[]{"ExceptionBehavior",va[i],"mask","register_value"});
							if(val == null) { System.out.println("saveExptSect va[" + i + "]=" + va[i]+" db.OPE_MASK_VALUE v=null"); val = ""; }
							out.write(val.getBytes());
						}
						out.write(MID_DQUAT.getBytes());
					}out.write(MID_RBR.getBytes()); // Register_Value
				}out.write(MID_RBR.getBytes()); //	Mask
				out.write(MID_COMMA.getBytes());
				out.write(MID_RET.getBytes());
			}
			{	//	Condition
				out.write(MID_EXCEPT_COND.getBytes());
				out.write(MID_LBR.getBytes());	{
					out.write(MID_EXCEPT_COND_INT.getBytes());
					out.write(MID_LBR.getBytes());	{
						val = ipeas.getString(new String[]{"ExceptionBehavior",va[i],"condition","condition_type"});
						if(val == null) { System.out.println("saveExptSect va[" + i + "]=" + va[i]+" db.OPE_COND_TYPE v=null"); val = ""; }
						// When the type is Unselected, Internal_Condition is written as "" and the
						// individual conditions are listed after it. Any other type is written as
						// is, and no conditions follow.
						if(val.equals("Unselected")) {
							selected = 0;
						} else {
							selected = 1;
						}
						out.write(MID_DQUAT.getBytes());
						if(selected == 1) { out.write(val.getBytes()); }
						out.write(MID_DQUAT.getBytes());
					}out.write(MID_RBR.getBytes());
					if(selected == 0) {
						oa = ipeas.getStringArray(new String[]{"ExceptionBehavior",va[i],"condition"});
						// The scan starts at index 1, so the first child key of condition is never
						// listed. Each listed condition must have a valid value and adds
						// ,"name"{Active_Value{"value"}}.
						for(int j=1; j < oa.length && oa[j] != null && oa[j].length() !=0; j++) {
							String v = ipeas.getString(new String[]{"ExceptionBehavior",va[i],"condition",oa[j],"valid"});
							if(v.compareTo("true") == 0) {
								val = oa[j];
								out.write(MID_COMMA.getBytes());
								out.write(MID_DQUAT.getBytes());
								out.write(val.getBytes());
								out.write(MID_DQUAT.getBytes());
								out.write(MID_LBR.getBytes()); {
									out.write(MID_EXCEPT_COND_VALUE.getBytes());
									out.write(MID_LBR.getBytes()); {
										val = ipeas.getString(new String[]{"ExceptionBehavior",va[i],"condition",oa[j],"active_value"});
										if(val == null) { System.out.println("saveExptSect va[" + i + "]=" + va[i]+" db.OPE_COND_VALUE v=null"); val = ""; }
										out.write(MID_DQUAT.getBytes());
										out.write(val.getBytes());
										out.write(MID_DQUAT.getBytes());
									}out.write(MID_RBR.getBytes()); 
								}
								out.write(MID_RBR.getBytes()); 
							}
						}
					}
				}out.write(MID_RBR.getBytes()); // 	Condition
				out.write(MID_COMMA.getBytes());
				out.write(MID_RET.getBytes());
			}
			{	//Type
				out.write(MID_EXCEPT_TYPE.getBytes());
				out.write(MID_LBR.getBytes());	{
					val = ipeas.getString(new String[]{"ExceptionBehavior",va[i],"type"});
					out.write(MID_DQUAT.getBytes());
					out.write(val.getBytes());
					out.write(MID_DQUAT.getBytes());
				}out.write(MID_RBR.getBytes());
				out.write(MID_COMMA.getBytes());
				out.write(MID_RET.getBytes());
			}
			{	//Cycles
				out.write(MID_EXCEPT_CYCLE.getBytes());
				out.write(MID_LBR.getBytes());	{
					cycle = ipeas.getString(new String[]{"ExceptionBehavior",va[i],"cycle"});
					// A cycle that isn't a number gives ec 0.
					try{
						ec = Integer.parseInt(cycle);
					} catch(NumberFormatException e2) {
						ec = 0;
					}
					// the cycle count itself is written empty
					out.write(MID_DQUAT.getBytes());
					out.write(MID_DQUAT.getBytes());
				}out.write(MID_RBR.getBytes());
				out.write(MID_COMMA.getBytes());
				out.write(MID_RET.getBytes());
			}
			{	// Behavior
				out.write(MID_EXCEPT_BHVR.getBytes());
				out.write(MID_LBR.getBytes());	{
					// Exception description
					t = ipeas.getString(new String[]{"ExceptionBehavior",va[i],"description"});
					t = PeasDB.checkMIDform(t);
					out.write(MID_DQUAT.getBytes());
					out.write(t.getBytes());
					out.write(MID_DQUAT.getBytes());
				}out.write(MID_RBR.getBytes());	
				out.write(MID_COMMA.getBytes());
				out.write(MID_RET.getBytes());
			}
			{	// Assert
				out.write(MID_EXCEPT_ASST.getBytes());
				out.write(MID_LBR.getBytes());	{
					// Exception assertion
					t = ipeas.getString(new String[]{"ExceptionBehavior",va[i],"assertion"});
					if(t == null) { t = ""; }
					t = PeasDB.checkMIDform(t);
					out.write(MID_DQUAT.getBytes());
					out.write(t.getBytes());
					out.write(MID_DQUAT.getBytes());
				}out.write(MID_RBR.getBytes());	
				out.write(MID_COMMA.getBytes());
				out.write(MID_RET.getBytes());
			}
			{	// Comment
				out.write(MID_EXCEPT_COMM.getBytes());
				out.write(MID_LBR.getBytes());	{
					// Exception comment
					t = ipeas.getString(new String[]{"ExceptionBehavior",va[i],"comment"});
					if(t == null) { t = ""; }
					t = PeasDB.checkMIDform(t);
					out.write(MID_DQUAT.getBytes());
					out.write(t.getBytes());
					out.write(MID_DQUAT.getBytes());
				}out.write(MID_RBR.getBytes());	
				out.write(MID_COMMA.getBytes());
				out.write(MID_RET.getBytes());
			}
			{
				out.write(MID_EXCEPT_MOD.getBytes()); // MOD
				out.write(MID_LBR.getBytes());
				// The stage text lives under the top-level MOD node, outside OperationDesc, so the
				// exception-section position is kept in psib.
				peas3.PeasDB.Item psib = ipeas.getPosition();
				ipeas.setTopPosition();
				ipeas.setPosition("MOD");
				// The child keys of MOD/Exception/<name> are the clock labels, each mapping to
				// that clock's stage text.
				oa = ipeas.getStringArray(new String[] {"Exception",va[i]});
				// An exception with no clock entries gets an empty MOD{} and its own closing brace,
				// and the next exception follows.
				if(oa == null||oa[0] == null||oa[0].length() == 0) {
					out.write(MID_RBR.getBytes());
					out.write(MID_RBR.getBytes());
					out.write(MID_RET.getBytes());
					ipeas.setPosition(psib); // reset position
					continue;
				} 
				if (oa != null && oa[0] != null) {
					// raw keeps oa's indexing, and the loop below pairs ma[j] with the clock
					// oa[j].
					String [] raw = new String[oa.length];
					for(int j = 0;j < oa.length&& oa[j] != null &&oa[j].length() !=0;j++) {
						raw[j] = ipeas.getString(new String[]{"Exception",va[i],oa[j]});
					}
					// variable_extend is applied to the first stage only, and its result replaces
					// ma[0].
					ma = mtab.extend(raw,"Exception",va[i]);
					// extend local variables
					ma[0] = mtab.variable_extend(raw,"Exception",va[i],ma[0]);
					// On a macro error the method returns at once, without closing the MOD block,
					// the exception or the section. save still goes on to the microcode section,
					// and the two flags carry the failure.
					if(mtab.getExtendFlag() == false) { 
						saveFlag = false; // cancel flag
						MacroErrorFlag = true;
						return;
					}
				} else if (ec > 0) {
					oa = new String[ec];
					for(int j = 0;j < ec; j++) {
						oa[j] = "";
					}
					ma = new String[ec];
					for(int j = 0;j < ec; j++) {
						ma[j] = "";
					}
				} else {
					oa = new String[1];
					oa[0] = null;
					ma = new String[1];
					ma[0] = null;
				}
				// The first clock is written under its own key, without the clk(...) wrapper;
				// later clocks use clk(key). Example: keys 0, 1, 2 give
				// 0{"a"},clk(1){"b"},\nclk(2){"c"}\n.
				out.write(oa[0].getBytes());	// write first clock
				out.write(MID_LBR.getBytes());
				out.write(MID_DQUAT.getBytes());
				out.write(PeasDB.checkMIDform(ma[0]).getBytes());
				out.write(MID_DQUAT.getBytes());
				out.write(MID_RBR.getBytes());
				out.write(MID_COMMA.getBytes());
				for(int j = 1;j < oa.length && oa[j] != null &&oa[j].length() !=0;j++) {
					out.write(MID_EXCEPT_CLK.getBytes());	// write clock
					out.write(MID_LRBR.getBytes());
					out.write(oa[j].getBytes());
					out.write(MID_RRBR.getBytes());
					out.write(MID_LBR.getBytes());
					out.write(MID_DQUAT.getBytes());
					out.write(PeasDB.checkMIDform(ma[j]).getBytes());
					out.write(MID_DQUAT.getBytes());
					out.write(MID_RBR.getBytes());
					if(j + 1 != oa.length && oa[j + 1] != null && oa[j + 1].length() != 0) {
						out.write(MID_COMMA.getBytes());
					}
					out.write(MID_RET.getBytes());
				}
				ipeas.setPosition(psib); // reset position
				// Closes MOD and then the exception block.
				out.write(MID_RBR.getBytes());
				out.write(MID_RBR.getBytes());
			}
			out.write(MID_RET.getBytes());
		}
	}
	/**
	 * Moves to MOD and writes the MOT section; saveFooter closes it.
	 */
	protected static void saveMicro(BufferedOutputStream out,PeasDB ipeas,MacroTable mtab) {
		ipeas.setTopPosition();
		ipeas.setPosition("MOD");
		try {
			out.write(MID_MOD.getBytes());
			out.write(MID_LBR.getBytes());
		} catch (Exception e) {
			System.out.println(e);
			}
		try { 
			saveMicroSect(out,ipeas,mtab);	
		} catch (Exception e) {
			System.out.println(e);
			}
	}
	/**
	 * Writes mnemonic{...} with one block per MOD instruction key whose InstructionDecl entry has
	 * a Name and Valid "true", labelled by that Name. Each block holds the instruction's stage
	 * text after macro expansion, with the pipeline's common stages, if any, merged in front. Both
	 * subtrees are reached through Items taken once before the loop.
	 */
	private static void saveMicroSect(BufferedOutputStream out,PeasDB ipeas,MacroTable mtab) throws IOException {
		boolean need_comma = false;
		// The common stages are expanded once, before the loop, and reused for every instruction.
		String [] common = commonMicro(ipeas, mtab);
		out.write(MID_MOD_MNEM.getBytes());
		out.write(MID_LBR.getBytes());
		ipeas.setTopPosition();
		// modPos is where the stage text is stored; instPos is where each instruction's Name and
		// Valid are looked up.
		PeasDB.Item modPos = ipeas.getPosition(new String[] {"MOD","Instruction"});
		PeasDB.Item instPos = ipeas.getPosition(new String[] {"InstructionDecl","Instruction"});
		String [] se = ipeas.getStringArray(modPos);
		for(int i = 0;i < se.length && se[i] != null && se[i].length() != 0;i++) {
			String name = ipeas.getString(instPos, new String[] {se[i],"Name"});
			// Valid is read only when name is non-null, and it must then be present because
			// compareTo is called on it.
			if(name != null && ipeas.getString(instPos, new String[] {se[i],"Valid"}).compareTo("true") == 0) {
				if(need_comma) {
					out.write(MID_COMMA.getBytes());
				} else {
					need_comma = true;
				}
				out.write(MID_DQUAT.getBytes());
				out.write(name.getBytes());
				out.write(MID_DQUAT.getBytes());
				out.write(MID_LBR.getBytes());
				String [] keys = ipeas.getStringArray(modPos, new String[] {se[i]});
				// keys[0] is left out: raw holds the values for keys[1] onward, so raw[j] belongs
				// to keys[j+1].
				String [] raw = new String[keys.length - 1];
				for(int j = 0;j < keys.length - 1 && keys[j + 1] != null && keys[j + 1].length() != 0;j++) {
					raw[j] = ipeas.getString(modPos, new String[] {se[i],keys[j + 1]});
				}
				String [] ext = mtab.extend(raw,"Instruction",se[i]);
				if(!mtab.getExtendFlag()) {
					saveFlag = false; // cancel flag
					MacroErrorFlag = true;
					// On a macro error the loop ends. The final brace below still closes mnemonic,
					// but the current instruction's block stays open.
					break;
				}
				ext[0] = mtab.variable_extend(raw,"Instruction",se[i],ext[0]);
				int size;
				String [] lines;
				if(common != null) {
					// common stages are merged in front of the instruction's own stages
					size = common.length + ext.length - 1;
					lines = new String[size];
					// Example: common = [c0,c1,c2] and ext = [e0,e1] give size 4 and lines =
					// ["c0,e0", c1, c2, e1]. An empty c0 leaves lines[0] as e0 alone.
					if(common[0].length() != 0) {
						lines[0] = new String(common[0] + "," + ext[0]);
					} else {
						lines[0] = ext[0];
					}
					int k = 1;
					for(int c = 1;c < common.length;c++,k++) {
						lines[k] = new String(common[c]);
					}
					for(int c = 1;c < ext.length;c++,k++) {
						lines[k] = new String(ext[c]);
					}
				} else {
					size = ext.length;
					lines = ext;
				}
				// The first stage is written under the stored key keys[1]. Later stages are
				// numbered clk(1) to clk(size-1) by position, not by stored key, unlike the
				// exception MOD block; size 4 gives clk(1), clk(2), clk(3).
				out.write(keys[1].getBytes());	// write first clock
				out.write(MID_LBR.getBytes());
				out.write(MID_DQUAT.getBytes());
				out.write(PeasDB.checkMIDform(lines[0]).getBytes());
				out.write(MID_DQUAT.getBytes());
				out.write(MID_RBR.getBytes());
				out.write(MID_COMMA.getBytes());
				// j indexes lines, which hold the common stages too, so it runs to size; no comma
				// follows the line at index size-1.
				for(int j = 1;j < size;j++) {
					out.write(MID_MOD_CLK.getBytes());	// write clock
					out.write(MID_LRBR.getBytes());
					out.write(Integer.toString(j).getBytes());
					out.write(MID_RRBR.getBytes());
					out.write(MID_LBR.getBytes());
					String line = PeasDB.checkMIDform(lines[j]);
					out.write(MID_DQUAT.getBytes());
					out.write(line.getBytes());
					out.write(MID_DQUAT.getBytes());
					out.write(MID_RBR.getBytes());
					if(j + 1 != size) {
						out.write(MID_COMMA.getBytes());
					}
					out.write(MID_RET.getBytes());
				}
				// Closes this instruction's block.
				out.write(MID_RBR.getBytes());
				out.write(MID_RET.getBytes());
			}
		}
		// Closes mnemonic{; MOT{ is closed by saveFooter.
		out.write(MID_RBR.getBytes());
	}
	// returns the extended common stages, or null if the pipeline has none
	private static String[] commonMicro(PeasDB ipeas,MacroTable mtab) {
		// The stage count is read through a single brace-separated path. A count that isn't a
		// number, or is zero, means there are no common stages. Any other count only enables the
		// merge: the stages returned come from the keys under the first MOD/Common entry, not from
		// the count.
		ipeas.setTopPosition();
		String stages = ipeas.getString("AbsLevelArch{CPUtype{Pipeline{CommonStageNum{select");
		int num;
		try {
			num = Integer.parseInt(stages);
		} catch(NumberFormatException e) {
			return null;
		}
		if(num == 0) {
			return null;
		}
		ipeas.setTopPosition();
		PeasDB.Item cPos = ipeas.getPosition(new String[] {"MOD","Common"});
		String [] names = ipeas.getStringArray(cPos);
		// Only names[0], the first child of MOD/Common, is used. Unlike instructions, every key,
		// including index 0, goes into raw.
		String [] keys = ipeas.getStringArray(cPos, new String[] {names[0]});
		String [] raw = new String[keys.length];
		for(int i = 0;i < keys.length && keys[i] != null && keys[i].length() != 0;i++) {
			raw[i] = ipeas.getString(cPos, new String[] {names[0],keys[i]});
		}
		String [] ext = mtab.extend(raw,"Common",names[0]);
		// As for instructions and exceptions, variable_extend is applied to the first stage before
		// the array is returned.
		ext[0] = mtab.variable_extend(raw,"Common",names[0],ext[0]);
		return ext;
	}

	/**
	 * Builds the macro table from MOD/Macro: one entry per macro record, added with its name, a
	 * list of values and its variable value. The caller's cursor is saved and restored, since the
	 * lookups are relative to MOD/Macro.
	 */
	protected static MacroTable makeMacroTable(PeasDB ipeas) {
		PeasDB.Item iPos = ipeas.getPosition();
		ipeas.setTopPosition();
		ipeas.setPosition(new String[] {"MOD","Macro"});
		String [] mtabrec = ipeas.getStringArray();
		// Sized by the number of record keys. This can exceed the number added, because the loop
		// stops at the first null or empty key.
		MacroTable mtab = new MacroTable(mtabrec.length);
		int mcnt;
		for(int idx=0;idx < mtabrec.length&&mtabrec[idx] != null&&mtabrec[idx].length() != 0;idx++) {
			String[] kary = ipeas.getStringArray(new String[] {mtabrec[idx]});
			// vary uses the same indexes as kary, so a BaseProcessor key leaves a null slot while
			// mcnt counts only the other keys.
			String[] vary = new String[kary.length];
			mcnt = 0;
			 for(int i2=0;i2 < kary.length&& kary[i2] != null&& kary[i2].length() !=0;i2++) {
				if(!kary[i2].equals("BaseProcessor")) {
					vary[i2] = ipeas.getString(new String[] {mtabrec[idx],kary[i2]});
						mcnt++;
					}
			 }
			 // no base inst
			String [] varf = new String[mcnt - 1];
			// varf takes mcnt-1 values starting at vary[1], so the value at index 0 is left out.
			// Example: keys k0, k1, k2 with none named BaseProcessor give mcnt 3 and varf = [v1,
			// v2].
			for(int i2=0;i2 < varf.length;i2++) {
				varf[i2] = new String(vary[i2 + 1]);
			}
			// The record's variable value is read separately and passed alongside varf; its key is
			// not filtered out of vary.
			mtab.add(mtabrec[idx],varf,ipeas.getString(new String[] {mtabrec[idx],"variable"}));
			}
		ipeas.setPosition(iPos);
		return mtab;
	}
}
