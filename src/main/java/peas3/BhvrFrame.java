/*
 * Shows a behavior editor window in which each valid instruction read from a PeasDB gets its own
 * card: the format, an editable operand table (name, usage, addressing mode, data type) and a
 * free-text behavior description. call() runs setData, which builds the ipl array and the
 * instruction list side by side, so list index i and ipl[i] always refer to the same instruction,
 * and each card is keyed by the instruction name. Selecting a list entry shows that card. Ticking
 * Complete runs completeCheck, and only if it passes does registData write every card back as
 * nested brace text through exchangePart. The search and replace windows call back into doSearch
 * and doReplace. These work through selectedTa, the last focused or last found description area,
 * which the focus listener, the search code and the cut/copy/paste actions all share.
 */
package peas3;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.text.BadLocationException;

//
// Behavior Window for Peas.
//

public class BhvrFrame extends SubFrame {
	/**
	 * Kept as fields so eventDivider can match the event source against each item by identity, and
	 * so setEditable can switch the Edit and Replace items off while the data is complete.
	 */
	private JMenuItem miCmt, miCls, miCut, miCpy, miPst, miSch, miRep, miVer;
	private JMenu mEdit;
	/**
	 * Holds only the names of valid instructions, added in the same order as ipl. Because of that,
	 * a list index can be used directly as an ipl index in doSearchInstItemArray.
	 */
	private JList ilst;

    	// Instruction Pane which Correspond to a Instruction List
	private JPanel ipp;

	/**
	 * Cards are added in setData under the instruction name, so selectInstAction can show a card
	 * straight from the selected list value.
	 */
	private CardLayout ipbs;

    	// Instruction Description body which appears upon a selection
    	//   of a corresponding item in Instruction List
	private InstItem ipl[];

	/**
	 * The same count is passed to both the search window and the replace window.
	 */
	private final int NUM_OF_SEARCHOBJECT = 4;
	private SearchFrame bsf;  // Behavior Search Window.
	private ReplaceFrame brf; // Behavior Replace Window.

	// previous focused JTextArea Reference
	// this is set by focusDivider object
	private JTextArea selectedTa;
	// Parent JPanel Reference which includes selectedTa
	private JPanel selectedPl;

    	// about limitation.
	public final static int MAX_EXPT = 100;

	// dummy panel
	private final String DUMMYPANEL = "$$$dummy$$$";

	// complete checkbox
	private JCheckBox cmp;

	// BhvrFrame Size
	private final int wMenu = 605, hMenu = 600;

	// useful CDefinition's get data object
	private static String cdtyp[];


	//
	//   Constructor.
	//
	public BhvrFrame() {
		// setup Gridbag
		GridBagLayout gb = new GridBagLayout();
		// The content pane uses a grid: the checkbox, the "Instruction" header and the list fill
		// column 0, and the card panel sits in column 1 and takes all the spare space.
		getContentPane().setLayout(gb);
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;

		setSize(wMenu, hMenu);

		cmp = new JCheckBox("Complete");
		addOnGrid(getContentPane(), cmp,  gb, c, 0, 0, 1, 1, 0, 0);

		JTextField itl = new JTextField("Instruction");
		itl.setEditable(false);
		addOnGrid(getContentPane(), itl, gb, c, 0, 1, 1, 1, 0, 0);

		JScrollPane ilsp = new JScrollPane();
		// Starts with an empty model; setData replaces it with a model that holds only the valid
		// instruction names.
		ilst = new JList(new DefaultListModel()); 
		ilsp.setPreferredSize(new Dimension(100, 200));
		ilsp.getViewport().add(ilst);
		c.insets = new Insets(0, 0, 5, 0);
		addOnGrid(getContentPane(), ilsp, gb, c, 0, 2, 1, 1, 0, 1);

		ipbs = new CardLayout();
		ipp = new JPanel();
		ipp.setLayout(ipbs);
		addOnGrid(getContentPane(), ipp, gb, c, 1, 1, 0, 0, 1, 1);

		// register listeners
		listDivider ld = new listDivider();
		// Each listener is a small inner class that checks the event source and forwards to a
		// private action method.
		ilst.addListSelectionListener(ld);
		// complete listener
		changeDivider cd = new changeDivider();
		cmp.addItemListener(cd);

		// set menubar
		setMenubar();

		// bsf setting.
		bsf = new SearchFrame(this, "Behavior Search", NUM_OF_SEARCHOBJECT);
		Vector bsobj = new Vector();
		bsf.setSearchObjects(bsobj);

		// brf setting.
		brf = new ReplaceFrame(this, "Behavior Replace", NUM_OF_SEARCHOBJECT);
		Vector brobj = new Vector();
		brf.setSearchObjects(brobj);

		// db check
		completeItemPath = "OperationDesc{Complete";
	}

	//
	// init.
	//
	public void init(MainFrame mf, PeasDB o) {
		// prt must be set before any menu action runs, because completeAction, registData, the
		// search centering and the version action all read from it.
		prt = mf;
		// complete check
		setSubMenuComplete(o, completeItemPath);
	}
	//
	// call function.
	//
	public void call(MainFrame mf, PeasDB o) {
		// Forgets the previous search position so that a search started after reopening begins at
		// the first instruction.
		clearSearchSettings();

		if (status == EDITABLE) {
			initUncompletedProcesses();
			setTitle(tMenu);
		} else if (status == REFERED) {
			setTitle(tMenu + ":READ ONLY");
		}

		// setEditable must run after setData, because it walks ipl, which setData rebuilds and
		// closeAction sets to null. With the order reversed, the walk would hit a null array.
		boolean comp = getComplete();

		// set DB Object.
		setData(o);

		// Set component
		setEditable(!comp);
		// If this changes the checkbox, changeDivider fires and completeAction runs with the
		// stored complete state.
		cmp.setSelected(comp);

		// for design
		startDesign();

		// Read-only mode overrides whatever the complete state allowed, so a referred window can
		// never be edited or have its checkbox toggled.
		if (status == REFERED) {
			cmp.setEnabled(false);
			setEditable(false);
		} else {
			cmp.setEnabled(true);
		}
		setVisible(true);
	}

	//
	// Set Data Object
	//
	protected void setData(PeasDB o) {
		// Builds one InstItem card per valid instruction from two subtrees:
		// InstructionDecl/Instruction gives the id, Valid flag and Format, and
		// OperationDesc/InstBehavior gives the stored description and operands. Stored behavior is
		// used only when its id equals the instruction id. Otherwise the card gets the format
		// operands with blank fields.
		String insting, form, value, inst_value[];
		int i, j, k;
		boolean flg = false;

		// A fresh array is made on every call and is read up to its first null entry, so the loop
		// below caps the count at 1000.
		ipl = new InstItem[1000];
		// initial Settings.
		i = 0;

		// for Desc
		int j2, missingflg, missingcnt;
		int instId = -1;
		int bhvrId;

		j = 0;
		j2 = 0;
		missingflg = 0;
		missingcnt = 0;

		// First we read Instruction.
		o.setTopPosition();
		// instit and operationit are resolved once and then used as roots for every
		// per-instruction lookup below.
		PeasDB.Item instit =
			o.getPosition(new String[]{"InstructionDecl", "Instruction"});

		PeasDB.Item operationit =
			o.getPosition(new String[]{"OperationDesc", "InstBehavior"});
		// Each element is an instruction name, used later both as the list entry and as the key
		// for its subtree.
		String insts[] = o.getStringArray(instit);

		// temp data_macro get
		o.setTopPosition();
		String typeval = o.getString(
			o.getPosition(new String[]{"CdefinitionDecl", "Data_macro"})
			);

		// Data_macro is split on whitespace, and the text before the first comma of each record is
		// kept as a data type name. For example, "int,32 char,8" gives cdtyp = {"int", "char"}.
		// cdtyp is static, so every InstItem validates against the types from the latest load.
		StringTokenizer typetk = new StringTokenizer(typeval);
		j = typetk.countTokens();
		String typerec[] = new String[j];
		cdtyp = new String[j];
		for (k = 0; k < j; k++) {
			typerec[k] = typetk.nextToken();
			StringTokenizer typet = new StringTokenizer(typerec[k], ",");
			cdtyp[k] = typet.nextToken();
		}
		// temp data_macro get end

		String Defaultop[] = {""};
		// With no instructions, a single placeholder card named DUMMYPANEL is shown and the list
		// stays empty. registData skips that card by name.
		if (insts.length == 0 || insts[0].length() == 0) {
                        ipl[i] = new InstItem();
                	ipl[i].setItem(DUMMYPANEL,"","",0);
			ipl[i].setTableItem(
                	        Defaultop,
                	        Defaultop,
                	        Defaultop,
                	        Defaultop,
                	        Defaultop,
                        	Defaultop,
				j2,
				DUMMYPANEL); // setTable Model
                	ipp.add(DUMMYPANEL, ipl[i]);

                	return;
		}



		// Names are gathered in a new model and installed only at the end, so the list never shows
		// a partly built set.
		DefaultListModel dlm = new DefaultListModel();
		for (j = 0;
			j < insts.length && insts[j].length() != 0;
			j++) {
			// Only instructions that pass the Valid check reach i++, so up to 1000 valid ones fit.
			// The dialog appears when a further one is found.
			if (i >= 1000) {
				JOptionPane.showMessageDialog(
					this,
					"Maximum count of instruction is 1000."
					);
				break;
			}

			insting = insts[j];
			// An instruction with a missing or non-numeric Id is skipped without a message.
			form = o.getString(instit, new String[]{insting, "Id"});
			if (form == null) {
				continue;
			} else {
				try {
					instId = Integer.parseInt(form);
				} catch (NumberFormatException nfe) {
					continue;
				}
			}

			// behavior id; the stored behavior is used only
			//   if it matches the instruction id.
			form = o.getString(operationit, new String[]{insting, "id"});
			// A missing behavior id becomes -1 and so just fails the id match below. A non-numeric
			// one skips the whole instruction.
			if (form == null) {
				bhvrId = -1; // bhvrId is invalid
			} else {
				try {
					bhvrId = Integer.parseInt(form);
				} catch (NumberFormatException nfe) {
					continue;
				}
			}

			// only valid instructions.
			if ("true".equals(o.getString(instit, new String[]{insting, "Valid"}))) {
			// The list entry and the ipl card are both added only inside this block, which keeps
			// their indexes equal.
			dlm.addElement(insting);

			// format check

			form = o.getString(instit, new String[]{insting, "Format"});
			// A missing or empty format falls back to a default, which is also what the card's
			// Format field then shows.
			if (form == null || form.length() == 0) {
				form = "ADDI rt rs";
			}
			// For operandname which are surplus.
			StringTokenizer st = new StringTokenizer(form);
			// The first token is the mnemonic and is not an operand.
			st.nextToken();
			k = st.countTokens();
			String ft[] = new String[k];
			int k2, k3;
			// Any token that contains a comma is dropped and the operand count k shrinks by one,
			// so the next token takes its slot. For example, "ADD rd, rs" gives k = 2 at first;
			// then "rd," is dropped, k becomes 1 and ft[0] = "rs".
			for (k2 = 0; k2 < k; k2++) {
				ft[k2] = st.nextToken();
				if (ft[k2].indexOf(',') != -1) {
					k2 -= 1;
					k -= 1;
				}	
			}
		
			// initial values for the operand table
			String desc = "";
			// These defaults are used when no matching behavior is stored: one row per format
			// operand, with empty usage, mode and type.
			String idop[] = new String[k];
			String usage[] = new String[k];
			String addr[] = new String[k];
			String g[] = new String[k];
			String tcd[] = new String[k];
			for (k2 = 0; k2 < k; k2++) {
				idop[k2] = ft[k2];		
				usage[k2] = "";
				addr[k2] = "";
				g[k2] = "";
				tcd[k2] = "";
			}

			// Reset for each instruction, so the flag never carries over from the previous one.
			missingflg = 0;
			// Id is OK.
			if (instId == bhvrId) {
				// using idtxa
				value = o.getString(operationit, new String[]{insting, "description"});
				if (value == null) {
					desc = "";
				} else {
					desc = value;
				}

				// using idop,usage,addr,g,tcd
				inst_value = o.getStringArray(operationit, new String[]{insting, "Operand"});
				// These arrays are resized to the stored operand count, while g keeps the format
				// operand count k, which bounds how many missing operands can be recorded.
				idop = new String[inst_value.length];
				usage = new String[inst_value.length];
				addr= new String[inst_value.length];
				g = new String[k];
				tcd = new String[inst_value.length];
				for (k2 = 0; k2 < inst_value.length; k2++) {
					idop[k2] = o.getString(operationit, new String[]{insting, "Operand", inst_value[k2], "opname"});
					if (idop[k2] == null) { idop[k2] = ""; }

					usage[k2] = o.getString(operationit, new String[]{insting, "Operand", inst_value[k2], "usage"});

					// Short usage codes from the database become the names offered by the usage
					// combo box. registData maps them back. A code with no entry here is shown as
					// it is stored.
					if (usage[k2] == null) { 
						usage[k2] = ""; 
					} else if (usage[k2].equalsIgnoreCase("pc") == true) { 
						usage[k2] = "program counter";
					} else if (usage[k2].equalsIgnoreCase("reg") == true) { 
						usage[k2] = "register";
					} else if (usage[k2].equalsIgnoreCase("zero-reg") == true) { 
						usage[k2] = "zero-register";
					} else if (usage[k2].equalsIgnoreCase("return") == true) { 
						usage[k2] = "return register";
					} else if (usage[k2].equalsIgnoreCase("sp") == true) { 
						usage[k2] = "stack pointer";
					} else if (usage[k2].equalsIgnoreCase("fp") == true) { 
						usage[k2] = "frame pointer";
					} else if (usage[k2].equalsIgnoreCase("link") == true) { 
						usage[k2] = "link register";
					} else if (usage[k2].equalsIgnoreCase("i-memory") == true) { 
						usage[k2] = "instruction memory";
					} else if (usage[k2].equalsIgnoreCase("d-memory") == true) { 
						usage[k2] = "data memory";
					} else if (usage[k2].equalsIgnoreCase("loopcnt") == true) { 
						usage[k2] = "loop counter";
					} else if (usage[k2].equalsIgnoreCase("start_addr") == true) { 
						usage[k2] = "start-address register";
					} else if (usage[k2].equalsIgnoreCase("end_addr") == true) { 
						usage[k2] = "end-address register";
					} else if (usage[k2].equalsIgnoreCase("instnum") == true) { 
						usage[k2] = "instruction numbers";
					} else if (usage[k2].equalsIgnoreCase("ireg") == true) { 
						usage[k2] = "instruction register";
					}

					addr[k2] = o.getString(operationit, new String[]{insting, "Operand", inst_value[k2], "addrmode"});
					if (addr[k2] == null) { addr[k2] = ""; }

					tcd[k2] = o.getString(operationit, new String[]{insting, "Operand", inst_value[k2], "datatype"});
					if (tcd[k2] == null) { tcd[k2] = ""; }

				}

				// collect format operands that have no stored behavior
				for (k2 = 0; k2 < k; k2++) {
					// A format operand that matches none of the stored operand names is appended
					// to g once the last stored name has been compared. For example, format
					// operands {rt, rs} against stored {rt} give g[0] = "rs" and missingflg = 1.
					// If there are no stored operands, the inner loop never runs and nothing is
					// recorded.
					flg = false;
					// The count restarts at the first format operand, so g is filled from index 0
					// for every instruction.
					if (k2 == 0) { missingcnt = 0; } 
					for (k3 = 0; k3 < idop.length; k3++) {
						if (ft[k2].compareTo(idop[k3]) == 0) {
							flg = true;
						} else if (flg != true &&
							   k3 == idop.length - 1) 
						{
							g[missingcnt] = ft[k2];
							missingflg = 1;
							missingcnt += 1;
						}
					}    
				}
			}

			// about ipl
			ipl[i] = new InstItem();
			// instruction,form,description,id
			ipl[i].setItem(insting, form, desc, instId);
			// table set
			ipl[i].setTableItem(
				idop, // NAME
				g, // operands missing in behavior
				usage, // usage
				addr, // Addrmode/Storage
				tcd, // Data Type
				cdtyp,
				missingflg, //0,or skip this
				insting); // setTable Model
			// The card key is the same name that went into the list model, which is what
			// selectInstAction relies on.
			ipp.add(insting, ipl[i]);
			i++;
			} // end of Valid check
		}

		// Selecting index 0 fires listDivider, which shows the first instruction's card.
		ilst.setModel(dlm);
		if (ilst.getModel().getSize() != 0)
			ilst.setSelectedIndex(0);
	}

	//
	// Do replace, override
	//
	public void doReplace(String str) {
		// Replacement is allowed only while the data is not marked complete.
		if (cmp.isSelected() == false) {
			selectedTa.replaceSelection(str);
			// The inserted text is selected again so that the next search, which starts at the
			// selection end, continues after it. For example, replacing "a" at 10..11 with "xyz"
			// leaves 10..13 selected.
			int end = selectedTa.getSelectionEnd();
			selectedTa.select(end - str.length(), end);
		}
	}

	//
	// clear selected Components
	//
	public void clearSearchSettings() {
		// Without a selected text area, a CURRENT search starts over from the first instruction.
		selectedTa = null;
		selectedPl = null;
	}

	//
	//  search sub-routine.
	//
	public void showRectInScrollPane(JScrollPane sp, Rectangle rect) {
		// Scrolls vertically only when the found rectangle is outside the visible part, trying to
		// bring it near the middle. For example, with a view 1000 high, a viewport 200 high at y =
		// 300 and a hit at y = 600 with height 16: the bottom 616 is at or past 500, and 716 is
		// below 1000, so newpos = 600 + 8 - 100 = 508.
		int height = sp.getViewport().getViewSize().height;
		Point pos = sp.getViewport().getViewPosition();
		Dimension dim = sp.getViewport().getSize();
		int newpos = -1;

		// If the hit is above the view, the view moves up. It goes to the top when centering would
		// pass the start.
		if (rect.y <= pos.y) {
			if (rect.y - (dim.height / 2) <= 0) {
				newpos = 1;
			} else {
				newpos = rect.y + rect.height - (dim.height / 2);
			}
		}

		// If the hit is below the view, the view moves down. When centering would pass the end, it
		// stops at height minus the viewport height.
		if ((rect.y + rect.height) >= (pos.y + dim.height)) {
			if ((rect.y + rect.height + (dim.height / 2)) >= height) {
				newpos = height - dim.height;
			} else {
				newpos = rect.y + (rect.height / 2) - (dim.height / 2);
			}
		}

		if (newpos > -1) {
			// A newpos of -1 means the hit is already visible, so the view is left alone.
			sp.getViewport().setViewPosition(new Point(1, newpos));
		}
	}

	//
	//   doSearch, override
	//
	public boolean doSearch(String sstr,
			     int cp, int direction,
			     Vector mobj, int mode)
	{
		this.toFront();
		// A null or empty search string finds nothing. Mode CURRENT continues from the current
		// instruction only after a text area was focused or selected by an earlier hit. Otherwise
		// the search starts at the first instruction.
		if (sstr == null || sstr.equals("")) return false;
		// search inside the selected instruction
		if (mode == SearchFrame.CURRENT) {
			// not select
			if (selectedPl == null) { // there is no selected infomation
				// Flag 0 searches every card from the beginning.
				if (doSearchInstItemArray(sstr, 0, direction))
					return true;
			} else {
				// Flag 2 continues inside the card that owns selectedTa, starting from its
				// selection end, and then moves on to later cards.
				if (doSearchInstItemArray(sstr, 2, direction))
					return true;
			}
		} else {
			if (doSearchInstItemArray(sstr, 0, direction))
				return true;
		}
		return false;
	}


	//
	//  current instruction item index for selectedTa.
	//
	private int getCurrentInstItemIndex() {
		// Finds the card whose description area is selectedTa by object identity. -1 means
		// selectedTa is null or belongs to no card.
		int i;
		i = 0;
		while (i < ipl.length && ipl[i] != null) {
			if (ipl[i].idtxa == selectedTa)
				return i;
			i++;
		}
		
		// not found
		return -1;
	}


	//
	//  search action for instruction array part.
	//  flagm
	//    0 : fresh search
	//    2 : inside a item select.
	//  if flagm is 2, selectedTa should belong to an InstItem Object.
	//
	private boolean doSearchInstItemArray(
		String sstr, int flagm, int direction)
	{
		int i;
		// For a fresh search, i starts at 0 and every card is searched from the start of its text.
		if (flagm == 0)
			i = 0;
		else {
			i = getCurrentInstItemIndex();
			if (i == -1)
				return false;
			// A hit in the current card after the selection: the list selection, the card shown
			// and the text selection are all moved to it.
			if (ipl[i].doSearch(sstr, 2)) {
				// select top of the text.
				// otherwise we cannot use smart search.
				if (selectedTa != null)
					selectedTa.setCaretPosition(0);

				// Because list index i and ipl[i] match, selecting index i both marks the list
				// and, through listDivider, shows the card.
				ilst.setSelectedIndex(i);
				ilst.ensureIndexIsVisible(i);
				ipbs.show(ipp, (String)ilst.getSelectedValue());

				// call select
				ipl[i].select();
				return true;
			}
			// Not found after the selection in the current card, so the search goes on with the
			// next card from its start.
			i++;
		}

		// Stops at the first null slot, which marks the end of the loaded cards.
		while (i < ipl.length && ipl[i] != null) {
			if (ipl[i].doSearch(sstr, 0)) {
				// select top of the text.
				// otherwise we cannot use smart search.
				if (selectedTa != null)
					selectedTa.setCaretPosition(0);

				ilst.setSelectedIndex(i);
				ilst.ensureIndexIsVisible(i);
				ipbs.show(ipp, (String)ilst.getSelectedValue());

				// call select
				ipl[i].select();
				return true;
			}
			i++;
		}

		return false;
	}

	//
	// Instruction Panel.
	//
	private class InstItem extends JPanel {
		/**
		 * One card: a read-only format field, an operand table and the editable description area
		 * idtxa, which is the only text that is searched.
		 */
		private JTextField form;
		private JScrollPane tablesp;
		private JTable table;
		private BhvrTableModel model;
		private JTextArea idtxa;
		private Popup tpop;

		// certain information for selecting a searched region
		private JTextArea foundTa;
		/**
		 * Set by search() and read by select(). A start of -1 means there is no pending hit.
		 */
		private int foundStart;
		private int foundEnd;

		private int id;


		/**
		 * Rows 0 to 5 hold, in order, the Format label, the format field, the Operand label, the
		 * table, the description label and the description area. The table and the description
		 * take 0.4 and 0.2 of the extra height.
		 */
		private InstItem() {
			GridBagLayout gb = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			setLayout(gb);
			
	    		c.anchor = GridBagConstraints.NORTHWEST;
			c.fill   = GridBagConstraints.HORIZONTAL;
			JLabel fl = new JLabel("Format");

			c.insets = new Insets(0, 10, 0, 0);
	    		addOnGrid(this, fl, gb, c, 0, 0, 0, 1, 1, 0);

			form = new JTextField(50);
			form.setEditable(false);
			c.insets = new Insets(0, 10, 0, 10);
			addOnGrid(this, form, gb, c, 0, 1, 0, 1, 1, 0);
			JLabel upl = new JLabel("Operand");

			c.insets = new Insets(5, 10, 0, 0);
			addOnGrid(this, upl, gb, c, 0, 2, 0, 1, 1, 0);

			// Label Table Creation.
			c.anchor = GridBagConstraints.NORTHWEST;
			model = new BhvrTableModel();
			table = new JTable(model);
			tablesp = new JScrollPane(table);
			tablesp.setPreferredSize(new Dimension(3000, 0));

			c.insets = new Insets(0, 10, 0, 10);
			c.fill = GridBagConstraints.BOTH;
			addOnGrid(this, tablesp, gb, c, 0, 3, 0, 1, 1, 0.4);

			JLabel idl = new JLabel("Behavior Description");

			idl.setBackground(Color.black);

			c.insets = new Insets(5, 10, 0, 0);
			addOnGrid(this, idl, gb, c, 0, 4, 0, 1, 1, 0);

			idtxa = new JTextArea();
			c.insets = new Insets(0, 10, 0, 10);
			addOnGrid(this, new JScrollPane(idtxa), gb, c, 0, 5, 0, 0, 1, 0.2);
			// Each description area tells the frame when it gains focus, which is how cut, copy,
			// paste and replace know which text to act on.
			idtxa.addFocusListener(new focusDivider(idtxa));

			// initial setting.
			foundTa = null;
			foundStart = -1;
			foundEnd = -1;
		}

		//
		// Set the data for InstItem.
		// 
		private void setItem(String form_name, String form, String desc, int instId) {
			// The component name is the instruction name. completeCheck and registData read it
			// back with getName.
			setName(form_name);
			this.form.setText(form);

			idtxa.setText(desc);
			this.id = instId;
		}

		// Set the data for TableItem
		private void setTableItem(
			String idop[],
			String g[],
			String usage[],
			String addr[],
			String tcd[],
			String cd[],
			int skipflg,
			String insting
		) {
			// Checks every stored data type before loading the table. An unknown type only causes
			// a warning dialog; the row is still loaded.
			int j = 0, k = 0;
			boolean valflg = false;

			for (j = 0; j < tcd.length; j++) {
				valflg = false;
				// Without any C definition types, the outer loop stops at once, so no data type is
				// checked.
				if (cdtyp == null || cdtyp.length == 0) { // there is nothing CdefinitionDecl
					valflg = true;
					break;
				} else {
					for (k = 0; k < cdtyp.length; k++) {
						// Empty and the keywords imm, global, label and any are always accepted,
						// whatever cdtyp holds.
						if (tcd[j].equals("")) {
							valflg = true;
							break;
						} else if (tcd[j].equals("imm")) {
							valflg = true;
							break;
						} else if (tcd[j].equals("global")) {
							valflg = true;
							break;
						} else if (tcd[j].equals("label")) {
							valflg = true;
							break;
						} else if (tcd[j].equals("any")) {
							valflg = true;
							break;
						}

						if (tcd[j].equals(cdtyp[k]) == true) {
							valflg = true;
						}
					}
				}

				// For example, with cdtyp = {"int"}, a stored type "word" shows "word is not
				// defined in C Definition."
				if (valflg == false) {
					JOptionPane.showMessageDialog(
						this,
						tcd[j] + " is not defined in C Definition.\nInstruction " + insting + "."
					);
				}
			}

			// Loading new data rebuilds the table columns, so the widths and the combo-box editors
			// are applied afterwards and not before.
			model.setDataVector(idop, g, usage, addr, tcd, skipflg);
			initColumnSizes(table, model);
			setUsageColumn(table.getColumnModel().getColumn(1));
			setDataTypeColumn(table.getColumnModel().getColumn(3), cd);

			// The popup adds its own mouse listener to this table, which gives each card a Delete
			// menu on its operand rows.
			tpop = new Popup(table, cd);

			tpop.setVisible(true);
		}

		private String getDesc() {
			return idtxa.getText();
		}

		public String getInstIdStr() {
			return Integer.toString(id);
		}

		private String getopName(int index) {
			return(String)model.getValueAt(index, 0);
		}

		private String getUsage(int index) {
			return(String)model.getValueAt(index, 1);
		}

		private String getAddrMode(int index) {
			return(String)model.getValueAt(index, 2);
		}

		private String getDataType(int index) {
			return(String)model.getValueAt(index, 3);
		}

		// get count of Rows
		private int getDataCount() {
			// Leaves out the trailing blank row that the model always keeps. For example, rows
			// "rt", "rs" and "" give 2. A last row whose name is filled counts.
			int count = model.getRowCount();
			if (((String)model.getValueAt(count - 1, 0)).length() != 0)
				return count;
			else
				return count - 1;
		}


		//
		// doSearch.
		//
		public boolean doSearch(String sstr, int flag) {
			// smart search
			if (flag == 2) {
				// A smart search runs only in the card that owns the current selection, or when
				// nothing is selected.
				if ((selectedTa == null || selectedTa == idtxa) &&
			   	    search(idtxa, sstr, 2)) {
					return true;
				}
			} else {
				if (search(idtxa, sstr, 0)) {
					return true;
				}
			}
			return false;
		}


		//
		// Search on JTextArea object.
		// if there is no string in compare string, it will return false.
		//
		public boolean search(JTextArea ta, String search_str, int flag) {
			// Records the first occurrence at or after the start point in foundTa, foundStart and
			// foundEnd, and does not change the text area's selection itself.
			String text = ta.getText();
			int fn, sc;
			// smart search
			// this is called by selectedComp
			if (flag == 2) {
				// Starting at the selection end lets repeated searches step forward. For example,
				// text "add add" with 0..3 selected finds the match at 4. A selection ending at
				// the text end means there is nothing more here.
				sc = ta.getSelectionEnd();
				if (sc == text.length())
					return false;
			} else {
				sc = 0;
			}
			// refrect return values to this object

			if ((fn = text.indexOf(search_str, sc)) != -1) {
				// foundEnd is exclusive, matching what JTextArea.select expects.
				foundTa = ta;
				foundStart = fn;
				foundEnd = fn + search_str.length();
				return true;
			}
			// if there is no search_str in text.
			return false;
		}


		//
		// Select Position
		//
		public void select() {
			// if there is nothing to select, nothing executed here.
			if (foundTa == null) return;
			// Guards against a hit left unset or inverted.
			if (foundStart < 0 || foundEnd < foundStart) return;

			Rectangle rect = null;
			try {
				// modelToView can return null before the area has been laid out. That happens when
				// its card has only just been shown, so a single retry is made after a short wait.
				rect = foundTa.modelToView(foundStart);
			} catch (BadLocationException ble) {
				// if ble occurrs, just skip
				return;
			}

			if (rect == null) {
				// if null, force to wait a moment
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					// do nothing.
				}
				try {
					rect = foundTa.modelToView(foundStart);
				} catch (BadLocationException ble) {
					// if ble occurrs, just skip
					return;
				}
			}

			// The text is selected before setSelectedTextArea, so the selection end is in place
			// for the next smart search.
			foundTa.select(foundStart, foundEnd);

			setSelectedTextArea(foundTa);
       
			// Showing of selectedTa
			JScrollPane selectedPlSc = (JScrollPane)selectedTa.getParent().getParent();

			// Focusing the area also fires focusDivider, which sets the same selectedTa again.
			selectedTa.requestFocusInWindow();

			if (rect != null) {
				showRectInScrollPane(selectedPlSc, rect);
			}
		}
	}




	/**
	 * Keeps its own data vector and row count n, overriding the row, column and value methods, so
	 * n must be kept in step with data after every change.
	 */
	private class BhvrTableModel extends  DefaultTableModel {
		private Vector data, op;
		private int m,  n;
		private String[] tableHeader = {"Name", "Usage", "Addr Mode/Storage", "Data Type"};
		private Vector tH;
		public BhvrTableModel() {
			// Starts with one blank row, so row 0 always exists for getColumnClass.
			String[][] tabledate = {{"", "", "", ""}};

			m = tableHeader.length;
			tH = new Vector();
			for (int k = 0; k < tableHeader.length; k++) {
				tH.addElement(tableHeader[k]);
			}

			data = new Vector();
			for (int j = 0; j < tabledate.length; j++) {
				op = new Vector();
				for (int l = 0; l < tabledate[j].length; l++) {
					op.addElement(tabledate[j][l]);
				}
				data.addElement(op);
			}
			n = data.size();
			// m and n must be set before this call, because the overridden count methods return
			// them.
			setDataVector(data, tH);
		}

		public Class getColumnClass(int c) {
			// Every cell holds a String, so this gives String.class, which picks the default text
			// renderer.
			return getValueAt(0, c).getClass();
		}

		public int getColumnCount() {
			return m;
		}

		public String getColumnName(int column) {
			return tableHeader[column];
		}

		public int getRowCount() {
			// Returns the row count kept by this model, not the one DefaultTableModel keeps.
			return n;
		}
		public Object getValueAt(int r, int c) {
			return ((Vector)getDataVector().elementAt(r)).elementAt(c);
		}
		public void setValueAt(Object value, int row, int column) {
			Vector vt;
			vt = new Vector(m);
			for (int k = 0; k < m; k++) {
				vt.addElement("");
			}
			// Typing a non-empty name into the last row appends a new blank row, so there is
			// always an empty row at the end to enter the next operand.
			if (column == 0 && ((String)value).length() != 0 
				&& data.size() - 1 == row) {
				addRow(vt);
			}
			super.setValueAt(value, row, column);
		}

		public boolean isCellEditable(int row, int column) {
			return true;
		}
 
		/**
		 * Appends to this model's own data vector instead of going through
		 * DefaultTableModel.addRow, keeps n in step, and tells the table of the new row.
		 */
		public void addRow(Vector vt) {
			// setRowCount updates n before the event, so n - 1 is the index of the row just added.
			data.addElement(vt);
			setRowCount(data.size());
			fireTableRowsInserted(n - 1, n - 1);
		}

		public void removeRow(int row, JTable table) {
			Vector vt;
			// Deleting the only row replaces it with a blank one, so the table never has zero
			// rows.
			if (row == 0 && getRowCount() == 1) {
				vt = new Vector(m);
				for (int k = 0; k < m; k++) {
					vt.addElement("");
				}
				data.removeElementAt(row);
				addRow(vt);
			} else {
				data.removeElementAt(row);
			}
			setRowCount(data.size());
			// Loading the data vector again refreshes the table and rebuilds its columns. That is
			// why the Delete action applies the editors and widths again.
			setDataVector(data, tH);
		}

		public void setRowCount(int r) {
			n = r;
		}

		public void setDataVector(
			String idop[],
			String g[],
			String usage[],
			String addr[],
			String tcd[],
			int skipflg)
		{
			// Rows are built in three groups: the stored operands, then the format operands with
			// no stored behavior when skipflg is 1, then one blank row.
			int j = 0;
			j = idop.length;

			data = new Vector();
			for (int k = 0; k < j; k++) {
				if (idop[k] != "") {
					op = new Vector();
					op.addElement(idop[k]);
					op.addElement(usage[k]);
					op.addElement(addr[k]);
					op.addElement(tcd[k]);
					data.addElement(op);
				}
			}

			j = 0;
			// Slots of g that were never filled stay null and are skipped. For example, g = {"rs",
			// null} adds a single row.
			if (skipflg == 1) {
				for (j = 0; j < g.length; j++) {
					if (g[j] != null) {
						op = new Vector();
						op.addElement(g[j]);
						op.addElement("");
						op.addElement("");
						op.addElement("");
						data.addElement(op);
					}
				}
			}

			Vector vt;
			vt = new Vector(m);
			for (int k = 0; k < m; k++) {
				vt.addElement("");
			}
			// The trailing blank row is always added, and getDataCount later leaves it out.
			data.addElement(vt);

			// For example, 2 stored operands and 1 missing one give n = 4.
			n = data.size();
			super.setDataVector(data, tH);
		}
	}


	//
	//   setUsageColumn.
	//
	public void setUsageColumn(TableColumn usageColumn) {
		// These are the display names that setData produces from the stored codes. Entries with no
		// code in registData's mapping are stored as shown.
		String usagetype[] = {
				"", "register", "zero-register", "return register",
				"stack pointer", "frame pointer", "link register",
				"program counter", "instruction register",
				"instruction memory", "data memory",
				"carry-flag", "overflow-flag", "zero-flag", "negative-flag",
				"loop counter","start-address register","end-address register",
				"instruction numbers", "Immediate", "label"
			    };
		JComboBox comboBox = new JComboBox();
		for (int i = 0; i < usagetype.length; i++)
			comboBox.addItem(usagetype[i]);
		comboBox.setMaximumRowCount(15);
		usageColumn.setCellEditor(new DefaultCellEditor(comboBox));
		usageColumn.setCellRenderer(new DefaultTableCellRenderer());
	}


	//
	//  setDataTypeColumn.
	//
	public void setDataTypeColumn(TableColumn dataTypeColumn, String cd[]) {
		int i;

		Vector cdtype = new Vector();

		// The leading empty entry lets the user clear a data type.
		cdtype.addElement("");
		for (i = 0; i < cd.length; i++) {
			if (cd[i] != "") {
				cdtype.addElement(cd[i]);
			}
		} 

		// These four keywords are the types that setTableItem and completeCheck accept without a C
		// definition.
		cdtype.addElement("global");
		cdtype.addElement("imm");
		cdtype.addElement("label");
		cdtype.addElement("any");

		JComboBox comboBox = new JComboBox(cdtype);
		comboBox.setMaximumRowCount(15);
		dataTypeColumn.setCellEditor(new DefaultCellEditor(comboBox));
		dataTypeColumn.setCellRenderer(new DefaultTableCellRenderer());
	}


	//
	//   initColumnSizes  method.
	//     Created this because the preferred widths of JTable columns
	//     will be how we want our columns to look.
	//
	private void initColumnSizes(JTable table, BhvrTableModel model) {
		TableColumn column = null;
		Component comp = null;
		int headerWidth = 0;
		int cellWidth = 0;
		// One wide sample value per column. It is measured with the same renderer as the header.
		Object[] longValues = {
			"linkreg",
			"start-address register",
			"[GPR,displacement]:DMEM1",
			"UInt31to0"
		};


		// The bound of 4 matches the four columns of BhvrTableModel.
		for (int i = 0; i < 4; i++) { // if header is changed,
					      // nead here to be changed.
			column = table.getColumnModel().getColumn(i);

			comp = table.getDefaultRenderer(
					model.getColumnClass(i)).
					getTableCellRendererComponent(table,
								      model.getColumnName(i),
								      false,
								      false,
								      0,
								      0);

			headerWidth = comp.getPreferredSize().width;

			comp = table.getDefaultRenderer(model.getColumnClass(i)).
				getTableCellRendererComponent(table,
							      longValues[i],
							      false,
							      false,
							      0,
							      i);
			cellWidth = comp.getPreferredSize().width;

			// Each column gets whichever width is larger, header or sample, so neither is cut off.
			column.setPreferredWidth(Math.max(headerWidth, cellWidth));
		}
	}


	/*
	   class to " Delete " popup menu.
	*/
	private class Popup extends JPanel implements ActionListener {
		private JPopupMenu pop;
		private MouseListener popListener;
		private JMenuItem item;
		private String[] comboItem;
		/**
		 * The popup is shown on the table, so in actionPerformed getInvoker returns that table.
		 */
		public Popup(JTable table, String[] cd) {
			pop = new JPopupMenu();
			item = new JMenuItem("Delete");
			item.addActionListener(this);
			pop.add(item);
			popListener = new PopupListener();
			table.addMouseListener(popListener);

			// The type list is kept so that the data type editor can be rebuilt after a row is
			// deleted.
			comboItem = new String[cd.length];
			for (int i = 0; i < cd.length; i++) {
				comboItem[i] = cd[i];
			}
		}
		public void actionPerformed(ActionEvent e) {
			JTable table = (JTable)pop.getInvoker();
			BhvrTableModel model = (BhvrTableModel)table.getModel();
			// Deletes the row that the right-click selected, then sets the column editors and
			// widths again because the model rebuilt the columns.
			model.removeRow(table.getSelectedRow(), table);
			initColumnSizes(table, model);
			setUsageColumn(table.getColumnModel().getColumn(1));
			setDataTypeColumn(table.getColumnModel().getColumn(3), comboItem);
		}
		private class PopupListener extends MouseAdapter {
			public void mousePressed(MouseEvent e) {
				// The menu opens only on a non-left-button press that the platform reports as a
				// popup trigger. The row pressed on becomes the selection, which Delete removes.
				if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
					if (e.isPopupTrigger()) {
						JTable t = (JTable)e.getComponent();
						int row = t.rowAtPoint(e.getPoint());
						if (row >= 0) t.setRowSelectionInterval(row, row);
						pop.show(e.getComponent(), e.getX(), e.getY());
					}
				}
			}
		}
	}


	//
	//  current instruction selection
	//
	public void setSelectedTextArea(JTextArea ta) {
		// From the text area the chain passes its viewport, its scroll pane, the InstItem card and
		// the card panel ipp, so selectedPl is ipp's parent. doSearch only checks whether it is
		// null.
		selectedTa = ta;
		// the parent panel is five getParent() levels above selectedTa.
		
		selectedPl = (JPanel)selectedTa.getParent().getParent().getParent().getParent().getParent();
	}


	//
	//  Methods to setup MenuBar.
	//
	private void setMenubar() {
		// Builds the File, Edit, Search and Help menus. Every item shares one eventDivider.
		JMenuBar mbar = new JMenuBar();
		// File menu
		JMenu mf = new JMenu("File");
		miCmt = new JMenuItem("Commit");
		mf.add(miCmt);
		miCls = new JMenuItem("Close");
		mf.add(miCls);
		mbar.add(mf);
		// Edit menu
		JMenu me = new JMenu("Edit");
		miCut = new JMenuItem("Cut");
		me.add(miCut);
		miCpy = new JMenuItem("Copy");
		me.add(miCpy);
		miPst = new JMenuItem("Paste");
		me.add(miPst);
		mbar.add(me);
		mEdit = me;
		// The Edit items start enabled, and setEditable switches them later according to the
		// complete state.
		miCut.setEnabled(true);
		miCpy.setEnabled(true);
		miPst.setEnabled(true);
		// Search menu
		JMenu ms = new JMenu("Search");
		miSch = new JMenuItem("Search");
		ms.add(miSch);
		miRep = new JMenuItem("Replace");
		ms.add(miRep);
		mbar.add(ms);
		// version menu
		JMenu mv = new JMenu("Help");
		miVer = new JMenuItem("Version ...");
		mv.add(miVer);
		mbar.add(mv);

		setJMenuBar(mbar);
		// Register listeners
		eventDivider ed = new eventDivider();
		miCmt.addActionListener(ed);
		miCls.addActionListener(ed);
		miCut.addActionListener(ed);
		miCpy.addActionListener(ed);
		miPst.addActionListener(ed);
		miSch.addActionListener(ed);
		miRep.addActionListener(ed);
		miVer.addActionListener(ed);
	}

	//
	//  ActionListener Class for Menu Events.
	//
	private class eventDivider implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// The source is compared by identity with the item fields, so it is the fields created
			// in setMenubar that must match.
			Object ov = e.getSource();

			if (ov == miCls) {
				closeAction();
			} else if (ov == miCmt) {
				commitAction();
			} else if (ov == miCut) {
				cutAction(e);
			} else if (ov == miCpy) {
				copyAction(e);
			} else if (ov == miPst) {
				pasteAction(e);
			} else if (ov == miSch) {
				searchAction(e);
			} else if (ov == miRep) {
				replaceAction(e);
			} else if (ov == miVer) {
				versionAction(e);
			}
		}
	}

	//
	// ListSelectionListener
	//
	private class listDivider implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			if (e.getSource() == ilst) {
				selectInstAction(e);
			}
		}
	}

	//
	//  action for selecting instruction from instruction list.
	//
	private void selectInstAction(ListSelectionEvent e) {
		// A null value, for example when the selection is cleared, leaves the current card shown.
		String get_select = (String)ilst.getSelectedValue();
		if (get_select != null)
			ipbs.show(ipp, get_select);
	}

	//
	// ItemListener for complete
	//
	private class changeDivider implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			if (e.getSource() == cmp) {
				completeAction(e);
			}
		}
	}

	//
	//  Action for Complete.
	//
	private void completeAction(ItemEvent ie) {
		// Ticking the box when not yet complete validates first and registers only if that passes.
		// Unticking it when not complete changes nothing.
		boolean flg = cmp.isSelected();

		if (flg == true) {
			if (getComplete() != true) {
				if (completeCheck(prt.curDB) == false) {
					// Unticking here fires this method again with flg false, which returns early
					// because the data is still not complete.
					cmp.setSelected(false);
					return;
				} else {
					// complete data register.
					registData();
				}
			}
		} else {
			// Nothing was locked, so there is nothing to unlock.
			if (getComplete() != true) {
				return;
			}
		}

		// make it uneditable.
		setEditable(!flg);

		// complete design
		completeDesign(flg);
	}

	//
	//  set Editable or not.
	//
	private void setEditable(boolean b) {
		// Locks or unlocks every card's description and table and clears table selections, so that
		// a locked table shows no highlighted row.
		int i = 0;

		while (i < ipl.length && ipl[i] != null) {
			ipl[i].idtxa.setEditable(b);
			ipl[i].table.clearSelection();
			ipl[i].table.setEnabled(b);
			ipl[i].repaint();
			i++;
		}

		// The Search item stays enabled, so a complete data set can still be searched but not
		// changed.
		mEdit.setEnabled(b);
		miCut.setEnabled(b);
		miCpy.setEnabled(b);
		miPst.setEnabled(b);
		miRep.setEnabled(b);
	}

	//
	//  check complete state of the data.
	//
	private boolean completeCheck(PeasDB o) {
		// Checks every operand row of every card. It returns false and shows a dialog at the first
		// empty name, empty usage, reserved name or unknown data type.
		int i, j, k;

		i = ipl.length;
		for (j = 0; j < i && ipl[j] != null; j++)
			PeasDB.checkDBform(ipl[j].getName());

		// second we read Instruction.
		String name;

		j = ipl.length;
		for (i = 0; i < j && ipl[i] != null; i++) {
			String uid, dtty, idop;

			// cell editing break up at this moment.
			if (ipl[i].table.isEditing()) {
				// An open cell editor is committed first, so the value being typed is the one that
				// gets checked.
				int col = ipl[i].table.getEditingColumn();
				int row = ipl[i].table.getEditingRow();
				ipl[i].table.getCellEditor(row, col).stopCellEditing();
			}

			name = PeasDB.checkDBform(ipl[i].getName());

			// operand name check
			k = ipl[i].getDataCount();
			// The trailing blank row is not checked, because getDataCount leaves it out.
			for (int p = 0; p < k; p++) {
				dtty = PeasDB.checkDBform(ipl[i].getDataType(p));
				idop = PeasDB.checkDBform(ipl[i].getopName(p));
				uid = PeasDB.checkDBform(ipl[i].getUsage(p));

				boolean declflg = false;
				// With no C definition types, the rest of this card's operands are not checked.
				if (cdtyp == null || cdtyp.length == 0) {
					break;
				} else if (idop.equals("")) { // name
					JOptionPane.showMessageDialog(
					this,
					"Operand Name is empty.\nInstruction " + name
					);
					return false;
				} else if (uid.equals("")) { // usage
					JOptionPane.showMessageDialog(
					this,
					"Usage is empty.\nInstruction " + name
					);
					return false;
				} else if (idop.equals("reg") ||
					idop.equals("pc") || idop.equals("zero-reg") ||
					idop.equals("return") || idop.equals("sp") ||
					idop.equals("fp") || idop.equals("link") ||
					idop.equals("i-memory") || idop.equals("d-memory") ||
					idop.equals("loopcnt") || idop.equals("start_addr") ||
					idop.equals("end_addr") || idop.equals("instnum") ||
					idop.equals("ireg")
				) {
					// The names rejected here are the short usage codes that registData writes, so
					// an operand cannot be named after one.
					JOptionPane.showMessageDialog(
					this,
					idop + " is reserved word.\nInstruction " + name
					);
					return false;
				}

				// A type passes if it is empty, one of cdtyp or one of the four keywords.
				for (int n = 0; n < cdtyp.length; n++) {
					if (dtty.equals("")) { // datatype
						declflg = true;
						break;
					}

					if (dtty.equals(cdtyp[n])) {
						declflg = true;
					}

					if (dtty.equals("global") || dtty.equals("imm") ||
						dtty.equals("label") || dtty.equals("any")) {
						declflg = true;
					}
				}
				if (declflg == false) {
					JOptionPane.showMessageDialog(
					this,
					dtty + " is not defined in C Definition.\nInstruction " + name
					);
					return false;
				}
			}
		}
		return true;
	}

	//
	//  Complete State Registration.
	//
	protected void registData() {
		// Writes the complete flag, then rebuilds the InstBehavior text from the cards. The format
		// is
		// name{id{..}cycle{1}description{..}assertion{}comment{}Operand{1{opname{..}usage{..}addrmode{..}datatype{..}}...}}
		// for each card.
		int k, p;

		String complete;
		if (getComplete() == true)
			complete = "ON";
		else
			complete = "OFF";
		// The flag is written as ON or OFF, according to getComplete.
		prt.curDB.exchangePart("OperationDesc{Complete", complete);

		String inst = "";
		String desc;
		String cycle;

		int i = ipl.length;
		for (int j = 0; j < i && ipl[j] != null; j++) {
			String name = PeasDB.checkDBform(ipl[j].getName());
			if (!name.equalsIgnoreCase(DUMMYPANEL)) {

			String id = PeasDB.checkDBform(ipl[j].getInstIdStr());
			cycle = "1";
			desc = PeasDB.checkDBform(ipl[j].getDesc());

			String acts = "";

			String commt = "";

                	// The id comes from the instruction id stored in setItem, so on the next load
                	// the ids match and the stored operands are used.
                	inst += name + "{";
                	inst += "id" + "{" + id + "}";
                	inst += "cycle" + "{" + cycle + "}";
                	inst += "description" + "{" + desc + "}";
			inst += "assertion" + "{" + acts + "}";
			inst += "comment" + "{"+commt+"}";

			// Instruction Formula Information
			inst += "Operand" + "{";
			// Operands are numbered from 1, and the trailing blank row is left out.
			k = ipl[j].getDataCount();
			for (p = 0; p < k; p++) {
				String dtty, idop, uid, memty, usfno;
				idop = PeasDB.checkDBform(ipl[j].getopName(p));
				uid = PeasDB.checkDBform(ipl[j].getUsage(p));

				// Turns display names back into the short codes that setData reads. For example,
				// "stack pointer" becomes "sp".
				if (uid.equalsIgnoreCase("program counter") == true) { 
					uid = "pc";
				} else if (uid.equalsIgnoreCase("register") == true) { 
					uid = "reg";
				} else if (uid.equalsIgnoreCase("zero-register") == true) { 
					uid = "zero-reg";
				} else if (uid.equalsIgnoreCase("return register") == true) { 
					uid = "return";
				} else if (uid.equalsIgnoreCase("stack pointer") == true) { 
					uid = "sp";
				} else if (uid.equalsIgnoreCase("frame pointer") == true) { 
					uid = "fp";
				} else if (uid.equalsIgnoreCase("link register") == true) { 
					uid = "link";
				} else if (uid.equalsIgnoreCase("instruction memory") == true) { 
					uid = "i-memory";
				} else if (uid.equalsIgnoreCase("data memory") == true) { 
					uid = "d-memory";
				} else if (uid.equalsIgnoreCase("loop counter") == true) { 
					uid = "loopcnt";
				} else if (uid.equalsIgnoreCase("start-address register") == true) { 
					uid = "start_addr";
				} else if (uid.equalsIgnoreCase("end-address register") == true) { 
					uid = "end_addr";
				} else if (uid.equalsIgnoreCase("instruction numbers") == true) { 
					uid = "instnum";
				} else if (uid.equalsIgnoreCase("instruction register") == true) { 
					uid = "ireg";
				}

				memty = PeasDB.checkDBform(ipl[j].getAddrMode(p));
				dtty = PeasDB.checkDBform(ipl[j].getDataType(p));

				usfno = Integer.toString(p + 1);

				// memty
				inst += usfno + "{" + "opname" + "{" + idop + "}" +
						      "usage" + "{" + uid   + "}" + 
						      "addrmode" + "{" + memty + "}" +
						      "datatype" + "{" + dtty + "}" + "}";
			}
			inst += "}";

                	inst += "}";
			}

        		// exchangePart receives all the text built for the cards processed so far.
        		prt.curDB.exchangePart("OperationDesc{InstBehavior", inst);

			// save new design item
			saveDesign();
        		prt.setRgstFlg();
		}

	}

	//
	//  Action for Commit Menu.
	//
	protected boolean commitAction() {
		// regist all field + checkboxes
		registData();

		// ok.
		return true;
	}

	//
	//  Action for Close Menu.
	//
	protected void closeAction() {
		// check complete field.
		if (status == EDITABLE && getComplete() != true) {
			// Only an editable window that is not yet complete offers to save before closing.
			if (JOptionPane.showConfirmDialog(
				this, REGIST,
				"Regist Confirm",
				JOptionPane.YES_NO_OPTION
			) == JOptionPane.YES_OPTION) {
				// if yes.
				registData();

			}
			showUncompletedProcesses();
		}

		// close search dialog
		bsf.close();
		brf.close();

		// close
		setVisible(false);
		// re-create InstItem
		ipp.removeAll();
		// Dropping the cards means the next call must run setData before anything walks ipl.
		ipl = null;

		// set null to selectedTa, selectedPl
		selectedTa = null;
		selectedPl = null;

		// finish design related objects.
		finishDesign();

		// change the status of Subframe.
		// make the reference by caller object invalid.
		SubFrame.changeStatus(this, CLOSED);
	}

	//
	//    Action for Cut Commend.
	//
	private void cutAction(ActionEvent e) {
		// These actions do nothing until a description area has been focused or a search hit has
		// selected one.
		if (selectedTa != null)
			selectedTa.cut();
	}

	//
	//   Action for Copy Commend.
	//
	private void copyAction(ActionEvent e) {
		if (selectedTa != null)
			selectedTa.copy();
	}

	//
	//   Action for Paste Commend.
	//
	private void pasteAction(ActionEvent e) {
		if (selectedTa != null)
			selectedTa.paste();
	}

	//
	//  Action for Search
	//
	private void searchAction(ActionEvent e) {
		Dimension dim = bsf.getSize();
		// Centers the window on the screen. For example, a 1280-wide screen and a 400-wide window
		// give x = 440.
		int a = (prt.screenSize.width - dim.width) / 2;
		int b = (prt.screenSize.height - dim.height) / 2;
		Point pf = new Point(a, b);
		bsf.setLocation(pf);
		// Search and replace are never open together: each refuses to open while the other is
		// showing.
		if (brf.isShowing()) {
			JOptionPane.showMessageDialog(brf, "Now Replace Window is opened. ");
			return;
		}
		bsf.setVisible(true);
	}

	//
	//  Action for Replace
	//
	private void replaceAction(ActionEvent e) {
		Dimension dim = brf.getSize();
		int a = (prt.screenSize.width - dim.width) / 2;
		int b = (prt.screenSize.height - dim.height) / 2;
		Point pf = new Point(a, b);
		brf.setLocation(pf);
		if (bsf.isShowing()) {
			JOptionPane.showMessageDialog(bsf, "Now Search Window is opened. ");
			return;
		}
		brf.setVisible(true);
	}

	//
	// Action for Version
	//
	private void versionAction(ActionEvent e) {
		prt.vf.call(prt, prt.curDB);
	}


	//
	//  FocusListener for each JTextArea on Insturction panel.
	//
	private final class focusDivider extends FocusAdapter {
		/**
		 * One instance per description area, remembering which area it reports.
		 */
		private JTextArea master;
		public focusDivider(JTextArea ta) {
			master = ta;
		}
		// Focus events
		public void focusGained(FocusEvent e) {
			// Each focus gain moves selectedTa to this area, which redirects cut, copy, paste,
			// replace and the smart search.
			setSelectedTextArea(master);
		}
	}

}
