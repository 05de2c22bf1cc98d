package peas3;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Create an Instruction frame.
 */
public class InstFrame extends SubFrame {
    private String[]      portname;
    private String[]      maskname;
    private JTextField    lst;

    private class ExptItem extends JPanel {
        private JCheckBox           valid;
        private JTextField          name;
        private JPanel              typpnl;
        private JLabel              typlbl;
        private JComboBox<String>   type;
        private boolean exdeleteFlg = false;
        private JPanel              conpnl;
        private JLabel              conlbl;
        private JPanel              contyp;
        private JComboBox<String>   ctypbox;
        private JPanel              conitem;
        GridBagLayout               condgb;
        private ExptCondItem[]      condpl;
        private int   condcnt;
        private JPanel              maskpnl;
        private JLabel              masklbl;
        private JComboBox<String>   rnbox;
        private JTextField          postxt;
        private JTextField          rvtxt;
        private JPanel              mkbpnl;
        private ButtonGroup         maskable;
        private JRadioButton        yes;
        private JRadioButton        no;
        private boolean mark;
        private Color   markColor = Color.blue;
        private Color   offColor;

        private ExptItem() {
            GridBagConstraints gc = new GridBagConstraints();
            GridBagLayout      gb = new GridBagLayout();

            setLayout(gb);
            setBorder(BorderFactory.createLoweredBevelBorder());

            // condcnt must be 0 before ExptProperty runs, since it stores the first condition row
            // at condpl[condcnt].
            condcnt = 0;
            mark = false;
            // Captured before any marking, so unmarking and unsetCurrent can go back to the
            // panel's own background.
            offColor = getBackground();

            gc.fill = GridBagConstraints.NONE;
            gc.anchor = GridBagConstraints.NORTHWEST;
            gc.weightx = 1.0;

            //Property
            ExptProperty();

            valid = new JCheckBox();
            gc.insets = new Insets(2,20,2,2);
            addOnGrid(this, valid,gb,gc, 0, 0, 1, 4, 0, 0);

            name = new JTextField(12);
            gc.insets = new Insets(2,2,2,2);
            addOnGrid(this, name, gb, gc, GridBagConstraints.RELATIVE, 0, 1, 3, 0, 0);

            gc.fill = GridBagConstraints.BOTH;
            gc.insets = new Insets(0,0,0,0);
            addOnGrid(this, typpnl, gb, gc, 2, 1, 1, 1, 1.0, 0);
            addOnGrid(this, conpnl, gb, gc, 2, 2, 1, 1, 1.0, 0);
            addOnGrid(this, maskpnl, gb, gc, 2, 3, 1, 1, 1.0, 0);

            //Adaptors
            changeDivider valdiv = new changeDivider();
            valid.addItemListener(valdiv);

            selectDivider mbpdiv = new selectDivider();
            // yes and no share a ButtonGroup, so choosing either one changes yes and fires this
            // listener.
            yes.addItemListener(mbpdiv);

            selectDivider typdiv = new selectDivider();
            type.addItemListener(typdiv);

            keyDivider ktdiv = new keyDivider();
            name.addKeyListener(ktdiv);

            exptMouseDivider msdiv = new exptMouseDivider();
            addMouseListener(msdiv);
            name.addMouseListener(msdiv);
        } //Constructor

  private void setLast() {
      lst = name;
  }
        /** Set an exception item to a panel. */
        private void setItem(String valid, String nam, String ctyp, String type,
                             String cndtyp, String masb, String mrnam, String pos, String conval) {
            name.setText(nam); // exception name

            // Only the exact text "true" counts as valid; a valid item's name can no longer be
            // edited. valid, masb and mrnam must not be null.
            if (valid.equals("true")) { // valid
                this.valid.setSelected(true);
                name.setEditable(false);

            } else {
                this.valid.setSelected(false);
            }

            this.type.setSelectedItem(ctyp); // type
  this.ctypbox.setSelectedItem(cndtyp); // condition type

            boolean match = false;
            for (int i=0; i<maskname.length; i++) {
                if (mrnam.equals(maskname[i])) { // mask register name
                    match = true;
                }
            }
            // An unknown register name turns the item's valid box off and its maskable choice to
            // No; "Unselected" is accepted without a message.
            if ((!match) && (!(mrnam.equals("Unselected")))) {
                JOptionPane.showMessageDialog(this,
                        mrnam + " is not defined in Resource Declaration.");
                masb = "false";
                this.valid.setSelected (false);
            }
            // rnbox is not editable, so a name missing from its list leaves the current selection
            // unchanged instead of adding the name.
            rnbox.setSelectedItem(mrnam); // mask register name

            postxt.setText(pos); // position
            rvtxt.setText(conval); // register value

            // Only "true" selects Yes here, while getMaskableYes reports "YES" or "NO".
            if (masb.equals("true")) {
      yes.setSelected(true);  // yes ?
            } else {
      no.setSelected(true); // no ?
            }
  // The most recently filled item becomes lst, the one whose name field adds a new item on Enter.
  setLast();
        } //setItem

  /** Get the valid state of the item. */
  private String getValid() {
      if (valid.isSelected()) { // Valid
                return "true";
            } else {
                return "false";
            }
        } //getValid
  private String getExpt() {
      return name.getText(); // Exception name
        }
  private String getType() {
      return (String)type.getSelectedItem(); // Handler Type
        }
  private String getCondType() {
      return (String)ctypbox.getSelectedItem(); // Condition type
        }
  private String getCondItemSet() {
            String condItmSt = "";
            // Rows are joined with no separator; rows left at "Unselected" give empty text and
            // vanish from the result.
            for (int i=0; i<condcnt; i++) {
                condItmSt = condItmSt + this.condpl[i].getCondItem();
            }
            return condItmSt;
        }
  private String getMaskableYes() {
      if (yes.isSelected()) {
                return "YES";
      } else {
                return "NO";
            }
        } //getMaskableYes
  private String getMaskRegName() {
      return (String)rnbox.getSelectedItem(); // Mask Register Name
        }
  private String getPosition() {
      return postxt.getText(); // Position
        }
  private String getRegValue() {
      return rvtxt.getText(); // Register value
        }

  //Delete
  public void setExDeleteFlg() {
      exdeleteFlg = true;
        }
  public void unsetExDeleteFlg() {
      exdeleteFlg = false;
        }
  public boolean getExDeleteFlg() {
      return exdeleteFlg;
        }
  /** Toggle item mark. */
  private void toggleMark() {
            if (mark == true) {
                unsetMark();
            } else {
                setMark();
            }
        }
  /** Marked item */
  private void setMark() {
      setBackground(markColor);
            repaint();
            mark = true;
        }
  /** Unmark item */
  private void unsetMark() {
            // The background is restored only while it still shows the mark color, so an item
            // shown in curColor keeps it.
            if (getBackground() == markColor)
                setBackground(offColor);
            repaint();
            mark = false;
        }
  private boolean isMarked() {
      return mark;
        }
  private void setCurrent() {
            setBackground(curColor);
            repaint();
            // Making an item current drops its mark.
            mark = false;
        }
  private void unsetCurrent() {
            setBackground(offColor);
            repaint();
        }

        //Condition-----------------------------------------------------------
        private class ExptCondItem extends JPanel {
            private  JComboBox<String>       pnbox; //port name
            private  JCheckBox       vcheck; //valid
            private  JTextField      vtxt; //active value
            int      i;

            private ExptCondItem() {
                GridBagConstraints gc = new GridBagConstraints();

                //Frame
                vcheck = new JCheckBox();
                pnbox = new JComboBox<String>();
                pnbox.setName("PortName");
    pnbox.addItem("Unselected");
    // Null slots in portname are skipped; "Unselected" always stays the first entry.
    for (i=0; i<portname.length; i++) {
          if (portname[i] != null) {
        pnbox.addItem(portname[i]);
          }
    }

                vtxt = new JTextField(16);

                //Panel
                gc.insets = new Insets(2, 20, 2, 2);
                addOnGrid(conitem, vcheck, condgb, gc,
                          0, GridBagConstraints.RELATIVE, 1, 1, 0, 0);
                gc.insets = new Insets(0, 0, 0, 0);
                addOnGrid(conitem, pnbox, condgb, gc,
                          1, GridBagConstraints.RELATIVE, 1, 1, 0, 0);

                gc.fill = GridBagConstraints.NONE;
                gc.anchor = GridBagConstraints.WEST;
                addOnGrid(conitem, vtxt, condgb, gc,
                          2, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0);
                //Divider
                CondValidDivider cvalid = new CondValidDivider();
                vcheck.addItemListener(cvalid);
    CondKeyDivider kcond = new CondKeyDivider();
    vtxt.addKeyListener(kcond);

                // Hiding and reshowing the panel makes Swing lay it out again, so the row added at
                // run time shows up.
                conitem.setVisible(false);
                conitem.setVisible(true);

                // Building a row registers it: condcnt counts the rows added to conitem. In
                // condpl[condcnt] = new ExptCondItem() the slot index is read before the
                // constructor runs, so with condcnt 0 the row lands in condpl[0] and condcnt
                // becomes 1.
                condcnt++;

      } //ExptCondItem

            private void setCondItem(String cvalid, String pname, String conval) {
                boolean mtch = false;

                // Builds and appends a fresh row after the ones already in condpl, growing condcnt
                // by one.
                condpl[condcnt] = new ExptCondItem();
                for (i=0; i<portname.length; i++) {
                    if (pname.equals(portname[i])) {
                        mtch = true;
                    }
                }

                if (!(mtch)) {
                    // Unlike the mask register box, an unknown port name is added to the box so it
                    // can still be shown, but the row is forced to unchecked.
                    pnbox.addItem(pname);
                    cvalid = "false";
                    JOptionPane.showMessageDialog(this, pname
                        + " is not defined in Insterface Definition.");
                }

                pnbox.setSelectedItem(pname);
                vtxt.setText(conval);

                if (cvalid.equals("true")) {
                    this.vcheck.setSelected(true);
                } else {
                    this.vcheck.setSelected(false);
                }
            } //setCondItem

            private String getCondValid() {
                if (vcheck.isSelected()) { // Valid
                    return "true";
                } else {
                    return "false";
                }
            } //getCondValid
            private String getCondPortName() {
      return (String)pnbox.getSelectedItem(); // Port Name
            }
            private String getActValue() {
      return vtxt.getText(); // Active value
            }
            private String getCondItem() {
                String condport = PeasDB.checkDBform(getCondPortName());
                String valid = PeasDB.checkDBform(getCondValid());
                String value = PeasDB.checkDBform(getActValue());
                // A row left at "Unselected" adds nothing. With port P1 checked and value 5, and
                // checkDBform leaving them as they are, this gives P1{valid{true}active_value{5}}.
                if (!(condport.equals("Unselected"))) {
                    return condport+"{"+"valid"+"{"+valid+"}"+
                    "active_value"+"{"+value+"}"+"}";
                } else {
                    return "";
                }
            } //getCondItem
        } //ExptCondItem

  /** Check whether a new condition line may be added. */
  private boolean CondLineCheck() {
      // Needs condcnt of at least 1, which ExptProperty ensures by always building row 0. The
      // empty-line test comes first, so a blank last row is reported even when the list is full.
      if (condpl[condcnt-1].vtxt.getText().equals("")) {
                JOptionPane.showMessageDialog(this,
                                              "There is already last empty line.");
                return false;
            }
            // Ten matches the length of condpl; one more row would index past the array.
            if (condcnt == 10) {
                JOptionPane.showMessageDialog(this,
                                              "Maximum count of Port is 10.");
                return false;
            }
            return true;
        } //CondLineCheck
        private class CondKeyDivider extends KeyAdapter {
            public void keyPressed(KeyEvent e) {
                String k = KeyEvent.getKeyText(e.getKeyCode());
                if (k.equals("Enter")) {
                    if (CondLineCheck()) {
                        condpl[condcnt] = new ExptCondItem();
                    }
                }
            } //keyPressed
      } //CondKeyDivider

  /** Valid divider. */
        private class CondValidDivider implements ItemListener { /* Action listener to */
            public void itemStateChanged(ItemEvent e) { // change edit mode
                Object src = e.getSource();
                // Walks all ten slots; unfilled slots are null and are skipped.
                for (int i=0; i<condpl.length; i++) {
                    if ((condpl[i] != null) && (src == condpl[i].vcheck)) {
                        boolean editable = condpl[i].vcheck.isSelected();
                        if (editable) {
                            // The fields are locked only when the row passes every check; on
                            // failure CondValidCheck has already cleared the box.
                            if (CondValidCheck(i)) {
                                condpl[i].pnbox.setEnabled(!editable);
                                condpl[i].vtxt.setEnabled(!editable);
                            }
                        } else {
                                condpl[i].pnbox.setEnabled(!editable);
                                condpl[i].vtxt.setEnabled(!editable);
                        }
                        return;
                    }
                }
            } //itemStateChanged
        } //CondValidDivider

  private boolean CondValidCheck(int i) {
            boolean mtch = false;
            String  pn;
      pn = (String)condpl[i].pnbox.getSelectedItem();
            for (int j=0; j<condpl.length; j++) {
                if (condpl[j] != null) {
                    String pn2 = (String)condpl[j].pnbox.getSelectedItem();
                    // Only rows that are themselves checked count as clashes, so two unchecked
                    // rows may name the same port. The line number shown is 1-based.
                    if ((pn.equals(pn2)) && (i!=j) && (condpl[j].vcheck.isSelected())) {
                        JOptionPane.showMessageDialog(this,
                                 "Found same name " + pn + " at line " + (j+1)
                                     + ".\n" + "Please select a different Port Name.");
                        // Unchecking here fires CondValidDivider again with the box cleared, which
                        // takes its else branch and re-enables the port box and value field.
                        condpl[i].vcheck.setSelected(false);
                        return false;
      }
      }
      }
            for (int j=0; j<portname.length; j++) {
    if (pn.equals(portname[j])) {
          mtch = true;
                }
            }
            if ((!mtch) && (!(pn.equals("Unselected")))) {
                condpl[i].vcheck.setSelected(false);
                JOptionPane.showMessageDialog(this, pn
                                    + " is not defined in Interface Definition.");
                return false;
            }
            // Runs after the undefined-name test, which lets "Unselected" through, so this is
            // where an unselected port is refused.
            if ((pn.equals("Unselected"))) {
                JOptionPane.showMessageDialog(this,
                                              "Please select a Port Name.");
                condpl[i].vcheck.setSelected(false);
                return false;
      }

            // The empty test comes before the integer test so a blank field gets its own message.
            if (condpl[i].vtxt.getText().equals("")) {
                JOptionPane.showMessageDialog(this,
                                              "Please input an Active Value.");
                condpl[i].vcheck.setSelected(false);
                return false;
            }

            // parseInt rejects anything that is not a decimal int, for example "0x1F" or
            // "3000000000", so only values inside the int range pass.
            try {
                Integer.parseInt(condpl[i].vtxt.getText());
            } catch (NumberFormatException e) {
                JOptionPane.showMessageDialog(this,
                                              "Please input a whole number "
                                              + "at Condition Active Value.");
                condpl[i].vcheck.setSelected(false);
                return false;
            }

            return true;
        } //CondValidCheck

  //Item Panel
  private void ExptProperty() {
      GridBagConstraints    gc = new GridBagConstraints();
  GridBagLayout         gb = new GridBagLayout();

  typpnl = new JPanel();
      typpnl.setLayout(gb);
      typpnl.setBorder(BorderFactory.createLoweredBevelBorder());

      typlbl = new JLabel("Type            ");
      addOnGrid(typpnl, typlbl, gb, gc, 0, 0, 1, 1, 0, 0);

  type = new JComboBox<String>();
  type.setName("Type");
  type.addItem("External");
  type.addItem("Internal");
  type.addItem("NMI");
  type.addItem("Reset");

  gc.anchor = GridBagConstraints.WEST;
      addOnGrid(typpnl, type, gb, gc, 1, 0, 1, 1, 1.0, 0);
      //Condition Type
      GridBagConstraints    gc2 = new GridBagConstraints();
      GridBagLayout         gb2 = new GridBagLayout();

      contyp = new JPanel();
      contyp.setLayout(gb2);
      contyp.setBorder(BorderFactory.createLoweredBevelBorder());

      conlbl = new JLabel("Type  ");
      addOnGrid(contyp, conlbl, gb2, gc2, 0, 0, 1, 1, 0, 0);

  ctypbox = new JComboBox<String>();
  // The condition type box starts disabled, so it changes only through setItem.
  ctypbox.setEnabled(false);
                ctypbox.setName("CondType");
  ctypbox.addItem("Unselected");
          ctypbox.addItem("decode_error");
  ctypbox.addItem("instr_specific");

  gc2.anchor = GridBagConstraints.WEST;
      addOnGrid(contyp, ctypbox, gb2, gc2, 1, 0, 1, 1, 1.0, 0);

      //Condition
      GridBagConstraints    condgc = new GridBagConstraints();
      condgb = new GridBagLayout();

      conitem = new JPanel();
      conitem.setLayout(condgb);
      conitem.setBorder(BorderFactory.createLoweredBevelBorder());

      conlbl = new JLabel("Valid");
      conlbl.setBorder(BorderFactory.createLoweredBevelBorder());
      condgc.fill = GridBagConstraints.BOTH;
      condgc.anchor = GridBagConstraints.WEST;
      addOnGrid(conitem, conlbl, condgb, condgc, 0, 0, 1, 1, 0, 0);

      conlbl = new JLabel("Port Name");
      conlbl.setBorder(BorderFactory.createLoweredBevelBorder());
      addOnGrid(conitem, conlbl, condgb, condgc, 1, 0, 1, 1, 0, 0);

      conlbl = new JLabel("Active Value");
      conlbl.setBorder(BorderFactory.createLoweredBevelBorder());
      addOnGrid(conitem, conlbl, condgb, condgc, 2, 0, 1, 1, 1.0,0);

      //Port List
      condpl = new ExptCondItem[10];
      condpl[condcnt] = new ExptCondItem();

      //Port Condition Panel
      GridBagConstraints    gc3 = new GridBagConstraints();
      GridBagLayout         gb3 = new GridBagLayout();

      conpnl = new JPanel();
      conpnl.setLayout(gb3);
      conpnl.setBorder(BorderFactory.createLoweredBevelBorder());

      conlbl = new JLabel("Condition     ");
      addOnGrid(conpnl, conlbl, gb3, gc3, 0, 0, 1, 5, 0, 0);

      gc3.fill = GridBagConstraints.BOTH;

      addOnGrid(conpnl, contyp, gb3, gc3, 1, 0, 1, 1, 1.0, 0);
      addOnGrid(conpnl, conitem, gb3, gc3, 1, 1, 1, 1, 1.0, 0);

      //Mask Bit Panel
      GridBagConstraints    gc4 = new GridBagConstraints();
      GridBagLayout         gb4 = new GridBagLayout();

      mkbpnl = new JPanel();
      mkbpnl.setLayout(gb4);

      //Check
      maskable = new ButtonGroup();
      yes = new JRadioButton("Yes");
      no = new JRadioButton("No");
      maskable.add(yes);
      maskable.add(no);

      addOnGrid(mkbpnl, yes, gb4, gc4, 0, 0, 1, 1, 0, 0);
      addOnGrid(mkbpnl, no, gb4, gc4, 1, 0, 1, 1, 1.0,0);

      //Mask Panel
      GridBagConstraints    mkgc2 = new GridBagConstraints();
      GridBagLayout         mkgb2 = new GridBagLayout();

      maskpnl = new JPanel();
      maskpnl.setLayout(mkgb2);
      maskpnl.setBorder(BorderFactory.createLoweredBevelBorder());

      mkgc2.anchor = GridBagConstraints.WEST;
      mkgc2.fill = GridBagConstraints.BOTH;

      masklbl = new JLabel("Mask            ");
      addOnGrid(maskpnl, masklbl, mkgb2, mkgc2, 0, 0, 1, 4, 0, 0);

      masklbl = new JLabel("Maskable");
      masklbl.setBorder(BorderFactory.createLoweredBevelBorder());
      addOnGrid(maskpnl, masklbl, mkgb2, mkgc2, 1, 0, 1, 1, 0, 0);

      mkgc2.fill = GridBagConstraints.NONE;
      addOnGrid(maskpnl, mkbpnl, mkgb2, mkgc2, 2, 0, 1, 1, 1.0, 0);

      masklbl = new JLabel("Register Name");

  //interface register name(mask)
  rnbox = new JComboBox<String>();
  rnbox.setName("MRegisterName");
  rnbox.addItem("Unselected");
  // Null slots in maskname are skipped; "Unselected" is always the first entry.
  for (int i=0; i<maskname.length; i++) {
        if (maskname[i] != null) {
      rnbox.addItem(maskname[i]);
        }
  }

  masklbl.setBorder(BorderFactory.createLoweredBevelBorder());
      mkgc2.fill = GridBagConstraints.BOTH;
      addOnGrid(maskpnl, masklbl, mkgb2, mkgc2, 1, 1, 1, 1, 0, 0);

      mkgc2.fill = GridBagConstraints.NONE;
      addOnGrid(maskpnl, rnbox, mkgb2, mkgc2, 2, 1, 1, 1, 1.0,0);

      masklbl = new JLabel("Position");
      postxt = new JTextField(20);
      masklbl.setBorder(BorderFactory.createLoweredBevelBorder());
      mkgc2.fill = GridBagConstraints.BOTH;
      addOnGrid(maskpnl, masklbl, mkgb2, mkgc2, 1, 2, 1, 1, 0, 0);
      mkgc2.fill = GridBagConstraints.NONE;
      addOnGrid(maskpnl, postxt, mkgb2, mkgc2, 2, 2, 1, 1, 1.0,0);

      masklbl = new JLabel("Register Value");
      rvtxt = new JTextField(20);
      masklbl.setBorder(BorderFactory.createLoweredBevelBorder());
      mkgc2.fill = GridBagConstraints.BOTH;
      addOnGrid(maskpnl, masklbl, mkgb2, mkgc2, 1, 3, 1, 1, 0, 0);
      mkgc2.fill = GridBagConstraints.NONE;
      addOnGrid(maskpnl, rvtxt, mkgb2, mkgc2, 2, 3, 1, 1, 1.0,0);

  } //ExptProperty
    } //ExptItem

    private class keyDivider extends KeyAdapter {
        public void keyPressed(KeyEvent e) {

        // Key input is ignored once getComplete() returns true.
        if (!getComplete()) {
	    Object   src;
	    String  k;

	    src = e.getSource();
	    k = KeyEvent.getKeyText(e.getKeyCode());
                // Enter adds an item only from the last item's name field and only when that name
                // is not empty, so Enter in earlier items does nothing here.
                if ((k.equals("Enter")) &&
                    ((src == lst) && !(lst.getText().compareTo("") == 0))) {
                    addLastItem(null);
                }
	    }
        } //keyPressed
    } //keyDivider
}
