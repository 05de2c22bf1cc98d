package peas3;

import javax.swing.JOptionPane;

public class AsmGenFrame extends GenFrame {

	//----------------------------------------------------------------------
	public AsmGenFrame() {
		completeItemPath = "ASM_Generation" + "{ASMmodel" + "{Complete";
	}

	//----------------------------------------------------------------------
	public void init(MainFrame prt, PeasDB db) {
		setSubMenuComplete(db, "ASM_Generation" + "{ASMmodel" + "{Complete");
	}

	//----------------------------------------------------------------------
	public void call(MainFrame prt, PeasDB db) {

		//
		// database
		//
		db.setTopPosition();
		db.setPosition(new String[] { "ASM_Generation", "ASMmodel" });
		PeasDB.Item pos = db.getPosition();

		setTitle(this.tMenu);

		//
		// get a engine name
		//

		String name = selectDialog(prt, db);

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
				"Can't get a generator information.\n"
					+ "Please check follow description in");
			SubFrame.changeStatus(this, SubFrame.CLOSED);
			return;
		}

		//
		// get an log
		//
		String log = db.getString(pos, new String[] { "engine", name, "log" });

		// Only "SW_command" actions write the design and the intermediate file before execution,
		// and either save failing closes the frame.
		if (action.startsWith("SW_command") == true) {
			// -------------------------------------------------------------
			//
			// 保存
			//
			String design = db.getString(pos, new String[] { "engine", name, "design" });
			// Name of the intermediate file: the design name up to and including its first dot,
			// plus "mod". Example: "cpu.c" gives "cpu.mod"; "a.b.c" gives "a.mod"; a name with no
			// dot gives "mod".
			String modFileName = design.substring(0, design.indexOf('.') + 1) + "mod";
			CFile.save(design, db);
			if (CFile.getSaveFlag() == false) {
				SubFrame.changeStatus(this, SubFrame.CLOSED);
				return;
			}

			// -------------------------------------------------------------
			if (saveMidFile(modFileName, db) == false) {
				SubFrame.changeStatus(this, SubFrame.CLOSED);
				return;
			}

		}

		//
		// execution
		//
		int rc = exe(action);
		if (rc != 0) {
			JOptionPane.showMessageDialog(this, "Some Error has Occured");
			SubFrame.changeStatus(this, SubFrame.CLOSED);
			return;
		}

		// A failed browse closes without marking completion.
		rc = browse(log, prt, db);
		if (rc != 0) {
			JOptionPane.showMessageDialog(this, "Generation fails");
			SubFrame.changeStatus(this, SubFrame.CLOSED);
			return;
		}

		//
		// 完成
		//
		if (status == SubFrame.EDITABLE)
			completeDesign(true);

		SubFrame.changeStatus(this, SubFrame.CLOSED);
		return;
	} // end of call()

	/**
	 * Protected so a subclass can change how the intermediate file is written; the result mirrors
	 * MidFile's save flag.
	 */
	protected boolean saveMidFile(String midFileName, PeasDB db) {
		MidFile.save(midFileName, db);
		if (MidFile.getSaveFlag() == false) {
			return false;
		}
		return true;
	}

}
