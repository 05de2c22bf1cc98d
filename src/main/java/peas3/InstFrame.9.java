package peas3;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Comparator;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Frame holding the type, instruction and exception lists, each kept both as a Vector and as panel
 * components, with the actions that copy, rename, mark and move their items and delete exceptions.
 */
public class InstFrame extends SubFrame {

    /**
     * Cap on IDs listed in the type-rename confirmation. The loop allows one more than this value.
     */
    public static int MAX_NUM_IN_ERROR = 10;

    private static String LABEL_STR = "Instruction";
    private static String LABEL_STR_SHORT = "Inst";

    private JButton newType;
    private JButton defInst;
    private JScrollPane sp1;
    private JPanel pl1;
    private GridBagLayout gb1;
    private JScrollPane sp2;
    private JPanel pl2;
    private GridBagLayout gb2;

    private TypeItem curTypeItem = null;
    private InstItem curInstItem = null;
    private ExptItem curExItem = null;

    private InstTypeFrame tf;
    private InstMnemFrame mf;
    private Vector vecTypeItem;
    private Vector vecInstItem;
    private Vector vecExItem;
    private SortFrame isrtf;
    private SearchFrame isfn;
    private SearchFrame isfi;

    private JTabbedPane itabp;
    private JScrollPane sp3;
    private JPanel epl2;
    private GridBagLayout epl2gb;
    private ExptItem[] exptpl;
    private int exptcnt;

    private String design;
    private String compiler;



    /**
     * Casts to InstItem, so it serves only instruction lists, and orders them by getType().
     */
    private class TypeSorter implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            InstItem ii1 = (InstItem)o1;
            InstItem ii2 = (InstItem)o2;

            return ii1.getType().compareTo( ii2.getType() );
        }
    }

    /**
     * The kind is taken from o1 alone, so both arguments must be the same item kind or the cast
     * fails.
     */
    private class NameSorter implements Comparator {
        @Override
	public int compare(Object o1, Object o2) {
	    String id1, id2;

	    if ( o1 instanceof TypeItem ) {
		id1 = ((TypeItem)o1).getID();
		id2 = ((TypeItem)o2).getID();
	    } else {
		id1 = ((InstItem)o1).getID();
		id2 = ((InstItem)o2).getID();
	    }

	    return id1.compareTo(id2);
	}
    }

    /**
     * Valid items sort first. Equal validity returns 0, so a stable sort keeps their existing
     * order.
     */
    private class ValidSorter implements Comparator {
        @Override
	public int compare(Object o1, Object o2) {
	    boolean valid1, valid2;

	    if ( o1 instanceof TypeItem ) {
		valid1 = ((TypeItem)o1).getValid();
		valid2 = ((TypeItem)o2).getValid();
	    } else {
		valid1 = ((InstItem)o1).getValid();
		valid2 = ((InstItem)o2).getValid();
	    }

	    if ( valid1 == valid2 ) return 0;

	    if ( valid1 == true ) return -1;
	    else return 1;
	}
    }



    /**
     * Rebuilds the exception panel from the items that survive deletion, in their existing order.
     * The list is never left empty.
     */
    private void exptDeleteAction(ActionEvent e) {
	ExptItem[] epl2tmp;
	int cnt1, cnt2;
	Color    color;
	GridBagConstraints gc = new GridBagConstraints();
	gc.fill = GridBagConstraints.BOTH;
	gc.anchor = GridBagConstraints.NORTHEAST;
	gc.gridx = 0;
	gc.gridy = GridBagConstraints.RELATIVE;
	gc.gridwidth = 1;
	gc.gridheight = 1;
	gc.weightx = 1.0;
	gc.weighty = 0.0;
	gc.weightx = 1.0;

	epl2.removeAll();

	epl2gb = new GridBagLayout();
	epl2.setLayout(epl2gb);

	epl2tmp = new ExptItem[exptpl.length];
	cnt2 = 0;

	vecExItem.removeAllElements();

	// An item is dropped only when it is marked and its validity string is not "true", so marked
	// valid items stay. Survivors keep their order, and cnt2 never exceeds exptcnt, so epl2tmp,
	// sized like the old array, always fits.
	for ( cnt1=0; cnt1<exptcnt; cnt1++ ) {
	    if (exptpl[cnt1].isMarked() &&
		exptpl[cnt1].getValid().compareTo("true") != 0 ) {
		continue;
	    }

	    color = exptpl[cnt1].getBackground();


	    // The background is cleared only while the item is added to the grid and then put back, so
	    // the item keeps its own color after the rebuild.
	    exptpl[cnt1].setBackground(null);
	    addOnGrid(epl2,exptpl[cnt1],epl2gb,gc,GridBagConstraints.REMAINDER,GridBagConstraints.RELATIVE,1,1,1.0,0.0);
	    exptpl[cnt1].setBackground(color);
	    epl2tmp[cnt2++] = exptpl[cnt1];
	    vecExItem.addElement(exptpl[cnt1]);
	}

	// if NO Item remain in list, insert empty line.
	if ( cnt2 == 0 ) {
	    addLastItem(null);

	    epl2tmp[0] = exptpl[exptcnt-1];
	    vecExItem.removeAllElements();
	    vecExItem.add(0,epl2tmp[0]);

	    cnt2++;
	}

	// exptpl and exptcnt change together. The setLast call below indexes exptpl by the vecExItem
	// count, so both must list the same items in the same order.
	exptpl = epl2tmp;
	exptcnt= cnt2;

	// Set composite component as last.
	exptpl[vecExItem.size()-1].setLast();

	validate();
	repaint();
    }

    private void typeCopyAction(ActionEvent e) {
	TypeItem item;
	TypeItem item_t;
	String newID;
	String validity;
	String[] bit_msb;
	String[] bit_lsb;
	String[] field_type;
	String[] field_attr;
	String[] dft_value;
	String[] ascii_addr;
	String[] asm2bin_ope;
	String[] asm2bin;
	String[] regori;

	if ( curTypeItem == null ) return;
	if ( tf.isShowing() ) {
	    JOptionPane.showMessageDialog(mf,"Now editing Mnemonic.\nYou can edit one Mnemonic at the same time.");
	    return;
	}
	if ( mf.isShowing() ) {
	    JOptionPane.showMessageDialog(mf,"Now editing Mnemonic.\nYou can't edit "+LABEL_STR+" Type and Mnemonic at the same time.");
	    return;
	}
	// Copying is refused once pl1 holds 300 components.
	if ( pl1.getComponentCount() >= 300 ) {
	    JOptionPane.showMessageDialog(this,"Maximum count of "+LABEL_STR+" Type is "+300+".");
	    return;
	}

	Object o[] = new Object[1];
	o[0] = "Please enter a new "+LABEL_STR+" Type name.";
	String tid = JOptionPane.showInputDialog(this,o,"Copy "+LABEL_STR+" Type ",JOptionPane.PLAIN_MESSAGE);
	if ( tid == null ) return; // Cancel
	tid = tid.trim();

	String msg;

	if ( (msg=PeasDB.checkHdl(tid)).length() > 0 ) {
	    JOptionPane.showMessageDialog(this,"Illegal "+LABEL_STR+" Type name.\n"+msg);
	    return;
	}

	// In a new design on a base processor with compiler "Yes", a name held by a valid type whose
	// vld control is disabled is refused.
	if ( design.equals("New Design with Base Processor") &&
	     compiler.equals("Yes") ) {
	    String[] s = getTypeList();
	    for ( int cnt=0; cnt<s.length; cnt++ ) {
		if ( idToName(s[cnt]).compareTo(tid) == 0 ) {
		    item_t = searchTypeItem(s[cnt]);

		    if ( item_t.vld.isEnabled() == false &&
			 item_t.getValid() == true ) {
			JOptionPane.showMessageDialog(this,"This "+LABEL_STR+" Type name is used in Base Processor.","Error",JOptionPane.ERROR_MESSAGE);
			return;
		    }
		}
	    }
	}

	// Fields are copied index by index; a type with zero fields gives the copy empty arrays.
	int fldnum = curTypeItem.getFieldCnt();
	bit_msb = new String[fldnum];
	bit_lsb = new String[fldnum];
	field_type = new String[fldnum];
	field_attr = new String[fldnum];
	dft_value = new String[fldnum];
	ascii_addr = new String[fldnum];
	asm2bin_ope = new String[fldnum];
	asm2bin = new String[fldnum];
	regori = new String[fldnum];
	item = new TypeItem();
	newID = newTypeID(tid);

	item.setFieldNum(fldnum);

	for (int loop=0;loop<fldnum;loop++){
	    bit_msb[loop] = curTypeItem.getMsb(loop);
	    bit_lsb[loop] = curTypeItem.getLsb(loop);
	    field_type[loop] = curTypeItem.getFtype(loop);
	    field_attr[loop] = curTypeItem.getFattr(loop);
	    dft_value[loop] = curTypeItem.getValue(loop);
	    ascii_addr[loop] = curTypeItem.getAddr(loop);
	    asm2bin_ope[loop] = curTypeItem.getOpe(loop);
	    asm2bin[loop] = curTypeItem.getEle(loop);
	    regori[loop] = curTypeItem.getReg(loop);
	}

	validity = "true";
	// If getValidType finds a different type already answering to newID, the copy is added with
	// validity "false".
	if ( (item_t = getValidType(newID)) != null &&
	     item_t.getID().compareTo(newID) != 0 )
	    validity = "false";

	setTypeItem( newID, validity, fldnum, bit_msb, bit_lsb,
		     field_type, field_attr, dft_value, ascii_addr,
		     asm2bin_ope, asm2bin, regori,
		     design.equals("Base Processor Design") );
    }




    private void instCopyAction(ActionEvent e) {
	InstItem item_t;

	if ( curInstItem == null ) return;
	if ( mf.isShowing() ) {
	    JOptionPane.showMessageDialog(tf,"Now editing Mnemonic.\nYou can't copy this Mnemonic at the same time.");
	    return;
	}
	if ( tf.isShowing() ) {
	    JOptionPane.showMessageDialog(tf,"Now editing "+LABEL_STR+" Type.\nYou can't copy this Mnemonic at the same time.");
	    return;
	}
	// Both limits count components of pl2, so they assume one component per instruction.
	if ( pl2.getComponentCount() >= 1000 ) {
	    JOptionPane.showMessageDialog(prt,"Maximun count of "+LABEL_STR+" is "+1000+".");
	    return;
	}
	// java.version is compared with "1.6" as a string, so "1.5.0_22" sorts below it and gets the
	// 512 limit, while "1.6.0" does not.
	if ( pl2.getComponentCount() >= 512 &&
	     "1.6".compareTo(System.getProperty("java.version")) > 0 ) {
	    JOptionPane.showMessageDialog(this,"Maximum count of "+LABEL_STR+" is "+512+"\nin case of JRE "+System.getProperty("java.version")+".");
	    return;
	}

	if ( design.equals("New Design with Base Processor") &&
	     compiler.equals("Yes") ) {
	    String typeID;
	    String[] s = getTypeList();
	    typeID = curInstItem.getTypeID();

	    for ( int cnt=0; cnt<s.length; cnt++ ) {
		if ( s[cnt].compareTo(typeID) == 0 ) {
		    // Instructions whose type has a disabled vld control belong to the base processor and
		    // cannot be copied.
		    if ( !searchTypeItem(s[cnt]).vld.isEnabled() ) {
			JOptionPane.showMessageDialog(this,"This "+LABEL_STR+" belongs to Base Processor "+LABEL_STR+" Type.","Error",JOptionPane.ERROR_MESSAGE);
			return;
		    }
		}
	    }
	}

	String tid = JOptionPane.showInputDialog(this,"Please enter a new "+LABEL_STR+" Name.");
	if ( tid == null ) return; // Cancel
	tid = tid.trim();

	String msg;

	if ( (msg=PeasDB.checkHdl(tid)).length() > 0 ) {
	    JOptionPane.showMessageDialog(this,"Illegal "+LABEL_STR+" Name.\n"+msg);
	    return;
	}

	// Instruction names share one name space with exceptions, so a name already used by an
	// exception is refused.
	if ( isSameExpt(tid) ) {
	    JOptionPane.showMessageDialog(this,"Found same name Exception.\nPlease input a different "+LABEL_STR+" name.");
	    return;
	}

	if ( design.equals("New Design with Base Processor") &&
	     compiler.equals("Yes") ) {
	    String[] s = getInstList();
	    for ( int cnt=0; cnt<s.length; cnt++ ) {
		if ( idToName(s[cnt]).compareTo(tid) == 0 ) {
		    item_t = searchInstItem(s[cnt]);

		    if ( item_t.vld.isEnabled() == false &&
			 item_t.getValid() == true ) {
			JOptionPane.showMessageDialog(this,"This "+LABEL_STR+" name is used in Base Processor.","Error",JOptionPane.ERROR_MESSAGE);
			return;
		    }
		}
	    }
	}

	String newID;
	String validity;
	String typeID;
	String[] field;
	String instFormat;

	newID    = newInstID(tid);

	validity = "false";
	// The copy takes the source's validity, type ID and fields.
	if ( curInstItem.getValid() == true ) validity = "true";
	typeID   = curInstItem.getTypeID();
	field    = curInstItem.getField();
	// Only the first occurrence of the old instruction name in the format string is replaced by
	// the new name.
	instFormat = curInstItem.getInstFormat().replaceFirst( curInstItem.getInst(), tid );

	setInstItem( newID, validity, typeID, field, instFormat,
		     getNextInstId(), design.equals("Base Processor Design") );
    }




    private void insertAction(ActionEvent e) {

	// Check select status of JPanels.
	if ( curTypeItem == null &&
	     curInstItem == null &&
	     curExItem == null ) return;

	if ( itabp.getSelectedIndex() == 0 ) {

	    // Tab 0 acts only when exactly one of a type or an instruction is current; with both or
	    // neither nothing happens.
	    if ( curTypeItem != null && curInstItem == null )
		newType(null);
	    else
	    if ( curTypeItem == null && curInstItem != null )
		defInst(null);

	} else {

	    if ( curExItem != null )
		newLalAction(null);
	}
    }



    private void typeRenameAction(ActionEvent e) {
	TypeItem item_t;

	if ( curTypeItem == null ) return;
	if ( tf.isShowing() ) {
	    JOptionPane.showMessageDialog(mf,"Now editing Mnemonic.\nYou can edit one Mnemonic at the same time.");
	    return;
	}
	if ( mf.isShowing() ) {
	    JOptionPane.showMessageDialog(mf,"Now editing Mnemonic.\nYou can't edit "+LABEL_STR+" Type and Mnemonic at the same time.");
	    return;
	}
	// Types whose vld control is disabled belong to the base processor and can't be renamed.
	if ( curTypeItem.vld.isEnabled() == false ) {
	    JOptionPane.showMessageDialog(this,"Can't rename Base Processor "+LABEL_STR+" Type.","Error",JOptionPane.ERROR_MESSAGE);
	    return;
	}

	String tid = JOptionPane.showInputDialog(this,"Please enter a new "+LABEL_STR+" Type name.","Rename "+LABEL_STR+" Type",JOptionPane.PLAIN_MESSAGE);
	if ( tid == null ) return; // Cancel
	tid = tid.trim();

	// Renaming to the current name, compared after trimming, is refused before the name is
	// checked.
	if ( tid.equals(curTypeItem.getType()) ) {
	    JOptionPane.showMessageDialog(this,"New "+LABEL_STR+" Type name is the same as the original.");
	    return;
	}

	String msg;

	if ( (msg=PeasDB.checkHdl(tid)).length() > 0 ) {
	    JOptionPane.showMessageDialog(this,"Illegal "+LABEL_STR+" Type name.\n"+msg);
	    return;
	}

	if ( design.equals("New Design with Base Processor") &&
	     compiler.equals("Yes") ) {
	    String[] s = getTypeList();
	    for ( int cnt=0; cnt<s.length; cnt++ ) {
		if ( idToName(s[cnt]).compareTo(tid) == 0 ) {
		    item_t = searchTypeItem(s[cnt]);

		    if ( item_t.vld.isEnabled() == false &&
			 item_t.getValid() == true ) {
			JOptionPane.showMessageDialog(this,"This "+LABEL_STR+" Type name is used in Base Processor.","Error",JOptionPane.ERROR_MESSAGE);
			return;
		    }
		}
	    }
	}

	InstItem[] instItems = getRefValInstItemList( curTypeItem.getID() );

	if ( instItems.length > 0 ) {
	    msg = "Following "+LABEL_STR.toLowerCase()+"s with type<"+curTypeItem.getID()+"> will be changed.\n";
	    for ( int cnt=0; cnt<instItems.length; cnt++ ) {
		// At most MAX_NUM_IN_ERROR + 1 IDs are listed, indices 0 to 10 with the default of 10,
		// before "... and more".
		if ( cnt > MAX_NUM_IN_ERROR ) {
		    msg += "  ... and more\n";
		    break;
		}

		msg += "        "+instItems[cnt].getID()+"\n";
	    }

	    if ( JOptionPane.showConfirmDialog(this,msg+"\nContinue this process ?",LABEL_STR_SHORT+"Type Rename Confirm",JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION )
		return;
	}

	renameTypeItem(curTypeItem.getID(),tid);

    }



    private void instRenameAction(ActionEvent e) {
	InstItem item;

	if ( curInstItem == null ) return;
	if ( mf.isShowing() ) {
	    JOptionPane.showMessageDialog(tf,"Now editing Mnemonic.\nYou can edit one Mnemonic at the same time.");
	    return;
	}
	if ( tf.isShowing() ) {
	    JOptionPane.showMessageDialog(tf,"Now editing "+LABEL_STR+" Type.\nYou can't edit "+LABEL_STR+" Type and Mnemonic at the same time.");
	    return;
	}
	if ( curInstItem.vld.isEnabled() == false ) {
	    JOptionPane.showMessageDialog(this,"Can't rename Base Processor "+LABEL_STR+"s.","Error",JOptionPane.ERROR_MESSAGE);
	    return;
	}

	String tid = JOptionPane.showInputDialog(this,"Please enter a new "+LABEL_STR+" Name.","Rename "+LABEL_STR,JOptionPane.PLAIN_MESSAGE);
	if ( tid == null ) return; // Cancel
	tid = tid.trim();

	if ( tid.equals(curInstItem.getInst()) ) {
	    JOptionPane.showMessageDialog(this,"New "+LABEL_STR+" name is the same as the original.");
	    return;
	}

	String msg;

	if ( (msg=PeasDB.checkHdl(tid)).length() > 0 ) {
	    JOptionPane.showMessageDialog(this,"Illegal "+LABEL_STR+" Name.\n"+msg);
	    return;
	}

	if ( isSameExpt(tid) ) {
	    JOptionPane.showMessageDialog(this,"Found same name Exception.\nPlease input a different "+LABEL_STR+" name.");
	    return;
	}

	if ( design.equals("New Design with Base Processor") &&
	     compiler.equals("Yes") ) {
	    String[] s = getInstList();
	    for ( int cnt=0; cnt<s.length; cnt++ ) {
		if ( idToName(s[cnt]).compareTo(tid) == 0 ) {
		    item = searchInstItem(s[cnt]);

		    if ( item.vld.isEnabled() == false &&
			 item.getValid() == true ) {
			JOptionPane.showMessageDialog(this,"This "+LABEL_STR+" name is used in Base Processor.","Error",JOptionPane.ERROR_MESSAGE);
			return;
		    }
		}
	    }
	}

	renameInstItem(curInstItem.getID(),tid);

    }



    /**
     * Moves the marked items of the active list to just before the current item, keeping their
     * relative order; unmarked items keep theirs. If the current item is itself marked, targetIdx
     * stays 0 and the block goes to the top.
     */
    private void moveAction(ActionEvent e) {
	GridBagLayout gb;
	JPanel jp;
	GridBagConstraints gb3;
	Vector newv = new Vector( 100, 50 );
	Vector movv = new Vector( 100, 50 );
	int targetIdx = 0;

	// Check select status of JPanels.
	if ( curTypeItem == null &&
	     curInstItem == null &&
	     curExItem == null ) return;

	if ( itabp.getSelectedIndex() == 0 ) {

	    if ( curTypeItem != null && curInstItem == null ) {

		// Type JPanel is selected.

		Vector vec = vecTypeItem;

		for ( int cnt=0; cnt<vec.size(); cnt++ ) {
		    if ( ((TypeItem)vec.elementAt(cnt)).isMarked() ) {
			movv.addElement( vec.elementAt(cnt) );
		    } else if ( (TypeItem)vec.elementAt(cnt) == curTypeItem ) {
			targetIdx = newv.size();
			newv.addElement( vec.elementAt(cnt) );
		    } else {
			newv.addElement( vec.elementAt(cnt) );
		    }
		}

		if ( movv.size() == 0 ) return;

		// Example: A B* C D* E with E current gives newv A C E and targetIdx 2, then A C B D E
		// after insertion.
		int idx = targetIdx;
		for ( int cnt=0; cnt<movv.size(); cnt++ ) {
		    newv.insertElementAt( movv.elementAt(cnt), idx++ );
		}

		jp = pl1;
		gb = this.gb1;

		// The old vector is emptied before the field points to the new one, so any other holder of
		// the old reference sees an empty list.
		vecTypeItem.removeAllElements();
		vecTypeItem = newv;

		redraw( gb, jp, vecTypeItem );

		sp1.validate();


	    } else if ( curTypeItem == null && curInstItem != null ) {

		// Inst JPanel is selected.

		Vector vec = vecInstItem;

		for ( int cnt=0; cnt<vec.size(); cnt++ ) {
		    if ( ((InstItem)vec.elementAt(cnt)).isMarked() ) {
			movv.addElement( vec.elementAt(cnt) );
		    } else if ( (InstItem)vec.elementAt(cnt) == curInstItem ) {
			targetIdx = newv.size();
			newv.addElement( vec.elementAt(cnt) );
		    } else {
			newv.addElement( vec.elementAt(cnt) );
		    }
		}

		if ( movv.size() == 0 ) return;

		int idx = targetIdx;
		for ( int cnt=0; cnt<movv.size(); cnt++ ) {
		    newv.insertElementAt( movv.elementAt(cnt), idx++ );
		}

		jp = pl2;
		gb = this.gb2;

		vecInstItem.removeAllElements();
		vecInstItem = newv;

		redraw( gb, jp, vecInstItem );

		sp2.validate();
	    }

	} else {



	    // Exception JPanel is selected.

	    if ( curExItem == null ) return;

	    gb3 = new GridBagConstraints();
	    gb3.fill = GridBagConstraints.BOTH;
	    gb3.anchor = GridBagConstraints.NORTHEAST;
	    gb3.gridx = 0;

	    Vector vec = vecExItem;

	    for ( int cnt=0; cnt<vec.size(); cnt++ ) {
		if ( ((ExptItem)vec.elementAt(cnt)).isMarked() ) {
		    movv.addElement( vec.elementAt(cnt) );
		} else if ( (ExptItem)vec.elementAt(cnt) == curExItem ) {
		    targetIdx = newv.size();
		    newv.addElement( vec.elementAt(cnt) );
		} else {
		    newv.addElement( vec.elementAt(cnt) );
		}
	    }

	    if ( movv.size() == 0 ) return;

	    // The exception panel is emptied and given a fresh layout before redraw fills it from the
	    // reordered vector.
	    epl2.removeAll();

	    epl2gb = new GridBagLayout();
	    epl2.setLayout(epl2gb);

	    int idx = targetIdx;
	    for ( int cnt=0; cnt<movv.size(); cnt++ ) {
		newv.insertElementAt( movv.elementAt(cnt), idx++ );
	    }

	    vecExItem.removeAllElements();
	    vecExItem = newv;


	    // redraw
	    jp = epl2;
	    gb = epl2gb;

	    redraw( gb, jp, vecExItem );

	    sp3.validate();


	    // Set composite component as last.
	    exptpl[vecExItem.size()-1].setLast();
	}
    }



    /**
     * Toggles the mark of each current item and clears the selection, so move and insert do
     * nothing until an item is selected again.
     */
    private void markAction(ActionEvent e) {
	// Check select status of JPanels.
	if ( curTypeItem != null ) {
	    curTypeItem.toggleMark();
	    curTypeItem = null;
	}
	if ( curInstItem != null ) {
	    curInstItem.toggleMark();
	    curInstItem = null;
	}
	if ( curExItem != null ) {
	    curExItem.toggleMark();
	    curExItem = null;
	}
    }



    /**
     * Clears the marks in all three lists, whatever tab is shown.
     */
    private void clrmarkAction(ActionEvent e) {
	int cnt;
	TypeItem ti;
	InstItem ii;
	ExptItem ei;

	cnt = vecTypeItem.size();
	for ( int i=0; i<cnt; i++ ) {
		ti = (TypeItem)vecTypeItem.elementAt(i);
		if ( ti.isMarked() )
		    ti.unsetMark();
	}

	cnt = vecInstItem.size();
	for ( int i=0; i<cnt; i++ ) {
		ii = (InstItem)vecInstItem.elementAt(i);
		if ( ii.isMarked() )
		    ii.unsetMark();
	}

	cnt = vecExItem.size();
	for ( int i=0; i<cnt; i++ ) {
		ei = (ExptItem)vecExItem.elementAt(i);
		if ( ei.isMarked() )
		    ei.unsetMark();
	}

    }


    /**
     * Centers the window on prt.screenSize. The location is set even when opening is refused, and
     * only one of the two search windows can be open at a time.
     */
    private void nameSearchAction(ActionEvent e){
	Dimension size = isfn.getSize();
	int x = (prt.screenSize.width - size.width) /2;
	int y = (prt.screenSize.height - size.height) /2;
	Point p = new Point(x,y);
	isfn.setLocation(p);

	if(isfi.isShowing()){
	    JOptionPane.showMessageDialog(isfi,"Now ItemSearch Window is opened. ");
	    return;
	}

	isfn.setVisible(true);
    }

    private void itemSearchAction(ActionEvent e){
	Dimension size = isfi.getSize();
	int x = (prt.screenSize.width - size.width) /2;
	int y = (prt.screenSize.height - size.height) /2;
	Point p = new Point(x,y);
	isfi.setLocation(p);

	if(isfn.isShowing()){
	    JOptionPane.showMessageDialog(isfn,"Now NameSearch Window is opened. ");
	    return;
	}

	isfi.setVisible(true);
    }

    /**
     * Places the sort window at this frame's top, right of its edge when it fits on screen, else
     * flush with the screen's right edge. Example: a screen 1280 wide, a frame at x 100 and 800
     * wide, and a sort window 300 wide give 1200 < 1280, so x becomes 900. With a frame width of
     * 900 the sum 1300 does not fit and x becomes 980.
     */
    private void sortAction(ActionEvent e){
	Dimension size = getSize();
	Point p = getLocation();
	Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
	if(screen.width > p.getX()+size.width+isrtf.getWidth()){
	    p.x += size.width;
	} else {
	    p.x = screen.width - isrtf.getWidth();
	}
	isrtf.setLocation(p);
	isrtf.setVisible(true);
    }

    private void versionAction(ActionEvent e){
	prt.vf.call(prt,prt.curDB);
    }





    /**
     * The label strings are static, so a change affects every later message from all InstFrame
     * instances.
     */
    public static void setLabelStr(String s) {
	LABEL_STR = s;
    }
    public static void setLabelStrShort(String s) {
	LABEL_STR_SHORT = s;
    }
    static String getLabelStr(){
	return LABEL_STR;
    }
    String getDesign(){
	return design;
    }
    String getCompiler(){
	return compiler;
    }


}
