/*
 * Edits the resource instances stored under ResourceDecl in a PeasDB and writes them back as one
 * brace-delimited string. setData reads each instance into an InstEditor panel plus a ResInfo
 * result panel, and the list ils, the editor card panel ipp and the result card panel rpp share
 * one key per instance: its name. Parameter choices, function sets, port sets and estimates come
 * from the FHM server through FhmFrame tf, and tf.getServerFlg() of 1 blocks every action that
 * queries it. init must run before call, which loads the data and shows the window.
 * newInstEditMode is set while a new instance waits in the UNDEF_NAME card, and it blocks
 * selection, completion, commit and close until registAction or cancelAction clears it.
 */
package peas3;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * status, prt, tMenu, calledByCall, cancelByCmp, completeItemPath and the design calls
 * startDesign, completeDesign, saveDesign and finishDesign are not declared here, so they come
 * from SubFrame.
 */
public class ResFrame extends SubFrame {

  /* メニュー */
  private JMenu mFile;          /* ファイルメニュー */
  private JMenu mEdit;          /* 編集メニュー */
  private JMenu mSearch;        /* 検索メニュー */
  private JMenuItem miCmt;      /* ファイルメニューの保存 */
  private JMenuItem miCls;      /* ファイルメニューの終了 */
  /**
   * Has no listener of its own; registAction reads its checked state to decide between inserting
   * before the selected row and appending.
   */
  private JCheckBoxMenuItem miIns;      /* 編集メニューの新規挿入 */
  private JMenuItem miDel;      /* 編集メニューの削除 */
  private JMenuItem miCpy;      /* 編集メニューのコピー */
  private JMenuItem miMov;      /* 編集メニューの移動 */
  private JMenuItem miMrk;      /* 編集メニューのマーク */
  private JMenuItem miClm;      /* 編集メニューのマーククリア*/
  private JMenuItem miUpd;      /* 編集メニューのUPDATE ALL */
  private JMenuItem miVal;      /* 編集メニューの有効化 */
  private JMenuItem miInv;      /* 編集メニューの無効化 */
  private JMenuItem miSch;      /* 検索メニューのインスタンス */
  private JMenuItem miVer;      /* ヘルプメニューのバージョン */
  /* その他のコンポーネント */
  private JButton clb;          /* キャンセル用ボタン */
  /**
   * Created hidden, yet the three-argument-plus-use createInst clicks it from code with doClick to
   * register the new instance at once.
   */
  private JButton rgb;          /* registボタン */
  /**
   * Besides direct clicks, mouseDivider and changeDivider press this button from code so that the
   * selected instance is re-queried after a row or parameter change.
   */
  private JButton udb;          /* updateボタン */
  private JButton fbb;          /* モジュール参照用ボタン */
  /**
   * Each element of its model is an InstEditor, and CellRenderer draws it by toString plus a
   * valid/invalid icon.
   */
  private JList ils;            /* インスタンス名一覧表示 */
  /**
   * Set by listDivider from the list selection and restored by deleteAction; -1 means no row.
   * While a new instance is pending, listDivider leaves it unchanged, so it still holds the row
   * selected before createInst.
   */
  private int resIndex = -1;     /* 現在選択されているインスタンスインデックス */
  private JPanel ipp;		/* データ編集部のパネル */
  private CardLayout icd;	/* データ編集部のカードレイアウト */
  /**
   * Counted up in setData and registAction and down in deleteAction; setData uses it to decide
   * whether row 0 gets selected.
   */
  private int icnt;		/* インスタンス数 */
  private DefaultListModel ielm; /* defaultListModel */
  private InstEditor tmpinst;   /* インスタンスエディター */
  /**
   * Checked in setData, every createInst and copyAction; the model may hold at most this many
   * rows.
   */
  private final int MAX_INST_NUM = 800; /* 許されるモジュール数 */
  private JCheckBox cmp;	/* 完了チェックボックス */
  private GridBagLayout gb;     /* レイアウトマネージャ */
  /**
   * The ResInfo estimate kinds shown, in display order: area, delay, power.
   */
  private int[] DISP_EST_INDICIES; /* 表示用見積り指標 */
  private int DISP_EST_LEN;        /* 表示用見積りの数 */
  /**
   * Maps an EST_* constant to its display row, e.g. estIndecies[ResInfo.EST_DELAY] is 1; the array
   * has six slots, so the EST_* values used here must be below 6.
   */
  private int[] estIndecies;       /* 推定指標のインデックス */
  /**
   * Row selected when createInst started; cancelAction reselects it.
   */
  private int prevIndex = -1;      /* 前回選択されたインデックス */
  private final int wMenu = 585;
  private final int hMenu = 480;

  /* 変数 */
  private final String aLevel = "synthesis"; /* 機能集合の抽象度 */
  /**
   * Card name under which an unregistered new instance's panels sit in ipp and rpp until
   * registAction re-adds them under the real name.
   */
  private final String UNDEF_NAME = "$$$dummy$$$"; /* インスタンス表示部の名前 */
  private FhmFrame tf;       /* FHMフレーム */

  private String[] simMth;   /* シミュレーションに使用可能な機能集合方式 */
  private String[] synMth;   /* 合成に使用可能な機能集合方式 */
  private String simDef;     /* シミュレーションに対するデフォルト */
  private String synDef;     /* 合成に対するデフォルト */
  private JPanel rpp;        /* 見積り結果パネル */
  private CardLayout rcd;    /* 見積り結果カード */
  private PeasDB pdb;        /* PeasDBへのポインタ */

  /* 定数 */
  private Icon icon_ON;
  private Icon icon_OFF;
  /**
   * These two strings are what InstEditor.valid holds and what registData writes as valid{...}.
   */
  private final String VALID_ON = "true";
  private final String VALID_OFF = "false";
  private SearchFrame rsf;   /* インスタンス検索ウインドウ */
  /**
   * Handed to SearchFrame as the number of search objects.
   */
  private final int NUM_OF_SEARCHOBJECT = 4; /* 探索方式の数 */
  
  /* 定数 */
  public static final int RES_PARASET_FUNCTION_SET = 0;
  public static final int RES_PARASET_PORT_SET = 1;
  public static final int RES_PARASET_COMMENT = 2;

  /**
   * Both icon paths are appended to prt.getSysPath() in init.
   */
  public static final String FILE_PATH_TO_VALID_ICON = "/share/icons/valid.xbm";
  
  public static final String FILE_PATH_TO_INVALID_ICON = "/share/icons/invalid.xbm";

  /**
   * Connection control window, created by createCCF only when app.fhmMode is set.
   */
  flgCtrl fc = null;
  /* 定数 */
  public static final int MAX_INSTNAME_CHAR = 12; /* インスタンス名の長さ最大 */

  /* スレッド制御用 */
  public Object syncUpdater = null;
  public Object syncAllUpdater = null;
  public Object syncRegister = null;
  public Object syncFhm = null;

  /**
   * Set true once a new instance editor has been prepared in createInst.
   */
  public boolean calledByProg = false;
  /**
   * True from the start of createInst until registAction, cancelAction or registData ends it, and
   * also while the name dialog of the five-argument createInst is open.
   */
  public boolean newInstEditMode = false; /* 新たに挿入モード中か否か */
  /**
   * Result of the last setData; false when an InstEditor.setInst call failed, which makes call
   * close the window.
   */
  public boolean setDataFlag = true;
  /* コンストラクタ */
  public ResFrame() {
    syncUpdater = SubFrame.NULL_THREAD;
    syncAllUpdater = SubFrame.NULL_THREAD;
    syncRegister = SubFrame.NULL_THREAD;
    syncFhm = SubFrame.NULL_THREAD;
    
    // Field initializers, including aDiv = null, run before this body, so the shared action
    // listener is created here; setMenubar relies on it existing.
    if ( aDiv == null ) 
      aDiv = new eventDivider();

    /* レイアウトマネージャー設定 */
    gb = new GridBagLayout();
    getContentPane().setLayout(gb);
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.BOTH;
    setSize( wMenu, hMenu );

    /* 完了チェック */
    cmp = new JCheckBox("Complete");
    // Grid plan: column 0 holds Complete, the label and the list in rows 0-2; columns 1-4 of rows
    // 1-2 hold the editor cards; row 3 spans five columns for results; row 6 holds the buttons.
    addOnGrid(getContentPane(), cmp, gb, gbc, 0, 0, 1, 1, 0, 0);

    /* インスタンス選択リスト */
    JLabel lbl = new JLabel("Instance");
    lbl.setBorder(BorderFactory.createEmptyBorder(0,5,5,0));
    addOnGrid(getContentPane(), lbl, gb, gbc, 0, 1, 1, 1, 0, 0);

    ils = new JList();
    // mDiv is likewise nulled by its field initializer, so it is created here before being
    // attached.
    mDiv = new mouseDivider();
    ils.addMouseListener(mDiv);
    JScrollPane slr = new JScrollPane();
    slr.getViewport().add(ils);
    slr.setPreferredSize(new Dimension(150,150));
    // The list scroll pane gets horizontal weight 0.5 while the editor cards get 1, so the editor
    // widens more on resize.
    addOnGrid(getContentPane(), slr, gb, gbc, 0, 2, 1, 1, 0.5, 0);

    /* レジスタパネル */
    ipp = new JPanel();
    icd = new CardLayout();
    ipp.setLayout(icd);
    // One card per instance, keyed by instance name; selectAction switches cards with icd.show.
    addOnGrid(getContentPane(), ipp, gb, gbc, 1, 1, 4, 2, 1, 0);

    /* 見積結果パネル */
    rpp = new JPanel();
    rcd = new CardLayout();
    rpp.setLayout(rcd);
    // Vertical weight 0.1 makes the result area the only part that grows vertically.
    addOnGrid(getContentPane(), rpp, gb, gbc, 0, 3, 5, 2, 1, 0.1);

    rgb = new JButton("Regist");
    addOnGrid(getContentPane(), rgb, gb, gbc, 1, 6, 1, 1, 0, 0);
    // Regist and Cancel start hidden; init also disables them until createInst enables them.
    rgb.setVisible(false);
    udb = new JButton("Update");
    addOnGrid(getContentPane(), udb, gb, gbc, 2, 6, 1, 1, 0, 0);
    clb = new JButton("Cancel");
    addOnGrid(getContentPane(), clb, gb, gbc, 3, 6, 1, 1, 0, 0);
    clb.setVisible(false);
    fbb = new JButton("Select New Resource");
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    // Only the last button is anchored west without filling its cell, because fill is switched to
    // NONE just before it.
    addOnGrid(getContentPane(), fbb, gb, gbc, 4, 6, 1, 1, 0, 0);

    /* イベントリスナー */
    rgb.addActionListener(aDiv);
    udb.addActionListener(aDiv);
    clb.addActionListener(aDiv);
    fbb.addActionListener(aDiv);

    listDivider lDiv = new listDivider();
    // Selection changes drive selectAction, which swaps the two card panels.
    ils.addListSelectionListener(lDiv);

    CellRenderer cr = new CellRenderer();
    ils.setCellRenderer(cr);

    /* 完了項目に登録 */
    changeDivider cgDiv = new changeDivider();
    // call sets calledByCall before setSelected on this box, and changeDivider swallows that one
    // event so completeAction does not run on load.
    cmp.addItemListener(cgDiv);

    /* 検索ウインドウ */
    rsf = new SearchFrame( this, "Resource Search", NUM_OF_SEARCHOBJECT);
    // The search frame gets an empty object list; doSearch below does the matching itself.
    Vector sc = new Vector();
    rsf.setSearchObjects(sc);

    /* 見積り指標表示設定 */
    DISP_EST_INDICIES = new int[] { ResInfo.EST_AREA, ResInfo.EST_DELAY, ResInfo.EST_POWER };
    DISP_EST_LEN = DISP_EST_INDICIES.length;
    /* 選択された折のindexが見積もり指標のindexのどれに対応するか */
    estIndecies = new int[ 6 ];
    estIndecies[ResInfo.EST_AREA] = 0;
    estIndecies[ResInfo.EST_DELAY] = 1;
    estIndecies[ResInfo.EST_POWER] = 2;

    // Must come after aDiv is created, since every menu item is registered with it.
    setMenubar();
    /* FHMウインドウ作成 */
    tf = new FhmFrame();
    completeItemPath = "ResourceDecl{Complete";

    // In FHM mode a small control window for the server flags opens beside this frame.
    if ( app.fhmMode ) createCCF();
  }

  /* アクティブにする直前の処理 */
  public void init( MainFrame frm, PeasDB db ){
    prt = frm;

    // Makes the inherited completion menu entry track the ResourceDecl{Complete item of db.
    setSubMenuComplete(db, "ResourceDecl{Complete");

    String valfile = prt.getSysPath() + FILE_PATH_TO_VALID_ICON;
    icon_ON  = new ImageIcon( valfile );
    valfile = prt.getSysPath() + FILE_PATH_TO_INVALID_ICON;
    icon_OFF = new ImageIcon( valfile );
    // Moves db's cursor to the top-level FHM entry before tf.init receives it.
    db.setTopPosition();
    db.setPosition("FHM");
    /* FHMウインドウの初期化 */
    tf.init(this, db);

    /* 各種ボタンの初期化 */
    rgb.setEnabled(false);
    clb.setEnabled(false);
    newInstEditMode = false;
  }

  /* アクティブになった直後の処理 */
  public void call( MainFrame frm, PeasDB db ) {
    // The search reset is a no-op in this class.
    clearSearchSettings();
    // Only an EDITABLE step starts its uncompleted-process handling; a REFERED step just gets the
    // READ ONLY title.
    if ( status == EDITABLE ) {
      initUncompletedProcesses();
      setTitle( tMenu );
    }
    else if ( status == REFERED )
      setTitle( tMenu + ":READ ONLY" );
   

    pdb = db;
    // A new model each time, because closeResFrame sets ielm to null.
    ielm = new DefaultListModel();
    ils.setModel(ielm);

    setWorkname( pdb );

    /* データ設定 */
    del = new Vector();
    boolean dataFlag;
    // A server flag of 0 means the FHM server is usable; any other value skips loading and ends in
    // closeResFrame.
    if ( tf.getServerFlg() == 0 ){
      setData(db);
      dataFlag = setDataFlag;
    }
    else {
      JOptionPane.showMessageDialog(this, "Can't connect to FHM Server(host:" + tf.hname + " Port:" + tf.portno + " Workname:" + tf.workname + ")");
      dataFlag = false;
    }

    /* インスタンス作成 */
    if ( dataFlag ) {
      // Swallows the ItemEvent that setSelected below fires when the box changes state; it is
      // reset at the end in case no event fired.
      calledByCall = true;
      cmp.setSelected( getComplete() );
      startDesign();
      // A completed step opens read-only, and a REFERED step disables both the box and the editors
      // regardless.
      setEditable(!getComplete());
      if ( status == REFERED ) {
        cmp.setEnabled(false);
        setEditable(false);
      }
      else
        cmp.setEnabled(true);
      setVisible(true);
      calledByCall = false;
    }
    else {
      // Either the server was down or an instance failed to load, so the window is torn down
      // instead of shown.
      closeResFrame();
    }
  }

  /* FHMサーバー用のworknameを取得 */
  protected void setWorkname(PeasDB db){
    PeasDB.Item item;
    item = db.getPosition();
    db.setTopPosition();
    tf.workname = db.getString("AbsLevelArch{FhmWorkname{select");
    if ( tf.workname == null || tf.workname.compareTo("") == 0 )
      JOptionPane.showMessageDialog(this, "Can't get a Workname for FHM Server\nPlease input a Workname in Architecture Design");
    db.setPosition(item);
  }


  /***************** 以下データの読み込みに関する処理 ********************/
  protected String pri;
  /**
   * Reads the priority, the method lists and defaults under ResourceDecl{Rule, then every
   * ResourceDecl{Instance child into an InstEditor; stopping on a failed setInst leaves
   * setDataFlag false.
   */
  protected void setData(PeasDB setPdb) {
    boolean setEndFlag = true;

    /* プライオリティ取得 */
    setPdb.setTopPosition();
    String[] jkey = {"AbsLevelArch", "Priority", "select"};
    pri = setPdb.getString(jkey);
    /* 利用可能な機能集合方式 */
    setPdb.setTopPosition();
    setPdb.setPosition("ResourceDecl");

    String tmp;
    jkey = new String[]{ "Rule", "Simulation", "method" };
    tmp = setPdb.getString(jkey);
    // The first token is skipped and the rest become simMth; e.g. the text "m0 m1 m2" gives {"m1",
    // "m2"}, and an empty text gives an empty array.
    StringTokenizer stk = new StringTokenizer(tmp);
    /* 初めの文字列を飛ばす */
    if ( stk.hasMoreTokens() ) stk.nextToken();
    simMth = new String[stk.countTokens()];
    int i = 0;
    while ( stk.hasMoreTokens() ) {
      simMth[i] = stk.nextToken();
      i++;
    }

    jkey = new String[]{ "Rule", "Synthesis", "method" };
    tmp = setPdb.getString(jkey);
    StringTokenizer stk2 = new StringTokenizer(tmp);
    /* 初めの文字列を飛ばす */
    if ( stk2.hasMoreTokens() ) stk2.nextToken();
    synMth = new String[stk2.countTokens()];
    i = 0;
    while ( stk2.hasMoreTokens() ) {
      synMth[i] = stk2.nextToken();
      i++;
    }

    /* デフォルト */
    simDef = setPdb.getString(new String[]{ "Rule", "Simulation", "select" });
    synDef = setPdb.getString(new String[]{ "Rule", "Synthesis", "select" });

    /* インスタンス設定 */
    setPdb.setPosition("Instance");
    // Old cards are dropped so a second call does not keep panels from the previous load.
    ipp.removeAll();
    rpp.removeAll();
    icnt = 0;
    // Child names of Instance; the loop stops at the first null or empty one.
    String[] ids = setPdb.getStringArray();
    for ( int l = 0; l < ids.length; l++ ){
      if ( ids[l] == null || ids[l].length() == 0 )
	break;
      // With more than 800 ids, a message is shown and ids from index 800 on are not loaded.
      if ( l >= MAX_INST_NUM ){
	JOptionPane.showMessageDialog(this, "Number of instance is more than " + MAX_INST_NUM + "." );
	break;
      }
      String valid = setPdb.getString(new String[]{ ids[l], "valid" });
      // An instance with no valid entry is treated as valid.
      if ( valid == null )
	valid = VALID_ON;
      String className = setPdb.getString(new String[]{ ids[l], "class", "name" });
      String paramNames[] = setPdb.getStringArray(new String[]{ ids[l], "class", "parameter" });
      // Values stay null after the first blank parameter name, since the inner loop stops there.
      String paramValues[] = new String[paramNames.length];
      for ( int m = 0; m < paramNames.length; m++ ) {
	if ( paramNames[m] == null || paramNames[m].length() == 0 )
	  break;
	paramValues[m] = setPdb.getString(new String[]{ ids[l], "class", "parameter", paramNames[m] });
      }
      String simLevel = setPdb.getString(new String[]{ ids[l], "Simulation" });
      String synLevel = setPdb.getString(new String[]{ ids[l], "Synthesis" });
      String comment = setPdb.getString(new String[]{ ids[l], "Comment" });
      if ( comment == null )
	comment = "";
      
      /* インスタンス生成 */
      InstEditor editor = new InstEditor();

      // modelpath and use are read from inside the class entry, matching where registData writes
      // them.
      String path = setPdb.getString(new String[]{ids[l], "class", "modelpath"});
      String useas = setPdb.getString(new String[]{ ids[l], "class", "use" });
     
      // A failed setInst (server down or parameter query null) stops the load; earlier instances
      // stay in the list.
      if ( ( setEndFlag = editor.setInst( valid, ids[l],
				       className, paramNames, paramValues, 
				       simLevel, synLevel, path, useas) ) == false )
	break;
      /* 見積り結果作成 */
      editor.rinfo = new ResInfo( new String[] { "Function Set", "Port Set", "Comment" }, 
			       new boolean[]{ false, false, true }, DISP_EST_INDICIES );
      editor.rinfo.setParaSetText(RES_PARASET_COMMENT, comment );
      ielm.addElement(editor);
      // The card key is the id, which also becomes itxt's text, so selectAction can find the card
      // through toString.
      ipp.add(editor, ids[l]);
      rpp.add(editor.rinfo,ids[l]);	/* 見積もり結果部 */
      icnt++;
    }
    // Selecting row 0 fires listDivider, which shows that instance's cards.
    if ( icnt > 0 ) ils.setSelectedIndex(0);
    validate();
    setDataFlag = setEndFlag;
  }

  /**
   * 選択されたクラスのインスタンスを新規作成する。
   */
  public void createInst( String className, String[] defValues, ResInfo info ) {
    // Each guard shows a message and returns before any state changes; the order is completion,
    // read-only, count limit, server, pending instance.
    if ( getComplete() ) {
      JOptionPane.showMessageDialog(this, "This design step has completed." );
      return;
    }
    if ( status == REFERED ) {
      JOptionPane.showMessageDialog(this, "This design step is READ ONLY." );
      return;
    }
    if ( ielm.getSize() >= MAX_INST_NUM ) {
      JOptionPane.showMessageDialog(this, "Maximum count of Instance is " + MAX_INST_NUM + "." );
      return;
    }
    if ( tf.getServerFlg() == 1 ){
      JOptionPane.showMessageDialog(this, "Can't connect to FHM Server(host:" + tf.hname + " Port:" + tf.portno + " Workname:" + tf.workname + ")");
      return;
    }
    if ( newInstEditMode ) {
      JOptionPane.showMessageDialog(this, "Editing Instance has not registered." );
      return;
    }
    // Claimed before the slow work so a second createInst is refused with a message.
    newInstEditMode = true;
    MessageDialog msg = new MessageDialog(null, MessageDialog.BT_NONE);
    msg.message("Instantiating the selected class.");
    // Saved so cancelAction can go back to this row.
    prevIndex = ils.getSelectedIndex();
    String[] defNames = null;
    tmpinst = new InstEditor();
    // defNames is null here, so defValues fill parameters by position: defValues {"8", "16"} set
    // the first two parameters and any later ones get "". The name is null, so the user types it
    // into the now editable itxt.
    if ( tmpinst.setInst( VALID_ON, null, className, defNames, defValues, simDef, synDef ) == false ) {
      msg.dispose();
      newInstEditMode = false;
      return;
    }
    tmpinst.itxt.setEditable(true);
    // Sits in the UNDEF_NAME card until registAction re-adds it under the typed name.
    ipp.add(tmpinst, UNDEF_NAME);
    tmpinst.rinfo = new ResInfo( new String[] { "Function Set", "Port Set", "Comment" }, 
				 new boolean[]{ false, false, true }, 
				 new int[]{ ResInfo.EST_AREA, ResInfo.EST_DELAY, ResInfo.EST_POWER }, info );
    rpp.add(tmpinst.rinfo, UNDEF_NAME);
    icd.show(ipp, UNDEF_NAME);
    rcd.show(rpp, UNDEF_NAME);
    validate();
    rgb.setEnabled(true);
    clb.setEnabled(true);
    udb.setEnabled(true);
    // The list and the File, Edit and Search menus stay disabled until registAction or
    // cancelAction re-enables them; clearSelection runs while newInstEditMode is set, so
    // listDivider ignores it and resIndex keeps the old row.
    calledByProg = true;
    ils.clearSelection();
    ils.setEnabled(false);
    mFile.setEnabled(false);
    mEdit.setEnabled(false);
    mSearch.setEnabled(false);
    ipp.validate();
    rpp.validate();
    validate();
    msg.dispose();
  }

  /**
   * 選択されたクラスのインスタンスを新規作成する（modelpath付き）。
   */
  public void createInst( String className, String[] defValues, ResInfo info, String modelPath ) {
    // Same flow as the three-argument form, with modelPath shown in cptxt and made read-only by
    // setInst.
    if ( getComplete() ) {
      JOptionPane.showMessageDialog(this, "This design step has completed." );
      return;
    }
    if ( status == REFERED ) {
      JOptionPane.showMessageDialog(this, "This design step is READ ONLY." );
      return;
    }
    if ( ielm.getSize() >= MAX_INST_NUM ) {
      JOptionPane.showMessageDialog(this, "Maximum count of Instance is " + MAX_INST_NUM + "." );
      return;
    }
    if ( tf.getServerFlg() == 1 ){
      JOptionPane.showMessageDialog(this, "Can't connect to FHM Server(host:" + tf.hname + " Port:" + tf.portno + " Workname:" + tf.workname + ")");
      return;
    }
    if ( newInstEditMode ) {
      JOptionPane.showMessageDialog(this, "Editing Instance has not registered." );
      return;
    }
    newInstEditMode = true;
    MessageDialog msg = new MessageDialog(null, MessageDialog.BT_NONE);
    msg.message("Instantiating the selected class.");
    prevIndex = ils.getSelectedIndex();
    String[] defNames = null;
    tmpinst = new InstEditor();
    // As above, defNames is null, so defValues are matched to parameters by position.
    if ( tmpinst.setInst( VALID_ON, null, className, defNames, defValues, simDef, synDef, modelPath ) == false ) {
      msg.dispose();
      newInstEditMode = false;
      return;
    }
    tmpinst.itxt.setEditable(true);
    ipp.add(tmpinst, UNDEF_NAME);
    tmpinst.rinfo = new ResInfo( new String[] { "Function Set", "Port Set", "Comment" }, 
				 new boolean[]{ false, false, true }, 
				 new int[]{ ResInfo.EST_AREA, ResInfo.EST_DELAY, ResInfo.EST_POWER }, info );
    rpp.add(tmpinst.rinfo, UNDEF_NAME);
    icd.show(ipp, UNDEF_NAME);
    rcd.show(rpp, UNDEF_NAME);
    validate();
    rgb.setEnabled(true);
    clb.setEnabled(true);
    udb.setEnabled(true);
    calledByProg = true;
    ils.clearSelection();
    ils.setEnabled(false);
    mFile.setEnabled(false);
    mEdit.setEnabled(false);
    mSearch.setEnabled(false);
    ipp.validate();
    rpp.validate();
    validate();
    msg.dispose();
  }

  /**
   * インスタンス名を入力させて、選択されたクラスのインスタンスを作成・登録する。
   */
  public void createInst( String className, String[] defValues, ResInfo info, String modelPath, String useas ) {
    // Asks for the name first, builds the editor with parameters matched by name, and registers it
    // at once through rgb.doClick.
    if ( getComplete() ) {
      JOptionPane.showMessageDialog(this, "This design step has completed." );
      return;
    }
    if ( status == REFERED ) {
      JOptionPane.showMessageDialog(this, "This design step is READ ONLY." );
      return;
    }
    if ( ielm.getSize() >= MAX_INST_NUM ) {
      JOptionPane.showMessageDialog(this, "Maximum count of Instance is " + MAX_INST_NUM + "." );
      return;
    }
    if ( tf.getServerFlg() == 1 ){
      JOptionPane.showMessageDialog(this, "Can't connect to FHM Server(host:" + tf.hname + " Port:" + tf.portno + " Workname:" + tf.workname + ")");
      return;
    }
    if ( newInstEditMode ) {
      JOptionPane.showMessageDialog(this, "Editing Instance has not registered." );
      return;
    }
    // Set before the dialog so a second request during it is refused; every early return below
    // clears it again.
    newInstEditMode = true;

    /* ダイアログでインスタンス名を入力 */
    String[] btn = {"OK", "Cancel"};
    JTextField jtf = new JTextField();
    Object[] ol = new Object[2];
    ol[0] = "Please input a new instance name.";
    ol[1] = jtf;
    jtf.getText().trim();
    jtf.setBackground(Color.white);
    String instName;
    // Repeats until checkInstName accepts the trimmed text or the user picks anything but OK; a
    // rejected name keeps its text in the field.
    do {
      if (JOptionPane.showOptionDialog(tf, ol, "New Instance ",
	  JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
	  null, btn, btn[0]) != 0) {
	newInstEditMode = false;
	return;
      }
      instName = jtf.getText().trim();
    } while ( !checkInstName(instName) );

    MessageDialog msg = new MessageDialog(null, MessageDialog.BT_NONE);
    msg.message("Instantiating the selected class.");
    prevIndex = ils.getSelectedIndex();
    // The names under the result's FHM entry are paired with defValues by index, so setInst can
    // match each server parameter by name.
    PeasDB paramDB = tf.paramQuery(className, aLevel);
    if ( paramDB == null ) {
      msg.dispose();
      newInstEditMode = false;
      return;
    }
    String[] defNames = paramDB.getStringArray("FHM");
    tmpinst = new InstEditor();
    if ( tmpinst.setInst( VALID_ON, instName, className, defNames, defValues, simDef, synDef, modelPath, useas ) == false ) {
      msg.dispose();
      newInstEditMode = false;
      return;
    }
    tmpinst.itxt.setEditable(true);
    ipp.add(tmpinst, UNDEF_NAME);
    tmpinst.rinfo = new ResInfo( new String[] { "Function Set", "Port Set", "Comment" }, 
				 new boolean[]{ false, false, true }, 
				 new int[]{ ResInfo.EST_AREA, ResInfo.EST_DELAY, ResInfo.EST_POWER }, info );
    rpp.add(tmpinst.rinfo, UNDEF_NAME);
    icd.show(ipp, UNDEF_NAME);
    rcd.show(rpp, UNDEF_NAME);
    validate();
    rgb.setEnabled(true);
    clb.setEnabled(true);
    udb.setEnabled(true);
    calledByProg = true;
    ils.clearSelection();
    ils.setEnabled(false);
    mFile.setEnabled(false);
    mEdit.setEnabled(false);
    mSearch.setEnabled(false);
    ipp.validate();
    rpp.validate();
    validate();
    msg.dispose();
    /* そのまま登録する */
    rgb.doClick();
  }

  /**
   * Replacement has no effect in this frame.
   */
  public void doReplace(String destText) {
      return;
  }

  public void clearSearchSettings() {
  }

  /**
   * インスタンス名で検索する。mode が 2 のときは選択位置の次から探す。
   */
  public boolean doSearch(String str, int dir, int type, Vector sobj, int mode) {
    if ( str == null || str.equals("") )
      return false;
    int start;
    if ( mode == 2 ) {
      int index = ils.getSelectedIndex();
      if ( index < 0 )
	start = 0;
      else
	start = index + 1;
    }
    else
      start = 0;
    int cnt = ielm.getSize();
    for ( int l = start; l < cnt; l++ ) {
      InstEditor tmp = (InstEditor)ielm.getElementAt(l);
      if ( tmp == null )
	break;
      if ( tmp.getInstName().indexOf(str) >= 0 ) {
	ils.setSelectedIndex(l);
	ils.ensureIndexIsVisible(l);
	return true;
      }
    }
    return false;
  }


  /**
   * One panel per instance: name, model, model path, use and a scrollable grid of parameter name
   * and value rows; it also carries the instance's ResInfo and valid flag.
   */
  private class InstEditor extends JPanel {
    private JTextField itxt;        /* インスタンス名テキストフィールド */
    public String valid;		/* 有効無効 */
    private JTextField ctxt;        /* クラス名テキストフィールド */
    private JTextField[] pnam;      /* パラメータ名 */
    private JComboBox[] pval;       /* パラメータ値 */
    /**
     * Rows filled by setItem since the last setParamNum; setEditable walks pval up to this count.
     */
    private int cnt;                /* パラメータ数 */
    private JPanel pnl1;            /* データエディタのパラメータ領域 */
    private GridBagLayout grd1;     /* グリッドBagマネージャ */
    public ResInfo rinfo;         /* 見積結果 */
    public JTextField cptxt;        /* modelpathテキストフィールド */
    public JComboBox usecb;   /* useコンボボックス */

    private InstEditor() {
      // Rows: 0 name and model, 1 model path, 2 use, 3 column headers, 4 the parameter grid with
      // all the spare weight.
      GridBagLayout grd = new GridBagLayout();
      setLayout(grd);
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.BOTH;

      /* インスタンス */
      JLabel lbl1 = new JLabel("Instance Name ");
      lbl1.setBorder(BorderFactory.createEmptyBorder(0,5,0,5));
      addOnGrid(this, lbl1, grd, gbc, 0, 0, 1, 1, 0, 0);
      itxt = new JTextField(8);
      itxt.setBorder(BorderFactory.createLoweredBevelBorder());
      addOnGrid(this, itxt, grd, gbc, 1, 0, 3, 1, 0, 0);

      /* モデル */
      JLabel lbl2 = new JLabel("Model Name");
      lbl2.setBorder(BorderFactory.createEmptyBorder(0,15,0,5));
      addOnGrid(this, lbl2, grd, gbc, 4, 0, 1, 1, 0, 0);
      ctxt = new JTextField(8);
      ctxt.setBorder(BorderFactory.createLoweredBevelBorder());
      addOnGrid(this, ctxt, grd, gbc, 5, 0, 2, 1, 0, 0);

      /* モデルパス */
      JLabel lbl3 = new JLabel("Model Path");
      lbl3.setBorder(BorderFactory.createEmptyBorder(0,15,0,5));
      addOnGrid(this, lbl3, grd, gbc, 0, 1, 1, 1, 0, 0);
      cptxt = new JTextField(20);
      cptxt.setBorder(BorderFactory.createLoweredBevelBorder());
      addOnGrid(this, cptxt, grd, gbc, 1, 1, 6, 1, 0, 0);

      /* use */
      JLabel lbl4 = new JLabel("Use as");
      lbl4.setBorder(BorderFactory.createEmptyBorder(0,15,0,5));
      addOnGrid(this, lbl4, grd, gbc, 0, 2, 1, 1, 0, 0);
      // Choices come from FhmFrame.useStr; setInst selects the stored use among them.
      usecb = new JComboBox(FhmFrame.useStr);
      usecb.setBorder(BorderFactory.createLoweredBevelBorder());
      addOnGrid(this, usecb, grd, gbc, 1, 2, 6, 1, 0, 0);

      /* パラメータ */
      JLabel lbl5 = new JLabel("Parameter");
      lbl5.setBorder(BorderFactory.createEmptyBorder(10,5,5,5));
      addOnGrid(this, lbl5, grd, gbc, 0, 3, 1, 1, 0, 0);
      JLabel lbl6 = new JLabel("Value");
      lbl6.setBorder(BorderFactory.createEmptyBorder(10,5,5,5));
      addOnGrid(this, lbl6, grd, gbc, 1, 3, 1, 1, 0, 0);

      JScrollPane slr = new JScrollPane();
      pnl1 = new JPanel();
      grd1 = new GridBagLayout();
      pnl1.setLayout(grd1);
      slr.getViewport().add(pnl1);
      addOnGrid(this, slr, grd, gbc, 0, 4, 4, 5, 1, 1);
    }

    /**
     * インスタンスを設定する。
     */
    private boolean setInst( String valid, String instName, 
			     String className, String[] defNames, String[] defValues,
			     String simLevel, String synLevel ) {

      /* 有効無効設定 */
      this.valid = valid;
      
      /* ITEMの設定 */
      itxt.setText(instName);
      // simLevel and synLevel are accepted but not stored; the panel reports fixed levels through
      // getSimLevel and getSynLevel.
      ctxt.setText(className);

      /* パラメータの設定 */
      PeasDB pdb = null;
      // With the server flag at 1 this returns false before the parameter grid is touched.
      if ( tf.getServerFlg() == 1 )
	return false;
      pdb = tf.paramQuery(className,"synthesis");
      // The grid is cleared and given a fresh layout before the null check, so a failed query
      // leaves it empty.
      pnl1.removeAll();
      grd1 = new GridBagLayout();
      pnl1.setLayout(grd1);

      if ( pdb == null )
	return false;
      // Parameter names are the children of the result's FHM entry, and each one's allowed values
      // come from FHM{name}.
      String[] param = pdb.getStringArray("FHM");
      setParamNum(param.length);
      for ( int l = 0; l < param.length; l++ ) {
	String[] values = pdb.getStringArray(new String[]{ "FHM", param[l] });

	/* 引数 */
	String value = null;
	// With defNames, the default is the value at the matching name's position, or "" when the name
	// is absent; without defNames it is taken by position. E.g. defNames {"w", "d"} and defValues
	// {"8", "2"} give parameter d the default "2".
	if ( defNames != null ) {
	  value = "";
	  for ( int m = 0; m < defNames.length; m++ ){
	    if ( defNames[m] != null && defNames[m].compareTo(param[l]) == 0 ){
	      if ( m < defValues.length )
		value = defValues[m];
	      break;
	    }
	  }
	}
	else {
	  if ( l < defValues.length )
	    value = defValues[l];
	  else
	    value = "";
	}
	setItem(param[l], values, value);
      }
      endItem();
      // The name and model fields are locked after loading; createInst unlocks the name afterwards
      // for a new instance.
      itxt.setEditable(false);
      ctxt.setEditable(false);
      return true;
    }
    
    /**
     * Same as the form above, plus the model path, which is shown and locked.
     */
    private boolean setInst( String valid, String instName, 
			     String className, String[] defNames, String[] defValues,
			     String simLevel, String synLevel,
			     String modelPath) {

      /* 有効無効設定 */
      this.valid = valid;
      
      /* ITEMの設定 */
      itxt.setText(instName);
      ctxt.setText(className);
      cptxt.setText(modelPath);

      /* パラメータの設定 */
      PeasDB pdb = null;
      if ( tf.getServerFlg() == 1 )
	return false;
      pdb = tf.paramQuery(className,"synthesis");
      pnl1.removeAll();
      grd1 = new GridBagLayout();
      pnl1.setLayout(grd1);

      if ( pdb == null )
	return false;
      String[] param = pdb.getStringArray("FHM");
      setParamNum(param.length);
      for ( int l = 0; l < param.length; l++ ) {
	String[] values = pdb.getStringArray(new String[]{ "FHM", param[l] });

	/* 引数 */
	String value = null;
	if ( defNames != null ) {
	  value = "";
	  for ( int m = 0; m < defNames.length; m++ ){
	    if ( defNames[m] != null && defNames[m].compareTo(param[l]) == 0 ){
	      if ( m < defValues.length )
		value = defValues[m];
	      break;
	    }
	  }
	}
	else {
	  if ( l < defValues.length )
	    value = defValues[l];
	  else
	    value = "";
	}
	setItem(param[l], values, value);
      }
      endItem();
      itxt.setEditable(false);
      ctxt.setEditable(false);
      cptxt.setEditable(false);
      return true;
    }
	
    /**
     * Same as above, plus selecting useas in the use box; copyAction and setData call this form.
     */
    private boolean setInst( String valid, String instName, 
	     String className, String[] defNames, String[] defValues,
	     String simLevel, String synLevel,
	     String modelPath, String useas) {

      /* 有効無効設定 */
      this.valid = valid;
      
      /* ITEMの設定 */
      itxt.setText(instName);
      ctxt.setText(className);
      cptxt.setText(modelPath);
      usecb.setSelectedItem(useas);

      /* パラメータの設定 */
      PeasDB pdb = null;
      if ( tf.getServerFlg() == 1 )
	return false;
      pdb = tf.paramQuery(className,"synthesis");
      pnl1.removeAll();
      grd1 = new GridBagLayout();
      pnl1.setLayout(grd1);

      if ( pdb == null )
	return false;
      String[] param = pdb.getStringArray("FHM");
      setParamNum(param.length);
      for ( int l = 0; l < param.length; l++ ) {
	String[] values = pdb.getStringArray(new String[]{ "FHM", param[l] });

	/* 引数 */
	String value = null;
	if ( defNames != null ) {
	  value = "";
	  for ( int m = 0; m < defNames.length; m++ ){
	    if ( defNames[m] != null && defNames[m].compareTo(param[l]) == 0 ){
	      if ( m < defValues.length )
		value = defValues[m];
	      break;
	    }
	  }
	}
	else {
	  if ( l < defValues.length )
	    value = defValues[l];
	  else
	    value = "";
	}
	setItem(param[l], values, value);
      }
      endItem();
      itxt.setEditable(false);
      ctxt.setEditable(false);
      cptxt.setEditable(false);
      return true;
    }

    /**
     * 引数領域のリセット：パラメータ数分の配列を用意する。
     */
    private void setParamNum(int adnum) {
      // Sizes both arrays for the count returned by the server, and resets cnt so setItem fills
      // them from slot 0.
      pnam = new JTextField[adnum];
      pval = new JComboBox[adnum];
      cnt = 0;
    }

    /**
     * パラメータを追加する。
     */
    private void setItem(String name, String[] values, String def) {
      // Adds one grid row: a read-only name field in column 0 and a value combo taking the rest of
      // the row.
      GridBagConstraints cst1 = new GridBagConstraints();
      cst1.gridx = 0;
      cst1.gridy = GridBagConstraints.RELATIVE;
      cst1.gridwidth = 1;
      cst1.gridheight = 1;
      pnam[cnt] = new JTextField(10);

      pnam[cnt].setBorder(BorderFactory.createCompoundBorder(
			  BorderFactory.createLoweredBevelBorder(), 
			  BorderFactory.createEmptyBorder(3, 0, 3, 0)));
      pnam[cnt].setText(name);
      pnam[cnt].setEditable(false);
      grd1.setConstraints(pnam[cnt], cst1);
      pnl1.add(pnam[cnt]);
      cst1.gridx = GridBagConstraints.RELATIVE;
      cst1.gridwidth = GridBagConstraints.REMAINDER;
      pval[cnt] = new JComboBox();
      // Values are added until the first null or empty one; the default is selected once it is
      // among the added items, and a default not in the list leaves the first item selected.
      for ( int l = 0; l <  values.length; l++ ){
	if ( values[l] == null || values[l].length() == 0 )
	  break;
	pval[cnt].addItem(values[l]);
	if ( def != null && def.length() != 0 )
	  pval[cnt].setSelectedItem(def);
      }
      // Value changes reach changeDivider, which presses Update for the selected instance.
      changeDivider cgDiv = new changeDivider();
      pval[cnt].addItemListener(cgDiv);
      cst1.fill = GridBagConstraints.HORIZONTAL;
      cst1.weightx = 1;
      grd1.setConstraints(pval[cnt], cst1);
      pnl1.add(pval[cnt]);
      cnt++;
    }

    /**
     * 最後の行。
     */
    private void endItem() {
      // A filler row with all vertical weight keeps the parameter rows packed at the top.
      GridBagConstraints cst1 = new GridBagConstraints();
      cst1.fill = GridBagConstraints.BOTH;
      cst1.weightx = 1;
      cst1.weighty = 1;
      cst1.gridx = 0;
      cst1.gridy = GridBagConstraints.RELATIVE;
      cst1.gridwidth = 2;
      cst1.gridheight = 1;
      JPanel pnl = new JPanel();
      addOnGrid(pnl1, pnl, grd1, cst1, 0, 
		GridBagConstraints.RELATIVE, 2, 1, 1, 1);
    }

    /**
     * インスタンス名
     */
    private String getInstName() {
      // Trimmed, unlike toString, which returns the raw text used for card keys and list display.
      return itxt.getText().trim();
    }

    /**
     * Validか否か
     */
    private String getValid() {
      return valid;
    }

    /**
     * Valid<->Is not valid
     */
    private void validChange() {
      // Anything other than "false", including null, becomes "false"; "false" becomes "true".
      if ( VALID_OFF.equals(valid) )
	valid = VALID_ON;
      else
	valid = VALID_OFF;
    }

    /**
     * クラス名
     */
    private String getClassName() {
      return ctxt.getText();
    }

    /**
     * クラスpath名
     */
    private String getClassPathName() {
      return cptxt.getText();
    }

    /**
     * use
     */
    private String getUse() {
      return (String)usecb.getSelectedItem();
    }

    /**
     * パラメータ名
     */
    private String[] getParamList() {
      // The array has pnam.length slots, and slots after the first null field stay null.
      String[] ids = null;
      if ( pnam == null )
	return new String[0];
      ids = new String[pnam.length];
      if ( ids != null ) {
	for ( int l = 0; l < pnam.length; l++ ){
	  if ( pnam[l] == null )
	    break;
	  ids[l] = pnam[l].getText();
	}
      } else {
	ids = new String[0];
      }
      return ids;
    }

    /**
     * パラメータ値
     */
    private String[] getParamValue() {
      // Same shape as getParamList, giving the selected item of each combo.
      String[] ids = null;
      if ( pval == null )
	return new String[0];
      ids = new String[pval.length];
      if ( ids != null ) {
	for ( int l = 0; l < pval.length; l++ ){
	  if ( pval[l] == null )
	    break;
	  ids[l] = (String)pval[l].getSelectedItem();
	}
      } else {
	ids = new String[0];
      }
      return ids;
    }
    
    /**
     * シミュレーションレベル(表示用)
     */
    private String getSimLevel() {
      // Both levels are fixed values, matching the constants registData writes.
      return "Behavior";
    }

    /**
     * 合成レベル(表示用)
     */
    private String getSynLevel() {
      return "Gate";
    }

    /**
     * Used by the list display, by card lookup in selectAction and by the duplicate check in
     * checkInstName.
     */
    public String toString() {
      return itxt.getText();
    }
  }


  /* 以下メニューバー設定に関する処理 */
  /**
   * メニューバーの設定（このフレームに対する設定）
   */
  private void setMenubar() {
    // Builds File, Edit, Search and Help; all items except Insert go to aDiv, and Insert is only
    // read as a check box state.
    JMenuBar mb = new JMenuBar();

    /* ファイルメニュー */
    JMenu m1 = new JMenu("File");
    miCmt = new JMenuItem("Commit"); m1.add(miCmt);
    miCls = new JMenuItem("Close"); m1.add(miCls);
    mb.add(m1); mFile = m1;

    /* 編集メニュー */
    JMenu m2 = new JMenu("Edit");
    miIns = new JCheckBoxMenuItem("Insert"); m2.add(miIns); m2.validate();
    miDel = new JMenuItem("Delete"); m2.add(miDel);
    miCpy = new JMenuItem("Copy"); m2.add(miCpy);
    miMov = new JMenuItem("Move"); m2.add(miMov);
    m2.addSeparator();
    miMrk = new JMenuItem("Mark"); m2.add(miMrk);
    miClm = new JMenuItem("Mark Clear"); m2.add(miClm);
    m2.addSeparator();
    miUpd = new JMenuItem("Update"); m2.add(miUpd);
    miVal = new JMenuItem("Valid"); m2.add(miVal);
    miInv = new JMenuItem("Invalid"); m2.add(miInv);
    mb.add(m2); mEdit = m2;

    /* 検索メニュー */
    JMenu m3 = new JMenu("Search");
    miSch = new JMenuItem("Instance"); m3.add(miSch);
    mb.add(m3); mSearch = m3;

    /* ヘルプ */
    JMenu m4 = new JMenu("Help");
    miVer = new JMenuItem("Version ..."); m4.add(miVer);
    mb.add(m4);

    setJMenuBar(mb);

    /* メニューのイベントリスナー */
    miCmt.addActionListener(aDiv);
    miCls.addActionListener(aDiv);
    miDel.addActionListener(aDiv);
    miCpy.addActionListener(aDiv);
    miMov.addActionListener(aDiv);
    miMrk.addActionListener(aDiv);
    miClm.addActionListener(aDiv);
    miUpd.addActionListener(aDiv);
    miVal.addActionListener(aDiv);
    miInv.addActionListener(aDiv);
    miSch.addActionListener(aDiv);
    miVer.addActionListener(aDiv);
  }

  /* メニューおよびその他のボタンに処理するイベント */
  private class eventDivider implements ActionListener {
    /**
     * Routes each menu item and button by event source; Update All, Regist, Update and the FHM
     * button go through the thread markers.
     */
    public void actionPerformed(ActionEvent e) {
      Object obj = e.getSource();
      if ( obj == miCls )
	closeAction();
      else if ( obj == miCmt )
	commitAction();
      else if ( obj == miDel )
	deleteAction(e);
      else if ( obj == miCpy )
	copyAction(e);
      else if ( obj == miMov )
        moveAction();
      else if ( obj == miMrk )
        markAction();
      else if ( obj == miClm )
        clsMarkAction();
      else if ( obj == miUpd ){
	// The marker is claimed only when it is free, and the action runs only when this thread holds
	// it; afterwards it is released back to NULL_THREAD.
	synchronized(syncAllUpdater) {
	  if( syncAllUpdater == NULL_THREAD )
	    syncAllUpdater = Thread.currentThread();
	}
      
	if( syncAllUpdater == Thread.currentThread() ) {
	 updateAllInstanceAction(e);
	  syncAllUpdater = NULL_THREAD;
	}
      }
      else if ( obj == miVal )
	validateAction(e);
      else if ( obj == miInv )
	invalidateAction(e);
      else if ( obj == miSch )
	searchAction(e);
      else if ( obj == miVer )
	versionAction(e);
      else if ( obj == rgb ) {
	synchronized(syncRegister) {
	  if( syncRegister == NULL_THREAD )
	    syncRegister = Thread.currentThread();
	}
      
	if( syncRegister == Thread.currentThread() ) {
	  registAction(e);
	  syncRegister = NULL_THREAD;
	}
      }
      else if ( obj == udb ) {
	synchronized(syncUpdater) {
	  if( syncUpdater == NULL_THREAD )
	    syncUpdater = Thread.currentThread();
	}
      
	if( syncUpdater == Thread.currentThread() ) {
	  updateAction(e);
	  syncUpdater = NULL_THREAD;
	}
      }
      else if ( obj == clb )
	cancelAction(e);
      else if ( obj == fbb ) {
	synchronized(syncUpdater) {
	  if( syncFhm == NULL_THREAD )
	    syncFhm = Thread.currentThread();
	}
      
	if( syncFhm == Thread.currentThread() ) {
	  fhmAction(e);
	  syncFhm = NULL_THREAD;
	}
      }
    }
  }

  private eventDivider aDiv = null;

  /* リストのイベント処理 */
  class listDivider implements ListSelectionListener {
	/**
	 * Ignores changes while a new instance is pending and when the selection is cleared, so
	 * resIndex only ever takes a real row here.
	 */
	int preResIdx = -2 ;

    public void valueChanged(ListSelectionEvent e) {
      if (e.getSource() == ils){
	if ( newInstEditMode == true) 
	  return;
	resIndex = ils.getSelectedIndex();
	if ( resIndex < 0 ) return;
	
	// Shows the selected instance's editor and result cards.
	selectAction(null);
	preResIdx = resIndex ;

      }
	
    }
  }

  /* モードのイベント処理*/
  
  private class changeDivider implements ItemListener {
	 /**
	  * Parameter combos fire two ItemEvents per change (deselect of the old item, select of the
	  * new one); this flag flips on each, so Update is pressed once per change, on the second
	  * event.
	  */
	 int updflag =0 ;
    public void itemStateChanged(ItemEvent e) {
      Object obj = e.getSource();
      // The first event after call sets calledByCall is dropped, and the flag is cleared.
      if ( calledByCall == true )
	calledByCall = false;
      else if (obj == cmp)
	completeAction(e);
      else {
	// With no row selected (the list cleared, or a new instance not yet registered) there is no
	// instance for Update to work on, so the change is left as it is.
	if ( ils.getSelectedIndex() < 0 )
	  return;
	// Only combos of the selected instance count; events from other editors' combos change
	// nothing.
	InstEditor tmp = (InstEditor)ielm.getElementAt(ils.getSelectedIndex());
	for (int i=0;i<tmp.pval.length;i++) 
	  if (obj == tmp.pval[i] )   {
	    if ( updflag ==1){
		udb.doClick() ;
		updflag = 0 ;
	    }
	    else
	    	 updflag = 1 ;
		    
	  }
      }

    }
  }

 /* マウスイベントに対応するクラス*/
 private class   mouseDivider extends MouseAdapter  {
	   /**
	    * Row of the previous press, so repeated presses on the same row do not trigger Update
	    * again.
	    */
	   int preResIndex = -2 ;
	   
	public void  mousePressed( MouseEvent e ) {
	    if  (e.getSource()== ils )   {
			int index = ils.getSelectedIndex();
			if (index == -1) return;
			InstEditor tmp = (InstEditor)ielm.getElementAt(index);
			/* 完了時はvalid変更のみ
			 * 他はresourceを次に変更時にupdateする.
			 */
			if ( !getComplete()){
			    // A press within 15 pixels of the left edge hits the valid icon and toggles the
			    // flag, unless the step is complete; presses elsewhere run Update when the row
			    // differs from the previous one.
			    if ( e.getX() < 15 ) {

				tmp.validChange();
				ils.setSelectedIndex(index);
				ils.repaint(ils.getCellBounds( index, index )); 
			    }
			    else  {	      
			    /*  前回のインデックスと違う場合のみアップデートする
			     */
				  if (index != preResIndex)
					udb.doClick() ;
			    }    
			}
			else	{
				/*  前回のインデックスと違う場合のみアップデートする
				 */
				if (index != preResIndex)
					  udb.doClick() ;
			}
			preResIndex = index ;
		}
	    
	}
    }

    private mouseDivider mDiv = null;

  

  /* 以下各ボタンおよびメニューの動作に関する処理 */
   Vector del;
   /**
    * Boxed row indexes of marked rows; registAction and deleteAction shift them so they keep
    * pointing at the same instances.
    */
   private Vector vctMarkedIndex = new Vector();

  /**
   * 完了
   */
  private void completeAction( ItemEvent ie ) {
    // With a new instance pending, the box is flipped back; that flip fires another event, which
    // cancelByCmp makes this method swallow. E.g. checking shows the message and unchecks the box,
    // the second call sees cancelByCmp set, clears it and returns.
    if ( newInstEditMode ) {
      if ( cancelByCmp ) {
	cancelByCmp = false;
      }
      else {
	cancelByCmp = true;
	JOptionPane.showMessageDialog(this, "Editing Instance has not registered." );
	cmp.setSelected(!cmp.isSelected());
      }
      return;
    }

    boolean flg = cmp.isSelected();
    // Checking writes the data before the step is completed; unchecking a step that is not
    // complete does nothing.
    if ( flg == true )
      registData();
    else if ( getComplete() == false )
      return;
    setEditable( !flg );
    completeDesign(flg);
  }

  /* 各種のコンポーネントの編集可能の設定 */
  private void setEditable(boolean flg) {
    // Sets the enabled state of every editor's fields, value combos and result panel, and of the
    // Edit items that change the list.
    InstEditor tmp = null;
    int cnt = ielm.getSize();
    for ( int l = 0; l < cnt; l++ ){
      tmp = (InstEditor)ielm.getElementAt(l);
      if ( tmp == null )
	break;
      tmp.itxt.setEnabled(flg);
      tmp.ctxt.setEnabled(flg);
      tmp.cptxt.setEnabled(flg);
      tmp.usecb.setEnabled(flg);
      
      for ( int m = 0; m < tmp.cnt; m++ )
	tmp.pval[m].setEnabled(flg);
      tmp.rinfo.setEnabled(flg);
    }
    miIns.setEnabled(flg);
    miVal.setEnabled(flg);
    miInv.setEnabled(flg);
    miDel.setEnabled(flg);
    miCpy.setEnabled(flg);
    miMov.setEnabled(flg);
    miMrk.setEnabled(flg);
    miClm.setEnabled(flg);
  }

  /* データの登録 */
  protected void registData() {
    String tmp;
    String onoff;

    if ( getComplete() )
      onoff = "ON";
    else
      onoff = "OFF";

    // ON or OFF follows getComplete at the moment of the call.
    prt.curDB.exchangePart("ResourceDecl{Complete", onoff);
    InstEditor intr = null;
    String allinst = "";
    int cnt = ielm.getSize();
    for ( int l = 0; l < cnt; l++ ){
      intr = (InstEditor)ielm.getElementAt(l);
      if ( intr == null )
	break;
      // The name, valid flag, class, path, use and comment go through checkDBform. Parameter
      // names and values are written as they are.
      String instn = PeasDB.checkDBform(intr.getInstName());
      allinst = allinst + instn + "{";
      String valid = PeasDB.checkDBform(intr.getValid());
      tmp = allinst + "valid{" + valid + "}";
      String className = PeasDB.checkDBform(intr.getClassName());
      tmp += "class{name{" + className + "}";
      String path = PeasDB.checkDBform(intr.getClassPathName());
      tmp +=  "modelpath{" + path + "}";
 
      String componentuse = PeasDB.checkDBform(intr.getUse());
      tmp += "use{" + componentuse + "}";

      String param = tmp + "parameter{";
      String[] pname = intr.getParamList();
      String[] pvalue = intr.getParamValue();
      for ( int m = 0; m < pname.length; m++ ){
	// Stops at the shorter of the two arrays or at the first blank name.
	if ( m >= pvalue.length || pname[m] == null || pname[m].length() == 0 )
	  break;
	param += pname[m] + "{" + pvalue[m] + "}";
      }
      tmp = param + "}";

      /* シミュレーションと合成のレベルは定数 */
      tmp += "}Simulation{Behavior}Synthesis{Gate}";
      String comment = PeasDB.checkDBform(intr.rinfo.getParaSetText(RES_PARASET_COMMENT));
      tmp += "Comment{" + comment + "}";
      tmp += "}";
      allinst = tmp;
    }
    // Replaces the whole Instance entry, so instances no longer in the list disappear from the
    // database.
    prt.curDB.exchangePart("ResourceDecl{Instance", allinst);
    saveDesign();
    prt.setRgstFlg();
    newInstEditMode = false;
  }

  /**
   * リスト項目の選択の動作
   */
  private void selectAction(ActionEvent ae) {
    if ( newInstEditMode ) {
      JOptionPane.showMessageDialog(this, "Editing Instance has not registered." );
      ils.clearSelection();
      return;
    }
     // Cards are looked up by toString, which is the key they were added under.
     if (resIndex < 0 || ielm.getSize()== 0 ) return;
      InstEditor tmp = 
	(InstEditor)ielm.getElementAt(resIndex);
      icd.show(ipp, tmp.toString());
      rcd.show(rpp, tmp.toString());    
    
  }

  /**
   * リジスタ時の動作(新たにインスタンスが生成されたとき)
   */

  private void registAction(ActionEvent ae) {
    // Moves the pending instance from the UNDEF_NAME cards to cards keyed by its checked name and
    // adds it to the list, then restores the UI disabled by createInst.
    if ( getComplete() ) {
      JOptionPane.showMessageDialog(this, "This design step has completed." );
      return;
    }
    /* インスタンス名チェック */
   
    String name = tmpinst.getInstName();
    // A rejected name has already shown its message; the instance stays pending so the user can
    // fix the name.
    if (checkInstName(name) == false)
      return;
    ipp.remove(tmpinst);
    rpp.remove(tmpinst.rinfo);
    tmpinst.itxt.setEditable(false);
    ipp.add(tmpinst, name);
    rpp.add(tmpinst.rinfo, name);

    // With Insert checked and a row selected, the new instance goes in front of that row.
    // Otherwise it goes at the end.
    if ( miIns.isSelected() == true && resIndex >= 0 ) {
      // resIndex still holds the row selected before createInst, because listDivider ignored the
      // clearSelection. E.g. marks {2, 5} with insertion at 3 become {2, 6}.
      ielm.insertElementAt(tmpinst, resIndex);
      // The marks on that row and below it move down one row.
      for ( int m = 0; m < vctMarkedIndex.size(); m++ )
	if ( ((Integer)vctMarkedIndex.elementAt(m)).intValue() >= resIndex )
	  vctMarkedIndex.setElementAt(Integer.valueOf(((Integer)vctMarkedIndex.elementAt(m)).intValue() + 1), m);
    }
    else
      ielm.addElement(tmpinst);
    rgb.setEnabled(false);
    clb.setEnabled(false);
    udb.setEnabled(true);

    ils.setEnabled(true);
    mFile.setEnabled(true);
    mEdit.setEnabled(true);
    mSearch.setEnabled(true);

    validate();
    repaint();
    ipp.repaint();
    rpp.repaint();

    icnt++;
    // Cleared before the new row is selected, so listDivider then shows its cards.
    newInstEditMode = false;

    /* 登録した項目を選択する */
    if ( miIns.isSelected() == true && resIndex >= 0 )
      ils.setSelectedIndex(resIndex);
    else
      ils.setSelectedIndex(ielm.getSize()-1);
  }

  /**
   * 名前が今あるのと重複していないかのチェック
   */
  public boolean checkInstName( String name ) {
    Object o = null;

    // Rejects an empty name, any name PeasDB.checkHdl reports an error for, and any name equal to
    // an existing row ignoring case, e.g. "ALU0" when "alu0" exists; messages are owned by tf.
    name = name.trim();
    /* 名前がないか */
    if ( name == null || name.length() == 0 ) {
      JOptionPane.showMessageDialog(tf, "Please Input a Instance name." );
       return false;
    }

    /* 有効な名前か */
    String errmsg = PeasDB.checkHdl(name);
    if ( errmsg.length() > 0 ) {
      JOptionPane.showMessageDialog(tf, "Illegal Instance Name.\n" + errmsg );
      return false;
    }

    /* 被っていないか */
    int cnt = ielm.getSize();
    // A pending instance is not in the model yet, so it never collides with its own name.
    for ( int l = 0; l < cnt; l++ ){
      o = ielm.getElementAt(l);
      if ( name.equalsIgnoreCase(o.toString()) ){
	JOptionPane.showMessageDialog(tf, "Please input a different Instance name." );
	return false;
      }
    }
    return true;
  }

  /**
   * キャンセルのとき
   */
  private void cancelAction(ActionEvent ae) {
    // Drops the pending editor and its result panel, restores the list and menus, and reselects
    // the row from before createInst.
    if ( getComplete() )
      return;
    ipp.remove(tmpinst);
    rpp.remove(tmpinst.rinfo);
    tmpinst.itxt.setEditable(false);
    rgb.setEnabled(false);
    clb.setEnabled(false);
    udb.setEnabled(true);

    ils.setEnabled(true);
    mFile.setEnabled(true);
    mEdit.setEnabled(true);
    mSearch.setEnabled(true);

    validate();
    repaint();
    ipp.repaint();
    rpp.repaint();

    tmpinst.rinfo   = null;
    tmpinst = null;
    newInstEditMode = false;
    if ( prevIndex >= 0 )
      ils.setSelectedIndex( prevIndex );
  }

  /**
   * FHMへのアクセス
   */
  private void fhmAction(ActionEvent ae) {
    /* 表示されていない場合 */
    if (!tf.isShowing()) {
      // Opens the FHM window with the database from call when it is hidden, otherwise brings it
      // up.
      tf.call(prt, pdb);
    }
    /* 表示されている場合 */
    else {
      tf.setVisible(true);
    }
  }

  protected boolean commitAction() {
    // Refused while a new instance is pending; otherwise everything is written through registData.
    if ( newInstEditMode ) {
      JOptionPane.showMessageDialog(this, "Editing Instance has not registered." );
      return false;
    }

    registData();
    return true;
  }

  protected void closeAction() {
    // Starts as YES so that a REFERED or completed step also runs the StorageSpec step without
    // asking.
    int result = JOptionPane.YES_OPTION;

    if ( newInstEditMode ) {
      JOptionPane.showMessageDialog(this, "Editing Instance has not registed." );
      return;
    }
        
    // For an unfinished editable step: Yes writes first, No closes without writing, Cancel keeps
    // the window open.
    if ( status == EDITABLE && getComplete() == false ) {
      /* 未完了時、登録してから抜けるか、そうではないかを尋ねる */
      result = JOptionPane.showConfirmDialog(this, REGIST, "Confirm", JOptionPane.YES_NO_CANCEL_OPTION );
      if ( result == JOptionPane.YES_OPTION )
	registData();
      else if ( result == JOptionPane.CANCEL_OPTION )
	return;

      showUncompletedProcesses();
    }
    /* 削除されたインスタンスを記憶領域仕様に反映する */
    if ( result == JOptionPane.YES_OPTION ) {
      StorageSpec tmp = new StorageSpec();
      tmp.setVisible(false);
      prt.curDB.setTopPosition();
      tmp.init(prt, prt.curDB);
      tmp.hidecall(prt, prt.curDB, del);
      tmp.adjustData();
      tmp.closeAction();
      tmp.dispose();
    }
    closeResFrame();
  }

  /**
   * Hides this window, the FHM window and the search window, drops all cards and the model, and
   * marks the frame CLOSED.
   */
  private void closeResFrame(){
    tf.setVisible(false);
    rsf.close();
    setVisible(false);
    ipp.removeAll();
    rpp.removeAll();

    if ( ielm != null ){
      ielm.removeAllElements();
      ielm = null;
    }
    finishDesign();
    SubFrame.changeStatus(this, SubFrame.CLOSED );
  }

  /**
   * 削除の動作
   */
  private void deleteAction(ActionEvent ae) {
    if (ils.getSelectedIndex() <0 ) return;
    if (resIndex < 0 ) return;
    // Recorded before removal so closeAction can pass it to the storage step.
    del.add(ielm.getElementAt(resIndex));
    
    InstEditor removed = (InstEditor)ielm.getElementAt(resIndex);
    if ( removed != null ) {
      ipp.remove(removed);
      rpp.remove(removed.rinfo);
    }
    
    // E.g. marks {1, 3, 4} with row 3 deleted become {1, 3}.
    if ( resIndex < ielm.getSize() ){
      int index = resIndex;
      ielm.remove(index);
      // removing the selected row clears the selection, and listDivider then sets resIndex to -1
      resIndex = index;
      icnt--;
      // A mark on the removed row goes, and the marks below it move up one row.
      vctMarkedIndex.removeElement(Integer.valueOf(index));
      for ( int m = 0; m < vctMarkedIndex.size(); m++ )
	if ( ((Integer)vctMarkedIndex.elementAt(m)).intValue() > index )
	  vctMarkedIndex.setElementAt(Integer.valueOf(((Integer)vctMarkedIndex.elementAt(m)).intValue() - 1), m);
    }
    /* 選択項目が１つもなくなったときは、なにもしない */
    int len = ielm.getSize();
    // With no rows left, resIndex becomes -1.
    if ( len == 0 ){
      validate();
      ipp.validate();
      rpp.validate();
      resIndex = len - 1;
    }
    else {
      /* 次回選択項目を指定 */
	  if ( resIndex < len ) {
		  ils.setSelectedIndex(resIndex);
      } else {
	/* 最後尾が選択されたかにする */
	resIndex = len -1;
        ils.setSelectedIndex(resIndex);
      }
    }
  }

  /**
   * コピーの動作
   */
  private void copyAction(ActionEvent ae) {
    // Copies the selected instance under a new name, with its valid flag, class, parameters by
    // name, model path, use and result data, and appends it without selecting it.
    int index = ils.getSelectedIndex();
    if ( index < 0 )
      return;
    /* インスタンス数の確認 */
    if (ielm.getSize() >= MAX_INST_NUM) {
      JOptionPane.showMessageDialog(this, "Maximum count of Instance is " + MAX_INST_NUM + "." );
      return;
    }

    /* コピー元取得 */
    InstEditor intr = (InstEditor)ielm.getElementAt(index);
    /* コピー先 */
    String destInstName = getDestInstName();
    // Null means the user cancelled the name dialog.
    if ( destInstName == null )
      return;
    /* コピーされたインスタンス */
    InstEditor newInst = new InstEditor();
    /* 見積もりデータのコピー */
    newInst.rinfo = new ResInfo( new String[] { "Function Set", "Port Set", "Comment" }, 
				 new boolean[]{ false, false, true }, 
				 new int[]{ ResInfo.EST_AREA, ResInfo.EST_DELAY, ResInfo.EST_POWER }, 
				 intr.rinfo );

    // Checked after the name dialog, so a down server is reported only once the name is given.
    if ( tf.getServerFlg() == 1 ){
      JOptionPane.showMessageDialog(this, "Can't connect to FHM Server(host:" + tf.hname + " Port:" + tf.portno + " Workname:" + tf.workname + ")");
      return;
    }
    if ( newInst.setInst( intr.getValid(), destInstName, intr.getClassName(), intr.getParamList(),
			  intr.getParamValue(), intr.getSimLevel(), intr.getSynLevel(), intr.getClassPathName(), intr.getUse()) == false ) {
      return;
    }
    ipp.add(newInst, destInstName);
    rpp.add(newInst.rinfo, destInstName);
    ielm.addElement(newInst);
  }

  /**
   * 移動の動作（マークした項目を選択位置へ移す）
   */
  private void moveAction() {
    int index = ils.getSelectedIndex();
    if ( index == -1 )
      return;
    if (vctMarkedIndex.size()==0)
      return;
    
    Vector tmpVector = new Vector();
    int tmpInteger;
    // Marks are sorted, then removed from the last one backwards, and the target index is shifted
    // down for each removed row above it. Example: list A B C D E, marks 1 and 3 (in either
    // order), selection 4. D is removed, then B, the index becomes 2, and the result is A C B D E
    // with B selected.
    Collections.sort(vctMarkedIndex);
    for(int i=vctMarkedIndex.size()-1; i>=0; i--){
      tmpInteger = Integer.parseInt(vctMarkedIndex.elementAt(i).toString());
      tmpVector.addElement(ielm.remove(tmpInteger));
      if(tmpInteger<index)
	index--;
    }
    // Each row is inserted at the same index, and rows were collected from the bottom up, so the
    // marked rows keep their original order.
    for(int j=0; j<tmpVector.size();j++){
      ielm.add(index, tmpVector.elementAt(j) );
    }
    // Marks are cleared because their indexes no longer match the moved rows.
    clsMarkAction();
    ils.setSelectedIndex(index);
  }

  /**
   * マークにする 
   */
  private void markAction() {
    int index = ils.getSelectedIndex();
    if ( index == -1 )
      return;
    // A row is marked at most once; CellRenderer draws marked rows with a darker or frame-colored
    // background.
    if(vctMarkedIndex.indexOf(Integer.valueOf(index))==-1){
      vctMarkedIndex.addElement(index);
      /* マークしたところを再描画する */
      ils.repaint();
    }
  }

  private void clsMarkAction() {
    // Clears every mark and repaints.
    vctMarkedIndex.clear();
    ils.repaint();
  }

  /**
   * コピー先インスタンス名の取得
   */
  private String getDestInstName() {

    /* ダイアログで入力 */
    String newInstName = null;
    String[] btn = {"OK", "Cancel"};
    boolean flg = true;
    JTextField jtf = new JTextField();
    Object[] ol = new Object[]{"New Instance Name", jtf};
    // Repeats until OK gives a name checkInstName accepts; a rejected name clears the field, and
    // Cancel returns null.
    while ( flg ) {
      if (JOptionPane.showOptionDialog(this, ol, "Copy Instance",
	  JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
	  null, btn, btn[0]) == 0) {
	newInstName = jtf.getText().trim();
	flg = !checkInstName(newInstName);
	if ( flg ) {
	  newInstName = null;
	  jtf.setText(null);
	}
      }
      else flg = false;
    }
    return newInstName;
  }

  /**
   * 指定インスタンスの見積もり結果を消去
   */
  private void clearEst(int resIndex) {
    if ( resIndex < 0 )
      return;
    InstEditor intr = (InstEditor)ielm.getElementAt(resIndex);
    // Clears display rows 0 to DISP_EST_LEN - 1, which are row positions, not EST_* constants.
    for ( int i = 0; i < DISP_EST_LEN; i++ ){
      intr.rinfo.clearEstResult(i);
    }

  }


  /**
   * 全て Update
   */
  private void updateAllInstanceAction(ActionEvent ae) {
    // Updates rows in list order under one progress dialog and stops at the first failure, leaving
    // later instances as they were.
    if ( tf.getServerFlg() == 1 ){
      JOptionPane.showMessageDialog(this, "Can't connect to FHM Server(host:" + tf.hname + " Port:" + tf.portno + " Workname:" + tf.workname + ")");
      return;
    }
    MessageDialog msg = new MessageDialog(null, MessageDialog.BT_NONE);
    msg.message( "Updating all instancies." );
    int cnt = ielm.getSize();
    for(int m=0; m < cnt; m++ ) {
      if (updateInstance(m) == false)
	break;
    }
    msg.dispose();
  }

  /**
   * 指定インスタンスの機能集合・ポート集合・見積もりを更新
   */
    private boolean updateInstance(int i ) {
	
      // Clears the sets and estimates first, so a failed query leaves this instance with empty
      // results.
      InstEditor intr = (InstEditor)ielm.getElementAt(i);
      intr.rinfo.clearParaSet(RES_PARASET_FUNCTION_SET);
      intr.rinfo.clearParaSet(RES_PARASET_PORT_SET);
      /* 見積もりを無効にする */
      clearEst(i);
      /* パラメータ設定 */
      String className = intr.getClassName();
      String level = aLevel;
      String[] param = intr.getParamList();
      String[] pvalue = intr.getParamValue();
      String[] settings = new String[param.length];
      for ( int l = 0; l < param.length; l++ ) {
        // Each setting is name=value, e.g. "w=8"; a null value gives "w=null".
        settings[l] = param[l] + "=" + pvalue[l];
      }

      /**
       * 機能集合
       */
      if ( settings == null ) return false;
      // Function and port sets come back as the FHM entry's children and are shown one per line.
      PeasDB pdb = tf.functionSetQuery(className, level, settings);

      if ( pdb == null ) return false;
      String[] funset = pdb.getStringArray("FHM");
      int nfun = funset.length;
      String funsets = "";
      for ( int fi = 0; fi < nfun; fi++ )
	funsets += funset[fi] + "\n";
      intr.rinfo.setParaSetText(RES_PARASET_FUNCTION_SET, funsets);

      /**
       * ポート集合
       */
      pdb = tf.portSetQuery(className, level, settings);

      if ( pdb == null ) return false;
      String[] portset = pdb.getStringArray("FHM");
      int nport = portset.length;
      String ports = "";
      for ( int pi = 0; pi < nport; pi++ )
	ports += portset[pi] + "\n";
      intr.rinfo.setParaSetText(RES_PARASET_PORT_SET, ports);

      /**
       * 推定
       */
      String[] ans;
      /* 動作遅延 */
      ans = tf.estimateOneItem(className, level, ResInfo.EST_AREA, settings);
      // Up to three answers fill the row and missing ones become "N/A", e.g. {"120", "3"} gives
      // "120", "3", "N/A". A null, empty or null-first answer gives three "N/A"; more than three
      // leaves the row as clearEst left it.
      if (ans == null
	  || ans.length == 0
	  || ans[0] == null) {
	intr.rinfo.setEstResult(estIndecies[ResInfo.EST_AREA],
				"N/A", "N/A", "N/A");
      }
      else {
	if ( ans.length == 1 )
	  intr.rinfo.setEstResult(estIndecies[ResInfo.EST_AREA], ans[0], "N/A", "N/A");
	else if ( ans.length == 2 )
	  intr.rinfo.setEstResult(estIndecies[ResInfo.EST_AREA], ans[0], ans[1], "N/A");
	else if ( ans.length == 3 )
	  intr.rinfo.setEstResult(estIndecies[ResInfo.EST_AREA], ans[0], ans[1], ans[2]);
      }
      
      /* サイクルタイム */
      ans = tf.estimateOneItem(className, level, ResInfo.EST_DELAY, settings);
      // Same rules for the delay estimate.
      if (ans == null
	  || ans.length == 0
	  || ans[0] == null) {
	intr.rinfo.setEstResult(estIndecies[ResInfo.EST_DELAY],
				"N/A", "N/A", "N/A");
      }
      else {
	if ( ans.length == 1 )
	  intr.rinfo.setEstResult(estIndecies[ResInfo.EST_DELAY], ans[0], "N/A", "N/A");
	else if ( ans.length == 2 )
	  intr.rinfo.setEstResult(estIndecies[ResInfo.EST_DELAY], ans[0], ans[1], "N/A");
	else if ( ans.length == 3 )
	  intr.rinfo.setEstResult(estIndecies[ResInfo.EST_DELAY], ans[0], ans[1], ans[2]);
      }
      
      /* チップコスト */
      ans = tf.estimateOneItem(className, level, ResInfo.EST_POWER, settings);
      // Same rules for the power estimate.
      if (ans == null
	  || ans.length == 0
	  || ans[0] == null) {
	intr.rinfo.setEstResult(estIndecies[ResInfo.EST_POWER],
				"N/A", "N/A", "N/A");
      }
      else {
	if ( ans.length == 1 )
	  intr.rinfo.setEstResult(estIndecies[ResInfo.EST_POWER], ans[0], "N/A", "N/A");
	else if ( ans.length == 2 )
	  intr.rinfo.setEstResult(estIndecies[ResInfo.EST_POWER], ans[0], ans[1], "N/A");
	else if ( ans.length == 3 )
	  intr.rinfo.setEstResult(estIndecies[ResInfo.EST_POWER], ans[0], ans[1], ans[2]);
      }

      validate();
      ipp.validate();
      rpp.validate();
      return true;
  }

  /**
   * 有効化
   */
  private void validateAction(ActionEvent e) {
    // Marks the selected instance valid and redraws only its cell; the new state is written by the
    // next registData.
    int index = ils.getSelectedIndex();
    if ( index <0 )
      return;
    
    InstEditor tmp = (InstEditor)ielm.getElementAt(index);
    tmp.valid = VALID_ON;
    ils.setSelectedIndex(index);
    ils.repaint(ils.getCellBounds( index, index )); 
  }

  /**
   * 無効化
   */
  private void invalidateAction(ActionEvent e) {
    // Marks the selected instance invalid and redraws its cell.
    int index = ils.getSelectedIndex();
    if ( index <0  )
      return;
    
    InstEditor tmp = (InstEditor)ielm.getElementAt(index);
    tmp.valid = VALID_OFF;
    ils.setSelectedIndex(index);
    ils.repaint(ils.getCellBounds(index, index));
  }

  private void updateAction(ActionEvent e) {
    if ( tf.getServerFlg() == 1 ){
      JOptionPane.showMessageDialog(this, "Can't connect to FHM Server(host:" + tf.hname + " Port:" + tf.portno + " Workname:" + tf.workname + ")");
      return;
    }
    // Updates only the instance at resIndex, the row last reported by listDivider.
    if ( resIndex < 0 )
      return;

    MessageDialog msg = new MessageDialog(null, MessageDialog.BT_NONE);
    msg.message("Updating the selected instance.");
    updateInstance(resIndex);
    msg.dispose();
  }

  /**
   * 検索パネルを表示する。
   */
  private void searchAction(ActionEvent e) {

    // Centers the search window on prt.screenSize before showing it.
    Dimension fsize = rsf.getSize();
    int posx = (prt.screenSize.width - fsize.width)/2;
    int posy = (prt.screenSize.height - fsize.height)/2;
    Point pos = new Point(posx, posy);
    rsf.setLocation(pos);
    rsf.setVisible(true);
  }

  /**
   * バージョン表示。
   */
  private void versionAction(ActionEvent e) {
    prt.vf.call(prt, prt.curDB);
  }


  /* cellRenderer */

  class CellRenderer extends JLabel implements ListCellRenderer {
    /**
     * One opaque label is reused for every cell; the icon follows the row's valid flag, and marked
     * rows get a darker selection background or, when unselected, this frame's background.
     */
    public CellRenderer() {
      setOpaque(true);
    }

    public Component getListCellRendererComponent
      (JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

      if (value != null)
	setText(value.toString());
      // index is -1 when the list asks for a prototype cell, so no element is looked up then.
      if (index != -1) {
	if ( ((InstEditor)ielm.getElementAt(index)).valid.compareTo(VALID_OFF) == 0 )
	  setIcon(icon_OFF);
	else
	  setIcon(icon_ON);
      }
      
      if (isSelected) {
	if(vctMarkedIndex.indexOf(Integer.valueOf(index)) == -1)
	  setBackground(list.getSelectionBackground());
	else
	  setBackground(list.getSelectionBackground().darker());
	setForeground(list.getSelectionForeground());
      }
      else {
	if(vctMarkedIndex.indexOf(Integer.valueOf(index)) == -1)
	  setBackground(list.getBackground());
	else
	  setBackground(ResFrame.this.getBackground());
	setForeground(list.getForeground());
      }
      return this;
    }
  }


  public void doLastThing() {
    // Drops references and ends the FHM window, control window and search window when this frame
    // is discarded.
    prt = null;
    icon_ON = null;
    icon_OFF = null;
    if ( tf != null ) {
      tf.doLastThing();
      tf = null;
    }
    if ( fc != null ) {
      fc.setVisible( false );
      fc = null;
    }
    if ( rsf != null ) {
      rsf.doLastThing();
      rsf = null;
    }
    estIndecies = null;
    DISP_EST_INDICIES = null;
  }


  private void createCCF() {
    Dimension sz = getSize();
    Point p = getLocation();
    // The control window's x is set to this frame's width and its y to this frame's y plus 200.
    p.x = sz.width;
    p.y += 200;
    if ( fc == null ) {
      fc = new flgCtrl();
      fc.setLocation(p);
      fc.setVisible(true);
    }
  }
  
  /**
   * Small window whose buttons switch tf's server error flag and server flag, so the FHM-dependent
   * paths can be tried with the server reported as up or down.
   */
  private class flgCtrl extends JFrame {
    private JButton errOnBtn, errOffBtn, offBtn, onBtn, sendBtn, clrBtn;
    private JTextField sendTf;

    public flgCtrl() {
      gb = new GridBagLayout();
      getContentPane().setLayout(gb);
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.BOTH;
      setSize( 250, 300);
      setTitle("Connect control");

      errOnBtn = new JButton("Server error");
      errOffBtn = new JButton("Server normal");
      offBtn = new JButton("disable");
      onBtn  = new JButton("enable");
      sendBtn = new JButton("Send");
      clrBtn = new JButton("Clear");

      sendTf = new JTextField(20);
      
      addOnGrid(getContentPane(), errOnBtn, gb, gbc, 0, 0, 1, 1, 0, 0);
      addOnGrid(getContentPane(), errOffBtn, gb, gbc, 0, 1, 1, 1, 0, 0);
      addOnGrid(getContentPane(), offBtn, gb, gbc, 0, 3, 1, 1, 0, 0);
      addOnGrid(getContentPane(), onBtn, gb, gbc, 0, 4, 1, 1, 0, 0);
      addOnGrid(getContentPane(), sendTf, gb, gbc, 0, 6, 1, 1, 0, 0);
      addOnGrid(getContentPane(), sendBtn, gb, gbc, 0, 8, 1, 1, 0, 0);
      addOnGrid(getContentPane(), clrBtn, gb, gbc, 0, 9, 1, 1, 0, 0);

      eventDivider evt = new eventDivider();
      errOnBtn.addActionListener(evt);
      errOffBtn.addActionListener(evt);
      offBtn.addActionListener(evt);
      onBtn.addActionListener(evt);
      sendBtn.addActionListener(evt);
      clrBtn.addActionListener(evt);
    }

    private class eventDivider implements ActionListener {
      public void actionPerformed(ActionEvent e) {
	Object obj = e.getSource();
	if ( obj == errOnBtn )
	  errOnAction(e);
	else if ( obj == errOffBtn )
	  errOffAction(e);
	else if ( obj == onBtn )
	  onAction(e);
	else if ( obj == offBtn )
	  offAction(e);
	else if ( obj == sendBtn )
	  sendAction(sendTf.getText());
	else if ( obj == clrBtn )
	  clrAction(e);
      }
    }

    public void clrAction( ActionEvent e ) {
      sendTf.setText("");
    }
  }

  public void errOnAction(ActionEvent e) {
    // Sets tf's server error flag.
    tf.setServerErrorFlg(true);
  }

  public void errOffAction(ActionEvent e) {
    tf.setServerErrorFlg(false);
  }

  public void onAction(ActionEvent e) {
    // Flag 0 is the value the rest of this class treats as server available.
    tf.setServerFlg(0);
  }
  
  public void offAction(ActionEvent e) {
    // Flag 1 makes every FHM-dependent action here show the "Can't connect" message and return.
    tf.setServerFlg(1);
  }

  /**
   * Send has no effect here; the text is passed in and not used.
   */
  public void sendAction(String test) {
  }
}
