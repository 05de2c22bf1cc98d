/*
 * A Swing window for browsing hardware models from an external model server, choosing parameter
 * values, and requesting function, port and estimation data for the chosen model. call() loads the
 * model tree by running a search query, and selecting a leaf in the tree runs classAction.
 * classAction queries the parameter list, builds one combo box per parameter in Param, then fills
 * the function-set and port-set text of the result panel. Estimate repeats those two queries and
 * adds area, delay and power estimates, while Instantiate hands the selection to the parent
 * ResFrame. Every query goes through sendQuery, and init must run before call because call and
 * estimateQuery read prt.
 */
package peas3;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Closing only hides the frame, so the same instance, its tree and its listeners are reused across
 * later call() invocations.
 */
public class FhmFrame extends JFrame {

    //------ All variables ------
    private JButton clb, inb, etb; //CLose,Instantiate,Estimate
    private JList clst;
    private DefaultListModel cdlm; //Class DefaultListModel
    /**
     * Set while call() replaces the list model so that listDivider ignores the selection events
     * that setModel can fire; it is cleared before classActionDel runs.
     */
    private boolean callFlg = false; //true during call()
    /**
     * Updated by classAction; listDivider skips classAction when the list's selected index equals
     * this, so reselecting the same row does not repeat the server queries.
     */
    private int resIndex = -1; //index of last selection

    /**
     * Row indices for rinfo.clearParaSet and setParaSetText; they must match the order of the
     * labels given to ResInfo in the constructor, Function Set first and Port Set second.
     */
    public final static int PARASET_FUNCTION_SET = 0;
    public final static int PARASET_PORT_SET = 1;

    /**
     * EST_* codes shown in the result panel, in display order; the same array is handed to
     * ResInfo.
     */
    private int[] DISP_EST_INDICES; //displayed estimation items
    private int DISP_EST_LEN;
    /**
     * Maps an EST_* code to its result-panel row; only the AREA, DELAY and POWER entries are set
     * and the rest stay 0, so for example estIndecies[EST_DELAY] is 1 and delay goes to the second
     * row.
     */
    private int[] estIndecies;

    /**
     * Display names indexed by EST_* code; estimateQuery uses them in its log message for a bad
     * reply.
     */
    private String[] EST_LIST = { "Gate", "Area", "Delay", "Cycle",
            "Execute Cycle", "Power" };
    /**
     * Each code is a position in EST_LIST and selects a function and type pair in estimateQuery.
     */
    private final int EST_GATE = 0;
    private final int EST_AREA = 1;
    private final int EST_DELAY = 2;
    private final int EST_CYCLE = 3;
    private final int EST_EXECYCLE = 4;
    private final int EST_POWER = 5;

    /**
     * Each FUNC and TYPE pair forms the head of an estimation query; for example the AREA pair
     * gives shape(area,model,level,...).
     */
    private final String GATE_FUNC = "shape";
    private final String GATE_TYPE = "gate_count";
    private final String AREA_FUNC = "shape";
    private final String AREA_TYPE = "area";
    private final String DELAY_FUNC = "timing";
    private final String DELAY_TYPE = "delay";
    private final String CYCLE_FUNC = "timing";
    private final String CYCLE_TYPE = "cycle";
    private final String EXECYCLE_FUNC = "cycle";
    private final String EXECYCLE_TYPE = "exec_cycle";
    private final String POWER_FUNC = "power";
    private final String POWER_TYPE = "power";

    /**
     * The class list is requested as search() and the parameter list as parameter(model,level).
     */
    private final String CLASS_LIST = "search";
    private final String PARAM_LIST = "parameter";

    /**
     * Level argument sent with every parameter, function, port and estimation query made from this
     * frame.
     */
    public static final String EST_LEVEL_NETLIST = "synthesis"; //netlist

    /**
     * In the shown code hname, portno and workname appear only in the "Can't connect" messages;
     * the query command line does not include them.
     */
    public String hname; //FHM Server host(in config file)
    public int portno;
    public String workname = null; //FHM Server workname(in config file)
    private Param prm;
    private ResFrame prt;
    public PeasDB fhmc;

    private final int wMenu = 650, hMenu = 445; //Menu Size
    private final String tMenu = "FHM Browser";
    /**
     * classAction and estimateAction refuse to query the server while this is 1; it is set only
     * from outside through setServerFlg.
     */
    private int serverFlg = 0;
    private boolean serverErrorFlg = false;

    ResInfo rinfo;

    /**
     * While an Instantiate or Estimate press is being handled, the matching field holds the
     * handling thread; otherwise it holds SubFrame.NULL_THREAD.
     */
    public Object syncInstanciater = SubFrame.NULL_THREAD;
    public Object syncEstimater = SubFrame.NULL_THREAD;

    public FHMTree ftree;
    /**
     * Minimum width in pixels for the tree's scroll pane, so the layout does not squeeze the model
     * tree below it.
     */
    private final static int MIN_TREE_WIDTH = 170;

    public JComboBox usecb;
    /**
     * Choices for the "Use as" box; classAction resets it to index 0, "(unspecified)", for each
     * newly loaded model.
     */
    public final static String useStr[] = { "(unspecified)", "Inst. Register",
            "Register File", "Prog. Counter", "Inst. Memory", "Data Memory",
            "Plain Register", "Mask Register" };

    //------ All Function ------
    public FhmFrame() {
        setBackground(SubFrame.COLOR);
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.BOTH;
        getContentPane().setLayout(gb);
        // Initial window size 650 x 445.
        setSize(wMenu, hMenu);
        //Model,Parameter,Value
        setHead(gb, gc);

        //list instance
        clst = new JList();

        // The tree, not clst, is the visible model selector: clst is never added to the content
        // pane and only holds the flat model list built in call().
        ftree = new FHMTree();
        JScrollPane fscroll = new JScrollPane();
        fscroll.getViewport().add(ftree);
        fscroll.setMinimumSize(new Dimension(MIN_TREE_WIDTH,
                fscroll.getMinimumSize().height));
        // Grid column 0, row 1, spanning 2 columns and 14 rows with zero weights, so the tree
        // keeps its width when the window grows.
        SubFrame.addOnGrid(getContentPane(), fscroll, gb, gc, 0, 1, 2, 14,
                0.0, 0.0);

        //param panel instance
        prm = new Param();
        // Gives the parameter panel 100 extra pixels of internal height; ipady is reset to 0 below
        // because gc is shared by all later addOnGrid calls.
        gc.ipady = 100;
        SubFrame.addOnGrid(getContentPane(), prm, gb, gc, 2, 1, 2, 3, 0.0, 0.0);

        //buttons instance
        gc.ipady = 0;
        clb = new JButton("Close");
        SubFrame.addOnGrid(getContentPane(), clb, gb, gc, 2, 13, 1, 1, 0.0, 0.0);
        inb = new JButton("Instantiate");
        SubFrame.addOnGrid(getContentPane(), inb, gb, gc, 3, 13, 1, 1, 0.0, 0.0);
        etb = new JButton("Estimate");
        SubFrame.addOnGrid(getContentPane(), etb, gb, gc, 4, 13, 1, 1, 0.0, 0.0);

        //"Use as" on FHMFrame
        JLabel ures = new JLabel("Use as");
        SubFrame.addOnGrid(getContentPane(), ures, gb, gc, 2, 4, 1, 1, 0.0, 0.0);
        usecb = new JComboBox(useStr);
        usecb.setMaximumRowCount(9);
        SubFrame.addOnGrid(getContentPane(), usecb, gb, gc, 2, 5, 2, 1, 0.0,
                0.0);

        //result part initialize
        DISP_EST_INDICES = new int[] { EST_AREA, EST_DELAY, EST_POWER };
        DISP_EST_LEN = DISP_EST_INDICES.length;
        estIndecies = new int[EST_LIST.length];
        estIndecies[EST_AREA] = 0;
        estIndecies[EST_DELAY] = 1;
        estIndecies[EST_POWER] = 2;

        // Two parameter-set labels, indexed by PARASET_FUNCTION_SET and PARASET_PORT_SET, plus one
        // estimate row per DISP_EST_INDICES entry.
        rinfo = new ResInfo(new String[] { "Function Set", "Port Set" },
                new boolean[] { false, false }, DISP_EST_INDICES);
        // The only component with nonzero weights, so it takes all extra space when the window is
        // resized.
        SubFrame.addOnGrid(getContentPane(), rinfo, gb, gc, 2, 9, 5, 3, 1.0, 1.0);

        //any "Estimate" btn enabled
        etb.setEnabled(true);

        //add listener
        eventDivider keyL = new eventDivider();
        clb.addActionListener(keyL);
        inb.addActionListener(keyL);
        etb.addActionListener(keyL);
        listDivider mouseL = new listDivider();
        clst.addListSelectionListener(mouseL);
        ftree.addTreeSelectionListener(new TreeSelect());

        addWindowListener(new winDivider());
        // Closing from the window decoration goes to winDivider, which only hides the frame.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    }

    /**
     * Header labels over the tree column and the two parameter columns; Parameter and Value each
     * take horizontal weight 0.5.
     */
    private void setHead(GridBagLayout gb, GridBagConstraints gc) {
        JLabel lab = new JLabel("Model");
        SubFrame.addOnGrid(getContentPane(), lab, gb, gc, 0, 0, 1, 1, 0.0, 0.0);
        lab = new JLabel("Parameter");
        SubFrame.addOnGrid(getContentPane(), lab, gb, gc, 2, 0, 1, 1, 0.5, 0.0);
        lab = new JLabel("Value");
        SubFrame.addOnGrid(getContentPane(), lab, gb, gc, 3, 0, 1, 1, 0.5, 0.0);
    }

    /**
     * Reads connection settings from the configuration database; new Integer throws
     * NumberFormatException if portnum or timeout is not a decimal integer. Engine.TIME_LIMIT is
     * static, so this setting applies to every user of Engine.
     */
    public void init(ResFrame prt, PeasDB pdb) {
        //set ResFrame Object
        this.prt = prt;
        //server host
        hname = pdb.getString(new String[] { "service", "hostname" });
        //server port-number
        String portnum = pdb.getString(new String[] { "service", "portnum" });
        portno = (new Integer(portnum)).intValue();
        //server time limit
        String str = pdb.getString(new String[] { "service", "timeout" });
        Engine.TIME_LIMIT = (new Integer(str)).intValue();
        //FHM server workname
        workname = pdb.getString("AbsLevelArch{FhmWorkname{select");
    }

    /**
     * Rebuilds the model data from the server and shows the frame; if the class query fails it
     * returns without showing anything.
     */
    public void call(MainFrame meister, PeasDB fhmc) {
        callFlg = true;

        /*    
         Making one long array of models
         The items of each class are added in order
         */
        //Get class list from FHM Server		
        PeasDB fhmcl = classQuery();
        if (fhmcl == null) {
            callFlg = false;
            return;
        }

        //ListModel set by the new list
        cdlm = new DefaultListModel();
        String classes[];
        String modules[];
        String models[];
        // Walks a three-level tree FHM, class, module, model, stopping each level at its first
        // null or empty entry; for example class A with modules m1 holding [x] and m2 holding [y,
        // z] gives the list x, y, z.
        classes = fhmcl.getStringArray("FHM");
        for (int i = 0; i < classes.length; i++) {
            if (classes[i] == null || 0 == classes[i].length())
                break;
            modules = fhmcl.getStringArray(new String[] { "FHM", classes[i] });
            for (int j = 0; j < modules.length; j++) {
                if (modules[j] == null || 0 == modules[j].length())
                    break;
                models = fhmcl.getStringArray(new String[] { "FHM", classes[i],
                        modules[j] });
                for (int k = 0; k < models.length; k++) {
                    if (models[k] == null || 0 == models[k].length())
                        break;
                    cdlm.addElement(models[k]);
                }
            }
        }
        clst.setModel(cdlm); //model reset for model-browsing	
        // The search() query is sent a second time to build the tree, and FHMTreeMaker receives
        // null if that send fails.
        FHMTreeMaker ftm = new FHMTreeMaker(sendQuery(CLASS_LIST + "()"));
        ftree.setFHMTree(ftm.getFHMTree());
        callFlg = false;
        // Clears parameters and results left from an earlier call so nothing refers to the
        // previous model.
        classActionDel(null);

        ftree.setNotSelectedItem();

        // Instantiate is offered only when the parent frame is editable, while Estimate stays
        // enabled either way.
        if (prt.getStatus() == SubFrame.EDITABLE) {
            inb.setEnabled(true);
            setTitle(tMenu);
        } else { //[NOT EDITABLE]	
            inb.setEnabled(false);
            setTitle(tMenu + ":READ ONLY");
        }

        setVisible(true);
    }

    //----- Parameter Setting & Key get Panel (class'Param') -----
    private class Param extends JScrollPane {
        private GridBagLayout gb;
        private GridBagConstraints gc;
        private JPanel pnl;
        private JComboBox val[];
        /**
         * Number of combo boxes added so far; getParam returns exactly this many values.
         */
        private int cnt;
        /**
         * Parameter names in the same order as val; entries after the first null or empty name
         * stay null.
         */
        private String key[];

        private Param() {
            pnl = new JPanel();
            gb = new GridBagLayout();
            pnl.setLayout(gb);
            getViewport().add(pnl);
            gc = new GridBagConstraints();
            gc.fill = GridBagConstraints.HORIZONTAL;
        }

        private void setParamCnt(int cnt) {
            // Capacity equals the number of keys offered, and addParam stores into the next free
            // slot.
            val = new JComboBox[cnt];
            this.cnt = 0;
        }

        private void addParam(String parName, String menu[]) {
            // The name field keeps its preferred size, while the value box below switches to
            // horizontal fill with weight 1.0 to take the remaining width.
            gc.fill = GridBagConstraints.NONE;
            JTextField key = new JTextField(13);
            key.setText(parName);
            key.setEditable(false);
            SubFrame.addOnGrid(pnl, key, gb, gc, 0, GridBagConstraints.RELATIVE,
                    1, 1, 0.0, 0.0);
            JComboBox value = new JComboBox();
            // Menu entries are added up to the first null or empty one.
            for (int i = 0; i < menu.length; i++) {
                if (menu[i] == null || 0 == menu[i].length())
                    break;
                value.addItem(menu[i]);
            }
            gc.fill = GridBagConstraints.HORIZONTAL;
            // A gridwidth of 0 is GridBagConstraints.REMAINDER, which ends the row after the value
            // box.
            SubFrame.addOnGrid(pnl, value, gb, gc, 1, GridBagConstraints.RELATIVE,
                    0, 1, 1.0, 0.0);
            val[cnt++] = value;
        }

        private void clearParam() {
            pnl.removeAll();
            // A fresh layout replaces the old one so that constraints kept for the removed
            // components are dropped.
            gb = new GridBagLayout();
            pnl.setLayout(gb);
            val = null;
            cnt = 0;
            pnl.validate();
            pnl.repaint();
        }

        private void endParam() {
            // Empty filler with vertical weight 1.0 pushes the parameter rows to the top of the
            // scroll pane.
            JPanel p = new JPanel();
            SubFrame.addOnGrid(pnl, p, gb, gc, 0, GridBagConstraints.RELATIVE, 2,
                    1, 0.0, 1.0);
        }

        private String[] getParam() {
            // Builds a new array on each call; a box with no items yields null for its slot.
            String param[] = new String[cnt];
            for (int i = 0; i < cnt; i++) {
                param[i] = (String) val[i].getSelectedItem();
            }
            return param;
        }

        private String[] getParamKey() {
            // Returns the stored array itself, not a copy.
            return key;
        }

        private void setParamKey(String key[]) {
            // Keeps the full length so positions line up with val, even when copying stops at an
            // empty key.
            this.key = new String[key.length];
            for (int i = 0; i < key.length; i++) {
                if (key[i] == null || 0 == key[i].length())
                    break;
                this.key[i] = key[i];
            }
        }
    }

    //getter and setter for serverFlg
    public void setServerFlg(int serverFlg) {
        this.serverFlg = serverFlg;
    }

    public int getServerFlg() {
        return serverFlg;
    }

    public boolean getServerErrorFlg() {
        return serverErrorFlg;
    }

    public void setServerErrorFlg(boolean errorFlg) {
        serverErrorFlg = errorFlg;
    }

    //query
    protected String sendQuery(String query) {
        Runtime rt = null;
        String logfile = "meister/fhm_client.log";
        // Runtime.exec(String) splits the command on whitespace, so the query must contain no
        // spaces to reach the program as one argument.
        String commandLine = "fhm_client" + " " + query + " " + logfile;
        Process proc = null;

        try {
            rt = Runtime.getRuntime();
            proc = rt.exec(commandLine);
            // The program's standard output is closed unread; the reply is taken from the log file
            // instead.
            proc.getInputStream().close();
        } catch (IOException e) {
            System.out.println(e);
            JOptionPane.showMessageDialog(null, "FHM Server Error");
            return null;
        }
        if (proc != null)
            try {
                // Waiting for the process to exit keeps the log from being read before the client
                // has finished writing it.
                proc.waitFor();
            } catch (Exception e3) {
                System.out.println(e3);
                JOptionPane.showMessageDialog(null, "FHM Server Error");
                return null;
            }

        //file read in
        File logFile = new File(logfile);
        StringBuffer sbuf = new StringBuffer();
        // Reads in chunks of up to 50000 characters until end of file.
        char buf[] = new char[50000];
        int read = 0;

        try (FileReader fr = new FileReader(logFile)) {
            while ((read = fr.read(buf, 0, buf.length)) != -1) {
                sbuf.append(buf, 0, read);
            }

            fr.close();

            //removes the copyright mark from the strings.
            String reply = CopyrightUtils.removeCopyright(sbuf.toString(), "//");

            if (reply.length() == 0) {
                SubFrame
                        .outLog("Query \"" + query + "\" terminated.");
                JOptionPane.showMessageDialog(null, "FHM Server Error");
                return null;
            }

            SubFrame
                    .outLog("Query \"" + query + "\" finished as normally.");

            // The log file is deleted only after a non-empty reply; on an empty reply it stays in
            // place.
            logFile.delete();

            return reply;
        } catch (IOException e2) {
            SubFrame.outLog("Could not load file: "
                    + logFile.getName());
            JOptionPane.showMessageDialog(null, "FHM Server Error");
            return null;
        }
    }

    //FHM Server class-list		
    public PeasDB classQuery() {
        String src = sendQuery(CLASS_LIST + "()");
        if (src == null)
            return null;
        PeasDB pdb = new PeasDB();
        if (pdb == null)
            return null;
        if (!pdb.trace(src, 4)) {
            return null;
        }
        return pdb;
    }

    //FHM Server parameter-list		
    public PeasDB paramQuery(String model, String level) {
        String src = sendQuery(PARAM_LIST + "(" + model + "," + level + ")");
        if (src == null)
            return null;
        PeasDB pdb = new PeasDB();
        if (pdb == null)
            return null;
        if (!pdb.trace(src, 4)) {
            return null;
        }
        return pdb;
    }

    //FHM Server estimation	result	
    public PeasDB estimateQuery(String model, String level, int estMode,
            String param[]) {
        String func;
        String type;

        switch (estMode) {
            case EST_GATE:
                func = GATE_FUNC;
                type = GATE_TYPE;
                break;
            case EST_AREA:
                func = AREA_FUNC;
                type = AREA_TYPE;
                break;
            case EST_DELAY:
                func = DELAY_FUNC;
                type = DELAY_TYPE;
                break;
            case EST_CYCLE:
                func = CYCLE_FUNC;
                type = CYCLE_TYPE;
                break;
            case EST_EXECYCLE:
                func = EXECYCLE_FUNC;
                type = EXECYCLE_TYPE;
                break;
            case EST_POWER:
                func = POWER_FUNC;
                type = POWER_TYPE;
                break;
            default:
                return null;
        }
        String querystr;
        querystr = func + "(" + type + "," + model + "," + level;

        // The optimization priority comes from the parent frame's pri field, and only Area,
        // Performance and Power are accepted.
        if (prt.pri.compareTo("Area") == 0) { //area optimization
            querystr = querystr + ",priority=area";
        } else if (prt.pri.compareTo("Performance") == 0) { //speed optimization
            querystr = querystr + ",priority=delay";
        } else if (prt.pri.compareTo("Power") == 0) { //power optimization
            querystr = querystr + ",priority=power";
        } else {
            return null;
        }

        for (int i = 0; i < param.length; i++) {
            querystr = querystr + ":" + param[i];
        }
        String src = sendQuery(querystr + ")");
        if (src == null)
            return null;
        PeasDB pdb = new PeasDB();
        if (pdb == null)
            return null;
        if (!pdb.trace(src, 9)) {
            SubFrame
                    .outLog("Receive " + EST_LIST[estMode]
                            + " estimation result in illegal format or empty data.");
            return null;
        }
        return pdb;
    }

    //FHM parameter-set	
    public PeasDB functionSetQuery(String model, String level, String param[]) {
        String querystr = "function(" + model + "," + level;

        for (int i = 0; i < param.length; i++) {
            if (i == 0)
                querystr += "," + param[i];
            else
                querystr += ":" + param[i];
        }

        String src = sendQuery(querystr + ")");
        if (src == null)
            return null;

        PeasDB pdb = new PeasDB();
        if (pdb == null)
            return null;
        if (!pdb.trace(src, 41)) {
            return null;
        }
        return pdb;
    }

    /**
     * Same argument layout as functionSetQuery, sent under the portinfo name.
     */
    public PeasDB portSetQuery(String model, String level, String param[]) {
        String querystr = "portinfo(" + model + "," + level;

        for (int i = 0; i < param.length; i++) {
            if (i == 0)
                querystr += "," + param[i];
            else
                querystr += ":" + param[i];
        }

        String src = sendQuery(querystr + ")");
        if (src == null)
            return null;

        PeasDB pdb = new PeasDB();
        if (pdb == null)
            return null;
        if (!pdb.trace(src, 4)) {
            return null;
        }
        return pdb;
    }

    //Action-Menu Generate
    private class eventDivider implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            Object obj = ae.getSource();
            if (obj == clb) {
                closeAction();
            } else if (obj == inb) {
                // A thread takes ownership only when the marker holds NULL_THREAD; the comparison
                // below then lets only the owning thread run the action.
                synchronized (syncInstanciater) {
                    if (syncInstanciater == SubFrame.NULL_THREAD) {
                        syncInstanciater = Thread.currentThread();
                    }
                }
                if (syncInstanciater == Thread.currentThread()) {
                    // Close is disabled while the action runs so the frame cannot be hidden
                    // mid-operation.
                    clb.setEnabled(false);
                    instanciateAction(ae);
                    clb.setEnabled(true);
                    // Releases ownership so the next press can run.
                    syncInstanciater = SubFrame.NULL_THREAD;
                }
            } else if (obj == etb) {
                synchronized (syncEstimater) {
                    if (syncEstimater == SubFrame.NULL_THREAD) {
                        syncEstimater = Thread.currentThread();
                    }
                }
                if (syncEstimater == Thread.currentThread()) {
                    clb.setEnabled(false);
                    estimateAction(ae);
                    clb.setEnabled(true);
                    syncEstimater = SubFrame.NULL_THREAD;
                }
            }
        }
    }

    //List-Click Action
    private class listDivider implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent le) {
            // Ignores events fired while call() swaps the list model.
            if (le.getSource() == clst && !callFlg) {
                int ri = clst.getSelectedIndex();
                if (resIndex == ri) {
                    return;
                } else
                    classAction(null);
            }
        }
    }

    //Click x Action
    private class winDivider extends WindowAdapter {
        public void windowClosing(WindowEvent we) {
            if (we.getSource() == FhmFrame.this) {
                closeAction();
            }
        }
    }

    /**
     * Only hides the frame; the loaded data and listeners stay for the next call().
     */
    private void closeAction() {
        setVisible(false);
    }

    private void instanciateAction(ActionEvent ae) {
        String st = ftree.getSelectedName();

        if (st == null) {
            JOptionPane.showMessageDialog(this, "No Model chosen");
            return;
        }
        // Passes only the bare values from getParam, without the key= prefixes used for queries,
        // together with the tree path and the Use-as choice.
        prt.createInst(st, prm.getParam(), rinfo, ftree.getSelectedPath(),
                (String) usecb.getSelectedItem());
    }

    private void estimateAction(ActionEvent ae) {
        String st = ftree.getSelectedName();

        if (st == null) {
            JOptionPane.showMessageDialog(this, "No Model chosen");
            return;
        } else if (getServerFlg() == 1) {
            JOptionPane.showMessageDialog(this, "Can't connect to FHM Server"
                    + "(host:" + hname + " Port:" + portno + " Workname:"
                    + workname + ")");
            return;
        }

        String level = EST_LEVEL_NETLIST;
        String param[] = prm.getParam();
        String key[] = prm.getParamKey();
        // Because getParam returns a fresh array, prefixing each value with its key leaves the
        // combo boxes untouched; for example key W with value 8 becomes W=8.
        for (int i = 0; i < param.length; i++)
            param[i] = key[i] + "=" + param[i];

        //result reset
        rinfo.clearParaSet(PARASET_FUNCTION_SET);
        rinfo.clearParaSet(PARASET_PORT_SET);
        clearEst();

        PeasDB pdb;
        String result = null;
        String str[] = null;
        int len;
        // A message dialog without buttons is shown while querying, and each return path below
        // disposes it.
        MessageDialog md = new MessageDialog(null, MessageDialog.BT_NONE);
        md.message("Estimating the selected Model.");

        //function
        if (prm.getParam() == null) {
            md.dispose();
            return; //no class choose
        }

        pdb = functionSetQuery(st, level, param);
        if (pdb == null) {
            md.dispose();
            return;
        }
        str = pdb.getStringArray("FHM");
        len = str.length;
        result = "";
        // Reply lines are joined with newlines up to the first null entry.
        for (int i = 0; i < len && str[i] != null; i++) {
            result = result + str[i] + "\n";
        }
        rinfo.setParaSetText(PARASET_FUNCTION_SET, result);

        //port info
        pdb = portSetQuery(st, level, param);
        if (pdb == null) {
            md.dispose();
            return;
        }
        str = pdb.getStringArray("FHM");
        len = str.length;
        result = "";
        for (int i = 0; i < len && str[i] != null; i++) {
            result = result + str[i] + "\n";
        }
        rinfo.setParaSetText(PARASET_PORT_SET, result);

        md.dispose();
        result = null;
        str = null;

        //estimate
        str = estimateOneItem(st, level, EST_AREA, param);
        if (str == null || str.length == 0 || str[0] == null) {
            rinfo.setEstResult(estIndecies[EST_AREA], "N/A", "N/A", "N/A");
        } else {
            rinfo.setEstResult(estIndecies[EST_AREA], str[0], str[1], str[2]);
        }
        str = null;

        str = estimateOneItem(st, level, EST_DELAY, param);
        if (str == null || str.length == 0 || str[0] == null) {
            rinfo.setEstResult(estIndecies[EST_DELAY], "N/A", "N/A", "N/A");
        } else {
            rinfo.setEstResult(estIndecies[EST_DELAY], str[0], str[1], str[2]);
        }
        str = null;

        str = estimateOneItem(st, level, EST_POWER, param);
        if (str == null || str.length == 0 || str[0] == null) {
            rinfo.setEstResult(estIndecies[EST_POWER], "N/A", "N/A", "N/A");
        } else {
            rinfo.setEstResult(estIndecies[EST_POWER], str[0], str[1], str[2]);
        }
        md.dispose();
    }

    /**
     * Returns the top-level FHM entries of the estimate reply, or null when the query or the parse
     * fails.
     */
    public String[] estimateOneItem(String model, String level, int mode,
            String param[]) {
        PeasDB pdb = estimateQuery(model, level, mode, param);
        if (pdb == null)
            return null;
        else
            return pdb.getStringArray("FHM");
    }

    /**
     * Rebuilds the parameter panel from parameter(model,synthesis) and then fills the function-set
     * and port-set text. Each new combo box starts on its first item, so those first queries use
     * every parameter's first value.
     */
    private void classAction(ActionEvent ae) {
        if (getServerFlg() == 1) {
            JOptionPane.showMessageDialog(this, "Can't connect to FHM Server"
                    + "(host:" + hname + " Port:" + portno + " Workname:"
                    + workname + ")");
            return;
        }
        resIndex = clst.getSelectedIndex();

        //result reset	
        rinfo.clearParaSet(PARASET_FUNCTION_SET);
        rinfo.clearParaSet(PARASET_PORT_SET);
        clearEst();
        prm.clearParam();

        PeasDB pdb;
        String key[];
        String value[];
        String st; //selected
        MessageDialog md = new MessageDialog(null, MessageDialog.BT_NONE);
        md.message("Updating the selected Model.");

        try {
            // st falls back to an empty string if the tree lookup throws, so the parameter query
            // is still sent.
            st = ftree.getSelectedName();
        } catch (ArrayIndexOutOfBoundsException oe) {
            st = "";
        } catch (Exception e) {
            st = "";
        }

        String level = EST_LEVEL_NETLIST; //netlist
        pdb = paramQuery(st, level);
        if (pdb == null) {
            validate();
            md.dispose();
            return;
        }

        // Keys are the top-level FHM entries, and the allowed values of each key are read from its
        // FHM/key subtree.
        key = pdb.getStringArray("FHM"); //get parameter-name	
        prm.setParamCnt(key.length); //parameter-value setting	
        prm.setParamKey(key); //parameter-key setting
        for (int i = 0; i < key.length; i++) {
            if (key[i] == null || 0 == key[i].length())
                break;
            value = pdb.getStringArray(new String[] { "FHM", key[i] });
            prm.addParam(key[i], value);
        }
        prm.endParam();

        String param[] = prm.getParam();
        String result = null;
        key = prm.getParamKey();
        for (int i = 0; i < param.length; i++)
            param[i] = key[i] + "=" + param[i];

        if (param == null) { //no class choose
            validate();
            md.dispose();
            return;
        }

        //function	
        pdb = functionSetQuery(st, level, param);
        if (pdb == null) {
            validate();
            md.dispose();
            return;
        }
        key = pdb.getStringArray("FHM");
        int len = key.length;
        result = "";
        for (int i = 0; i < len && key[i] != null; i++) {
            result = result + key[i] + "\n";
        }
        rinfo.setParaSetText(PARASET_FUNCTION_SET, result);

        //port info
        pdb = portSetQuery(st, level, param);
        if (pdb == null) {
            validate();
            md.dispose();
            return;
        }
        key = pdb.getStringArray("FHM");
        len = key.length;
        result = "";
        for (int i = 0; i < len && key[i] != null; i++) {
            result = result + key[i] + "\n";
        }
        rinfo.setParaSetText(PARASET_PORT_SET, result);

        usecb.setSelectedIndex(0); //All "unspecified"
        // Re-lays out the frame so the rebuilt parameter rows appear.
        validate();
        md.dispose();
    }

    /**
     * Clears everything derived from a model without any server query; it runs when a non-leaf
     * node is selected and at the end of call().
     */
    private void classActionDel(ActionEvent ae) {
        rinfo.clearParaSet(PARASET_FUNCTION_SET);
        rinfo.clearParaSet(PARASET_PORT_SET);
        clearEst();
        prm.clearParam();
    }

    private void clearEst() {
        // Clears result rows 0 to DISP_EST_LEN-1; these are row positions, not EST_* codes.
        for (int i = 0; i < DISP_EST_LEN; i++)
            rinfo.clearEstResult(i);
    }

    public void doLastThing() {
    }

    /**
     * Restores a minimized frame to NORMAL before showing it, so call() brings the browser back
     * even if it was iconified.
     */
    public void setVisible(boolean vis) {
        if (vis)
            setState(JFrame.NORMAL);
        super.setVisible(vis);
    }
    
    class TreeSelect implements TreeSelectionListener {
        public void valueChanged(TreeSelectionEvent e) {
            TreePath currentSelection = e.getPath();
            FHMTree t = (FHMTree) e.getSource();

            String p = new String("/");
            // Joins the ancestors between root and leaf; for example root/ALU/adders/add32 gives
            // "/ALU/adders/".
            for (int i = 1; i < currentSelection.getPathCount() - 1; i++) {
                p = p + currentSelection.getPathComponent(i) + "/";
            }

            DefaultMutableTreeNode nodename = (DefaultMutableTreeNode) currentSelection
                    .getLastPathComponent();

            // A leaf becomes the selected model, and any other node clears both the selection and
            // the panels.
            if (nodename.isLeaf()) {
                t.setSelectedName("" + nodename);
                t.setSelectedPath("" + p);
                classAction(null);
            } else {
                t.setNotSelectedItem();
                classActionDel(null);
            }
        }
    }
}
