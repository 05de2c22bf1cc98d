package peas3;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class InstFrame extends SubFrame {
    private static String LABEL_STR = "Instruction";

    private JScrollPane sp1;
    private JPanel pl1;
    private GridBagLayout gb1;
    private JScrollPane sp2;
    private JPanel pl2;
    private GridBagLayout gb2;
    private int maxInstId = -1;
    private static GridBagConstraints addGc = null;
    private Vector vecTypeItem, vecInstItem;
    private Vector vecExItem;
    private JTextField selectedTf;
    private JPanel selectedPl;
    private JPanel epl2;
    private GridBagLayout epl2gb;
    private ExptItem[] exptpl;
    private int exptcnt;

    private String[] portname;
    private String[] maskname;

    Vector regClass;

    private String design, compiler;


    // Valid items first.
    private class ValidSorter implements Comparator {
        /**
         * Puts valid items first. Equal validity returns 0, so a stable sort keeps the order left
         * by an earlier key.
         */
        public int compare(Object o1, Object o2) {
            boolean v1,v2;
           	if( o1 instanceof TypeItem ){
            	 v1 = ( (TypeItem)o1 ).getValid();
                    v2 = ( (TypeItem)o2 ).getValid();
            }

            else{
                	 v1 = ( (InstItem)o1 ).getValid();
                    v2 = ( (InstItem)o2 ).getValid();
            	}
                if( v1==v2 ){ 
                    return 0;
			}
                else if( v1 ){
                    return -1;
			} 
                else {
                    return 1;
			}
        } // End of compare
    } // end of private class ValidSorter

    private class NameSorter implements Comparator {
        public int compare(Object o1, Object o2) {
            if( o1 instanceof TypeItem ){
                return ( (TypeItem)o1 ).getID().compareTo( ( (TypeItem)o2 ).getID() );
            }
            else{
                return ( (InstItem)o1 ).getID().compareTo( ( (InstItem)o2 ).getID() );
            }
        } // End of compare
    } // end of private class NameSorter


    private class TypeSorter implements Comparator {
    	
        public int compare(Object o1, Object o2) {
                return ( (InstItem)o1 ).getType().compareTo( ( (InstItem)o2 ).getType() );
        } // End of compare
    } // end of private class TypeSorter


    /** 
     * Setup.
     */
	protected void setData( PeasDB db) {

        GridBagConstraints gc = new GridBagConstraints();
        boolean bmatchcompiler = false;
        gc.fill = GridBagConstraints.BOTH;
        gc.anchor = GridBagConstraints.NORTHEAST;
        gc.gridx = 0;
        gc.weightx = 1.0;

		String[] instname;
		String[] typename;
		PeasDB.Item itinst;
		PeasDB.Item itparam;

        db.setTopPosition();
		String opt = db.getString("AbsLevelArch{ProcessorDesign{select");
		design = opt;

		String cpl = db.getString("AbsLevelArch{UseCompiler{select");
		compiler = cpl;

		// Only "Base Processor Design" starts the flag true. For "New Design with Base Processor"
		// it is reset per item below, and other designs keep false.
		if(design.equals("Base Processor Design")) {
			bmatchcompiler = true;
		}else{
			bmatchcompiler = false;
		}

        // Collect register classes and register names
        db.setTopPosition();
        db.setPosition("StorageSpec");
        String[] stor = db.getStringArray(new String[]{"RegisterFile","After"});
        String[] reg  = db.getStringArray("Register");
        regClass =new Vector();
        String regname;
        int i,j=0, index=0;
        regname = db.getString(new String[]{"RegisterFile", "After", stor[0], "Class"});
		if(regname != null) regClass.add(regname);
        // Adds a class only when it differs, ignoring case, from the last class added. Adjacent
        // repeats collapse, but a class that comes back later is added again.
        for(i=1; i<stor.length;i++ ){
            regname = db.getString(new String[]{"RegisterFile", "After", stor[i], "Class"});
            if(regname != null){
                if(!((String)regClass.elementAt(index)).equalsIgnoreCase(regname)){
                    index++;
                    regClass.add(regname);
				}
			}
		}
		    // Register file names, then register names, are appended after the classes in the same
		    // Vector.
		    for(i=0;i<stor.length;i++){
		        regname = db.getString(new String[]{"RegisterFile", "After", stor[i], "Name"});
		        if(regname != null){
		        		regClass.add(regname);
		        }
        }
		
		
		    for(i=0;i<reg.length;i++){
		        regname = db.getString(new String[]{"Register", reg[i], "Name"});
		        if(regname != null){
		        		regClass.add(regname);
		        }
        }

        db.setTopPosition();
        db.setPosition("InstructionDecl");
        String maxidval = db.getString("MaxInstId");
        // A missing or non-numeric MaxInstId starts the counter at 0. Ids handed out later start
        // at counter plus one.
        if( maxidval != null ){
            try{
                maxInstId = Integer.parseInt(maxidval);
            }
            catch(NumberFormatException e){
                maxInstId = 0;
            }
        }
        else{
            maxInstId = 0;
        }

		typename	= db.getStringArray("InstructionType");
        for( j=0; j<typename.length;j++){
            if( typename[j]==null  || typename[j].length()==0) break;
            // Hitting the limit returns from setData, so instructions, ports, masks and exceptions
            // are not loaded either.
            if( j >= 300 ){
                JOptionPane.showMessageDialog(
                    this, "Maximum count of " + LABEL_STR + " Type is " + 300 + "." );
                return;
            }
 			// Lookups are relative to the current position. The saved position is restored after
 			// each type so the next setPosition starts from InstructionDecl.
 			itinst = db.getPosition();
			db.setPosition( new String[]{"InstructionType", typename[j]} );

			String val = null;

			val = db.getString("Valid");
   			if( val==null ) val = "false";

			String final_class = null;

			
			String[] itemname	= db.getStringArray("Entity");
   			String [] fieldname  = new String[itemname.length];

   			String [] fielddata  = new String[itemname.length];

   			String [] validinfo  = new String[itemname.length];
   			String [] validname  = new String[itemname.length];

   			String [] registername  = new String[itemname.length];
   			String [] valuename  = new String[itemname.length];

   			String [] classname  = new String[itemname.length];
   			String [] cycle_value = new String[itemname.length];

   			String [] registervalue = new String[itemname.length];

			int cnt=0;


			if( itemname.length>2 || itemname[0] != null ){
				for(i=0; i<itemname.length; i++){
					itparam = db.getPosition();
					db.setPosition( new String[]{"Entity", itemname[i]} );
					fieldname[i]	= db.getString( "MSB" );
					validinfo[i]	= db.getString( "LSB" );
					fielddata[i]	= db.getString( "FieldType" );
					validname[i]	= db.getString( "FieldAttr" );
					cycle_value[i]	= db.getString( "Value" );
					String addrmode	= db.getString( "Addr_mode" );

					// Map the address mode value to its display name.
					int addrIndex = InstTypeFrame.getAddrValue().indexOf(addrmode);
					if(addrIndex >= 0) {
						Object obj = InstTypeFrame.getAddrName().elementAt(addrIndex);
						classname[i] = obj.toString();
					}
					else {
						classname[i] = "";
					}

					valuename[i]	 = db.getString( "Operand_Name" );
					registername[i]  = db.getString( "Element" );
					registervalue[i] = db.getString( "Reg_class" );

					// cnt ends as the number of entities read, which is all of itemname when the
					// block runs and 0 otherwise.
					cnt = i+1;
                  db.setPosition(itparam);
				}
			}

			if( design.equals("New Design with Base Processor") ){
				final_class = db.getString( "BaseProcessor" );
				// parseBoolean gives true only for "true" in any case. A missing or other value
				// gives false.
				bmatchcompiler = Boolean.parseBoolean(final_class);
			}
            setTypeItem(typename[j], val, cnt, fieldname, validinfo, fielddata, validname, cycle_value, classname, valuename, registername, registervalue, bmatchcompiler);
            db.setPosition(itinst);
      	} // end of for-typename



		instname = null;
		instname	= db.getStringArray("Instruction");
        for( j=0; j<instname.length;j++){
            if(instname[j]==null || instname[j].length()==0 ) break;
            // The same early return applies here, and ports, masks and exceptions are skipped.
            if(j >= 1000){
                JOptionPane.showMessageDialog( this,
                        "Maximum count of " + LABEL_STR + " is " + 1000 + "." );
                    return;
            }
            // This compares version strings as text, not numbers. For example, "1.5.0_22" is below
            // "1.6" and gets the 512 limit, while "1.6.0" and "11" do not.
            if( j>=512 && "1.6".compareTo(System.getProperty("java.version"))>0 ){
                JOptionPane.showMessageDialog( this,
                        "Count of " + LABEL_STR + " is " + instname.length + ".\n"
                         + "Maximum count of " + LABEL_STR + " is " + 512 + "\n"
                         + "in case of JRE " + System.getProperty("java.version") + "."
                         , "Warning", JOptionPane.WARNING_MESSAGE );
                return;
            }
			itinst = db.getPosition();
			db.setPosition( new String[]{"Instruction", instname[j]} );

            String val = null;
			String ty = null;
			String id = null;
			String fo = null;

			val = db.getString("Valid");
   			if( val==null ) val = "false";

			ty = db.getString("Type");
			id = db.getString("Id");
			fo = db.getString("Format");
			String final_class = null;
			if( design.equals("New Design with Base Processor") ){
				final_class = db.getString( "BaseProcessor" );
				bmatchcompiler = Boolean.parseBoolean(final_class);
			}

			int value;

			try{
				value = Integer.parseInt( id );
			}
			catch(NumberFormatException e ){
			  	// Shares the counter with getNextInstId. For example, with MaxInstId "41" the
			  	// first instruction whose Id is not numeric gets 42.
			  	value = ++maxInstId;
			}


	        String[] editFieldName = db.getStringArray("EditField");
	     	String editFieldId[] = new String[editFieldName.length];

		for( i=0; i<editFieldName.length; i++ ){
			editFieldId[i] = db.getString(new String[]{"EditField", editFieldName[i]});
		}

         setInstItem(instname[j], val, ty, editFieldId, fo, value, bmatchcompiler);
         db.setPosition(itinst);
    	} // end of for for-instname-



        String portvalid;

        db.setTopPosition();
        PeasDB.Item item_port = db.getPosition(new String[]{"EntityDecl", "Entity"});

        String[] portpos = db.getStringArray(item_port);

        // Holds up to 500 valid port names in order. Unused slots stay null.
        portname = new String[500];

		int index2 = 0;
        for(int p=0; p<portpos.length; p++){
        		portvalid = null;
            portvalid = db.getString(item_port, new String[]{portpos[p], "valid"});
            if( portvalid.equals("true") ){
                    portvalid = db.getString(item_port, new String[]{portpos[p], "name"});
					portname[index2] = portvalid;
                    index2++;
            }
        }

        db.setTopPosition();
        PeasDB.Item item_mask = db.getPosition(new String[]{"ResourceDecl", "Instance"});

        String[] maskpos = db.getStringArray(item_mask);

        maskname = new String[100];

		index2 = 0;
		String maskvalid;
		String maskinfo;

        // An empty first name is read as no instances.
        if( !maskpos[0].equals("") ){

          for(int p=0; p<maskpos.length; p++){

        	maskvalid = null;
            maskvalid = db.getString(item_mask, new String[]{maskpos[p], "valid"});

            if( maskvalid.equals("true") ){

              maskinfo = null;
              maskinfo = db.getString(item_mask, new String[]{maskpos[p], "class", "use"});

              if(maskinfo.equals("Mask Register")){
                maskname[index2] = maskpos[p];
              }
              else if(maskinfo.equals("Status Register")){
                maskname[index2] = maskpos[p];
              }

              // The counter advances for every valid instance. A slot stays null when its use is
              // neither "Mask Register" nor "Status Register", so slots follow the count of valid
              // instances.
              index2++;

            }
          } // end of for-p-
        }
        else{
        	maskpos[0] = null;
        } // end of if



        db.setTopPosition();
        PeasDB.Item item = db.getPosition(new String[]{"OperationDesc", "ExceptionBehavior"});

        String posvalid;
        String poscyc;
        String postype;
        String postar;
        String postar2;
        String posflg;
        String postar3;
        String posval;

        exptcnt = 0;
		exptpl = new ExptItem[100];

        String[] pos = db.getStringArray(item);
		// With no exceptions, a single placeholder row named "$$$dummy$$$" is added so the panel
		// always has one entry and exptcnt is 1.
		if(pos.length == 0 || pos[0]==null || pos[0].length() == 0 || pos[0].compareTo("") == 0){
		    exptpl[0] = new ExptItem();
            exptpl[0].setItem("false", "$$$dummy$$$", "External", "1", "Unselected", "true", "Unselected", "", "");
            addOnGrid(epl2, exptpl[0], epl2gb, gc,     0, GridBagConstraints.RELATIVE,   1,   1,   1.0, 0.0 );
            exptcnt++;
	        vecExItem.addElement( exptpl[0] );
		}
		else{
	        for(int p=0; p<pos.length; p++){
	                // The limit matches the 100 slots of exptpl. Extra exceptions are dropped and
	                // the first 100 are kept.
	                if (p >= 100){
			            JOptionPane.showMessageDialog( this,
			                "Maximum count of exception is " + 100 + "." );
			            break;
		            }

            	    posvalid = db.getString(item, new String[]{pos[p], "valid"});
         	       if( posvalid==null ) posvalid="false";

                	poscyc = db.getString(item, new String[]{pos[p], "cycle"});
                	if( poscyc==null ) poscyc = "1";

                	postype = db.getString(item, new String[]{pos[p], "type"});
                	if( postype==null ) postype = "External";

	                    // Condition Type.
        	        postar = db.getString(item, new String[]{pos[p], "condition", "condition_type"});
        	        if( postar==null ) postar = "Unselected";

	        	    postar2 = db.getString(item, new String[]{pos[p], "mask", "maskable"});

					// Only the exact value "NO" makes the exception non-maskable. Any other value
					// counts as maskable.
					if(postar2.equals("NO")){
						posflg = "false";
					}else{
						posflg = "true";
					}
					
					// "Mask Register Name"
               		postar3 = db.getString(item, new String[]{pos[p], "mask", "register_name"});

               		if( postar3==null ) postar3 = "Unselected";

               		// "Position"
               		String position = db.getString(item, new String[]{pos[p], "mask", "position"});
               		String splpos= db.getString(item, new String[]{pos[p], "mask", "register_value"});

					exptpl[p] = new ExptItem();
					
		            PeasDB.Item item1 = db.getPosition(new String[]{"OperationDesc", "ExceptionBehavior", pos[p], "condition"});
		            String[] pos1 = db.getStringArray( item1 );

					// Starts at the second child of the condition node. Child q fills condpl[q-1],
					// so the first child fills no slot.
					for(int q=1; q<pos1.length; q++){

         	            posval = db.getString(item1, new String[]{pos1[q], "valid"});
           	        	if( posval==null ) posval="false";

             	       // Value.
		                String actval = db.getString(item1, new String[]{pos1[q], "active_value"});

		                exptpl[p].condpl[q-1].setCondItem(posval, pos1[q], actval);
			        }

					item = db.getPosition(new String[]{"OperationDesc", "ExceptionBehavior"});
					// A name that is a lone double-quote character is stored as empty.
					if( pos[p].compareTo("\"")==0) pos[p] = "";
					exptpl[p].setItem( posvalid, pos[p], postype, poscyc, postar, posflg, postar3, position, splpos );
		            addOnGrid(epl2, exptpl[p], epl2gb, gc,     0, GridBagConstraints.RELATIVE,   1,   1,   1.0, 0.0 );
		            exptcnt++;
		            vecExItem.addElement( exptpl[p] );
		        }
		}

    } // end of setData()


    		/** Returns the next free instruction id. */
    	public int getNextInstId() {
            // Pre-increment returns the new value and also advances the counter.
            return ++maxInstId;
        } // end of getNextInstId()



        /**
    	  * Adds an item to the type list (kind 0) or to the instruction list.
        	 */
	private void addSortItem(Object item, int kind) {
            // Kind 0 selects the type list, and any other kind the instruction list.
            if( kind == 0 ) vecTypeItem.addElement(item);
            else            vecInstItem.addElement(item);
        } // end of addSortItem()


        /**
         * Inserts an item into the type list (kind 0) or into the instruction list.
         */
    private void insertSortItem(Object item, int kind, int index) {
            if( kind == 0 ) vecTypeItem.insertElementAt(item, index);
            else            vecInstItem.insertElementAt(item, index);
    } // end of insertSortItem()




    void sort( int kind, int mode, int[] army ) {

            Vector ve;
            JPanel pl;
            GridBagLayout gb;
            JScrollPane sp;

		    if( kind == 0 ) {
				ve=vecTypeItem;
                 pl=pl1;
                 gb=gb1;
                     sp=sp1;
             }
            else{ ve=vecInstItem; pl=pl2; gb=gb2; sp=sp2; }

            Object[] objar = ve.toArray();

        // Each pass is a stable object sort, so applying the keys from last to first makes army[0]
        // the primary key and later entries tie-breakers. Codes other than 1, 2 and 4 are ignored.
        for( int i=army.length-1; i>=0; i-- ) {
            switch( army[i] ) {
                case 1: Arrays.sort( objar, new NameSorter() ); break;
                case 2: Arrays.sort( objar, new TypeSorter() ); break;
		           	case 4: Arrays.sort( objar, new ValidSorter() ); break;
                default:
            }
        } //  end of for-i-

        // Refills the same Vector rather than replacing it, so other references to vecTypeItem or
        // vecInstItem still see the sorted list.
        ve.removeAllElements();

        // Mode 0 keeps the sorted order. Any other mode reverses the whole array, which also
        // reverses the order of ties.
        if( mode==0 ) for( int i=0; i<objar.length; i++ ) {
            ve.addElement( objar[i] );
        }
        else for( int i=objar.length-1; i>=0; i-- ) {
            ve.addElement( objar[i] );
        }
        redraw( gb, pl, ve );
        sp.validate();
    } // end of sort()



    private void redraw(GridBagLayout ob, JPanel plx, Vector ve) {
            int size = ve.size();
        plx.removeAll();

        GridBagLayout gbx;
        // Matches gb1 by identity, and anything else is taken as the instruction panel. The new
        // layout is stored back in the field, so callers must read gb1 or gb2 at call time.
        if( ob==gb1 ){
            gb1 = new GridBagLayout();
            plx.setLayout(gb1);
            gbx = gb1;
        }
        else{
            gb2 = new GridBagLayout();
            plx.setLayout(gb2);
            gbx = gb2;
        }

		    for( int i=0; i<size; i++ ) {
            gbx.setConstraints( (Component)ve.elementAt(i), addGc );
                    // Adding at index i keeps the panel's child order equal to the Vector order.
                    plx.add( (Component)ve.elementAt(i), i );
        } //  end of for-i-



            plx.validate();
            plx.repaint();
    } // end of redraw()



        /**
         * Scrolls the ScrollPane when needed so that the Rectangle becomes visible.
         *
         * @param scp       [IN] ScrollPane the Rectangle belongs to
         * @param rect      [IN] Rectangle to show
         */
    public void showRectInScrollPane( ScrollPane scp, Rectangle rect ) {

            int max = scp.getVAdjustable().getMaximum();
                Point p = scp.getScrollPosition();
                Dimension dim = scp.getViewportSize();

            int newpos = -1;
            // The newpos check below only scrolls when newpos is above 0. It stays -1 when the
            // rectangle is already fully in view. Example: viewport 200 high at y=300, max 1000,
            // rect y=250 h=20 gives newpos 250+20-100=170.
            if( rect.y <= p.y ) {
                if( rect.y - dim.height/2 <= 0 ) newpos = 1;
                else                             newpos = rect.y + rect.height - dim.height/2;
            }
            // This check can override the one above when the rectangle is taller than the
            // viewport. Example: rect y=600 h=20 with the same view gives 600+10-100=510, which
            // centres it. Near the end it clamps to max minus the viewport height.
            if( rect.y + rect.height >= p.y + dim.height ) {
                if( rect.y + rect.height + dim.height/2 >= max ) newpos = max - dim.height;
                 else                                       newpos = rect.y + rect.height/2 - dim.height/2;
            }
            // x is always set to 1, so any horizontal scroll is reset.
            if( newpos>0 ) scp.setScrollPosition( new Point( 1, newpos ) );

        } // end of showRectInScrollPane()


    /**
     * Returns the first exact, case-sensitive ID match, or null.
     */
    public TypeItem searchTypeItemInVecTypeItem(String str) {
            int size = vecTypeItem.size();
            TypeItem ti=null;
            for( int i=0; i<size; i++ ) {
                ti = (TypeItem)vecTypeItem.elementAt(i);
                if( ti.getID().compareTo(str)==0 ) return ti;
            }
        return null;
    } // end of searchTypeItemInVecTypeItem()


    /**
     * Looks in the instruction list despite the name. Returns the first exact ID match, or null.
     */
    public InstItem searchTypeItemInVecInstItem(String str) {
            int size = vecInstItem.size();
            InstItem ti=null;
            for( int i=0; i<size; i++ ) {
                ti = (InstItem)vecInstItem.elementAt(i);
                if( ti.getID().compareTo(str)==0 ) return ti;
            }
        return null;
    } // end of searchTypeItemInVecInstItem()


    public void clearSearchSettings() {
        selectedTf = null ;
        selectedPl = null;
    } // end of clearSearchSettings()


    public boolean doSearch( String str, int pannel, int stance, Vector vename, int kind, int searchmode ) {
        // A null or empty search string never matches.
        if( str==null || str.equals("") ) return false;
        // Search mode 1 matches type and instruction names. Other modes search only the type list
        // through each type's value fields.
        if( searchmode==1 ) {
            if( kind == 2 ) {
                // Kind 2 continues from the current selection. It resumes in the type list when
                // the selected name belongs to a type, otherwise it starts the type list over and
                // then the instruction list.
                if( selectedPl==null || selectedPl==pl1 ) {
                    int i;
                    boolean bflag=false;
                    for( i=0; i<vecTypeItem.size() && vecTypeItem.elementAt(i)!=null; i++ ) {
                        if( ( (TypeItem)vecTypeItem.elementAt(i) ).nam == selectedTf ) {
                            bflag=true;
                            break;
                        }
                    }
                    if( !bflag ) {
                        if( doSearchTypeItemArray( str, 0, stance, searchmode) ) return true;
                        if( doSearchInstItemArray( str, 0, stance, searchmode) ) return true;
                    }
                    else {
                        if( doSearchTypeItemArray( str, 2, stance, searchmode) ) return true;
                        if( doSearchInstItemArray( str, 0, stance, searchmode) ) return true;
                    }
                }
                else {
                        if( doSearchInstItemArray( str, 2, stance, searchmode) ) return true;
                }
            }
            else {
                  if( doSearchTypeItemArray( str, 0, stance, searchmode) ) return true;
                  if( doSearchInstItemArray( str, 0, stance, searchmode) ) return true;
            }
        }
            else {
                if( kind ==2 ) {
                    if( selectedPl==null || selectedPl==pl1 ) {
                        int i;
                        boolean bflag=false;
                        for( i=0; i<vecTypeItem.size() && vecTypeItem.elementAt(i)!=null; i++ ) {
                            if( ( (TypeItem)vecTypeItem.elementAt(i) ).nam == selectedTf ) {
                                bflag=true;
                                break;
                            }
                        }
                        if( !bflag ) {
                            if( doSearchTypeItemArray( str, 2, stance, searchmode) ) return true;
                        }
                        else {
                            if( doSearchTypeItemArray( str, 0, stance, searchmode) ) return true;
                        }
                    }
                    else {
                        if( doSearchTypeItemArray( str, 0, stance, searchmode) ) return true;
                    }

                }
                else {
                           if( doSearchTypeItemArray( str, 0, stance, searchmode) ) return true;
                }
            }

            return false;
    } // end of doSearch()


    public void setSelectedTextField(JTextField tf) {
        selectedTf = tf;
        // The text field's grandparent is taken as its list panel, which doSearch compares with
        // pl1. tf must be non-null and have two ancestors.
        selectedPl = (JPanel)( selectedTf.getParent().getParent() );
    } // end of setSelectedTextField()


    /**
     * Mode 1 looks for the selected field among type names, and other modes among each type's
     * value fields. Returns -1 when it is in neither.
     */
    private int getCurrentTypeItemIndex(int mode) {
            int i,j;
            if( mode==1 ) {
                for( i=0; i<vecTypeItem.size() && vecTypeItem.elementAt(i)!=null; i++ ) {
                    if( ((TypeItem)vecTypeItem.elementAt(i) ).nam==selectedTf ) return i;
                }
            }
            else {
                for( i=0; i<vecTypeItem.size() && vecTypeItem.elementAt(i)!=null; i++ ) {
                    for( j=0; j<((TypeItem)vecTypeItem.elementAt(i)).val.length; j++ ) {
                        if( ((TypeItem)vecTypeItem.elementAt(i)).val[j]==selectedTf ) return i;
                    }
                }
            }
        return -1;
    }


    private boolean doSearchTypeItemArray( String str, int kind, int stance, int searchmode ) {
        int index=0;
        if( kind==0 ) {
            index=0;
        }
        else {
            index = getCurrentTypeItemIndex(searchmode);
            // A selection outside the type list ends the search here rather than restarting from
            // the top.
            if(index==-1) return false;
            if( ( (TypeItem)vecTypeItem.elementAt(index)).doSearch( str, 2, searchmode ) ) {
                requestFocus();
                if(selectedTf!=null) selectedTf.setCaretPosition(0);
                ((TypeItem)vecTypeItem.elementAt(index)).select();
                showRectInScrollPane( sp1, ((TypeItem)vecTypeItem.elementAt(index)).getBounds() );
                return true;
            }
            index++;
        }

        // The scan stops at the first null element as well as at the end.
        for( int i=index; i<vecTypeItem.size() && vecTypeItem.elementAt(i)!=null; i++ ) {
            if( ( (TypeItem)vecTypeItem.elementAt(i)).doSearch( str, 0, searchmode ) ) {
                requestFocus();
                if(selectedTf!=null) selectedTf.setCaretPosition(0);
                ((TypeItem)vecTypeItem.elementAt(i)).select();
                showRectInScrollPane( sp1, ((TypeItem)vecTypeItem.elementAt(i)).getBounds() );
                return true;
            }
        }
        return false;
    }


        private int getCurrentInstItemIndex() {
            int i;
                for( i=0; i<vecInstItem.size() && vecInstItem.elementAt(i)!=null; i++ ) {
                    if( ((InstItem)vecInstItem.elementAt(i) ).nam==selectedTf ) return i;
                }
        return -1;
    }

} // end of class InstFrame
