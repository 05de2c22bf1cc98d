package peas3;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.TextEvent;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * <b>Instruction declaration main window class.</b>
 * <br>
 * 
 */
public class InstFrame extends SubFrame {

	private static String LABEL_STR  = "Instruction";
	private static String LABEL_STR_SHORT = "Inst";
	private JButton newType,defInst;
	private JScrollPane sp1;
	private JPanel pl1;
	private GridBagLayout gb1;
	private JScrollPane sp2;
	private JPanel pl2;
	private GridBagLayout gb2;
	public Color	offColor;

	public static int	MAX_NUM_IN_ERROR = 10;

	private InstTypeFrame tf;
	private InstMnemFrame mf;

	private Vector	vecTypeItem,vecInstItem,vecExItem;

	private SortFrame isrtf;
	private SearchFrame isfn;
	private SearchFrame isfi;

	private JPanel epl2;
	private GridBagLayout epl2gb;
	private ExptItem[] exptpl;
	private int exptcnt;
	private JTextField lst;
	Vector regClass;
	private String design;
	private String compiler;

	/*--------------------------------------------------
	 * newType
	 */
	private void newType(ActionEvent e) {

		String btns[] = {"OK", "Cancel"};

		// The type editor and the mnemonic editor are never open together. Both checks run before
		// the database is read or any dialog is shown.
		if (tf.isShowing()) {
			JOptionPane.showMessageDialog(mf,
				"Now editing Mnemonic.\nYou can edit one Mnemonic at the same time.");
			return;
		}

		if (mf.isShowing()) {
			JOptionPane.showMessageDialog(mf,
				"Now editing Mnemonic.\nYou can't edit "
				+ LABEL_STR + " Type and Mnemonic at the same time.");
			return;
		}
		
		// check inst field max bit.
		PeasDB curDB = prt.curDB;
		curDB.setTopPosition();
		String aa = curDB.getString("AbsLevelArch{MAXInstBitWidth{select");

		// The stored width is turned into the index of the top bit, so a width of 32 gives 31.
		// Widths whose top index is above 256 are refused.
		int maxBitNum = new Integer(aa).intValue()-1;
		if (maxBitNum > 256) {
			JOptionPane.showMessageDialog(tf,
				"Defined too large bit for 'Max inst. bit width' at Architecture Design.");
			return;
		} 
		
		// Each type row is one component of pl1, so the component count is the number of declared
		// types.
		if (pl1.getComponentCount() >= 300) {
			JOptionPane.showMessageDialog(tf,
				"Maximum count of "+LABEL_STR+" Type is "+300+".");
			return;
		}
		JTextField tmpName = new JTextField();
		JTextField tmpNum = new JTextField();
		Object msg[] = {"Please enter a new "+LABEL_STR+" Type specification.",
			LABEL_STR+" Type name", tmpName, "Number of Fields", tmpNum};
		final int ok = 0;
		// The dialog returns the index of the pressed button; closing it returns a negative value,
		// so anything other than index 0 ("OK") cancels.
		int rc = JOptionPane.showOptionDialog(this, msg,
				"New "+LABEL_STR+" Type Confirm",
				JOptionPane.OK_CANCEL_OPTION, 
				JOptionPane.PLAIN_MESSAGE,
				null, btns, btns[ok]);
		if (rc != ok) {
			return;
		}
		String typeName = tmpName.getText().trim();

		// checkHdl returns an empty string for an acceptable name, otherwise the text to show.
		String resultLine = PeasDB.checkHdl(typeName);
		if (resultLine.length() > 0) {
			JOptionPane.showMessageDialog(this,
				"Illegal "+LABEL_STR+" Type name.\n" + resultLine);
			return;
		}

		// Clashes with Base Processor names are only checked in this design mode with the compiler
		// option set. An entry whose valid box is checked but disabled belongs to the Base
		// Processor.
		if ((design.equals("New Design with Base Processor")) && (compiler.equals("Yes"))) {
			// compiler が No なら参照されない
			String[] strTypes = getTypeList();
			for(int i=0;i<strTypes.length;i++){
				if(idToName(strTypes[i]).compareTo(typeName)== 0 ){
					TypeItem ti = searchTypeItem(strTypes[i]);
					if(!ti.vld.isEnabled() && ti.getValid()){
						JOptionPane.showMessageDialog(this, "This "+LABEL_STR+" Type name is used in Base Processor.","Error", JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
			}
		}

		String numFieldText = tmpNum.getText().trim();

		// The text is checked here before it is parsed on the next step.
		resultLine = PeasDB.checkNumber(numFieldText);
		if (resultLine.length() > 0) {
			JOptionPane.showMessageDialog(this,
				"Illegal Number of Fields.\n" + resultLine);
			return;
		}

		int numField= new Integer(numFieldText);
		// Together with the next check, the accepted field count is 1 to 30.
		if (numField > 30) {
			JOptionPane
				.showMessageDialog(tf, "Max number of fields is 30.");
			return;
		}

		if (numField <= 0) {
			JOptionPane.showMessageDialog(tf,
				"Number of fields must be more than 0.");
			return;
		}

		String ID = newTypeID(typeName);
		String vld = "true";
		TypeItem nti = new TypeItem();
		// Declared outside the loop and set only on the last pass, so only the last field gets
		// "0". With 3 fields and top bit 31 the fields are (31,""), ("",""), ("","0"); with 1
		// field that single field gets both ends.
		String endBit = ""; // only the last field ends at bit 0
		String instType = "";
		String value = "";
		String type = "";
		String occurN = "";
		String regName = "";
		String defName = "";
		String bodyName = "";

		boolean bBase = (design.equals("Base Processor Design"));
	
		nti.setFieldNum(numField);

		for (int i = 0; i < numField; i++) {
			String startBit = ""; // only first field starts at the max inst bit
			if (i == 0)
				startBit = (new Integer(maxBitNum)).toString();
			if (i == numField - 1)
				endBit = "0";
			nti.addField(startBit, endBit, instType, value, type,
				occurN, regName, defName, bodyName);
		}

		// Fields are added before setItem, and the item is then handed to the type editor, which
		// completes the declaration.
		nti.setItem(ID, vld, bBase);

		tf.init(this, ID, nti,regClass);
		tf.call();
	}

	/*--------------------------------------------------
	 * defInst
	 */
	private void defInst(ActionEvent e) {
		
		if (mf.isShowing()) {
			JOptionPane.showMessageDialog(tf,
				"Now editing Mnemonic.\nYou can edit one Mnemonic at the same time.");
			return;
		}			
		
		if (tf.isShowing()) {
			JOptionPane.showMessageDialog(tf,
				"Now editing "+LABEL_STR+" Type.\nYou can't edit "+LABEL_STR+
				" Type and Mnemonic at the same time.");
			return;
		}

		// Each instruction row is one component of pl2; the count is capped at 1000.
		if (pl2.getComponentCount() >= 1000) {
			JOptionPane.showMessageDialog(prt,
				"Maximun count of "+LABEL_STR+" is "+1000+".");
			return;
		}
		final String ver = System.getProperty("java.version");
		// This is a string comparison of the version, so "1.5.0" sorts before "1.6" and such
		// runtimes are capped at 512 instructions.
		if (pl2.getComponentCount() >= 512
				&& "1.6".compareTo(ver) > 0) {
			JOptionPane.showMessageDialog(this,
				"Maximum count of "+LABEL_STR+" is " + 512
					+ "\nin case of JRE " + ver + ".");
				return;
		}	

		String mnemName = JOptionPane.showInputDialog(this,
			"Please enter a new "+LABEL_STR+" Name.");

		// A null result means the input dialog was cancelled or closed.
		if (mnemName == null)
			return;

		mnemName = mnemName.trim();

		String resultLine = PeasDB.checkHdl(mnemName);
		if (resultLine.length() > 0) {
			JOptionPane
				.showMessageDialog(this,
					"Illegal "+LABEL_STR+" Name.\n"
					+ resultLine);
			return;
		}
		// Only exceptions whose valid flag is "true" count as a clash.
		if(isSameExpt(mnemName)){
			JOptionPane.showMessageDialog(this,
				"Found same name Exception.\n"+
				"Please input a different "+LABEL_STR+" name.");
			return;
		}

		if ((design.equals("New Design with Base Processor")) && (compiler.equals("Yes"))) {
			// compiler が No なら参照されない
			String[] strInsts = getInstList();
			for(int i=0;i<strInsts.length;i++){
				if(idToName(strInsts[i]).compareTo(mnemName)== 0 ){
					InstItem ii = searchInstItem(strInsts[i]);
					if(!ii.vld.isEnabled() && ii.getValid()){
						JOptionPane.showMessageDialog(this,"This "+LABEL_STR+" name is used in Base Processor.","Error", JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
			}
		}

		String instID = newInstID(mnemName);

		// A new mnemonic starts with no validity settings; the mnemonic editor fills them in.
		String mnemVld = "";
		String[] vldAry = null;
		String instName = idToName(instID);
		boolean bInstBase = (design.equals("Base Processor Design"));

		mf.init(this, instID, mnemVld, vldAry, instName, bInstBase);
		mf.call();
	}

	/*-----------------------------------------------------
	 * validCheck
	 */
	private boolean validCheck(int itemID){

		// itemID indexes exptpl. A false result tells validAction to turn the valid box back off.
		String expt = exptpl[itemID].getExpt();
		String typ = exptpl[itemID].getType();
		String ctyp = exptpl[itemID].getCondType();
		String maskable = exptpl[itemID].getMaskableYes();
		String regname = exptpl[itemID].getMaskRegName();
		String position = exptpl[itemID].getPosition();
		String value = exptpl[itemID].getRegValue();

		if(expt==null || expt.length()==0){
			JOptionPane.showMessageDialog(this,
				"Please input an interrupt Name.");
			return false;
		}

		String resultLine = PeasDB.checkHdl(expt);
		if (resultLine.length() > 0) {
			JOptionPane.showMessageDialog(this,
				"Illegal Exception Name.\n" +resultLine);
			return false;
		}

		// 同じ名前が Exception name 中に既にあるか
		for(int i=0; i<exptpl.length && exptpl[i]!=null;i++){
			if(itemID != i){
				if(!exptpl[i].getValid().equals("false")){
					String str = exptpl[i].getExpt();
					if(str != null && str.length()!=0 ){
						if(expt.equals(str)){
							JOptionPane.showMessageDialog(this, 
								"Found same name "+ expt +" at line "+(i+1)+".\n"+
								"Please input a different Exception name.");
							// When another line has the same name, that other line is switched off
							// and made editable. True is then returned, so this line's switch-on
							// stands and the remaining checks are skipped.
							exptpl[i].valid.setSelected(false);
							exptpl[i].name.setEditable(true);
							exptpl[i].type.setEnabled(true);
							return true;
						}
					}
				}
			}
		}

		// 同じ名前が Instruction name 中に既にあるか
		Component[] a = pl2.getComponents();
		int count = pl2.getComponentCount();
		InstItem nii;
		for(int i=0;i<count;i++){
			nii = (InstItem)a[i];
			if(nii.getValid()){
				String tname = nii.getInst();
				if(expt.compareTo(tname)==0){
					JOptionPane.showMessageDialog(this,
						"Found same name " + LABEL_STR + ".\n" +
						"Please input a different Exception name.");
					return false;
				}
			}
		}


		// An Internal exception needs a condition type. Any other type has its condition type
		// forced back to Unselected, and true is returned before the mask checks.
		if(typ.equals("Internal")){
			if(ctyp.equals("Unselected")){
				JOptionPane.showMessageDialog(this,
					"Please select Condition Type, Decode Error or Instr specific.");
				return false;
			}
		} else {
			if(!ctyp.equals("Unselected")){
				JOptionPane.showMessageDialog(this,
					"Condition Type is set Unselected.");
				exptpl[itemID].ctypbox.setSelectedItem("Unselected");
				return true;
			}
		}

		// Mask fields are only checked when the exception is maskable. The parse only proves the
		// text is a whole number; the value is not kept.
		if(maskable.equals("YES")){
			if(regname.equals("Unselected")){
				JOptionPane.showMessageDialog(this,
					"Please select a Mask Register Name.");
				return false;
			}
			if(position==null || position.length()==0){
				JOptionPane.showMessageDialog(this,
					"Please input a number of Mask Position.");
				return false;
			} else {
				try {
					Integer.parseInt(position);
				}
				catch (NumberFormatException e) {
					JOptionPane.showMessageDialog(this,
						"Please input a whole number at Mask Position.");
					return false;
				}
			}
			if(value==null || value.length()==0){
				JOptionPane.showMessageDialog(this,
					"Please input a number of Mask Register Value.");
				return false;
			} else {
				try {
					Integer.parseInt(value);
				}
				catch (NumberFormatException e) {
					JOptionPane.showMessageDialog(this,
						"Please input a whole number at Mask Register Value.");
					return false;
				}
			}


		}

		return true;
	}


	/*-----------------------------------------------------
	 * validAction
	 */
	private void validAction(ItemEvent e, int itemID) {

		// Runs when a valid box changes state. Turning it on is undone if validCheck fails.
		boolean bon = exptpl[itemID].valid.isSelected();

		if(bon){				// ON
			if(!validCheck(itemID)){
				exptpl[itemID].valid.setSelected(false);
				exptpl[itemID].repaint();
				return;
			}
		}

		// A valid line locks its editing controls, and an invalid line unlocks them.
		exptpl[itemID].name.setEnabled(!bon);
		if(!bon)	exptpl[itemID].name.setBackground(Color.white);
		else if(bon) exptpl[itemID].name.setBackground(offColor);
		exptpl[itemID].type.setEnabled(!bon);
		exptpl[itemID].ctypbox.setEnabled(!bon);
		for(int i=0;i<exptpl[itemID].condpl.length;i++){
			if(exptpl[itemID].condpl[i]==null) break;
			// Condition rows whose own check box is selected are left unchanged.
			if(!exptpl[itemID].condpl[i].vcheck.isSelected()){
				exptpl[itemID].condpl[i].vcheck.setEnabled(!bon);
				exptpl[itemID].condpl[i].pnbox.setEnabled(!bon);
				exptpl[itemID].condpl[i].vtxt.setEnabled(!bon);
			}
		}
		exptpl[itemID].yes.setEnabled(!bon);
		exptpl[itemID].no.setEnabled(!bon);
		exptpl[itemID].rnbox.setEnabled(!bon);
		exptpl[itemID].postxt.setEnabled(!bon);
		exptpl[itemID].rvtxt.setEnabled(!bon);
		// Clearing and then restoring the selection makes the combo report a change, so its
		// listeners run again with the new enabled state.
		Object obj = exptpl[itemID].type.getSelectedItem();
		exptpl[itemID].type.setSelectedItem(null);
		exptpl[itemID].type.setSelectedItem(obj);
		if(!exptpl[itemID].yes.isSelected()){
			exptpl[itemID].yes.setSelected(false);
		}
		exptpl[itemID].repaint();

	}

	/*-----------------------------------------------------
	 * newLalAction
	 */
	private void newLalAction(ActionEvent e){
		// A new line is added only when the last line is not empty, so there is at most one empty
		// line at the end.
		if(lst.getText().compareTo("")!=0){
			addLastItem(null);
		} else {
			JOptionPane.showMessageDialog(this,
				"There is already last empty line.");
		}
	}

	/*-----------------------------------------------------
	 * addLastItem 
	 */
	private void addLastItem(TextEvent te){
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx =  0;
		c.weightx = 1.0;

		// exptcnt must be at least 1 here, because the current last item is read before the size
		// check.
		ExptItem last = exptpl[exptcnt-1];
		// The cap of 100 keeps exptpl indices within its intended size.
		if(exptcnt>=100){
			JOptionPane.showMessageDialog(prt,
				"Maximum count of Port is 100.");
			return;
		}

		ExptItem tmp = new ExptItem();

		String valid = "false";
		String name = ""; 
		String reason = "External";
		String levelN = "1";
		String ctype = "Unselected";
		String maskYN = "true";
		String regname = "Unselected";
		String position = "";
		String value = "";
		tmp.setItem(valid, name, reason, levelN, ctype, maskYN,
			regname, position, value);


		// The count is raised first, so the new item goes into the slot at the old count.
		exptcnt++;
		exptpl[exptcnt-1] = tmp;

		vecExItem.addElement(tmp);

		addOnGrid(epl2, tmp, epl2gb, c, 0, GridBagConstraints.RELATIVE, 
			1, 1, 1.0, 0.0);
		validate();

		// setLast is called after validate, once the item is laid out in the panel.
		exptpl[exptcnt-1].setLast();
		
		repaint();

	}

	/*---------------------------------------------------
	 * 同じ名前のexpt は無いか(Valid = True) 
	 */
	private boolean isSameExpt(String nmem){
		Component[] a = epl2.getComponents();
		int count = epl2.getComponentCount();
		ExptItem eti;
		for(int i=0;i<count;i++){
			eti = (ExptItem)a[i];
			if(eti.getValid().compareTo("true") == 0){
				String tmp = eti.getExpt();
				if(nmem.compareTo(tmp)==0){
					return true;
				}
			}
		}
		return false;
	}

	/*---------------------------------------------------
	 * commitAction: register the data
	 */
	protected boolean commitAction() {
		// Nothing is registered while either sub-editor is still editing.
		if (mf.edit) {    // InstMnemFrame
			JOptionPane
				.showMessageDialog(this,
					"Now editing Mnemonic.\nClose "+LABEL_STR+" Declaration Window first.");
			return false;
		}
		if (tf.edit) {    // InstTypeFrame
			JOptionPane
				.showMessageDialog(tf,
					"Now editing "+LABEL_STR+" Type.\nClose "+LABEL_STR+" Type Declaration Window at first.");
			return false;
		}
		registData();

		return true;
	}

	/*---------------------------------------------------
	 * closeAction: close the window and clear its data
	 */
	protected void closeAction() {

		if (mf.edit) {    // InstMnemFrame
			JOptionPane
				.showMessageDialog(this,
					"Now editing Mnemonic.\nClose "+LABEL_STR+" Declaration Window first.");
			return;
		}
		if (tf.edit) {    // InstTypeFrame
			JOptionPane
				.showMessageDialog(tf,
					"Now editing "+LABEL_STR+" Type.\nClose "+LABEL_STR+" Type Declaration Window at first.");
			return;
		}

		// Yes registers the data and No discards it; both then report unfinished steps and go on
		// to close. Cancel keeps the window open.
		if ( (status == EDITABLE) && (!getComplete()) ){
			int rc = JOptionPane.showConfirmDialog(this,
														REGIST,
														"Regist Confirm",
														JOptionPane.YES_NO_CANCEL_OPTION);
			if (rc == JOptionPane.YES_OPTION){
				registData();
			} else if (rc == JOptionPane.CANCEL_OPTION) {
				return;
			}
			showUncompletedProcesses();
		}

		isrtf.setVisible(false);
		isfn.close();
		isfi.close();
		setVisible(false);

		/*------------
		 * clear data
		 */
		pl1.removeAll();
		// A fresh layout drops the constraints of the removed rows, so the next open starts empty.
		gb1 = new GridBagLayout();
		pl1.setLayout(gb1);
		vecTypeItem.removeAllElements();

		pl2.removeAll();
		gb2 = new GridBagLayout();
		pl2.setLayout(gb2);
		vecInstItem.removeAllElements();

		epl2.removeAll();
		epl2gb = new GridBagLayout();
		epl2.setLayout(epl2gb);
		vecExItem.removeAllElements();

		finishDesign();
		changeStatus(this,CLOSED);

	}

	// From here: InstTypeFrame (TypeItem)

	/*--------------------------------------------------
	 * typeDeleteAction
	 */
	private void typeDeleteAction(ActionEvent e) {

		Vector	vecNewTypeItem = new Vector(100,50);
		Vector	vecNewInstItem = new Vector(100,50);

		// Check Valid item.
		int vDelTypeItemNo = 0;
		Vector vecValidItem;
		vecValidItem = vecTypeItem;
		Vector vecMark = new Vector(10,10);
		// Any marked type that is still valid blocks the whole delete; only invalid types can be
		// removed.
		for(int i=0; i<vecValidItem.size();i++){
			TypeItem ti = (TypeItem)vecValidItem.elementAt(i);
			if(ti.isMarked()){
				if(!ti.getValid()){		// with invalid
				} else {
					// Type
					vecMark.addElement("\n  "+((TypeItem)vecValidItem.elementAt(i)).getID());
				}
			}
		}					// end of for
		if(vecMark.size()>0){
			String msg= "Can't delete follow Valid "+LABEL_STR+" Type.\n";

			for(int i=0;i<vecMark.size();i++){
				// Entries 0 to 10 are listed, so up to 11 names appear before "... and more".
				if(i>MAX_NUM_IN_ERROR){
					msg = msg + "  ... and more";
					break;
				}
				msg = msg + (String)vecMark.elementAt(i);
			}
			JOptionPane.showMessageDialog(this,  msg);
			return;
		} 
		if((design.equals("New Design with Base Processor")) && (compiler.equals("Yes"))) {
			// compiler が Yes 以外は気にしなくてよい
			vecMark = new Vector(10,10);      // 前のをクリア
			for(int i=0; i<vecValidItem.size();i++){
				TypeItem ti = (TypeItem)vecValidItem.elementAt(i);
				if(ti.isMarked()){
					// A disabled valid box marks a Base Processor type, and those are never
					// deleted.
					if(!ti.vld.isEnabled()){		// disable ?
						// Type
						vecMark.addElement("\n  "+((TypeItem)vecValidItem.elementAt(i)).getID());
					}
				}
			}					// end of for
			if(vecMark.size()>0){
				String msg= "Can't delete follow Base Processor "+LABEL_STR+" Type.\n";

				for(int i=0;i<vecMark.size();i++){
					if(i>MAX_NUM_IN_ERROR){
						msg = msg + "  ... and more";
						break;
					}
					msg = msg + (String)vecMark.elementAt(i);
				}
				JOptionPane.showMessageDialog(this,  msg);
				return;
			} 
		}
				
		// Check Depend.
		for(int i=0; i<vecValidItem.size();i++){
			if(((TypeItem)vecValidItem.elementAt(i)).isMarked()){
				Component a[] = pl2.getComponents();
				int icnt = pl2.getComponentCount();
				InstItem[] tmpInstItpl = new InstItem[icnt];
				InstItem [] nitpl;
				int tmp = 0;
				for(int j=0; j<icnt; j++){
					InstItem node = (InstItem)a[j];
					if(node.getTypeID().compareTo(
						((TypeItem)vecValidItem.elementAt(i)).getID()) == 0){
						tmpInstItpl[tmp] = node;
						tmp++;
					}
				}					// end of for
				nitpl = new InstItem[tmp];
				System.arraycopy(tmpInstItpl, 0, nitpl, 0, tmp);

				String msg = "";
				for(int k=0;k<nitpl.length;k++){
					if(k>MAX_NUM_IN_ERROR){
						msg = msg + "  ... and more";
						break;
					}
					msg = msg + "        "+
						nitpl[k].getID()+"\n";
				}
				if(msg.length()>0){
					int rc = JOptionPane.showConfirmDialog(this,
												"Delete follow " + LABEL_STR.toLowerCase() + " refer to Type<"
												+ ((TypeItem)vecValidItem.elementAt(i)).getID() + ">.\n"
												+msg + "\nOK?",
												LABEL_STR_SHORT + "Type Delete Confirm",
												JOptionPane.OK_CANCEL_OPTION);
					if(rc==JOptionPane.OK_OPTION){
						// Go ahead.
					} else {
						continue;		// cancel this Inst item.
					}
				}
				((TypeItem)vecValidItem.elementAt(i)).setDeleteFlg();
				for(int k=0;k<nitpl.length;k++){
					nitpl[k].setDeleteFlg();
				}
			}
		}					// end of for
		// The kept types are rebuilt from the delete flags. If nothing was flagged, both lists and
		// panels are left untouched.
		for(int i=0; i<vecValidItem.size();i++){
			TypeItem ti = (TypeItem)vecValidItem.elementAt(i);
			if(!ti.getDeleteFlg()){
				vecNewTypeItem.addElement(
					(Object)vecValidItem.elementAt(i));
			}else{
				vDelTypeItemNo = vDelTypeItemNo + 1;
			}				// end of if
		}					// end of for
		if(vDelTypeItemNo == 0){
			return;
		} else {
			vecTypeItem.removeAllElements();
		}

		int vDelInstItemNo = 0;
		vecValidItem = vecInstItem;
		for(int i=0; i<vecValidItem.size();i++){
			if(!((InstItem)vecValidItem.elementAt(i)).getDeleteFlg()){
				vecNewInstItem.addElement(
					(Object)vecValidItem.elementAt(i));
			} else {
				vDelInstItemNo = vDelInstItemNo + 1;
			}				// end of if
		}					// end of for

		JPanel nptl; 
		GridBagLayout ngb;

		// TypeFrame Refresh
		nptl = pl1;
		ngb = gb1;

		vecTypeItem.removeAllElements();
		vecTypeItem = vecNewTypeItem;
		redraw(ngb, nptl, vecTypeItem);
		sp1.validate();

		// InstFrame Refresh
		if(vDelInstItemNo>0){
			nptl = pl2; 
			ngb = gb2;

			vecInstItem.removeAllElements();
			vecInstItem = vecNewInstItem;
			redraw(ngb, nptl, vecInstItem);
			sp2.validate();
		}
		validate();

	}						// end of typeDeleteAction()


	/*--------------------------------------------------
	 * instDeleteAction
	 */
	private void instDeleteAction(ActionEvent e) {

		Vector	vecNewInstItem = new Vector(100,50);

		// Check Valid item.
		Vector vecValidItem;
		vecValidItem = vecInstItem;
		Vector vecMark = new Vector(10,10);
		// Marked invalid instructions are flagged in the same pass. If any marked instruction is
		// valid, every flag is cleared below and nothing is deleted.
		for(int i=0; i<vecValidItem.size();i++){
			InstItem ii = (InstItem)vecValidItem.elementAt(i);
			if(ii.isMarked()){
				if(ii.getValid()){		// with valid
					// Inst
					vecMark.addElement("\n  "+((InstItem)vecValidItem.elementAt(i)).getID());
				} else {
					((InstItem)vecValidItem.elementAt(i)).setDeleteFlg();
				}				// end of if
			}				// end of if
		}					// end of for
		if(vecMark.size()>0){
			String msg= "Can't delete following valid "+LABEL_STR+"s.\n";

			for(int i=0;i<vecMark.size();i++){
				if(i>MAX_NUM_IN_ERROR){
					msg = msg + "  ... and more";
					break;
				}
				msg = msg + (String)vecMark.elementAt(i);
			}
			JOptionPane.showMessageDialog(this,  msg);
			/*-------
			 * cancel delete flag.
			 */
			for(int i=0; i<vecValidItem.size();i++){
				((InstItem)vecValidItem.elementAt(i)).unsetDeleteFlg();
			}

			return;
		} 

		if((design.equals("New Design with Base Processor")) && (compiler.equals("Yes"))) {
			// compiler が Yes 以外は気にしなくてよい
			vecMark = new Vector(10,10);
			for(int i=0; i<vecValidItem.size();i++){
				InstItem ii = (InstItem)vecValidItem.elementAt(i);
				if(ii.isMarked()){
					if(!ii.vld.isEnabled()){		// disable ?
						// Inst
						vecMark.addElement("\n  "+((InstItem)vecValidItem.elementAt(i)).getID());
					} 
				}				// end of if
			}					// end of for
			if(vecMark.size()>0){
				String msg= "Can't delete follow Base Processor "+LABEL_STR+"s.\n";

				for(int i=0;i<vecMark.size();i++){
					if(i>MAX_NUM_IN_ERROR){
						msg = msg + "  ... and more";
						break;
					}
					msg = msg + (String)vecMark.elementAt(i);
				}
				JOptionPane.showMessageDialog(this,  msg);
				return;
			} 
		}
				
		/*----------
		 * Keep the items not flagged for delete.
		 */
		int vDelInstItemNo = 0;
		// The lists are rebuilt from the delete flags; if no instruction was flagged, the panel is
		// not redrawn.
		for(int i=0; i<vecValidItem.size();i++){
			if(!((InstItem)vecValidItem.elementAt(i)).getDeleteFlg()){
				vecNewInstItem.addElement(
					(Object)vecValidItem.elementAt(i));
			} else {
				vDelInstItemNo = vDelInstItemNo + 1;
			}				// end of if
		}					// end of for
		if(vDelInstItemNo == 0){
			return;
		}

		JPanel nptl; 
		GridBagLayout ngb;

		// InstFrame Refresh
		nptl = pl2; 
		ngb = gb2;

		vecInstItem.removeAllElements();
		vecInstItem = vecNewInstItem;
		redraw(ngb, nptl, vecInstItem);
		sp2.validate();

	}						// end of instDeleteAction()

}
