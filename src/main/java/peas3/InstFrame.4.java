package peas3;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class InstFrame extends SubFrame {
  private static String LABEL_STR = "Instruction";
  private JMenuItem miIns;

  public class InstItem extends JPanel {
    private String id;
    private String idOld;
    private JCheckBox vld;
    private JTextField nam;
    private String typeId;
    private JTextField ins;
    private JTextField idn;
    private JTextField fmt;
    private String[] val;
    private int cnt;
    private TypeItem typ;
    private GridBagLayout gb;
    private JTextField foundTf;
    private int foundStart;
    private int foundEnd;
    private boolean mark;
    private int instId;
    private boolean deleteFlg = false;
    private boolean base;

    private InstItem() {
      gb = new GridBagLayout();
      setLayout(gb);
      mark = false;
    }

    private void setItem(String _id, String _inst, String _typeId, String[] _i,
        String _fmt, int _instId, boolean _base) {
      // vld
      instId = _instId;
      vld = new JCheckBox();
      // Only the exact text "true" selects the box; anything else, including "TRUE", leaves it
      // cleared.
      if (_inst.compareTo("true") == 0) {
        vld.setSelected(true);
      } else {
        vld.setSelected(false);
      }
      Insets old = bothGc.insets;
      bothGc.insets = vldInsets;
      addOnGrid(this, vld, gb, bothGc, 0, -1, 1, 1, 0, 0);
      bothGc.insets = defaultInsets;

      // nam
      id = _id;
      nam = new JTextField(7);
      nam.setBorder(BorderFactory.createLoweredBevelBorder());
      nam.setEditable(false);
      nam.setName("Mnemonic");
      nam.setText(idToName(_id));
      addOnGrid(this, nam, gb, bothGc, -1, -1,
        1, 1, 0, 0);

      // ins
      typeId = _typeId;
      ins = new JTextField(4);
      ins.setBorder(BorderFactory.createLoweredBevelBorder());
      ins.setEditable(false);
      ins.setName("Instruction Type");
      ins.setText(idToName(_typeId));
      addOnGrid(this, ins, gb, bothGc, -1, -1,
        1, 1, 0, 0);

      // idn
      idn = new JTextField(2);
      idn.setBorder(BorderFactory.createLoweredBevelBorder());
      idn.setEditable(false);
      idn.setName("Instruction Type");
      idn.setText(idToNum(_typeId));
      addOnGrid(this, idn, gb, bothGc, -1, -1,
        1, 1, 0, 0);

      // val
      TypeItem ti = searchTypeItem(_typeId);
      InstBitDraw in = new InstBitDraw();
      in.setFieldnum(ti.getFieldCnt());
      val = new String[ti.getFieldCnt()];
      // The loop leaves cnt equal to the type's field count, which getFieldCnt returns.
      for (cnt = 0; cnt < ti.getFieldCnt(); cnt++) {
        String m = ti.getMsb(cnt);
        String l = ti.getLsb(cnt);
        String v = ti.getValue(cnt);
        if (ti.isEditable(cnt)) {
          // Editable fields take the caller's value at the same field index, so _i must reach
          // every editable index; fixed fields keep the type's value.
          v = _i[cnt];
        }
        in.setData(m, l, v, cnt);
        val[cnt] = v;
      }
      int wk = bothGc.ipadx;
      // bothGc is a shared static, so this padding must be undone afterwards; the bit drawing gets
      // its own draw size plus 10 pixels of padding.
      bothGc.ipadx = in.getDrawsize() + 10;
      addOnGrid(this, in, gb, bothGc, -1, -1,
        1, 1, 0, 0);
      // The format column after the drawing is padded by the drawing size minus 82; the caller's
      // padding saved in wk comes back at the end.
      bothGc.ipadx = in.getDrawsize() - 82;

      // fmt

      fmt = new JTextField(2);
      fmt.setBorder(BorderFactory.createLoweredBevelBorder());
      fmt.setEditable(false);
      fmt.setName("Format");
      fmt.setText(_fmt);
      addOnGrid(this, fmt, gb, bothGc, -1, -1,
        1, 1, 1, 0);

      // instance
      base = _base;

      // listener
      vld.addItemListener(cDiv);
      nam.addMouseListener(mDiv);
      ins.addMouseListener(mDiv);

      // Put back the insets and padding saved on entry, so later rows built from bothGc start from
      // the caller's values.
      bothGc.insets = old;
      bothGc.ipadx = wk;
    }

    private void toggleMark() {
      if (mark) {
        this.unsetMark();
      } else {
        this.setMark();
      }
    }

    private void setMark() {
      nam.setBackground(markColor);
      this.repaint();
      mark = true;
    }

    private void unsetMark() {
      nam.setBackground(offColor);
      this.repaint();
      mark = false;
    }

    private boolean isMarked() {
      return mark;
    }

    /**
     * Marking as current also clears the mark flag, so isMarked is false afterwards.
     */
    private void setCurrent() {
      nam.setBackground(curColor);
      this.repaint();
      mark = false;
    }

    private void unsetCurrent() {
      nam.setBackground(offColor);
      this.repaint();
    }

    public void setDeleteFlg() {
      deleteFlg = true;
    }

    public void unsetDeleteFlg() {
      deleteFlg = false;
    }

    public boolean getDeleteFlg() {
      return deleteFlg;
    }

    // set item
    private void setID(String _id) {
      id = _id;
    }

    private void setIDOld(String _idOld) {
      idOld = _idOld;
    }

    private void setNam(String _name) {
      nam.setText(_name);
    }

    private void setVld(boolean _vld) {
      vld.setSelected(_vld);
    }

    private void setFmt(String _fmt) {
      fmt.setText(_fmt);
    }

    // return item
    public String getID() {
      return id;
    }

    private String getIDOld() {
      return idOld;
    }

    public boolean getValid() {
      return vld.isSelected();
    }

    public String getInst() {
      return nam.getText();
    }

    public int getFieldCnt() {
      return cnt;
    }

    public String getType() {
      return ins.getText();
    }

    public String getTypeID() {
      return typeId;
    }

    public TypeItem getTypeItem() {
      return typ;
    }

    public String getInstIdStr() {
      return Integer.toString(instId);
    }

    public int getInstId() {
      return instId;
    }

    public String[] getField() {
      String[] r = new String[val.length];
      // Callers get a copy, so changing it leaves this item's values alone.
      System.arraycopy(val, 0, r, 0, val.length);
      return r;
    }

    public String getInstFormat() {
      return fmt.getText();
    }

    boolean getBase() {
      return base;
    }

    public boolean doSearch(String str, int caretPos, int searchDirection) {
      return search(nam, str, caretPos);
    }

    public boolean search(JTextField tf, String str, int caretPos) {
      int startPos;
      String theString = tf.getText();
      // A caretPos of 2 continues from the end of the current selection, and any other value
      // searches from the start. At the end of the text there is nothing left to find.
      if (caretPos == 2) {
        int n = tf.getSelectionEnd();
        // if the caret is just at the end of the theString,do nothing.
        if (n == theString.length()) {
          return false;
        }
        startPos = n;
      } else {
        startPos = 0;
      }

      int n = theString.indexOf(str, startPos);
      if (n != -1) {
        foundTf = tf;
        foundStart = n;
        foundEnd = n + str.length();
        return true;
      } else {
        return false;
      }
    }

    public void select() {
      // Nothing has been found yet, or the stored range is invalid, so there is nothing to select.
      if (foundTf == null || foundStart < 0 || foundEnd < foundStart) {
        return;
      }
      foundTf.requestFocusInWindow();
      foundTf.select(foundStart, foundEnd);
      setSelectedTextField(foundTf);
    }
  }

  private InstItem curInstItem = null;
  private JScrollPane sp2;
  private JPanel pl2;
  private GridBagLayout gb2;
  private Vector vecInstItem;

  protected mouseDivider mDiv = null;
  protected changeDivider cDiv = null;

  public Color offColor;

  private static GridBagConstraints addInstGc = null;
  private static GridBagConstraints bothGc = null;
  private static Insets defaultInsets = new Insets(0, 0, 0, 0);
  private static Insets vldInsets = new Insets(0, 15, 0, 14);

  public String[] getInstList() {
    // Ids come back in panel order, and each component must be an InstItem.
    Component[] cp2 = pl2.getComponents();
    int c2 = pl2.getComponentCount();
    String[] list = new String[c2];
    for (int i = 0; i < c2; i++) {
      InstItem citem = (InstItem) cp2[i];
      list[i] = citem.getID();
    }
    return list;
  }

  public InstItem searchInstItem(String id) {
    InstItem found = null;

    Component[] cp2 = pl2.getComponents();
    int c2 = pl2.getComponentCount();
    for (int i = 0; i < c2; i++) {
      InstItem citem = (InstItem) cp2[i];
      if (citem.getID().compareTo(id) == 0) {
        found = citem;
        break;
      }
    }
    return found;
  }

  public void setInstItem(String instId, String vld, String typeId,
      String[] fld, String fmt, int instint, boolean base) {
    InstItem ins = new InstItem();
    ins.setItem(instId, vld, typeId, fld, fmt, instint, base);

    TypeItem ty = searchTypeItemInVecTypeItem(ins.getTypeID());
    // Validity is dropped in three steps: an invalid type, another valid instruction with the same
    // name, then an empty format. The dialog only appears if the first two left the item valid.
    if (vld.compareTo("true") == 0 && ty.getValid() == false) {
      ins.vld.setSelected(false);
    }
    if (getValidInst(ins.getID()) != null) {
      ins.vld.setSelected(false);
    }

    if (ins.getValid() && (fmt == null || fmt.length() == 0)) {
      String msg = new String();
      String name = ins.getInst();
      JOptionPane.showMessageDialog(this,
        "A format is empty at " + LABEL_STR + " Field Declaration.\n" + "Name is "
            + name);
      ins.vld.setSelected(false);
    }
    setInstItem(instId, ins);
  }

  public void setInstItem(String id, InstItem newInsItem) {
    // An existing id is replaced at its vector position rather than added again, so ids stay
    // unique.
    InstItem oldItem = searchInstItem(id);
    if (oldItem != null) {
      JOptionPane.showMessageDialog(this, "overwrite!!");
      int index = vecInstItem.indexOf(oldItem);
      vecInstItem.setElementAt(newInsItem, index);
      redraw(gb2, pl2, vecInstItem);
      newInsItem.repaint();
    } else {
      gb2.setConstraints(newInsItem, addInstGc);
      // With insert mode on, the new item goes in at the current item's index in both the vector
      // and the panel, so the two must stay in the same order.
      if (miIns.isSelected() && curInstItem != null) {
        int index = vecInstItem.indexOf(curInstItem);
        insertSortItem(newInsItem, 1, index);
        pl2.add(newInsItem, index);
      } else {
        addSortItem(newInsItem, 1);
        pl2.add(newInsItem);
      }
      sp2.validate();
    }
  }

  private void renameInstItem(String oldInst, String newInst) {
    String newId;
    InstItem reference;

    // check if the name of the Instruction to be renamed exist.
    InstItem oldInstItem = searchInstItem(oldInst);
    if (oldInstItem == null) {
      JOptionPane.showMessageDialog(this, "There is no " + LABEL_STR
          + " which name is  \"" + oldInst + "\".");
      return;
    }
    int index = vecInstItem.indexOf(oldInstItem);
    String oldNam = oldInstItem.getInst();
    newId = newInstID(newInst);
    reference = getValidInst(newId);
    String oldFmt = oldInstItem.getInstFormat();
    String newFmt;

    oldInstItem.setID(newId);
    // idOld is set only on the first rename, so it keeps the id from before any renames.
    if(oldInstItem.getIDOld() == null) {
      oldInstItem.setIDOld(oldInst);
    }
    oldInstItem.setNam(idToName(newId));
    // The renamed item stays valid only if no other valid instruction already uses the new name.
    if (reference == null) {
      oldInstItem.setVld(true);
    } else {
      oldInstItem.setVld(false);
    }
    // replaceFirst reads the old name as a regular expression and changes only its first match in
    // the format.
    newFmt = oldFmt.replaceFirst(oldNam, newInst);
    oldInstItem.setFmt(newFmt);
    vecInstItem.setElementAt(oldInstItem, index);
    redraw(gb2, pl2, vecInstItem);
    JOptionPane.showMessageDialog(this, "overwrite!!");
  }

  public void resetInstItem(String typeId, Integer[] ref) {
    InstItem ins = null;
    int c = vecInstItem.size();
    for (int i = 0; i < c; i++) {
      ins = (InstItem) vecInstItem.elementAt(i);
      if (typeId.compareTo(ins.getTypeID()) != 0) {
        continue;
      }

      // Items are rebuilt rather than edited because setItem lays out the widgets for the type's
      // current field count.
      InstItem newIns = new InstItem();

      TypeItem ty = searchTypeItemInVecTypeItem(typeId);
      int fieldCnt = ty.getFieldCnt();
      String[] fld = new String[fieldCnt];
      String[] insOldField = ins.getField();
      // a negative reference takes the type's default value, otherwise the old field at that index
      for (int j = 0; j < fieldCnt; j++) {
        // ref maps each new field to an old field index. For example, ref {0, -1, 1} gives old
        // field 0, the type default, then old field 1. ref needs at least as many entries as the
        // type has fields.
        int n = ref[j].intValue();
        if (n < 0) {
          fld[j] = ty.getValue(j);
        } else {
          fld[j] = insOldField[n];
        }
      }

      String fmt = new String();
      fmt = ins.getInstFormat();
      newIns.setItem(ins.getID(), String.valueOf(ins.getValid()), typeId, fld,
        fmt, ins.getInstId(), ins.getBase());
      int index = vecInstItem.indexOf(ins);
      vecInstItem.setElementAt(newIns, index);
    }
    redraw(gb2, pl2, vecInstItem);
  }

  private void resetInstItem(String id, String instName) {
    InstItem ins = null;
    for (int i = 0; i < vecInstItem.size(); i++) {
      ins = (InstItem) vecInstItem.elementAt(i);
      if (id.compareTo(ins.getTypeID()) != 0) {
        continue;
      }

      InstItem newIns = new InstItem();
      // Items of type id move to type instName and take their validity from that type.
      TypeItem ty = searchTypeItemInVecTypeItem(instName);
      boolean ntl = ty.getValid();
      newIns.setItem(ins.getID(), String.valueOf(ntl), instName, ins.getField(),
        ins.getInstFormat(), ins.getInstId(), ins.getBase());
      int index = vecInstItem.indexOf(ins);
      vecInstItem.setElementAt(newIns, index);
    }
    redraw(gb2, pl2, vecInstItem);
  }

  public InstItem[] getInstItemList() {
    Component[] ctyp = pl2.getComponents();
    int cnt = pl2.getComponentCount();
    InstItem[] type = new InstItem[cnt];
    int i;
    for (i = 0; i < cnt; i++) {
      InstItem item = (InstItem) ctyp[i];
      type[i] = item;
    }
    return type;
  }

  public InstItem[] getRefInstItemList(String typeId) {
    Component[] ctyp = pl2.getComponents();
    int cnt = pl2.getComponentCount();
    InstItem[] type = new InstItem[cnt];
    int i;
    int j = 0;
    for (i = 0; i < cnt; i++) {
      InstItem item = (InstItem) ctyp[i];
      // Matches keep their panel order, and the result is trimmed to the number found.
      if (item.getTypeID().compareTo(typeId) == 0) {
        type[j] = item;
        j++;
      }
    }
    InstItem[] refTypeItem = new InstItem[j];
    System.arraycopy(type, 0, refTypeItem, 0, j);
    return refTypeItem;
  }

  public InstItem[] getRefValInstItemList(String typeId) {
    Component[] ctyp = pl2.getComponents();
    int cnt = pl2.getComponentCount();
    InstItem[] type = new InstItem[cnt];
    int i, j;
    for (i = 0, j = 0; i < cnt; i++) {
      InstItem item = (InstItem) ctyp[i];
      if (item.getTypeID().compareTo(typeId) == 0 && item.vld.isSelected()) {
        type[j] = item;
        j++;
      }
    }
    InstItem[] refTypeItem = new InstItem[j];
    System.arraycopy(type, 0, refTypeItem, 0, j);
    return refTypeItem;
  }

  public InstItem getValidInst(String id) {
    InstItem[] insts = null;
    InstItem valId = null;
    String name = idToName(id);

    insts = getInstItemList();
    for (int i = 0; i < insts.length; i++) {
      if (insts[i] == null) {
        break;
      }
      // This looks for a different id that shows the same name and is valid. The item with the
      // given id never counts against itself.
      if (insts[i].getValid() && insts[i].getID().compareTo(id) != 0
          && insts[i].getInst().compareTo(name) == 0) {
        valId = insts[i];
        break;
      }
    }
    return valId;
  }

  public String newInstID(String name) {
    // Numbering starts at 1 and goes one past the highest number in use for this name. With "add
    // #1" and "add  #3", the result is "add  #4".
    int maxOp = 1;
    String[] insId = getInstList();
    for (int i = 0; i < insId.length; i++) {
      String n = idToName(insId[i]);
      if (n.compareTo(name) == 0) {
        String s = idToNum(insId[i]);
        // The number part of every id with this name must parse as an integer, or a
        // NumberFormatException ends the call.
        int n1 = new Integer(s).intValue();
        if (n1 >= maxOp) {
          maxOp = n1 + 1;
        }
      }
    }
    String newId = name + "  #" + String.valueOf(maxOp);
    return newId;
  }

}
