/*
 * Edits the bit-field layout of one instruction type in a window. init fills a scrolling panel
 * with one FieldItem row per stored field, and call switches the window between editable and
 * read-only from the parent's status. The Edit menu and the mouse reorder, mark, insert, append or
 * delete rows, and each row's combo contents follow the setTpat tables and item listeners. OK
 * checks the rows in stages, warns when referencing instructions exist, then writes the rows back
 * through the parent; Cancel discards them, and closing asks first. setTpat must run before init,
 * since building rows reads its tables.
 */
package peas3;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public
class
InstTypeFrame
    extends JFrame {

    // Variables
    private static String LABEL_STR = "Instruction";

    /**
     * The Edit menu as a whole; call enables or disables it in one step, so in read-only mode none
     * of its items can fire.
     */
    private Menu mEdit;    //EditMenu
    private MenuItem miDel; //Delete
    private MenuItem miIns; //Insert
    private MenuItem miAdd; //Add Last
    private MenuItem miMov; //Move
    private MenuItem miMrk; //Mark
    private MenuItem miClm; //Clear Mark

    private JButton okb; // Okbutton
    private JButton clb; // Cancel button

    /**
     * Id of the type being edited; the OK checks use it to look up the stored type and its
     * referencing instructions, and saving passes it back.
     */
    String id; //instID
    private JTextField mtxt; // type name
    /**
     * Rows in display order; only the first cnt entries are live. The array holds
     * InstFrame.MAX_FIELD entries, and every rebuild keeps that length.
     */
    private FieldItem[] fi; // FieldItem container
    /**
     * Number of live rows in fi; okAction, the Enter handler and every Edit action loop only up to
     * this count.
     */
    private int cnt = 0; // total line number
    /**
     * True while an editable session is open. call sets it when the parent is editable; a
     * successful OK, Cancel and a close that ends the session clear it.
     */
    public boolean edit = false; // table edit flag

    /**
     * pnl holds the rows inside spnl; sgb is pnl's layout and is replaced with a fresh
     * GridBagLayout each time the rows are rebuilt.
     */
    private JPanel pnl; // to display
    private GridBagLayout sgb;
    private JScrollPane spnl; //scroll panel

    /**
     * Owning frame: supplies edit status, completion flag, register classes, stored type items and
     * the database, and receives the saved fields.
     */
    private InstFrame prt; //parent

    /**
     * Initial window width and height in pixels, passed to setSize.
     */
    private static final int wMenu = 1000;
    //Menu Width
    private static final int hMenu = 500;
    //Menu Height
    private String tMenu = " Type Definition";
    /**
     * Set by setTpat. fieldtType lists the field type names, and fieldtAttr[i] lists the attribute
     * names for fieldtType[i]; each list is read only up to its first null or empty entry.
     */
    private String[] fieldtType; // Filed Type, ROM
    private String[][] fieldtAttr; // Filed Attrs, ROM
    /**
     * Row highlighted by a single left click, or null; Insert, Move and Mark act on it.
     */
    private FieldItem curItem; // current item

    // addressing mode constants
    static final String ADDR_RDIRECT = "Reg Direct";
    static final String ADDR_INDIRECT = "Indirect";
    static final String ADDR_RINDIRECT = "Reg Indirect";
    static final String ADDR_RIWPREDEC = "Reg Indirect with Pre-decrement";
    static final String ADDR_RIWPREINC = "Reg Indirect with Pre-increment";
    static final String ADDR_RIWPOSTDEC = "Reg Indirect with Post-decrement";
    static final String ADDR_RIWPOSTINC = "Reg Indirect with Post-increment";
    static final String ADDR_RIWDISP = "Reg Indirect with Disp";
    static final String ADDR_RIWDISP_UP = "Reg Indirect with Disp and increment";
    static final String ADDR_RIWINDEX = "Reg Indirect with Index";
    static final String ADDR_RIWINDEX_UP = "Reg Indirect with Index and increment";
    static final String ADDR_RIWSCALEDINDEX = "Reg Indirect with Scaled Index";
    static final String ADDR_RIWDISPSCALEDINDEX = "Reg Indirect with Disp and Scaled Index";
    static final String ADDR_PCRELATIVE_ADDRESS = "PC relative address";
    static final String ADDR_ABSOLUTE_ADDRESS = "Absolute address";
    static final String ADDR_IMMEDIATE_DATE = "Immediate data";

    /**
     * Display names for the addressing-mode combo, in the order they appear; selectDiv and setItem
     * compare the selection with these constants to choose the element options.
     */
    private static final String[] aryAddrName = {
                                    ADDR_RDIRECT,
                                    ADDR_INDIRECT,
                                    ADDR_RINDIRECT,
                                    ADDR_RIWPREDEC,
                                    ADDR_RIWPREINC,
                                    ADDR_RIWPOSTDEC,
                                    ADDR_RIWPOSTINC,
                                    ADDR_RIWDISP,
                                    ADDR_RIWDISP_UP,
                                    ADDR_RIWINDEX,
                                    ADDR_RIWINDEX_UP,
                                    ADDR_RIWSCALEDINDEX,
                                    ADDR_RIWDISPSCALEDINDEX,
                                    ADDR_PCRELATIVE_ADDRESS,
                                    ADDR_ABSOLUTE_ADDRESS,
                                    ADDR_IMMEDIATE_DATE
                                    };
    /**
     * Values that line up with aryAddrName by position, so entry i here belongs to entry i there;
     * both arrays must keep the same length and order.
     */
    private static final String[] aryAddrValue = {
                                    "RDirect",
                                    "Indirct",
                                    "RIndirect",
                                    "RIwPreDec",
                                    "RIwPreInc",
                                    "RIwPostDec",
                                    "RIwPostInc",
                                    "RIwDisp",
                                    "RIwDisp_Up",
                                    "RIwIndex",
                                    "RIwIndex_Up",
                                    "RIwScaledIndex",
                                    "RIwDispScaledIndex",
                                    "PCrelative_address",
                                    "Absolute_address",
                                    "Immediate_data"
                                    };

    /**
     * Read from the type item in init and passed back unchanged to setTypeItem on OK; this window
     * never changes it.
     */
    private boolean base;

    //-------------------Constructor-----------------------------------------
    public
    InstTypeFrame( ) {
        // Components are added in order: the name label and field, the column headers, the scroll
        // pane holding the rows, then OK and Cancel. The title prefix is taken from LABEL_STR
        // here, so setLabelStr only affects frames built after it is called.
        super();

        // set label type name
        tMenu = LABEL_STR + tMenu;

        setBackground(SubFrame.COLOR);
        GridBagLayout gb = new GridBagLayout();
        getContentPane().setLayout(gb);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = c.BOTH;

        setSize(wMenu, hMenu);

        // set instruction name field
        JLabel l1 = new JLabel( LABEL_STR + " TYPE name :");
        SubFrame.addOnGrid(getContentPane(), l1, gb, c, 0, 0, 3, 1, 0, 0);
        mtxt = new JTextField(11);
        // The type name is display-only; init fills it from the id and cancelAction clears it.
        mtxt.setEditable(false);
        SubFrame.addOnGrid(getContentPane(), mtxt, gb, c, 3, 0, 6, 1, 1.0, 0);

        //---Field Grid-----------------
        setHead(gb, c); // column header
        spnl = new JScrollPane();
        // Rows are added to pnl, the scroll pane's view, not to the content pane, so they scroll
        // as one block.
        pnl = new JPanel(); //----Intermediate container
        sgb = new GridBagLayout();
        pnl.setLayout(sgb);
        spnl.getViewport().add(pnl);
        SubFrame.addOnGrid(getContentPane(), spnl,
                           gb, c, 0, 2, 9, 1, 1.0, 1.0);

        //---Buttons--------------------------
        c.fill = c.NONE;
        // With fill NONE the buttons keep their preferred size and sit at the west edge of their
        // cells.
        c.anchor = c.WEST;
        okb = new JButton("OK");
        SubFrame.addOnGrid(getContentPane(), okb,
                           gb, c, 3, 3, 2, 1, 0, 0);
        clb = new JButton("Cancel");
        SubFrame.addOnGrid(getContentPane(), clb,
                           gb, c, 5, 3, 2, 1, 0, 0);

        //--Menubar----------
        setMenubar();

        //---Set Listeners-----------------------
        eventDivider ed = new eventDivider();
        // One eventDivider instance serves both buttons and tells them apart by event source.
        okb.addActionListener(ed);
        clb.addActionListener(ed);

        winDivider wd = new winDivider();
        addWindowListener(wd);
        // Closing the window does nothing by itself, so winDivider and closeAction alone decide
        // whether to save, discard or stay open.
        setDefaultCloseOperation( javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE );

    }

    //-----------------------------------------------------------------------
    public void
    setHead( GridBagLayout gb, GridBagConstraints c ) {
        // All header labels share one constraints object, so each ipadx stays in force until it is
        // changed: Field Attr and Value inherit 28 from Field Type, and reg class inherits 62 from
        // element. ipadx adds that many pixels of internal width to the label.
        c.fill = c.BOTH;
        c.insets = new java.awt.Insets(0,1,0,1);
        JLabel l2 = new JLabel("MSB");
        c.ipadx = 20;
        l2.setBorder(BorderFactory.createLoweredBevelBorder());
        SubFrame.addOnGrid(getContentPane(), l2,
                           gb, c, 0, 1, 1, 1, 0, 0);

        JLabel l3 = new JLabel("LSB");
        c.ipadx = 12;
        l3.setBorder(BorderFactory.createLoweredBevelBorder());
        SubFrame.addOnGrid(getContentPane(), l3,
                           gb, c, 1, 1, 1, 1, 0, 0);

        JLabel l4 = new JLabel("Field Type");
        c.ipadx = 28;
        l4.setBorder(BorderFactory.createLoweredBevelBorder());
        SubFrame.addOnGrid(getContentPane(), l4,
                           gb, c, 2, 1, 1, 1, 0, 0);

        JLabel l5 = new JLabel("Field Attr");
        l5.setBorder(BorderFactory.createLoweredBevelBorder());
        SubFrame.addOnGrid(getContentPane(), l5,
                           gb, c, 3, 1, 1, 1, 0, 0);

        JLabel l6 = new JLabel("Value");
        l6.setBorder(BorderFactory.createLoweredBevelBorder());
        SubFrame.addOnGrid(getContentPane(), l6,
                           gb, c, 4, 1, 1, 1, 0, 0);

        JLabel l7 = new JLabel("Addr mode");
        c.ipadx = 184;
        l7.setBorder(BorderFactory.createLoweredBevelBorder());
        SubFrame.addOnGrid(getContentPane(), l7,
                           gb, c, 5, 1, 1, 1, 0, 0);

        JLabel l8 = new JLabel("Operand Name");
        c.ipadx = 16;
        l8.setBorder(BorderFactory.createLoweredBevelBorder());
        SubFrame.addOnGrid(getContentPane(), l8,
                           gb, c, 6, 1, 1, 1, 0, 0);

        JLabel l9 = new JLabel("element");
        c.ipadx = 62;
        l9.setBorder(BorderFactory.createLoweredBevelBorder());
        SubFrame.addOnGrid(getContentPane(), l9,
                           gb, c, 7, 1, 1, 1, 0, 0);

        JLabel la = new JLabel("reg class");
        la.setBorder(BorderFactory.createLoweredBevelBorder());
        SubFrame.addOnGrid(getContentPane(), la,
                           gb, c, 8, 1, 1, 1, 1.0, 0 );

        // Only insets are reset here; ipadx is still 62 on the caller's constraints, so the
        // constructor places its buttons with that padding.
        c.insets = new java.awt.Insets(0,0,0,0);
    }

    //-----------------------------------------------------------------------
    private void
    setMenubar( ) {
        // Builds an AWT menu bar with a single Edit menu whose six items share one eventDivider;
        // mEdit keeps the menu so call can switch it as a whole.
        MenuBar mb = new MenuBar();
        Menu m = null;

        // Edit
        m = new Menu("Edit");
        miDel = new MenuItem("Delete to Mark Items");
        m.add(miDel);
        miIns = new MenuItem("Insert");
        m.add(miIns);
        miAdd = new MenuItem("Add Last");
        m.add(miAdd);
        miMov = new MenuItem("Move from Mark to Target (LeftButton)");
        m.add(miMov);
        miMrk = new MenuItem("Mark (MiddleButton)");
        m.add(miMrk);
        miClm = new MenuItem("Mark Clear");
        m.add(miClm);
        mb.add(m);
        mEdit = m;

        setMenuBar(mb);

        // Listener
        eventDivider ed = new eventDivider();
        miDel.addActionListener(ed);
        miIns.addActionListener(ed);
        miAdd.addActionListener(ed);
        miMov.addActionListener(ed);
        miMrk.addActionListener(ed);
        miClm.addActionListener(ed);
    }

    //------------------------------------------------------------------------
    public void
    init( InstFrame prt, String id, InstFrame.TypeItem ti, Vector regClassName ) {
        // prt is stored before the early return, so the newest parent is kept even when the rows
        // are reused.
        this.prt = prt;
        // The displayed name is compared with the raw id; after cancelAction clears the text, any
        // id rebuilds the rows.
        if(mtxt.getText().compareTo(id) == 0) return; //same
        this.id = id;
        mtxt.setText(InstFrame.idToName(id));
        // Old rows and layout are dropped, and curItem is cleared because it pointed into the
        // discarded rows.
        pnl.removeAll();
        sgb = new GridBagLayout();
        pnl.setLayout(sgb);
        curItem = null;

        GridBagConstraints c = new GridBagConstraints();

        cnt = ti.getFieldCnt();
        // A fresh array with room for MAX_FIELD rows, so Insert and Add can grow the table in
        // place up to that limit.
        fi = new FieldItem[InstFrame.MAX_FIELD];
        // Each stored field becomes a row whose pfld is its stored position i. If regClassName is
        // empty, the first setItem adds a blank entry to it and shows the storage notice, so later
        // rows see a non-empty vector and no further notice.
        for ( int i = 0; i < cnt; i++ ) {
            String emsb = ti.getMsb(i);
            String elsb = ti.getLsb(i);
            String eftyp = ti.getFtype(i);
            String efatr = ti.getFattr(i);
            String evle = ti.getValue(i);
            String eadr = ti.getAddr(i);
            String eope = ti.getOpe(i);
            String eele = ti.getEle(i);
            String ereg = ti.getReg(i);
            fi[i] = new FieldItem();
            fi[i].setItem( emsb, elsb, eftyp, efatr, evle,
                           eadr, eope, eele, ereg, i, regClassName);
            addFieldOnPanel( c, fi[i] );
        }
        // A filler row follows the fields and takes the spare vertical space, so the rows stay
        // packed at the top.
        addDummyPanel( c );
        base = ti.getBase();
        // init leaves the window in non-edit state; call chooses the mode.
        edit = false;
    }

    //----------------------------------------------------------------------------
    public void
    call( ) {
        // An editable parent enables OK and the Edit menu; otherwise both are disabled and the
        // title says read only. pnl is then laid out again because its rows may have been rebuilt
        // since the last display.
        if(prt.getStatus() == SubFrame.EDITABLE) {
            edit = true;
            okb.setEnabled(true); //able to edit
            mEdit.setEnabled(true);
            setTitle(tMenu);
        } else {
            edit = false;
            okb.setEnabled(false); //disable edit
            mEdit.setEnabled(false);
            setTitle(tMenu + ":READ ONLY"); //disable edit
        }
        setVisible(true);
        pnl.validate();
        pnl.repaint();
    }

    //----------------------------------------------------------------------
    public void
    setTpat( String[] tp, String[][] ap ) {
        // Stores the arrays as given; only rows built afterwards read them, and existing rows keep
        // the combo items they were built with.
        fieldtType = tp;
        fieldtAttr = ap;
    }

    //---------------------------------------------------------
    private void
    refresh( ) {
        // Lays out the whole frame again after its rows are rebuilt.
        validate();
        repaint();
    }

    //-----------------------------------------------------------------------
    private void
    addFieldOnPanel( GridBagConstraints c, FieldItem fi ) {
        // Puts a row in column 0 with full horizontal stretch. gridy keeps the caller's value,
        // RELATIVE on a fresh constraints object, so each row lands below the previous one. The
        // passed constraints are changed.
        c.fill = c.BOTH;
        c.weightx = 1.0;
        c.gridx = 0;
        sgb.setConstraints( fi, c );
        pnl.add( fi );
    }

    //-----------------------------------------------------------------------
    private void
    addDummyPanel( GridBagConstraints c ) {
        // weighty 1.0 gives this empty panel all the spare height, and gridwidth REMAINDER ends
        // its row. It must be added after every row, because its position is relative to them.
        JPanel dmy;
        dmy = new JPanel();
        c.fill = c.BOTH;
        c.weightx = 1.0;
        c.gridx = 0;
        c.gridy = c.RELATIVE;
        c.gridwidth = c.REMAINDER;
        c.gridheight = 1;
        c.weighty = 1.0;
        sgb.setConstraints( dmy, c );
        pnl.add(dmy);
    }

//=================Field Item==========================
    private
    class
    FieldItem
        extends JPanel {
        /**
         * One table row, a JPanel with its own GridBagLayout, filled in by setItem. index is the
         * row's current position in fi and changes when rows move; pfld is its position in the
         * stored type when loaded, or -1 for rows made by Insert or Add.
         */
        JTextField msb;
        JTextField lsb;
        JComboBox typ;
        JComboBox atr;
        JTextField val;
        JComboBox adr;
        JTextField ope;
        JComboBox ele;
        JComboBox reg;
        Vector regi;
        int pfld;
        int index;
        GridBagLayout gb;
        /**
         * mark flags the row for Delete and Move; markColor, curColor and offColor are the marked,
         * current and original backgrounds.
         */
        private boolean mark;
        private Color markColor = Color.blue;
        private Color curColor = Color.gray;
        private Color offColor;

        // Constructor
        private
        FieldItem( ) {
            super();
            // Keeps the default background so unsetMark and unsetCurrent can restore it.
            offColor = getBackground();
            gb = new GridBagLayout();
            setLayout(gb);
        }

        /**
         * Keeps a row's operand columns in step with its selections. A type change enables or
         * disables them, an addressing-mode change (or a switch to Operand) rebuilds the element
         * list, and an element change sets the register-class combo.
         */
        class selectDiv implements ItemListener {
            public
            void itemStateChanged( ItemEvent ie ) {
                String p;
                Object o = ie.getSource();
                // Read before the branches because the second test also needs it when the source
                // is typ.
                String t = (String)typ.getSelectedItem();
                if ( o == typ ) {
                    if ( t.equals("Operand") == true ) {
                        adr.setEnabled(true);
                        ope.setEnabled(true);
                        ele.setEnabled(true);
                        reg.setEnabled(true);
                    } else {
                        adr.setEnabled(false);
                        ope.setEnabled(false);
                        ele.setEnabled(false);
                        reg.setEnabled(false);
                    }
                }

                // The element labels added here carry trailing spaces, and getEle returns them as
                // shown; code that reads them back trims first, as the o == ele branch does.
                if (o == adr || (o == typ && t.equals("Operand") ) ) {
                    p = (String)adr.getSelectedItem();
                    // Register direct, indirect and register indirect allow only Resource;
                    // PC-relative and absolute allow Symbol; immediate allows Immediate; every
                    // other mode allows Resource or Displacement.
                    if ( (p.equals( ADDR_RDIRECT ) == true)
                        || (p.equals( ADDR_INDIRECT ) == true)
                        || (p.equals( ADDR_RINDIRECT ) == true) ) {
                        ele.removeAllItems();
                        ele.addItem("Resource      ");
                        ele.setEnabled(true);
                    } else if ( (p.equals( ADDR_PCRELATIVE_ADDRESS ) == true)
                        || (p.equals( ADDR_ABSOLUTE_ADDRESS ) == true) ) {
                        ele.removeAllItems();
                        ele.addItem("Symbol        ");
                        ele.setEnabled(true);
                    } else if ( p.equals( ADDR_IMMEDIATE_DATE ) == true ) {
                        ele.removeAllItems();
                        ele.addItem("Immediate     ");
                        ele.setEnabled(true);
                    } else {
                        ele.removeAllItems();
                        ele.addItem("Resource      ");
                        ele.addItem("Displacement");
                        ele.setEnabled(true);
                    }
                }
                if ( o == ele ) {
                    p = (String)ele.getSelectedItem();
                    // Rebuilding ele above fires its own item events while it may have no
                    // selection; this check skips a null or empty selection.
                    if ( (p != null) && (p.length() != 0) ) {
                        if ( p.trim().equals("Resource") == true ) {
                            // Resource selects index 0, the first register class, and leaves the
                            // combo editable. Otherwise the last entry, the blank after "none", is
                            // selected and locked. With classes GPR and FPR the items are GPR,
                            // FPR, none and a blank, so count 4 selects index 3.
                            reg.setSelectedIndex(0);
                            reg.setEnabled(true);
                        } else {
                            int cnt = reg.getItemCount();
                            reg.setSelectedIndex(cnt-1);
                            reg.setEnabled(false);
                        }
                    }
                }
            } // itemStateChanged
        } // selectDiv

        //----------set value-------------------
        //   called when frame init or field Inserted/Added
        public
        void
        setItem( String emsb, String elsb,
                         String eftyp, String efatr, String evle,
                         String eadr, String eope, String eele,
                         String ereg,  int i,Vector regClassName) {
            // Builds the row's ten columns from the stored strings and selects each stored value.
            // A combo whose list lacks the stored text keeps its current selection. i becomes both
            // index and pfld.
            index = i;
            setBorder(BorderFactory.createLoweredBevelBorder());
            GridBagConstraints c = new GridBagConstraints();
            c.fill = c.BOTH;
            c.insets = new java.awt.Insets(2,10,2,2);
            msb = new JTextField(emsb, 3);
            SubFrame.addOnGrid(this, msb, gb, c, 0, 0, 1, 1, 0, 0);
            c.insets = new java.awt.Insets(2,2,2,2);
            lsb = new JTextField(elsb, 3);
            SubFrame.addOnGrid(this, lsb, gb, c, 1, 0, 1, 1, 0, 0);
            typ = new JComboBox();
            // The type list stops at the first null or empty name, as every reader of fieldtType
            // does.
            for ( int j = 0;
                j < fieldtType.length &&
                fieldtType[j] != null &&
                fieldtType[j].length() != 0;
                j++ )
                typ.addItem( fieldtType[j]);
            typ.setSelectedItem(eftyp);
            SubFrame.addOnGrid(this, typ, gb, c, 2, 0, 1, 1, 0, 0);
            atr = new JComboBox();
            // Fills atr from the attribute list of the type just selected, so that efatr can be
            // selected from the right list.
            resetChoiceItem( this );
            atr.setSelectedItem(efatr);
            atr.setPreferredSize(new Dimension(80,25));
            SubFrame.addOnGrid(this, atr, gb, c, 3, 0, 2, 1, 0, 0);
            val = new JTextField(evle, 5);
            SubFrame.addOnGrid(this, val, gb, c, 5, 0, 1, 1, 0, 0);
            // The address combo is built from a new Vector of display names and starts disabled;
            // resetChoiceItem2 below enables it for Operand rows.
            adr = new JComboBox(getAddrName());
            adr.setEnabled(false);
            adr.setSelectedItem(eadr);
            SubFrame.addOnGrid(this, adr, gb, c, 6, 0, 1, 1, 0, 0);
            ope = new JTextField(9);
            ope.setEnabled(false);
            ope.setText(eope);
            SubFrame.addOnGrid(this, ope, gb, c, 7, 0, 1, 1, 0, 0);
            ele = new JComboBox();
            ele.setEnabled(false);
            // The full element list is loaded first so the stored eele can be selected before the
            // addressing mode narrows the list.
            ele.addItem("Resource");
            ele.addItem("Displacement");
            ele.addItem("Immediate");
            ele.addItem("Scale");
            ele.addItem("Symbol");
            ele.setSelectedItem(eele);
            ele.setPreferredSize(new Dimension(110,25));
            SubFrame.addOnGrid(this, ele, gb, c, 8, 0, 1, 1, 0, 0);
            // When first opening, pass the dummy ("") to "regClassName"
            if (regClassName.size() == 0){
            	// The blank goes into the caller's vector itself, so later rows built from the
            	// same vector skip this notice.
            	regClassName.add("");
            	JOptionPane pane = new JOptionPane("Please set up Storage Spec.", javax.swing.JOptionPane.INFORMATION_MESSAGE, javax.swing.JOptionPane.DEFAULT_OPTION, null);
            	JDialog dialog = pane.createDialog(this,
            			"Information Dialog");
            	dialog.setVisible(true);
            }
            // Register choices are the classes in order, then "none", then a blank as the last
            // entry; the o == ele branch of selectDiv depends on the blank being last.
            reg = new JComboBox();
            for ( int j = 0; j < regClassName.size(); j++ ){
	   			 reg.addItem(regClassName.elementAt(j));
	   	    }
	   	    reg.addItem("none");
            reg.addItem("");
            reg.setEnabled(false);
            reg.setSelectedItem(ereg);
            SubFrame.addOnGrid(this, reg, gb, c, 9, 0, 1, 1, 1.0, 0);
            // Enables the operand columns only for the Operand type; the resource logic below runs
            // only when adr ends up enabled.
            resetChoiceItem2( this );
            // Determine the resource
            if( adr.isEnabled() ){
	            // The same narrowing as in selectDiv, applied to the stored mode eadr, because no
	            // item event fires while the row is being built.
	            if ( (eadr.equals( ADDR_RDIRECT ) == true)
	                || (eadr.equals( ADDR_INDIRECT ) == true)
	                || (eadr.equals( ADDR_RINDIRECT ) == true) ) {
	                ele.removeAllItems();
	                ele.addItem("Resource      ");
	                ele.setEnabled(true);
	            } else if ( (eadr.equals( ADDR_PCRELATIVE_ADDRESS ) == true)
	                || (eadr.equals( ADDR_ABSOLUTE_ADDRESS ) == true) ) {
	                ele.removeAllItems();
	                ele.addItem("Symbol        ");
	                ele.setEnabled(true);
	            } else if ( eadr.equals( ADDR_IMMEDIATE_DATE ) == true ) {
	                ele.removeAllItems();
	                ele.addItem("Immediate     ");
	                ele.setEnabled(true);
	            } else {
	                ele.removeAllItems();
	                ele.addItem("Resource      ");
	                ele.addItem("Displacement");
	                ele.setEnabled(true);
	            }
		        // A stored element of Resource (any case, surrounding spaces ignored) keeps the
		        // stored register class and leaves it editable; any other element selects the
		        // blank and locks it.
		        if ( (eele != null) && (eele.length() != 0) ) {
	                if ( eele.trim().equalsIgnoreCase("Resource") == true ) {
	                    reg.setSelectedItem(ereg);
	                    reg.setEnabled(true);
	                } else {
	                    reg.setSelectedItem("");
	                    reg.setEnabled(false);
	                }
	            }
            }
            // --------------------------------------------
            keyDivider kd = new keyDivider();
            // Listeners are attached only after every value is set, so the selections above
            // trigger neither choiceDiv nor selectDiv. Enter in LSB fills the next row's MSB.
            lsb.addKeyListener(kd);
            choiceDiv cd = new choiceDiv();
            // typ has two listeners: choiceDiv reloads the attributes, and selectDiv switches the
            // operand columns.
            typ.addItemListener(cd);
            selectDiv sd = new selectDiv();
            typ.addItemListener(sd);
            adr.addItemListener(sd);
            ele.addItemListener(sd);
            // pfld keeps the load position for okAction's compatibility check and for
            // resetInstItem, even after index changes.
            pfld = i;

            mark = false;
            // Each row gets its own listener, which reads and changes the frame's curItem.
            addMouseListener(new mouseDivider());
        }

        //-----------------------------------------------------
        //--get value--------------------------------
        public int
        getIndex( ) {
            return index;
        }

        public void
        setIndex( int i ) {
            index = i;
        }

        public String
        getMsb( ) {
            return msb.getText();
        }

        public String
        getLsb( ) {
            return lsb.getText();
        }

        public String
        getFtype( ) {
            return (String)typ.getSelectedItem();
        }

        public String
        getFattr( ) {
            return (String)atr.getSelectedItem();
        }

        public String
        getValue( ) {
            return val.getText();
        }

        public String
        getAddr( ) {
            return (String)adr.getSelectedItem();
        }

        public String
        getOpe( ) {
            return ope.getText();
        }

        public String
        getEle( ) {
            return (String)ele.getSelectedItem();
        }

        public String
        getReg( ) {
            return (String)reg.getSelectedItem();
        }

        public int
        getPfield( ) {
            return pfld;
        }

        //--set value----------------------------------------
        public void
        setMsb( String e ) {
            msb.setText(e);
        }

        public void
        setFocusp( ) {
            // Moves keyboard focus to LSB; the Enter handler calls this after filling this row's
            // MSB.
            lsb.requestFocus();
        }

        public int
        getIntmlsb( String e ) {
            // Parses through Integer, so non-numeric text throws NumberFormatException.
            return (new Integer(e)).intValue();
        }

        //----------------------------------------------------
        public void
        resetChoiceItem( FieldItem tfi ) {
            // field type
            String cidtyp = tfi.getFtype( );
            // Clears atr and refills it from the fieldtAttr list whose type name equals the
            // selected type; if no name matches, atr stays empty. With fieldtType
            // {"Opcode","Operand"} and the row on Operand, atr receives fieldtAttr[1] up to its
            // first null or empty entry.
            tfi.atr.removeAllItems();
            for ( int i =0;
                  i < fieldtType.length &&
                  fieldtType[i] != null &&
                  fieldtType[i].length() != 0;
                  i++ ) {
                    if ( fieldtType[i].equals(cidtyp) ) {
                        for (int j = 0;
                             j < fieldtAttr[i].length &&
                             fieldtAttr[i][j] != null &&
                             fieldtAttr[i][j].length() != 0;
                             j++ ) {
                                 tfi.atr.addItem( fieldtAttr[i][j] );
                             }
                        tfi.atr.repaint();
                        break;
                    }
            }
        }

        public
        void
        resetChoiceItem2( FieldItem tfi ) {
            // field type
            for ( int i =0;
                  i < fieldtType.length &&
                  fieldtType[i] != null &&
                  fieldtType[i].length() != 0;
                  i++ ) {
                    // The test does not depend on i, so the loop gives the same result as one
                    // check whenever fieldtType has at least one non-empty name; with none, the
                    // columns keep the disabled state set in setItem.
                    if ( ((String)typ.getSelectedItem()).equals("Operand") == true ) {
                        adr.setEnabled(true);
                        ope.setEnabled(true);
                        ele.setEnabled(true);
                        reg.setEnabled(true);
                    } else {
                        adr.setEnabled(false);
                        ope.setEnabled(false);
                        ele.setEnabled(false);
                        reg.setEnabled(false);
                    }
            }
        }

        //==============MarkField=========================
        private
        void
        toggleMark( ) {
            // Marking and unmarking change both the flag and the blue background.
            if ( mark ) unsetMark();
            else setMark();
        }

        private
        void
        setMark( ) {
            setBackground(markColor);
            repaint();
            mark = true;
        }

        private
        void
        unsetMark( ) {
            // Restores the background only while it still shows the mark color, so a row shown as
            // current keeps its gray.
            if ( getBackground() == markColor )
                setBackground(offColor);
            repaint();
            mark = false;
        }

        private
        boolean
        isMarked( ) {
            return mark;
        }

        //==============CurField=========================
        private
        void
        setCurrent( ) {
            // The current row turns gray and loses its mark flag, so a marked row made current no
            // longer takes part in Delete or Move.
            setBackground(curColor);
            repaint();
            mark = false;
        }

        private
        void
        unsetCurrent( ) {
            // Restores the original background whatever it showed before.
            setBackground(offColor);
            repaint();
        }

        private
        void
        refresh( ) {
            // Called on a newly added row after the frame refresh, to lay out the row's own
            // components.
            validate();
            repaint();
        }
        //==============End of FieldItem==============
    }

//**************************Listener*******************************
    // Button & Menu
    class
    eventDivider
        implements ActionListener {
            public
            void actionPerformed( ActionEvent ae ) {
                // Dispatches by event source to the button or menu item that fired; a source not
                // listed is ignored.
                Object o = ae.getSource();
                if ( o == okb ) okAction();
                else if ( o == clb ) cancelAction();
                else if ( o == miDel ) deleteAction( ae );
              else if ( o == miIns ) insertAction( ae );
              else if ( o == miAdd ) addAction( ae );
              else if ( o == miMov ) moveAction( ae );
              else if ( o == miMrk ) markAction( ae );
              else if ( o == miClm ) clrmarkAction( ae );
          }
    }

/**
 * Handles Enter in a row's LSB field: the next row's MSB becomes this LSB minus one, and focus
 * moves to that row's LSB. LSB 24 in row 0 sets row 1's MSB to 23.
 */
private
    class
    keyDivider
        extends KeyAdapter {
        public
        void keyPressed( KeyEvent ke ) {
            int lsb, newmsb;
            String s;

            JTextField cpt = (JTextField)ke.getSource();
            // Compares the key's display text, as returned by KeyEvent.getKeyText, with "Enter".
            s = KeyEvent.getKeyText(ke.getKeyCode());
            if ( s.equals("Enter") == true ) {
                // The LSB field is added directly to its FieldItem, so its parent is the row.
                FieldItem cti = (FieldItem)cpt.getParent();
                int nxti = cti.getIndex()+1;
                s = cti.getLsb();
                // An empty or non-numeric LSB leaves the next row unchanged, which keeps the
                // Integer parse below from seeing those inputs.
                if ( s == null || s.length() == 0 ) return;
                if (!PeasDB.isNumber(s)) return;

                lsb = (new Integer(s)).intValue();
                newmsb = lsb - 1;
                s = (new Integer(newmsb)).toString();
                // The last row has no next row, so Enter there only passes the checks above.
                if ( nxti < cnt ) {
                    fi[nxti].setMsb( s );
                    fi[nxti].setFocusp();
                }
            }
        }
    }

    // when field type changed
    class
    choiceDiv
        implements ItemListener {
            public
            void itemStateChanged( ItemEvent ie ) {
                // The source combo is a direct child of its row; that row's attribute list is
                // reloaded for the new type.
                FieldItem tfi = (FieldItem)((JComboBox)ie.getSource()).getParent();
                tfi.resetChoiceItem( tfi );
            }
    }

    // window close
    class
    winDivider
        extends WindowAdapter {
            public
            void windowClosing( WindowEvent we ) {
                // edit becomes false only when closeAction reports the session ended; a cancelled
                // dialog or a refused OK keeps it.
                if (we.getSource() == InstTypeFrame.this )
                    if ( closeAction() ) edit = false;
            }
    }

    //--Mouse Click---------------------------------------------
    private
    class
    mouseDivider
        extends MouseAdapter {
            public
            void mouseClicked( MouseEvent me ) {
                // A single left click on the current row clears it; on any other row it makes that
                // row current and restores the previous one. A single middle click toggles the
                // row's mark, first clearing current if it is this row. The click-count checks
                // ignore double clicks.
                FieldItem tfi;
                Object o = me.getSource();
                // Ignores any source that is not a row of the same class as fi[0].
                if (o.getClass() != fi[0].getClass()) return;
                tfi = (FieldItem)o;
                if((me.getModifiers() & InputEvent.BUTTON1_MASK) != 0 &&
                    me.getClickCount() < 2) {
                    if (curItem == tfi) {
                        curItem.unsetCurrent();
                        curItem = null;
                    } else {
                        if (curItem == null) {
                            tfi.setCurrent();
                            curItem = tfi;
                        } else {
                            curItem.unsetCurrent();
                            tfi.setCurrent();
                            curItem = tfi;
                        }
                    }
                }
                if((me.getModifiers() & InputEvent.BUTTON2_MASK) != 0 &&
                   me.getClickCount() < 2) {
                    if(curItem == tfi) {
                        curItem.unsetCurrent();
                        curItem = null;
                        tfi.toggleMark();
                    } else tfi.toggleMark();
                }
            }
    }

// **************************Activity*****************************

    // Ok button
    private void
    okAction( ) {
        // already done
        if (prt.getComplete()) {
            // A completed step cannot be changed; the read-only check below reads the parent's
            // status field directly.
            JOptionPane.showMessageDialog( this, "This design step has completed." );
            return;
        }
        // Referenced (READ ONLY)
        if ( prt.status == SubFrame.REFERED ) {
            JOptionPane.showMessageDialog( this, "This design step is READ ONLY." );
            return;
        }
        // Input Check
        String errs = "";
        // Copies every row's values, then checks in three stages, and each failing stage stops
        // with a message before the next runs: presence and integer checks, bit-layout checks, and
        // a compatibility warning when the type already exists. Non-Operand rows store null for
        // address, operand, element and register.
        String[] msbs = new String[cnt];
        String[] lsbs = new String[cnt];
        String[] ftyps = new String[cnt];
        String[] fatrs = new String[cnt];
        String[] valus = new String[cnt];
        String[] adrs = new String[cnt];
        String[] opes = new String[cnt];
        String[] eles = new String[cnt];
        String[] regs = new String[cnt];
        // Each row's load position, or -1, so resetInstItem can map old fields to new ones.
        Integer[] pflds = new Integer[cnt];

        for ( int i = 0; i < cnt; i++ ) {
            msbs[i] = fi[i].getMsb();
            lsbs[i] = fi[i].getLsb();
            ftyps[i] = fi[i].getFtype();
            fatrs[i] = fi[i].getFattr();
            valus[i] = fi[i].getValue();
            if(ftyps[i].equals("Operand") == true) {
                adrs[i] = fi[i].getAddr();
                opes[i] = fi[i].getOpe();
                eles[i] = fi[i].getEle();
                regs[i] = fi[i].getReg();
            } else {
                adrs[i] = null;
                opes[i] = null;
                eles[i] = null;
                regs[i] = null;
            }
            pflds[i] = new Integer(fi[i].getPfield());
            if ( msbs[i] == null || msbs[i].length() == 0 )
                errs += "MSB of field #" + (i+1) + " is empty.\n";
            if ( lsbs[i] == null || lsbs[i].length() == 0 )
                errs += "LSB of field #" + (i+1) + " is empty.\n";
            if (!PeasDB.isNumber(msbs[i]))
                errs += "MSB of field #" + (i+1) + " is not integer.\n";
            if (!PeasDB.isNumber(lsbs[i]))
                errs += "LSB of field #" + (i+1) + " is not integer.\n";
            if ( valus[i] == null || valus[i].length() == 0 )
                errs += "Value of Field #" + (i+1) + " is empty.\n";
        }
        // With no rows the loop adds nothing, so this is the only error for an empty table.
        if ( cnt == 0 )
            errs += "Number of fields must be more than 0.\n";

        // This stage must pass first because the checks below call Integer.parseInt on every MSB
        // and LSB.
        if ( errs.length() > 0 ) {
            JOptionPane.showMessageDialog( this, errs );
            return;
        }

        // Wordwidth;
        PeasDB pdb = prt.prt.curDB;
        // Reads the maximum instruction width from the current database, counted from 0, so a
        // width of 32 requires MSB 31 on field #1.
        pdb.setTopPosition();
        String str = pdb.getString("AbsLevelArch{MAXInstBitWidth{select");
        int mxw = Integer.parseInt( str ) - 1; // start count from 0.
        if ( Integer.parseInt(fi[0].getMsb()) != mxw)
            errs += "MSB of Field #1 field must be " + mxw +".\n";

        // zero at end
        String ll = lsbs[cnt-1];
        // Compared as text, so only exactly "0" passes, not "00".
        if ( ll.equals("0") == false )
            errs += "LSB of last field must be 0.\n";

        // msb-lsb = val.length -1
        for (int i = 0; i < cnt; i++ ) {
            // For each field, MSB must be at least LSB; a binary value must use only 0 and 1 and
            // have exactly MSB-LSB+1 characters; and the next field's MSB must be this LSB minus
            // one, so the fields cover the word with no gap or overlap.
            int msb = Integer.parseInt(msbs[i]);
            int lsb = Integer.parseInt(lsbs[i]);
            int len = msb - lsb;
            if ( len < 0 )
                errs += "LSB of Field #" + (i+1) +
                    " must be equal or smaller than MSB.\n";

            if ( fatrs[i].equals("binary") ) {
                boolean ok = true;
                int vl = valus[i].length();
                for ( int k = 0; k < vl; k++ ) {
                    if ( valus[i].charAt(k) != '0' &&
                         valus[i].charAt(k) != '1' ) {
                        errs += "Value of Field #" + (i+1) +
                            " must use character 0 or 1.\n";
                        ok = false;
                        break;
                    }
                }
                if ( ok ) {
                    // a is the field width in bits and b the characters missing from the value.
                    // MSB 7, LSB 4 and value "101" give a 4 and b 1, producing "must be 4
                    // bits.\nadd 1bit at Field #n.".
                    int a = len+1;
                    int b = a - vl;
                    if ( b != 0 ) {
                        errs += "Value of Field #" + (i+1) + " must be " + a;
                        if ( a == 1 || a == -1 ) {
                            if ( b < 0 ) errs += " bit.\nsub " + (0-b) + "bit";
                            else errs += " bit.\nadd " + b + "bit";
                        } else {
                            if ( b < 0 ) errs += " bits.\nsub " + (0-b) + "bit";
                            else errs += " bits.\nadd " + b + "bit";
                        }
                        if ( b == 1 || b == -1 )
                            errs += " at Field #" + (i+1) + ".";
                        else errs += "s at Field #" + (i+1) + ".";
                    }
                }
            }

            // msb(next) == lsb(current) +1
            if ( i < cnt-1 ) {
                // LSB 20 here needs MSB 19 on the next field; xx is 1 only then.
                int xx = lsb - (new Integer(msbs[i+1])).intValue();
                if ( xx != 1 )
                    errs += "MSB of Field #" + (i+2) + " must be " + (lsb-1) + ".\n";
            }
        }
        if ( errs.length() > 0 ) {
            JOptionPane.showMessageDialog( this, errs );
            return;
        }

        //---pattern match check----------------------------------------------
        //   warn to user if reference information exists.
        String wrnItemID = id;
        InstFrame.TypeItem inst;
        // Only when the type already exists are its stored fields compared with the rows.
        inst  = prt.searchTypeItem(wrnItemID);
        if ( inst != null ) {
            errs = "";
            for (int i = 0; i < cnt; i++ ) {
                // Skips fields the parent reports as not editable and rows added in this session
                // (pfld -1). Each remaining row must keep its stored type, attribute and width, or
                // a warning for that field is collected.
                if( prt.isEditableField( ftyps[i], fatrs[i] ) == false ) continue;
                int j = pflds[i].intValue();  // referenced
                if(j < 0) continue; // new field
                if ( inst.getFtype(j).compareTo(ftyps[i]) != 0 ||
                     inst.getFattr(j).compareTo(fatrs[i]) != 0 ) {
                    errs += "field #" + (i+1) + " must edit value, for each "
                             + LABEL_STR.toLowerCase() + ".\n";
                    continue;
                }
                // Old and new widths are both MSB minus LSB, so a field may move but not change
                // size.
                int oldl = (new Integer( inst.getMsb(j) )).intValue()
                         - (new Integer( inst.getLsb(j) )).intValue();
                int inl = (new Integer( msbs[i] )).intValue()
                        - (new Integer( lsbs[i] )).intValue();
                if ( oldl-inl != 0 ) {
                    errs += "field #" + (i+1) + " must edit value, for each "
                             + LABEL_STR.toLowerCase() + ".\n";
                }
            }

            //--Referenced Instruction list for error message-----------
            String ers = "";
            // Collects referencing instruction ids and stops at the first null. Once i exceeds
            // MAX_NUM_IN_ERROR it adds "... and more" and stops, so at most MAX_NUM_IN_ERROR+1 ids
            // are listed.
            InstFrame.InstItem[] rfd = prt.getRefInstItemList(wrnItemID);
            for (int i = 0; i < rfd.length; i++) {
                if (rfd[i] == null) break;
                if (i > InstFrame.MAX_NUM_IN_ERROR) {
                    ers += "  ... and more\n";
                    break;
                }
                ers += "  " + rfd[i].getID() + "\n";
            }
            // With referencing instructions the user must confirm, and any other answer abandons
            // the save; without them any warnings are only shown and the save goes on.
            if (ers.length() > 0) {
                String yn = errs
                          + "\nrefered from follow " + LABEL_STR.toLowerCase() + "s.\n"
                          + ers;
                int rslt = JOptionPane.showConfirmDialog(this, yn, "Confirm",
                                                         JOptionPane.OK_CANCEL_OPTION);
                if (rslt != JOptionPane.OK_OPTION) return;
            } else {
                if(errs.length() > 0) {
                    JOptionPane.showMessageDialog( this, errs );
                }
            }
        }
        //-------------------------------------------------------------------------
        // update
        String valid = "true";
        // valid is "false" when the parent's valid type for this id has a different id.
        InstFrame.TypeItem vt = prt.getValidType(id);
        if (vt != null)
            if (vt.getID().compareTo(id) != 0) valid = "false";
        // Saves all rows and base, then remaps this type's instructions with the row-to-old-field
        // mapping in pflds. Hiding and clearing edit come last, so a return above leaves the
        // window open in edit mode.
        prt.setTypeItem( id, valid, cnt, msbs, lsbs, ftyps, fatrs,
            valus, adrs, opes, eles, regs, base );
        prt.resetInstItem(id, pflds);
        // hide itself
        setVisible(false);
        edit = false;
    }

    // Cancel button
    private void
    cancelAction( ) {
        // Discards the rows and clears the name text, so the next init rebuilds even for the same
        // id.
        setVisible(false);
        mtxt.setText("");
        pnl.removeAll();
        sgb = new GridBagLayout();
        pnl.setLayout(sgb);
        edit = false;
    }

    // Close
    private
    boolean closeAction( ) {
        int res;
        // Option type 1 is Yes/No/Cancel. Result 0 (Yes) registers through okAction and 2 (Cancel)
        // keeps the frame open. Anything else, including No or closing the dialog, discards
        // through cancelAction. An OK refused by its checks keeps the frame open and returns false.
        res = JOptionPane.showConfirmDialog(this, SubFrame.REGIST, "Regist Confirm", JOptionPane.YES_NO_CANCEL_OPTION);
        if ( res == JOptionPane.CANCEL_OPTION ) return false; //Cancel
        else if ( res == JOptionPane.YES_OPTION ) //Regist
            okAction();
        else
            cancelAction();
        return !edit;
    }

    // Mark:Delete
    private void
    deleteAction(ActionEvent ae) {
        // Rebuilds the panel from the unmarked rows in order and drops the marked ones; survivors
        // are renumbered by setIndex while pfld is kept. The new array keeps the old capacity.
        FieldItem[] tfi = new FieldItem[fi.length];
        GridBagConstraints c = new GridBagConstraints();
        int j = 0;

        pnl.removeAll();
        sgb = new GridBagLayout();
        pnl.setLayout(sgb);

        // Unmarked Items Replicated(inclusive)
        for (int i = 0; i < cnt; i++) {
            if (!fi[i].isMarked()) {
                // Each row's background is saved, cleared while the row is added, then put back,
                // so current and mark colors remain after the rebuild.
                Color cc = fi[i].getBackground();
                fi[i].setBackground(null);
                addFieldOnPanel(c, fi[i]);
                fi[i].setBackground(cc);
                tfi[j] = fi[i];
                tfi[j].setIndex(j);
                j++;
            }
        }
        fi = tfi;
        cnt = j;
        addDummyPanel(c);
        refresh( );
    }

    // Mark:Insert
    private void
    insertAction( ActionEvent ae ) {
        // Needs a current row; the limit check uses InstFrame.MAX_FIELD, the capacity of fi.
        if ( curItem == null ) return;
        if ( cnt >= InstFrame.MAX_FIELD ) {
            JOptionPane.showMessageDialog( this, "Can't add fields more than 30." );
            return;
        }
        FieldItem[] tfi = new FieldItem[fi.length];
        GridBagConstraints c = new GridBagConstraints();
        FieldItem tmpfi = null;
        int j = 0;

        pnl.removeAll();
        sgb = new GridBagLayout();
        pnl.setLayout(sgb);

        // Insert a blank item before the current one
        Vector regClassName = new Vector(prt.regClass);
        // New rows get the step's register classes, or only the blank one when there are none,
        // so the storage notice does not appear.
        if ( regClassName.size() == 0 ) regClassName.add("");
        // The blank row, with pfld -1, goes just before the current row, which stays current. Rows
        // A, B, C with B current become A, blank, B, C.
        for (int i = 0; i < cnt; i++) {
            if (fi[i] == curItem) {
                tmpfi = new FieldItem();
                tmpfi.setItem("", "", "", "", "", "", "", "", "", -1,regClassName);
                addFieldOnPanel(c, tmpfi);
                tfi[j] = tmpfi;
                tfi[j].setIndex(j);
                j++;
            }
            Color cc = fi[i].getBackground();
            fi[i].setBackground(null);
            addFieldOnPanel(c, fi[i]);
            fi[i].setBackground(cc);
            tfi[j] = fi[i];
            tfi[j].setIndex(j);
            j++;
        }
        fi = tfi;
        cnt = j;
        addDummyPanel(c);
        refresh( );
        tmpfi.refresh( );
    }

    // Mark:Add
    private void
    addAction( ActionEvent ae ) {
        // Appends one blank row after the existing ones, which are added again unchanged and in
        // order.
        if ( cnt >= InstFrame.MAX_FIELD ) {
            JOptionPane.showMessageDialog( this, "Can't add fields more than 30." );
            return;
        }
        FieldItem[] tfi = new FieldItem[fi.length];
        GridBagConstraints c = new GridBagConstraints();
        int j = 0;
        FieldItem tmpfi = null;

        pnl.removeAll();
        sgb = new GridBagLayout();
        pnl.setLayout(sgb);

        // Same display
        for (int i = 0; i < cnt; i++) {
            Color cc = fi[i].getBackground();
            fi[i].setBackground(null);
            addFieldOnPanel(c, fi[i]);
            fi[i].setBackground(cc);
            tfi[j] = fi[i];
            tfi[j].setIndex(j);
            j++;
        }
        // Copies the parent's register classes so the blank added for an empty list does not go
        // into prt.regClass.
        Vector regClassName = new Vector(prt.regClass);
        if ( regClassName.size() == 0 ) regClassName.add("");
        tmpfi = new FieldItem();
        tmpfi.setItem("", "", "", "", "", "", "", "", "", -1, regClassName);
        addFieldOnPanel(c, tmpfi);
        tfi[j] = tmpfi;
        tfi[j].setIndex(j);
        j++;

        fi = tfi;
        cnt = j;
        addDummyPanel(c);
        refresh( );
        tmpfi.refresh( );
    }

    // Mark:AllItem to Marked Item of Current
    private void
    moveAction( ActionEvent ae ) {
        // Moves every marked row, in its current order, to just before the current row; the other
        // rows keep their order. A, B, C, D with A current and B and D marked become B, D, A, C.
        // Marks stay set after the move.
        if ( curItem == null ) return;
        FieldItem[] tfi = new FieldItem[fi.length];
        GridBagConstraints c = new GridBagConstraints();
        int j = 0;
        c.fill = c.BOTH;
        c.anchor = c.NORTHEAST;
        c.gridx = 0;
        c.weightx = 1.0;

        pnl.removeAll();
        sgb = new GridBagLayout();
        pnl.setLayout(sgb);

        // Change Item-order && set
        for (int i = 0; i < cnt; i++) {
            if (fi[i] == curItem) {
                for (int k = 0; k < cnt; k++) {
                    if (fi[k].isMarked()) {
                        Color cc = fi[k].getBackground();
                        fi[k].setBackground(null);
                        addFieldOnPanel(c, fi[k]);
                        fi[k].setBackground(cc);
                        tfi[j] = fi[k];
                        tfi[j].setIndex(j);
                        j++;
                    }
                }
            }
            if (!fi[i].isMarked()) {
                Color cc = fi[i].getBackground();
                fi[i].setBackground(null);
                addFieldOnPanel(c, fi[i]);
                fi[i].setBackground(cc);
                tfi[j] = fi[i];
                tfi[j].setIndex(j);
                j++;
            }
        }
        fi = tfi;
        cnt = j;
        addDummyPanel(c);
        refresh( );
    }

    // Mark:Mark
    private void
    markAction( ActionEvent ae ) {
        // Marks the current row and ends its current state; a current row never carries the mark
        // flag, because setCurrent clears it, so the toggle always sets the mark here.
        if ( curItem != null ) {
            curItem.toggleMark( );
            curItem = null;
        }
    }

    // Mark:UnMark
    private void
    clrmarkAction( ActionEvent ae ) {
        // Clears the mark on every live row; a current row keeps its gray background.
        for (int i = 0; i < cnt; i++)
            fi[i].unsetMark( );
    }

    // show/hide
    public
    void setVisible( boolean visible ) {
        if ( visible) {
            // Restores an iconified window before it is shown.
            setState(Frame.NORMAL);
        }
        super.setVisible( visible );
    }


    // set label
    static public
    void setLabelStr( String str ) {
        // Changes the label for every frame: the constructor copies it into titles and labels, and
        // okAction reads it for its messages.
        LABEL_STR = str;
    }

    static
    Vector getAddrName( ) {
        // Returns a new Vector on each call, so a caller may change it without touching
        // aryAddrName.
        Vector v = new Vector();
        for ( int i = 0; i < aryAddrName.length; i++ ) {
            v.addElement( aryAddrName[i] );
        }
        return v;
    }

    static
    Vector getAddrValue( ) {
        // Same for the values, in the same order as getAddrName.
        Vector v = new Vector();
        for ( int i = 0; i < aryAddrValue.length; i++ ) {
            v.addElement( aryAddrValue[i] );
        }
        return v;
    }

//-------------------end of class-----------------------------
}
