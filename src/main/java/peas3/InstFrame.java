package peas3;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class InstFrame extends SubFrame {
  private static GridBagConstraints addGc = null;
  private static GridBagConstraints addInstGc = null;
  private static Insets defaultInsets = new Insets(0, 0, 0, 0);
  private static Insets vldInsets = new Insets(0, 15, 0, 14);
  private static GridBagConstraints bothGc = null;
  private static GridBagConstraints noneGc = null;

  private InstTypeFrame tf;
  private InstMnemFrame mf;
  private TypeItem curTypeItem = null;
  private InstItem curInstItem = null;
  private ExptItem curExItem = null;
  private GridBagLayout gb1,gb2,gb3,ngb1;
  public Color offColor;

  private GridBagLayout gb;

  public static int MAX_NUM_IN_ERROR = 10;
  
  public boolean shelled = false;
  private Vector vecTypeItem, vecInstItem, vecExItem;
  private SortFrame isrtf;
  
  protected mouseDivider mDiv = null;
  protected changeDivider cDiv = null;
  protected eventDivider aDiv = null;

  private JCheckBox cmp;

  private JButton defInst;

  private JScrollPane sp1;

  private JPanel pl1, pl3, pl4;

  private JPanel npl1, npl2;

  private JScrollPane sp2;

  private SearchFrame isfn,isfi;
  private final int NUM_OF_SEARCHOBJECT=4;
  private final int NAMESEARCH=1;
  private final int ITEMSEARCH=2;

  private JTextField selectedTf;
  private JPanel selectedPl;

  // for basic
  private JTabbedPane itabp;

  private JPanel tp, ip;

  private JPanel pl2;

  private JButton newType;
 
  private JMenu mEdit;

  private JMenuItem miCmt, miCls, miTyRen, miInRen, miMov, miMrk, miClm,miNSch,miISch,miSrt,miVer;

  private JMenuItem miTyDel, miInDel, miTyCpy, miInCpy, miIns, miAdd,miExDel;

  private final int wMenu = 1000;
  private final int hMenu = 700;

  private static final int MAX_TYPEITEM = 300;

  public static final int MAX_INSTITEM = 1000;

  public static final int MAX_FIELD = 30;

  public static final int MAX_TYPENAME_CHAR = 11;

  public static final int MAX_INSTNAME_CHAR = 6;

  public static final int MAX_INSTFORMAT_CHAR = 6;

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
  
  private static String LABEL_STR="Instruction";
  private static String LABEL_STR_SHORT="Inst";

  static final String ID_SEPALATOR = "  #";

  private int maxInstId = -1;

  // for exceptionItem
  private GridBagLayout tgb, igb, egb;

  private JPanel ep;

  private JScrollPane sp3;

  private JButton newExpt;
  private JPanel epl1,epl2,edpl;
  private GridBagLayout epl1gb,epl2gb;
  
  private ExptItem[] exptpl;
  private int exptcnt;
  
  private String[] portname;
  private String[] maskname;

  private JTextField lst;

  private static final int MAX_EXPT = 100;
  private static final int MAX_EXPT_COND = 10;
  private static final int MAX_PORT_NAME = 500;
  private static final int MAX_MASK_NAME = 100;
  private static final int MAX_INTERRUPTNAME_CHAR = 12;

  private final String DUMMYPANEL="$$$dummy$$$";

  private final String VALID_ON="true";
  private final String VALID_OFF="false";
  private final String RADIO_BUTTON_ON="true";
  private final String RADIO_BUTTON_YES="YES";
  private final String RADIO_BUTTON_NO="NO";  

  Vector regClass;

  private String design;
  private String compiler;
  
  /**
   * Each entry pairs a type/attribute pair with a second type/attribute pair that getType and
   * getAttr return once checkTable matches.
   */
  private class EditField {
    private String eTyp,eAtr,iTyp,iAtr;

    private void setTable(String et,String ea, String it,String ia){
      eTyp=et;
      eAtr=ea;
      iTyp=it;
      iAtr=ia;
    }

    // if false,no match.if true,match.
    private boolean checkTable(String arfTyp, String arfAtr){
      if (arfTyp.compareTo(eTyp)==0){
        if (arfAtr.compareTo(eAtr)==0){
          return true;
        }
      }
      return false;
    }

    private String getType(){
      return iTyp;
    }

    private String getAttr(){
      return iAtr;
    }

  }

  private EditField[] efld; 

  public InstFrame() {
    // The constraints and insets are static and shared by every InstFrame. They are built only by
    // the first constructor that finds them null.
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

    // This one constraints object is reused for every addOnGrid call in the constructor, so fill,
    // anchor and insets changes carry over. Each block that sets NONE/EAST for a button resets it
    // to BOTH/WEST before the next rows.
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

    setTypeHead(tgb, gc);

    // typedetail panel
    pl1 = new JPanel();
    offColor=pl1.getBackground();
    gb1 = new GridBagLayout();
    pl1.setLayout(gb1);

    pl3 = new JPanel();
    gb3 = new GridBagLayout();
    pl3.setLayout(gb3);
    pl4 = new JPanel();

    // pl4 takes weighty 1.0 under pl1 at 0.0, so the extra height of the scroll view goes to the
    // empty pl4 and pl1 stays at its preferred height.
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
    // The 10-pixel top inset applies only to this label and is cleared right after, so later
    // components in ip do not inherit it.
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

    // The same filler arrangement as pl1/pl4: npl2 takes the spare height below pl2.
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
    sp3.getViewport().add(epl1);

    edpl=new JPanel();

    epl2=new JPanel();
    epl2gb=new GridBagLayout();
    epl2.setLayout(epl2gb);

    // edpl is the filler under epl2, as pl4 is under pl1.
    addOnGrid(epl1,epl2,epl1gb,gc,0,0,0,1,1.0,0.0);
    addOnGrid(epl1,edpl,epl1gb,gc,0,1,0,1,1.0,1.0);
            
    addOnGrid(ep, sp3, egb, gc, 0, 2, 0, 1, 0.5, 0.5);

    // exception end

    JPanel tp2 = new JPanel();
    tp2.setLayout(gb);
    addOnGrid(tp2, tp, gb, gc, 0, 0, 0, 1, 0.5, 0.5);
    addOnGrid(tp2, ip, gb, gc, 0, 1, 0, 1, 0.5, 0.5);
    itabp.addTab(LABEL_STR+" type/"+LABEL_STR, tp2);
    itabp.addTab("Exception", ep);

    addOnGrid(this.getContentPane(), itabp, gb, gc, 0, 1, 0, 1, 0.5, 0.5);

    // event listener
    newType.addActionListener(aDiv);

    defInst.addActionListener(aDiv);
    
    newExpt.addActionListener(aDiv);

    cmp.addItemListener(cDiv);
 
    setMenubar();

    tf = new InstTypeFrame();

    mf = new InstMnemFrame();

    isrtf=new SortFrame(this,"Inst Sort");

    // These numbers are only initial capacities; a Vector grows past them.
    vecTypeItem = new Vector(MAX_TYPEITEM);

    vecInstItem = new Vector(MAX_INSTITEM);

    vecExItem = new Vector(MAX_TYPEITEM);

    isfn = new SearchFrame(this, LABEL_STR_SHORT+" Search-NAME", NUM_OF_SEARCHOBJECT,NAMESEARCH);
    isfi = new SearchFrame(this, LABEL_STR_SHORT+" Search-Item", NUM_OF_SEARCHOBJECT,ITEMSEARCH);
  
   // This path must match the one init passes to setSubMenuComplete.
   completeItemPath="InstructionDecl{Complete";
  }


  private void setTypeHead(GridBagLayout gb_, GridBagConstraints gc_) {

    // The caller's ipadx is saved and restored at the end because gc_ is the shared constructor
    // object. The ipadx values only widen the header labels to line up with the row columns below.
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

    // No ipadx is set here, so this label keeps the 38 from "element". Its weightx of 1.0 makes it
    // take the leftover row width.
    JLabel jl5g = new JLabel("reg class");
    jl5g.setBorder(BorderFactory.createLoweredBevelBorder());
    addOnGrid(tp, jl5g, gb_, gc_, GridBagConstraints.RELATIVE, 1,
        1, 1, 1.0, 0.0);

    gc_.ipadx=iipx;
  

  }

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

    // The 396 padding also applies to the "Format" label, which is not reset before it. That last
    // label takes the remaining width through weightx 1.0.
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
    
    // "Properties" keeps the 40 padding set for the name label and spans five columns.
    addOnGrid(ep, jl5, gb_, gc_, GridBagConstraints.RELATIVE, 1, 5,
        1, 1.0, 0.0);

    gc_.ipadx=iipx;
  }

  

  @Override
  public void init(MainFrame frame, PeasDB db) {

    prt=frame;

    // db is positioned at "InstructionDecl" before setFieldTable reads it.
    db.setPosition("InstructionDecl");

    setFieldTable(db);

    // prt must be set first because cdb comes from it. cdb is moved to the top before
    // "InstructionDecl" is selected.
    PeasDB cdb = this.prt.curDB;

    cdb.setTopPosition();
    
    cdb.setPosition("InstructionDecl"); 
    
    // type set

    String[] mtt = cdb.getStringArray(new String[] { "Rule" });

    String[][] mtp = new String[mtt.length][];

    // The loop stops at the first empty rule name, so every later row of mtp stays null when it is
    // passed to setTpat; an empty first name leaves every row null.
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
    
    // This uses the same path that the constructor stores in completeItemPath.
    setSubMenuComplete(cdb,"InstructionDecl{Complete");

  }

  @Override
  public void call(MainFrame frame, PeasDB db) {

    // Search settings from an earlier opening are cleared every time the frame is shown.
    clearSearchSettings();

    if (status == EDITABLE) {
      initUncompletedProcesses();
      this.setTitle(tMenu);
    } else if (status == REFERED) {
      this.setTitle(tMenu +":READ ONLY");
    }

    // The Complete state is read before setData and applied to the checkbox afterwards, so the
    // value held before loading is the one shown. cmp has cDiv as its item listener, so changing
    // its selection can fire an item event.
    boolean ctmp = getComplete();

    setData(db);

    cmp.setSelected(ctmp);

    if (ctmp)
      setEditable(false); // complete -> not editable
    else
      setEditable(true);

      startDesign();
     
      // This runs after startDesign, so read-only mode always ends with editing off whatever the
      // Complete state is. The checkbox is disabled as well, so it cannot turn editing back on.
      if(status==REFERED){
        cmp.setEnabled(false);
        setEditable(false); //always can't edit
      }else{
        cmp.setEnabled(true);
      }
      
      setVisible(true);

  }

}
