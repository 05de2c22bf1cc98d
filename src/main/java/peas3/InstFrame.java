/*
 * Edits the instruction part of a processor design: instruction types built from bit fields,
 * instructions that each fill in one type, and interrupt/exception entries. init reads the
 * edit-field table and type rules, call loads rows through setData, and registData writes every
 * row back as brace-nested text. Each row list is held as a Vector and as the children of pl1, pl2
 * or epl2, in the same order, because some methods read one and some the other. Listener classes
 * route menu, button, checkbox and mouse events to action methods, and the Complete checkbox
 * validates, saves and locks the rows.
 */
package peas3;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;


//-------------------------instrament-------------------------
/**
 * Create an Instruction frame.
 */
/**
 * <b>Instruction declaration main window class.</b>
 * <br>
 * 
 */
public class InstFrame extends SubFrame {
  /**
   * Shared by every InstFrame. It uses column 0 and gridy -1, the value of
   * GridBagConstraints.RELATIVE, so each added row lands below the previous one; it also sets full
   * fill and gives the row all extra width. setTypeItem lays new type rows out with it, and redraw
   * uses it for every row it re-adds, type or instruction.
   */
  private static GridBagConstraints addGc = null;
  /**
   * Same stacking as addGc but with fill NONE, so a row keeps its preferred width. setInstItem
   * applies it to instruction rows it appends or inserts, while a later redraw re-adds those rows
   * with addGc instead.
   */
  private static GridBagConstraints addInstGc = null;
  /**
   * Zero insets that the row builders put back on the shared constraints after placing the valid
   * checkbox with vldInsets.
   */
  private static Insets defaultInsets = new Insets(0, 0, 0, 0);
  private static Insets vldInsets = new Insets(0, 15, 0, 14);
  /**
   * bothGc and noneGc are static, mutable constraints reused by every row builder. TypeItem and
   * InstItem change their insets or ipadx for one component and restore the saved values
   * afterwards, so the next row starts from the same settings.
   */
  private static GridBagConstraints bothGc = null;
  private static GridBagConstraints noneGc = null;

  private InstTypeFrame tf;
  private InstMnemFrame mf;
  /**
   * The row highlighted by the last left click. mouseDivider clears one of curTypeItem and
   * curInstItem whenever it sets the other, so at most one of them is non-null. insertAction,
   * moveAction and the copy and rename actions act on whichever is set, and markAction clears all
   * three.
   */
  private TypeItem curTypeItem = null;
  private InstItem curInstItem = null;
  private ExptItem curExItem = null;
  /**
   * gb1 and gb2 are the layouts of pl1 and pl2. redraw and closeAction replace them with fresh
   * objects, so code must read these fields each time rather than keep an older reference.
   */
  private GridBagLayout gb1,gb2,gb3,ngb1;
  /**
   * Background of a plain JPanel, taken in the constructor. Type and instruction rows restore
   * their name field to it when a mark or highlight is removed, and exception rows use it for a
   * valid row's name.
   */
  public Color offColor;

  /**
   * Layout of the content pane, also reused for the tp2 panel that holds the type and instruction
   * areas.
   */
  private GridBagLayout gb;

  /**
   * Caps the names listed in a message. The loops print while the index is at most this value and
   * then add "... and more", so with 10 up to 11 names are shown.
   */
  public static int MAX_NUM_IN_ERROR = 10;
  
  /**
   * Re-entry guard for changeDivider: it is set while a type or instruction checkbox change is
   * handled, so setSelected calls that the handler makes on other checkboxes return at once
   * instead of running their own checks. changeDivider clears it when the handler returns.
   */
  public boolean shelled = false;
  /**
   * vecTypeItem and vecInstItem match the children of pl1 and pl2 after every redraw. vecExItem
   * lists the exception rows in display order, which is also the order registData saves them in.
   */
  private Vector vecTypeItem, vecInstItem, vecExItem;
  /**
   * Sort window, placed and shown by sortAction and hidden by closeAction.
   */
  private SortFrame isrtf;
  
  //------------------
  protected mouseDivider mDiv = null;
  /**
   * mDiv, cDiv and aDiv are single listener objects per frame, shared by all rows and menu items;
   * each handler finds the row or item from the event source.
   */
  protected changeDivider cDiv = null;
  protected eventDivider aDiv = null;

  /**
   * Complete checkbox. cDiv sends its changes to completeAction, and call sets it from the stored
   * flag.
   */
  private JCheckBox cmp;

  /**
   * Starts a new instruction through defInst.
   */
  private JButton defInst;

  private JScrollPane sp1;    // instruction type

  /**
   * pl1 holds one TypeItem per type. getTypeList, searchTypeItem and registData cast its children
   * to TypeItem, so it must hold nothing else. pl3 stacks pl1 above the empty filler pl4.
   */
  private JPanel pl1, pl3, pl4;

  /**
   * npl1 stacks pl2, which holds one InstItem per instruction, above the empty filler npl2 inside
   * sp2.
   */
  private JPanel npl1, npl2;

  private JScrollPane sp2;    // inst

  /**
   * isfn is built with NAMESEARCH and isfi with ITEMSEARCH. nameSearchAction and itemSearchAction
   * allow only one of them on screen at a time.
   */
  private SearchFrame isfn,isfi;
  private final int NUM_OF_SEARCHOBJECT=4;
  /**
   * Mode values passed to the search windows. doSearch treats searchmode 1 as a search of name
   * fields, and any other value as a search of the Name/Value fields of type rows.
   */
  private final int NAMESEARCH=1;
  private final int ITEMSEARCH=2;

  /**
   * The text field of the last click or search hit. selectedPl is that field's grandparent, pl1 or
   * pl2 for a type or instruction row. doSearch uses both to decide where a repeated search
   * resumes, and call clears them.
   */
  private JTextField selectedTf;
  private JPanel selectedPl;

  // for basic
  private JTabbedPane itabp;

  /**
   * tp holds the type heading and list, and ip the instruction heading and list. Both go into tab
   * 0 of itabp, and the exception panel ep becomes tab 1.
   */
  private JPanel tp, ip;

  private JPanel pl2;

  private JButton newType;
 
  /**
   * Kept so setEditable can disable the whole Edit menu at once.
   */
  private JMenu mEdit;

  /**
   * Menu items. Every one reports to aDiv, which compares the event source with these fields to
   * pick the action.
   */
  private JMenuItem miCmt, miCls, miTyRen, miInRen, miMov, miMrk, miClm,miNSch,miISch,miSrt,miVer;

  /**
   * miIns holds a JCheckBoxMenuItem. While it is checked, setTypeItem and setInstItem place a new
   * row before the current row instead of at the end.
   */
  private JMenuItem miTyDel, miInDel, miTyCpy, miInCpy, miIns, miAdd,miExDel;

  /**
   * Initial window size in pixels.
   */
  private final int wMenu = 1000;
  private final int hMenu = 700;

  /**
   * Upper bound on type rows, checked on load, on New Type and on copy. It is also the initial
   * capacity of vecExItem.
   */
  private static final int MAX_TYPEITEM = 300;

  /**
   * Upper bound on instruction rows. The same places also cap the count at 512 when the
   * java.version string sorts below "1.6".
   */
  public static final int MAX_INSTITEM = 1000;

  /**
   * Largest field count that newType accepts.
   */
  public static final int MAX_FIELD = 30;

  public static final int MAX_TYPENAME_CHAR = 11;

  public static final int MAX_INSTNAME_CHAR = 6;

  public static final int MAX_INSTFORMAT_CHAR = 6;

  /**
   * Column widths, in JTextField columns, for the matching text fields of a type row and its id
   * number.
   */
  public static final int MSB_WIDTH = 3;

  public static final int LSB_WIDTH = 3;

  public static final int FIELD_TYPE_WIDTH = 7;

  public static final int FIELD_ATTR_WIDTH = 6;

  public static final int VALUE_WIDTH = 8;

  public static final int FIELD_ADDR_WIDTH = 21;

  public static final int FIELD_OPERAND_WIDTH = 9;

  public static final int FIELD_ELEM_WIDTH = 8;

  public static final int REG_CLASS_WIDTH = 3;

  public static final int FORMAT_WIDTH = 10;

  public static final int ID_WIDTH = 2;
  
  /**
   * Word used in labels and messages. setLabelStr changes it, but the headings already built in
   * the constructor keep the text they were given.
   */
  private static String LABEL_STR="Instruction";
  private static String LABEL_STR_SHORT="Inst";

  /**
   * Separator between a name and its number in row ids, as in "ALU  #2". idToName and idToNum
   * split on the same two spaces and hash, and newTypeID and newInstID build ids with them.
   */
  static final String ID_SEPALATOR = "  #";

  /**
   * Highest instruction number handed out. setData loads it from MaxInstId (0 if missing or not a
   * number) and raises it for each instruction without a numeric Id; getNextInstId pre-increments
   * it, and registData saves it.
   */
  private int maxInstId = -1;

  // for exceptionItem
  private GridBagLayout tgb, igb, egb;

  private JPanel ep;

  private JScrollPane sp3;

  /**
   * Button wired to newLalAction, which appends an exception row.
   */
  private JButton newExpt;
  /**
   * epl1 stacks epl2, which receives the ExptItem rows, above the filler edpl.
   */
  private JPanel epl1,epl2,edpl;
  private GridBagLayout epl1gb,epl2gb;
  
  /**
   * exptpl holds the exception rows in slots 0 to exptcnt-1 out of MAX_EXPT slots. vecExItem holds
   * the same rows in display order, and moveAction and exptDeleteAction rewrite exptpl to follow
   * it.
   */
  private ExptItem[] exptpl;
  private int exptcnt;
  
  /**
   * Valid port names, packed from slot 0, and mask or status register names, with null in unused
   * slots. setData fills both before it builds any exception row, because ExptItem builds its
   * combo boxes from them and checks loaded names against them.
   */
  private String[] portname;
  private String[] maskname;

  /**
   * Name field of the last exception row. A new row is appended only when this field holds text,
   * and addLastItem, moveAction and exptDeleteAction reset it through setLast.
   */
  private JTextField lst;

  /**
   * Limits on the number of exception rows and on condition lines per row, and the sizes of the
   * portname and maskname arrays.
   */
  private static final int MAX_EXPT = 100;
  private static final int MAX_EXPT_COND = 10;
  private static final int MAX_PORT_NAME = 500;
  private static final int MAX_MASK_NAME = 100;
  private static final int MAX_INTERRUPTNAME_CHAR = 12;

  /**
   * Name of the placeholder row that setData adds when no exception is stored; registData skips
   * rows with this name.
   */
  private final String DUMMYPANEL="$$$dummy$$$";

  private final String VALID_ON="true";
  private final String VALID_OFF="false";
  private final String RADIO_BUTTON_ON="true";
  private final String RADIO_BUTTON_YES="YES";
  private final String RADIO_BUTTON_NO="NO";  

  /**
   * Register class names, then register-file names and register names, built by setData and passed
   * to tf.init.
   */
  Vector regClass;

  /**
   * Selections read from AbsLevelArch in setData. They are compared against fixed design names to
   * decide which rows count as base-processor rows and whether those rows are locked.
   */
  private String design;
  private String compiler;
  
  // bit field
  private class EditField{
    /**
     * One entry of the Edit table: eTyp and eAtr are the field type and attribute on the type
     * side, and iTyp and iAtr are the pair handed out for the instruction side. TypeItem.addField
     * links a field to the first entry whose pair matches, and that link makes the field editable
     * per instruction.
     */
    private String eTyp;		// edit Type
    private String eAtr;		// edit Attribute
    private String iTyp;		// init Type
    private String iAtr;		// init Attribute
    
    private void setTable(String eT,String eA,String iT,String iA)
    {
      eTyp=eT;
      eAtr=eA;
      iTyp=iT;
      iAtr=iA;
    }
    /**
     * Exact, case-sensitive match of both the field type and the attribute against the type-side
     * pair.
     */
    private boolean checkTable(String t,String a)
    {
      if((t.compareTo(eTyp)==0)&&(a.compareTo(eAtr)==0)) 
      {
	return true;
      }
      return false;
    }
    private String getType()
    {
      return(iTyp);
    }
    private String getAttr()
    {
      return(iAtr);
    }
  }

  /**
   * Edit table from setFieldTable. init must fill it before any TypeItem is built, since addField
   * and isEditableField scan it, stopping at the first null slot.
   */
  private EditField[] efld; 

  /**
   * Builds the whole window once: the Complete checkbox, the two tabs with their headings and
   * scrolling row panels, the menu bar, the helper frames and the empty row lists. No rows exist
   * until call runs setData. The static constraints are created by the first instance and shared
   * by the later ones.
   */
  public InstFrame() {
    if (InstFrame.addGc == null) {
      InstFrame.addGc = new GridBagConstraints();
      InstFrame.addGc.gridx = 0;
      InstFrame.addGc.gridy = -1; // auto increment
      InstFrame.addGc.weightx = 1.0;
      InstFrame.addGc.anchor = GridBagConstraints.WEST;
      InstFrame.addGc.fill = GridBagConstraints.BOTH;
    }
    if (InstFrame.addInstGc == null) {
      InstFrame.addInstGc = new GridBagConstraints();
      InstFrame.addInstGc.gridx = 0;
      InstFrame.addInstGc.gridy = -1; // auto increment
      InstFrame.addInstGc.weightx = 1.0;
      InstFrame.addInstGc.anchor = GridBagConstraints.WEST;
      InstFrame.addInstGc.fill = GridBagConstraints.NONE;
    }

    if (InstFrame.bothGc == null) {
      InstFrame.bothGc = new GridBagConstraints();
      InstFrame.bothGc.fill = GridBagConstraints.BOTH;
    }
    if (InstFrame.noneGc == null) {
      InstFrame.noneGc = new GridBagConstraints();
    }
    if (InstFrame.defaultInsets == null) {
      InstFrame.defaultInsets = new Insets(0, 0, 0, 0);
    }
    if (InstFrame.vldInsets == null) {
      InstFrame.vldInsets = new Insets(0, 15, 0, 14);
    }

    // The listener fields start as null, so each frame creates its own three listeners here,
    // before any component or menu item registers them.
    if (mDiv == null) {
      mDiv = new mouseDivider();
    }
    if (cDiv == null) {
      cDiv = new changeDivider();
    }
    if (aDiv == null) {
      aDiv = new eventDivider();
    }
    
    gb = new GridBagLayout();
    getContentPane().setLayout(gb);

    // One constraints object is reused for every heading component. Fill and anchor are switched
    // for each button and set back to BOTH and WEST afterwards.
    GridBagConstraints gc = new GridBagConstraints();
    gc.anchor = GridBagConstraints.WEST;
    this.setSize(wMenu, hMenu);

    cmp = new JCheckBox("Complete");
    addOnGrid(this.getContentPane(), cmp, gb, gc, 0, 0, 2, 1, 0.0, 0.0);

    // basic start

    // tabpane
    itabp = new JTabbedPane(JTabbedPane.TOP);

    //type panel
    tgb = new GridBagLayout();
    tp = new JPanel();
    tp.setLayout(tgb);

    // insttype head
    JLabel jl = new JLabel(LABEL_STR+" Type Definition");
    addOnGrid(tp, jl, tgb, gc, 0, 0, 5, 1, 0.0, 0.0);
    gc.gridwidth=1;
    newType = new JButton("New Type");
    gc.fill = GridBagConstraints.NONE;
    gc.anchor = GridBagConstraints.EAST;
    addOnGrid(tp, newType, tgb, gc, 9, 0, 2, 1, 0.0, 0.0);
    
    gc.fill = GridBagConstraints.BOTH;
    gc.anchor = GridBagConstraints.WEST;

    // Puts the column headings into row 1 of tp; the padding values line the headings up with the
    // text fields of a TypeItem.
    setTypeHead(tgb, gc);

    // typedetail panel
    pl1 = new JPanel();
    // Read before any colour change, so offColor is the default panel background of the current
    // look and feel.
    offColor=pl1.getBackground();
    gb1 = new GridBagLayout();
    pl1.setLayout(gb1);

    pl3 = new JPanel();
    gb3 = new GridBagLayout();
    pl3.setLayout(gb3);
    pl4 = new JPanel();

    // pl1 gets weighty 0 and the empty pl4 below it weighty 1.0, so the rows stay packed at the
    // top of the scroll area and pl4 takes the spare height.
    addOnGrid(pl3, pl1, gb3, gc, 0, 0, 0, 1, 1.0, 0.0);
    addOnGrid(pl3, pl4, gb3, gc, 0, 1, 0, 1, 1.0, 1.0);

    sp1 = new JScrollPane(pl3);
    addOnGrid(tp, sp1, tgb, gc, 0, 2, 0, 1, 0.5, 0.5);

    // Inst panel
    igb = new GridBagLayout();
    ip = new JPanel();
    ip.setLayout(igb);

    // inst head
    JLabel jl2 = new JLabel(LABEL_STR+" Field Definition");
    // Extra space above the field heading only; the insets are reset to zero so later components
    // are not pushed down.
    gc.insets=new Insets(10,0,0,0);
    addOnGrid(ip, jl2, igb, gc, 0, 0, 7, 1, 0.0, 0.0);
    gc.insets=new Insets(0,0,0,0);
    
    defInst = new JButton("New "+LABEL_STR);
    gc.fill = GridBagConstraints.NONE;
    gc.anchor = GridBagConstraints.EAST;
    addOnGrid(ip, defInst, igb, gc, 8, 0, 1, 1, 0.0, 0.0);

    gc.fill = GridBagConstraints.BOTH;
    gc.anchor = GridBagConstraints.WEST;

    setInstHead(igb, gc);

    // format panel
    npl1 = new JPanel();
    ngb1 = new GridBagLayout();
    npl1.setLayout(ngb1);
    npl2 = new JPanel();

    pl2 = new JPanel();
    gb2 = new GridBagLayout();
    pl2.setLayout(gb2);

    // Same packing as pl1: pl2 at the top with weighty 0, and the filler npl2 below it.
    addOnGrid(npl1, pl2, ngb1, gc, 0, 0, 0, 1, 1.0, 0.0);
    addOnGrid(npl1, npl2, ngb1, gc, 0, 1, 0, 1, 1.0, 1.0);

    sp2 = new JScrollPane(npl1);
    addOnGrid(ip, sp2, igb, gc, 0, 2, 0, 1, 0.5, 0.5);

    // basic end

    // exception start

    // exception panel
    egb = new GridBagLayout();
    ep = new JPanel();
    ep.setLayout(egb);

    // exception head
    JLabel jl3 = new JLabel("Interrupt/Exception Definition");
    addOnGrid(ep, jl3, egb, gc, 0, 0, 5, 1, 0.0, 0.0);

    // newExpt
    newExpt = new JButton("New Interrupt");
    gc.fill = GridBagConstraints.NONE;
    gc.anchor = GridBagConstraints.EAST;
    addOnGrid(ep, newExpt, egb, gc, 6, 0, 1, 1, 0.0, 0.0);
    
    gc.fill = GridBagConstraints.BOTH;
    gc.anchor = GridBagConstraints.WEST;
 
    setExptHead(egb, gc);

    // exception detail panel
    sp3=new JScrollPane();
    epl1=new JPanel();
    epl1gb=new GridBagLayout();
    epl1.setLayout(epl1gb);
    // epl1 is placed in sp3's viewport and stacks epl2 above the filler edpl.
    sp3.getViewport().add(epl1);

    edpl=new JPanel();

    epl2=new JPanel();
    epl2gb=new GridBagLayout();
    epl2.setLayout(epl2gb);

    addOnGrid(epl1,epl2,epl1gb,gc,0,0,0,1,1.0,0.0);
    addOnGrid(epl1,edpl,epl1gb,gc,0,1,0,1,1.0,1.0);
            
    addOnGrid(ep, sp3, egb, gc, 0, 2, 0, 1, 0.5, 0.5);

    // exception end

    JPanel tp2 = new JPanel();
    // The type and instruction areas share tab 0 with equal weight.
    tp2.setLayout(gb);
    addOnGrid(tp2, tp, gb, gc, 0, 0, 0, 1, 0.5, 0.5);
    addOnGrid(tp2, ip, gb, gc, 0, 1, 0, 1, 0.5, 0.5);
    // Tab 0 holds types and instructions and tab 1 the exceptions; insertAction and moveAction
    // branch on the selected index.
    itabp.addTab(LABEL_STR+" type/"+LABEL_STR, tp2);
    itabp.addTab("Exception", ep);

    addOnGrid(this.getContentPane(), itabp, gb, gc, 0, 1, 0, 1, 0.5, 0.5);

    // event listener
    newType.addActionListener(aDiv);

    // Buttons and the Complete checkbox report to the shared listeners; aDiv compares the event
    // source to pick the action.
    defInst.addActionListener(aDiv);
    
    newExpt.addActionListener(aDiv);

    cmp.addItemListener(cDiv);
 
    // Runs after aDiv exists, because setMenubar registers aDiv on each menu item.
    setMenubar();

    tf = new InstTypeFrame();

    mf = new InstMnemFrame();

    isrtf=new SortFrame(this,"Inst Sort");

    // The vectors start empty; setData fills them and closeAction empties them.
    vecTypeItem = new Vector(MAX_TYPEITEM);

    vecInstItem = new Vector(MAX_INSTITEM);

    vecExItem = new Vector(MAX_TYPEITEM);

    isfn = new SearchFrame(this, LABEL_STR_SHORT+" Search-NAME", NUM_OF_SEARCHOBJECT,NAMESEARCH);
    isfi = new SearchFrame(this, LABEL_STR_SHORT+" Search-Item", NUM_OF_SEARCHOBJECT,ITEMSEARCH);
  
   completeItemPath="InstructionDecl{Complete";
  }


  /**
   * Adds eleven heading labels in row 1, from column 0 onward. The caller's ipadx is saved and
   * restored so gc_ leaves unchanged, and the last heading gets weightx 1.0 so it takes all spare
   * width.
   */
  private void setTypeHead(GridBagLayout gb_, GridBagConstraints gc_) {

    int iipx=gc_.ipadx;

    JLabel jl1a = new JLabel("Valid");
    jl1a.setBorder(BorderFactory.createLoweredBevelBorder());
    gc_.ipadx = 20;
    addOnGrid(tp, jl1a, gb_, gc_, 0, 1, 1, 1, 0.0, 0.0);
    
    JLabel jl1b = new JLabel("Name       #");
    jl1b.setBorder(BorderFactory.createLoweredBevelBorder());
    gc_.ipadx = 10;
    addOnGrid(tp, jl1b, gb_, gc_, GridBagConstraints.RELATIVE, 1, 1,
        1, 0.0, 0.0);
    JLabel jl3 = new JLabel("MSB");
    jl3.setBorder(BorderFactory.createLoweredBevelBorder());
    gc_.ipadx = 6;
    addOnGrid(tp, jl3, gb_, gc_, GridBagConstraints.RELATIVE, 1, 1,
        1, 0.0, 0.0);
    JLabel jl4 = new JLabel("LSB ");
    jl4.setBorder(BorderFactory.createLoweredBevelBorder());
    gc_.ipadx = 6;
    addOnGrid(tp, jl4, gb_, gc_, GridBagConstraints.RELATIVE, 1, 1,
        1, 0.0, 0.0);

    JLabel jl5a = new JLabel("Field Type");
    jl5a.setBorder(BorderFactory.createLoweredBevelBorder());
    gc_.ipadx = 22;
    addOnGrid(tp, jl5a, gb_, gc_, GridBagConstraints.RELATIVE, 1,
        1, 1, 0.0, 0.0);

    JLabel jl5b = new JLabel("Field Attr");
    jl5b.setBorder(BorderFactory.createLoweredBevelBorder());
    gc_.ipadx = 16;
    addOnGrid(tp, jl5b, gb_, gc_, GridBagConstraints.RELATIVE, 1,
        1, 1, 0.0, 0.0);

    JLabel jl5c = new JLabel("Name/Value");
    jl5c.setBorder(BorderFactory.createLoweredBevelBorder());
    gc_.ipadx = 20;
    addOnGrid(tp, jl5c, gb_, gc_, GridBagConstraints.RELATIVE, 1,
        1, 1, 0.0, 0.0);

    JLabel jl5d = new JLabel("Addr mode");
    jl5d.setBorder(BorderFactory.createLoweredBevelBorder());
    gc_.ipadx = 170;
    addOnGrid(tp, jl5d, gb_, gc_, GridBagConstraints.RELATIVE, 1,
        1, 1, 0.0, 0.0);

    JLabel jl5e = new JLabel("Operand Name");
    jl5e.setBorder(BorderFactory.createLoweredBevelBorder());
    gc_.ipadx = 14;
    addOnGrid(tp, jl5e, gb_, gc_, GridBagConstraints.RELATIVE, 1,
        1, 1, 0.0, 0.0);
    JLabel jl5f = new JLabel("element ");
    jl5f.setBorder(BorderFactory.createLoweredBevelBorder());
    gc_.ipadx = 38;
    addOnGrid(tp, jl5f, gb_, gc_, GridBagConstraints.RELATIVE, 1,
        1, 1, 0.0, 0.0);

    JLabel jl5g = new JLabel("reg class");
    jl5g.setBorder(BorderFactory.createLoweredBevelBorder());
    addOnGrid(tp, jl5g, gb_, gc_, GridBagConstraints.RELATIVE, 1,
        1, 1, 1.0, 0.0);

    gc_.ipadx=iipx;
  

  }

  /**
   * Instruction headings in row 1 of ip: Valid, then Name, Type # , Field and Format, each two
   * cells wide. Format takes the spare width, and the caller's ipadx is restored at the end.
   */
  private void setInstHead(GridBagLayout gb_, GridBagConstraints gc_) {

    int iipx=gc_.ipadx;

    gc_.ipadx = 20;
    JLabel jl1a = new JLabel("Valid");
    jl1a.setBorder(BorderFactory.createLoweredBevelBorder());
    addOnGrid(ip, jl1a, gb_, gc_, 0, 1, 1, 1, 0.0, 0.0);
    gc_.ipadx=44;
    JLabel jl1b = new JLabel("Name");
    jl1b.setBorder(BorderFactory.createLoweredBevelBorder());
    addOnGrid(ip, jl1b, gb_, gc_, GridBagConstraints.RELATIVE, 1,2,
         1, 0.0, 0.0);

    gc_.ipadx = 10;
    JLabel jl3 = new JLabel("Type         #");
    jl3.setBorder(BorderFactory.createLoweredBevelBorder());
    addOnGrid(ip, jl3, gb_, gc_, GridBagConstraints.RELATIVE, 1, 2,
        1, 0.0, 0.0);

    gc_.ipadx = 396;
    JLabel jl4 = new JLabel("Field");
    jl4.setBorder(BorderFactory.createLoweredBevelBorder());
    addOnGrid(ip, jl4, gb_, gc_, GridBagConstraints.RELATIVE, 1, 2,
        1, 0.0, 0.0);

    JLabel jl5 = new JLabel("Format");
    jl5.setBorder(BorderFactory.createLoweredBevelBorder());
    addOnGrid(ip, jl5, gb_, gc_, GridBagConstraints.RELATIVE, 1, 2,
        1, 1.0, 0.0);

    gc_.ipadx=iipx;
  }

//exception

    private void setExptHead(GridBagLayout gb_, GridBagConstraints gc_) {

    // Exception headings: Valid, Interrupt Name, and a Properties label five cells wide that takes
    // the spare width; ipadx is restored at the end.
    int iipx=gc_.ipadx;

    gc_.ipadx = 18;
    JLabel jl1a = new JLabel("Valid");
    jl1a.setBorder(BorderFactory.createLoweredBevelBorder());
    addOnGrid(ep, jl1a, gb_, gc_, 0, 1, 1, 1, 0.0, 0.0);
    
    gc_.ipadx=40;
    JLabel jl1b = new JLabel("Interrupt Name  ");
    jl1b.setBorder(BorderFactory.createLoweredBevelBorder());
    addOnGrid(ep, jl1b, gb_, gc_, GridBagConstraints.RELATIVE, 1,1,
         1, 0.0, 0.0);

    JLabel jl5 = new JLabel("Properties  ");
    jl5.setBorder(BorderFactory.createLoweredBevelBorder());
    
    addOnGrid(ep, jl5, gb_, gc_, GridBagConstraints.RELATIVE, 1, 5,
        1, 1.0, 0.0);

    gc_.ipadx=iipx;
  }

  

  /**
   * Reads the Edit table from db into efld, then reads the Rule entries under InstructionDecl of
   * prt.curDB and hands their names and split rule texts to tf.setTpat. db supplies only the Edit
   * table and the rules come from prt.curDB, which need not be the same object.
   */
  @Override
  public void init(MainFrame frame, PeasDB db) {

    prt=frame;

    // The Edit table is read relative to InstructionDecl of db, so setFieldTable depends on this
    // position.
    db.setPosition("InstructionDecl");

    setFieldTable(db);

    PeasDB cdb = this.prt.curDB;

    // curDB is moved to its top and then to InstructionDecl, so the Rule lookups below are
    // relative to that node.
    cdb.setTopPosition();
    
    cdb.setPosition("InstructionDecl"); 
    
    // type set

    String[] mtt = cdb.getStringArray(new String[] { "Rule" });

    String[][] mtp = new String[mtt.length][];

    // Stops at the first empty rule name, and later entries of mtp stay null. Each rule text is
    // split on whitespace, for example "op rd rs" gives {"op", "rd", "rs"}.
    for (int i = 0; (i < mtt.length)&&(mtt[i].length()!=0); i++) {
      String rule = cdb.getString(new String[] { "Rule", mtt[i] });

      // count the tokens first to size the array
      StringTokenizer tmp = new StringTokenizer(rule);

      int count = 0;
      while (tmp.hasMoreTokens()) {
        tmp.nextToken();
        count++;
      }

      mtp[i] = new String[count];

      StringTokenizer tokens = new StringTokenizer(rule);

      int j = 0;
      while (tokens.hasMoreTokens()) {
        mtp[i][j++] = tokens.nextToken();
      }

    }

    tf.setTpat(mtt, mtp);
    
    setSubMenuComplete(cdb,"InstructionDecl{Complete");

  }

  /**
   * Opens the window on the current design. It clears the search state, titles the window by
   * status, loads all rows with setData, restores the Complete checkbox and sets editability from
   * it. A REFERED frame ends read-only with the checkbox disabled, whatever the stored flag.
   */
  @Override
  public void call(MainFrame frame, PeasDB db) {

    clearSearchSettings();

    if (status == EDITABLE) {
      initUncompletedProcesses();
      this.setTitle(tMenu);
    } else if (status == REFERED) {
      this.setTitle(tMenu +":READ ONLY");
    }

    // setEditable walks the rows, so it has to come after setData has built them.
    boolean ctmp = getComplete();

    setData(db);

    cmp.setSelected(ctmp);

    if (ctmp)
      setEditable(false); // complete -> not editable
    else
      setEditable(true);

      startDesign();
     
      if(status==REFERED){
        cmp.setEnabled(false);
        setEditable(false); //always can't edit
      }else{
        cmp.setEnabled(true);
      }
      
      setVisible(true);

  }



    // Valid items first.
    private class ValidSorter implements Comparator {
        /**
         * Valid rows sort first: true comes before false, and equal validity returns 0 so the
         * stable sort keeps their earlier order. The cast of o2 follows the class of o1, so both
         * must be rows of the same kind.
         */
        public int compare(Object o1, Object o2) {
            boolean v1,v2;
           	if( o1 instanceof TypeItem ){
            	 v1 = ( (TypeItem)o1 ).getValid();
                    v2 = ( (TypeItem)o2 ).getValid();
            }

            else{
                	 v1 = ( (InstItem)o1 ).getValid();
                    v2 = ( (InstItem)o2 ).getValid();
            	}
                if( v1==v2 ){ 
                    return 0;
			}
                else if( v1 ){
                    return -1;
			} 
                else {
                    return 1;
			}
        } // End of compare
    } // end of private class ValidSorter


    /** 
     * Setup.
     */
	protected void setData( PeasDB db) {

        // Loads everything from db: the design and compiler selections, register names, MaxInstId,
        // then type rows, instruction rows, port and mask names, and last the exception rows.
        // Types must come before instructions, because InstItem.setItem looks up its type in pl1.
        // Reaching MAX_TYPEITEM or MAX_INSTITEM shows a message and returns, so the later sections
        // are not loaded.
        GridBagConstraints gc = new GridBagConstraints();
        boolean isBase = false;
        gc.fill = GridBagConstraints.BOTH;
        gc.anchor = GridBagConstraints.NORTHEAST;
        gc.gridx = 0;
        gc.weightx = 1.0;

		String[] instname;
		String[] typename;
		PeasDB.Item itinst;
		PeasDB.Item itparam;

        db.setTopPosition();
		design = db.getString("AbsLevelArch{ProcessorDesign{select");

		compiler = db.getString("AbsLevelArch{UseCompiler{select");

		// isBase starts from the design: rows count as base-processor rows in a Base Processor
		// Design. For New Design with Base Processor, each row's stored BaseProcessor flag
		// replaces this value below.
		if(design.equals("Base Processor Design")) {
			isBase = true;
		}else{
			isBase = false;
		}

        // Collect register classes and register names
        db.setTopPosition();
        db.setPosition("StorageSpec");
        String[] stor = db.getStringArray(new String[]{"RegisterFile","After"});
        String[] reg  = db.getStringArray("Register");
        regClass =new Vector();
        String regname;
        int i,j=0, index=0;
        // Register-file classes. A class is skipped only when it equals, ignoring case, the last
        // class added, so Gpr, GPR, FPR, GPR gives Gpr, FPR, GPR. index tracks the slot of that
        // last class.
        regname = db.getString(new String[]{"RegisterFile", "After", stor[0], "Class"});
		if(regname != null) regClass.add(regname);
        for(i=1; i<stor.length;i++ ){
            regname = db.getString(new String[]{"RegisterFile", "After", stor[i], "Class"});
            if(regname != null){
                if(regClass.isEmpty() || !((String)regClass.elementAt(index)).equalsIgnoreCase(regname)){
                    index = regClass.size();
                    regClass.add(regname);
				}
			}
		}
		    // Register-file names and then register names are appended after the classes with no
		    // duplicate check, so regClass mixes all three kinds.
		    for(i=0;i<stor.length;i++){
		        regname = db.getString(new String[]{"RegisterFile", "After", stor[i], "Name"});
		        if(regname != null){
		        		regClass.add(regname);
		        }
        }
		
		
		    for(i=0;i<reg.length;i++){
		        regname = db.getString(new String[]{"Register", reg[i], "Name"});
		        if(regname != null){
		        		regClass.add(regname);
		        }
        }

        db.setTopPosition();
        db.setPosition("InstructionDecl");
        // A missing or non-numeric MaxInstId gives 0, so numbering then starts again from 1.
        String maxidval = db.getString("MaxInstId");
        if( maxidval != null ){
            try{
                maxInstId = Integer.parseInt(maxidval);
            }
            catch(NumberFormatException e){
                maxInstId = 0;
            }
        }
        else{
            maxInstId = 0;
        }

		typename	= db.getStringArray("InstructionType");
        for( j=0; j<typename.length;j++){
            // The type list ends at the first null or empty name. The check j >= MAX_TYPEITEM
            // fires on entry 301 and returns from setData, so instructions and exceptions are not
            // loaded either.
            if( typename[j]==null  || typename[j].length()==0) break;
            if( j >= MAX_TYPEITEM ){
                JOptionPane.showMessageDialog(
                    this, "Maximum count of " + LABEL_STR + " Type is " + MAX_TYPEITEM + "." );
                return;
            }
 			// Each type is read relative to its own node. The saved position is restored at the
 			// end of the loop, so the next lookup starts again from InstructionDecl.
 			itinst = db.getPosition();
			db.setPosition( new String[]{"InstructionType", typename[j]} );

			String val = null;

			val = db.getString("Valid");
   			if( val==null ) val = "false";

			String baseProc = null;

			
			String[] itemname	= db.getStringArray("Entity");
   			String [] msbs  = new String[itemname.length];

   			String [] ftyps  = new String[itemname.length];

   			String [] lsbs  = new String[itemname.length];
   			String [] fatrs  = new String[itemname.length];

   			String [] eles  = new String[itemname.length];
   			String [] opes  = new String[itemname.length];

   			String [] adrs  = new String[itemname.length];
   			String [] values = new String[itemname.length];

   			String [] regs = new String[itemname.length];

			int cnt=0;


			// Fields are read when the Entity list has more than two names or a non-null first
			// name. cnt ends as the number of fields read, so a type with no fields read gets cnt
			// 0 and setTypeItem adds none.
			if( itemname.length>2 || itemname[0] != null ){
				for(i=0; i<itemname.length; i++){
					// Same save and restore of the position around each field node.
					itparam = db.getPosition();
					db.setPosition( new String[]{"Entity", itemname[i]} );
					msbs[i]	= db.getString( "MSB" );
					lsbs[i]	= db.getString( "LSB" );
					ftyps[i]	= db.getString( "FieldType" );
					fatrs[i]	= db.getString( "FieldAttr" );
					values[i]	= db.getString( "Value" );
					String addrmode	= db.getString( "Addr_mode" );

					// Map the address mode value to its display name.
					int addrIndex = InstTypeFrame.getAddrValue().indexOf(addrmode);
					// getAddrValue and getAddrName are used as parallel lists: the stored value's
					// index picks the name shown, and registData maps it back the same way. An
					// unknown or missing value shows as an empty field.
					if(addrIndex >= 0) {
						Object obj = InstTypeFrame.getAddrName().elementAt(addrIndex);
						adrs[i] = obj.toString();
					}
					else {
						adrs[i] = "";
					}

					opes[i]	 = db.getString( "Operand_Name" );
					eles[i]  = db.getString( "Element" );
					regs[i] = db.getString( "Reg_class" );

					cnt = i+1;
                  db.setPosition(itparam);
				}
			}

			// Only in New Design with Base Processor does the per-type BaseProcessor entry decide
			// the flag; Boolean.parseBoolean gives false for a missing entry.
			if( design.equals("New Design with Base Processor") ){
				baseProc = db.getString( "BaseProcessor" );
				isBase = Boolean.parseBoolean(baseProc);
			}
            // setTypeItem receives arrays sized to the Entity count but uses only their first cnt
            // entries.
            setTypeItem(typename[j], val, cnt, msbs, lsbs, ftyps, fatrs, values, adrs, opes, eles, regs, isBase);
            db.setPosition(itinst);
      	} // end of for-typename



		instname	= db.getStringArray("Instruction");
        for( j=0; j<instname.length;j++){
            // Instructions end at the first empty name; going past MAX_INSTITEM shows a message
            // and returns.
            if(instname[j]==null || instname[j].length()==0 ) break;
            if(j >= MAX_INSTITEM){
                JOptionPane.showMessageDialog( this,
                        "Maximum count of " + LABEL_STR + " is " + MAX_INSTITEM + "." );
                    return;
            }
            // This is a string comparison of the version. "1.5.0" sorts below "1.6" and limits
            // loading to 512 instructions, while "11" sorts above it because '1' follows '.', so
            // no such limit applies.
            if( j>=512 && "1.6".compareTo(System.getProperty("java.version"))>0 ){
                JOptionPane.showMessageDialog( this,
                        "Count of " + LABEL_STR + " is " + instname.length + ".\n"
                         + "Maximum count of " + LABEL_STR + " is " + 512 + "\n"
                         + "in case of JRE " + System.getProperty("java.version") + "."
                         , "Warning", JOptionPane.WARNING_MESSAGE );
                return;
            }
			itinst = db.getPosition();
			db.setPosition( new String[]{"Instruction", instname[j]} );

            String val = null;
			String ty = null;
			String id = null;
			String fo = null;

			val = db.getString("Valid");
   			if( val==null ) val = "false";

			ty = db.getString("Type");
			id = db.getString("Id");
			fo = db.getString("Format");
			String baseProc = null;
			if( design.equals("New Design with Base Processor") ){
				baseProc = db.getString( "BaseProcessor" );
				isBase = Boolean.parseBoolean(baseProc);
			}

			int value;

			// An Id that is missing or not a number takes the next number above maxInstId
			// (Integer.parseInt throws NumberFormatException for null too). With MaxInstId 7, the
			// first such instruction becomes 8.
			try{
				value = Integer.parseInt( id );
			}
			catch(NumberFormatException e ){
			  	value = ++maxInstId;
			}


	        // EditField values are read in the order of their entry names and passed as _fld,
	        // which InstItem.setItem indexes by field number for editable fields.
	        String[] editFieldName = db.getStringArray("EditField");
	     	String editFieldId[] = new String[editFieldName.length];

		for( i=0; i<editFieldName.length; i++ ){
			editFieldId[i] = db.getString(new String[]{"EditField", editFieldName[i]});
		}

         // Each instruction row is built only after all types exist, because setItem reads the
         // type's fields through searchTypeItem.
         setInstItem(instname[j], val, ty, editFieldId, fo, value, isBase);
         db.setPosition(itinst);
    	} // end of for for-instname-



        String portvalid;

        db.setTopPosition();
        PeasDB.Item item_port = db.getPosition(new String[]{"EntityDecl", "Entity"});

        String[] portpos = db.getStringArray(item_port);

        // Only ports whose valid entry is "true" are kept, packed from slot 0. The array has
        // MAX_PORT_NAME slots, and the rest stay null.
        portname = new String[MAX_PORT_NAME];

		int index2 = 0;
        for(int p=0; p<portpos.length; p++){
            portvalid = db.getString(item_port, new String[]{portpos[p], "valid"});
            if( "true".equals(portvalid) ){
                    portvalid = db.getString(item_port, new String[]{portpos[p], "name"});
					portname[index2] = portvalid;
                    index2++;
            }
        }

        db.setTopPosition();
        PeasDB.Item item_mask = db.getPosition(new String[]{"ResourceDecl", "Instance"});

        String[] maskpos = db.getStringArray(item_mask);

        maskname = new String[MAX_MASK_NAME];

		index2 = 0;
		String maskvalid;
		String maskinfo;

        // index2 moves on for every valid resource, but a name is stored only for the Mask
        // Register and Status Register uses. Other valid resources therefore leave null slots,
        // which the combo builders skip.
        if( !maskpos[0].equals("") ){

          for(int p=0; p<maskpos.length; p++){

            maskvalid = db.getString(item_mask, new String[]{maskpos[p], "valid"});

            if( maskvalid.equals("true") ){

              maskinfo = db.getString(item_mask, new String[]{maskpos[p], "class", "use"});

              if(maskinfo.equals("Mask Register")){
                maskname[index2] = maskpos[p];
              }
              else if(maskinfo.equals("Status Register")){
                maskname[index2] = maskpos[p];
              }

              index2++;

            }
          } // end of for-p-
        }
        else{
        	maskpos[0] = null;
        } // end of if



        db.setTopPosition();
        PeasDB.Item item = db.getPosition(new String[]{"OperationDesc", "ExceptionBehavior"});

        String posvalid;
        String poscyc;
        String postype;
        String poscond;
        String posmaskable;
        String posflg;
        String posregname;
        String posval;

        exptcnt = 0;
		exptpl = new ExptItem[MAX_EXPT];

        String[] pos = db.getStringArray(item);
		// With no stored exception, a placeholder row named DUMMYPANEL is shown so the tab has a
		// row to start from; registData skips it when saving.
		if(pos.length == 0 || pos[0]==null || pos[0].length() == 0 || pos[0].compareTo("") == 0){
		    exptpl[0] = new ExptItem();
            exptpl[0].setItem("false", DUMMYPANEL, "External", "1", "Unselected", "true", "Unselected", "", "");
            addOnGrid(epl2, exptpl[0], epl2gb, gc,     0, GridBagConstraints.RELATIVE,   1,   1,   1.0, 0.0 );
            exptcnt++;
	        vecExItem.addElement( exptpl[0] );
		}
		else{
	        for(int p=0; p<pos.length; p++){
	                if (p >= MAX_EXPT){
			            JOptionPane.showMessageDialog( this,
			                "Maximum count of exception is " + MAX_EXPT + "." );
			            break;
		            }

            	    // Missing entries fall back to defaults: valid false, cycle "1", type
            	    // External, condition type Unselected and mask register Unselected.
            	    posvalid = db.getString(item, new String[]{pos[p], "valid"});
         	       if( posvalid==null ) posvalid="false";

                	poscyc = db.getString(item, new String[]{pos[p], "cycle"});
                	if( poscyc==null ) poscyc = "1";

                	postype = db.getString(item, new String[]{pos[p], "type"});
                	if( postype==null ) postype = "External";

	                    // Condition Type.
        	        poscond = db.getString(item, new String[]{pos[p], "condition", "condition_type"});
        	        if( poscond==null ) poscond = "Unselected";

	        	    posmaskable = db.getString(item, new String[]{pos[p], "mask", "maskable"});

					// Only an explicit "NO" means not maskable; a missing maskable entry counts as
					// maskable.
					if("NO".equals(posmaskable)){
						posflg = "false";
					}else{
						posflg = "true";
					}
					
					// "Mask Register Name"
               		posregname = db.getString(item, new String[]{pos[p], "mask", "register_name"});

               		if( posregname==null ) posregname = "Unselected";

               		// "Position"
               		String position = db.getString(item, new String[]{pos[p], "mask", "position"});
               		String splpos= db.getString(item, new String[]{pos[p], "mask", "register_value"});

					exptpl[p] = new ExptItem();
					
		            // registData writes condition_type as the first child of condition, so q
		            // starts at 1 to skip it. Child q fills condition line q-1.
		            PeasDB.Item item1 = db.getPosition(new String[]{"OperationDesc", "ExceptionBehavior", pos[p], "condition"});
		            String[] pos1 = db.getStringArray( item1 );

					for(int q=1; q<pos1.length; q++){

         	            posval = db.getString(item1, new String[]{pos1[q], "valid"});
           	        	if( posval==null ) posval="false";

             	       // Value.
		                String actval = db.getString(item1, new String[]{pos1[q], "active_value"});

		                exptpl[p].condpl[q-1].setCondItem(posval, pos1[q], actval);
			        }

					item = db.getPosition(new String[]{"OperationDesc", "ExceptionBehavior"});
					// A lone double quote is how registData stores an empty or single-space name,
					// so it is shown as empty again.
					if( pos[p].compareTo("\"")==0) pos[p] = "";
					exptpl[p].setItem( posvalid, pos[p], postype, poscyc, poscond, posflg, posregname, position, splpos );
		            addOnGrid(epl2, exptpl[p], epl2gb, gc,     0, GridBagConstraints.RELATIVE,   1,   1,   1.0, 0.0 );
		            exptcnt++;
		            vecExItem.addElement( exptpl[p] );
		        }
		}

    } // end of setData()


    		/** Returns the next free instruction id. */
    	public int getNextInstId() {
            // Pre-increment: after loading MaxInstId 7 the first call returns 8, and registData
            // saves the raised value with the design.
            return ++maxInstId;
        } // end of getNextInstId()



        /**
    	  * Adds an item to the type list (kind 0) or to the instruction list.
        	 */
	private void addSortItem(Object item, int kind) {
            // Only the Vector changes here. Callers add the row to pl1 or pl2 themselves, at the
            // matching position, so both keep the same order.
            if( kind == 0 ) vecTypeItem.addElement(item);
            else            vecInstItem.addElement(item);
        } // end of addSortItem()


        /**
         * Inserts an item into the type list (kind 0) or into the instruction list.
         */
    private void insertSortItem(Object item, int kind, int index) {
            // index must be the current row's position in the Vector; callers use the same index
            // for the panel.
            if( kind == 0 ) vecTypeItem.insertElementAt(item, index);
            else            vecInstItem.insertElementAt(item, index);
    } // end of insertSortItem()




    /**
     * Reorders the type rows (kind 0) or the instruction rows (any other kind), then rebuilds the
     * panel. mode 0 keeps the sorted order and any other mode reverses it, ties included. Key 2
     * uses TypeSorter, which casts to InstItem, so it applies only to instruction lists. With keys
     * {2, 1}, names are sorted first and types second, giving rows grouped by type with names
     * ascending inside each group.
     */
    void sort( int kind, int mode, int[] keys ) {

            Vector ve;
            JPanel pl;
            GridBagLayout gb;
            JScrollPane sp;

		    if( kind == 0 ) {
				ve=vecTypeItem;
                 pl=pl1;
                 gb=gb1;
                     sp=sp1;
             }
            else{ ve=vecInstItem; pl=pl2; gb=gb2; sp=sp2; }

            Object[] objar = ve.toArray();

        // Each pass is a stable object sort, so applying the keys from last to first makes keys[0]
        // the primary key and later entries tie-breakers. Codes other than 1, 2 and 4 are ignored.
        for( int i=keys.length-1; i>=0; i-- ) {
            switch( keys[i] ) {
                case 1: Arrays.sort( objar, new NameSorter() ); break;
                case 2: Arrays.sort( objar, new TypeSorter() ); break;
		           	case 4: Arrays.sort( objar, new ValidSorter() ); break;
                default:
            }
        } //  end of for-i-

        ve.removeAllElements();

        if( mode==0 ) for( int i=0; i<objar.length; i++ ) {
            ve.addElement( objar[i] );
        }
        else for( int i=objar.length-1; i>=0; i-- ) {
            ve.addElement( objar[i] );
        }
        redraw( gb, pl, ve );
        sp.validate();
    } // end of sort()



    /**
     * Rebuilds a row panel from a Vector. It removes all children, installs a new layout and
     * re-adds each row at its index with addGc, so the panel order equals the Vector order. The
     * layout argument is compared by identity: gb1 rebuilds gb1, and anything else rebuilds gb2
     * and installs that.
     */
    private void redraw(GridBagLayout ob, JPanel plx, Vector ve) {
            int size = ve.size();
        plx.removeAll();

        GridBagLayout gbx;
        if( ob==gb1 ){
            gb1 = new GridBagLayout();
            plx.setLayout(gb1);
            gbx = gb1;
        }
        else{
            gb2 = new GridBagLayout();
            plx.setLayout(gb2);
            gbx = gb2;
        }

		    for( int i=0; i<size; i++ ) {
            gbx.setConstraints( (Component)ve.elementAt(i), addGc );
                    plx.add( (Component)ve.elementAt(i), i );
        } //  end of for-i-



            plx.validate();
            plx.repaint();
    } // end of redraw()



        /**
         * Scrolls the ScrollPane when needed so that the Rectangle becomes visible.
         *
         * @param scp       [IN] ScrollPane the Rectangle belongs to
         * @param rect      [IN] Rectangle to show
         */
    public void showRectInScrollPane( ScrollPane scp, Rectangle rect ) {

            // Scrolls only when the rectangle's top is above the view or its bottom is below it;
            // the bottom case overrides the top one. With a view height of 200 at y 400 and a
            // rectangle at y 300 with height 20, the new position is 300 + 20 - 100 = 220. A
            // position of 0 or less is not applied, and x is set to 1.
            int max = scp.getVAdjustable().getMaximum();
                Point p = scp.getScrollPosition();
                Dimension dim = scp.getViewportSize();

            int newpos = -1;
            if( rect.y <= p.y ) {
                if( rect.y - dim.height/2 <= 0 ) newpos = 1;
                else                             newpos = rect.y + rect.height - dim.height/2;
            }
            if( rect.y + rect.height >= p.y + dim.height ) {
                if( rect.y + rect.height + dim.height/2 >= max ) newpos = max - dim.height;
                 else                                       newpos = rect.y + rect.height/2 - dim.height/2;
            }
            if( newpos>0 ) scp.setScrollPosition( new Point( 1, newpos ) );

        } // end of showRectInScrollPane()


    /**
     * Linear lookup by exact id in vecTypeItem, returning the first match or null. searchTypeItem
     * does the same over the children of pl1.
     */
    public TypeItem searchTypeItemInVecTypeItem(String str) {
            int size = vecTypeItem.size();
            TypeItem ti=null;
            for( int i=0; i<size; i++ ) {
                ti = (TypeItem)vecTypeItem.elementAt(i);
                if( ti.getID().compareTo(str)==0 ) return ti;
            }
        return null;
    } // end of searchTypeItemInVecTypeItem()


    /**
     * Same lookup over vecInstItem, returning the InstItem with the given id or null.
     */
    public InstItem searchTypeItemInVecInstItem(String str) {
            int size = vecInstItem.size();
            InstItem ti=null;
            for( int i=0; i<size; i++ ) {
                ti = (InstItem)vecInstItem.elementAt(i);
                if( ti.getID().compareTo(str)==0 ) return ti;
            }
        return null;
    } // end of searchTypeItemInVecInstItem()


    public void clearSearchSettings() {
        selectedTf = null ;
        selectedPl = null;
    } // end of clearSearchSettings()


    /**
     * Entry point for the search windows. A null or empty string finds nothing. kind 2 continues
     * from the current selection, and any other kind starts at the first row. In name mode
     * (searchmode 1), types are searched before instructions; in any other mode only the
     * Name/Value fields of type rows are searched. The first hit is selected and scrolled into
     * view.
     */
    public boolean doSearch( String str, int pannel, int stance, Vector vename, int kind, int searchmode ) {
        if( str==null || str.equals("") ) return false;
        if( searchmode==1 ) {
            if( kind == 2 ) {
                // Either there is no selection or it is in the type panel. If selectedTf is a
                // type's name field, the search resumes in that type and then scans all
                // instructions from the top. Otherwise it starts over at the first type.
                if( selectedPl==null || selectedPl==pl1 ) {
                    int i;
                    boolean bflag=false;
                    for( i=0; i<vecTypeItem.size() && vecTypeItem.elementAt(i)!=null; i++ ) {
                        if( ( (TypeItem)vecTypeItem.elementAt(i) ).nam == selectedTf ) {
                            bflag=true;
                            break;
                        }
                    }
                    if( !bflag ) {
                        if( doSearchTypeItemArray( str, 0, stance, searchmode) ) return true;
                        if( doSearchInstItemArray( str, 0, stance, searchmode) ) return true;
                    }
                    else {
                        if( doSearchTypeItemArray( str, 2, stance, searchmode) ) return true;
                        if( doSearchInstItemArray( str, 0, stance, searchmode) ) return true;
                    }
                }
                else {
                        // The selection is in the instruction panel, so only instructions are
                        // searched, resuming at the current one.
                        if( doSearchInstItemArray( str, 2, stance, searchmode) ) return true;
                }
            }
            else {
                  if( doSearchTypeItemArray( str, 0, stance, searchmode) ) return true;
                  if( doSearchInstItemArray( str, 0, stance, searchmode) ) return true;
            }
        }
            else {
                // Item mode resumes in the current type only when selectedTf is not a type name
                // field; that type is found through its Name/Value fields by
                // getCurrentTypeItemIndex. When selectedTf is a name field, or the selection is
                // elsewhere, the scan starts at the first type.
                if( kind ==2 ) {
                    if( selectedPl==null || selectedPl==pl1 ) {
                        int i;
                        boolean bflag=false;
                        for( i=0; i<vecTypeItem.size() && vecTypeItem.elementAt(i)!=null; i++ ) {
                            if( ( (TypeItem)vecTypeItem.elementAt(i) ).nam == selectedTf ) {
                                bflag=true;
                                break;
                            }
                        }
                        if( !bflag ) {
                            if( doSearchTypeItemArray( str, 2, stance, searchmode) ) return true;
                        }
                        else {
                            if( doSearchTypeItemArray( str, 0, stance, searchmode) ) return true;
                        }
                    }
                    else {
                        if( doSearchTypeItemArray( str, 0, stance, searchmode) ) return true;
                    }

                }
                else {
                           if( doSearchTypeItemArray( str, 0, stance, searchmode) ) return true;
                }
            }

            return false;
    } // end of doSearch()


    /**
     * The field's parent is the row and the row's parent is its list panel, so selectedPl tells
     * which list the selection is in. The cast requires that grandparent to be a JPanel.
     */
    public void setSelectedTextField(JTextField tf) {
        selectedTf = tf;
        selectedPl = (JPanel)( selectedTf.getParent().getParent() );
    } // end of setSelectedTextField()


    /**
     * Index of the type row holding selectedTf: mode 1 compares the name fields only, other modes
     * the Name/Value fields. Returns -1 when no row holds it.
     */
    private int getCurrentTypeItemIndex(int mode) {
            int i,j;
            if( mode==1 ) {
                for( i=0; i<vecTypeItem.size() && vecTypeItem.elementAt(i)!=null; i++ ) {
                    if( ((TypeItem)vecTypeItem.elementAt(i) ).nam==selectedTf ) return i;
                }
            }
            else {
                for( i=0; i<vecTypeItem.size() && vecTypeItem.elementAt(i)!=null; i++ ) {
                    for( j=0; j<((TypeItem)vecTypeItem.elementAt(i)).val.length; j++ ) {
                        if( ((TypeItem)vecTypeItem.elementAt(i)).val[j]==selectedTf ) return i;
                    }
                }
            }
        return -1;
    }


    /**
     * kind 0 scans from the first type, starting each row's search at the start of its fields.
     * Otherwise the search first resumes inside the current type (sw 2, after its selection) and
     * then goes on from the next type; with no current type it returns false.
     */
    private boolean doSearchTypeItemArray( String str, int kind, int stance, int searchmode ) {
        int index=0;
        if( kind==0 ) {
            index=0;
        }
        else {
            index = getCurrentTypeItemIndex(searchmode);
            if(index==-1) return false;
            if( ( (TypeItem)vecTypeItem.elementAt(index)).doSearch( str, 2, searchmode ) ) {
                requestFocus();
                if(selectedTf!=null) selectedTf.setCaretPosition(0);
                ((TypeItem)vecTypeItem.elementAt(index)).select();
                showRectInScrollPane( sp1, ((TypeItem)vecTypeItem.elementAt(index)).getBounds() );
                return true;
            }
            index++;
        }

        // On a hit the frame takes focus, the previous field's caret moves to 0, the match is
        // selected in its field, and the row is scrolled into view in sp1.
        for( int i=index; i<vecTypeItem.size() && vecTypeItem.elementAt(i)!=null; i++ ) {
            if( ( (TypeItem)vecTypeItem.elementAt(i)).doSearch( str, 0, searchmode ) ) {
                requestFocus();
                if(selectedTf!=null) selectedTf.setCaretPosition(0);
                ((TypeItem)vecTypeItem.elementAt(i)).select();
                showRectInScrollPane( sp1, ((TypeItem)vecTypeItem.elementAt(i)).getBounds() );
                return true;
            }
        }
        return false;
    }


        /**
         * Index of the instruction whose name field is selectedTf, or -1.
         */
        private int getCurrentInstItemIndex() {
            int i;
                for( i=0; i<vecInstItem.size() && vecInstItem.elementAt(i)!=null; i++ ) {
                    if( ((InstItem)vecInstItem.elementAt(i) ).nam==selectedTf ) return i;
                }
        return -1;
    }
  
  
  // sw==0 searches from the first item; otherwise the search continues in the
  // current item and then goes on with the following ones
  private boolean doSearchInstItemArray(String word,int sw,int opt,int where)
  {
    // Instruction rows match only on their name field, because InstItem.doSearch does not read its
    // last argument; where is passed on unchanged.
    int start;
    if(sw==0)
    {
      start=0;
    }
    else
    {
      start=getCurrentInstItemIndex();
      if(start==-1) return(false);
      if(((InstItem)vecInstItem.elementAt(start)).doSearch(word,2,where))
      {
	requestFocus();
	if(selectedTf!=null) selectedTf.setCaretPosition(0);
	((InstItem)vecInstItem.elementAt(start)).select();
	showRectInScrollPane(sp2,((InstItem)vecInstItem.elementAt(start)).getBounds());
	return(true);
      }
      start++;
    }
    for(int i=start;i<vecInstItem.size()&&vecInstItem.elementAt(i)!=null;i++)
    {
      if(((InstItem)vecInstItem.elementAt(i)).doSearch(word,0,where))
      {
	requestFocus();
	if(selectedTf!=null) selectedTf.setCaretPosition(0);
	((InstItem)vecInstItem.elementAt(i)).select();
	showRectInScrollPane(sp2,((InstItem)vecInstItem.elementAt(i)).getBounds());
	return(true);
      }
    }
    return(false);
  }
  
  //-------------------------typeItem-------------------------
  public class TypeItem extends JPanel
  {
    /**
     * One instruction type row: a valid checkbox, name and number fields spanning all field lines,
     * then one line of read-only text fields per bit field. id is the full "name  #n" id, num is
     * the capacity fixed by setFieldNum, and cnt is the number of fields added.
     */
    private String id;
    private JCheckBox vld;
    private JTextField nam;
    private JTextField idn;
    private int num;
    private int cnt;
    private JTextField msb[];
    private JTextField lsb[];
    private JTextField typ[];
    private JTextField atr[];
    private JTextField val[];
    private JTextField adr[];
    private JTextField ope[];
    private JTextField ele[];
    private JTextField reg[];
    /**
     * Per field, the Edit table entry whose type and attribute pair matched, or null when the
     * field is fixed for every instruction of the type.
     */
    private EditField edt[];
    private GridBagLayout gb;
    
    /**
     * Field and range of the last successful search; select() applies them.
     */
    private JTextField foundTf;
    private int foundStart,foundEnd;
    
    /**
     * typeDeleteAction sets this on rows to drop and then keeps only the unflagged rows.
     */
    private boolean deleteFlg = false;
    /**
     * Set by a middle click or markAction; typeDeleteAction and moveAction act on marked rows.
     */
    private boolean mark;
    /**
     * True for base-processor rows. With New Design with Base Processor and compiler Yes,
     * setEditable keeps their checkbox disabled.
     */
    private boolean base;
    
    private TypeItem()
    {
      gb=new GridBagLayout();
      setLayout(gb);
      mark=false;
    }
    
    /**
     * Allocates every column array, but only while num is 0 or less, so a later call cannot resize
     * them. At most n addField calls may follow.
     */
    private void setFieldNum(int n)
    {
      if(num<=0) 
      {
	cnt=0;
	num=n;
	msb=new JTextField[num];
	lsb=new JTextField[num];
	typ=new JTextField[num];
	atr=new JTextField[num];
	val=new JTextField[num];
	adr=new JTextField[num];
	ope=new JTextField[num];
	ele=new JTextField[num];
	reg=new JTextField[num];
	edt=new EditField[num];
      }
    }
    /**
     * Adds the checkbox, name and number in columns 0 to 2, with num passed as their height span,
     * so callers run it after setFieldNum. Both text fields are named "Instruction Type", which
     * mouseDivider checks to open the type on a double click.
     */
    private void setItem(String i,String v,boolean b)
    {
      vld=new JCheckBox();
      if(v.compareTo("true")==0) 
	vld.setSelected(true); 
      else 
	vld.setSelected(false);

      // bothGc is shared: its insets are saved, switched to vldInsets for the checkbox and to
      // defaultInsets for the text fields, and put back at the end.
      Insets i1 = bothGc.insets;
      bothGc.insets = vldInsets;
      addOnGrid(this,vld,gb,bothGc,0,GridBagConstraints.RELATIVE,1,num,0,0);
      bothGc.insets = defaultInsets;
      
      id=i;
      nam=new JTextField(4);
      nam.setBorder(BorderFactory.createLoweredBevelBorder());
      nam.setEditable(false);
      nam.setName("Instruction Type");
      // The name shows the id without its number and idn shows the number, so "ALU  #2" shows ALU
      // and 2.
      nam.setText(idToName(i));
      addOnGrid(this,nam,gb,bothGc,1,GridBagConstraints.RELATIVE,1,num,0,0);
      
      idn=new JTextField(ID_WIDTH);
      idn.setBorder(BorderFactory.createLoweredBevelBorder());
      idn.setEditable(false);
      idn.setName("Instruction Type");
      idn.setText(idToNum(i));
      addOnGrid(this,idn,gb,bothGc,2,GridBagConstraints.RELATIVE,1,num,0,0);
      
      if(b==true) base=true;
      else base=false;
      
      // vld reports to cDiv, whose changeDivider finds this row through the checkbox's parent;
      // clicks on the name go to mDiv.
      vld.addItemListener(cDiv);
      nam.addMouseListener(mDiv);
      bothGc.insets = i1;
    }
    /**
     * Fills field line cnt and then advances cnt, so lines appear in call order. Each line is one
     * row of read-only fields, and the reg field ends the line with width 0
     * (GridBagConstraints.REMAINDER) and weightx 1.
     */
    private void addField(String msbStr,String lsbStr,String typStr,String atrStr,String valStr,String adrStr,String opeStr,String eleStr,String regStr)
    {
      // Fresh constraints with fill BOTH, used only for the reg field so the last column
      // stretches.
      GridBagConstraints both80=new GridBagConstraints();
      
      msb[cnt]=new JTextField(MSB_WIDTH);
      msb[cnt].setBorder(BorderFactory.createLoweredBevelBorder());
      msb[cnt].setEditable(false);
      msb[cnt].setText(msbStr);
      
      // noneGc's insets are set to zero for the MSB through Attr fields and put back before the
      // value field.
      Insets i1 = noneGc.insets;
      noneGc.insets = defaultInsets;
      addOnGrid(this,msb[cnt],gb,noneGc,3,GridBagConstraints.RELATIVE,1,1,0,0);
      
      lsb[cnt]=new JTextField(LSB_WIDTH);
      lsb[cnt].setBorder(BorderFactory.createLoweredBevelBorder());
      lsb[cnt].setEditable(false);
      lsb[cnt].setText(lsbStr);
      addOnGrid(this,lsb[cnt],gb,noneGc,GridBagConstraints.RELATIVE,GridBagConstraints.RELATIVE,1,1,0,0);
      
      typ[cnt]=new JTextField(FIELD_TYPE_WIDTH);
      typ[cnt].setBorder(BorderFactory.createLoweredBevelBorder());
      typ[cnt].setEditable(false);
      typ[cnt].setText(typStr);
      addOnGrid(this,typ[cnt],gb,noneGc,GridBagConstraints.RELATIVE,GridBagConstraints.RELATIVE,1,1,0,0);
      
      atr[cnt]=new JTextField(FIELD_ATTR_WIDTH);
      atr[cnt].setBorder(BorderFactory.createLoweredBevelBorder());
      atr[cnt].setEditable(false);
      atr[cnt].setText(atrStr);
      addOnGrid(this,atr[cnt],gb,noneGc,GridBagConstraints.RELATIVE,GridBagConstraints.RELATIVE,1,1,0,0);

      noneGc.insets = i1;

      val[cnt]=new JTextField(VALUE_WIDTH);
      val[cnt].setBorder(BorderFactory.createLoweredBevelBorder());
      val[cnt].setEditable(false);
      val[cnt].setText(valStr);
      both80.fill=GridBagConstraints.BOTH;
      addOnGrid(this,val[cnt],gb,noneGc,GridBagConstraints.RELATIVE,GridBagConstraints.RELATIVE,1,1,0,0);
     
      
      adr[cnt]=new JTextField(FIELD_ADDR_WIDTH);
      adr[cnt].setBorder(BorderFactory.createLoweredBevelBorder());
      adr[cnt].setEditable(false);
      adr[cnt].setText(adrStr);
      addOnGrid(this,adr[cnt],gb,noneGc,GridBagConstraints.RELATIVE,GridBagConstraints.RELATIVE,1,1,0,0);
      
      ope[cnt]=new JTextField(FIELD_OPERAND_WIDTH);
      ope[cnt].setBorder(BorderFactory.createLoweredBevelBorder());
      ope[cnt].setEditable(false);
      ope[cnt].setText(opeStr);
      addOnGrid(this,ope[cnt],gb,noneGc,GridBagConstraints.RELATIVE,GridBagConstraints.RELATIVE,1,1,0,0);
      
      ele[cnt]=new JTextField(FIELD_ELEM_WIDTH);
      ele[cnt].setBorder(BorderFactory.createLoweredBevelBorder());
      ele[cnt].setEditable(false);
      ele[cnt].setText(eleStr);
      addOnGrid(this,ele[cnt],gb,noneGc,GridBagConstraints.RELATIVE,GridBagConstraints.RELATIVE,1,1,0,0);
      
      reg[cnt]=new JTextField(REG_CLASS_WIDTH);
      reg[cnt].setBorder(BorderFactory.createLoweredBevelBorder());
      reg[cnt].setEditable(false);
      reg[cnt].setText(regStr);
      addOnGrid(this,reg[cnt],gb,both80,GridBagConstraints.RELATIVE,GridBagConstraints.RELATIVE,0,1,1,0);
      
      // The reg field also reports clicks to mDiv. A single left click there selects the row,
      // while a double click does nothing because the field has no name.
      reg[cnt].addMouseListener(mDiv);
      
      // The field is editable per instruction when the Edit table has an entry for its exact type
      // and attribute; the first matching entry is kept.
      edt[cnt]=null;
      for(int i = 0; i < efld.length && efld[i] != null; i++)
      {
	if(efld[i].checkTable(typStr, atrStr))
	{
	  edt[cnt] = efld[i];
	  break;
	}
      }
      cnt++;
    } 
    
    public String getID()
    {
      return(id);
    }
    public boolean getValid() 
    {
      return(vld.isSelected()); 
    }
    public String getType()
    {
      return(nam.getText());
    }
    public int getFieldCnt()
    {
      return(cnt);
    }
    public String getMsb(int i)
    {
      return(msb[i].getText());
    }
    public String getLsb(int i)
    {
      return(lsb[i].getText());
    }
    public String getFtype(int i)
    {
      return(typ[i].getText());
    }
    public String getFattr(int i)
    {
      return(atr[i].getText());
    }
    public String getValue(int i)
    {
      return(val[i].getText());
    }
    public String getAddr(int i)
    {
      return(adr[i].getText());
    }
    public String getOpe(int i)
    {
      return(ope[i].getText());
    }
    public String getEle(int i)
    {
      return(ele[i].getText());
    }
    public String getReg(int i)
    {
      return(reg[i].getText());
    }
    
    /**
     * True when the field has an Edit table entry. getEditFtype and getEditFattr need this to be
     * true, because they read that entry.
     */
    public boolean isEditable(int i)
    {
      if(edt[i] != null)
	return true;
      
      return false;
    }
    
    public String getEditFtype(int i)
    {
      return(edt[i].getType());
    }
    
    public String getEditFattr(int i)
    {
      return(edt[i].getAttr());
    }
    
    public boolean getDeleteFlg()
    {
      return(deleteFlg);
    }
    
    boolean getBase()
    {
      return(base);
    }

    public void setDeleteFlg()
    {
      deleteFlg=true;
    }
    
    public void unsetDeleteFlg()
    {
      deleteFlg=false;
    }
    
    public void setID(String s)
    {
      id=s;
    }
    public void setValid(boolean b)
    {
      vld.setSelected(b);
    }
    public void setType(String s)
    {
      nam.setText(s);
    }
    private void setIDN(String s)
    {
      idn.setText(s);
    }
    public void setMsb(int i,String s)
    {
      msb[i].setText(s);
    }
    public void setLsb(int i,String s)
    {
      lsb[i].setText(s);
    }
    public void setFtype(int i,String s)
    {
      typ[i].setText(s);
    }
    public void setFattr(int i,String s)
    {
      atr[i].setText(s);
    }
    public void setValue(int i,String s)
    {
      val[i].setText(s);
    }
    public void setFaddr(int i,String s)
    {
      adr[i].setText(s);
    }
    public void setFope(int i,String s)
    {
      ope[i].setText(s);
    }
    public void setFele(int i,String s)
    {
      ele[i].setText(s);
    }
    public void setFreg(int i,String s)
    {
      reg[i].setText(s);
    }
    
    /**
     * Middle-click marking: the name field turns markColor, and unmarking restores offColor.
     */
    private void toggleMark()
    {
      if(mark) unsetMark(); else setMark();
    }
    private void setMark()
    {
      nam.setBackground(markColor);
      repaint();
      mark=true;
    }
    private void unsetMark()
    {
      nam.setBackground(offColor);
      repaint();
      mark=false;
    }
    private boolean isMarked()
    {
      return(mark);
    }
    
    /**
     * Highlight for the current row. It also clears the mark flag, so a marked row that becomes
     * current no longer counts as marked.
     */
    private void setCurrent()
    {
      nam.setBackground(curColor);
      repaint();
      mark=false;
    }
    private void unsetCurrent()
    {
      nam.setBackground(offColor);
      repaint();
    }
    
    /**
     * where 1 searches only the name field; otherwise the Name/Value fields are searched. sw 0
     * starts from the first field. Any other sw first finds selectedTf among them (the first field
     * if nothing is selected), resumes there with sw, and searches the later fields from their
     * start. If selectedTf is set but is not one of these fields, nothing is searched and the
     * result is false.
     */
    public boolean doSearch(String word,int sw,int where)
    {
      int i,j;
      if(where==1)
      {
	return(search(nam,word,sw));
      }
      else
      {
	if(sw==0)
	{
	  for(i=0;i<val.length;i++) 
	  {
	    if(search(val[i],word,sw)) return(true);
	  }
	}
	else 
	{
	  for(i=0;i<val.length;i++) 
	  {
	    if(selectedTf ==null||val[i]==selectedTf) break;
	  }
	  for(j=i;j<val.length;j++)
	  {
	    if(j!=i) sw=0;
	    if(search(val[j],word,sw)) return(true);
	  }
	}
      }
      return(false);
    }
    
    /**
     * sw 2 starts after the field's current selection and returns false when the selection ends at
     * the end of the text; other values start at 0. On a match the field and range are kept for
     * select(): text "ADDI", word "D" and selection end 2 give the range 2 to 3.
     */
    public boolean search(JTextField tf,String word,int sw)
    {
      String str=tf.getText();
      int sp=0;
      int index;
      
      if(sw==2)
      {
	sp=tf.getSelectionEnd();
	if(sp==str.length()) return false;
      }
      if((index=str.indexOf(word,sp))!= -1) 
      {
	foundTf=tf;
	foundStart=index;
	foundEnd=index+word.length();
	return true;
      }
      else return false;
    }
    
    /**
     * Selects the recorded match and makes its field selectedTf, so the next resumed search starts
     * after it.
     */
    public void select()
    {
      if(foundTf!=null&&foundStart>=0&&foundEnd>=foundStart)
      {
	foundTf.requestFocusInWindow();
	foundTf.select(foundStart,foundEnd);
	setSelectedTextField(foundTf);
      }
    }
    
  }
 
  /**
   * Ids in display order, read from the children of pl1, which must all be TypeItem rows.
   */
  public String[] getTypeList()
  {
    Component c[]=pl1.getComponents();
    int n=pl1.getComponentCount();
    String tmp[]=new String[n];
    for(int i=0;i<n;i++) tmp[i]=((TypeItem)c[i]).getID();
    return(tmp);
  }
 
  public TypeItem[] getTypeItemList()
  {
    Component c[]=pl1.getComponents();
    int n=pl1.getComponentCount();
    TypeItem tmp[]=new TypeItem[n];
    for(int i=0;i<n;i++) tmp[i]=(TypeItem)c[i];
    return(tmp);
  }
  
  /**
   * First type row in pl1 with exactly this id, or null.
   */
  public TypeItem searchTypeItem(String t)
  {
    TypeItem tmp=null;
    Component c[]=pl1.getComponents();
    int n=pl1.getComponentCount();
    for(int i=0;i<n;i++)
    {
      TypeItem t2=(TypeItem)c[i];
      if(t2.getID().compareTo(t)==0)
      {
	tmp=t2;
	break;
      }
    }
    return(tmp);
  }
  
  /**
   * Builds a type row from column arrays, using only their first fn entries, and adds it. If
   * another valid type already has this name, the new row starts invalid, which keeps one valid
   * type per name.
   */
  public void setTypeItem(String id,String v,int fn,String[] msb,String[] lsb,String[] t,String[] a,String[] val,String[] adr,String[] ope,String[] ele,String[] reg,boolean b)
  {
    TypeItem t1=new TypeItem();
    t1.setFieldNum(fn);
    for(int i=0;i<fn;i++) t1.addField(msb[i],lsb[i],t[i],a[i],val[i],adr[i],ope[i],ele[i],reg[i]);
    t1.setItem(id,v,b);
    // getValidType runs before the row is in pl1, so it can only find other types.
    if(getValidType(t1.getID())!=null) t1.vld.setSelected(false);
    
    setTypeItem(id, t1);
  }
  
  
  /**
   * An id already in vecTypeItem is replaced in place, with a message, and the panel is redrawn. A
   * new id goes before the current type when Insert is checked, and at the end otherwise; the
   * Vector and the panel get the same index so they stay in step.
   */
  public void setTypeItem(String id, TypeItem t)
  {
    TypeItem t2=searchTypeItemInVecTypeItem(id);
    
    if(t2!=null)
    {
      JOptionPane.showMessageDialog(this,"overwrite!!");
      int idx=vecTypeItem.indexOf(t2);
      vecTypeItem.setElementAt(t,idx);
      redraw(gb1,pl1,vecTypeItem);
      t.repaint();
    }
    else
    {
      gb1.setConstraints(t,addGc);
      if(miIns.isSelected()&&curTypeItem!=null)
      {
	int idx=vecTypeItem.indexOf(curTypeItem);
	insertSortItem(t,0,idx);
	pl1.add(t,idx);
      }
      else
      {
	addSortItem(t,0);
	pl1.add(t);
      }
      sp1.validate();
    }
  }
  
  /**
   * Gives the type the next free number for its new name, so renaming to ALU when "ALU  #1" exists
   * yields "ALU  #2". The type becomes valid unless another valid type has that name. Instructions
   * of the old id are then rebuilt to point at the new id and take its validity.
   */
  private void renameTypeItem(String before, String after)
  {
    TypeItem t1 = searchTypeItemInVecTypeItem(before);
    
    if(t1 == null)
    {
      JOptionPane.showMessageDialog(this, "There is no " + LABEL_STR + " Type which name is  \"" + before + "\".");
      return;
    }
    
    int idx=vecTypeItem.indexOf(t1);
    String newId = newTypeID(after);
    t1.setID(newId);
    t1.setType(after);
    t1.setIDN(idToNum(newId));
    TypeItem t2 = getValidType(newId);
    boolean b = true;
    if(t2 != null && t2.getID().compareTo(newId)!=0)
      b = false;
    t1.setValid(b);
    
    vecTypeItem.setElementAt(t1, idx);
    redraw(gb1,pl1,vecTypeItem);
    
    resetInstItem(before, newId);
    
    JOptionPane.showMessageDialog(this,"Rename!!");
  }
  
  /**
   * Returns another valid type that has the same name as id but a different id, or null. For "ALU
   * #2", a valid "ALU  #1" is returned.
   */
  public  TypeItem getValidType(String id)
  {
    TypeItem tmp=null;
    String t=idToName(id);
    TypeItem t2[]=getTypeItemList();
    for(int i=0;i<t2.length&&t2[i]!=null;i++)
    {
      if(t2[i].getValid()&&t2[i].getID().compareTo(id)!=0&&t2[i].getType().compareTo(t)==0) 
      {
	tmp=t2[i];
	break;
      }
    }
    return(tmp);
  }
  
  /**
   * One above the highest number already used with this name, starting at 1: with "ALU  #1" and
   * "ALU  #3" the result is "ALU  #4". The number part of every id is parsed, so it must be an
   * integer.
   */
  public String newTypeID(String t)
  {
    int id;
    int max=1;
    String t2[]=getTypeList();
    for(int i=0;i<t2.length;i++)
    {
      if(idToName(t2[i]).compareTo(t)==0)
      {
	if((id=new Integer(idToNum(t2[i])).intValue())>=max) max=id+1;
      }
    }
    return(t+"  #"+String.valueOf(max));
  }
  
  /**
   * Text before the first separator. An id without the separator makes indexOf return -1 and
   * substring throw, so every id passed in must contain it.
   */
  public static String idToName(String t)
  {
    int n=t.indexOf("  #");
    return(t.substring(0,n));
  }
  /**
   * Text after the first separator.
   */
  public static String idToNum(String t)
  {
    int n=t.indexOf("  #");
    return(t.substring(n+"  #".length()));
  }
  
  public boolean isEditableField(String type, String attr)
  {
    for(int i = 0; i < efld.length && efld[i] != null; i++)
    {
      if((efld[i].checkTable(type, attr)) == true)
      {
	return true;
      }
    }
    return false;
  }

  /**
   * One instruction row: a valid checkbox, the name, the type name and number, a bit drawing of
   * the type's fields, and the format text. val keeps the field values chosen when the row was
   * built.
   */
  public class InstItem extends JPanel {
    private String id;
    /**
     * Id from before the first rename since the last save. registData passes it with the new id to
     * replaceItemValue and then clears it.
     */
    private String idOld;
    private JCheckBox vld;
    private JTextField nam;
    private String typeId;
    private JTextField ins;
    private JTextField idn;
    private JTextField fmt;
    private String[] val;
    private int cnt;
    private TypeItem typ;
    private GridBagLayout gb;
    private JTextField foundTf;
    private int foundStart;
    private int foundEnd;
    private boolean mark;
    /**
     * Numeric id saved as Id, separate from the "name  #n" id.
     */
    private int instId;
    private boolean deleteFlg = false;
    private boolean base;

    private InstItem() {
      gb = new GridBagLayout();
      setLayout(gb);
      mark = false;
    }

    /**
     * Builds all components of the row. The type must already be a row of pl1, because its field
     * count, bit positions and fixed values are read from there; editable fields take the value at
     * the same index of _fld.
     */
    private void setItem(String _id, String _vld, String _typeId, String[] _fld,
        String _fmt, int _instId, boolean _base) {
      // vld
      instId = _instId;
      vld = new JCheckBox();
      if (_vld.compareTo("true") == 0) {
        vld.setSelected(true);
      } else {
        vld.setSelected(false);
      }
      Insets old = bothGc.insets;
      bothGc.insets = vldInsets;
      addOnGrid(this, vld, gb, bothGc, 0, -1, 1, 1, 0, 0);
      bothGc.insets = defaultInsets;

      // nam
      id = _id;
      nam = new JTextField(7);
      nam.setBorder(BorderFactory.createLoweredBevelBorder());
      nam.setEditable(false);
      nam.setName("Mnemonic");
      nam.setText(idToName(_id));
      addOnGrid(this, nam, gb, bothGc, -1, -1,
        1, 1, 0, 0);

      // ins
      typeId = _typeId;
      ins = new JTextField(4);
      ins.setBorder(BorderFactory.createLoweredBevelBorder());
      ins.setEditable(false);
      ins.setName("Instruction Type");
      ins.setText(idToName(_typeId));
      addOnGrid(this, ins, gb, bothGc, -1, -1,
        1, 1, 0, 0);

      // idn
      idn = new JTextField(ID_WIDTH);
      idn.setBorder(BorderFactory.createLoweredBevelBorder());
      idn.setEditable(false);
      idn.setName("Instruction Type");
      idn.setText(idToNum(_typeId));
      addOnGrid(this, idn, gb, bothGc, -1, -1,
        1, 1, 0, 0);

      // val
      TypeItem ti = searchTypeItem(_typeId);
      // The drawing receives the MSB, LSB and value of every field of the type.
      InstBitDraw in = new InstBitDraw();
      in.setFieldnum(ti.getFieldCnt());
      val = new String[ti.getFieldCnt()];
      for (cnt = 0; cnt < ti.getFieldCnt(); cnt++) {
        String m = ti.getMsb(cnt);
        String l = ti.getLsb(cnt);
        String v = ti.getValue(cnt);
        if (ti.isEditable(cnt)) {
          // Editable fields take the caller's value at the same field index, so _fld must reach
          // every editable index; fixed fields keep the type's value.
          v = _fld[cnt];
        }
        in.setData(m, l, v, cnt);
        val[cnt] = v;
      }
      // The drawing cell is padded by an amount taken from the drawing's own size, and the format
      // cell by another amount derived from it. The caller's ipadx and insets are restored at the
      // end.
      int wk = bothGc.ipadx;
      bothGc.ipadx = in.getDrawsize() + 10;
      addOnGrid(this, in, gb, bothGc, -1, -1,
        1, 1, 0, 0);
      bothGc.ipadx = in.getDrawsize() - 82;

      // fmt

      fmt = new JTextField(2);
      fmt.setBorder(BorderFactory.createLoweredBevelBorder());
      fmt.setEditable(false);
      fmt.setName("Format");
      fmt.setText(_fmt);
      addOnGrid(this, fmt, gb, bothGc, -1, -1,
        1, 1, 1, 0);

      // instance
      base = _base;

      // listener
      vld.addItemListener(cDiv);
      // The name field is named "Mnemonic" and the type field "Instruction Type"; mouseDivider
      // uses these names to choose which editor a double click opens.
      nam.addMouseListener(mDiv);
      ins.addMouseListener(mDiv);

      bothGc.insets = old;
      bothGc.ipadx = wk;
    }

    private void toggleMark() {
      if (mark) {
        this.unsetMark();
      } else {
        this.setMark();
      }
    }

    private void setMark() {
      nam.setBackground(markColor);
      this.repaint();
      mark = true;
    }

    private void unsetMark() {
      nam.setBackground(offColor);
      this.repaint();
      mark = false;
    }

    private boolean isMarked() {
      return mark;
    }

    private void setCurrent() {
      nam.setBackground(curColor);
      this.repaint();
      mark = false;
    }

    private void unsetCurrent() {
      nam.setBackground(offColor);
      this.repaint();
    }

    public void setDeleteFlg() {
      deleteFlg = true;
    }

    public void unsetDeleteFlg() {
      deleteFlg = false;
    }

    public boolean getDeleteFlg() {
      return deleteFlg;
    }

    // set item
    private void setID(String _id) {
      id = _id;
    }

    private void setIDOld(String _idOld) {
      idOld = _idOld;
    }

    private void setNam(String _name) {
      nam.setText(_name);
    }

    private void setVld(boolean _vld) {
      vld.setSelected(_vld);
    }

    private void setFmt(String _fmt) {
      fmt.setText(_fmt);
    }

    // return item
    public String getID() {
      return id;
    }

    private String getIDOld() {
      return idOld;
    }

    public boolean getValid() {
      return vld.isSelected();
    }

    public String getInst() {
      return nam.getText();
    }

    public int getFieldCnt() {
      return cnt;
    }

    public String getType() {
      return ins.getText();
    }

    public String getTypeID() {
      return typeId;
    }

    public TypeItem getTypeItem() {
      return typ;
    }

    public String getInstIdStr() {
      return Integer.toString(instId);
    }

    public int getInstId() {
      return instId;
    }

    /**
     * Returns a copy, so callers cannot change the row's values through the returned array.
     */
    public String[] getField() {
      String[] r = new String[val.length];
      System.arraycopy(val, 0, r, 0, val.length);
      return r;
    }

    public String getInstFormat() {
      return fmt.getText();
    }

    boolean getBase() {
      return base;
    }

    /**
     * Searches the name field only; the third argument is not read.
     */
    public boolean doSearch(String str, int caretPos, int searchDirection) {
      return search(nam, str, caretPos);
    }

    /**
     * Same rule as TypeItem.search: caretPos 2 resumes after the current selection.
     */
    public boolean search(JTextField tf, String str, int caretPos) {
      int startPos;
      String theString = tf.getText();
      if (caretPos == 2) {
        int n = tf.getSelectionEnd();
        // if the caret is just at the end of the theString,do nothing.
        if (n == theString.length()) {
          return false;
        }
        startPos = n;
      } else {
        startPos = 0;
      }

      int n = theString.indexOf(str, startPos);
      if (n != -1) {
        foundTf = tf;
        foundStart = n;
        foundEnd = n + str.length();
        return true;
      } else {
        return false;
      }
    }

    public void select() {
      if (foundTf == null || foundStart < 0 || foundEnd < foundStart) {
        return;
      }
      foundTf.requestFocusInWindow();
      foundTf.select(foundStart, foundEnd);
      setSelectedTextField(foundTf);
    }
  }

  /**
   * Ids in display order, read from the children of pl2.
   */
  public String[] getInstList() {
    Component[] cp2 = pl2.getComponents();
    int c2 = pl2.getComponentCount();
    String[] list = new String[c2];
    for (int i = 0; i < c2; i++) {
      InstItem citem = (InstItem) cp2[i];
      list[i] = citem.getID();
    }
    return list;
  }

  public InstItem searchInstItem(String id) {
    InstItem found = null;

    Component[] cp2 = pl2.getComponents();
    int c2 = pl2.getComponentCount();
    for (int i = 0; i < c2; i++) {
      InstItem citem = (InstItem) cp2[i];
      if (citem.getID().compareTo(id) == 0) {
        found = citem;
        break;
      }
    }
    return found;
  }

  /**
   * Builds an instruction row and adds it. The row is forced invalid when its type is invalid,
   * when another valid instruction has the same name, or, with a message, when it would be valid
   * with an empty format. The type must be in vecTypeItem, because its validity is read here.
   */
  public void setInstItem(String instId, String vld, String typeId,
      String[] fld, String fmt, int instint, boolean base) {
    InstItem ins = new InstItem();
    ins.setItem(instId, vld, typeId, fld, fmt, instint, base);

    TypeItem ty = searchTypeItemInVecTypeItem(ins.getTypeID());
    if (vld.compareTo("true") == 0 && ty.getValid() == false) {
      ins.vld.setSelected(false);
    }
    if (getValidInst(ins.getID()) != null) {
      ins.vld.setSelected(false);
    }

    if (ins.getValid() && (fmt == null || fmt.length() == 0)) {
      String name = ins.getInst();
      JOptionPane.showMessageDialog(this,
        "A format is empty at " + LABEL_STR + " Field Declaration.\n" + "Name is "
            + name);
      ins.vld.setSelected(false);
    }
    setInstItem(instId, ins);
  }

  /**
   * Replaces a row with the same id in place, with a message and a redraw. Otherwise the new row
   * goes before the current instruction when Insert is checked, and at the end if not.
   */
  public void setInstItem(String id, InstItem newInsItem) {
    InstItem oldItem = searchInstItem(id);
    if (oldItem != null) {
      JOptionPane.showMessageDialog(this, "overwrite!!");
      int index = vecInstItem.indexOf(oldItem);
      vecInstItem.setElementAt(newInsItem, index);
      redraw(gb2, pl2, vecInstItem);
      newInsItem.repaint();
    } else {
      gb2.setConstraints(newInsItem, addInstGc);
      if (miIns.isSelected() && curInstItem != null) {
        int index = vecInstItem.indexOf(curInstItem);
        insertSortItem(newInsItem, 1, index);
        pl2.add(newInsItem, index);
      } else {
        addSortItem(newInsItem, 1);
        pl2.add(newInsItem);
      }
      sp2.validate();
    }
  }

  /**
   * Renames in place. The id gets the next free number for the new name, and idOld keeps the id
   * from before the first rename until registData clears it. The row's validity follows whether
   * another valid instruction already has the name.
   */
  private void renameInstItem(String oldInst, String newInst) {
    String newId;
    InstItem reference;

    // check if the name of the Instruction to be renamed exist.
    InstItem oldInstItem = searchInstItem(oldInst);
    if (oldInstItem == null) {
      JOptionPane.showMessageDialog(this, "There is no " + LABEL_STR
          + " which name is  \"" + oldInst + "\".");
      return;
    }
    int index = vecInstItem.indexOf(oldInstItem);
    String oldNam = oldInstItem.getInst();
    newId = newInstID(newInst);
    reference = getValidInst(newId);
    String oldFmt = oldInstItem.getInstFormat();
    String newFmt;

    oldInstItem.setID(newId);
    if(oldInstItem.getIDOld() == null) {
      oldInstItem.setIDOld(oldInst);
    }
    oldInstItem.setNam(idToName(newId));
    if (reference == null) {
      oldInstItem.setVld(true);
    } else {
      oldInstItem.setVld(false);
    }
    // replaceFirst treats the old name as a regular expression and changes only its first match,
    // so format "ADD r1,r2" renamed to SUB becomes "SUB r1,r2".
    newFmt = oldFmt.replaceFirst(oldNam, newInst);
    oldInstItem.setFmt(newFmt);
    vecInstItem.setElementAt(oldInstItem, index);
    redraw(gb2, pl2, vecInstItem);
    JOptionPane.showMessageDialog(this, "overwrite!!");
  }

  /**
   * Rebuilds each instruction of typeId after its type's fields have changed. ref maps new field j
   * to an old field: ref[j] >= 0 copies old field ref[j], and a negative entry takes the type's
   * value. With ref {0, -1, 1}, the new fields are old0, the default and old1. ref needs an entry
   * for every field. The rebuilt rows are new objects, so marks and idOld are not kept.
   */
  public void resetInstItem(String typeId, Integer[] ref) {
    InstItem ins = null;
    int c = vecInstItem.size();
    for (int i = 0; i < c; i++) {
      ins = (InstItem) vecInstItem.elementAt(i);
      if (typeId.compareTo(ins.getTypeID()) != 0) {
        continue;
      }

      InstItem newIns = new InstItem();

      TypeItem ty = searchTypeItemInVecTypeItem(typeId);
      int fieldCnt = ty.getFieldCnt();
      String[] fld = new String[fieldCnt];
      String[] insOldField = ins.getField();
      // a negative reference takes the type's default value, otherwise the old field at that index
      for (int j = 0; j < fieldCnt; j++) {
        int n = ref[j].intValue();
        if (n < 0) {
          fld[j] = ty.getValue(j);
        } else {
          fld[j] = insOldField[n];
        }
      }

      String fmt = ins.getInstFormat();
      newIns.setItem(ins.getID(), String.valueOf(ins.getValid()), typeId, fld,
        fmt, ins.getInstId(), ins.getBase());
      int index = vecInstItem.indexOf(ins);
      vecInstItem.setElementAt(newIns, index);
    }
    redraw(gb2, pl2, vecInstItem);
  }

  /**
   * Points each instruction whose type id equals id at the type found under instName, keeping
   * fields, format and numbers; validity is copied from that type. renameTypeItem passes the old
   * and the new type id.
   */
  private void resetInstItem(String id, String instName) {
    InstItem ins = null;
    for (int i = 0; i < vecInstItem.size(); i++) {
      ins = (InstItem) vecInstItem.elementAt(i);
      if (id.compareTo(ins.getTypeID()) != 0) {
        continue;
      }

      InstItem newIns = new InstItem();
      TypeItem ty = searchTypeItemInVecTypeItem(instName);
      newIns.setItem(ins.getID(), String.valueOf(ty.getValid()), instName, ins.getField(),
        ins.getInstFormat(), ins.getInstId(), ins.getBase());
      int index = vecInstItem.indexOf(ins);
      vecInstItem.setElementAt(newIns, index);
    }
    redraw(gb2, pl2, vecInstItem);
  }

  public InstItem[] getInstItemList() {
    Component[] comps = pl2.getComponents();
    int cnt = pl2.getComponentCount();
    InstItem[] items = new InstItem[cnt];
    int i;
    for (i = 0; i < cnt; i++) {
      InstItem item = (InstItem) comps[i];
      items[i] = item;
    }
    return items;
  }

  /**
   * Instructions of the given type in display order, trimmed to the number found.
   */
  public InstItem[] getRefInstItemList(String typeId) {
    Component[] comps = pl2.getComponents();
    int cnt = pl2.getComponentCount();
    InstItem[] items = new InstItem[cnt];
    int i;
    int j = 0;
    for (i = 0; i < cnt; i++) {
      InstItem item = (InstItem) comps[i];
      if (item.getTypeID().compareTo(typeId) == 0) {
        items[j] = item;
        j++;
      }
    }
    InstItem[] refItems = new InstItem[j];
    System.arraycopy(items, 0, refItems, 0, j);
    return refItems;
  }

  /**
   * Same as getRefInstItemList, but only rows whose checkbox is selected.
   */
  public InstItem[] getRefValInstItemList(String typeId) {
    Component[] comps = pl2.getComponents();
    int cnt = pl2.getComponentCount();
    InstItem[] items = new InstItem[cnt];
    int i, j;
    for (i = 0, j = 0; i < cnt; i++) {
      InstItem item = (InstItem) comps[i];
      if (item.getTypeID().compareTo(typeId) == 0 && item.vld.isSelected()) {
        items[j] = item;
        j++;
      }
    }
    InstItem[] refItems = new InstItem[j];
    System.arraycopy(items, 0, refItems, 0, j);
    return refItems;
  }

  /**
   * Another valid instruction with the same name but a different id, or null; used to keep one
   * valid instruction per name.
   */
  public InstItem getValidInst(String id) {
    InstItem[] insts = null;
    InstItem valId = null;
    String name = idToName(id);

    insts = getInstItemList();
    for (int i = 0; i < insts.length; i++) {
      if (insts[i] == null) {
        break;
      }
      if (insts[i].getValid() && insts[i].getID().compareTo(id) != 0
          && insts[i].getInst().compareTo(name) == 0) {
        valId = insts[i];
        break;
      }
    }
    return valId;
  }

  /**
   * Works like newTypeID over instruction ids, so with only "ADD  #1" present the result is "ADD
   * #2".
   */
  public String newInstID(String name) {
    int maxOp = 1;
    String[] insId = getInstList();
    for (int i = 0; i < insId.length; i++) {
      String n = idToName(insId[i]);
      if (n.compareTo(name) == 0) {
        String s = idToNum(insId[i]);
        int n1 = new Integer(s).intValue();
        if (n1 >= maxOp) {
          maxOp = n1 + 1;
        }
      }
    }
    String newId = name + "  #" + String.valueOf(maxOp);
    return newId;
  }

    /**
     * One interrupt/exception row: a valid checkbox, a name, and three property panels for type,
     * condition and mask. The markColor and offColor here are the row's own fields, so marking
     * colours the whole row panel, while setCurrent uses curColor.
     */
    private class ExptItem extends JPanel {
        private JCheckBox           valid;
        private JTextField          name;
        private JPanel              typpnl;
        private JLabel              typlbl;
        private JComboBox<String>   type;
        private boolean exdeleteFlg = false;
        private JPanel              conpnl;
        private JLabel              conlbl;
        private JPanel              contyp;
        private JComboBox<String>   ctypbox;
        private JPanel              conitem;
        GridBagLayout               condgb;
        private ExptCondItem[]      condpl;
        private int   condcnt;
        private JPanel              maskpnl;
        private JLabel              masklbl;
        private JComboBox<String>   rnbox;
        private JTextField          postxt;
        private JTextField          rvtxt;
        private JPanel              mkbpnl;
        private ButtonGroup         maskable;
        private JRadioButton        yes;
        private JRadioButton        no;
        private boolean mark;
        private Color   markColor = Color.blue;
        private Color   offColor;

        /**
         * ExptProperty runs first, because it creates the panels added below and builds combo
         * boxes from portname and maskname, which setData must already have filled. Listeners:
         * valid goes to a new changeDivider, the yes radio and the type combo to selectDivider,
         * Enter in the name to keyDivider, and clicks to exptMouseDivider.
         */
        private ExptItem() {
            GridBagConstraints gc = new GridBagConstraints();
            GridBagLayout      gb = new GridBagLayout();

            setLayout(gb);
            setBorder(BorderFactory.createLoweredBevelBorder());

            condcnt = 0;
            mark = false;
            offColor = getBackground();

            gc.fill = GridBagConstraints.NONE;
            gc.anchor = GridBagConstraints.NORTHWEST;
            gc.weightx = 1.0;

            //Property
            ExptProperty();

            valid = new JCheckBox();
            gc.insets = new Insets(2,20,2,2);
            addOnGrid(this, valid,gb,gc, 0, 0, 1, 4, 0, 0);

            name = new JTextField(12);
            gc.insets = new Insets(2,2,2,2);
            addOnGrid(this, name, gb, gc, GridBagConstraints.RELATIVE, 0, 1, 3, 0, 0);

            gc.fill = GridBagConstraints.BOTH;
            gc.insets = new Insets(0,0,0,0);
            addOnGrid(this, typpnl, gb, gc, 2, 1, 1, 1, 1.0, 0);
            addOnGrid(this, conpnl, gb, gc, 2, 2, 1, 1, 1.0, 0);
            addOnGrid(this, maskpnl, gb, gc, 2, 3, 1, 1, 1.0, 0);

            //Adaptors
            changeDivider valdiv = new changeDivider();
            valid.addItemListener(valdiv);

            selectDivider mbpdiv = new selectDivider();
            yes.addItemListener(mbpdiv);

            selectDivider typdiv = new selectDivider();
            type.addItemListener(typdiv);

            keyDivider ktdiv = new keyDivider();
            name.addKeyListener(ktdiv);

            exptMouseDivider msdiv = new exptMouseDivider();
            addMouseListener(msdiv);
            name.addMouseListener(msdiv);
        } //Constructor

  /**
   * Makes this row's name field the one that keyDivider and newLalAction check before appending a
   * row.
   */
  private void setLast() {
      lst = name;
  }
        /** Set an exception item to a panel. */
        private void setItem(String valid, String nam, String typ, String cycle,
                             String cndtyp, String masb, String mrnam, String pos, String conval) {
            // Fills the row, and a valid row gets a read-only name. A mask register name that is
            // not in maskname and is not Unselected shows a message and makes the row invalid and
            // not maskable. masb "true" selects yes and anything else selects no, and the row
            // becomes the last row.
            name.setText(nam); // exception name

            if (valid.equals("true")) { // valid
                this.valid.setSelected(true);
                name.setEditable(false);

            } else {
                this.valid.setSelected(false);
            }

            this.type.setSelectedItem(typ); // type
  this.ctypbox.setSelectedItem(cndtyp); // condition type

            boolean match = false;
            // Scans every slot; equals returns false for the null slots.
            for (int i=0; i<maskname.length; i++) {
                if (mrnam.equals(maskname[i])) { // mask register name
                    match = true;
                }
            }
            if ((!match) && (!(mrnam.equals("Unselected")))) {
                JOptionPane.showMessageDialog(this,
                        mrnam + " is not defined in Resource Declaration.");
                masb = "false";
                this.valid.setSelected (false);
            }
            rnbox.setSelectedItem(mrnam); // mask register name

            postxt.setText(pos); // position
            rvtxt.setText(conval); // register value

            if (masb.equals("true")) {
      yes.setSelected(true);  // yes ?
            } else {
      no.setSelected(true); // no ?
            }
  setLast();
        } //setItem

  /** Get the valid state of the item. */
  private String getValid() {
      if (valid.isSelected()) { // Valid
                return "true";
            } else {
                return "false";
            }
        } //getValid
  private String getExpt() {
      return name.getText(); // Exception name
        }
  private String getType() {
      return (String)type.getSelectedItem(); // Handler Type
        }
  private String getCondType() {
      return (String)ctypbox.getSelectedItem(); // Condition type
        }
  /**
   * Joins the serialized condition lines; lines whose port is Unselected add nothing.
   */
  private String getCondItemSet() {
            String condItmSt = "";
            for (int i=0; i<condcnt; i++) {
                condItmSt = condItmSt + this.condpl[i].getCondItem();
            }
            return condItmSt;
        }
  /**
   * YES or NO as stored under maskable; setData reads only NO as not maskable.
   */
  private String getMaskableYes() {
      if (yes.isSelected()) {
                return "YES";
      } else {
                return "NO";
            }
        } //getMaskableYes
  private String getMaskRegName() {
      return (String)rnbox.getSelectedItem(); // Mask Register Name
        }
  private String getPosition() {
      return postxt.getText(); // Position
        }
  private String getRegValue() {
      return rvtxt.getText(); // Register value
        }

  //Delete
  public void setExDeleteFlg() {
      exdeleteFlg = true;
        }
  public void unsetExDeleteFlg() {
      exdeleteFlg = false;
        }
  public boolean getExDeleteFlg() {
      return exdeleteFlg;
        }
  /** Toggle item mark. */
  private void toggleMark() {
            if (mark == true) {
                unsetMark();
            } else {
                setMark();
            }
        }
  /** Marked item */
  private void setMark() {
      setBackground(markColor);
            repaint();
            mark = true;
        }
  /** Unmark item */
  private void unsetMark() {
            // Restores the background only while it is markColor, so a current-row colour survives
            // unmarking.
            if (getBackground() == markColor)
                setBackground(offColor);
            repaint();
            mark = false;
        }
  private boolean isMarked() {
      return mark;
        }
  /**
   * Highlight for the current row; it also clears the mark flag.
   */
  private void setCurrent() {
            setBackground(curColor);
            repaint();
            mark = false;
        }
  private void unsetCurrent() {
            setBackground(offColor);
            repaint();
        }

        //Condition-----------------------------------------------------------
        private class ExptCondItem extends JPanel {
            /**
             * One condition line: a port combo, a valid checkbox and an active value.
             */
            private  JComboBox<String>       pnbox; //port name
            private  JCheckBox       vcheck; //valid
            private  JTextField      vtxt; //active value
            int      i;

            /**
             * Adds its three controls as the next line of the enclosing row's conitem and
             * increments condcnt. In condpl[condcnt] = new ExptCondItem(), the index is evaluated
             * before the constructor runs, so with condcnt 0 the line goes into slot 0 and condcnt
             * becomes 1.
             */
            private ExptCondItem() {
                GridBagConstraints gc = new GridBagConstraints();

                //Frame
                vcheck = new JCheckBox();
                pnbox = new JComboBox<String>();
                pnbox.setName("PortName");
    pnbox.addItem("Unselected");
    for (i=0; i<portname.length; i++) {
          if (portname[i] != null) {
        pnbox.addItem(portname[i]);
          }
    }

                vtxt = new JTextField(16);

                //Panel
                gc.insets = new Insets(2, 20, 2, 2);
                addOnGrid(conitem, vcheck, condgb, gc,
                          0, GridBagConstraints.RELATIVE, 1, 1, 0, 0);
                gc.insets = new Insets(0, 0, 0, 0);
                addOnGrid(conitem, pnbox, condgb, gc,
                          1, GridBagConstraints.RELATIVE, 1, 1, 0, 0);

                gc.fill = GridBagConstraints.NONE;
                gc.anchor = GridBagConstraints.WEST;
                addOnGrid(conitem, vtxt, condgb, gc,
                          2, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0);
                //Divider
                CondValidDivider cvalid = new CondValidDivider();
                vcheck.addItemListener(cvalid);
    CondKeyDivider kcond = new CondKeyDivider();
    vtxt.addKeyListener(kcond);

                conitem.setVisible(false);
                conitem.setVisible(true);

                condcnt++;

      } //ExptCondItem

            /**
             * Fills this line and, through condpl[condcnt], appends one more empty line to the
             * row. A port that is not among portname is added to this combo, reported with a
             * message and loaded as invalid.
             */
            private void setCondItem(String cvalid, String pname, String conval) {
                boolean mtch = false;

                condpl[condcnt] = new ExptCondItem();
                for (i=0; i<portname.length; i++) {
                    if (pname.equals(portname[i])) {
                        mtch = true;
                    }
                }

                if (!(mtch)) {
                    pnbox.addItem(pname);
                    cvalid = "false";
                    JOptionPane.showMessageDialog(this, pname
                        + " is not defined in Insterface Definition.");
                }

                pnbox.setSelectedItem(pname);
                vtxt.setText(conval);

                if (cvalid.equals("true")) {
                    this.vcheck.setSelected(true);
                } else {
                    this.vcheck.setSelected(false);
                }
            } //setCondItem

            private String getCondValid() {
                if (vcheck.isSelected()) { // Valid
                    return "true";
                } else {
                    return "false";
                }
            } //getCondValid
            private String getCondPortName() {
      return (String)pnbox.getSelectedItem(); // Port Name
            }
            private String getActValue() {
      return vtxt.getText(); // Active value
            }
            /**
             * Serializes as port{valid{..}active_value{..}} after checkDBform on each part; an
             * Unselected port gives an empty string.
             */
            private String getCondItem() {
                String condport = PeasDB.checkDBform(getCondPortName());
                String valid = PeasDB.checkDBform(getCondValid());
                String value = PeasDB.checkDBform(getActValue());
                if (!(condport.equals("Unselected"))) {
                    return condport+"{"+"valid"+"{"+valid+"}"+
                    "active_value"+"{"+value+"}"+"}";
                } else {
                    return "";
                }
            } //getCondItem
        } //ExptCondItem

  /** Check whether a new condition line may be added. */
  private boolean CondLineCheck() {
      // A new line is refused while the last line's value is empty, or once MAX_EXPT_COND lines
      // exist.
      if (condpl[condcnt-1].vtxt.getText().equals("")) {
                JOptionPane.showMessageDialog(this,
                                              "There is already last empty line.");
                return false;
            }
            if (condcnt == MAX_EXPT_COND) {
                JOptionPane.showMessageDialog(this,
                                              "Maximum count of Port is 10.");
                return false;
            }
            return true;
        } //CondLineCheck
        private class CondKeyDivider extends KeyAdapter {
            /**
             * Enter in a value field appends a condition line when CondLineCheck allows it.
             */
            public void keyPressed(KeyEvent e) {
                String k = KeyEvent.getKeyText(e.getKeyCode());
                if (k.equals("Enter")) {
                    if (CondLineCheck()) {
                        condpl[condcnt] = new ExptCondItem();
                    }
                }
            } //keyPressed
      } //CondKeyDivider

  /** Valid divider. */
        private class CondValidDivider implements ItemListener { /* Action listener to */
            public void itemStateChanged(ItemEvent e) { // change edit mode
                // Finds the line whose checkbox fired. Checking runs CondValidCheck and locks the
                // port and value on success. On failure CondValidCheck unchecks the box, which
                // fires again and takes the unchecked branch, leaving the controls enabled.
                Object src = e.getSource();
                for (int i=0; i<condpl.length; i++) {
                    if ((condpl[i] != null) && (src == condpl[i].vcheck)) {
                        boolean editable = condpl[i].vcheck.isSelected();
                        if (editable) {
                            if (CondValidCheck(i)) {
                                condpl[i].pnbox.setEnabled(!editable);
                                condpl[i].vtxt.setEnabled(!editable);
                            }
                        } else {
                                condpl[i].pnbox.setEnabled(!editable);
                                condpl[i].vtxt.setEnabled(!editable);
                        }
                        return;
                    }
                }
            } //itemStateChanged
        } //CondValidDivider

  /**
   * Each of these unchecks the box with a message: a port already used by another checked line, a
   * port not in portname, Unselected, an empty value, or a value that Integer.parseInt rejects,
   * such as "0x1".
   */
  private boolean CondValidCheck(int i) {
            boolean mtch = false;
            String  pn;
      pn = (String)condpl[i].pnbox.getSelectedItem();
            for (int j=0; j<condpl.length; j++) {
                if (condpl[j] != null) {
                    String pn2 = (String)condpl[j].pnbox.getSelectedItem();
                    if ((pn.equals(pn2)) && (i!=j) && (condpl[j].vcheck.isSelected())) {
                        JOptionPane.showMessageDialog(this,
                                 "Found same name " + pn + " at line " + (j+1)
                                     + ".\n" + "Please select a different Port Name.");
                        condpl[i].vcheck.setSelected(false);
                        return false;
      }
      }
      }
            for (int j=0; j<portname.length; j++) {
    if (pn.equals(portname[j])) {
          mtch = true;
                }
            }
            if ((!mtch) && (!(pn.equals("Unselected")))) {
                condpl[i].vcheck.setSelected(false);
                JOptionPane.showMessageDialog(this, pn
                                    + " is not defined in Interface Definition.");
                return false;
            }
            if ((pn.equals("Unselected"))) {
                JOptionPane.showMessageDialog(this,
                                              "Please select a Port Name.");
                condpl[i].vcheck.setSelected(false);
                return false;
      }

            if (condpl[i].vtxt.getText().equals("")) {
                JOptionPane.showMessageDialog(this,
                                              "Please input an Active Value.");
                condpl[i].vcheck.setSelected(false);
                return false;
            }

            try {
                Integer.parseInt(condpl[i].vtxt.getText());
            } catch (NumberFormatException e) {
                JOptionPane.showMessageDialog(this,
                                              "Please input a whole number "
                                              + "at Condition Active Value.");
                condpl[i].vcheck.setSelected(false);
                return false;
            }

            return true;
        } //CondValidCheck

  //Item Panel
  private void ExptProperty() {
      // Creates the three property panels. The type combo lists External, Internal, NMI and Reset,
      // and the condition-type combo starts disabled. conitem and condgb are made before the first
      // ExptCondItem, which adds itself to them, and condpl holds MAX_EXPT_COND lines.
      GridBagConstraints    gc = new GridBagConstraints();
  GridBagLayout         gb = new GridBagLayout();

  typpnl = new JPanel();
      typpnl.setLayout(gb);
      typpnl.setBorder(BorderFactory.createLoweredBevelBorder());

      typlbl = new JLabel("Type            ");
      addOnGrid(typpnl, typlbl, gb, gc, 0, 0, 1, 1, 0, 0);

  type = new JComboBox<String>();
  type.setName("Type");
  type.addItem("External");
  type.addItem("Internal");
  type.addItem("NMI");
  type.addItem("Reset");

  gc.anchor = GridBagConstraints.WEST;
      addOnGrid(typpnl, type, gb, gc, 1, 0, 1, 1, 1.0, 0);
      //Condition Type
      GridBagConstraints    gc2 = new GridBagConstraints();
      GridBagLayout         gb2 = new GridBagLayout();

      contyp = new JPanel();
      contyp.setLayout(gb2);
      contyp.setBorder(BorderFactory.createLoweredBevelBorder());

      conlbl = new JLabel("Type  ");
      addOnGrid(contyp, conlbl, gb2, gc2, 0, 0, 1, 1, 0, 0);

  ctypbox = new JComboBox<String>();
  ctypbox.setEnabled(false);
                ctypbox.setName("CondType");
  ctypbox.addItem("Unselected");
          ctypbox.addItem("decode_error");
  ctypbox.addItem("instr_specific");

  gc2.anchor = GridBagConstraints.WEST;
      addOnGrid(contyp, ctypbox, gb2, gc2, 1, 0, 1, 1, 1.0, 0);

      //Condition
      GridBagConstraints    condgc = new GridBagConstraints();
      condgb = new GridBagLayout();

      conitem = new JPanel();
      conitem.setLayout(condgb);
      conitem.setBorder(BorderFactory.createLoweredBevelBorder());

      conlbl = new JLabel("Valid");
      conlbl.setBorder(BorderFactory.createLoweredBevelBorder());
      condgc.fill = GridBagConstraints.BOTH;
      condgc.anchor = GridBagConstraints.WEST;
      addOnGrid(conitem, conlbl, condgb, condgc, 0, 0, 1, 1, 0, 0);

      conlbl = new JLabel("Port Name");
      conlbl.setBorder(BorderFactory.createLoweredBevelBorder());
      addOnGrid(conitem, conlbl, condgb, condgc, 1, 0, 1, 1, 0, 0);

      conlbl = new JLabel("Active Value");
      conlbl.setBorder(BorderFactory.createLoweredBevelBorder());
      addOnGrid(conitem, conlbl, condgb, condgc, 2, 0, 1, 1, 1.0,0);

      //Port List
      condpl = new ExptCondItem[MAX_EXPT_COND];
      condpl[condcnt] = new ExptCondItem();

      //Port Condition Panel
      GridBagConstraints    gc3 = new GridBagConstraints();
      GridBagLayout         gb3 = new GridBagLayout();

      conpnl = new JPanel();
      conpnl.setLayout(gb3);
      conpnl.setBorder(BorderFactory.createLoweredBevelBorder());

      conlbl = new JLabel("Condition     ");
      addOnGrid(conpnl, conlbl, gb3, gc3, 0, 0, 1, 5, 0, 0);

      gc3.fill = GridBagConstraints.BOTH;

      addOnGrid(conpnl, contyp, gb3, gc3, 1, 0, 1, 1, 1.0, 0);
      addOnGrid(conpnl, conitem, gb3, gc3, 1, 1, 1, 1, 1.0, 0);

      //Mask Bit Panel
      GridBagConstraints    gc4 = new GridBagConstraints();
      GridBagLayout         gb4 = new GridBagLayout();

      mkbpnl = new JPanel();
      mkbpnl.setLayout(gb4);

      //Check
      maskable = new ButtonGroup();
      // yes and no share a ButtonGroup, so selecting one clears the other.
      yes = new JRadioButton("Yes");
      no = new JRadioButton("No");
      maskable.add(yes);
      maskable.add(no);

      addOnGrid(mkbpnl, yes, gb4, gc4, 0, 0, 1, 1, 0, 0);
      addOnGrid(mkbpnl, no, gb4, gc4, 1, 0, 1, 1, 1.0,0);

      //Mask Panel
      GridBagConstraints    mkgc2 = new GridBagConstraints();
      GridBagLayout         mkgb2 = new GridBagLayout();

      maskpnl = new JPanel();
      maskpnl.setLayout(mkgb2);
      maskpnl.setBorder(BorderFactory.createLoweredBevelBorder());

      mkgc2.anchor = GridBagConstraints.WEST;
      mkgc2.fill = GridBagConstraints.BOTH;

      masklbl = new JLabel("Mask            ");
      addOnGrid(maskpnl, masklbl, mkgb2, mkgc2, 0, 0, 1, 4, 0, 0);

      masklbl = new JLabel("Maskable");
      masklbl.setBorder(BorderFactory.createLoweredBevelBorder());
      addOnGrid(maskpnl, masklbl, mkgb2, mkgc2, 1, 0, 1, 1, 0, 0);

      mkgc2.fill = GridBagConstraints.NONE;
      addOnGrid(maskpnl, mkbpnl, mkgb2, mkgc2, 2, 0, 1, 1, 1.0, 0);

      masklbl = new JLabel("Register Name");

  //interface register name(mask)
  rnbox = new JComboBox<String>();
  rnbox.setName("MRegisterName");
  rnbox.addItem("Unselected");
  // Mask register choices: Unselected, then every non-null slot of maskname.
  for (int i=0; i<maskname.length; i++) {
        if (maskname[i] != null) {
      rnbox.addItem(maskname[i]);
        }
  }

  masklbl.setBorder(BorderFactory.createLoweredBevelBorder());
      mkgc2.fill = GridBagConstraints.BOTH;
      addOnGrid(maskpnl, masklbl, mkgb2, mkgc2, 1, 1, 1, 1, 0, 0);

      mkgc2.fill = GridBagConstraints.NONE;
      addOnGrid(maskpnl, rnbox, mkgb2, mkgc2, 2, 1, 1, 1, 1.0,0);

      masklbl = new JLabel("Position");
      postxt = new JTextField(20);
      masklbl.setBorder(BorderFactory.createLoweredBevelBorder());
      mkgc2.fill = GridBagConstraints.BOTH;
      addOnGrid(maskpnl, masklbl, mkgb2, mkgc2, 1, 2, 1, 1, 0, 0);
      mkgc2.fill = GridBagConstraints.NONE;
      addOnGrid(maskpnl, postxt, mkgb2, mkgc2, 2, 2, 1, 1, 1.0,0);

      masklbl = new JLabel("Register Value");
      rvtxt = new JTextField(20);
      masklbl.setBorder(BorderFactory.createLoweredBevelBorder());
      mkgc2.fill = GridBagConstraints.BOTH;
      addOnGrid(maskpnl, masklbl, mkgb2, mkgc2, 1, 3, 1, 1, 0, 0);
      mkgc2.fill = GridBagConstraints.NONE;
      addOnGrid(maskpnl, rvtxt, mkgb2, mkgc2, 2, 3, 1, 1, 1.0,0);

  } //ExptProperty
    } //ExptItem

    private class keyDivider extends KeyAdapter {
        /**
         * While the design is not complete, Enter in the last row's name field appends a new row,
         * provided that name is not empty.
         */
        public void keyPressed(KeyEvent e) {

        if (!getComplete()) {
	    Object   src;
	    String  k;

	    src = e.getSource();
	    k = KeyEvent.getKeyText(e.getKeyCode());
                if ((k.equals("Enter")) &&
                    ((src == lst) && !(lst.getText().compareTo("") == 0))) {
                    addLastItem(null);
                }
	    }
        } //keyPressed
    } //keyDivider

	/**
	 * Creates one EditField per child of Edit, reading the field type and attribute of its Type
	 * side and of its Instruction side. The array has exactly one slot per child.
	 */
	private void setFieldTable(PeasDB mpdb) {
		String[] ll = mpdb.getStringArray("Edit");
		String ity,iat,ety,eat;

		efld = new EditField[ll.length];

		for (int i=0; i<ll.length; i++) {
			ety = mpdb.getString(new String[] {"Edit", ll[i], "Type", "FieldType"});
			eat = mpdb.getString(new String[] {"Edit", ll[i], "Type", "FieldAttr"});
			ity = mpdb.getString(new String[] {"Edit", ll[i], "Instruction", "FieldType"});
			iat = mpdb.getString(new String[] {"Edit", ll[i], "Instruction", "FieldAttr"});
			efld[i] = new EditField();
			efld[i].setTable(ety, eat, ity, iat);
		}
	}

	/**
	 * Builds the File, Edit, Search, Sort and Help menus. Every item reports to aDiv. Insert is a
	 * checkbox item whose state setTypeItem and setInstItem read directly.
	 */
	private void setMenubar() {
		JMenuBar bar = new JMenuBar();

		// File Menu
		JMenu fm = new JMenu("File");
		miCmt = new JMenuItem("Commit");
		fm.add(miCmt);
		miCls = new JMenuItem("Close");
		fm.add(miCls);
		bar.add(fm);

		// Edit Menu
		JMenu em = new JMenu("Edit");
		miTyDel = new JMenuItem("TypeDelete");
		em.add(miTyDel);
		miInDel = new JMenuItem(LABEL_STR_SHORT + "Delete");
		em.add(miInDel);
		miExDel = new JMenuItem("ExptDelete");
		em.add(miExDel);
		em.addSeparator();
		miTyCpy = new JMenuItem("TypeCopy");
		em.add(miTyCpy);
		miInCpy = new JMenuItem(LABEL_STR_SHORT + "Copy");
		em.add(miInCpy);
		em.addSeparator();
		miIns = new JCheckBoxMenuItem("Insert");
		em.add(miIns);
		em.validate();
		miAdd = new JMenuItem("Add");
		em.add(miAdd);
		em.addSeparator();
		miTyRen = new JMenuItem("TypeRename");
		em.add(miTyRen);
		miInRen = new JMenuItem("InstRename");
		em.add(miInRen);
		em.addSeparator();
		miMov = new JMenuItem("Move");
		em.add(miMov);
		miMrk = new JMenuItem("Mark");
		em.add(miMrk);
		miClm = new JMenuItem("Mark Clear");
		em.add(miClm);
		bar.add(em);
		mEdit = em;

		// Search Menu
		JMenu sm = new JMenu("Search");
		miNSch = new JMenuItem("Name Search");
		sm.add(miNSch);
		miISch = new JMenuItem("Item Search");
		sm.add(miISch);
		bar.add(sm);

		// Sort Menu
		JMenu srtMenu = new JMenu("Sort");
		miSrt = new JMenuItem("Sort");
		srtMenu.add(miSrt);
		bar.add(srtMenu);

		// Help Menu
		JMenu hm = new JMenu("Help");
		miVer = new JMenuItem("Version ...");
		hm.add(miVer);
		bar.add(hm);

		this.setJMenuBar(bar);

		miCmt.addActionListener(aDiv);
		miCls.addActionListener(aDiv);
		miTyDel.addActionListener(aDiv);
		miInDel.addActionListener(aDiv);
		miExDel.addActionListener(aDiv);
		miTyCpy.addActionListener(aDiv);
		miInCpy.addActionListener(aDiv);
		miAdd.addActionListener(aDiv);
		miTyRen.addActionListener(aDiv);
		miInRen.addActionListener(aDiv);
		miMov.addActionListener(aDiv);
		miMrk.addActionListener(aDiv);
		miClm.addActionListener(aDiv);
		miNSch.addActionListener(aDiv);
		miISch.addActionListener(aDiv);
		miSrt.addActionListener(aDiv);
		miVer.addActionListener(aDiv);
	}

	/**
	 * Keeps an exception row's controls consistent with its choices, and only for rows whose valid
	 * box is unchecked. The yes radio enables or disables the mask fields. Choosing Internal
	 * enables the condition type and turns off all condition lines; any other type disables the
	 * condition type and re-enables the lines. Reset and NMI force not maskable, and External
	 * follows the yes radio. A null selection, set briefly by setEditable and validAction, is
	 * ignored.
	 */
	private class selectDivider implements ItemListener {

		public void itemStateChanged(ItemEvent ev) {
			Object obj = ev.getSource();

			for (int i=0; i<exptpl.length; i++) {
				if ((exptpl[i] != null) && (!exptpl[i].valid.isSelected())) {
					if (obj == exptpl[i].yes) {
						boolean is = exptpl[i].yes.isSelected();

						exptpl[i].rnbox.setEnabled(is);
						exptpl[i].postxt.setEnabled(is);
						exptpl[i].rvtxt.setEnabled(is);
						break;
					} else if (obj == exptpl[i].type) {
						exptpl[i].yes.setEnabled(false);
						exptpl[i].no.setEnabled(false);

						Object s = exptpl[i].type.getSelectedItem();
						if (s == null) {
							break;
						} else if (s.equals("Internal")) {
							exptpl[i].ctypbox.setEnabled(true);
							maskSetEditable(exptpl[i].yes.isSelected(), i);
							exptpl[i].yes.setEnabled(true);
							exptpl[i].no.setEnabled(true);

							for (int j=0; j<exptpl[i].condpl.length; j++) {
								if (exptpl[i].condpl[j] == null) {
									break;
								}

								exptpl[i].condpl[j].vcheck.setSelected(false);
								exptpl[i].condpl[j].vcheck.setEnabled(false);
								exptpl[i].condpl[j].pnbox.setEnabled(false);
								exptpl[i].condpl[j].vtxt.setEnabled(false);
							}

							break;
						}

						for (int j=0; j<exptpl[i].condpl.length; j++) {
							if (exptpl[i].condpl[j] == null) {
								break;
							}
							exptpl[i].condpl[j].vcheck.setEnabled(true);
							boolean isChecked = exptpl[i].condpl[j].vcheck.isSelected();
							exptpl[i].condpl[j].vcheck.setSelected(isChecked);
							exptpl[i].condpl[j].pnbox.setEnabled(!isChecked);
							exptpl[i].condpl[j].vtxt.setEnabled(!isChecked);
						}

						exptpl[i].ctypbox.setEnabled(false);

						if (s.equals("Reset")) {
							maskSetEditable(false, i);
						} else if (s.equals("NMI")) {
							maskSetEditable(false, i);
						}

						if (s.equals("External")) {
							maskSetEditable(exptpl[i].yes.isSelected(), i);
							exptpl[i].yes.setEnabled(true);
							exptpl[i].no.setEnabled(true);
						}

						break;
					}
				}
			}

			return;
		} // itemStateChanged()

		/**
		 * Enables or disables all mask controls together; disabling first selects no.
		 */
		void maskSetEditable(boolean TF, int td) {
			if (!TF) {exptpl[td].no.setSelected(true);}
			exptpl[td].yes.setEnabled(TF);
			exptpl[td].no.setEnabled(TF);
			exptpl[td].rnbox.setEnabled(TF);
			exptpl[td].postxt.setEnabled(TF);
			exptpl[td].rvtxt.setEnabled(TF);
			return;
		}
	}

	private class changeDivider implements ItemListener {
		/**
		 * The Complete checkbox goes straight to completeAction. For row checkboxes, the row kind
		 * comes from the suffix of the parent's class name (the inner classes are named
		 * InstFrame$TypeItem and so on). shelled is cleared before ExceptionStateChanged, so
		 * checkboxes changed there are not blocked.
		 */
		public void itemStateChanged(ItemEvent e) {
			Object obj = e.getSource();
			if (obj == cmp) {
				completeAction(e);
				return;
			}

			if (shelled) {return;}
			shelled = true;

			String pn = ((Component) obj).getParent().getClass().getName();
			if  (pn.endsWith("TypeItem")) {TypeItemStateChanged(e);}
			else if (pn.endsWith("InstItem")) {InstItemStateChanged(e);}
			else if (pn.endsWith("ExptItem")) {shelled = false; ExceptionStateChanged(e);}
			shelled = false;
			return;
		}
		/**
		 * Checking a type when another valid type has the same name asks first: OK invalidates
		 * that type and all its instructions, and Cancel unchecks this one. Unchecking lists the
		 * valid instructions of this type, and OK invalidates them. The setSelected calls here
		 * fire changeDivider again, which returns at once because shelled is set.
		 */
		void TypeItemStateChanged(ItemEvent e) {
			Object obj = e.getSource();
			JCheckBox tm = (JCheckBox) obj;
			TypeItem tp = (TypeItem) ((Component) obj).getParent();

			if (tm.isSelected()) {
				TypeItem same = getValidType(tp.getID());
				if (same != null) {
					String s = "There is a valid " + LABEL_STR.toLowerCase() + " type'" + same.getID() + " which has same name\n"
						+ "If you press OK, invalidate that " + LABEL_STR.toLowerCase() + " type and "
						+ "all " + LABEL_STR.toLowerCase() + " refer to it.\n"
						+ "Continue this process ?";
					int ans = JOptionPane.showConfirmDialog(InstFrame.this, s, LABEL_STR_SHORT + "Type CheckBox Confirm", JOptionPane.OK_CANCEL_OPTION);
					if (ans == JOptionPane.OK_OPTION) {
						same.vld.setSelected(false);
						InstItem[] ipl = getRefInstItemList(same.getID());
						for (int i=0; i<ipl.length; i++) {
							ipl[i].vld.setSelected(false);
						}
					} else {
						tm.setSelected(false);
						shelled = false;
						return;
					}
				}
			} else {
				InstItem[] ipl = getRefValInstItemList(tp.getID());
				if (ipl.length > 0) {
					String s = "Following " + LABEL_STR.toLowerCase() + "s with type<" + tp.getID() + "> will be invalid\n";
					for (int i=0; i<ipl.length; i++) {
						if (i > MAX_NUM_IN_ERROR) {
							s += "  ... and more\n";
							break;
						} else {
							s += "        " + ipl[i].getID() + "\n";
						}
					}
					s += "\nContinue this process ?";
					int ans = JOptionPane.showConfirmDialog(InstFrame.this, s, LABEL_STR_SHORT + "Type CheckBox Confirm", JOptionPane.OK_CANCEL_OPTION);
					if (ans == JOptionPane.OK_OPTION) {
						for (int i=0; i<ipl.length; i++) {
							ipl[i].vld.setSelected(false);
						}
					} else {
						// Cancel, or closing the dialog, re-selects the type box; the event this fires is
						// swallowed by shelled, so the referencing instructions stay as they were.
						tm.setSelected(true);
						shelled = false;
					}
					return;
				}
			}
		}

		/**
		 * Checking an instruction requires its type to be valid, and a valid instruction with the
		 * same name is invalidated. A name used by a valid exception, or an empty format, unchecks
		 * it with a message; these two checks do not return, so both messages can appear.
		 */
		void InstItemStateChanged(ItemEvent e) {
			Object obj = e.getSource();
			JCheckBox tm = (JCheckBox) obj;
			InstItem ip = (InstItem) ((Component) obj).getParent();

			if (tm.isSelected()) {
				TypeItem tt = searchTypeItem(ip.getTypeID());
				if (!tt.vld.isSelected()) {
					String s = LABEL_STR + " type '" + tt.getID() + "' is invalid, so this process can't continue";
					JOptionPane.showMessageDialog(InstFrame.this, s);
					tm.setSelected(false);
					shelled = false;
					return;
				}

				InstItem same = getValidInst(ip.getID());
				if (same != null) {
					JOptionPane.showMessageDialog(InstFrame.this, "Invalidate " + LABEL_STR + " '" + same.getID() + "' which has same name.");
					same.vld.setSelected(false);
				}

				String nm = ip.getInst();
				if (isSameExpt(nm)) {
					JOptionPane.showMessageDialog(InstFrame.this, "Found same name in Exception.\n" +
					                                              "Please input a different " + LABEL_STR + " name.");
					shelled = false;
					tm.setSelected(false);
				}

				String fmt = ip.getInstFormat();
				if ((fmt == null) || (fmt.length() == 0)) {
					JOptionPane.showMessageDialog(InstFrame.this, "Please input the format.");
					shelled = false;
					tm.setSelected(false);
				}
			}
		}

		/**
		 * Finds the row that owns the checkbox and hands its index to validAction.
		 */
		void ExceptionStateChanged(ItemEvent e) {
			Object obj = e.getSource();
			for (int i=0; i<exptpl.length; i++) {
				if ((exptpl[i] != null) && (obj == exptpl[i].valid)) {
					validAction(e, i);
					break;
				}
			}

			return;
		}
	}

	private class eventDivider implements ActionListener {

		/**
		 * Dispatches by comparing the event source with each menu item and button.
		 */
		public void actionPerformed(ActionEvent e) {
			Object obj = e.getSource();

			if (obj == miCls) {closeAction();}
			else if (obj == miCmt) {commitAction();}
			else if (obj == miTyDel) {typeDeleteAction(e);}
			else if (obj == miInDel) {instDeleteAction(e);}
			else if (obj == miExDel) {exptDeleteAction(e);}
			else if (obj == miTyCpy) {typeCopyAction(e);}
			else if (obj == miInCpy) {instCopyAction(e);}
			else if (obj == miAdd) {insertAction(e);}
			else if (obj == miTyRen) {typeRenameAction(e);}
			else if (obj == miInRen) {instRenameAction(e);}
			else if (obj == miMov) {moveAction(e);}
			else if (obj == miMrk) {markAction(e);}
			else if (obj == miClm) {clrmarkAction(e);}
			else if (obj == miNSch) {nameSearchAction(e);}
			else if (obj == miISch) {itemSearchAction(e);}
			else if (obj == miSrt) {sortAction(e);}
			else if (obj == miVer) {versionAction(e);}
			else if (obj == newType) {newType(e);}
			else if (obj == defInst) {defInst(e);}
			else if (obj == newExpt) {newLalAction(e);}
		}

	} // eventDivider
    
    private class mouseDivider extends MouseAdapter {
	/**
	 * Right clicks are ignored. A single middle click toggles a mark, and a single left click
	 * makes a row current or clears it when clicked again. A left double click on a field named
	 * "Instruction Type" passes that type to tf.init and tf.call. On a "Mnemonic" field it passes
	 * the instruction to mf.init and mf.call. Either needs the row's checkbox enabled and neither
	 * frame already showing.
	 */
	public void mouseClicked(MouseEvent me) {

	    //No Right Click
	    if ((me.getModifiers() & me.BUTTON3_MASK) != 0) {	}
	    //Yes middle Click
	    else if ((me.getModifiers() & me.BUTTON2_MASK) != 0){
		if(me.getClickCount() < 2){
		    JTextField txt = (JTextField)me.getSource();
		    // Any text field of a type row marks the row; in an instruction row only the Mnemonic
		    // field does.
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
			// Clicking the current row again clears it. Selecting a type row also clears a current
			// instruction, and selecting an instruction clears a current type.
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

			// In an instruction's row the field sits in an InstItem, whose type is looked up.
			ti = (txt.getParent() instanceof TypeItem) ? (TypeItem)txt.getParent() : searchTypeItem(((InstItem)txt.getParent()).getTypeID());
			//No Invalid Type Editable
			if(!ti.vld.isEnabled()) return;

			// A disabled checkbox blocks this, as on base-processor rows or after Complete. The
			// highlight is cleared before the other frame opens.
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
			    if (mf.isShowing()){
				JOptionPane.showMessageDialog(mf, "Now editing Mnemonic." +
							      "\nYou can't edit "+LABEL_STR +" Type and Mnemonic at the same time.");
				return;
			    }
			    //In case "Instruction Type"
			    if((txt.getParent()).getParent() == pl1){
				// The type row comes from pl1 directly; for the type field of an instruction, it
				// comes from the instruction's type id.
				ti = (TypeItem)txt.getParent();
				typeid = ti.getID();
			    }
			    //In case "Instruction Type" in "Instruction"
			    else if((txt.getParent()).getParent() == pl2){
				ii = (InstItem)txt.getParent();
				ti = searchTypeItem(ii.getTypeID());
				typeid = ti.getID();
			    }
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
				// mf.init receives the id, the type id, a copy of the fields, the format and the
				// base flag.
				mf.init(peas3.InstFrame.this, mnm, mop, mfd, mfm, mbs);
				mf.call();
			    }
			}
		    }
		}
	    }
	}
	/**
	 * A left press selects one character at the press position: the one before the caret, or the
	 * first one when the caret is at 0. The field becomes selectedTf so a search resumes there, so
	 * pressing between the second and third characters selects the second.
	 */
	public void mousePressed(MouseEvent me) {
	    //Left button only
	    if ((me.getModifiers() & me.BUTTON1_MASK) != 0) {
		Object obj = me.getSource();
		Point spt = me.getPoint();
		JTextField txt = (JTextField)obj;
		int pos = txt.viewToModel(spt);
		if ((obj instanceof JTextField) == false) return;
		if (pos != 0)txt.select(pos-1, pos);
		else txt.select(0, 1);
		setSelectedTextField(txt);
	    }
	}
    }

    private class exptMouseDivider extends MouseAdapter {
	/**
	 * Acts only when the source is the row panel itself; events from the name field carry the
	 * JTextField as source and fail the class-name test. A middle click toggles the mark. A left
	 * click makes the row current, or clears it when it already is, and resets the name's
	 * background by validity.
	 */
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

    /**
     * Checking Complete while not complete puts cmp back when mf.edit or tf.edit is set or
     * checkComplete fails, and otherwise saves the rows with registData. Unchecking acts only if
     * the design was complete. Putting cmp back fires this method again with the box unchecked.
     */
    private void completeAction(ItemEvent ie) {
	boolean state = cmp.isSelected();
	if (state) {
	    if (getComplete() == true);
	    else {
		if (mf.edit){
		    JOptionPane.showMessageDialog(this,
						  "Now editing Mnemonic." +
						  "\nClose "+LABEL_STR +" Declaration Window first.");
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
	 // Each path that gets here applies the new state: editing is locked when complete and
	 // reopened when not.
	 setEditable(!state);
	 completeDesign(state);
     }

    /**
     * Only checking is validated. The first field of every valid type must start at the top bit,
     * so with MAXInstBitWidth 32 its MSB must be 31, and offending types are listed. At most one
     * valid External exception may exist. An empty pl1 passes at once and skips the exception
     * check.
     */
    private boolean checkComplete(boolean state) {
	String str;
	TypeItem ti;
	if (state) {   // COMPLETE
	    prt.curDB.setTopPosition();
	    str = prt.curDB.getString("AbsLevelArch{MAXInstBitWidth{select");
	    int mbw = (new Integer(str)).intValue()-1;

	    // PART 1
	    Component[] mainComp = pl1.getComponents();
	    if(mainComp == null) return true;
	    int mainCompCount = pl1.getComponentCount();
	    if(mainCompCount == 0) return true;
	    String[] ll = new String[mainCompCount];
	    int illegalCount = 0;
		//preparing check
	    prt.curDB.setTopPosition();
	    for (int i = 0; i < mainCompCount; i++) {
		ti = (TypeItem)mainComp[i];
		boolean vld = ti.getValid();
		// Enabled
		if (vld) {
		    String msbStr = ti.getMsb(0);
		    int msb = (new Integer(msbStr)).intValue();
		    if (msb != mbw) {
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
	    for(int i=0; i<exptpl.length; i++){
		if(exptpl[i] == null) break;
		if (exptpl[i].getValid().equalsIgnoreCase("true")){
		    if (exptpl[i].getType().equalsIgnoreCase("External")) count++;
		}
	    }
	    if(count > 1){
		String msg = "Only one External interrupt can be defined.";
		JOptionPane.showMessageDialog(this, msg);
		return false;
	    }
	    return true;
	}else return true;
    }
    
    /**
     * Enables or disables editing of every row and of the editing menus and buttons.
     * Base-processor rows stay disabled in New Design with Base Processor when compiler is Yes,
     * and other methods treat a disabled checkbox on a valid row as the base-processor mark.
     */
    private void setEditable(boolean editable){
	Component[] tyItem = pl1.getComponents();
	for(int i=0; i<tyItem.length; i++){
	    TypeItem ty = (TypeItem)tyItem[i];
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
		    // Setting null and then the old item makes two changes, so selectDivider runs twice:
		    // first ignoring null, then reapplying the rules for the type.
		    Object obj = exptpl[i].type.getSelectedItem();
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
     * Writes the whole window back through exchangePart: Complete as ON or OFF, MaxInstId, every
     * type and every instruction in panel order, then the exception rows in vecExItem order. It
     * then carries instruction renames through replaceItemValue and calls saveDesign and
     * prt.setRgstFlg. Sorting or moving rows therefore changes the stored order.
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
	// Each type becomes id{Valid{..}Name{..}Entity{1{MSB{..}LSB{..}...}2{...}}BaseProcessor{..}},
	// with its fields numbered from 1.
	for(int i=0; i<typeCompCount; i++){
	    TypeItem ty = (TypeItem)typeItem[i];
	    boolean vid = ty.getValid();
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
		it += String.valueOf(j+1);
		String indexed_val = "";

		// The displayed address-mode name is turned back into its stored value using the same
		// parallel lists as setData; a name that is not found is stored as empty.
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
	    // EditField values are numbered from 1 in the order of getField, which matches how setData
	    // reads them back.
	    for(int j=0; j<fd.length; j++) tyin += String.valueOf(j+1)+"{"+PeasDB.checkDBform(fd[j])+"}";
	    tyin += "}";
	    tyin += "Format{"+ff+"}";
	    tyin += "BaseProcessor"+"{"+String.valueOf(ii.getBase())+"}";
	    tyin += "}";

	    //Rename operation
	    if(ii.getIDOld()!=null){
		// Renames are collected as (old id, new id) pairs and idOld is cleared, so each rename is
		// carried over once.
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

        for (int j=0; j<cnt && vecExItem.elementAt(0) != null; j++){

	    String expt = PeasDB.checkDBform(((ExptItem)vecExItem.elementAt(j)).getExpt());
	    // An empty or single-space name is stored as a lone double quote, which setData turns back
	    // into an empty name.
	    if (expt.compareTo(" ") == 0) expt = "\"";
	    if (expt.length() == 0) expt = "\"";
	    // For dummy exception
	    if (expt.compareTo(DUMMYPANEL) == 0) continue;
	    
	    String evid = PeasDB.checkDBform(((ExptItem)vecExItem.elementAt(j)).getValid());
	    // cycle is always written as 1, and description, assertion and comment are written empty.
	    String cycl = "1";
	    String typ = PeasDB.checkDBform(((ExptItem)vecExItem.elementAt(j)).getType());
	    String csti = ((ExptItem)vecExItem.elementAt(j)).getCondItemSet();
	    String ctyp = PeasDB.checkDBform(((ExptItem)vecExItem.elementAt(j)).getCondType());
	    String mkbl = PeasDB.checkDBform(((ExptItem)vecExItem.elementAt(j)).getMaskableYes());
	    String rnam = PeasDB.checkDBform(((ExptItem)vecExItem.elementAt(j)).getMaskRegName());
	    String rpos = PeasDB.checkDBform(((ExptItem)vecExItem.elementAt(j)).getPosition());
	    String rvlu = PeasDB.checkDBform(((ExptItem)vecExItem.elementAt(j)).getRegValue());

	    exb += expt+"{";
	    exb += ("valid"+"{"+evid+"}"+"type"+"{"+typ+"}"+"cycle"+"{"+cycl+"}");
	    exb += ("description"+"{"+"}"+"assertion"+"{"+"}"+"comment"+"{"+"}");
	    // condition_type is written first inside condition, followed by the condition lines;
	    // setData relies on that order.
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
	    // Applied after all parts are written; each pair changes the old id to the new one under
	    // MOD{Instruction{.
	    prt.curDB.replaceItemValue(itnmup, itnmlw, "MOD{Instruction{");
	}
        saveDesign();
        prt.setRgstFlg();
    }

	/*--------------------------------------------------
	 * newType
	 */
	private void newType(ActionEvent e) {

		// Asks for a new type's name and field count, then hands a prototype row to tf.init and
		// tf.call without adding it here. It is refused while tf or mf shows, when the top bit
		// index exceeds 256, and at MAX_TYPEITEM rows. Names that checkHdl rejects or that a valid
		// base-processor type uses are refused, and so are field counts outside 1 to 30.
		String btns[] = {"OK", "Cancel"};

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
		String maxWidth = curDB.getString("AbsLevelArch{MAXInstBitWidth{select");

		// maxBitNum is the index of the top bit, so a width of 32 gives 31.
		int maxBitNum = new Integer(maxWidth).intValue()-1;
		if (maxBitNum > 256) {
			JOptionPane.showMessageDialog(tf,
				"Defined too large bit for 'Max inst. bit width' at Architecture Design.");
			return;
		} 
		
		if (pl1.getComponentCount() >= MAX_TYPEITEM) {
			JOptionPane.showMessageDialog(tf,
				"Maximum count of "+LABEL_STR+" Type is "+MAX_TYPEITEM+".");
			return;
		}
		JTextField tmpName = new JTextField();
		JTextField tmpNum = new JTextField();
		Object msg[] = {"Please enter a new "+LABEL_STR+" Type specification.",
			LABEL_STR+" Type name", tmpName, "Number of Fields", tmpNum};
		final int ok = 0;
		int rc = JOptionPane.showOptionDialog(this, msg,
				"New "+LABEL_STR+" Type Confirm",
				JOptionPane.OK_CANCEL_OPTION, 
				JOptionPane.PLAIN_MESSAGE,
				null, btns, btns[ok]);
		if (rc != ok) {
			return;
		}
		// A non-empty result from checkHdl is treated as the error text for the name.
		String typeName = tmpName.getText().trim();

		String resultLine = PeasDB.checkHdl(typeName);
		if (resultLine.length() > 0) {
			JOptionPane.showMessageDialog(this,
				"Illegal "+LABEL_STR+" Type name.\n" + resultLine);
			return;
		}

		if ((design.equals("New Design with Base Processor")) && (compiler.equals("Yes"))) {
			// compiler が No なら参照されない
			String[] strTypes = getTypeList();
			for(int i=0;i<strTypes.length;i++){
				if(idToName(strTypes[i]).compareTo(typeName)== 0 ){
					TypeItem ti = searchTypeItem(strTypes[i]);
					// A name counts as taken only when a valid type with that name has a disabled
					// checkbox, which setEditable gives base-processor rows.
					if(!ti.vld.isEnabled() && ti.getValid()){
						JOptionPane.showMessageDialog(this, "This "+LABEL_STR+" Type name is used in Base Processor.","Error", JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
			}
		}

		String numFieldText = tmpNum.getText().trim();

		resultLine = PeasDB.checkNumber(numFieldText);
		if (resultLine.length() > 0) {
			JOptionPane.showMessageDialog(this,
				"Illegal Number of Fields.\n" + resultLine);
			return;
		}

		int numField= new Integer(numFieldText);
		if (numField > MAX_FIELD) {
			JOptionPane
				.showMessageDialog(tf, "Max number of fields is 30.");
			return;
		}

		if (numField <= 0) {
			JOptionPane.showMessageDialog(tf,
				"Number of fields must be more than 0.");
			return;
		}

		// The new type gets the next free number for its name, starts valid, and is marked as base
		// only in a Base Processor Design.
		String ID = newTypeID(typeName);
		String vld = "true";
		TypeItem nti = new TypeItem();
		String endBit = ""; // only the last field ends at bit 0
		String typ = "";
		String atr = "";
		String val = "";
		String adr = "";
		String ope = "";
		String ele = "";
		String reg = "";

		boolean bBase = (design.equals("Base Processor Design"));
	
		nti.setFieldNum(numField);

		// Only the first field gets an MSB and only the last gets an LSB. Width 32 with 3 fields
		// gives the lines (31, blank), (blank, blank) and (blank, 0); a single field gives (31,
		// 0).
		for (int i = 0; i < numField; i++) {
			String startBit = ""; // only first field starts at the max inst bit
			if (i == 0)
				startBit = (new Integer(maxBitNum)).toString();
			if (i == numField - 1)
				endBit = "0";
			nti.addField(startBit, endBit, typ, atr, val,
				adr, ope, ele, reg);
		}

		nti.setItem(ID, vld, bBase);

		tf.init(this, ID, nti,regClass);
		tf.call();
	}

	/*--------------------------------------------------
	 * defInst
	 */
	private void defInst(ActionEvent e) {
		
		// Asks for a new instruction name and hands the new id, with no field values, to mf.init
		// and mf.call without adding a row here. It is refused while mf or tf shows, and at
		// MAX_INSTITEM rows, or at 512 when the version string sorts below "1.6". Names that
		// checkHdl rejects are refused, as are names of valid exceptions and of valid
		// base-processor instructions.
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

		if (pl2.getComponentCount() >= MAX_INSTITEM) {
			JOptionPane.showMessageDialog(prt,
				"Maximun count of "+LABEL_STR+" is "+MAX_INSTITEM+".");
			return;
		}
		final String ver = System.getProperty("java.version");
		if (pl2.getComponentCount() >= 512
				&& "1.6".compareTo(ver) > 0) {
			JOptionPane.showMessageDialog(this,
				"Maximum count of "+LABEL_STR+" is " + 512
					+ "\nin case of JRE " + ver + ".");
				return;
		}	

		String mnemName = JOptionPane.showInputDialog(this,
			"Please enter a new "+LABEL_STR+" Name.");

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

		// Checks an exception row before it may become valid, in this order. The name must be
		// present, accepted by checkHdl, and not used by another valid exception or a valid
		// instruction. Internal needs a condition type, while other types have theirs reset to
		// Unselected. A maskable row needs a register and integer position and value.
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
							// When another valid line has the same name, this line's switch-on is
							// undone and the other line stays valid.
							return false;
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
		// forced back to Unselected before the mask checks.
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
			}
		}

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

		// Turning a row valid first runs validCheck; on failure the box is unchecked, which fires
		// this method again in the unchecked branch. The row's controls are then disabled when
		// valid and enabled when not, except condition lines that are checked themselves. The type
		// is reselected so selectDivider reapplies its rules to invalid rows.
		boolean bon = exptpl[itemID].valid.isSelected();

		if(bon){				// ON
			if(!validCheck(itemID)){
				exptpl[itemID].valid.setSelected(false);
				exptpl[itemID].repaint();
				return;
			}
		}

		exptpl[itemID].name.setEnabled(!bon);
		if(!bon)	exptpl[itemID].name.setBackground(Color.white);
		else if(bon) exptpl[itemID].name.setBackground(offColor);
		exptpl[itemID].type.setEnabled(!bon);
		exptpl[itemID].ctypbox.setEnabled(!bon);
		for(int i=0;i<exptpl[itemID].condpl.length;i++){
			if(exptpl[itemID].condpl[i]==null) break;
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
		// Appends a row only when the last row's name is filled in.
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
		// Appends an invalid row with an empty name, type External, condition Unselected and
		// maskable set. It goes into exptpl at exptcnt, into vecExItem and at the bottom of epl2,
		// and becomes the last row. With exptcnt 3, the row fills slot 3 and exptcnt becomes 4. At
		// MAX_EXPT rows a message is shown instead.
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx =  0;
		c.weightx = 1.0;

		ExptItem last = exptpl[exptcnt-1];
		if(exptcnt>=MAX_EXPT){
			JOptionPane.showMessageDialog(prt,
				"Maximum count of Port is 100.");
			return;
		}

		ExptItem tmp = new ExptItem();

		String valid = "false";
		String name = ""; 
		String type = "External";
		String cycle = "1";
		String ctype = "Unselected";
		String maskYN = "true";
		String regname = "Unselected";
		String position = "";
		String value = "";
		tmp.setItem(valid, name, type, cycle, ctype, maskYN,
			regname, position, value);


		exptcnt++;
		exptpl[exptcnt-1] = tmp;

		vecExItem.addElement(tmp);

		addOnGrid(epl2, tmp, epl2gb, c, 0, GridBagConstraints.RELATIVE, 
			1, 1, 1.0, 0.0);
		validate();

		exptpl[exptcnt-1].setLast();
		
		repaint();

	}

	/*---------------------------------------------------
	 * 同じ名前のexpt は無いか(Valid = True) 
	 */
	private boolean isSameExpt(String nmem){
		// True when a valid exception row in epl2 has exactly this name.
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
		// Saves through registData unless the mnemonic or type frame has its edit flag set, and
		// returns whether it saved.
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

		// Closing is refused while mf or tf is editing. An editable, incomplete design asks to
		// save: Yes saves, No closes without saving, and Cancel keeps the window open. Then the
		// helper windows are hidden, and all three row lists, panels and layouts are emptied, so
		// the next call rebuilds them from the database.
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

		// Deletes marked types. A marked valid type stops the whole action with a list, and in the
		// base case so does a marked type with a disabled checkbox. For each marked type, its
		// instructions are listed for confirmation, and Cancel keeps just that type. Confirmed
		// types and their instructions are flagged, then both lists are rebuilt without the
		// flagged rows.
		Vector	vecNewTypeItem = new Vector(100,50);
		Vector	vecNewInstItem = new Vector(100,50);

		// Check Valid item.
		int vDelTypeItemNo = 0;
		Vector vecValidItem;
		vecValidItem = vecTypeItem;
		Vector vecMark = new Vector(10,10);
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
				// A type without instructions has an empty list, so it is flagged without asking.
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
		for(int i=0; i<vecValidItem.size();i++){
			TypeItem ti = (TypeItem)vecValidItem.elementAt(i);
			if(!ti.getDeleteFlg()){
				vecNewTypeItem.addElement(
					vecValidItem.elementAt(i));
			}else{
				vDelTypeItemNo = vDelTypeItemNo + 1;
			}				// end of if
		}					// end of for
		// Nothing flagged means nothing changes.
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
					vecValidItem.elementAt(i));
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

		// Deletes marked instructions. Marked invalid ones are flagged at once. If any marked one
		// is valid, or in the base case has a disabled checkbox, a list is shown, every flag is
		// cleared and nothing is deleted.
		Vector	vecNewInstItem = new Vector(100,50);

		// Check Valid item.
		Vector vecValidItem;
		vecValidItem = vecInstItem;
		Vector vecMark = new Vector(10,10);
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
				// cancel delete flag.
				for(int i=0; i<vecValidItem.size();i++){
					((InstItem)vecValidItem.elementAt(i)).unsetDeleteFlg();
				}
				return;
			} 
		}
				
		/*----------
		 * Keep the items not flagged for delete.
		 */
		int vDelInstItemNo = 0;
		for(int i=0; i<vecValidItem.size();i++){
			if(!((InstItem)vecValidItem.elementAt(i)).getDeleteFlg()){
				vecNewInstItem.addElement(
					vecValidItem.elementAt(i));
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



    /**
     * Orders instruction rows by the text of their type field; both rows must be InstItem.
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
     * Orders rows by full id as a string, so "ADD  #10" comes before "ADD  #2".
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
     * Rebuilds epl2, vecExItem and exptpl from the rows that are not both marked and invalid, so
     * marked valid rows stay. If no row remains, a blank row is added as the only one. exptpl
     * becomes the compacted array, and the last row becomes lst.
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

	for ( cnt1=0; cnt1<exptcnt; cnt1++ ) {
	    if (exptpl[cnt1].isMarked() &&
		exptpl[cnt1].getValid().compareTo("true") != 0 ) {
		continue;
	    }

	    // The row's background is kept across re-adding it.
	    color = exptpl[cnt1].getBackground();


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

	// Copies the current type under a new name with the next free number, and needs a current
	// type. It is refused while tf or mf shows, at MAX_TYPEITEM rows, and for names that checkHdl
	// rejects or that a valid base-processor type uses. The copy starts invalid if another valid
	// type has the name, and it goes through setTypeItem, so Insert mode applies.
	if ( curTypeItem == null ) return;
	if ( tf.isShowing() ) {
	    JOptionPane.showMessageDialog(mf,"Now editing Mnemonic.\nYou can edit one Mnemonic at the same time.");
	    return;
	}
	if ( mf.isShowing() ) {
	    JOptionPane.showMessageDialog(mf,"Now editing Mnemonic.\nYou can't edit "+LABEL_STR+" Type and Mnemonic at the same time.");
	    return;
	}
	if ( pl1.getComponentCount() >= MAX_TYPEITEM ) {
	    JOptionPane.showMessageDialog(this,"Maximum count of "+LABEL_STR+" Type is "+MAX_TYPEITEM+".");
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

	// Copies the current instruction under a new name, keeping its validity, type and field
	// values. The first match of the old name in the format is replaced, and a new number comes
	// from getNextInstId. Copying an instruction of a base-processor type is refused, as are names
	// that checkHdl rejects, names of valid exceptions and names of valid base-processor
	// instructions.
	if ( curInstItem == null ) return;
	if ( mf.isShowing() ) {
	    JOptionPane.showMessageDialog(tf,"Now editing Mnemonic.\nYou can't copy this Mnemonic at the same time.");
	    return;
	}
	if ( tf.isShowing() ) {
	    JOptionPane.showMessageDialog(tf,"Now editing "+LABEL_STR+" Type.\nYou can't copy this Mnemonic at the same time.");
	    return;
	}
	if ( pl2.getComponentCount() >= MAX_INSTITEM ) {
	    JOptionPane.showMessageDialog(prt,"Maximun count of "+LABEL_STR+" is "+MAX_INSTITEM+".");
	    return;
	}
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
	if ( curInstItem.getValid() == true ) validity = "true";
	typeID   = curInstItem.getTypeID();
	field    = curInstItem.getField();
	instFormat = curInstItem.getInstFormat().replaceFirst( curInstItem.getInst(), tid );

	setInstItem( newID, validity, typeID, field, instFormat,
		     getNextInstId(), design.equals("Base Processor Design") );
    }




    /**
     * Add on the Edit menu. On tab 0, a current type starts newType and a current instruction
     * starts defInst; on tab 1, a current exception appends a row. Nothing happens without a
     * current row.
     */
    private void insertAction(ActionEvent e) {

	// Check select status of JPanels.
	if ( curTypeItem == null &&
	     curInstItem == null &&
	     curExItem == null ) return;

	if ( itabp.getSelectedIndex() == 0 ) {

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

	// Renames the current type. Refused while tf or mf shows, or when its checkbox is disabled. A
	// new name that is unchanged, rejected by checkHdl, or used by a valid base-processor type is
	// refused too. If valid instructions use the type, the user confirms first.
	if ( curTypeItem == null ) return;
	if ( tf.isShowing() ) {
	    JOptionPane.showMessageDialog(mf,"Now editing Mnemonic.\nYou can edit one Mnemonic at the same time.");
	    return;
	}
	if ( mf.isShowing() ) {
	    JOptionPane.showMessageDialog(mf,"Now editing Mnemonic.\nYou can't edit "+LABEL_STR+" Type and Mnemonic at the same time.");
	    return;
	}
	if ( curTypeItem.vld.isEnabled() == false ) {
	    JOptionPane.showMessageDialog(this,"Can't rename Base Processor "+LABEL_STR+" Type.","Error",JOptionPane.ERROR_MESSAGE);
	    return;
	}

	String tid = JOptionPane.showInputDialog(this,"Please enter a new "+LABEL_STR+" Type name.","Rename "+LABEL_STR+" Type",JOptionPane.PLAIN_MESSAGE);
	if ( tid == null ) return; // Cancel
	tid = tid.trim();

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
		if ( cnt > MAX_NUM_IN_ERROR ) {
		    msg += "  ... and more\n";
		    break;
		}

		msg += "        "+instItems[cnt].getID()+"\n";
	    }

	    if ( JOptionPane.showConfirmDialog(this,msg+"\nContinue this process ?",LABEL_STR_SHORT+"Type Rename Confirm",JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION )
		return;
	}

	renameTypeItem(curTypeItem.getID(),tid);

    }



    private void instRenameAction(ActionEvent e) {
	InstItem item;

	// Renames the current instruction, with the same refusals as typeRenameAction plus names used
	// by a valid exception.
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
     * Moves the marked rows to just before the current row, keeping their order. With A B C D E,
     * current D, and B and E marked, the result is A C B E D. If the current row is itself marked,
     * targetIdx stays 0 and the marked rows go to the top. With no marked row, nothing changes.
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

		int idx = targetIdx;
		for ( int cnt=0; cnt<movv.size(); cnt++ ) {
		    newv.insertElementAt( movv.elementAt(cnt), idx++ );
		}

		jp = pl1;
		gb = this.gb1;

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

	    // For exceptions, the reordered Vector is also copied into the front of exptpl, and the
	    // new last row becomes lst.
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

	    epl2.removeAll();

	    epl2gb = new GridBagLayout();
	    epl2.setLayout(epl2gb);

	    int idx = targetIdx;
	    for ( int cnt=0; cnt<movv.size(); cnt++ ) {
		newv.insertElementAt( movv.elementAt(cnt), idx++ );
	    }

	    vecExItem.removeAllElements();
	    vecExItem = newv;
	    vecExItem.copyInto(exptpl);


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
     * Toggles the mark of each current row and clears the current references; the toggle also
     * replaces the highlight colour.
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
     * Unmarks every marked row in all three lists.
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
     * Centres the name search window on the screen size held by prt and shows it, unless the item
     * search window is showing.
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

    /**
     * Centres the item search window the same way, unless the name search window is showing.
     */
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
     * Places the sort window just to the right of this frame when it fits on screen, and otherwise
     * against the screen's right edge, then shows it.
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
     * Changes the label word for text built afterwards; existing headings keep theirs.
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
    /**
     * Selections loaded by setData; null until the first call.
     */
    String getDesign(){
	return design;
    }
    String getCompiler(){
	return compiler;
    }
}
