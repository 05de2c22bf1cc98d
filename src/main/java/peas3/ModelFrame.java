/*
 * Runs a model generation chosen by the user, reading its settings from the PeasDB tree under
 * Generation{Model. call moves the PeasDB position to that item and asks selectDialog for an
 * engine and a language. It builds a command line from the engine's action and the language value,
 * and for actions starting with "command" or "SW_command" it first saves the needed files. It then
 * runs the line through exe, opens the log with browse and may mark the design complete. Every
 * path out of call, including each error, sets the frame status to CLOSED.
 */
package peas3;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class ModelFrame extends GenFrame
{
public ModelFrame()
{
	super();
	completeItemPath = "Generation{Model{Complete";
}

public void init(MainFrame prt, PeasDB pdb)
{
	setSubMenuComplete(pdb, "Generation{Model{Complete");
}

public void call(MainFrame frame, PeasDB pdb)
{
	pdb.setTopPosition();
	pdb.setPosition(new String[] {"Generation", "Model" });
	// Engine settings below are looked up relative to this Generation{Model item, so the two
	// position calls above must run first.
	PeasDB.Item modelItem = pdb.getPosition();

	setTitle(tMenu);
	// A null result means the user cancelled or closed the dialog, so nothing runs.
	String genPtn = selectDialog(frame, pdb);
	if (genPtn == null) {
		SubFrame.changeStatus(this, SubFrame.CLOSED);
		return;
	}
	// genPtn has the form "engineKey,langKey" built by selectDialog and is split at the first
	// comma, e.g. "e1,l2" gives engine "e1" and lang "l2".
	String engine = genPtn.substring(0, genPtn.indexOf(','));
	String lang = genPtn.substring(genPtn.indexOf(',') + 1);

	String lName = pdb.getString(new String[] {"lang",lang});
	String act = pdb.getString(modelItem,new String[] {"engine",engine,"action"});
	// comLine is built before act is checked, but the check below returns before an empty or null
	// action is used.
	String comLine = act + " " + lName;
	if (act == null || act.length() == 0) {
		JOptionPane.showMessageDialog(null, "Can't get a generator information.\nPlease check follow description in " + prt.prefName + ".\n\n" +
			"Generation" + " { " + "Model" + " { " + "engine" + " { " + engine + " { " + "action");
		SubFrame.changeStatus(this, SubFrame.CLOSED);
		return;
	}

	// The log path is only required when the command does not start with "service"; for service
	// commands it may still be null when passed to browse.
	String logFile = pdb.getString(modelItem,new String[] {"engine",engine,"log"});
	String des;

	/* Check logFile (except service command) */

	if ( ! comLine.startsWith("service") ) {

		if (logFile == null || logFile.length() == 0) {
			JOptionPane.showMessageDialog(null, "Can't get a generator information.\nPlease check follow description in " + prt.prefName + ".\n\n" +
				"Generation" + " { " + "Model" + " { " + "engine" + " { " + engine + " { " + "log");
			SubFrame.changeStatus(this, SubFrame.CLOSED);
			return;
		}

		/* save mid file, if COMMAND */

		if (comLine.startsWith("command")) {

			/* Description */
			des = pdb.getString(modelItem,new String[] {"engine",engine,"design"});
			// A "command" action needs the design name, because the mid file is saved under that
			// name before the command runs.
			if (des == null || des.length() == 0) {
				JOptionPane.showMessageDialog(null, "Can't get a generator information.\nPlease check follow description in " + prt.prefName + ".\n\n" +
						"Generation" + " { " + "Model" + " { " + "engine" + " { " + engine + " { " + "design");
				SubFrame.changeStatus(this, SubFrame.CLOSED);
				return;
			}
			if (! saveMidFile(des, pdb)) {
				SubFrame.changeStatus(this, SubFrame.CLOSED);
				return;
			}
		}
		if (comLine.startsWith("SW_command")) {

			/* Description */
			des = pdb.getString(modelItem,new String[] {"engine",engine,"design"});
			if (des == null || des.length() == 0) {
				JOptionPane.showMessageDialog(null, "Can't get a generator information.\nPlease check follow description in " + prt.prefName + ".\n\n" +
						"Generation" + " { " + "Model" + " { " + "engine" + " { " + engine + " { " + "design");
				SubFrame.changeStatus(this, SubFrame.CLOSED);
				return;
			}
			// Keeps the design name up to and including its first dot and appends "mod", e.g.
			// "top.v" gives "top.mod"; with no dot, indexOf is -1 and the name becomes just "mod".
			String modName= des.substring(0, des.indexOf('.')+1)+"mod";

			/* save design through CFile
			 */
			CFile.save(des, pdb);
			// CFile reports success through a static flag read after save, and a failed save stops
			// the run before the mid file is written.
			if(!CFile.getSaveFlag()) {
				SubFrame.changeStatus(this, SubFrame.CLOSED);
				return;
			}
			
			/* save mid file under the .mod name
			 */
			if (! saveMidFile(modName, pdb)) {
				SubFrame.changeStatus(this, SubFrame.CLOSED);
				return;
			}
		}
	}


	int rc;
	// A non-zero code from exe ends the run; exeResult picks the message, and any other exeResult
	// value closes the frame without one.
	if ((rc = exe(comLine)) != 0) {
		if (exeResult == EXE_NO_ENGINE) {
			JOptionPane.showMessageDialog(this, "It is a wrong value specified at " +
			"Generation" + "{" + "Model" + "{" + "engine" + "{" + engine + "{" + "action" + " in " + prt.prefName + ".");
		} else if (exeResult == EXE_NO_LOCAL_ENGINE) {
			JOptionPane.showMessageDialog(this, "It is a wrong value specified at " +
			"Generation" + "{" + "Model" + "{" + "engine" + "{" + engine + "{" + "action" + " in " + prt.prefName + ".");
		} else if (exeResult == EXE_EXTERNAL_PROGRAM) {
			JOptionPane.showMessageDialog(this, "External program " + exeCom + " terminated with code " + String.valueOf(rc) + ".\n" +
			"It is a wrong value specified at " +
			"Generation" + "{" + "Model" + "{" + "engine" + "{" + engine + "{" + "action" + " in " + prt.prefName + ".");
		} else if (exeResult == EXE_NO_REMOTE_HOST) {
			JOptionPane.showMessageDialog(this, "No remote host.\nPlease check a value of " +
			"Generation" + "{" + "Model" + "{" + "engine" + "{" + engine + "{" + "action" + " in " + prt.prefName + ".");
		} else if (exeResult == EXE_NO_PORT_NUMBER) {
			JOptionPane.showMessageDialog(this, "No port number.\nPlease check a value of " +
			"Generation" + "{" + "Model" + "{" + "engine" + "{" + engine + "{" + "action" + " in " + prt.prefName + ".");
		} else if (exeResult == EXE_NOT_SUPPORTED_REMOTE_ENGINE) {
			JOptionPane.showMessageDialog(this, "Remote Engine isn't supported now.\nPlease check a value of " +
			"Generation" + "{" + "Model" + "{" + "engine" + "{" + engine + "{" + "action" + " in " + prt.prefName + ".");
		}
		SubFrame.changeStatus(this, SubFrame.CLOSED);
		return;
	}

	// A non-zero result from browsing the log is treated as a failed generation.
	if (browse(logFile, frame, pdb) != 0) {
		JOptionPane.showMessageDialog(this, "Generation fails.\nPlease check " + logFile + " or " + prt.prefName + ".");
		SubFrame.changeStatus(this, SubFrame.CLOSED);
		return;
	}

	// The design is marked complete only when this frame is editable and the action is not a
	// "load" command.
	if (status == SubFrame.EDITABLE && ! comLine.startsWith("load")) {
		completeDesign(true);
	}
	SubFrame.changeStatus(this, SubFrame.CLOSED);
}

/**
 * Saves the mid file under the given name and reports success through the static flag MidFile sets
 * after save.
 */
protected boolean saveMidFile(String des, PeasDB pdb)

{
	MidFile.save(des, pdb);

	if(MidFile.getSaveFlag()) return true;
	else return false;
}

public String selectDialog(MainFrame prt, PeasDB pdb)
{
	String[] option = {
	"Execute", "Cancel"};
	JComboBox cLang = new JComboBox();
	// Combo items are added in key order, so a selected combo index maps straight back to the same
	// position in the lang and engine key arrays.
	String[] lang = pdb.getStringArray("lang");
	for(int i = 0; i < lang.length; i++) {
		cLang.addItem(pdb.getString(new String[] {"lang",lang[i]}));
	}
	JComboBox cEngine = new JComboBox();
	String[] engine = pdb.getStringArray("engine");
	for(int i = 0; i < engine.length; i++) {
		cEngine.addItem(pdb.getString(new String[] {"engine",engine[i],"title"}));
	}

	// message
	Object[] message = new Object[3];
	// The heading changes when there is only one engine to choose from.
	if (engine.length == 1) {
		message[0] = "Select Generation Item";
	} else {
		message[0] = "Select Generation System and Description Model";
	}
	message[1] = cLang;
	message[2] = cEngine;

	// display dialog
	int rc = JOptionPane.showOptionDialog(prt, message,
			"Generation Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE,
			null, option, option[0]);
	// With custom options showOptionDialog returns the chosen option's index, so OK_OPTION (0)
	// matches "Execute"; Cancel gives 1 and closing the dialog gives CLOSED_OPTION, both returning
	// null.
	if (rc == JOptionPane.OK_OPTION) {
		return new String(engine[cEngine.getSelectedIndex()] + "," + lang[cLang.getSelectedIndex()]);
 	} else {
		return null;
	}
 }
}
