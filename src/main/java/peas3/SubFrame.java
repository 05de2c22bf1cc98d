/*
 * Serves as the abstract base of the design-step windows and keeps the state they share in static
 * fields: the window currently editing, a count of open windows, a list of steps that lost
 * completion, and a log file path. Each step also keeps a completion flag and two dependency
 * lists. Clearing the flag on one step clears it on every step registered after it, transitively,
 * and records steps that were complete for a later summary dialog; the flag is also written back
 * to the main window's design database. changeStatus moves a window between CLOSED, REFERED and
 * EDITABLE and keeps the open count in step. Helpers append timestamped log entries, place
 * components on a GridBagLayout and scroll a pane to a rectangle.
 */
package peas3;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**  
各設計ステップに対応するウィンドウを継承するスーパークラス
 */
public abstract class SubFrame extends JFrame {

    /**
     * Holds steps whose flag went from complete to incomplete while they were not the edit step;
     * each appears at most once, and initUncompletedProcesses empties it.
     */
    public static Vector			uncompletedProcesses = new Vector();
    /**
     * Holds the step opened as EDITABLE, if any; changeStatus clears it when that window closes,
     * and setSubMenuComplete never lists it.
     */
    public static SubFrame			editStep = null;
    
    /**
     * Counts windows that are not CLOSED; changeStatus raises and lowers it.
     */
    static private int				openWindCount = 0;
    /**
     * Must be set with setLogfile before outLog runs, because new File with a null path throws
     * NullPointerException.
     */
    static private String			logFile;
	
    /**
     * Window states used by changeStatus; CLOSED is zero.
     */
    public static int			    EDITABLE  = 0b10;
    public static int				REFERED   = 0b01;
    public static int				CLOSED    = 0b00;


    //各サブフレームに設定される背景色
    public static final Color		COLOR		= Color.lightGray;
    public static final Color		curColor	= Color.gray;
    public static final Color		markColor	= Color.blue;

    //遅延の単位（100msec）
    public static final int			SLEEP_PERIOD = 100;
    public static final Object		NULL_THREAD  = new Object();

    /**
     * Nonzero results of changeStatus; a result of zero means the transition succeeded.
     */
    public static final int         STATUS_SAME_MODE = 0x01;
    public static final int         STATUS_EDITSTEP_NULL = 0x02;
    public static final int         STATUS_ILLEGAL_OPEN_WIND_COUNT = 0x03;
    public static final int         STATUS_NOT_CLOSED = 0x04;
    public static final int         STATUS_MINUS_OPEN_WIND_COUNT = 0x05;

    protected boolean		needData = true;
    // ウィンドウの状態（CLOSED / REFERED / EDITABLE）
    protected int			status;

    //ステータスメニュー表示用
    public String			tMenu;
    // 親のメインウィンドウ
    public MainFrame        prt;
    public int				step;				//何ステップか
    //コール画面か否かを示すフラグ
    public boolean			calledByCall = false;
    //コンパイラ実行直後の編集エリア自動退出の判定フラグ
    public boolean		    cancelByCmp	 = false;

    // サブウィンドウがユーザの目的意識である設計ステップを終了しているか否かを示すフラグ
    protected boolean		complete	   = false;

    //ini.DB中のSubMenu完了状況表示の完全項目名へのstate(ON|OFF)の値
    protected String		completeItemPath;

    // 設計ステップの依存関係を示すリスト
    private Vector preDesignProcesses, postDesignProcesses;

    //コンパイラ対象ステップかどうか
    private boolean compilerStep = false;

    //置換フラグ
    private int replaceFlg;
    // コンストラクタ --- 以降ステップ毎に色々継承していく・・・
    // ウィンドウの背景色を設定
    public SubFrame() {
	setBackground(COLOR);
	// ウィンドウイベント受理アダプタを導入
	addWindowListener(new winDivider());

	preDesignProcesses = new Vector();
	postDesignProcesses = new Vector();
		
	// The close box does nothing on its own; winDivider forwards it to closeAction, which decides
	// how the window goes.
	setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }
	
   /**
       各サブウィンドウに割り付けられたデータベースや、リンクするメインウィンドウ等を指定する．
       @param MainFrame mainFrameのオブジェクト
       @param PeasDB  ステップに対応する設計データDB
    */
    public abstract void init (MainFrame b, PeasDB db);

   /**
       ステップウィンドウを開くためにサブクラスで立ち上げる下請け呼び出しメソッド
       @param MainFrame ボタンが押されたときのオーナーのmainFrameのオブジェクト
       @param PeasDB ステップに対応する設計データDB
    */
    public abstract void call (MainFrame b, PeasDB db);
	
    // 検索処理のコール
	
    /**
       各サブフレームを検索処理手続きのメソッド
    */
    public boolean doSearch(String s, int wayOfMatching, int direction, Vector searchObjects, int origin){
	// Steps that do not override this report no match.
	return false;
    }

    /** 各サブフレームでの置換処理手続きのメソッド */
    public void doReplace(String str){

    }
    /** 各サブフレームでの全置換処理手続きのメソッド */	
    public int doReplaceAll(String from,String to){
	// Steps that do not override this return -1 instead of a replacement count.
	return -1;
    }

	
    /** 各サブフレームでの検索状態をクリアーするメソッド */	
    public void clearSearchSettings(){
    }

    /** サブフレームでデータの訂正を確定するメソッド */
    protected boolean commitAction() { 
	// Nothing is committed unless a subclass overrides this.
	return false; 
    }

    /** サブフレームを閉じるときの処理を行うメソッド */
    protected abstract void closeAction(); 

    /** サブフレームでデータを設定するメソッド --- 多相 */
    protected void setData (PeasDB db) {
    }
	
    // サブフレームでの「設計の完了」処理
    /*
      機能概要			：	編集の完成状態を切り替え，その結果を表示・記録する．
      入力			：	完成とするか否か．
    */
	
    protected void completeDesign(boolean in) {
	// The flag is stored first, so the status lamps, button states and database write below all
	// see the new value.
	setSubMenuComplete(in);
	if (in == false) {
	    // 後続ステップを未完成にする．
	    notifyCompleteOff();
	}
	prt.showCompleteStatusOfSteps(); //完成度ランプ表示
	prt.setButtonEnabled();  //ボタンの有効無効状態更新
	putSubMenuComplete(); //完成マークの有無をini.DBへ反映する．
		
	// 編集結果が登録されたことをログに書き込む．
	String wTitle = getTitle();
	// For a window titled Edit, in == true logs "Edit" complete. and in == false logs "Edit"
	// re-edit.
	String wType = (in)? "complete." : "re-edit.";
		
	if(!in) {
	    // The warning is queued with invokeLater so it appears after the current event finishes,
	    // and only while this window is on screen.
	    if(isShowing()) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
			    JOptionPane.showMessageDialog(
							  SubFrame.this,
							  "Modification in this design step may cause\n" +
							  " inconsistencies against the following design steps."
							  );
			}
		    });

	    }
	}
	outLog("\"" + wTitle + "\" " + wType);
    }
	
    /** サブフレームを開始したことを記録するメソッド */  
    protected void startDesign(){
	String wTitle = getTitle();
	// The entry says browse when the step is already complete and edit otherwise; finishDesign
	// uses the same rule.
	String wType = (getComplete())? "browse." : "edit." ;
	outLog("\"" + wTitle + "\" start " + wType);
    }
	
    /** サブフレームの編集・閲覧を保存したことを記録するメソッド */  
    protected void saveDesign(){
	String wTitle = getTitle();
	outLog("\"" + wTitle + "\" save");
    }
	


    /** サブフレームでの編集・閲覧処理を終了したことを記録するメソッド */
    protected void finishDesign(){
	String wTitle = getTitle();
	String wType = (getComplete())? "browse." : "edit." ;
	outLog("\"" + wTitle + "\" finish " + wType);
    }
	
   /**
       xボタンが押されたときのイベントを処理するクラス
    */
    class winDivider extends WindowAdapter {
       /**
	   xボタンイベントを処理し，各サブフレームにおける終了処理を設定するメソッド．
	   @param e	イベントリスナ
	*/
	public void windowClosing(WindowEvent e) {
	    if(e.getSource() == SubFrame.this) {
		SubFrame.this.closeAction();
	    }
	}
    }
	
   /**
       フレームに指定の消費率でコンポーネントを張り付けるスタティックメソッド
       @param base コンテナー
       @param comp コンポーネント
       @param g		グリッドバグレイアウト
       @param c	制約
       @param gridx	グリッドのx位置
       @param gridy	グリッドのy位置
       @param gwidth	グリッドのx方向幅
       @param gheight	グリッドのy方向幅
       @param rx	グリッドの占有のx方向のウエイト
       @param ry	グリッドの占有のy方向のウエイト
    */
    public static void addOnGrid(Container base,Component comp,GridBagLayout g,GridBagConstraints c,int gridx,int gridy, int gwidth,int gheight,double rx,double ry) {
	// Overwrites only the position, span and weights on the caller's constraints, so fill, insets
	// and padding set beforehand carry over to this component. GridBagLayout.setConstraints stores
	// a copy, so reusing c for the next component does not change this one.
	c.gridx	= gridx;
	c.gridy	= gridy;
	c.gridwidth	= gwidth;
	c.gridheight = gheight;
	c.weightx = rx;
	c.weighty = ry;
	g.setConstraints (comp, c);
	base.add (comp);
    }

    //置換フラグのセッター
    public void setReplaceFlg(int i){
	replaceFlg = i;
    }
    //置換フラグのゲッター
    public int getReplaceFlg(){
	return replaceFlg;
    }

   /**
       ログファイル名を設定するスタティックメソッド
       @param String ログファイルのフルパス名
    */
    public static void setLogfile(String str) {
	logFile = str;
    }
	
   /**
       ログを書き込むスタティックメソッド
       @param String 記録する文字列
    */
    public static void outLog(String str) {
	FileWriter      wtr = null;
	boolean         append = true;
	int		newFileFlg = 0;
	// 新規ファイルのときだけ先頭に著作権表示を書く
	if(!new File(logFile).exists())newFileFlg=1;
	try {
	    wtr = new FileWriter(logFile, append);
	    if(newFileFlg == 1) {
		wtr.	write(CopyrightUtils.getCopyrightString("",""));
	    }
	    SimpleDateFormat date = new SimpleDateFormat();
	    wtr.write(date.format( new Date() ) + " : " + str + "\n");
	    wtr.close();
	} catch (IOException e) {
	    System.out.println (e);
	    try { if (wtr != null) wtr.close(); } catch (IOException ee) {}
	}
    }

    
   /** スクロールパネルを現在の表示枠（ビューポジション）から移動させるメソッド */
    public  void showRectInScrollPane(JScrollPane sc,Rectangle rect) {

	int totalHeight = sc.getViewport().getViewSize().height;
	Point curPos = sc.getViewport().getViewPosition();
	Dimension size = sc.getViewport().getSize();

	// newY stays -1 when the rectangle already lies fully inside the view, and then the view does
	// not move. If its top is at or above the view top, the view moves so the rectangle's bottom
	// sits at mid-view, or to position 1 near the start. If its bottom is at or below the view
	// bottom, the rectangle is centred, or the view is pinned to the end; this second test wins
	// when both hold. Example: view 200 high over 1000 at 400, rect y 700 height 20: 720 >= 600
	// and 820 < 1000, so newY = 700 + 10 - 100 = 610.
	int newY = -1;
	if(rect.y <= curPos.y) {
	    if(rect.y - size.height / 2 <= 0) {
		newY = 1;
	    } else { newY = rect.y + rect.height - size.height / 2; }
	}
	if((rect.y + rect.height) >= (curPos.y + size.height)) {
	    if((rect.y + rect.height + size.height / 2) >= totalHeight) {
		newY = totalHeight - size.height;
	    } else {
		newY = rect.y + rect.height/2 - size.height / 2;
	    }
	}
	if(newY > -1) {
	    // The horizontal position is always set to 1.
	    sc.getViewport().setViewPosition(new Point(1,newY));
	}
    }
    
    // DBの完成度情報は
    //
    //	"SubMenu name = {value}"
    //
    //と記述しているものとする。
    /**
	設計データDBからサブウィンドウの完成マークの有無を取得するメソッド
    */
    public void setSubMenuComplete(PeasDB db, String item){
	// Reads from the top of the database and restores the caller's cursor afterwards, so the
	// lookup does not disturb a scan in progress. Anything other than exactly "ON", including a
	// missing item, counts as incomplete.
	PeasDB.Item wPosition = db.getPosition();
	db.setTopPosition();
	String answer = db.getString(item);
	complete = (answer != null && answer.compareTo("ON")==0);
	db.setPosition(wPosition);
    }

    /**
	設計データDBにサブウィンドウの完成マークの有無を書き込むメソッド
    */
    public void putSubMenuComplete(){    
	// Writes to the main window's current database at completeItemPath, which a subclass must set;
	// the cursor is saved and restored as in the reader above.
	PeasDB.Item wPosition = prt.curDB.getPosition();
	prt.curDB.setTopPosition();
	if (complete){
	    prt.curDB.exchangePart(completeItemPath,"ON}");
	}else{
	    prt.curDB.exchangePart(completeItemPath,"OFF}");
	}	
	prt.curDB.setPosition(wPosition);
    }

    public void setSubMenuComplete(boolean in){
		
	// wasComplete limits the list to real complete-to-incomplete changes, so clearing an already
	// incomplete step, or the edit step, is not reported.
	boolean wasComplete = complete;
		
	complete = in;
	// Only clearing spreads: setting true touches this step alone, while false recurses through
	// notifyCompleteOff into every later step and the steps after those.
	if (in == false){
	    if (editStep != this && wasComplete &&
		!uncompletedProcesses.contains(this)){
		uncompletedProcesses.addElement(this);
		prt.showCompleteStatusOfSteps();
	    }
			
	    // 後続ステップへ未完成を伝える
	    notifyCompleteOff();
	}
    }

    public boolean getComplete(){
	return complete;
    }

    public int getStatus(){
	return status;
    }

    //コンパイラ対象ステップかのかを返す
    public boolean isCompilerStep(){
	return compilerStep;
    }

    /**
     * Links both directions at once: this step records pre, and pre records this step as a later
     * step. Duplicates are ignored on both sides, so registering the same pair again changes
     * nothing.
     */
    public void registAsPreviousDesignProcess(SubFrame pre){
	if (!preDesignProcesses.contains(pre)){
	    preDesignProcesses.addElement(pre);
	    pre.registAsPostDesignProcess(this);
	}
    }

    protected void registAsPostDesignProcess(SubFrame post){
	if (!postDesignProcesses.contains(post)){
	    postDesignProcesses.addElement(post);
	}
    }
	
	
    public void notifyCompleteOff(){
	Enumeration allPosts = 	postDesignProcesses.elements();
	while (allPosts.hasMoreElements()){
	    SubFrame p = (SubFrame)allPosts.nextElement();
	    p.setSubMenuComplete(false);
	}
    }
	
    //未完成の前段ステップを取得する。
    public SubFrame getUncompletedSubMenu(){
	// Returns the first incomplete earlier step in registration order, or null when all of them
	// are complete or none are registered.
	Enumeration allPres = preDesignProcesses.elements();
	while (allPres.hasMoreElements()){
	    SubFrame p = (SubFrame)allPres.nextElement();
	    if (!p.getComplete()){
		return p;
	    }
	}
	return null;
    }


    // コンパイラ対象ステップかのかをセットする
    protected void setCompilerStep(boolean bool){
	compilerStep = bool;
    }

    // コンパイラ対象ステップかのかを返す
    protected boolean getCompilerStep(){
	return compilerStep;
    }

    public void doLastThing(){
    }

    protected static int getOpenWindCount(){
	return openWindCount;
    }
	
    /**
     * When closing, an already CLOSED window gives STATUS_SAME_MODE, and an EDITABLE one with no
     * editStep gives STATUS_EDITSTEP_NULL and stays EDITABLE. Otherwise the window becomes CLOSED
     * before the count check, so STATUS_ILLEGAL_OPEN_WIND_COUNT still leaves it closed. When
     * opening, only a CLOSED window may open, and the new state is set before the negative-count
     * check; opening as EDITABLE does not set editStep here. Example: with a count of 2, closing a
     * REFERED window leaves it CLOSED with a count of 1 and returns 0.
     */
    protected static int changeStatus(SubFrame wind, int inputStatus){
	if(inputStatus == CLOSED) {
	    if (wind.status == CLOSED)
		return STATUS_SAME_MODE;
	    if (wind.status == EDITABLE) {
		if (editStep == null)
		    return STATUS_EDITSTEP_NULL;
		editStep = null;
	    }
	    wind.status = CLOSED;
	    if (openWindCount <= 0)
		return STATUS_ILLEGAL_OPEN_WIND_COUNT;
	    openWindCount--; 
	} else {
	    if (wind.status != CLOSED)
		return STATUS_NOT_CLOSED;
	    wind.status = inputStatus;
	    if (openWindCount < 0)
		return STATUS_MINUS_OPEN_WIND_COUNT;
	    openWindCount++;
	}
	return 0;
    }

    protected static void initUncompletedProcesses(){	
	uncompletedProcesses.removeAllElements();
    }

    /**
     * Lists each recorded step by its tMenu in one dialog with no parent window. It returns
     * silently when nothing is recorded and does not clear the list.
     */
    protected static void showUncompletedProcesses(){
	int size = uncompletedProcesses.size();
	int count = uncompletedProcesses.size();
	if (count == 0){
	    return;
	}
	StringBuffer message = new StringBuffer();
	message.append("Following design processes have changed to uncompleted.");
	message.append("\n\n");

	for (int i = 0; i < count; i++){
	    SubFrame p = (SubFrame)uncompletedProcesses.elementAt(i);
	    message.append(p.tMenu);
	    message.append("\n");
	}
	JOptionPane.showMessageDialog(null, message.toString());

    }
	
    /**
     * Showing a window also restores it if it was iconified.
     */
    public void setVisible(boolean in){
	if(in==true)setState(Frame.NORMAL);
	super.setVisible(in);
    }
	
    public static String  REGIST="Commit edited data?";

}
