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

//-------------------------instrament-------------------------
public class InstFrame extends SubFrame
{ 
  private static String LABEL_STR="Instruction";
  
  private JMenuItem miIns;    // insert menu item
  
  private JScrollPane sp1;    // instruction type
  private JPanel pl1;
  private GridBagLayout gb1;
  private JScrollPane sp2;    // inst
  
  private TypeItem curTypeItem=null;
  
  public Color offColor;
  private static GridBagConstraints addGc=null;
  private static GridBagConstraints bothGc=null;
  private static GridBagConstraints noneGc=null;
  private static Insets defaultInsets=new Insets(0,0,0,0);
  private static Insets vldInsets=new Insets(0,15,0,14);
  
  
  // bit field
  private class EditField{
    private String eTyp;		// edit Type
    private String eAtr;		// edit Attribute
    private String iTyp;		// init Type
    private String iAtr;		// init Attribute
    
    private void setTable(String eT,String eA,String iT,String iA)
    {
      eTyp=eT;
      eAtr=eA;
      iTyp=iT;
      iAtr=iA;
    }
    /**
     * Both type and attribute must match exactly; setTable must have run first, otherwise
     * compareTo with a null argument throws.
     */
    private boolean checkTable(String t,String a)
    {
      if((t.compareTo(eTyp)==0)&&(a.compareTo(eAtr)==0)) 
      {
	return true;
      }
      return false;
    }
    private String getType()
    {
      return(iTyp);
    }
    private String getAttr()
    {
      return(iAtr);
    }
  }
  private EditField efld[];
  
  private Vector vecTypeItem;
  private Vector vecInstItem;
  
  //------------------
  protected mouseDivider mDiv = null;
  protected changeDivider cDiv = null;
  
  private JTextField selectedTf;
  
  
  // sw==0 searches from the first item; otherwise the search continues in the
  // current item and then goes on with the following ones
  private boolean doSearchInstItemArray(String word,int sw,int opt,int where)
  {
    int start;
    if(sw==0)
    {
      start=0;
    }
    else
    {
      // Returns false when there is no current instruction item. The current item is searched
      // first past its selection, then the following items from their start.
      start=getCurrentInstItemIndex();
      if(start==-1) return(false);
      if(((InstItem)vecInstItem.elementAt(start)).doSearch(word,2,where))
      {
	requestFocus();
	if(selectedTf!=null) selectedTf.setCaretPosition(0);
	((InstItem)vecInstItem.elementAt(start)).select();
	showRectInScrollPane(sp2,((InstItem)vecInstItem.elementAt(start)).getBounds());
	return(true);
      }
      start++;
    }
    // Items are scanned only up to the first null element.
    for(int i=start;i<vecInstItem.size()&&vecInstItem.elementAt(i)!=null;i++)
    {
      if(((InstItem)vecInstItem.elementAt(i)).doSearch(word,0,where))
      {
	requestFocus();
	if(selectedTf!=null) selectedTf.setCaretPosition(0);
	((InstItem)vecInstItem.elementAt(i)).select();
	showRectInScrollPane(sp2,((InstItem)vecInstItem.elementAt(i)).getBounds());
	return(true);
      }
    }
    return(false);
  }
  
  //-------------------------typeItem-------------------------
  public class TypeItem extends JPanel
  {
    private String id;
    private JCheckBox vld;
    private JTextField nam;
    private JTextField idn;
    private int num;
    private int cnt;
    private JTextField msb[];
    private JTextField lsb[];
    private JTextField typ[];
    private JTextField atr[];
    private JTextField val[];
    private JTextField adr[];
    private JTextField ope[];
    private JTextField ele[];
    private JTextField reg[];
    private EditField edt[];
    private GridBagLayout gb;
    
    private JTextField foundTf;
    private int foundStart,foundEnd;
    
    private boolean deleteFlg = false;
    private boolean mark;
    private boolean base;
    
    private TypeItem()
    {
      gb=new GridBagLayout();
      setLayout(gb);
      mark=false;
    }
    
    /**
     * Allocates only once; later calls with num already positive are ignored. With n of 0 nothing
     * is usable and the next call allocates again.
     */
    private void setFieldNum(int n)
    {
      if(num<=0) 
      {
	cnt=0;
	num=n;
	msb=new JTextField[num];
	lsb=new JTextField[num];
	typ=new JTextField[num];
	atr=new JTextField[num];
	val=new JTextField[num];
	adr=new JTextField[num];
	ope=new JTextField[num];
	ele=new JTextField[num];
	reg=new JTextField[num];
	edt=new EditField[num];
      }
    }
    private void setItem(String i,String v,boolean b)
    {
      vld=new JCheckBox();
      if(v.compareTo("true")==0) 
	vld.setSelected(true); 
      else 
	vld.setSelected(false);

      // bothGc is shared by every item; the checkbox alone gets vldInsets, and the saved insets
      // are restored at the end.
      Insets i1 = bothGc.insets;
      bothGc.insets = vldInsets;
      addOnGrid(this,vld,gb,bothGc,0,GridBagConstraints.RELATIVE,1,num,0,0);
      bothGc.insets = defaultInsets;
      
      id=i;
      nam=new JTextField(4);
      nam.setBorder(BorderFactory.createLoweredBevelBorder());
      nam.setEditable(false);
      nam.setName("Instruction Type");
      nam.setText(idToName(i));
      addOnGrid(this,nam,gb,bothGc,1,GridBagConstraints.RELATIVE,1,num,0,0);
      
      idn=new JTextField(2);
      idn.setBorder(BorderFactory.createLoweredBevelBorder());
      idn.setEditable(false);
      idn.setName("Instruction Type");
      idn.setText(idToNum(i));
      addOnGrid(this,idn,gb,bothGc,2,GridBagConstraints.RELATIVE,1,num,0,0);
      
      if(b==true) base=true;
      else base=false;
      
      vld.addItemListener(cDiv);
      nam.addMouseListener(mDiv);
      bothGc.insets = i1;
    }
    /**
     * Each call fills slot cnt, so more calls than the size given to setFieldNum throw
     * ArrayIndexOutOfBoundsException.
     */
    private void addField(String msbStr,String lsbStr,String typStr,String atrStr,String valStr,String adrStr,String opeStr,String eleStr,String regStr)
    {
      GridBagConstraints both80=new GridBagConstraints();
      
      msb[cnt]=new JTextField(3);
      msb[cnt].setBorder(BorderFactory.createLoweredBevelBorder());
      msb[cnt].setEditable(false);
      msb[cnt].setText(msbStr);
      
      // noneGc is a shared static, so its insets are swapped only for the bit columns and restored
      // before the remaining columns are added.
      Insets i1 = noneGc.insets;
      noneGc.insets = defaultInsets;
      addOnGrid(this,msb[cnt],gb,noneGc,3,GridBagConstraints.RELATIVE,1,1,0,0);
      
      lsb[cnt]=new JTextField(3);
      lsb[cnt].setBorder(BorderFactory.createLoweredBevelBorder());
      lsb[cnt].setEditable(false);
      lsb[cnt].setText(lsbStr);
      addOnGrid(this,lsb[cnt],gb,noneGc,GridBagConstraints.RELATIVE,GridBagConstraints.RELATIVE,1,1,0,0);
      
      typ[cnt]=new JTextField(7);
      typ[cnt].setBorder(BorderFactory.createLoweredBevelBorder());
      typ[cnt].setEditable(false);
      typ[cnt].setText(typStr);
      addOnGrid(this,typ[cnt],gb,noneGc,GridBagConstraints.RELATIVE,GridBagConstraints.RELATIVE,1,1,0,0);
      
      atr[cnt]=new JTextField(6);
      atr[cnt].setBorder(BorderFactory.createLoweredBevelBorder());
      atr[cnt].setEditable(false);
      atr[cnt].setText(atrStr);
      addOnGrid(this,atr[cnt],gb,noneGc,GridBagConstraints.RELATIVE,GridBagConstraints.RELATIVE,1,1,0,0);

      noneGc.insets = i1;

      val[cnt]=new JTextField(8);
      val[cnt].setBorder(BorderFactory.createLoweredBevelBorder());
      val[cnt].setEditable(false);
      val[cnt].setText(valStr);
      both80.fill=GridBagConstraints.BOTH;
      addOnGrid(this,val[cnt],gb,noneGc,GridBagConstraints.RELATIVE,GridBagConstraints.RELATIVE,1,1,0,0);
     
      
      adr[cnt]=new JTextField(21);
      adr[cnt].setBorder(BorderFactory.createLoweredBevelBorder());
      adr[cnt].setEditable(false);
      adr[cnt].setText(adrStr);
      addOnGrid(this,adr[cnt],gb,noneGc,GridBagConstraints.RELATIVE,GridBagConstraints.RELATIVE,1,1,0,0);
      
      ope[cnt]=new JTextField(9);
      ope[cnt].setBorder(BorderFactory.createLoweredBevelBorder());
      ope[cnt].setEditable(false);
      ope[cnt].setText(opeStr);
      addOnGrid(this,ope[cnt],gb,noneGc,GridBagConstraints.RELATIVE,GridBagConstraints.RELATIVE,1,1,0,0);
      
      ele[cnt]=new JTextField(8);
      ele[cnt].setBorder(BorderFactory.createLoweredBevelBorder());
      ele[cnt].setEditable(false);
      ele[cnt].setText(eleStr);
      addOnGrid(this,ele[cnt],gb,noneGc,GridBagConstraints.RELATIVE,GridBagConstraints.RELATIVE,1,1,0,0);
      
      reg[cnt]=new JTextField(3);
      reg[cnt].setBorder(BorderFactory.createLoweredBevelBorder());
      reg[cnt].setEditable(false);
      reg[cnt].setText(regStr);
      addOnGrid(this,reg[cnt],gb,both80,GridBagConstraints.RELATIVE,GridBagConstraints.RELATIVE,0,1,1,0);
      
      reg[cnt].addMouseListener(mDiv);
      
      // A field is editable only when its type and attribute match an entry of efld; the scan
      // stops at the first null entry.
      edt[cnt]=null;
      for(int i = 0; i < efld.length && efld[i] != null; i++)
      {
	if(efld[i].checkTable(typStr, atrStr))
	{
	  edt[cnt] = efld[i];
	  break;
	}
      }
      cnt++;
    } 
    
    public String getID()
    {
      return(id);
    }
    public boolean getValid() 
    {
      return(vld.isSelected()); 
    }
    public String getType()
    {
      return(nam.getText());
    }
    public int getFieldCnt()
    {
      return(cnt);
    }
    public String getMsb(int i)
    {
      return(msb[i].getText());
    }
    public String getLsb(int i)
    {
      return(lsb[i].getText());
    }
    public String getFtype(int i)
    {
      return(typ[i].getText());
    }
    public String getFattr(int i)
    {
      return(atr[i].getText());
    }
    public String getValue(int i)
    {
      return(val[i].getText());
    }
    public String getAddr(int i)
    {
      return(adr[i].getText());
    }
    public String getOpe(int i)
    {
      return(ope[i].getText());
    }
    public String getEle(int i)
    {
      return(ele[i].getText());
    }
    public String getReg(int i)
    {
      return(reg[i].getText());
    }
    
    public boolean isEditable(int i)
    {
      if(edt[i] != null)
	return true;
      
      return false;
    }
    
    public String getEditFtype(int i)
    {
      return(edt[i].getType());
    }
    
    public String getEditFattr(int i)
    {
      return(edt[i].getAttr());
    }
    
    public boolean getDeleteFlg()
    {
      return(deleteFlg);
    }
    
    boolean getBase()
    {
      return(base);
    }

    public void setDeleteFlg()
    {
      deleteFlg=true;
    }
    
    public void unsetDeleteFlg()
    {
      deleteFlg=false;
    }
    
    public void setID(String s)
    {
      id=s;
    }
    public void setValid(boolean b)
    {
      vld.setSelected(b);
    }
    public void setType(String s)
    {
      nam.setText(s);
    }
    private void setIDN(String s)
    {
      idn.setText(s);
    }
    public void setMsb(int i,String s)
    {
      msb[i].setText(s);
    }
    public void setLsb(int i,String s)
    {
      lsb[i].setText(s);
    }
    public void setFtype(int i,String s)
    {
      typ[i].setText(s);
    }
    public void setFattr(int i,String s)
    {
      atr[i].setText(s);
    }
    public void setValue(int i,String s)
    {
      val[i].setText(s);
    }
    public void setFaddr(int i,String s)
    {
      adr[i].setText(s);
    }
    public void setFope(int i,String s)
    {
      ope[i].setText(s);
    }
    public void setFele(int i,String s)
    {
      ele[i].setText(s);
    }
    public void setFreg(int i,String s)
    {
      reg[i].setText(s);
    }
    
    private void toggleMark()
    {
      if(mark) unsetMark(); else setMark();
    }
    private void setMark()
    {
      nam.setBackground(markColor);
      repaint();
      mark=true;
    }
    private void unsetMark()
    {
      nam.setBackground(offColor);
      repaint();
      mark=false;
    }
    private boolean isMarked()
    {
      return(mark);
    }
    
    /**
     * Showing an item as current also clears its mark flag.
     */
    private void setCurrent()
    {
      nam.setBackground(curColor);
      repaint();
      mark=false;
    }
    private void unsetCurrent()
    {
      nam.setBackground(offColor);
      repaint();
    }
    
    public boolean doSearch(String word,int sw,int where)
    {
      int i,j;
      if(where==1)
      {
	return(search(nam,word,sw));
      }
      else
      {
	if(sw==0)
	{
	  for(i=0;i<val.length;i++) 
	  {
	    if(search(val[i],word,sw)) return(true);
	  }
	}
	else 
	{
	  for(i=0;i<val.length;i++) 
	  {
	    if(selectedTf ==null||val[i]==selectedTf) break;
	  }
	  for(j=i;j<val.length;j++)
	  {
	    // Only the field holding the selection continues after it; later fields are searched from
	    // their start.
	    if(j!=i) sw=0;
	    if(search(val[j],word,sw)) return(true);
	  }
	}
      }
      return(false);
    }
    
    public boolean search(JTextField tf,String word,int sw)
    {
      String str=tf.getText();
      int sp=0;
      int index;
      
      // sw==2 resumes after the current selection. Example: in "abcabc" with the selection ending
      // at 3, "abc" is found at 3..6. A selection ending at the text end means no further match
      // here.
      if(sw==2)
      {
	sp=tf.getSelectionEnd();
	if(sp==str.length()) return false;
      }
      if((index=str.indexOf(word,sp))!= -1) 
      {
	foundTf=tf;
	foundStart=index;
	foundEnd=index+word.length();
	return true;
      }
      else return false;
    }
    
    public void select()
    {
      if(foundTf!=null&&foundStart>=0&&foundEnd>=foundStart)
      {
	foundTf.requestFocusInWindow();
	foundTf.select(foundStart,foundEnd);
	setSelectedTextField(foundTf);
      }
    }
    
  }
 
  public String[] getTypeList()
  {
    // Every component of pl1 is cast to TypeItem, so pl1 must hold nothing else.
    Component c[]=pl1.getComponents();
    int n=pl1.getComponentCount();
    String tmp[]=new String[n];
    for(int i=0;i<n;i++) tmp[i]=((TypeItem)c[i]).getID();
    return(tmp);
  }
 
  public TypeItem[] getTypeItemList()
  {
    Component c[]=pl1.getComponents();
    int n=pl1.getComponentCount();
    TypeItem tmp[]=new TypeItem[n];
    for(int i=0;i<n;i++) tmp[i]=(TypeItem)c[i];
    return(tmp);
  }
  
  public TypeItem searchTypeItem(String t)
  {
    TypeItem tmp=null;
    Component c[]=pl1.getComponents();
    int n=pl1.getComponentCount();
    for(int i=0;i<n;i++)
    {
      TypeItem t2=(TypeItem)c[i];
      if(t2.getID().compareTo(t)==0)
      {
	tmp=t2;
	break;
      }
    }
    return(tmp);
  }
  
  public void setTypeItem(String id,String v,int fn,String[] msb,String[] lsb,String[] t,String[] a,String[] val,String[] adr,String[] ope,String[] ele,String[] reg,boolean b)
  {
    TypeItem t1=new TypeItem();
    // Arrays are sized here, so this must precede addField, and num must be set before setItem
    // uses it as the row span.
    t1.setFieldNum(fn);
    for(int i=0;i<fn;i++) t1.addField(msb[i],lsb[i],t[i],a[i],val[i],adr[i],ope[i],ele[i],reg[i]);
    t1.setItem(id,v,b);
    // A new item starts unticked when another item of the same name is already valid.
    if(getValidType(t1.getID())!=null) t1.vld.setSelected(false);
    
    setTypeItem(id, t1);
  }
  
  
  public void setTypeItem(String id, TypeItem t)
  {
    TypeItem t2=searchTypeItemInVecTypeItem(id);
    
    if(t2!=null)
    {
      JOptionPane.showMessageDialog(this,"overwrite!!");
      int idx=vecTypeItem.indexOf(t2);
      // An existing ID is replaced at the same vector index, so the item keeps its position.
      vecTypeItem.setElementAt(t,idx);
      redraw(gb1,pl1,vecTypeItem);
      t.repaint();
    }
    else
    {
      // Constraints must be registered with gb1 before the item is added to pl1.
      gb1.setConstraints(t,addGc);
      // With insert mode on and a current item, the new item goes at the current item's index;
      // otherwise it is appended.
      if(miIns.isSelected()&&curTypeItem!=null)
      {
	int idx=vecTypeItem.indexOf(curTypeItem);
	insertSortItem(t,0,idx);
	pl1.add(t,idx);
      }
      else
      {
	addSortItem(t,0);
	pl1.add(t);
      }
      sp1.validate();
    }
  }
  
  private void renameTypeItem(String before, String after)
  {
    TypeItem t1 = searchTypeItemInVecTypeItem(before);
    
    if(t1 == null)
    {
      JOptionPane.showMessageDialog(this, "There is no " + LABEL_STR + " Type which name is  \"" + before + "\".");
      return;
    }
    
    int idx=vecTypeItem.indexOf(t1);
    // The ID is computed while t1 still holds its old ID, so renaming "add  #2" to "add" yields
    // "add  #3", not "add  #2".
    String tmp2 = newTypeID(after);
    t1.setID(tmp2);
    t1.setType(after);
    t1.setIDN(idToNum(tmp2));
    TypeItem t2 = getValidType(tmp2);
    boolean b = true;
    if(t2 != null && t2.getID().compareTo(tmp2)!=0)
      b = false;
    t1.setValid(b);
    
    vecTypeItem.setElementAt(t1, idx);
    redraw(gb1,pl1,vecTypeItem);
    
    // Instruction items that referred to the old ID are moved to the new one, after the vector and
    // panel are redrawn.
    resetInstItem(before, tmp2);
    
    JOptionPane.showMessageDialog(this,"Rename!!");
  }
  
  /**
   * Returns some other item (different ID) with the same name whose checkbox is ticked, or null.
   * Callers use it to keep at most one valid item per name.
   */
  public  TypeItem getValidType(String i)
  {
    TypeItem tmp=null;
    String t=idToName(i);
    TypeItem t2[]=getTypeItemList();
    for(int i2=0;i2<t2.length&&t2[i2]!=null;i2++)
    {
      if(t2[i2].getValid()&&t2[i2].getID().compareTo(i)!=0&&t2[i2].getType().compareTo(t)==0) 
      {
	tmp=t2[i2];
	break;
      }
    }
    return(tmp);
  }
  
  /**
   * The new number is one more than the highest number already used with this name, and 1 if the
   * name is unused: with "add  #1" and "add  #4" present the result is "add  #5". A number part
   * that is not an integer makes new Integer throw NumberFormatException.
   */
  public String newTypeID(String t)
  {
    int id;
    int max=1;
    String t2[]=getTypeList();
    for(int i=0;i<t2.length;i++)
    {
      if(idToName(t2[i]).compareTo(t)==0)
      {
	if((id=new Integer(idToNum(t2[i])).intValue())>=max) max=id+1;
      }
    }
    String tmp=t+"  #"+String.valueOf(max);
    return(tmp);
  }
  
  /**
   * Type IDs have the form name + "  #" + number, so "add  #3" splits into name "add" and number
   * "3". An ID without the two spaces and "#" makes indexOf return -1, and idToName then throws.
   */
  public static String idToName(String t)
  {
    int n=t.indexOf("  #");
    return(t.substring(0,n));
  }
  public static String idToNum(String t)
  {
    int n=t.indexOf("  #");
    return(t.substring(n+"  #".length()));
  }
  
  public boolean isEditableField(String type, String attr)
  {
    for(int i = 0; i < efld.length && efld[i] != null; i++)
    {
      if((efld[i].checkTable(type, attr)) == true)
      {
	return true;
      }
    }
    return false;
  }
} // ends class InstFrame
