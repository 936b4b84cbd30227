package com.hs.erad.client;

import com.hs.swingx.calendar.JCalendar;
import com.hs.util.DateTimeUtilities;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * In order to select a date use this class. Date is represented in the
 * JTextField and can be changed using JCalendar dialog.
 */

public class JCalendarField extends JPanel {
   JCalendar calendar;
   JTextField textfield;
   JButton button;
   String internalDate;
   private int day,month,year;

/**
* Constructor. Initializes the GUI.
*/
   public JCalendarField() {
      // Calls initGUI once, so the fields and the listener exist before the panel is shown.
      super();
      initGUI();
   }

/**
* Initializes the GUI and prepare button and text field to make action.
*/
   private void initGUI() {
      BorderLayout mainGridLayout = new BorderLayout(2, 2);
      setLayout(mainGridLayout);

      textfield = new JTextField();
      button = new JButton("...");
      button.setMargin(new Insets(1, 1, 1, 1));

      calendar = new JCalendar(Locale.getDefault());

      add(textfield, BorderLayout.CENTER);
      add(button, BorderLayout.EAST);

      // The field is read-only, so the date changes only through the dialog and getText returns
      // the last date shown.
      textfield.setEditable(false);

      // The field starts at the calendar's current day, month and year, so the text is filled
      // before any selection.
      day = calendar.getDay();
      month = calendar.getMonth();
      year = calendar.getYear();

      button.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {

          // The result holds the year at index 0, the month at 1 and the day at 2.
          long d[]=JCalendar.selectDate(JCalendarField.this,year,month,day); //request read from the calendar dialog

             // A year of zero or less leaves the stored date and the text unchanged.
             if (d[0] > 0) { //if date selected
                 day = (int)d[2];
                 month = (int)d[1];
                 year = (int)d[0];
                 setTextValue();
             }
         }
      });

      setTextValue();

   }

/**
* Gets the text of the text field of the date.
*/

   public String getText()
   {
      return textfield.getText();
   }

/**
* Gets the date obtained from selection in the internal date format
*/

   public String getInternalDate()
   {
       return internalDate;
   }

/**
* Sets the text of the text field from selected date
*/

   private void setTextValue()
   {
       // internalDate and the visible text are written only here and together, so they describe
       // the same date.
       internalDate=DateTimeUtilities.formatDate(year,month,day);
       textfield.setText(DateTimeUtilities.formatHumanReadableDate(year,month,day));
   }

/**
* Creates new frame for the test calendar field
*/

   public static void main(String[] args)
   {
   JFrame frame = new JFrame();
   JFrame.setDefaultLookAndFeelDecorated(true);
   frame.getContentPane().add(new JCalendarField());
   frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
         System.exit(0);
         }
   });
   frame.pack();
   frame.setVisible(true);
   }

}
