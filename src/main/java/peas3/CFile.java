/*
 * Writes the processor description held in a PeasDB to a brace-delimited text file for an external
 * program. save(String, PeasDB) opens the file and writes a generator header. The three-argument
 * save then writes the sections in a fixed order: processor name, nickname, sw_storage,
 * Instruction_type, Instruction, the C definitions and Instruction_behavior. Before most sections
 * it resets the database cursor to the top and moves it to the subtree that section reads, because
 * the private writers resolve their paths from that cursor. The cursor found on entry is restored
 * at the end. Each section runs in its own try block, so an exception there is printed and the
 * following sections are still written.
 */
package peas3;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

public class CFile{
	/**
	 * True from the start of save(String, PeasDB) and set false only when opening the file or
	 * writing the header throws IOException; exceptions inside the sections are only printed and
	 * leave it true.
	 */
	private static boolean saveFlag;
	/**
	 * Reset to false by save(String, PeasDB); being public and static, it can be read or set by
	 * code outside this class between saves.
	 */
	static public boolean MacroErrorFlag;
	public static boolean getSaveFlag(){
		return saveFlag;
	}
	/**
	 * Section keywords of the output text. Each writer emits a keyword, then MID_LBR, the contents
	 * and MID_RBR, and separates sibling entries with MID_COMMA. For example, processor_name with
	 * the project name cpu1 comes out as processor_name{"cpu1"}.
	 */
	final static String MID_NAME="processor_name";
	final static String MID_NICKNAME="processor_nickname";

	final static String MID_SR="sw_storage";
	final static String MID_SR_RF="sw_regfile";
	final static String MID_SR_R="sw_reg";
	final static String MID_SR_IM="sw_i_memory";
	final static String MID_SR_DM="sw_d_memory";
	final static String MID_SR_CLASS="class";
	final static String MID_SR_RES="resource";
	final static String MID_SR_NUM="number";
	final static String MID_SR_WIDTH="width";
	final static String MID_SR_US="usage";
	final static String MID_SR_LOC="location";
	final static String MID_SR_BIN="binary";
	final static String MID_SR_ACCESS="access";
	
	final static String MID_INST="Instruction";
	final static String MID_INST_TYPE="type";
	final static String MID_INST_VOID="void";
	final static String MID_INST_VOID_YES="yes";
	final static String MID_INST_VOID_NO="no";
	final static String MID_INST_OPECODE="opecode";
	final static String MID_INST_BIN="binary";
	final static String MID_INST_W="width";
	final static String MID_INST_OPERAND="operand";
	final static String MID_INST_NAME="name";
	final static String MID_INST_RESERVE="Reserved";

	final static String MID_INSTTYPE_AD="addr_mode";
	final static String MID_INSTTYPE_FORMAT="format";
	final static String MID_INSTTYPE="Instruction_type";
	final static String MID_INSTTYPE_SUBFLD="sub_field_name";
	final static String MID_INSTTYPE_W="width";
	final static String MID_INSTTYPE_TYPE="type";
	final static String MID_INSTTYPE_OPCODE="opecode";
	final static String MID_INSTTYPE_BIN="binary";
	final static String MID_INSTTYPE_OPERAND="operand";
	final static String MID_INSTTYPE_NAME="name";
	final static String MID_INSTTYPE_RESERVE="Reserved";
	final static String MID_INSTTYPE_NOVLIW="NO_VLIW";
    
	final static String MID_CDEF="Cdefinition";
	//C data type
	final static String MID_CDEF_DATA="C_data_type";
	//C struct
	final static String MID_CDEF_STR="C_struct_dec";
	//C macro
	final static String MID_CDEF_MACRO="macro_data_type";
	//C ckf
	final static String MID_CDEF_CKF="C_ckf_prototype";
	final static String MID_CDEF_STR_PTR="pointer";
	final static String MID_CDEF_STR_MEM="member_name";
	final static String MID_CDEF_CKF_RET="return_type";
	final static String MID_CDEF_CKF_PARAM="parameter";
	final static String MID_CDEF_CKF_INST="instruction";
	final static String MID_CDEF_CKF_INPUT="input";
	final static String MID_CDEF_CKF_OUTPUT="output";
	final static String MID_CDEF_CKF_TYPE="type";
	final static String MID_CDEF_CKF_WIDTH="width";

	final static String MID_OP="Instruction_behavior";
	final static String MID_OP_OPERAND="operand";
	final static String MID_OP_USAGE="usage";
	final static String MID_OP_REGISTER="register_class";
	final static String MID_OP_DATATYPE="data_type";
	final static String MID_OP_BHVR="behavior";

	/**
	 * Punctuation shared by every writer. MID_RET is a single line feed; like every string here it
	 * is turned into bytes with String.getBytes in the platform default charset.
	 */
	final static String MID_LBR="{";
	final static String MID_RBR="}";
	final static String MID_LRBR="(";
	final static String MID_RRBR=")";
	final static String MID_COMMA=",";
	final static String MID_DQUAT="\"";
	final static String MID_RET="\n";

	static public void save(String name, PeasDB db){
		saveFlag=true;
		MacroErrorFlag=false;

		BufferedOutputStream fout=null;

		try{
			fout=new BufferedOutputStream(new FileOutputStream(name));
			// fout is assigned before this write. If only the header write fails, the dialog is
			// shown and saveFlag becomes false, but fout is not null, so the sections below are
			// still written.
			fout.write((CopyrightUtils.getGeneratorString("//","")).getBytes());
		}catch(IOException e){
			saveFlag=false;
			JOptionPane.showMessageDialog
			(null,("Can't output "+name+" for External Program."));
		}
		// fout is null here only when the FileOutputStream constructor threw, and then nothing
		// more is written.
		if(fout!=null){
			save(name,fout,db);
		}
	}

	/**
	 * Writes every section to fout in a fixed order, then flushes and closes it. The database
	 * cursor is moved for each section and put back afterwards, so the caller's position in db is
	 * unchanged when this returns.
	 */
	static public void save(String fname,BufferedOutputStream fout, PeasDB db){
	
		//database position for recovering
		PeasDB.Item PosPreserve;
		// Kept so the cursor can be restored as the last step, after the stream is closed.
		PosPreserve=db.getPosition();
	
		//processor name
		try{
			fout.write(MID_NAME.getBytes());
		}catch(Exception ee){System.out.println(ee);}
		//{ "<name>" }
		try{
			saveNameSect(fout, db);
		}catch(Exception ee){System.out.println(ee);}
	
	
		//processor nickname
		try{
			fout.write(MID_NICKNAME.getBytes());
		}catch(Exception ee){System.out.println(ee);}
		//{ <name> }
		try{
			saveNicknameSect(fout, db);
		}catch(Exception ee){System.out.println(ee);}

		//storage specification
		db.setTopPosition();	
		// saveSRSect reads RegisterFile, Register and Memory relative to this position.
		db.setPosition("StorageSpec");
     
		try{		
		fout.write(MID_SR.getBytes());
		fout.write(MID_LBR.getBytes());
		fout.write(MID_RET.getBytes());
		}catch(Exception e1){System.out.println(e1);}
		//register file and register,i-memory,d-memory
		try{
			saveSRSect(fout, db);
		}catch(Exception ee){System.out.println(ee);}

		try{
			fout.write(MID_RBR.getBytes());
			fout.write(MID_RET.getBytes());
			fout.write(MID_RET.getBytes());
		}catch(Exception e2){System.out.println(e2);}


		//instruction type declaration
		db.setTopPosition();
		// Instruction_type and Instruction both start from InstructionDecl, which holds both the
		// InstructionType and the Instruction subtrees.
		db.setPosition("InstructionDecl");
		try{
			fout.write(MID_INSTTYPE.getBytes());
			fout.write(MID_LBR.getBytes());
			fout.write(MID_RET.getBytes());
		}catch(Exception e3){System.out.println(e3);}
		//instruction type
		try{
			saveInstTypeSect(fout, db);
		}catch(Exception ee){System.out.println(ee);}

		try{
			fout.write(MID_RBR.getBytes());
			fout.write(MID_RET.getBytes());
			fout.write(MID_RET.getBytes());
			fout.flush();
		}catch(Exception e3){System.out.println(e3);}
		


		//instruction declaration
		db.setTopPosition();
		db.setPosition("InstructionDecl");
		try{
			fout.write(MID_INST.getBytes());
			fout.write(MID_LBR.getBytes());
			fout.write(MID_RET.getBytes());
		}catch(Exception e4){System.out.println(e4);}
		//instruction
		try{
			saveInstSect(fout, db);
		}catch(Exception ee){System.out.println(ee);}

		try{
			// saveInstSect ends with the brace that closes its NO_VLIW block, so a line break is
			// written before the brace that closes Instruction{.
			fout.write(MID_RET.getBytes());
			fout.write(MID_RBR.getBytes());
			fout.write(MID_RET.getBytes());
			fout.write(MID_RET.getBytes());
			fout.flush();
		}catch(Exception e5){System.out.println(e5);}

		db.setTopPosition();
		// saveCdefSect writes its four blocks (C_data_type, C_struct_dec, macro_data_type,
		// C_ckf_prototype) directly, with no enclosing keyword around them.
		db.setPosition("CdefinitionDecl");
		//C definition
		try{
			saveCdefSect(fout, db);
		}catch(Exception ee){System.out.println(ee);}

		try{
			fout.write(MID_RET.getBytes());
			fout.write(MID_RET.getBytes());
			fout.flush();
		}catch(Exception e8){System.out.println(e8);}

		db.setTopPosition();
		db.setPosition("OperationDesc");
		//instruction behavior
		try{
			fout.write(MID_OP.getBytes());
			// Unlike the other openers, no line break follows this brace, because saveBhvrSect
			// starts each entry with its own line break.
			fout.write(MID_LBR.getBytes());
		}catch(Exception e6){System.out.println(e6);}
 
		//instruction behavior
		try{
			saveBhvrSect(fout, db);
		}catch(Exception ee){System.out.println(ee);}

		try{
			fout.write(MID_RET.getBytes());
			fout.write(MID_RBR.getBytes());
			fout.write(MID_RET.getBytes());

			fout.flush();
			// The stream is closed here, so it cannot be reused after save returns, even when the
			// caller passed in its own stream.
			fout.close();
		}catch(Exception e7){System.out.println(e7);}

		//recover database position
		db.setPosition(PosPreserve);
	}



	/**
	 * Writes the project name from AbsLevelArch{Projectname{select in quotes, for example
	 * {"cpu1"}, followed by a blank line. It sets its own position from the top, so the cursor
	 * left by earlier code does not matter.
	 */
	private static void saveNameSect(BufferedOutputStream fout, PeasDB db)throws IOException{
		//Projectname
				db.setTopPosition();
				db.setPosition("AbsLevelArch{Projectname{select");
				String name=db.getString();
				fout.write(MID_LBR.getBytes());
				fout.write(MID_DQUAT.getBytes());
				fout.write(name.getBytes());
				fout.write(MID_DQUAT.getBytes());
				fout.write(MID_RBR.getBytes());
				fout.write(MID_RET.getBytes());
				fout.write(MID_RET.getBytes());
	}

	/**
	 * Writes the component name from EntityDecl{ComponentName in the same way as saveNameSect, but
	 * without quotes, for example {core}.
	 */
	private static void saveNicknameSect(BufferedOutputStream fout, PeasDB db)throws IOException{
		//component name
				db.setTopPosition();
				db.setPosition("EntityDecl{ComponentName");
				String name=db.getString();
				fout.write(MID_LBR.getBytes());
				fout.write(name.getBytes());
				fout.write(MID_RBR.getBytes());
				fout.write(MID_RET.getBytes());
				fout.write(MID_RET.getBytes());
	}



	//--- save register/regfile/i-memory/d-memory ---
	private static void saveSRSect(BufferedOutputStream fout, PeasDB db)throws IOException{

		//--- sw_regfile ---
		String[] sw_regfile,sw_reg,sw_imem,sw_dmem;
		// Writes four blocks in order: sw_regfile, sw_reg, sw_i_memory and sw_d_memory. Each is
		// opened with its keyword, a brace and a line break, and each is closed with a brace and a
		// line break even when it is empty.
		String tmps="";
		fout.write(MID_SR_RF.getBytes());
		fout.write(MID_LBR.getBytes());
		fout.write(MID_RET.getBytes());
   
		// Entry keys of the register files under RegisterFile{After; each key is then used to read
		// that entry's attributes.
		sw_regfile=db.getStringArray(new String[]{"RegisterFile","After"});
		if(sw_regfile.length>0){
			// Only the first key is checked. An empty first key means there are no entries and
			// leaves the block empty; the keys after it are written without any further check.
			if(sw_regfile[0]!=null&&sw_regfile[0].length()>0){
				for(int i=0;i<sw_regfile.length;i++){
				
				  //name
				  tmps=db.getString(new String[]{"RegisterFile","After",sw_regfile[i],"Name"});
				  // Each register file is written as
				  // Name{class{..}resource{..}number{..}width{..}usage{..}, then a line break,
				  // then location{..}binary{..}}.
				  fout.write(tmps.getBytes());
				  fout.write(MID_LBR.getBytes());
		 
				  //class
				  tmps=db.getString(new String[]{"RegisterFile","After",sw_regfile[i],"Class"});
				  fout.write(MID_SR_CLASS.getBytes());
				  fout.write(MID_LBR.getBytes());
				  fout.write(tmps.getBytes());
				  fout.write(MID_RBR.getBytes());
		 
				  //resource
				  tmps=db.getString(new String[]{"RegisterFile","After",sw_regfile[i],"Resource"});
				  fout.write(MID_SR_RES.getBytes());
				  fout.write(MID_LBR.getBytes());
				  fout.write(tmps.getBytes());
				  fout.write(MID_RBR.getBytes());
		
				  //number
				  tmps=db.getString(new String[]{"RegisterFile","After",sw_regfile[i],"Num"});
				  fout.write(MID_SR_NUM.getBytes());
				  fout.write(MID_LBR.getBytes());
				  fout.write(tmps.getBytes());
				  fout.write(MID_RBR.getBytes());
		
		
				  //width
				  tmps=db.getString(new String[]{"RegisterFile","After",sw_regfile[i],"Width"});
				  fout.write(MID_SR_WIDTH.getBytes());
				  fout.write(MID_LBR.getBytes());
				  fout.write(tmps.getBytes());
				  fout.write(MID_RBR.getBytes());
		
				  //usage
				  tmps=db.getString(new String[]{"RegisterFile","After",sw_regfile[i],"Usage"});
				  // Known usage values are rewritten with underscores, matched case-insensitively,
				  // so Carry-Flag becomes carry_flag. Any other value, including an empty one, is
				  // written unchanged. The same table is used again for registers and for behavior
				  // operands.
				  if(tmps.equalsIgnoreCase("zero-reg")){
				  	tmps="zero_reg";
				  }else if(tmps.equalsIgnoreCase("carry-flag")){
				  	tmps="carry_flag";
				  }else if(tmps.equalsIgnoreCase("overflow-flag")){
				  	tmps="overflow_flag";
				  }else if(tmps.equalsIgnoreCase("zero-flag")){
				  	tmps="zero_flag";
				  }else if(tmps.equalsIgnoreCase("negative-flag")){
				  	tmps="negative_flag";
				  }else if(tmps.equalsIgnoreCase("i-memory")){
				  	tmps="i_memory";
				  }else if(tmps.equalsIgnoreCase("d-memory")){
				  	tmps="d_memory";
				  }
				  fout.write(MID_SR_US.getBytes());
				  fout.write(MID_LBR.getBytes());
				  fout.write(tmps.getBytes());
				  fout.write(MID_RBR.getBytes());
				  fout.write(MID_RET.getBytes());
		
				  //location
				  tmps=db.getString(new String[]{"RegisterFile","After",sw_regfile[i],"Location"});
				  fout.write(MID_SR_LOC.getBytes());
				  fout.write(MID_LBR.getBytes());
				  fout.write(tmps.getBytes());
				  fout.write(MID_RBR.getBytes());
		
				  //binary
				  tmps=db.getString(new String[]{"RegisterFile","After",sw_regfile[i],"Binary"});
				  fout.write(MID_SR_BIN.getBytes());
				  fout.write(MID_LBR.getBytes());
				  fout.write(tmps.getBytes());
				  fout.write(MID_RBR.getBytes());
		
				  fout.write(MID_RBR.getBytes());
				  //if not last element of regfile,append "," and a line break
				  if(i!=sw_regfile.length-1){
					  fout.write(MID_COMMA.getBytes());
					  fout.write(MID_RET.getBytes());	  	
				  }
				}
		  }
		}
	
		fout.write(MID_RET.getBytes());
		fout.write(MID_RBR.getBytes());
		fout.write(MID_RET.getBytes());


		//--- sw_reg ---
		fout.write(MID_SR_R.getBytes());
		fout.write(MID_LBR.getBytes());
		fout.write(MID_RET.getBytes());

		// Register entries have no class, number or binary attributes. Unlike register files they
		// are not separated by commas: each entry simply ends with } and a line break.
		sw_reg=db.getStringArray("Register");
		if(sw_reg.length>0){
			if(sw_reg[0]!=null&&sw_reg[0].length()>0){
		for(int i=0;i<sw_reg.length;i++){
				 
		  //name
		  tmps=db.getString(new String[]{"Register",sw_reg[i],"Name"});
		  fout.write(tmps.getBytes());
		  fout.write(MID_LBR.getBytes());
		 
		  //resource
		  tmps=db.getString(new String[]{"Register",sw_reg[i],"Resource"});
		  fout.write(MID_SR_RES.getBytes());
		  fout.write(MID_LBR.getBytes());
		  fout.write(tmps.getBytes());
		  fout.write(MID_RBR.getBytes());
	
		  //width
		  tmps=db.getString(new String[]{"Register",sw_reg[i],"Width"});
		  fout.write(MID_SR_WIDTH.getBytes());
		  fout.write(MID_LBR.getBytes());
		  fout.write(tmps.getBytes());
		  fout.write(MID_RBR.getBytes());
	
		  //usage
		  tmps=db.getString(new String[]{"Register",sw_reg[i],"Usage"});
		  if(tmps.equalsIgnoreCase("zero-reg")){
		  	tmps="zero_reg";
		  }else if(tmps.equalsIgnoreCase("carry-flag")){
		  	tmps="carry_flag";
		  }else if(tmps.equalsIgnoreCase("overflow-flag")){
		  	tmps="overflow_flag";
		  }else if(tmps.equalsIgnoreCase("zero-flag")){
		  	tmps="zero_flag";
		  }else if(tmps.equalsIgnoreCase("negative-flag")){
		  	tmps="negative_flag";
		  }else if(tmps.equalsIgnoreCase("i-memory")){
		  	tmps="i_memory";
		  }else if(tmps.equalsIgnoreCase("d-memory")){
		  	tmps="d_memory";
		  }
		  fout.write(MID_SR_US.getBytes());
		  fout.write(MID_LBR.getBytes());
		  fout.write(tmps.getBytes());
		  fout.write(MID_RBR.getBytes());
	
		  //location
		  tmps=db.getString(new String[]{"Register",sw_reg[i],"Location"});
		  fout.write(MID_SR_LOC.getBytes());
		  fout.write(MID_LBR.getBytes());
		  fout.write(tmps.getBytes());
		  fout.write(MID_RBR.getBytes());
	
		  fout.write(MID_RBR.getBytes());
		  fout.write(MID_RET.getBytes());
 		}
		}
		}
		fout.write(MID_RBR.getBytes());
		fout.write(MID_RET.getBytes());


		//--- sw_i_memory ---
		fout.write(MID_SR_IM.getBytes());
		fout.write(MID_LBR.getBytes());
		fout.write(MID_RET.getBytes());

		// The Memory list is read here and again for sw_d_memory. Each pass writes only the
		// entries whose Usage matches its own kind, so a memory with any other usage appears in
		// neither block.
		sw_imem=db.getStringArray("Memory");
		if(sw_imem.length>0){
			if(sw_imem[0]!=null&&sw_imem[0].length()>0){
		for(int i=0;i<sw_imem.length;i++){
				
		  //when "i-memory"
		  tmps=db.getString(new String[]{"Memory",sw_imem[i],"Usage"});
		  // The match ignores case, so a Usage of I-Memory also qualifies.
		  if(tmps.equalsIgnoreCase("i-memory")){
		  	
			  //name
			  tmps=db.getString(new String[]{"Memory",sw_imem[i],"Name"});
			  fout.write(tmps.getBytes());
			  fout.write(MID_LBR.getBytes());
		
			  //resource
			  tmps=db.getString(new String[]{"Memory",sw_imem[i],"Resource"});
			  fout.write(MID_SR_RES.getBytes());
			  fout.write(MID_LBR.getBytes());
			  fout.write(tmps.getBytes());
			  fout.write(MID_RBR.getBytes());
	  
			  //width
			  tmps=db.getString(new String[]{"Memory",sw_imem[i],"Width"});
			  fout.write(MID_SR_WIDTH.getBytes());
			  fout.write(MID_LBR.getBytes());
			  fout.write(tmps.getBytes());
			  fout.write(MID_RBR.getBytes());
	  
				//access
			  tmps=db.getString(new String[]{"Memory",sw_imem[i],"Access"});
			  fout.write(MID_SR_ACCESS.getBytes());
			  fout.write(MID_LBR.getBytes());
			  fout.write(tmps.getBytes());
			  fout.write(MID_RBR.getBytes());
	
			  fout.write(MID_RBR.getBytes());
			  fout.write(MID_RET.getBytes());
			}
		}
		}
		}
		fout.write(MID_RBR.getBytes());
		fout.write(MID_RET.getBytes());


		//--- sw_d_memory ---
		fout.write(MID_SR_DM.getBytes());
		fout.write(MID_LBR.getBytes());
		fout.write(MID_RET.getBytes());

		sw_dmem=db.getStringArray("Memory");
		if(sw_dmem.length>0){
			if(sw_dmem[0]!=null&&sw_dmem[0].length()>0){
		for(int i=0;i<sw_dmem.length;i++){

		  //when "d-memory"
		  tmps=db.getString(new String[]{"Memory",sw_dmem[i],"Usage"});
		  // Matched case-insensitively, as for i-memory; entries already written as i-memory fail
		  // this test and are skipped here.
		  if(tmps.equalsIgnoreCase("d-memory")){
  
			  //name
			  tmps=db.getString(new String[]{"Memory",sw_dmem[i],"Name"});
			  fout.write(tmps.getBytes());
			  fout.write(MID_LBR.getBytes());
		
			  //resource
			  tmps=db.getString(new String[]{"Memory",sw_dmem[i],"Resource"});
			  fout.write(MID_SR_RES.getBytes());
			  fout.write(MID_LBR.getBytes());
			  fout.write(tmps.getBytes());
			  fout.write(MID_RBR.getBytes());
  
			  //width
			  tmps=db.getString(new String[]{"Memory",sw_dmem[i],"Width"});
			  fout.write(MID_SR_WIDTH.getBytes());
			  fout.write(MID_LBR.getBytes());
			  fout.write(tmps.getBytes());
			  fout.write(MID_RBR.getBytes());
  
			  //access
			  tmps=db.getString(new String[]{"Memory",sw_dmem[i],"Access"});
			  fout.write(MID_SR_ACCESS.getBytes());
			  fout.write(MID_LBR.getBytes());
			  fout.write(tmps.getBytes());
			  fout.write(MID_RBR.getBytes());
		
			  fout.write(MID_RBR.getBytes());
			  fout.write(MID_RET.getBytes());
			}
		}
		}
		}
		fout.write(MID_RBR.getBytes());
		fout.write(MID_RET.getBytes());


	}



	//---- save instruction type informations -----
	private static void saveInstTypeSect(BufferedOutputStream fout, PeasDB db)throws IOException{
		//sub_field_name
		int a=0;
      
		// Writes sub_field_name{ NO_VLIW{ width{..}, type{ ... } } }, where type holds every valid
		// instruction type with its fields. When there are no instruction types, only the two
		// outer blocks are written.
		fout.write(MID_INSTTYPE_SUBFLD.getBytes());
		fout.write(MID_LBR.getBytes());
		fout.write(MID_RET.getBytes());

		fout.write(MID_INSTTYPE_NOVLIW.getBytes());
		fout.write(MID_LBR.getBytes());
		fout.write(MID_RET.getBytes());

		{
			// Type keys under InstructionType; an empty first key is treated as meaning there are
			// no types.
			String tmp_number[]=db.getStringArray("InstructionType");
			if(tmp_number.length > 0){
				if(tmp_number[0]!=null&&tmp_number[0].length() > 0){

					//overall width: MSB of the first field, LSB of the last field
					String cmp[]=db.getStringArray(new String[]{"InstructionType",tmp_number[0],"Entity"});
					fout.write(MID_INSTTYPE_W.getBytes());
					fout.write(MID_LBR.getBytes());

					//MSB
					String tmps=db.getString(new String[]{"InstructionType",tmp_number[0],"Entity",cmp[0],"MSB"});
					fout.write(MID_DQUAT.getBytes());
					fout.write(tmps.getBytes());
					fout.write(MID_DQUAT.getBytes());
					fout.write(MID_COMMA.getBytes());
					//LSB
					tmps=db.getString(new String[]{"InstructionType",tmp_number[0],"Entity",cmp[cmp.length-1],"LSB"});
					fout.write(MID_DQUAT.getBytes());
					fout.write(tmps.getBytes());
					fout.write(MID_DQUAT.getBytes());

					fout.write(MID_RBR.getBytes());
					fout.write(MID_COMMA.getBytes());
					fout.write(MID_RET.getBytes());

					fout.write(MID_INSTTYPE_TYPE.getBytes());
					fout.write(MID_LBR.getBytes());

					for(int cnt=0;cnt<tmp_number.length;cnt++){
						// The loop stops at the first empty key. A type whose Valid is not exactly
						// the lower-case string true is skipped but does not end the list.
						if(tmp_number[cnt]==null || tmp_number[cnt].length() == 0)
							break;
						String tmpv=db.getString(new String[]{"InstructionType",tmp_number[cnt],"Valid"});
						if(tmpv.compareTo("true")!=0)
							continue;
						// a becomes 1 after the first type is written, so every later type is
						// preceded by a comma.
						if(a==1){
							fout.write(MID_COMMA.getBytes());
						}else{
							a=1;
						}
					
						fout.write(MID_RET.getBytes());

						//Name
						String t= db.getString(new String[]{"InstructionType",tmp_number[cnt],"Name"});
						fout.write(MID_DQUAT.getBytes());
						fout.write(t.getBytes());
						fout.write(MID_DQUAT.getBytes());

						fout.write(MID_LBR.getBytes());
						fout.write(MID_RET.getBytes());

						// cmp is reused to hold the current type's fields. Each field is written
						// as FieldType{attr, width{"MSB","LSB"}, then a line break, then
						// addr_mode{mode,operand,element,class}}.
						cmp=db.getStringArray(new String[]{"InstructionType",tmp_number[cnt],"Entity"});
						for(int c=0;c<cmp.length;c++){
							fout.write(db.getString(new String[]{"InstructionType",tmp_number[cnt],"Entity",cmp[c],"FieldType"}).getBytes());
							fout.write(MID_LBR.getBytes());
							String tmp_attr= db.getString(new String[]{"InstructionType",tmp_number[cnt],"Entity",cmp[c],"FieldAttr"});
							// A dont_care field has no value. Any other attribute wraps the
							// field's quoted Value, for example binary{"000000"}.
							if(tmp_attr.compareTo("dont_care")==0){
								fout.write(tmp_attr.getBytes());
							}else{
								fout.write(tmp_attr.getBytes());
								fout.write(MID_LBR.getBytes());
								tmp_attr=db.getString(new String[]{"InstructionType",tmp_number[cnt],"Entity",cmp[c],"Value"});
								fout.write(MID_DQUAT.getBytes());
								fout.write(tmp_attr.getBytes());
								fout.write(MID_DQUAT.getBytes());
								fout.write(MID_RBR.getBytes());
							}
							fout.write(MID_COMMA.getBytes());

							//MSB,LSB
							fout.write(MID_INSTTYPE_W.getBytes());
							fout.write(MID_LBR.getBytes());

							String Msb= db.getString(new String[]{"InstructionType",tmp_number[cnt],"Entity",cmp[c],"MSB"});
							fout.write(MID_DQUAT.getBytes());
							fout.write(Msb.getBytes());
							fout.write(MID_DQUAT.getBytes());
							fout.write(MID_COMMA.getBytes());

							String Lsb= db.getString(new String[]{"InstructionType",tmp_number[cnt],"Entity",cmp[c],"LSB"});
							fout.write(MID_DQUAT.getBytes());
							fout.write(Lsb.getBytes());
							fout.write(MID_DQUAT.getBytes());
							fout.write(MID_RBR.getBytes());
							fout.write(MID_COMMA.getBytes());
							fout.write(MID_RET.getBytes());

							fout.write(MID_INSTTYPE_AD.getBytes());
							fout.write(MID_LBR.getBytes());
							String tmp_addrmode= db.getString(new String[]{"InstructionType",tmp_number[cnt],"Entity",cmp[c],"Addr_mode"});
							if(tmp_addrmode=="")tmp_addrmode="none";
							fout.write(tmp_addrmode.getBytes());
							fout.write(MID_COMMA.getBytes());

							String tmp_operandName= db.getString(new String[]{"InstructionType",tmp_number[cnt],"Entity",cmp[c],"Operand_Name"});
							if(tmp_operandName=="")tmp_operandName="none";
							fout.write(tmp_operandName.getBytes());
							fout.write(MID_COMMA.getBytes());

							String tmp_element= db.getString(new String[]{"InstructionType",tmp_number[cnt],"Entity",cmp[c],"Element"});
							if(tmp_element=="")tmp_element="none";
							fout.write(tmp_element.getBytes());
							fout.write(MID_COMMA.getBytes());

							String tmp_regclass= db.getString(new String[]{"InstructionType",tmp_number[cnt],"Entity",cmp[c],"Reg_class"});
							if(tmp_regclass=="")tmp_regclass="none";
							fout.write(tmp_regclass.getBytes());
							fout.write(MID_RBR.getBytes());

							fout.write(MID_RBR.getBytes());
						
							// A comma follows a field only when another non-empty key comes next;
							// the line break is written either way.
							if( ((c+1)==cmp.length ) || (cmp[c+1]== null) 
									|| (cmp[c+1].length()==0)){
							  		
							}else{
								fout.write(MID_COMMA.getBytes());
							}
							fout.write(MID_RET.getBytes());
						}

						fout.write(MID_RBR.getBytes());
					}
					// Closes the type{ block opened before the loop.
					fout.write(MID_RET.getBytes());
					fout.write(MID_RBR.getBytes());
					fout.write(MID_RET.getBytes());
				}
			}
		}

		// These two braces close NO_VLIW{ and sub_field_name{. They are written even when there
		// are no types.
		fout.write(MID_RBR.getBytes());
		fout.write(MID_RET.getBytes());
			
		fout.write(MID_RBR.getBytes());
		fout.write(MID_RET.getBytes());

	}


	//------- save opecode ---------
	private static void saveInstSect(BufferedOutputStream fout, PeasDB db)throws IOException{
		// First builds a map from instruction id to the void setting of its C_ckf_prototype, read
		// under CdefinitionDecl. Then writes NO_VLIW{ with one entry per valid instruction: its
		// name, type, void flag, fields with values and format.
		int a=0;
		HashMap CKF_map = new HashMap();
    	
		PeasDB.Item PosPreserve;
		PosPreserve=db.getPosition();
		db.setTopPosition();
		db.setPosition("CdefinitionDecl");	    	
      
		String tmpstr;
		String[] compounds;
		String i_num, i_void;
		// Prototype keys. Empty keys are skipped here rather than ending the scan.
		compounds=db.getStringArray(MID_CDEF_CKF);
		for(int i=0;i<compounds.length;i++){
			if(compounds[i] != null && compounds[i].length() != 0){
				//validation
				tmpstr=new String(db.getString(new String[]{MID_CDEF_CKF,compounds[i],"valid"}));
				// Prototypes whose valid is false, in any case, are left out of the map, so their
				// instructions are written with void{"no"}.
				if(tmpstr.equals(null)||tmpstr.equalsIgnoreCase(String.valueOf(false))){
					continue;
				}

				i_num = db.getString(new String[]{MID_CDEF_CKF,compounds[i],"instruction"});

				i_void= db.getString(new String[]{MID_CDEF_CKF,compounds[i],"void"});
				// The map is keyed by instruction id, not by name. If two prototypes name the same
				// instruction, the later one in the list replaces the earlier.
				CKF_map.put(i_num,i_void);
			}  	
		}	

		// Returns to InstructionDecl, the position set by the caller, before reading Instruction
		// and InstructionType.
		db.setPosition(PosPreserve);

		fout.write(MID_INSTTYPE_NOVLIW.getBytes());
		fout.write(MID_LBR.getBytes());
		fout.write(MID_RET.getBytes());

		String[] tmp_number=db.getStringArray("Instruction");
		for( int cnt=0;cnt<tmp_number.length;cnt++){
			if(tmp_number[cnt]==null || tmp_number[cnt].length()==0)
				break;

			// As for types, the list ends at the first empty key, and an instruction whose Valid
			// is not exactly true is skipped; a writes the comma and line break between written
			// entries.
			String tmpv=db.getString(new String[]{"Instruction",tmp_number[cnt],"Valid"});
			if(tmpv.compareTo("true")!=0)
				continue;

			if(a==1){
				fout.write(MID_COMMA.getBytes());
				fout.write(MID_RET.getBytes());
			}else{
				a=1;
			}
			//Name
			String t= db.getString(new String[]{"Instruction",tmp_number[cnt],"Name"});
			fout.write(MID_DQUAT.getBytes());
			fout.write(t.getBytes());
			fout.write(MID_DQUAT.getBytes());
			
			fout.write(MID_LBR.getBytes());
			fout.write(MID_RET.getBytes());
  
			//Type
			String k= db.getString(new String[]{"Instruction",tmp_number[cnt],"Type"});
			fout.write(MID_INST_TYPE.getBytes());
			fout.write(MID_LBR.getBytes());

			// The instruction stores its type as an InstructionType key k. The name written is
			// that type's Name, and k is used again below to find the field layout.
			String k_name = db.getString(new String[]{"InstructionType",k,"Name"});			

			fout.write(MID_DQUAT.getBytes());
			fout.write(k_name.getBytes());
			fout.write(MID_DQUAT.getBytes());
			fout.write(MID_RBR.getBytes());
			fout.write(MID_COMMA.getBytes());
			fout.write(MID_RET.getBytes());

			//void
			String void_flg = String.valueOf(false);
			// An instruction with no prototype in the map keeps the default false and is written
			// as no; only a stored value of true, in any case, writes yes.
			if(CKF_map.get(tmp_number[cnt])!=null){
				void_flg=(String)CKF_map.get(tmp_number[cnt]);
			}

			fout.write(MID_INST_VOID.getBytes());
			fout.write(MID_LBR.getBytes());
			fout.write(MID_DQUAT.getBytes());
        
			if(void_flg.equalsIgnoreCase(String.valueOf(true))){
				fout.write(MID_INST_VOID_YES.getBytes());
			}else{
				fout.write(MID_INST_VOID_NO.getBytes());
			}

			fout.write(MID_DQUAT.getBytes());
			fout.write(MID_RBR.getBytes());
			fout.write(MID_COMMA.getBytes());
			fout.write(MID_RET.getBytes());

			// Field keys come from the instruction's EditField map, but each field's type,
			// attribute and bit range are read from the instruction type's Entity with the same
			// key. Only the value belongs to the instruction itself.
			String[] cmp=db.getStringArray(new String[]{"Instruction",tmp_number[cnt],"EditField"});
			for(int c=0;c<cmp.length;c++){

				String tmps= db.getString(new String[]{"InstructionType",k,"Entity",cmp[c],"FieldType"});
				String type=tmps;
				fout.write(tmps.getBytes());
				fout.write(MID_LBR.getBytes());

				tmps=db.getString(new String[]{"InstructionType",k,"Entity",cmp[c],"FieldAttr"});

				// An OP-code field is always written as binary{"value"}, whatever attribute its
				// type stores, so an opcode never comes out as dont_care.
				if(type.compareTo("OP-code")==0){	if(tmps.compareTo("binary")!=0) tmps="binary";		}
				if(tmps.compareTo("dont_care")==0){
					fout.write(tmps.getBytes());
				}else{
					fout.write(tmps.getBytes());
					fout.write(MID_LBR.getBytes());
					tmps=db.getString(new String[]{"Instruction",tmp_number[cnt],"EditField",cmp[c]});
					fout.write(MID_DQUAT.getBytes());
					fout.write(tmps.getBytes());
					fout.write(MID_DQUAT.getBytes());
					fout.write(MID_RBR.getBytes());
				}


				fout.write(MID_COMMA.getBytes());
				fout.write(MID_INST_W.getBytes());
				fout.write(MID_LBR.getBytes());
				String Msb= db.getString(new String[]{"InstructionType",k,"Entity",cmp[c],"MSB"});
				fout.write(MID_DQUAT.getBytes());
				fout.write(Msb.getBytes());
				fout.write(MID_DQUAT.getBytes());
				fout.write(MID_COMMA.getBytes());

				String Lsb= db.getString(new String[]{"InstructionType",k,"Entity",cmp[c],"LSB"});
				fout.write(MID_DQUAT.getBytes());
				fout.write(Lsb.getBytes());
				fout.write(MID_DQUAT.getBytes());

				fout.write(MID_RBR.getBytes());
				fout.write(MID_RBR.getBytes());
				// Same separator rule as for instruction types: a comma only when another
				// non-empty field key follows.
				if((c+1)==cmp.length || (cmp[c+1]== null) || (cmp[c+1].length()==0))	{
			  		
				}else{
					fout.write(MID_COMMA.getBytes());
				}
				fout.write(MID_RET.getBytes());
			}	//for c



			int d=0;
			int tmp_cnt=0;
			fout.write(MID_INSTTYPE_FORMAT.getBytes());

			String fmt = db.getString(new String[]{"Instruction",tmp_number[cnt],"Format"});
			if(fmt=="")fmt="none";
			fout.write(MID_LBR.getBytes());

			// The format is cut at spaces. Tracing "add r1 r2": the first word is written as
			// "add". The loop then writes " r1 " with both its spaces, followed by ",". After the
			// loop the rest, " r2", is written, giving format{"add" r1 "," r2}.
			fmt=fmt.trim();
			//split the format at spaces: first word quoted, the rest as a quoted comma separated list
			int fmt_cnt=0;
			int loc;
			loc=fmt.indexOf(" ");

			for(;loc != -1;){
			
				if(fmt_cnt==0){
					//first
					if(d!=0  )
					{
						if(loc==d+1){
							d=d+1;
							loc=fmt.indexOf(" ",d+1);
							continue;
						}
					}

					String tmps=fmt.substring(d,loc);
					fout.write(MID_DQUAT.getBytes());
					fout.write(tmps.getBytes());
					fout.write(MID_DQUAT.getBytes());

					d=loc;
					loc=fmt.indexOf(" ",d+1);
					fmt_cnt+=1;

				}else if(fmt_cnt > 0){
					if(d!=0  ){
						// Runs of spaces are skipped by moving d forward one position per extra
						// space, so "add  r1" gives the same output as "add r1", namely "add" r1.
						if(loc==d+1){
							d=d+1;
							loc=fmt.indexOf(" ",d+1);
							continue;
						}
					}
					// The piece includes the space at d before the word and the space at loc after
					// it.
					String tmps=fmt.substring(d,loc+1);
					fout.write(tmps.getBytes());

					d=loc;
					loc=fmt.indexOf(" ",d+1);

					fout.write(MID_DQUAT.getBytes());
					fout.write(MID_COMMA.getBytes());
					fout.write(MID_DQUAT.getBytes());
				}

			}//for

			// With no space in the format, the whole text is written as one quoted word, for
			// example format{"nop"}. Otherwise the tail after the last space is written unquoted,
			// keeping its leading space.
			if(fmt_cnt==0){
				fout.write(MID_DQUAT.getBytes());
				String tmps=fmt.substring(d,fmt.length());
				fout.write(tmps.getBytes());
				fout.write(MID_DQUAT.getBytes());

			}else{
				fout.write(fmt.substring(d,fmt.length()).getBytes());
			}
			fout.write(MID_RBR.getBytes());
			fout.write(MID_RET.getBytes());
			fout.write(MID_RBR.getBytes());

		}	
		// Closes NO_VLIW{; the caller adds the line break and the brace that close Instruction{.
		fout.write(MID_RET.getBytes());
		fout.write(MID_RBR.getBytes());
	}



	//--- save Cdefinition informations ---
	private static void saveCdefSect(BufferedOutputStream fout, PeasDB db)throws IOException{

		// Writes four blocks relative to CdefinitionDecl: C_data_type, an empty C_struct_dec,
		// macro_data_type and C_ckf_prototype.
		String tmpstr;
		int a=0;
		//C_data_type
		fout.write(MID_CDEF_DATA.getBytes());
		fout.write(MID_LBR.getBytes());
		fout.write(MID_RET.getBytes());

		String[] compounds;
		int i;
		compounds=db.getStringArray(MID_CDEF_DATA);
		for(i=0;i<compounds.length;i++){
			// Data types stop at the first empty key. Each is written on its own line as
			// type{"alignment","size"}, with no comma between entries.
			if(compounds[i] == null || compounds[i].length() == 0)
				break;
			String t;
			t=new String(db.getString(new String[]{MID_CDEF_DATA,compounds[i],"type"}));
			fout.write(t.getBytes());
			fout.write(MID_LBR.getBytes());

			//alignment
			tmpstr=new String(db.getString(new String[]{MID_CDEF_DATA,compounds[i],"alignment"}));
			fout.write(MID_DQUAT.getBytes());
			fout.write(tmpstr.getBytes());
			fout.write(MID_DQUAT.getBytes());
			fout.write(MID_COMMA.getBytes());
			//size
			tmpstr=new String(db.getString(new String[]{MID_CDEF_DATA,compounds[i],"size"}));
			fout.write(MID_DQUAT.getBytes());
			fout.write(tmpstr.getBytes());
			fout.write(MID_DQUAT.getBytes());
			fout.write(MID_RBR.getBytes());
			fout.write(MID_RET.getBytes());
	
		}
		fout.write(MID_RBR.getBytes());
		fout.write(MID_RET.getBytes());
		fout.write(MID_RET.getBytes());

		//C_struct_dec
		fout.write(MID_CDEF_STR.getBytes());
		fout.write(MID_LBR.getBytes());
		fout.write(MID_RET.getBytes());
		fout.write(MID_RET.getBytes());
		fout.write(MID_RBR.getBytes());
		fout.write(MID_RET.getBytes());
		fout.write(MID_RET.getBytes());

		//C_macro_data_type
		fout.write(MID_CDEF_MACRO.getBytes());
		fout.write(MID_LBR.getBytes());
		fout.write(MID_RET.getBytes());
		String[] mm,tokens;
		String tmpmacro;
		// Data_macro is a single string that holds all the macro names. If it is null or empty,
		// the macro_data_type block is left empty.
		tmpmacro = db.getString(new String []{"Data_macro"});
		if(tmpmacro != null && tmpmacro.length() != 0){
			tmpmacro.trim();
			{
				//macro names are the part before the first "," of each whitespace separated token
				StringTokenizer st2;
				// Tokens are split at whitespace, and each name is the part of its token before
				// the first comma, so "m1,a m2" gives mm = {m1, m2}. A leading comma is passed
				// over, so ",x" yields x. A token made only of commas makes nextToken throw
				// NoSuchElementException. A Data_macro of only whitespace gives no tokens, so
				// mm[0] below throws. Either exception ends this method.
				st2=new StringTokenizer(tmpmacro);
				int count=st2.countTokens();
				tokens=new String[count];
				mm=new String[count];

				for(int ma=0;ma<count;ma++){
					tokens[ma]=st2.nextToken();
					mm[ma]=new StringTokenizer(tokens[ma],",").nextToken();
				}
			}
			// The sign values cycle through su, s and u within each group of three names, and the
			// type list widens with each group: char, then char,short,short2, then
			// char,short,short2,long,long2. With mm = {m1, m2} the output is
			// m1{sign{su}type{char}}, a comma and line break, then m2{sign{s}type{char}}.
			macros: {
				// At most nine macro names are written, mm[0] to mm[8]. With fewer tokens in
				// Data_macro, the blocks end after the last name, with no comma after it. Tokens
				// after the ninth are ignored.
				fout.write(mm[0].getBytes());
				fout.write(MID_LBR.getBytes());
				//sign{
				fout.write("sign".getBytes());
				fout.write(MID_LBR.getBytes());
				fout.write("su".getBytes());
				fout.write(MID_RBR.getBytes());
				//type{
				fout.write("type".getBytes());
				fout.write(MID_LBR.getBytes());
				fout.write("char".getBytes());
				fout.write(MID_RBR.getBytes());
	
				fout.write(MID_RBR.getBytes());
				if(mm.length <= 1) break macros;
				fout.write(MID_COMMA.getBytes());
				fout.write(MID_RET.getBytes());
				
				fout.write(mm[1].getBytes());
				fout.write(MID_LBR.getBytes());
				//sign{
				fout.write("sign".getBytes());
				fout.write(MID_LBR.getBytes());
				fout.write("s".getBytes());
				fout.write(MID_RBR.getBytes());
				//type{
				fout.write("type".getBytes());
				fout.write(MID_LBR.getBytes());
				fout.write("char".getBytes());
				fout.write(MID_RBR.getBytes());

				fout.write(MID_RBR.getBytes());
				if(mm.length <= 2) break macros;
				fout.write(MID_COMMA.getBytes());
				fout.write(MID_RET.getBytes());

				fout.write(mm[2].getBytes());
				fout.write(MID_LBR.getBytes());
				//sign{
				fout.write("sign".getBytes());
				fout.write(MID_LBR.getBytes());
				fout.write("u".getBytes());
				fout.write(MID_RBR.getBytes());
				//type{
				fout.write("type".getBytes());
				fout.write(MID_LBR.getBytes());
				fout.write("char".getBytes());
				fout.write(MID_RBR.getBytes());

				fout.write(MID_RBR.getBytes());
				if(mm.length <= 3) break macros;
				fout.write(MID_COMMA.getBytes());
				fout.write(MID_RET.getBytes());

				fout.write(mm[3].getBytes());
				fout.write(MID_LBR.getBytes());
				//sign{
				fout.write("sign".getBytes());
				fout.write(MID_LBR.getBytes());
				fout.write("su".getBytes());
				fout.write(MID_RBR.getBytes());
				//type{
				fout.write("type".getBytes());
				fout.write(MID_LBR.getBytes());
				fout.write("char,short,short2".getBytes());
				fout.write(MID_RBR.getBytes());

				fout.write(MID_RBR.getBytes());
				if(mm.length <= 4) break macros;
				fout.write(MID_COMMA.getBytes());
				fout.write(MID_RET.getBytes());

				fout.write(mm[4].getBytes());
				fout.write(MID_LBR.getBytes());
				//sign{
				fout.write("sign".getBytes());
				fout.write(MID_LBR.getBytes());
				fout.write("s".getBytes());
				fout.write(MID_RBR.getBytes());
				//type{
				fout.write("type".getBytes());
				fout.write(MID_LBR.getBytes());
				fout.write("char,short,short2".getBytes());
				fout.write(MID_RBR.getBytes());

				fout.write(MID_RBR.getBytes());
				if(mm.length <= 5) break macros;
				fout.write(MID_COMMA.getBytes());
				fout.write(MID_RET.getBytes());

				fout.write(mm[5].getBytes());
				fout.write(MID_LBR.getBytes());
				//sign{
				fout.write("sign".getBytes());
				fout.write(MID_LBR.getBytes());
				fout.write("u".getBytes());
				fout.write(MID_RBR.getBytes());
				//type{
				fout.write("type".getBytes());
				fout.write(MID_LBR.getBytes());
				fout.write("char,short,short2".getBytes());
				fout.write(MID_RBR.getBytes());

				fout.write(MID_RBR.getBytes());
				if(mm.length <= 6) break macros;
				fout.write(MID_COMMA.getBytes());
				fout.write(MID_RET.getBytes());

				fout.write(mm[6].getBytes());
				fout.write(MID_LBR.getBytes());
				//sign{
				fout.write("sign".getBytes());
				fout.write(MID_LBR.getBytes());
				fout.write("su".getBytes());
				fout.write(MID_RBR.getBytes());
				//type{
				fout.write("type".getBytes());
				fout.write(MID_LBR.getBytes());
				fout.write("char,short,short2,long,long2".getBytes());
				fout.write(MID_RBR.getBytes());

				fout.write(MID_RBR.getBytes());
				if(mm.length <= 7) break macros;
				fout.write(MID_COMMA.getBytes());
				fout.write(MID_RET.getBytes());

				fout.write(mm[7].getBytes());
				fout.write(MID_LBR.getBytes());
				//sign{
				fout.write("sign".getBytes());
				fout.write(MID_LBR.getBytes());
				fout.write("s".getBytes());
				fout.write(MID_RBR.getBytes());
				//type{
				fout.write("type".getBytes());
				fout.write(MID_LBR.getBytes());
				fout.write("char,short,short2,long,long2".getBytes());
				fout.write(MID_RBR.getBytes());

				fout.write(MID_RBR.getBytes());
				if(mm.length <= 8) break macros;
				fout.write(MID_COMMA.getBytes());
				fout.write(MID_RET.getBytes());

				fout.write(mm[8].getBytes());
				fout.write(MID_LBR.getBytes());
				//sign{
				fout.write("sign".getBytes());
				fout.write(MID_LBR.getBytes());
				fout.write("u".getBytes());
				fout.write(MID_RBR.getBytes());
				//type{
				fout.write("type".getBytes());
				fout.write(MID_LBR.getBytes());
				fout.write("char,short,short2,long,long2".getBytes());
				fout.write(MID_RBR.getBytes());

				fout.write(MID_RBR.getBytes());
			}
		}

		fout.write(MID_RET.getBytes());
		fout.write(MID_RBR.getBytes());
		fout.write(MID_RET.getBytes());
		fout.write(MID_RET.getBytes());

		//C_ckf_prototype
		fout.write(MID_CDEF_CKF.getBytes());
		fout.write(MID_LBR.getBytes());
		fout.write(MID_RET.getBytes());

		{
		String[] ckfs,operands;
		// Each valid prototype is written as name{instruction{ins}, then input{...} and
		// output{...} each on their own lines, then }. Prototypes stop at the first empty key, and
		// a puts a comma between them.
		ckfs=db.getStringArray(MID_CDEF_CKF);
		for(int i2_cnt=0; i2_cnt<ckfs.length;i2_cnt++){
			if(ckfs[i2_cnt] == null || ckfs[i2_cnt].length() == 0)
				break;

			tmpstr=db.getString(new String[]{MID_CDEF_CKF,ckfs[i2_cnt],"valid"});
			// Here a null valid also skips the prototype; otherwise, as in saveInstSect, a value
			// of false in any case leaves it out.
			if(tmpstr==null||tmpstr.equalsIgnoreCase(String.valueOf(false))){
				continue;
			}

			// Both the prototype name and its instruction are stored as ids and are converted by
			// InstFrame.idToName before being written.
			String ckf_name=InstFrame.idToName(db.getString(new String[]{MID_CDEF_CKF,ckfs[i2_cnt],"ckfname"}));
			String ins_name=InstFrame.idToName(db.getString(new String[]{MID_CDEF_CKF,ckfs[i2_cnt],"instruction"}));

			//operands sorted by access direction
			Vector<String> input=new Vector<>();
			Vector<String> output=new Vector<>();
			operands=db.getStringArray(new String[]{MID_CDEF_CKF,ckfs[i2_cnt],"operand"});
			for(int ik=0; ik<operands.length;ik++){
				// Operands stop at the first empty key, or at the first operand whose access value
				// is empty.
				if(operands[ik]==null || operands[ik].length() == 0)
					break;
				String tstr=db.getString(new String[]{MID_CDEF_CKF,ckfs[i2_cnt],"operand",operands[ik],"access"});
				String ct=db.getString(new String[]{MID_CDEF_CKF,ckfs[i2_cnt],"operand",operands[ik],MID_CDEF_CKF_TYPE});
				String cw=db.getString(new String[]{MID_CDEF_CKF,ckfs[i2_cnt],"operand",operands[ik],MID_CDEF_CKF_WIDTH});
				if(tstr==null || tstr.length()==0){
					break;
				}
				// Operand text is key{type{ct},width{cw}}, for example a{type{int},width{32}}.
				String operand=operands[ik].concat(MID_LBR).concat(MID_CDEF_CKF_TYPE).concat(MID_LBR).concat(ct).concat(MID_RBR)
						.concat(MID_COMMA).concat(MID_CDEF_CKF_WIDTH).concat(MID_LBR).concat(cw).concat(MID_RBR).concat(MID_RBR);
				// Access is tested by substring. A value containing both read and write puts the
				// operand in both lists, and one containing neither leaves it out of the
				// prototype.
				if(tstr.contains("read")){
					input.addElement(operand);
				}
				if(tstr.contains("write")){
					output.addElement(operand);
				}
			}

			if(a==1){
				fout.write(MID_COMMA.getBytes());
				fout.write(MID_RET.getBytes());
			}else{
				a=1;
			}
			fout.write(ckf_name.getBytes());
			fout.write(MID_LBR.getBytes());
			fout.write(MID_CDEF_CKF_INST.getBytes());
			fout.write(MID_LBR.getBytes());
			fout.write(ins_name.getBytes());
			fout.write(MID_RBR.getBytes());
			fout.write(MID_RET.getBytes());

			fout.write(MID_CDEF_CKF_INPUT.getBytes());
			fout.write(MID_LBR.getBytes());
			fout.write(MID_RET.getBytes());
			// Within input and output each operand is on its own line, with commas between
			// operands but not after the last.
			for(int ik=0;ik<input.size();ik++){
				fout.write(input.elementAt(ik).getBytes());
				if(ik<input.size()-1){
					fout.write(MID_COMMA.getBytes());
				}
				fout.write(MID_RET.getBytes());
			}
			fout.write(MID_RBR.getBytes());
			fout.write(MID_RET.getBytes());

			fout.write(MID_CDEF_CKF_OUTPUT.getBytes());
			fout.write(MID_LBR.getBytes());
			fout.write(MID_RET.getBytes());
			for(int ik=0;ik<output.size();ik++){
				fout.write(output.elementAt(ik).getBytes());
				if(ik<output.size()-1){
					fout.write(MID_COMMA.getBytes());
				}
				fout.write(MID_RET.getBytes());
			}
			fout.write(MID_RBR.getBytes());
			fout.write(MID_RET.getBytes());
			fout.write(MID_RBR.getBytes());
		}
		}
		fout.write(MID_RET.getBytes());
		fout.write(MID_RBR.getBytes());
	}



	//--- save behavior informations ---
	private static void saveBhvrSect(BufferedOutputStream fout, PeasDB db)throws IOException{
		// Writes one entry per InstBehavior key whose instruction is valid: the quoted name,
		// operand{...} and behavior{description}, with commas between entries. cnt counts the
		// entries written, and the loop stops once it reaches 1000.
		String tmp_opr="";
		int cnt=0;

		//saving operation description
		PeasDB.Item PosPreserve;
		int a=0;
		// At call time the position is OperationDesc, set by the caller, and the InstBehavior
		// reads are made relative to it.
		PosPreserve=db.getPosition();
		

	{
		String[] compounds;
		compounds=db.getStringArray("InstBehavior");
		
		int compInt;
		for(compInt=0;compInt<compounds.length && cnt <1000;compInt++){
			if(compounds[compInt] == null || compounds[compInt].length() == 0)
				break;
			// Behavior keys are instruction ids. The name and Valid flag are looked up under
			// InstructionDecl's Instruction subtree with the same key, so the cursor moves there
			// for every entry.
			db.setTopPosition();
			db.setPosition("InstructionDecl");
			String tmps=db.getString(new String[]{"Instruction",compounds[compInt],"Name"});
			// A behavior with no matching instruction name is skipped.
			if(tmps==null){
				continue;
			}
			String tmpv=db.getString(new String[]{"Instruction",compounds[compInt],"Valid"});
			// Unlike the other sections, a missing Valid does not skip the entry; only a present
			// value other than true does.
			if(tmpv!=null && tmpv.compareTo("true")!=0)
				continue;

			//output Opecode Name to file because it start with {
			if(a!=0){
				fout.write(MID_COMMA.getBytes());
			}else{
				a=1;
			}
			//goback to restore initial place
			db.setPosition(PosPreserve);				

			fout.write(MID_RET.getBytes());
			fout.write(MID_DQUAT.getBytes());
			fout.write(tmps.getBytes());
			fout.write(MID_DQUAT.getBytes());
			fout.write(MID_LBR.getBytes());
			fout.write(MID_RET.getBytes());

		{//operand
			fout.write(MID_OP_OPERAND.getBytes());
			fout.write(MID_LBR.getBytes());
			fout.write(MID_RET.getBytes());

		{
			String[] opnNames;
			opnNames=db.getStringArray(new String[]{"InstBehavior",compounds[compInt],"Operand"});
			for(int opnInt=0;opnInt<opnNames.length;opnInt++){
					
				//opname
				String t= db.getString(new String[]{"InstBehavior",compounds[compInt],"Operand",opnNames[opnInt],"opname"});
				fout.write(t.getBytes());
				fout.write(MID_LBR.getBytes());

				fout.write(MID_OP_USAGE.getBytes());
				fout.write(MID_LBR.getBytes());
				tmp_opr = db.getString(new String[]{"InstBehavior",compounds[compInt],"Operand",opnNames[opnInt],"usage"});
				if(tmp_opr.equalsIgnoreCase("zero-reg")){
					tmp_opr="zero_reg";
				}else if(tmp_opr.equalsIgnoreCase("carry-flag")){
					tmp_opr="carry_flag";
				}else if(tmp_opr.equalsIgnoreCase("overflow-flag")){
					tmp_opr="overflow_flag";
				}else if(tmp_opr.equalsIgnoreCase("zero-flag")){
					tmp_opr="zero_flag";
				}else if(tmp_opr.equalsIgnoreCase("negative-flag")){
					tmp_opr="negative_flag";
				}else if(tmp_opr.equalsIgnoreCase("i-memory")){
					tmp_opr="i_memory";
				}else if(tmp_opr.equalsIgnoreCase("d-memory")){
					tmp_opr="d_memory";
				}
				fout.write(tmp_opr.getBytes());
				fout.write(MID_RBR.getBytes());

				fout.write(MID_OP_REGISTER.getBytes());
				fout.write(MID_LBR.getBytes());
				// register_class is filled from the operand's addrmode value.
				tmp_opr = db.getString(new String[]{"InstBehavior",compounds[compInt],"Operand",opnNames[opnInt],"addrmode"});
				if(tmp_opr=="")tmp_opr="none";
				fout.write(tmp_opr.getBytes());
				fout.write(MID_RBR.getBytes());

				fout.write(MID_OP_DATATYPE.getBytes());
				fout.write(MID_LBR.getBytes());
				tmp_opr = db.getString(new String[]{"InstBehavior",compounds[compInt],"Operand",opnNames[opnInt],"datatype"});
				fout.write(tmp_opr.getBytes());
				fout.write(MID_RBR.getBytes());
				fout.write(MID_RBR.getBytes());
					
				if(opnInt<opnNames.length-1){
					fout.write(MID_COMMA.getBytes());
				}
				fout.write(MID_RET.getBytes());

			}
		}
			fout.write(MID_RBR.getBytes());
			fout.write(MID_RET.getBytes());
		}

		fout.write(MID_OP_BHVR.getBytes());
		fout.write(MID_LBR.getBytes());

		{
			String description=db.getString(new String[]{"InstBehavior",compounds[compInt],"description"});
			// A non-empty description starts on its own line after behavior{, and it is passed
			// through PeasDB.checkMIDform before writing.
			if(description.length()!=0){
				fout.write(MID_RET.getBytes());
			}
			fout.write(PeasDB.checkMIDform(description).getBytes());
			fout.write(MID_RET.getBytes());
			fout.write(MID_RBR.getBytes());
			fout.write(MID_RET.getBytes());
			fout.write(MID_RBR.getBytes());
			// cnt rises only for entries actually written, so skipped behaviors do not count
			// toward the 1000 limit.
			cnt++;
		}
	}
	
	}
	}
}
