/*
 * Builds a Swing window for editing per-stage behaviour text for common stages, instructions,
 * exceptions and macros. It loads that text from a PeasDB tree and writes it back under MOD. Each
 * of four tabs pairs a TypeItem name list with a behaviour panel whose CardLayout holds one
 * BhvrItem card per name. All BhvrItems also sit in the shared bpl array, where slot 0 is the
 * Empty placeholder and each item's tplIndex ties it to its tab. Selecting a name shows its card,
 * search and replace walk tabs, items and text areas in order through selectedTa, and the Complete
 * box locks editing and saves. Macro Expansion opens a second, read-only MicroFrame whose items
 * are this frame's items expanded through a MacroTable; the two frames are linked by child and
 * mfprt.
 */
package peas3;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The class for operation description.
 */
@SuppressWarnings({"unused", "unchecked", "rawtypes", "serial", "deprecation"})
public class MicroFrame extends SubFrame {

    // Expansion window opened from this frame, or null when none is open; extentionAction brings
    // an existing one to the front, and the child's okAction sets this back to null.
    private MicroFrame child = null;

    private JMenuItem miCmt;

    private JMenuItem miCls;

    // Edit menu as a whole; setEditable enables it only while Complete is unchecked, and an
    // expansion window hides it.
    private JMenu mEdit;

    private JMenuItem miUndo;

    private JMenuItem miRedo;

    private JMenuItem miCut;

    private JMenuItem miCpy;

    private JMenuItem miPst;

    private JMenuItem miCpyDesc;

    private JMenuItem miPstDesc;

    // Macro menu; TabbedPaneListener shows it only while the Macro tab is selected, and an
    // expansion window sets it to null so the listener leaves it alone there.
    private JMenu mMacro;

    // When checked, New Macro and Copy insert the new macro before the selected one in the list
    // and in bpl instead of appending it; newMacroAction then insists on a selected macro.
    private JCheckBoxMenuItem miIns;

    private JMenuItem miAdd;

    private JMenuItem miRen;

    private JMenuItem miDel;

    private JMenuItem miCpyMacro;

    private JMenuItem miMov;

    private JMenuItem miMrk;

    private JMenuItem miClm;

    private JMenuItem miSch;

    // Replace menu item; disabled while Complete is checked and hidden in an expansion window.
    private JMenuItem miRep;

    private JMenuItem mHelp;

    private JMenuItem miVer;

    // OK button; hidden in the editing frame and shown only in an expansion window, where it
    // closes that window.
    private JButton okb;

    private JButton exb;

    // New Macro button; shown on the Macro tab, and removed from the content pane of an expansion
    // window.
    private JButton nmb;

    // Tabs are added in typeList order, so a tab index equals commonIdx, instIdx, exptIdx or
    // macroIdx and can index tpl, bhvr and tabp directly.
    private JTabbedPane ttab;

    // Per-tab content panel holding the title row, the TypeItem name list and the behaviour panel.
    private JPanel[] tabp;

    // Panel laid out by tcd; setList asks tcd for the card named by a type, and setData and
    // showNewMacroItem revalidate it.
    private JPanel tpp;

    private CardLayout tcd;

    // Name list of each tab, indexed like typeList; exchangeMODItem takes the DB key of a tab from
    // its TypeItem name.
    private TypeItem[] tpl;

    // Panel laid out by bcd; setList asks it to show its Empty card.
    private JPanel bpp;

    // Behaviour panel of each tab; each has its own CardLayout keyed by item name, and showCard
    // flips it.
    private JPanel[] bhvr;

    private CardLayout bcd;

    // Every BhvrItem of all tabs in load order, filled from the front; the first null slot marks
    // the end of used entries and is where setNewMacroItem places a new macro. Slot 0 holds the
    // Empty item, whose tplIndex is NOINDEX.
    private BhvrItem[] bpl;

    // Complete check box; checking it lets completeAction save the data and turn editing off
    // through setEditable.
    private JCheckBox cmp;

    // Search dialog, built over the four type names as search objects; it calls back into
    // doSearch.
    private SearchFrame msf;

    // Replace dialog over the same search objects; doReplace and doReplaceAll serve it, and
    // doSearchTypeItem turns its Replace button off for locked base items.
    private ReplaceFrame mrf;

    // Text area that last gained focus or holds the last search hit; undo, redo, cut, copy, paste,
    // replace and from-cursor search act on it. Null until then and after clearSearchSettings.
    private UndoTextArea selectedTa;

    // BhvrItem that holds selectedTa, kept in step by setSelectedTextArea so a from-cursor search
    // can start in the tab of that item.
    private BhvrItem selectedBhvrItem;

    // In an expansion window, the frame that opened it; the window uses it to reach the screen
    // size and to clear the opener's child link on close.
    private MicroFrame mfprt = null;

    // Tab indexes of the chosen search objects, filled by doSearch from its vector of type names.
    private int[] objsArray;

    // Tab indexes still to be searched, built from objsArray by chooseTypeItem and padded at the
    // end with NOINDEX.
    private int[] obArray;

    // Number of search objects handed to the search and replace dialogs, one per entry of
    // typeList.
    private static final int NUM_OF_SEARCHOBJECT = 4;

    // Upper bound on the Macro list; New Macro and Copy refuse to add once it is reached.
    private static final int MAX_MACRO = 300;

    // Tab titles and type keys; their positions are the index constants below, and the same names
    // are the DB keys under MOD and the TypeItem names.
    private final String[] typeList = { "Common", "Instruction", "Exception", "Macro" };

    private final int commonIdx = 0;

    private final int instIdx = 1;

    private final int exptIdx = 2;

    private final int macroIdx = 3;

    // Marks no tab, no item, or the variable text area, depending on context; it equals JList's -1
    // for no selection, so list indexes can be compared with it.
    private final int NOINDEX = -1;

    // Initial frame width and height in pixels.
    private final int wMenu = 750;

    private final int hMenu = 700;

    // Extra internal width for stage labels and the Stage title fields so the two columns line up.
    static final int label_minimum_width = 75;

    // Pipeline stage names in order; the first comNum entries label COMMON rows and the rest label
    // instruction rows.
    private String[] stgName;

    // defined number of stage for common(format)

    private int comNum;

    // Name last selected in the Macro list, or null; rename, delete, copy, move, mark and
    // insert-mode New Macro act on it and do nothing while it is null.
    String selectedMacro;

    // Clipboard of CopyDescription: element 0 holds the variable text and element 1 the array of
    // stage texts; PasteDescription uses it only when it holds exactly two elements.
    private Vector vctCpyDesc;

    // Macro list positions marked for a move, in marking order and without duplicates;
    // CellRenderer darkens these rows.
    private Vector vctMarkedIndex = new Vector();

    // ProcessorDesign setting read by setData; together with compiler it decides whether an item
    // of the base processor is locked against edits.
    private String design;

    // UseCompiler setting; a locked base item needs the value Yes here as well as a New Design
    // with Base Processor.
    private String compiler;

    /**
     * The constructor.
     * 
     */
    public MicroFrame() {
        // A single GridBagLayout serves the content pane and all four tab panels; GridBagLayout
        // keeps constraints per component, so one instance can lay out several containers.
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.BOTH;
        getContentPane().setLayout(gb);
        setSize(wMenu, hMenu);

        // Top row: the Complete box at the left, then New Macro and Macro Expansion at the right.
        gc.fill = GridBagConstraints.NONE;
        cmp = new JCheckBox("Complete");
        gc.insets = new Insets(0, 0, 10, 0);
        gc.anchor = GridBagConstraints.WEST;
        addOnGrid(getContentPane(), cmp, gb, gc, 0, 0, 1, 1, 1.0, 0.0);
        exb = new JButton("Macro Expansion");
        gc.anchor = GridBagConstraints.EAST;
        addOnGrid(getContentPane(), exb, gb, gc, 4, 0, 0, 1, 0.0, 0.0);
        nmb = new JButton("New Macro");
        addOnGrid(getContentPane(), nmb, gb, gc, 3, 0, 1, 1, 0.0, 0.0);

        // Reset the constraints so the tabbed pane and the panels below fill their cells and grow
        // with the frame.
        gc.anchor = GridBagConstraints.CENTER;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(0, 0, 0, 0);

        // Each behaviour panel has its own CardLayout, which shows the card by item name within
        // that panel. bcd serves bpp only.
        bcd = new CardLayout();
        ttab = new JTabbedPane();
        tpl = new TypeItem[typeList.length];

        bhvr = new JPanel[typeList.length];

        // Each behaviour panel gets its own CardLayout, which showCard reaches through getLayout.
        bhvr[commonIdx] = new JPanel(new CardLayout());

        tabp = new JPanel[typeList.length];

        tabp[commonIdx] = new JPanel();
        tabp[commonIdx].setLayout(gb);
        // The tabbed pane takes row 2 across five columns and all spare space in both directions.
        addOnGrid(getContentPane(), ttab, gb, gc, 0, 2, 5, 1, 1.0, 1.0);
        tpp = new JPanel();

        tcd = new CardLayout();
        tpp.setLayout(tcd);
        // The name list sits in column 0 under the title row; the behaviour panel added below
        // takes columns 1 to 5 beside it.
        addOnGrid(tabp[commonIdx], tpl[commonIdx] = new TypeItem(), gb, gc, 0, 1, 1, 1, 0.0, 1.0);

        // Titles
        JTextField common_name = new JTextField(10);
        common_name.setText("Name");
        common_name.setEditable(false);
        addOnGrid(tabp[commonIdx], common_name, gb, gc, 0, 0, 1, 1, 0.0, 0.0);

        JTextField common_stage = new JTextField(6);
        common_stage.setText("Stage");
        common_stage.setEditable(false);
        // The Stage title gets the same extra width as the stage labels in BhvrItem; ipadx is
        // reset right after so later components keep their natural width.
        gc.ipadx = label_minimum_width;
        addOnGrid(tabp[commonIdx], common_stage, gb, gc, 1, 0, 1, 1, 0.0, 0.0);
        gc.ipadx = 0;

        JTextField common_desc = new JTextField(15);
        common_desc.setText("Behavior Description");
        common_desc.setEditable(false);
        addOnGrid(tabp[commonIdx], common_desc, gb, gc, 2, 0, 4, 1, 1.0, 0.0);
        bpp = new JPanel();

        bpp.setLayout(bcd);
        addOnGrid(tabp[commonIdx], bhvr[commonIdx], gb, gc, 1, 1, 5, 1, 1.0, 1.0);

        // Common
        ttab.addTab(typeList[commonIdx], tabp[commonIdx]);

        // The Instruction, Exception and Macro tabs repeat the Common layout; only their index
        // into tabp, bhvr and tpl differs.
        tabp[instIdx] = new JPanel();
        bhvr[instIdx] = new JPanel(new CardLayout());

        tabp[instIdx].setLayout(gb);
        addOnGrid(tabp[instIdx], tpl[instIdx] = new TypeItem(), gb, gc, 0, 1, 1, 1, 0.0, 1.0);

        // Titles
        JTextField inst_name = new JTextField(10);
        inst_name.setText("Name");
        inst_name.setEditable(false);
        addOnGrid(tabp[instIdx], inst_name, gb, gc, 0, 0, 1, 1, 0.0, 0.0);

        JTextField inst_stage = new JTextField(6);
        inst_stage.setText("Stage");
        inst_stage.setEditable(false);
        gc.ipadx = label_minimum_width;
        addOnGrid(tabp[instIdx], inst_stage, gb, gc, 1, 0, 1, 1, 0.0, 0.0);
        gc.ipadx = 0;

        JTextField inst_desc = new JTextField(15);
        inst_desc.setText("Behavior Description");
        inst_desc.setEditable(false);
        addOnGrid(tabp[instIdx], inst_desc, gb, gc, 2, 0, 4, 1, 1.0, 0.0);
        addOnGrid(tabp[instIdx], bhvr[instIdx], gb, gc, 1, 1, 5, 1, 1.0, 1.0);
        ttab.addTab(typeList[instIdx], tabp[instIdx]);

        tabp[exptIdx] = new JPanel();
        bhvr[exptIdx] = new JPanel(new CardLayout());

        tabp[exptIdx].setLayout(gb);
        addOnGrid(tabp[exptIdx], tpl[exptIdx] = new TypeItem(), gb, gc, 0, 1, 1, 1, 0.0, 1.0);

        // Titles
        JTextField expt_name = new JTextField(10);
        expt_name.setText("Name");
        expt_name.setEditable(false);
        addOnGrid(tabp[exptIdx], expt_name, gb, gc, 0, 0, 1, 1, 0.0, 0.0);

        JTextField expt_stage = new JTextField(6);
        expt_stage.setText("Stage");
        expt_stage.setEditable(false);
        gc.ipadx = label_minimum_width;
        addOnGrid(tabp[exptIdx], expt_stage, gb, gc, 1, 0, 1, 1, 0.0, 0.0);
        gc.ipadx = 0;

        JTextField expt_desc = new JTextField(15);
        expt_desc.setText("Behavior Description");
        expt_desc.setEditable(false);
        addOnGrid(tabp[exptIdx], expt_desc, gb, gc, 2, 0, 4, 1, 1.0, 0.0);
        addOnGrid(tabp[exptIdx], bhvr[exptIdx], gb, gc, 1, 1, 5, 1, 1.0, 1.0);
        ttab.addTab(typeList[exptIdx], tabp[exptIdx]);

        tabp[macroIdx] = new JPanel();
        bhvr[macroIdx] = new JPanel(new CardLayout());

        tabp[macroIdx].setLayout(gb);
        addOnGrid(tabp[macroIdx], tpl[macroIdx] = new TypeItem(), gb, gc, 0, 1, 1, 1, 0.0, 1.0);

        // Only the Macro list gets CellRenderer, so only it shows marked rows.
        tpl[macroIdx].tlist.setCellRenderer(new CellRenderer());

        // Titles
        JTextField macro_name = new JTextField(10);
        macro_name.setText("Name");
        macro_name.setEditable(false);

        addOnGrid(tabp[macroIdx], macro_name, gb, gc, 0, 0, 1, 1, 0.0, 0.0);

        JTextField macro_stage = new JTextField(6);
        macro_stage.setText("Stage");
        macro_stage.setEditable(false);
        gc.ipadx = label_minimum_width;
        addOnGrid(tabp[macroIdx], macro_stage, gb, gc, 1, 0, 1, 1, 0.0, 0.0);
        gc.ipadx = 0;

        JTextField macro_desc = new JTextField(15);
        macro_desc.setText("Behavior Description");
        macro_desc.setEditable(false);
        addOnGrid(tabp[macroIdx], macro_desc, gb, gc, 2, 0, 4, 1, 1.0, 0.0);
        addOnGrid(tabp[macroIdx], bhvr[macroIdx], gb, gc, 1, 1, 5, 1, 1.0, 1.0);
        ttab.addTab(typeList[macroIdx], tabp[macroIdx]);

        // OK sits alone on row 3; it stays hidden unless extentionAction turns this frame into an
        // expansion window.
        gc.insets = new Insets(2, 2, 2, 2);
        gc.fill = GridBagConstraints.CENTER;

        okb = new JButton("OK");
        addOnGrid(getContentPane(), okb, gb, gc, 2, 3, 3, 1, 0.0, 0.0);

        gc.insets = new Insets(0, 0, 0, 0);

        // One eventDivider dispatches the three buttons by event source; setMenubar creates
        // another for the menu items.
        MicroFrame.eventDivider eD = new MicroFrame.eventDivider();
        exb.addActionListener(eD);
        nmb.addActionListener(eD);
        okb.addActionListener(eD);
        okb.setVisible(false);
        // The item listener routes changes of the Complete box to completeAction.
        MicroFrame.changeDivider iD = new MicroFrame.changeDivider();
        cmp.addItemListener(iD);
        // setMenubar must run before hidecall, which enables the Edit items it creates.
        setMenubar();

        // The tab listener toggles New Macro and the Macro menu, so it is added after setMenubar
        // has created mMacro.
        MicroFrame.TabbedPaneListener tpL = new MicroFrame.TabbedPaneListener();
        ttab.addChangeListener(tpL);

        msf = new SearchFrame(this, "Micro operation Search", NUM_OF_SEARCHOBJECT);
        mrf = new ReplaceFrame(this, "Micro operation Replace", NUM_OF_SEARCHOBJECT);

        // set an object tab
        Vector vti = new Vector();
        // Both dialogs list the tab names as objects to search; doSearch receives the chosen ones
        // back as names and maps them with convToIndex.
        for (int i = 0; i < typeList.length; i++) {
            vti.addElement(typeList[i]);
        }
        msf.setSearchObjects(vti);
        mrf.setSearchObjects(vti);

        // DB path of the completion flag; init reads it and registData writes the same key.
        completeItemPath = "MOD{Complete";
    }

    /**
     * This is the secondary constructor.
     * 
     * @param prt
     *            The MainFrame object, which is included this.
     * @param db
     *            The data to be compiled to make this window.
     */
    public void init(MainFrame prt, PeasDB db) {
        // An expansion window never gets init, so its prt stays null; setList, registData,
        // searchAction and the close handling use prt == null to tell the two kinds of window
        // apart.
        this.prt = prt;

        // Set completion flag data from DB.
        setSubMenuComplete(db, "MOD{Complete");
    }

    /**
     * {@inheritDoc} <br>
     * <br>
     * Set data for GUI to execute MicroFrame process.
     * 
     */
    public void call(MainFrame prt, PeasDB db) {
        // Loads the data through hidecall, then shows the frame.
        hidecall(prt, db);
        setVisible(true);
    }

    // Reloads everything from db without showing the frame: clears search state, rebuilds all
    // items through setData, applies the Complete flag to editing and the Edit items, then selects
    // the Instruction tab.
    public void hidecall(MainFrame prt, PeasDB db) {
        clearSearchSettings();
        // A frame without a parent skips the title change and the uncompleted-process step.
        if (this.prt != null) {
            if (status == SubFrame.EDITABLE) {
                initUncompletedProcesses();
                setTitle(tMenu);
            } else if (status == SubFrame.REFERED) {
                setTitle(tMenu + ":READ ONLY");
            }
        }

        // The flag is read before setData; setEditable has to follow setData because it walks the
        // items setData has just built.
        boolean flg = getComplete();
        setData(db);
        setEditable(!flg);
        miCut.setEnabled(!flg);
        miCpy.setEnabled(!flg);
        miPst.setEnabled(!flg);
        miCpyDesc.setEnabled(!flg);
        miPstDesc.setEnabled(!flg);
        cmp.setSelected(flg);
        startDesign();

        /* In case of REFERENCE MODE */
        // Operation Description must be fixed.
        if (status == SubFrame.REFERED) {
            cmp.setEnabled(false);
            setEditable(false);
        } else {
            cmp.setEnabled(true);
        }

        // Selecting the Instruction tab fires TabbedPaneListener, which hides New Macro and the
        // Macro menu.
        setList(typeList[instIdx]);
        ttab.setSelectedIndex(instIdx);
    }

    // Rebuilds bpl and the four lists from db: slot 0 holds the Empty item, then one COMMON item,
    // then one item per instruction, exception and macro in key order. Any unparsable stage count
    // or a count over 100 returns early, keeping only the items built so far.
    protected void setData(PeasDB db) {
        String key;
        String str_temp = new String("");

        // Add empty data.
        BhvrItem bpl_temp;
        // Fixed capacity shared by every item, including macros added later by setNewMacroItem
        // into the first null slot.
        bpl = new BhvrItem[1402];
        int bplcnt = 0;
        bpl_temp = new BhvrItem();
        bpl[bplcnt] = bpl_temp;
        // The Empty item has no rows and, being named Empty, gets no visible variable row; it is
        // the card shown when a list has no selection.
        bpl_temp.setItem("Empty", new String[] {}, new String[] {});
        bpl_temp.setVariable("Empty", new String[] {}, str_temp);
        bhvr[commonIdx].add(bpl_temp, "Empty");
        bpl_temp.setTplIndex(NOINDEX);
        bplcnt++;

        db.setTopPosition();
        // Total pipeline stage count; it sizes stgName and, once the common stages are subtracted,
        // the row count of each instruction.
        String str_stage = db.getString(new String[] { "AbsLevelArch", "CPUtype", "Pipeline", "StageNum",
                "select" });

        int num_stage = 0;
        try {
            num_stage = Integer.parseInt(str_stage);
        } catch (NumberFormatException e1) {
            return;
        }

        stgName = new String[num_stage];
        String str_stagedef;
        int idx = 0;
        // Stage keys in the DB run from 1 while stgName is indexed from 0; each name is the text
        // before the first comma of its StageDef value, so a value such as IF,3 gives IF.
        for (int i = 1; i <= num_stage; i++, idx++) {
            key = new String((new Integer(i)).toString());
            str_stagedef = db.getString(new String[] { "AbsLevelArch", "CPUtype", "Pipeline", "StageDef",
                    "stage", key, "select" });
            stgName[idx] = String.copyValueOf(str_stagedef.toCharArray(), 0, str_stagedef.indexOf(','));
            if (stgName[idx] == null) {
                stgName[idx] = "";
                break;
            }
        }

        /* ProcessorDesign */
        db.setTopPosition();
        // baseflg is stored on each item as its base flag: true for every item in a Base Processor
        // Design, otherwise read per instruction and per macro in a New Design with Base
        // Processor, and false for other designs.
        boolean baseflg;
        design = db.getString("AbsLevelArch{ProcessorDesign{select");
        compiler = db.getString("AbsLevelArch{UseCompiler{select");
        if (design.equals("Base Processor Design")) {
            baseflg = true;
        } else {
            baseflg = false;
        }

        /* Common stage */
        db.setTopPosition();
        // Common stage count; the COMMON item gets one row per common stage, numbered 1 to comNum.
        str_stage = db.getString("AbsLevelArch{CPUtype{Pipeline{CommonStageNum{select");
        try {
            comNum = Integer.parseInt(str_stage);
        } catch (NumberFormatException e1) {
            return;
        }
        // A count over 100 is refused with a message and loading stops before any list is rebuilt.
        if (comNum > 100) {
            JOptionPane.showMessageDialog(this, "Defined too large number for '# of Common Stage' "
                    + "at Architecture Design.\n" + "Maximum number of stage is " + 100 + ".");
            return;
        }

        int i;
        String keylist[] = { "COMMON" };
        tpp.validate();

        String variable = "";
        // The COMMON texts live under MOD{Common{COMMON, with key variable for the variable text
        // and keys 1 to n for the rows; missing values become empty strings.
        variable = db.getString(new String[] { "MOD", typeList[commonIdx], keylist[0], "variable" });
        if (variable == null) {
            variable = "";
        }
        String[] idlist = new String[comNum];
        String[] desclist = new String[comNum];
        for (i = 0; i < comNum; i++) {
            idlist[i] = String.valueOf(i + 1);
            desclist[i] = db.getString(new String[] { "MOD", typeList[commonIdx], keylist[0], idlist[i] });
            if (desclist[i] == null) {
                desclist[i] = "";
            }
        }
        // Set to the item list - of list of operation descriptions
        bpl_temp = new BhvrItem();
        bpl[bplcnt] = bpl_temp;
        bpl_temp.setItem(keylist[0], idlist, desclist);
        bpl_temp.setVariable(keylist[0], idlist, variable);
        bhvr[commonIdx].add(bpl_temp, "COMMON");
        // initList clears the list model before the single COMMON entry is added, and the entry is
        // then selected so its card comes up.
        tpl[commonIdx].initList(typeList[commonIdx]);
        tpl[commonIdx].addList(keylist[0]);
        if (tpl[commonIdx].tlist.getModel().getSize() > 0) {
            tpl[commonIdx].tlist.setSelectedIndex(0);
        }
        bpl_temp.setTplIndex(commonIdx);
        bplcnt++;

        /* Stage number */
        String[] keys;
        str_stage = db.getString("AbsLevelArch{CPUtype{Pipeline{StageNum{select");
        try {
            num_stage = Integer.parseInt(str_stage);
        } catch (NumberFormatException e1) {
            return;
        }
        // Instruction rows cover only the non-common stages: 6 stages with 2 common give 4 rows; a
        // negative difference becomes 0.
        num_stage = num_stage - comNum;
        if (num_stage < 0) {
            num_stage = 0;
        }

        if (num_stage > 100) {
            JOptionPane.showMessageDialog(this, "Defined too large number for '# of Stage' "
                    + "at Architecture Design.\n" + "Maximum number of stage is " + 100 + ".");
            return;
        }

        // A fresh empty vector means PasteDescription does nothing until a new copy is made from
        // the loaded items.
        vctCpyDesc = new Vector();

        // Instruction
        keys = db.getStringArray(new String[] { "InstructionDecl", "Instruction" });

        // More than 512 instructions only trigger a warning on Java versions before 1.6; for
        // those, the loop below stops after 512 entries.
        int S_keyslist_index = 0;
        if (keys.length > 512) {
            if ("1.6".compareTo(System.getProperty("java.version")) > 0) { // older than Java 6
                JOptionPane.showMessageDialog(this, "Count of " + InstFrame.getLabelStr() + " is "
                        + keys.length + ".\n" + "Maximum count of " + InstFrame.getLabelStr() + " is "
                        + 512 + "\nin case of JRE "
                        + System.getProperty("java.version") + ".", "Warning", JOptionPane.WARNING_MESSAGE);
            }
        }
        tpl[instIdx].initList(typeList[instIdx]);
        // The loop also stops at the first null or empty key. An instruction is listed and given a
        // card only when its Valid value is true, yet each instruction the loop reaches gets a
        // BhvrItem in bpl, so registData writes its texts back too.
        while (S_keyslist_index < keys.length && keys[S_keyslist_index] != null
                && keys[S_keyslist_index].length() != 0
                && (S_keyslist_index < 512
                || "1.6".compareTo(System.getProperty("java.version")) <= 0)) {
            boolean flg = false;
            str_temp = db.getString(new String[] { "InstructionDecl", "Instruction", keys[S_keyslist_index],
                    "Valid" });
            if (str_temp != null) {
                if (str_temp.equalsIgnoreCase(String.valueOf(true))) {
                    tpl[instIdx].addList(keys[S_keyslist_index]);
                    flg = true;
                }
            }

            // A missing or non-numeric Id becomes -3; a negative id makes setItem label the rows
            // STAGE 1, STAGE 2 and so on instead of using stage names.
            int instid;
            String instid_s;
            instid_s = db.getString(new String[] { "InstructionDecl", "Instruction", keys[S_keyslist_index],
                    "Id" });
            if (instid_s == null) {
                instid = -3;
            } else {
                try {
                    instid = Integer.parseInt(instid_s);
                } catch (NumberFormatException e) {
                    instid = -3;
                }
            }

            if (design.equals("New Design with Base Processor")) {
                baseflg = Boolean.parseBoolean(db.getString(new String[] { "InstructionDecl", "Instruction",
                        keys[S_keyslist_index], "BaseProcessor" }));
            }
            variable = db.getString(new String[] { "MOD", typeList[instIdx], keys[S_keyslist_index],
                    "variable" });
            if (variable == null) {
                variable = "";
            }
            // Each instruction gets num_stage rows read from MOD{Instruction{<name>{1..n}, with
            // missing rows as empty strings.
            idlist = new String[num_stage];
            desclist = new String[num_stage];
            int cnt = 0;
            for (cnt = 0; cnt < num_stage; cnt++) {
                idlist[cnt] = String.valueOf(cnt + 1);
                desclist[cnt] = db.getString(new String[] { "MOD", typeList[instIdx], keys[S_keyslist_index],
                        idlist[cnt] });
                if (desclist[cnt] == null) {
                    desclist[cnt] = "";
                }
            }

            // Set to the item list - of list of operation descriptions
            bpl_temp = new BhvrItem();
            bpl[bplcnt] = bpl_temp;

            // Instruction items carry their id so exchangeMODItem can write it back under id.
            bpl_temp.setItem(keys[S_keyslist_index], idlist, desclist, instid, baseflg);
            bpl_temp.setVariable(keys[S_keyslist_index], idlist, variable);
            if (flg) {
                bhvr[instIdx].add(bpl_temp, keys[S_keyslist_index]);
            }
            bpl_temp.setTplIndex(instIdx);
            bplcnt++;

            S_keyslist_index++;
        }
        if (tpl[instIdx].tlist.getModel().getSize() > 0) {
            tpl[instIdx].tlist.setSelectedIndex(0);
        }
        tpp.validate();

        /* exceptions */
        keys = db.getStringArray(new String[] { "OperationDesc", "ExceptionBehavior" });

        // Exceptions follow the instruction pattern, except that the flag key is lowercase valid
        // and each exception takes its own row count from cycle.
        S_keyslist_index = 0;
        tpl[exptIdx].initList(typeList[exptIdx]);
        while (S_keyslist_index < keys.length && keys[S_keyslist_index] != null
                && keys[S_keyslist_index].length() != 0) {
            boolean flg = false;
            str_temp = db.getString(new String[] { "OperationDesc", "ExceptionBehavior", keys[S_keyslist_index],
                    "valid" });
            if ((str_temp != null) && (str_temp.equalsIgnoreCase(String.valueOf(true)))) {
                tpl[exptIdx].addList(keys[S_keyslist_index]);
                flg = true;
            }

            String number;
            number = db.getString(new String[] { "OperationDesc", "ExceptionBehavior", keys[S_keyslist_index],
                    "cycle" });
            // The row count is the exception's cycle value; over 100 for a valid exception it is
            // reported and capped, so 150 becomes 100 rows.
            int num = new Integer(number);
            if (flg && num > 100) {
                JOptionPane.showMessageDialog(this,
                        "Defined too large number for '# of Execution cycles' " + " of Exception '"
                                + keys[S_keyslist_index] + "' at Behavior Description.\n"
                                + "Maximum number of stage is " + 100 + ".");
                num = 100;
            }
            idlist = new String[num];
            desclist = new String[num];
            variable = db.getString(new String[] { "MOD", typeList[exptIdx], keys[S_keyslist_index],
                    "variable" });
            if (variable == null) {
                variable = "";
            }

            for (int cntt = 0; cntt < num; cntt++) {
                idlist[cntt] = String.valueOf(cntt + 1);
                desclist[cntt] = db.getString(new String[] { "MOD", typeList[exptIdx], keys[S_keyslist_index],
                        idlist[cntt] });
                if (desclist[cntt] == null) {
                    desclist[cntt] = "";
                }
            }

            // Set to the item list - of list of operation descriptions
            bpl_temp = new BhvrItem();
            bpl[bplcnt] = bpl_temp;
            bpl_temp.setItem(keys[S_keyslist_index], idlist, desclist);
            bpl_temp.setVariable(keys[S_keyslist_index], idlist, variable);
            if (flg) {
                bhvr[exptIdx].add(bpl_temp, keys[S_keyslist_index]);
            }
            bpl_temp.setTplIndex(exptIdx);
            bplcnt++;

            S_keyslist_index++;
        }
        if (tpl[exptIdx].tlist.getModel().getSize() > 0) {
            tpl[exptIdx].tlist.setSelectedIndex(0);
        }

        /* macros */
        keys = db.getStringArray(new String[] { "MOD", typeList[macroIdx] });

        // Macro names are the keys under MOD{Macro; each macro is listed and gets a card, with no
        // validity flag.
        tpl[macroIdx].initList(typeList[macroIdx]);
        for (S_keyslist_index = 0; (S_keyslist_index < keys.length) && keys[S_keyslist_index] != null
                && keys[S_keyslist_index].length() != 0; S_keyslist_index++) {

            tpl[macroIdx].addList(keys[S_keyslist_index]);

            variable = db.getString(new String[] { "MOD", typeList[macroIdx], keys[S_keyslist_index],
                    "variable" });
            if (variable == null) {
                variable = "";
            }

            // A macro's rows are its own child keys other than variable and BaseProcessor, taken
            // in DB order, so macros can have any number of rows and their row keys become the
            // STAGE labels.
            String[] idlist_macro = db.getStringArray(new String[] { "MOD", typeList[macroIdx],
                    keys[S_keyslist_index] });
            int k = 0;
            ArrayList temp_idlist = new ArrayList();
            ArrayList temp_desclist = new ArrayList();
            // The scan of child keys stops at the first empty one.
            while (k < idlist_macro.length && idlist_macro[k].length() != 0) {
                if (!(idlist_macro[k].equals("variable") || idlist_macro[k].equals("BaseProcessor"))) {
                    temp_idlist.add(idlist_macro[k]);
                    temp_desclist.add(db.getString(new String[] { "MOD", typeList[macroIdx],
                            keys[S_keyslist_index], idlist_macro[k] }));
                }
                k++;
            }

            idlist = new String[temp_idlist.size()];
            desclist = new String[temp_desclist.size()];

            for (int j = 0; j < temp_idlist.size(); j++) {
                idlist[j] = (String) temp_idlist.get(j);
                desclist[j] = (String) temp_desclist.get(j);
            }

            // In a New Design with Base Processor each macro reads its own BaseProcessor flag, the
            // key exchangeMODItem writes for macros.
            if (design.equals("New Design with Base Processor")) {
                baseflg = Boolean.parseBoolean(db.getString(new String[] { "MOD", typeList[macroIdx],
                        keys[S_keyslist_index], "BaseProcessor" }));
            }

            // Set to the item list - of list of operation descriptions
            bpl_temp = new BhvrItem();
            bpl[bplcnt] = bpl_temp;
            // Macros keep instId -1, so setItem labels their rows STAGE with the row key.
            bpl_temp.setItem(keys[S_keyslist_index], idlist, desclist, baseflg);
            bpl_temp.setVariable(keys[S_keyslist_index], idlist, variable);
            bhvr[macroIdx].add(bpl_temp, keys[S_keyslist_index]);
            bpl_temp.setTplIndex(macroIdx);
            bplcnt++;
        }
        if (tpl[macroIdx].tlist.getModel().getSize() > 0) {
            tpl[macroIdx].tlist.setSelectedIndex(0);
        }
        tpp.validate();
    }

    /**
     * Show list of type selected.
     * 
     * @param objList
     *            The type of a list.
     */
    private void setList(String objList) {
        tcd.show(tpp, objList); // Display specified TypeList.
        bcd.show(bpp, "Empty"); // Clear the current instruction becomes an operation description.

        // New Macro is offered only on the Macro list and only in a frame with a MainFrame parent.
        if (objList.compareTo("Macro") == 0 && prt != null) {
            nmb.setVisible(true);
        } else {
            nmb.setVisible(false);
        }
        validate();
        repaint();
        nmb.repaint();

    }

    // Replaces the selection in selectedTa, which the last search hit set, and reselects the
    // inserted text so the next search resumes after it. Replacing ab at 10 to 12 with xyz leaves
    // the selection end at 13, so 10 to 13 is selected. Does nothing while Complete is checked.
    public void doReplace(String sReplace) {
        if (!cmp.isSelected()) {
            selectedTa.requestFocus();
            selectedTa.replaceSelection(sReplace);
            int epos = selectedTa.getSelectionEnd();
            selectedTa.select(epos - sReplace.length(), epos);
        }
    }

    /**
     *{@inheritDoc} <br>
     * <br> 
     * 
     * Replace character strings of all.
     */
    public int doReplaceAll(String sSearch, String sReplace) {
        // -1 tells the dialog nothing was done, because Complete is checked or the user cancelled;
        // otherwise the result is the number of occurrences replaced, possibly 0.
        int numReplaced = -1;
        if (cmp.isSelected()) {
            return numReplaced;
        }
        if (JOptionPane.showConfirmDialog(mrf, "Replace all patterns?", "Confirm", 
                JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
            return numReplaced;
        }
        // Pattern.LITERAL matches the search text as plain characters.
        // quoteReplacement likewise keeps '$' and '\' in the replacement literal.
        Pattern pattern = Pattern.compile(sSearch, Pattern.LITERAL);
        String strNew = Matcher.quoteReplacement(sReplace);
        numReplaced = 0;
        // Items are visited tab by tab and, within a tab, in bpl order; the first null slot ends
        // the inner scan.
        for (int i = 0; i < tpl.length; i++) {
            for (int j = 0; j < bpl.length; j++) {
                if (bpl[j] == null) {
                    break;
                }
                // A base item is locked only when the design is New Design with Base Processor and
                // compiler is Yes; the same three-part test guards editing, pasting, renaming and
                // deleting.
                if (design.equals("New Design with Base Processor") && compiler.equals("Yes")
                        && bpl[j].getBase()) { // Base Processor Design is not edited.
                    continue;
                }
                if (bpl[j].getTplIndex() == i) {
                    // Each item contributes its variable text and every stage row; the text is
                    // read from the area, replaced, and written back into that same area.
                    numReplaced += replaceAllPattern(bpl[j].getVariableDesc(), pattern, strNew, bpl[j].vtxa);
                    String[] desclist = bpl[j].getDesc();
                    for (int k = 0; k < desclist.length; k++) {
                        numReplaced += replaceAllPattern(desclist[k], pattern, strNew, bpl[j].txa[k]);
                    }
                }
            }
        }
        return numReplaced;
    }

    /**
     * Replace character strings of the description all on the window using the given pattern.
     * 
     * @param text
     *            The description replaced.
     * @param pattern
     *            The pattern matches in the text.
     * @param replacement
     *            The string of including the substitute text.
     * @param txa
     *            The text area of the description.
     * @return The number of replace appearance.
     */
    private int replaceAllPattern(String text, Pattern pattern, String replacement, JTextArea txa) {
        // The matcher first counts hits, then replaceAll resets it and rewrites the whole text;
        // the area is set only when there was a hit. With search a and replacement b, text a+a
        // counts 2 and becomes b+b.
        int replaceCnt = 0;
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            replaceCnt++;
        }

        if ((replaceCnt > 0)) {
            text = matcher.replaceAll(replacement);
            txa.setText(text);
        }
        return replaceCnt;
    }

    // Forgets the focused text area, so the next from-cursor search starts in the shown tab.
    public void clearSearchSettings() {
        selectedTa = null;
        selectedBhvrItem = null;
    }

    /**
     *{@inheritDoc} <br>
     * <br>  
     * 
     * Search the character strings on the window. 
     */
    public boolean doSearch(String sPtn, int rdoSelect, int SObject, Vector vSObject, int startfrom) {
        // Returns true at the first hit, which doSearchTypeItem has already selected and scrolled
        // into view; false for a null or empty pattern, no search objects or no hit.
        boolean bResult = false;
        if (sPtn == null)
            return bResult;
        if (sPtn.equals(""))
            return bResult;
        int index = vSObject.size();
        if (index == 0)
            return bResult;
        // Both arrays are sized to the number of names given and rebuilt on each search.
        objsArray = new int[index];
        obArray = new int[index];

        int cnt = 0;
        // Unknown names are skipped, so names Instruction and Macro give objsArray 1 and 3.
        for (int i = 0; i < index; i++) {
            int obj = convToIndex((String) vSObject.elementAt(i));
            if (obj >= 0) {
                objsArray[cnt] = obj;
                cnt++;
            }
        }
        // "From cursor" (startfrom CURRENT) searches the first remaining tab from the caret and every
        // later tab from its top. The search never wraps back to earlier tabs.
        int i = 0;
        // The start tab is the one holding selectedTa, else the shown tab; chooseTypeItem then
        // keeps only search objects at or after it, so with objects 1 and 3 and start tab 2,
        // obArray becomes 3 then NOINDEX.
        if (startfrom == SearchFrame.CURRENT) { // Option : From cursor
            if (selectedTa != null) {
                chooseTypeItem(selectedBhvrItem.getTplIndex());
            } else {
                int tselidx = ttab.getSelectedIndex();
                if (tselidx == NOINDEX) {
                    return bResult; // Section to search was not chosen.
                }
                chooseTypeItem(tselidx);
            }

            // NOINDEX in the first slot means no chosen object lies at or after the start tab.
            if (obArray[i] == NOINDEX) {
                return bResult; // Section to search was not chosen.
            }
            bResult = doSearchTypeItem(obArray[i], sPtn, startfrom);
            if (bResult) {
                return bResult;
            }
            i++;
        } else { // Option : From the top
            chooseTypeItem(NOINDEX);// Please search from the top.
        }
        // Remaining tabs are searched from their first item and its variable area.
        for (; i < obArray.length; i++) {
            if (obArray[i] == NOINDEX)
                break;
            bResult = doSearchTypeItem(obArray[i], sPtn, 0);
            if (bResult) {
                return bResult;
            }
        }
        return bResult;
    }

    /**
     * Get the number corresponding to the type.
     * 
     * @param sTypeName
     *            The type to get.
     */
    public int convToIndex(String sTypeName) {
        // Exact, case-sensitive match against typeList; any other name gives NOINDEX.
        int index;
        if (sTypeName.equals(typeList[commonIdx])) {
            index = commonIdx;
        } else if (sTypeName.equals(typeList[instIdx])) {
            index = instIdx;
        } else if (sTypeName.equals(typeList[exptIdx])) {
            index = exptIdx;
        } else if (sTypeName.equals(typeList[macroIdx])) {
            index = macroIdx;
        } else {
            index = NOINDEX;
        }

        return index;
    }

    /**
     * Acquire numberic order of the operation description item which has searched.
     * 
     * @param inumA
     *            Searched numberic order.
     */
    public void chooseTypeItem(int inumA) {
        // Copies into obArray, in order, each entry of objsArray not below inumA, then pads with
        // NOINDEX. With NOINDEX (-1) every entry passes. For objsArray 0, 2, 3 and inumA 2,
        // obArray becomes 2, 3, NOINDEX.
        int cnt = 0;
        for (int i = 0; i < obArray.length; i++) {
            if (inumA <= objsArray[i]) {
                obArray[cnt] = objsArray[i];
                cnt++;
            }
        }
        for (int i = cnt; i < obArray.length; i++) {
            obArray[cnt] = NOINDEX;
            cnt++;
        }
    }

    /**
     * Search.
     * 
     * @param type
     *            Searched numerical value of type.
     * @param sPtn
     *            The character strings searched for.
     * @param startfrom
     *            The search start point.
     */
    boolean doSearchTypeItem(int type, String sPtn, int startfrom) {
        // Searches one tab's items in list order. With CURRENT and a selection, the selected item
        // is searched from the caret first (mode 2), then the following items from their top (mode
        // 0); items above the selection are not revisited. On a hit the tab, list row and card are
        // brought up and the match is selected.
        boolean bResult = false;
        int cnt = 0;

        int idx = tpl[type].tlist.getSelectedIndex();
        if (startfrom == SearchFrame.CURRENT && idx != -1) {
            String na = (String) ((DefaultListModel) tpl[type].tlist.getModel()).getElementAt(idx);
            // Items are looked up by name in bpl, because list positions and bpl positions differ.
            int opnum = getBhvrItemIndex(idx, na);
            bResult = bpl[opnum].doSearch(sPtn, 2);
            if (bResult) {
                requestFocus();
                ttab.setSelectedIndex(type); // Changed the frame to the frame with item.
                tpl[type].tlist.setSelectedIndex(idx); // Changed the selection item to an item with items.
                tpl[type].tlist.ensureIndexIsVisible(idx); // //Adjusted the position of the scroll.
                showCard(type, bpl[opnum].getName()); // Selected the BhvrItem which includes an item.
                bpl[opnum].select(); // set the cursor
                bpl[opnum].showTextArea(); // set the position of the scrollbar.
                // The replace dialog's Replace button is turned off while the hit lies in a locked
                // base item, and on again otherwise.
                if (design.equals("New Design with Base Processor") && compiler.equals("Yes")
                        && bpl[opnum].getBase()) {
                    mrf.setReplaceBtnEnabled(false);
                } else {
                    mrf.setReplaceBtnEnabled(true);
                }
                if ((typeList[type].compareTo("Macro") == 0) && (prt != null)) {
                    nmb.setVisible(true);
                } else {
                    nmb.setVisible(false);
                }
                validate();
                repaint();
                nmb.repaint();
                return true;
            }
            // Search goes on with the list entry after the selected one.
            cnt = idx + 1;
        }
        int cntt = ((DefaultListModel) tpl[type].tlist.getModel()).getSize();
        for (int i = cnt; i < cntt; i++) {
            String na = (String) ((DefaultListModel) tpl[type].tlist.getModel()).getElementAt(i);
            int opnum = getBhvrItemIndex(i, na);
            bResult = bpl[opnum].doSearch(sPtn, 0);
            if (bResult) {
                requestFocus();
                ttab.setSelectedIndex(type); // Changed the frame to one with the item.
                tpl[type].tlist.setSelectedIndex(i); // Changed the selection item to one with the item.
                tpl[type].tlist.ensureIndexIsVisible(i); // Adjusted the position of the scroll.
                showCard(type, bpl[opnum].getName()); // Selected the BhvrItem which includes search ID.
                bpl[opnum].select(); // set the cursor
                bpl[opnum].showTextArea(); // set the position of the scrollbar.
                if (design.equals("New Design with Base Processor") && compiler.equals("Yes")
                        && bpl[opnum].getBase()) {
                    mrf.setReplaceBtnEnabled(false);
                } else {
                    mrf.setReplaceBtnEnabled(true);
                }
                if ((typeList[type].compareTo("Macro") == 0) && (prt != null)) {
                    nmb.setVisible(true);
                } else {
                    nmb.setVisible(false);
                }
                validate();
                repaint();
                nmb.repaint();
                break;
            }
        }
        return bResult;
    }

    /**
     * Find the index of the item with the given name in the item list.
     * 
     * @param index
     *            The list index (not used for the lookup).
     * @param name
     *            The item name.
     * @return The index in the item list, or -1.
     */
    int getBhvrItemIndex(int index, String name) {
        // Scans bpl from slot 0 and returns the first exact name match, so of two items with the
        // same name the earlier one wins; callers use the result directly as a bpl index.
        int len = bpl.length;
        for (int i = 0; i < len; i++) {
            if (name.equals(bpl[i].getName())) {
                return i;
            }
        }
        return NOINDEX;
    }

    // Called on focus gain and by BhvrItem.select; keeping selectedBhvrItem in step lets a
    // from-cursor search begin in the tab of that item.
    public void setSelectedTextArea(UndoTextArea selectedTa) {
        this.selectedTa = selectedTa;
        if (this.selectedTa != null) {
            // text area -> panel -> viewport -> BhvrItem
            selectedBhvrItem = (BhvrItem) this.selectedTa.getParent().getParent().getParent();
        } else {
            selectedBhvrItem = null;
        }
    }

    /**
     * The inner class for operation description.
     */
    private class TypeItem extends JPanel {

        /**
         * Extra width for the name list column.
         */
        static final int tpp_minimum_width = 100;

        /**
         * Named TypeList so listDivider can tell these lists from other sources.
         */
        JList tlist;

        private MicroFrame.listDivider lDiv = null;

        private TypeItem() {
            GridBagLayout gb = new GridBagLayout();
            GridBagConstraints gc = new GridBagConstraints();
            gc.fill = GridBagConstraints.BOTH;
            setLayout(gb);

            tlist = new JList();
            tlist.setName("TypeList");
            JScrollPane sp = new JScrollPane();
            sp.getViewport().add(tlist);

            gc.ipadx = tpp_minimum_width; // Adjust the display width.
            addOnGrid(this, sp, gb, gc, 0, 0, 1, 1, 1.0, 1.0);
            gc.ipadx = 0;

            // lDiv is still null here in each new TypeItem, so each list gets its own listDivider.
            if (lDiv == null) {
                lDiv = new MicroFrame.listDivider();
            }
            tlist.addListSelectionListener(lDiv);
        }

        /**
         * Replaces the model with the given names, stopping at the first null or empty entry;
         * extentionAction uses it to copy the opener's lists.
         */
        private void setList(String type_name, String[] lists) {
            int k;
            setName(type_name);
            DefaultListModel lst = new DefaultListModel();
            for (k = 0; k < lists.length; k++) {
                if (lists[k] == null || lists[k].length() == 0) {
                    break;
                }
                lst.addElement(lists[k]);
            }
            tlist.setModel(lst);
        }

        /**
         * Clears the list by installing a fresh empty DefaultListModel, which addList then appends
         * to.
         */
        private void initList(String type_name) {
            setName(type_name);
            tlist.setModel(new DefaultListModel());
        }

        /**
         * Casts the model to DefaultListModel, which initList and setList install.
         */
        private void addList(String instructionName) {
            ((DefaultListModel) tlist.getModel()).addElement(instructionName);
        }

    }

    // Renders Macro list rows: a marked selected row gets a darker selection colour, and a marked
    // unselected row takes the frame's background.
    private class CellRenderer extends DefaultListCellRenderer {

        // ---------- CellRenderer ----------
        private CellRenderer() {
            setOpaque(true);
        }

        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            setText(value.toString());

            if (isSelected) {
                // Marks are stored as list positions, so the row index is looked up rather than
                // the value.
                if (vctMarkedIndex.indexOf(Integer.valueOf(index)) == -1) {
                    setBackground(list.getSelectionBackground());
                } else {
                    setBackground(list.getSelectionBackground().darker());
                }
                setForeground(list.getSelectionForeground());
            } else {
                if (vctMarkedIndex.indexOf(Integer.valueOf(index)) == -1) {
                    setBackground(list.getBackground());
                } else {
                    setBackground(MicroFrame.this.getBackground());
                }
                setForeground(list.getForeground());
            }
            return this;
        }

    }

    /**
     * The inner class for operation description.
     */
    private class BhvrItem extends JScrollPane {

        /**
         * One text area per stage row, in row order.
         */
        private UndoTextArea[] txa;

        /**
         * Number of rows actually built by setItem; getDesc, setEditable and the expansion code
         * use it instead of txa.length.
         */
        private int phs;

        /**
         * Layout of pnl: column 0 holds labels and column 1 text areas; row 0 is for the variable
         * and rows from 1 on for the stages.
         */
        private GridBagLayout gb;

        private JPanel pnl;

        /**
         * Tab this item belongs to, NOINDEX for the Empty item; exchangeMODItem and doReplaceAll
         * group items by it.
         */
        private int tplIndex;

        /**
         * Area of the last search hit; select uses it with foundStart and foundEnd to highlight
         * the match.
         */
        private UndoTextArea foundTa;

        private int foundStart;

        private int foundEnd;

        /**
         * Instruction id, -1 for items without one; a non-negative id switches row labels to stage
         * names.
         */
        private int instId = -1;

        /**
         * Variable text area; setVariable creates it for each item, but places it on the panel
         * only for named items with rows.
         */
        private UndoTextArea vtxa;

        /**
         * True for an item of the base processor; together with design and compiler it locks the
         * item.
         */
        private boolean base;

        /**
         * Rows go into pnl, which the scroll pane shows through its viewport; the found position
         * starts at NOINDEX so select does nothing before a hit.
         */
        private BhvrItem() {
            gb = new GridBagLayout();
            pnl = new JPanel();
            pnl.setLayout(gb);
            getViewport().add(pnl);

            this.foundTa = null;
            this.foundStart = NOINDEX;
            this.foundEnd = NOINDEX;
        }

        // ---------- Add Variable component ----------
        private void setVariable(String na, String[] lists, String des) {
            GridBagConstraints gc = new GridBagConstraints();
            gc.fill = GridBagConstraints.BOTH;
            vtxa = new UndoTextArea();
            vtxa.setText(des);
            vtxa.setBorder(BorderFactory.createLineBorder(Color.gray));
            // The Empty item and items without rows keep a variable area that is not placed on the
            // panel, so getVariableDesc and replace still have text to read.
            if (na.compareTo("Empty") != 0) {
                if (lists.length != 0) {
                    JLabel lbl = new JLabel();
                    lbl.setText(" VARIABLE");
                    lbl.setBorder(BorderFactory.createLoweredBevelBorder());
                    gc.ipadx = label_minimum_width;
                    // ipady 40 gives the label a taller minimum height, which sets the row height.
                    gc.ipady = 40;
                    addOnGrid(pnl, lbl, gb, gc, 0, 0, 1, 1, 0.0, 0.0);
                    gc.ipadx = 0;
                    gc.ipady = 0;
                    addOnGrid(pnl, vtxa, gb, gc, 1, 0, 1, 1, 1.0, 0.0);
                    // Focus makes this area the target of edit and search actions; each caret move
                    // goes to caretDivider.
                    vtxa.addFocusListener(new MicroFrame.focusDivider(vtxa));
                    vtxa.addCaretListener(new MicroFrame.caretDivider());
                }
            }
        }

        // ---------- Add Actual Instruction ----------
        private void setItem(String na, String[] lists, String[] descs) {
            // Defaults: instid -1 and base false.
            setItem(na, lists, descs, -1);
        }

        private void setItem(String na, String[] lists, String[] descs, int instid) {
            setItem(na, lists, descs, instid, false);
        }

        private void setItem(String na, String[] lists, String[] descs, boolean b) {
            setItem(na, lists, descs, -1, b);
        }

        /**
         * Builds one label and one text area per id, stopping early at a null id; phs records how
         * many were built. A filler panel then takes the spare height below the last row so the
         * rows stay at the top.
         */
        private void setItem(String na, String[] lists, String[] descs, int instid, boolean b) {
            int k;
            setName(na);
            instId = instid;
            txa = new UndoTextArea[lists.length];
            GridBagConstraints gc = new GridBagConstraints();
            gc.fill = GridBagConstraints.BOTH;
            for (k = 0; k < lists.length; k++) {
                if (lists[k] == null) {
                    break;
                }
                JLabel lbl = new JLabel();
                // With stgName A, B, C, D and comNum 2, the COMMON rows are labelled A and B and
                // an instruction's two rows C and D; other items show STAGE and their id.
                if (na == "COMMON") {
                    lbl.setText(" " + stgName[k]);
                } else {
                    if (instid < 0) {
                        lbl.setText(" STAGE " + lists[k]);
                    } else {
                        lbl.setText(" " + stgName[k + comNum]);
                    }
                }
                lbl.setBorder(BorderFactory.createLoweredBevelBorder());
                gc.ipadx = label_minimum_width;
                gc.ipady = 40;
                // Label and area share row k + 1, keeping row 0 for the variable.
                addOnGrid(pnl, lbl, gb, gc, 0, k + 1, 1, 1, 0.0, 0.0);
                txa[k] = new UndoTextArea();
                txa[k].setText(descs[k]);
                txa[k].setBorder(BorderFactory.createLineBorder(Color.gray));
                gc.ipadx = 0;
                gc.ipady = 0;
                addOnGrid(pnl, txa[k], gb, gc, 1, k + 1, 1, 1, 1.0, 0.0);
                // Each row area reports focus and caret moves just like the variable area.
                txa[k].addFocusListener(new MicroFrame.focusDivider(txa, k));
                txa[k].addCaretListener(new MicroFrame.caretDivider());
            }
            // phs is the number of rows built, which is less than lists.length when a null id
            // ended the loop.
            phs = k;
            this.base = b;

            JPanel dmy = new JPanel();
            addOnGrid(pnl, dmy, gb, gc, 0, phs + 1, 2, 1, 1.0, 1.0);
        }

        /**
         * Copies names into the shared stgName up to the first null; sto may be longer than
         * stgName only if a null ends it within range.
         */
        public void setStageName(String[] sto) {
            for (int j = 0; j < sto.length; j++) {
                if (sto[j] == null) {
                    break;
                }
                stgName[j] = sto[j];
            }
        }

        /**
         * Reads the current text of each built row, so edits made in the window are what gets
         * saved, copied or expanded.
         */
        private String[] getDesc() {
            String[] descs = new String[phs];
            for (int k = 0; k < phs; k++) {
                descs[k] = txa[k].getText();
            }
            return descs;
        }

        /**
         * Creates an empty variable area on demand and returns a copy of its text.
         */
        private String getVariableDesc() {
            if (vtxa == null) {
                vtxa = new UndoTextArea();
                vtxa.setText("");
            }
            return (new String(vtxa.getText()));
        }

        private int getPhs() {
            return phs;
        }

        public String getInstIdStr() {
            return Integer.toString(instId);
        }

        public int getInstId() {
            return instId;
        }

        /*
         * Get true if this item is for Base Processor.
         * 
         * @return true for Base Processor.
         */
        boolean getBase() {
            return base;
        }

        /**
         * Scrolls the item so the area holding selectedTa comes into view, centring it when it
         * lies above or below the visible part; does nothing when selectedTa is not in this item.
         */
        private void showTextArea() {

            UndoTextArea ta;
            int tasel = getSelectedTextAreaIndex();
            if (tasel >= 0) {
                ta = txa[tasel];
            } else if (tasel == NOINDEX) {
                ta = vtxa;
            } else {
                return;
            }

            // for update scroll bar.
            int iReplace = getReplaceFlg();
            // Clearing the other areas' selections moves their carets, which fires caretDivider;
            // the replace flag is saved before and restored after so those moves leave it
            // unchanged.
            if (tasel >= 0) {
                vtxa.select(0, 0);
            }
            for (int i = 0; i < txa.length; i++) {
                if (i != tasel) {
                    txa[i].select(0, 0);
                }
            }
            setReplaceFlg(iReplace);

            Rectangle r = ta.getBounds();
            int ys = getViewport().getViewSize().height;
            Point p = getViewport().getViewPosition();
            Dimension d = getViewport().getSize();
            // Y stays -1 when the area's top is already visible. With view height 400, content
            // 1000 and view at 0, an area at 900 gives Y = 600 (bottom of content), and an area at
            // 500 gives Y = 300; the increment below makes them 601 and 301.
            int Y = -1;
            if (r.y <= p.y) {
                if (r.y - d.height / 2 <= 0) {
                    Y = 0;
                } else {
                    Y = r.y - d.height / 2;
                }
            }
            if (r.y >= p.y + d.height) {
                if (r.y + d.height / 2 >= ys) {
                    Y = ys - d.height;
                } else {
                    Y = r.y - d.height / 2;
                }
            }
            if (Y > -1) {
                Y++; // to keep cursor ready to input.
                getViewport().setViewPosition(new Point(1, Y));
            }
        }

        /**
         * Returns the row of selectedTa in this item, NOINDEX for the variable area, or -2 when it
         * is elsewhere.
         */
        private int getSelectedTextAreaIndex() {
            for (int i = 0; i < txa.length; i++) {
                if (txa[i] == selectedTa) {
                    return i;
                }
            }
            if (vtxa == selectedTa) {
                return NOINDEX;
            }
            return -2;
        }

        /**
         * Mode 2 continues from the caret when selectedTa is in this item, then searches the later
         * areas from their start; otherwise all areas are searched from the variable area down. An
         * item with no rows is not searched at all, not even its variable text.
         */
        private boolean doSearch(String sPtn, int startfrom) {
            boolean bResult = false;
            if (txa.length == 0) {
                return bResult;
            }
            int tpo = -2;
            if (startfrom == 2) {
                tpo = getSelectedTextAreaIndex();
                if (tpo < -1) {
                    tpo = NOINDEX;
                } else {
                    UndoTextArea ta;
                    if (tpo == NOINDEX) {
                        ta = vtxa;
                    } else {
                        ta = txa[tpo];
                    }
                    bResult = search(ta, sPtn, 2);
                    if (bResult) {
                        return bResult;
                    }
                    // Moves on to the next area: after the variable area (-1) this is row 0.
                    tpo++;
                }
            } else {
                tpo = NOINDEX;
            }
            int j;
            // Starting at NOINDEX puts the variable area first, then rows from 0 up.
            for (j = tpo; j < txa.length; j++) {
                UndoTextArea ta;
                if (j == NOINDEX) {
                    ta = vtxa;
                } else {
                    ta = txa[j];
                }
                if (ta == null) {
                    continue;
                }
                bResult = search(ta, sPtn, 0);
                if (bResult) {
                    break;
                }
            }

            return bResult;
        }

        private void setTplIndex(int idx) {
            tplIndex = idx;
        }

        public int getTplIndex() {
            return tplIndex;
        }

        /**
         * Mode 2 starts at the selection end and fails at once at the end of the text; other modes
         * start at 0. A hit only records where it is, and select shows it. In abcabc with key bc
         * and selection end 3, indexOf finds 4, so the range is 4 to 6.
         */
        public boolean search(UndoTextArea ta, String sKey, int from) {
            String t = ta.getText();
            int s = 0;
            int idx = NOINDEX;
            boolean bool = false;
            if (from == 2) {
                idx = ta.getSelectionEnd();
                if (idx == t.length()) {
                    return bool;
                }
                s = idx;
            }
            idx = t.indexOf(sKey, s);
            if (idx > -1) {
                foundTa = ta;
                foundStart = idx;
                foundEnd = idx + sKey.length();
                bool = true;
            }
            return bool;
        }

        /**
         * Highlights the stored hit by placing the caret at its start and dragging it to its end,
         * then makes that area selectedTa so the next search resumes after the hit; the replace
         * flag is kept across these caret moves.
         */
        public void select() {
            int iReplace = getReplaceFlg();
            if (foundTa == null) {
                return;
            }
            if (foundStart < 0 || foundEnd < foundStart) {
                return;
            }
            foundTa.requestFocusInWindow();
            foundTa.setCaretPosition(foundStart);
            foundTa.moveCaretPosition(foundEnd);
            setReplaceFlg(iReplace);
            setSelectedTextArea(foundTa);
        }

        /**
         * Appends on a new line when the area already has text.
         */
        void appendVariable(String text) {
            if (vtxa.getText().length() > 0) {
                vtxa.append("\n");
            }
            vtxa.append(text);
        }

        /**
         * Appends row by row; texts must not have more entries than this item has rows.
         */
        void appendDesc(String[] texts) {
            for (int i = 0; i < texts.length; i++) {
                if (txa[i].getText().length() > 0) {
                    txa[i].append("\n");
                }
                txa[i].append(texts[i]);
            }
        }
    }

    // Builds the File, Edit, Search, Macro and Help menus and wires their items to one
    // eventDivider; the Macro menu starts hidden until the Macro tab is selected.
    private void setMenubar() {
        JMenuBar myMenuBar = new JMenuBar();

        // File menu
        JMenu file_menu = new JMenu("File");
        miCmt = new JMenuItem("Commit");
        file_menu.add(miCmt);
        miCls = new JMenuItem("Close");
        file_menu.add(miCls);
        myMenuBar.add(file_menu);

        // Edit menu
        JMenu edit_menu = new JMenu("Edit");
        miUndo = new JMenuItem("Undo");
        edit_menu.add(miUndo);
        miRedo = new JMenuItem("Redo");
        edit_menu.add(miRedo);
        miCut = new JMenuItem("Cut");
        edit_menu.add(miCut);
        miCpy = new JMenuItem("Copy");
        edit_menu.add(miCpy);
        miPst = new JMenuItem("Paste");
        edit_menu.add(miPst);
        miCpyDesc = new JMenuItem("CopyDescription");
        edit_menu.add(miCpyDesc);
        miPstDesc = new JMenuItem("PasteDescription");
        edit_menu.add(miPstDesc);
        myMenuBar.add(edit_menu);
        // The Edit menu is kept so setEditable and extentionAction can disable or hide it as a
        // whole.
        mEdit = edit_menu;

        // Search menu
        JMenu search_menu = new JMenu("Search");
        miSch = new JMenuItem("Search");
        search_menu.add(miSch);
        miRep = new JMenuItem("Replace");
        search_menu.add(miRep);
        myMenuBar.add(search_menu);

        // Macro menu
        JMenu mMacro = new JMenu("Macro");
        miIns = new JCheckBoxMenuItem("Insert");
        mMacro.add(miIns);
        miAdd = new JMenuItem("New Macro");
        mMacro.add(miAdd);
        mMacro.addSeparator();
        miCpyMacro = new JMenuItem("Copy");
        mMacro.add(miCpyMacro);
        miDel = new JMenuItem("Delete");
        mMacro.add(miDel);
        miRen = new JMenuItem("Rename");
        mMacro.add(miRen);
        miMov = new JMenuItem("Move");
        mMacro.add(miMov);
        mMacro.addSeparator();
        miMrk = new JMenuItem("Mark");
        mMacro.add(miMrk);
        miClm = new JMenuItem("Mark Clear");
        mMacro.add(miClm);
        myMenuBar.add(mMacro);
        this.mMacro = mMacro;
        this.mMacro.setVisible(false);

        // Help menu
        JMenu help_menu = new JMenu("Help");
        miVer = new JMenuItem("Version ...");
        help_menu.add(miVer);
        myMenuBar.add(help_menu);
        mHelp = help_menu;

        setJMenuBar(myMenuBar);

        MicroFrame.eventDivider eD = new MicroFrame.eventDivider();
        miUndo.addActionListener(eD);
        miRedo.addActionListener(eD);
        miCmt.addActionListener(eD);
        miCls.addActionListener(eD);
        miCut.addActionListener(eD);
        miCpy.addActionListener(eD);
        miPst.addActionListener(eD);
        miCpyDesc.addActionListener(eD);
        miPstDesc.addActionListener(eD);
        miAdd.addActionListener(eD);
        miRen.addActionListener(eD);
        miDel.addActionListener(eD);
        miCpyMacro.addActionListener(eD);
        miMov.addActionListener(eD);
        miMrk.addActionListener(eD);
        miClm.addActionListener(eD);
        miSch.addActionListener(eD);
        miRep.addActionListener(eD);
        miVer.addActionListener(eD);
    }

    // Re-applies the Complete state to the cut, copy and paste items; an expansion window calls it
    // on its opener when it closes.
    private void editMenuEnable() {
        boolean flg = cmp.isSelected();
        miCut.setEnabled(!flg);
        miCpy.setEnabled(!flg);
        miPst.setEnabled(!flg);
        miCpyDesc.setEnabled(!flg);
        miPstDesc.setEnabled(!flg);
    }

    private class eventDivider implements ActionListener {

        /**
         * Dispatches by comparing the event source with each menu item and button. In a frame
         * without a parent, Close acts like OK.
         */
        public void actionPerformed(ActionEvent e) {
            Object ob = e.getSource();
            if (ob == miCls) {
                if (prt == null) {
                    okAction(e); // ExtentionAction
                } else {
                    closeAction();
                }

            } else if (ob == miCmt) {
                commitAction();

            } else if (ob == miUndo) {
                undoAction(e);

            } else if (ob == miRedo) {
                redoAction(e);

            } else if (ob == miCut) {
                cutAction(e);

            } else if (ob == miCpy) {
                copyAction(e);

            } else if (ob == miPst) {
                pasteAction(e);

            } else if (ob == miCpyDesc) {
                copyDescAction(e);

            } else if (ob == miPstDesc) {
                pasteDescAction(e);

            } else if (ob == miAdd) {
                newMacroAction(e);

            } else if (ob == miSch) {
                searchAction(e);

            } else if (ob == miRep) {
                replaceAction(e);

            } else if (ob == miRen) {
                renameAction(e);

            } else if (ob == miDel) {
                deleteAction(e);

            } else if (ob == miCpyMacro) {
                copyMacroAction();

            } else if (ob == miMov) {
                moveAction();

            } else if (ob == miMrk) {
                markAction();

            } else if (ob == miClm) {
                clsMarkAction();

            } else if (ob == miVer) {
                versionAction(e);

            } else if (ob == exb) {
                extentionAction(e);

            } else if (ob == nmb) {
                // The New Macro button and menu item share newMacroAction.
                newMacroAction(e);

            } else if (ob == okb) {
                okAction(e);
            }
        }
    }

    class listDivider implements ListSelectionListener {

        /**
         * Reacts only when the source's class name ends in List and its component name is
         * TypeList, the name TypeItem gives its JList.
         */
        public void valueChanged(ListSelectionEvent e) {
            Object obj = e.getSource();
            String objType = obj.getClass().getName();
            if (objType.endsWith("List")) {
                if (((Component) obj).getName().compareTo("TypeList") == 0) {
                    selectAction(e);
                }
            }
        }
    }

    private class changeDivider implements ItemListener {

        /**
         * Only the Complete box is routed, to completeAction.
         */
        public void itemStateChanged(ItemEvent e) {
            if (e.getSource() == cmp) {
                completeAction(e);
            }
        }
    }

    private class TabbedPaneListener implements ChangeListener {

        public void stateChanged(ChangeEvent e) {
            JTabbedPane tb = (JTabbedPane) e.getSource();
            // The Macro menu and the New Macro button appear only on the Macro tab,
            // and mMacro is null in the expansion window.
            if (tb.getSelectedIndex() == macroIdx) {
                nmb.setVisible(true);
                if (mMacro != null) {
                    mMacro.setVisible(true);
                }
            } else {
                nmb.setVisible(false);
                if (mMacro != null) {
                    mMacro.setVisible(false);
                }
            }
        }
    }

    // Opens the expansion window on the first press; later presses bring it to the front. The
    // child is given copies of the stage names and settings it needs for labels and locks, as it
    // never runs setData.
    private void extentionAction(ActionEvent e) {
        if (child == null) {
            // The table is built from the current macro texts, so edits not yet committed are
            // expanded too.
            MacroTable table = makeMacroTable();
            MicroFrame mf = new MicroFrame();
            child = mf;
            mf.setTitle("Micro Op. Description with Macro Expansion");
            // stgName is copied element by element, so each frame has its own array.
            mf.stgName = new String[stgName.length];
            for (int j = 0; j < stgName.length; j++) {
                mf.stgName[j] = stgName[j];
            }
            mf.comNum = comNum;
            mf.design = design;
            mf.compiler = compiler;
            mf.extentionAction(this, table);
            // Removing New Macro from the child's content pane keeps it out of that window.
            mf.remove(mf.nmb);
        } else {
            child.toFront();
        }
    }

    // Fills this new frame from opener mf: copies each tab's list, rebuilds each item with macro
    // calls expanded, makes all texts read-only and shows the window. Returns false and disposes
    // the frame when an expansion fails.
    private boolean extentionAction(MicroFrame mf, MacroTable table) {

        mfprt = mf;

        String macroname = "";
        String macrodesc = "";

        // Closing the window runs okAction, which also clears the opener's child link.
        this.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) { // Close means OK.
                MicroFrame m = (MicroFrame) (e.getWindow());
                m.okAction();
            }
        });

        boolean flg = true;
        int cnt = 0;
        int tplcnt;
        // Lists are copied by value into this frame's lists, keeping the opener's tab names.
        for (tplcnt = 0; tplcnt < mf.tpl.length; tplcnt++) {
            if (mf.tpl[tplcnt] == null) {
                break;
            }
            /* Type List */
            {
                String name = mf.tpl[tplcnt].getName();
                Object[] type = ((DefaultListModel) mf.tpl[tplcnt].tlist.getModel()).toArray();

                String[] type_list = new String[type.length];
                for (int i = 0; i < type.length; ++i) {
                    type_list[i] = (String) type[i];
                }
                tpl[tplcnt].setList(name, type_list);
            }
        }
        // Start on the tab and item that are shown in the opener.
        int index = mf.ttab.getSelectedIndex();
        ttab.setSelectedIndex(index);
        setList(mf.tpl[index].getName());
        String select = (String) mf.tpl[index].tlist.getSelectedValue();
        if (select == null) {
            select = new String("Empty");
        }
        // Same length as the opener's bpl so an item keeps its index in both frames.
        bpl = new BhvrItem[mf.bpl.length];
        int bhvrcnt;
        int i;
        for (bhvrcnt = 0, tplcnt = 0; tplcnt < mf.bhvr.length && flg; tplcnt++) {
            // This walk takes mf.bpl[bhvrcnt] in sequence until each tab panel has as many cards as
            // in mf, so it relies on mf.bpl holding items in the same order their cards were added
            // to mf.bhvr. Slot 0 ("Empty") is the first card of the Common panel. As in setData,
            // an item with no card in mf (an invalid instruction or exception) gets none here.
            for (; (bhvr[tplcnt].getComponentCount() < mf.bhvr[tplcnt].getComponentCount()) && mf.bpl[bhvrcnt] != null; bhvrcnt++) {
                int k = 0;
                boolean macroflg = false;
                DefaultListModel model;
                JList list;
                list = mf.tpl[macroIdx].tlist; // take the Macro extension.Type:Macro
                model = (DefaultListModel) (list.getModel());
                String temp = mf.bpl[bhvrcnt].getName();
                for (int j = 0; j < model.getSize(); j++) {
                    if (temp.compareTo((String) model.getElementAt(j)) == 0) {
                        macroflg = true;
                        break;
                    }
                }
                String[] desclist;
                String val_variable;
                // Macro bodies are copied unchanged. Every other item is expanded through the
                // macro table: first the stage descriptions, then the variable text. The first
                // expansion that fails ends the walk, and the whole window is disposed below.
                if (macroflg) { // Use as it is takes over it.In case of the macro.
                    desclist = mf.bpl[bhvrcnt].getDesc();
                    val_variable = mf.bpl[bhvrcnt].getVariableDesc();
                } else { // Extension process.In case of instruction.
                    String tabname = "";
                    // The Empty item has tplIndex NOINDEX and passes an empty tab name to the
                    // table.
                    int l = mf.bpl[bhvrcnt].getTplIndex();
                    if (l >= 0) {
                        tabname = tpl[l].getName();
                    }
                    String[] srcdesc = mf.bpl[bhvrcnt].getDesc();
                    desclist = table.extend(srcdesc, tabname, mf.bpl[bhvrcnt].getName());
                    flg = table.getExtendFlag();
                    if (!flg) {
                        bhvrcnt++;
                        break;
                    }

                    String val_temp = mf.bpl[bhvrcnt].getVariableDesc();
                    val_variable = table.variable_extend(srcdesc, tabname, mf.bpl[bhvrcnt].getName(), val_temp);
                    flg = table.getExtendFlag();
                    if (!flg) {
                        bhvrcnt++;
                        break;
                    }
                }
                String lst = mf.bpl[bhvrcnt].getName();
                int instid = mf.bpl[bhvrcnt].getInstId();
                // Rows are renumbered from 1 for the expanded texts, stopping at a null text,
                // where setItem also stops; instid is kept so instruction rows still get stage
                // names.
                String[] idlist = new String[desclist.length];
                for (int j = 0; (j < desclist.length) && desclist[j] != null; j++) {
                    idlist[j] = String.valueOf(j + 1);
                }

                // Set to the item
                bpl[bhvrcnt] = new BhvrItem();
                bpl[bhvrcnt].setItem(lst, idlist, desclist, instid);
                // Items with no rows, such as Empty, get no variable row.
                if (mf.bpl[bhvrcnt].phs != 0) {
                    bpl[bhvrcnt].setVariable(lst, idlist, val_variable);
                    bpl[bhvrcnt].vtxa.setEditable(false);
                }
                if (mf.bpl[bhvrcnt].getParent() != null) {
                    bhvr[tplcnt].add(bpl[bhvrcnt], lst);
                }
                for (int k1 = 0; k1 < bpl[bhvrcnt].phs; k1++) {
                    bpl[bhvrcnt].txa[k1].setEditable(false);
                }
                bpl[bhvrcnt].setTplIndex(mf.bpl[bhvrcnt].getTplIndex());
            }
        }
        // Each list's selection is copied once the items exist, so the selection listener finds
        // their cards.
        for (i = 0; i < mf.tpl.length; i++) {
            if (mf.tpl[i] == null) {
                break;
            }
            int sel = mf.tpl[i].tlist.getSelectedIndex();
            tpl[i].tlist.setSelectedIndex(sel);
        }
        // On success the window becomes a viewer: edit, help, expansion and replace controls are
        // hidden and OK is shown.
        if (flg) {
            showCard(ttab.getSelectedIndex(), select);

            miCut.setEnabled(false);
            miCpy.setEnabled(false);
            miPst.setEnabled(false);
            miCpyDesc.setEnabled(false);
            mEdit.setVisible(false);

            mHelp.setVisible(false);

            exb.setVisible(false);
            miRep.setVisible(false);

            // With mMacro null, the tab listener in the expansion window no longer shows a Macro
            // menu; one shown for the Macro tab of the parent is hidden first.
            mMacro.setVisible(false);
            mMacro = null;
            nmb.setVisible(false);
            cmp.setVisible(false);
            okb.setVisible(true);

            setLocation(10, 10);
            setVisible(true);
            return true;
        } else {
            // On failure the frame is discarded and the opener's child link cleared, so the next
            // press tries again.
            dispose();
            mfprt.child = null;
            return false;
        }
    }

    // Collects each bpl item whose name is in the Macro list, with its current stage and variable
    // texts, in bpl order, into a table sized by the list length.
    private MacroTable makeMacroTable() {
        JList list = tpl[macroIdx].tlist;
        DefaultListModel model = (DefaultListModel) (list.getModel());
        MacroTable table = new MacroTable(model.getSize());
        for (int i = 0; i < bpl.length; i++) {
            if (bpl[i] == null) {
                break;
            }
            boolean macroflg = false;
            BhvrItem bp = null;
            String name = bpl[i].getName();
            for (int j = 0; j < model.getSize(); j++) {
                if (name.compareTo((String) model.getElementAt(j)) == 0) {
                    bp = bpl[i];
                    macroflg = true;
                    break;
                }
            }
            if (macroflg) {
                table.add(name, bp.getDesc(), bp.getVariableDesc());
            }
        }
        return table;
    }

    // No own index is passed, so any existing macro with the same name clashes.
    private int checkNewMacro(String name, String numOfPhase) {
        return checkNewMacro(name, numOfPhase, -1);
    }

    // Validates a spec NAME(ARG1,...) and a phase count, returning the count (1 to 100) or -1
    // after a message saying why. tlidx is the list index of a macro being renamed, which may keep
    // its own name.
    private int checkNewMacro(String name, String numOfPhase, int tlidx) {
        int p;
        int n = 0;

        int start = name.indexOf("(");
        int end = name.indexOf(")");
        // A second '(' after the first is refused; with no '(' at all, start is -1, the search
        // from 0 finds nothing, and the next test reports it.
        if ((n = name.indexOf("(", start + 1)) > start) {
            JOptionPane.showMessageDialog(this, "Redefined '('." + "\nMacro name format is "
                    + "NAME(ARG1, ARG2, ...)");
            return -1;
        }
        if (start < 0) {
            JOptionPane.showMessageDialog(this, "Macro doesn't have a '('." + "\nMacro name format is "
                    + "NAME(ARG1, ARG2, ...)");
            return -1;
        }
        if (end < 0) {
            JOptionPane.showMessageDialog(this, "Macro doesn't have a ')'." + "\nMacro name format is "
                    + "NAME(ARG1, ARG2, ...)");
            return -1;
        }
        // The ')' must be the last character: F(a)x has end 3 and length 5, so it is refused.
        if (name.length() - 1 > end) {
            JOptionPane.showMessageDialog(this, "Illegal character found after ')'." + "\nMacro name"
                    + " format is NAME(ARG1, ARG2, ...)");
            return -1;
        }

        String mac_name = name.substring(0, start);
        // Skip leading spaces up to the first letter.
        search_name: for (p = 0;; p++) {
            if (p == mac_name.length()) {
                JOptionPane.showMessageDialog(this, "No Macro Name.");
                return -1;
            }
            // The first non-space character must be a letter; the p++ before break moves past it.
            if ((Character.isLetter(mac_name.charAt(p)))) {
                p++;
                break;
            } else if ((Character.isSpaceChar(mac_name.charAt(p)))
                    || (Character.isWhitespace(mac_name.charAt(p))) || (mac_name.charAt(p) == '\n')
                    || (mac_name.charAt(p) == '\t')) {
                ;
            } else {
                JOptionPane.showMessageDialog(this, "Macro Name must start alphabetical letter.");
                return -1;
            }
        }

        // The name continues with alphanumerics until a space.
        search_name: for (; p != mac_name.length(); p++) {
            if ((Character.isLetterOrDigit(mac_name.charAt(p)))) {
                ;
            } else if ((Character.isSpaceChar(mac_name.charAt(p)))
                    || (Character.isWhitespace(mac_name.charAt(p))) || (mac_name.charAt(p) == '\n')
                    || (mac_name.charAt(p) == '\t')) {
                // The first space ends the name and only spaces may follow, so AB C(x) is refused.
                p++;
                break;
            } else {
                JOptionPane.showMessageDialog(this, "Macro Name must be used alphanumeric character.");
                return -1;
            }
        }

        search_name: for (; p != mac_name.length(); p++) {
            if ((Character.isSpaceChar(mac_name.charAt(p))) || (Character.isWhitespace(mac_name.charAt(p)))
                    || (mac_name.charAt(p) == '\n') || (mac_name.charAt(p) == '\t')) {
                ;
            } else {
                JOptionPane.showMessageDialog(this, "Macro Name can't include space-character.");
                return -1;
            }
        }

        mac_name = mac_name.trim();

        String arg_tmp = name.substring(start + 1, end);
        // Commas come back as tokens so that empty arguments show up: a leading comma, two commas
        // in a row as in a,,b, or a trailing comma as in a, are all refused.
        StringTokenizer tckn = new StringTokenizer(arg_tmp, ",", true);

        int cnt = 0;
        boolean flg = false;
        boolean comma = false;
        ArrayList arglist = new ArrayList();
        while (tckn.hasMoreTokens()) {
            int k1 = 0;
            String temp = tckn.nextToken();
            if (cnt == 0) {
                if (temp.compareTo(",") == 0) {
                    JOptionPane.showMessageDialog(this, "Can't omit argument #" + (cnt + 1) + ".");
                    return -1;
                }
            }
            if (temp.compareTo(",") == 0) {
                if (flg == true) {
                    JOptionPane.showMessageDialog(this, "Can't omit argument #" + (cnt + 1) + ".");
                    return -1;
                }
                flg = true;
                comma = true;
                continue;
            }
            comma = false;
            cnt++;
            flg = false;

            // Each argument is checked like the name: leading spaces, a letter, then letters and
            // digits up to a space, then only spaces. An argument of only spaces is reported as
            // omitted when more tokens follow it.
            search_name2: for (; (tckn.countTokens() != 0) || (k1 != temp.length()); k1++) {
                if (k1 == temp.length()) {
                    JOptionPane.showMessageDialog(this, "Can't omit argument #" + cnt + ".");
                    return -1;
                }
                if ((Character.isLetter(temp.charAt(k1)))) {
                    k1++;
                    break;
                } else if ((Character.isSpaceChar(temp.charAt(k1)))
                        || (Character.isWhitespace(temp.charAt(k1))) || (temp.charAt(k1) == '\n')
                        || (temp.charAt(k1) == '\t')) {
                    ;
                } else {
                    JOptionPane.showMessageDialog(this, "Argument #" + cnt + " is illegal."
                            + "\nArgument name must start alphabetical letter.");
                    return -1;
                }
            }

            search_name2: for (; k1 != temp.length(); k1++) {
                if ((Character.isLetterOrDigit(temp.charAt(k1)))) {
                    ;
                } else if ((Character.isSpaceChar(temp.charAt(k1)))
                        || (Character.isWhitespace(temp.charAt(k1))) || (temp.charAt(k1) == '\n')
                        || (temp.charAt(k1) == '\t')) {
                    k1++;
                    break;
                } else {
                    JOptionPane.showMessageDialog(this, "Argument #" + cnt + " is illegal."
                            + "\nArgument name must be used alphanumeric character.");
                    return -1;
                }
            }

            search_name2: for (; k1 != temp.length(); k1++) {
                if ((Character.isSpaceChar(temp.charAt(k1))) || (Character.isWhitespace(temp.charAt(k1)))
                        || (temp.charAt(k1) == '\n') || (temp.charAt(k1) == '\t')) {
                    ;
                } else {
                    JOptionPane.showMessageDialog(this, "Argument #" + cnt + " is illegal."
                            + "\nArgument name can't include space-character.");
                    return -1;
                }
            }

            // Argument names are compared trimmed and ignoring case, so "a", " a" and "A" count
            // as the same argument.
            temp = temp.trim().toLowerCase();

            if (arglist.contains(temp)) {
                JOptionPane.showMessageDialog(this, "Argument #" + cnt + " is illegal."
                        + "\nArgument is already used.");
                return -1;
            }
            arglist.add(temp);
        }

        if (comma == true) {
            JOptionPane.showMessageDialog(this, "Can't omit argument #" + (cnt + 1) + ".");
            return -1;
        }

        /* macros */
        int i = tpl[macroIdx].tlist.getModel().getSize();
        String kk;
        // The name must differ from each macro's name before its '(', except the macro at tlidx;
        // this comparison is case-sensitive, unlike the argument check.
        for (int k1 = 0; k1 < i; k1++) {
            kk = (String) tpl[macroIdx].tlist.getModel().getElementAt(k1);
            int temp = kk.indexOf("(");
            if (temp > 0) {
                kk = kk.substring(0, temp);
            }
            if (mac_name.compareTo(kk) == 0) {
                if (k1 != tlidx) {
                    JOptionPane.showMessageDialog(this, "There is a same macro name.");
                    return -1;
                }
            }
        }

        /* Instruction */
        i = tpl[instIdx].tlist.getModel().getSize();
        // Instruction names are compared up to any ' #' suffix, trimmed, so ADD #2 counts as ADD.
        for (int k1 = 0; k1 < i; k1++) {
            kk = (String) tpl[instIdx].tlist.getModel().getElementAt(k1);
            int temp = kk.indexOf(" #");
            if (temp >= 0) {
                kk = kk.substring(0, temp);
                kk = kk.trim();
                if (mac_name.compareTo(kk) == 0) {
                    JOptionPane.showMessageDialog(this, "There is a same instruction name.");
                    return -1;
                }
            } else {
                if (mac_name.compareTo(kk) == 0) {
                    JOptionPane.showMessageDialog(this, "There is a same instruction name.");
                    return -1;
                }
            }

        }

        /* exceptions */
        int j = tpl[exptIdx].tlist.getModel().getSize();
        for (int k1 = 0; k1 < j; k1++) {
            kk = (String) tpl[exptIdx].tlist.getModel().getElementAt(k1);
            if (mac_name.compareTo(kk) == 0) {
                JOptionPane.showMessageDialog(this, "There is a same exception name.");
                return -1;
            }
        }

        // The phase text must be a decimal from 1 to 100 without a leading zero: 0 and 05 are
        // refused, 5 is accepted.
        int phase;
        try {
            phase = (new Integer(numOfPhase)).intValue();
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, "The number of phases must be a number.");
            return -1;
        }

        if (phase <= 0) {
            JOptionPane.showMessageDialog(this, "The number of phases must be more than 0.");
            return -1;
        }
        if (phase > 100) {
            JOptionPane.showMessageDialog(this, "The number of phases must be equal to or less than " + 100
                    + ".");
            return -1;
        }
        if (numOfPhase.charAt(0) == '0') {
            JOptionPane.showMessageDialog(this, "The number of phases must be a number.");
            return -1;
        }
        return phase;
    }

    // ---------- add a macro ----------

    private void newMacroAction(ActionEvent e) {
        // Asks for a spec and a stage count until checkNewMacro accepts them or the user cancels,
        // then adds a macro with empty rows; works only on the Macro tab.
        JList list;
        DefaultListModel model;
        JTextField Spec;
        JTextField Stage;
        Object[] message;
        int phase = -1;
        String[] opt = { "OK", "Cancel" };

        if (ttab.getSelectedIndex() != macroIdx) {
            return;
        }
        // Insert mode needs a selected macro to insert before.
        if (miIns.isSelected()) {
            if (selectedMacro == null) {
                JOptionPane.showMessageDialog(this, "Insert mode is selected.\n"
                        + "Please select a Macro name from the list.");
                return;
            }
        }

        list = tpl[macroIdx].tlist;
        model = (DefaultListModel) (list.getModel());
        if (model.getSize() >= MAX_MACRO) {
            JOptionPane.showMessageDialog(this, "Maximum count of macro is " + MAX_MACRO + ".");
            return;
        }

        Spec = new JTextField();
        Stage = new JTextField();
        message = new Object[] { "Please enter a new Macro specification.", "\nMacro name & args \n         e.g. NAME(ARG1,ARG2)",
                Spec, "Num. of Stages", Stage };

        String name = "";
        String numOfPhase = "";
        // phase starts at -1 and stays negative while the input is empty or refused, so the dialog
        // reopens with the last input still in the fields.
        while (phase < 0) {
            if (JOptionPane.showOptionDialog(this, message, "New Macro Confirm", JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE, null, opt, opt[0]) != JOptionPane.OK_OPTION) {
                return;
            }

            name = Spec.getText().trim();
            numOfPhase = Stage.getText().trim();
            if ((name.length() == 0) || (numOfPhase.length() == 0)) {
                JOptionPane.showMessageDialog(this, "You must specify a macro name and "
                        + "a number of phases");
            } else {
                phase = checkNewMacro(name, numOfPhase);
            }

        }

        // The stored name is normalised by trimMacro, so F( a , b ) becomes F(a,b).
        String mname = trimMacro(name); // The name of the Macro describes it by this.
        // The item must be in bpl before showNewMacroItem moves it and selects its row.
        setNewMacroItem(mname, phase);
        showNewMacroItem(model, mname);
        return;
    }

    private void setNewMacroItem(String mname, int phase) {
        setNewMacroItem(mname, phase, null);
    }

    // Puts a new macro item into the first free slot of bpl, with phase empty rows, or with copies
    // of mi's row and variable texts when mi is given, and shows its card. Nothing is added when
    // bpl has no free slot.
    private void setNewMacroItem(String mname, int phase, BhvrItem mi) {
        String[] idlist = new String[phase];
        String[] desclist = new String[phase];
        for (int j = 0; j < phase; j++) {
            Integer in = new Integer(j + 1);
            idlist[j] = in.toString();
            desclist[j] = new String("");
        }
        String variable = new String("");

        // With mi, the rows come from mi; copyMacroAction passes mi's row count as phase, so ids
        // and texts match in length.
        if (mi != null) {
            desclist = mi.getDesc();
            variable = mi.getVariableDesc();
        }

        for (int j = 0; j < bpl.length; j++) {
            if (bpl[j] == null) {
                bpl[j] = new BhvrItem();
                // Macros created in a Base Processor Design are marked as base items, all others
                // not.
                if (design.equals("Base Processor Design")) {
                    bpl[j].setItem(mname, idlist, desclist, true);
                } else {
                    bpl[j].setItem(mname, idlist, desclist, false);
                }
                bpl[j].setVariable(mname, idlist, variable);
                bpl[j].setTplIndex(macroIdx);
                bhvr[macroIdx].add(bpl[j], mname);
                showCard(macroIdx, mname);
                break;
            }
        }
    }

    // Adds mname to the Macro list and selects it. In insert mode the new item, last in bpl, is
    // moved to the selected macro's slot and the items from there on shift up one: with bpl E, C,
    // I1, M1, M2, new and M2 selected, the result is E, C, I1, M1, new, M2.
    private void showNewMacroItem(DefaultListModel model, String mname) {
        int selectedIndex;
        int selectedBhvrItemIndex;
        int i, last;
        last = -1;
        // last ends as the index of the final used slot, which holds the item just added.
        for (i = 0; i < bpl.length; i++) {
            if (bpl[i] == null) {
                break;
            }
            last = i;
        }
        if (miIns.isSelected()) {
            selectedIndex = tpl[macroIdx].tlist.getSelectedIndex();
            selectedBhvrItemIndex = getBhvrItemIndex(macroIdx, (String) (tpl[macroIdx].tlist
                    .getSelectedValue()));
            BhvrItem mi = bpl[last];
            for (i = last; i > selectedBhvrItemIndex; i--) {
                BhvrItem bItem = bpl[i - 1];
                bpl[i] = bItem;
            }
            bpl[selectedBhvrItemIndex] = mi;
            model.insertElementAt(mname, selectedIndex);
            tpl[macroIdx].tlist.setSelectedIndex(selectedIndex);
        } else {
            model.addElement(mname);
            tpl[macroIdx].tlist.setSelectedIndex(model.getSize() - 1);
        }
        tpp.validate();
    }

    /**
     * Close.
     */
    private void okAction(ActionEvent e) {
        okAction();
    }

    // Closes an expansion window: releases its lists and items, re-enables the opener's edit items
    // according to its Complete state, and clears the opener's child link so a new window can be
    // opened.
    private void okAction() {
        setVisible(false);
        tpp.removeAll();
        tpl = null;
        bpp.removeAll();
        bpl = null;
        mfprt.editMenuEnable();
        dispose();
        mfprt.child = null;
    }

    // Checking Complete saves the data first unless getComplete already reports completion;
    // unchecking while getComplete is false returns at once. Otherwise the Edit items and text
    // areas follow the box and completeDesign is told the new state.
    private void completeAction(ItemEvent e) {
        boolean flg = cmp.isSelected();
        if (flg) {
            if (!getComplete()) {
                registData();
            }
        } else {
            if (!getComplete()) {
                return;
            }
        }
        editMenuEnable();
        setEditable(!flg);
        completeDesign(flg);
    }

    // Sets each item's variable and row areas editable or not, white when editable; locked base
    // items stay read-only with the default AWT Panel background whatever flg is. New Macro,
    // Replace and the Edit and Macro menus follow flg too.
    private void setEditable(boolean flg) {
        for (int i = 0; i < bpl.length; i++) {
            if (bpl[i] == null) {
                break;
            }
            boolean b;
            Color co;
            if (design.equals("New Design with Base Processor") && compiler.equals("Yes") && bpl[i].getBase()) {
                // Base Processor Design flg is disenabled.
                b = false;
                co = new Panel().getBackground();
            } else {
                b = flg;
                co = Color.WHITE;
            }
            bpl[i].vtxa.setEditable(b);
            bpl[i].vtxa.setBackground(co);

            for (int j = 0; j < bpl[i].phs; j++) {
                bpl[i].txa[j].setEditable(b);
                bpl[i].txa[j].setBackground(co);
            }
        }
        nmb.setEnabled(flg);
        miRep.setEnabled(flg);
        mEdit.setEnabled(flg);
        mMacro.setEnabled(flg);
    }

    /**
     * Write the information inputted at the peas database.
     */
    protected void registData() {

        // Only a frame with a parent writes; an expansion window returns at once.
        if (prt == null) {
            return;
        }
        String flg = new String();
        if (getComplete()) {
            flg = "ON";
        } else {
            flg = "OFF";
        }
        // Writes the completion flag, then each tab's whole subtree under MOD, then calls
        // saveDesign and setRgstFlg.
        prt.curDB.exchangePart("MOD{Complete", flg);
        for (int i = 0; i < tpl.length; i++) {
            exchangeMODItem(i);
        }

        saveDesign();

        prt.setRgstFlg();
    }

    // Serialises each item of one tab into nested braces and replaces MOD{<tab> with the result;
    // names and texts pass through checkDBform. An instruction ADD with id 3, variable v and rows
    // x and y gives ADD{id{3}variable{v}1{x}2{y}}; macros also get BaseProcessor{true or false}.
    public void exchangeMODItem(int tplIndex) { // Tab particular operation
        String itemIndex = PeasDB.checkDBform(tpl[tplIndex].getName());
        String temp_str = new String();
        for (int i = 0; i < bpl.length; i++) {
            if (bpl[i] == null) {
                break;
            }
            if (bpl[i].getTplIndex() == tplIndex) { // In case the tab number is the same number as the number of items.
                String na = bpl[i].getName();
                temp_str = temp_str + PeasDB.checkDBform(na) + "{";
                if (itemIndex.compareTo("Instruction") == 0) {
                    temp_str = temp_str + "id" + "{" + bpl[i].getInstIdStr() + "}";
                }
                String[] descs = bpl[i].getDesc();
                if (descs.length != 0) {
                    temp_str = temp_str + "variable" + "{" + PeasDB.checkDBform(bpl[i].getVariableDesc()) + "}";
                }
                for (int j = 0; j < descs.length; j++) {
                    temp_str = temp_str + String.valueOf(j + 1);
                    temp_str = temp_str + "{" + PeasDB.checkDBform(descs[j]) + "}";
                }
                if (itemIndex.equals("Macro")) {
                    boolean base = bpl[i].getBase();
                    temp_str = temp_str + "BaseProcessor" + "{" + String.valueOf(base) + "}";
                }
                temp_str = temp_str + "}";
            }
        }
        String str = "MOD" + "{" + itemIndex;
        prt.curDB.exchangePart(str, temp_str);
    }

    /**
     * Update the description contents.
     * 
     * @param lse
     *            Event of ListSelection.
     */
    private void selectAction(ListSelectionEvent lse) {
        // listDivider calls this on each selection change in a TypeList.
        JList list = (JList) lse.getSource();
        String select = (String) list.getSelectedValue();
        // A JList sits in a viewport inside the TypeItem's scroll pane, so three getParent steps
        // reach the TypeItem and tell which tab's list fired; selectedMacro follows the Macro
        // list, including null when its selection is cleared.
        if (list.getParent().getParent().getParent() == tpl[macroIdx]) {
            selectedMacro = select;
        }
        if (select == null) {
            select = new String("Empty");
        }
        // The card is shown in the list's own tab, as setData selects in every list while one
        // tab is shown.
        for (int i = 0; i < tpl.length; i++) {
            if (list.getParent().getParent().getParent() == tpl[i]) {
                showCard(i, select);
            }
        }
    }

    /** Shows the item's card in the behaviour panel of tab type, which has a CardLayout of its own. */
    private void showCard(int type, String name) {
        ((CardLayout) bhvr[type].getLayout()).show(bhvr[type], name);
    }

    /**
     * Replicates the peas data on the window to a peas database.
     * 
     * @return Always true.
     */
    protected boolean commitAction() {
        // Saves through registData and reports success.
        registData();
        return true;
    }

    /**
     * {@inheritDoc} <br>
     * <br>
     */
    protected void closeAction() {
        // An editable frame that is not complete asks Yes (save), No (discard) or Cancel (stay
        // open). Then the dialogs close, the lists and panels are emptied, and any expansion
        // window is closed too.
        if (status == SubFrame.EDITABLE) {
            if (!getComplete()) {
                int res = JOptionPane.showConfirmDialog(this, REGIST, "Confirm", JOptionPane.YES_NO_CANCEL_OPTION);
                if (res == JOptionPane.YES_OPTION) {
                    registData();
                } else if (res == JOptionPane.CANCEL_OPTION) {
                    return;
                }
                showUncompletedProcesses();
            }
        }
        msf.close();
        mrf.close();
        setVisible(false);
        for (int i = 0; i < typeList.length; i++) {
            tpl[i].tlist.removeAll();
            bhvr[i].removeAll();
        }

        finishDesign();
        if (prt != null) {
            SubFrame.changeStatus(this, SubFrame.CLOSED);
        }
        // child.okAction clears this frame's child field through mfprt.
        if (child != null) {
            child.okAction(null);
        }
    }

    // Saves all data and re-applies the Complete state through completeDesign.
    public void AdjustData() {
        registData();
        completeDesign(getComplete());
    }

    // Edit actions act on the text area that last had focus and do nothing when there is none.
    private void undoAction(ActionEvent e) {
        if (selectedTa != null) {
            selectedTa.undo();
        }
    }

    private void redoAction(ActionEvent e) {
        if (selectedTa != null) {
            selectedTa.redo();
        }
    }

    private void cutAction(ActionEvent e) {
        if (selectedTa != null) {
            selectedTa.cut();
        }
    }

    private void copyAction(ActionEvent e) {
        if (selectedTa != null) {
            selectedTa.copy();
        }
    }

    private void pasteAction(ActionEvent e) {
        if (selectedTa != null) {
            selectedTa.paste();
        }
    }

    // Copies the selected instruction's variable text and stage texts into vctCpyDesc; works only
    // on the Instruction tab with a selection.
    private void copyDescAction(ActionEvent e) {
        if (ttab.getSelectedIndex() != instIdx) {
            return;
        }
        if (tpl[instIdx].tlist.getSelectedIndex() == NOINDEX) {
            return;
        }
        vctCpyDesc = new Vector();

        // Texts are read as they are now, so edits not yet committed are copied too.
        String val = (String) tpl[instIdx].tlist.getSelectedValue();
        for (int i = 0; i < bpl.length; i++) {
            if (bpl[i].getName() == val) {
                String vDesc = bpl[i].getVariableDesc();
                String desc[] = bpl[i].getDesc();
                vctCpyDesc.addElement(vDesc);
                vctCpyDesc.addElement(desc);
                break;
            }
        }
    }

    // Appends the copied texts to the selected instruction: the variable text on a new line, and
    // each copied row to the row with the same index. A locked base item is refused with a
    // message.
    private void pasteDescAction(ActionEvent e) {
        if (ttab.getSelectedIndex() != instIdx) {
            return;
        }
        if (tpl[instIdx].tlist.getSelectedIndex() == NOINDEX) { // Selection item is not found.
            return;
        }
        // Exactly two elements means a copy has been taken since the last load.
        if (vctCpyDesc.size() != 2) {
            return;
        }

        String val = (String) tpl[instIdx].tlist.getSelectedValue();
        for (int i = 0; i < bpl.length; i++) {
            if (bpl[i].getName() == val) {
                if (design.equals("New Design with Base Processor") && compiler.equals("Yes")
                        && bpl[i].getBase()) {
                    // Base Processor cannot be edited.
                    JOptionPane.showMessageDialog(this, "Can't edit Micro Op. Description of Base Processor "
                            + InstFrame.getLabelStr() + ".", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                String vDesc = (String) (vctCpyDesc.elementAt(0));
                bpl[i].appendVariable(vDesc);
                String desc[] = (String[]) (vctCpyDesc.elementAt(1));
                bpl[i].appendDesc(desc);
                break;
            }
        }
    }

    /**
     * Show the search dialog.
     * 
     * @param ae
     *            Event of ActionListener.
     */
    private void searchAction(ActionEvent ae) {
        // Centres the search dialog on the screen size held by MainFrame, borrowed from the opener
        // in an expansion window; the dialog stays hidden while the replace dialog is showing.
        Dimension d = msf.getSize();
        int winX, winY;
        if (prt != null) { // main widow
            winX = (prt.screenSize.width - d.width) / 2;
            winY = (prt.screenSize.height - d.height) / 2;
        } else { // extention window
            winX = (mfprt.prt.screenSize.width - d.width) / 2;
            winY = (mfprt.prt.screenSize.height - d.height) / 2;
        }

        Point pos = new Point(winX, winY);
        msf.setLocation(pos);
        if (mrf.isShowing()) {
            JOptionPane.showMessageDialog(mrf, "Now Replace Window is opened. ");
            return;
        }
        msf.setVisible(true);
    }

    /**
     * Show the replace dialog.
     * 
     * @param ae
     *            Event of ActionListener.
     */
    private void replaceAction(ActionEvent ae) {
        // Centres the replace dialog the same way; it stays hidden while the search dialog is
        // showing.
        Dimension d = mrf.getSize();
        int winX, winY;
        if (prt != null) { // main frame
            winX = (prt.screenSize.width - d.width) / 2;
            winY = (prt.screenSize.height - d.height) / 2;
        } else { // extention window
            winX = (mfprt.prt.screenSize.width - d.width) / 2;
            winY = (mfprt.prt.screenSize.height - d.height) / 2;
        }
        Point pos = new Point(winX, winY);
        mrf.setLocation(pos);
        if (msf.isShowing()) {
            JOptionPane.showMessageDialog(msf, "Now Search Window is opened. ");
            return;
        }
        mrf.setVisible(true);
    }

    /**
     * Rename the selected macro name.
     * 
     * @param ae
     *            Event of Action.
     */
    private void renameAction(ActionEvent ae) {
        // Renames the selected macro once checkNewMacro accepts the new spec; the phase text 1
        // only satisfies the check, and the macro keeps its rows. A locked base macro is refused.
        String[] opt = { "OK", "Cancel" };
        String name;
        int tlidx = -1;
        if (ttab.getSelectedIndex() != macroIdx) {
            return;
        }
        if (selectedMacro == null) {
            return;
        }
        // In case of Base Processor Design,
        // don't rename macro of Base Processor for Ordinary Processor.
        if (design.equals("New Design with Base Processor") && compiler.equals("Yes")
                && bpl[getBhvrItemIndex(macroIdx, selectedMacro)].getBase()) {
            JOptionPane.showMessageDialog(this, "Can't rename " + selectedMacro + ".\n"
                    + "This is Base Processor Macro.");
            return;
        }

        Object[] message = new Object[] { "Please enter a new Macro specification.", "\nMacro name & args \n         e.g. NAME(ARG1,ARG2)", null };
        JTextField Spec = new JTextField();
        Spec.setText(selectedMacro);
        message[message.length - 1] = Spec;

        while (true) {
            if (JOptionPane.showOptionDialog(this, message, "New macro name", JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE, null, opt, opt[0]) != JOptionPane.OK_OPTION) {
                return;
            }
            name = Spec.getText();
            if (name.length() == 0) {
                JOptionPane.showMessageDialog(this, "You must specify a macro name.");
                continue;
            }
            // Passing the selected list index lets the macro keep its own name, so F(a) may become
            // F(a,b).
            tlidx = checkNewMacro(name, "1", tpl[macroIdx].tlist.getSelectedIndex());
            if (tlidx >= 0) {
                break;
            }
        }

        String NewMacro = trimMacro(name);

        // The list entry and the item's name and card key change together, and selectedMacro
        // follows the new name.
        replaceMacro(selectedMacro, NewMacro);
        replaceBhvrComName(selectedMacro, NewMacro);
        selectedMacro = NewMacro;
    }

    // Rebuilds name as NAME(ARG1,ARG2) with spaces trimmed around the name and each argument; the
    // name must contain '(' and ')', which checkNewMacro ensures.
    private String trimMacro(String name) {
        int iCnt = 0;
        int start = name.indexOf("(");
        int end = name.indexOf(")");
        String Macro = name.substring(0, start);
        Macro = Macro.trim();
        String Arg = name.substring(start + 1, end);
        String macro_arg = Macro + "(";
        StringTokenizer tckn = new StringTokenizer(Arg, ",");
        while (tckn.hasMoreTokens()) {
            iCnt++;
            if (iCnt != 1) {
                macro_arg = macro_arg + ",";
            }
            String temp = tckn.nextToken();
            temp = temp.trim();
            macro_arg = macro_arg + temp;
        }
        macro_arg = macro_arg + ")";
        return macro_arg;
    }

    // Changes the list entry in place so its position is kept; identical names return at once.
    private void replaceMacro(String OldName, String NewName) {
        if (OldName.compareTo(NewName) == 0) {
            return;
        }
        DefaultListModel listModel = (DefaultListModel) (tpl[macroIdx].tlist.getModel());
        int index = listModel.indexOf(OldName);
        try {
            listModel.set(index, NewName);
        } catch (ArrayIndexOutOfBoundsException e) {
            JOptionPane.showMessageDialog(this,
                    "It is made to be concerned also with the right macro name -- it cannot replace",
                    "Internal error", JOptionPane.ERROR_MESSAGE);
        }
    }

    // Renames the first item with OldName and adds it to the Macro panel again under NewName, so
    // its card is found by the new name.
    private void replaceBhvrComName(String OldName, String NewName) {
        int index = 0;
        while (bpl[index].getName().compareTo(OldName) != 0) {
            index++;
        }
        bpl[index].setName(NewName);
        bhvr[macroIdx].add(bpl[index], NewName);
        showCard(macroIdx, bpl[index].getName());
    }

    // Works only on the Macro tab with a selected macro; failures from deleteMacro become an error
    // message.
    private void deleteAction(ActionEvent ae) {
        if (ttab.getSelectedIndex() != macroIdx) {
            return;
        }
        if (selectedMacro == null) {
            return;
        }
        try {
            deleteMacro(selectedMacro);
        } catch (IllegalArgumentException e) {
            JOptionPane.showMessageDialog(this, "Can't delete a macro " + selectedMacro + ".",
                    "Internal error", JOptionPane.ERROR_MESSAGE);
        }
    }

    // Removes a macro from the list, its card from the Macro panel and its item from bpl, which is
    // rebuilt one slot shorter with the remaining items in order. A locked base macro is refused;
    // a name missing from the list throws IllegalArgumentException.
    private void deleteMacro(String MacroName) throws IllegalArgumentException {
        int index = 0;
        int count = 0;
        DefaultListModel listModel = (DefaultListModel) (tpl[macroIdx].tlist.getModel());
        if (!listModel.contains(MacroName)) {
            throw new IllegalArgumentException();
        }
        try {
            while (bpl[index].getName().compareTo(MacroName) != 0) {
                index++;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IllegalArgumentException();
        }
        int delIndex = index;
        if (design.equals("New Design with Base Processor") && compiler.equals("Yes")
                && bpl[delIndex].getBase()) {
            JOptionPane.showMessageDialog(this, "Can't delete " + MacroName + ".\n"
                    + "This is Base Processor Macro.");
            return;
        }
        BhvrItem bpl_new[] = new BhvrItem[bpl.length - 1];

        listModel.removeElement(MacroName);
        bhvr[macroIdx].remove(bpl[delIndex]);
        bhvr[macroIdx].repaint();

        bpl_new[count] = new BhvrItem();
        bpl_new[count] = bpl[count];
        count++;

        for (int i = 1; i < bpl.length; i++) {
            if (bpl[i] != null && i != delIndex) {
                bpl_new[count] = new BhvrItem();
                bpl_new[count] = bpl[i];
                count++;
            }
        }
        bpl = bpl_new;

        // Afterwards the card at the deleted position is shown, or the one before it when that
        // slot is now empty.
        if (listModel.size() == 0) {
            return;
        }
        if (bpl[delIndex] == null) {
            delIndex--;
        }
        showCard(macroIdx, bpl[delIndex].getName());
    }

    // Creates a new macro with the selected macro's rows and texts under a new name; the row count
    // comes from the source, so only the name is asked for.
    private void copyMacroAction() { // MacroMenu Copy
        int phase;
        String name;
        if (ttab.getSelectedIndex() != macroIdx) {
            return;
        }
        if (selectedMacro == null) {
            return;
        }

        DefaultListModel listModel = (DefaultListModel) (tpl[macroIdx].tlist.getModel());
        if (listModel.getSize() >= MAX_MACRO) {
            JOptionPane.showMessageDialog(this, "Maximum count of macro is " + MAX_MACRO + ".");
            return;
        }

        JTextField macro_name = new JTextField(selectedMacro);
        Object[] message = new Object[] {"Please enter a new Macro specification.", "\nMacro name & args \n         e.g. NAME(ARG1,ARG2)",
            macro_name};

        BhvrItem bp = null;
        while (true) {
            if (JOptionPane.showConfirmDialog(this, message, "Copy Macro Confirm", JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
                return;
            }
            name = macro_name.getText().trim();
            if (name.length() == 0) {
                JOptionPane.showMessageDialog(this, "You must specify a macro name.");
                continue;
            }

            // The source item is looked up inside the loop, and its row count becomes the phase
            // text checked by checkNewMacro.
            int i = getBhvrItemIndex(macroIdx, selectedMacro);
            bp = bpl[i];
            phase = checkNewMacro(name, String.valueOf(bp.getPhs()));
            if (phase >= 0) {
                break;
            }
        }

        name = trimMacro(name);
        setNewMacroItem(name, phase, bp);
        showNewMacroItem(listModel, name);
    }

    // Moves the marked macros, in the list and in bpl, to just above the selected macro and then
    // clears the marks; does nothing without marks.
    private void moveAction() {
        if (ttab.getSelectedIndex() != macroIdx) {
            return;
        }
        if (selectedMacro == null) {
            return;
        }
        if (vctMarkedIndex.size() == 0) {
            return;
        }

        String selMacName = tpl[macroIdx].tlist.getSelectedValue().toString();
        int j, k, cnt;
        int selectedIndex = tpl[macroIdx].tlist.getSelectedIndex();
        int selectedBhvrItemIndex = getBhvrItemIndex(macroIdx, selMacName);
        Vector vtBhvrItem = new Vector();
        for (j = 0; j < bpl.length; j++) {
            vtBhvrItem.addElement(bpl[j]);
        }

        Vector marked = new Vector();
        DefaultListModel model = (DefaultListModel) (tpl[macroIdx].tlist.getModel());
        // Marked entries are removed from the last mark to the first, and each removal before the
        // selection moves the insertion point down one. They are then re-inserted one by one at
        // the same point, so they end up just above the selected macro in the order they were
        // marked. Marks are list indexes taken when each was marked; each is moved up by the
        // marks above it already removed, in the list and in the items alike.
        for (j = vctMarkedIndex.size() - 1; j >= 0; j--) {
            cnt = Integer.parseInt(vctMarkedIndex.elementAt(j).toString());
            int above = 0;
            for (k = j + 1; k < vctMarkedIndex.size(); k++) {
                if (Integer.parseInt(vctMarkedIndex.elementAt(k).toString()) < cnt) {
                    above++;
                }
            }
            cnt -= above;
            marked.addElement(vtBhvrItem.remove(getBhvrItemIndex(macroIdx, model.getElementAt(cnt)
                    .toString()) - above));
            model.removeElementAt(cnt);
            if (cnt < selectedIndex) {
                selectedIndex--;
                selectedBhvrItemIndex--;
            }
        }
        // With list A, B, C, D, E, marks 1 then 3 and E selected at 4: D is removed (selection 3),
        // then B (selection 2), leaving A, C, E; inserting D and then B at 2 gives A, C, B, D, E.
        for (j = 0; j < marked.size(); j++) {
            BhvrItem bhvrItem = (BhvrItem) marked.elementAt(j);
            vtBhvrItem.insertElementAt(bhvrItem, selectedBhvrItemIndex);
            model.insertElementAt(bhvrItem.getName().toString(), selectedIndex);
        }
        // copyInto writes the reordered items back into the same bpl array; the vector has bpl's
        // length, so the trailing null slots stay in place.
        vtBhvrItem.copyInto(bpl);
        clsMarkAction();
        tpl[macroIdx].tlist.setSelectedIndex(selectedIndex);
    }

    // Adds the selected row's index to the marks once; the repaint lets CellRenderer show it.
    private void markAction() {
        if (ttab.getSelectedIndex() != macroIdx) {
            return;
        }
        if (selectedMacro == null) {
            return;
        }

        int index = tpl[macroIdx].tlist.getSelectedIndex();
        if (vctMarkedIndex.indexOf(Integer.valueOf(index)) == -1) {
            vctMarkedIndex.addElement(index);
            tpl[macroIdx].tlist.repaint();
        }
    }

    // Clears the marks and repaints the Macro list so their shading goes away.
    private void clsMarkAction() {
        vctMarkedIndex.clear();
        tpl[macroIdx].tlist.repaint();
    }

    private void versionAction(ActionEvent e) {
        prt.vf.call(prt, prt.curDB);
    }

    // Holds one text area and makes it selectedTa whenever it gains focus.
    private final class focusDivider extends FocusAdapter {
        private UndoTextArea master;

        /**
         * Row form: takes the area at index i of an item's row array.
         */
        public focusDivider(UndoTextArea[] ta, int i) {
            this.master = ta[i];
        }

        public focusDivider(UndoTextArea ta) { // variable
            this.master = ta;
        }

        public void focusGained(FocusEvent f) {
            setSelectedTextArea(master);
        }
    }

    private final class caretDivider implements CaretListener {

        /**
         * Each caret move, whether from typing, clicking or selecting, calls setReplaceFlg(0);
         * showTextArea and select save and restore the flag around their own caret changes.
         */
        public void caretUpdate(CaretEvent ce) {
            setReplaceFlg(0);
        }
    }
}
