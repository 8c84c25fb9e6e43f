package uk.ac.ed.java3d_handler;

import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.event.ChangeEvent;

/**
* This class provides a model for a Java3DHandler. The Java3DModel class registers itself with a Java3DHandler and holds the 
* interaction mode, the view settings and the allowances of the viewer, broadcasting mode, view and canvas events to its subscribers.
*/


public class Java3DModel
{
    // Interaction modes:
    
    public static final int VIEW_MOVE = 0;
    /**
     * Modes are consecutive, from VIEW_MOVE = 0 to SELECT_SCALE = 6.
     */
    public static final int VIEW_ZOOM = VIEW_MOVE + 1;
    public static final int VIEW_ROTATE = VIEW_ZOOM + 1;
    public static final int SELECT = VIEW_ROTATE + 1;
    public static final int SELECT_MOVE = SELECT + 1;
    public static final int SELECT_ROTATE = SELECT_MOVE + 1;
    public static final int SELECT_SCALE = SELECT_ROTATE + 1;
    /**
     * One past the last mode (7), so valid modes are 0 to NUMBER_OF_MODES − 1.
     */
    public static final int NUMBER_OF_MODES = SELECT_SCALE + 1;

    /**
     * Allowance values share one integer space: 0 is none and 1 is allowed. Higher values name
     * specific kinds of selection or transformation.
     */
    public static final int NOT_ALLOWED = 0;
    public static final int ALLOWED = 1;
    /**
     * Equal to ALLOWED, so a selection allowance of 1 reads as both allowed and single selection.
     */
    public static final int SINGLE_SELECTION = 1;
    /**
     * Equal to TRANSLATE_ONLY (2). What a value means depends on which allowance field holds it.
     */
    public static final int MULTIPLE_SELECTION = 2;
    
    /**
    * This (3D View Transformation) constant is set when Java3D Content may only be translated.
    */
    public static final int TRANSLATE_ONLY = 2;
    
    /**
    * This (3D View Transformation) constant is set when only rotation of Java3D Content is allowed.
    */
    public static final int ROTATE_ONLY = TRANSLATE_ONLY + 1;

    /**
    * This (3D View Transformation) constant is set when only scaling of Java3D objects is allowed.
    */
    public static final int SCALE_ONLY = ROTATE_ONLY + 1;

    /**
    * This (3D View Transformation) constant is set when a Java3DObject within the Java3DView state may be both translated and rotated.
    */
    public static final int TRANSLATE_AND_ROTATE = SCALE_ONLY + 1;

    /**
    * This (3D View Transformation) constant is set when a Java3DObject within the Java3DView state may be both translated and scaled.
    */
    public static final int TRANSLATE_AND_SCALE = TRANSLATE_AND_ROTATE + 1;
    
    /**
    * This (3D View Transformation) constant is set when a Java3DObject within the Java3DView state may be both rotated and scaled.
    */
    public static final int ROTATE_AND_SCALE = TRANSLATE_AND_SCALE + 1;

    /**
    * This (3D View Transformation) constant is set when an Java3DObject within the Java3DView state may only be rotated about the origin.
    */
    public static final int ORIGIN_FOCUSED_ROTATE_ONLY = ROTATE_AND_SCALE + 1;
    
    /**
    * This (3D View Transformation) constant is set when an Java3DObject within the Java3DView state may only be rotated and scaled about
    * the origin.
    */
    public static final int ORIGIN_FOCUSED_ROTATE_AND_SCALE = ORIGIN_FOCUSED_ROTATE_ONLY + 1;

    /**
    * This is the default interaction mode for the Java3D View, which allows selection.
    */
    public static final int DEFAULT_MODE = SELECT;
    
    /**
    * This is the default position for the Java3D View.
    */
    public static final int DEFAULT_VIEW_POSITION = 0;

    /**
    * This is the default projection for the Java3D View.
    */
    public static final int DEFAULT_VIEW_PROJECTION = 1;
    
    /**
    * This is the default setting for whether or not the Java3D View is allowed to be transformed by the user. It is set to not allowed.
    */
    public static final int DEFAULT_ALLOW_VIEW_TRANSFORM = NOT_ALLOWED;
    
    /**
    * This is the default setting for whether or not the Java3D View is allowed to be changed between named positions. It is set to 
    * not allowed.
    */
    public static final int DEFAULT_ALLOW_VIEW_POSITION_SWITCHING = NOT_ALLOWED;
    
    /**
     * Default for whether the viewer may switch between view projections. It is set to not
     * allowed.
     */
    public static final int DEFAULT_ALLOW_VIEW_PROJECTION_SWITCHING = NOT_ALLOWED;
    
    /**
    * This is the default setting for whether or not the Java3D Content is allowed to be selected by the user. It
    * is set to not allowed.
    */
    public static final int DEFAULT_ALLOW_SELECTION = NOT_ALLOWED;
    
    /**
    * This is the default setting for whether or not the Java3D Content is allowed to have transformations subjected upon it by the user.
    * It is set to not allowed.
    */
    public static final int DEFAULT_ALLOW_TRANSFORMATION = NOT_ALLOWED;
    
    /**
    * This value represents the mode of interaction for the viewer of the Java3D Content, which a subscriber can then process. 
    */
    protected int mode;
    
    /**
    * This value represents whether or not the viewer is allowed to perform transformations on the Java3D View.
    */
    protected int allow_view_transformation;
    
    /**
    * This value represents whether or not the viewer is allowed to switch the Java3D View between designated positions.
    */
    protected int allow_view_position_switching;

    /**
    * This value represents whether or not the viewer is allowed to switch between designated projections when viewing the scene.
    */
    protected int allow_view_projection_switching;
    
    /**
    * This value represents whether or not the viewer is allowed to perform any selections on the Java3D View's Content.
    */
    protected int allow_selection;

    /**
    * This value represents whether or not the viewer is allowed to perform any transformations on the Java3D View's Content.
    */
    protected int allow_transformation;

    /**
    * This Boolean represents whether or not the Canvas Image of the Java3DHandler may be printed by the viewer.
    */
    protected boolean allow_printing;

    /**
    * This Boolean represents whether or not the Canvas Image of the Java3DHandler may be saved by the viewer.
    */
    protected boolean allow_saving;
    
    /**
    * This value represents the preference of the viewer for the Java3D View position.
    */
    protected int default_view_position;

    /**
    * This value represents the preference of the viewer for the Java3D View projection.
    */
    protected int default_view_projection;

    /**
    * This ArrayList hosts the subscribers to this Java3DModel's mode changed event.
    */
    protected ArrayList mode_listeners;
    
    /**
    * This ArrayList hosts the subscribers to this Java3DModel's view changed events.
    */
    protected ArrayList view_listeners;
    
    /**
    * This ArrayList hosts the subscribers to this Java3DModel's canvas changed events.
    */
    protected ArrayList canvas_listeners;
    
    /**
    * This value holds a reference to the Parent Java3DHandler.
    */
    protected Java3DHandler handler;
    
    /**
    * This is the standard class for communicating changes in mode to subscribers.
    */
    public class ModeChangedEvent extends ChangeEvent
    {
	/**
	 * The mode after the change, with old_mode holding the one before it.
	 */
	private int mode;
	private int old_mode;
	
	public ModeChangedEvent(Object source, int mode, int old_mode)
	    {
		super(source);
		this.mode = mode;
		this.old_mode = old_mode;
	    }
	public int getMode() { return mode; }
	public int getOldMode() { return old_mode; }
    }

    /**
    * This is the standard class for communicating changes in the view to subscribers.
    */
    public class ViewEvent extends EventObject
    {
	/**
	 * One field serves both the position and the projection events. The single-argument
	 * constructor leaves it at 0.
	 */
	private int value;
	
	public ViewEvent(Object source)
	    {
		super(source);
	    }
	
	public ViewEvent(Object source, int value)
	    {
		super(source);
		this.value = value;
	    }
	
	/**
	 * Both getters return the same value, so only the one matching the event that was fired is
	 * meaningful. A reset event carries 0.
	 */
	public int getViewPosition() { return value; }
	public int getViewProjection() { return value; }
    }

    /**
    * This is the standard class for communicating Java3D Canvas requests to subscribers.
    */
    public class CanvasEvent extends EventObject
    {

	public CanvasEvent(Object source)
	    {
		super(source);
	    }
    }
	
    /**
    * This is the interface for ModeChangedEvent subscribers to implement.
    */
    public interface ModeListener
    {
	void modeChanged(ModeChangedEvent e);
    }

    /**
    * This is the interface for ViewEvent subscribers to implement.
    */
    public interface ViewListener
    {
	void viewReset(ViewEvent e);
	void defaultViewPositionChanged(ViewEvent e);
	void defaultViewProjectionChanged(ViewEvent e);
    }
	
    /**
    * This is the interface for CanvasEvent subscribers to implement.
    */
    public interface CanvasListener
    {
	void saveCanvas(CanvasEvent e);
	void printCanvas(CanvasEvent e);
    }
	
    /**
    * This is the default Java3DModel Constructor, which will set the mode to DEFAULT_MODE. It also sets up
    * the listener lists for the mode, view and canvas events, and will register this model with its Java3DHandler.
    *
    * @param handler the Java3DHandler which this Java3DModel describes.
    */
    public Java3DModel(Java3DHandler handler)
	{
	    // allow_printing and allow_saving are not assigned here, so they start as false.
	    this.handler = handler;
	    allow_view_transformation = DEFAULT_ALLOW_VIEW_TRANSFORM;
	    allow_view_position_switching = DEFAULT_ALLOW_VIEW_POSITION_SWITCHING;
	    allow_view_projection_switching = DEFAULT_ALLOW_VIEW_PROJECTION_SWITCHING;
	    allow_selection = DEFAULT_ALLOW_SELECTION;
	    allow_transformation = DEFAULT_ALLOW_TRANSFORMATION;
	    default_view_position = DEFAULT_VIEW_POSITION;
	    default_view_projection = DEFAULT_VIEW_PROJECTION;
	    // The lists must exist before setMode, because it dispatches over mode_listeners. Calling
	    // setMode earlier would throw a NullPointerException.
	    mode_listeners = new ArrayList();
	    view_listeners = new ArrayList();
	    canvas_listeners = new ArrayList();

	    // old_mode is reported as 0 (VIEW_MOVE) because the field is still unset. The list is
	    // empty at this point, so no listener receives this event.
	    setMode(DEFAULT_MODE);
	    // Registration happens last, so the handler only receives this model once every field has
	    // been initialised.
	    handler.addModel(this);
	}

    /**
    * This method returns the Java3DHandler which this Java3DModel describes.
    *
    * @return the parent Java3DHandler of this Java3DModel.
    */
    public Java3DHandler getHandler()
	{
	    return handler;
	}
    
    /**
    * This method sets the mode, which constitutes the view behaviour of the content which will be performed as a result
    * of events from the Java3D Handler's canvas, and notifies the mode listeners.
    *
    * @param mode the mode of the Java3DHandler which this Model is describing.
    */
    public void setMode(int mode)
	{
	    // There is no range check and no equality check. An event fires even when the mode does
	    // not change.
	    int old_mode = this.mode;
	    this.mode = mode;
	    fireModeChangedEvent(mode, old_mode);
	}
	
    /**
    * This method returns the mode, stating the current view behaviour of the content which will be performed as a result
    * of events from the Java3D Handler's canvas.
    *
    * @return the mode which this Java3DModel describes for its associated Java3DHandler.
    */
    public int getMode()
	{
	    return mode;
	}

    /**
    * This method returns what the viewer has set the Java3D Canvas View position to use for Viewing (eg. from the front, the side, etc).
    *
    * @return the value for the requested Java3D Canvas View position.
    */
    public int getDefaultViewPosition() { return default_view_position; }
	
    /**
    * This method sets the Java3D Canvas View position to use for Viewing and notifies the view listeners.
    *
    * @param default_view_position the value for the requested Java3D Canvas View position.
    */
    public void setDefaultViewPosition(int default_view_position)
	{
	    // Any value is accepted, and listeners are notified even if the value is unchanged.
	    this.default_view_position = default_view_position;
	    fireDefaultViewPositionChangedEvent(default_view_position);
	}
    
    /**
    * This method returns what the viewer has set the Java3D Canvas View projection to use for Viewing (eg. in parallel or perspective mode).
    *
    * @return the value for the requested Java3D Canvas View projection.
    */
    public int getDefaultViewProjection() { return default_view_projection; }
	
    /**
    * This method sets the Java3D Canvas View projection to use for Viewing and notifies the view listeners.
    *
    * @param default_view_projection the value for the requested Java3D Canvas View projection.
    */
    public void setDefaultViewProjection(int default_view_projection)
	{
	    // Any value is accepted, and listeners are notified even if the value is unchanged.
	    this.default_view_projection = default_view_projection;
	    fireDefaultViewProjectionChangedEvent(default_view_projection);
	}
    
    /**
    * This method notifies the view listeners that the view should be reset.
    */
    public void reset()
	{
	    // Carries no value, so getViewPosition and getViewProjection on this event both return 0.
	    fireViewResetEvent();
	}
    
    /**
    * This method queries whether the viewer is allowed to transform the Java3D View.
    *
    * @return the value for allowance to transform the Java3D View.
    */
    public int isViewTransformationAllowed()
	{
	    return allow_view_transformation;
	}

    public void allowViewTransformation(int allow_view_transform)
	{
	    // Unlike the mode and view setters, allowance setters fire no event. Subscribers only see
	    // the change by querying.
	    allow_view_transformation = allow_view_transform;
	}
 
    /**
    * This method queries whether the viewer is allowed to switch the Java3D View between positions.
    *
    * @return the value for allowance to switch the Java3D View position.
    */
    public int isViewPositionSwitchingAllowed()
	{
	    return allow_view_position_switching;
	}

    public void alllowViewPositionSwitching(int allow_view_position_switching)
	{
	    // No event is fired for this change.
	    this.allow_view_position_switching = allow_view_position_switching;
	}
    
    /**
    * This method queries whether the viewer is allowed to switch the Java3D View between projections.
    *
    * @return the value for allowance to switch the Java3D View projection.
    */
    public int isViewSwitchingProjectionAllowed()
	{
	    return allow_view_projection_switching;
	}

    public void alllowViewProjectionSwitching(int allow_view_projection_switching)
	{
	    // No event is fired for this change.
	    this.allow_view_projection_switching = allow_view_projection_switching;
	}
    
    /**
    * This method queries whether the viewer is allowed to select individual content of the Java3D Scene.
    *
    * @return the value for allowance to select individual content of the Java3D Scene.
    */
    public int isSelectionAllowed()
	{
	    return allow_selection;
	}

    public void allowSelection(int allow_selection)
	{
	    // No event is fired for this change.
	    this.allow_selection = allow_selection;
	}
    
    /**
    * This method queries whether the viewer is allowed to transform individual content of the Java3D Scene.
    *
    * @return the value for allowance to transform individual content of the Java3D Scene.
    */
    public int isTransformationAllowed()
	{
	    return allow_transformation;
	}

    public void allowTransformation(int allow_transform)
	{
	    // No event is fired for this change.
	    allow_transformation = allow_transform;
	}
 
    /**
    * This method queries whether the viewer is allowed to print the Canvas image of the Java3D Scene. 
    *
    * @return the value for allowance to print the Canvas image of the Java3D Scene.
    */
    public boolean isPrintingAllowed()
	{
	    return allow_printing;
	}
    
    /**
    * This method sets whether the viewer is allowed to print the Canvas image of the Java3D Scene. 
    *
    * @param allow_printing the allowance to print the Canvas image of the Java3D Scene.
    */
    public void allowPrinting(boolean allow_printing)
	{
	    this.allow_printing = allow_printing;
	}
  
    /**
    * This method queries whether the viewer is allowed to save the Canvas image of the Java3D Scene. 
    *
    * @return the value for allowance to save the Canvas image of the Java3D Scene.
    */
    public boolean isSavingAllowed()
	{
	    return allow_saving;
	}
    
    /**
    * This method sets whether the viewer is allowed to save the Canvas image of the Java3D Scene. 
    *
    * @param allow_saving the allowance to save the Canvas image of the Java3D Scene.
    */
    public void allowSaving(boolean allow_saving)
	{
	    this.allow_saving = allow_saving;
	}
    
    /**
    * This method forwards on an event which is used to notify subscribers that they should save the image held by the handler's Canvas. 
    */
    public void saveCanvas()
	{
	    // Fires whether or not saving is allowed, so callers must check isSavingAllowed
	    // themselves.
	    fireCanvasSaveEvent();
	}
  
    /**
    * This method forwards on an event which is used to notify subscribers that they should print the image held by the handler's Canvas. 
    */
    public void printCanvas()
	{
	    // Fires whether or not printing is allowed, so callers must check isPrintingAllowed
	    // themselves.
	    fireCanvasPrintEvent();
	}
  
   /**
    * This method adds a listener for the ModeChangedEvent events of this Model.
    *
    * @param listener the subscriber to be added
    */ 
    public void addModeListener(ModeListener listener)
	{
	    // Duplicates are kept, so a listener added twice is notified twice per event.
	    mode_listeners.add(listener);
	}

   /**
    * This method removes a listener for the ModeChangedEvent events of this Model.
    *
    * @param listener the subscriber to be removed
    */ 
    public void removeModeListener(ModeListener listener)
	{
	    // ArrayList.remove drops only the first occurrence, so a listener added twice must be
	    // removed twice.
	    mode_listeners.remove(listener);
	}
    
    /**
    * This method adds a listener for the View events of this Model. This listener will be notified of View Resets, Changes of Position and Changes of View Projection.
    *
    * @param listener the subscriber to be added
    */ 
    public void addViewListener(ViewListener listener)
	{
	    view_listeners.add(listener);
	}

    /**
    * This method removes a listener for the View events of this Model.
    *
    * @param listener the subscriber to be removed
    */ 
    public void removeViewListener(ViewListener listener)
	{
	    view_listeners.remove(listener);
	}

    /**
    * This method adds a listener for the canvas events of this Model.
    *
    * @param listener the subscriber to be added
    */ 
    public void addCanvasListener(CanvasListener listener)
	{
	    canvas_listeners.add(listener);
	}

    /**
    * This method removes a listener for the canvas events of this Model.
    *
    * @param listener the subscriber to be removed
    */ 
    public void removeCanvasListener(CanvasListener listener)
	{
	    canvas_listeners.remove(listener);
	}
    
    /**
    * This protected method is used by the Model to fire the changed mode event. It is called from the public setMode() method.
    *
    * @param mode the new mode.
    * @param old_mode the previous mode.
    */
    protected void fireModeChangedEvent(int mode, int old_mode)
    {
	ModeChangedEvent m = new ModeChangedEvent(this, mode, old_mode);
	// Snapshot of the list, so a listener may add or remove listeners during dispatch without a
	// ConcurrentModificationException. Those changes take effect from the next event.
	Object[] listeners = mode_listeners.toArray();
	
	// Listeners run in the order they were added. An exception thrown by one stops the rest from
	// being notified.
	for (int i=0; i<listeners.length; i++)
	    {
		ModeListener l = (ModeListener)listeners[i];
		l.modeChanged(m);
	    }
    }
    
    /**
    * This protected method is used by the Model to fire the default View Projection Changed Event. It is called from the public setDefaultViewProjection() method.
    *
    * @param view_projection the new default view projection.
    */
    protected void fireDefaultViewProjectionChangedEvent(int view_projection)
    {
	ViewEvent m = new ViewEvent(this, view_projection);
	// Dispatch uses a snapshot of the list, so the list may change while listeners run.
	Object[] listeners = view_listeners.toArray();
	
	for (int i=0; i<listeners.length; i++)
	    {
		ViewListener l = (ViewListener)listeners[i];
		l.defaultViewProjectionChanged(m);
	    }
    }
   
    /**
    * This protected method is used by the Model to fire the default View Position Changed Event. It is called from the public setDefaultViewPosition() method.
    *
    * @param view_position the new default view position.
    */
    protected void fireDefaultViewPositionChangedEvent(int view_position)
    {
	ViewEvent m = new ViewEvent(this, view_position);
	// Dispatch uses a snapshot of the list, so the list may change while listeners run.
	Object[] listeners = view_listeners.toArray();
	
	for (int i=0; i<listeners.length; i++)
	    {
		ViewListener l = (ViewListener)listeners[i];
		l.defaultViewPositionChanged(m);
	    }
    }
    
    /**
    * This protected method is used by the Model to fire the View Reset Event to its subscribers.
    */
    protected void fireViewResetEvent()
    {
	ViewEvent m = new ViewEvent(this);
	// Dispatch uses a snapshot of the list, so the list may change while listeners run.
	Object[] listeners = view_listeners.toArray();
	
	for (int i=0; i<listeners.length; i++)
	    {
		ViewListener l = (ViewListener)listeners[i];
		l.viewReset(m);
	    }
    }
    
    /**
    * This protected method is used by the Model to fire the Save Canvas Event to allow its subscribers to save the image of the Java3D Content
    * at the Java3D Canvas
    */
    protected void fireCanvasSaveEvent()
    {
	CanvasEvent m = new CanvasEvent(this);
	// Dispatch uses a snapshot of the list, so the list may change while listeners run.
	Object[] listeners = canvas_listeners.toArray();
	
	for (int i=0; i<listeners.length; i++)
	    {
		CanvasListener l = (CanvasListener)listeners[i];
		l.saveCanvas(m);
	    }
    }
    
    /**
    * This protected method is used by the Model to fire the Print Canvas Event to allow its subscribers to print the image of the Java3D Content
    * at the Java3D Canvas
    */
    protected void fireCanvasPrintEvent()
    {
	CanvasEvent m = new CanvasEvent(this);
	// Dispatch uses a snapshot of the list, so the list may change while listeners run.
	Object[] listeners = canvas_listeners.toArray();
	
	for (int i=0; i<listeners.length; i++)
	    {
		CanvasListener l = (CanvasListener)listeners[i];
		l.printCanvas(m);
	    }
    } 
}
