/*
 * A Swing panel that shows one scheduled item and lets the user move or resize it with the mouse,
 * while a SnapProvider decides the new bounds, labels, menu items and actions. Mouse motion sets
 * the cursor from getResizeDirection, and a drag goes through onMouseDrag, which picks resize or
 * move mode once and then has handleDrag ask the provider for bounds. On release, finish sets
 * processing and fireResizeFinished compares the current bounds with startBounds, taken when focus
 * is gained, then asks for a reason and sends a RescheduleEvent to the resize listener. The
 * "Unschedule" menu command or the Delete key asks for a reason and hands the object to
 * provider.unschedule. A Swing timer moves the dash offset of the border so the outline appears to
 * march.
 */
package com.hs.swingx;

import com.hs.swingx.event.RescheduleEvent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.Timer;
import javax.swing.ToolTipManager;

public  class ResizablePanel  extends JPanel implements ActionListener {

	/**
	 * Side, in pixels, of the black handle squares drawn at resizable edges.
	 */
	private final int MOVABLE_AREA_SIZE = 5;
	/**
	 * Half-size of the edge hit zones, recomputed on each paint: a height of 14 is under 20,
	 * giving 14/2-1 = 6; a height of 30 gives min(10, 15) = 10; NONE_RESIZEABLE forces 0.
	 */
	private int SENSIBLE_AREA_SIZE=10;
	/*
	 * Resize directions combine by product: a panel is resizable along an axis
	 * when its direction value is a multiple of that axis' constant.
	 */
	public static final int HORIZONTAL_RESIZEABLE = 2;
	public static final int VERTICAL_RESIZEABLE = 3;
	/**
	 * 6 is divisible by both 2 and 3, so both axis checks pass.
	 */
	public static final int BOTH_RESIZEABLE = HORIZONTAL_RESIZEABLE * VERTICAL_RESIZEABLE;
	public static final int NONE_RESIZEABLE = 0;
	private int resizeableDirection;
	/**
	 * Replaced by provider.getMinimumHeight() on every handleDrag, so the constructor value holds
	 * only until the first drag.
	 */
	private int minHeight;


	/**
	 * Bounds last reported or captured on focus gain; fireResizeFinished compares against it to
	 * decide whether anything changed.
	 */
	Rectangle startBounds;
	private SnapProvider provider;
	private ActionListener listener;
	ToolTipManager toolTipManager;
	private Color gradientStartColor;
	private Color gradientEndColor;
	/**
	 * resizing and dragging are exclusive modes, set by startResize and startMove and cleared on
	 * mouse release.
	 */
	boolean resizing;
	boolean dragging;
	/**
	 * Set by processRemove and never cleared, so after an unschedule neither release nor focus
	 * loss reports a reschedule.
	 */
	boolean deleting;
	/**
	 * Gate for fireResizeFinished: only calls made after finish has set it produce an event, and
	 * the event path clears it again.
	 */
	boolean processing;
	SnapProvider.Direction resizeDirection;
	String label;
	Point dragStartedAt;
	Object object;
	JPopupMenu menu;

	/**
	 * Cycles 0 to 8, which matches the 5+4 = 9 pixel dash pattern, so the marching border loops
	 * without a jump.
	 */
	float offset = 0f;
	// advances the dash offset while the panel is in a window
	Timer timer;

	String reason;
	/**
	 * Remembers whether the press was the platform popup trigger, so release can show the menu on
	 * platforms that report the trigger only on press.
	 */
	boolean popupTrigger = false;

	/**
	 * resizeableDir is one of the product-coded constants; object is the item handed back to the
	 * provider on every call.
	 */
	public ResizablePanel(String label, int resizeableDir,Object object, SnapProvider provider, int minHeight) {
		super();
		this.resizeableDirection = resizeableDir;
		this.provider = provider;
		this.label = label;
		this.object = object;
		this.minHeight = minHeight;
		processing= false;
		addMouseMotionListener(new MouseMotionAdapter() {

			public void mouseDragged(MouseEvent e) {
				onMouseDrag(e.getPoint());
			}

			public void mouseMoved(MouseEvent e) {
				// Items that cannot be dragged get a hand cursor instead of a resize or move
				// cursor.
				if (!provider.canBeDragged(object)) {
					setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

				} else {
					SnapProvider.Direction direction = getResizeDirection(e.getPoint());
					setCursor(Cursor.getPredefinedCursor(direction.getDirection()));
				}
			}
		});
		addFocusListener(new FocusAdapter(){
			public void focusGained(FocusEvent e){
				setFont(UIProperties.getFont("grid.label.font"));
				repaint();
				// Snapshot taken before any drag; mousePressed requests focus, so a fresh press
				// normally refreshes it.
				startBounds = getBounds();
			}
			public void focusLost(FocusEvent e){
				// Skipped while the popup menu is open or a delete is in progress; it reports only
				// if processing is still set.
				if (!menu.isVisible()&&!deleting) {
					repaint();
					fireResizeFinished();

				}
			}
		});

		// Built once per panel; null entries become separators and every item routes back to this
		// panel's actionPerformed.
		menu = createPopup(provider.providePopupMenu(this.object));
		add(menu);
		addMouseListener(new MouseAdapter() {

			private boolean maybeShowPopup(MouseEvent e) {
				if (e.isPopupTrigger()||popupTrigger) {

					menu.show(e.getComponent(), e.getX(), e.getY());
					popupTrigger = false;
					return true;
				}
				return false;
			}
			public void mousePressed(MouseEvent e) {
				System.out.println("Trigger "+e.isPopupTrigger());
				popupTrigger = e.isPopupTrigger();
				requestFocus();
				maybeShowPopup(e);

			}
			public void finish(MouseEvent e){
				if (!menu.isVisible()&&!deleting) {

					processing = true;
					repaint();
					fireResizeFinished();

				}
			}

			public void mouseReleased(MouseEvent e) {
				if (resizing) {
					stopResize(e.getPoint());
					// Ending a resize or move always triggers a report attempt.
					finish(e);
				} else if (dragging) {
					stopMove(e.getPoint());
					finish(e);

				}
				
				// A multi-click that is not a popup trigger goes to the provider as command
				// "DOUBLECLICK" with id 7777.
				if(e.getClickCount()>1&&!e.isPopupTrigger()){
					provider.actionPerformed(new ActionEvent(this,7777,"DOUBLECLICK"),object);
				}
				System.out.println("Click count "+e.getClickCount());
				System.out.println("Trigger "+e.isPopupTrigger());
				// A single click that did not open the menu also calls finish; since startBounds
				// was updated after any earlier report, a repeated call finds no change and sends
				// nothing.
				if (e.getClickCount()==1&&!maybeShowPopup(e)) {
					finish(e);
				}




			}

		});
		addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e){
				// Delete unschedules the item, the same path as the "Unschedule" menu command.
				if (e.getKeyCode()==KeyEvent.VK_DELETE) {
					processRemove();
				}
			}

		});
		setOpaque(true);
		int delay = 50; //milliseconds
		ActionListener taskPerformer = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				offset+=1f;
				if (offset>8) {
					offset=0;
				}

				repaint();
			}
		};
		startBounds = getBounds();
		timer = new Timer(delay, taskPerformer);
		timer.start();
		// ToolTipManager.sharedInstance is global, so these delays apply to every tooltip in the
		// application, not only this panel.
		toolTipManager = ToolTipManager.sharedInstance();
		toolTipManager.setEnabled(true);
		toolTipManager.setInitialDelay(0);
		toolTipManager.setReshowDelay(0);
		toolTipManager.setDismissDelay(60000);
		toolTipManager.setLightWeightPopupEnabled(true);
		toolTipManager.registerComponent(this);
	}
	/**
	 * Unlike the release handler's finish, this one clears processing afterwards even when no
	 * listener is set.
	 */
	public void finish(){
		if (!deleting) {
			processing = true;
			repaint();
			fireResizeFinished();
			processing = false;

		}
	}
	/**
	 * Receives popup menu actions: "Unschedule", in any case, is handled here, and every other
	 * command is passed to the provider with this panel's object.
	 */
	public void actionPerformed(ActionEvent ae){
		requestFocus();
		String command = ae.getActionCommand();
		if ("Unschedule".equalsIgnoreCase(command)) {
			processRemove();
		}
		else{
			provider.actionPerformed(ae,object);
		}
	}
	private JPopupMenu createPopup(JMenuItem[] items){
		JPopupMenu menu = new JPopupMenu();

		for ( int i = 0; i < items.length; i++ ) {
			if (items[i]==null) {
				menu.addSeparator();
			}
			else{
				items[i].addActionListener(this);
				menu.add(items[i]);
			}

		}
		return menu;
	}
	public void onMouseDrag(Point p){
		// The mode is chosen on the first drag event by where the pointer is, and it then sticks
		// until release even if the pointer leaves the handle.
		if (isInResizeSensibleArea(p)&&!resizing && !dragging) {
			startResize(p);
		} else if (isInMovableSensibleArea(p)&& !resizing && !dragging) {
			startMove(p);

		}
		if (resizing || dragging ) {

			handleDrag(p);
		}
	}
	public Object getObject(){
		return object;
	}
	public void delegateMouseDrag(Point p, MouseEvent oldme){
		System.out.println("Drag delegated");
		// The copied event takes this panel as source and p as its location, so p must already be
		// in this panel's coordinates.
		// The listeners are called once, below, rather than also through processMouseMotionEvent.
		MouseEvent me = new MouseEvent(this,oldme.getID(),oldme.getWhen(),oldme.getModifiers(), p.x, p.y, oldme.getClickCount(), false);
		// Taking focus here may fire focusGained, which snapshots startBounds before the drag
		// changes the bounds.
		requestFocus();
		MouseMotionListener [] listeners = getMouseMotionListeners();
		for ( int i = 0; i < listeners.length; i++ ) {
			listeners[i].mouseDragged(me);
		}


	}
	/**
	 * Removing the panel stops its timer and adding it again restarts it.
	 */
	public void addNotify(){
		super.addNotify();
		timer.start();
	}
	public void removeNotify(){
		timer.stop();
		super.removeNotify();
	}
	public void setResizeListener(ActionListener listener){
		this.listener = listener;
	}
	/* (non-Javadoc)
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	protected void paintComponent(Graphics g){
		super.paintComponent(g);
		// The hit zones shrink on short panels so the top and bottom zones never meet.
		if (getBounds().height < SENSIBLE_AREA_SIZE*2) {
			SENSIBLE_AREA_SIZE = (getBounds().height/2) -1;
		}
		else{
			SENSIBLE_AREA_SIZE = Math.min(10,getBounds().height/2);
		}
		if(resizeableDirection==NONE_RESIZEABLE){
			SENSIBLE_AREA_SIZE=0;
		}
		if (gradientEndColor==null) {
			// Without an explicit end color, a brighter shade of the start color is used; the
			// start color must therefore be set before the first paint.
			gradientEndColor = gradientStartColor.brighter();
		}
		Graphics2D g2d = (Graphics2D)g;
		RenderingHints rh = new RenderingHints(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY );
		rh.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
		g2d.setRenderingHints(rh);
		FontMetrics labelFontMetrics = g2d.getFontMetrics(getFont());
		// The gradient runs from the end color at the top to the start color at the bottom edge.
		GradientPaint gp = new GradientPaint(0.0f, 0.0f, gradientEndColor, 
				0.0f, getHeight(), gradientStartColor);
		g2d.setPaint(gp);
		g2d.fillRoundRect(0,0,getWidth(),getHeight(),4,4);
		g2d.setColor(UIProperties.getColor("grid.order.border.color"));
		float dash1[] = {5.0f,4.0f};
		g2d.setStroke(new BasicStroke(1.0f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER,10.0f, dash1,offset));
		g2d.drawRoundRect(0,0,getWidth()-1,getHeight()-1,4,4);
		// The label is prefixed with the provider's time text for the current bounds, so it
		// updates live while dragging.
		String fullLabel = provider.getTimeFor(getBounds()) + " - " + label;
		g2d.drawString(fullLabel,2,1+labelFontMetrics.getAscent());
		// Handles are drawn only for draggable items, matching where the hit zones take effect.
		if(provider.canBeDragged(object)){
			if(isHorizontalResizable()){
				drawResizeableIndicator(g, getLeftResizeableIndicatorLocation());
				drawResizeableIndicator(g, getRightResizeableIndicatorLocation());
			}
			if (isVerticalResizable()) {
				drawResizeableIndicator(g, getTopResizeableIndicatorLocation());
				drawResizeableIndicator(g, getBottomResizeableIndicatorLocation());

			}
		}


	}
	void processRemove(){
		deleting = true;
		// The dialog returns null when cancelled, and that null is passed on to unschedule.
		String reason = provideReason("Reason of order unscheduling:");
		provider.unschedule(object,reason);
	}
	void startResize(Point p){
		if (provider.canBeDragged(object)) {
			resizeDirection = getResizeDirection(p);
			resizing = true;
			dragging = false;
		}
	}
	void stopResize(Point p){
		if (resizing) {
			resizeDirection = SnapProvider.DEFAULT_DIRECTION;
			resizing = false;
		}
	}
	void startMove(Point p){
		if (provider.canBeDragged(object)) {
			dragging = true;
			resizing = false;
			dragStartedAt = new Point(p);
			setCursor(Cursor.getPredefinedCursor(SnapProvider.MOVE_DIRECTION.getDirection()));
		}
	}
	void stopMove(Point p){
		if (dragging) {
			resizeDirection = SnapProvider.DEFAULT_DIRECTION;
			dragging = false;
			dragStartedAt = null;
		}
	}
	void handleDrag(Point p){
		if (provider.canBeDragged(object)) {
			Rectangle b = getBounds();
			// Asked again on each drag step rather than trusting the constructor value.
			minHeight = provider.getMinimumHeight();
			if (resizing) {


				Rectangle bounds = provider.getBoundsOnResize(object,resizeDirection,b,p,minHeight);
				setBounds(bounds);
			}else if (dragging) {
				Rectangle bounds = provider.getBoundsOnMove(object,b,p,dragStartedAt,minHeight);
				setBounds(bounds);
			}
			setToolTipText(provider.getTimeFor(getBounds()));
			repaint();
			// The parent is repainted too, so the area the panel has just left is cleared.
			getParent().repaint();
		}
	}

	public void fireResizeFinished(){
		
		if (listener!=null &&processing) {

			processing = false;
			// With startBounds from focus gain, a press and release without movement finds equal
			// bounds and sends no event.
			boolean changed = !startBounds.equals(getBounds());
			if (changed) {
				reason = provideReason("Reason of order rescheduling:");
				RescheduleEvent event = new RescheduleEvent(this,0,"RESIZE FINISHED",reason,changed);

				listener.actionPerformed(event);	
				// Updated in place, so a later call reports only further changes.
				startBounds.setBounds(getBounds());
			}


		}
	}
	private String provideReason(String message){
		// A modal dialog with no parent component; it blocks the event thread until answered.
		return JOptionPane.showInputDialog(message);
	}
	// NONE_RESIZEABLE, 0, is a multiple of every constant, so it is excluded first.
	private boolean isHorizontalResizable(){
		if (resizeableDirection!=NONE_RESIZEABLE && resizeableDirection%HORIZONTAL_RESIZEABLE==0) {
			return true;
		}
		return false;
	}
	private boolean isVerticalResizable(){
		if (resizeableDirection!=NONE_RESIZEABLE && resizeableDirection%VERTICAL_RESIZEABLE==0) {
			return true;
		}
		return false;
	}
	protected void drawResizeableIndicator(Graphics g, Point p){
		g.setColor(Color.BLACK);
		g.fillRect(p.x,p.y,MOVABLE_AREA_SIZE,MOVABLE_AREA_SIZE);
	}
	/**
	 * Each handle is centred on its edge: a width of 100 puts the top and bottom handles at x =
	 * (100-5)/2 = 47.
	 */
	protected Point getLeftResizeableIndicatorLocation(){
		int x = 0;
		int y = (getHeight()-MOVABLE_AREA_SIZE)/2;
		return new Point(x,y);
	}
	protected Point getRightResizeableIndicatorLocation(){
		int x = getWidth() - MOVABLE_AREA_SIZE;
		int y = (getHeight()-MOVABLE_AREA_SIZE)/2;
		return new Point(x,y);
	}
	protected Point getTopResizeableIndicatorLocation(){
		int x = (getWidth()-MOVABLE_AREA_SIZE)/2;
		int y = 0;
		return new Point(x,y);
	}
	protected Point getBottomResizeableIndicatorLocation(){
		int x = (getWidth()-MOVABLE_AREA_SIZE)/2;
		int y = getHeight()-MOVABLE_AREA_SIZE;
		return new Point(x,y);
	}
	/**
	 * Each zone is 2S wide and S tall, centred on its edge; with S = 10 and a 100x40 panel, the
	 * left zone spans x 0..20 and y 15..25, since thc = (40-10)/2 = 15.
	 */
	protected boolean isInResizeSensibleArea(Point p){
		int w = SENSIBLE_AREA_SIZE * 2;
		int h = SENSIBLE_AREA_SIZE;
		int tw = getWidth();
		int th = getHeight();
		int twc = (tw-w)/2;
		int thc = (th-h)/2;
		boolean result = false;
		if (isHorizontalResizable()) {

			result = result || isInside(p,0,thc,w,h);
			result = result || isInside(p,tw-w,thc,w,h);
		}
		if (isVerticalResizable()) {

			result = result || isInside(p,twc,0,w,h);
			result = result || isInside(p,twc,th-h,w,h);
		}


		return result;
	}
	protected boolean isInMovableSensibleArea(Point p){
		// Every point outside a resize handle counts as a move point.
		return !isInResizeSensibleArea(p);
	}
	/**
	 * Uses the same zones as isInResizeSensibleArea and checks W, E, N, S in that order, so where
	 * zones overlap the first match wins.
	 */
	protected SnapProvider.Direction getResizeDirection(Point p){
		int w = SENSIBLE_AREA_SIZE * 2;
		int h = SENSIBLE_AREA_SIZE;
		int tw = getWidth();
		int th = getHeight();
		int twc = (tw-w)/2;
		int thc = (th-h)/2;
		if (isHorizontalResizable()) {
			if (isInside(p,0,thc,w,h)) {
				return SnapProvider.W_DIRECTION;
			}
			if(isInside(p,tw-w,thc,w,h)){
				return SnapProvider.E_DIRECTION;
			}
		}
		if (isVerticalResizable()) {
			if (isInside(p,twc,0,w,h)) {
				return SnapProvider.N_DIRECTION;
			}
			if(isInside(p,twc,th-h,w,h)){
				return SnapProvider.S_DIRECTION;
			}
		}

		// Outside the handles, the move cursor shows only during a move; otherwise the default
		// cursor is used.
		if (dragging) {
			return SnapProvider.MOVE_DIRECTION;
		}
		return SnapProvider.DEFAULT_DIRECTION;
	}

	private boolean isInside(Point p, int x, int y, int w,int h){
		// Both ends are inclusive, so a zone of width w covers w+1 pixels.
		if (p.x>=x && p.x<=x+w && p.y>=y && p.y<=y+h) {
			return true;
		}
		return false;
	}
	/**
	 * Returns the gradientEndColor.
	 * 
	 * @return Color
	 */
	Color getGradientEndColor() {
		return gradientEndColor;
	}

	/**
	 * Sets the gradientEndColor.
	 * 
	 * @param gradientEndColor The gradientEndColor to set
	 */
	public void setGradientEndColor(Color gradientEndColor) {
		// Setting null makes the next paint derive it again from the start color.
		this.gradientEndColor = gradientEndColor;
	}

	/**
	 * Returns the gradientStartColor.
	 * 
	 * @return Color
	 */
	Color getGradientStartColor() {
		return gradientStartColor;
	}

	/**
	 * Sets the gradientStartColor.
	 * 
	 * @param gradientStartColor The gradientStartColor to set
	 */
	public void setGradientStartColor(Color gradientStartColor) {
		this.gradientStartColor = gradientStartColor;
	}

}
