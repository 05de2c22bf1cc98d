/*
 * Shows a small window in which the user picks what to sort (instruction types or instructions),
 * the sort direction, and up to three sort keys, then hands those choices to the owning
 * InstFrame's sort method. Choosing an area radio button refills all three key combo boxes from
 * the matching label list, and the third combo is disabled in the type area. Pressing sort turns
 * each combo's selected index into a key bit through a shared index table and passes the area,
 * direction and key array on. Pressing end or the close box only hides the window, so its
 * selections are kept for the next showing.
 */
package peas3;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
   命令フォーマットエディタのソートの独立ウィンドウクラス
 */
public class SortFrame extends JFrame {
    // 表示上のコンポーネント
    private JRadioButton typeRb, instRb;		// C S の選択
    private JRadioButton norRb, revRb;		// 正順・逆順の選択
    /**
     * There are always three combos, sized from KEY_STRING_INST; the constructor adds indices 0 to
     * 2 by hand, so the array length and the three labelled rows must change together.
     */
    private JComboBox[] keyCombo;			// キーの選択
    private JButton sortBtn, endBtn;		// ボタン
    /**
     * Owner that receives the sort request; doSort calls its sort without a null check, so the
     * constructor must be given a real frame.
     */
    private InstFrame prt;
	
    // C S の定数
    public final static int INSTTYPE = 0;
    /**
     * Passed as the first argument of the owner's sort: INSTTYPE when the Inst Type button is on,
     * INST otherwise.
     */
    public final static int INST = 1;
    // 正順か逆順か
    public final static int NORMAL = 0;
    public final static int REVERSE = 1;
	
    // ソートキーの種類
    static final int NONE = 0b00000000;
    /**
     * Key codes are distinct bits (NAME 1, TYPE 2, VALID 4), and NONE, which is 0, marks an unused
     * key slot.
     */
    static final int NAME = 0b00000001;
    static final int TYPE = 0b00000010;
	
    // 有効ビット
    static final int VALID = 0b00000100;

    private final static String KEY_STRING_TYPE[] = {"Valid","Name"};
    /**
     * Both label lists start with the same entries in the same order, so a combo index means the
     * same key in either area. KEY_VALUE below maps each index after the leading blank; for
     * example, "Name" at index 2 maps to NAME and "Type" at index 3 maps to TYPE.
     */
    private final static String KEY_STRING_INST[] = {"Valid","Name","Type"};
    // コンボの選択位置に対応するキー値（先頭は空欄）
    private final static int KEY_VALUE[] = {NONE,VALID,NAME,TYPE};
    // サイズ指定用の定数
    private static final int hPanel3min = 90;
    /**
     * Heights of the key, area/direction and button panels; the key panel uses its maximum height
     * as its preferred height.
     */
    private static final int hPanel2min = 60;
    private static final int hPanelBmin = 35;
    private static final int hPanel3max = 250;
    private static final int hPanel2max = 160;
    private static final int hPanel2pref = 100;
    private final int hWind = 260;
    private final int wWind = 150;
    private final static int BORDERSIZE = 5;
	
    // コンストラクタ
    public SortFrame(InstFrame prt,String Title) {
	this.prt = prt;
	setBackground(SubFrame.COLOR);
	setSize(wWind, hWind);
	setTitle(Title);
	// レイアウトマネージャ
	GridBagLayout g = new GridBagLayout();
	getContentPane().setLayout(g);
	// GridBagConstraintsオブジェクトの実体化
	GridBagConstraints c = new GridBagConstraints();
	// 各エリアの最小サイズ等の指定
	Dimension pmin3 = new Dimension(wWind, hPanel3min);
	Dimension pmin2 = new Dimension(wWind, hPanel2min);
	Dimension pminB = new Dimension(wWind, hPanelBmin);
	Dimension pmax3 = new Dimension(wWind, hPanel3max);
	Dimension pmax2 = new Dimension(wWind, hPanel2max);
	Dimension ppref2 = new Dimension(wWind, hPanel2pref);

	// 本来の領域を格納するPanel
	Container base = getContentPane();
	// C S のエリア設計
	// 各メニューボタン
	typeRb = new JRadioButton("Inst Type");
	instRb = new JRadioButton("Inst");
	// ボタングループにいれてある
	ButtonGroup bg1 = new ButtonGroup();
	bg1.add(typeRb);
	bg1.add(instRb);
	typeRb.addItemListener(new AreaListener());
	// Each button gets its own AreaListener, but the listener reads typeRb's current state rather
	// than the event, so the deselect and select events of one switch produce the same refill.
	instRb.addItemListener(new AreaListener());
	// 表示パネルの宣言
	JPanel pan2 = new JPanel();
	pan2.setMinimumSize(pmin2);
	pan2.setMaximumSize(pmax2);
	pan2.setPreferredSize(ppref2);
	pan2.setLayout(new GridLayout(2,1));
	pan2.add(typeRb);
	pan2.add(instRb);
	pan2.setBorder(BorderFactory.createTitledBorder("Sort Area"));
	// The area panel goes in grid row 0 spanning two columns; the direction panel takes row 1, the
	// key panel rows 2 and 3, and the buttons row 4.
	SubFrame.addOnGrid(base, pan2, g, c, 0, 0, 2, 1, 1, 1);
		
	// 正順逆順の選択肢
	norRb = new JRadioButton("Normal");
	revRb = new JRadioButton("Reverse");
	// ボタングループにいれてある
	ButtonGroup bg2 = new ButtonGroup();
	bg2.add(norRb);
	bg2.add(revRb);

	// 表示パネルの宣言
	JPanel pan3 = new JPanel();
	pan3.setMinimumSize(pmin2);
	pan3.setMaximumSize(pmax2);
	pan3.setPreferredSize(ppref2);
	pan3.setLayout(new GridLayout(2,1));
	pan3.add(norRb);
	pan3.add(revRb);
	pan3.setBorder(BorderFactory.createTitledBorder("Sort Direction"));
	SubFrame.addOnGrid(base, pan3, g, c, 0, 1, 2, 1, 1, 1);
	
	// 各キー選択コンボ表示部
	keyCombo = new JComboBox[KEY_STRING_INST.length];
	// The combos start empty and get their items only when AreaListener first fires.
	for(int i = 0; i < keyCombo.length; i++)
	    keyCombo[i] = new JComboBox();
	// キーのエリア設計
	JPanel pan4 = new JPanel();
	pan4.setMinimumSize (pmin3);
	pan4.setMaximumSize (pmax3); 
	pan4.setPreferredSize (pmax3);
	pan4.setLayout(new GridLayout(3,2));
	pan4.add(new JLabel("1st key"));
	pan4.add(keyCombo[0]);
	pan4.add(new JLabel("2nd key"));
	pan4.add(keyCombo[1]);
	pan4.add(new JLabel("3rd key"));
	pan4.add(keyCombo[2]);
	pan4.setBorder(BorderFactory.createTitledBorder("Sort Field"));
	SubFrame.addOnGrid(base, pan4, g, c, 0, 2, 2, 2, 1, 1);

	// 実行イベントを渡す
	RadioListener radioLi = new RadioListener();
	// ボタンエリア定義
	sortBtn = new JButton("sort");
	// One listener serves both buttons and tells them apart by the event source.
	sortBtn.addActionListener(radioLi);
	endBtn = new JButton("end");
	endBtn.addActionListener(radioLi);

	// ボタンエリアをGridLayoutに設定
	JPanel pan5 = new JPanel();
	pan5.setMinimumSize(pminB);
	pan5.setMaximumSize(pminB);
	pan5.setPreferredSize(pminB);
	pan5.setLayout(new GridLayout(1,2));
	pan5.add(sortBtn);
	pan5.add(endBtn);

	// ボタンエリアをBaseに配置
	pan5.setBorder(BorderFactory.createEmptyBorder(BORDERSIZE,BORDERSIZE,BORDERSIZE,BORDERSIZE));
	SubFrame.addOnGrid(base, pan5, g, c, 0, 4, 2, 1, 1, 1);
	// defaultに設定
	typeRb.setSelected(true);
	// Selecting typeRb just above changes its state, which fires AreaListener and fills the combos
	// in the type layout before the window is shown; without it the combos would stay empty.
	// Normal direction is the default.
	norRb.setSelected(true);
	// ウィンドウイベント受理アダプタを導入
	addWindowListener(new winDivider());
    }

    //------------------------------------------------------
    // 以下内部クラス
    //------------------------------------------------------
    //ｘボタンイベントリスナー
    private class winDivider extends WindowAdapter {
	public void windowClosing(WindowEvent e) {
	    // Only hides the frame, so the owner can show the same instance again with its last
	    // choices.
	    if(e.getSource() == SortFrame.this) {
		SortFrame.this.setVisible(false);
	    }
	}
    }

    
    //------------------------------------------------------
    // ボタンリスナー
    //------------------------------------------------------
    private class RadioListener implements ActionListener {
	public void actionPerformed(ActionEvent ev) {
	    Object src = ev.getSource();
	    if(src.equals(sortBtn)){
		doSort();
	    } else if(src.equals(endBtn)) {
		SortFrame.this.setVisible(false);
	    }
	}
    }

    //------------------------------------------------------
    // 領域選択のリスナー
    //------------------------------------------------------
    private class AreaListener implements ItemListener {
	/**
	 * Rebuilds every combo with a blank entry first and then the area's labels, which resets each
	 * selection to the blank at index 0. The type area has only two labels, so the third combo is
	 * disabled; its selection stays at the blank, so it contributes NONE.
	 */
	public void itemStateChanged(ItemEvent e){
	    String[] item;
	    if(typeRb.isSelected()) {
		item = KEY_STRING_TYPE;
		keyCombo[2].setEnabled(false);
	    } else {
		item = KEY_STRING_INST;
		keyCombo[2].setEnabled(true);
	    }
	    for(int i = 0; i < keyCombo.length; i++) {
		keyCombo[i].removeAllItems();
		keyCombo[i].addItem("");
		for(int j = 0; j < item.length; j++) {
		    keyCombo[i].addItem(item[j]);
		}
	    }
	}
    }
	
    //------------------------------------------------------
    // ソート実行メソッド --- コアな部分はInstFrameにある
    //------------------------------------------------------
    private void doSort() {
	// Once the combos are filled, a selected index is never negative, so the sum below is zero
	// only when all three keys are blank; in that case a message is shown and nothing is sorted.
	// Otherwise each index is looked up in KEY_VALUE. For example, blank, Name, Valid in the
	// instruction area gives indices 0, 2, 1 and so {NONE, NAME, VALID}.
	int sortCS, sortNR;
	int[] sortKey = new int[keyCombo.length];
	// C or I
	if(typeRb.isSelected()) {
	    sortCS = INSTTYPE;
	} else {
	    sortCS = INST;
	}
	// 正順か逆順か
	if(norRb.isSelected()) {
	    sortNR = NORMAL;
	} else {
	    sortNR = REVERSE;
	}

	//　キーが何も選択されていないときにはエラーメッセージ
	if((keyCombo[0].getSelectedIndex() +
	    keyCombo[1].getSelectedIndex() +
	    keyCombo[2].getSelectedIndex()) == 0) {
	    JOptionPane.showMessageDialog(this,"Please select keys on Sort Field");
	    return;
	}
	for(int i = 0; i < keyCombo.length; i++) {
	    // The owner receives one key code per combo, in the order of the 1st, 2nd and 3rd key
	    // rows, with blank rows as NONE.
	    sortKey[i] = KEY_VALUE[keyCombo[i].getSelectedIndex()];
	}
	// このウィンドウを生成した親ウィンドウのsort
	prt.sort(sortCS, sortNR, sortKey);
    }
}
