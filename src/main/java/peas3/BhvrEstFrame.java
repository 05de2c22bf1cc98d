package peas3;

import javax.swing.JOptionPane;

public class BhvrEstFrame extends EstFrame {
	//----------------------------------------------------------------------
	public BhvrEstFrame() {
		completeItemPath = "Estimation"+"{BehaviorLevel"+"{Complete";
	}
	//----------------------------------------------------------------------
	public void init(MainFrame prt, PeasDB db) {
		setSubMenuComplete(db, "Estimation"+"{BehaviorLevel"+"{Complete");
	}

	//----------------------------------------------------------------------
	public void call(MainFrame frame, PeasDB db) {
		//
		// database
		//
		if (status == SubFrame.EDITABLE){
			// The title is set only for EDITABLE or REFERED status.
			initUncompletedProcesses();
			setTitle(tMenu);
		}else if(status == SubFrame.REFERED)
			setTitle(tMenu + ":READ ONLY");

		db.setTopPosition();
		db.setPosition(new String[] { "Estimation", "BehaviorLevel" });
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
				+ "Estimation{BehaviorLevel"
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

		if (!(action.startsWith("service"))) {
			if (log == null || log.length() == 0) {
				JOptionPane.showMessageDialog(null,
					"Can't get a value of "
					+ "Estimation{BehaviorLevel"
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
				String design = db.getString(
					pos,
					new String[] { "engine", name, "design" });
				if (design == null || design.length() == 0) {
					JOptionPane.showMessageDialog(null,
						"Can't get a value of "
						+ "Estimation{BehaviorLevel"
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
				// Any save failure closes here.
				if (!MidFile.getSaveFlag()) {
					SubFrame.changeStatus(this, SubFrame.CLOSED);
					return;
				}
			}
		}

		//
		// execution
		//
		int rc = exe(action);
		if (rc != 0) {
			if(this.exeResult == EXE_NO_ENGINE){
    			JOptionPane.showMessageDialog(this,
    					"It is a wrong value specified at "
    					+ "Estimation{BehaviorLevel"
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
    					+ "Estimation{BehaviorLevel"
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
    			JOptionPane.showMessageDialog(this,
    					"External program "
    					+ exeCom
    					+ " terminated with code "+rc+"."
    					+"\nIt is a wrong value specified at "
    					+ "Estimation{BehaviorLevel"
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
    					+ "Estimation{BehaviorLevel"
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
    					+ "Estimation{BehaviorLevel"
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
    					+ "Estimation{BehaviorLevel"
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
		// Browse failure shows one message, with no error log dialog and no prompt.
		if (rc != 0) {
			JOptionPane.showMessageDialog(this, "Estimation fails.\n"
				+ "Please check "+log+" or "+prt.prefName+ ".");
			SubFrame.changeStatus(this, SubFrame.CLOSED);
			return;
		}

		// "load" actions never mark the design complete.
		if (status == SubFrame.EDITABLE && !action.startsWith("load"))
			completeDesign(true);

		SubFrame.changeStatus(this, SubFrame.CLOSED);
		return;
	}
	//----------------------------------------------------------------------
}
