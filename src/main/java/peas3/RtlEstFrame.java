/*
 * Runs an RT-level estimation engine that the user picks from the Estimation{RTLevel preferences,
 * then shows the engine's log. call sets the title from the frame status and positions prefData at
 * Estimation/RTLevel. It gets an engine key from selectDialog and reads that engine's action, log
 * and design entries. It then hands the action to exe and the log path to browse. A missing entry
 * or failed step shows a message and, apart from some failed runs on a REFERED frame, closes the
 * frame.
 */
package peas3;

import javax.swing.JOptionPane;

public class RtlEstFrame extends EstFrame {
	public RtlEstFrame(){
		// The same '{'-joined path is passed to setSubMenuComplete in init, so the two must be
		// kept equal.
		completeItemPath = "Estimation"+"{"+"RTLevel"+"{"+"Complete";
	}
	public void init(MainFrame control, PeasDB prefData){
		setSubMenuComplete(prefData, "Estimation"+"{"+"RTLevel"+"{"+"Complete");
	}
	public void call(MainFrame control, PeasDB prefData){
		// Only an EDITABLE frame resets its uncompleted processes. A REFERED frame just gets a
		// read-only title, and any other status leaves the title unchanged.
		if( status == SubFrame.EDITABLE ) {
			initUncompletedProcesses();
			setTitle(tMenu);
		} else if( status == SubFrame.REFERED ){
			setTitle(tMenu + ":READ ONLY");
		}
		// Rewinds to the top so setPosition follows the Estimation/RTLevel path from the root. ri
		// then anchors every engine lookup below.
		prefData.setTopPosition();
		String[] path = {
			"Estimation", "RTLevel"};
		prefData.setPosition(path);
		PeasDB.Item ri = prefData.getPosition(); // root item
		// A null key closes the frame before any engine entry is read.
		String exeData = selectDialog(control, prefData);
		if (exeData == null)
			SubFrame.changeStatus(this, SubFrame.CLOSED);
		else {
			String[] key1 = {"engine", exeData, "action"};
			String action = prefData.getString(ri, key1);
			if( action == null || action.length() == 0 ) {
				JOptionPane.showMessageDialog(
					null,
					"Can't get a value of "							+
					"Estimation" + "{" + "RTLevel"					+
					"{" + "engine" + "{"				+
					exeData + "{" + "action"				+
					" in " + prt.prefName + "."							);
				SubFrame.changeStatus(this, SubFrame.CLOSED);
			} else {
				String[] key2 = {"engine", exeData, "log"};
				String exeResultFile = prefData.getString(ri, key2);
				// Prefix order matters here. An action starting with "service" skips both the log
				// and design checks, so "service x" runs even with no log entry. "command x" needs
				// both log and design, and any other prefix needs only log.
				if(  action.startsWith("service") ) {
					// do nothing but call exe
				} else	if( exeResultFile == null || exeResultFile.length() == 0) {
					JOptionPane.showMessageDialog(
						null,
						"Can't get a value of "							+
						"Estimation" + "{" + "RTLevel"				+
						"{" + "engine" + "{"		+
						exeData + "{" + "log"					+
						" in " + prt.prefName + "."					);
					SubFrame.changeStatus(this, SubFrame.CLOSED);
					return;
				} else if( action.startsWith("command") ) {
					String[] key3 = {"engine", exeData, "design"};
					String fileName = prefData.getString(ri, key3);
					if( fileName == null || fileName.length() == 0) {
						JOptionPane.showMessageDialog(
							null,
							"Can't get a value of "							+
							"Estimation" + "{" + "RTLevel"				+
							"{" + "engine" + "{"		+
							exeData + "{" + "design"					+
							" in " + prt.prefName + "."					);
						SubFrame.changeStatus(this, SubFrame.CLOSED);
						return;
					} else {
						// The design file is written before exe runs; a false save flag stops the
						// run and closes the frame.
						MidFile.save(fileName, prefData);
						if( ! MidFile.getSaveFlag() ){
							SubFrame.changeStatus(this, SubFrame.CLOSED);
							return;
						}
					}
				}
				// Only 0 counts as success. On any other value the message is chosen from the
				// exeResult field, and exeStatus is shown only for EXE_EXTERNAL_PROGRAM.
				int exeStatus = exe(action);
				if( exeStatus == 0 ) {
					// A non-zero browse result counts as a failed estimation even though the
					// engine returned 0.
					int dr = browse(exeResultFile, control, prefData);
					if( dr != 0 ) {
						JOptionPane.showMessageDialog(
							this,
							"Estimation fails.\n"				+
							"Please check " + exeResultFile + " or " +
							prt.prefName + "."
							);
						SubFrame.changeStatus(this, SubFrame.CLOSED);
						return;
					}
					// Actions starting with "load" and non-EDITABLE frames never mark the design
					// complete; the frame closes either way.
					if( status == SubFrame.EDITABLE && ! action.startsWith("load") )
						completeDesign(true);
					SubFrame.changeStatus(this, SubFrame.CLOSED);
				} else {
					if( exeResult == EXE_NO_ENGINE )
						JOptionPane.showMessageDialog(
							this,
							"It is a wrong value specified at "				+
							"Estimation"	+ "{" + "RTLevel"		+
							"{" + "engine" + "{"				+
							exeData + "{" + "action"					+
							" in " + prt.prefName + ".");
					else if( exeResult == EXE_NO_LOCAL_ENGINE ) {
						JOptionPane.showMessageDialog(
							this,
							"It is a wrong value specified at "				+
							"Estimation"	+ "{" + "RTLevel"		+
							"{" + "engine" + "{"				+
							exeData + "{" + "action"					+
							" in " + prt.prefName + ".");
					} else if( exeResult == EXE_EXTERNAL_PROGRAM ) {
						JOptionPane.showMessageDialog(
							this,
							"External program " + this.exeCom					+
							" terminated with code " + String.valueOf(exeStatus) + ".\n"	+
							"It is a wrong value specified at "				+
							"Estimation"	+ "{" + "RTLevel"		+
							"{" + "engine" + "{"				+
							exeData + "{" + "action"					+
							" in " + prt.prefName + ".");
					}
					else if( exeResult == EXE_NO_REMOTE_HOST ) {
						JOptionPane.showMessageDialog(
							this,
							"No remote host.\n" +
							"Please check a value of "						+
							"Estimation"	+ "{" + "RTLevel"		+
							"{" + "engine" + "{"				+
							exeData + "{" + "action"					+
							" in " + prt.prefName + "."					);
					} else if( exeResult == EXE_NO_PORT_NUMBER ) {
						JOptionPane.showMessageDialog(
							this,
							"No port number.\n" +
							"Please check a value of "						+
							"Estimation"	+ "{" + "RTLevel"		+
							"{" + "engine" + "{"				+
							exeData + "{" + "action"					+
							" in " + prt.prefName + "."					);
					} else if( exeResult == EXE_NOT_SUPPORTED_REMOTE_ENGINE ) {
						JOptionPane.showMessageDialog(
							this,
							"Remote Engine isn't supported now.\n" +
							"Please check a value of "						+
							"Estimation"	+ "{" + "RTLevel"		+
							"{" + "engine" + "{"				+
							exeData + "{" + "action"					+
							" in " + prt.prefName + "."					);
					}
					// After a failed run only an EDITABLE frame closes; a REFERED frame stays open
					// behind its message.
					if( status == SubFrame.EDITABLE )
						SubFrame.changeStatus(this, SubFrame.CLOSED);
				}
			}
		}
	}
}
