/*
 * Edits the storage part of a design held in a PeasDB. Register files, registers and memories each
 * get a tab with a table, and register files can be expanded into one row per register in a
 * separate window. init must run before call, because it creates the four table models that call
 * fills through setData and then attaches to the tables. setData reads the declared resources
 * under ResourceDecl/Instance, merges them with rows saved under StorageSpec, and turns usage
 * abbreviations into display text. registData does the reverse and writes brace-nested strings
 * back with exchangePart. Ticking Complete runs completeCheck, whose helpers all add to the shared
 * error text, and on success stores the data and locks the tables.
 */
package peas3;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 ************* StorageSpec **<br>
 *
 *          [Atributes] int wMenu: <br>
 *                               int hMenu: <br>
 *          changeDivider cDiv: 親イベント変更クラスの変数 <br>
 *          gb: GridBagLayout をもつ変数 <br>
 *          gc: GridBagConstraints をもつ変数 <br>
 *          tb: タブペインの変数 <br>
 *          cmp: Complete CheckBoxがあり画面表示を切り替える為の変数 <br>
 *          miCls: Close Menuバァーの変数 <br>
 *          miVer: Version Menuバァーの変数 <br>
 *          rfpnl: Register Fileのパネル変数 <br>
 *          rfsp: パネルのスクロールペインの変数 <br>
 *          rft: JTableの変数 <br>
 *          rfModel: JTableのModelの変数 <br>
 *                               rfex: Expansionボタンの変数 <br>
 *                               more: moreボタンの変数 <br>
 *                               rpnl: Registerのパネル変数 <br>
 *          rsp: パネルのスクロールペインの変数 <br>
 *          rt: JTableの変数 <br>
 *          rModel: JTableのModelの変数 <br>
 *                               radd: Addボタンの変数 <br>
 *                               rdel: Removeボタンの変数 <br>
 *          rrsrcs: Resourceコンボボックス用のリソース一覧 <br>
 *          mpnl: Memoryのパネルの変数 <br>
 *          msp: パネルのスクロールペインの変数 <br>
 *          mt: JTableの変数 <br>
 *          mModel: JTableのModelの変数 <br>
 * <br>
 */
public class StorageSpec extends SubFrame {

    /**
     * Starting width passed to setSize together with hMenu. pack() in the constructor replaces
     * this size with the preferred size of the laid-out content.
     */
    private final int wMenu = 600;
    private final int hMenu = 400;
    /**
     * Item listener on the Complete check box. It passes only events whose source is cmp on to
     * completeAction, and it fires both when the user clicks and when setSelected changes the
     * state in code.
     */
    protected changeDivider cDiv = null;
    private GridBagLayout gb;
    /**
     * One constraints object is reused for every component of the main window and its panels.
     * setConstraints copies it for each component, so each block below resets only the fields it
     * needs. Any field a block leaves alone keeps the value from the block before.
     */
    private GridBagConstraints gc;
    private JTabbedPane tb;
    private JCheckBox cmp;
    /**
     * Items of the File and Help menus. One eventDivider serves all three and picks the action by
     * comparing the event source with these fields.
     */
    private JMenuItem miCmt, miCls, miVer;
    private JPanel rfpnl;
    private JScrollPane rfsp;
    private JTable rft;
    private RFTableModel rfModel;
    /**
     * rfex rebuilds the expansion rows from the Register File table and shows them. more only
     * shows the expansion window, and only when rows already exist.
     */
    private JButton rfex, more;
    /**
     * Register count for each Register File row, parsed from the resource's num_register parameter
     * in setData. exPantion uses it as the number of rows to generate, and the Expansion button
     * and the hidden-load check also read it. init allocates 50 slots.
     */
    private int[] regiNum;
    /**
     * Separate window that holds the expansion table and its OK button. The constructor builds it
     * hidden; the Expansion and More buttons show it.
     */
    private JFrame exf;
    private JScrollPane rfexsp;
    private JTable rfext;
    private EXTableModel exModel;
    /**
     * Row store shared by every EXTableModel. Each EXTableModel constructor replaces it with a new
     * Vector, and the expansion model reads and writes here instead of tData. Any code that clears
     * it must also set exModel.row to 0.
     */
    private Vector etData;
    private JButton ok;
    private JPanel rpnl;
    private JScrollPane rsp;
    private JTable rt;
    private RTableModel rModel;
    private JButton radd, rdel;
    /**
     * Names of valid register resources. setData collects them only when it gets no hidden
     * resource list, and they become the choices of the Resource combo in the Register table.
     */
    private Vector rrsrcs;
    private JPanel mpnl;
    private JScrollPane msp;
    private JTable mt;
    private MTableModel mModel;
    /**
     * Accumulated text of all validation messages. completeCheck and the Expansion button reset
     * it; the sameName and locationCheck methods and the column checks append to it. A non-empty
     * value at the end of a check means the check failed.
     */
    private Object error = "";
    /**
     * Counts of valid register files, register rows and valid memories, set by setData on each
     * load. completeCheck refuses Complete while any of them is 0.
     */
    private int rfcheck = 0,  rcheck = 0,  mcheck = 0;

    //Construction
    /**
     ********** StorageSpec **<br>
     *          コンストラクタ<br>
     * <br>
     */
    public StorageSpec() {
        // Starting size only. The pack() call further down replaces it with the preferred size of
        // the finished layout.
        setSize( wMenu, hMenu );

        gc = new GridBagConstraints();
        gb = new GridBagLayout();
        getContentPane().setLayout( gb );

        //メニュー設定
        setMenu();

        //StorageSpecルール
        //COmpleteボタン
        cmp = new JCheckBox( "Complete" );
        //親イベントの登録
        cDiv = new changeDivider();
        cmp.addItemListener( cDiv );
        // The same StorageSpec{Complete path is passed to setSubMenuComplete in init and used by
        // registData when it writes ON or OFF.
        completeItemPath = "StorageSpec" + "{" + "Complete";
        gc.insets = new Insets( 5, 5, 0, 0 );
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.WEST;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1.0;
        gc.weighty = 0.0;
        // RELATIVE makes the check box the next-to-last component of its row. gridheight has not
        // been set yet, so it is still the default of 1.
        gc.gridwidth = GridBagConstraints.RELATIVE;
        gb.setConstraints( cmp, gc );
        getContentPane().add( cmp );

        tb = new JTabbedPane();

        // Register File Tab
        // Register File panel
        rfpnl = new JPanel();
        // The single GridBagLayout also lays out the Register and Memory panels. setConstraints
        // keeps constraints per component, so one layout object can serve several containers.
        rfpnl.setLayout( gb );

        // Expansion button
        gc.insets = new Insets( 10, 5, 5, 5 );
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.EAST;
        gc.gridx = 0;
        gc.gridy = 0;
        // The Expansion button spans four columns and takes all the extra width. EAST pushes it to
        // the right, next to the More button.
        gc.gridwidth = 4;
        gc.gridheight = 1;
        gc.weightx = 1.0;
        gc.weighty = 0.0;
        rfex = new JButton( "Expansion" );
        gb.setConstraints( rfex, gc );
        rfpnl.add( rfex );
        rfex.addActionListener( new ButtonListener() );

        // more button
        gc.insets = new Insets( 10, 0, 5, 5 );
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.EAST;
        // -1 is GridBagConstraints.RELATIVE, which places More directly after the previous
        // component in row 0. Its weight of 0 keeps its width fixed.
        gc.gridx = -1;
        gc.gridy = 0;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.weightx = 0.0;
        gc.weighty = 0.0;
        more = new JButton( "More >" );
        gb.setConstraints( more, gc );
        rfpnl.add( more );
        more.addActionListener( new ButtonListener() );

        // レジスタファイルＪＴａｂｌｅ
        rft = new JTable();
        rft.setPreferredScrollableViewportSize( new Dimension( 800, 300 ) );
        rfsp = new JScrollPane( rft,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        gc.insets = new Insets( 0, 5, 0, 5 );
        gc.fill = GridBagConstraints.BOTH;
        gc.anchor = GridBagConstraints.NORTH;
        gc.gridx = 0;
        gc.gridy = 1;
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        // The table spans five columns under the button row. Both weights of 1.0 give it all the
        // extra space when the window grows.
        gc.gridwidth = 5;
        gc.gridheight = 5;
        gb.setConstraints( rfsp, gc );
        rfpnl.add( rfsp );

        tb.addTab( "Register File", rfpnl );


        // Register Tab
        // Register panel
        rpnl = new JPanel();
        rpnl.setLayout( gb );

        // Add button
        gc.insets = new Insets( 10, 5, 5, 5 );
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.EAST;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.gridwidth = 4;
        gc.gridheight = 1;
        gc.weightx = 1.0;
        gc.weighty = 0.0;
        radd = new JButton( "Add" );
        gb.setConstraints( radd, gc );
        rpnl.add( radd );
        radd.addActionListener( new ButtonListener() );

        // Remove button
        gc.insets = new Insets( 10, 0, 5, 5 );
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.EAST;
        // RELATIVE again, so Remove follows Add in row 0 on the Register tab.
        gc.gridx = -1;
        gc.gridy = 0;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.weightx = 0.0;
        gc.weighty = 0.0;
        rdel = new JButton( "Remove" );
        gb.setConstraints( rdel, gc );
        rpnl.add( rdel );
        rdel.addActionListener( new ButtonListener() );

        rt = new JTable();
        rt.setPreferredScrollableViewportSize( new Dimension( 700, 200 ) );
        rsp = new JScrollPane( rt,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        gc.insets = new Insets( 0, 5, 0, 5 );
        gc.fill = GridBagConstraints.BOTH;
        gc.anchor = GridBagConstraints.NORTH;
        gc.gridx = 0;
        gc.gridy = 1;
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        // Six columns here. The Memory block below does not reset gridwidth or gridheight, so it
        // inherits 6 and 5 from this block.
        gc.gridwidth = 6;
        gc.gridheight = 5;
        gb.setConstraints( rsp, gc );
        rpnl.add( rsp );

        tb.addTab( "Register", rpnl );

        // Memory Tab
        // Memory panel
        mpnl = new JPanel();
        mpnl.setLayout( gb );

        mt = new JTable();
        mt.setPreferredScrollableViewportSize( new Dimension( 700, 200 ) );
        msp = new JScrollPane( mt,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        // The Memory tab has no buttons, so its table takes row 0 and starts 40 pixels below the
        // top edge of the panel.
        gc.insets = new Insets( 40, 5, 0, 5 );
        gc.fill = GridBagConstraints.BOTH;
        gc.anchor = GridBagConstraints.NORTH;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        gb.setConstraints( msp, gc );
        mpnl.add( msp );

        tb.addTab( "Memory", mpnl );

        //tabbedPane panel
        gc.insets = new Insets( 0, 5, 0, 5 );
        gc.fill = GridBagConstraints.BOTH;
        gc.anchor = GridBagConstraints.NORTH;
        gc.gridx = 0;
        gc.gridy = 1;
        // The tab pane goes in row 1, below the check box, and takes all the extra space of the
        // window.
        gc.gridwidth = 5;
        gc.gridheight = 6;
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        gb.setConstraints( tb, gc );
        getContentPane().add( tb );

        // Sizes the window from the preferred sizes set above, replacing the 600 by 400 given to
        // setSize.
        pack();

        //RegisterFile_expansion画面
        exf = new JFrame( "Register File expansion" );
        // Clicking the title-bar close button does nothing by itself. The WindowEventHandler
        // registered below hides and disposes the window instead.
        exf.setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
        GridBagLayout gbe = new GridBagLayout();
        GridBagConstraints gce = new GridBagConstraints();
        exf.getContentPane().setLayout( gbe );

        // Creating this model also replaces etData. init later creates another model, and call
        // attaches that one to rfext.
        exModel = new EXTableModel();
        rfext = new JTable();
        gce.insets = new Insets( 0, 0, 0, 0 );
        gce.fill = GridBagConstraints.BOTH;
        gce.anchor = GridBagConstraints.NORTH;
        gce.gridx = 0;
        gce.gridy = 0;
        gce.gridwidth = 5;
        gce.gridheight = 6;
        gce.weightx = 1.0;
        gce.weighty = 1.0;
        gbe.setConstraints( rfext, gce );
        rfext.setPreferredScrollableViewportSize( new Dimension( 800, 400 ) );
        rfexsp = new JScrollPane( rfext,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        // The scroll pane fills grid rows 0 to 5 and all extra space of the expansion window,
        // which leaves row 6 free for the OK button.
        gce.insets = new Insets( 30, 5, 0, 5 );
        gce.fill = GridBagConstraints.BOTH;
        gce.anchor = GridBagConstraints.NORTH;
        gce.gridx = 0;
        gce.gridy = 0;
        gce.gridwidth = 5;
        gce.gridheight = 6;
        gce.weightx = 1.0;
        gce.weighty = 1.0;
        gbe.setConstraints( rfexsp, gce );
        exf.getContentPane().add( rfexsp );
        exf.addWindowListener( new WindowEventHandler() );

        //OKButton
        gce.insets = new Insets( 10, 5, 10, 5 );
        gce.fill = GridBagConstraints.NONE;
        gce.anchor = GridBagConstraints.CENTER;
        gce.gridx = 3;
        // Row 6 is the first row below the six rows taken by the scroll pane. The button is
        // centred and keeps its natural size.
        gce.gridy = 6;
        gce.gridwidth = 1;
        gce.gridheight = 1;
        gce.weightx = 1.0;
        gce.weighty = 0.0;
        ok = new JButton( "OK" );
        gbe.setConstraints( ok, gce );
        exf.getContentPane().add( ok );
        ok.addActionListener( new ButtonListener() );

        exf.pack();
        // The window stays hidden until the Expansion or More button shows it.
        exf.setVisible( false );
    }

    //メニュー設定
    private void setMenu() {
        JMenuBar mb = new JMenuBar();
        JMenu mu = new JMenu( "File" );
        miCmt = new JMenuItem( "Commit" );
        mu.add( miCmt );
        miCls = new JMenuItem( "Close.." );
        mu.add( miCls );
        mb.add( mu );
        mu = new JMenu( "Help" );
        miVer = new JMenuItem( "Version.." );
        mu.add( miVer );
        mb.add( mu );

        //親イベントの登録
        eventDivider ed = new eventDivider();
        miCmt.addActionListener( ed );
        miCls.addActionListener( ed );
        miVer.addActionListener( ed );

        setJMenuBar( mb );
    }

    //初期化
    public void init( MainFrame prt, PeasDB curDB ) {
        // Stores the parent frame that registData and versionAction use later. init has to run
        // before call, because call attaches the models created here.
        this.prt = prt;
        // Fresh register counts for up to 50 Register File rows. setData and exPantion index this
        // array by row, so a 51st row would throw ArrayIndexOutOfBoundsException.
        regiNum = new int[50];
        //初期化
        setSubMenuComplete( curDB, "StorageSpec" + "{" + "Complete" );
        // New empty models on each init. Creating EXTableModel also replaces the shared etData, so
        // expansion rows from an earlier session are dropped.
        rfModel = new RFTableModel();
        rModel = new RTableModel();
        mModel = new MTableModel();
        exModel = new EXTableModel();
    }

    /**
     * Normal entry point. It loads everything from db, builds the Resource combo and shows the
     * window.
     */
    public void call( MainFrame frm, PeasDB db ) {
        call( frm, db, null );
    }

    /**
     * Loads data for the given resource list without showing the window. setData then takes the
     * declared bit widths, skips saved registers of the listed resources, and may drop the
     * expansion rows.
     */
    public void hidecall( MainFrame frm, PeasDB db, Vector rsrcs ) {
        call( frm, db, rsrcs );
    }

    private void call( MainFrame frm, PeasDB db, Vector rsrcs ) {

        //からのBdがないときと、読み込み専用の場合を判断する。
        if ( status == EDITABLE ) {
            // Only the EDITABLE status runs initUncompletedProcesses. REFERED only changes the
            // title to mark the window as read-only.
            initUncompletedProcesses();
            setTitle( tMenu );
        } else if ( status == REFERED ) {
            setTitle( tMenu + ":READ ONLY" );
        } else if ( rsrcs != null ) {
            // A hidden call gets the class name in its title only when the status is neither
            // EDITABLE nor REFERED.
            setTitle( this.getClass().getName() + ":HIDE CALL" );
        }

        // The stored Complete state is read before loading, so the check box can be set to it
        // after the tables are filled.
        boolean cst = getComplete();

        if ( rsrcs == null ) {
            //リソースデクラレーション画面開いていない場合
            rrsrcs = new Vector();
            setData( db );

            //初期表示
        } else {
            hidesetData( db, rsrcs );
        }

        // The models were filled before being attached, and their tableData fires no change event.
        // Attaching them here is what makes the tables read and show the rows.
        rft.setModel( rfModel );
        rt.setModel( rModel );
        mt.setModel( mModel );
        rfext.setModel( exModel );

        // Column 3 is Usage in the Register File, Register and Memory models, and column 5 is
        // Usage in the expansion model. Each of these columns gets the usage combo box.
        setUpUsageColumn( rft.getColumnModel().getColumn( 3 ) );
        setUpUsageColumn( rt.getColumnModel().getColumn( 3 ) );
        setUpUsageColumn( mt.getColumnModel().getColumn( 3 ) );
        setUpUsageColumn( rfext.getColumnModel().getColumn( 5 ) );
        //リソースデクラレーション画面開いていない場合
        if ( rsrcs == null ) {
            // Only the visible call gives the Register table a Resource combo, because rrsrcs is
            // filled only there.
            setUpResourceColumn( rt.getColumnModel().getColumn( 1 ) );
        }
        // Column sizing reads row 0 through getColumnClass, which throws on an empty model. So
        // each table is sized only when it has rows.
        if ( rfModel.tData.size() != 0 ) {
            initRFColumnSizes( rft, rfModel );
        }

        if ( rModel.tData.size() != 0 ) {
            initRColumnSizes( rt, rModel );
        }

        if ( mModel.tData.size() != 0 ) {
            initMColumnSizes( mt, mModel );
        }

        // The check uses etData rather than the tData of exModel, because the expansion model
        // keeps its rows in etData.
        if ( etData.size() != 0 ) {
            initEXColumnSizes( rfext, exModel );
        }

        // setSelected fires cDiv when the state changes. Restoring a stored Complete therefore
        // runs completeAction, which finds getComplete() true, as just read into cst, and only
        // locks the tables.
        cmp.setSelected( cst );
        // A read-only design disables the check box and all the tables. Otherwise the tables are
        // editable exactly when Complete is off.
        if ( status == REFERED ) {
            //読み込み専用で、cmopleteボタンをコントロールする。
            cmp.setEnabled( false );
            setEditable( false );
        } else {
            cmp.setEnabled( true );
            if ( cst ) {
                setEditable( false );
            } else if ( !cst ) {
                setEditable( true );
            }
        }
        //このフレームが現れる設計
        startDesign();
        //リソースデクラレーション画面開いていない場合
        if ( rsrcs == null ) {
            // Only the visible call shows the window. A hidden call just leaves the models filled
            // for its caller.
            setVisible( true );
        }
    }

////初期表示
    protected void setData( PeasDB db ) {
        // Visible load: saved widths take priority over declared ones, every saved register is
        // shown, and rrsrcs is filled.
        setData( db, null );
    }

    ;

    /**
     * Hidden load with a resource list: widths come from the declaration, and saved registers of
     * the listed resources are skipped.
     */
    protected void hidesetData( PeasDB db, Vector rescs ) {
        setData( db, rescs );
    }

    ;

    /**
     * Builds the table rows in three passes. The first runs over the declared instances and
     * matches saved rows to each resource. The second attaches saved expansion rows to the loaded
     * register files. The third adds saved registers not shown yet. Each row is a Vector of
     * strings in column order, and a missing value becomes an empty cell.
     */
    private void setData( PeasDB crDB, Vector hideRescs ) {
        // cntA is the Register File row index into regiNum. cntC counts, in a hidden load,
        // register-file resources that have no saved row; any such resource makes the final check
        // discard the expansion rows.
        int cntA = 0,  cntB = 0,  cntC = 0,  cntD = 0;
        // A declared instance's class/use is compared with these names, ignoring case, to choose
        // the tab its rows go to.
        String rfclass = "Register File",  rclass1 = "Inst. Register",  rclass2 = "Plain Register",  rclass3 = "Mask Register",  rclass4 = "Prog. Counter",  mclass1 = "Inst. Memory",  mclass2 = "Data Memory";
        int infc = 0;
        // Ids of saved Register entries already matched to a declared register resource, valid or
        // not. The third pass leaves these out.
        Vector predata = new Vector();
        // The counters restart on every load, so completeCheck sees only the resources of the
        // current load.
        rfcheck = 0;
        rcheck = 0;
        mcheck = 0;
        // The database position is moved to the top before this path lookup, and the same is done
        // before each later getPosition.
        crDB.setTopPosition();
        PeasDB.Item tempP = crDB.getPosition( new String[]{"ResourceDecl", "Instance"} );
        String[] sources = crDB.getStringArray( tempP );
        for ( int i = 0; i < sources.length; i++ ) {
            // The instance's class/use value decides which branch below handles it.
            String use = crDB.getString( tempP, new String[]{sources[i], "class", "use"} );
            // An instance with no class/use is skipped; the instances after it are still loaded.
            if ( use == null ){
            	continue;
            }
            // For register files and memories the valid flag decides whether the resource is
            // loaded at all. For registers it decides whether rows are shown.
            String flg = crDB.getString( tempP, new String[]{sources[i], "valid"} );
            if ( use.equalsIgnoreCase( rfclass ) && flg.equalsIgnoreCase( "true" ) ) {
                //レジスタファイルのパネル
                rfcheck ++;

                int fp = 0;
                try {
                    // A missing or non-numeric num_register counts as 0 registers. regiNum[cntA]
                    // is written once per register-file resource, and cntA advances once per
                    // register-file row: per saved Before row of that resource, or for its one new row.
                    regiNum[cntA] = Integer.parseInt( crDB.getString( tempP, new String[]{sources[i], "class", "parameter", "num_register"} ) );
                } catch ( NumberFormatException ex ) {
                    regiNum[cntA] = 0;
                }

                Vector rfData = new Vector();
                crDB.setTopPosition();
                // Saved Register File rows live under StorageSpec/RegisterFile/Before. Each saved
                // row is compared with this resource through its Resource value.
                PeasDB.Item savedP = crDB.getPosition( new String[]{"StorageSpec", "RegisterFile", "Before"} );
                String[] savedIds = crDB.getStringArray( savedP );
                for ( int j = 0; j < savedIds.length; j++ ) {
                    String s = crDB.getString( new String[]{"StorageSpec", "RegisterFile", "Before", savedIds[j], "Resource"} );
                    // Resource names match without regard to case. A row saved for rf0 is loaded
                    // for a declared RF0, and the Resource cell takes the declared spelling.
                    if ( sources[i].equalsIgnoreCase( s ) ) {
                        rfData = new Vector();
                        String tmp = crDB.getString( new String[]{"StorageSpec", "RegisterFile", "Before", savedIds[j], "Name"} );
                        if ( tmp != null && tmp != "" ) {
                            rfData.add( tmp );
                        } else {
                            rfData.add( "" );
                        }
                        tmp = sources[i];
                        if ( tmp != null && tmp != "" ) {
                            rfData.add( tmp );
                        } else {
                            rfData.add( "" );
                        }
                        // In a visible load a saved Width is used, and the declared bit_width
                        // fills in only when none was saved. A hidden load always takes the
                        // declared bit_width.
                        if ( hideRescs == null ) {
                            tmp = crDB.getString( new String[]{"StorageSpec", "RegisterFile", "Before", savedIds[j], "Width"} );
                            if ( tmp == null ) {
                                //レコードが存在しないので
                                tmp = crDB.getString( tempP, new String[]{sources[i], "class", "parameter", "bit_width"} );
                                if ( tmp != null && tmp != "" ) {
                                    rfData.add( tmp );
                                } else {
                                    rfData.add( "" );
                                }
                            } else {
                                rfData.add( tmp );
                            }
                        } else {
                            //リソースデクラレーション画面から呼ばれている場合
                            tmp = crDB.getString( tempP, new String[]{sources[i], "class", "parameter", "bit_width"} );
                            if ( tmp != null && tmp != "" ) {
                                rfData.add( tmp );
                            } else {
                                rfData.add( "" );
                            }
                        }
                        // Saved usage abbreviations become the display text offered by the Usage
                        // combo; for example, sp becomes stack pointer. registData maps them back,
                        // and an unknown value is shown as saved.
                        tmp = crDB.getString( new String[]{"StorageSpec", "RegisterFile", "Before", savedIds[j], "Usage"} );
                        if ( tmp != null && tmp != "" ) {
                            if ( tmp.equalsIgnoreCase( "pc" ) ) {
                                tmp = "program counter";
                            } else if ( tmp.equalsIgnoreCase( "reg" ) ) {
                                tmp = "register";
                            } else if ( tmp.equalsIgnoreCase( "zero-reg" ) ) {
                                tmp = "zero-register";
                            } else if ( tmp.equalsIgnoreCase( "return" ) ) {
                                tmp = "return register";
                            } else if ( tmp.equalsIgnoreCase( "sp" ) ) {
                                tmp = "stack pointer";
                            } else if ( tmp.equalsIgnoreCase( "fp" ) ) {
                                tmp = "frame pointer";
                            } else if ( tmp.equalsIgnoreCase( "link" ) ) {
                                tmp = "link register";
                            } else if ( tmp.equalsIgnoreCase( "i-memory" ) ) {
                                tmp = "instruction memory";
                            } else if ( tmp.equalsIgnoreCase( "d-memory" ) ) {
                                tmp = "data memory";
                            } else if ( tmp.equalsIgnoreCase( "loopcnt" ) ) {
                                tmp = "loop counter";
                            } else if ( tmp.equalsIgnoreCase( "start_addr" ) ) {
                                tmp = "start-address register";
                            } else if ( tmp.equalsIgnoreCase( "end_addr" ) ) {
                                tmp = "end-address register";
                            } else if ( tmp.equalsIgnoreCase( "instnum" ) ) {
                                tmp = "instruction numbers";
                            } else if ( tmp.equalsIgnoreCase( "ireg" ) ) {
                                tmp = "instruction register";
                            }
                            rfData.add( tmp );
                        } else {
                            rfData.add( "" );
                        }
                        tmp = crDB.getString( new String[]{"StorageSpec", "RegisterFile", "Before", savedIds[j], "Location"} );
                        if ( tmp != null && tmp != "" ) {
                            rfData.add( tmp );
                        } else {
                            rfData.add( "" );
                        }
                        tmp = crDB.getString( new String[]{"StorageSpec", "RegisterFile", "Before", savedIds[j], "Binary"} );
                        if ( tmp != null && tmp != "" ) {
                            rfData.add( tmp );
                        } else {
                            rfData.add( "" );
                        }
                        // Six cells in column order: Storage Name, Resource, Bit Width, Usage,
                        // Location, Binary.
                        rfModel.tableData( rfData );
                        cntA++;
                        fp++;
                    }
                }
                // A valid register file with no saved rows still gets one row holding its name and
                // declared width, so the user has a row to fill in.
                if ( fp == 0 ) {
                    // In a hidden load such a new resource means the current expansion rows cannot
                    // match the register files. The check at the end reads cntC and discards them.
                    if ( hideRescs != null ) {
                        cntC++;
                    }
                    rfData.add( "" );
                    rfData.add( sources[i] );
                    String tmp = crDB.getString( tempP, new String[]{sources[i], "class", "parameter", "bit_width"} );

                    if ( tmp != null && tmp != "" ) {
                        rfData.add( tmp );
                    } else {
                        rfData.add( "" );
                    }
                    rfData.add( "" );
                    rfData.add( "" );
                    rfData.add( "" );
                    rfModel.tableData( rfData );
                    cntA++;
                }
            } else if ( use.equalsIgnoreCase( rclass1 ) || use.equalsIgnoreCase( rclass2 ) || use.equalsIgnoreCase( rclass3 ) || use.equalsIgnoreCase( rclass4 ) ) {
                //レジスターのパネル
                int gs = 0;

                // Register branch. The four register classes share one tab, and invalid resources
                // still enter it so their saved entries stay out of the third pass.
                Vector rData = new Vector();
                crDB.setTopPosition();
                PeasDB.Item savedP = crDB.getPosition( new String[]{"StorageSpec", "Register"} );
                String[] savedIds = crDB.getStringArray( savedP );
               // Only valid register resources, and only in a visible load, become choices of the
               // Resource combo.
               if ( hideRescs == null && flg.equalsIgnoreCase( "true" ) ) {
                    rrsrcs.add( sources[i] );
                }
                //Registを使ってる場合
                if (savedIds.length != 0 && !savedIds[0].equalsIgnoreCase("") ) {

                    for ( int j = 0; j < savedIds.length; j++ ) {
                        String s = crDB.getString( new String[]{"StorageSpec", "Register", savedIds[j], "Resource"} );

                        if ( s.equalsIgnoreCase( sources[i] ) ) {

                            // Recorded even for an invalid resource, so its saved registers are
                            // neither shown here nor added back by the third pass.
                            predata.add( savedIds[j] );
                            if ( flg.equalsIgnoreCase( "true" ) ) {
                                rcheck++;
                                rData = new Vector();
                                String tmp = crDB.getString( new String[]{"StorageSpec", "Register", savedIds[j], "Name"} );
                                if ( tmp != null && tmp != "" ) {
                                    rData.add( tmp );
                                } else {
                                    rData.add( "" );
                                }
                                tmp = sources[i];
                                if ( tmp != null && tmp != "" ) {
                                    rData.add( tmp );
                                } else {
                                    rData.add( "" );
                                }
                                // Same width rule as the Register File rows: in a visible load the
                                // saved width comes first, and a hidden load uses the declared
                                // width.
                                if ( hideRescs == null ) {
                                    //リソースデクラレーション画面開いていない場合
                                    tmp = crDB.getString( new String[]{"StorageSpec", "Register", savedIds[j], "Width"} );
                                    if ( tmp == null ) {
                                        tmp = crDB.getString( tempP, new String[]{sources[i], "class", "parameter", "bit_width"} );
                                        if ( tmp != null && tmp != "" ) {
                                            rData.add( tmp );
                                        } else {
                                            rData.add( "" );
                                        }
                                    } else {
                                        rData.add( tmp );
                                    }
                                } else {
                                    tmp = crDB.getString( tempP, new String[]{sources[i], "class", "parameter", "bit_width"} );
                                    if ( tmp != null && tmp != "" ) {
                                        rData.add( tmp );
                                    } else {
                                        rData.add( "" );
                                    }
                                }
                                tmp = crDB.getString( new String[]{"StorageSpec", "Register", savedIds[j], "Usage"} );
                                if ( tmp != null && tmp != "" ) {
                                    if ( tmp.equalsIgnoreCase( "pc" ) ) {
                                        tmp = "program counter";
                                    } else if ( tmp.equalsIgnoreCase( "reg" ) ) {
                                        tmp = "register";
                                    } else if ( tmp.equalsIgnoreCase( "zero-reg" ) ) {
                                        tmp = "zero-register";
                                    } else if ( tmp.equalsIgnoreCase( "return" ) ) {
                                        tmp = "return register";
                                    } else if ( tmp.equalsIgnoreCase( "sp" ) ) {
                                        tmp = "stack pointer";
                                    } else if ( tmp.equalsIgnoreCase( "fp" ) ) {
                                        tmp = "frame pointer";
                                    } else if ( tmp.equalsIgnoreCase( "link" ) ) {
                                        tmp = "link register";
                                    } else if ( tmp.equalsIgnoreCase( "i-memory" ) ) {
                                        tmp = "instruction memory";
                                    } else if ( tmp.equalsIgnoreCase( "d-memory" ) ) {
                                        tmp = "data memory";
                                    } else if ( tmp.equalsIgnoreCase( "loopcnt" ) ) {
                                        tmp = "loop counter";
                                    } else if ( tmp.equalsIgnoreCase( "start_addr" ) ) {
                                        tmp = "start-address register";
                                    } else if ( tmp.equalsIgnoreCase( "end_addr" ) ) {
                                        tmp = "end-address register";
                                    } else if ( tmp.equalsIgnoreCase( "instnum" ) ) {
                                        tmp = "instruction numbers";
                                    } else if ( tmp.equalsIgnoreCase( "ireg" ) ) {
                                        tmp = "instruction register";
                                    }
                                    rData.add( tmp );
                                } else {
                                    rData.add( "" );
                                }

                                tmp = crDB.getString( new String[]{"StorageSpec", "Register", savedIds[j], "Location"} );
                                if ( tmp != null && tmp != "" ) {
                                    rData.add( tmp );
                                } else {
                                    rData.add( "" );
                                }
                                // Five cells in column order: Storage Name, Resource, Bit Width,
                                // Usage, Location.
                                rModel.tableData( rData );
                            }
                            // gs counts saved matches whether or not the resource is valid. A
                            // valid resource with none gets the default row below.
                            gs++;
                        }
                    }
                }

                if ( gs == 0 ) {
                    if ( flg.equalsIgnoreCase( "true" ) ) {
                        rcheck++;
                        rData.add( "" );
                        rData.add( sources[i] );
                        String tmp = crDB.getString( tempP, new String[]{sources[i], "class", "parameter", "bit_width"} );

                        if ( tmp != null && tmp != "" ) {
                            rData.add( tmp );
                        } else {
                            rData.add( "" );
                        }
                        rData.add( "" );
                        rData.add( "" );
                        rModel.tableData( rData );
                    }
                }
            } else if ( ( use.equalsIgnoreCase( mclass1 ) && flg.equalsIgnoreCase( "true" ) ) || ( use.equalsIgnoreCase( mclass2 ) && flg.equalsIgnoreCase( "true" ) ) ) {
                // メモリのパネル
                mcheck ++;

                // Memory branch. Only valid instruction and data memories are counted, and their
                // fifth cell holds the saved Access value.
                int dp = 0;

                Vector mData = new Vector();
                crDB.setTopPosition();
                PeasDB.Item savedP = crDB.getPosition( new String[]{"StorageSpec", "Memory"} );
                String[] savedIds = crDB.getStringArray( savedP );
                for ( int j = 0; j < savedIds.length; j++ ) {
                    String s = crDB.getString( new String[]{"StorageSpec", "Memory", savedIds[j], "Resource"} );

                    if ( sources[i].equalsIgnoreCase( s ) ) {
                        mData = new Vector();

                        String tmp = crDB.getString( new String[]{"StorageSpec", "Memory", savedIds[j], "Name"} );
                        if ( tmp != null && tmp != "" ) {
                            mData.add( tmp );
                        } else {
                            mData.add( "" );
                        }
                        tmp = sources[i];
                        if ( tmp != null && tmp != "" ) {
                            mData.add( tmp );
                        } else {
                            mData.add( "" );
                        }
                        if ( hideRescs == null ) {
                            tmp = crDB.getString( new String[]{"StorageSpec", "Memory", savedIds[j], "Width"} );
                            if ( tmp == null ) {
                                tmp = crDB.getString( tempP, new String[]{sources[i], "class", "parameter", "bit_width"} );
                                if ( tmp != null && tmp != "" ) {
                                    mData.add( tmp );
                                } else {
                                    mData.add( "" );
                                }
                            } else {
                                mData.add( tmp );
                            }
                        } else {
                            tmp = crDB.getString( tempP, new String[]{sources[i], "class", "parameter", "bit_width"} );
                            if ( tmp != null && tmp != "" ) {
                                mData.add( tmp );
                            } else {
                                mData.add( "" );
                            }
                        }
                        tmp = crDB.getString( new String[]{"StorageSpec", "Memory", savedIds[j], "Usage"} );
                        if ( tmp != null && tmp != "" ) {
                            if ( tmp.equalsIgnoreCase( "pc" ) ) {
                                tmp = "program counter";
                            } else if ( tmp.equalsIgnoreCase( "reg" ) ) {
                                tmp = "register";
                            } else if ( tmp.equalsIgnoreCase( "zero-reg" ) ) {
                                tmp = "zero-register";
                            } else if ( tmp.equalsIgnoreCase( "return" ) ) {
                                tmp = "return register";
                            } else if ( tmp.equalsIgnoreCase( "sp" ) ) {
                                tmp = "stack pointer";
                            } else if ( tmp.equalsIgnoreCase( "fp" ) ) {
                                tmp = "frame pointer";
                            } else if ( tmp.equalsIgnoreCase( "link" ) ) {
                                tmp = "link register";
                            } else if ( tmp.equalsIgnoreCase( "i-memory" ) ) {
                                tmp = "instruction memory";
                            } else if ( tmp.equalsIgnoreCase( "d-memory" ) ) {
                                tmp = "data memory";
                            } else if ( tmp.equalsIgnoreCase( "loopcnt" ) ) {
                                tmp = "loop counter";
                            } else if ( tmp.equalsIgnoreCase( "start_addr" ) ) {
                                tmp = "start-address register";
                            } else if ( tmp.equalsIgnoreCase( "end_addr" ) ) {
                                tmp = "end-address register";
                            } else if ( tmp.equalsIgnoreCase( "instnum" ) ) {
                                tmp = "instruction numbers";
                            } else if ( tmp.equalsIgnoreCase( "ireg" ) ) {
                                tmp = "instruction register";
                            }
                            mData.add( tmp );
                        } else {
                            mData.add( "" );
                        }

                        tmp = crDB.getString( new String[]{"StorageSpec", "Memory", savedIds[j], "Access"} );
                        if ( tmp != null && tmp != "" ) {
                            mData.add( tmp );
                        } else {
                            mData.add( "" );
                        }
                        // Five cells in column order: Storage Name, Resource, Bit Width, Usage,
                        // Access Bit.
                        mModel.tableData( mData );
                        dp++;
                    }
                }
                // A valid memory with no saved row gets one row holding its name and declared
                // width.
                if ( dp == 0 ) {
                    mData.add( "" );
                    mData.add( sources[i] );
                    String tmp = crDB.getString( tempP, new String[]{sources[i], "class", "parameter", "bit_width"} );

                    if ( tmp != null && tmp != "" ) {
                        mData.add( tmp );
                    } else {
                        mData.add( "" );
                    }
                    mData.add( "" );
                    mData.add( "" );
                    mModel.tableData( mData );
                }
            }
        }
        //拡張レジスタ情報表示
        crDB.setTopPosition();
        // Saved expansion rows are stored under StorageSpec/RegisterFile/After, next to the Before
        // rows read above.
        PeasDB.Item savedP = crDB.getPosition( new String[]{"StorageSpec", "RegisterFile", "After"} );
        String[] savedIds = crDB.getStringArray( savedP );
        // A saved After entry is loaded only if its Resource matches the Resource column of some
        // register-file row. It is added once, however many rows match.
        for ( int j = 0; j < savedIds.length; j++ ) {
            for ( int k = 0; k < rfModel.getRowCount(); k++ ) {
                String s = ( String ) rfModel.getValueAt( k, 1 );
                String resource = crDB.getString( savedP, new String[]{savedIds[j], "Resource"} );

                if ( resource != null && s != null && resource.equalsIgnoreCase( s ) ) {
                    // Eight cells in expansion column order: Storage Name, Register Class,
                    // Resource, Bit Width, Register Number, Usage, Location, Binary.
                    Vector eData = new Vector();
                    String tmp = crDB.getString( savedP, new String[]{savedIds[j], "Name"} );
                    if ( tmp != null && tmp != "" ) {
                        eData.add( tmp );
                    } else {
                        eData.add( "" );
                    }
                    tmp = crDB.getString( savedP, new String[]{savedIds[j], "Class"} );
                    if ( tmp != null && tmp != "" ) {
                        eData.add( tmp );
                    } else {
                        eData.add( "" );
                    }
                    tmp = crDB.getString( savedP, new String[]{savedIds[j], "Resource"} );
                    if ( tmp != null && tmp != "" ) {
                        eData.add( tmp );
                    } else {
                        eData.add( "" );
                    }
                    tmp = crDB.getString( savedP, new String[]{savedIds[j], "Width"} );
                    if ( tmp != null && tmp != "" ) {
                        eData.add( tmp );
                    } else {
                        eData.add( "" );
                    }
                    tmp = crDB.getString( savedP, new String[]{savedIds[j], "Num"} );
                    if ( tmp != null && tmp != "" ) {
                        eData.add( tmp );
                    } else {
                        eData.add( "" );
                    }
                    tmp = crDB.getString( savedP, new String[]{savedIds[j], "Usage"} );
                    if ( tmp != null && tmp != "" ) {
                        if ( tmp.equalsIgnoreCase( "pc" ) ) {
                            tmp = "program counter";
                        } else if ( tmp.equalsIgnoreCase( "reg" ) ) {
                            tmp = "register";
                        } else if ( tmp.equalsIgnoreCase( "zero-reg" ) ) {
                            tmp = "zero-register";
                        } else if ( tmp.equalsIgnoreCase( "return" ) ) {
                            tmp = "return register";
                        } else if ( tmp.equalsIgnoreCase( "sp" ) ) {
                            tmp = "stack pointer";
                        } else if ( tmp.equalsIgnoreCase( "fp" ) ) {
                            tmp = "frame pointer";
                        } else if ( tmp.equalsIgnoreCase( "link" ) ) {
                            tmp = "link register";
                        } else if ( tmp.equalsIgnoreCase( "i-memory" ) ) {
                            tmp = "instruction memory";
                        } else if ( tmp.equalsIgnoreCase( "d-memory" ) ) {
                            tmp = "data memory";
                        } else if ( tmp.equalsIgnoreCase( "loopcnt" ) ) {
                            tmp = "loop counter";
                        } else if ( tmp.equalsIgnoreCase( "start_addr" ) ) {
                            tmp = "start-address register";
                        } else if ( tmp.equalsIgnoreCase( "end_addr" ) ) {
                            tmp = "end-address register";
                        } else if ( tmp.equalsIgnoreCase( "instnum" ) ) {
                            tmp = "instruction numbers";
                        } else if ( tmp.equalsIgnoreCase( "ireg" ) ) {
                            tmp = "instruction register";
                        }
                        eData.add( tmp );
                    } else {
                        eData.add( "" );
                    }
                    tmp = crDB.getString( savedP, new String[]{savedIds[j], "Location"} );
                    if ( tmp != null && tmp != "" ) {
                        eData.add( tmp );
                    } else {
                        eData.add( "" );
                    }
                    tmp = crDB.getString( savedP, new String[]{savedIds[j], "Binary"} );
                    if ( tmp != null && tmp != "" ) {
                        eData.add( tmp );
                    } else {
                        eData.add( "" );
                    }
                    exModel.tableData( eData );
                    break;
                }
            }
        }

        //RresourceDeclarationと合わせる
        Vector pre = new Vector();

        crDB.setTopPosition();
        PeasDB.Item tempPr = crDB.getPosition( new String[]{"StorageSpec", "Register"} );
        String[] sourcesPr = crDB.getStringArray( tempPr );
       // The pass runs only when the first saved id is not empty.
       if(!sourcesPr[0].equalsIgnoreCase("") ){
        for ( int i = 0; i < sourcesPr.length; i++ ) {
            pre.add( sourcesPr[i] );
        }
        int flag = pre.size();

        // 表示済みのレジスタを除く
        for ( int i = 0; i < predata.size(); i++ ) {
            for ( int j = 0; j < flag; j++ ) {
                if ( pre.elementAt( j ).toString().equalsIgnoreCase( predata.elementAt( i ).toString() ) ) {
                    pre.remove( j );
                    j--;
                    flag--;
                }
            }
        }
        // 指定されたリソースのレジスタを除く
	   if ( hideRescs == null || hideRescs.size() == 0 ) {
           flag = pre.size();
        } else {
            flag = pre.size();
            for ( int i = 0; i < hideRescs.size(); i++ ) {
                for ( int j = 0; j < flag; j++ ) {
                    String resource = crDB.getString( new String[]{"StorageSpec", "Register", pre.elementAt( j ).toString(), "Resource"} );
                    String result = hideRescs.elementAt( i ).toString();
                    if ( result.equalsIgnoreCase( resource ) ) {
                        pre.remove( j );
                        j--;
                        flag--;
                    }
                }
            }
        }
      
     if ( pre.size() != 0 ) {
            for ( int i = 0; i < pre.size(); i++ ) {
                // Each leftover register adds to rcheck, so such a row alone satisfies the
                // Register condition of completeCheck.
                rcheck++;
                String par = pre.elementAt( i ).toString();

                Vector pData = new Vector();

                // Unlike the rows built above, all five cells come from the saved entry, the width
                // included.
                String tmp = crDB.getString( tempPr, new String[]{par, "Name"} );

                if ( tmp != null && tmp != "" ) {
                    pData.add( tmp );
                } else {
                    pData.add( "" );
                }
                tmp = crDB.getString( tempPr, new String[]{par, "Resource"} );

                if ( tmp != null && tmp != "" ) {
                    pData.add( tmp );
                } else {
                    pData.add( "" );
                }

                tmp = crDB.getString( tempPr, new String[]{par, "Width"} );

                if ( tmp != null && tmp != "" ) {
                    pData.add( tmp );
                } else {
                    pData.add( "" );
                }
                tmp = crDB.getString( tempPr, new String[]{par, "Usage"} );
                if ( tmp != null && tmp != "" ) {
                    if ( tmp.equalsIgnoreCase( "pc" ) ) {
                        tmp = "program counter";
                    } else if ( tmp.equalsIgnoreCase( "reg" ) ) {
                        tmp = "register";
                    } else if ( tmp.equalsIgnoreCase( "zero-reg" ) ) {
                        tmp = "zero-register";
                    } else if ( tmp.equalsIgnoreCase( "return" ) ) {
                        tmp = "return register";
                    } else if ( tmp.equalsIgnoreCase( "sp" ) ) {
                        tmp = "stack pointer";
                    } else if ( tmp.equalsIgnoreCase( "fp" ) ) {
                        tmp = "frame pointer";
                    } else if ( tmp.equalsIgnoreCase( "link" ) ) {
                        tmp = "link register";
                    } else if ( tmp.equalsIgnoreCase( "i-memory" ) ) {
                        tmp = "instruction memory";
                    } else if ( tmp.equalsIgnoreCase( "d-memory" ) ) {
                        tmp = "data memory";
                    } else if ( tmp.equalsIgnoreCase( "loopcnt" ) ) {
                        tmp = "loop counter";
                    } else if ( tmp.equalsIgnoreCase( "start_addr" ) ) {
                        tmp = "start-address register";
                    } else if ( tmp.equalsIgnoreCase( "end_addr" ) ) {
                        tmp = "end-address register";
                    } else if ( tmp.equalsIgnoreCase( "instnum" ) ) {
                        tmp = "instruction numbers";
                    } else if ( tmp.equalsIgnoreCase( "ireg" ) ) {
                        tmp = "instruction register";
                    }
                    pData.add( tmp );
                } else {
                    pData.add( "" );
                }

                tmp = crDB.getString( tempPr, new String[]{par, "Location"} );
                if ( tmp != null && tmp != "" ) {
                    pData.add( tmp );
                } else {
                    pData.add( "" );
                }
                rModel.tableData( pData );
            }
        }
    }

        // 拡張データがレジスタファイルと合わない場合は破棄する
        if ( hideRescs != null ) {
            int t = 0;
            int dataRC = 0;
            int rowC = rfModel.getRowCount();

            for ( int rC = 0; rC < rowC; rC++ ) {
                t += regiNum[rC];
            }
            if ( exModel.getRowCount() != t || cntC != 0 ) {
                cntC++;
                etData.clear();
                // row is reset together with etData because getRowCount returns this counter, not
                // the size of the store.
                exModel.row = 0;
            }
        }
    }

    /**
     ************* commitAction **<br>
     *
     *          編集を確定して登録する<br>
     * <br>
     */
    protected boolean commitAction() {
    	
        // Each table's pending edit is stopped first, so the typed value reaches the model through
        // setValueAt before registData reads it. All four tables are checked here.
        if(rft.isEditing()){
            int col = rft.getEditingColumn();
            int row= rft.getEditingRow();
            rft.getCellEditor(row,col).stopCellEditing();
        }
        if(rt.isEditing()){
            int col = rt.getEditingColumn();
            int row= rt.getEditingRow();
            rt.getCellEditor(row,col).stopCellEditing();
        }
        if(mt.isEditing()){
            int col = mt.getEditingColumn();
            int row = mt.getEditingRow();
            mt.getCellEditor(row,col).stopCellEditing();
        }
        if(rfext.isEditing()){
            int col = rfext.getEditingColumn();
            int row = rfext.getEditingRow();
            rfext.getCellEditor(row,col).stopCellEditing();
        }
        
        
        // Stores without running completeCheck, so Commit saves incomplete or invalid rows as
        // well. The result is always true.
        registData();
        return true;
    }

    /**
     ************* closeAction **<br>
     *
     *          画面を閉じる<br>
     * <br>
     */
    protected void closeAction() {
    	// Only the first table found editing is stopped, in the order rft, rt, mt, rfext.
    	if(rft.isEditing()){
            int col = rft.getEditingColumn();
            int row = rft.getEditingRow();
            rft.getCellEditor(row,col).stopCellEditing();
        }else if(rt.isEditing()){
        	int col = rt.getEditingColumn();
            int row = rt.getEditingRow();
            rt.getCellEditor(row,col).stopCellEditing();
        }else if(mt.isEditing()){
        	int col = mt.getEditingColumn();
            int row = mt.getEditingRow();
            mt.getCellEditor(row,col).stopCellEditing();
        }else if(rfext.isEditing()){
    	int col = rfext.getEditingColumn();
        int row = rfext.getEditingRow();
        rfext.getCellEditor(row,col).stopCellEditing();
        }
    	
        // The store prompt appears only for an editable design that is not complete. A read-only
        // or completed design closes directly.
        if ( status == EDITABLE && ( !getComplete() ) ) {
            // Yes stores the data, and Cancel keeps the window open. No, or closing the dialog,
            // closes the window without storing.
            int f = JOptionPane.showConfirmDialog( this, REGIST, "Confirm", JOptionPane.YES_NO_CANCEL_OPTION );
           
            if ( f == JOptionPane.YES_OPTION ) {
            	registData();
            	
            } else if ( f == JOptionPane.CANCEL_OPTION ) {
                return;
            }
            showUncompletedProcesses();
        }
        // The window is hidden first. The rows are then cleared, so nothing from this session
        // shows before the next load.
        setVisible( false );
        //初期化して置くところ
        rft.removeAll();
        rt.removeAll();
        mt.removeAll();
        rfext.removeAll();
        // Clearing tData and etData must go with resetting each row counter, because getRowCount
        // returns the counter.
        rfModel.tData.clear();
        rModel.tData.clear();
        mModel.tData.clear();
        etData.clear();
        
        rfModel.row=0;
        rModel.row=0;
        mModel.row=0;
        exModel.row=0;
        
        gb = new GridBagLayout();
        rft.setLayout( gb );
        rt.setLayout( gb );
        mt.setLayout( gb );
        rfext.setLayout( gb );
        finishDesign();
        SubFrame.changeStatus( this, CLOSED );
    }

    /**
     ************* versionAction **<br>
     *
     *          バージョン画面を表示する<br>
     * <br>
     */
    protected void versionAction( ActionEvent e ) {
        // Passes the parent frame and its current database to prt.vf.call.
        prt.vf.call( prt, prt.curDB );
    }

    /**
     ********** eventDivider **<br>
     *          親イベントクラス<br>
     *                                     <br>
     */
    private class eventDivider implements ActionListener {

        public eventDivider() {
        }

        /**
         ********* actionPerformed **<br>
         *
         *          [Parameters] ActionEvent e:<br>
         * <br>
         */
        public void actionPerformed( ActionEvent e ) {
            // Menu events are identified by their source object. An event from any other source is
            // ignored.
            Object obj = e.getSource();
            if ( obj == miCls ) {
                closeAction();
            } else if ( obj == miCmt ) {
                commitAction();
            } else if ( obj == miVer ) {
                versionAction( e );
            }
        }
    }

    /**
     ********** changeDivider **<br>
     *          親イベント変更クラス<br>
     *                                     <br>
     */
    private class changeDivider implements ItemListener {

        public changeDivider() {
        }

        /**
         ********* itemStateChanged **<br>
         *
         *          このクラスの操作<br>
         * <br>
         * @param e
         */
        public void itemStateChanged( ItemEvent e ) {

            // Both ticking and unticking reach completeAction, including changes made by
            // setSelected in code.
            if ( e.getSource() == cmp ) {
                completeAction( e );
            }
        }
    }

    /**
     * Validates all four tables and shows one dialog listing every problem found. Order matters: a
     * missing kind of resource stops at once, and so does a missing expansion. All the other
     * checks only add text to error, and that text decides the result at the end.
     */
    private boolean completeCheck( boolean a ) {
        String title = "message", s = "";
        int messageType = JOptionPane.INFORMATION_MESSAGE, optionType = JOptionPane.DEFAULT_OPTION;
        // error starts empty, so messages from an earlier check cannot fail this one.
        error = "";
        // Solve the problem of confirm dialog
        // between an JTable editing and Complete
        if ( rft.isEditing() ) {
            int col = rft.getEditingColumn();
            int row = rft.getEditingRow();
            rft.getCellEditor( row, col ).stopCellEditing();
        } else if ( rt.isEditing() ) {
        	int col = rt.getEditingColumn();
        	int row = rt.getEditingRow();
        	rt.getCellEditor( row, col ).stopCellEditing();
        } else if ( mt.isEditing() ) {
        	int col = mt.getEditingColumn();
        	int row = mt.getEditingRow();
        	mt.getCellEditor( row, col ).stopCellEditing();
        } else if ( rfext.isEditing() ) {
        	int col = rfext.getEditingColumn();
        	int row = rfext.getEditingRow();
        	rfext.getCellEditor( row, col ).stopCellEditing();
        }

        //PEaSDB仕様に沿っているテーブルが埋まっているかの確認。
        if ( rfcheck == 0 || rcheck == 0 || mcheck == 0 ) {
        	if(rfcheck==0){
            error+="RegisterFile doesn't define at Resource Declaration.\n";
        	}
        	if(rcheck==0){
        		error+="Register doesn't define at Resource Declaration.\n";
        	}
        	if(mcheck==0){
        		error+="Memory doesn't define at Resource Declaration.\n";
        	}
            new JOptionPane( error, messageType, optionType ).createDialog( this, title ).setVisible( true );
            return false;
        }
        // sameNameEX returns false only for an empty expansion table, after replacing error with
        // exactly this text and showing its own dialog. Complete therefore stops without a second
        // dialog.
        if ( !sameNameEX() ) {
            if ( " No expansion!! \n Please push Expansion Button.".equals( error ) ) {
                return false;
            }
        }

        //この画面のモデルでチェック
        //　レジスターファイル名前の重複のチェック

        boolean x = sameNameRF();
        x = sameNameM();
        x = sameNameR();

        //各テーブルの設定チェック
        String errorRF = checkRegisterFileMenuSetting( rfModel );
        error = error + errorRF;

        String errorR = checkRegisterMenuSetting( rModel );
        error = error + errorR;

        String errorM = checkMemoryMenuSetting( mModel );
        error = error + errorM;

        String errorEX = checkExRegisterMenuSetting( exModel );
        error = error + errorEX;

        //Locationのチェック
        boolean lRF = rflocationCheck();
        boolean lR = rlocationCheck();
        boolean lEX = exlocationCheck();

        if (!"".equals(error) ) {
            new JOptionPane( error, messageType, optionType ).createDialog( this, title ).setVisible( true );
            return false;
        }


        return true;
    }

    /**
     ************* checkRegisterFileMenuSetting **<br>
     *
     *          RegisterFile<br>
     * <br>
     */
    private String checkRegisterFileMenuSetting( RFTableModel model ) {
        // Collects one line per problem. Field numbers in the messages are 1-based row numbers, so
        // row 0 is reported as field #1.
        StringBuffer errorstrbuf = new StringBuffer( "" );
        String errorstr = "";

        int row_count = model.getRowCount();

        for ( int i = 0; i < row_count; i++ ) {

            String cell = "", errorLine = "";

            // 正整数チエック
            cell = ( String ) model.getValueAt( i, 2 );
            // Bit Width must parse as an int greater than 0. For example, 0 or -8 gets the
            // positive-integer message, and 8x gets the integer message.
            try {
                int bit_width = Integer.parseInt( cell );

                if ( bit_width <= 0 ) {
                    errorLine = "BitWidth of field #" + ( i + 1 ) + " is not a positive integer at RegisterFile.\n";
                    errorstrbuf.append( errorLine );
                }
            } catch ( NumberFormatException ne ) {
                errorLine = "BitWidth of field #" + ( i + 1 ) + " is not integer at RegisterFile.\n";
                errorstrbuf.append( errorLine );
            }

            // StorageNameチエック
            String a = ( String ) model.getValueAt( i, 0 );
            // Storage Name needs an [asc] or [des] directive with text before it and nothing after
            // it. r[asc] passes. [asc]r has no name before the directive. r[asc]x fails the
            // trailing test, because its last [asc] starts at 1, which is less than 7 minus 5.
            int index_asc = a.indexOf( "[asc]" );
            int index_des = a.indexOf( "[des]" );
            if ( (index_asc == -1) && (index_des == -1) ) {
                errorLine = "\"StorageName\" of field #" + ( i + 1 ) + " do not include \"[asc]\" or \"[des]\" directive.\n";
                errorstrbuf.append( errorLine );
            }
            if ( (index_asc == 0) ) {
                errorLine = "\"StorageName\" of field #" + ( i + 1 ) + " do not include storage name before \"[asc]\" directive.\n";
                errorstrbuf.append( errorLine );
            } else if ( index_des == 0 ) {
                errorLine = "\"StorageName\" of field #" + ( i + 1 ) + " do not include storage name before \"[des]\" directive.\n";
                errorstrbuf.append( errorLine );
            }
            int last_index_asc = a.lastIndexOf( "[asc]" );
            int last_index_des = a.lastIndexOf( "[des]" );
            // Index 0 is excluded here because that case was reported above. If the [asc] test
            // fires, the [des] test is skipped.
            if ( last_index_asc > 0 && last_index_asc < ( a.length() - "[asc]".length() ) ) {
                errorLine = "\"StorageName\" of field #" + ( i + 1 ) + " include some characters after \"[asc]\" directive.\n";
                errorstrbuf.append( errorLine );
            } else if ( last_index_des > 0 && last_index_des < ( a.length() - "[des]".length() ) ) {
                errorLine = "\"StorageName\" of field #" + ( i + 1 ) + " include some characters after \"[dec]\" directive.\n";
                errorstrbuf.append( errorLine );
            }
            String b = ( String ) model.getValueAt( i, 5 );
            // Binary must be exactly [bin-asc] or [bin-des]. Any other text is reported, including
            // bits placed around the directive.
            if ( !b.equals( "[bin-asc]" ) && !b.equals( "[bin-des]" ) ) {
                errorLine = "\"Binary\" of field #" + ( i + 1 ) + " do not include \"[bin-asc]\" or \"[bin-des]\" directive.\n";
                errorstrbuf.append( errorLine );
            }
        }

        errorstr = errorstrbuf.toString();
        return errorstr;
    }

    /**
     ************* checkRegisterMenuSetting **<br>
     *
     *          Register<br>
     * <br>
     */
    private String checkRegisterMenuSetting( RTableModel model ) {
        // Register rows are checked only for a positive integer Bit Width in column 2.
        StringBuffer errorstrbuf = new StringBuffer( "" );
        String errorstr = "";

        int row_count = model.getRowCount();

        for ( int i = 0; i < row_count; i++ ) {

            String cell = "", errorLine = "";

            // 正整数チエック
            cell = ( String ) model.getValueAt( i, 2 );
            try {
                int bit_width = Integer.parseInt( cell );

                if ( bit_width <= 0 ) {
                    errorLine = "BitWidth of field #" + ( i + 1 ) + " is not a positive integer at Register.\n";
                    errorstrbuf.append( errorLine );
                }
            } catch ( NumberFormatException ne ) {
                errorLine = "BitWidth of field #" + ( i + 1 ) + " is not integer at Register.\n";
                errorstrbuf.append( errorLine );
            }
        }

        errorstr = errorstrbuf.toString();
        return errorstr;
    }

    /**
     ************* checkMemoryMenuSetting **<br>
     *
     *          Memory<br>
     * <br>
     */
    private String checkMemoryMenuSetting( MTableModel model ) {
        // Memory rows need positive integers in both Bit Width, column 2, and Access Bit, column
        // 4. Each failing column adds its own line.
        StringBuffer errorstrbuf = new StringBuffer( "" );
        String errorstr = "";

        int row_count = model.getRowCount();

        for ( int i = 0; i < row_count; i++ ) {

            String cell = "", errorLine = "";

            // 正整数チエック
            cell = ( String ) model.getValueAt( i, 2 );

            try {
                int bit_width = Integer.parseInt( cell );
                if ( bit_width <= 0 ) {
                    errorLine = "BitWidth of field #" + ( i + 1 ) + " is not a positive integer at Memory.\n";
                    errorstrbuf.append( errorLine );
                }
            } catch ( NumberFormatException ne ) {
                errorLine = "BitWidth of field #" + ( i + 1 ) + " is not positive integer at Memory.\n";
                errorstrbuf.append( errorLine );
            }
                 cell = ( String ) model.getValueAt( i, 4 );
            try {
                int bit_width = Integer.parseInt( cell );
                if ( bit_width <= 0 ) {
                    errorLine = "AccessBit of field #" + ( i + 1 ) + " is not a positive integer at Memory.\n";
                    errorstrbuf.append( errorLine );
                }
            } catch ( NumberFormatException ne ) {
                errorLine = "BitWidth of field #" + ( i + 1 ) + " is not positive integer at Memory.\n";
                errorstrbuf.append( errorLine );
            }
        }

        errorstr = errorstrbuf.toString();
        return errorstr;
    }

    /**
     ************* checkExRegisterMenuSetting **<br>
     *
     *          RegisterFile_expansion<br>
     * <br>
     */
    private String checkExRegisterMenuSetting( EXTableModel model ) {
        // Expansion rows are checked only for Bit Width, which sits in column 3 after Register
        // Class and Resource.
        StringBuffer errorstrbuf = new StringBuffer( "" );
        String errorstr = "";

        int row_count = model.getRowCount();

        for ( int i = 0; i < row_count; i++ ) {

            String cell = "", errorLine = "";

            // 正整数チエック
            cell = ( String ) model.getValueAt( i, 3 );
            try {
                int bit_width = Integer.parseInt( cell );

                if ( bit_width <= 0 ) {
                    errorLine = "BitWidth of field #" + ( i + 1 ) + " is not a positive integer at RegisterFile_expansion.\n";
                    errorstrbuf.append( errorLine );
                }
            } catch ( NumberFormatException ne ) {
                errorLine = "BitWidth of field #" + ( i + 1 ) + " is not integer at RegisterFile_expansion.\n";
                errorstrbuf.append( errorLine );
            }
        }

        errorstr = errorstrbuf.toString();
        return errorstr;
    }

    /**
     ************* completeAction **<br>
     *
     *          ********>>以下の処理をする<br>
     *                                   ->> completeCheck<br>
     * <br>
     * @param e
     */
    private void completeAction( ItemEvent e ) {

        // Solve the problem of confirm dialog
        // between an JTable editing and Complete
        if ( rft.isEditing() ) {
           int selcol = rft.getEditingColumn();
           int selrow = rft.getEditingRow();
           rft.getCellEditor(selrow,selcol).stopCellEditing();
        } else if ( rt.isEditing() ) {
            int selcol = rt.getEditingColumn();
            int selrow = rt.getEditingRow();
            rt.getCellEditor(selrow,selcol).stopCellEditing();
        } else if ( mt.isEditing() ) {
            int selcol = mt.getEditingColumn();
            int selrow = mt.getEditingRow();
            mt.getCellEditor(selrow,selcol).stopCellEditing();
        } else if ( rfext.isEditing() ) {
            int selcol= rfext.getEditingColumn();
            int selrow = rfext.getEditingRow();
            rfext.getCellEditor(selrow,selcol).stopCellEditing(); 
        }

        // a is the new check box state after the click or the setSelected call.
        boolean a = cmp.isSelected();

        // Ticking a design that is not yet complete runs the checks. On failure the box is
        // unticked, which fires this method again with a false. getComplete() is still false, so
        // that inner call returns, and then this call returns as well, leaving the tables as they
        // were.
        if ( a == true ) {
            if ( ( !getComplete() ) ) {
                if ( completeCheck( a ) == false ) {
                    cmp.setSelected( !a );

                    return;
                }else{
                // On success the data is stored before the tables are locked.
                registData();
                }
            }
        } else {
            // Complete が外された場合
            if ( ( !getComplete() ) ) {
                // Unticking a design that was never completed changes nothing. This is the path
                // the revert above takes.
                return;
            }
        }
        // The tables are editable exactly when Complete is off.
        setEditable( !a );
        completeDesign( a );
    }

    /**
     * Enables or disables the four tables and the Add, Remove and Expansion buttons. More and OK
     * stay usable so the expansion rows can still be viewed, and the check box itself is left to
     * the caller.
     */
    private void setEditable( boolean a ) {
        rft.setEnabled( a );
        rt.setEnabled( a );
        mt.setEnabled( a );
        rfext.setEnabled( a );
        radd.setEnabled( a );
        rdel.setEnabled( a );
        rfex.setEnabled( a );
    }

    /**
     ************* adjustData **<br>
     *
     *          データを登録する<br>
     * <br>
     */
    public void adjustData() {
    	// Public entry that stores the current rows directly, without stopping edits and without
    	// validating.
    	registData() ;
    }

    /**
     * Writes the Complete flag and the three storage parts back into the database, then saves the
     * design. ON or OFF follows getComplete(). Each part is one brace-nested string whose entries
     * are numbered from 0 in row order, so saved ids are renumbered on every store.
     */
    protected void registData() {

            prt.curDB.setTopPosition();

            String tempS="";
            if ( getComplete() ) {
                tempS = "ON";
            } else {
                tempS = "OFF";
            }
            prt.curDB.exchangePart( "StorageSpec" + "{" + "Complete" , tempS);
            // The RegisterFile part holds Before with the Register File rows and After with the
            // expansion rows.
            String strS = "";
            strS += "" + "Before{";

            int rowBefore = rfModel.getRowCount();
            for ( int i = 0; i < rowBefore; i++ ) {
                String tmp = rfModel.getValueAt( i, 0 ).toString();
                String BName = tmp;

                tmp = rfModel.getValueAt( i, 1 ).toString();
                String BResource = tmp;

                tmp = rfModel.getValueAt( i, 2 ).toString();

                String BWidth = tmp;

                tmp = rfModel.getValueAt( i, 3 ).toString();

                String BUsage = tmp;
                // Display usage text goes back to its abbreviation, the reverse of the mapping in
                // setData. Text without an abbreviation, such as carry-flag, is stored as shown.
                if ( BUsage.equalsIgnoreCase( "program counter" ) ) {
                    BUsage = "pc";
                } else if ( BUsage.equalsIgnoreCase( "register" ) ) {
                    BUsage = "reg";
                } else if ( BUsage.equalsIgnoreCase( "zero-register" ) ) {
                    BUsage = "zero-reg";
                } else if ( BUsage.equalsIgnoreCase( "return register" ) ) {
                    BUsage = "return";
                } else if ( BUsage.equalsIgnoreCase( "stack pointer" ) ) {
                    BUsage = "sp";
                } else if ( BUsage.equalsIgnoreCase( "frame pointer" ) ) {
                    BUsage = "fp";
                } else if ( BUsage.equalsIgnoreCase( "link register" ) ) {
                    BUsage = "link";
                } else if ( BUsage.equalsIgnoreCase( "instruction memory" ) ) {
                    BUsage = "i-memory";
                } else if ( BUsage.equalsIgnoreCase( "data memory" ) ) {
                    BUsage = "d-memory";
                } else if ( BUsage.equalsIgnoreCase( "loop counter" ) ) {
                    BUsage = "loopcnt";
                } else if ( BUsage.equalsIgnoreCase( "start-address register" ) ) {
                    BUsage = "start_addr";
                } else if ( BUsage.equalsIgnoreCase( "end-address register" ) ) {
                    BUsage = "end_addr";
                } else if ( BUsage.equalsIgnoreCase( "instruction numbers" ) ) {
                    BUsage = "instnum";
                } else if ( BUsage.equalsIgnoreCase( "instruction register" ) ) {
                    BUsage = "ireg";
                }
                tmp = rfModel.getValueAt( i, 4 ).toString();

                String BLoc = tmp;
                tmp = rfModel.getValueAt( i, 5 ).toString();

                String BBinary = tmp;


                // Example: row r[asc], RF0, 32, stack pointer, original, [bin-asc] at index 0
                // becomes
                // 0{Name{r[asc]}Resource{RF0}Width{32}Usage{sp}Location{original}Binary{[bin-asc]}}.
                strS += i + "{" + "Name"+ "{" + BName + "}" + "Resource" + "{" + BResource + "}"
                        + "Width" + "{" + BWidth + "}" + "Usage" + "{" + BUsage + "}" + "Location" + "{" + BLoc + "}" + "Binary" + "{" + BBinary + "}" + "}";
            }
            strS += "}";
            strS += "After{";

            int rowEx = exModel.getRowCount();
            for ( int i = 0; i < rowEx; i++ ) {
                String tmp = exModel.getValueAt( i, 0 ).toString();
                String AName = tmp;
                tmp = exModel.getValueAt( i, 1 ).toString();

                String AClass = tmp;
                tmp = exModel.getValueAt( i, 2 ).toString();

                String AResource = tmp;
                tmp = exModel.getValueAt( i, 3 ).toString();

                String AWidth = tmp;
                tmp = exModel.getValueAt( i, 4 ).toString();

                String ANum = tmp;
                tmp = exModel.getValueAt( i, 5 ).toString();

                String AUsage = tmp;
                // Same mapping as for the Before rows, with the tests in a different order.
                if ( AUsage.equalsIgnoreCase( "program counter" ) ) {
                    AUsage = "pc";
                } else if ( AUsage.equalsIgnoreCase( "register" ) ) {
                    AUsage = "reg";
                } else if ( AUsage.equalsIgnoreCase( "zero-register" ) ) {
                    AUsage = "zero-reg";
                } else if ( AUsage.equalsIgnoreCase( "return register" ) ) {
                    AUsage = "return";
                } else if ( AUsage.equalsIgnoreCase( "stack pointer" ) ) {
                    AUsage = "sp";
                } else if ( AUsage.equalsIgnoreCase( "frame pointer" ) ) {
                    AUsage = "fp";
                } else if ( AUsage.equalsIgnoreCase( "instruction memory" ) ) {
                    AUsage = "i-memory";
                } else if ( AUsage.equalsIgnoreCase( "data memory" ) ) {
                    AUsage = "d-memory";
                } else if ( AUsage.equalsIgnoreCase( "loop counter" ) ) {
                    AUsage = "loopcnt";
                } else if ( AUsage.equalsIgnoreCase( "link register" ) ) {
                    AUsage = "link";
                } else if ( AUsage.equalsIgnoreCase( "start-address register" ) ) {
                    AUsage = "start_addr";
                } else if ( AUsage.equalsIgnoreCase( "end-address register" ) ) {
                    AUsage = "end_addr";
                } else if ( AUsage.equalsIgnoreCase( "instruction numbers" ) ) {
                    AUsage = "instnum";
                } else if ( AUsage.equalsIgnoreCase( "instruction register" ) ) {
                    AUsage = "ireg";
                }
                tmp = exModel.getValueAt( i, 6 ).toString();

                String ALoc = tmp;
                tmp = exModel.getValueAt( i, 7 ).toString();

                String ABinary = tmp;
                // Expansion entries add Class and Num to the fields of a Before entry.
                strS += i + "{" + "Name" + "{" + AName + "}" + "Class" + "{" + AClass + "}" + "Resource"
                        + "{" + AResource + "}" + "Width" + "{" + AWidth + "}" + "Num" + "{" + ANum + "}" + "Usage" + "{" + AUsage + "}" + "Location"
                        + "{" + ALoc + "}" + "Binary" + "{" + ABinary + "}" + "}";
            }
            strS += "}";
            // Before and After are written together in one call under StorageSpec{RegisterFile.
            prt.curDB.exchangePart( "StorageSpec" + "{" +"RegisterFile", strS);

            // レジスタ
            String regiS = "";
            // Register entries have no wrapper. The part is just the numbered entries, with five
            // fields each.
            int rowRg = rModel.getRowCount();
            for ( int i = 0; i < rowRg; i++ ) {
                String tmp = rModel.getValueAt( i, 0 ).toString();
                String RName = tmp;

                tmp = rModel.getValueAt( i, 1 ).toString();
                String RResource = tmp;
                tmp = rModel.getValueAt( i, 2 ).toString();
                String RWidth = tmp;
                tmp = rModel.getValueAt( i, 3 ).toString();
                String RUsage = tmp;
                if ( RUsage.equalsIgnoreCase( "program counter" ) ) {
                    RUsage = "pc";
                } else if ( RUsage.equalsIgnoreCase( "register" ) ) {
                    RUsage = "reg";
                } else if ( RUsage.equalsIgnoreCase( "zero-register" ) ) {
                    RUsage = "zero-reg";
                } else if ( RUsage.equalsIgnoreCase( "return register" ) ) {
                    RUsage = "return";
                } else if ( RUsage.equalsIgnoreCase( "stack pointer" ) ) {
                    RUsage = "sp";
                } else if ( RUsage.equalsIgnoreCase( "frame pointer" ) ) {
                    RUsage = "fp";
                } else if ( RUsage.equalsIgnoreCase( "link register" ) ) {
                    RUsage = "link";
                } else if ( RUsage.equalsIgnoreCase( "instruction memory" ) ) {
                    RUsage = "i-memory";
                } else if ( RUsage.equalsIgnoreCase( "data memory" ) ) {
                    RUsage = "d-memory";
                } else if ( RUsage.equalsIgnoreCase( "loop counter" ) ) {
                    RUsage = "loopcnt";
                } else if ( RUsage.equalsIgnoreCase( "start-address register" ) ) {
                    RUsage = "start_addr";
                } else if ( RUsage.equalsIgnoreCase( "end-address register" ) ) {
                    RUsage = "end_addr";
                } else if ( RUsage.equalsIgnoreCase( "instruction numbers" ) ) {
                    RUsage = "instnum";
                } else if ( RUsage.equalsIgnoreCase( "instruction register" ) ) {
                    RUsage = "ireg";
                }
                tmp = rModel.getValueAt( i, 4 ).toString();
                String RLoc = tmp;
                regiS += i +  "{" +"Name"+ "{"+ RName +"}"+ "Resource" +  "{" + RResource + "}" + "Width"
                        +  "{" + RWidth +"}"+ "Usage"+  "{" + RUsage +"}"+ "Location"+  "{" + RLoc + "}"+"}";
            }
            prt.curDB.exchangePart( "StorageSpec" + "{" +"Register", regiS);

            // メモリ
            String memS = "";
            int rowM = mModel.getRowCount();
            for ( int i = 0; i < rowM; i++ ) {
                String tmp = mModel.getValueAt( i, 0 ).toString();
                String MName = tmp;
                tmp = mModel.getValueAt( i, 1 ).toString();
                String MResource = tmp;
                tmp = mModel.getValueAt( i, 2 ).toString();
                String MWidth = tmp;
                tmp = mModel.getValueAt( i, 3 ).toString();
                String MUsage = tmp;
                if ( MUsage.equalsIgnoreCase( "program counter" ) ) {
                    MUsage = "pc";
                } else if ( MUsage.equalsIgnoreCase( "register" ) ) {
                    MUsage = "reg";
                } else if ( MUsage.equalsIgnoreCase( "zero-register" ) ) {
                    MUsage = "zero-reg";
                } else if ( MUsage.equalsIgnoreCase( "return register" ) ) {
                    MUsage = "return";
                } else if ( MUsage.equalsIgnoreCase( "stack pointer" ) ) {
                    MUsage = "sp";
                } else if ( MUsage.equalsIgnoreCase( "frame pointer" ) ) {
                    MUsage = "fp";
                } else if ( MUsage.equalsIgnoreCase( "link register" ) ) {
                    MUsage = "link";
                } else if ( MUsage.equalsIgnoreCase( "instruction memory" ) ) {
                    MUsage = "i-memory";
                } else if ( MUsage.equalsIgnoreCase( "data memory" ) ) {
                    MUsage = "d-memory";
                } else if ( MUsage.equalsIgnoreCase( "loop counter" ) ) {
                    MUsage = "loopcnt";
                } else if ( MUsage.equalsIgnoreCase( "start-address register" ) ) {
                    MUsage = "start_addr";
                } else if ( MUsage.equalsIgnoreCase( "end-address register" ) ) {
                    MUsage = "end_addr";
                } else if ( MUsage.equalsIgnoreCase( "instruction numbers" ) ) {
                    MUsage = "instnum";
                } else if ( MUsage.equalsIgnoreCase( "instruction register" ) ) {
                    MUsage = "ireg";
                }
                tmp = mModel.getValueAt( i, 4 ).toString();
                String MAccess = tmp;
                // Memory entries store Access in place of Location and Binary.
                memS += i + "{" + "Name" + "{" + MName + "}" + "Resource" + "{" + MResource + "}" + "Width"
                        + "{" + MWidth + "}" + "Usage" + "{" + MUsage + "}" + "Access" + "{" + MAccess + "}" + "}";

            }
            prt.curDB.exchangePart( "StorageSpec" + "{" +"Memory", memS);

            //設計書に保存
            saveDesign();
            prt.setRgstFlg();
    }

    ;

    /**
     ************* setUpUsageColumn **<br>
     *
     *          Usage列のコンボボックスを設定する<br>
     * <br>
     */
    private void setUpUsageColumn( TableColumn datColumn ) {
        // Eighteen usage choices. The four flag choices have no abbreviation in setData or
        // registData, so they are stored and read back as this text.
        String s1 = "register";
        String s2 = "zero-register";
        String s3 = "return register";
        String s4 = "stack pointer";
        String s5 = "frame pointer";
        String s6 = "link register";
        String s7 = "program counter";
        String s8 = "instruction register";
        String s9 = "instruction memory";
        String s10 = "data memory";
        String s11 = "carry-flag";
        String s12 = "overflow-flag";
        String s13 = "zero-flag";
        String s14 = "negative-flag";
        String s15 = "loop counter";
        String s16 = "start-address register";
        String s17 = "end-address register";
        String s18 = "instruction numbers";
        String[] options = new String[]{s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11, s12, s13, s14, s15, s16, s17, s18};
        JComboBox combo = new JComboBox( options );
        // Up to 15 choices show in the open list without scrolling.
        combo.setMaximumRowCount( 15 );
        datColumn.setCellEditor( new DefaultCellEditor( combo ) );
        // A plain renderer carrying a tooltip; the combo box itself appears only while a cell is
        // being edited.
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setToolTipText( "Click for combo box" );
        datColumn.setCellRenderer( renderer );
    }

    private void setUpResourceColumn( TableColumn resColumn ) {

        // The choices are the valid register resource names that setData collected, so the editor
        // offers only declared, valid register resources.
        JComboBox combo = new JComboBox( rrsrcs );
        combo.setMaximumRowCount( 15 );
        resColumn.setCellEditor( new DefaultCellEditor( combo ) );
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setToolTipText( "Clock for combo box" );
        resColumn.setCellRenderer( renderer );
    }

    private void initRFColumnSizes( JTable table, RFTableModel model ) {
        initColumnSizes( table, model );
    }

    private void initEXColumnSizes( JTable table, EXTableModel model ) {
        initColumnSizes( table, model );
    }

    private void initRColumnSizes( JTable table, RTableModel model ) {
        initColumnSizes( table, model );
    }

    private void initMColumnSizes( JTable table, MTableModel model ) {
        initColumnSizes( table, model );
    }

    /**
     * Each column's preferred width is the larger of its header text and its longValues sample,
     * both measured with the table's default renderer for the column class. For example, the Usage
     * column is sized for start-address register, not for its short header.
     */
    private void initColumnSizes( JTable table, SSTableModel model ) {
        int col, p_w, m_w;
        TableColumn column = null;
        Component comp = null;
        for ( col = 0; col < model.getColumnCount(); col++ ) {
            column = table.getColumnModel().getColumn( col );
            // getColumnClass reads row 0, so this needs at least one row, which call checks before
            // sizing.
            comp = table.getDefaultRenderer( model.getColumnClass( col ) ).getTableCellRendererComponent( table, model.getColumnName( col ), false, false, 0, 0 );
            p_w = comp.getPreferredSize().width;
            comp = table.getDefaultRenderer( model.getColumnClass( col ) ).getTableCellRendererComponent( table, model.longValues[col], false, false, 0, col );
            m_w = comp.getPreferredSize().width;
            column.setPreferredWidth( Math.max( p_w, m_w ) );
        }
    }

    /**
     ********** SSTableModel **<br>
     *          内部クラス<br>
     *                                     <br>
     */
    abstract class SSTableModel extends DefaultTableModel {

        /**
         * Header texts. getColumnCount and getColumnName read them, so each subclass constructor
         * must set them before a table uses the model.
         */
        private String[] columnNames;
        /**
         * Sample values, one per column, used only by initColumnSizes to size the columns.
         */
        private Object[] longValues;
        /**
         * One Vector of cell values per row, in column order.
         */
        Vector tData = new Vector();
        /**
         * Row count returned by getRowCount. Every change to tData must change it too, or reads go
         * past the end of the store.
         */
        int row = 0;

        public SSTableModel() {
        }

        /**
         ********* setColumnNames **<br>
         *
         *          このクラスの操作<br>
         * <br>
         * @param columnNames
         */
        public void setColumnNames( String[] columnNames ) {
            this.columnNames = columnNames;
        }

        /**
         ********* setLongValues **<br>
         *
         *          このクラスの操作<br>
         * <br>
         * @param longValues
         */
        public void setLongValues( Object[] longValues ) {
            this.longValues = longValues;
        }

        /**
         ********* tableData **<br>
         *
         *          このクラスの操作<br>
         * <br>
         * @param pData
         */
        public void tableData( Vector pData ) {
            // Appends a row and counts it without firing a table event. A table already showing
            // the model sees the row only after a redraw, such as after updateUI or when the
            // window is shown.
            row += 1;
            tData.add( pData );
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public int getRowCount() {
            return row;
        }

        public String getColumnName( int col ) {
            return columnNames[col];
        }

        public Object getValueAt( int row, int col ) {

            Vector record = ( Vector ) tData.elementAt( row );
            return record.elementAt( col );
        }

        public void setValueAt( Object value, int row, int col ) {

            // The value is cast to String, so an editor must produce strings, as the text and
            // combo editors used here do.
            Vector v = ( Vector ) tData.elementAt( row );
            v.set( col, ( String ) value );
            tData.set( row, v );
        }

        public Class getColumnClass( int c ) {
            // Returns the class of row 0's cell in column c. Every cell loaded here is a String,
            // and an empty model throws.
            return getValueAt( 0, c ).getClass();
        }

        public boolean isCellEditable( int row, int col ) {

            return true;
        }
    }

    class RFTableModel extends SSTableModel {

        RFTableModel() {
            super();
            String s1 = "Storage Name";
            String s2 = "Resource";
            String s3 = "Bit Width";
            String s4 = "Usage";
            String s6 = "Location";
            String s7 = "Binary";
            String[] columnNames = {s1, s2, s3, s4, s6, s7};
            // Longest expected value of each column, used only for sizing.
            Object[] longValues = {"register", "numbers", "128", "start-address register", "original", "[binary-asc]00000"};
            setColumnNames( columnNames );
            setLongValues( longValues );
        }

        public boolean isCellEditable( int row, int col ) {
            // The Resource column becomes read-only for every row once the first row of rfModel
            // has a resource. setData fills that cell from the declared name.
            if ( col == 1 && ( rfModel.getValueAt( 0, 1 ).toString().length() != 0 ) ) {
                return false;
            } else {
                return true;
            }
        }
    }

    class EXTableModel extends SSTableModel {

        EXTableModel() {
            super();
            // Replaces the shared etData store each time a model is built, so every EXTableModel
            // instance works on the newest store.
            etData = new Vector();
            row=0;
            String s1 = "Storage Name";
            String s2 = "Register Class";
            String s3 = "Resource";
            String s4 = "Bit Width"; //Integer(Positive)
            String s5 = "Register Number"; //Integer(Positive)
            String s6 = "Usage";
            String s7 = "Location";
            String s8 = "Binary";
            String[] columnNames = {s1, s2, s3, s4, s5, s6, s7, s8};
            Object[] longValues = {"register", "register", "register", "128", "128", "start-address register", "AB&CD&EF&GH", "00000000"};
            setColumnNames( columnNames );
            setLongValues( longValues );
        }

        /**
         * Rows go to etData instead of tData, and row still counts them for getRowCount.
         */
        public void tableData( Vector pData ) {
            row += 1;
            etData.add( pData );
        }

        public Object getValueAt( int row, int col ) {
            Vector data = ( Vector ) etData.elementAt( row );
            return data.elementAt( col );
        }

        public void setValueAt( Object value, int row, int col ) {

            Vector v = ( Vector ) etData.elementAt( row );
            v.set( col, ( String ) value );
            etData.set( row, v );
        }

        public boolean isCellEditable( int row, int col ) {
            // Resource and Register Number are read-only because exPantion derives them from the
            // Register File row and the register index.
            if ( col == 2 || col == 4 ) {
                return false;
            }
            return true;
        }
    }

    class RTableModel extends SSTableModel {

        RTableModel() {
            super();
            String s1 = "Storage Name";
            String s2 = "Resource";
            String s3 = "Bit Width";
            String s4 = "Usage";
            String s5 = "Location";
            String[] columnNames = {s1, s2, s3, s4, s5};
            Object[] longValues = {"register", "register", "128", "start-address register", "AB&CD&RF&GH"};
            setColumnNames( columnNames );
            setLongValues( longValues );
        }

        /**
         * Used by the Add button. Like tableData, it fires no table event.
         */
        public void addRow( Vector pData ) {
            row += 1;
            tData.add( pData );
        }

        public void removeRow( int row ) {
            // A removal on an empty model is ignored, so the counter never drops below 0.
            if ( this.row >= 1 ) {
                this.row -= 1;
                tData.remove( row );
            }
        }
    }

    class MTableModel extends SSTableModel {

        MTableModel() {
            super();
            String s1 = "Storage Name";
            String s2 = "Resource";
            String s3 = "Bit Width";
            String s4 = "Usage";

            String s5 = "Access Bit";
            String[] columnNames = {s1, s2, s3, s4, s5};
            Object[] longValues = {"register", "register", "128", "start-address register", "128"};
            setColumnNames( columnNames );
            setLongValues( longValues );
        }

        public boolean isCellEditable( int row, int col ) {

            // Resource and Bit Width come from the memory's declaration in setData and are
            // read-only.
            if ( col == 1 || col == 2 ) {
                return false;
            } else {
                return true;
            }
        }
    }
//重複チェック　レジスタファイル

    public boolean sameNameRF() {
        int x = 0,e1,e2;
        boolean b = true;
        String b1 = "",b2,b3,b4;
    	String title = "message", s = "", bb = "";
    	int messageType = JOptionPane.INFORMATION_MESSAGE;
    	String a = "";

        int rowcount;
        rowcount = rfModel.getRowCount();
        // Each pair of rows is compared once, i before j, after the first [asc] or [des] is cut
        // out of each name, ignoring case. Example: r[asc] and R[des] both reduce to r, so fields
        // #1 and #2 are reported as having the same name.
        for ( int i = 0; i < rowcount - 1; i++ ) {
            for ( int j = i + 1; j < rowcount; j++ ) {
                b2 = rfModel.getValueAt( i, 0 ).toString();

                b3 = rfModel.getValueAt( j, 0 ).toString();
                e1 = b2.indexOf( "[asc]" );
                if ( e1 >= 0 ) {
                    // b1 is empty, so replace removes the five-character directive and leaves the
                    // rest of the name.
                    bb = new StringBuffer( b2 ).replace( e1,e1+5, b1 ).toString();
                    b2 = bb;
                } else if ( e1 == -1 ) {
                    e1 = b2.indexOf( "[des]" );
                    if ( e1 >= 0 ) {
                        bb = new StringBuffer( b2 ).replace( e1,e1+5, b1 ).toString();
                        b2 = bb;
                    }
                }
                //比較する文字の変換
                e2 = b3.indexOf( "[asc]" );
                if ( e2 >= 0 ) {
                    bb = new StringBuffer( b3 ).replace( e2,e2+5, b1 ).toString();
                    b3 = bb;
                } else if ( e2 == -1 ) {
                    e2 = b3.indexOf( "[des]" );
                    if ( e2 >= 0 ) {
                        bb = new StringBuffer( b3 ).replace(e2 ,e2+5, b1 ).toString();
                        b3 = bb;
                    }
                }

                if ( b2.equalsIgnoreCase( b3 ) ) {
                    b4 = "RegisterFile" + " of field #" + ( i + 1 ) + " and " + "#" + ( j + 1 )+ " name is same.\n" ;
                    a +=  b4;

                    b = false;
                }
            }
        }


         // 各項目に空欄が在るかどうか調べる
        int count = rfModel.getRowCount();
        // All six cells of each row must be non-empty. The message uses the header without spaces,
        // for example StorageName of field # 2 is empty at RegisterFile.
        for(int j = 0; j<count; j++){
            for(int k = 0;k<6;k++){
                if(rfModel.getValueAt(j, k)== null ||(((String) rfModel.getValueAt(j, k)).equalsIgnoreCase(""))){
                    b2 = rfModel.getColumnName(k).replaceAll(" ","");
                    b4 = b2+" of field # "+ (j+1) + " is empty at RegisterFile." + "\n";
                    a +=  b4;
                }
            }
        }

        // A false result comes with its messages already added to error. The Expansion button
        // depends on this to show why it refused.
        if(!"".equals(a)){
            error += a;
            return false;
        }
        else{
        return true;
        }
    }

//重複チェック　レジスタファイル拡張
    public boolean sameNameEX() {
    	int x = 0;
    	boolean b = true;
    	int rowcount = 0;
    	String title = "message", s = "";
    	int messageType = JOptionPane.INFORMATION_MESSAGE, optionType = JOptionPane.DEFAULT_OPTION;
    	String a = "";
    	String b1 = "";

    	rowcount = exModel.getRowCount();

        // An empty table, or a first row whose eight cells are all empty, counts as no expansion.
        // error is replaced by the message, a dialog shows it, and false is returned.
        if(rowcount ==0 ||(("".equals(exModel.getValueAt(0, 0))&&"".equals(exModel.getValueAt(0, 1)) 
                && "".equals(exModel.getValueAt(0, 2)) && 
                "".equals(exModel.getValueAt(0, 3))&&"".equals(exModel.getValueAt(0, 4)) && 
                "".equals(exModel.getValueAt(0, 5)) &&"".equals(exModel.getValueAt(0, 6)) && 
                "".equals(exModel.getValueAt(0, 7))))){

            s = " No expansion!! \n Please push Expansion Button.";
            error = s;
            new JOptionPane(s, messageType, optionType).createDialog( this, title ).setVisible( true );
            return false;
        }
        else{
    	
        s = "";
    	for(int i = 0; i< rowcount-1; i ++){
             for (int j=i+1; j < rowcount; j++)
             {
                // Names are compared exactly, including case, unlike the comparison in the
                // Register File check.
                if  (exModel.getValueAt(i, 0).equals(exModel.getValueAt(j, 0))){

                   a += "RegisterFile" + " of field #" + ( i + 1 )
                         + " and " + "#" + ( j + 1 )
                         + " name is same.\n" ;
                    x = 1;
                    b = false;
                }
             }
        }

        // 各項目に空欄が在るかどうか調べる
        int count = exModel.getRowCount();
        for(int j = 0; j<count; j++){
            // Checks all eight cells of each row for empty values.
            for(int k = 0;k<8;k++){
                if(exModel.getValueAt(j, k)== null ||(((String) exModel.getValueAt(j, k)).equalsIgnoreCase("")) ){
                    b1 = exModel.getColumnName(k).replaceAll(" ","");
                    a += b1+" of field # "+ (j+1) + " is empty at RegisterFile_expansion." + "\n";
                }
            }
        }

        if(b == true){optionType = JOptionPane.DEFAULT_OPTION;}
        else{optionType = JOptionPane.CANCEL_OPTION;}
        // Problems found while rows exist are only appended to error. The method still returns
        // true, and completeCheck reports them later.
        if(!"".equals(a)){
            error +=a;
        }
        
        return true ;
    }
    }
//重複チェック　レジスタ

    public boolean sameNameR() {
    	int x = 0;
    	boolean b = true;
    	String b1 = "";
    	int rowcount = 0;
    	String title = "message", s = "";
    	int messageType = JOptionPane.INFORMATION_MESSAGE, optionType = JOptionPane.DEFAULT_OPTION;
    	String a = "";

    	rowcount = rModel.getRowCount();
    	// Names are compared exactly, including case. Two fresh rows from Add, both with empty
    	// names, are reported as having the same name, and each of their five empty cells is
    	// reported too.
    	for(int i = 0; i< rowcount-1; i ++){
             for (int j=i+1; j < rowcount; j++)
             {
                if  (rModel.getValueAt(i, 0).equals(rModel.getValueAt(j, 0))){
                   a += "Register" + " of field #" + ( i + 1 )
                         + " and " + "#" + ( j + 1 )
                         + " name is same.\n" ;
                    x = 1;
                    b = false;
                }
             }
        }
       // 各項目に空欄が在るかどうか調べる
        int count = rModel.getRowCount();
        for(int j = 0; j<count; j++){
            for(int k = 0;k<5;k++){
                if(rModel.getValueAt(j, k)== null ||(((String) rModel.getValueAt(j, k)).equalsIgnoreCase("")) 
                		||(((String) rModel.getValueAt(j, k)).length()==0) ){
                    b1 = rModel.getColumnName(k).replaceAll(" ","");
                    a += b1+" of field # "+ (j+1) + " is empty at Register." + "\n";
                }
            }
        }

        // Messages are always appended and true is returned, so error alone carries the outcome.
        error +=a;

        return true ;
    }

//重複チェック　メモリ

    public boolean sameNameM() {
    	int x = 0;
    	int rowcount = 0;
    	String b1 = "";
        int count;
    	String a = "";
    	boolean b = true;

    	rowcount = mModel.getRowCount();
    	// Same duplicate and empty-cell rules as for the Register table, applied to the five
    	// Memory columns. The outcome is carried only by error.
    	for(int i = 0; i< rowcount-1; i ++){
             for (int j = i + 1; j < rowcount; j++)
             {
                if  (mModel.getValueAt(i, 0).equals(mModel.getValueAt(j, 0))){

                   a += "Memory" + " of field #" + ( i + 1 )
                         + " and " + "#" + ( j + 1 )
                         + " name is same.\n" ;
                }
             }
        }
       // 各項目に空欄が在るかどうか調べる

        count = mModel.getRowCount();
        for(int j = 0; j<count; j++){
            for(int k = 0;k<5;k++){
                if((String) mModel.getValueAt(j, k)== null ||(((String) mModel.getValueAt(j, k)).equalsIgnoreCase("")) ){
                    b1 = mModel.getColumnName(k).replaceAll(" ","");
                    a += b1+" of field # "+ (j+1) + " is empty at Memory." + "\n";
                }
            }
        }
        error +=a;
        return true;
    }

    public boolean rflocationCheck() {
        Vector name = new Vector();
        String b = "";
        String c = "";
        int a = 0,y = -1;
        String l[],s1="",s2="",s3="";
        int s,s0,s4=1;
        boolean bol=false;

        // Checks Register File Location values. A value with several &-separated parts needs, for
        // each part, rows whose Location equals that part, and the bit widths of all matching rows
        // must add up to at least the row's own width. Rows with original, an empty Location, or a
        // single part pass.
        int rowcount = rfModel.getRowCount();
        s=0;
        int hantei=0;

        for ( int i = 0; i < rowcount; i++ ) {
        	l = new  String[30];
             int k=0;

            Vector b1 = new Vector();
            Vector b2 = new Vector();

            // Location is column 4 and Bit Width is column 2 of the Register File table.
            c = (String) rfModel.getValueAt( i, 4 );
            //doubleチエック
            try{
                a = Integer.parseInt( (String) rfModel.getValueAt( i, 2 ) );
            }catch(Exception e){}
                 if ( c.equalsIgnoreCase( "original" ) || ( c.length()==0 )|| ( c==null ) ) {}
                 else{
                // b2 starts with this row's name, so the message can place it after the < sign.
                b2.add( (String) rfModel.getValueAt( i,0) );

                // "&" 区切りで分割する
                for ( int m = -1; m < c.length(); ) {
                    y = c.indexOf( "&", m+1 );
                    if ( y == -1 ) {
                        b1.add( c.substring( m+1,c.length() ) );

                        break;
                    } else {
                        b1.add( c.substring( m+1,y ) );
                    }
                    m = y;
                }
            }
            // With fewer than two parts, k takes the row's own width, so the k < a test below
            // cannot fail.
            if ( b1.size() == 0 || b1.size() == 1 ) {
                k = a;
            } else {
                for ( int j = 0; j < b1.size(); j++ ) {
                    int xp = 0;
                    int una = 0;
                    // Each part is compared with the Location cell of every row. Each match adds
                    // its width to k and its name to b2.
                    for ( int n = 0; n < rowcount; n++ ) {

                        if ( b1.elementAt( j ).equals( rfModel.getValueAt( n, 4 ) ) ) {
                           b2.add( (String) rfModel.getValueAt( n, 0 ) );
                            try{
                                una = Integer.parseInt( (String) rfModel.getValueAt( n, 2 ) );
                            }catch(Exception e){ una = 0; }
                            k += una;
                            xp++;
                        }
                    }
                    // xp counts matches, so this reports a part that no row's Location equals.
                    if(una==0&&xp==0){hantei++;
                    error = error+ (String) b1.elementAt( j ) + " doesn't exist at RegisterFile's Location." + "\n";
                }
                }
            }

            // Example: row acc of width 64 has Location lo&hi; row x has Location lo and width 32,
            // and row y has Location hi and width 16. k is then 48, and the message reads x's bit
            // width + y's bit width < acc 's bit width.
            if ( k < a )
                {
                    hantei++;
                bol = true;
                int len2 = b2.size();
                    for ( int p=1;p<len2;p++ ) {
                    	if(p==len2-1)
                            s2 += (String) b2.elementAt( p ) + "'s bit width";
                        else
                        s2 += (String) b2.elementAt( p ) + "'s bit width" + " + ";
                }
                error = error+s2 + " < " + (String) b2.elementAt( 0 ) + " 's bit width at RegisterFile's Location." + "\n";
                    s2 = "";
            }
        }
        // Returns false when any problem was found. completeCheck itself relies on the appended
        // error text.
        if(hantei!=0)return false;
        else return true;
    }

    public boolean rlocationCheck() {
        Vector name = new Vector();
        String b = "";
        String c = "";
        int a = 0,y = -1;
        String l[],s1="",s2="",s3="";
        int s,s0,s4=1;
        boolean bol=false;

        // Same rules and messages as rflocationCheck, applied to the Register table, where
        // Location is also column 4 and Bit Width is column 2.
        int rowcount = rModel.getRowCount();
        s=0;
        int hantei=0;

        for ( int i = 0; i < rowcount; i++ ) {
        	l = new  String[30];
             int k=0;

            Vector b1 = new Vector();
            Vector b2 = new Vector();

            c = (String) rModel.getValueAt( i, 4 );
            //doubleチエック
            try{
                a = Integer.parseInt( (String) rModel.getValueAt( i, 2 ) );
            }catch(Exception e){}
                 if ( c.equalsIgnoreCase( "original" ) || ( c.length()==0 )|| ( c==null ) ) {}
                 else{
                b2.add( (String) rModel.getValueAt( i,0) );

                // "&" 区切りで分割する
                for ( int m = -1; m < c.length(); ) {
                    y = c.indexOf( "&", m+1 );
                    if ( y == -1 ) {
                        b1.add( c.substring( m+1,c.length() ) );

                        break;
                    } else {
                        b1.add( c.substring( m+1,y ) );
                    }
                    m = y;
                }
            }
            if ( b1.size() == 0 || b1.size() == 1 ) {
                k = a;
            } else {
                for ( int j = 0; j < b1.size(); j++ ) {
                    int xp = 0;
                    int una = 0;
                    for ( int n = 0; n < rowcount; n++ ) {

                        if ( b1.elementAt( j ).equals( rModel.getValueAt( n, 4 ) ) ) {
                           b2.add( (String) rModel.getValueAt( n, 0 ) );
                            try{
                                una = Integer.parseInt( (String) rModel.getValueAt( n, 2 ) );
                            }catch(Exception e){ una = 0; }
                            k += una;
                            xp++;
                        }
                    }
                    if(una==0&&xp==0){hantei++;
                    error = error+ (String) b1.elementAt( j ) + " doesn't exist at Register's Location." + "\n";
                }
                }
            }

            if ( k < a )
                {
                    hantei++;
                bol = true;
                int len2 = b2.size();
                    for ( int p=1;p<len2;p++ ) {
                    	if(p==len2-1)
                            s2 += (String) b2.elementAt( p ) + "'s bit width";
                        else
                        s2 += (String) b2.elementAt( p ) + "'s bit width" + " + ";
                }
                error = error+s2 + " < " + (String) b2.elementAt( 0 ) + " 's bit width at Register's Location." + "\n";
                    s2 = "";
            }
        }
        if(hantei!=0)return false;
        else return true;
    }

    public boolean exlocationCheck() {
        Vector name = new Vector();
        String b = "";
        String c = "";
        int a = 0,y = -1;
        String l[],s1="",s2="",s3="";
        int s,s0,s4=1;
        boolean bol=false;

        // Same rules applied to the expansion table, where Location is column 6 and Bit Width is
        // column 3. Parts are compared with the Location values copied from the Register File
        // rows.
        int rowcount = exModel.getRowCount();
        s=0;
        int hantei=0;

        for ( int i = 0; i < rowcount; i++ ) {
        	l = new  String[30];
             int k=0;

            Vector b1 = new Vector();
            Vector b2 = new Vector();

            c = (String) exModel.getValueAt( i, 6 );

            try{
                a = Integer.parseInt( (String) exModel.getValueAt( i, 3 ) );
            }catch(Exception e){}

            if ( c.equalsIgnoreCase( "original" ) || ( c.length()==0 )|| ( c==null ) ) {}
            else{
                b2.add( (String) exModel.getValueAt( i,0) );

                // "&" 区切りで分割する
                for ( int m = -1; m < c.length(); ) {
                    y = c.indexOf( "&", m+1 );
                    if ( y == -1 ) {
                        b1.add( c.substring( m+1,c.length() ) );

                        break;
                    } else {
                        b1.add( c.substring( m+1,y ) );
                    }
                    m = y;
                }
            }
            if ( b1.size() == 0 || b1.size() == 1 ) {
                k = a;
            } else {
                for ( int j = 0; j < b1.size(); j++ ) {
                    int xp = 0;
                    int una = 0;
                    for ( int n = 0; n < rowcount; n++ ) {

                        if ( b1.elementAt( j ).equals( exModel.getValueAt( n, 6 ) ) ) {
                           b2.add( (String) exModel.getValueAt( n, 0 ) );
                            try{
                                una = Integer.parseInt( (String) exModel.getValueAt( n, 3 ) );
                            }catch(Exception e){ una = 0; }
                            k += una;
                            xp++;
                        }
                    }
                    if(una==0&& xp==0 ){hantei++;
                    error = error+ (String) b1.elementAt( j ) + " doesn't exist at RegisterFile_expansion Location." + "\n";
                }
                }
            }

            if ( k < a )
                {
                    hantei++;
                bol = true;
                int len2 = b2.size();
                    for ( int p=1;p<len2;p++ ) {
                    	if(p==len2-1)
                            s2 += (String) b2.elementAt( p ) + "'s bit width";
                        else
                        s2 += (String) b2.elementAt( p ) + "'s bit width" + " + ";
                }
                error = error+s2 + " < " + (String) b2.elementAt( 0 ) + " 's bit width at RegisterFile_expansion Location." + "\n";
                    s2 = "";
            }
        }
        if(hantei!=0)return false;
        else return true;
    }

    /**
     * Appends expansion rows for the first cr Register File rows, one row per register as counted
     * in regiNum. The Storage Name directive gives each row's name, Register Class and Register
     * Number, and the Binary directive gives its code through binEx. Resource, Bit Width, Usage
     * and Location are copied from the Register File row. The Expansion button clears etData and
     * row before calling this.
     */
    public void exPantion( int cr ) {
        int crg = 0;
        String v = "";
        int leng = 0;
        leng = 0;
        String lb = "";
        String rb = "";
        int tf = 0;
        String gb = "";
        String br = "";
        int deccount = 0;


        for ( int i = 0; i < cr; i++ ) {
        	deccount = 0;
        	lb = "";
            // crg starts as this row's register count and is halved below to find its bit length.
            crg = regiNum[i];
        	rb = "";
        	leng = 0;
        	
            String a = rfModel.getValueAt( i, 0 ).toString();
            String b = rfModel.getValueAt( i, 5 ).toString();

            // レジスタ数を表すのに必要なビット数
            while ( crg != 0 ) {

                // leng becomes the number of binary digits of the count. Example: 8 halves to 4,
                // 2, 1, 0, which gives 4; 7 halves to 3, 1, 0, which gives 3.
                crg = crg / 2;
                leng += 1;
            }
            // The first [bin-asc] or [binary-asc] is cut out of the Binary value, since v is
            // empty, and tf 1 selects ascending codes. d keeps the index where the directive was.
            int d = b.indexOf( "[bin-asc]" );
            if ( d >= 0 ) {
                
                rb = new StringBuffer( b ).replace( d,d+9, v ).toString();
                tf = 1;

            } else if ( d == -1 ) {
                d = b.indexOf( "[binary-asc]" );

                if ( d >= 0 ) {
                    rb = new StringBuffer( b ).replace( d,d+12, v ).toString();
                    tf = 1;
                }
            }
            if ( d == -1 ) {
                // Without an ascending directive, the descending ones are tried, and a match sets
                // tf to 2.
                d = b.indexOf( "[bin-des]" );

                if ( d >= 0 ) {
                    
                    rb = new StringBuffer( b ).replace( d,d+9, v ).toString();
                    tf = 2;
                } else if ( d == -1 ) {
                    d = b.indexOf( "[binary-des]" );

                    if ( d >= 0 ) {
                        rb = new StringBuffer( b ).replace( d,d+12, v ).toString();
                        tf = 2;
                    }
                }else tf=3;

            }

            // With [asc], register j gets j in place of the directive and Register Number j,
            // counting up. Example: r[asc] with 4 registers gives r0 to r3, all with class r.
            int c = a.indexOf( "[asc]" );

            if ( c >= 0 ) {
                String s = new StringBuffer( a ).replace( c,c+5, v ).toString();
                for ( int j = 0; j < (regiNum[i]); j++ ) {
                    
                    String s1 = new StringBuffer( a ).replace( c,c+5, Integer.toString( j ) ).toString();

                    Vector data = new Vector();
                    data.add( s1 );
                    data.add( s );
                    data.add( rfModel.getValueAt( i, 1 ) );
                    data.add( rfModel.getValueAt( i, 2 ) );
                    data.add( Integer.toString( j ) );
                    data.add( rfModel.getValueAt( i, 3 ) );
                    data.add( rfModel.getValueAt( i, 4 ) );
                    data.add( binEx( tf,j,leng,regiNum[i],rb,d ) );
                    exModel.tableData( data );
                }
            } else if ( c == -1 ) {
                // With [des], names count down from the highest index while Register Number counts
                // up from 0. Example: r[des] with 4 registers gives r3 as number 0 and r0 as
                // number 3.
                int e = a.indexOf( "[des]" );
                if ( e >= 0 ) {
                    String s3 = new StringBuffer( a ).replace( e,e+5, v ).toString();

                    for ( int j = regiNum[i] - 1; j >= 0; j-- ) {
                        String s4 = new StringBuffer( a ).replace(e,e+5,Integer.toString(j)).toString();
                        Vector data = new Vector();
                        data.add( s4 );
                        data.add( s3 );
                        data.add( rfModel.getValueAt( i, 1 ) );
                        data.add( rfModel.getValueAt( i, 2 ) );
                        data.add( Integer.toString( deccount ) );
                        data.add( rfModel.getValueAt( i, 3 ) );
                        data.add( rfModel.getValueAt( i, 4 ) );
                        data.add( binEx( tf,deccount,leng,regiNum[i],rb,d ) );
                        deccount += 1;
                        exModel.tableData( data );
                    }
                } else {
                    // A name with neither directive gives one row that uses the full name as both
                    // name and class, with Register Number 0.
                    Vector data = new Vector();
                    data.add( rfModel.getValueAt( i, 0 ) );
                    data.add( rfModel.getValueAt( i, 0 ) );
                    data.add( rfModel.getValueAt( i, 1 ) );
                    data.add( rfModel.getValueAt( i, 2 ) );
                    data.add( "0" );
                    data.add( rfModel.getValueAt( i, 3 ) );
                    data.add( rfModel.getValueAt( i, 4 ) );
                    data.add( binEx( tf,0,leng,regiNum[i],rb,d ) );
                    exModel.tableData( data );
                }
            }
        }
    }

    /**
     * Builds the Binary text of one register: the binary digits of k, at least l - 1 wide, joined
     * to the template s. The digits go in front when the directive was at index 0 and at the end
     * otherwise. tf 1 encodes k, tf 2 encodes m - k - 1, and any other tf gives only zeros.
     */
    public String binEx( int tf,int k,int l,int m,String s,int d ) {
        String b = "";
        // For a power-of-two count, l - 1 is the exact width: 8 registers give l of 4 and a width
        // of 3. The width is only a minimum, so a longer number keeps all its digits.
        int len = l - 1;
        String s0;
        if ( tf == 1 ) {
            if ( k == 0 ) {
                for ( int i = 0; i < len; i++ ) {
                    b = b + '0';
                }
            } else {
                // Digits come out least significant first and are prepended, so 5 becomes 101.
                while ( k != 0 ) {
                    int c = k % 2;
                    k = k / 2;
                    String cs = Integer.toString( c );
                    b = cs + b;
                }
                int f = b.length();
                // Example: k of 2 with width 3 becomes 010.
                if ( f < len ) {
                    for ( int j = f; j < len; j++ ) {
                        b = '0' + b;
                    }
                }
            }
            // Example: from [bin-asc]01, s is 01 and d is 0, so code 101 gives 10101. From
            // 01[bin-asc], d is 2, so the result is 01101.
            if ( d == 0 ) {
                s0 = b + s;
            } else {
                s0 = s + b;
            }
        } else if ( tf == 2 ) {
            // Reverses the index. With m of 4, the first row, k 0, gets code 11 for 3.
            k = m - k - 1;
            if ( k == 0 ) {
                for ( int i = 0; i < len; i++ ) {
                    b = b + '0';
                }
            } else {
                while ( k != 0 ) {
                    int c = k % 2;
                    k = k / 2;
                    String cs = Integer.toString( c );
                    b = cs + b;
                }
                int f = b.length();
                if ( f < len ) {
                    for ( int j = f; j < len; j++ ) {
                        b = '0' + b;
                    }
                }
            }
            if ( d == 0 ) {
                s0 = b + s;
            } else {
                s0 = s + b;
            }
        } else {
            for ( int i = 0; i < len; i++ ) {
                b = b + '0';
            }
            if ( d == 0 ) {
                s0 = b + s;
            } else {
                s0 = s + b;
            }
        }
        return s0;
    }

    private class ButtonListener implements ActionListener {

        public void actionPerformed( ActionEvent e ) {
            // One listener serves all five buttons, and the source is compared by identity.
            JButton b = ( JButton ) e.getSource();
           
            // OK finishes any edit in the expansion table, then hides and disposes the window. A
            // later setVisible(true) shows it again.
            if ( b == ok ){
        	if(rfext.isEditing()){
                int col = rfext.getEditingColumn();
            
                int row = rfext.getEditingRow();
                
                
                rfext.getCellEditor(row,col).stopCellEditing();
                
        	}
            exf.setVisible( false );
            exf.dispose();
            
            } else if ( b == more ) {
              // More shows the window only when expansion rows exist, and restores it first if it
              // was minimized.
              if(true == etData.isEmpty())
              {
            	  String title = "message", s = "";
                  int messageType = JOptionPane.INFORMATION_MESSAGE, optionType = JOptionPane.DEFAULT_OPTION;
                  String a = "";
                  new JOptionPane( "Expansion Data is Nothing.", messageType, optionType).createDialog( exf, title ).setVisible( true );
              }else {
            	exf.setState(Frame.NORMAL);
                exf.setVisible( true );
              }
            } else if ( b == radd ) {
                // Add appends a row of five empty cells for the user to fill in. updateUI redraws
                // the table, because the model fires no event.
                Vector d = new Vector();
                d.add( "" );
                d.add( "" );
                d.add( "" );
                d.add( "" );
                d.add( "" );
                //add
                rModel.addRow( d );
                //整合性
                rt.updateUI();
            } else if ( b == rdel ) {
            	if(rt.isEditing()){
            		int selcol = rt.getEditingColumn();
            		int selrow = rt.getEditingRow();
            		rt.getCellEditor(selrow,selcol).stopCellEditing();
            	}
                int[] selrows = rt.getSelectedRows();
                int len = selrows.length;
                
                // 後ろの行から削除するため降順に並べる
                int temp;
                // Sorts the selected indexes in descending order, so removing one row never shifts
                // a row that is still to be removed. Example: a selection of 1, 4, 2 becomes 4, 2,
                // 1.
                for ( int i = 0; i < len - 1; i++ ) {
                    temp = selrows[i];
                    for ( int j = i; j < len; j++ ) {
                    if ( temp < selrows[j] ) {
                        temp = selrows[j];
                        selrows[j] = selrows[i];
                        selrows[i] = temp;
                    }              
                }
                }
                for ( int i = 0; i < len; i++ ) {
                    //remove
                    rModel.removeRow( selrows[i] );
                    //整合性
                    rt.updateUI();
                }
                rt.clearSelection();
            } else if ( b == rfex ) {
                // Expansion rebuilds all expansion rows from the Register File table, after the
                // user accepts overwriting them.
                boolean x = false;
                int optionType = JOptionPane.DEFAULT_OPTION, r = 0;
                int messageType = JOptionPane.INFORMATION_MESSAGE;
                String s1 = "", f1 = "", s = "";
            	String a = "";
                error = "";
             // Solve the problem of confirm dialog
             // between an JTable editing and Complete
             if ( rft.isEditing() ) {
                 int col = rft.getEditingColumn();
                 int row = rft.getEditingRow();
                 rft.getCellEditor( row, col ).stopCellEditing();
             }
                
                s1 = "Accept over write expansion data ?";
                // OK continues. Cancel, or closing the dialog, leaves the expansion rows
                // unchanged.
                int f = JOptionPane.showConfirmDialog( exf, s1, "message", JOptionPane.OK_CANCEL_OPTION );

                if ( f == JOptionPane.OK_OPTION ) {
                    // A register count of 0 for the first row, from a missing or zero
                    // num_register, adds a message, and that message blocks the expansion through
                    // error.
                    if ( regiNum[0] == 0 ) {
                        error +="RegisterFile doesn't define at Resource Declaration."+ "\n"+"\n";
                    }
                    

                    String errorRegRF = checkRegisterFileMenuSetting( rfModel );
                    error = error +errorRegRF ;

                    // sameNameRF runs first and appends its messages to error. Expansion therefore
                    // goes ahead only when the names are distinct and no check produced text.
                    if ( sameNameRF() == true && regiNum != null && "".equals(error) ) {
                        exf.setState(Frame.NORMAL);
                        // The old expansion rows and the row counter are cleared before exPantion
                        // appends the new rows.
                        etData.clear();
                        exModel.row=0;
                        
                        int cr = rfModel.getRowCount();
                        exPantion( cr );
                        exf.setVisible( true );

                    }else if(!"".equals(error)){
                        JOptionPane panel = new JOptionPane( error, messageType, optionType );
                        panel.createDialog( exf, "message" ).setVisible( true );
                    }
                } else if ( f == JOptionPane.CANCEL_OPTION ) {
                    return;
                }
            }
        }
    }

    class WindowEventHandler extends WindowAdapter {

        public void windowClosing( WindowEvent evt ) {

            // Closing the expansion window by its title bar hides and disposes it, as OK does.
            exf.setVisible( false );
            exf.dispose();
        }
    }
}
