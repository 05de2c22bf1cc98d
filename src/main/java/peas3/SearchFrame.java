/*
 * Provides a small search window with a pattern field and Search, Next and Close buttons, and
 * forwards each search to its owner. One constructor ties the window to a SubFrame, the other to
 * an InstFrame plus a search place. searchPattern picks the owner by whether searchPlace is
 * NORMAL. Search passes HEAD and Next passes CURRENT, both with PARTIAL matching, FORWARD
 * direction and the vector set through setSearchObjects. Closing only hides the window, and
 * doLastThing drops its references once it is no longer needed.
 */
package peas3;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/* Search Frame */
public class SearchFrame extends JFrame {

  /**
   * Matching, direction and start-position codes passed straight to the owner's doSearch; this
   * class only sends PARTIAL, FORWARD, HEAD and CURRENT.
   */
  public static final int PARTIAL = 0;
  public static final int FULL = 1;
  public static final int FORWARD = 0;
  public static final int BACKWARD = 1;

  public static final int HEAD = 0;
  public static final int TAIL = 1;
  public static final int CURRENT = 2;

  public static final int NUM_OF_SEARCHOBJECT = 4;

  private JTextField pattern;
  private JButton SearchStartBtn;
  private JButton NextSearchBtn;
  private JButton CloseBtn;

  /**
   * Handed to doSearch unchanged. setSearchObjects stores the caller's own Vector here, not a
   * copy.
   */
  private Vector searchObjects;

  private final int hWind = 100;
  private final int wWind = 350;

  /**
   * MAX_PATTERN_WIDTH is a column count for the text field, while MIN_PATTERN_WIDTH is a minimum
   * width in pixels. The InstFrame constructor uses 18 columns and sets no minimum.
   */
  private static final int MAX_PATTERN_WIDTH = 20;
  private static final int MIN_PATTERN_WIDTH = 200;

  private SubFrame prt;
  private InstFrame instPrt;
  /**
   * NORMAL (0) routes searches to prt. Any other value routes them to instPrt and is forwarded to
   * its doSearch.
   */
  private int searchPlace;
  private final int NORMAL = 0;

  /* Constructor */
  public SearchFrame(SubFrame prt, String title, int numberOfSearchObject){
    // The SubFrame constructor always uses NORMAL and leaves instPrt null.
    this.searchPlace = NORMAL;
    this.prt = prt;
    setBackground(SubFrame.COLOR);
    // A capacity increment of 0 makes the Vector double its capacity whenever it fills.
    searchObjects = new Vector(numberOfSearchObject, 0);

    setSize(wWind, hWind);
    setTitle(title);

    GridBagLayout layout = new GridBagLayout();
    getContentPane().setLayout(layout);

    GridBagConstraints labelConstraints = new GridBagConstraints();
    JLabel SPLabel = new JLabel("Search Pattern");
    SubFrame.addOnGrid(getContentPane(), SPLabel, layout, labelConstraints, 0, 0, 1, 1, 0.0, 0.0);

    pattern = new JTextField(MAX_PATTERN_WIDTH);
    // Keeps the field at least 200 pixels wide, so GridBagLayout cannot shrink it below that when
    // space is short.
    pattern.setMinimumSize(new Dimension(MIN_PATTERN_WIDTH, pattern.getMinimumSize().height));
    SubFrame.addOnGrid(getContentPane(), pattern, layout, labelConstraints, 1, 0, 3, 1, 0.0, 0.0);

    SearchStartBtn = new JButton("Search");
    SubFrame.addOnGrid(getContentPane(), SearchStartBtn, layout, labelConstraints, 1, 1, 1, 1, 0.0, 0.0);

    NextSearchBtn = new JButton("Next");
    SubFrame.addOnGrid(getContentPane(), NextSearchBtn, layout, labelConstraints, 2, 1, 1, 1, 0.0, 0.0);

    CloseBtn = new JButton("Close");
    SubFrame.addOnGrid(getContentPane(), CloseBtn, layout, labelConstraints, 3, 1, 1, 1, 0.0, 0.0);

    // One listener serves all three buttons and dispatches on the event source.
    eventDivider EventDivider = new eventDivider();
    SearchStartBtn.addActionListener(EventDivider);
    NextSearchBtn.addActionListener(EventDivider);
    CloseBtn.addActionListener(EventDivider);

    addWindowListener(new winDivider());

    // With DO_NOTHING_ON_CLOSE, a window-close request only reaches winDivider, which hides the
    // frame. The InstFrame constructor keeps JFrame's default HIDE_ON_CLOSE, which has the same
    // visible effect.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
  }

  public SearchFrame(InstFrame prt, String title, int numberOfSearchObject, int searchPlace) {
    this.searchPlace = searchPlace;
    this.instPrt = prt;

    setBackground(SubFrame.COLOR);
    searchObjects = new Vector(numberOfSearchObject, 0);

    setSize(wWind, hWind);
    setTitle(title);

    GridBagLayout layout = new GridBagLayout();
    getContentPane().setLayout(layout);

    GridBagConstraints labelConstraints = new GridBagConstraints();
    JLabel SPLabel = new JLabel("Search Pattern");
    SubFrame.addOnGrid(getContentPane(), SPLabel, layout, labelConstraints, 0, 0, 1, 1, 0.0, 0.0);

    pattern = new JTextField(MAX_PATTERN_WIDTH - 2);
    SubFrame.addOnGrid(getContentPane(), pattern, layout, labelConstraints, 1, 0, 3, 1, 0.0, 0.0);

    SearchStartBtn = new JButton("Search");
    SubFrame.addOnGrid(getContentPane(), SearchStartBtn, layout, labelConstraints, 1, 1, 1, 1, 0.0, 0.0);

    NextSearchBtn = new JButton("Next");
    SubFrame.addOnGrid(getContentPane(), NextSearchBtn, layout, labelConstraints, 2, 1, 1, 1, 0.0, 0.0);

    CloseBtn = new JButton("Close");
    SubFrame.addOnGrid(getContentPane(), CloseBtn, layout, labelConstraints, 3, 1, 1, 1, 0.0, 0.0);

    eventDivider EventDivider = new eventDivider();
    SearchStartBtn.addActionListener(EventDivider);
    NextSearchBtn.addActionListener(EventDivider);
    CloseBtn.addActionListener(EventDivider);

    addWindowListener(new winDivider());
  }

  /* if you have an UI for altering the mode, implement a method */
  private String getSearchPattern(){
    return pattern.getText();
  }

  /**
   * Always PARTIAL, and getSearchDirection always FORWARD, so FULL and BACKWARD are never sent
   * from here.
   */
  private int getWayOfMatching(){
    return PARTIAL;
  }

  private int getSearchDirection(){
    return FORWARD;
  }

  public void setSearchObjects(Vector searchObjects){
    this.searchObjects = searchObjects;
  }
  private Vector getSearchObject(){
    return searchObjects;
  }

  /**
   * The chosen owner's replace flag is reset to 0 on every attempt, even one rejected for an empty
   * pattern. A null or empty pattern shows "pattern is empty!!" and skips the search, and a false
   * doSearch result shows "Not found!!".
   */
  private void searchPattern(String srchStr, int wm, int sd, Vector sObj, int mode){
    boolean dr;
    if( searchPlace == NORMAL ) {
      prt.setReplaceFlg(0);
      if( srchStr == null || srchStr.length() == 0 ) {
        JOptionPane.showMessageDialog(this, "pattern is empty!!");
        return;
      }
      if( prt == null ) return;
      dr = prt.doSearch(srchStr, wm, sd, sObj,mode);
    } else {
      instPrt.setReplaceFlg(0);
      if( srchStr == null || srchStr.length() == 0 ) {
        JOptionPane.showMessageDialog(this, "pattern is empty!!");
        return;
      }
      if( instPrt == null ) return;
      // Only the InstFrame call passes searchPlace on.
      dr = instPrt.doSearch(srchStr, wm, sd, sObj,mode,searchPlace);
    }
    if( ! dr ) {
      JOptionPane.showMessageDialog(this, "Not found!!");
    }
  }
  /**
   * searchStart and searchNext differ only in the start mode: HEAD here, CURRENT in searchNext.
   */
  private void searchStart(){
    searchPattern(getSearchPattern(), getWayOfMatching(),
                  getSearchDirection(), getSearchObject(), HEAD);
    // A SubFrame owner is repainted, then this window is raised again above it. An InstFrame owner
    // is not repainted; this window only requests focus.
    if( searchPlace == NORMAL) {
      prt.repaint();
      toFront();
    } else {
      this.requestFocus();
    }
  }
  private void searchNext(){
    searchPattern(getSearchPattern(), getWayOfMatching(),
                  getSearchDirection(), getSearchObject(), CURRENT);
    if( searchPlace == NORMAL) {
      prt.repaint();
      toFront();
    } else {
      this.requestFocus();
    }
  }
  /**
   * Only hides the window; fields and owner references stay, so the same frame can be shown again.
   */
  public void close(){
    setVisible(false);
  }


  private final class eventDivider implements ActionListener {
    public void actionPerformed(ActionEvent evt){
      Object target = evt.getSource();

      // Buttons are matched to the event source, and events from any other source are ignored.
      if( target.equals( SearchStartBtn ) ) searchStart();
      else if( target.equals(NextSearchBtn ) ) searchNext();
      else if( target.equals( CloseBtn ) ) close();
    }
  }

  class winDivider extends WindowAdapter {
    public void windowClosing(WindowEvent evt) {
      // Only closing events whose source is this frame hide it.
      if( evt.getSource() == SearchFrame.this ) close();
    }
  }
  /**
   * Empties the vector given to setSearchObjects, which is the caller's own object, before
   * dropping it, then clears the owner and widget references. Searches read these fields, so call
   * this only once the frame will not be used again.
   */
  public void doLastThing() {
    pattern = null;
    SearchStartBtn = null;
    NextSearchBtn = null;
    CloseBtn = null;
    if (searchObjects != null) {
      searchObjects.removeAllElements();
      searchObjects = null;
    }
    prt = null;
    instPrt = null;
  }
}
