/*
 * Builds and runs an editing window for an entity declaration: a component name plus a list of
 * port rows, each with a valid flag, attribute, port name, direction and bit width. call loads the
 * rows from the PeasDB "EntityDecl" section through setData into the cpl array and the epnl panel.
 * The Edit menu operations rebuild epnl from cpl, while completeCheck, closeCheck and validCheck
 * validate the rows. registData writes everything back through prt.curDB.exchangePart. The search
 * and replace dialogs drive doSearch and doReplace, which share the selectedTf field with the
 * mouse handlers. init must run before call because it sets prt, and closeAction drops all rows,
 * so each call rebuilds them.
 */
package peas3;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class EntityFrame extends SubFrame {
    /**
     * Every menu item is created in setMenubar and routed through a single eventDivider that
     * compares the event source against these fields.
     */
    private MenuItem miCmt, miCls;
    private Menu mmEdit;
    private MenuItem miDel, miIns, miMov, miMrk, miClm;
    private MenuItem miSch, miRep, miVer;

    private JCheckBox cmp;
    private JButton newPort;

    private JPanel pnl;
    private JScrollPane spnl;
    private GridBagLayout sgb;

    private JTextField ety;
    /**
     * Row storage sized MAX_ENTITEM. Only the first cnt slots hold live rows and the slots after
     * them stay null, so loops over cpl.length stop at the first null.
     */
    private EntItem[] cpl;
    private static final int MAX_ENTITEM=500;
    private int cnt;
    /**
     * Row chosen by a left single click. Insert, Move and Mark act on it, and it is null when no
     * row is chosen.
     */
    private EntItem cur;
    /**
     * Name field of the row whose setItem ran most recently. Enter in this field, or the New Port
     * button, appends a row only when its text is non-empty.
     */
    private JTextField lst;
    private final int wMenu=780;
    private final int hMenu=460;
    /**
     * These strings are stored under each row's "valid" key and compared with what getValid
     * returns.
     */
    private final String VALID_ON="true";
    private final String VALID_OFF="false";

    // The variables for Search/Replace
    private SearchFrame esf;
    private ReplaceFrame erf;
    /**
     * Passed to both the search and the replace dialog constructors alongside the three object
     * names set below.
     */
    private final int NUM_OF_SEARCHOBJECT = 4;
    public final static int MAX_ENTITYNAME_CHAR = 16;
    private static final int MIN_PATTERN_WIDTH = 200;    // minimum width of the Entity Name field (px)
    public final static int MAX_BITWIDTH_CHAR = 12;
    public final static int MAX_ATTR_CHAR = 12;
	
    /**
     * Text field holding the current search hit or mouse selection, or null. doSearch resumes
     * after its selection and doReplace edits it; its parent chain leads back to the owning row.
     */
    private JTextField selectedTf;

    /**
     * epnl stacks the rows, and npnl sits below it with vertical weight 1.0 so it takes the extra
     * height and the rows stay packed at the top.
     */
    private JPanel npnl, epnl;
    private GridBagLayout epnlgb; 

    /**
     * Suggestion list shown in every row's editable attribute combo box, filled in init with each
     * distinct non-empty attribute found in the ini DB.
     */
    private Vector attr_required = new Vector();

    public EntityFrame() {
	// The content pane is a five-column grid: the Complete box, the name row with the New Port
	// button at its right end, the header labels, and the scrolling row area.
	GridBagLayout gb = new GridBagLayout();
	JPanel p;
	getContentPane().setLayout(gb);
	setSize(wMenu,hMenu);
	GridBagConstraints c = new GridBagConstraints();

	// Complete --------
	c.anchor = GridBagConstraints.WEST;
	cmp = new JCheckBox("Complete");
	SubFrame.addOnGrid(getContentPane(), cmp, gb, c, 0,0,5,1,0.0,0.0);

	// Entity Name -----
	p = new JPanel();
	p.add(new JLabel("Entity Name"));
	ety = new JTextField(MAX_ENTITYNAME_CHAR);
	ety.setMinimumSize( new Dimension( MIN_PATTERN_WIDTH, ety.getMinimumSize().height ) );
	p.add(ety);
	SubFrame.addOnGrid(getContentPane(), p, gb, c, 0,1,5,1, 0.0,0.0);

	// +Port button ---
	newPort = new JButton("New Port");
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.EAST;
	// Column 4 of grid row 1 lies inside the cell that the name panel spans, so the EAST anchor
	// pins the button to the right edge of that line.
	SubFrame.addOnGrid(getContentPane(), newPort, gb, c, 4,1,1,1, 0.0,0.0);

	// Labels ----------
	c.fill = GridBagConstraints.BOTH;
	c.anchor = GridBagConstraints.WEST;
	JLabel lb = new JLabel("Valid");
	lb.setBorder(BorderFactory.createLoweredBevelBorder());
	// ipadx adds fixed internal width to each header label; it is reset or replaced before every
	// label.
	c.ipadx = 8;
	SubFrame.addOnGrid(getContentPane(), lb, gb,c, 0,2,1,1, 0.0,0.0);
	lb = new JLabel("Attribute");
	lb.setBorder(BorderFactory.createLoweredBevelBorder());
	c.ipadx = 180;
	SubFrame.addOnGrid(getContentPane(), lb, gb,c, 1,2,1,1, 1.0,0.0);
	c.ipadx = 0;
	lb = new JLabel("Port Name");
	lb.setBorder(BorderFactory.createLoweredBevelBorder());
	c.ipadx = 115;
	SubFrame.addOnGrid(getContentPane(), lb, gb,c, 2,2,1,1, 0.0,0.0);
	lb = new JLabel("Direction");
	lb.setBorder(BorderFactory.createLoweredBevelBorder());
	c.ipadx = 7;
	SubFrame.addOnGrid(getContentPane(), lb, gb,c, 3,2,1,1, 0.0,0.0);
	lb = new JLabel("Bit Width");
	lb.setBorder(BorderFactory.createLoweredBevelBorder());
	c.ipadx = 60;
	SubFrame.addOnGrid(getContentPane(), lb, gb,c, 4,2,1,1, 1.0,0.0);

	spnl = new JScrollPane();

	pnl = new JPanel();
	sgb = new GridBagLayout();
	pnl.setLayout(sgb);
	spnl.getViewport().add(pnl);
	// Weights of 1.0 in both directions make the scroll area take all the space the window gains
	// when resized.
	SubFrame.addOnGrid(getContentPane(), spnl,gb,c, 0,4,5,1,1.0,1.0);

	epnl = new JPanel();
	epnlgb = new GridBagLayout();
	epnl.setLayout(epnlgb);
	SubFrame.addOnGrid(pnl, epnl,sgb,c, 0,0,GridBagConstraints.REMAINDER,1, 1.0,0.0);

	npnl = new JPanel();
	SubFrame.addOnGrid(pnl, npnl, sgb,c, 0,1,GridBagConstraints.REMAINDER,1, 1.0,1.0);


	// Must run before any setEditable call, because setEditable enables and disables the menu
	// items created here.
	setMenubar();
	changeDivider chg = new changeDivider();
	cmp.addItemListener(chg);
	eventDivider evt = new eventDivider();
	newPort.addActionListener(evt);

	// Processes for Search/Replace
	String wid = "Entity Search";
	String mid = "Entity Replace";
	esf = new SearchFrame(this, wid, NUM_OF_SEARCHOBJECT);
	Vector searchVec = new Vector();
	searchVec.addElement("name");
	searchVec.addElement("entity");
	searchVec.addElement("attribute");
	esf.setSearchObjects(searchVec);

	erf = new ReplaceFrame(this, mid, NUM_OF_SEARCHOBJECT);
	Vector replaceVec = new Vector();
	replaceVec.addElement("name");
	replaceVec.addElement("entity");
	replaceVec.addElement("attribute");
	erf.setSearchObjects(replaceVec);

	// The same key that registData writes the ON/OFF flag under.
	completeItemPath = "EntityDecl{Complete"; 
    }
    /**
     * Records the main frame in prt and collects the distinct non-empty attribute strings from
     * every Entity entry of the ini DB, in order of first appearance, into the shared combo
     * suggestions.
     */
    public void init(MainFrame f, PeasDB db) {
	prt = f;
	f.iniDB.setTopPosition();
	f.iniDB.setPosition("EntityDecl");

	String[] entities = f.iniDB.getStringArray("Entity");
	for(int i=0; i< entities.length; i++){
	    String s = f.iniDB.getString(new String[] {"Entity", entities[i], "attribute"});
	    if (s == null || s.equals("")) continue;
	    if (!attr_required.contains(s)) {
		attr_required.add(s);
	    }
	}
	setSubMenuComplete(db, "EntityDecl{Complete"); 
    }
    public void call(MainFrame f, PeasDB db) {
	// Clears any stale search selection before setData replaces every row.
	clearSearchSettings();
	if(status == SubFrame.EDITABLE) {
	    initUncompletedProcesses();
	    setTitle(tMenu);
	} else if (status == SubFrame.REFERED) {
	    setTitle(tMenu+":READ ONLY");
	}
	// The completion state is read before setData so the checkbox and the editability of the
	// rebuilt rows both follow it. A REFERED window is then locked regardless of that state.
	boolean c = getComplete();
	setData(db);
	cmp.setSelected(c);
	setEditable(!c);
	startDesign();
	if(status == REFERED) {
	    cmp.setEnabled(false);
	    setEditable(false);
	}else cmp.setEnabled(true);
	setVisible(true);
    }

    /**
     * Reads ComponentName and the Entity list and creates one row per entry, then appends one
     * blank row. For example, three stored ports give rows 0 to 2 plus a blank row 3, so cnt is 4,
     * and an empty list gives a single blank row.
     */
    protected void setData(PeasDB db) {


	db.setTopPosition();
	db.setPosition("EntityDecl");
	String name = db.getString("ComponentName");
	ety.setText(name);

	cpl = new EntItem[MAX_ENTITEM];
	cnt = 0;
	GridBagConstraints c = new GridBagConstraints();
	c.fill = GridBagConstraints.BOTH;
	c.anchor = GridBagConstraints.NORTHEAST;
	c.gridx = 0;
	c.weightx=1.0;
	String[] entities = db.getStringArray("Entity");
	// An empty first entry is treated the same as no entries at all.
	if(entities.length == 0 || entities[0] == null || entities[0].compareTo("") == 0) {
	    cpl[cnt] = new EntItem();
	    cpl[cnt].setItem(VALID_OFF, "", "", "", "");
	    sgb.setConstraints(cpl[cnt], c);
	    SubFrame.addOnGrid(epnl, cpl[cnt], epnlgb, c, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0);
	    cnt++;
	}else {
	    int i;
	    for(i=0; i< entities.length; i++){
		// Only reached when more than MAX_ENTITEM entries exist. After the break i equals
		// MAX_ENTITEM, so no blank row is added. With exactly 500 entries the loop ends with the
		// same value and no dialog.
		if(i >= MAX_ENTITEM) {
		    JOptionPane.showMessageDialog(
		     this,"Maximum count of Port is "+MAX_ENTITEM+"."
		    );
		    break;
		}
		// set flag
		String v = db.getString(  new String[] { "Entity", entities[i], "valid" } );
		// Missing keys become empty strings, or VALID_OFF, because setItem trims and compares them
		// and would fail on null.
		if (v==null)	v = VALID_OFF;
		// set portname
		String port = db.getString( new String[] { "Entity", entities[i], "name" }  );
		if (port==null)	port = "";
		// direction
		String direction = db.getString( new String[] { "Entity", entities[i], "type" }  );
		if (direction==null)	direction = "";
		//bit width
		String bitWidth = db.getString( new String[] { "Entity", entities[i], "entity" }  );
		if (bitWidth==null)	bitWidth = "";
		//attr
		String attr = db.getString( new String[] { "Entity", entities[i], "attribute" }  );
		if (attr==null)	attr = "";

		// Inside this loop cnt always equals i, so indexing by i and counting with cnt stay
		// aligned.
		cpl[i] = new EntItem();
		cpl[i].setItem(v, port, direction, bitWidth, attr);
		sgb.setConstraints(cpl[i], c);
		SubFrame.addOnGrid(epnl, cpl[i], epnlgb, c, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0);
		cnt++;
	    }
	    if (i < MAX_ENTITEM ) { // In the end of loop, add empty line once
		cpl[cnt] = new EntItem();
		cpl[cnt].setItem(VALID_OFF, "", "", "", "");
		sgb.setConstraints(cpl[cnt], c);
		SubFrame.addOnGrid(epnl, cpl[cnt], epnlgb, c, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0);
		cnt++;
	    }
	}
    }
	
    private void refresh() {
	validate();
	repaint();
    }

    /**
     * Replaces the selected text and reselects the inserted word. For example, with "abc" selected
     * at 3..6, replacing it with "xy" leaves the caret at 5, and select(3,5) highlights "xy". The
     * replacement is refused while Complete is checked or the field is locked, and it relies on a
     * prior search or drag having set selectedTf.
     */
    public void doReplace(String toword) {
	if( !cmp.isSelected() && selectedTf.isEditable() && selectedTf.isEnabled() ) {
            selectedTf.replaceSelection(toword);
            int end = selectedTf.getSelectionEnd();
            selectedTf.select(end-toword.length(),end);
        }
    }

    public void clearSearchSettings() {
        selectedTf = null;
    }    
    
    /**
     * Returns true at the first hit after scrolling to and selecting it. With a current field and
     * a non-zero object index, the rest of that row is searched from the selection end, then later
     * rows from their start; otherwise the search covers every row from row 0. An empty word or an
     * empty row list gives false.
     */
    public boolean doSearch(String findword, int moveLvl, int direction, Vector searchObjectVec, int selectedSearchObject){
        if( 0 >= cnt ){
            return false;
        }else if( findword == null || findword.equals( "" ) ){
            return false;
        }
        
        int startItemNum = 0;
        if( selectedSearchObject != 0 && selectedTf != null ){
            /* LIMIT by SearchObjects is Disabled */
            String panelName = (selectedTf.getParent()).getName();
            EntItem selectedItem;
            if( panelName != null && panelName.equals( "Attribute" ) ){
                selectedItem = (EntItem)((selectedTf.getParent()).getParent());
            }else{
                selectedItem = (EntItem)(selectedTf.getParent());
            }
            startItemNum = getEntItemNumber( selectedItem );
            
            if( cpl[startItemNum].doSearch( findword, 2 ) ){
                requestFocus();
                if( selectedTf != null ){
                    selectedTf.setCaretPosition( 0 );
                }
                showRectInScrollPane(cpl[ startItemNum ].getBounds() );
                cpl[ startItemNum ].select();
                return true;
            }
            startItemNum ++;
        }else if( cnt == 0 ){
            return false;
        }

        for( int i = startItemNum; i < cnt; i ++ ){
            if( cpl[ i ].doSearch( findword, 0 ) ){
                requestFocus();
                if( selectedTf != null ){
                    selectedTf.setCaretPosition( 0 );
                }
                showRectInScrollPane( cpl[ i ].getBounds() );
                cpl[ i ].select();
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Scrolls only when the row's top edge is above the visible band or at or below its bottom
     * edge, aiming to put the row half a viewport below the top. For example, with a viewport
     * height of 200 and the view at y=400, a row at y=100 scrolls to 0 and a row at y=700 in a
     * 1000-high view scrolls to 600.
     */
    public void showRectInScrollPane( Rectangle position ){
        int containerHeight = spnl.getViewport().getViewSize().height;
        Point upperLeft = spnl.getViewport().getViewPosition();
        Dimension objectSize = spnl.getViewport().getSize();
        int scrollHeight = -1;
        if( position.y <= upperLeft.y ){
            if( (position.y - (objectSize.height)/2 ) <= 0 ){
                scrollHeight = 0;
            }else{
                scrollHeight = position.y - (objectSize.height)/2 ;
            }
        }
        if( position.y >= upperLeft.y + objectSize.height ){
            // Clamps so the view never scrolls past the bottom of the content.
            if( (position.y + (objectSize.height)/2 ) >= containerHeight ){
                scrollHeight = containerHeight - objectSize.height;
            }else{
                scrollHeight = position.y - (objectSize.height)/2;
            }
        }
        
        if( scrollHeight > -1 ){
            spnl.getViewport().setViewPosition( new Point( 1, scrollHeight ) );
        }
    }
    
    private void setSelectedField( JTextField tf ){
        selectedTf = tf;
    }
    
    /**
     * Compares by identity among the live rows and returns -1 when the row is not among them.
     */
    private int getEntItemNumber( EntItem source ){
        for( int i = 0; i < cnt; i++ ){
            if( cpl[ i ] == source ){
                return i;
            }
        }
        return -1;
    }
	
    /**
     * One port row. The foundTf, foundStart and foundEnd fields hold either a search hit or a
     * mouse drag range, which selectTf and select apply to the field.
     */
    private class EntItem extends JPanel {
	private JCheckBox valid;
	private JTextField name;
	private JComboBox dir;
	private JTextField bit_width;

	private boolean mark;
	private Color markColor = Color.blue;
	private Color curColor = Color.gray;
	private Color offColor = SubFrame.COLOR;

	private JComboBox attr;
	private JTextField attrTF;

        private JTextField foundTf;
        private int foundStart;
        private int foundEnd;

	private EntItem() {
	    GridBagLayout gb = new GridBagLayout();
	    setLayout(gb);
	    setBorder(BorderFactory.createLoweredBevelBorder());
	    mark = false;
	    GridBagConstraints c = new GridBagConstraints();
	    c.anchor = GridBagConstraints.WEST;
	    valid = new JCheckBox();
	    c.insets = new Insets(2,20,2,2);
	    SubFrame.addOnGrid(this, valid, gb,c, 0,0,1,1, 0.0,0.0);
	    attr = new JComboBox(attr_required);
	    // The name lets the mouse and search code recognise the attribute editor by its parent's
	    // name.
	    attr.setName( "Attribute" );
	    attr.setEditable(true);
	    // With an editable combo box, the editor component is the text field that search and
	    // replace operate on.
	    attrTF = (JTextField)attr.getEditor().getEditorComponent();
	    attrTF.setColumns(MAX_ATTR_CHAR);
	    c.fill = GridBagConstraints.BOTH;
	    SubFrame.addOnGrid(this, attr, gb,c, 1,0,1,1,1.0,0.0);
	    name = new JTextField( MAX_ENTITYNAME_CHAR );
	    c.fill = GridBagConstraints.BOTH;
	    c.insets = new Insets(2,2,2,2);
	    SubFrame.addOnGrid(this, name, gb,c, 2,0,1,1,0.0,0.0);

	    dir = new JComboBox();
	    dir.setName("Direction");
	    dir.addItem("in");
	    dir.addItem("out");
	    dir.addItem("inout");
	    SubFrame.addOnGrid(this, dir, gb,c, 3,0,1,1, 0.0,0.0);

	    // New rows start with a bit width of "1", but setItem overwrites it, with an empty string
	    // for blank rows.
	    bit_width = new JTextField("1", MAX_BITWIDTH_CHAR);
	    c.fill = GridBagConstraints.BOTH;
	    c.insets = new Insets(2,2,2,2);
	    SubFrame.addOnGrid(this, bit_width, gb,c, 4,0,1,1, 1.0,0.0);

	    foundTf = null;
            foundStart = -1;
            foundEnd = -1;
	    // Only the name field gets the Enter key handler, so pressing Enter elsewhere never
	    // appends a row.
	    changeDivider chg = new changeDivider();
	    valid.addItemListener(chg);
	    keyDivider key = new keyDivider();
	    name.addKeyListener(key);
	    mouseDivider b = new mouseDivider();
	    addMouseListener(b);
	    name.addMouseListener(b);
	    bit_width.addMouseListener(b);
	    attr.addMouseListener(b);
	}

        /**
         * Collapses the recorded range to the caret position and applies it through selectTf so
         * the visible highlight disappears, then forgets the range and clears the frame's
         * selectedTf.
         */
        void unselectTf(){
            if(foundTf != null){
                int caretPos = foundTf.getCaretPosition();
                foundStart = caretPos;
                foundEnd = caretPos;
            }
            selectTf();
            foundStart = -1;
            foundEnd = -1;
            selectedTf = null;
            foundTf = null;
        }
        /**
         * Clamps the range to the text length and handles a backward drag by putting the caret at
         * the end offset and extending to the start. For example, in a five-character field, a
         * drag from 7 back to 2 becomes caret 2 moved to 5.
         */
        public void selectTf(){
            if( foundTf != null && foundStart >= 0 && foundEnd >= 0 ){
                int len = foundTf.getText().length();
                if( len <= 0 ) len = 0;
                
                if( foundStart <= foundEnd ){
                    if( len != 0 && foundEnd >= len ){
                        foundEnd = len;
                    }else if( len == 0 ){
                        foundEnd = 0;
                    }
                    foundTf.setCaretPosition( foundStart );
                    foundTf.moveCaretPosition( foundEnd );
                }else{
                    if( len != 0 && foundStart >= len ){
                        foundStart = len ;
                    }else if( len == 0 ){
                        foundStart = 0 ;
                    }
                    foundTf.setCaretPosition( foundEnd );
                    foundTf.moveCaretPosition( foundStart );
                }
                foundTf.repaint();
                selectedTf = foundTf;
            }
        }
        JTextField getFoundTf(){
            return foundTf;
        }
        void setFoundTf( JTextField source ){
            this.foundTf = source;
        }
        void setFoundStart( int line ){
            foundStart = line;
        }
        void setFoundEnd( int line ){
            foundEnd = line;
        }
	/**
	 * setItem calls this, so after any rebuild the edit operations call it again on the final row
	 * to point lst back at the last row.
	 */
	private void setLast() {
	    lst = name; //新しい行を加えるためlstを変更
	}

	/**
	 * All arguments must be non-null because each is trimmed. A direction not in the list, such as
	 * "", leaves the non-editable combo box on its current item, which is "in" for a new row.
	 */
	private void setItem(String v, String port, String direction, String bitWidth, 
	    String attribute 
	) {
	    name.setText(port.trim());
	    dir.setSelectedItem(direction.trim());
	    bit_width.setText(bitWidth.trim());
	    setAttr(attribute.trim());
	    if(v.equals(VALID_ON)) {
		valid.setSelected(true);
	    }else {
		valid.setSelected(false);
	    }
	    setLast();
	}
	/**
	 * A checked valid box locks the row: the text fields become read-only and both combo boxes are
	 * disabled.
	 */
	private void setItemsEditable(boolean t) {
	  attr.setEnabled(t);
	  name.setEditable(t);
	  dir.setEnabled(t);
	  bit_width.setEditable(t);
        }

        /**
         * Enables or disables every child. The editable flags set by setItemsEditable are left
         * alone, and on enabling, a valid row's combo boxes are disabled again, so a locked row
         * stays locked when the frame is unlocked.
         */
        public void setEnabled(boolean b){      
           Component cs[] = getComponents();
           if(cs != null){
                  for(int ix=0; ix<cs.length; ix++){
                         cs[ix].setEnabled(b);
                  }
		  if (b == true && this.getValid().equals(VALID_ON)) {
	          attr.setEnabled(false);
	          dir.setEnabled(false);
		  }
           }
        }


	private void setValid(boolean t) {
	    setItemsEditable(!t);
	}
	private String getValid() {
	    if( valid.isSelected() ) return VALID_ON;
	    return VALID_OFF;
	}
	private String getPort() {
	    return name.getText();
	}
	private String getDir() {
	    return (String)dir.getSelectedItem();
	}
	private String getBitWidth() {
	    return bit_width.getText();
	}
	private String getAttr() {
	    return (String)attr.getSelectedItem();	
	}

	private void setAttr(String attribute) {
	   attr.setSelectedItem(attribute);
	}


	private void toggleMark() {
	    if(mark)unsetMark();
	    else setMark();
	}
	/**
	 * The mark colour replaces any current-row gray, and unsetMark restores the normal colour only
	 * if the mark colour is still shown.
	 */
	private void setMark() {
	    setBackground(markColor);
	    repaint();
	    mark = true;
	}
	private void unsetMark() {
	    if(getBackground() == markColor) setBackground(offColor);
	    repaint();
	    mark = false;
	}
	private boolean isMarked() {
	    return mark;
	}
	/**
	 * Clears the mark flag, so the gray current row is no longer treated as marked by Delete or
	 * Move.
	 */
	private void setCurrent() {
	    setBackground(curColor);
	    repaint();
	    mark=false;
	}
	private void unsetCurrent() {
	    setBackground(offColor);
	    repaint();
	}

        /*検索(Entityフレーム)用*/
        public boolean doSearch(String findword, int moveLvl) {
            // Fields are searched in the order name, bit width, attribute. With moveLvl 2 the
            // search resumes inside the field that holds selectedTf and then continues from the
            // start of the fields after it. If that field is the attribute editor or any other
            // field, only the attribute editor is searched.
            JTextField firstCaretPlace = name;
            if (moveLvl == 2) {
                /* LIMIT by StartPlace is Enable */
                JTextField entItemTf = selectedTf;

                if (entItemTf == name) {
                        firstCaretPlace = name;
                    if (search(name, findword, 2)) {
                        return true;
                    }
                    firstCaretPlace = bit_width;
                } else if (entItemTf == bit_width) {
                    firstCaretPlace = bit_width;
                    if (search(bit_width, findword, 2)) {
                        return true;
                    }
                    firstCaretPlace = attrTF;
                } else {
                    if (search(attrTF, findword, 2)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }

            if (firstCaretPlace == name) {
                if (search(name, findword, 0)) {
                    return true;
                }
                firstCaretPlace = bit_width;
            }

            if (firstCaretPlace == bit_width) {
                if (search(bit_width, findword, 0)) {
                    return true;
                }
                firstCaretPlace = attrTF;
            }

            if (firstCaretPlace == attrTF) {
                if (search(attrTF, findword, 0)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Case-sensitive search. With moveLvl 2 it starts at the selection end and gives false if
         * that end is already at the end of the text. A hit is only recorded here; select applies
         * it.
         */
        public boolean search(JTextField target, String findword, int moveLvl){
            int startLocation;
            String targetText = target.getText();
            
            if( moveLvl == 2 ){
                startLocation = target.getSelectionEnd();
                if( startLocation == targetText.length() ) return false;
            }else{
                startLocation = 0;
            }
            
            int location = targetText.indexOf( findword, startLocation );
            
            if( location != -1 ){
                foundTf = target;
                foundStart = location;
                foundEnd = location + findword.length(); 
                return true;
            }else{
                return false;
            }
        }    
        
        /**
         * Focuses the field, highlights the recorded hit and makes that field the frame's
         * selectedTf for the next search or replace.
         */
        public void select(){
            if( foundTf != null && foundStart >= 0 && foundEnd >= foundStart ){
                foundTf.requestFocusInWindow();
                foundTf.select( foundStart, foundEnd );
                setSelectedField( foundTf );
            }
        }
    }

    private void setMenubar() {
	// Keeping the Edit menu in mmEdit lets setEditable disable the whole menu at once. The Search
	// menu has no such handle and stays usable on locked windows.
	MenuBar mb = new MenuBar();
	Menu m;

	m = new Menu("File");
	miCmt = new MenuItem("Commit"); m.add(miCmt);
	miCls = new MenuItem("Close"); m.add(miCls);
	mb.add(m);

	m = new Menu("Edit");
	miDel = new MenuItem("Delete"); m.add(miDel);
	miIns = new MenuItem("Insert"); m.add(miIns);
	miMov = new MenuItem("Move"); m.add(miMov);
	miMrk = new MenuItem("Mark"); m.add(miMrk);
	miClm = new MenuItem("Mark Clear"); m.add(miClm);
	mb.add(m);
	mmEdit = m;

	m = new Menu("Search");
	miSch = new MenuItem("Search"); m.add(miSch);
	miRep = new MenuItem("Replace"); m.add(miRep);
	mb.add(m);

	m = new Menu("Help");
	miVer = new MenuItem("Version ..."); m.add(miVer);
	mb.add(m);
	mb.setHelpMenu(m);
	setMenuBar(mb);

	eventDivider evt = new eventDivider();
	miCmt.addActionListener(evt);
	miCls.addActionListener(evt);
	miDel.addActionListener(evt);
	miIns.addActionListener(evt);
	miMov.addActionListener(evt);
	miMrk.addActionListener(evt);
	miClm.addActionListener(evt);
	miSch.addActionListener(evt);
	miRep.addActionListener(evt);
	miVer.addActionListener(evt);
    }
    private class eventDivider implements ActionListener {
	public void actionPerformed(ActionEvent evt) {
	    Object w = evt.getSource();
	    if(w==miCls) {
		closeAction();
	    }else if(w==miCmt) {
		commitAction();
	    }else if(w==newPort) {
		newPortAction(evt);
	    }else if(w==miDel) {
		deleteAction(evt);
	    }else if(w==miIns) {
		insertAction(evt);
	    }else if(w==miMov) {
		moveAction(evt);
	    }else if(w==miMrk) {
		markAction(evt);
	    }else if(w==miClm) {
		clrmarkAction(evt);
	    }else if(w==miSch) {
		searchAction(evt);
	    }else if(w==miRep) {
		replaceAction(evt);
	    }else if(w==miVer) {
		versionAction(evt);
	    }
	}
    }
    /**
     * Also attached to every row's valid checkbox. Rows are found by comparing the source with
     * each live row's checkbox.
     */
    private class changeDivider implements ItemListener {
	public void itemStateChanged(ItemEvent evt) {
	    Object w = evt.getSource();
	    if(w==cmp) {
		completeAction(evt);
	    }
	    for(int i=0; i< cpl.length; i++){
		if(cpl[i] != null && w == cpl[i].valid) {
		    validAction(evt,i);
		    break;
		}
	    }
	}
    }
    private class keyDivider extends KeyAdapter {
	    public void keyPressed(KeyEvent k) {
		Object w = k.getSource();
		// Fires only for the last row's name field, and only when that field has text, so repeated
		// Enter presses add at most one blank row.
		if( KeyEvent.getKeyText(k.getKeyCode()).equals("Enter")){
		    if( w == lst ){
			if(lst.getText().compareTo("") != 0) {
			    addLastItem(null);
			}
		    }
		}
	}
    }
    private class mouseDivider extends MouseAdapter {
	/**
	 * Right clicks are ignored. A middle click toggles the row's mark and drops it as current. A
	 * left single click on the row panel itself (not on one of its fields) makes it current, and
	 * clicking the current row again clears it: setCurrent then unsetCurrent leave it uncoloured
	 * and cur becomes null.
	 */
	public void mouseClicked(MouseEvent evt) {
	    int mod = evt.getModifiers();
	    if((mod & InputEvent.BUTTON3_MASK) == 0) {
		if((mod & InputEvent.BUTTON2_MASK) != 0) {
		    EntItem oa = (EntItem)evt.getSource();
		    oa.toggleMark();
		    if(cur == oa) cur = null;
		}else if((mod & InputEvent.BUTTON1_MASK) != 0) {
		    Object w = evt.getSource();
		    if(w.getClass().getName().compareTo("peas3.EntityFrame$EntItem") != 0){
			return;
		    }
		    EntItem evo = (EntItem)w;
		    if(evt.getClickCount() < 2) {
			evo.setCurrent();
			if(cur != null) cur.unsetCurrent();
			if(cur != evo) cur = evo;
			else cur = null;
		    }
		}
	    }
	}
        /**
         * Each press first clears the previous selection in whichever row owned it. A press on a
         * text field then records that field and the press offset, with 0 when viewToModel gives
         * -1, as the start of a new drag range.
         */
        public void mousePressed(MouseEvent e) {
            setReplaceFlg(0);
            if (selectedTf != null) {
                String panelName = (selectedTf.getParent()).getName();
                EntItem panel;
                if( panelName != null && panelName.equals( "Attribute" ) ){
                    panel = (EntItem)((selectedTf.getParent()).getParent());
                }else{
                    panel = (EntItem)(selectedTf.getParent());
                }
                panel.unselectTf();
            }
            Object source = e.getSource();
            if( source.getClass().getName().endsWith( "TextField" ) == false ){
                return;
            }
            Point startLocation = e.getPoint();
            JTextField tf = ( JTextField )source;
            EntItem panel = (EntItem)tf.getParent();
            panel.setFoundTf( tf );
            int caretLine = tf.viewToModel( startLocation );
            if( caretLine >= 0 ){
                panel.setFoundStart( caretLine );
            }else{
                panel.setFoundStart( 0 );
            }
        }
        /**
         * A release on the field where the press began completes the range and highlights it. A
         * release on a different field clears the row's range.
         */
        public void mouseReleased(MouseEvent e){
            Object source = e.getSource();
            if( source.getClass().getName().endsWith( "TextField" ) == false ){
                return;
            }
            Point end = e.getPoint();
            JTextField tf = ( JTextField )source;
            EntItem panel = (EntItem)tf.getParent();
            if( panel.getFoundTf() == source ){
                int caretLine = tf.viewToModel( end );
                if( caretLine >= 0 ){
                    panel.setFoundEnd( caretLine );
                }else{
                    panel.setFoundEnd( 0 ); 
                }
                panel.selectTf();
            }else{
                panel.unselectTf();
            }
        }
    }
    /**
     * Appends a blank row that copies the previous last row's direction. Because setItem runs on
     * the new row, its name field becomes lst. The capacity check runs after reading the last row,
     * so cnt must be at least 1.
     */
    private void addLastItem(TextEvent evt) {
	String s = cpl[cnt-1].getDir();
	if(cnt >= MAX_ENTITEM) {
	    JOptionPane.showMessageDialog(prt,"Maximum count of Port is "+MAX_ENTITEM+".");
	    return;
	}
	GridBagConstraints c = new GridBagConstraints();
	c.fill = GridBagConstraints.BOTH;
	c.anchor = GridBagConstraints.NORTHEAST;
	c.gridx = 0;
	c.weightx=1.0;
	EntItem ni = new EntItem();
	ni.setItem( VALID_OFF,"",s,"", ""); //set dummy item, keeping the previous direction
	cnt++;
	cpl[cnt-1] = ni;
	sgb.setConstraints(cpl[cnt-1], c);
	SubFrame.addOnGrid(epnl, ni, epnlgb, c, 0,GridBagConstraints.RELATIVE,1,1,1.0,0.0);
	refresh();
	cpl[cnt-1].dir.repaint();
    }
    /**
     * Checking Complete validates first, and a failure unchecks the box again. The window is
     * marked complete before registData because registData writes ON or OFF from getComplete.
     * Unchecking only unlocks editing when the window was already complete.
     */
    private void completeAction(ItemEvent evt) {
	boolean t = cmp.isSelected();
	if(t) {
	    if(!getComplete()) {
		if(!completeCheck()) {
		    cmp.setSelected(false);
		    return;
		}
		setSubMenuComplete(true);
		registData();
	    }
	}else {
	    if(!getComplete()) return;
	}
	setEditable(!t);
	completeDesign(t);
    }
    /**
     * Collects every problem before showing a single dialog. Rows with the valid box unchecked are
     * skipped, and so are valid rows whose port, bit width and attribute are all empty. Port names
     * are compared case-insensitively against later rows, so "CLK" and "clk" count as redefined.
     */
    private boolean completeCheck() {
	int i;
	int j;
	String text;
	String port;
	String portj;
	String bit;
	String at;
	Vector v = new Vector(10, 10);
	text = ety.getText();
	if(text == null || text.length() == 0) {
	    v.addElement("Please input an Entity Name.\n");
	}
	for(i=0; i<cpl.length; i++){
	    if(cpl[i] == null){
		break;
	    }
	    if(cpl[i].getValid().equals(VALID_OFF)) continue;
	    port = cpl[i].getPort();
	    bit = cpl[i].getBitWidth();
	    at  = cpl[i].getAttr();
	    if((port==null || port.length()==0) 
		&& (bit==null || bit.length()==0)
		&& (at==null || at.length()==0)
	    ){
		continue;
	    }
	    boolean same=false;
	    if(port!=null && port.length()!=0) {
		for(j=i; j<cpl.length; j++){
		    if(cpl[j]==null) break;
		    if(i == j)continue;
		    if(cpl[j].getValid().equals(VALID_OFF)) continue;
		    portj = cpl[j].getPort();
		    if(portj==null || portj.length()==0) continue;
		    if(port.equalsIgnoreCase(portj)) {
			if(j > i) {
			    v.addElement(
				"Port name '"+port+"' is redefined.\n"
			    );
			}
			same = true;
			break;
		    }
		}
	    }else {
		v.addElement("Please input Port Name at line "+(i+1) +".\n");
	    }
	    // When a name is missing or duplicated, the missing bit width and attribute messages cite
	    // the row number instead of the port name.
	    if(port!=null && port.length()!=0 && !same ) {
		if(bit==null || bit.length()==0)  {
		    v.addElement("Please input Bit Width of port "+port+".\n");
		}
		if(at==null || at.length()==0)  {
		    v.addElement("Please input Attribute of port "+port+".\n");
		}
	    }else {
		if(bit==null || bit.length()==0)  {
		    v.addElement("Please input Bit Width at line "+(i+1) +".\n");
		}
		if(at==null || at.length()==0)  {
		    v.addElement("Please input Attribute at line "+(i+1) +".\n");
		}
	    }
	    String err;
	    if(port!=null && port.length()!=0) {
		// checkHdl and checkNumber return an empty string for acceptable input; any other text is
		// appended to the message.
		err = PeasDB.checkHdl(port);
		if(err.length() > 0)v.addElement("Illegal port name.\n"+err+"\n");
	    }
	    if(bit!=null && bit.length()!=0) {
		err = PeasDB.checkNumber(bit);
		if(err.length() > 0) {
		    v.addElement(
			"Illegal bit width of port "+port+".\n"+err+"\n"
		    );
		}
	    }
	    if(at!=null && at.length()!=0) {
		err = PeasDB.checkHdl(at);
		if(err.length() > 0) {
		    v.addElement(
			"Illegal attribute of port "+port+".\n"+err+"\n"
		    );
		}
	    }
	}
	if(v.size() > 0) {
	    String s = "";
	    for(i=0; i<v.size(); i++) {
		// Shows at most eleven messages (indices 0 to 10), then the "and more" note. Fifteen
		// problems therefore show eleven.
		if(i > 10) {
		    s += "  ... and more";
		    break;
		}
		s += (String)v.elementAt(i);
	    }
	    JOptionPane.showMessageDialog(this,s);
	    return false;
	}
	return true;
    }
    /**
     * Locks or unlocks the rows, the entity name, the Edit menu, Replace and New Port together.
     * Search stays available on a locked window.
     */
    private void setEditable(boolean t) {
	if(cpl != null){
	    for(int i=0; i<cpl.length; i++){
		if(cpl[i] == null){
		    break;
		}else{
		    cpl[i].setEnabled(t);
		}
	    }
	}
	ety.setEnabled(t);
	mmEdit.setEnabled(t);
	miRep.setEnabled(t);
	newPort.setEnabled(t);
	miDel.setEnabled(t);
	miIns.setEnabled(t);
	miMov.setEnabled(t);
	miMrk.setEnabled(t);
	miClm.setEnabled(t);
    }
    /**
     * Writes three parts: the Complete flag, the component name and the row list. Rows are
     * numbered from 1 in the nested brace form, for example
     * 1{valid{true}name{clk}type{in}entity{1}attribute{x}}. Name, bit width and attribute pass
     * through checkDBform; valid and direction are written as they are.
     */
    protected void registData() {
	String key;
	String data;
	key = "EntityDecl{Complete";

	if(getComplete()) {
	    data = "ON";
	} else {
	    data = "OFF";
	}

	prt.curDB.exchangePart(key, data);
	key="EntityDecl{ComponentName";
	data=PeasDB.checkDBform(ety.getText());
	prt.curDB.exchangePart(key, data);

	String valid;
	String port;
	String dir;
	String bitWidth;
	String attr;
	data="";
	for(int i=0; i<cnt; i++){
	    int n = i+1;
	    valid = cpl[i].getValid();
	    port = PeasDB.checkDBform(cpl[i].getPort());
	    dir = cpl[i].getDir();
	    bitWidth = PeasDB.checkDBform(cpl[i].getBitWidth());
	    attr = PeasDB.checkDBform( cpl[i].getAttr()  );
	    // Only the final row can be dropped, and only when its name, bit width and attribute are
	    // all blank after trimming, which leaves out the trailing blank row.
	    if( i < (cnt-1)  ||  port.trim().length() > 0  ||  bitWidth.trim().length() > 0  ||  attr.trim().length() > 0 ) {

	    data += n+"{"+"valid"+"{"+valid+"}"+"name"+"{"+port+"}"+"type"+"{"+dir
		+"}"+"entity"+"{"+bitWidth+"}"+"attribute"+"{"+attr+"}"+"}"; 
	    }
	}
	key="EntityDecl{Entity";
	prt.curDB.exchangePart(key,data);
	saveDesign();
	prt.setRgstFlg();
    }
    /**
     * A failed check unchecks the box. That state change calls this method again with the box off,
     * which unlocks the row through setValid(false).
     */
    private void validAction(ItemEvent evt, int n) {
	boolean v = cpl[n].valid.isSelected();
	if(v && !validCheck(n)) {
	    cpl[n].valid.setSelected(false);
	    cpl[n].repaint();
	    return;
	}
	cpl[n].setValid(v);
	cpl[n].repaint();
    }

    private final String AttributeUnspecified = "unspecified";

    private boolean validCheck(int n) {
	String port = cpl[n].getPort().trim();
	String bit  = cpl[n].getBitWidth().trim();
	String at   = cpl[n].getAttr().trim();
	int l;
	if( at == null || at.length() == 0 )  {
            Object[] op = {"OK", "CANCEL"};
            // showOptionDialog returns the index of the chosen option, so choosing "OK" (index 0)
            // matches OK_OPTION, and the attribute is then filled with "unspecified".
            if( JOptionPane.showOptionDialog (this,  "\"Attribute\" field has No Entry.". concat("  \n") .concat("Do you Validate by filling it \"unspecified\" ?"), "Warning", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, op, op[0] )  == JOptionPane.OK_OPTION  ) {
		cpl[n].setAttr( AttributeUnspecified );
	    }else{
		return false;
	}
	}
	try{
	    // The trimmed bit width must parse as a plain decimal int greater than zero: "8" passes,
	    // while "0", "-1" and "0x8" are rejected.
	    l = Integer.parseInt(bit);
	}catch(Exception NancStr) {
	    JOptionPane.showMessageDialog(this,"Please input the value of \"Bit Width\"");
	    return false;
	}
	if(l <= 0) {
	    JOptionPane.showMessageDialog(this,"\"Bit Width\" must be a positive integer.");
	    return false;
	}
	if(port!=null && port.length()!=0) {
	    String err = PeasDB.checkHdl(port);
	    if(err.length() > 0) {
		JOptionPane.showMessageDialog(
		    this,
		    "Illegal Port Name.\n" + err
		);
		return false;
	    }
		// Names are compared case-insensitively against every other valid row. On a match the
		// other row's valid box is unchecked and this row is accepted.
		for(int j = 0; j < cpl.length; j++){
		    if(cpl[j] == null) break;
		    if(n == j)continue;
		    if(cpl[j].getValid().equals(VALID_OFF)) continue; //invalidは無視
		    String pj = cpl[j].getPort().trim();
		    if(pj==null || pj.length()==0) continue;
		    if(port.equalsIgnoreCase(pj)) {
			JOptionPane.showMessageDialog(this,
			    "Found same name '"+ port +"' at line "
			    +(j+1) +".\n" + "Please input a different Port Name."
			);
			cpl[j].valid.setSelected(false);
			return true;
		    }
		}
	}else {
	    JOptionPane.showMessageDialog(this,"Please input a Port Name.");
	    return false;
	}
	return true;
    }
    /**
     * Refuses to add a row while the last row's name is still empty, so at most one blank row
     * trails the list.
     */
    protected void newPortAction(ActionEvent evt) {
	if(lst.getText().compareTo("") != 0) {
	    addLastItem(null);
	}else {
	    JOptionPane.showMessageDialog(this,"There is already last empty line.");
	}
    }
    /**
     * Saves only when closeCheck passes and returns whether the data was saved.
     */
    protected boolean commitAction() {

	if(!closeCheck()) return false;
	registData();
	return true;
    }
    /**
     * Only an editable window that is not complete asks whether to save. Yes saves, and aborts the
     * close if closeCheck fails; No discards the changes; Cancel keeps the window open. The rows
     * and the references to them are then dropped, so the next call rebuilds everything through
     * setData.
     */
    protected void closeAction() {
	boolean t = true;
	if(status == SubFrame.EDITABLE
	  && !getComplete()
	) {
	    int ans = JOptionPane.showConfirmDialog(this,REGIST,"Confirm",
		JOptionPane.YES_NO_CANCEL_OPTION
	    );
	    if(ans ==JOptionPane.YES_OPTION) {
		t= true;
	    }else if(ans == JOptionPane.CANCEL_OPTION) {
		return;
	    }else t= false;
	    if(t) {
		if(!closeCheck()) return;
		registData();
	    }
	    showUncompletedProcesses();
	}
	esf.close();
	erf.close();

	setVisible(false);
	epnl.removeAll();
	epnlgb = new GridBagLayout();
	epnl.setLayout(epnlgb);
	cpl = null;
	cur = null;
	lst = null;
	finishDesign();
	SubFrame.changeStatus(this, SubFrame.CLOSED);
    }
    /**
     * Lighter check run on commit and close: among valid rows it rejects duplicate names compared
     * case-insensitively, and a missing name when a bit width or attribute is present. Unlike
     * completeCheck, it does not require a bit width or attribute.
     */
    private boolean closeCheck() {
	int i;
	int j;
	String port;
	String bit;
	String portj;
	String at;
	for(i=0; i<cpl.length; i++){
	    if(cpl[i] == null) break;
	    if(cpl[i].getValid().equals(VALID_OFF)) continue;
	    port = cpl[i].getPort();
	    bit = cpl[i].getBitWidth();
	    at = cpl[i].getAttr();
	    if(port!=null && port.length()!=0) {
		for(j=0; j<cpl.length; j++){
		    if(cpl[j]==null) break;
		    if(cpl[j].getValid().equals(VALID_OFF)) continue;
		    if(i == j) continue;
		    portj = cpl[j].getPort();
		    if(portj==null || portj.length()==0) break;
		    if(port.equalsIgnoreCase(portj)) {
			JOptionPane.showMessageDialog(
			    this,"Please input a different Port Name."
			);
			return false;
		    }
		}
	    }else {
		if((bit!=null && bit.length()!=0)
		  || (at!=null && at.length()!=0)
		){
		    JOptionPane.showMessageDialog(
			this,"Please input a Port Name."
		    );
		    return false;
		}
	    }
	}
	return true;
    }
    /**
     * Rebuilds the row panel from the unmarked rows in their order. If every row was marked,
     * addLastItem appends one blank row, which becomes the only row.
     */
    private void deleteAction(ActionEvent evt) {
	GridBagConstraints c = new GridBagConstraints();
	c.fill = GridBagConstraints.BOTH;
	c.anchor = GridBagConstraints.NORTHEAST;
	c.gridx = 0;
	c.weightx=1.0;
	epnl.removeAll();
	epnlgb = new GridBagLayout();
	epnl.setLayout(epnlgb);
	EntItem xc[] = new EntItem[cpl.length];
	int j=0;
	for(int i=0; i<cnt; i++){
	    if(!cpl[i].isMarked()) {
		// The background is saved, cleared while the row is re-added and then restored, so the row
		// keeps its current or mark colour.
		Color co=cpl[i].getBackground();
		cpl[i].setBackground(null);
		sgb.setConstraints(cpl[i], c);
		SubFrame.addOnGrid(epnl, cpl[i], epnlgb, c, 0,GridBagConstraints.RELATIVE,1,1,1.0,0.0);
		cpl[i].setBackground(co);
		xc[j]=cpl[i];
		j++;
	    }
	}
	if(j == 0) {
	    addLastItem(null);
	    xc[0] = cpl[cnt-1];
	    j=1;
	}
	cpl = xc;
	cnt = j;
	cpl[cnt-1].setLast();
	validate();
	repaint();
    }
    /**
     * Inserts a blank row before the current row, copying that row's direction. For example, rows
     * A, B (current) and C become A, the new row, B and C, and cnt goes from 3 to 4.
     */
    private void insertAction(ActionEvent evt) {
	EntItem o;
	if(cur == null) return;
	if(cnt >= MAX_ENTITEM) {
	    JOptionPane.showMessageDialog(
		this,"Maximum count of Port is "+MAX_ENTITEM+"."
	    );
	    return;
	}
	GridBagConstraints c = new GridBagConstraints();
	c.fill = GridBagConstraints.BOTH;
	c.anchor = GridBagConstraints.NORTHEAST;
	c.gridx = 0;
	c.weightx=1.0;
	epnl.removeAll();
	epnlgb = new GridBagLayout();
	epnl.setLayout(epnlgb);
	EntItem xc[] = new EntItem[cpl.length];
	int j=0;
	for(int i=0; i<cnt; i++){
	    if(cpl[i] == cur) {
		o = new EntItem();
		String s = cpl[i].getDir();
		o.setItem( VALID_OFF,"",s,"","");
		sgb.setConstraints(o, c);
		SubFrame.addOnGrid(epnl, o, epnlgb, c, 0,GridBagConstraints.RELATIVE,1,1,1.0,0.0);
		xc[j] = o;
		j++;
	    }
	    Color co=cpl[i].getBackground();
	    cpl[i].setBackground(null);
	    sgb.setConstraints(cpl[i], c);
	    SubFrame.addOnGrid(epnl, cpl[i], epnlgb, c, 0,GridBagConstraints.RELATIVE,1,1,1.0,0.0);
	    cpl[i].setBackground(co);
	    xc[j]=cpl[i];
	    j++;
	}
	cpl=xc;
	cnt=j;
	// The new row's setItem moved lst onto it, so lst is pointed back at the final row here.
	cpl[cnt-1].setLast();
	refresh();
    }
    /**
     * Moves every marked row, in its existing order, to just before the current row. For example,
     * A, B (marked), C, D (current), E becomes A, C, B, D, E. The marks stay set after the move.
     */
    private void moveAction(ActionEvent evt) {
	if(cur == null) return;
	GridBagConstraints c = new GridBagConstraints();
	c.fill = GridBagConstraints.BOTH;
	c.anchor = GridBagConstraints.NORTHEAST;
	c.gridx = 0;
	c.weightx=1.0;
	epnl.removeAll();
	epnlgb = new GridBagLayout();
	epnl.setLayout(epnlgb);
	EntItem xc[] = new EntItem[cpl.length];
	int j=0;
	for(int i=0; i<cnt; i++){
	    if(cpl[i] == cur) {
		for(int k=0; k<cnt; k++){
		    if(cpl[k].isMarked()) {
			Color co=cpl[k].getBackground();
			cpl[k].setBackground(null);
			sgb.setConstraints(cpl[k], c);
			SubFrame.addOnGrid(epnl, cpl[k], epnlgb, c, 0,GridBagConstraints.RELATIVE,1,1,1.0,0.0);
			cpl[k].setBackground(co);
			xc[j]=cpl[k];
			j++;
		    }
		}
	    }
	    if(!cpl[i].isMarked()) {
		Color co=cpl[i].getBackground();
		cpl[i].setBackground(null);
		sgb.setConstraints(cpl[i], c);
		SubFrame.addOnGrid(epnl, cpl[i], epnlgb, c, 0,GridBagConstraints.RELATIVE,1,1,1.0,0.0);
		cpl[i].setBackground(co);
		xc[j]=cpl[i];
		j++;
	    }
	}
	cpl=xc;
	cnt=j;
	cpl[cnt-1].setLast();
	refresh();
    }
    /**
     * Toggles the current row's mark and clears cur, so the mark colour replaces the current-row
     * gray.
     */
    private void markAction(ActionEvent evt) {
	if(cur != null) {
	    cur.toggleMark();
	    cur=null;
	}
    }
    private void clrmarkAction(ActionEvent evt) {
	for(int i=0; i<cnt; i++){
	    cpl[i].unsetMark();
	}
    }

    /**
     * Centres the search dialog on the main frame's screen size, but does not open it while the
     * replace dialog is showing, so only one of the two is open at a time.
     */
    private void searchAction(ActionEvent evt) {
	Dimension d = esf.getSize();
        int setx = ( prt.screenSize.width - d.width ) / 2;
        int sety = ( prt.screenSize.height - d.height ) / 2;
        Point p = new Point( setx, sety );
        esf.setLocation(p);

	if (erf.isShowing()) {
            JOptionPane.showMessageDialog( erf, "Now Replace Window is opened. " );
            return;
        }
        esf.setVisible(true);
    }    
    /**
     * Mirrors searchAction: the replace dialog stays closed while the search dialog is showing.
     */
    private void replaceAction(ActionEvent evt) {
	Dimension d = erf.getSize();
        int setx = ( prt.screenSize.width - d.width ) / 2;
        int sety = ( prt.screenSize.height - d.height ) / 2;
        Point p = new Point( setx, sety );
        erf.setLocation( p );

	if (esf.isShowing() ) {
	    JOptionPane.showMessageDialog( esf, "Now Search Window is opened. " );
	    return;
	}
	erf.setVisible(true);
   } 
    private void versionAction(ActionEvent evt) {
	prt.vf.call(prt, prt.curDB);
    }
}
