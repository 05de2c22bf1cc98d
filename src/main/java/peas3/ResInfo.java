/*
 * Builds a panel with one tab per parameter set, each a scrolled JTextArea, above an Estimate grid
 * showing MIN, TYP and MAX values per estimate row. When built with a parent ResInfo, it copies
 * the parent's tab texts (for tabs the parent has) and all of its estimate rows, so a new panel
 * can take over an old one's contents. TabbedPaneListener lets only the selected tab be edited,
 * and only when enableArray allows that tab. Callers address tabs by tab index and estimate rows
 * by their row number in the grid.
 */
package peas3;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ResInfo extends JPanel
{
	private JTabbedPane paraset;
	private JScrollPane[] ta;
	private Estimate est;
	private int[] estIndecies;

	/* EstIndecies */
	public final static String[] EST_LIST = { "Gate",
								"Area",
								"Delay",
								"Cycle",
								"Execute Cycle",
								"Power"};
	/**
	 * These are indexes into EST_LIST; an estIndecies array such as {EST_AREA, EST_POWER} picks
	 * which names appear as grid rows and in what order.
	 */
	public final static int EST_GATE   = 0;
	public final static int EST_AREA   = 1;
	public final static int EST_DELAY  = 2;
	public final static int EST_CYCLE  = 3;
	public final static int EST_EXECYCLE = 4;
	public final static int EST_POWER  = 5;
	/* Command */
	public final static String GATE_FUNC = "shape";
	public final static String GATE_TYPE = "gate_count";
	public final static String AREA_FUNC = "shape";
	public final static String AREA_TYPE = "area";
	public final static String DELAY_FUNC = "timing";
	public final static String DELAY_TYPE = "delay";
	public final static String CYCLE_FUNC = "timing";
	public final static String CYCLE_TYPE = "cycle";
	public final static String EXECYCLE_FUNC = "cycle";
	public final static String EXECYCLE_TYPE = "exec_cycle";
	public final static String POWER_FUNC = "power";
	public final static String POWER_TYPE = "power";

public ResInfo(String[] tabs, boolean[] enableArray, int[] estIndecies)
{
	super();
	init(tabs, enableArray, estIndecies, null);
}

public ResInfo(String[] tabs, boolean[] enableArray, int[] estIndecies, ResInfo prt)
{
	super();
	init(tabs, enableArray, estIndecies, prt);
}

private void init(String[] tabs, boolean[] enableArray, int[] estIndecies, ResInfo prt)
{
	GridBagLayout layout = new GridBagLayout();
	GridBagConstraints c = new GridBagConstraints();
	c.fill = GridBagConstraints.BOTH;
	setLayout(layout);

	int size = tabs.length;
	ta = new JScrollPane[size];
	for (int i=0; i<size; i++) {
		ta[i] = new JScrollPane();

		JTextArea p = new JTextArea();
		ta[i].getViewport().add(p);

		if (prt == null) {
			// A tiny preferred size makes the GridBag weights, not the text content, decide the
			// tab area's size; the parent branch below sets the same size.
			ta[i].setPreferredSize(new Dimension(10, 10));
		}
	}

	/* addTab and getTab */
	paraset = new JTabbedPane(JTabbedPane.TOP);

	/* add Listener */
	TabbedPaneListener tpl = new TabbedPaneListener(enableArray);
	// The listener is added before any tab, so the first addTab, which selects tab 0 and fires a
	// change event, already sets that tab's editability.
	paraset.addChangeListener(tpl);

	int oldSize = 0;
	if (prt != null) oldSize = prt.paraset.getTabCount();
	for (int i=0; i<size; i++) {
		paraset.addTab(tabs[i], ta[i]);
		if (prt != null) {
			// Only tabs that exist in the parent get its text; any extra tabs start empty.
			if (i<oldSize) {
				((JTextArea)(ta[i].getViewport().getComponent(0))).setText(((JTextArea)(((JScrollPane)(prt.paraset.getComponentAt(i))).getViewport().getComponent(0))).getText());
			}
			ta[i].setPreferredSize(new Dimension(10, 10));
		}
	}
	/* paraset */
	SubFrame.addOnGrid(this, paraset, layout, c, 0, 0, 1, 2, 1.0, 1.0);

	/* Estimate */
	this.estIndecies = estIndecies;
	if (prt == null) {
		est = new Estimate(this.estIndecies);
	} else {
		est = new Estimate(prt.est);
	}
	c.insets = new Insets(5, 2, 5, 2);
	SubFrame.addOnGrid(this, est, layout, c, 0, 2, 1, 1, 1.0, 0.0);
}

/**
 * estVal is the row number in the grid, not an EST_ constant: with estIndecies {EST_AREA,
 * EST_POWER}, Power is row 1, not 5.
 */
public void setEstResult(int estVal, String min, String typ, String max)
{
	est.setResult(estVal, min, typ, max);
}

public void clearEstResult(int estVal)
{
	est.setResult(estVal, "", "", "");
}

public void setParaSetText(int idx, String text)
{
	((JTextArea)(((JScrollPane)(paraset.getComponentAt(idx))).getViewport().getComponent(0))).setText(text);
}

public String getParaSetText(int idx)
{
	return ((JTextArea)(((JScrollPane)(paraset.getComponentAt(idx))).getViewport().getComponent(0))).getText();
}

public void clearParaSet(int idx)
{
	((JTextArea)(((JScrollPane)(paraset.getComponentAt(idx))).getViewport().getComponent(0))).setText("");
}

/* Estimate panel */
private class Estimate extends JPanel
{
	private JTextField[] tNam;
	private JTextField[] tMax;
	private JTextField[] tTyp;
	private JTextField[] tMin;

private Estimate(int[] estIndecies)
{
	super();
	init(estIndecies, null);
}

private Estimate(Estimate prt)
{
	super();
	init(null, prt);
}

private void init(int[] estIndecies, Estimate prt)
{
	GridBagLayout layout = new GridBagLayout();
	GridBagConstraints c = new GridBagConstraints();
	c.fill = GridBagConstraints.HORIZONTAL;
	setLayout(layout);

	int size;
	if (prt == null) {
		// The row count comes from estIndecies when new, or from the parent's rows when copying,
		// in which case estIndecies is null and unused.
		size = estIndecies.length;
	} else {
		size = prt.tNam.length;
	}

	tNam = new JTextField[size];
	tMax = new JTextField[size];
	tTyp = new JTextField[size];
	tMin = new JTextField[size];

	for (int i=0; i<size; i++) {
		tNam[i] = new JTextField(14);
		// Grid columns are name 0, MIN 1-2, TYP 3-4 and MAX 5-6, even though the fields are added
		// in MAX, TYP, MIN order.
		SubFrame.addOnGrid(this, tNam[i], layout, c, 0, i, 1, 1, 1.0, 1.0);
		tNam[i].setEditable(false);
		if (prt == null) {
			tNam[i].setText(EST_LIST[estIndecies[i]]);
		} else {
			tNam[i].setText(prt.tNam[i].getText());
		}

		SubFrame.addOnGrid(this, new JLabel("      MAX"), layout, c, 5, i, 1, 1, 0.0, 0.0);
		tMax[i] = new JTextField(6);
		SubFrame.addOnGrid(this, tMax[i], layout, c, 6, i, 1, 1, 1.0, 1.0);
		tMax[i].setEditable(false);
		if (prt == null) {
			// Blank value fields start as six spaces rather than empty.
			tMax[i].setText("      ");
		} else {
			tMax[i].setText(prt.tMax[i].getText());
		}

		SubFrame.addOnGrid(this, new JLabel("      TYP"), layout, c, 3, i, 1, 1, 0.0, 0.0);
		tTyp[i] = new JTextField(6);
		SubFrame.addOnGrid(this, tTyp[i], layout, c, 4, i, 1, 1, 1.0, 1.0);
		tTyp[i].setEditable(false);
		if (prt == null) {
			tTyp[i].setText("      ");
		} else {
			tTyp[i].setText(prt.tTyp[i].getText());
		}

		SubFrame.addOnGrid(this, new JLabel("      MIN"), layout, c, 1, i, 1, 1, 0.0, 0.0);
		tMin[i] = new JTextField(6);
		SubFrame.addOnGrid(this, tMin[i], layout, c, 2, i, 1, 1, 1.0, 1.0);
		tMin[i].setEditable(false);
		if (prt == null) {
			tMin[i].setText("      ");
		} else {
			tMin[i].setText(prt.tMin[i].getText());
		}
	}
}

private void setResult(int arrNo, String min, String typ, String max)
{
	// arrNo must be a valid row number, from zero to one less than the number of rows.
	tMax[arrNo].setText(max);
	tTyp[arrNo].setText(typ);
	tMin[arrNo].setText(min);
}
}


private class TabbedPaneListener implements ChangeListener
{
	/**
	 * Stays -1 until the first change event, so the first selected tab is always processed.
	 */
	int selectedIndex = -1;
	boolean[] enableArray;
public TabbedPaneListener(boolean[] enableArray)
{
	this.enableArray = enableArray;
}
public void stateChanged(ChangeEvent e)
{
	JTabbedPane tbp = (JTabbedPane) e.getSource();
	int index = tbp.getSelectedIndex();
	JTextArea p = (JTextArea)((JScrollPane)(tbp.getComponentAt(index))).getViewport().getComponent(0);

	if (selectedIndex == -1 || selectedIndex != index) {
		/* Set Selected tab */
		if (enableArray[index]) {
			p.setEditable(true);
		} else {
			p.setEditable(false);
		}
		/* not Selected tab */
		if (selectedIndex != -1) {
			// The tab losing selection is always made read-only, so at most one text area is
			// editable at a time.
			JTextArea tp = (JTextArea)((JScrollPane)(tbp.getComponentAt(selectedIndex))).getViewport().getComponent(0);
			tp.setEditable(false);
		}
	}
	selectedIndex = index;
}
}
}
