/*
 * Shows and edits the bit-field definition of one instruction mnemonic: one read-only mnemonic
 * box, an editable assembly format, a list of instruction types and, per type, a card of field
 * rows whose Value cells hold binary strings. The parent InstFrame supplies the type items and
 * status; init fills the window, and call then shows it as editable or read-only. OK checks every
 * editable value against its MSB/LSB width and the format, then hands the result to the parent's
 * setInstItem. OK, Cancel and the window's close box all hide the window and clear its data,
 * except when the OK checks fail.
 */
package peas3;

import java.awt.CardLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class InstMnemFrame extends JFrame {
    private static String LABEL_STR="Instruction";	// label behind Instruction

    private JButton okb;			// OK button
    private JButton clb;
    private JList lst;
    private String id;
    private JTextField mtxt;
    private JTextField ftxt;
    /**
     * True only while the window was opened by call() in editable mode; okAction and cancelAction
     * reset it, and closeAction reads it to learn whether OK went through.
     */
    public boolean edit; 

    private JScrollPane spnl;
    private JPanel fdp;			// Field DetailPanel
    private CardLayout crd;	

    /**
     * One editor per entry of prt.getTypeItemList(), in the same order, rebuilt by every setData;
     * slots after the first null type item stay null.
     */
    private MnemEditor[] me;
    private InstFrame prt; 

    private final int wMenu=1000; 
    private final int hMenu=300; 
    private String tMenu=" Definition"; 

    /**
     * Kept from init and passed unchanged to setInstItem on OK.
     */
    private boolean base; 


    public InstMnemFrame() { 

	// Built once here, so a later setLabelStr does not change the title of a frame that already
	// exists.
	tMenu=LABEL_STR+tMenu; 

	// set Frame Color
	setBackground(SubFrame.COLOR); 

	GridBagLayout gb=new GridBagLayout(); 
	getContentPane().setLayout(gb); 

	GridBagConstraints c=new GridBagConstraints(); 
	c.fill=GridBagConstraints.BOTH; 

	// set frame size
	setSize(wMenu,hMenu);

	// mnemonic
	// x=0, y=0, width=1, height=1, weightx=0.0, weighty=0.0 
	JLabel jlb=new JLabel(LABEL_STR+" mnemonic :"); 
	SubFrame.addOnGrid(getContentPane(),jlb,gb,c,0,0,1,1,0.0,0.0); 

	mtxt=new JTextField(6); 
	mtxt.setEditable(false); 
	SubFrame.addOnGrid(getContentPane(),mtxt,gb,c,1,0,3,1,0.0,0.0); 

	// format 
	JLabel jlb_format=new JLabel("Format:"); 
	// The Format label keeps its natural size; fill goes back to BOTH so the format field beside
	// it stretches.
	c.fill=GridBagConstraints.NONE; 
	SubFrame.addOnGrid(getContentPane(),jlb_format,gb,c,5,0,1,1,0.0,0.0); 
	c.fill=GridBagConstraints.BOTH; 

	ftxt=new JTextField(6); 
	ftxt.setEditable(true); 
	SubFrame.addOnGrid(getContentPane(),ftxt,gb,c,6,0,5,1,1.0,0.0); 

	// label "Instruction Type"
	JLabel jlb2=new JLabel(LABEL_STR+" Type"); 
	SubFrame.addOnGrid(getContentPane(),jlb2,gb,c,0,1,1,1,0.0,0.0); 

	// Instruction Type List
	JScrollPane spn=new JScrollPane(); 
	lst=new JList(); 

	spn.getViewport().add(lst); 
	SubFrame.addOnGrid(getContentPane(),spn,gb,c,0,2,1,1,0.0,1.0); 

	// headline
	setHead(gb,c); 

	// Instruction Definition Panel 
	spnl=new JScrollPane(); 
	crd=new CardLayout(); 
	fdp=new JPanel(); 
	fdp.setLayout(crd); 

	spnl.getViewport().add(fdp); 
	// The card panel sits in row 2 from column 1 across 11 columns, right of the type list; both
	// weights are 1.0 so it takes the window's extra space.
	SubFrame.addOnGrid(getContentPane(),spnl,gb,c,1,2,11,1,1.0,1.0); 

	// button panel
	c.anchor=GridBagConstraints.WEST; 
	c.fill=GridBagConstraints.NONE; 

	// okb
	okb=new JButton("OK"); 
	SubFrame.addOnGrid(getContentPane(),okb,gb,c,3,3,1,1,0.0,0.0); 

	// clb
	clb=new JButton("Cancel"); 
	SubFrame.addOnGrid(getContentPane(),clb,gb,c,4,3,1,1,0.0,0.0); 

	eventDivider evt=new eventDivider(); 
	okb.addActionListener(evt); 
	clb.addActionListener(evt); 

	listDivider ldiv=new listDivider(); 
	lst.addListSelectionListener(ldiv); 

	winDivider wd=new winDivider(); 
	this.addWindowListener(wd); 

	// prohibit closing window by Close or X button
	// System button doesn't do anything
	setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    }


    // make headline of detail screen
    // mnemonic edit menu
    public void setHead(GridBagLayout gb,GridBagConstraints c) {
	JLabel[] attrLabel=new JLabel[11]; 

	// MSB
	attrLabel[0] = new JLabel("MSB"); 
	// Each header label gets its own right inset to space the labels apart over the row columns
	// below.
	c.insets=new Insets(5,0,0,14); 
	SubFrame.addOnGrid(getContentPane(),attrLabel[0],gb,c,1,1,1,1,0.0,0.0); 

	// LSB
	attrLabel[1] = new JLabel("LSB"); 
	c.insets=new Insets(5,0,0,14); 
	SubFrame.addOnGrid(getContentPane(),attrLabel[1],gb,c,2,1,1,1,0.0,0.0); 

	// Field Type
	attrLabel[2] = new JLabel("Field Type"); 
	c.insets=new Insets(5,0,0,24); 
	SubFrame.addOnGrid(getContentPane(),attrLabel[2],gb,c,3,1,1,1,0.0,0.0); 

	// Field Attribute
	attrLabel[3] = new JLabel("Field Attr"); 
	c.insets=new Insets(5,0,0,0); 
	SubFrame.addOnGrid(getContentPane(),attrLabel[3],gb,c,4,1,1,1,0.0,0.0); 

	// Value
	attrLabel[4] = new JLabel("Value"); 
	c.insets=new Insets(5,0,0,56); 
	SubFrame.addOnGrid(getContentPane(),attrLabel[4],gb,c,5,1,1,1,0.0,0.0); 

	// Address Mode
	attrLabel[5] = new JLabel("Addr mode"); 
	c.insets=new Insets(5,0,0,172); 
	SubFrame.addOnGrid(getContentPane(),attrLabel[5],gb,c,6,1,1,1,0.0,0.0); 

	// Operand Name
	attrLabel[6] = new JLabel("Operand Name"); 
	c.insets=new Insets(5,0,0,20); 
	SubFrame.addOnGrid(getContentPane(),attrLabel[6],gb,c,7,1,1,1,0.0,0.0); 

	// element info
	attrLabel[7] = new JLabel("element"); 
	c.insets=new Insets(5,0,0,48); 
	SubFrame.addOnGrid(getContentPane(),attrLabel[7],gb,c,8,1,1,1,0.0,0.0);

	// register info
	attrLabel[8] = new JLabel("reg class");
	c.insets=new Insets(5,0,0,0); 
	SubFrame.addOnGrid(getContentPane(),attrLabel[8],gb,c,9,1,1,1,0.0,0.0);

	// Insets are reset because the constructor reuses c for the card panel and the buttons after
	// this call.
	c.insets=new Insets(0,0,0,0); 
    }


    // initialize mnemonic edit menu
    // prt: parent, id: selected Instruction
    public void init(InstFrame prt,String id,String part,String[] value,String format,boolean base) { 
	// prt is stored before the early return, so call() still finds the parent when init returns
	// without reloading.
	this.prt=prt; 

	// already in id
	if(id.length()>0 && mtxt.getText().compareTo(id)==0) {
	    // Nothing is reloaded when the mnemonic box already shows id; the cards and list from the
	    // earlier load stay.
	    return; 
	}

	this.id=id; 
	// The box shows idToName(id), while this.id keeps the raw id that okAction passes to
	// setInstItem.
	mtxt.setText(InstFrame.idToName(id)); 
	ftxt.setText(format); 

	// setData
	setData(part,value); 

	// set Instruction type list
	String[] list=this.prt.getTypeList(); 
	lst.setListData(list);

	// The first type is preselected as a default; the loop then moves the selection to the entry
	// equal to part, stopping at the first null or empty entry.
	if(lst.getModel().getSize()!=0)
	    lst.setSelectedIndex(0);

	for(int i=0; i<list.length; i++) {
	    if(list[i]==null||list[i].length()==0) break; 

	    if(part.compareTo(list[i])==0) {
		lst.setSelectedIndex(i); // set selected Instruction
		break; 
	    }
	}

	this.base=base; 

	// edit stays false until call() finds the parent editable.
	edit=false; 
    }


    // call window
    public void call() {
	// Read-only mode disables OK and marks the title, e.g. "Instruction Definition:READ ONLY".
	if(prt.getStatus()==SubFrame.EDITABLE) {
	    edit=true;
	    okb.setEnabled(true); 
	    setTitle(tMenu);
	}
	else {
	    edit=false;
	    okb.setEnabled(false); 
	    setTitle(tMenu+":READ ONLY");
	}
	setVisible(true); 
    }


    // set data for each instruction type
    // part: selected instruction type
    // value[]: filled data for selected instruction type
    private void setData(String part, String[] value) {
	InstFrame.TypeItem list[]=prt.getTypeItemList(); 

	me=new MnemEditor[list.length];

	// Stops at the first null item, so later me slots stay null.
	for(int i=0; i<list.length&&list[i]!=null; i++) {
	    String instr=list[i].getID();

	    me[i]=new MnemEditor();

	    String typeName=list[i].getType(); 
	    int xcnt=list[i].getFieldCnt(); 

	    // An oversized type gets no card and its editor is never named, so okAction cannot match
	    // it.
	    if(xcnt>InstFrame.MAX_FIELD) {
		JOptionPane.showMessageDialog(this,typeName+" has more than  "+InstFrame.MAX_FIELD+" fields.\n"+typeName+" is discarded."); 
	    }
	    else { 
		for(int j=0; j<xcnt; j++) {
		    String msb=list[i].getMsb(j); 
		    String lsb=list[i].getLsb(j); 
		    String ftype=list[i].getFtype(j); 
		    String fattr=list[i].getFattr(j); 
		    String dval=list[i].getValue(j); 
		    String addr=list[i].getAddr(j); 
		    String ope=list[i].getOpe(j); 
		    String ele=list[i].getEle(j); 
		    String reg=list[i].getReg(j); 
		    boolean ie=list[i].isEditable(j); 		

		    // Editable fields show their edit-time type and attribute; only the type being saved
		    // (instr equal to part) shows the caller's values, taken from value[j] by field index,
		    // while other types keep their defaults.
		    if(ie==true) {
			ftype=list[i].getEditFtype(j);
			fattr=list[i].getEditFattr(j); 

			if(instr.compareTo(part)==0) {
			    dval=value[j]; 
			}
		    }

		    me[i].setItem(msb,lsb,ftype,fattr,dval,addr,ope,ele,reg,ie); 
		}

		// The filler row is added after all field rows so it sits below them.
		me[i].termField(); 

		me[i].setName(instr); 
		// The card is named by the type ID; selectAction shows it by the list entry with the same
		// text.
		fdp.add(instr,me[i]); 
	    }
	}
    }


    /**
     * One panel per instruction type, holding one grid row per bit field.
     */
    private class MnemEditor extends JPanel {
	private int vIdx;
	private GridBagLayout gb = new GridBagLayout(); 
	/**
	 * Value fields only, by field index; okAction reads them back, while the other columns are not
	 * kept.
	 */
	private JTextField[] vtxt;

	private MnemEditor() {
	    setLayout(gb);
	    vtxt=new JTextField[InstFrame.MAX_FIELD]; 
	    vIdx=0; 
	}
	public void setItem(String msb,String lsb,String ftype,String fattr,String dval,String addr,String ope,String ele,String reg, boolean ie) {
	    GridBagConstraints c=new GridBagConstraints(); 
	    JTextField es; 

	    // fill the component in both directions
 	    c.fill=GridBagConstraints.BOTH; 

	    // gridx 0 with gridy RELATIVE starts a new row; the next columns use gridx RELATIVE to
	    // follow on the same row.
	    c.gridx=0;
	    c.gridy=GridBagConstraints.RELATIVE;
	    c.gridwidth=1; 
	    c.gridheight=1; 

	    // MSB
	    es=new JTextField(InstFrame.MSB_WIDTH); 
	    es.setText(msb); 
	    es.setEditable(false); 
	    gb.setConstraints(es,c); 
	    add(es); 

	    // LSB
	    c.gridx=GridBagConstraints.RELATIVE;

	    es=new JTextField(InstFrame.LSB_WIDTH); 
	    es.setText(lsb); 
	    es.setEditable(false); 
	    gb.setConstraints(es,c); 
	    add(es); 

	    // Field Type
	    
	    es=new JTextField(InstFrame.FIELD_TYPE_WIDTH); 
	    es.setText(ftype); 
	    es.setEditable(false); 
	    gb.setConstraints(es,c); 
	    add(es); 

	    // Field Attribute

	    es=new JTextField(InstFrame.FIELD_ATTR_WIDTH); 
	    es.setText(fattr);
	    es.setEditable(false); 
	    gb.setConstraints(es,c); 
	    add(es); 

	    // Value
	    vtxt[vIdx]=new JTextField(InstFrame.VALUE_WIDTH); 
	    vtxt[vIdx].setText(dval);
	    // Only editable fields accept input; okAction uses isEditable to skip fixed values.
	    if(ie==false) 
		vtxt[vIdx].setEditable(false); 
	    gb.setConstraints(vtxt[vIdx],c); 
	    add(vtxt[vIdx]); 

	    // Addressing Mode
	    es=new JTextField(InstFrame.FIELD_ADDR_WIDTH); 
	    es.setText(addr);
	    es.setEditable(false); 
	    gb.setConstraints(es,c); 
	    add(es); 

	    // Operand
	    es=new JTextField(InstFrame.FIELD_OPERAND_WIDTH); 
	    es.setText(ope);
	    es.setEditable(false); 
	    gb.setConstraints(es,c);
	    add(es);

	    // element info
	    es=new JTextField(InstFrame.FIELD_ELEM_WIDTH); 
	    es.setText(ele);
	    es.setEditable(false); 
	    gb.setConstraints(es,c);
	    add(es);

	    // reg info
	    c.gridwidth=GridBagConstraints.REMAINDER; 
	    c.weightx=1.0; 
	    es=new JTextField(InstFrame.REG_CLASS_WIDTH); 
	    es.setText(reg);
	    es.setEditable(false); 
	    gb.setConstraints(es,c);
	    add(es); 

	    // vIdx advances once per row, so vtxt[j] is field j; setData calls this at most MAX_FIELD
	    // times, which keeps vIdx inside vtxt.
	    vIdx++; 
	}


	/**
	 * Adds an empty panel across the full width with weighty 1.0, which takes the spare height so
	 * the field rows stay packed at the top.
	 */
	private void termField() {
	    GridBagConstraints c=new GridBagConstraints(); 
	    JPanel enp=new JPanel();

	    c.fill=GridBagConstraints.BOTH; 
	    c.gridx=0; 
	    c.gridy=GridBagConstraints.RELATIVE;
	    c.gridwidth=GridBagConstraints.REMAINDER; 
	    c.gridheight=1; 
	    c.weighty=1.0;
	    gb.setConstraints(enp,c); 
	    add(enp); 
	}
    }


    private class eventDivider implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            Object src = e.getSource(); 
            
	    // OK button is pushed
	    if(src==okb) {
		okAction(); 
	    }
            else if(src==clb) {
                cancelAction();
            }
        }
    }


    private class listDivider implements ListSelectionListener {
	public void valueChanged(ListSelectionEvent e) {
	    Object src=e.getSource(); 

	    if (src==lst) {
		selectAction();
	    }
	}
    }


    private class winDivider extends WindowAdapter {
	public void windowClosing(WindowEvent e) {
	    Object src=e.getSource(); 

	    if (src==InstMnemFrame.this) {
		boolean ans=closeAction();

		if(ans==true) {
		    edit=false; 
		}
	    }
	}
    }


    private void okAction() { 
	// Completed and referred steps are refused before any input is checked.
	if(prt.getComplete()) {
	    JOptionPane.showMessageDialog(this, "This design step has completed.");
	    return; 
	}
	else if(prt.status==SubFrame.REFERED) {
	    JOptionPane.showMessageDialog(this,"This design step is READ ONLY."); 
	    return; 
	}
	// The raw instruction id from init is both the key for the validity lookups and the id saved.
	String type=id; 
	String part=(String)lst.getSelectedValue(); 
	if(part==null) {
	    JOptionPane.showMessageDialog(this,"No instruction type selected."); 
	    return; 
	}
	InstFrame.TypeItem item=prt.searchTypeItem(part); 
	// Passed to setInstItem as the text "true" or "false", not as a boolean.
	String valid="true"; 
	// validを決定する.初期値をtrueとする.
	// 命令が有効でなければfalse
	if(item.getValid()==false) valid="false"; 
	// 同じニーモニックが有効ならばfalse
	InstFrame.InstItem vid=prt.getValidInst(type); 
	if(vid!=null && vid.getID().compareTo(type)!=0) valid="false"; 
	// 二重定義はdisable. 二重定義でない最初のものが有効化される
	InstFrame.InstItem ins=prt.searchInstItem(type); 
	if(ins!=null && ins.getValid()==false) valid="false"; 

	MnemEditor mne=null; 
	// Searches the editors by card name; reaching a null slot first ends the OK with an error.
	for(int i=0; i<me.length; i++) {
	    if(me[i]==null) {
		JOptionPane.showMessageDialog(this,"Illegal system data is found.");
		return; 
	    }
	    if(part.equals(me[i].getName())) {
		mne=me[i];
		break; 
	    }
	}
	// A type of more than 30 fields has no editor.
	if(mne==null) {
	    JOptionPane.showMessageDialog(this,"Illegal system data is found.");
	    return; 
	}

	String msg=""; 
	// bit widthとvalueのcheck
	String[] value=new String[item.getFieldCnt()]; 
	// Fixed values are copied without checks; an editable value must be binary and exactly
	// MSB-LSB+1 characters long.
	for(int i=0;i<value.length;i++) {
	    if(mne.vtxt[i]==null) {
		value[i]=null; 
		break; 
	    }
	    value[i]=mne.vtxt[i].getText(); 
	    // 固定値のとき
	    if(mne.vtxt[i].isEditable()==false) continue; 

	    if(value[i]==null||value[i].length()==0) {
		msg+="Please input value at field #"+i+".\n"; 
		continue; 
	    } 

	    String msb=item.getMsb(i);
	    String lsb=item.getLsb(i); 
	    // Width example: MSB "7" and LSB "4" give leg 3, so a 4-character value is needed.
	    int leg=(new Integer(msb)).intValue()-(new Integer(lsb)).intValue(); 

	    boolean sub=false; 
	    // 各桁が0か1かのチェック
	    for(int j=0; j<value[i].length(); j++) {
		if(value[i].charAt(j)!='0'&&value[i].charAt(j)!='1') {
		    msg+="Please input 0 or 1 for Value at field #"+i+".\n"; 
		    sub=true; 
		    break; 
		}
	    }
	    if(sub==true) continue; 

	    // 桁数のチェック
	    int dif=leg+1-value[i].length();

	    if(dif!=0) {
		msg+="Value of Field #"+i+" must be "+(leg+1); 
		if(dif==1||dif==-1) {
		    if(dif==1) {
			msg+=" bit.\nadd "+dif+"bit"; 
		    }
		    else {
			msg+=" bit.\nsubtract "+(-1)*dif+"bit"; 
		    }
		}
		else if(dif>1) {
		    msg+=" bit.\nadd "+dif+"bits"; 
		}
		else {
		    msg+=" bit.\nsubtract "+(-1)*dif+"bits"; 
		}
		msg+=" at Field #"+i+"."; 
	    }
	}
	// Messages from all fields are shown together; nothing is saved and the window stays open.
	if(msg.length()>0) {
	    JOptionPane.showMessageDialog(this,msg); 
	    return;
	}

	// Assemblerの入力書き方
	String asb=ftxt.getText(); 
	// Instruction mnemonic
	String name=mtxt.getText(); 

	// An empty format or one holding a comma or double quote is refused and the window stays open
	// with edit unchanged.
	if(asb==null || asb.length()==0) {
	    JOptionPane.showMessageDialog(this, "Please input an assembly language format,\nfor "+name+" operation."); 
	}
	else if(asb.indexOf(",")!=-1||asb.indexOf("\"")!=-1) {
	    JOptionPane.showMessageDialog(this, "Please input an assembly language format data like this,\n(sample)\nSLL rs0 rs1 rd"); 
	}
	else { 
	    // The parent saves the instruction under a fresh id from getNextInstId before the window
	    // hides and its data is cleared.
	    prt.setInstItem(id,valid,part,value,asb,prt.getNextInstId(),base); 

	    setVisible(false); 

	    mtxt.setText(""); 
	    lst.removeAll(); 
	    fdp.removeAll(); 
	    me=null; 
	    edit=false; 
	}
    }


    private void cancelAction() { 
	setVisible(false);
	
	mtxt.setText(""); 
	lst.removeAll(); 
	fdp.removeAll();
	me=null; 
        edit=false;
    }



    /**
     * A null selection, as when the list holds no data, leaves the shown card as it is.
     */
    private void selectAction() { 
	String part=(String)lst.getSelectedValue();
	if(part == null) return;
	crd.show(fdp,part);
    }


    /**
     * Yes runs the OK path, No the Cancel path, and Cancel keeps the window open and returns
     * false.
     */
    private boolean closeAction() {
	int ans=JOptionPane.showConfirmDialog(this,
						SubFrame.REGIST,
						"Regist Confirm", 
						JOptionPane.YES_NO_CANCEL_OPTION); 

	if(ans==JOptionPane.CANCEL_OPTION) {
	    return false; 
	}

	if(ans==JOptionPane.YES_OPTION) {
	    okAction(); 
	}
	else { 
	    cancelAction();
	}
	// true is returned once okAction or cancelAction has ended the edit; an OK refused by its
	// checks keeps the window open and returns false.
	return !edit; 
    }


    // override setVisible to restore normal state
    public void setVisible(boolean f) {
	// Shown windows are brought back to normal state in case they were iconified.
	if(f==true) {
	    setState(Frame.NORMAL); 
	}
	super.setVisible(f); 
    }


    /**
     * Takes effect only for frames built afterwards, because the constructor reads LABEL_STR once.
     */
    public static void setLabelStr(String s) {
	LABEL_STR=s; 
    }
}
