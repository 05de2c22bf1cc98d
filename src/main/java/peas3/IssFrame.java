/*
 * Runs the instruction-set-simulator generation step chosen under Generation{ISSmodel in the
 * preference database. call locates that node, asks which engine to use, reads its action, log and
 * design settings, saves the design for command actions, runs the action with exe and checks the
 * log with browse. Each failure shows a message that names the preference path to check, and every
 * exit sets the status to CLOSED; an editable step also marks the design complete unless the
 * action starts with "load".
 */
package peas3;

import javax.swing.JOptionPane;

public class IssFrame extends GenFrame { 

    public IssFrame() {
	// The path of the Complete item this generation step marks.
	completeItemPath="Generation{ISSmodel{Complete"; 
    }

    public void init(MainFrame prt,PeasDB keyTable) {
	setSubMenuComplete(keyTable,"Generation{ISSmodel{Complete"); 
    }


    public void call(MainFrame frame,PeasDB keyTable) {

        // The position is reset to the top first, so setPosition walks from the root to
        // Generation/ISSmodel.
        keyTable.setTopPosition();
        keyTable.setPosition(new String[]{"Generation","ISSmodel"});
	PeasDB.Item position=keyTable.getPosition();

	setTitle(tMenu); 

	// A null engine means no engine was chosen; the step closes without running anything.
	String engine=selectDialog(frame,keyTable);

	if(engine==null) { 
	    SubFrame.changeStatus(this,SubFrame.CLOSED);
	    return;
	}

	String action=keyTable.getString(position,new String[]{"engine",engine,"action"});

	if(action==null||action.length()==0) { 
	    JOptionPane.showMessageDialog(null,"Can't get generator information.\nPlease check follow description in "+prt.prefName+".\n\n"+
					  "Generation"+" { "+
					  "ISSmodel"+" { "+
					  "engine"+" { "+engine+" { "+
					  "action");
	    SubFrame.changeStatus(this,SubFrame.CLOSED);
	    return; 
	}

	String log=keyTable.getString(position,new String[]{"engine",engine,"log"});

	// Actions starting with "service" need no log entry; all others do.
	if(!action.startsWith("service")) {

	    if(log==null||log.length()==0) { 
		JOptionPane.showMessageDialog(null,"Can't get generator information.\nPlease check follow description in "+prt.prefName+".\n\n"+
					      "Generation"+" { "+
					      "ISSmodel"+" { "+
					      "engine"+" { "+engine+" { "+
					      "log");
		SubFrame.changeStatus(this,SubFrame.CLOSED);
		return; 
	    }

	    // Command actions also need a design file, where the current database is saved before the
	    // command runs.
	    if(action.startsWith("command")) { 
		String lfile=keyTable.getString(position,new String[]{"engine",engine,"design"});

		if(lfile==null||lfile.length()==0) { 
		    JOptionPane.showMessageDialog(null,"Can't get generator information.\nPlease check follow description in "+prt.prefName+".\n\n"+
						  "Generation"+" { "+
						  "ISSmodel"+" { "+
						  "engine"+" { "+engine+" { "+
						  "design");
		    SubFrame.changeStatus(this,SubFrame.CLOSED);
		    return;
		}

		MidFile.save(lfile, keyTable); 
		// A false save flag stops the step, so the command never runs on an unsaved design.
		if(MidFile.getSaveFlag()==false){ 
		    SubFrame.changeStatus(this,SubFrame.CLOSED);
		    return; 
		}
	    }

	}

	// A nonzero code is explained through exeResult, which exe sets to the kind of failure.
	int code=exe(action); 

	if(code!=0) {
	    if(exeResult==EXE_NO_ENGINE) { 
		JOptionPane.showMessageDialog(this,"It is a wrong value specified at Generation{ISSmodel{engine{"+engine+"{"+"action"+" in "+prt.prefName+".");
	    }
	    else if(exeResult==EXE_NO_LOCAL_ENGINE) {
		JOptionPane.showMessageDialog(this,"It is a wrong value specified at Generation{ISSmodel{engine{"+engine+"{"+"action"+" in "+prt.prefName+".");
	    }
	    else if(exeResult==EXE_EXTERNAL_PROGRAM) {
		JOptionPane.showMessageDialog(this,"External program "+exeCom+" terminated with code "+String.valueOf(code)+".\n"+ "It is a wrong value specified at "+"Generation"+"{"+"ISSmodel"+"{"+"engine"+"{"+engine+"{"+"action"+" in "+prt.prefName+".");
	    }
	    else if(exeResult==EXE_NO_REMOTE_HOST) {
		JOptionPane.showMessageDialog(this,"No remote host.\nPlease check a value of Generation{ISSmodel{engine{"+engine+"{"+"action"+" in "+prt.prefName+".");
	    }
	    else if(exeResult==EXE_NO_PORT_NUMBER) {
		JOptionPane.showMessageDialog(this,"No port number.\nPlease check a value of Generation{ISSmodel{engine{"+engine+"{"+"action"+" in "+prt.prefName+".");
	    }
	    else if(exeResult==EXE_NOT_SUPPORTED_REMOTE_ENGINE) {
		JOptionPane.showMessageDialog(this,"Remote Engine isn't supported now.\nPlease check a value of Generation{ISSmodel{engine{"+engine+"{"+"action"+" in "+prt.prefName+".");
	    }
	    SubFrame.changeStatus(this,SubFrame.CLOSED);
            return;
	}
	else { 
	    // The log is shown or checked only after a successful run; a nonzero result counts as
	    // failed generation.
	    if(browse(log,frame,keyTable)!=0) {
		JOptionPane.showMessageDialog(this,"Generation fails.\nPlease check "+log+" or "+prt.prefName+".");
		SubFrame.changeStatus(this,SubFrame.CLOSED);
		return;
	    }
	}

	// Load actions and read-only steps do not mark the design step complete.
	if(status==SubFrame.EDITABLE&&!action.startsWith("load")) { 
	    completeDesign(true);
	}
	
	SubFrame.changeStatus(this,SubFrame.CLOSED);
    }
}
