/*
 * Builds a Swing window that edits the architecture section of a design database and writes it
 * back. setData reads the entries under AbsLevelArch into a tree of GridPanels whose rows are
 * ItemPanels: text fields, radio choices with hidden child panels, sub-lists, a stage count and
 * one row per pipeline stage. Each control's enable state goes into enableTab, so setEditable can
 * lock and unlock the tree without enabling what the data disabled. Ticking Complete runs the
 * input checks and then commit, which adapts micro-instruction data to a changed stage count or
 * order before registData writes the tree into the database reached through prt. Search and
 * replace walk vecTf and share foundTc, selectedTc, foundStart and foundEnd with the mouse
 * listener that records the last clicked field, and closeAction empties tpnl so the next call
 * rebuilds the tree.
 */
package peas3;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.IllegalComponentStateException;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class ArchFrame extends SubFrame {

	/**
	 * Holds the tree built by setData. Its component 0 is the root GridPanel that the completion
	 * checks, the lookups and registData all read, which is why closeAction empties it before the
	 * next call adds a new root.
	 */
	protected JPanel	tpnl;
	private JScrollPane	spnl;
	/**
	 * Its ticked state becomes Complete{ON} or Complete{OFF} in registData, and each change runs
	 * completeAction through changeDivider.
	 */
	protected JCheckBox	cmp;
	private MenuItem	miCmt;
	private MenuItem	miCls;
	private Menu		mSch;
	private MenuItem	miSch;
	private MenuItem	miRep;
	private MenuItem	miVer;
	private SearchFrame	asf;
	private ReplaceFrame arf;
	/**
	 * Text fields in the order their rows were built. doSearch scans this order starting after the
	 * selected field, and only fields registered here are searchable, so the cycle field of a
	 * stage row is left out.
	 */
	private Vector		vecTf;
	private mouseDivider mDiv;
	/**
	 * Field holding the current match, with foundStart and foundEnd as its character range. A
	 * value of -1 in both means no match, and selectTc then does nothing.
	 */
	private JTextComponent	foundTc;
	/**
	 * Field that the next search continues from and that Replace writes into. selectTc sets it to
	 * the matched field, and a mouse press on a text field sets it directly.
	 */
	private JTextComponent	selectedTc;
	private int			foundStart;
	private int			foundEnd;
	/**
	 * Rebuilt by every setData, so it only describes the current tree. Builders put TRUE or FALSE
	 * for each component they add, and the stage-row code rewrites the entries for the Down
	 * buttons when the stage list changes.
	 */
	private Hashtable	enableTab = null;
	// 真理値説明
	// true   : Enableの時のみ Enableにして良し
	// false  : Enableであっても必ずDisableであらねばならない

	// 定数
	private final int	wMenu				= 720;
	private final int	hMenu				= 550;
	private final String MERGE				= "Merge";
	private final String DISCARD			= "Discard";
	private final String SELECT				= "Select";
	private final String CANCEL				= "Cancel";
	/**
	 * Positions of MERGE and DISCARD in the combo box built by selectDialog, which adds them in
	 * this order so the returned index can be compared with these values.
	 */
	private final int	CHOICE_MERGE		= 0;
	private final int	CHOICE_DISCARD		= 1;
	/**
	 * Upper limit for the StageNum entry in changeStageNum: 100 passes, 101 is refused.
	 */
	public static final int	MAX_STAGE_NUM		= 100;	//ステージ最大数
	/**
	 * Inclusive limit in checkMaxInstBitWidth: 256 passes, 257 is refused.
	 */
	public static final int	MAX_INST_BIT_WIDTH	= 256;	//命令幅最大ビット数

	/**
	 * Select value of the most recently built plain radiobutton row; setData searches for the
	 * child panel with this title to set gpCpuType.
	 */
	private String		cpuType;
	/**
	 * changeStageOrder(int) takes item 0 of this panel as the stage-count row, whose field and
	 * Apply button it disables after a reorder.
	 */
	private GridPanel	gpCpuType;
	/**
	 * Set from the second word of the factor method; getDynamicItemPanel finds dygp, the panel
	 * holding the stage rows, by this title.
	 */
	private String		dygpTitle;
	private GridPanel	dygp;
	/**
	 * One slot per stage holding that stage's original number. Up and Down swap slots together
	 * with the row contents, changeStageOrder() hands the vector to the database when it is no
	 * longer 1, 2, ..., n, and commit then resets it.
	 */
	private Vector		vctSpecified;

	/**
	 * Current choices of the design and compiler radio rows. DesignCheck and ComCheck compare new
	 * clicks with them to decide on a prompt and to restore the old button on cancel.
	 */
	private String design;
	private String compiler;

	/**
	 * Passed to the parent by registData. DesignCheck clears it on every change of design and sets
	 * it to BaseProcessor only after the user confirms the template prompt.
	 */
	private String fileType = "";

	public ArchFrame() {
		// 基本サイズ設定
		setSize(wMenu, hMenu);

		// コンテンツの設定
		GridBagLayout	layout = new GridBagLayout();
		// One constraints object is reused for both rows of the content pane; fill changes between
		// the two addOnGrid calls, so their order matters.
		GridBagConstraints	gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.WEST;
		getContentPane().setLayout(layout);

		// completeフラグの設定
		cmp = new JCheckBox("Complete");
		// The Complete box takes row 0 with zero weights, so it keeps its preferred size and all
		// extra space goes to the scroll pane below.
		addOnGrid(getContentPane(), cmp, layout, gc, 0, 0,  1,  1, 0.0, 0.0);

		// 可変部のためのスクロールパネルを追加
		spnl = new JScrollPane();
		gc.fill  = GridBagConstraints.BOTH;
		// fill BOTH with weights of 1.0 lets the scroll pane grow with the frame on both axes.
		addOnGrid(getContentPane(), spnl, layout, gc, 0, 1,  1,  1, 1.0, 1.0);
		tpnl  = new JPanel();
		// A left-aligned FlowLayout keeps the root panel at its preferred size in the top left of
		// the viewport.
		tpnl.setLayout(new FlowLayout(FlowLayout.LEFT));
		spnl.getViewport().add(tpnl);

		changeDivider	chd = new changeDivider();
		cmp.addItemListener(chd);

		// Menubar
		setMenubar();

		// search frame
		asf = new SearchFrame(this, "Arch Search", SearchFrame.NUM_OF_SEARCHOBJECT);

		// replace frame
		arf = new ReplaceFrame(this, "Arch Replace", SearchFrame.NUM_OF_SEARCHOBJECT);

		// vecTf init
		vecTf = new Vector();

		// foundTc,selectedTcの初期化
		setSelectedTc(null);
		setFoundStart(-1);
		setFoundEnd(-1);

		// mouse divider
		mDiv = new mouseDivider();
		addMouseListener(mDiv);

		foundTc		= null;
		selectedTc	= null;
		foundStart	= -1;
		foundEnd	= -1;

		// Path of the Complete entry, with '{' separating levels as in the other database paths
		// here; init hands it to setSubMenuComplete.
		completeItemPath = "AbsLevelArch" + '{' + "Complete";

	}

	// parentとの接続
	public void init(MainFrame mf, PeasDB db) {
		// parentの設定
		prt = mf;

		// prt is set first because the commit, registration and MicroFrame steps reach the
		// database through it.
		setSubMenuComplete(db, completeItemPath);
	}

	/**
	 * Clears search state first so no match refers to fields of an earlier tree. It then builds
	 * the panels from db and restores the Complete box and editability from the stored flag.
	 * Finally it applies the read-only status, which overrides the editability set from the flag.
	 */
	public void call(MainFrame mf, PeasDB db) {

		// search関係の設定クリア
		clearSearchSettings();

		if(status == SubFrame.EDITABLE) {
			initUncompletedProcesses();
			setTitle(tMenu);
		} else if(status == SubFrame.REFERED) {
			setTitle(tMenu + ":READ ONLY");
		}

		// complete flagを取得
		boolean compflg = getComplete();

		// セット
		setData(db);

		// complete flagの設定
		cmp.setSelected(compflg);

		// complete状態に従った編集可設定
		setEditable(!compflg);

		startDesign();

		// A REFERED frame ends with the Complete box and every field disabled, whatever the stored
		// flag said; setEditable also switches off Commit and Replace.
		if (status == REFERED) {
			cmp.setEnabled(false);
			setEditable(false);
		} else {
			cmp.setEnabled(true);
		}

		setVisible(true);
	}

	/**
	 * enableTab is recreated before any panel is built, because every builder records into it. The
	 * root GridPanel becomes tpnl's component 0, which the checks and registData read. gpCpuType
	 * and dygp can be looked up only after makeTable has set cpuType and dygpTitle.
	 */
	protected void setData(PeasDB db) {
		enableTab = new Hashtable();

		// DB読み込み
		db.setTopPosition();

		// データのセット
		db.setPosition("AbsLevelArch");
		// The root panel is built enabled, and makeTable reads the children of AbsLevelArch, where
		// the position was just set.
		GridPanel gp = new GridPanel(true);
		// A null title gives the root no title row, so getTitle on it yields no text and
		// setDBstring does not wrap the root's output in a title entry.
		gp.makeTable(db, null);
		tpnl.add(gp);

		// The lookup searches the nested GridPanels below the root, not the root itself, and
		// returns null when no panel carries that title.
		gpCpuType = getGridPanelWithTitle((GridPanel)tpnl.getComponent(0),cpuType);
		dygp = getDynamicItemPanel();
	}

	// 検索
	public boolean doSearch(String targetStr, int start, int mode, Vector dstVct, int frmFlg) {
		// Fields are searched in vecTf order. With frmFlg non-zero and a field selected, the
		// search first covers that field after its current selection, then the fields after it;
		// otherwise it starts at the first field. It stops at the first visible match and does not
		// wrap around to fields before the start.
		if(targetStr == null || targetStr.equals("")) return false;

		JTextField sltTc = (JTextField)getSelectedTc();
		boolean chg = true;

		int		i = 0;
		// A selected field that is not in vecTf gives indexOf -1, and the i++ below turns that
		// into 0, so the scan then covers every field.
		if(frmFlg != 0 && sltTc != null) {
			// 開始itemを設定する
			i = vecTf.indexOf(sltTc);
			// 選択したitemの選択位置以降を先に検索する
			if(sltTc.isShowing()) {
				if(chg = search(sltTc, targetStr, 2, spnl)) return true;
			}

			// 後ろの項目を検索する為にi++
			 i++;
		}
		int	sta = i;

		// 残りの項目の検索をする
		for(i = sta; i < vecTf.size(); i++) {
			// Hidden fields, such as those in the child panel of an unselected choice, are skipped
			// because isShowing is false for them.
			JTextField ntf = (JTextField)vecTf.elementAt(i);
			// Visibleな場合のみ。
			if(ntf.isShowing()) {
				if(chg = search(ntf, targetStr, 0, spnl)) return true;
			}
		}
		// Reaching the end returns false even when earlier fields contain the text.
		return false;
	}

	// 置換
	public void doReplace(String replaceStr) {
		// Replacement happens only while Complete is unticked; otherwise the call does nothing.
		if (! cmp.isSelected()) {
			replaceTcSelection(replaceStr);
			return;
		}
	}

	// 検索設定のリセット
	public void clearSearchSettings() {
		foundTc		= null;
		selectedTc	= null;
		foundStart	= -1;
		foundEnd	= -1;
	}

	// text componentの選択
	public void selectTc() {
		// foundStart must be at least 0. After clearSearchSettings or unselectTc both ends are -1
		// and nothing happens.
		if(foundTc != null && foundStart >= 0) {
			// foundTcにfocusをあてる
			foundTc.requestFocusInWindow();
			// Both branches select the same range; the order only decides at which end the caret
			// rests, and foundEnd holds the caret when the range is in order.
			if(foundStart <= foundEnd) {
				foundTc.setCaretPosition(foundStart);
				foundTc.moveCaretPosition(foundEnd);
			} else {
				foundTc.setCaretPosition(foundEnd);
				foundTc.moveCaretPosition(foundStart);
			}
			foundTc.repaint();
			// Replace acts on selectedTc, so the matched field becomes the replace target here.
			selectedTc	= foundTc;
		}
	}

	/**
	 * The selection is first collapsed to the caret and applied through selectTc, so the old match
	 * loses its highlight, and then all search state is cleared.
	 */
	void unselectTc() {
		if(foundTc != null) {
			// 選択範囲をキャレット位置に縮める
			foundStart = foundEnd = foundTc.getCaretPosition();
		}
		selectTc();
		foundStart	= -1;
		foundEnd		= -1;
		selectedTc	= null;
		foundTc	= null;
	}

	/**
	 * Wraps searchTc. On a match it scrolls the scroll pane so the field is in view and selects
	 * the match again, returning true only if the field has a screen position.
	 */
	boolean search(JTextComponent jc, String tstr, int mode, JScrollPane spnl) {
		// stringの検索
		boolean chk = searchTc(jc, tstr, mode);

		// 見つかったらそれを選択する
		if( chk ) {
			requestFocus();
			// searchTc has just set foundTc, so this test holds after a match; the caret reset is
			// followed by selectTc below, which selects the match again.
			if(foundTc != null) jc.setCaretPosition(0);

			// 選択ComponentがViewportに入るようにスクロールする
			Rectangle bnds = jc.getBounds();
			Point lc = null, vp = null, vlc = null;
			try {
				// A field not shown on screen throws here. The method then returns false, although
				// searchTc has already recorded the match.
				lc = jc.getLocationOnScreen();
			} catch (IllegalComponentStateException e) {
				return false;
			}
			vp = spnl.getViewport().getViewPosition();
			vlc = spnl.getViewport().getLocationOnScreen();
			// Converts the field's screen position into view coordinates: view position plus the
			// offset from the viewport's screen origin. Example: view scrolled to y 400, viewport
			// at screen y 100 and field at screen y 250 give bnds.y = 400 + 150 = 550.
			bnds.x = vp.x + ( lc.x - vlc.x );
			bnds.y = vp.y + ( lc.y - vlc.y );
			showRectInScrollPane(spnl, bnds);

			selectTc();
			return true;
		}

		// 見つからなかったのでFalse
		return false;
	}
	
	/**
	 * Mode 2 continues from the end of the current selection; any other mode searches the whole
	 * text from index 0.
	 */
	public boolean searchTc(JTextComponent jc, String schStr, int mode) {
		// mode 2 では selectionの末尾を探索の起点とする
		String str	= jc.getText();
		int start	= 0;
		if (mode == 2) {
			start = jc.getSelectionEnd();
			// When the selection already ends at the last character there is nothing left to
			// search, so the field reports no match.
			if (start == str.length()) {
				return false;
			}
		}
		// Example: text "abcab", target "ab" and selection end 2 give ft 3 and a new range from 3
		// to 5.
		int ft = str.indexOf(schStr, start);
		if (ft != -1) {
			// Clearing the previous match first removes its highlight, even when it was in another
			// field; unselectTc also nulls foundTc, which the next line sets again.
			unselectTc();
			foundTc		= jc;
			foundStart	= ft;
			foundEnd	= ft+schStr.length();
			selectTc();
			return true;
		}
		return false;
	}

	// getter / setter
	JTextComponent getSelectedTc() { return selectedTc; }
	void setSelectedTc(JTextComponent itc) { selectedTc = itc; }
	void setFoundTc(JTextComponent jtc) { foundTc = jtc; }
	JTextComponent getFoundTc() { return foundTc; }
	void setFoundStart(int start) { foundStart = start; }
	int getFoundStart() { return foundStart; }
	void setFoundEnd(int end) { foundEnd = end; }

	// 選択した場所に対する置換
	void replaceTcSelection(String repStr) {
		// Disabled fields, as in a completed or read-only frame, are never changed.
		if(selectedTc != null && selectedTc.isEnabled() ) {
			selectedTc.replaceSelection(repStr);
			// The new range covers the inserted text: replacing "ab" at 3 to 5 with "xyz" leaves
			// the selection end at 6 and foundStart at 3.
			foundEnd = selectedTc.getSelectionEnd();
			// 置換後の文字列も選択状態となる
			foundStart = foundEnd - repStr.length();
			selectTc();
		}
	}

	// ------------------- GridPanel
	protected class GridPanel extends JPanel {
		/**
		 * A section panel has an optional title on the left at gridx 0 and its rows stacked at
		 * gridx 1. Each ItemPanel row is directly followed by the GridPanels it owns, either a
		 * sub-list or one child per radio choice that has one. setDBstring, getEntityFromGridPanel
		 * and getLabelFromGridPanel rely on that order.
		 */
		private String midttl;
		private JLabel ttl;
		private GridBagLayout grd;
		private GridBagConstraints gc;
		/**
		 * Enable state given to every row and title built in this panel; setEnabled keeps it in
		 * step with the component.
		 */
		private boolean	enable;

		private GridPanel() {
			grd = new GridBagLayout();
			gc = new GridBagConstraints();
			gc.fill = GridBagConstraints.BOTH;
			gc.gridx = 3;
			enable = true;
			setLayout(grd);
		}
		
		private GridPanel(boolean enble) {
			grd = new GridBagLayout();
			gc = new GridBagConstraints();
			gc.fill = GridBagConstraints.BOTH;
			gc.gridx = 3;
			enable = enble;
			setLayout(grd);
		}

		/**
		 * Reads the names below the current database position. Complete is skipped, midTitle is
		 * kept as this panel's mid title, enable sets the panel's own state, and every other name
		 * becomes a row. The position is saved and restored around each name so every name is read
		 * under the same parent, and the title is added after all rows.
		 */
		private void makeTable(PeasDB db, String menttl) {
			// 現在のpositionの下位Item名の配列
			String stlst[] = db.getStringArray();
			for(int i = 0; i < stlst.length; i++) {
				if(stlst[i].compareTo("Complete") == 0) continue;
				if(stlst[i].compareTo("midTitle") == 0) {
					// 特殊扱いのDBitem
					midttl = db.getString("midTitle");
				} else {
					PeasDB.Item bPos = db.getPosition();
					// positionをstlst[i]に変えて、
					db.setPosition(stlst[i]);
					// 場合分けをして内容を設定する
					if(stlst[i].compareTo("enable") == 0) {
						// GridPanel用のEnable判定を拾う
						String lblStr = db.getString("enable");
						// Only the exact values "false" and "true" change the state; any other
						// value keeps it. Rows already built from earlier names keep the state
						// they were built with.
						if(lblStr != null) {
							if(lblStr.compareTo("false") == 0) {
								setEnabled(false);
							} else if(lblStr.compareTo("true") == 0) {
								setEnabled(true);
							}
						}
						// Records the panel itself, so setEditable applies the same rule to it.
						if(isEnabled()) {
							enableTab.put(this,Boolean.TRUE);
						} else {
							enableTab.put(this,Boolean.FALSE);
						}
					} else {
						setItem(db, stlst[i]);
					}
					db.setPosition(bPos);
				}
			}
			addTitle(menttl);
		}

		private void addTitle(String mTtl) {
			// Underscores become spaces for display; setDBstring turns spaces back into
			// underscores when writing.
			if(mTtl != null && mTtl.length() != 0)
				mTtl = mTtl.replace('_',' ');
			JPanel wPnl = new JPanel();
			wPnl.setLayout(new FlowLayout());
			wPnl.setBorder(BorderFactory.createLoweredBevelBorder());
			ttl = new JLabel(mTtl);
			// For a missing or empty title a label is still created, so getTitle works, but no
			// title panel is added.
			if(mTtl == null || mTtl.length() == 0) return;
			ttl.setEnabled(enable);
			if(enable) {
				enableTab.put(ttl,Boolean.TRUE);
			} else {
				enableTab.put(ttl,Boolean.FALSE);
			}
			wPnl.add(ttl);
			gc.gridx = 0;
			gc.gridy = 0;
			gc.gridwidth = 1;
			// REMAINDER height lets the title span all rows to its right.
			gc.gridheight  = GridBagConstraints.REMAINDER;
			grd.setConstraints(wPnl, gc);
			add(wPnl);
		}
		
		/**
		 * type is the entry name, and it becomes the row's key for lookups and for the written
		 * entry. A missing label, method, select or unit becomes an empty string, and an enable
		 * entry of any value disables the row.
		 */
		private void setItem(PeasDB db, String type) {
			// enable here is still the panel's field, since the local enable string is declared
			// further down, so the row starts with the panel's state.
			DynamicItemPanel iPnl = new DynamicItemPanel(enable);
			addItem(iPnl);
			iPnl.setType(type);
			String str = db.getString("midTitle");
			iPnl.setMidTitle(str);
			String label = db.getString("label");
			String method = db.getString("method");
			String select = db.getString("select");
			String unit = db.getString("unit");
			String enable = db.getString("enable");
			if(select == null) select = "";
			if(unit == null) unit = "";
			if(label == null) label = "";
			if(method == null) method = "";
			if(enable != null) {
				// Overrides the state and the enableTab entry that addItem gave the row.
				iPnl.setEnabled(false);
				enableTab.put(iPnl,Boolean.FALSE);
			}
			iPnl.setLabel(label);
			if (method.compareTo("integer") == 0) {
				iPnl.setInteger(select);
			} else if (method.compareTo("entry") == 0) {
				iPnl.setEntry(select);
			} else if (method.compareTo("message") == 0) {
				iPnl.setMessage(select);
			} else if (method.compareTo("entint") == 0) {
				iPnl.setEntint(select);
			} else if (method.startsWith("list") || method.startsWith("dylist")) {
				// "list" a list with headline, both type is same process
				iPnl.method = method;
				// A list row is itself hidden; only its child panel, built by setHierList, is
				// shown.
				iPnl.setVisible(false);
				setHierList(method, iPnl, db);
			} else if (method.startsWith("radiobutton")) {
				// The longer prefixes are tested first, because both of them also start with
				// radiobutton.
				if (method.startsWith("radiobuttonDesign") ) {
					iPnl.method = method;
					setRadiobuttonDesign(select, method, iPnl, db);
				} else if (method.startsWith("radiobuttonCom") ) {
					iPnl.method = method;
					setRadiobuttonCom(select, method, iPnl, db);
				} else {
					iPnl.method = method;
					setRadiobutton(select, method, iPnl, db);
				}
			} else if (method.startsWith("factor")) {
				iPnl.setFactor(method,select);
			} else if (method.compareTo("specified") == 0) {
				iPnl.setSpecified(select);
			}
			// The unit label is added last so it appears after the controls in the row's
			// FlowLayout.
			iPnl.setUnit(unit);
		}

		/**
		 * The word after list or dylist names both the child entry and the child panel's title, as
		 * in "list Regs". The position moved here is restored by makeTable after setItem returns.
		 */
		private void setHierList(String method, ItemPanel iPnl, PeasDB db) {
			StringTokenizer st = new StringTokenizer(method);
			if(st.hasMoreTokens()) st.nextToken();
			String ttl = st.nextToken();
			db.setPosition(ttl);
			GridPanel gp = new GridPanel(iPnl.enable);
			gp.makeTable(db, ttl);
			addItem(gp);
			iPnl.childPanel = gp;
		}
		
		/**
		 * Each word after the method name is a choice. If the current entry has a value under a
		 * choice name, that entry becomes the choice's hidden child panel. The choice equal to
		 * select is selected, and its child is shown through changeItem.
		 */
		private void setRadiobutton(String select, String method, ItemPanel iPnl, PeasDB db) {
			StringTokenizer	st = new StringTokenizer(method);
			if (st.hasMoreTokens()) {
				st.nextToken();
			}
			iPnl.grp = new ButtonGroup();
			Select	curChild = null;
			while (st.hasMoreTokens()) {
				String	str = st.nextToken();
				// ラジオボタンの横に表示するselect名
				Select rbt = new Select(str);
				rbt.setEnabled(iPnl.enable);
				if(iPnl.enable) {
					enableTab.put(rbt,Boolean.TRUE);
				} else {
					enableTab.put(rbt,Boolean.FALSE);
				}
				iPnl.grp.add(rbt);
				iPnl.add(rbt);
				GridPanel rdiobuttonPnl = null;
				// db is positioned at the row's entry here, so each choice name is looked up among
				// its children.
				String elem = db.getString(str);

				if (elem != null) {
					PeasDB.Item pItem = db.getPosition();
                    
					db.setPosition(str);
                    
					// 選択肢に対応する子GridPanel
					rdiobuttonPnl = new GridPanel(rbt.enable);
                    
					rdiobuttonPnl.makeTable(db, str);
					rbt.childPanel = rdiobuttonPnl;
					addItem(rdiobuttonPnl);
					db.setPosition(pItem);
					// Every child starts hidden; only the one for the selected choice is shown at
					// the end.
					rdiobuttonPnl.setVisible(false);

					// A selected field that the hiding made invisible is released, so Search does
					// not continue from it.
					if(selectedTc != null) {
						if(!((JTextField)selectedTc).isShowing()) {
							// 表示されていないselectedTcはキャレットを先頭に戻して解除する
							((JTextField)selectedTc).setCaretPosition(0);
							selectedTc = null;
						}
					}

				}

				if (str.compareTo(select) == 0) {
					curChild = rbt;
				}
				rbt.addActionListener(new eventDivider());
			}

			if (curChild != null) {
				curChild.setSelected(true);
				iPnl.changeItem(curChild);
			}
			// cpuType is set for every plain radiobutton row, so the last one built decides which
			// title setData looks for.
			cpuType = select;
		}

		/**
		 * The choices are quoted so they may contain spaces. Example: radiobuttonDesign "New
		 * Design" "Base Processor Design" gives the two choices New Design and Base Processor
		 * Design. A method with no quote, or one that starts with a quote, builds no buttons.
		 */
		private void setRadiobuttonDesign (String select, String method, ItemPanel iPnl, PeasDB db) {
			if (method.indexOf("\"") <= 0 )
				return;

			// getting the type of design from the argument string
			String design = method.substring(method.indexOf("\"")).trim();
			// Dropping the outer quotes leaves the choices separated by a quote, one whitespace
			// character and a quote, which the split below matches.
			design = design.substring(1,design.length()-1);	// exclude the outer quotes
			String[] designLst = design.split("\"".concat("\\s").concat("\""));
			// making and setting radio button type
			iPnl.grp = new ButtonGroup();
			for (int i = 0; i < designLst.length; i++) {
				Select rbt = new SelectDesign(designLst[i]);
				rbt.setEnabled(iPnl.enable);
				if(iPnl.enable) {
					enableTab.put(rbt,Boolean.TRUE);
				} else {
					enableTab.put(rbt,Boolean.FALSE);
				}
				iPnl.grp.add(rbt);
				iPnl.add(rbt);
				if (designLst[i].compareTo(select) == 0 ) {
					rbt.setSelected(true);
					// design is set only when a choice equals select; otherwise it keeps its
					// earlier value.
					ArchFrame.this.design = select;
				}
				rbt.addActionListener(new DesignCheck());
			}
		}

		private void setRadiobuttonCom (String select, String method, ItemPanel iPnl, PeasDB db) {
			
			// Splits on single whitespace characters. Word 0 is the method name, so the loop
			// starts at 1, as in "radiobuttonCom Yes No". These choices get no child panels.
			String[] comLst = method.split("\\s");
			iPnl.grp = new ButtonGroup();
			for (int i = 1; i < comLst.length; i++) {
				Select rbt = new SelectCom(comLst[i]);
				rbt.setEnabled(iPnl.enable);
				if(iPnl.enable) {
					enableTab.put(rbt,Boolean.TRUE);
				} else {
					enableTab.put(rbt,Boolean.FALSE);
				}
				iPnl.grp.add(rbt);
				iPnl.add(rbt);
				if (comLst[i].compareTo(select) == 0 ) {
					rbt.setSelected(true);
					compiler = select;
				}
				rbt.addActionListener(new ComCheck());
			}
		}

		private void addItem(ArchFrame.GridPanel gp) {
			addItem(gp, GridBagConstraints.RELATIVE);
		}

		private void addItem(ArchFrame.ItemPanel ip) {
			addItem(ip, GridBagConstraints.RELATIVE);
		}
		
		/**
		 * RELATIVE y places the component below the last one added, and REMAINDER width gives it
		 * the rest of the row. weightx is 1 only for this call, so rows take extra width while the
		 * title column keeps its size.
		 */
		private void addItem(Component wCmp, int yPos) {
			gc.gridx = 1;
			gc.gridy = yPos;
			gc.gridwidth = GridBagConstraints.REMAINDER;
			gc.gridheight = 1;
			gc.weightx = 1;
			grd.setConstraints(wCmp, gc);
			// The component takes this panel's state, replacing any state set on it before, and
			// the state is recorded for setEditable.
			wCmp.setEnabled(enable);
			if(enable) {
				enableTab.put(wCmp,Boolean.TRUE);
			} else {
				enableTab.put(wCmp,Boolean.FALSE);
			}
			add(wCmp);
			gc.weightx = 0;
		}
		
		private void refresh() {
			validate();
			repaint();
			// The viewport is validated as well, so the scroll range follows the changed number of
			// rows.
			spnl.getViewport().validate();
		}
		
		private String getTitle() {
			return ttl.getText();
		}
		
		private String getMidTitle() {
			return midttl;
		}

		private int getItemCount() {
			return getComponentCount();
		}

		/**
		 * Panels are told apart by the suffix of their class name: DynamicItemPanel counts as an
		 * ItemPanel, and the plain title panel matches neither test.
		 */
		private boolean isGridPanel(int idx) {
			Component cmp = getComponent(idx);
			if(cmp.getClass().getName().endsWith("GridPanel"))
				return true;
			else
				return false;
		}

		private boolean isItemPanel(int idx) {
			Component cmp = getComponent(idx);
			if(cmp.getClass().getName().endsWith("ItemPanel"))
				return true;
			else
				return false;
		}

		private GridPanel getGridPanel(int idx) {
			Component cmp = getComponent(idx);
			if(cmp.getClass().getName().endsWith("GridPanel"))
				return (GridPanel)cmp;
			else
				return null;
		}

		private ItemPanel getItemPanel(int idx) {
			Component cmp = getComponent(idx);
			if(cmp.getClass().getName().endsWith("ItemPanel"))
				return (ItemPanel)cmp;
			else
				return null;
		}

		private String getMidTitle(int idx) {
			ItemPanel iPnl = (ItemPanel)getComponent(idx);
			return iPnl.getMidTitle();
		}

		private String getType(int idx) {
			ItemPanel iPnl = (ItemPanel)getComponent(idx);
			return iPnl.getType();
		}

		private String getLabel(int idx) { 
			ItemPanel iPnl = (ItemPanel)getComponent(idx);
			return iPnl.getLabel();
		}

		private String getMethod(int idx) {
			ItemPanel iPnl = (ItemPanel)getComponent(idx);
			return iPnl.getMethod();
		}

		private String getUnit(int idx) {
			ItemPanel iPnl = (ItemPanel)getComponent(idx);
			return iPnl.getUnit();
		}

		private String getSelect(int idx) {
			// Rows are only ever created as DynamicItemPanel, by setItem and replaceItemPanel, so
			// the cast holds for rows built here.
			DynamicItemPanel iPnl = (DynamicItemPanel)getComponent(idx);
			return iPnl.getSelect();
		}

		/**
		 * The child shown for the row's current choice, or the sub-list of a list row, or null.
		 */
		private GridPanel getchildG(int idx) {
			ItemPanel iPnl = (ItemPanel)getComponent(idx);
			return iPnl.childPanel;
		}

		public void setEnabled(boolean enble) {
			super.setEnabled(enble);
			enable = enble;
		}

		private boolean getEnabled(int idx) {
			ItemPanel iPnl = (ItemPanel)getComponent(idx);
			return iPnl.enable;
		}
	}
	
// ------------------- ItemPanel
	private class ItemPanel extends JPanel { 
		/**
		 * Each row lays out a label, the controls for its method and a unit label from left to
		 * right. grp and childPanel are used only by radio and list rows, and midttl stays empty
		 * unless setMidTitle is called.
		 */
		private String midttl = "";
		private String type;
		public String method;
		JTextField	txt, txt1;
		private JLabel lbl,unt;
		// ラジオボタンのグループ
		public ButtonGroup grp;
		// 選択中の選択肢に対応する子GridPanel
		public GridPanel childPanel;
		boolean	enable;
		
		private ItemPanel() {
			// Passing null selects the constructor that takes a child panel, since null cannot be
			// a boolean.
			this(null);
			enable = true;
		}
		
		private ItemPanel(boolean enble) {
			this(null);
			enable = enble;
		}
	
		private ItemPanel(ArchFrame.GridPanel cPnl) {
			childPanel = cPnl;
			setLayout(new FlowLayout(FlowLayout.LEFT));
			setBorder(BorderFactory.createLoweredBevelBorder());
		}
		
		private ItemPanel(boolean enble, ArchFrame.GridPanel cPnl) {
			childPanel = cPnl;
			enable = enble;
			setLayout(new FlowLayout(FlowLayout.LEFT));
			setBorder(BorderFactory.createLoweredBevelBorder());
		}
		
		public void setEnabled(boolean enable) {
			super.setEnabled(enable);
			this.enable = enable;
		}	

		void setMidTitle(String strIn) {
			midttl = strIn;
		}
		
		void setType(String strIn) {
			type = strIn;
		}

		void setLabel(String columnName) {
			lbl = new JLabel(columnName);
			lbl.setEnabled(enable);
			if(enable) {
				enableTab.put(lbl,Boolean.TRUE);
			} else {
				enableTab.put(lbl,Boolean.FALSE);
			}
			add(lbl);
		}

		void setUnit(String columnName) {
			unt = new JLabel(columnName);
			unt.setEnabled(enable);
			// The [cycle] unit belongs to stage rows, whose cycle field is hidden too.
			if(columnName.equalsIgnoreCase("[cycle]")) {
				unt.setVisible(false);
			}
			if(enable) {
				enableTab.put(unt,Boolean.TRUE);
			} else {
				enableTab.put(unt,Boolean.FALSE);
			}
			add(unt);
		}

		void setInteger(String value) { 
			method = "integer";
			txt = new JTextField(value,6);
			txt.setEnabled(enable);
			if(enable) {
				enableTab.put(txt,Boolean.TRUE);
			} else {
				enableTab.put(txt,Boolean.FALSE);
			}
			add(txt);
			// Each text field goes into vecTf and gets the mouse listener, so Search reaches it
			// and a click on it makes it the selected field.
			vecTf.addElement(txt);
			txt.addMouseListener(mDiv);
		}

		void setMessage(String value) { 
			method = "message";
			txt = new JTextField(value,60);
			txt.setEnabled(enable);
			if(enable) {
				enableTab.put(txt,Boolean.TRUE);
			} else {
				enableTab.put(txt,Boolean.FALSE);
			}
			add(txt);
			vecTf.addElement(txt);
			txt.addMouseListener(mDiv);
		}

		void setEntry(String value) {
			method = "entry";
			txt = new JTextField(value,60);
			txt.setEnabled(enable);
			if(enable) {
				enableTab.put(txt,Boolean.TRUE);
			} else {
				enableTab.put(txt,Boolean.FALSE);
			}
			add(txt);
			vecTf.addElement(txt);
			txt.addMouseListener(mDiv);
		}
	
		void setEntint(String value) {
			int i = 0;
			String vl1 = "", vl2 = "";

			// Only the first two comma-separated words are used. StringTokenizer skips empty
			// words, so ",32" puts 32 in the first field and leaves the second empty, while
			// "r0,32" fills both.
			StringTokenizer parse = new StringTokenizer(value,",");
			while (parse.hasMoreTokens()) {
				if( i == 0 ) { vl1 = parse.nextToken(); }
				else if( i == 1 ) { vl2 = parse.nextToken(); break; }
				i++;
			}

			method = "entint";
			txt = new JTextField(vl1,20);
			txt1 = new JTextField(vl2,6);
			txt.setEnabled(enable);
			if(enable) {
				enableTab.put(txt,Boolean.TRUE);
			} else {
				enableTab.put(txt,Boolean.FALSE);
			}
			txt1.setEnabled(enable);
			if(enable) {
				enableTab.put(txt1,Boolean.TRUE);
			} else {
				enableTab.put(txt1,Boolean.FALSE);
			}
			add(txt);
			add(txt1);
			vecTf.addElement(txt);
			vecTf.addElement(txt1);
			txt.addMouseListener(mDiv);
			txt1.addMouseListener(mDiv);
		}

		// get Item Information Method
		private String getMidTitle() {
			return midttl;
		}
		
		private String getType() { 
			return type;
		}
		
		String getLabel() { 
			return lbl.getText();
		}
		
		String getMethod() { 
			return method; 
		}
		
		private String getUnit() { 
			return unt.getText(); 
		}
		
		// 選択されたSelectに対応するGridPanelへ切り替える
		private void changeItem(Select sel) {
			// 不要なGridPanelを消す
			if(childPanel != null) {childPanel.setVisible(false);}
			// The child of the previous choice is hidden first. childPanel then always names the
			// shown child, which completeCheck and the dynamic-list search follow, and a choice
			// without a child leaves it null.
			childPanel = sel.childPanel;

			if(childPanel != null) {
				childPanel.setVisible(true);
			}

			if(selectedTc != null) {
				if(!((JTextField)selectedTc).isShowing()) {
					// 表示されていないselectedTcはキャレットを先頭に戻して解除する
					((JTextField)selectedTc).setCaretPosition(0);
					selectedTc = null;
				}
			}
		}
		
	}



// ------------------- ステージ数に応じて項目が変わるItemPanel
	private class DynamicItemPanel extends ItemPanel {
		/**
		 * Stage count currently applied to dygp. A factor row sets and applies it, and the
		 * specified rows each hold one stage's name, hidden cycle and attributes with Up and Down
		 * buttons. setFacNum ignores text that is not an integer.
		 */
		private int facNum;
		private JTextField	atxt;
		private JButton abt;
		/**
		 * Separator between attribute names in stored values; the attribute field shows it with
		 * spaces, as in "fetch & decode".
		 */
		private String sep = "&";
		private JButton ubt,dbt;	//up button,down button
		private static final int UP_DIR = 0;
		private static final int DOWN_DIR = 1;
		private JButton Applybtn;

		DynamicItemPanel () {
			super();
		}
		DynamicItemPanel (boolean enble) {
			super(enble);
		}

		public void setFacNum (String value){
			try {
				facNum = Integer.parseInt(value);
			} catch (NumberFormatException nf) {
				// 数値でない場合はfacNumを変更しない
			}
		}

		private void setStageAttributes(String value) {
			atxt.setText(value);
		}
		
		private String getStageAttributes() {
			return atxt.getText();
		}
		
		/**
		 * The second token names the stage panel. Example: "factor Stages" sets dygpTitle to Stages,
		 * which setData uses to find dygp by title. Unlike setFacNum, the vctSpecified sizing
		 * needs value to parse as an integer. The factor item must be built before the specified
		 * rows, because they write into vctSpecified.
		 */
		private void setFactor(String method,String value) {
			StringTokenizer st = new StringTokenizer(method);
			// The first word is the method name, factor.
			st.nextToken();
			dygpTitle = st.nextToken();
			// Cleared here; setData looks the panel up again after the whole tree is built.
			ArchFrame.this.dygp = null;
			this.setFacNum(value);
			this.method = method;
			this.txt = new JTextField(value,6);
			this.txt.setEnabled(enable);
			if(enable) {
				enableTab.put(this.txt,Boolean.TRUE);
			} else {
				enableTab.put(this.txt,Boolean.FALSE);
			}
			this.add(this.txt);
			vecTf.addElement(this.txt);
			this.txt.addMouseListener(mDiv);

			// Enter in the count field applies the count directly, like the Apply button.
			KeyDivider	keyDiv = new KeyDivider();
			this.txt.addKeyListener(keyDiv);

			Applybtn = new JButton("Apply");
			Applybtn.addActionListener(new OnApplybtn(this));

			// Any edit of the count enables Apply and switches off Up and Down in every stage row
			// until the count is applied.
			OnChangeText textEventListener = new OnChangeText();
			textEventListener.SetDestnation(Applybtn);
			this.txt.getDocument().addDocumentListener(textEventListener);

			this.add(Applybtn);
			// Apply starts disabled, since the value read from the database is already in effect.
			Applybtn.setEnabled(false);
			
			dygpTitle = dygpTitle;
			// stage name,parameterの入れ物
			vctSpecified = new Vector();
			// setSize fills the slots with null; each stage row then writes its own number in
			// setSpecified.
			vctSpecified.setSize(Integer.parseInt(value));

		}

		// value of stage number text changed event listener
		private class OnChangeText implements DocumentListener{
			/**
			 * All three callbacks do the same: enable Apply and switch off Up and Down in each
			 * stage row, recording the Down buttons as FALSE so setEditable keeps them off. They
			 * need dygp, which setData sets before any edit can arrive.
			 */
			private JButton pApplyBtn;
			public void SetDestnation( JButton pDest){
				pApplyBtn = pDest;
			}

			// When text changed, enable the apply button.
			public void changedUpdate (DocumentEvent evt) {
				pApplyBtn.setEnabled(true);

				// disable the Up/Down buttons of all stages
				for (int i = 0 ; i < dygp.getItemCount() ; i++) {
					DynamicItemPanel	pdip = (DynamicItemPanel)dygp.getItemPanel(i);
					if (pdip != null ) {
						pdip.ubt.setEnabled(false);
						pdip.dbt.setEnabled(false);
						enableTab.put(pdip.dbt,false);
					}
				}
			}
			public void insertUpdate (DocumentEvent evt) {
				pApplyBtn.setEnabled(true);

				// disable the Up/Down buttons of all stages
				for (int i = 0 ; i < dygp.getItemCount() ; i++) {
					DynamicItemPanel	pdip = (DynamicItemPanel)dygp.getItemPanel(i);
					if (pdip != null ) {
						pdip.ubt.setEnabled(false);
						pdip.dbt.setEnabled(false);
						enableTab.put(pdip.dbt,false);
					}
				}
			}
			public void removeUpdate (DocumentEvent evt) {
				pApplyBtn.setEnabled(true);

				// disable the Up/Down buttons of all stages
				for (int i = 0 ; i < dygp.getItemCount() ; i++) {
					DynamicItemPanel	pdip = (DynamicItemPanel)dygp.getItemPanel(i);
					if (pdip != null ) {
						pdip.ubt.setEnabled(false);
						pdip.dbt.setEnabled(false);
						enableTab.put(pdip.dbt,false);
					}
				}
			}
		}
		
		
		// apply button event listener
		private class OnApplybtn implements ActionListener {
			private DynamicItemPanel pdip;
			
			public OnApplybtn(DynamicItemPanel pNewActive) {
				pdip = pNewActive;
			}
			
			
			/**
			 * Zero or negative counts keep Apply enabled and change nothing. Text that is not an
			 * integer shows a message and then falls back to the current count. Example: facNum 5
			 * and text "abc" rebuild the five rows unchanged, disable Apply and switch off Up and
			 * Down.
			 */
			public void actionPerformed(ActionEvent e) {
				int number_buf = pdip.facNum;

				try{
					number_buf = Integer.parseInt(pdip.txt.getText());
				}catch(NumberFormatException nf){
					JOptionPane.showMessageDialog(pdip,"Please input an integer for Num. of Stages");
				}

				if( number_buf <= 0){ 
					JOptionPane.showMessageDialog(pdip,"Please input one or more value.");
					return;
				}
				
				// setFacNum reads the text again; for a valid integer the result equals
				// number_buf.
				pdip.setFacNum(pdip.txt.getText());
				pdip.replaceItemPanel();

				((JButton)e.getSource()).setEnabled(false);
				// After Apply every Up and Down button is off, whatever the row's position.
				pdip.resetOrderBtnEnabled();

			}
		}

		/**
		 * value has the form name,cycle,attributes, with attributes joined by &. Example:
		 * "IF,1,fetch&decode" gives name IF, cycle 1 and attributes "fetch & decode". New rows get
		 * "TMP,1,", and StringTokenizer skips its empty attribute word, so the attribute field
		 * starts empty.
		 */
		private void setSpecified(String value) {	

			String		vl1 = "", vl2 = "";
			int i = 0;
			String		sbfStrAtt = null;
			if(value != null) {
				StringTokenizer parse = new StringTokenizer(value,",");
				while (parse.hasMoreTokens()) {
					if( i == 0 ) { vl1 = parse.nextToken(); }
					else if( i == 1 ) { vl2 = parse.nextToken(); }
					else if( i == 2 ) {
						StringTokenizer parseAtt = new StringTokenizer(parse.nextToken(),sep);
						sbfStrAtt = parseAtt.nextToken().trim();
						while(parseAtt.hasMoreTokens()) {
							sbfStrAtt += " " + sep + " " ;
							sbfStrAtt += parseAtt.nextToken().trim();
						}
						break;
					}
				i++;
				}
			}

			method = "specified";
			txt = new JTextField(vl1,8);
			txt1 = new JTextField(vl2,3);
			// The cycle field stays hidden, together with its [cycle] unit.
			txt1.setVisible(false);
			atxt = new JTextField(sbfStrAtt,20);
			abt = new JButton("attribute");
			ubt = new JButton("Up");
			dbt = new JButton("Down");

			txt.setEnabled(enable);
			if(enable) {
				enableTab.put(txt,Boolean.TRUE);
			} else {
				enableTab.put(txt,Boolean.FALSE);
			}
			txt1.setEnabled(enable);
			if(enable) {
				enableTab.put(txt1,Boolean.TRUE);
			} else {
				enableTab.put(txt1,Boolean.FALSE);
			}
			// Attributes can only be changed through the attribute dialog.
			atxt.setEditable(false);
			atxt.setEnabled(enable);
			if(enable) {
			enableTab.put(atxt,Boolean.TRUE);
			} else {
			enableTab.put(atxt,Boolean.FALSE);
			}
			abt.setEnabled(enable);
			if(enable) {
			enableTab.put(abt,Boolean.TRUE);
			} else {
			enableTab.put(abt,Boolean.FALSE);
			}

			// 一番上のステージだけUP、最後のステージだけDOWNをdisabledにする
			String nowStgNum = this.getLabel();
			ubt.setEnabled(enable);
			dbt.setEnabled(enable);
			if(enable == true){
				if(nowStgNum.equals("1")){
					ubt.setEnabled(false);
				}else{
					ubt.setEnabled(true);
				}
				// vctSpecifiedのサイズが現在のステージ数なので、最後のステージか判断できる
				if(nowStgNum.equals(String.valueOf(vctSpecified.size()))){
					dbt.setEnabled(false);
				}else{
					dbt.setEnabled(true);
				}
			}
			// enable状態を保存
			enableTab.put(ubt, Boolean.valueOf(ubt.isEnabled()));
			enableTab.put(dbt, Boolean.valueOf(dbt.isEnabled()));

			add(txt);
			add(abt);
			add(atxt);
			add(txt1);
			add(ubt);
			add(dbt);
			// Only the name field is searchable.
			vecTf.addElement(txt);
			txt.addMouseListener(mDiv);
			txt1.addMouseListener(mDiv);

			eventDivider	ed = new eventDivider();
			abt.addActionListener(ed);
			ubt.addActionListener(ed);
			dbt.addActionListener(ed);

			// ステージ番号を元の並び順として記録する
			vctSpecified.setElementAt(Integer.parseInt(nowStgNum), Integer.parseInt(nowStgNum) - 1);
		}

		/**
		 * Returns the value written as select for the row's method. It can throw for factor and
		 * specified rows, and completeCheck turns such exceptions into a failed check.
		 */
		private String getSelect() {
			String value = null;
			if(method.compareTo("integer") == 0) {
				// 値がなかったらnull
				if(txt == null) {
					return null;
				}
				value = txt.getText();
			} else if (method.compareTo("entry") == 0) {
				if(txt == null) {
					return null;
				}
				value = txt.getText();
			} else if (method.compareTo("message") == 0) {
				if(txt == null) {
					return null;
				}
				value = txt.getText();
			} else if (method.compareTo("entint") == 0) {
				if(txt == null) {
					return null;
				}
				String tmp1 = txt.getText();
				String tmp2 = txt1.getText();

				// The two fields are joined by one comma, so the result always contains a comma,
				// even if both are empty.
				value = tmp1 + "," + tmp2;
			} else if (method.startsWith("list") || method.startsWith("dylist")) {
				// A list row has no value of its own; its child panel is written separately.
				value = "";
			} else if (method.startsWith("radiobutton")) {
				ButtonModel bsel = grp.getSelection();
				// 選択がなかったらnull
				if(bsel == null) {
					return null;
				}
				// The action command of a Select is its label, so the chosen label is returned.
				value = bsel.getActionCommand();
			} else if (method.startsWith("factor")) {
				value = txt.getText();
				int		errflg	= 1;
				int		numV = facNum;
				try {
					numV = Integer.parseInt(value.trim());
				} catch (NumberFormatException nfe) {
					errflg = 0;
				}
				// An integer that differs from the applied count, or an Apply still pending, is
				// reported and thrown, which stops a completion check. Text that is not an integer
				// is returned as it is.
				if( errflg == 1 ) {
					// 入力されたステージ数がまだApplyされていない
					if(numV != facNum || Applybtn.isEnabled()) {
						JOptionPane.showMessageDialog(this,"\"Num. of Stages\" value have not applied.\n");
						throw new NumberFormatException();
					}
					Applybtn.setEnabled(false);
				}
			} else if (method.startsWith("specified") ) {
				String tmp1 = txt.getText();	//name
				String tmp2 = txt1.getText();	//cycle
				int num_cycle;
				try{
					num_cycle = Integer.parseInt(tmp2.trim());
				}catch(NumberFormatException e){
					new String();
					JOptionPane.showMessageDialog(this,"Please input an integer for " + txt.getText() + " stage cycle");
				throw e;
				}
				// Formatting the parsed cycle again drops surrounding spaces, so " 2 " is stored
				// as 2.
				String tmp2i = Integer.toString(num_cycle);

				String tmp3 = getStageAttributes();
				value = tmp1+","+tmp2i+","+tmp3;
			}
			return value;
		}

		/**
		 * On Enter, a count equal to the applied one only disables Apply. Text that is not an
		 * integer shows a message and falls back to the current count, so it too only disables
		 * Apply. Otherwise the rows are rebuilt; unlike Apply, this leaves Up and Down as the
		 * document listener set them.
		 */
		private class KeyDivider extends KeyAdapter {
			public void keyPressed(KeyEvent pEv) {
				if ( KeyEvent.getKeyText(pEv.getKeyCode()).equals("Enter") ){
				
					int	 number_buf = facNum;
	
					try{
						number_buf = Integer.parseInt(txt.getText());
					}catch(NumberFormatException nf){
						JOptionPane.showMessageDialog(ArchFrame.this.arf,"Please input an integer for Num. of Stages");
					}
	
					// ステージ数が変わっていなければ何もしない
					if (facNum == number_buf){
						Applybtn.setEnabled(false);
						return;
					}
					if( number_buf <= 0){
						JOptionPane.showMessageDialog(dygp,"Please input one or more value.");
						return;
					}
					
					facNum = number_buf;	//to change the number of stages
					Applybtn.setEnabled(false);
					replaceItemPanel();
				}
			}
		}
		
		// attribute / Up / Down ボタンのaction
		private class eventDivider implements ActionListener {
	        /**
	         * Each stage row has its own listener, and the source tells which of its buttons was
	         * pressed.
	         */
	        public void actionPerformed(ActionEvent ev) {
			    Object src = ev.getSource();
				if (src == abt) {
					stageAttrSelect();
				}else if(src == ubt) {
					changeStageOrder(UP_DIR);	//up 
				} else if(src == dbt) {
					changeStageOrder(DOWN_DIR);	//down
				}
			}
		}

		// ステージ数に合わせてステージの項目を作り直す
		public void replaceItemPanel() {
			// Keeps the first min(old, new) stage rows and appends new ones numbered after the
			// kept ones. Example: going from 3 to 5 keeps stages 1 to 3 and adds 4 and 5 as TMP
			// with cycle 1; going from 5 to 3 keeps stages 1 to 3 and drops 4 and 5.
			final int num = dygp.getItemCount();
			final ItemPanel[] ORG = new ItemPanel[num];
			
			int idx = 0;
			// 画面に表示されていた項目を取得
			for(int i = 0; i < num; i++) {
				if( dygp.isItemPanel(i) )
					ORG[idx++] = dygp.getItemPanel(i);
			}
			
			dygp.removeAll();
			// removeAll also dropped the title panel, so it is added again from the label text
			// read here.
			String ttl = dygp.getTitle();
			dygp.addTitle(ttl);
			
			// 既存の項目は新しいステージ数までを残す
			final int len = idx > facNum?facNum:idx;
			for(int i = 0; i < len; i++) {
				if( ORG[i] != null ) {
					// addItem applies dygp's state to the kept rows again.
					dygp.addItem(ORG[i]);
				}
			}

			// Shrinking drops the slots of removed stages, and growing adds null slots that the
			// new rows fill in setSpecified, which is why this comes before the loop.
			vctSpecified.setSize(facNum);

			// 足りない分のステージを追加する
			if ( idx < facNum ){
				for (int i = 0 ; i < facNum - idx ; i++) {
					int	order_num = i + idx + 1;
					String strParam = String.valueOf(order_num);
					DynamicItemPanel pdip = new DynamicItemPanel ();
					pdip.setType(strParam);
					pdip.setMidTitle("stage" + strParam);
					pdip.setLabel(strParam);
					pdip.setSpecified("TMP,1,");
					pdip.setUnit("[cycle]");

					dygp.addItem(pdip);
				}
			}
			dygp.refresh();
		}

		// APPLYボタンを押した直後はUP/DOWNボタンをdisableにする
		// 最後のステージ以外のDOWNは編集可能時に有効にできるよう記録する
		private void resetOrderBtnEnabled(){
			DynamicItemPanel	pdip;

			for (int i = 0 ; i < dygp.getItemCount() ; i++) {
				pdip=(DynamicItemPanel)dygp.getItemPanel(i);
				if (pdip != null){
					pdip.ubt.setEnabled(false);
					pdip.dbt.setEnabled(false);
					// The last row's Down is recorded FALSE so setEditable never enables it, while
					// other rows' Down buttons are recorded TRUE. The item count includes the
					// title panel, which replaceItemPanel adds first when there is one, so the
					// last index is the last stage.
					if (i == dygp.getItemCount() - 1)
						enableTab.put(pdip.dbt, false);
					else
						enableTab.put(pdip.dbt, true);
				}
			}
		}

// 各stageに対してどのアトリビュートがついているかを選択する
// ダイアログを表示し、選択した結果を文字列としてset
		private void stageAttrSelect() {
			// Fixed attribute names offered for every stage; those already in the attribute field
			// are ticked before the dialog opens.
			String[] selAtt = {"fetch","decode","register_read","exec","memory_read","memory_write","register_write"};
			String[] optStr = {"OK","Cancel"};
			int attNum = selAtt.length;
			JCheckBox[] ckBoxes = new JCheckBox[attNum];
			for(int i = 0; i < attNum; i++) {
				ckBoxes[i] = new JCheckBox(selAtt[i]);
			}
			String orgStr = getStageAttributes();
			if(orgStr != null) {
				StringTokenizer st = new StringTokenizer(orgStr,sep);
				while(st.hasMoreTokens()) {
					String selStr = st.nextToken().trim();
					for(int i = 0; i < attNum; i++) {
						if(ckBoxes[i].getText().compareTo(selStr) == 0) {
							ckBoxes[i].setSelected(true);
						}
					}
				}		
			}
			Object[] msg_opt = new Object[attNum+1];
			msg_opt[0] = "Please choose stage attributes";
			for(int i = 0; i < attNum; i++) {
				msg_opt[i+1] = ckBoxes[i];
			}
			int selFlg = JOptionPane.showOptionDialog(this,msg_opt,"Stage Attribute Selection",
												JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE,null,optStr,optStr[0]);
			// Cancel or closing the dialog keeps the attributes unchanged.
			if(selFlg != JOptionPane.OK_OPTION) return;

			String selStrAtt = null;
			for(int i = 0; i < attNum; i++) {
				if(ckBoxes[i].isSelected() == true) {
					if(selStrAtt == null ) {
						selStrAtt = ckBoxes[i].getText();
					} else {
						selStrAtt += " " + sep + " ";
						selStrAtt += ckBoxes[i].getText();
					}
				}
			}
			// At least one attribute is required; with none ticked the old value stays.
			if(selStrAtt == null) {
				JOptionPane.showMessageDialog(this,"Please choose stage attributes.");
				return;
			}
			setStageAttributes(selStrAtt);
		}
		
		// each row order changed up/down
		private void changeStageOrder (int request) {
			// Finds this row among dygp's item rows by its label and swaps name, cycle and
			// attributes with the row above or below. The labels, which are the stage numbers,
			// stay in place, and the same neighbours are swapped in vctSpecified.
			final int num = dygp.getItemCount();
			int ActiveIDX = 0;
			DynamicItemPanel oActive = null, oTaget = null;
			ArrayList lp = new ArrayList();

			for (int i = 0; i < num; i++ ) {
				if (dygp.isItemPanel(i))
					lp.add(dygp.getItemPanel(i));
			}

			// change array collection vctSpecified order at same time
			Object oTmp = null;

			// 自分のステージを探す
			while  (ActiveIDX < lp.size ()) {
				ItemPanel itm = (ItemPanel)lp.get(ActiveIDX);
				if (itm.getMethod().equals("specified") && itm.getLabel().equals(this.getLabel())) {
					oActive = (DynamicItemPanel)lp.get(ActiveIDX);
					// target data == activeIDX +- 1
					if (request == UP_DIR)		//up button push
						oTaget = (DynamicItemPanel)lp.get(ActiveIDX - 1);
					else//down button push
						oTaget = (DynamicItemPanel)lp.get(ActiveIDX + 1);

					break;
				}

				ActiveIDX++;
			}
			if (oTaget == null || oActive == null) {
				JOptionPane.showMessageDialog(ArchFrame.this,"Failed to change the order of the stages.");
				return;
			} else {
				// 名前、サイクル、アトリビュートを入れ替える
				String sArrActive	= oActive.txt.getText();
				String sArrActive1	= oActive.txt1.getText();
				String sattArrActive = oActive.getStageAttributes();

				String sArrTaget = oTaget.txt.getText();
				String sArrTaget1 = oTaget.txt1.getText();
				String sattArrTaget = oTaget.getStageAttributes();

				oActive.txt.setText(sArrTaget);
				oActive.txt1.setText(sArrTaget1);
				oActive.setStageAttributes(sattArrTaget);

				oTaget.txt.setText(sArrActive);
				oTaget.txt1.setText(sArrActive1);
				oTaget.setStageAttributes(sattArrActive);
				// remove and insert the element of vctSpecified
				if (request == UP_DIR){
					// Example: with vctSpecified [1, 2, 3], Up on stage 3 removes the element at 1
					// and inserts it at 2, giving [1, 3, 2]; Down on stage 1 gives [2, 1, 3].
					oTmp = vctSpecified.remove(ActiveIDX - 1);
					vctSpecified.insertElementAt(oTmp,ActiveIDX);
				} else {
					oTmp = vctSpecified.remove(ActiveIDX + 1);
					vctSpecified.insertElementAt(oTmp,ActiveIDX);
				}

				// 並べ替え後はステージ数を変更できなくする
				DynamicItemPanel pndip = (DynamicItemPanel)ArchFrame.this.gpCpuType.getItemPanel(0);
				// Item 0 of gpCpuType is taken as the stage-count row; its Apply button and field
				// are disabled after a reorder.
				pndip.Applybtn.setEnabled(false);
				pndip.txt.setEnabled(false);
			}

		}

	}

	/**
	 * Radio button whose text and action command are both the label, so getSelect can read the
	 * choice from the group. childPanel is the panel that changeItem shows for it.
	 */
	private class Select extends JRadioButton {
		public GridPanel childPanel;
		private boolean enable;
		
		private Select (ArchFrame.GridPanel cpp) {
			this(null, cpp);
		}

		private Select (String label) {
			this(label, null);
		}

		private Select () {
			this(null, null);
		}

		private Select (String title, ArchFrame.GridPanel cpp) {
			super();
			childPanel = cpp;
			setText(title);
			setActionCommand(title);
		}

		public void setEnabled(boolean enble) {
			super.setEnabled(enble);
			enable = enble;
		}	
		
		public boolean getEnabled() {
			return enable;
		}	
	}

	// radiobuttonDesign用
	private class SelectDesign extends Select {
		/**
		 * SelectDesign and SelectCom are separate types so DesignCheck can cast its source and
		 * ComCheck can tell design buttons from compiler buttons.
		 */
		private SelectDesign (String label) {
			super(label, null);
		}
	}

	// radiobuttonCom用
	private class SelectCom extends Select {
		private SelectCom (String label) {
			super(label, null);
		}
	}

	/**
	 * Serves both the plain radio choices and the menu items; the event source decides the action.
	 */
	private class eventDivider implements ActionListener {
		public void actionPerformed(ActionEvent ev) {
			Object src = ev.getSource();
			if(src instanceof Select) {
				Select sel = (Select)src;
				// SelectのParentはItemPanel、その ParentはGridPanel
				ItemPanel pnl = (ItemPanel)sel.getParent();
				pnl.changeItem(sel);
				((GridPanel)pnl.getParent()).refresh();
			} else if(src == miCmt) {
				commitAction();
			} else if(src == miCls) {
				closeAction();
			} else if(src == miSch) {
				searchAction(ev);
			} else if(src == miRep) {
				replaceAction(ev);
			} else if(src == miVer) {
				versionAction(ev);
			}
		}
	}

	/**
	 * Clicking the current design does nothing, and every real change clears fileType. Changing
	 * from Base Processor Design to New Design with Base Processor asks about the template: Yes
	 * sets fileType, No accepts the change and Cancel restores the old button. Changing from New
	 * Design with Base Processor to New Design asks for confirmation, and every other change is
	 * accepted without a prompt.
	 */
	private class DesignCheck implements ActionListener {
		public void actionPerformed(ActionEvent ev) {
			String[] msgopt =new String[1];
			String tmp = new String();

			SelectDesign src = (SelectDesign)ev.getSource();	// 変更するデザインのボタン
			String str = src.getText();

			if (str.equals(design)) {
				return;
			}
			//値の初期化
			fileType = "";
			int rtn = 0;

			if (design.equals("Base Processor Design") && str.equals("New Design with Base Processor")) {
				msgopt[0] = "Use this design as the Base Processor Template?";
				rtn = JOptionPane.showConfirmDialog (ArchFrame.this,
										msgopt,
										"Confirm",
										JOptionPane.YES_NO_CANCEL_OPTION,
										JOptionPane.QUESTION_MESSAGE);
				if (rtn == JOptionPane.YES_OPTION) {	// 「Yes」の時
					fileType = "BaseProcessor";
					msgopt[0] = "Save this Base Processor Template\nafter all steps completed.";
					JOptionPane.showMessageDialog(ArchFrame.this, msgopt,
										"Infomation",
										JOptionPane.INFORMATION_MESSAGE);
				}
			} else if (design.equals("New Design with Base Processor") && str.equals("New Design")) {
				msgopt[0] = "The origianl definitions of Base Processor\nare going to deleted.\n\nAre you sure to change?";
				rtn = JOptionPane.showConfirmDialog (ArchFrame.this,
										msgopt,
										"Confirm",
										JOptionPane.OK_CANCEL_OPTION,
										JOptionPane.QUESTION_MESSAGE);
			}
			// Closing the dialog returns CLOSED_OPTION, not this value, so the new choice is then
			// kept.
			if (rtn == JOptionPane.CANCEL_OPTION) {
				// 元のデザインの選択に戻す
				Container buttonPanel = src.getParent();
				// The buttons share a parent row, so the old choice is found there by its label
				// and selected again; the button group then deselects the new one.
				int parentNum = buttonPanel.getComponentCount();
				for (int i = 0; i < parentNum ; i++) {
					Component cmp = buttonPanel.getComponent(i);
					if (cmp instanceof JRadioButton) {
						if (((JRadioButton)cmp).getText().equals(design) ) {
							((JRadioButton)cmp).setSelected(true);
							cmp.requestFocus();
							break;
						}
					}
				}
				return;
			}
			design = str;
		}
	}

	/**
	 * A warning appears only when the compiler switches from No to Yes while the design is New
	 * Design with Base Processor. Cancel restores the previous compiler button, and every other
	 * change is accepted.
	 */
	private class ComCheck implements ActionListener {
		public void actionPerformed(ActionEvent ev) {
			String[] msgopt =new String[1];
			String tmp = new String();

			SelectCom src = (SelectCom)ev.getSource();		// 変更するコンパイラのボタン
			String str = src.getText();

			if (str.equals(compiler)) {
				return;
			}
			int rtn = 0;

			if (design.equals("New Design with Base Processor") && compiler.equals("No") && str.equals("Yes")) {
				msgopt[0] = "If this design with Base Processor is changed,\nthere is a possibility that the definitions of this desing\nare changed and the compiler working definitely\nis not generated.\n\nAre you sure to use the compiler?";
				rtn = JOptionPane.showConfirmDialog (ArchFrame.this,
										msgopt,
										"Warning",
										JOptionPane.OK_CANCEL_OPTION,
										JOptionPane.WARNING_MESSAGE);
			}
			if(rtn == JOptionPane.CANCEL_OPTION) {
				// 元の選択に戻す
				Container buttonPanel = src.getParent();
				int parentNum = buttonPanel.getComponentCount();
				for (int i = 0; i < parentNum ; i++) {
					Component cmp = buttonPanel.getComponent(i);
					if (cmp instanceof JRadioButton) {
						String label = ((JRadioButton)cmp).getText();
						if ( (cmp instanceof SelectDesign && label.equals(design)) ||
								(cmp instanceof SelectCom && label.equals(compiler))  ) {
							((JRadioButton)cmp).setSelected(true);
							cmp.requestFocus();
							break;
						}
					}
				}
				return;
			}
			compiler = str;
		}
	}
	
	
	/**
	 * A press or click on a text field makes it the field that Search "Next" and Replace act on.
	 * Events on the frame itself change nothing.
	 */
	private class mouseDivider extends MouseAdapter {
		public void mousePressed(MouseEvent evt) {
			selectField(evt);
		}

		public void mouseClicked(MouseEvent evt) {
			selectField(evt);
		}

		private void selectField(MouseEvent evt) {
			if(evt.getSource() instanceof JTextComponent) {
				selectedTc	= (JTextComponent)evt.getSource();
				foundTc		= selectedTc;
			}
		}
	}

	/**
	 * Forwards only changes of the Complete box.
	 */
	class changeDivider implements ItemListener {
		public void itemStateChanged(ItemEvent ievt) {
			if(ievt.getSource() == cmp) {
				completeAction(ievt);
			}
		}
	}

	/**
	 * Ticking Complete on a design that is not yet complete runs the checks and commit in order.
	 * Unticking a design that is not complete does nothing. Otherwise the frame becomes read-only
	 * or editable, and completeDesign is told the new state.
	 */
	protected void completeAction(ItemEvent ievt) {
		// complete値のCheck
		boolean sel = cmp.isSelected();

		if(sel) {
			// Complete: true にする時のcommit実行
			if(!getComplete()) {
				// コミット前completeチェック
				// completeチェックはビューの最初のgridpanelを対象とする。
				if(!completeCheck((GridPanel)tpnl.getComponent(0))) {
					// Unticking fires this listener again; that call finds the design still not
					// complete and returns at once.
					cmp.setSelected(false);
					return;
				}
				// max inst bit width
				if (!checkMaxInstBitWidth()) {
					cmp.setSelected(false);
					return;
				}
				// max data bit width
				if (!checkMaxDataBitWidth()) {
					cmp.setSelected(false);
					return;
				}
				// work name format
				if (!checkWorkNameFormat()) {
					cmp.setSelected(false);
					return;
				}
				// コミット
				if (!commit()) {
					cmp.setSelected(false);
					return;
				}
			}
		} else { // コンプリートをオフにする時
			// 既にCOMPしていなくてflagをOFFにする場合
			if (!getComplete()) return;
		}

		setEditable(!sel);
		
		// completeの処理実行。
		completeDesign(sel);
		
		// After completion a hidden MicroFrame is built over the parent's current database,
		// adjusted, closed and disposed without being shown.
		if (sel){
			MicroFrame mf = new MicroFrame();
			
			// 現在のDBでマイクロ命令画面のデータを更新する
			mf.setVisible(false);
			prt.curDB.setTopPosition();
			mf.init(prt,prt.curDB);
			mf.hidecall(prt,prt.curDB);
			
			mf.AdjustData();
			mf.closeAction();
			mf.dispose();
		}

	}

	// 編集可不可の設定
	private void setEditable( boolean sel ) {
		if(sel) {
			repaint();
		}
		setEditableSub(tpnl, sel);
		// Commit and Replace follow the state, while Search stays available in a read-only frame.
		miCmt.setEnabled(sel);
		miRep.setEnabled(sel);
	}

	// 実際の再帰処理部分
	private void setEditableSub(Container cont, boolean sel) {
		// Visits every component in the tree. A component recorded FALSE is always disabled, one
		// recorded TRUE follows sel, and one without an entry keeps its state while its children
		// are still visited.
		Component[] com = cont.getComponents();
		Object obj = null;
		for(int i = 0 ; i < com.length ; i++ ) {
			if((obj=enableTab.get(com[i])) != null ) {
				if((Boolean)obj==Boolean.FALSE) {
					((Container)com[i]).setEnabled(false);
				} else {
					( ( Container )com[i] ).setEnabled( sel );
				}
			}
			setEditableSub((Container)com[i], sel);
		}
	}

	/**
	 * Checks each enabled row of an enabled panel and recurses into the child currently shown for
	 * list and radio rows, so hidden choices are never checked. It stops at the first failing row
	 * with a message; an exception from getSelect returns false without a further message.
	 */
	private boolean completeCheck(GridPanel wpnl) {
		// disableなGridPanelはチェックしない
		if(!wpnl.enable) return true;

		int n = wpnl.getItemCount();
		for(int i = 0; i < n; i++) {
			// enableなItemPanelのみチェック
			if( !wpnl.isItemPanel(i) ) continue;
			if( !wpnl.getEnabled(i)) continue;
			String title, method, select;
			// 内部エラーの場合は失敗
			try {
				title = wpnl.getLabel(i);
				method = wpnl.getMethod(i);
				select = wpnl.getSelect(i);
			} catch (Exception e) {
				return false;
			}

			// 各methodごとの入力チェック
			if (method.compareTo("integer") == 0) {
				if(select == null || select.length() == 0) {
					JOptionPane.showMessageDialog(this,
						"Please input data for " + title + ".");
					return false;
				}
				if(!PeasDB.isNumber(select)) { 
					JOptionPane.showMessageDialog(this, 
						"Please input an integer for " + title + ".");
					return false;
				}
			} else if (method.compareTo("entry") == 0) {
				if(select == null || select.length() == 0) {
					JOptionPane.showMessageDialog(this,
						"Please input an Entry for " + title + ".");
					return false;
				}
			} else if (method.compareTo("message") == 0) {
				if(select == null || select.length() == 0) {
					JOptionPane.showMessageDialog(this,
						"Please input a Message for " + title + ".");
					return false;
				}
			} else if (method.compareTo("entint") == 0) { 
				// getSelect joins name and number with a comma, so a comma at 0 means an empty
				// name and a comma at the end means an empty number. Example: ",8" fails here,
				// "r0," fails below and "r0,x" fails as not an integer.
				if(select.indexOf(",") == 0) {
					JOptionPane.showMessageDialog(this,
						"Please input an Entry for " + title + ".");
					return false;
				}
				if(select.indexOf(",") == select.length()-1) {
					JOptionPane.showMessageDialog(this, "Please input data for " + title + ".");
					return false;
				}
				if(!PeasDB.isNumber(select.substring(select.indexOf(",")+1))) {
					JOptionPane.showMessageDialog(this, "Please input an integer for " + title + ".");
					return false;
				}
			} else if (method.startsWith("list") 
						|| method.startsWith("dylist")) {
				GridPanel chdPnl = wpnl.getchildG(i);
				if (chdPnl != null) {
					if(completeCheck(chdPnl) == false) {
						return false;
					}
				}
			} else if (method.startsWith("radiobutton")) {
				// 選択された方のgrid panelだけをチェックする
				GridPanel chdPnl = wpnl.getchildG(i);
				if (chdPnl != null) {
					if(completeCheck(chdPnl) == false) {
						return false;
					}
				}
			} else if(method.startsWith("factor")) {
				if(select == null || select.length() == 0) {
					JOptionPane.showMessageDialog(this, "Please input an Entry for " + title + ".");
					return false;
				}
			} else if (method.startsWith("specified")) {
				// name,cycle,attributesの3項目が揃い、名前に空白がないこと
				StringTokenizer parse = new StringTokenizer(select,",");
				// A stage needs three words, and an empty attribute field leaves only two.
				// Example: "IF,1,fetch" passes, while "IF,1," and "I F,1,fetch" fail.
				boolean sub1Flg = (parse.countTokens() == 3)?true:false;
				boolean sub2Flg = (parse.nextToken().indexOf(' ') != -1)?true:false;
				if(sub1Flg == false || sub2Flg == true) {
					String msg = "Please check the setting of pipeline stage " + title + ".\n"
								+"Do you set the stage name?\n"
								+"Do you select at least one attribute?";
					JOptionPane.showMessageDialog(this,msg);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Writes the whole tree as one brace string under AbsLevelArch with the Complete state first,
	 * parses it into a temporary PeasDB and copies the section into the parent's database.
	 * Dynamic-list panels are then written again and exchanged at their paths, before the design
	 * is saved and the file type and compiler step are passed on.
	 */
	protected void registData() {
		// 登録処理
		String tmpStr = "";
		GridPanel fpnl = null;
		String hed = "AbsLevelArch";

		// データ再構成
		fpnl = (GridPanel)tpnl.getComponent(0);

		if(cmp.isSelected()) {
			tmpStr = hed + "{Complete{ON" + "}"
							+ setDBstring(fpnl) +"}";
		} else {
			tmpStr = hed + "{Complete{OFF" + "}"
							+ setDBstring(fpnl) +"}";
		}

		// tmp にtmpStrをDBとして読み込む
		PeasDB tmp;
		if( (tmp = new PeasDB()) != null) {
			if(tmp.trace(tmpStr, 2)) {
				// curDBに反映
				prt.curDB.copyArchSectionValue(tmp, hed);
				prt.setRgstFlg();
			} else {
				JOptionPane.showMessageDialog(this,"Can't register by internal error.");
			}
		} else {
			JOptionPane.showMessageDialog(this,"Can't register by internal error.");
		}
		
		// 動的リストを探して、DB文字列にしてcurDBの該当部分と入れ替える
		SearchDylist dylst = new SearchDylist();
		dylst.searchDyGridPanel(fpnl);

		// SearchDylist stores each panel followed by its path, so half the item count is the
		// number of lists.
		String[] strar = new String[dylst.getItemNum()/2];

		// GridPanelとpathが対になって格納されている
		for(int i = 0; i < dylst.getItemNum() ; i +=2) {
			strar[i/2] = new String(setDBstring((GridPanel)dylst.getItem(i)));
			// Keeps what lies between the first '{' and the last '}', dropping the panel's own
			// title. Example: "Regs{midTitle{m}r0{...}}" becomes "midTitle{m}r0{...}".
			strar[i/2] = new String(strar[i/2].substring(strar[i/2].indexOf('{')+1,strar[i/2].lastIndexOf('}')));
			prt.curDB.exchangePart((String)dylst.getItem(i+1), strar[i/2]);
		}
		
		saveDesign();

		prt.setRgstFlg();
		prt.setFileType(fileType);
		
		prt.setCompilerStep(prt.curDB);
	}

	/**
	 * Collects each dylist child panel together with a path made of "{type{title" steps added
	 * after AbsLevelArch. The path grows for every visited row that has a child panel and is reset
	 * when each search call ends.
	 */
	private class SearchDylist {
		// 動的リストのGridPanelと、その位置（path）を
		// ２つペアにして格納する
		private Vector fmpv = new Vector();
		private String path = new String();
		
		private SearchDylist() {
			initPath();
		}
		
		private void addItem(Object item) {
			fmpv.addElement(item);
		}
		
		private int getItemNum() {
			return fmpv.size();
		}
		
		private Object getItem(int idx) {
			return fmpv.elementAt(idx);
		}
		
		private void addPath(String str) {
			path += "{"+str;
		}
		
		private String getPath() {
			return path;
		}
		
		private void initPath() {
			path = "AbsLevelArch";
		}
		
		private void searchDyGridPanel(GridPanel fpnl) {
			int fnum = fpnl.getItemCount();
			for(int i = 0; i < fnum; i++ ) {
				if(fpnl.isItemPanel(i)) {
					ItemPanel ipnl;
					if( (ipnl = fpnl.getItemPanel(i)) == null ) continue;
					GridPanel cpnl;
					if( (cpnl = ipnl.childPanel) == null ) continue;
					// childPanelをチェック
					addPath(ipnl.getType());
					addPath(cpnl.getTitle());
					String chkStr = ipnl.getMethod();
					// 動的リストのみ格納する
					if(chkStr.startsWith("dylist")) {
						addItem(cpnl);
						addItem(getPath());
					}
				} else if(fpnl.isGridPanel(i)) {
					GridPanel tmp;
					if( (tmp = fpnl.getGridPanel(i)) == null ) continue;
					// 再帰的にGridPanelを調べる
					searchDyGridPanel(tmp);
				}
			}
			initPath();
		}
	}
					
	// GridPanelの内容をDB形式の文字列にする
	private String setDBstring(GridPanel fpnl) {
		// Each row becomes type{midTitle{..}label{..}method{..}unit{..}select{..}, plus
		// enable{false} for a disabled row. The GridPanels that directly follow it are written
		// inside it before its closing brace. A titled panel is wrapped as Title{midTitle{..}...},
		// with spaces in the title turned back into underscores.
		String tmpRetStr = "";
		// ItemPanelがあった場合、その後に続くGridPanelの後で閉じる
		boolean flg;
		int n = fpnl.getItemCount();
		int i = 0;
		while(i < n) {
			flg = false;
			if( fpnl.isItemPanel(i) ) {
				String midttl = fpnl.getMidTitle(i);
				String type = fpnl.getType(i);
				String label = fpnl.getLabel(i);	
				String method = fpnl.getMethod(i);	
				String unit = fpnl.getUnit(i);	
				String select = fpnl.getSelect(i);

				type = PeasDB.checkDBform(type);
				label = PeasDB.checkDBform(label);
				method = PeasDB.checkDBform(method);
				unit = PeasDB.checkDBform(unit);
				// Every value passes through PeasDB.checkDBform before it is placed between
				// braces.
				select = PeasDB.checkDBform(select);
				
				String tmp;
				if(!fpnl.getEnabled(i)){
					// ItemPanelがDisableの場合はenable要素を付加する
					tmp = type + '{'
                           +"midTitle"+'{'+midttl+'}'
                           +"label" + '{' + label + '}'
                           +"method" + '{' + method + '}'
	                            +"unit" + '{' + unit + '}'
	                            + "select" + '{' + select + '}'
	                            +"enable" + '{' + "false"+'}';
				} else {
					tmp = type + '{'
                           +"midTitle"+'{'+midttl+'}'
                           +"label" + '{' + label + '}'
                           +"method" + '{' + method + '}'
	                            +"unit" + '{' + unit + '}'
	                            + "select" + '{' + select + '}';
				}
				tmpRetStr = tmpRetStr + tmp;
				flg = true;
			}
            
			i++;
			// 直後に続くGridPanelを再帰的に文字列化する
			while(i < n && fpnl.isGridPanel(i)) {
				// Child panels come right after their row, so they end up nested inside that row's
				// entry.
				tmpRetStr = tmpRetStr + setDBstring(fpnl.getGridPanel(i));
				i++;
			}
			
			if(flg) {
				tmpRetStr = tmpRetStr + "}";
			}
		}

		// mainTitle
		String title = fpnl.getTitle();
		String midTitle = fpnl.getMidTitle();
		if(title != null && title.length() != 0) title = title.replace(' ','_');
		if ( title != null && title.length() > 0) {
			title = PeasDB.checkDBform(title);
			tmpRetStr = title + "{midTitle{"+midTitle+"}" + tmpRetStr + '}';
		}
		return tmpRetStr;
	}

	/**
	 * Finds the MAXInstBitWidth row anywhere in the tree; its value must be an integer from 1 to
	 * 256. Example: 0 and 257 are refused, while 32 passes.
	 */
	private boolean checkMaxInstBitWidth (){
		String	str = null;
		int intNum = 0;

		str = getEntityFromGridPanel((GridPanel)tpnl.getComponent(0),
									"MAXInstBitWidth");
		if( str == null ){
			JOptionPane.showMessageDialog(this,"Can't get Max inst. bit width.\nPlease input Max inst bit width.");
			return false;
		}

		//文字列を数値に変換
		try {
			intNum = Integer.parseInt(str);
		}catch(NumberFormatException e){
			JOptionPane.showMessageDialog(this,"Max inst. bit width in Architecture Design is illegal number format.");
			return false;
		}
		
		if(intNum > MAX_INST_BIT_WIDTH){
			JOptionPane.showMessageDialog(this,"Max inst. bit width in Architecture Design must be equal or less than " + MAX_INST_BIT_WIDTH + ".");
			return false;
		}
		if(intNum <= 0){
			JOptionPane.showMessageDialog(this,"Max inst. bit width in Architecture Design must be more than 0.");
			return false;
		}
		
		return true;
	}

	/**
	 * Same search for MAXDataBitWidth, with only a lower limit: the value must be a positive
	 * integer.
	 */
	private boolean checkMaxDataBitWidth (){
		String	str = null;
		int intNum = 0;
		
		str = getEntityFromGridPanel((GridPanel)tpnl.getComponent(0),
									"MAXDataBitWidth");
		if( str == null ){
			JOptionPane.showMessageDialog(this,"Can't get Max data bit width.\nPlese input Max data bit width.");
			return false;
		}
		try {
			intNum = Integer.parseInt(str);
		}catch(NumberFormatException e){
			JOptionPane.showMessageDialog(this,"Max data bit width in Architecture Design is illegal number format.");
			return false;
		}
		if(intNum <= 0){
			JOptionPane.showMessageDialog(this,"Max data bit width in Architecture Design must be more than 0.");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Adjusts micro-instruction data when the count of stages that are not common changes.
	 * Example: 5 stages with 2 common gives 3; a new 6 with 2 gives 4, so one child is added. A
	 * new 4 with 2 gives 2, and the user chooses to merge or discard from child 3 on. An equal
	 * count, or no micro-instructions, changes nothing.
	 */
	private boolean changeStageNum() {
		int microInstNum;
		PeasDB pdb = prt.curDB;
		
		microInstNum = pdb.getMicroInstNum();
		if(microInstNum==0) {
			// current unit has no microinst
			return	true;
		}
		
		//get stagenum of table data
		int		i;
		int		newNstg = 0, newCommonStg = 0, newNon = 0;
		String	str = null;
		
		try {
			str = getEntityFromGridPanel((GridPanel)tpnl.getComponent(0),
										"StageNum");
		} catch (Exception e) {
			return false;
		}

		if( str == null ){
			JOptionPane.showMessageDialog(this,"Can't get # of Stage.\nPlease input # of Stage in Architecture Design.");
			return false;
		}
		try {
			i = Integer.parseInt(str);
			newNstg = i;
		}catch(NumberFormatException e){
			JOptionPane.showMessageDialog(this,"# of Stage in Architecture Design is illegal number format.");
			return false;
		}
		if ( newNstg > MAX_STAGE_NUM ){
			JOptionPane.showMessageDialog(this,"# of Stage in Architecture Design is more than " + String.valueOf(MAX_STAGE_NUM) + ".");
			return false;
		}
		
		str = getEntityFromGridPanel((GridPanel)tpnl.getComponent(0),
									"CommonStageNum");
		if( str == null ){
			JOptionPane.showMessageDialog(this,"Can't get # of Common Stage.\nPlease input # of Common Stage in Architecture Design.");
			return false;
		}
		try {
			i = Integer.parseInt(str);
			newCommonStg = i;
		}catch(NumberFormatException e){
			JOptionPane.showMessageDialog(this,"# of Common Stage in Architecture Design is illegal number format.");
			return false;
		}
		
		//get # of stage of microinst_data
		int		old_nstg,old_ncstg,old_non;
		
		// The old values are read by absolute path, so the position is reset first.
		pdb.setTopPosition();
		
		String stg_num_str = pdb.getString("AbsLevelArch" + '{' + "CPUtype" + '{' + "Pipeline" + '{' + "StageNum" + '{' + "select");
		if (stg_num_str==null){
			JOptionPane.showMessageDialog(this,"Can't get # of Stage in design data before changing.");
			return false;
		}
		try {
			old_nstg = Integer.parseInt(stg_num_str);
		}catch(NumberFormatException e){
			return false;
		}
		
		String stg_cnum_str = pdb.getString("AbsLevelArch" + '{' + "CPUtype" + '{' + "Pipeline" + '{' + "CommonStageNum" + '{' + "select");	
		if (stg_cnum_str==null){
			JOptionPane.showMessageDialog(this,"Can't get # of Common Stage in design data before changing.");
			return false;
		}
		try {
			old_ncstg = Integer.parseInt(stg_cnum_str);
		}catch(NumberFormatException e){
			return false;
		}
		
		old_non = old_nstg - old_ncstg;
		newNon = newNstg - newCommonStg;
		// At least one stage must not be common: 3 stages with 3 common are refused.
		if (newNon <= 0) {
			JOptionPane.showMessageDialog(this,"# of Common Stage must be less than # of Stage.\nPlease correct whichever in Architecture Design.");
			return false;
		}
		if (old_non == newNon) {		//   non = not common stage num
			return true;
		} else if (old_non < newNon) {
			pdb.addMicroInstChildren(newNon - old_non);
		} else {
			int flg = selectDialog(old_non,newNon);
			if (flg == -1) {
				return false;
			} else if (flg == CHOICE_MERGE) {
				// newNon + 1 is the first child past the new count: going from 3 to 2 passes 3.
				pdb.mergeMicroInstLastChildren(newNon + 1);
			} else {
				pdb.discardMicroInstLastChildren(newNon + 1);
			}
		}
		return true;
	}

	// Work name must not contain ", (, ) or .
	private boolean checkWorkNameFormat(){
		
		// Both the value and the label come from the row typed FhmWorkname, found anywhere in the
		// tree.
		GridPanel gpnl = (GridPanel)tpnl.getComponent(0);
		String	str = getEntityFromGridPanel(gpnl, "FhmWorkname");
		String	lavel = getLabelFromGridPanel(gpnl, "FhmWorkname");
		
		if( str.indexOf(34) >= 0 ){	//"
			JOptionPane.showMessageDialog(this,"\" is illegal at " + lavel + ".");
			return false;	
		}else if(str.indexOf(40) >= 0){	//(
			JOptionPane.showMessageDialog(this,"( is illegal at " + lavel + ".");
			return false;	
		}else if(str.indexOf(41) >= 0){	//)
			JOptionPane.showMessageDialog(this,") is illegal at " + lavel + ".");
			return false;	
		}else if(str.indexOf(46) >= 0){	//.
			JOptionPane.showMessageDialog(this,". is illegal at " + lavel + ".");
			return false;	
		}

		return true;
	}

	/**
	 * Passes vctSpecified to the database only when it differs from 1, 2, ..., n. Example: [1, 3,
	 * 2] differs at index 1, while [1, 2, 3] returns at once.
	 */
	private void changeStageOrder(){
		PeasDB pdb = prt.curDB;
		int microInstNum;
		
		microInstNum = pdb.getMicroInstNum();
		if(microInstNum == 0) {
			//current unit has no microinst
			return;
		}
		
		// 並び順が変わっていなければ何もしない
		int i = 0;
		while ( i < vctSpecified.size() ){
			String str = vctSpecified.elementAt(i).toString();
			int num = Integer.parseInt(str);
			if ( num == i + 1){
				i++;
			} else {
				break;
			}
		}
		if ( i == vctSpecified.size() )
			return;
		
		pdb.changeMicroInstOrder(vctSpecified);
	}
	
	/**
	 * Depth-first search by position. An item row whose type equals target returns its select
	 * value after checkDBform; otherwise the GridPanels directly after the current position are
	 * searched before moving on. The first match in that order wins, and null means none.
	 */
	protected String getEntityFromGridPanel (ArchFrame.GridPanel parent,
				String target) {
		int len = parent.getItemCount();
		

		int i = 0;
		while ( i < len	) {
			if						// 対象をさがす
			(parent.isItemPanel(i) && parent.getType(i).compareTo(target) == 0)
			{
				String select = parent.getSelect(i);
				select = PeasDB.checkDBform(select);
				if (select != null)
					return select;
				else
					return null;
			} else {
				i++;
				GridPanel child = null;
				String ret = null;
				// 続くGridPanelを再帰的に検索する
				while ( i < len && parent.isGridPanel(i) ) {
					if((child = parent.getGridPanel(i)) != null){
						if((ret=getEntityFromGridPanel(child, target))!=null)
							return ret;
					}
					i++;
				}
			}
		}
		return null;
	}
	
	/**
	 * Same walk as getEntityFromGridPanel, returning the row's label instead of its value.
	 */
	private String getLabelFromGridPanel (ArchFrame.GridPanel parent,
			String target) {
		int len = parent.getItemCount();
		
		int i = 0;
		while ( i < len	) {
			if						// 対象をさがす
			(parent.isItemPanel(i) && parent.getType(i).compareTo(target) == 0)
			{
				String label = parent.getLabel(i);
				label = PeasDB.checkDBform(label);
				if (label != null)
					return label;
				else
					return null;
			} else {
				i++;
				GridPanel child = null;
				String ret = null;
				// 続くGridPanelを再帰的に検索する
				while ( i < len && parent.isGridPanel(i) ) {
					if((child = parent.getGridPanel(i)) != null){
						if((ret=getLabelFromGridPanel(child, target))!=null)
							return ret;
					}
					i++;
				}
			}
		}
		return null;
	}

	
	/**
	 * Returns -1 for Cancel and otherwise the combo index, which equals CHOICE_MERGE or
	 * CHOICE_DISCARD because the items are added in that order. Closing the dialog returns
	 * CLOSED_OPTION, not NO_OPTION, so the combo choice is used then.
	 */
	private int selectDialog (int ofn, int nwn) {
		Object[] sem = new Object[3];
		String[] sop = {SELECT,CANCEL};
		String[] slst = {MERGE,DISCARD};
		
		JComboBox jcm = new JComboBox();
		jcm.addItem(slst[CHOICE_MERGE]);
		jcm.addItem(slst[CHOICE_DISCARD]);

		
		sem[0] = "# of Stage is changed from " + ofn + " to " + nwn + '.';
		sem[1] = "Select a way of handling description of missing Stage.";
		sem[2] = jcm;
		
		int selSts= JOptionPane.showOptionDialog (this,
								sem,
								"Change stage number Confirm",
								JOptionPane.YES_NO_OPTION,
								JOptionPane.PLAIN_MESSAGE,
								null,
								sop,
								sop[0]);
		// "Cancel" が押された
		if(selSts==JOptionPane.NO_OPTION) {
			return -1;
		}
		
		return jcm.getSelectedIndex();
	}

	// メニューの配置
	private void setMenubar() {
		// Builds AWT menus; one eventDivider serves every item and tells them apart by source.
		MenuBar mb = new MenuBar();

		// FILEメニュー
		Menu wmenu = new Menu("File");
		miCmt = new MenuItem("Commit");
		wmenu.add(miCmt);
		miCls = new MenuItem("Close");
		wmenu.add(miCls);
		mb.add(wmenu);

		// SEARCHメニュー
		mSch = new Menu("Search");
		miSch = new MenuItem("Search");
		mSch.add(miSch);
		miRep = new MenuItem("Replace");
		mSch.add(miRep);
		mb.add(mSch);

		// Helpメニュー
		wmenu = new Menu("Help");
		miVer = new MenuItem("Version ...");
		wmenu.add(miVer);
	
		mb.add(wmenu);
		mb.setHelpMenu(wmenu);
		setMenuBar(mb);

		// Action Listenerの追加
		eventDivider ed = new eventDivider();
		miCmt.addActionListener(ed);
		miCls.addActionListener(ed);
		miSch.addActionListener(ed);
		miRep.addActionListener(ed);
		miVer.addActionListener(ed);
	}

	/**
	 * The stage count is adjusted first, and a refusal there stops the commit before anything is
	 * written. The reorder then goes to the micro-instruction data and the tree is registered.
	 * vctSpecified is then reset to 1, 2, ..., n, so the next commit sees no pending reorder.
	 */
	private boolean commit () {
		if(!changeStageNum())
			return false;
		changeStageOrder();
		registData();
		// 並び順の記録を初期状態に戻す
		for (int i = 0; i < vctSpecified.size(); i++) {
			vctSpecified.setElementAt(i + 1, i);
		}
		return true;
	}

	// Return: 実行フラグ
	protected boolean commitAction() {
		if(!commit())
			return false;
		setEditable(!cmp.isSelected());
		return true;
	}

	/**
	 * An editable frame that is not complete asks whether to register. Yes commits, and a failed
	 * commit keeps the frame open; No closes without writing; Cancel keeps it open. A read-only or
	 * completed frame closes without asking.
	 */
	protected void closeAction() {
		if(status==SubFrame.EDITABLE && (!getComplete())) {
			// 登録確認ダイアログ
			int ans = JOptionPane.showConfirmDialog(this, REGIST, "Confirm",
										JOptionPane.YES_NO_CANCEL_OPTION);
			if(ans == JOptionPane.YES_OPTION) {
				if(!commit()) {
					return;
				}
			} else if(ans == JOptionPane.CANCEL_OPTION) {
				return;
			}
			showUncompletedProcesses();
		}
		// 検索を閉じる
		asf.close();

		// 置換を閉じる
		arf.close();

		setVisible(false);

		// Emptying tpnl makes the root built by the next setData component 0 again.
		tpnl.removeAll();
		tpnl.setLayout(new FlowLayout(FlowLayout.LEFT));

		finishDesign();

		changeStatus(this,SubFrame.CLOSED);
	}

	/**
	 * The window is centred using the screen size the parent holds; it is positioned even when an
	 * open Replace window keeps it from showing.
	 */
	protected void searchAction(ActionEvent ae) {
		// 画面中央に配置
		Dimension dim = asf.getSize();
		int xp = (prt.screenSize.width - dim.width) / 2;
		int yp = (prt.screenSize.height - dim.height) / 2;
		Point loc = new Point(xp, yp);
		asf.setLocation(loc);

		// replaceが表示中は開かない
		if(arf.isShowing()) {
			JOptionPane.showMessageDialog(arf,"Now Replace Window is opened. ");
			return;
		}
		asf.setVisible(true);
	}

	/**
	 * Mirror of searchAction: Replace does not open while Search is shown.
	 */
	protected void replaceAction(ActionEvent ae) {
		// 画面中央に配置
		Dimension dim = arf.getSize();
		int xp = (prt.screenSize.width - dim.width) / 2;
		int yp = (prt.screenSize.height - dim.height) / 2;
		Point loc = new Point(xp, yp);
		arf.setLocation(loc);

		// searchが表示中は開かない
		if(asf.isShowing()) {
			JOptionPane.showMessageDialog(arf,"Now Search Window is opened. ");
			return;
		}

		arf.setVisible(true);
	}

	protected void versionAction(ActionEvent ae) {
		// Version Windowを開く
		prt.vf.call(prt, prt.curDB);
	}

	// 終了するときの後始末
	public void doLastThing() {
		// Drops the references and calls doLastThing on the search and replace windows; afterwards
		// these fields are null, so the search, editing and build methods cannot be used.
		tpnl		= null;
		spnl		= null;
		cmp			= null;
		miCmt		= null;
		miCls		= null;
		mSch		= null;
		miSch		= null;
		miRep		= null;
		miVer		= null;

		// search / replace Frame
		if (asf != null) {
			asf.doLastThing();
			asf = null;
		}
		if (arf != null) {
			arf.doLastThing();
			arf = null;
		}

		// JTextComponent
		if(vecTf != null) {
			vecTf.removeAllElements() ;
			vecTf = null;
		}
		mDiv		= null;
		foundTc		= null;
		selectedTc	= null;
		
		// enable状態表
		if (enableTab != null) {
			enableTab.clear();
			enableTab = null;
		}
	}

	// 指定したタイトルを持つGridPanelを再帰的に探す
	private GridPanel getGridPanelWithTitle(GridPanel grobj,String title) {
		// Searches the nested GridPanels depth-first and returns the first whose title equals
		// title; the title of grobj itself is not compared. The comparison uses the displayed
		// label text, in which addTitle has replaced underscores with spaces.
		int fnum = grobj.getItemCount();
		for(int i = 0; i < fnum; i++ ) {
			if(grobj.isGridPanel(i)) {
				GridPanel tmp;
				if( (tmp = grobj.getGridPanel(i)) != null ) {
					if(tmp.getTitle().compareTo(title) == 0) {
						return tmp;
					}
					GridPanel ctmp = getGridPanelWithTitle(tmp,title);
					if(ctmp != null) return ctmp;
				}
			}
		}
		return null;
	}
	
	// ステージ項目を持つGridPanelを取得する
	private GridPanel getDynamicItemPanel() {
		// dygpTitle is known only after a factor row has been built; without one the result is
		// null.
		GridPanel retpnl = null;

		retpnl = getGridPanelWithTitle((GridPanel)tpnl.getComponent(0),this.dygpTitle);
				
		return retpnl;
	}
	
}
