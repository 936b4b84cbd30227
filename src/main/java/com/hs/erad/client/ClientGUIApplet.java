/*
 * Starts a scheduling client inside an applet: init shows a status label, a background thread
 * copies the updater's status text into it, and ConnectorThread performs the blocking startup
 * request. When that request returns, the full ClientGUIPanel is built on the event thread in
 * place of the label, and its drag controller is attached to a translucent glass pane. The glass
 * pane draws dragged shapes in its own coordinates and hides itself when the mouse is released
 * over a content component. AppletDispatcher lets the rest of the client open browser pages and
 * read applet parameters.
 */
package com.hs.erad.client;

import com.hs.swingx.UIProperties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class ClientGUIApplet extends JApplet
{
  /**
   * SerialVersionUID.
   */
  private static final long serialVersionUID = 7354800862695243159L;
  //
  // members
  //
  JLabel statusLabel;
  AlphaGlassPane glassPane;

  ////////////////////////////////////////////////////////////////////////////
  // init
  ////////////////////////////////////////////////////////////////////////////
  public void init()
  {
    try
    {
      // Configuration is read relative to the page hosting the applet; if building the
      // communicator or updater throws, the exception is registered and nothing further is built,
      // so neither the status label nor the glass pane appears.
      Dispatcher dispatcher = new AppletDispatcher();
      Communicator communicator = new Communicator(getDocumentBase(),
          "properties.config");
      ScheduleModelUpdater updater = new ScheduleModelUpdater(communicator,
          dispatcher);
      //
      // start and create
      //
      createLoadingGUI(updater);
      
      //
      // initialize glass pane
      //
      glassPane = new AlphaGlassPane(this);
      setGlassPane(glassPane);

      // started last, as createAndShowGUI uses the status label and the glass pane
      new ConnectorThread(this, updater).start();
    }
    catch (MalformedURLException murle)
    {
      Registry.registerException(murle);
    }
    catch (IOException ioe)
    {
      Registry.registerException(ioe);
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  // AppletDispatcher
  ////////////////////////////////////////////////////////////////////////////
  class AppletDispatcher implements Dispatcher
  {
    //
    // Dispatcher implementation
    //
    public void redirectTo(String url)
    {
      try
      {
        // Opens the address in the browser through the applet context; a malformed address is
        // registered and no page is shown.
        URL page = new URL(url);
        getAppletContext().showDocument(page);
      }
      catch (MalformedURLException e)
      {
        Registry.registerException(e);
      }
    }
    
    public String getParameter(String name)
    {
      // The outer-class qualifier is required here, since an unqualified getParameter call would
      // recurse into this method.
      return ClientGUIApplet.this.getParameter(name);
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  // createLoadingGUI
  ////////////////////////////////////////////////////////////////////////////
  void createLoadingGUI(final ScheduleModelUpdater updater)
  {
    try
    {
      //
      // load general UI parameters
      //
      URL uiURL = new URL(getDocumentBase(), "ui.config");
      // A failure to load ui.config is only printed; startup continues without those UI
      // parameters.
      UIProperties.getInstance().loadUIParameters(uiURL);

    }
    catch (MalformedURLException murle)
    {
      System.out.println(murle.toString());
    }
    catch (IOException ioe)
    {
      System.out.println(ioe.toString());
    }
    
    // add loading label to the content pane
    statusLabel = new JLabel("Starting scheduler application...");
    statusLabel.setOpaque(true);
    statusLabel.setBackground(new Color(120, 150, 220));
    statusLabel.setForeground(Color.WHITE);
    statusLabel.setHorizontalAlignment(JLabel.CENTER);
    statusLabel.setFont(new Font("Dialog", Font.BOLD, 24));
    // The label fills the center area until createAndShowGUI hides it.
    getContentPane().add(statusLabel, BorderLayout.CENTER);

    // show the updater status until it is ready
    new Thread()
    {
      public void run()
      {
        // Polls every 50 ms, copying the updater's status text into the label until isReady
        // returns true; an interrupt is registered and polling continues.
        while (true)
        {
          if (updater.isReady())
            break;
          statusLabel.setText(updater.getStatusText());
          try
          {
            sleep(50);
          }
          catch (InterruptedException ie)
          {
            Registry.registerException(ie);
          }
        }
      }
    }.start();
  }

  ////////////////////////////////////////////////////////////////////////////
  // createAndShowGUI
  ////////////////////////////////////////////////////////////////////////////
  void createAndShowGUI(ScheduleModelUpdater updater)
  {
    // create new panel
    ClientGUIPanel panel = new ClientGUIPanel(updater);
    
    // set drag controller panel
    glassPane.setDragController(panel.getDragController());

    // hide loading label from the content pane
    statusLabel.setVisible(false);

    // add a base panel
    getContentPane().add(panel, BorderLayout.CENTER);
    // The panel is added after the applet is already showing, so the content pane must be
    // revalidated and repainted for it to appear; the hidden status label stays in the content
    // pane.
    getContentPane().validate();
    getContentPane().repaint();
  }

  ///////////////////////////////////////////////////////////////////////////
  // Connector worker
  ///////////////////////////////////////////////////////////////////////////
  static class ConnectorThread extends Thread
  {
    private ScheduleModelUpdater updater;
    final ClientGUIApplet applet;

    ConnectorThread(ClientGUIApplet applet,
        ScheduleModelUpdater updater)
    {
      this.applet = applet;
      this.updater = updater;
    }

    //
    // Worker thread body
    //
    public void run()
    {
      // Blocks until startup finishes; only then is the full panel built, on the event thread.
      updater.doStartupRequest();
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          applet.createAndShowGUI(updater);
        }
      });
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // AlphaGlassPane
  ///////////////////////////////////////////////////////////////////////////
  static class AlphaGlassPane extends JComponent
  {
    /**
     * Null until setDragController runs; paintComponent uses it without a null check, so it must
     * be set before the pane is painted visibly.
     */
    OrderDragController dragController;
    OrderDragController.DragShapeSet shapeSet;

    /**
     * createAndShowGUI calls this once, after the panel exists; each call registers another
     * MAdapter for both button and motion events on this pane.
     */
    public void setDragController(
        OrderDragController dragController)
    {
      this.dragController = dragController;
      this.dragController.attachGlassPane(this);
      this.shapeSet = new OrderDragController.DragShapeSet();
      MAdapter l = new MAdapter(this);
      addMouseListener(l);
      addMouseMotionListener(l);
    }

    //
    // members
    //
    final ClientGUIApplet applet;


    public AlphaGlassPane(ClientGUIApplet applet)
    {
      this.applet = applet;
    }

    //
    // Paints the drag shapes
    //
    protected void paintComponent(Graphics g)
    {
      // The translucent grey set next (alpha 200 of 255) is not filled here; it is simply the
      // current color of g2d when drawComponents paints.
      Graphics2D g2d = (Graphics2D) g;

      // background color
      g2d.setColor(new Color(200, 200, 200, 200));

      // Both bounds start in the source component's coordinates; a null rect (no shape bounds or
      // no source) means nothing is painted, while moved may still be null when passed on.
      Rectangle rect = translate(dragController.getShapeBounds(),
          dragController.getSourceComponent());
      Rectangle moved = translate(dragController.getMovedBounds(),
          dragController.getSourceComponent());

      if (rect != null)
        dragController.drawComponents(g2d, rect, moved);
    }

    //
    // Translates all points to the component coordinate system
    //
    private Rectangle translate(Rectangle rect, Component source)
    {
      // Converts the location from source coordinates to this pane's and keeps the size: a rect at
      // (5, 5) in a source whose origin lies at (100, 40) within the pane becomes (105, 45) with
      // the same width and height.
      if (rect != null && source != null)
      {
        Point componentLocation = SwingUtilities.convertPoint(source,
            rect.getLocation(), this);
        return new Rectangle(componentLocation.x, componentLocation.y,
            rect.width, rect.height);
      }
      return null;
    }

    // hides the glass pane when released over a content component
    private void redispatchMouseEvent(MouseEvent e)
    {
      Point glassPanePoint = e.getPoint();

      // get the event location on the applet content pane
      Container contentPane = applet.getContentPane();
      // The glass pane point is used unchanged as a content pane point.
      Point containerPoint = glassPanePoint;

      Component component = SwingUtilities.getDeepestComponentAt(contentPane,
          containerPoint.x, containerPoint.y);

      // A hit on any content component requests a final repaint and hides the glass pane; a
      // release where no component is found leaves it visible.
      if (component != null)
      {
        SwingUtilities.convertPoint(this, glassPanePoint, component);
        repaint();
        setVisible(false);
      }
    }

  /////////////////////////////////////////////////////////////////////////
  // MAdapter
  /////////////////////////////////////////////////////////////////////////
  static class MAdapter extends MouseAdapter
      {
    final AlphaGlassPane pane;

        MAdapter(AlphaGlassPane pane)
    {
      this.pane = pane;
    }

    //
    // mouse input adapter implementation
    //
    public void mouseReleased(MouseEvent e)
    {
      // Within this class, a release is the only event that can hide the glass pane.
      pane.redispatchMouseEvent(e);
    }

    public void mouseDragged(MouseEvent e)
    {
      // Before a controller is attached only the repaint happens; otherwise the controller's drag
      // state is updated with the pointer position in glass pane coordinates.
      if (pane.dragController != null)
        pane.dragController.retrieveDragState(e.getPoint());
      // The applet's glassPane is the pane this adapter was registered on, so this repaints the
      // shapes at the new position.
      pane.applet.glassPane.repaint();
    }
  }
}
}
