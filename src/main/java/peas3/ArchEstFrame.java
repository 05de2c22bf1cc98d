package peas3;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ArchEstFrame extends EstFrame {
	//----------------------------------------------------------------------
	public ArchEstFrame() {
		// Must match the path passed to setSubMenuComplete in init; keep the two in sync.
		completeItemPath = "Estimation"+"{ArchLevel"+"{Complete";
	}
	//----------------------------------------------------------------------
	public void init(MainFrame prt, PeasDB db) {
		// Stored because every error message in call reads prt.prefName, so init must run before
		// call.
		this.prt = prt;
		setSubMenuComplete(db, "Estimation"+"{ArchLevel"+"{Complete");
	}

	//----------------------------------------------------------------------
	public void call(MainFrame frame, PeasDB db) {
		setTitle(tMenu);

		//
		// database
		//
		if (status == SubFrame.EDITABLE)
			initUncompletedProcesses();
		else if(status == SubFrame.REFERED)
			setTitle(tMenu + ":READ ONLY");

		// Reset to the top first so the path below is resolved from the root and not from wherever
		// an earlier lookup left the cursor.
		db.setTopPosition();
		db.setPosition(new String[] { "Estimation", "ArchLevel" });
		// All engine lookups below are relative to this saved item.
		PeasDB.Item pos = db.getPosition();

		//
		// get a engine name
		//
		String name = selectDialog(frame, db);

		if (name == null) {
			SubFrame.changeStatus(this, SubFrame.CLOSED);
			return;
		}

		//
		// get an action
		//
		String action = db.getString(pos, new String[] { "engine", name, "action" });
		if (action == null || action.length() == 0) {
			JOptionPane.showMessageDialog(null,
				"Can't get a value of "
				+ "Estimation{ArchLevel"
				+ "{engine"
				+ "{"
				+ name
				+ "{"
				+ "action"
				+ " in "
				+ prt.prefName
				+ "."
			);
			SubFrame.changeStatus(this, SubFrame.CLOSED);
			return;
		}

		//
		// get an log
		//
		String log = db.getString(pos, new String[] { "engine", name, "log" });
		// "service" actions skip the log and design checks, so log can still be null or empty when
		// browse is reached.
		if (!(action.startsWith("service"))) {
			if (log == null || log.length() == 0) {
				JOptionPane.showMessageDialog(null,
					"Can't get a value of "
					+ "Estimation{ArchLevel"
					+ "{engine"
					+ "{"
					+ name
					+ "{"
					+ "log"
					+ " in "
					+ prt.prefName
					+ "."
				);
				SubFrame.changeStatus(this, SubFrame.CLOSED);
				return;
			}

			//
			// 保存
			//
			if (action.startsWith("command")) {
				// "command" actions write the design file before exe runs, so the external program
				// reads the current design.
				String design = db.getString(
					pos,
					new String[] { "engine", name, "design" });
				if (design == null || design.length() == 0) {
					JOptionPane.showMessageDialog(null,
						"Can't get a value of "
						+ "Estimation{ArchLevel"
						+ "{engine"
						+ "{"
						+ name
						+ "{"
						+ "design"
						+ " in "
						+ prt.prefName
						+ "."
					);
					SubFrame.changeStatus(this, SubFrame.CLOSED);
					return;
				}
				MidFile.save(design, db);
				if (!MidFile.getSaveFlag()) {
					// A macro expansion error only warns and goes on to execution, unlike other
					// save failures, which close the frame.
					if (MidFile.MacroErrorFlag) {
						JOptionPane.showMessageDialog(null,
						"The macro expansion error occurred in this design.\n"+
    	        		"Please correct \"Micro Op. Description\".");
					}else{
						SubFrame.changeStatus(this, SubFrame.CLOSED);
						return;
					}
				}
			}
		}

		//
		// execution
		//
		int rc = exe(action);
		if (rc != 0) {
			// exe sets exeResult to say why it failed; 1 and 2 share one message, and any value
			// outside 1 to 6 closes with no message.
			if(this.exeResult == EXE_NO_ENGINE){
    			JOptionPane.showMessageDialog(this,
    					"It is a wrong value specified at "
    					+ "Estimation{ArchLevel"
    					+ "{engine"
    					+ "{"
    					+ name
    					+ "{"
    					+ "action"
    					+ " in "
    					+ prt.prefName
    					+ "."
    			);
    		}else if(this.exeResult == EXE_NO_LOCAL_ENGINE){
    			JOptionPane.showMessageDialog(this,
    					"It is a wrong value specified at "
    					+ "Estimation{ArchLevel"
    					+ "{engine"
    					+ "{"
    					+ name
    					+ "{"
    					+ "action"
    					+ " in "
    					+ prt.prefName
    					+ "."
    			);
    		}else if(this.exeResult == EXE_EXTERNAL_PROGRAM){
    			// Only this case shows rc, the external program's exit code.
    			JOptionPane.showMessageDialog(this,
    					"External program "
    					+ exeCom
    					+ " terminated with code "+rc+"."
    					+"\nIt is a wrong value specified at "
    					+ "Estimation{ArchLevel"
    					+ "{engine"
    					+ "{"
    					+ name
    					+ "{"
    					+ "action"
    					+ " in "
    					+ prt.prefName
    					+ "."
    			);
    		}else if(this.exeResult == EXE_NO_REMOTE_HOST){
    			JOptionPane.showMessageDialog(this,
    					"No remote host.\nPlease check a value of "
    					+ "Estimation{ArchLevel"
    					+ "{engine"
    					+ "{"
    					+ name
    					+ "{"
    					+ "action"
    					+ " in "
    					+ prt.prefName
    					+ "."
    			);
    		}else if(this.exeResult == EXE_NO_PORT_NUMBER){
    			JOptionPane.showMessageDialog(this,
    					"No port number.\nPlease check a value of "
    					+ "Estimation{ArchLevel"
    					+ "{engine"
    					+ "{"
    					+ name
    					+ "{"
    					+ "action"
    					+ " in "
    					+ prt.prefName
    					+ "."
    			);
    		}else if(this.exeResult == EXE_NOT_SUPPORTED_REMOTE_ENGINE){
    			JOptionPane.showMessageDialog(this,
    					"Remote Engine isn't supported now.\nPlease check a value of "
    					+ "Estimation{ArchLevel"
    					+ "{engine"
    					+ "{"
    					+ name
    					+ "{"
    					+ "action"
    					+ " in "
    					+ prt.prefName
    					+ "."
    			);
    		}
			SubFrame.changeStatus(this, SubFrame.CLOSED);
			return;
		}

		rc = browse(log, frame, db);
		if (rc != 0) {
			// With a macro error the user decides whether the design is still marked complete;
			// answering NO drops to the plain error handling below.
			if (MidFile.MacroErrorFlag == true){
				if(JOptionPane.showConfirmDialog(this,"The macro expansion error and Estimation error occurred.\n"+
                    	"Does it still progress to the following step ?\n"+"\n", "message",JOptionPane.YES_NO_OPTION)
                        == JOptionPane.YES_OPTION){

    				// "load" actions never mark the design complete, even when editable.
    				if (status == SubFrame.EDITABLE && !action.startsWith("load"))
    					completeDesign(true);

					// The error log, when present and non-empty, is shown in place of the generic
					// message.
					ErrorShowDialog esd = new ErrorShowDialog(this);
					String filename;
					// Relative path, so it resolves against the process working directory.
					if((filename = "meister/archest_err.log") != null
							&& esd.SetTextFromFile(filename)){
						esd.setVisible(true);
						SubFrame.changeStatus(this, SubFrame.CLOSED);
						return;
					}

					JOptionPane.showMessageDialog(this, "Estimation fails.\n"
						+ "Please check "+log+" or "+prt.prefName+ ".");
					SubFrame.changeStatus(this, SubFrame.CLOSED);
					return;
        		}
			}
			ErrorShowDialog esd = new ErrorShowDialog(this);
			String filename;
			if((filename = "meister/archest_err.log") != null
					&& esd.SetTextFromFile(filename)){
				esd.setVisible(true);
			} else {
				JOptionPane.showMessageDialog(this, "Estimation fails.\n"
					+ "Please check "+log+" or "+prt.prefName+ ".");
			}
			SubFrame.changeStatus(this, SubFrame.CLOSED);
			return;
		}

		// Only an editable, non-"load" run that passed both exe and browse is marked complete.
		if (status == SubFrame.EDITABLE && !action.startsWith("load"))
			completeDesign(true);

		SubFrame.changeStatus(this, SubFrame.CLOSED);
		return;
	}
	//----------------------------------------------------------------------
	public class ErrorShowDialog extends JDialog{
		private JTextArea ErrLogArea;
		private final int DefaultWidth  = 320;
		private final int DefaultHeight = 260;

		public ErrorShowDialog(Frame frame){
			// Modal, so setVisible(true) blocks the caller until OK is pressed.
			super(frame, "Arc.Est Error Log", true);
			setSize(DefaultWidth, DefaultHeight);
			setResizable(false);

			JPanel panelCenter = new JPanel();
			ErrLogArea = new JTextArea();
			JScrollPane ErrLogScroll = new JScrollPane(ErrLogArea);
			// Leaves 10 px of width and 30 px of height for the frame borders and margins.
			ErrLogScroll.setPreferredSize(new Dimension(DefaultWidth-10, DefaultHeight-30));
			ErrLogArea.setLineWrap(true);
			panelCenter.add(ErrLogScroll);

			JPanel panelSouth = new JPanel();
			JButton okBtn = new JButton("OK");
			// The 30 px button row plus the 230 px text area fill the 260 px dialog height.
			panelSouth.setPreferredSize(new Dimension(DefaultWidth-10, 30));
			panelSouth.add(okBtn);

			getContentPane().add(panelCenter, BorderLayout.CENTER);
			getContentPane().add(panelSouth, BorderLayout.SOUTH);

			okBtn.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent event){
					dispose();
				}
			});

		}
		/**
		 * Returns false for a missing, unreadable or empty file, so the caller shows its fallback
		 * message.
		 */
		public boolean SetTextFromFile(String filename){
			File file = new File(filename);
			if (file.isFile() && file.canRead()){
				String text = FileIF.load(file);
				if(text.length() > 0) {
					ErrLogArea.setText(text);
					return true;
				}
				return false;
			}
			return false;
		}
	}
	//----------------------------------------------------------------------
}
