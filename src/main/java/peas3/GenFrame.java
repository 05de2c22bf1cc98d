/*
 * Builds a fixed-size window with a read-only scrolling text area above one OK button, and gives
 * subclasses shared helpers to pick an engine, run its command and show a file's text.
 * selectDialog lists each engine title from PeasDB and returns the chosen key. Both exe and
 * ExeWorker read the command's first word (load, command, SW_command or service) and record the
 * outcome in the shared fields exeResult and exeCom. ExeWorker runs the command off the event
 * thread and blocks mouse presses on this frame and frame.prt until done() passes the result to
 * showResult or showExeError.
 */
package peas3;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

//****************************************
// subframe for display and execute     //
//****************************************
public abstract class GenFrame extends SubFrame{

    //*** components
    private GridBagLayout gb;
    private JButton btn;
    /**
     * Shared with subclasses and handed to ExeWorker, which clears it and appends progress lines
     * to it.
     */
    protected JTextArea ta;

    //****************************************
    // constant definitions                 //
    //****************************************
    private final int wMenu = 550;
    /**
     * Both sizes, with wMenu above, are applied once by setSize in the constructor; after that the
     * grid weights decide how the text area grows.
     */
    private final int hMenu = 450;

    //****************************************
    // parameters per instance              //
    //****************************************
    // for execution
    protected String exeCom;
    /**
     * Holds one of the EXE_ codes below; exe and getCmd reset it to EXE_SUCCESS first, so it
     * reflects only the latest command.
     */
    protected int exeResult;
    /**
     * Not assigned in this class; ExeWorker.done passes it unchanged to showExeError.
     */
    protected String exeIdx;
    public static final int EXE_SUCCESS = 0;
    public static final int EXE_NO_ENGINE = 1;
    public static final int EXE_NO_LOCAL_ENGINE = 2;
    public static final int EXE_EXTERNAL_PROGRAM = 3;
    public static final int EXE_NO_REMOTE_HOST = 4;
    public static final int EXE_NO_PORT_NUMBER = 5;
    public static final int EXE_NOT_SUPPORTED_REMOTE_ENGINE = 6;
    //****************************************
    // constructor                          //
    //****************************************
    public GenFrame(){
        needData=false;

        gb = new GridBagLayout();
        getContentPane().setLayout(gb);
        setSize(wMenu, hMenu);
        GridBagConstraints gbc = new GridBagConstraints();

        // Display 
        ta = new JTextArea();
	ta.setEditable(false);
        JScrollPane panel = new JScrollPane();
        panel.getViewport().add(ta);
	gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(4, 4, 4, 4);
        // Cell (0,0) with weights 1.0 in both directions, so the text area takes all extra space
        // when the window is resized.
        addOnGrid(getContentPane(), panel, gb, gbc,
                        0, 0, 1, 1, 1.0, 1.0);

        // OK
        btn = new JButton("OK"); 
	// NONE keeps the button at its preferred size plus the ipad padding, centred in row 1, which
	// has zero weight.
	gbc.fill = GridBagConstraints.NONE; 
        gbc.insets = new Insets(4, 4, 4, 4);
	gbc.ipadx=10;
	gbc.ipady=4;
        addOnGrid(getContentPane(), btn, gb, gbc,
                        0, 1, 1, 1, 0.0, 0.0);

        // listener
        eventDivider ev = new eventDivider();
        btn.addActionListener(ev);

    }

    //****************************************
    // overrided method: initialization     //
    //****************************************
    public abstract void init(MainFrame pfrm, PeasDB pdb);

    //****************************************
    // overrided method: call-back          //
    //****************************************
    public abstract void call(MainFrame pfrm, PeasDB pdb);

    //****************************************
    // method: asking generation            //
    //****************************************
    public String selectDialog(MainFrame pfrm, PeasDB pdb){
        // showOptionDialog returns the index of the chosen button, so "Execute" at index 0 equals
        // OK_OPTION; closing the dialog gives CLOSED_OPTION and so returns null.
        String[] buttons = {"Execute", "Cancel"};
	//*** Create menus
	JComboBox list = new JComboBox();
	// Combo items are added in the same order as keys, which lets the selected index map straight
	// back to a key at the return.
	String[] keys = pdb.getStringArray("engine");
	for(int i=0; i<keys.length; i++){
	    // Key path engine, then the engine key, then title.
	    String[] keylist = {"engine", keys[i], "title"};
	    list.addItem(pdb.getString(keylist));
	}
	Object[] text = new Object[2];
	if( keys.length == 1 ) text[0] = "Select Generation Item";
	else                   text[0] = "Select Generation System and Description Model";
	text[1] = list;
	int result = JOptionPane.showOptionDialog(
			pfrm, text,
			"Generation Confirm",
			JOptionPane.YES_NO_OPTION,
			JOptionPane.PLAIN_MESSAGE, 
			null, buttons,
			buttons[0]
	);
	if( result!=JOptionPane.OK_OPTION )
	    return null;

	return keys[list.getSelectedIndex()];
    }

    //****************************************
    //                                      //
    //    shared methods                    //
    //                                      //
    //****************************************
    //**** execute command / run program
    public int exe(String com){
        // Runs synchronously on the calling thread, unlike ExeWorker.
        exeResult  = EXE_SUCCESS;
	exeCom = null;
	StringTokenizer st = new StringTokenizer(com);
	if(st.hasMoreTokens() == false){
	    exeResult = EXE_NO_ENGINE;
	    return -1;
	}
	String token = st.nextToken();
	// startsWith means any word beginning with "load" is accepted; nothing is run and 0 is
	// returned.
	if( token.startsWith("load") ){
	    return 0;
	}else if( token.startsWith("command") ||
		  token.startsWith("SW_command") ){
	    if(st.hasMoreTokens() == false){
		exeResult = EXE_NO_LOCAL_ENGINE;
		return -1;
	    }
	    // An empty delimiter set returns the rest of the string as one token, leading space
	    // included: "command make all" gives " make all".
	    String exec = st.nextToken("");
	    int result = Engine.local(this, exec);
            if(result == 0){
		outLog(exec + " finished as normally.");
	    }else{
		outLog(exec + " terminated as code " + String.valueOf(result) + ".");
	        // exeCom is set only on failure, so it names the command that returned the nonzero
	        // code.
	        exeResult = EXE_EXTERNAL_PROGRAM;
		exeCom = exec;
            }
	    return result;
	}else if( token.startsWith("service") ){
	    exeResult = EXE_NOT_SUPPORTED_REMOTE_ENGINE;
	    return -1;
	}
	// Any other first word returns -1 while exeResult stays EXE_SUCCESS.
	return -1;
    }

    //**** read file and display on panel ****
    public int browse(String FileName, MainFrame pfrm, PeasDB pdb){

	File exfile;
        exfile = new File(FileName);
        // Returns -1 without showing the window when the path is not a regular file or cannot be
        // read.
        if(exfile.isFile()==false)
            return -1;
        if(exfile.canRead()==false)
	    return -1;

        ta.setText(FileIF.load(exfile));
        setVisible(true);
        return 0;

    }

    //****************************************
    //                                      //
    //    listeners                         //
    //                                      //
    //****************************************

    //**** action for button
    private class eventDivider implements ActionListener{
	public void actionPerformed(ActionEvent e){
	    // Only the OK button registers this listener, but the source is still checked.
	    if(e.getSource()==btn) 
		okAction();
	}
    }

    private void okAction(){
	closeAction();
    }

    //**** action for when closing window
    protected void closeAction(){
        // The status change to CLOSED is reported before the window is disposed.
        changeStatus(this, CLOSED);
        dispose();
    }



/**
 * Inner class: getCmd and doInBackground read and write the enclosing frame's exeResult and
 * exeCom. The Integer result is the exit code or -1, and each String chunk is one progress line.
 */
class ExeWorker extends SwingWorker<Integer, String> {
    private String cmd;
    private String log;
    private JTextArea ta;
    private GenFrame frame;
    public ExeWorker(String c, String l, JTextArea t, GenFrame f) {
       cmd = c;
       log = l;
       ta  = t;
       frame = f;
       // The constructor runs on the caller's thread, so the text area is cleared before the
       // worker starts.
       ta.setText("");

     // block mouse input while the command runs
     frame.getGlassPane().addMouseListener(new MouseAdapter(){
       public void mousePressed(MouseEvent e){
           e.consume();
       }
     });
     frame.getGlassPane().setVisible(true);
     frame.prt.getGlassPane().addMouseListener(new MouseAdapter(){
       public void mousePressed(MouseEvent e){
           e.consume();
       }
     });
     frame.prt.getGlassPane().setVisible(true);
    }
    @Override
    public Integer doInBackground() {
      Process p = null;

      final SimpleDateFormat sdf = new SimpleDateFormat();
      sdf.applyPattern("HH:mm:ss");

      // getCmd fills exeResult and exeCom, which are checked right after it.
      getCmd(cmd);
      if( exeResult != EXE_SUCCESS ) return (-1);
      // load has nothing to run; any other keyword leaves no command either
      if( exeCom == null ) return (cmd.startsWith("load") ? 0 : -1);

      try{
         // Nothing reads the command's output, so it is discarded and can't fill a pipe.
         p = new ProcessBuilder(exeCom.split("\\s+")).redirectErrorStream(true)
             .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
      }catch(IOException e){
         System.out.println(e);
	 exeResult = EXE_EXTERNAL_PROGRAM;
	 return (-1);
      }
      if( p==null ){
	 exeResult = EXE_EXTERNAL_PROGRAM;
	 return (-1);	 
      }

      // A progress line is published first, then after each 30-second sleep the exit value is
      // polled. exitValue throws IllegalThreadStateException while the process is still running,
      // so a command that ends in 5 seconds is reported about 30 seconds later.
      while(true){
        try{
            publish(sdf.format(new Date())+" Now in progress...\n");
            TimeUnit.SECONDS.sleep(30);
        }catch(InterruptedException e){
        }
        try{
            // A nonzero exit code is returned and reported as an external program failure.
            if( p.exitValue() != 0 ) exeResult = EXE_EXTERNAL_PROGRAM;
            return (p.exitValue());
	}catch(IllegalThreadStateException e2){
            continue;
        }
      }
    }

    // received data on event thread
    @Override
    protected void process(final List<String> chunks) {
        // Runs on the event thread, so appending to the text area here is allowed.
        for(String msg: chunks){
            ta.append(msg);
        }
    }

    // called when finished
    @Override
    protected void done() {
        try {
          // get() returns what doInBackground returned: 0 leads to showResult; anything else goes
          // to showExeError, either -1 from a parse or launch failure or the process exit code.
          int rt = get();
	  if(rt == 0){
             frame.showResult(log, cmd);	
	  }else{
             frame.showExeError(exeIdx, rt);
          }
        }catch(InterruptedException e){
          e.printStackTrace();
          showMessageDialog(-1, "Timeout!");
        }catch(ExecutionException e){
          e.printStackTrace();
          showMessageDialog(-1, "Failed!");
        }

        // release the event lock
        frame.getGlassPane().setVisible(false);
        for(MouseListener ml: frame.getGlassPane().getMouseListeners()) {
            frame.getGlassPane().removeMouseListener(ml);
        }
        frame.prt.getGlassPane().setVisible(false);
        for(MouseListener ml: frame.prt.getGlassPane().getMouseListeners()) {
            frame.prt.getGlassPane().removeMouseListener(ml);
        }
    }

    private void showMessageDialog(final int resp, final String msg){
        int tp = JOptionPane.ERROR_MESSAGE;
        // Both callers pass -1, so these dialogs always show as errors.
        if(resp==0) tp=JOptionPane.INFORMATION_MESSAGE;
        JOptionPane.showMessageDialog(frame, msg, "Result", tp);
    }

    /**
     * Same keyword rules as exe, but splits on single whitespace characters and takes the command
     * by substring. "SW_command ./run.sh -v" gives token[0] "SW_command" and exeCom "./run.sh -v";
     * a leading space makes token[0] empty, so no branch matches.
     */
    private void getCmd(String c){
	exeResult  = EXE_SUCCESS;
	exeCom = null;
	String token[] = c.split("\\s");
	// split drops trailing empty strings, so the length is 0 only when c contains nothing but
	// whitespace.
	if(token.length == 0){
	    exeResult = EXE_NO_ENGINE;
	    return;
	}
	// The empty branch leaves exeCom null, so doInBackground returns 0 for load.
	if( token[0].startsWith("load") ){
	}else if( token[0].startsWith("command") ||
		  token[0].startsWith("SW_command") ){
	    // A bare "command" sets EXE_NO_LOCAL_ENGINE, and doInBackground stops before anything is
	    // launched.
	    if(token.length == 1){
		exeResult = EXE_NO_LOCAL_ENGINE;
	    }
	    exeCom = c.substring(token[0].length()).trim();
	}else if( token[0].startsWith("service") ){
	    exeResult = EXE_NOT_SUPPORTED_REMOTE_ENGINE;
	}
    }

}

/* polymorphism */

protected void showExeError(String idx, int rt){
}

/**
 * Both hooks, with showExeError above, do nothing here; ExeWorker.done calls showResult after a
 * zero result and showExeError otherwise, so a subclass overrides them to report.
 */
protected void showResult(String log, String com){
}

}
