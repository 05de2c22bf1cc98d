/*
 * Runs a software generator that the user picks from the SW_Generation{SWmodel preferences and
 * reports the outcome. call positions prefData at SW_Generation/SWmodel, gets an engine key from
 * selectDialog, and reads that engine's action and log. For SW_command actions it first writes the
 * design file through CFile and a matching .mod file through MidFile. It then shows the frame and
 * starts an ExeWorker with the action, log path, the ta component and this frame. showExeError
 * reports a failed run by the exeResult field, and showResult browses the log and marks the design
 * complete.
 */
package peas3;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class SWdevFrame extends GenFrame {

	public SWdevFrame(){
		completeItemPath = "SW_Generation" + "{"
						 + "SWmodel" +        "{"
						 + "Complete" ;
	}
	public void init(MainFrame control, PeasDB prefData){
		setSubMenuComplete(prefData,
						   "SW_Generation" + "{"
						   + "SWmodel" +        "{"
						   + "Complete" );
	}

	public void call(MainFrame control, PeasDB prefData) {
		prefData.setTopPosition();
		String[] path = {
			"SW_Generation", "SWmodel"};
		prefData.setPosition(path);
		PeasDB.Item ri = prefData.getPosition(); // root item

		setTitle(tMenu);
		String exeData = selectDialog(control, prefData);
		// The chosen key is also kept in exeIdx, including null when the selection is declined.
		exeIdx = exeData;
		if (exeData == null)
			SubFrame.changeStatus(this, SubFrame.CLOSED);
		else {
			String[] key1 = {"engine", exeData, "action"};
			String action = prefData.getString(ri, key1);
			// An empty or missing action shows the full preference path to fix and closes the
			// frame.
			if( action == null || action.length() == 0 ) {
				JOptionPane.showMessageDialog(
					null,
					"Can't get a generator information.\n"			+
					"Please check follow description in "			+
					prt.prefName + "."							+ "\n\n"			+
					"SW_Generation"									+ "{"	+
					"SWmodel"										+ "{"	+
					"engine" + " { " + exeData + " { " + "action" );
				SubFrame.changeStatus(this, SubFrame.CLOSED);
			} else {
				String[] key2 = {"engine", exeData, "log"};
				// The log path is not checked here; it is passed to ExeWorker as read.
				String exeResultFile = prefData.getString(ri, key2);

				// Only SW_command actions write files before the run; any other action goes
				// straight to the worker.
				if( action.startsWith("SW_command") ) {
					String[] key3 = {"engine", exeData, "design"};
					String fileName = prefData.getString(ri, key3);
					if( fileName == null || fileName.length() == 0 ) {
						JOptionPane.showMessageDialog(
							null,
							"Can't get a generator information.\n"			+
							"Please check follow description in "			+
							prt.prefName + "."							+ "\n\n"			+
							"SW_Generation"									+ "{"	+
							"SWmodel"										+ "{"	+
							"engine" + " { " + exeData + " { " + "design" );
						SubFrame.changeStatus(this, SubFrame.CLOSED);
						return;
					}
					// Keeps everything up to and including the first '.', so "gen.c" gives
					// "gen.mod" and "a.b.c" gives "a.mod". With no '.', indexOf is -1 and the name
					// becomes just "mod".
					String modFileName = fileName.substring(0,fileName.indexOf('.')+1) + "mod";

					// The C file is saved first and the .mod file second. If either save fails,
					// the frame closes and nothing runs.
					CFile.save(fileName, prefData);
					if( ! CFile.getSaveFlag() ) {
						SubFrame.changeStatus(this, SubFrame.CLOSED);
						return;
					}
					MidFile.save(modFileName, prefData);
					if( ! MidFile.getSaveFlag() ){
						SubFrame.changeStatus(this, SubFrame.CLOSED);
						return;
					}
				}
				// This is the only path in call that leaves the frame open; every earlier exit
				// closes it.
				setVisible(true);
				ExeWorker worker = new ExeWorker(action, exeResultFile, ta, this);
				worker.execute();
			}
		}
	}

	/**
	 * exitCode is the exit code, and it only appears in the exeResult 3 message. Unlisted exeResult
	 * values get a generic failure message. The frame always closes afterwards.
	 */
	protected void showExeError(String exeData, int exitCode){
		// The message is chosen from the exeResult field, not from exitCode; the first two cases
		// show the same text.
		if( exeResult == EXE_NO_ENGINE )
			JOptionPane.showMessageDialog(
				this,
				"It is a wrong value specified at "				+
				"SW_Generation"	+ "{" + "SWmodel"		+
				"{" + "engine" + "{"				+
				exeData + "{" + "action"					+
				" in " + prt.prefName + ".");
		else if( exeResult == EXE_NO_LOCAL_ENGINE ) {
			JOptionPane.showMessageDialog(
				this,
				"It is a wrong value specified at "				+
				"SW_Generation"	+ "{" + "SWmodel"		+
				"{" + "engine" + "{"				+
				exeData + "{" + "action"					+
				" in " + prt.prefName + ".");
		} else if( exeResult == EXE_EXTERNAL_PROGRAM ) {
			JOptionPane.showMessageDialog(
				this,
				"External program " + exeCom					+
				" terminated with code " + String.valueOf(exitCode) + ".\n"	+
				"It is a wrong value specified at "				+
				"SW_Generation"	+ "{" + "SWmodel"		+
				"{" + "engine" + "{"				+
				exeData + "{" + "action"					+
				" in " + prt.prefName + "."					);
		}
		else if( exeResult == EXE_NO_REMOTE_HOST ) {
			JOptionPane.showMessageDialog(
				this,
				"No remote host.\n" +
				"Please check a value of "						+
				"SW_Generation"	+ "{" + "SWmodel"		+
				"{" + "engine" + "{"				+
				exeData + "{" + "action"					+
				" in " + prt.prefName + ".");
		} else if( exeResult == EXE_NO_PORT_NUMBER ) {
			JOptionPane.showMessageDialog(
				this,
				"No port number.\n" +
				"Please check a value of "						+
				"SW_Generation"	+ "{" + "SWmodel"		+
				"{" + "engine" + "{"				+
				exeData + "{" + "action"					+
				" in " + prt.prefName + "."					);
		} else if( exeResult == EXE_NOT_SUPPORTED_REMOTE_ENGINE ) {
			JOptionPane.showMessageDialog(
				this,
				"Remote Engine isn't supported now.\n" +
				"Please check a value of "						+
				"SW_Generation"	+ "{" + "SWmodel"		+
				"{" + "engine" + "{"				+
				exeData + "{" + "action"					+
				" in " + prt.prefName + "."					);
		} else {
			JOptionPane.showMessageDialog(
				this,
				"Generation fails.\n" +
				"Please check a value of "						+
				"SW_Generation"	+ "{" + "SWmodel"		+
				"{" + "engine" + "{"				+
				exeData + "{" + "action"					+
				" in " + prt.prefName + "."					);
		}
		closeAction();
	}

	/**
	 * browse gets null for both control and prefData here. A non-zero result counts as failure and
	 * closes the frame; on success a Finished! dialog appears and the frame stays open.
	 */
	protected void showResult(String exeResultFile, String action){
		int dr = browse(exeResultFile, null, null);
		if( dr != 0 ) {
			JOptionPane.showMessageDialog(
				this,
				"Generation fails.\n"				+
				"Please check " + exeResultFile + " or " +
				prt.prefName + "."
				);
			closeAction();
			return;
		}
		
		JOptionPane.showMessageDialog(
			this,
			"Finished!",
			"Result",
			JOptionPane.INFORMATION_MESSAGE
		);

		// As in call's success path, actions starting with "load" and non-EDITABLE frames leave
		// the design unmarked.
		if( status == SubFrame.EDITABLE && ! action.startsWith("load") )
			completeDesign(true);
	}
	/**
	 * Builds a combo box with one title per engine entry and returns the chosen engine's key, not
	 * its title. Titles are added in array order, so box index i maps straight back to
	 * exeChoice[i]. Cancel or closing the dialog gives a result other than YES_OPTION and returns
	 * null. call sets prefData's position to SW_Generation/SWmodel before invoking this.
	 */
	public String selectDialog(MainFrame control, PeasDB prefData){

		Object[] options = { "Execute", "Cancel" };
		JComboBox<String> exeBox = new JComboBox<>();
		String[] exeChoice = prefData.getStringArray("engine");

		for( int i=0 ; i < exeChoice.length ; i++) {
			String[] path = new String[3];
			path[0] = "engine";
			path[1] = exeChoice[i];
			path[2] = "title";
			exeBox.addItem(prefData.getString(path));
		}
		Object[] dialogMessage = {
			"Select Generation Item", exeBox
		};
		boolean dialog = (JOptionPane.showOptionDialog(
							control,
							dialogMessage,
							"Generation Confirm",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.PLAIN_MESSAGE,
							null,
							options,
					options[0]
					) == JOptionPane.YES_OPTION );
		if( dialog )
			return exeChoice[exeBox.getSelectedIndex()] ;
		else
			return null ;
	}
}
