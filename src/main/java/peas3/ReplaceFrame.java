/*
 * Provides a small search-and-replace window whose buttons pass each request to its owning
 * SubFrame. Search calls doSearch from HEAD, Next from CURRENT, Replace calls doReplace and
 * Replace All calls doReplaceAll. A replace flag kept on the parent ties the steps together: a
 * search with a non-empty pattern sets it to 1, Replace acts only while it is 1, and an empty
 * pattern or closing the window sets it back to 0. Matching mode and direction are fixed at
 * PARTIAL and FORWARD by their getters.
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

public class ReplaceFrame extends JFrame
{
	//Way of Matching
	public static final int PARTIAL = 0;
	/**
	 * These values go unchanged to SubFrame.doSearch as its match, direction and origin arguments.
	 */
	public static final int FULL = 1;
	//Search Direction
	public static final int FORWARD = 0;
	public static final int BACKWARD = 1;
	//Origin
	public static final int HEAD = 0;
	public static final int TAIL = 1;
	public static final int CURRENT = 2;

	private JTextField searchPtn, replacePtn;
	private JButton SearchStartBtn, NextSearchBtn, ReplaceBtn, ReplaceAllBtn, CloseBtn;

	private Vector searchObjects;
	private final int hWind = 120;
	private final int wWind = 500;
	/**
	 * Width in text columns for both pattern fields, while MIN_PATTERN_WIDTH is a pixel width.
	 */
	private static final int MAX_PATTERN_WIDTH = 20;
	private SubFrame prt;
	private static final int MIN_PATTERN_WIDTH = 200;

public ReplaceFrame(SubFrame prt, String label, int numberOfSearchObject)
{
	super();
	this.prt = prt;
	setBackground(SubFrame.COLOR);

	// A capacity increment of 0 makes the Vector double its capacity when it grows, and
	// numberOfSearchObject is only the starting capacity.
	searchObjects = new Vector(numberOfSearchObject, 0);

	setSize(wWind, hWind);
	setTitle(label);

	GridBagLayout gb = new GridBagLayout();
	getContentPane().setLayout(gb);
	GridBagConstraints c = new GridBagConstraints();

	JLabel searchLabel = new JLabel("Search Pattern");
	SubFrame.addOnGrid(getContentPane(), searchLabel, gb, c, 0, 0, 1, 1, 0.0, 0.0);
	c.fill = GridBagConstraints.HORIZONTAL;
	searchPtn = new JTextField(MAX_PATTERN_WIDTH);
        // Sets a 200-pixel minimum width so GridBagLayout does not shrink the field to nothing
        // when the window is narrower than its preferred size.
        searchPtn.setMinimumSize( new java.awt.Dimension(MIN_PATTERN_WIDTH, searchPtn.getMinimumSize().height));
	SubFrame.addOnGrid(getContentPane(), searchPtn, gb, c, 1, 0, 4, 1, 0.0, 0.0);


	JLabel replaceLabel = new JLabel("Replace Pattern");
	SubFrame.addOnGrid(getContentPane(), replaceLabel, gb, c, 0, 1, 1, 1, 0.0, 0.0);
	replacePtn = new JTextField(MAX_PATTERN_WIDTH);
        replacePtn.setMinimumSize( new java.awt.Dimension(MIN_PATTERN_WIDTH, replacePtn.getMinimumSize().height));
	SubFrame.addOnGrid(getContentPane(), replacePtn, gb, c, 1, 1, 4, 1, 0.0, 0.0);

	SearchStartBtn = new JButton("Search");
	SubFrame.addOnGrid(getContentPane(), SearchStartBtn, gb, c, 1, 2, 1, 1, 0.0, 0.0);

	NextSearchBtn = new JButton("Next");
	SubFrame.addOnGrid(getContentPane(), NextSearchBtn, gb, c, 2, 2, 1, 1, 0.0, 0.0);

	ReplaceBtn = new JButton("Replace");
	SubFrame.addOnGrid(getContentPane(), ReplaceBtn, gb, c, 3, 2, 1, 1, 0.0, 0.0);

	ReplaceAllBtn = new JButton("Replace All");
	SubFrame.addOnGrid(getContentPane(), ReplaceAllBtn, gb, c, 4, 2, 1, 1, 0.0, 0.0);
	// Replace All is offered only when the parent is a MicroFrame.
	if ( this.prt instanceof MicroFrame ) {
		ReplaceAllBtn.setEnabled(true);
	} else {
		ReplaceAllBtn.setEnabled(false);
	}

	CloseBtn = new JButton("Close");
	SubFrame.addOnGrid(getContentPane(), CloseBtn, gb, c, 5, 2, 1, 1, 0.0, 0.0);

	// One listener serves all five buttons and tells them apart by event source.
	eventDivider ed = new eventDivider();
	SearchStartBtn.addActionListener(ed);
	NextSearchBtn.addActionListener(ed);
	ReplaceBtn.addActionListener(ed);
	ReplaceAllBtn.addActionListener(ed);
	CloseBtn.addActionListener(ed);

	addWindowListener(new winDivider());
}

private String getSearchPattern()
{
	return searchPtn.getText();
}

private String getReplacePattern()
{
	return replacePtn.getText();
}

private int getWayOfMatching()
{
	return PARTIAL;
}

private int getSearchDirection()
{
	return FORWARD;
}

/**
 * Replaces the Vector made in the constructor with the caller's own object, so doLastThing later
 * empties the caller's Vector too.
 */
public void setSearchObjects(Vector vec)
{
	searchObjects = vec;
}

private Vector getSearchObject()
{
	return searchObjects;
}

private void searchPattern(String str, int wordSearch, int forward, Vector vec, int target)
{
	// An empty pattern resets the replace flag, so a following Replace does nothing.
	if (str == null || str.length() == 0) {
		JOptionPane.showMessageDialog(this, "pattern is empty!!");
		prt.setReplaceFlg(0);
		return;
	}
	// The flag is set before the search runs, so it is 1 even when nothing is found.
	prt.setReplaceFlg(1);

	if (prt.doSearch(str, wordSearch, forward, vec, target) == false) {
		JOptionPane.showMessageDialog(this, "not found!!");
	}
}

private void replacePattern(String to)
{
	if ( prt.getReplaceFlg() == 1) {
		prt.doReplace(to);
	}
}

private void replacePatternAll(String from, String to)
{
	if (from == null || from.length() == 0) {
		JOptionPane.showMessageDialog(this, "Search pattern is empty!!");
		return;
	}

	int cnt = prt.doReplaceAll(from, to);
	// A count of -1 shows no message, while 0 still reports "Replaced 0 patterns."
	if (cnt > -1) {
		JOptionPane.showMessageDialog(this, "Replaced " + String.valueOf(cnt) + " patterns.");
	}
}

private void searchStart()
{
	searchPattern(getSearchPattern(), getWayOfMatching(), getSearchDirection(), getSearchObject(), ReplaceFrame.HEAD);
	// Raising the parent first and then this window keeps the dialog above the text where the
	// match is shown.
	prt.toFront();
	this.toFront();
}

private void searchNext()
{
	searchPattern(getSearchPattern(), getWayOfMatching(), getSearchDirection(), getSearchObject(), ReplaceFrame.CURRENT);
	prt.toFront();
	this.toFront();
}

private void replaceStart()
{
	replacePattern(getReplacePattern());
	prt.toFront();
	this.toFront();
}

private void replaceAllStart()
{
	replacePatternAll(getSearchPattern(), getReplacePattern());
	prt.toFront();
	this.toFront();
}

/**
 * The window is only hidden, not disposed, so it can be shown again; the flag reset keeps a later
 * Replace from acting on an old match.
 */
public void close()
{
	prt.setReplaceFlg(0);
	setVisible(false);
}

private final class eventDivider implements ActionListener
{
	public void actionPerformed(ActionEvent e)
	{
		Object obj = e.getSource();
		if (obj.equals(SearchStartBtn)) {
			searchStart();
		} else if (obj.equals(NextSearchBtn)) {
			searchNext();
		} else if (obj.equals(ReplaceBtn)) {
			replaceStart();
		} else if (obj.equals(ReplaceAllBtn)) {
			replaceAllStart();
		} else if (obj.equals(CloseBtn)) {
			close();
		}
	}
}

class winDivider extends WindowAdapter
{
	public void windowClosing(WindowEvent e)
	{
		// Closing from the title bar goes through the same close path as the Close button.
		if (e.getSource() == ReplaceFrame.this) {
			close();
		}
	}
}

/**
 * Drops references for disposal; after this the frame's buttons and fields can no longer be used.
 */
public void doLastThing()
{
	// for dispose
	searchPtn = null;
	replacePtn = null;
	SearchStartBtn = null;
	NextSearchBtn = null;
	ReplaceBtn = null;
	CloseBtn = null;
	if (searchObjects != null) {
		searchObjects.removeAllElements();
		searchObjects = null;
	}
	prt = null;
}

public void setReplaceBtnEnabled(boolean flg)
{
	ReplaceBtn.setEnabled(flg);
}

}
