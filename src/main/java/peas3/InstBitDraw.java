/*
 * Paints instruction fields as a row of bit cells, one character of each field's value per cell,
 * placing each field by its bit numbers relative to the first field's msb. setFieldnum must come
 * before setData, and every index must be filled before painting.
 */
package peas3;

import java.awt.Graphics;

import javax.swing.JPanel;

public class InstBitDraw extends JPanel
{
    private String[] instMsb;
    private String[] instLsb;
    private String[] instVal;
    private String   instFmsb;

    /**
     * Each bit cell is 13 px wide; the strip is 20 px tall.
     */
    private int stringW = 13;
    private int stringH = 20;
    private int lcnt;

    public void paintComponent(Graphics g) { 
	super.paintComponent(g); 
	for(int i=0; i<lcnt; i++){
            drawbit(g, instFmsb, instMsb[i], instLsb[i], instVal[i]);	
	}
    }

    public void drawbit(Graphics g, String fmsb, String msb, String lsb, String val)
    {
	int strWs = 4;
        // With fmsb 31, msb 25 and lsb 20, xs is 6 and numbit 5, so six cells are drawn starting
        // at x = 78.
        int xs = (new Integer(fmsb)).intValue() - (new Integer(msb)).intValue();
        int numbit = (new Integer(msb)).intValue() - (new Integer(lsb)).intValue();
        g.drawLine(xs * stringW, 0, xs * stringW, stringH);
	char[] s = val.toCharArray();
	int i;
        for(i=0; i<(numbit+1); i++){
            g.fillRect(xs * stringW + stringW * i, stringH, stringW, 2);
            g.fillRect(xs * stringW + stringW * i, 0, stringW, 2);
            g.drawLine(xs * stringW + stringW * (i+1), stringH * 4/5, xs * stringW + stringW * (i+1), stringH);
	    // Values shorter than the field leave the remaining cells blank; characters beyond the
	    // field width are not drawn.
	    if(i < s.length){
                g.drawChars(s, i, 1, xs * stringW + stringW * i + stringW * 1/strWs, stringH * 3/4);
	    }
        }
        g.drawLine(xs * stringW + stringW * (numbit+1), 0, xs * stringW + stringW * (numbit+1), stringH);
    }

    public void setData(String msb, String lsb, String val, int idx){
        if(idx == 0) instFmsb = msb;
	instMsb[idx] = msb;
	instLsb[idx] = lsb;
	instVal[idx] = val;
    }

    public void setFieldnum(int num){
	instMsb = new String[num];
	instLsb = new String[num];
	instVal = new String[num];
        instFmsb = new String();
	lcnt = num;
    }

    public int getDrawsize(){
    	// Width covers the first field's msb down to the last field's lsb, plus 4 px: fields
    	// spanning bits 31 to 0 give 32 × 13 + 4 = 420.
    	return (((new Integer(instMsb[0])).intValue() - (new Integer(instLsb[lcnt-1])).intValue() + 1) * stringW) + 4;
    } 

}
