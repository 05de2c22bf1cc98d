package peas3;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class InstFrame extends SubFrame {

	private static String LABEL_STR = "Instruction";
	private static String LABEL_STR_SHORT = "Inst";
	
	private JMenuItem miCmt, miCls;
	private JMenu mEdit;
	private JMenuItem miTyDel, miInDel, miTyCpy, miInCpy, miIns, miAdd, miTyRen, miInRen, miMov, miMrk, miClm, miNSch, miISch, miSrt, miVer;
	private JButton newType, defInst;
	private JCheckBox cmp;
 
	public static int MAX_NUM_IN_ERROR = 10;

	private EditField[] efld;
	
	public boolean shelled = false;

	protected eventDivider aDiv = null;

	private JMenuItem miExDel;
	private JButton newExpt;
	private ExptItem[] exptpl;
	private JTextField lst;

	/**
	 * Builds one EditField per key under "Edit", pairing the field type and attribute of a type
	 * with those used for an instruction.
	 */
	private void setFieldTable(PeasDB mpdb) {
		String[] ll = mpdb.getStringArray("Edit");
		String ity,iat,ety,eat;

		efld = new EditField[ll.length];

		for (int i=0; i<ll.length; i++) {
			ety = mpdb.getString(new String[] {"Edit", ll[i], "Type", "FieldType"});
			eat = mpdb.getString(new String[] {"Edit", ll[i], "Type", "FieldAttr"});
			ity = mpdb.getString(new String[] {"Edit", ll[i], "Instruction", "FieldType"});
			iat = mpdb.getString(new String[] {"Edit", ll[i], "Instruction", "FieldAttr"});
			efld[i] = new EditField();
			efld[i].setTable(ety, eat, ity, iat);
		}
	}

	private void setMenubar() {
		JMenuBar bar = new JMenuBar();

		// File Menu
		JMenu fm = new JMenu("File");
		miCmt = new JMenuItem("Commit");
		fm.add(miCmt);
		miCls = new JMenuItem("Close");
		fm.add(miCls);
		bar.add(fm);

		// Edit Menu
		JMenu em = new JMenu("Edit");
		miTyDel = new JMenuItem("TypeDelete");
		em.add(miTyDel);
		miInDel = new JMenuItem(LABEL_STR_SHORT + "Delete");
		em.add(miInDel);
		miExDel = new JMenuItem("ExptDelete");
		em.add(miExDel);
		em.addSeparator();
		miTyCpy = new JMenuItem("TypeCopy");
		em.add(miTyCpy);
		miInCpy = new JMenuItem(LABEL_STR_SHORT + "Copy");
		em.add(miInCpy);
		em.addSeparator();
		// Insert is a check box item and gets no action listener here; only its selected state is
		// kept.
		miIns = new JCheckBoxMenuItem("Insert");
		em.add(miIns);
		em.validate();
		miAdd = new JMenuItem("Add");
		em.add(miAdd);
		em.addSeparator();
		miTyRen = new JMenuItem("TypeRename");
		em.add(miTyRen);
		miInRen = new JMenuItem("InstRename");
		em.add(miInRen);
		em.addSeparator();
		miMov = new JMenuItem("Move");
		em.add(miMov);
		miMrk = new JMenuItem("Mark");
		em.add(miMrk);
		miClm = new JMenuItem("Mark Clear");
		em.add(miClm);
		bar.add(em);
		mEdit = em;

		// Search Menu
		JMenu sm = new JMenu("Search");
		miNSch = new JMenuItem("Name Search");
		sm.add(miNSch);
		miISch = new JMenuItem("Item Search");
		sm.add(miISch);
		bar.add(sm);

		// Sort Menu
		JMenu srtMenu = new JMenu("Sort");
		miSrt = new JMenuItem("Sort");
		srtMenu.add(miSrt);
		bar.add(srtMenu);

		// Help Menu
		JMenu hm = new JMenu("Help");
		miVer = new JMenuItem("Version ...");
		hm.add(miVer);
		bar.add(hm);

		this.setJMenuBar(bar);

		// aDiv has to be assigned before setMenubar runs; a null listener is ignored by Swing and
		// the menu items would do nothing.
		miCmt.addActionListener(aDiv);
		miCls.addActionListener(aDiv);
		miTyDel.addActionListener(aDiv);
		miInDel.addActionListener(aDiv);
		miExDel.addActionListener(aDiv);
		miTyCpy.addActionListener(aDiv);
		miInCpy.addActionListener(aDiv);
		miAdd.addActionListener(aDiv);
		miTyRen.addActionListener(aDiv);
		miInRen.addActionListener(aDiv);
		miMov.addActionListener(aDiv);
		miMrk.addActionListener(aDiv);
		miClm.addActionListener(aDiv);
		miNSch.addActionListener(aDiv);
		miISch.addActionListener(aDiv);
		miSrt.addActionListener(aDiv);
		miVer.addActionListener(aDiv);
	}

	private class EditField {
		private String eTyp, eAtr, iTyp, iAtr;

		private void setTable(String eTyp, String eAtr, String iTyp, String iAtr) {
			this.eTyp = eTyp;
			this.eAtr = eAtr;
			this.iTyp = iTyp;
			this.iAtr = iAtr;

			return;
		}


		/**
		 * True only when both the field type and the attribute equal this entry's type-side
		 * values.
		 */
		private boolean checkTable(String ety, String eat) {
			if ((ety.compareTo(this.eTyp) == 0) &&
			    (eat.compareTo(this.eAtr) == 0)) {
				return (true);
			}

			return (false);
		}


		private String getType() {
			return (iTyp);
		}


		private String getAttr() {
			return (iAtr);
		}
	}

	private class selectDivider implements ItemListener {

		public void itemStateChanged(ItemEvent ev) {
			Object obj = ev.getSource();

			// Only exception rows whose valid box is unchecked react; a validated row stays fixed.
			for (int i=0; i<exptpl.length; i++) {
				if ((exptpl[i] != null) && (!exptpl[i].valid.isSelected())) {
					if (obj == exptpl[i].yes) {
						boolean is = exptpl[i].yes.isSelected();

						exptpl[i].rnbox.setEnabled(is);
						exptpl[i].postxt.setEnabled(is);
						exptpl[i].rvtxt.setEnabled(is);
						break;
					} else if (obj == exptpl[i].type) {
						exptpl[i].yes.setEnabled(false);
						exptpl[i].no.setEnabled(false);

						Object s = exptpl[i].type.getSelectedItem();
						if (s == null) {
							break;
						} else if (s.equals("Internal")) {
							exptpl[i].ctypbox.setEnabled(true);
							maskSetEditable(exptpl[i].yes.isSelected(), i);
							exptpl[i].yes.setEnabled(true);
							exptpl[i].no.setEnabled(true);

							// A null entry ends the condition rows, so condpl is filled from the
							// front.
							for (int j=0; j<exptpl[i].condpl.length; j++) {
								if (exptpl[i].condpl[j] == null) {
									break;
								}

								exptpl[i].condpl[j].vcheck.setSelected(false);
								exptpl[i].condpl[j].vcheck.setEnabled(false);
								exptpl[i].condpl[j].pnbox.setEnabled(false);
								exptpl[i].condpl[j].vtxt.setEnabled(false);
							}

							break;
						}

						// For the other kinds each condition row is enabled, and its pnbox and
						// vtxt stay editable only while its vcheck is unchecked.
						for (int j=0; j<exptpl[i].condpl.length; j++) {
							if (exptpl[i].condpl[j] == null) {
								break;
							}
							exptpl[i].condpl[j].vcheck.setEnabled(true);
							boolean isChecked = exptpl[i].condpl[j].vcheck.isSelected();
							exptpl[i].condpl[j].vcheck.setSelected(isChecked);
							exptpl[i].condpl[j].pnbox.setEnabled(!isChecked);
							exptpl[i].condpl[j].vtxt.setEnabled(!isChecked);
						}

						exptpl[i].ctypbox.setEnabled(false);

						// Reset and NMI always turn the mask off and force "no".
						if (s.equals("Reset")) {
							maskSetEditable(false, i);
						} else if (s.equals("NMI")) {
							maskSetEditable(false, i);
						}

						if (s.equals("External")) {
							maskSetEditable(exptpl[i].yes.isSelected(), i);
							exptpl[i].yes.setEnabled(true);
							exptpl[i].no.setEnabled(true);
						}

						break;
					}
				}
			}

			return;
		} // itemStateChanged()

		/**
		 * Turning the mask off selects "no" first, so a disabled row never keeps "yes".
		 */
		void maskSetEditable(boolean TF, int td) {
			if (!TF) {exptpl[td].no.setSelected(true);}
			exptpl[td].yes.setEnabled(TF);
			exptpl[td].no.setEnabled(TF);
			exptpl[td].rnbox.setEnabled(TF);
			exptpl[td].postxt.setEnabled(TF);
			exptpl[td].rvtxt.setEnabled(TF);
			return;
		}
	}


	private class keyDivider extends KeyAdapter {
		@Override
		public void keyPressed(KeyEvent ke) {
			// Enter is ignored once the frame is complete; otherwise it adds an item only when lst
			// holds text.
			if (getComplete()) {return;}
			Object obj = ke.getSource();
			String str = KeyEvent.getKeyText(ke.getKeyCode());
			if (str.equals("Enter")) {
				if ((obj == lst) && (lst.getText().compareTo("") != 0)) {
					addLastItem(null);
				}
			}
		}
	}

	private class changeDivider implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			Object obj = e.getSource();
			// The cmp box is handled before the guard so it always reaches completeAction, even
			// during a nested event.
			if (obj == cmp) {
				completeAction(e);
				return;
			}

			if (shelled) {return;}
			shelled = true;

			// Handlers below call setSelected on other check boxes, which fires this listener
			// again; while shelled is true those nested events return here unhandled, so the
			// handlers' own changes are not treated as user clicks.
			String pn = ((Component) obj).getParent().getClass().getName();
			// Dispatch goes by the class name of the check box's parent, so renaming TypeItem,
			// InstItem or ExptItem silently stops that row kind from being handled.
			if  (pn.endsWith("TypeItem")) {TypeItemStateChanged(e);}
			else if (pn.endsWith("InstItem")) {InstItemStateChanged(e);}
			else if (pn.endsWith("ExptItem")) {shelled = false; ExceptionStateChanged(e);}
			shelled = false;
			return;
		}
		void TypeItemStateChanged(ItemEvent e) {
			Object obj = e.getSource();
			JCheckBox tm = (JCheckBox) obj;
			TypeItem tp = (TypeItem) ((Component) obj).getParent();

			if (tm.isSelected()) {
				// Selecting a type that shares a name with another valid type would leave two
				// valid types with one name; OK invalidates the other type together with every
				// instruction that refers to it.
				TypeItem same = getValidType(tp.getID());
				if (same != null) {
					String s = "There is a valid " + LABEL_STR.toLowerCase() + " type'" + same.getID() + " which has same name\n"
						+ "If you press OK, invalidate that " + LABEL_STR.toLowerCase() + " type and "
						+ "all " + LABEL_STR.toLowerCase() + " refer to it.\n"
						+ "Continue this process ?";
					int ans = JOptionPane.showConfirmDialog(InstFrame.this, s, LABEL_STR_SHORT + "Type CheckBox Confirm", JOptionPane.OK_CANCEL_OPTION);
					if (ans == JOptionPane.OK_OPTION) {
						same.vld.setSelected(false);
						InstItem[] ipl = getRefInstItemList(same.getID());
						for (int i=0; i<ipl.length; i++) {
							ipl[i].vld.setSelected(false);
						}
					} else if (ans == JOptionPane.CANCEL_OPTION) {
						tm.setSelected(false);
						shelled = false;
						return;
					}
				}
			} else {
				InstItem[] ipl = getRefValInstItemList(tp.getID());
				if (ipl.length > 0) {
					String s = "Following " + LABEL_STR.toLowerCase() + "s with type<" + tp.getID() + "> will be invalid\n";
					for (int i=0; i<ipl.length; i++) {
						// Names at indices 0 through MAX_NUM_IN_ERROR are listed, so with 10 up to
						// 11 names appear before "... and more".
						if (i > MAX_NUM_IN_ERROR) {
							s += "  ... and more\n";
							break;
						} else {
							s += "        " + ipl[i].getID() + "\n";
						}
					}
					s += "\nContinue this process ?";
					int ans = JOptionPane.showConfirmDialog(InstFrame.this, s, LABEL_STR_SHORT + "Type CheckBox Confirm", JOptionPane.OK_CANCEL_OPTION);
					if (ans == JOptionPane.OK_OPTION) {
						for (int i=0; i<ipl.length; i++) {
							ipl[i].vld.setSelected(false);
						}
					} else if (ans == JOptionPane.CANCEL_OPTION) {
						// Cancel re-selects the type box; the event this fires is swallowed by
						// shelled, so the referencing instructions stay as they were.
						tm.setSelected(true);
						shelled = false;
					}
					return;
				}
			}
		}

		void InstItemStateChanged(ItemEvent e) {
			Object obj = e.getSource();
			JCheckBox tm = (JCheckBox) obj;
			InstItem ip = (InstItem) ((Component) obj).getParent();

			if (tm.isSelected()) {
				TypeItem tt = searchTypeItem(ip.getTypeID());
				// An instruction can only become valid while its type is valid.
				if (!tt.vld.isSelected()) {
					String s = LABEL_STR + " type '" + tt.getID() + "' is invalid, so this process can't continue";
					JOptionPane.showMessageDialog(InstFrame.this, s);
					tm.setSelected(false);
					shelled = false;
					return;
				}

				InstItem same = getValidInst(ip.getID());
				if (same != null) {
					JOptionPane.showMessageDialog(InstFrame.this, "Invalidate " + LABEL_STR + " '" + same.getID() + "' which has same name.");
					same.vld.setSelected(false);
				}

				// A name that is also used by an exception, or an empty format, undoes the
				// selection; both checks run, so both messages can be shown.
				String nm = ip.getInst();
				if (isSameExpt(nm)) {
					JOptionPane.showMessageDialog(InstFrame.this, "Found same name in Exception.\n" +
					                                              "Please input a different " + LABEL_STR + " name.");
					shelled = false;
					tm.setSelected(false);
				}

				String mpsl = ip.getInstFormat();
				if ((mpsl == null) || (mpsl.length() == 0)) {
					JOptionPane.showMessageDialog(InstFrame.this, "Please input the format.");
					shelled = false;
					tm.setSelected(false);
				}
			}
		}

		void ExceptionStateChanged(ItemEvent e) {
			Object obj = e.getSource();
			for (int i=0; i<exptpl.length; i++) {
				if ((exptpl[i] != null) && (obj == exptpl[i].valid)) {
					validAction(e, i);
					break;
				}
			}

			return;
		}
	}

	private class eventDivider implements ActionListener {

		/**
		 * One listener serves every menu item and button, routing by which component fired the
		 * event.
		 */
		public void actionPerformed(ActionEvent e) {
			Object obj = e.getSource();

			if (obj == miCls) {closeAction();}
			else if (obj == miCmt) {commitAction();}
			else if (obj == miTyDel) {typeDeleteAction(e);}
			else if (obj == miInDel) {instDeleteAction(e);}
			else if (obj == miExDel) {exptDeleteAction(e);}
			else if (obj == miTyCpy) {typeCopyAction(e);}
			else if (obj == miInCpy) {instCopyAction(e);}
			else if (obj == miAdd) {insertAction(e);}
			else if (obj == miTyRen) {typeRenameAction(e);}
			else if (obj == miInRen) {instRenameAction(e);}
			else if (obj == miMov) {moveAction(e);}
			else if (obj == miMrk) {markAction(e);}
			else if (obj == miClm) {clrmarkAction(e);}
			else if (obj == miNSch) {nameSearchAction(e);}
			else if (obj == miISch) {itemSearchAction(e);}
			else if (obj == miSrt) {sortAction(e);}
			else if (obj == miVer) {versionAction(e);}
			else if (obj == newType) {newType(e);}
			else if (obj == defInst) {defInst(e);}
			else if (obj == newExpt) {newLalAction(e);}
		}

	} // eventDivider

}
