/*
 * Presents a window for editing the C definition part of the design database: a read-only table of
 * C data types with their alignment and size, and a list of CKF prototypes, each tied to an
 * instruction and describing its operands' access, type and width. init sets the main frame, then
 * each call reads the current database into a fresh tab pane, applies the stored Complete state to
 * the widgets and shows the window. Commit, closing with Yes, and ticking Complete after
 * checkComplete passes all go through registData, which rewrites the Complete flag, the data type
 * rows, the derived Data_macro text and every CKF prototype with exchangePart. The CKF list lives
 * in the ckfpl array, whose first ckfcnt slots are filled and the rest null; adding, deleting,
 * marking and the Valid rules all work on that packed prefix. Selection and marking of a CKF are
 * held only as the background colour of its name field.
 */
package peas3;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

public class CdefFrame extends SubFrame {

    /**
     * Initial frame size in pixels, applied in the constructor.
     */
    private final int wMenu = 650, hMenu = 400;
    private final String tMenu = "C Definition";

    // List components
    protected changeDivider cDiv = null;

    // Layout components
    private JPanel Cpanel;
    /**
     * Shared by the content pane and Cpanel in the constructor; closeAction replaces it with a
     * fresh layout for Cpanel only, and setData adds the new tab pane with whatever this field
     * holds.
     */
    private GridBagLayout gb;
    /**
     * One constraints object reused by every frame-level addOnGrid call, so fill, anchor and ipadx
     * set for one component carry over to the next until changed; setCkfHead resets ipadx to 0 for
     * this reason.
     */
    private GridBagConstraints gc;

    /**
     * Rebuilt by each setData, holding the Ckf Prototype tab first and the DataType tab second,
     * because CkfPanel is built before DataTypePanel.
     */
    private JTabbedPane Ctab;
    // Selection components
    private JCheckBox cmp;

    // Menu components
    private MenuItem miCmt, miCls;
    /**
     * Enabled and disabled together by setEditable.
     */
    private MenuItem miDelCkf, miMrk, miClm;
    private MenuItem miVer;

    private JTable DataTable;
    private JScrollPane DataScrl;
    /**
     * Data holds the rows of the data type table, each a three-element Vector of type, alignment
     * and size; DataMem is the row being built and DataHead the column names.
     */
    private Vector DataMem, Data, DataHead;
    private DataTableModel dtm;
    /**
     * Indexes into Data of rows whose size is "none", appended by setDataItem.
     */
    private ArrayList lstRowNone = new ArrayList();

    /**
     * Holds one CkfItem per row, stacked by GridBagConstraints.RELATIVE on load and add, and by
     * explicit row numbers after a delete.
     */
    private JPanel cp2;
    private GridBagLayout cp2gb;

    private CkfPanel ckfPanel;

    /**
     * Only the first ckfcnt slots hold items and the rest are null; loops in registData,
     * setEditable and checkComplete stop at the first null, so this prefix must stay packed, which
     * delCkfAction keeps by nulling the tail.
     */
    private CkfItem[] ckfpl;
    private int ckfcnt;
    /**
     * newCkfAction refuses a new item once ckfcnt reaches this.
     */
    private static final int MAX_CKF = 100;		// 最大登録可能数

    /**
     * Created by CkfPanel and disabled together with the Edit menu items when the frame is locked.
     */
    private JButton newType;

    // コンストラクタ
    CdefFrame() {
        // フレーム生成
        setSize(wMenu, hMenu);

        gc = new GridBagConstraints();
        gb = new GridBagLayout();
        getContentPane().setLayout(gb);

        // チェック部分
        cmp = new JCheckBox("Complete");
        // Anchor WEST holds for both the checkbox and Cpanel; fill is still NONE for the checkbox
        // and becomes BOTH before Cpanel is added, so only the panel stretches.
        gc.anchor = GridBagConstraints.WEST;
        addOnGrid(getContentPane(), cmp, gb, gc, 0, 0, 1, 1, 0, 0);

        Cpanel = new JPanel();
        Cpanel.setLayout(gb);
        gc.fill = GridBagConstraints.BOTH;
        addOnGrid(getContentPane(), Cpanel, gb, gc, 0, 1, 1, 1, 1, 1);

        // The field initializer runs before this body, so cDiv is still null here and a listener
        // is created.
        if (cDiv == null) {
            cDiv = new changeDivider();
        }

        // Both ticking and unticking Complete reach completeAction through this listener,
        // including the setSelected call made in call.
        cmp.addItemListener(cDiv);

        setMenubar();

        /*
         completeをそれぞれのCdefinitionFrameと対応させる
         */
        completeItemPath = "CdefinitionDecl{Complete";
    }

    //メニューを作成するメソッド
    private void setMenubar() {
        MenuBar mb = new MenuBar();       // 全体のメニューバー生成

        Menu Cmf = new Menu("File");     // Fileメニューを作る
        miCmt = new MenuItem("Commit");
        Cmf.add(miCmt);
        miCls = new MenuItem("Close");
        Cmf.add(miCls);
        mb.add(Cmf);                    // 全体のメニューバーにFileメニューを追加

        Menu m2 = new Menu("Edit");
        miDelCkf = new MenuItem("Delete CKF");
        m2.add(miDelCkf);
        m2.addSeparator();
        miMrk = new MenuItem("Mark");
        m2.add(miMrk);
        miClm = new MenuItem("Mark Clear");
        m2.add(miClm);

        mb.add(m2);

        Menu m5 = new Menu("Help");
        miVer = new MenuItem("Version ...");
        m5.add(miVer);
        mb.add(m5);
        mb.setHelpMenu(m5);

        setMenuBar(mb);

        // A single dispatcher serves all six menu items and tells them apart by source identity.
        eventDivider ev = new eventDivider();
        miCmt.addActionListener(ev);
        miCls.addActionListener(ev);
        miDelCkf.addActionListener(ev);
        miMrk.addActionListener(ev);
        miClm.addActionListener(ev);
        miVer.addActionListener(ev);
    }

    @Override
    public void init(MainFrame prt, PeasDB db) {
        // prt must be set before call, because CkfPanel and addField read prt.curDB when the tabs
        // are built.
        this.prt = prt;
        setSubMenuComplete(db, "CdefinitionDecl{Complete");
    }

    // メインフレームから呼ばれてデザインする
    public void call(MainFrame prt, PeasDB db) {
        // Only an editable frame starts the uncompleted-process tracking; closeAction reports it
        // with showUncompletedProcesses under the same EDITABLE check.
        if (status == SubFrame.EDITABLE) {
            initUncompletedProcesses();
            setTitle("C Definition");
        }
        if (status == SubFrame.REFERED) {
            setTitle("C Definition:READ ONLY");
        }

        // Read before setData so the widgets built there can be locked or unlocked according to
        // the stored flag.
        boolean complete = getComplete();
        // データ設定
        setData(db);
        // コンポーネントの状態設定
        setEditable(!complete);
        // If this changes the box, completeAction runs: with the stored flag set it only locks the
        // widgets and calls completeDesign, without validating or saving; with the flag clear it
        // returns at once.
        cmp.setSelected(complete);
        // フレームの状態設定
        startDesign();
        // フレーム表示
        setVisible(true);
    }

    protected void setData(PeasDB db) {
        PeasDB.Item item;
        String str[];

        // タブ作成
        db.setTopPosition();
        // Each child key of C_data_type is one row; its type, alignment and size become a table
        // row in key order.
        item = db.getPosition(new String[]{"CdefinitionDecl", "C_data_type"});
        str = db.getStringArray(item);
        // Must be filled before DataTypePanel below, whose table model takes its rows from Data.
        Data = new Vector();

        for (int i = 0; i < str.length; i++) {
            String type = db.getString(item, new String[]{str[i], "type"});
            String align = db.getString(item, new String[]{str[i], "alignment"});
            String size = db.getString(item, new String[]{str[i], "size"});
            setDataItem(type, align, size);
        }

        Ctab = new JTabbedPane();
        // CkfPanel creates cp2 and cp2gb and loads the instruction list; it must run before the
        // loop below, which adds items to cp2.
        ckfPanel = new CkfPanel();
        // Only the constructor's side effects are kept: it sets dtm and DataTable and adds the
        // DataType tab; the panel object itself is discarded.
        new DataTypePanel();

        db.setTopPosition();
        PeasDB.Item item2 = db.getPosition(new String[]{"CdefinitionDecl", "C_ckf_prototype"});
        String str2[] = db.getStringArray(item2);
        // Reset before reloading so the array holds only items read from this database.
        ckfcnt = 0;
        ckfpl = new CkfItem[MAX_CKF];
        // An empty key list, or one whose first key is empty, loads no CKF items.
        if (str2.length != 0 && str2[0] != null && str2[0].length() != 0) {
            for (int i = 0; i < str2.length; i++) {
                db.setPosition(item2);
                str = db.getStringArray(new String[]{str2[i], "operand"});
                // Entries without operand keys are skipped, so they are neither shown nor part of
                // the text registData writes.
                if (str == null || str.length == 0 || str[0] == null || str[0].length() == 0) {
                    continue;
                }
                // The key is passed as the item's id and parsed as an integer by CkfItem.
                ckfpl[ckfcnt] = new CkfItem(db, str2[i]);
                addOnGrid(cp2, ckfpl[ckfcnt], cp2gb, gc, 0, GridBagConstraints.RELATIVE, 1, 1, 1, 0);
                ckfcnt++;
            }
        }

        // Added last, when the tab pane already holds both tabs.
        addOnGrid(Cpanel, Ctab, gb, gc, 0, 0, 1, 1, 1, 1);
    }

    protected boolean commitAction() {
        // Stopping an active cell edit pushes the editor's value into the model before registData
        // reads the rows through dtm.
        if (DataTable.isEditing()) {
            int col = DataTable.getEditingColumn();
            int row = DataTable.getEditingRow();
            DataTable.getCellEditor(row, col).stopCellEditing();
        }
        registData();
        // Always reports success.
        return true;
    }

    protected void closeAction() {
        //キャンセル(完了していないかつ編集可能になっている)していた場合
        if (DataTable.isEditing()) {
            int col = DataTable.getEditingColumn();
            int row = DataTable.getEditingRow();
            DataTable.getCellEditor(row, col).stopCellEditing();
        }
        // Only an editable, incomplete frame asks: Yes saves, No closes without saving, and Cancel
        // leaves the window open and skips everything below.
        if (status == SubFrame.EDITABLE && !getComplete()) {
            int returnVal = JOptionPane.showConfirmDialog(this, REGIST, "Regist Confirm", JOptionPane.YES_NO_CANCEL_OPTION);
            //ダイアログで"はい"をクリック
            if (returnVal == JOptionPane.YES_OPTION) {
                registData();
            }
            //ダイアログで"キャンセル"をクリック
            else if (returnVal == JOptionPane.CANCEL_OPTION) {
                return;
            }
            // Reached after both Yes and No.
            showUncompletedProcesses();
        }

        // フレーム非表示
        setVisible(false);
        // 設計分類パネル初期化
        Cpanel.removeAll();
        // Cpanel gets a new layout so the next setData adds its tab pane to an empty panel with no
        // constraints left from the old components.
        gb = new GridBagLayout();
        Cpanel.setLayout(gb);

        finishDesign();
        changeStatus(this, CLOSED);

    }

    protected void versionAction(ActionEvent ae) {
        prt.vf.call(prt, prt.curDB);
    }

    // イベントdivide用クラス
    private class eventDivider implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent ae) {
            // Menu items are matched by identity; any other source does nothing.
            Object obj = ae.getSource();
            if (obj == miCls) {
                closeAction();
            } else if (obj == miCmt) {
                commitAction();
            } else if (obj == miDelCkf) {
                // The Edit menu's CKF actions go to ckfPanel, which exists only once setData has
                // run.
                ckfPanel.delCkfAction();
            } else if (obj == miMrk) {
                ckfPanel.markAction();
            } else if (obj == miClm) {
                ckfPanel.clrmarkAction();
            } else if (obj == miVer) {
                versionAction(ae);

            }
        }
    }

    // C_data_type 設計用Panel
    private class DataTypePanel extends JPanel {

        /**
         * The panel itself stays empty; its constructor only creates the model, the table inside a
         * scroll pane and the DataType tab.
         */
        private DataTypePanel() {
            // テーブルデータ作成
            dtm = new DataTableModel();
            DataTable = new JTable(dtm);
            DataScrl = new JScrollPane(DataTable);
            Ctab.addTab("DataType", DataScrl);
        }
    }

    // DataType設定用メソッド
    private void setDataItem(String type, String align, String size) {
        // A new Vector per row is needed because Data keeps each row as its own element.
        DataMem = new Vector();
        DataMem.addElement(type);
        DataMem.addElement(align);
        DataMem.addElement(size);

        Data.addElement(DataMem);

        // Rows whose size is exactly "none" are recorded by index; getDataSize also leaves them
        // out of the macro sizes.
        if (size.equals("none")) {
            lstRowNone.add(Data.size() - 1);
        }
    }

    // DataType Table Model
    private class DataTableModel extends DefaultTableModel {

        private String[] DataColumn = {"Data Type", "Alignment", "Size"};

        private DataTableModel() {

            DataHead = new Vector();
            for (int i = 0; i < DataColumn.length; i++) {
                DataHead.addElement(DataColumn[i]);
            }

            // The table rows come from Data as filled by setData, under the three column names.
            setDataVector(Data, DataHead);

        }

        @Override
        public boolean isCellEditable(int line, int row) {
            // Every cell is read-only, so the table only shows what was loaded; for the same
            // reason checkComplete skips its numeric size checks, which run only for editable
            // cells.
            return false;
        }

        // 現在のDataTypeを取得するメソッド
        public String getDataName(int row, int column) {
            // Columns 0, 1 and 2 are type, alignment and size, and each cell is cast to String.
            Vector t1 = (Vector) getDataVector().elementAt(row);
            return (String) t1.elementAt(column);
        }

        /*DataTypeのsize欄を取得*/
        // 重複文字外除外
        private String[] getDataSize() {
            // Returns the distinct sizes in row order, leaving out "none", packed at the front of
            // an array of rowCount slots with null after the last one. For sizes 8, 16, 8, none
            // the result is {8, 16, null, null}: the second 8 matches slot 0 and none is excluded.
            int count = 0;
            int rowCount = dtm.getRowCount();
            int check = 0;

            String getSize[] = new String[rowCount];
            for (int i = 0; i < rowCount; i++) {
                check = 0;
                for (int j = 0; j < getSize.length; j++) {
                    if (getDataName(i, 2).equals(getSize[j])) {
                        check = 1;
                    }
                    if (getDataName(i, 2) == null) {
                        check = 1;
                    } else if (getDataName(i, 2).equals("none")) {
                        check = 1;
                    }
                }
                if (check == 0) {
                    getSize[count] = getDataName(i, 2);
                    count++;
                }
            }

            return getSize;
        }

        // マクロ取得
        public String getMacro() {
            int rowCount = dtm.getRowCount();
            String getSize[] = new String[rowCount];
            String macroStr = "";

            getSize = getDataSize();
            // Each distinct size s yields three lines naming the bit range s-1 down to 0; size 8
            // gives "Int7to0,", "SInt7to0," and "UInt7to0,", each ending in a newline. The loop
            // stops at the first null slot, and a non-numeric size throws NumberFormatException
            // here.
            for (int i = 0; i < getSize.length && getSize[i] != null; i++) {
                int size = Integer.parseInt(getSize[i]) - 1;
                getSize[i] = String.valueOf(size);

                macroStr = macroStr
                        + "Int" + getSize[i] + "to0," + "\n"
                        + "SInt" + getSize[i] + "to0," + "\n"
                        + "UInt" + getSize[i] + "to0," + "\n";
            }

            return macroStr;
        }

    }	// DataType Table Model 最終

    // CKF 設計用Panel
    private class CkfPanel extends JPanel {

        private JPanel Ckfpl;		//Ckf設計パネル
        private JScrollPane CkfScrl;	// Ckf専用スクロールパネル
        private GridBagLayout cgb = new GridBagLayout();

        protected CkfEventDiv bDiv;		// ActionListener 用クラス

        // ckfnameを設定するためのパネル設計データ
        private JPanel cp1, dcp;
        private GridBagLayout cp1gb;

        // comboboxに設定する"命令ニーモニック"候補
        private Vector vctInstID, vctInst;

        // コンストラクタ
        private CkfPanel() {
            // CKF設計用パネル，スクロールパネル設定
            Ckfpl = new JPanel();
            Ckfpl.setLayout(cgb);
            newType = new JButton("New Ckf");
            // The button alone is right-aligned and unstretched across the eight header columns;
            // fill and anchor are set back right after because gc is shared.
            gc.fill = GridBagConstraints.NONE;
            gc.anchor = GridBagConstraints.EAST;
            addOnGrid(Ckfpl, newType, cgb, gc, 0, 0, 8, 1, 0, 0);

            gc.fill = GridBagConstraints.BOTH;
            gc.anchor = GridBagConstraints.WEST;
            // The header row goes below the button, at row 1.
            setCkfHead(cgb, gc);

            // ckfnameとその他のパネルを設定するcp1追加
            cp1 = new JPanel();
            CkfScrl = new JScrollPane();
            cp1gb = new GridBagLayout();
            cp1.setLayout(cp1gb);
            // cp1 is the scrolled view; cp2 holds the CKF rows and dcp is a filler added below it,
            // so rows stack from the top.
            CkfScrl.getViewport().add(cp1);

            // 埋め，ckfname追加用パネル
            // cp1の最後にdcp -> cp2追加
            dcp = new JPanel();		// 埋め用パネル
            cp2 = new JPanel();
            cp2gb = new GridBagLayout();
            cp2.setLayout(cp2gb);
            // パネル設定
            addOnGrid(cp1, cp2, cp1gb, gc, 0, 0, 0, 1, 1, 0);
            addOnGrid(cp1, dcp, cp1gb, gc, 0, 1, 0, 1, 1, 1);
            addOnGrid(Ckfpl, CkfScrl, cgb, gc, 0, 2, 0, 1, 1, 1);

            // Button ActionListener
            bDiv = new CkfEventDiv();
            newType.addActionListener(bDiv);

            // Added before DataTypePanel adds its tab, so this is the first tab.
            Ctab.addTab("Ckf Prototype", Ckfpl);

            // Reads prt.curDB, so init must have run.
            setInstList();
        }

        // CKF-Nameを追加するためのクラスから
        // ckfデータ設定メソッド
        private void setInstList() {
            // vctInstID and vctInst are parallel: the combo box in newCkfAction shows the vctInst
            // names and its selected index picks the ID from vctInstID.
            vctInstID = new Vector();
            vctInst = new Vector();
            String str;

            PeasDB curDB = prt.curDB;
            curDB.setTopPosition();

            curDB.setPosition("InstructionDecl");
            PeasDB.Item item = curDB.getPosition();
            String strEntity[] = curDB.getStringArray("Instruction");

            // Listing stops at the first null or empty key.
            for (int i = 0; i < strEntity.length && strEntity[i] != null
                    && strEntity[i].length() != 0; i++) {
                curDB.setPosition(item);
                curDB.setPosition(new String[]{"Instruction", strEntity[i]});
                str = curDB.getString("Valid");
                // Only instructions whose Valid value is present and not "false" in any letter
                // case are offered; a missing value leaves the instruction out.
                if (str != null && !str.equalsIgnoreCase(String.valueOf(false))) {
                    str = curDB.getString("Name");
                    vctInstID.addElement(strEntity[i]);
                    vctInst.addElement(str);
                }
            }
        }

        // CKF設計パネル設定メソッド
        private void setCkfHead(GridBagLayout cgb, GridBagConstraints gc) {
            // The header labels are non-editable text fields in the label font with the same
            // lowered bevel border as the fields in each CKF row; the columns are Valid, Void
            // Type, Ckf Name, the instruction label, Operand, Access, Type and width.
            Font font = new JLabel().getFont(); // フォント

            gc.ipadx = 0;

            JTextField vt = new JTextField("Valid", 3);
            vt.setFont(font);
            vt.setEditable(false);
            vt.setBorder(BorderFactory.createLoweredBevelBorder());
            // The minimum size is pinned to the preferred size so the header cell does not shrink
            // below its text.
            vt.setMinimumSize(vt.getPreferredSize());
            addOnGrid(Ckfpl, vt, cgb, gc, 0, 1, 1, 1, 0, 0);

            JTextField css = new JTextField("Void Type", 5);
            css.setFont(font);
            css.setEditable(false);
            css.setBorder(BorderFactory.createLoweredBevelBorder());
            css.setMinimumSize(css.getPreferredSize());
            addOnGrid(Ckfpl, css, cgb, gc, GridBagConstraints.RELATIVE, 1, 1, 1, 0, 0);

            JTextField css0 = new JTextField("Ckf Name", 7);
            css0.setFont(font);
            css0.setEditable(false);
            css0.setBorder(BorderFactory.createLoweredBevelBorder());
            css0.setMinimumSize(css0.getPreferredSize());
            addOnGrid(Ckfpl, css0, cgb, gc, GridBagConstraints.RELATIVE, 1, 1, 1, 0, 0);

            JTextField css1 = new JTextField(InstFrame.getLabelStr(), 7);
            css1.setFont(font);
            css1.setEditable(false);
            css1.setBorder(BorderFactory.createLoweredBevelBorder());
            css1.setMinimumSize(css1.getPreferredSize());
            addOnGrid(Ckfpl, css1, cgb, gc, GridBagConstraints.RELATIVE, 1, 1, 1, 0, 0);

            JTextField css2 = new JTextField("Operand", 7);
            css2.setFont(font);
            css2.setEditable(false);
            css2.setBorder(BorderFactory.createLoweredBevelBorder());
            css2.setMinimumSize(css2.getPreferredSize());
            // ipadx grows to 2 for Operand and 8 for Access, Type and width; GridBagLayout adds it
            // to each component's width.
            gc.ipadx = 2;
            addOnGrid(Ckfpl, css2, cgb, gc, GridBagConstraints.RELATIVE, 1, 1, 1, 0, 0);

            JTextField css3 = new JTextField("Access", 8);
            css3.setFont(font);
            css3.setEditable(false);
            css3.setBorder(BorderFactory.createLoweredBevelBorder());
            css3.setMinimumSize(css3.getPreferredSize());
            gc.ipadx = 8;
            addOnGrid(Ckfpl, css3, cgb, gc, GridBagConstraints.RELATIVE, 1, 1, 1, 0, 0);

            JTextField css4 = new JTextField("Type", 8);
            css4.setFont(font);
            css4.setEditable(false);
            css4.setBorder(BorderFactory.createLoweredBevelBorder());
            css4.setMinimumSize(css4.getPreferredSize());
            addOnGrid(Ckfpl, css4, cgb, gc, GridBagConstraints.RELATIVE, 1, 1, 1, 0, 0);

            JTextField css5 = new JTextField("width");
            css5.setFont(font);
            css5.setEditable(false);
            css5.setBorder(BorderFactory.createLoweredBevelBorder());
            addOnGrid(Ckfpl, css5, cgb, gc, GridBagConstraints.RELATIVE, 1, 1, 1, 1, 0);

            // Reset because gc is shared with later addOnGrid calls.
            gc.ipadx = 0;
        }

        // CKF設計用パネルイベント実装用クラス
        private class CkfEventDiv implements ActionListener {

            @Override
            public void actionPerformed(ActionEvent ae) {
                Object obj = ae.getSource();
                if (obj == newType) {
                    newCkfAction(ae);
                }
            }
        }

        // CKF設計パネルにnewCKFを追加するメソッド
        private void newCkfAction(ActionEvent ae) {
            // 最大登録数オーバー
            if (ckfcnt == MAX_CKF) {
                JOptionPane.showMessageDialog(this, "Maximum count of Name is " + MAX_CKF + ".");
                return;
            }

            // 「命令」が登録されていない場合の処理
            if (vctInst.size() == 0) {
                String msg = "There are no registered " + InstFrame.getLabelStr().toLowerCase() + "s.\n"
                        + "The new CKF dialog is not displayed.";
                JOptionPane.showMessageDialog(CdefFrame.this, msg,
                        "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            JTextField tf = new JTextField();
            JComboBox jcb = new JComboBox(vctInst);
            Object[] obj = new Object[]{"Please enter a new CKF name.", tf,
                "Select target " + InstFrame.getLabelStr().toLowerCase() + ".", jcb};
            // The dialog holds a text field for the name and a combo box of instruction names;
            // only OK goes on.
            int value = JOptionPane.showConfirmDialog(CdefFrame.this, obj, "New CKF", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

            if (value != JOptionPane.OK_OPTION) {
                return;
            }

            String name = tf.getText();
            // The selected index maps into vctInstID, which is parallel to the vctInst list shown
            // in the combo box.
            String inst = vctInstID.elementAt(jcb.getSelectedIndex()).toString();

            // 名称は英数字とアンダースコアのみ許可
            if (!Pattern.matches("[\\da-zA-Z_]+", name)) {
                JOptionPane.showMessageDialog(CdefFrame.this,
                        "Illegal CKF Name.\n"
                        + "The CKF Name must be input with the alphabet, a number or an underscore.");
                return;
            }

            // A non-empty message from PeasDB.checkHdl refuses the name and is shown to the user.
            String errStr = PeasDB.checkHdl(name);
            if (errStr.length() > 0) {
                JOptionPane.showMessageDialog(CdefFrame.this, "Illegal CKF Name.\n" + errStr);
                return;
            }

            /*
             * name#num, name#num・・・	というふうな表示を作成する。
             */
            String ckfID = getNewCkfID(name);

            // This constructor also unchecks other valid items with the same name or instruction,
            // through setInvalidCKF.
            ckfpl[ckfcnt] = new CkfItem(prt.curDB, ckfID, inst);
            // RELATIVE places the item below those already in cp2.
            addOnGrid(cp2, ckfpl[ckfcnt], cp2gb, gc, 0, GridBagConstraints.RELATIVE, 1, 1, 1, 0);
            ckfcnt++;

            // Revalidation lays out the new row inside the scroll pane.
            CkfScrl.validate();
        }

        // 新規に追加されるCKFのIDを取得する。
        // 既存のものと重なることはないように。
        // 各名称の後ろの番号は1から振る。最大番号+1を設定する。
        private String getNewCkfID(String name) {
            // Only items whose displayed name equals name count. For "foo" with existing "foo  #1"
            // and "foo  #3" the index goes 1, 2, then 4, giving "foo  #4"; numbers freed by
            // deletion are not reused, and the ID has two spaces before "#".
            int maxIdx = 1;
            for (int i = 0; i < ckfcnt; i++) {
                String tempName = ckfpl[i].getCkfName();
                String tempID = ckfpl[i].getCkfID();
                if (name.compareTo(tempName) == 0) {
                    int curIdx = new Integer(InstFrame.idToNum(tempID));
                    if (curIdx >= maxIdx) {
                        maxIdx = curIdx + 1;
                    }
                }
            }
            return (name + "  #" + String.valueOf(maxIdx));
        }

        /**
         * Keeps a valid item's name and instruction from being shared by another valid item: every
         * other valid item with the same displayed name or the same instruction ID is unchecked
         * and its inputs disabled, while its Valid box stays enabled. Because VldChange calls this
         * whenever a Valid box becomes checked, it also runs while saved items load, against the
         * items loaded before.
         */
        private void setInvalidCKF(String ckfID, String instID) {
            String name = InstFrame.idToName(ckfID);

            for (int i = 0; i < ckfcnt; i++) {
                boolean valid = ckfpl[i].isVld();
                String tempName = ckfpl[i].getCkfName();
                String tempInstID;
                String tempCkfID;

                tempInstID = ckfpl[i].getInstID();
                tempCkfID = ckfpl[i].getCkfID();

                if (valid && !ckfID.equals(tempCkfID)
                        && (name.equals(tempName) || instID.equals(tempInstID))) {
                    ckfpl[i].setVld(false);
                    ckfpl[i].setInputFieldEnabled(true, false);
                }
            }

        }

        /**
         * Selection is the curColor background of the name field, so clearing restores the plain
         * background; marked items are left as they are.
         */
        private void clearSelect() {
            for (int i = 0; i < ckfcnt; i++) {
                if (ckfpl[i].isSelect()) {
                    ckfpl[i].select(false);
                }
            }
        }

        private void delCkfAction() {
            int markCount = 0;
            Vector vec = new Vector();

            // Runs only while the Ckf Prototype tab is showing, so the menu item does nothing from
            // the DataType tab.
            if (!Ctab.getSelectedComponent().equals(Ckfpl)) {
                return;
            }

            // Marked items are dropped and the rest kept in order; selected but unmarked items
            // stay.
            for (int i = 0; i < ckfcnt; i++) {
                if (ckfpl[i].isMark()) {
                    markCount++;
                } else {
                    vec.addElement(ckfpl[i]);
                }
            }

            if (markCount == 0) {
                return;
            }

            // Kept rows are re-added at explicit rows 0 to n-1 so the layout has no gaps.
            cp2.removeAll();

            for (int i = 0; i < vec.size(); i++) {
                ckfpl[i] = (CkfItem) vec.elementAt(i);
                addOnGrid(cp2, ckfpl[i], cp2gb, gc, 0, i, 1, 1, 1, 0);
            }

            // Nulling the tail keeps ckfpl packed for the loops that stop at the first null.
            for (int i = vec.size(); i < ckfcnt; i++) {
                ckfpl[i] = null;
            }
            ckfcnt = vec.size();
            CkfScrl.validate();

        }

        /**
         * A mark replaces the selection colour, so a marked item is no longer selected; the two
         * states never coexist.
         */
        private void markAction() {
            for (int i = 0; i < ckfcnt; i++) {
                if (ckfpl[i].isSelect()) {
                    ckfpl[i].mark(true);
                }
            }
        }

        private void clrmarkAction() {
            for (int i = 0; i < ckfcnt; i++) {
                if (ckfpl[i].isMark()) {
                    ckfpl[i].mark(false);
                }
            }
        }
    }	// private class CkfPanel 최종

    // 実際に表示されるCKF一つ一つに対する設計
    private class CkfItem extends JPanel {

        private PeasDB db;						// データベース
        /**
         * The item's key under C_ckf_prototype, set only by the loading constructor and used by
         * setValue to find the entry again.
         */
        private int id;							// ID		<- DB
        private JCheckBox vld;
        private JCheckBox ckbVoid;
        private JTextField CkfName, instName;			// Name(命名情報) a.y の a <- DB, Name y <- DB
        /**
         * Number of operand rows, at least 1, set once by setOpeSize.
         */
        private int opeSize;					// 各定義項目のsize
        private String ckfID, instID, instType;
        /**
         * From the instruction's Valid value in setVld; false makes setEditable disable the whole
         * item.
         */
        private boolean instVld;				// 使用している命令がValidかどうか
        /**
         * Holds four parallel vectors built by setOpeData: entity keys, operand names, element
         * labels and register classes of the instruction type's Operand fields.
         */
        private Vector vctInstType;

        private JTextField[] ope;				// 命令項目(Operand)
        private JComboBox[] access, type;		// access(read, write, read/write, (none)), type(signed, unsigned, (none))
        private JTextField[] width;				// 大きさ

        private GridBagLayout cgb;
        private GridBagConstraints gc;

        /**
         * setValue also restores a saved type by its position in this array.
         */
        private String choiceType[] = {"signed", "unsigned"};	// 選択肢

        // DBからデータを取得するコンストラクタ
        private CkfItem(PeasDB db, String id) {
            // initLayout must come first because setCkfItem places components with cgb and gc;
            // setOpeData must precede setCkfItem because it sizes the field arrays and fills
            // vctInstType.
            initLayout();

            this.db = db;
            this.db.setTopPosition();
            this.db.setPosition(new String[]{"CdefinitionDecl", "C_ckf_prototype", id});
            // The key must be an integer string; any other key throws NumberFormatException.
            this.id = Integer.parseInt(id);
            ckfID = this.db.getString("ckfname");
            instID = this.db.getString("instruction");

            setOpeData(instID);
            setCkfItem(ckfID, instID);

            // setVld runs after setValue so an instruction that is no longer valid clears a saved
            // Valid tick.
            setValue();
            setVld();
        }

        // 新規作成時に使用されるコンストラクタ
        private CkfItem(PeasDB db, String ckfID, String instID) {
            initLayout();

            this.db = db;
            this.ckfID = ckfID;
            this.instID = instID;

            setOpeData(instID);
            setCkfItem(this.ckfID, this.instID);

            // Checking Valid fires VldChange, which enables the inputs and invalidates conflicting
            // items; setVld may clear it again if the instruction is not valid.
            vld.setSelected(true);
            setVld();

            // This item is not yet in ckfpl, so the call never unchecks the item itself.
            ckfPanel.setInvalidCKF(this.ckfID, this.instID);
        }

        private void initLayout() {
            // Each item has its own layout and constraints, separate from the frame's shared gc.
            gc = new GridBagConstraints();
            cgb = new GridBagLayout();

            setLayout(cgb);
            setBorder(BorderFactory.createLoweredBevelBorder());
        }

        private void setOpeData(String inst) {
            String type;
            db.setTopPosition();
            db.setPosition(new String[]{"InstructionDecl", "Instruction", inst});
            // Goes from the instruction to its type, then through the type's entities, keeping
            // only those whose FieldType equals "Operand" exactly.
            instType = db.getString("Type");

            db.setTopPosition();
            db.setPosition(new String[]{"InstructionDecl", "InstructionType", instType});
            PeasDB.Item item = db.getPosition();
            String entities[] = db.getStringArray("Entity");

            vctInstType = new Vector();

            Vector vctEntity = new Vector();
            Vector vctOperand_Name = new Vector();
            Vector vctElement = new Vector();
            Vector vctReg_class = new Vector();

            // Each entity is read by going back to the top and then to the type node first.
            for (int i = 0; i < entities.length; i++) {
                db.setTopPosition();
                db.setPosition(item);
                db.setPosition(new String[]{"Entity", entities[i]});
                type = db.getString("FieldType");
                if (type.equals("Operand")) {
                    vctEntity.addElement(entities[i]);
                    vctOperand_Name.addElement(db.getString("Operand_Name"));
                    vctElement.addElement(db.getString("Element"));
                    vctReg_class.addElement(db.getString("Reg_class"));
                }
            }

            vctInstType.addElement(vctEntity);
            vctInstType.addElement(vctOperand_Name);
            vctInstType.addElement(vctElement);
            vctInstType.addElement(vctReg_class);

            // An instruction type with no Operand field still gets one row, which setCkfItem fills
            // as "(none)".
            if (vctOperand_Name.size() > 0) {
                setOpeSize(vctOperand_Name.size());
            } else {
                setOpeSize(1);
            }
        }

        private void setCkfItem(String ckfID, String inst) {
            Vector vct0, vct1, vct2, vct3;

            // The four vectors are parallel, so index i of each describes the same operand.
            vct0 = (Vector) vctInstType.elementAt(0);
            vct1 = (Vector) vctInstType.elementAt(1);
            vct2 = (Vector) vctInstType.elementAt(2);
            vct3 = (Vector) vctInstType.elementAt(3);

            gc.fill = GridBagConstraints.BOTH;

            vld = new JCheckBox();
            vld.addItemListener(new VldChange());
            gc.insets = new Insets(0, 6, 0, 6);
            // The Valid box spans all opeSize operand rows in column 0, as do the void box, name
            // and instruction placed after it.
            addOnGrid(this, vld, cgb, gc, 0, 0, 1, opeSize, 0, 0);

            ckbVoid = new JCheckBox();
            JPanel j = new JPanel();
            j.setLayout(new BorderLayout());
            j.add(ckbVoid, "Center");
            j.setBorder(BorderFactory.createLoweredBevelBorder());
            gc.insets = new Insets(0, 0, 0, 0);
            // ipadx is saved and restored so the extra 36 pixels apply to the void column only.
            int tempIpadx = gc.ipadx;
            gc.ipadx = 36;
            addOnGrid(this, j, cgb, gc, GridBagConstraints.RELATIVE, 0, 1, opeSize, 0, 0);
            gc.ipadx = tempIpadx;

            CkfName = new JTextField(InstFrame.idToName(ckfID), 7);
            CkfName.setBorder(BorderFactory.createLoweredBevelBorder());
            CkfName.setEditable(false);
            // Clicks on the name select or mark the item through MouseDivider.
            CkfName.addMouseListener(new MouseDivider());
            gc.insets = new Insets(0, 0, 0, 0);
            addOnGrid(this, CkfName, cgb, gc, GridBagConstraints.RELATIVE, 0, 1, opeSize, 0, 0);

            instName = new JTextField(InstFrame.idToName(inst), 7);
            instName.setBorder(BorderFactory.createLoweredBevelBorder());
            instName.setEditable(false);
            addOnGrid(this, instName, cgb, gc, GridBagConstraints.RELATIVE, 0, 1, opeSize, 0, 0);

            // インストラクションからオペランドが1つも作られていないとき、none表示にする
            if (vct1.size() == 0) {
                addField();
            } else {
                for (int i = 0; i < opeSize; i++) {
                    addField(i, vct0.elementAt(i).toString(), vct1.elementAt(i).toString(),
                            vct2.elementAt(i).toString(), vct3.elementAt(i).toString());
                }
            }
        }

        private void setOpeSize(int opeSize) {
            // Only the first call takes effect, since opeSize starts at 0, so the arrays are sized
            // once per item.
            if (this.opeSize <= 0) {
                this.opeSize = opeSize;

                ope = new JTextField[opeSize];
                access = new JComboBox[opeSize];
                type = new JComboBox[opeSize];
                width = new JTextField[opeSize];
            }
        }

        private void addField() {
            // The no-operand row: empty entity, "(none)" as name, and empty element and register
            // class.
            addField(0, "", "(none)", "", "");
        }

        /**
         * Fields go at column 4 in line i. A "(none)" operand offers only "(none)" choices and
         * width 0. A Resource operand (its stored element label is padded with spaces) offers only its
         * register class, and others offer signed or unsigned.
         */
        private void addField(final int i, final String entity, final String name, final String element, final String regClass) {

            ope[i] = new JTextField(name, 7);
            ope[i].setBorder(BorderFactory.createLoweredBevelBorder());
            ope[i].setEditable(false);
            gc.ipadx = 3;
            addOnGrid(this, ope[i], cgb, gc, 4, i, 1, 1, 0, 0);

            String[] choiceAccess;
            if (name.equals("(none)")) {
                choiceAccess = new String[]{"(none)"};
            } else {
                choiceAccess = new String[]{"read", "write", PeasDB.CDEF_RULE_RW};
            }
            access[i] = new JComboBox(choiceAccess);
            setComponentWidth(access[i], 100);
            access[i].setBorder(BorderFactory.createLoweredBevelBorder());
            gc.ipadx = 0;
            addOnGrid(this, access[i], cgb, gc, GridBagConstraints.RELATIVE, i, 1, 1, 0, 0);

            if (name.equals("(none)")) {
                type[i] = new JComboBox(new String[]{"(none)"});
            } else if (element.trim().equals("Resource")) {
                type[i] = new JComboBox(new String[]{regClass});
            } else {
                type[i] = new JComboBox(choiceType);
            }

            setComponentWidth(type[i], 100);
            type[i].setBorder(BorderFactory.createLoweredBevelBorder());
            addOnGrid(this, type[i], cgb, gc, GridBagConstraints.RELATIVE, i, 1, 1, 0, 0);

            // The default width is 0 for "(none)", the register file width for a Resource operand,
            // and MSB - LSB + 1 otherwise; MSB 15 and LSB 8 give 8.
            String widthStr = "";
            String str[];
            // Width lookups read prt.curDB, not the item's db field.
            PeasDB curDB = prt.curDB;
            curDB.setTopPosition();
            if (name.equals("(none)")) {
                widthStr = "0";
            } else if (element.trim().equals("Resource")) {
                curDB.setPosition(new String[]{"StorageSpec", "RegisterFile"});
                str = curDB.getStringArray(new String[]{"After"});
                // The first After entry is tried before searching all of them; when no entry has
                // the class the width stays empty, which checkWidth later rejects.
                if (!curDB.getString(new String[]{"After", str[0], "Class"}).equals(regClass)) {
                    for (int j = 0; j < str.length; j++) {
                        if (regClass.equals(curDB.getString(new String[]{"After", str[j], "Class"}))) {
                            widthStr = curDB.getString(new String[]{"After", str[j], "Width"});
                            break;
                        }
                    }
                } else {
                    widthStr = curDB.getString(new String[]{"After", str[0], "Width"});
                }
            } else {
                curDB.setPosition(new String[]{"InstructionDecl", "InstructionType", instType, "Entity", entity});
                // MSB and LSB must be integer strings, or parseInt throws.
                int msb = Integer.parseInt(curDB.getString("MSB"));
                int lsb = Integer.parseInt(curDB.getString("LSB"));

                widthStr = String.valueOf(msb - lsb + 1);
            }
            width[i] = new JTextField(widthStr);
            width[i].setBorder(BorderFactory.createLoweredBevelBorder());
            addOnGrid(this, width[i], cgb, gc, GridBagConstraints.RELATIVE, i, 1, 1, 1, 0);
        }

        private void setValue() {
            String str;

            db.setTopPosition();
            // id is the saved key, so the item reads back its own entry.
            db.setPosition(new String[]{"CdefinitionDecl", "C_ckf_prototype", String.valueOf(id)});

            str = db.getString("valid");
            // Only "true" in any case ticks a box; for void a missing value also counts as false.
            if (str.equalsIgnoreCase(String.valueOf(true))) {
                vld.setSelected(true);
            } else {
                vld.setSelected(false);
            }

            str = db.getString("void");
            if (str != null && str.equalsIgnoreCase(String.valueOf(true))) {
                ckbVoid.setSelected(true);
            } else {
                ckbVoid.setSelected(false);
            }

            // Moves into the entry's operand node; each child key is an operand name.
            db.setPosition("operand");
            String[] str2 = db.getStringArray();
            for (int i = 0; i < str2.length && str2[i] != null && str2[i].length() != 0; i++) {
                String access_str = db.getString(new String[]{str2[i], "access"});
                String type_str = db.getString(new String[]{str2[i], "type"});
                String width_str = db.getString(new String[]{str2[i], "width"});

                for (int j = 0; j < opeSize; j++) {
                    // Saved operands are matched to rows by operand name; saved operands with no
                    // matching row are ignored, and unmatched rows keep their defaults.
                    if (ope[j].getText().equals(str2[i])) {

                        for (int k = 0; k < access[j].getItemCount(); k++) {
                            if (access[j].getItemAt(k).equals(access_str)) {
                                access[j].setSelectedIndex(k);
                                break;
                            }
                        }

                        // The saved type is looked up in choiceType, and its index there is
                        // selected in the row's type combo box.
                        for (int k = 0; k < choiceType.length; k++) {
                            if (choiceType[k].equals(type_str)) {
                                type[j].setSelectedIndex(k);
                                break;
                            }
                        }

                        // The saved width replaces the computed default.
                        width[j].setText(width_str);
                        break;
                    }
                }
            }
        }

        private void setVld() {
            db.setTopPosition();
            db.setPosition(new String[]{"InstructionDecl", "Instruction", instID});
            String valid = db.getString("Valid");

            // Any value other than "true" in any case marks the instruction invalid and unchecks
            // Valid.
            if (valid.equalsIgnoreCase(String.valueOf(true))) {
                instVld = true;
            } else {
                instVld = false;
                vld.setSelected(false);
            }
        }

        private void setVld(boolean bool) {
            vld.setSelected(bool);
        }

        private void setInputFieldEnabled(boolean bool) {
            setInputFieldEnabled(bool, bool);
        }

        /**
         * vldEnabled enables the Valid box; inputEnabled enables the Void box and every operand field.
         */
        private void setInputFieldEnabled(boolean vldEnabled, boolean inputEnabled) {
            vld.setEnabled(vldEnabled);
            ckbVoid.setEnabled(inputEnabled);

            for (int i = 0; i < opeSize; i++) {
                access[i].setEnabled(inputEnabled);
                type[i].setEnabled(inputEnabled);
                width[i].setEnabled(inputEnabled);
            }
        }

        private void select(boolean bool) {
            if (bool) {
                // Selection and marking share the name field's background, so setting one replaces
                // the other, and clearing either restores instName's background.
                CkfName.setBackground(curColor);
            } else {
                CkfName.setBackground(instName.getBackground());
            }
        }

        private void mark(boolean bool) {
            if (bool) {
                CkfName.setBackground(markColor);
            } else {
                CkfName.setBackground(instName.getBackground());
            }
        }

        public String getCkfName() {
            return CkfName.getText();
        }

        private String getCkfID() {
            return ckfID;
        }

        private String getInstID() {
            return instID;
        }

        private String getOpe(int i) {
            return ope[i].getText();
        }

        private boolean isInstVld() {
            return instVld;
        }

        private boolean isVld() {
            return vld.isSelected();
        }

        private boolean isSelect() {
            // The selected state is read back from the colour alone.
            if (CkfName.getBackground().equals(curColor)) {
                return true;
            } else {
                return false;
            }
        }

        private boolean isMark() {
            if (CkfName.getBackground().equals(markColor)) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Returns the index of the first operand row with a bad width, or -1 when all are good. A
         * width must be a number, exactly 0 on a "(none)" row and above 0 otherwise, so "0" on a
         * real operand and "4" on "(none)" both fail.
         */
        private int checkWidth() {
            for (int w = 0; w < opeSize; w++) {
                String str = width[w].getText();
                if (str.length() == 0 || !PeasDB.isNumber(str)) {
                    return w;
                } else {
                    if (getOpe(w).equals("(none)")) {
                        if (Integer.parseInt(str) != 0) {
                            return w;
                        }
                    } else {
                        if (Integer.parseInt(str) <= 0) {
                            return w;
                        }
                    }
                }
            }

            return -1;
        }

        private String getRegistStr() {
            String registStr = new String();

            // Produces ckfname{id}valid{b}void{b}instruction{id}operand{ followed by one block per
            // row and a closing brace; one row gives
            // "operand{rs{access{read}type{signed}width{5}}}".
            registStr = registStr.concat("ckfname{" + ckfID + "}").concat("valid").concat("{")
                    .concat(String.valueOf(vld.isSelected()).concat("}")).concat("void").concat("{")
                    .concat(String.valueOf(ckbVoid.isSelected()).concat("}"))
                    .concat("instruction{" + instID + "}").concat("operand{");

            for (int j = 0; j < opeSize; j++) {
                registStr = registStr.concat(ope[j].getText()).concat("{").concat("access").concat("{")
                        .concat(access[j].getSelectedItem().toString()).concat("}")
                        .concat("type").concat("{").concat(type[j].getSelectedItem().toString()).concat("}")
                        .concat("width").concat("{");

                String str = width[j].getText();
                // Numeric widths go through parseInt, so "05" is written as "5"; other text is
                // written as typed.
                if (PeasDB.isNumber(str)) {
                    str = String.valueOf(Integer.parseInt(str));
                }
                registStr = registStr.concat(str).concat("}").concat("}");
            }
            registStr = registStr.concat("}");

            return registStr;
        }

        private class VldChange implements ItemListener {

            public void itemStateChanged(ItemEvent e) {
                JCheckBox j = (JCheckBox) e.getSource();
                // The box's parent is the CkfItem because setCkfItem adds vld straight to the
                // item.
                CkfItem tp = (CkfItem) j.getParent();
                if (j.isSelected()) {
                    // Only checking Valid invalidates conflicting items; unchecking leaves others
                    // alone.
                    ckfPanel.setInvalidCKF(tp.getCkfID(), tp.getInstID());
                }

                // A "(none)" item never gets editable inputs; otherwise the inputs follow the
                // Valid box.
                if (tp.getOpe(0).equals("(none)")) {
                    tp.setInputFieldEnabled(true, false);
                } else {
                    tp.setInputFieldEnabled(true, j.isSelected());
                }
            }
        }

        private class MouseDivider extends MouseAdapter {

            public void mouseClicked(MouseEvent e) {
                JTextField jtf = (JTextField) (e.getSource());
                CkfItem tp = (CkfItem) jtf.getParent();

                // Because clearSelect runs first, a single left click always leaves this item
                // selected, replacing a mark on it; a single middle click toggles the mark and
                // replaces a selection. Other buttons and multiple clicks are ignored.
                if (SwingUtilities.isLeftMouseButton(e)
                        && e.getClickCount() == 1) {
                    ckfPanel.clearSelect();
                    tp.select(!tp.isSelect());
                } else if (SwingUtilities.isMiddleMouseButton(e)
                        && e.getClickCount() == 1) {
                    tp.mark(!tp.isMark());
                }
            }
        }
    }	// private class CkfItem 最終

    // regist CDEF DB
    protected void registData() {
        String str;
        // The Complete flag is written as ON or OFF under the same path set in completeItemPath.
        prt.curDB.setTopPosition();

        // 完了フラグ
        if (getComplete()) {
            str = "ON";
        } else {
            str = "OFF";
        }
        prt.curDB.exchangePart("CdefinitionDecl{Complete", str);

        str = "";
        int rowCount = dtm.getRowCount();
        // Each table row is written under its index, as in "0{type{int}alignment{4}size{32}}".
        for (int i = 0; i < rowCount; i++) {
            String type = dtm.getDataName(i, 0);
            String align = dtm.getDataName(i, 1);
            String size = dtm.getDataName(i, 2);
            String addStr = i + "{" + "type" + "{" + type + "}"
                    + "alignment" + "{" + align + "}"
                    + "size" + "{" + size + "}"
                    + "}";
            str = str + addStr;
        }
        str = str + "}";

        prt.curDB.exchangePart("CdefinitionDecl{C_data_type", str);

        str = "";
        // The macro text is rebuilt from the table sizes on every save, so it follows the table.
        String macroStr = dtm.getMacro();
        str = macroStr + "}";
        prt.curDB.exchangePart("CdefinitionDecl{Data_macro", str);

        // データ登録
        str = "";

        // Items are written under their positions 0, 1, 2 and so on in ckfpl, so after a delete
        // the remaining items are renumbered, and the loader reads these positions back as item
        // ids.
        for (int i = 0; i < ckfpl.length && ckfpl[i] != null; i++) {
            String addStr;
            addStr = i + "{" + ckfpl[i].getRegistStr() + "}";
            str = str + addStr;
        }
        prt.curDB.exchangePart("CdefinitionDecl{C_ckf_prototype", str);
        saveDesign(); // デザインを保存

        prt.setRgstFlg();
    }

    // 完了制御
    private void completeAction(ItemEvent ae) {
        if (DataTable.isEditing()) {
            int col = DataTable.getEditingColumn();
            int row = DataTable.getEditingRow();
            DataTable.getCellEditor(row, col).stopCellEditing();
        }
        boolean bool = cmp.isSelected(); 	// 現在の状況

        // Ticking Complete on an incomplete design validates first; on failure the box is unticked
        // again, which fires this method once more and returns at the branch for an unticked box
        // with the flag clear. On success the data are saved before locking.
        if (bool) {
            if (!getComplete()) {
                if (!checkComplete(bool)) {
                    cmp.setSelected(!bool);
                    return;
                } else {
                    registData();
                }
            }
        } else {
            // Unticking while the stored flag is already clear does nothing.
            if (!getComplete()) {
                return;
            }
        }

        // Otherwise the widgets are locked when ticked and unlocked when unticked.
        setEditable(!bool);
        completeDesign(bool);
    }

    // 各項目の編集可否を設定するメソッド
    private void setEditable(boolean bool) {
        miDelCkf.setEnabled(bool);
        miMrk.setEnabled(bool);
        miClm.setEnabled(bool);

        DataTable.setEnabled(bool);

        // ckfpl stays null until setData has run.
        if (ckfpl != null) {
            for (int i = 0; i < ckfpl.length && ckfpl[i] != null; i++) {
                Component[] comp = ckfpl[i].getComponents();
                if (comp != null) {
                    // Every component of each item and its direct children, such as the void box
                    // inside its bordered panel, follows bool before the rules below override it.
                    for (int j = 0; j < comp.length; j++) {
                        comp[j].setEnabled(bool);
                        if (comp[j] instanceof Container) {
                            if (((Container) comp[j]).getComponentCount() > 0) {
                                for (int k = 0; k < ((Container) comp[j]).getComponentCount(); k++) {
                                    ((Container) comp[j]).getComponent(k).setEnabled(bool);
                                }
                            }
                        }
                    }
                }

                // 使用するINSTが InstFrame にて無効化されている場合、【Valid】の【チェック無し】が編集不可となるようにする
                if (!ckfpl[i].isInstVld()) {
                    ckfpl[i].setInputFieldEnabled(false);
                } else {
                    /*
                     【Valid】が未チェック、または使用するINSTにオペランドが無い場合、入力欄を編集不可にする
                     */
                    if (!ckfpl[i].isVld() || !isCkfInst(prt.curDB, ckfpl[i].getInstID())) {
                        // Here the Valid box follows bool while the operand inputs stay disabled.
                        ckfpl[i].setInputFieldEnabled(bool, false);
                    }
                }
            }
        }

        newType.setEnabled(bool);
    }

    // 設計情報の整合性をチェック
    private boolean checkComplete(boolean bool) {
        // data type タブのチェック
        int rowCount = dtm.getRowCount();
        // Alignment must be present, an integer and accepted by PeasDB.isOneMoreNumber; the first
        // failing row stops the check with a message.
        for (int i = 0; i < rowCount; i++) {
            String align = dtm.getDataName(i, 1);
            String size = dtm.getDataName(i, 2);
            if (align == null || align.length() == 0) {
                JOptionPane.showMessageDialog(this, "Please input a number of Data Type alignment.");
                return false;
            }

            try {
                Integer.parseInt(align);
            } catch (NumberFormatException e) {
                JOptionPane.showMessageDialog(this, "Please input a whole number at Data Type alignment.");
                return false;
            }
            if (!PeasDB.isOneMoreNumber(align)) {
                JOptionPane.showMessageDialog(this, "Alignment value must be Number more than 0.");
                return false;
            }

            if (size == null || size.length() == 0) {
                JOptionPane.showMessageDialog(this, "Please input a size at Data Type.");
                return false;
            } else {
                // isCellEditable always returns false, so for size only emptiness is checked.
                if (dtm.isCellEditable(i, 2)) {
                    try {
                        Integer.parseInt(size);
                    } catch (NumberFormatException e) {
                        JOptionPane.showMessageDialog(this, "Please input a whole number at Data Type size.");
                        return false;
                    }
                    if (!PeasDB.isOneMoreNumber(size)) {
                        JOptionPane.showMessageDialog(this, "Size value must be Number more than 0.");
                        return false;
                    }
                }
            }
        }

        // The first CKF item with a bad width stops the check, naming the item and the operand
        // that checkWidth found.
        for (int i = 0; i < ckfpl.length && ckfpl[i] != null; i++) {
            int temp = ckfpl[i].checkWidth();
            if (temp >= 0) {
                JOptionPane.showMessageDialog(this, new String[]{"There is an error at Ckf Prototype.",
                    "Please input the width with a positive integer.",
                    "Ckf Name: " + ckfpl[i].getCkfName() + "  Operand: " + ckfpl[i].getOpe(temp) + "."},
                        "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        return true;
    }

    // イベント接収クラス
    private class changeDivider implements ItemListener {

        public void itemStateChanged(ItemEvent ie) {
            Object obj = ie.getSource();
            if (obj == cmp) {
                completeAction(ie);
                return;
            }
        }

    }

    // 以下、ユーティリティーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーー
    // JComponentのサイズ変更
    private static void setComponentWidth(Component c, int width) {
        // Keeps the preferred height and replaces only the width.
        Dimension size = c.getPreferredSize();

        // width設定
        size.width = width;
        c.setPreferredSize(size);
    }

    // 命令の命令タイプにOperandのフィールドがあるかどうか
    // ある:true,ない:false
    private static boolean isCkfInst(PeasDB db, String curInst) {
        // Follows the same path as setOpeData, but compares FieldType ignoring case and skips
        // entities without one; returns true at the first Operand field, and setEditable uses it
        // to keep inputs disabled for instructions without operands.
        db.setTopPosition();
        db.setPosition(new String[]{"InstructionDecl", "Instruction", curInst});
        String curInstType = db.getString("Type");

        db.setTopPosition();
        db.setPosition(new String[]{"InstructionDecl", "InstructionType", curInstType});
        PeasDB.Item item = db.getPosition();
        String entities[] = db.getStringArray("Entity");

        for (int i = 0; i < entities.length; i++) {
            db.setTopPosition();
            db.setPosition(item);
            db.setPosition(new String[]{"Entity", entities[i]});
            String type = db.getString("FieldType");
            if (type == null) {
                continue;
            }

            if (type.equalsIgnoreCase("Operand")) {
                return true;
            }
        }

        return false;
    }
}
