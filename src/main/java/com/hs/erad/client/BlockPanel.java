/*
 * Collects the parameters of a schedule block in a modal-style dialog and hands them back as a
 * Properties object. The constructor's map keys fill the modality combo, and each key's list of
 * Exam objects supplies the procedure combo, which is rebuilt whenever the modality selection
 * changes. Create runs check, which records its outcome in success, and only when that passes runs
 * fill and hides the dialog; Cancel and closing the window just hide it. Callers read success and
 * then getData, whose keys are overwritten by each successful Create.
 */
package com.hs.erad.client;

import com.hs.erad.model.Exam;
import com.hs.erad.model.ModalityInterface;
import com.hs.erad.model.Procedure;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BlockPanel extends JDialog
{
  //
  // blocking parameters
  //
  JTextField blockStartTime = new JTextField();
  JTextField blockEndTime = new JTextField();
  JCalendarField blockStartDay = new JCalendarField();
  JCalendarField blockEndDay = new JCalendarField();
  JComboBox blockMode = new JComboBox();
  JCheckBox isOverwrite = new JCheckBox("Overwrite");
  JCheckBox isUnschedule = new JCheckBox("Should unschedule");

  JComboBox devices = new JComboBox();
  JComboBox procedures = new JComboBox();
  JTextField notes = new JTextField();

  //
  // buttons
  //
  JButton createButton = new JButton("Create");
  JButton cancelButton = new JButton("Cancel");

  //
  // data structure
  //
  Map structure;

  //
  // parameters and reference
  //
  private Properties data = new Properties();

  /**
   * Set by every check call, so a Create with incomplete input leaves it false; Cancel and closing
   * the window do not touch it, so it keeps the result of the last Create attempt.
   */
  public boolean success = false;

  /**
   * The map is kept for later lookups and also used once to fill the modality combo; each key must
   * map to a List of Exam objects, since the lookups cast the value and iterate it.
   */
  public BlockPanel(Map devices)
  {
    structure = devices;
    createGUI(devices);

    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        setVisible(false);
      }
    });
  }

  private void createGUI(Map deviceStructure)
  {
    // bottom level layout
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    // second layer content panel
    JPanel mainPanel = new JPanel();
    JPanel controlPanel = new JPanel();

    panel.add(mainPanel, BorderLayout.CENTER);
    panel.add(controlPanel, BorderLayout.SOUTH);

    // add on current pane
    add(panel);


    // main panel content
    mainPanel.setLayout(new GridLayout(14, 1, 0, 0));

    // The fourteen grid rows match the fourteen components added below: two label rows and two
    // field rows for dates and times, then mode, the two checkboxes, and a label plus control for
    // modality, procedure and note.
    JPanel labels1 = new JPanel(new GridLayout(1, 2, 5, 0));
    labels1.add(new JLabel("Start date (YYYYMMDD):"));
    labels1.add(new JLabel("Start time (HHMM):"));
    mainPanel.add(labels1);
    JPanel controls1 = new JPanel(new GridLayout(1, 2, 5, 0));
    controls1.add(blockStartDay);
    controls1.add(blockStartTime);
    mainPanel.add(controls1);

    JPanel labels2 = new JPanel(new GridLayout(1, 2, 5, 0));
    labels2.add(new JLabel("End date (YYYYMMDD):"));
    labels2.add(new JLabel("End time (HHMM):"));
    mainPanel.add(labels2);
    JPanel controls2 = new JPanel(new GridLayout(1, 2, 5, 0));
    controls2.add(blockEndDay);
    controls2.add(blockEndTime);
    mainPanel.add(controls2);

    mainPanel.add(new JLabel("Mode:"));
    mainPanel.add(blockMode);
    mainPanel.add(isOverwrite);
    mainPanel.add(isUnschedule);

    mainPanel.add(new JLabel("Modalities:"));
    mainPanel.add(devices);
    mainPanel.add(new JLabel("Procedures:"));
    mainPanel.add(procedures);

    mainPanel.add(new JLabel("Note"));
    mainPanel.add(notes);

    // initialize values on different components
    String[] modes = {"once", "weekly", "biweekly", "daily"};
    blockMode.setModel(new DefaultComboBoxModel(modes));
    // The combo holds the map's key objects themselves, so getSelectedItem returns the key used to
    // look up structure.
    devices.setModel(new DefaultComboBoxModel(deviceStructure.keySet().toArray()));
    // Rebuilding the procedure model on each selection change keeps it matching the chosen
    // modality.
    devices.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        procedures.setModel(getProceduresModel());
      }
    });
    // Initial fill for the modality selected by default; with an empty map nothing is selected and
    // the procedure model stays empty.
    procedures.setModel(getProceduresModel());


    // add buttons
    controlPanel.add(createButton);
    controlPanel.add(cancelButton);

    //
    // control panel components listeners
    //

    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        setVisible(false);
      }
    });

    createButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        // fill runs only after check passes, so the exam it reads is non-null, and the dialog
        // stays open on incomplete input.
        if (check())
        {
          fill();
          setVisible(false);
        }
      }
    });

  }

  /**
   * Returns the first Exam in the selected modality's list whose procedure equals the selected
   * procedure, or null when either combo has no selection or nothing matches.
   */
  private Exam getSelectedExam()
  {
    if (devices.getSelectedIndex() >= 0)
    {
      ModalityInterface device = (ModalityInterface) devices.getSelectedItem();

      if (procedures.getSelectedIndex() >= 0)
      {
        Procedure procedure = (Procedure) procedures.getSelectedItem();
        List list = (List) structure.get(device);
        for (Iterator iter = list.iterator(); iter.hasNext();)
        {
          Exam element = (Exam) iter.next();
          if (element.getProcedure().equals(procedure))
            return element;
        }

      }
    }
    return null;
  }

  /**
   * Lists the procedure of every Exam for the selected modality in list order, duplicates
   * included; with no modality selected the model is empty.
   */
  private DefaultComboBoxModel getProceduresModel()
  {
    DefaultComboBoxModel model = new DefaultComboBoxModel();

    if (devices.getSelectedIndex() >= 0)
    {
      ModalityInterface device = (ModalityInterface) devices.getSelectedItem();
      List list = (List) structure.get(device);
      for (Iterator iter = list.iterator(); iter.hasNext();)
      {
        Exam element = (Exam) iter.next();
        model.addElement(element.getProcedure());
      }
      return model;
    }
    return model;
  }


  /**
   * The &= chain evaluates every condition rather than stopping at the first failure, so
   * getSelectedExam is still called; only emptiness after trimming is tested, not the date or time
   * format.
   */
  private boolean check()
  {
    boolean result = true;
    result &= blockStartDay.getText().trim().length() > 0;
    result &= blockStartTime.getText().trim().length() > 0;
    result &= blockEndDay.getText().trim().length() > 0;
    result &= blockEndTime.getText().trim().length() > 0;
    result &= getSelectedExam() != null;

    success = result;
    return result;
  }

  private void fill()
  {
    Exam exam = getSelectedExam();

    // Dates come from getInternalDate rather than the displayed text.
    data.put("startdate",
             blockStartDay.getInternalDate().trim());
    // Seconds are appended to the entered time: 0930 is stored as 093000.
    data.put("starttime",
             blockStartTime.getText().trim() + "00");
    data.put("enddate",
             blockEndDay.getInternalDate().trim());
    data.put("endtime",
             blockEndTime.getText().trim() + "00");
    // Stored as the selected object, which is one of the four mode strings.
    data.put("mode", blockMode.getSelectedItem());
    data.put("devprocID",
             exam == null ? "" : exam.getID());
    // The two checkbox values are Boolean objects, not strings, so callers must read them with
    // get; Properties.getProperty returns null for non-string values.
    data.put("isOverwrite",
             isOverwrite.isSelected());
    data.put("isUnschedule",
             isUnschedule.isSelected());
    data.put("note",
             notes.getText().trim());
  }

  ////////////////////////////////////////////////////////////////////////////
  // setBackground
  ////////////////////////////////////////////////////////////////////////////
  public void setBackground(Color c)
  {
    // Only the content pane's direct children are visited, here the single outer panel; nested
    // panels, labels and fields are not recolored.
    int count = getContentPane().getComponentCount();
    for (int i = 0; i < count; i++)
    {
      getContentPane().getComponent(i).setBackground(c);
    }
    super.setBackground(c);
  }

  ////////////////////////////////////////////////////////////////////////////
  //setFont
  ////////////////////////////////////////////////////////////////////////////
  public void setFont(Font f)
  {
    // As in setBackground, only the content pane's direct children get the font; the nested
    // controls are not visited.
    int count = getContentPane().getComponentCount();
    for (int i = 0; i < count; i++)
    {
      getContentPane().getComponent(i).setFont(f);
    }
    super.setFont(f);
  }

  ////////////////////////////////////////////////////////////////////////////
  // getData
  ////////////////////////////////////////////////////////////////////////////
  public Properties getData()
  {
    // Returns the same Properties instance each time; it is empty before the first successful
    // Create and afterwards holds the values from the latest one.
    return data;
  }
}
