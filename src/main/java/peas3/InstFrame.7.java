package peas3;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits instruction types (pl1), instructions (pl2) and exception items, and writes them to
 * prt.curDB.
 */
public class InstFrame extends SubFrame{

    private static String LABEL_STR = "Instruction";

    private JMenu mEdit;
    private JMenuItem miTyDel, miInDel, miIns, miAdd, miMov;
    private JButton newType, defInst;
    private JCheckBox cmp;
    private JPanel pl1, pl2;
    private TypeItem curTypeItem = null;
    private InstItem curInstItem = null;
    private ExptItem curExItem = null;
    public Color offColor;
    /**
     * Stays -1 unless set elsewhere; written as InstructionDecl{MaxInstId.
     */
    private int maxInstId = -1;
    public static int MAX_NUM_IN_ERROR = 10;
    
    /**
     * Right clicks are ignored, middle clicks toggle a mark, left single clicks select, and left
     * double clicks open the type or mnemonic editor.
     */
    private class mouseDivider extends MouseAdapter {
	public void mouseClicked(MouseEvent me) {

	    //No Right Click
	    if ((me.getModifiers() & me.BUTTON3_MASK) != 0) {	}
	    //Yes middle Click
	    else if ((me.getModifiers() & me.BUTTON2_MASK) != 0){
		if(me.getClickCount() < 2){
		    JTextField txt = (JTextField)me.getSource();
		    if(txt.getParent() instanceof TypeItem){
			TypeItem ti = (TypeItem)txt.getParent();
			ti.toggleMark();
		    }else if((txt.getName()).compareTo("Mnemonic")==0){
			InstItem ii = (InstItem)txt.getParent();
			ii.toggleMark();
		    }
		}
	    }
	    //Yes Left Click
	    else if ((me.getModifiers() & me.BUTTON1_MASK) != 0) {
		//Yes Left SINGLE Click
		if(me.getClickCount()<2){
		    JTextField txt = (JTextField)me.getSource();
		    if(txt.getParent() instanceof TypeItem){
			TypeItem ti = (TypeItem)txt.getParent();
			// Clicking the current item again only deselects it. At most one of curTypeItem and
			// curInstItem is set, so selecting one clears the other.
			if(curTypeItem == ti){
			    curTypeItem.unsetCurrent();
			    curTypeItem = null;
			    return;
			}else if(curTypeItem != null){
			    curTypeItem.unsetCurrent();
			}else if(curInstItem != null){
			    curInstItem.unsetCurrent();
			    curInstItem = null;
			}
			ti.setCurrent();
			curTypeItem = ti;

		    }else if((txt.getName()).compareTo("Mnemonic")==0){
			InstItem ii = (InstItem)txt.getParent();
			if(curInstItem == ii){
			    curInstItem.unsetCurrent();
			    curInstItem = null;
			    return;
			}else if(curInstItem != null){
			    curInstItem.unsetCurrent();
			}else if(curTypeItem != null){
			    curTypeItem.unsetCurrent();
			    curTypeItem = null;
			}
			ii.setCurrent();
			curInstItem = ii;
		    }
		}
		//Yes Left Double Click
		else if(me.getClickCount()>=2){
		    String typeid = null;
		    TypeItem ti = null;
		    InstItem ii = null;
		    Object obj = me.getSource();
		    if ((obj instanceof JTextField) == false) return;
		    JTextField txt = (JTextField)obj;
		    String nm = txt.getName();
		    if(nm==null) return;

		    //Yes Type
		    if (nm.compareTo("Instruction Type")==0){
			//Is type Frame already opened?
			boolean dispFlag = tf.isShowing();

			ti = (TypeItem)txt.getParent();
			//No Invalid Type Editable
			if(!ti.vld.isEnabled()) return;

			// The selection highlight is cleared before an editor is opened.
			if(curTypeItem == ti){
			    curTypeItem.unsetCurrent();
			    curTypeItem = null;
			}

			//Yes Type Frame already exist
			if(dispFlag){
			    JOptionPane.showMessageDialog(tf, "Now editing "+LABEL_STR +" Type." +
							  "\nYou can edit one "+LABEL_STR +" Type at the same time.");
			    return;
			    //No dispFlag
			}else{
			    // The type editor and the mnemonic editor are never open together.
			    if (mf.isShowing()){
				JOptionPane.showMessageDialog(mf, "Now editing Mnemonic." +
							      "\nYou can't edit "+LABEL_STR +" Type and Mnemonic at the same time.");
				return;
			    }
			    //In case "Instruction Type"
			    if((txt.getParent()).getParent() == pl1){
				ti = (TypeItem)txt.getParent();
				typeid = ti.getID();
			    }
			    //In case "Instruction Type" in "Instruction"
			    else if((txt.getParent()).getParent() == pl2){
				ii = (InstItem)txt.getParent();
				ti = searchTypeItem(ii.getTypeID());
				typeid = ti.getID();
			    }
			    // No editor opens when the field's container is neither pl1 nor pl2.
			    if(typeid != null){
				tf.init(peas3.InstFrame.this, typeid, ti, regClass);
				tf.call();
			    }
			}
		    }
		    //Yes Mnemonic
		    else if (nm.compareTo("Mnemonic")==0){
			ii = (InstItem)txt.getParent();
			//No Invalid Mnemonic Editable
			if(!ii.vld.isEnabled()) return;
			
			if(curInstItem == ii){
			    curInstItem.unsetCurrent();
			    curInstItem = null;
			}
			
			//Is Mnemonic frame already opened?
			if(mf.isShowing()){
			    JOptionPane.showMessageDialog(mf, "Now editing Mnemonic." + 
							  "\nYou can edit one Mnemonic at the same time.");
			    return;
			}
			else if(tf.isShowing()){
			    JOptionPane.showMessageDialog(tf, "Now editing "+LABEL_STR +" Type." +
							  "\nYou can't edit "+LABEL_STR +" Type and Mnemonic at the same time.");
			    return;
			}
			//No one is showing
			else{
			    String mnm, mop, mfm;
			    boolean mbs;
			    String[] mfd;
			    if((txt.getParent()).getParent() == pl2){
				ii = (InstItem)txt.getParent();
				mnm = ii.getID();
				mop = ii.getTypeID();
				mfd = ii.getField();
				mfm = ii.getInstFormat();
				mbs = ii.getBase();
				mf.init(peas3.InstFrame.this, mnm, mop, mfd, mfm, mbs);
				mf.call();
			    }
			}
		    }
		}
	    }
	}
	public void mousePressed(MouseEvent me) {
	    //Left button only
	    if ((me.getModifiers() & me.BUTTON1_MASK) != 0) {
		Object obj = me.getSource();
		Point spt = me.getPoint();
		JTextField txt = (JTextField)obj;
		// Selects the character just left of the click point: a click at model position 3 selects
		// 2 to 3, and a click at position 0 selects the first character.
		int pos = txt.viewToModel(spt);
		if ((obj instanceof JTextField) == false) return;
		if (pos != 0)txt.select(pos-1, pos);
		else txt.select(0, 1);
		setSelectedTextField(txt);
	    }
	}
    }

    private InstTypeFrame tf;
    private InstMnemFrame mf;
    private Vector vecExItem;
    private JButton newExpt;
    private ExptItem[] exptpl;

    /**
     * Handles only ExptItem sources: middle click toggles a mark, left click selects.
     */
    private class exptMouseDivider extends MouseAdapter {
	public void mouseClicked(MouseEvent me) {
	    //Right
	    if ((me.getModifiers() & me.BUTTON3_MASK) != 0) {
	    }
	    //Yes middle Click
	    else if ((me.getModifiers() & me.BUTTON2_MASK) != 0){
		Object obj = me.getSource();
		if((obj.getClass()).getName().compareTo("peas3.InstFrame$ExptItem") != 0) return;
		ExptItem ei = (ExptItem)obj;
		ei.toggleMark();
	    }
	    //Left
	    else if ((me.getModifiers() & me.BUTTON1_MASK) != 0) {
		Object obj = me.getSource();
		if((obj.getClass()).getName().compareTo("peas3.InstFrame$ExptItem") != 0) return;
		ExptItem ei = (ExptItem)obj;
		
		// Clicking the current item again deselects it and restores its background: white when not
		// valid, offColor when valid.
		if(curExItem == ei){
		    curExItem.unsetCurrent();
		    curExItem = null;
		    if (ei.valid.isSelected() == false) {
			ei.name.setBackground(Color.white);
			repaint();
		    } else {
			ei.name.setBackground(offColor);
			repaint();
		    }
		    return;
		}
		else if(curExItem != null){
		    curExItem.unsetCurrent();
		    if (ei.valid.isSelected() == false) {
			ei.name.setBackground(Color.white);
			repaint();
		    } else {
			ei.name.setBackground(offColor);
			repaint();
		    }
		}
		else if(curExItem != null){
		    curExItem.unsetCurrent();
		    curExItem = null;
		    if (ei.valid.isSelected() == false) {
			ei.name.setBackground(Color.white);
			repaint();
		    } else {
			ei.name.setBackground(offColor);
			repaint();
		    }
		}

		//Marking
		if(!ei.isMarked()){
		    ei.setCurrent();
		}
		curExItem = ei;
	    }
	}
    }
    Vector regClass;
    private String design;
    private String compiler;

    /**
     * Checking Complete is refused while either editor is open or the checks fail; otherwise the
     * data is stored. Unchecking has an effect only when the design is already complete.
     */
    private void completeAction(ItemEvent ie) {
	boolean state = cmp.isSelected();
	if (state) {
	    // When the design is already complete, checks and storing are skipped and only the lock is
	    // reapplied.
	    if (getComplete() == true);
	    else {
		if (mf.edit){
		    JOptionPane.showMessageDialog(this,
						  "Now editing Mnemonic." +
						  "\nClose "+LABEL_STR +" Declaration Window first.");
		    // Undo the checkbox change so it matches the unchanged state.
		    cmp.setSelected(!state); // torikesi
		    return;
		}
		else if (tf.edit){
		    JOptionPane.showMessageDialog(tf,
						  "Now editing "+LABEL_STR +" Type." +
						  "\nClose "+LABEL_STR +" Type Declaration Window first.");
		    cmp.setSelected(!state); // torikesi
		    return;
		}
		if (checkComplete(state) == false) {
		    cmp.setSelected(!state); // torikesi
		    return;
		}
		else registData();
	    }
	 }else{
	     if(getComplete() == true);
	     else return;
	 }
	 // Items are locked while complete and unlocked otherwise.
	 setEditable(!state);
	 completeDesign(state);
     }

    /**
     * Returns false after showing why, and true when the state is not being set to complete.
     */
    private boolean checkComplete(boolean state) {
	String str;
	TypeItem ti;
	if (state) {   // COMPLETE
	    prt.curDB.setTopPosition();
	    str = prt.curDB.getString("AbsLevelArch{MAXInstBitWidth{select");
	    // The stored maximum width minus one is the expected MSB of the first field; a stored "32"
	    // gives 31, so every valid type must start at bit 31.
	    int mbw = (new Integer(str)).intValue()-1;

	    // PART 1
	    Component[] mainComp = pl1.getComponents();
	    // With no instruction types the check passes at once, so the External interrupt count is
	    // never checked.
	    if(mainComp == null) return true;
	    int mainCompCount = pl1.getComponentCount();
	    if(mainCompCount == 0) return true;
	    // Sized to the number of types, so every illegal type fits; unused slots stay null and
	    // mark the end of the list.
	    String[] ll = new String[mainCompCount];
	    int illegalCount = 0;
		//preparing check
	    prt.curDB.setTopPosition();
	    for (int i = 0; i < mainCompCount; i++) {
		ti = (TypeItem)mainComp[i];
		boolean vld = ti.getValid();
		// Enabled
		if (vld) {
		    String msbStr = (String)ti.getMsb(0);
		    int delta = (new Integer(msbStr)).intValue();
		    if (delta != mbw) {
			ll[illegalCount] = ti.getID();
			illegalCount++;
		    }
		}
	    }
	    if(ll[0]!=null){
		//Complete Error 
		String msg = "Following "+LABEL_STR +"s have illegal bit width.\n";
		for(int j=0; j<ll.length; j++){
		    if(ll[j]==null) break;
		    
		    // Indices 0 to 10 are listed, so at most 11 names appear before "... and more".
		    if(j > MAX_NUM_IN_ERROR){
			msg += "  ... and more";
			break;
		    }else 
			msg += "\t"+ll[j]+"\n";
		}
		JOptionPane.showMessageDialog(tf, msg);
		return false;
	    }

	    // PART 2
	    int count = 0;
	    // exptpl is read up to its first null entry.
	    for(int i=0; i<exptpl.length; i++){
		if(exptpl[i] == null) break;
		if (exptpl[i].getValid().equalsIgnoreCase("true")){
		    if (exptpl[i].getType().equalsIgnoreCase("External")) count++;
		}
	    }
	    // At most one valid exception may be of type External.
	    if(count > 1){
		String msg = "Only one External interrupt can be defined.";
		JOptionPane.showMessageDialog(this, msg);
		return false;
	    }
	    return true;
	}else return true;
    }
    
    private void setEditable(boolean editable){
	Component[] tyItem = pl1.getComponents();
	for(int i=0; i<tyItem.length; i++){
	    TypeItem ty = (TypeItem)tyItem[i];
	    // In this design mode with compiler "Yes", base processor items stay disabled whatever
	    // editable is.
	    if(design.equals("New Design with Base Processor")&&compiler.equals("Yes")&&ty.getBase()){
		//Base processor items stay disabled
		ty.vld.setEnabled(false);
	    }else{
	        ty.vld.setEnabled(editable);
	    }
	}
	Component[] instItem = pl2.getComponents();
	for(int i=0; i<instItem.length; i++){
	    InstItem ty = (InstItem)instItem[i];
	    if(design.equals("New Design with Base Processor")&&compiler.equals("Yes")&&ty.getBase()){
		//Base processor items stay disabled
		ty.vld.setEnabled(false);
	    }else{
	        ty.vld.setEnabled(editable);
	    }
	}
	if(exptpl!=null){
	    for(int i=0; i<exptpl.length; i++){
		if(exptpl[i]==null) break;

		exptpl[i].name.setEditable(editable);
		exptpl[i].valid.setEnabled(editable);

		//valid items keep their detail controls while editable
		if(editable && exptpl[i].valid.isSelected()){
		    continue;
		}
		for(int j=0; j<exptpl[i].condpl.length; j++){
		    if(exptpl[i].condpl[j]==null) break;
		    exptpl[i].condpl[j].vcheck.setEnabled(editable);
		    exptpl[i].condpl[j].pnbox.setEnabled(editable);
		    exptpl[i].condpl[j].vtxt.setEnabled(editable);
		}
		exptpl[i].type.setEnabled(editable);
		exptpl[i].ctypbox.setEnabled(editable);
		exptpl[i].yes.setEnabled(editable);
		exptpl[i].no.setEnabled(editable);
		exptpl[i].rnbox.setEnabled(editable);
		exptpl[i].postxt.setEnabled(editable);
		exptpl[i].rvtxt.setEnabled(editable);

		//reselect the type to fire its listeners again
		if (editable){
		    Object obj = exptpl[i].type.getSelectedItem();
		    // Setting null first makes the next call a real change, so the combo box notifies its
		    // listeners even though the item is the same.
		    exptpl[i].type.setSelectedItem(null);
		    exptpl[i].type.setSelectedItem(obj);
		}
	    }
	}
	newExpt.setEnabled(editable);
	// MODIFY MENU
	mEdit.setEnabled(editable);
	miTyDel.setEnabled(editable);
	miInDel.setEnabled(editable);
	miIns.setEnabled(editable);
	miAdd.setEnabled(editable);
	miMov.setEnabled(editable);
	newType.setEnabled(editable);
	defInst.setEnabled(editable);
    }

    /**
     * Each section is rewritten whole through exchangePart, so items not on the panels are removed
     * from the database.
     */
    protected void registData() {

	Vector vcnm;

	vcnm = new Vector();

	prt.curDB.setTopPosition();

	String comp;
	if (getComplete()) comp = "ON";
	else comp = "OFF";
	prt.curDB.exchangePart("InstructionDecl{Complete", comp);

	// Instruction types
	String val = Integer.toString(maxInstId);
	val += "}";
	prt.curDB.exchangePart("InstructionDecl{MaxInstId", val);

	String it;
        it = "";
	Component[] typeItem =  pl1.getComponents();
	int typeCompCount = pl1.getComponentCount();
	for(int i=0; i<typeCompCount; i++){
	    TypeItem ty = (TypeItem)typeItem[i];
	    boolean vid = ty.getValid();
	    // IDs, values and formats pass through checkDBform before they are embedded in the brace
	    // syntax.
	    String tyid = PeasDB.checkDBform(ty.getID());
	    String nm = ty.getType();
	    it += tyid + "{";
	    it += "Valid{"+String.valueOf(vid)+"}";
	    it += "Name{"+nm+"}";
	    it += "Entity{";
	    int cntfld = ty.getFieldCnt();
	    for(int j=0; j<cntfld; j++){
		String msbstr = ty.getMsb(j);
		String lsbstr = ty.getLsb(j);
		String type = ty.getFtype(j);
		String atr = ty.getFattr(j);
	 	String vlu = PeasDB.checkDBform(ty.getValue(j));
		String amd = PeasDB.checkDBform(ty.getAddr(j));
		String ope = PeasDB.checkDBform(ty.getOpe(j));
		String ele = PeasDB.checkDBform(ty.getEle(j));
		String reg = PeasDB.checkDBform(ty.getReg(j));
		// Fields are numbered from 1 in the stored form.
		it += String.valueOf(j+1);
		String indexed_val = "";

		// The address mode is stored by its indexed value from the InstTypeFrame tables, and
		// stored empty when the name is not found there.
		int idx = InstTypeFrame.getAddrName().indexOf(amd);
		if(idx >=0)
		    indexed_val = InstTypeFrame.getAddrValue().elementAt(idx).toString();

		it += "{MSB{"+msbstr+"}"+"LSB{"+lsbstr+"}"+"FieldType{"+type+"}"+"FieldAttr{"+atr+"}"+"Value{"+vlu+"}"+"Addr_mode{"+indexed_val+"}"+"Operand_Name{"+ope+"}"+"Element{"+ele+"}"+"Reg_class{"+reg+"}";
		it += "}";
	    }
	    it += "}";
	    it += "BaseProcessor"+"{"+String.valueOf(ty.getBase())+"}";
	    it += "}";
	}
	prt.curDB.exchangePart("InstructionDecl{InstructionType", it);

	// Instructions
        String tyin;
        tyin = "";
        it = "";
	Component[] instItem =  pl2.getComponents();
	int instCompCount = pl2.getComponentCount();
	for(int i=0; i<instCompCount; i++){
	    InstItem ii = (InstItem)instItem[i];
	    String inst = PeasDB.checkDBform(ii.getID());
	    String no = PeasDB.checkDBform(ii.getTypeID());
	    boolean vid = ii.getValid();
	    String nm = ii.getInst();
	    String ii1 = ii.getInstIdStr();
	    String ff = PeasDB.checkDBform(ii.getInstFormat());
	    tyin += inst + "{";
	    tyin += "Type{"+no+"}";
	    tyin += "Valid{"+String.valueOf(vid)+"}";
	    tyin += "Name{"+nm+"}";
	    tyin += "Id{"+ii1+"}";

	    String[] fd;
	    fd = ii.getField();
	    tyin += "EditField{";
	    for(int j=0; j<fd.length; j++) tyin += String.valueOf(j+1)+"{"+PeasDB.checkDBform(fd[j])+"}";
	    tyin += "}";
	    tyin += "Format{"+ff+"}";
	    tyin += "BaseProcessor"+"{"+String.valueOf(ii.getBase())+"}";
	    tyin += "}";

	    //Rename operation
	    if(ii.getIDOld()!=null){
		Vector rn = new Vector();
		rn.addElement(ii.getIDOld());
		rn.addElement(inst);
		vcnm.addElement(rn);
		ii.setIDOld(null);
	    }
	}
        it = tyin;
	prt.curDB.exchangePart("InstructionDecl{Instruction", it);

	// exception behavior

	String exb;
        exb = "";

	int cnt = vecExItem.size();

        // The loop runs only while the first exception element is non-null.
        for (int j=0; j<cnt && vecExItem.elementAt(0) != null; j++){

	    String expt = PeasDB.checkDBform(((ExptItem)vecExItem.elementAt(j)).getExpt());
	    // An exception name that is empty or a single space is written as a lone double quote.
	    if (expt.compareTo(" ") == 0) expt = "\"";
	    if (expt.length() == 0) expt = "\"";
	    // For dummy exception
	    if (expt.compareTo("$$$dummy$$$") == 0) continue;
	    
	    String evid = PeasDB.checkDBform(((ExptItem)vecExItem.elementAt(j)).getValid());
	    // Cycle is always written as 1.
	    String cycl = "1";
	    String typ = PeasDB.checkDBform(((ExptItem)vecExItem.elementAt(j)).getType());
	    String csti = (String)((ExptItem)vecExItem.elementAt(j)).getCondItemSet();
	    String ctyp = PeasDB.checkDBform(((ExptItem)vecExItem.elementAt(j)).getCondType());
	    String mkbl = PeasDB.checkDBform(((ExptItem)vecExItem.elementAt(j)).getMaskableYes());
	    String rnam = PeasDB.checkDBform(((ExptItem)vecExItem.elementAt(j)).getMaskRegName());
	    String rpos = PeasDB.checkDBform(((ExptItem)vecExItem.elementAt(j)).getPosition());
	    String rvlu = PeasDB.checkDBform(((ExptItem)vecExItem.elementAt(j)).getRegValue());

	    exb += expt+"{";
	    exb += ("valid"+"{"+evid+"}"+"type"+"{"+typ+"}"+"cycle"+"{"+cycl+"}");
	    // Description, assertion and comment are always written empty.
	    exb += ("description"+"{"+"}"+"assertion"+"{"+"}"+"comment"+"{"+"}");
	    exb += "condition"+"{"+"condition_type"+"{"+ctyp+"}" + csti + "}";
	    exb += ("mask"+"{"+"maskable"+"{"+mkbl+"}"+"register_name"+"{"+rnam+"}"+"position"+"{"+rpos+"}"+"register_value"+"{"+rvlu+"}");
	    exb += "}";
	    exb += "}";
	}
	prt.curDB.exchangePart("OperationDesc{ExceptionBehavior", exb);

	// Propagate renamed instructions
	for(int i=0; i<vcnm.size(); i++){
	    Vector vcrename;
	    vcrename = (Vector)vcnm.elementAt(i);

	    String itnmup = (String)vcrename.elementAt(0);
	    String itnmlw = (String)vcrename.elementAt(1);
	    // Renames are applied under MOD{Instruction{, old name first, new name second.
	    prt.curDB.replaceItemValue(itnmup, itnmlw, "MOD{Instruction{");
	}
        // The design is saved only after every part has been rewritten.
        saveDesign();
        prt.setRgstFlg();
    }
}
