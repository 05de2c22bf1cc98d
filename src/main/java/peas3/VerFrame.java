/*
 * Displays a read-only text window with the program version and the names and versions of the open
 * design data and preference data, taken from the main window. The constructor builds a scrolling
 * text area above an OK button; init stores the main window, and call marks this window REFERED,
 * fills in the text and shows it. The OK button and the close box both dispose of the window and
 * mark it CLOSED again.
 */
package peas3;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 パージョン情報をあらわすためのダイアログクラス

 */
//---------------------------------------------------------------------------------
//    パージョン情報をあらわすダイアログクラス
//---------------------------------------------------------------------------------
public class VerFrame extends SubFrame {
    private JTextArea		txt;
    private JButton			btn;
	
    private final int		wMenu = 350;
    private final int		hMenu = 250;
    private final String	tMenu = "Version Information";
	
    
   /**
       コンストラクタメソッド
    */
    public VerFrame() {
	GridBagLayout g = new GridBagLayout();
	getContentPane().setLayout(g);
		
	setSize(wMenu,hMenu);
	setTitle(tMenu);
		
	GridBagConstraints c = new GridBagConstraints();
		
	txt = new JTextArea();
	txt.setEditable(false);
	JScrollPane sp = new JScrollPane();
	sp.getViewport().add(txt);
		
	c.fill = GridBagConstraints.BOTH;
	c.insets = new Insets(4,4,4,4);
	addOnGrid(getContentPane(), sp, g, c, 0, 0, 1, 1, 1, 1);
		 
	btn = new JButton("OK");
	// c is shared with the text area, and addOnGrid keeps earlier settings on it, so fill and
	// insets are reset here and padding is added for the button.
	c.fill = GridBagConstraints.NONE;
	c.insets = new Insets(4,4,4,4);
	c.ipadx = 10;
	c.ipady = 4;
	addOnGrid (getContentPane(), btn, g, c, 0, 1, 1, 1, 0,0);
		
	// リスナーは生成時にOKボタンへ自身を登録する
	new VerFrame.eventDivider();
    }

    
   /**
       mainFrameのオブジェクトを登録するメソッド
    */
    public void init(MainFrame b, PeasDB db){
	prt = b;
    }

   /**
       メニューフレームへの制御を渡すメソッド，呼び出されると，パージョン情報を生成する．
       @param MainFrame mainFrameのオブジェクト
       @param PeasDB  ステップに対応する設計データDB
    */
    public void call(MainFrame b, PeasDB db){
		
	// init must have run first, because the text reads prt. The result of changeStatus is not
	// checked, so calling this on an open window still refreshes the text and shows it.
	changeStatus(this, REFERED);
	String output = "This system is \"ASIP Meister\" Version 2.3.4.\n\n";
	// A non-empty design database name means data was loaded, so its name and version are shown;
	// otherwise the preference file's name is shown instead.
	if(prt.designDBname.length() > 0) {
	    output = output +
		"Editing Data is \"" + prt.designDBname + "\" Version " +
		prt.designDBver + ".\n\n";
	    output = output + 
		"Preference is Version " + prt.iniDBVer + ".";
	}
	else {
	    output = output + "Editing Data is New Data.\n\n";
	    output = output +
		"Preference is \"" + prt.prefName + "\" Version " + prt.iniDBVer + ".";
	}	
	txt.setText(output);
	setVisible(true);
    }

    /**
     * No completion flag is written to the design database for this window.
     */
    public void putSubMenuComplete() {
    }
    
    class eventDivider implements ActionListener{
		
	/**
	 * The listener registers itself on creation, so constructing it is enough; btn must already
	 * exist, which is why the constructor creates the listener last.
	 */
	eventDivider(){
	    btn.addActionListener(this);
	}
		
	public void actionPerformed(ActionEvent e){
	    if (e.getSource() == btn)okAction();
	}
    }
    
    private void okAction(){
	dispose();
	changeStatus(this, CLOSED);
    }
	
    protected void closeAction(){
	dispose();
	changeStatus(this, CLOSED);
    }
}
