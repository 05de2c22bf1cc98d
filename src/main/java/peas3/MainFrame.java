/*
 * Main window of a design browser. It loads a preference database and a design database, merges
 * them into a working database, and shows a grid of step buttons. Each button is backed by a
 * SubFrame created by reflection from the preference. The constructor only checks the license and
 * icons and builds the empty frame, so init must run before any button or menu is used. Every
 * click goes through one listener to the new, save, save-as, open, exit or step handlers. New,
 * open and a successful save-as close every step window and call init again; compFlg and rgstFlg
 * track unsaved edits throughout.
 */
package peas3;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class MainFrame extends JFrame implements CopyrightConst {

    /**
     * Capacity of the parallel btn and menu arrays; initSubFrame exits when the preference lists
     * more top items than this.
     */
    private final int MAX_STEP = 20;

    /**
     * Prefix of the window title; the design name is appended after it.
     */
    protected static String tMenu = "ASIP Meister Main Menu";
    /**
     * Gaps in pixels between cells of the step grid, applied to the first GridLayout only; new,
     * open and save-as replace it with a layout that has default gaps.
     */
    private final int hgMenu = 10;
    private final int vgMenu = 10;

    /**
     * Foreground of a step button whose SubFrame reports complete; every other button gets
     * NOT_COMPLETED_COLOR.
     */
    private final Color COMPLETED_COLOR = Color.blue;
    private final Color NOT_COMPLETED_COLOR = Color.black;

    /**
     * Base name handed to replaceToBaseName when designDBname is empty.
     */
    private static final String BASENAME_OF_NEW_DESIGN = "noname";

    /**
     * Name given to a design built from defaults; saveAction sends this name to Save As rather
     * than writing a file called this.
     */
    private static final String DefaultNewDesignName = "NewDesign";

    /**
     * Compared by identity in eventDivider to pick the handler for a click.
     */
    private JMenuItem miNew, miSave, miAs, miOpen, miExit;
    private JMenuItem miVer;
    /**
     * Version dialog, initialized against curDB at the end of initSubFrame and shown from the Help
     * menu.
     */
    public VerFrame vf;

    private JPanel pnl;
    private GridLayout grd;
    /**
     * btn[i] and menu[i] belong to the same step; only slots 0 to step-1 are filled.
     */
    private JButton btn[];
    /**
     * Number of step buttons built so far, and the bound of every loop over btn and menu.
     */
    private int step;

    private SubFrame menu[];

    public int compStep;

    /**
     * Nonzero compFlg or rgstFlg means unsaved edits: new, open and exit then offer to save, and
     * each path that completes a save resets both to 0.
     */
    public int compFlg;
    public int rgstFlg;

    public int showingStep;
    private boolean debugMode;

    /**
     * Root directory for the status icons and for relative step icon paths.
     */
    private String sysPath;

    /**
     * Taken from the Database section of the preference; they give the file choosers their start
     * directory, extension and filter.
     */
    private String dbDir;
    private String dbExt;
    private String dbType;
    public String prefName;

    /**
     * Version of the loaded preference; a design's Preference{Version is compared with it and then
     * overwritten with it.
     */
    public String iniDBVer;
    public String designDBVer;
    public String designDBIniVer;

    /**
     * True when designDB came from defaults instead of a design file; initCurDB then uses
     * initializeByInitDesign instead of initializeByDesign.
     */
    public boolean iniDesign = true;
    /**
     * Working database built from iniDB and designDB; the step frames read it, and copyToDesign
     * copies it into designDB before each write.
     */
    public PeasDB curDB;
    /**
     * Stays non-null after the first load, so init, which runs again on new, open and save-as,
     * reads the preference only once per run.
     */
    public PeasDB iniDB = null;
    public PeasDB designDB;
    public String designDBname;
    public String designDBver;

    public Dimension screenSize;

    /**
     * Starts as "Design"; "BaseProcessor" makes the next save check the steps and mark the file as
     * a template, and each successful write sets it to "".
     */
    private String fileType = "Design";


    /**
     * Checks the license, builds the empty layout and checks that both status icons can be read
     * below path; any failure ends the process before a window appears.
     */
    public MainFrame(String path, String logfile,
            String spec_file, String constr_file, boolean debug_flag){
        // quit at once when no license is available
        if( Lic.licget("ent",2.3) < 0 ) {
             JOptionPane.showMessageDialog(null,Lic.licmsg,"License Error",JOptionPane.ERROR_MESSAGE);
             System.exit(1);
        }

        // Both arrays are made once here; new, open and save-as clear and refill them.
        btn = new JButton[MAX_STEP];
        menu = new SubFrame[MAX_STEP];
        step = 0;
        getContentPane().setLayout(new BorderLayout());
        // designDBname is not yet set here; initSubFrame and every handled click set the title
        // again.
        setTitle(tMenu + "  " + designDBname);
        JPanel pnl1 = setMenubar();
        getContentPane().add(pnl1, BorderLayout.NORTH);
        pnl = new JPanel();
        grd = new GridLayout();
        grd.setHgap(hgMenu);
        grd.setVgap(vgMenu);
        pnl.setLayout(grd);
        getContentPane().add(pnl, BorderLayout.CENTER);
        // Closing goes to exitAction, which may cancel; this works because the default close
        // operation below does nothing by itself.
        addWindowListener(new winDivider());

        sysPath = path;

        // The log file is set before initIniDB writes its start message.
        SubFrame.setLogfile(logfile);
        debugMode = debug_flag;

        // the status icons must be readable below the system path
        String validIcon = sysPath + "/share/icons/valid.xbm";
        File validFile = new File(validIcon);
        if(validFile == null || !validFile.exists() || !validFile.canRead()) {
           System.exit(app.EXIT_ILLEGAL_VALID_ICON);
        }
        String invalidIcon = sysPath + "/share/icons/invalid.xbm";
        File invalidFile = new File(invalidIcon);
        if(invalidFile == null || !invalidFile.exists() ||
                                             !invalidFile.canRead()) {
           System.exit(app.EXIT_ILLEGAL_INVALID_ICON);
        }

        vf = new VerFrame();

        compFlg=0;
        rgstFlg=0;

        showingStep = -1;

        // Without this Swing would hide the frame even when the user cancels exit.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }

    /**
     * The order matters: initDesignDB compares against iniDBVer from initIniDB, initCurDB needs
     * both databases, initBaseName needs curDB and designDBname, and initSubFrame reads the
     * finished curDB.
     */
    public void init(String pref, String design)
    {

        initIniDB(pref);
        initDesignDB(design);

        initCurDB();

        initBaseName();

        initSubFrame();
    }

    /**
     * Loads and checks the preference file; each problem shows a message and exits with its own
     * status.
     */
    private void initIniDB(String pref)
    {
        // Skipped on every later init, so the preference path given then is ignored.
        if(iniDB == null) {
           SubFrame.outLog("\"Main menu\" start.");

           if(pref == null) {
              JOptionPane.showMessageDialog(this,
                                            "Not specified a Preference.");
              System.exit(app.EXIT_NOT_SPECIFIED_PREFERENCE);
           }
           prefName = pref;
           File prefFile = new File(prefName);
           if (prefFile == null || !prefFile.exists() || !prefFile.canRead()) {
                JOptionPane.showMessageDialog(this,
                                              "Can't read specified file "+
                                              prefName + ".");
                System.exit(app.EXIT_NOT_FOUND_PREFERENCE);
               }

          iniDB = new PeasDB();
          // The dump runs before the result is checked, so a file that fails to load still gets
          // its log.
          boolean result = iniDB.load(prefName, 1);
          if (app.dumpMode) {
             iniDB.printAllItems(prefName + ".log");
            }
          if (!result) {
             JOptionPane.showMessageDialog(this,
                                           prefName+" is illegal format.");
             System.exit(app.EXIT_ILLEGAL_PREFERENCE);
          }

          // checkIniSection returns null when the preference is acceptable and a message
          // otherwise.
          String status = iniDB.checkIniSection();
          if (status != null) {
            JOptionPane.showMessageDialog(this, status+" in "+ prefName);
            System.exit(app.EXIT_ILLEGAL_PREFERENCE);
          }

          iniDBVer = iniDB.getString("Version");

          // The Database section supplies the file chooser settings used by asAction and
          // openAction.
          dbDir = iniDB.getString(new String[]{"Database", "path"});
          dbExt = iniDB.getString(new String[]{"Database", "sufix"});
          dbType = iniDB.getString(new String[]{"Database", "type"});
         }
    }

    /**
     * With a name, the file is loaded; a file that won't load falls back to defaults. If its
     * stored preference version differs from iniDBVer, the user chooses: option 1 ("No") switches
     * to defaults, and any other answer, including -1 from closing the dialog, keeps the file and
     * validates it. After the prompt the current version is written into the design. Without a
     * name, defaults are used and stamped the same way.
     */
    private void initDesignDB(String design)
    {
        String[] modes = { "Yes", "No" };
        designDB = new PeasDB();

        if (design != null) {
           iniDesign = false;
           designDBname = design;
           File designFile = new File(designDBname);
           if (designFile == null || !designFile.exists()
                                  || !designFile.canRead()) {
              JOptionPane.showMessageDialog(this,
                                            "Can't read specified file "+
                                            designDBname + ".");
              System.exit(app.EXIT_NOT_FOUND_DESIGN);
            }

           boolean result = designDB.load(designDBname, 2);
           if (app.dumpMode) {
              designDB.printAllItems(designDBname + ".log");
             }
           if (!result) {
               JOptionPane.showMessageDialog(this,
                                             designDBname+" is illegal format.");
               // After this fallback designDB is the default design and designDBname is
               // DefaultNewDesignName, and the version check below runs on the default design.
               iniDesign = true;
               initilizeDesignDBbyDefault();
           }

           designDBIniVer = designDB.getString("Preference{"+"Version");
           // A null stored version counts as a mismatch and leads to the prompt.
           if(designDBIniVer != null && designDBIniVer.compareTo(iniDBVer) == 0){
               checkDesignDBValue();
           }else{

               JComboBox item =  new JComboBox();
               item.addItem( modes[0] );
               item.addItem( modes[1] );

               Object[] params = { ""+design  + " is created by other version ASIPmeister.",
                     "Do you want to continue ?"};

               int ans = JOptionPane.showOptionDialog(this,
                     params,
                     "Different version number of preference",
                     JOptionPane.YES_NO_OPTION,
                     JOptionPane.PLAIN_MESSAGE,
                     null, modes, modes[0]);

               // Index 1 is "No" in modes; a closed dialog returns -1 and takes the else branch.
               if( ans == 1) {
                 iniDesign = true;
                 initilizeDesignDBbyDefault();
               }else{
                 checkDesignDBValue();
               }
            item = null;
            // Writing iniDBVer into the design means the next save records the current preference
            // version.
            changeIniVersionToCurrent();
           }
        } else {
           initilizeDesignDBbyDefault();
           iniDesign = true;
           changeIniVersionToCurrent();
        }

        designDBVer = designDB.getString(new String[]{"Version"});
    }

    /**
     * Builds a fresh curDB on every init, the preference first and then the design on top of it.
     */
    protected void initCurDB()
    {
           curDB = new PeasDB();
           curDB.initializeByIni(iniDB);
           if (iniDesign) {
               curDB.initializeByInitDesign(designDB);
           } else {
               curDB.initializeByDesign(designDB);
           }
           designDBver = curDB.getString("Version");
    }

    /**
     * Takes the file name without directory and cuts it at the first dot: "work/cpu.v1.db" gives
     * "cpu". designDBname is set on every path through initDesignDB, so it isn't null here; an
     * empty name gives "noname".
     */
    private void initBaseName()
    {
           String bsName = null;
           if (designDBname.compareTo("") != 0) {
               File file = new File(designDBname);
               bsName = file.getName();
           } else {
               bsName = BASENAME_OF_NEW_DESIGN;
           }
           int pos = bsName.indexOf('.');
           if(pos >= 0){
               bsName = bsName.substring(0, pos);
           }
           curDB.replaceToBaseName(bsName);
    }


    /**
     * Reads the DesignBrowser section of curDB for the window size, grid shape and TopItem list,
     * then makes one SubFrame and one button per item. After that it applies dependencies,
     * compiler steps, colors and enabled states. Width, Height, Column and Row must be integer
     * strings, or new Integer throws NumberFormatException.
     */
    private void initSubFrame()
    {
        // Reset so setButton fills slots from 0 again after a reload.
        step = 0;
        curDB.setTopPosition();
        curDB.setPosition("DesignBrowser");
        // Saved because sub.init runs from the top position; each pass restores this position
        // before reading its item.
        PeasDB.Item selfP = curDB.getPosition();
        setSize(new Integer(curDB.getString("Width")).intValue(),
                new Integer(curDB.getString("Height")).intValue());
        int col, row, i;
        col = new Integer(curDB.getString("Column")).intValue();
        row = new Integer(curDB.getString("Row")).intValue();
        grd.setColumns(col);
        grd.setRows(row);
        String topstr[] = curDB.getStringArray("TopItem");
        int topstrlen   = topstr.length;
        if(topstrlen > MAX_STEP){
            JOptionPane.showMessageDialog(this,
                "Sub Menu items are more than "+MAX_STEP+" at DesignBrowser{TopItem in "+
                prefName + ".\n");
            System.exit(app.EXIT_ILLEGAL_PREFERENCE);
        }
        // fill the unused grid cells before placing the step buttons
        for(i=0;i<(col*row-topstrlen);i++) {
            // With 4 columns, 3 rows and 10 items, two empty panels go in first.
            pnl.add(new JPanel());
        }
        String title, icon, action, pos;
        for(i=0;i<topstrlen;i++) {
            curDB.setPosition(selfP);
            title  = curDB.getString(new String[]{"TopItem", topstr[i], "title"});
            icon   = curDB.getString(new String[]{"TopItem", topstr[i], "icon"});
            action = curDB.getString(new String[]{"TopItem", topstr[i], "action"});
            pos    = curDB.getString(new String[]{"TopItem", topstr[i], "pos"});
            SubFrame sub = null;
            try {
                // action must name a SubFrame subclass with a public no-argument constructor; a
                // class that can't be made ends the start with status 30, a failing init is printed.
                sub = (SubFrame) Class.forName(action).newInstance();
                curDB.setTopPosition();
                sub.init(this, curDB);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            // sub is null only when the class can't be loaded or made; if sub.init throws after
            // the instance exists, that frame is still used.
            if (sub == null) {
                JOptionPane.showMessageDialog(this,
                    "Can't load "+action+" at DesignBrowser{TopItem in "+prefName+".");
                System.exit(app.EXIT_ILLEGAL_PREFERENCE);
            }
            // pos is "row,col" and must hold a comma; with 4 columns, "1,2" gives grid index 1*4+2
            // = 6.
            int ii = pos.indexOf(',');
            int poslin = new Integer(pos.substring(0,ii)).intValue();
            int poscol = new Integer(pos.substring(ii+1)).intValue();
            // Absolute icon paths are used as they are. Relative ones are joined to sysPath with a
            // single slash and must be readable; with an empty sysPath the relative path is used
            // without a check.
            if (! icon.startsWith("/")) {
                if (sysPath.length() > 0) {
                    if (sysPath.endsWith("/")) {
                        icon = sysPath + icon;
                    } else {
                        icon = sysPath + "/" + icon;
                    }
                    File inFile = new File(icon);
                    if(inFile == null || !inFile.exists() || !inFile.canRead()) {
                           JOptionPane.showMessageDialog(this,
                             "Can't read specified icon file "+
                                   icon + ".");
                           System.exit(app.EXIT_ILLEGAL_ICON);
                    }
                }
            }
            sub.tMenu = title;
            sub.prt = this;
            // The step number ties this frame to btn[i] and menu[i] in setButton and to its
            // TopItem key in stepButtonAction.
            sub.step = i;
            setButton(title, icon, sub, poslin*col+poscol);
        }

        // These run after every frame exists, because both index into menu by step number.
        setDependency(curDB);

        setCompilerStep(curDB);

        showCompleteStatusOfSteps();

        repaint();
        // In debug mode every button keeps the enabled state it was created with.
        if(!debugMode)
            setButtonEnabled();
        vf.init(this, curDB);
        setTitle(tMenu + "  --- " + designDBname + " ---" );

         screenSize = getToolkit().getScreenSize();

    }

    /**
     * Runs checkDesignSection first and the AbsLevelArch check only if that passes; a failure of
     * either shows the message and replaces designDB with defaults.
     */
    private void checkDesignDBValue()
    {
           String status = designDB.checkDesignSection();
           if (status != null) {
              JOptionPane.showMessageDialog(this, 
                      status + " in " + designDBname);
              initilizeDesignDBbyDefault();
           }else{
              status = designDB.checkDesignSectionAbsLevelArchFhmWorkname();
              if (status != null) {
              JOptionPane.showMessageDialog(this, 
                      status + " in " + designDBname);
              initilizeDesignDBbyDefault();
           }
        }
    }

    /**
     * Swaps in a fresh database parsed from PeasDB.DEFAULT_DESIGN_STR and renames the design to
     * DefaultNewDesignName, so a later save goes through Save As.
     */
    private void initilizeDesignDBbyDefault() {
       designDBname = DefaultNewDesignName;
       designDB = new PeasDB();
       if (designDB != null) {
           designDB.trace(PeasDB.DEFAULT_DESIGN_STR, 2);
        }
    }

    /**
     * The top position is set before exchangePart so the path resolves from the root, and set
     * again so later readers also start at the top.
     */
    private void changeIniVersionToCurrent() {
       designDB.setTopPosition();
       designDB.exchangePart("Preference{"+"Version", iniDBVer+"}");
       designDB.setTopPosition();
    }

    /**
     * Same top-position pattern as changeIniVersionToCurrent, applied to the FileType entry.
     */
    private void changeFileType(String fileType) {
       designDB.setTopPosition();
       designDB.exchangePart("FileType", fileType+"}");
       designDB.setTopPosition();
    }

    public String getSysPath() {
        return sysPath;
    }

    /**
     * Marks unsaved changes so new, open and exit offer to save.
     */
    public void setRgstFlg() {
      rgstFlg = 1;
    }


    /**
     * num is the grid index; pnl.add with an index inserts at that position among the filler
     * panels and buttons already added. step and sub.step are equal here, because initSubFrame
     * calls this in step order after resetting step to 0.
     */
    private void setButton(String buttonTitle, String buttonIcon,
                 SubFrame sub, int num){
             ImageIcon im = new ImageIcon(buttonIcon,"Step Icon "+buttonTitle);
             btn[step] = new JButton(buttonTitle, im);
             btn[step].setVerticalTextPosition(SwingConstants.BOTTOM);
             btn[step].setHorizontalTextPosition(SwingConstants.CENTER);
             btn[step].setToolTipText(buttonTitle);
             pnl.add(btn[sub.step], num);
             // an untitled step is shown as a plain, inactive icon
             if(buttonTitle.equalsIgnoreCase("")) {
                 btn[step].setEnabled(false);
                 btn[step].setBorder(null);
                 btn[step].setDisabledIcon(new ImageIcon(buttonIcon));
             }
             // One listener per button; it finds the button by comparing the event source with
             // btn.
             eventDivider ed = new eventDivider();
             btn[step].addActionListener(ed);
             menu[sub.step] = sub;
             step ++;
     }

    /**
     * Compiler steps are always disabled; any other step is enabled only when
     * getUncompletedSubMenu reports no unfinished step.
     */
    public void setButtonEnabled(){
        for(int i=0;i<step;i++){
          if(menu[i].isCompilerStep()) {
            btn[i].setEnabled(false);
          }else{
            if(menu[i].getUncompletedSubMenu() == null)
              btn[i].setEnabled(true);
            else
              btn[i].setEnabled(false);
          }
        }
    }

    /**
     * Builds the File and Help menus and wires every item to one shared eventDivider; the local
     * menu hides the menu field only inside this method.
     */
    private JPanel setMenubar( ) {

        JMenuBar mb = new JMenuBar();
        JMenu menu = new JMenu("File");
        miNew = new JMenuItem("New Design");
        menu.add(miNew);
        miSave = new JMenuItem("Save Design");
        menu.add(miSave);
        miAs = new JMenuItem("Save Design As ...");
        menu.add(miAs);
        miOpen = new JMenuItem("Open Design");
        menu.add(miOpen);
        miExit = new JMenuItem("Exit");
        menu.add(miExit);
        mb.add(menu);

        JMenu verMenu = new JMenu("Help");
        miVer = new JMenuItem("Version");
        verMenu.add(miVer);
        mb.add(verMenu);

        JPanel pnl = new JPanel();
        pnl.setLayout(new FlowLayout(FlowLayout.LEFT));
        pnl.add(mb);

        eventDivider ed = new eventDivider();
        miNew.addActionListener(ed);
        miOpen.addActionListener(ed);
        miSave.addActionListener(ed);
        miAs.addActionListener(ed);
        miExit.addActionListener(ed);

        miVer.addActionListener(ed);
        return pnl;
    }

    /**
     * Runs the handler of a menu item, then resets the title, because new, open and save-as can
     * change designDBname. The button loop runs after the menu checks and only matches when a step
     * button was clicked.
     */
    private class eventDivider implements ActionListener {
      public void actionPerformed(ActionEvent e) {
           Object ob = e.getSource();
           if (ob == miNew) {
               newAction(e);
           } else if (ob == miSave) {
               saveAction(e);
           } else if (ob == miAs) {
               asAction(e);
           } else if (ob == miOpen) {
               openAction(e);
           } else if (ob == miExit) {
               exitAction(e);
           } else if (ob == miVer) {
               vf.call(MainFrame.this, curDB);
           }

           setTitle(tMenu + "  --- " + designDBname + " ---");

          for (int i=0; i<step; i++) {
             if (ob == btn[i]) {
                 stepButtonAction(e, i);
             }
          }
        }
    }

    /**
     * Only closing of this frame leads to exitAction; the null event is just passed along to the
     * save handlers.
     */
    class winDivider extends WindowAdapter {
        public void windowClosing(WindowEvent e) {
            if (e.getSource() == MainFrame.this) {
                exitAction(null);
            }
        }
    }

    /**
     * An open step is brought to the front. With no step being edited, the chosen step becomes
     * SubFrame.editStep in EDITABLE state, after a prerequisite check outside debug mode. While
     * another step is being edited, the chosen one opens in REFERED state.
     */
    private void stepButtonAction(ActionEvent event, int step) {
             if (menu[step].status != SubFrame.CLOSED) {
                 menu[step].toFront();
             } else if (SubFrame.editStep == null) {
                if(debugMode == false){
                     SubFrame uncompletedMenu =
                               menu[step].getUncompletedSubMenu();
                     if(uncompletedMenu != null) {

                        // The position is saved and restored so the title lookup leaves curDB
                        // where callers left it.
                        PeasDB.Item self = curDB.getPosition();
                        curDB.setTopPosition();

                        String desBrKeys[] = null;

                        desBrKeys = curDB.getStringArray(new String[]{"DesignBrowser","TopItem"});
                          // The uncompleted frame's step number indexes the TopItem keys, because
                          // initSubFrame numbered the frames in TopItem order.
                          String title = curDB.getString(new String[]{"DesignBrowser","TopItem",desBrKeys[uncompletedMenu.step],"title"});

                        JOptionPane.showMessageDialog(this, title +
                                               " hasn't completed.");
                        curDB.setPosition(self);
                        return;
                    }
                }
                MessageDialog md = null;
                if(menu[step].needData) {
                   md = new MessageDialog(this,MessageDialog.BT_NONE);
                   md.message("  Setting data on sub-menu ...  ");
                }
                // editStep is set and the status changed before call, so the frame already sees
                // itself as the editing step.
                SubFrame.editStep = menu[step];
                SubFrame.changeStatus(menu[step],SubFrame.EDITABLE);
                // this step is opened later on the event dispatch thread
                if( menu[step].getClass().getSimpleName().equals("SWdevFrame") ){
                    // With invokeLater, the progress dialog below is disposed before the deferred
                    // call runs.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run(){
                           SubFrame.editStep.call(MainFrame.this,curDB);
                        }
                    });
                }else{
                   SubFrame.editStep.call(this,curDB);
                }
                if(md != null) md.dispose();
             } else {
                MessageDialog md = null;
                if(menu[step].needData) {
                   md = new MessageDialog(this,MessageDialog.BT_NONE);
                   md.message("  Setting data on sub-menu ...  ");
                }
                SubFrame.changeStatus(menu[step],SubFrame.REFERED);
                menu[step].call(this,curDB);

                if(md != null) md.dispose();
             }
    }

  /**
   * Closes step windows and offers to save, with cancel stopping at either stage. Then it clears
   * the grid, disposes every frame and runs init with no design, so a default design is shown.
   */
  private void newAction(ActionEvent e) {

      if (SubFrame.getOpenWindCount() > 0) {
          if (!closeOpenedWindows()) {
              return;
          }
      }

      if (compFlg != 0 || rgstFlg != 0) {
         int ans = JOptionPane.showConfirmDialog(MainFrame.this,
            "Save edited data?",  "Save Confirm", JOptionPane.YES_NO_CANCEL_OPTION);
         if (ans == JOptionPane.YES_OPTION) {
             if (!saveAction(e)) {
                 return;
             }
         } else if (ans == JOptionPane.CANCEL_OPTION) {
             return;
         }
      }

      // A fresh GridLayout is needed because initSubFrame sets rows and columns on grd.
      pnl.removeAll();
      grd = new GridLayout();
      pnl.setLayout(grd);

      for(int i=0; i<step; i++) {
          // Each frame is disposed, given doLastThing, set CLOSED and dropped before init refills
          // menu from slot 0.
          menu[i].dispose();

          menu[i].doLastThing();
          SubFrame.changeStatus(menu[i],SubFrame.CLOSED);
          menu[i] = null;
      }

      // The preference is not reloaded, since iniDB is already set; a null design selects
      // defaults.
      init(prefName, null);

      validate();
      compFlg=0;
      rgstFlg=0;
  }

    protected void copyToDesign() {
        PeasDB.copyToDesign(curDB, designDB);
    }

    /**
     * Returns false when the save is abandoned or the write fails, and callers then keep the
     * current state. The default name, a Base Processor Template file, an unwritable file or an
     * empty name all go through Save As.
     */
    private boolean saveAction(ActionEvent e) {
        // An open, editable, incomplete step is committed first; if that commit is refused,
        // nothing is written.
        if (SubFrame.getOpenWindCount() > 0) {
            if (!saveOpenedWindows()) {
                return true;
            }
        }
        if (designDBname != null && designDBname.length() != 0) {
            if(designDBname.equals(DefaultNewDesignName)) {
                if (!asAction(e)) {
                    return false;
                }
                compFlg=0;
                rgstFlg=0;
                return true;
            }
            File saveFile = new File(designDBname);
            // canWrite is false for a file that doesn't exist, so a name with no file behind it
            // also goes through Save As.
            if (saveFile.canWrite()) {

                designDB.setTopPosition();
                // A file loaded as a template is never overwritten in place; the user must choose
                // another name or cancel.
                if(designDB.getString("FileType").equals("BaseProcessor")) {
                    int retValue = JOptionPane.showConfirmDialog(MainFrame.this,
                         "This file is a Base Processor Template.\n"+
                         "Save this by another file name.",
                         "Save",JOptionPane.OK_CANCEL_OPTION,JOptionPane.INFORMATION_MESSAGE);
                    if (retValue ==  JOptionPane.CANCEL_OPTION) {
                        return false;
                    }
                    if (!asAction(e)) {
                        return false;
                    }
                    compFlg=0;
                    rgstFlg=0;
                    return true;
                }

                if(fileType.equals("BaseProcessor")) {
                    JOptionPane.showMessageDialog(this,
                              "Save this design as the Base Processor Template.",
                              "Information", JOptionPane.INFORMATION_MESSAGE);
                    // Checks menu[0] to menu[step-2]; GenFrame, EstFrame and compiler steps are
                    // exempt, and any other incomplete step blocks the template save.
                    for(int i=0;i<step-1;i++) {
                        if (!(menu[i] instanceof GenFrame) &&
                            !(menu[i] instanceof EstFrame) &&
                            (!menu[i].getComplete()) && !(menu[i].getCompilerStep())) {
                            JOptionPane.showMessageDialog(this,
                              "There are some incomplete steps.\nCan't save as Base Processor Template.",
                              "Error", JOptionPane.ERROR_MESSAGE);
                            return false;
                        }
                    }

                    changeFileType(fileType);
                }

                MessageDialog md = new MessageDialog(this,MessageDialog.BT_NONE);
                md.message("  Now Saving ...   "+designDBname);
                // curDB holds the live edits; copying it into designDB just before writing puts
                // them in the file.
                copyToDesign();
                try {
                    designDB.save(designDBname);
                    // Cleared only after a write succeeds, so template mode lasts for one save.
                    fileType = "";
                    } catch (java.io.IOException ee) {
                         md.dispose();
                         JOptionPane.showMessageDialog(this,
                             "Can't overwrite "+designDBname);
                         return false;
                }
                md.dispose();
                compFlg=0;
                rgstFlg=0;

                return true;
            } else {
                if (!asAction(e)) {
                    return false;
                }
                compFlg=0;
                rgstFlg=0;
                return true;
            }
        } else {
            if (!asAction(e)) {
                return false;
            }
            compFlg=0;
            rgstFlg=0;
            return true;
        }
    }

    private boolean asAction(ActionEvent e) {
        // Kept so designDBname can be restored when the write fails.
        String oldName = new String(designDBname);
        if (SubFrame.getOpenWindCount() > 0) {
            if (!saveOpenedWindows()) {
                return true;
            }
        }

        if(fileType.equals("BaseProcessor")) {
            JOptionPane.showMessageDialog(this,
                      "Save this design as the Base Processor Template.",
                      "Information", JOptionPane.INFORMATION_MESSAGE);
            for(int i=0;i<step-1;i++) {
                if (!(menu[i] instanceof GenFrame) &&
                    !(menu[i] instanceof EstFrame) &&
                    (!menu[i].getComplete()) && !(menu[i].getCompilerStep())) {
                    JOptionPane.showMessageDialog(this,
                      "There are some incomplete steps.\nCan't save as Base Processor Template.",
                      "Error", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }

        // The chooser starts in the preference's database directory and shows only files matching
        // its extension and type.
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        DBFileFilter filter = new DBFileFilter(dbExt, dbType);
        chooser.addChoosableFileFilter(filter);
        chooser.setFileFilter(filter);
        chooser.setCurrentDirectory(new File(dbDir));
        int returnVal = chooser.showSaveDialog(MainFrame.this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            if (file == null) {
                JOptionPane.showMessageDialog(this, "No file chosen");
            } else {
                String fn = file.getAbsolutePath();
                // The extension is added unless the path already ends with it: "cpu" with
                // extension "db" becomes "cpu.db", and "cpu.db" stays as it is.
                String ext1 = new String("." + dbExt);
                String ext2 = fn.trim();
                ext2 = ext2.substring(fn.length() - ext1.length());
                if (!ext2.equals(ext1)) {
                    fn = fn + "." + dbExt;
                }

                designDB.setTopPosition();
                // A template may not be saved under its own name, and the chooser opens again;
                // under a new name the copy is marked "Design".
                if(designDB.getString("FileType").equals("BaseProcessor")) {
                    if(fn.equals(designDBname)) {
                        JOptionPane.showMessageDialog(this,
                            "This file name is same as Base Processor Template.",
                            "Error", JOptionPane.ERROR_MESSAGE);
                        return(asAction(e));
                    }
                    changeFileType("Design");
                }

                // Declining the overwrite opens the chooser again; cancelling there returns false
                // from that inner call.
                if(new File(fn).exists()) {
                    if (JOptionPane.showConfirmDialog(MainFrame.this,
                        "Accept over write for \""+fn+"\" ?", "Confirmation",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE ) == JOptionPane.NO_OPTION) {
                        return(asAction(e));
                    }
                }
                designDBname = fn;

                // Template mode puts BaseProcessor back after the "Design" reset above.
                if(fileType.equals("BaseProcessor")) {
                    changeFileType(fileType);
                }

                MessageDialog md = new MessageDialog(this,MessageDialog.BT_NONE);
                md.message("  Now Saving ...   "+designDBname);
                copyToDesign();
                try {
                    designDB.save(designDBname);
                    fileType = "";
                    } catch (java.io.IOException ee) {
                       md.dispose();
                       JOptionPane.showMessageDialog(this,
                             "Can't overwrite "+designDBname);
                       designDBname = oldName;
                       return false;
                }
                // After the write, every frame is rebuilt from the saved file through init, so the
                // window shows the design under its new name.
                pnl.removeAll();
                grd = new GridLayout();
                pnl.setLayout(grd);
                for(int k=0; k<step; k++) {
                    menu[k].dispose();

                    menu[k].doLastThing();

                    SubFrame.changeStatus(menu[k],SubFrame.CLOSED);

                    menu[k] = null;
                }

                init(prefName, fn);
                validate();
                md.dispose();
            }
        } else if (returnVal == JFileChooser.CANCEL_OPTION) {
            return false;
        }
        compFlg=0;
        rgstFlg=0;
        return true;
    }

    /**
     * Closes step windows, offers to save, and lets the user pick a file; a cancel or a missing
     * file returns with the current design untouched. Otherwise it tears down every frame and runs
     * init with the chosen path, and initDesignDB may still fall back to defaults if that file
     * doesn't load.
     */
    private void openAction (ActionEvent e) {
        if (SubFrame.getOpenWindCount() > 0) {
            if (!closeOpenedWindows()) {
                return;
            }
        }
        if (compFlg != 0 || rgstFlg != 0) {
            int ans = JOptionPane.showConfirmDialog(MainFrame.this,
               "Save edited data?", "Save Confirm", JOptionPane.YES_NO_CANCEL_OPTION);
            if (ans == JOptionPane.YES_OPTION) {
                if (!saveAction(e)) {
                    return;
                }
            } else if (ans == JOptionPane.CANCEL_OPTION) {
                return;
            }
        }
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        chooser.setCurrentDirectory(new File(dbDir));
        DBFileFilter filter = new DBFileFilter(dbExt, dbType);
        chooser.addChoosableFileFilter(filter);
        chooser.setFileFilter(filter);
        int returnVal = chooser.showOpenDialog(MainFrame.this);
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File fileObj = chooser.getSelectedFile();
        if (fileObj == null) {
            return;
        }
        if (!fileObj.exists()) {
            JOptionPane.showMessageDialog(this,
                  "File not found.", "File open error",
                  JOptionPane.ERROR_MESSAGE);
            return;
        } else {
            // Set before the teardown only for the progress message; init sets it again from the
            // same path.
            designDBname = fileObj.getAbsolutePath();
        }

        pnl.removeAll();

        grd = new GridLayout();
        pnl.setLayout(grd);

        int i;
        for (i=0; i<step; i++) {
             menu[i].dispose();

             menu[i].doLastThing();
             SubFrame.changeStatus(menu[i],SubFrame.CLOSED);
             menu[i] = null;
        }

        MessageDialog md = new MessageDialog(this,MessageDialog.BT_NONE);
        md.message("  Now Setting ...   "+designDBname);

        init(prefName, fileObj.getAbsolutePath());
        validate();
        md.dispose();
        compFlg=0;
        rgstFlg=0;

    }


    /**
     * Quits with status 0 only after step windows are closed and any save prompt is answered; a
     * cancel or failed save leaves the program running.
     */
    private void exitAction (ActionEvent e) {
        if (SubFrame.getOpenWindCount() > 0) {
            if (!closeOpenedWindows()) {
                return;
            }
        }
        if (compFlg != 0 || rgstFlg != 0) {
            int ans = JOptionPane.showConfirmDialog(MainFrame.this,
               "Save edited data?","Save Confirm", JOptionPane.YES_NO_CANCEL_OPTION);
            if (ans == JOptionPane.YES_OPTION) {
                if (!saveAction(e)) {
                    return;
                }
            } else if (ans == JOptionPane.CANCEL_OPTION) {
                return;
            }
        }
        SubFrame.outLog("\"Main menu\" quit.");
        System.exit(0);
    }

    /**
     * Colors each button by its step's completion and lets each frame pass its completion to its
     * submenu.
     */
    public void showCompleteStatusOfSteps() {
        for (int i=0; i<step; i++) {
          Color color;
          if ( menu[i].getComplete() ) {
            color = COMPLETED_COLOR;
          } else {
            color = NOT_COMPLETED_COLOR;
          }
          menu[i].putSubMenuComplete();
          btn[i].setForeground(color);
        }
        repaint();

    }

    /**
     * Reads DesignBrowser{Dependency, where each key is a step number and its value a whitespace
     * list of earlier step numbers. Key "3" with value "0 2" registers menu[0] and menu[2] as
     * previous steps of menu[3]. Non-numeric keys are skipped, and a non-numeric token ends that
     * key's list after the tokens before it. The caller's position is restored on every exit.
     */
    public void setDependency(PeasDB db) {
        PeasDB.Item selfp = db.getPosition();

        db.setTopPosition();
        PeasDB.Item pos = db.getPosition("DesignBrowser{Dependency");
        if(pos == null) {
            db.setPosition(selfp);
            return;
        }

        db.setPosition(pos);
        String[] indexList = db.getStringArray();
        int len = indexList.length;
        if(len == 0 && (indexList[0] == null ||
                        indexList[0].compareTo("") == 0)) {
            db.setPosition(selfp);
            return;
        }


        // each entry lists the steps that precede the step of its key
        for(int i=0; i<len; i++) {
            // Both moves are repeated each pass because getString and the previous pass leave the
            // position elsewhere.
            db.setPosition(pos);
            db.setPosition(indexList[i]);
            int li = -1;
            try {
                li = Integer.parseInt(indexList[i]);
            }catch(NumberFormatException e) {
                continue;
            }

            String buf = db.getString();
            if(buf != null && buf.trim().compareTo("") != 0) {
                StringTokenizer st = new StringTokenizer(buf);
                while(st.hasMoreTokens()) {
                    String token = st.nextToken();
                    int pre;
                    try {
                        pre = Integer.parseInt(token);
                    }catch(NumberFormatException e) {
                        li = -1;
                        break;
                    }

                    menu[li].registAsPreviousDesignProcess(menu[pre]);
                }
            }
        }

         db.setPosition(selfp);
    }


    /**
     * Clears every step's compiler flag, then marks the steps listed in DesignBrowser{CompilerStep
     * unless AbsLevelArch{UseCompiler{select is "Yes".
     */
    void setCompilerStep(PeasDB db){

      for (int i=0; i<step; i++) {
          menu[i].setCompilerStep(false);
      }

      PeasDB.Item selfp = db.getPosition();

      db.setTopPosition();
      String select = db.getString("AbsLevelArch{UseCompiler{select");
      if(select != null && select.equals("Yes")) {
        db.setPosition(selfp);
        return;
      }

      String buf = db.getString("DesignBrowser{CompilerStep");
      if(buf != null && !buf.equals("")) {
        // Splitting on single whitespace characters gives an empty token for "1  3"; parseInt
        // rejects it and the loop skips it, marking steps 1 and 3.
        String[] set = buf.split("\\s");
        for(int i = 0; i < set.length; i++){
          int val = -1;
          try {
            val = Integer.parseInt(set[i]);
          }catch(NumberFormatException e) {
            continue;
          }
          menu[val].setCompilerStep(true);
        }
      }
      db.setPosition(selfp);
    }           

   /**
    * Lists the titles of all steps that are not CLOSED in one message.
    */
   protected void showOpenedWindows() {
        StringBuffer sb = new StringBuffer();
        sb.append("The following window has been opening.\n\n");
        for (int i=0; i<step; i++) {
            if (menu[i].getStatus() != SubFrame.CLOSED) {
                sb.append(menu[i].getTitle());
                sb.append("\n");
            }
        }
        JOptionPane.showMessageDialog(null, sb.toString());
   }

    /**
     * Commits only the first step that is editable and incomplete and returns its result; true
     * when there is none.
     */
    private boolean saveOpenedWindows() {
        for (int i=0; i<step; i++) {
            if (menu[i].getStatus() == SubFrame.EDITABLE
                   && menu[i].getComplete() == false) {
                return menu[i].commitAction();
            }
        }
        return true;
    }

    private boolean closeOpenedWindows() {

        // close the editable window first; give up if it stays open
        int closeFailed = -1;
        for (int i=0; i<step; i++) {
            if (menu[i].getStatus() != SubFrame.CLOSED 
                  && !menu[i].getTitle().endsWith(":READ ONLY")) {
                menu[i].closeAction();
                closeFailed = i;
                break;
            }
        }

        // If the editable window was asked to close and is still open, the user declined, and the
        // caller stops.
        if (closeFailed >= 0
             && menu[closeFailed].getStatus() != SubFrame.CLOSED) {
            return false;
        }

        // Only read-only windows can remain at this point, and they are closed without a check.
        for (int i=0; i<step; i++) {
            if (menu[i].getStatus() != SubFrame.CLOSED) {
                   menu[i].closeAction();
            }
        }

        return true;
    }

    /**
     * Setting "BaseProcessor" puts the next save into template mode; a successful write resets it
     * to "".
     */
    void setFileType(String typ) {
       fileType = typ;
    }
}
