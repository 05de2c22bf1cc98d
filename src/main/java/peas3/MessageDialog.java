/*
 * Shows a short text in a non-modal dialog that has one OK button, one Cancel button or none,
 * chosen by the constant passed to the constructor. Calling message sets the text, sizes the
 * window to it and shows it. Pressing the button or closing the window only hides the dialog, so
 * the same one can be shown again.
 */
package peas3;

import java.awt.Button;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class MessageDialog extends JDialog{
  Label meslab = new Label();

  public final static int BT_NONE = 0;
  public final static int BT_OK   = 1;
  public final static int BT_CANCEL   = 2;

  /**
   * BT_NONE, or any value the switch does not match, leaves the south panel empty.
   */
  public MessageDialog(Frame owner, int btype ){
    super(owner, "Message Dialog", false);
    add("Center", meslab);

            // Button
        JPanel BB0 = new JPanel() ;
        Button bt ;
        switch (btype){
            case	BT_OK:	//OK
                BB0.add( bt = new Button( "OK"));
                bt.addActionListener( new eventDivider());
                break;
            case	BT_CANCEL:  //Cancel
                BB0.add( bt = new Button( "Cancel"));
                bt.addActionListener( new eventDivider());
                break;
        }
	add("South", BB0 );
        addWindowListener( new winDivider());
   }
  /**
   * Width is 7 pixels per character, with a 10-character minimum: 25 characters give 175 by 100,
   * and 4 characters give 70 by 100.
   */
  public void message( String mes){
       
       int  x = mes.length();
       if( x<10) x = 10;
       meslab.setText(mes);
       setSize( x*7,100);
       setVisible(true);
  }



    class winDivider extends WindowAdapter{

        public void windowClosing(WindowEvent e){
            if( e.getSource() == MessageDialog.this)
               setVisible(false);
        }
    }

    class eventDivider implements ActionListener{
        public void actionPerformed(ActionEvent eve){

            Object	what = eve.getSource();
            String cmd;
            if( what instanceof Button){
                cmd = ( (Button) what).getActionCommand();

                // A Button's action command is its label unless it is set otherwise, so this
                // matches either button added above.
                if( cmd.equals("OK") || cmd.equals("Cancel")){
                    setVisible(false);
                }
            }
        }
    }
}
