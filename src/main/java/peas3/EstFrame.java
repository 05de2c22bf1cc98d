/*
 * Shows estimation results as one meter row per design-goal item, read from a result file and laid
 * out against goals taken from the main PeasDB. selectDialog lets the user pick an engine key, exe
 * runs a one-line command for it and records the outcome in exeResult and exeCom, and browse loads
 * a result file and, when its Comment is "Success", calls setResult and shows the frame. setResult
 * adds rows to pnl through pgb, and closeAction (run by the OK button) hides the frame, empties
 * pnl and gives it a fresh layout so the next setResult starts from row 0.
 */
package peas3;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public abstract class EstFrame extends SubFrame{
	private JPanel pnl;
	private GridBagLayout pgb;
	private JButton btn;
	/**
	 * Scale ends for every meter; toFloat scales them by the goal, so a goal of "10" gives a bar
	 * from 0 to 20.
	 */
	private final static String METER_LEFT="0%",METER_RIGHT="200%";
	/**
	 * Initial frame size in pixels; setResult later replaces the height.
	 */
	private final int wMenu=550,hMenu=600;

	/**
	 * Command text of the last local run that returned nonzero, or null; exeResult holds the EXE_
	 * code of the last exe call.
	 */
	protected String exeCom;
	protected int exeResult;
	public final static int	EXE_SUCCESS=0,
							EXE_NO_ENGINE=1,
							EXE_NO_LOCAL_ENGINE=2,
							EXE_EXTERNAL_PROGRAM=3,
							EXE_NO_REMOTE_HOST=4,
							EXE_NO_PORT_NUMBER=5,
							EXE_NOT_SUPPORTED_REMOTE_ENGINE=6;
	/**
	 * Pixel height given to each result row; setResult sets the frame height to the row count
	 * times this.
	 */
	public final static int	ESTI_HEIGHT=100;

	/*[Constructor]
	 * init initial settings for objects of this class.
	 * init creates and arranges subpanels for this class.
	 *------------------------------------------------------------*/
	public EstFrame(){
		needData=false;

		GridBagLayout gb;
		GridBagConstraints gc;
		gb=new GridBagLayout();
		getContentPane().setLayout(gb);
		setSize(wMenu,hMenu);
		gc=new GridBagConstraints();

		//-----------draw Panel-----------
		pnl=new JPanel();
		pgb=new GridBagLayout();
		pnl.setLayout(pgb);

		//[3-1]namePanel(x,y,w,h)=(0,0,1,1)
		gc.fill=GridBagConstraints.BOTH;
		// The result panel goes in row 0 with fill BOTH so the rows grow with the frame.
		addOnGrid(getContentPane(),pnl,gb,gc,0,0,1,1,
										1.0,1.0);

		btn=new JButton("OK");
		// fill NONE keeps the OK button at its natural size in row 1.
		gc.fill=GridBagConstraints.NONE;
		addOnGrid(getContentPane(),btn,gb,gc,0,1,1,1,
										0.0,0.0);
		eventDivider ed=new eventDivider();
		// A click goes through eventDivider to okAction, which hides the frame and clears the
		// rows.
		btn.addActionListener(ed);
	}

	public abstract void init(MainFrame mf,PeasDB db);

	public abstract void call(MainFrame mf,PeasDB db);

	/***[selectDialog]
	 * Engine Select Dialog
	 * return String: engine name to Estimation.
	 */
	public String selectDialog(MainFrame mf,PeasDB db){
		String[] bName=new String[2];
		String name=null;
		bName[0]="Execute";
		bName[1]="Cancel";
		JComboBox cb=new JComboBox();
		// Engine keys come from db; the combo shows each engine's "title" text, but the key is
		// what gets returned.
		String[] engines=db.getStringArray("engine");
		for(int i=0;i<engines.length;i++)
			cb.addItem(db.getString(new String[]{"engine",engines[i],"title"}));

		String title;
		// Only the dialog title changes for REFERED; the choice is returned the same way.
		if(status==REFERED) title="Estimation Confirm:READ ONLY";
		else				title="Estimation Confirm";

		Object[] message=new Object[2];
		message[0]="Select Estimation System";
		message[1]=cb;

		int n=JOptionPane.showOptionDialog(	mf,message,title,
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.PLAIN_MESSAGE,
							null,bName,bName[0]);
		// Execute is button 0, which equals YES_OPTION; Cancel or closing the dialog leaves null.
		// Combo items were added in engines order, so the selected index maps straight back to
		// the engine key.
		if(n==JOptionPane.YES_OPTION)
			name=engines[cb.getSelectedIndex()];

		// Null when the user cancels or closes the dialog.
		return name;
	}


	/**
	 * The first word of cmd picks the action: "load" returns 0 without running anything, "command"
	 * runs the rest of the line and returns its code, "service" sets
	 * EXE_NOT_SUPPORTED_REMOTE_ENGINE, and any other word returns -1 with exeResult still
	 * EXE_SUCCESS.
	 */
	public int exe(String cmd){
		StringTokenizer st;
		String command;
		String key="";
		int returnValue=-1;

		// Reset first so a result from an earlier call never leaks into this one.
		exeResult=EXE_SUCCESS;
		exeCom=null;

		st=new StringTokenizer(cmd);
		// An empty or all-whitespace cmd gives EXE_NO_ENGINE and -1.
		if(!st.hasMoreTokens()){
		 	exeResult=EXE_NO_ENGINE;
			return returnValue;
		}
		key=st.nextToken();

		if(key.compareTo("load")==0)
			returnValue=0;

		else if(key.compareTo("command")==0){
			if(!st.hasMoreTokens()){
				exeResult=EXE_NO_LOCAL_ENGINE;
				return returnValue;
			}
			// An empty delimiter set makes the rest of the string one token, spaces included:
			// "command run x -v" gives " run x -v".
			command=st.nextToken("");

			returnValue=Engine.local(this,command);
			// Zero counts as a normal finish; any other code is logged and stored as
			// EXE_EXTERNAL_PROGRAM with the command kept in exeCom.
			if(returnValue==0)
				outLog(command+" finished as normally.");
			else{
				outLog(command+" terminated as code "+String.valueOf(returnValue)+".");
				exeResult=EXE_EXTERNAL_PROGRAM;
				exeCom=command;
			}
		}
		else if(key.compareTo("service")==0){
			exeResult=EXE_NOT_SUPPORTED_REMOTE_ENGINE;
			return returnValue;
		}

		return returnValue;
	}
	/***[browse]
	 *READ only selected Engine Result.
	 */
	public int browse(String name,MainFrame mf,PeasDB db){
		//read Engine Result File Name
		PeasDB resultDB=new PeasDB();
		resultDB.load(name,6);
		String solve=resultDB.getString(new String[]{"result","Comment"});
		// Anything but an exact "Success", including a missing Comment, returns -1 and leaves the
		// frame hidden.
		if(solve==null || solve.compareTo("Success")!=0)return -1;
		else{
			setResult(db,resultDB);
			setVisible(true);
			return 0;
		}
	}
	/***[setResult]
	 * substitute to Result value over items.
	 */
	public final void setResult(PeasDB db,PeasDB resultDB){
		    		/*(1)db:	items on mainPnl (DB)
					*(2)resultDB:	Result Value File
					*/
		
		final String min="Min",typ="Typ",max="Max";

		int cnt,rcnt;
		String ttl=null;
		String[] resultKey,eng;
		String comment;

		//adjust items
		EstItem[] item;
		GridBagConstraints gc=new GridBagConstraints();
	  	gc.fill=GridBagConstraints.BOTH;
		// The cursor is reset before the goal path is set, and getStringArray() then lists the
		// keys at that position.
		db.setTopPosition();
		db.setPosition(new String[]{"AbsLevelArch","DesignConst","Design_Goal"});
		String[] items=db.getStringArray();
		// Sized for every key, "midTitle" included, so skipped entries leave null slots at the
		// end; the matching loop below stops at the first null.
		item=new EstItem[items.length];
		/***
		 * discard "midTitle" from adjust item.
		 *  Adjusted indexes are cnt.
		 */
		for(int i=0,j=0;i<items.length;i++){
			if(items[i].compareTo("midTitle")!=0){
				cnt=j;

				String mint=METER_LEFT,maxt=METER_RIGHT;
				// The item's "select" value is the goal; it fills tarTxt and sets the meter's red
				// marker.
				String targett=db.getString(new String[]{items[i],"select"});

				item[cnt]=new EstItem();
				addOnGrid(pnl,item[cnt],pgb,gc,0,cnt,1,1,
												1.0,1.0);
				item[cnt].setTarget(items[i],mint,maxt,targett);	
				j++;
			}
		}

		//adjust result
		resultKey=resultDB.getStringArray("result");/*gave Result Name*/
		/***
		 * set Result Value to item Value
		 * stops at the 'Comment' key
		 */
		comment="";
		// Keys listed after "Comment" are never applied.
		for(int i=0;i<resultKey.length;i++){/*gave Result Name*/

			if(resultKey[i].compareTo("Comment")==0){
				comment=resultDB.getString(new String[]{"result",resultKey[i]});
				break;
			}

			//Adjust ItemTitle to Result key
			//Must be same name
			/*
   e.g. *)ItemTitle	theoGain_Min,theoGain_Typ,theoGain_Max
  		 theoGain	theoGain_Min,theoGain_Typ,theoGain_Max	***
			*/
			rcnt=0; ttl=null;
			// Items are tried in row order and the first whose title is a prefix of the key wins.
			for(int j=0;j<item.length && item[j]!=null;j++){
				String rName=item[j].getTitle();

				if(resultKey[i].startsWith(rName)){
					rcnt=j;
					// ttl is the text after the title; only an exact "Min", "Typ" or "Max" sets a
					// value.
					ttl=resultKey[i].substring(rName.length());
					break;
				}
			}
			/***
			 * simple adjust     Item to    Result
			 *          theoGain      theoGain_Typ
			 * keys matching no item are skipped
			 */
			if(ttl==null)continue;
			
			
			/***
			 * result Value set
			 */
			eng=resultDB.getStringArray(new String[] {"result",resultKey[i]});
			if(ttl.compareTo(min)==0)item[rcnt].setMin(eng[0]);			/*set item value*/
			else if(ttl.compareTo(typ)==0)item[rcnt].setTypical(eng[0]);
			else if(ttl.compareTo(max)==0)item[rcnt].setMax(eng[0]);
			// The unit is set whenever one is present, even when the suffix matched none of the
			// three.
			if(eng[1]!=null)
				item[rcnt].setUnit(eng[1]);
		}
		if(comment.compareTo("Success")!=0){

		}

		// Width is kept; height counts every slot, so three goal keys give 300 pixels.
		setSize(new Dimension(getSize().width,(item.length)*ESTI_HEIGHT));
	  	repaint();

		return;
	}

	/**
	 * One result row: title, meter and unit on the top line, and the colored Goal, Min, Typical
	 * and Max labels, each beside its read-only field, on the line below. The title text is the
	 * prefix setResult matches result keys against.
	 */
	private class EstItem extends JPanel{

		private MeterPanel mPnl;
		private JTextField ttlTxt,untTxt,tarTxt,
							minTxt,typTxt,maxTxt;
		private EstItem(){
			GridBagLayout gb=new GridBagLayout();
			setLayout(gb);
			GridBagConstraints gc=new GridBagConstraints();
			
			//Title
			gc.anchor=GridBagConstraints.EAST;
			JLabel label=new JLabel("Goal");
			label.setForeground(Color.red);/*Goal color is red*/
			// Label colors match the marker colors painted by MeterPanel.
			addOnGrid(this,label,gb,gc,0,1,1,1,
											0.0,0.0);
			label=new JLabel("Min");
			label.setForeground(Color.blue);/*Min color is blue*/
			addOnGrid(this,label,gb,gc,2,1,1,1,
											0.33,0.0);
			label=new JLabel("Typical");
			label.setForeground(Color.yellow);/*Typical color is yellow*/
			addOnGrid(this,label,gb,gc,4,1,1,1,
											0.33,0.0);
			label=new JLabel("Max");
			label.setForeground(Color.green);/*Max color is green*/
			addOnGrid(this,label,gb,gc,6,1,1,1,
											0.33,0.0);
			
			//Items
			gc.insets=new Insets(5,5,5,5);
			gc.anchor=GridBagConstraints.CENTER;
			// Each field below is at least its minimum width plus 70 pixels.
			gc.ipadx=70;
			//ttlTxt
			ttlTxt=new JTextField(6);
			ttlTxt.setEditable(false);
			addOnGrid(this,ttlTxt,gb,gc,0,0,1,1,
											0.0,0.0);
			//mPnl
			mPnl=new MeterPanel();
			// Only the meter stretches; fill goes back to NONE so the later fields keep their
			// size.
			gc.fill=GridBagConstraints.BOTH;
			addOnGrid(this,mPnl,gb,gc,1,0,6,1,
											1.0,1.0);
			gc.fill=GridBagConstraints.NONE;
			untTxt=new JTextField(6);
			untTxt.setEditable(false);
			addOnGrid(this,untTxt,gb,gc,7,0,1,1,
											0.0,0.0);
			//tarTxt
			tarTxt=new JTextField(6);
			tarTxt.setEditable(false);
			addOnGrid(this,tarTxt,gb,gc,1,1,1,1,
											0.0,0.0);
			minTxt=new JTextField(6);
			minTxt.setEditable(false);
			addOnGrid(this,minTxt,gb,gc,3,1,1,1,
											0.0,0.0);
			typTxt=new JTextField(6);
			typTxt.setEditable(false);
			addOnGrid(this,typTxt,gb,gc,5,1,1,1,
											0.0,0.0);
			maxTxt=new JTextField(6);
			maxTxt.setEditable(false);
			addOnGrid(this,maxTxt,gb,gc,7,1,1,1,
											0.0,0.0);

			//Settings
			setBorder(BorderFactory.createLoweredBevelBorder());

		}

		/**
		 * Sets the scale ends and the goal; painting reads every value only when it draws, so the
		 * order of these setters does not matter.
		 */
		public final void setTarget(String tt,String min,String max,String tar){
			ttlTxt.setText(tt);
			tarTxt.setText(tar);/*setTarget*/
			mPnl.setRight(max);
			mPnl.setLeft(min);
			mPnl.setTarget(tar);
		}

		/*setResult*/
		public final void setResult(String min,String typical,String max,String unit){
			minTxt.setText(min);
			typTxt.setText(typical);
			maxTxt.setText(max);
			/*setResult*/
			mPnl.setMin(min);
			mPnl.setTypical(typical);
			mPnl.setMax(max);
			untTxt.setText(unit);
		}

		public final void setMin(String min){
			minTxt.setText(min);
			mPnl.setMin(min);
		}
		public final void setTypical(String typical){
			typTxt.setText(typical);
			mPnl.setTypical(typical);
		}
		public final void setMax(String max){
			maxTxt.setText(max);
			mPnl.setMax(max);
		}

		public final void setUnit(String unit){
			untTxt.setText(unit);
		}

		/**
		 * Returns the title given to setTarget.
		 */
		public final String getTitle(){
			return ttlTxt.getText();
		}
	}

	/**
	 * Holds the values as text only; toFloat turns them into numbers each time it paints, and the
	 * starting "" reads as 0.
	 */
	private class MeterPanel extends JPanel{
		private String lft,rgt,tgt;
		private String min,max,typ;
		private MeterPanel(){
			min=max=typ="";
			tgt=lft=rgt="";
			setBorder(BorderFactory.createLineBorder(Color.white));
		}

		public final void setMin(String min){this.min=min;}
		public final void setTypical(String typ){this.typ=typ;}
		public final void setMax(String max){this.max=max;}
		public final void setRight(String rgt){this.rgt=rgt;}
		public final void setTarget(String tgt){this.tgt=tgt;}
		public final void setLeft(String lft){this.lft=lft;}

		public final void paintComponent(Graphics g){
			super.paintComponent(g);
			meter(g,lft,rgt,tgt,min,max,typ);
		}
		

		/**
		 * Maps a value v to x = X + mW*(v-L)/(R-L). With width 380 (mW 300), goal "10" (L 0, R 20)
		 * and typical "15", the yellow marker sits at 30+300*15/20 = 255, moved left by tW/2 to
		 * center it.
		 */
		private final void meter(Graphics g,String l,String r,String tar,
										String min,String max,String typ){
			Dimension d=getSize();
			float X=30,		/*Left start*/
				  Y;			/*Top  start*/
			float mW=d.width-80,/*bar w*/
				  mH=8;		/*bar h*/
			Y=d.height/2-2;
			float tW=4,			/*Target w*/
				  tH=8;			/*Target h*/
			float tt,L,R,Mi,Ma,Ty;

			// The goal is parsed against 1, so a percent goal such as "50%" becomes 0.5; every
			// other value uses the goal as its base.
			tt=toFloat(tar,1);
			L=toFloat(l,tt);
			R=toFloat(r,tt);
			Mi=toFloat(min,tt);
			Ma=toFloat(max,tt);
			Ty=toFloat(typ,tt);

			/*Draw Meter Frame*/
			g.setColor(Color.darkGray);
			// A dark bar tH tall sits just above the center line, with the scale texts at both
			// ends.
			g.fillRect((int)X,(int)(Y-tH),(int)mW,(int)(tH));
			g.drawString(l,(int)(X-4*tW),(int)(Y-tH));
			g.drawString(r,(int)(X+mW),(int)(Y-tH));

			// Fires when typical is over twice the goal, as with goal 10 and typical 21.
			if(Ty>tt*2){
				this.setBackground(Color.pink);/*too much*/
				Color c=g.getColor();
				g.setColor(Color.blue);
				g.drawString("Typical value is too much larger than Goal value",40,60);
				g.setColor(c);
			}

			/*Target*/
			g.setColor(Color.red);
			g.fillRect((int)(X+mW*(tt-L)/(R-L)-tW/2),(int)(Y-tH),(int)(tW),(int)tH);
			g.drawString(tar,(int)(X+mW*(tt-L)/(R-L)-tW/2),(int)(Y-tH));

			/*Min-Max range*/
			g.setColor(Color.gray);
			// Gray band from Min to Max under the bar; a Min or Max of "none" reads as 0.
			g.fillRect((int)(X+mW*(Mi-L)/(R-L)),(int)(Y),(int)(mW*(Ma-Mi)/(R-L)),(int)(mH));
			// A marker is skipped only for "none"; empty text is still drawn at 0.
			if(min.toLowerCase().compareTo("none")!=0){
				g.setColor(Color.blue);
				g.fillRect((int)(X+mW*(Mi-L)/(R-L)-tW/2),(int)(Y),(int)(tW),(int)tH);
			}
			if(typ.toLowerCase().compareTo("none")!=0){
				g.setColor(Color.yellow);
				g.fillRect((int)(X+mW*(Ty-L)/(R-L)-tW/2),(int)(Y),(int)(tW),(int)tH);
			}
			if(max.toLowerCase().compareTo("none")!=0){
				g.setColor(Color.green);
				g.fillRect((int)(X+mW*(Ma-L)/(R-L)-tW/2),(int)(Y),(int)(tW),(int)tH);
			}
		}
	}

	/**
	 * "none" in any letter case, or empty, gives 0, and a trailing "%" scales base. For example,
	 * "150%" with base 10 gives 15. Other text is parsed as a float and throws
	 * NumberFormatException if unparsable.
	 */
	private final float toFloat(String str,float base){
		final String none="none",percent="%";
		float ret=0;
		if(str.toLowerCase().compareTo(none)==0 || str.length()==0)ret=0;
		else if(str.endsWith(percent))
			ret=new Float(str.substring(0,str.length()-1)).floatValue()*0.01f*base;
		else
				ret=new Float(str).floatValue();
		return ret;
	}

	private final class eventDivider implements ActionListener{

		public void actionPerformed(ActionEvent eve){
			// Only the OK button is handled.
			if(eve.getSource()==btn)okAction();

		 }
 	}
 	private final void okAction(){
		closeAction();
	}
	/**
	 * pgb is replaced as well as pnl emptied, because setResult adds rows through pgb.
	 */
	protected void closeAction(){
	  	setVisible(false);

		pnl.removeAll();
		pgb=new GridBagLayout();
		pnl.setLayout(pgb);

		return;
	}
}
