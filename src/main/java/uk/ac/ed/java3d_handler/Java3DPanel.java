/*
 * Hosts a Java3D scene inside a Swing panel: it builds a Canvas3D, a ViewingPlatform and a Viewer,
 * registers the platform with a Java3DHandler, and forwards geometry calls to that handler through
 * the Java3DModel it wraps. The model is the shared hub: its view listeners reapply the default
 * position and projection, its canvas listeners trigger save and print, and its mode listener
 * swaps the cursor. The constructor's init steps must run in their fixed order because later steps
 * read fields that earlier ones set. Saving and printing both go through getImage, which reads the
 * rendered pixels back from the canvas.
 */
package uk.ac.ed.java3d_handler;

import com.sun.j3d.utils.universe.Viewer;
import com.sun.j3d.utils.universe.ViewingPlatform;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;

import javax.imageio.ImageIO;
import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.GraphicsConfigTemplate3D;
import javax.media.j3d.GraphicsContext3D;
import javax.media.j3d.ImageComponent;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Raster;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.View;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.Border;
import javax.vecmath.Point3f;

/** Java3D panel.

    The Java3DPanel class creates a Canvas3D and a ViewingPlatform,
    and initialises them with default values.

    It uses a Java3DHandler (created from a bound size or given) for the viewing platform and scene tree.
*/


public class Java3DPanel extends JPanel {

    /**
     * Wraps the bound size in a new Java3DHandler and delegates, so both constructors share one
     * init path.
     */
    public Java3DPanel(double bound_size) {
        this(new Java3DHandler(bound_size));
    }
    
    /**
     * initModel must come first because getHandler reads model.handler, and initView needs both
     * the canvas from initCanvas and the model. initBehavior runs near the end so the behaviour
     * receives a panel whose canvas, view and cursors already exist.
     */
    public Java3DPanel(Java3DHandler handler) {
        initModel(handler);
        initPanel();
        initCanvas();
        initView();
        initCursors();
        initBehavior();
        initPopupMenu();
    }

    /** calls makeLive() of the handler
    */
    
    public void makeLive() {
        getHandler().makeLive();
    }

    
    /** returns Java3DModel
	@see Java3DModel
    */
    
    public Java3DModel getModel() {
        
        return model;
    }

    /** returns Java3DHandler
     */

    
    public Java3DHandler getHandler() {

        // Every delegating method below goes through this, so none of them can be used until
        // initModel has assigned model.
        return model.handler;
    }

    
    /** calls enableLight() of the handler
    */
    
    public void enableLight() {
        getHandler().enableLight();
    }


    /** calls enableFog() of the handler
    */
    
    public void enableFog() {
        getHandler().enableFog();
    }

    

    
    /** calls addGeometry(geometry)
	@see Java3DHandler#addGeometry(Shape3D)
    */
    
    public void addGeometry(Shape3D geometry) {
        
        getHandler().addGeometry(geometry);
    }
    
    /** calls addGeometry(geometry)
	@see Java3DHandler#addGeometry(BranchGroup)
    */
    
    public void addGeometry(BranchGroup geometry) {
        
        getHandler().addGeometry(geometry);
    }

    /** calls addSelectableGeometry(geometry)
	@see Java3DHandler#addSelectableGeometry(BranchGroup)
    */
    
    public void addSelectableGeometry(BranchGroup geometry) {
        
        getHandler().addSelectableGeometry(geometry);
    }
    

    /** calls addGeometry(geometry,key)
	@see Java3DHandler#addGeometry(BranchGroup,Object)
    */
    
    public void addGeometry(BranchGroup geometry,
                            Object key) {
        
        getHandler().addGeometry(geometry,key);
    }
        
    
    /** calls addSelectableGeometry(geometry,key)
	@see Java3DHandler#addSelectableGeometry(BranchGroup,Object)
    */
    
    public void addSelectableGeometry(BranchGroup geometry,
                                      Object key) {
        
        getHandler().addSelectableGeometry(geometry,key);
    }

    /** calls setSelectedAppearance(geometry,appearance)
	@see Java3DHandler#setSelectedAppearance(BranchGroup,Appearance)
    */

    public void setSelectedAppearance(BranchGroup geometry,
				      Appearance selected_appearance) {

      getHandler().setSelectedAppearance(geometry,selected_appearance);
    }


    /** calls removeGeometry(key)
    */
    public void removeGeometry(Object userdata) {

        getHandler().removeGeometry(userdata);
    }

    /** calls removeGeometry(geometry)
    */
    public void removeGeometry(BranchGroup geometry) {

        getHandler().removeGeometry(geometry);
    }


    /** calls selectGeometry(key)
	@see Java3DHandler#selectGeometry(Object)
    */

    public void selectGeometry(Object userdata) {

        getHandler().selectGeometry(userdata);
    }


    /** calls selectGeometry(geometry)
	@see Java3DHandler#selectGeometry(BranchGroup)
    */

    public void selectGeometry(BranchGroup geometry) {

        getHandler().selectGeometry(geometry);
    }




    /** calls getGeometry(key)
    @see Java3DHandler#getGeometry(Object)
    */

    public BranchGroup getGeometry(Object userdata) {

        return getHandler().getGeometry(userdata);
    }


    /** calls getTransformGroup(key)
    @see Java3DHandler#getTransformGroup(Object)
    */

    public TransformGroup getTransformGroup(Object userdata) {

        return getHandler().getTransformGroup(userdata);
    }


    /** calls getTransformGroup(branch_group)
    @see Java3DHandler#getTransformGroup(BranchGroup)
    */

    public TransformGroup getTransformGroup(BranchGroup geometry) {

        return getHandler().getTransformGroup(geometry);
    }

    
    /** save image of canvas
	@see Java3DHandler#selectImageFileToSave
    */
       public void save() {

	       // A null result makes save do nothing at all, with no message.
	       File file = Java3DHandler.selectImageFileToSave();

	       if (file != null) {

		       String file_name = file.getName();

		       String extension = null;

		       // The format name is whatever follows the last dot. For "scene.png", i is 5 and the
		       // length is 9, so the extension is "png". "scene", ".png" and "scene." all leave
		       // extension null.
		       int i = file_name.lastIndexOf('.');

		       if (i > 0 &&  i < file_name.length() - 1) {

			       extension = file_name.substring(i+1).toLowerCase();
		       }


		       // get the image from canvas

		       BufferedImage image = getImage();

		       // write the image to file

		       try {

			       // ImageIO.write rejects a null format name with IllegalArgumentException. That
			       // exception, and any I/O failure, lands in the catch below, so a bad name only
			       // prints a message and save returns normally.
			       ImageIO.write(image,
					     extension,file);

		       } catch (Exception ex) {

			       System.out.println("ERROR: Cannot write file " + file_name + ", exception " + ex);
		       }
	       }
    }


    /** takes the picture of the canvas, for saving and printing
    */

    protected BufferedImage getImage() {

		       // The capture covers the canvas's current on-screen size. BufferedImage rejects a
		       // zero width or height, so the canvas must already be laid out and visible.
		       int w = canvas.getWidth();

		       int h = canvas.getHeight();

		       // An RGB buffer the same size as the canvas receives the pixels that readRaster
		       // copies.
		       ImageComponent2D im =
			       new ImageComponent2D(ImageComponent.FORMAT_RGB,
						    new BufferedImage(w,h,BufferedImage.TYPE_INT_RGB));

		       // RASTER_COLOR with a null depth component reads only colour. The 0,0,w,h source
		       // rectangle covers the whole canvas.
		       Raster ras =
			       new Raster(new Point3f(-1.0f,-1.0f,-1.0f),
					  Raster.RASTER_COLOR,
					  0,0,w,h,im,null);

		       GraphicsContext3D ctx = canvas.getGraphicsContext3D();

		       // flush(true) blocks until pending rendering is finished, so readRaster gets a
		       // completed frame instead of a partial one.
		       ctx.flush(true);

		       ctx.readRaster(ras);

		       // Hands back the BufferedImage inside the ImageComponent2D, which now holds the
		       // canvas pixels.
		       return ras.getImage().getImage();
    }


    /** prints the picture of the canvas, scaled to fit the page
    */

    public void print() {

        // The picture is taken before the dialog opens, so what prints is the scene at the moment
        // print() was called. It is final so the anonymous Printable can read it.
        final BufferedImage image = getImage();

        PrinterJob job = PrinterJob.getPrinterJob();

        job.setPrintable(new Printable() {

                public int print(Graphics graphics, PageFormat format, int page) {

                    // Only page 0 exists, so the image always prints on a single page.
                    if (page > 0) {
                        return NO_SUCH_PAGE;
                    }

                    // The smaller of the two ratios keeps the aspect ratio and fits both
                    // dimensions. For example, a 468x648 imageable area and a 320x240 image give
                    // min(1.4625, 2.7) = 1.4625, so the image is drawn at 468x351 from the
                    // imageable origin.
                    double scale = Math.min(format.getImageableWidth() / image.getWidth(),
                                            format.getImageableHeight() / image.getHeight());

                    graphics.drawImage(image, (int) format.getImageableX(), (int) format.getImageableY(),
                                       (int) (image.getWidth() * scale), (int) (image.getHeight() * scale), null);

                    return PAGE_EXISTS;
                }
            });

        // printDialog returns false when the user cancels, and then nothing is sent to the
        // printer.
        if (job.printDialog()) {

            try {

                job.print();

            } catch (PrinterException ex) {

                System.out.println("ERROR: Cannot print image, exception " + ex);
            }
        }
    }


    /** returns the Canvas3D
    */

    public Canvas3D getCanvas() {

        return canvas;
    }


    /** returns the View of the viewer
    */
    
    public View getView() {
        
        return viewer.getView();
    }

    /** copies the transform of the viewing platform into transform and returns it
    */
    
    public Transform3D getViewTransform(Transform3D transform) {

        // Fills the caller's Transform3D instead of allocating one and returns that same object,
        // so the caller owns it and may reuse it.
        viewing_platform.getViewPlatformTransform().getTransform(transform);
            
        return transform;
    }


    //--------------------------------------------------------------------------------
    //
    // initializations
    //
    //--------------------------------------------------------------------------------

    /** initBehaviour
	@see Java3DBehavior
    */
    
    protected void initBehavior() {
                 
        // The behaviour object is kept in a field and receives the whole panel.
        behaviour = new Java3DBehavior(this);
    }

    
    /** initPanel
    */
    
    protected void initPanel() {

        // define the size in a platform independent way first
        
        setPreferredSize(new Dimension(320, 240));
        
        // The canvas is later added without a constraint, so it goes to CENTER and fills the panel
        // inside the border.
        setLayout(new BorderLayout());
   
        // The borders come from the static initializer, which runs at class load, before any
        // constructor can call this.
        setBorder(unfocused_border);
    }

    
    /** initCanvas
    */
        
    protected void initCanvas() {
        

        // Asks the default screen device for the best configuration that matches a default
        // GraphicsConfigTemplate3D, which Canvas3D needs for 3D rendering.
        canvas = new Canvas3D(GraphicsEnvironment.getLocalGraphicsEnvironment
                                        ().getDefaultScreenDevice().getBestConfiguration
                                            (new GraphicsConfigTemplate3D()));
                

        // The border swaps between the static focused and unfocused borders, so the user can see
        // which 3D panel has keyboard focus.
        canvas.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    setBorder(focused_border);
                }
                public void focusLost(FocusEvent e) {
                    setBorder(unfocused_border);
                }
            });

        add(canvas);
    }

    
    /** initView
    */
    
    protected void initView() {

        // create viewing platform

        viewing_platform = new ViewingPlatform();
              
        // initialize one transform group in the viewing platform
        
        TransformGroup view_transform_group =
            viewing_platform.getMultiTransformGroup().getTransformGroup(0);
        // Read and write capabilities let getViewTransform and setViewTransform work after the
        // scene is live. ALLOW_CHILDREN_EXTEND allows children to be added to this group once it
        // is live.
        view_transform_group.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        view_transform_group.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        view_transform_group.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);


        viewer = new Viewer(canvas);
        // After binding the canvas to this platform, the platform is registered with the handler.
        // Only then are the model's default position and projection applied, so the first frame
        // starts from those defaults.
        viewer.setViewingPlatform(viewing_platform);

        // register the viewing platform with the handler

        getHandler().addViewingPlatform(viewing_platform);

        // set default view position

        setViewPosition(model.getDefaultViewPosition());

        // set view projection

        setViewProjection(model.getDefaultViewProjection());
    }



    
    /** initModel
	Defines listeners of model and their methods
    */
    
    protected void initModel(Java3DHandler handler) {

        // create model

        model = new Java3DModel(handler);
        
        // initialize model listeners

        model.addViewListener(new Java3DModel.ViewListener() {

            // A reset reapplies both defaults. The two change events below apply only the value
            // carried by the event.
            public void viewReset(Java3DModel.ViewEvent event) {
                setViewPosition(model.getDefaultViewPosition());
                setViewProjection(model.getDefaultViewProjection());
            }


            public void defaultViewPositionChanged(Java3DModel.ViewEvent event) {
                setViewPosition(event.getViewPosition());
            }


            public void defaultViewProjectionChanged(Java3DModel.ViewEvent event) {
                setViewProjection(event.getViewProjection());
            }            
        });

        model.addCanvasListener(new Java3DModel.CanvasListener() {
                
                // Lets code holding only the model trigger this panel's save and print dialogs.
                public void saveCanvas(Java3DModel.CanvasEvent event) {
                    save();
                }


                public void printCanvas(Java3DModel.CanvasEvent event) {
                    print();
                }             
            });
    }


    protected void setViewProjection(int new_view_projection) {

        // Values other than the two projection constants fall through and leave the view
        // unchanged.
        switch (new_view_projection) {
            
        case PARALLEL_PROJECTION:

            setParallelView();
            break;

        case PERSPECTIVE_PROJECTION:
            
            setPerspectiveView();
            break;
        }
    }


    protected void setParallelView() {

        View view = viewer.getView();

        view.setProjectionPolicy(View.PARALLEL_PROJECTION);

        // SCALE_EXPLICIT makes the view use the handler's default parallel scale set just below.
        // Without it, parallel zoom would follow the screen size.
        view.setScreenScalePolicy(View.SCALE_EXPLICIT);

        // The back clip distance equals the handler's bounds size, so geometry farther away than
        // that is clipped.
        view.setBackClipDistance(getHandler().getBoundsSize());

        view.setScreenScale(getHandler().getDefaultParallelScale());
    }


    protected void setPerspectiveView() {

        View view = viewer.getView();

        view.setProjectionPolicy(View.PERSPECTIVE_PROJECTION);

        // Perspective mode switches back to screen-size scaling and resets the explicit scale to
        // 1.0, undoing what setParallelView changed.
        view.setScreenScalePolicy(View.SCALE_SCREEN_SIZE);

        view.setScreenScale(1.0);

        view.setBackClipDistance(getHandler().getBoundsSize());
    }


    /** sets the view transform to the handler's default transform for the given position
    */
    
    protected void setViewPosition(int new_view_position) {

        // Position codes are FRONT_VIEW through BOTTOM_VIEW below. The handler turns a code into a
        // transform.
        setViewTransform(getHandler().getDefaultTransform(new_view_position));
    }
    
    
    public void setViewTransform(Transform3D transform) {
        
        // Writing a live platform's transform needs the ALLOW_TRANSFORM_WRITE capability that
        // initView sets.
        viewing_platform.getViewPlatformTransform().setTransform(transform);
    }
   

    

    /** one cursor per interaction mode, indexed by mode */

    protected void initCursors() {

        // The array is indexed by the model's mode constants. A mode with no entry below stays
        // null, and setCursor(null) makes the panel inherit its parent's cursor.
        mode_cursors = new Cursor[Java3DModel.NUMBER_OF_MODES];

        Toolkit toolkit = java.awt.Toolkit.getDefaultToolkit();

        // Hotspot (0, 0) is the image's top-left pixel. The same icon files serve as the popup
        // menu's item icons.
        mode_cursors[Java3DModel.VIEW_MOVE] = 
            toolkit.createCustomCursor(toolkit.createImage(getClass().getResource("/uk/ac/ed/java3d_handler/icons/view_move.png")),
                                       new Point(0, 0), "");

        mode_cursors[Java3DModel.VIEW_ZOOM] = 
            toolkit.createCustomCursor(toolkit.createImage(getClass().getResource("/uk/ac/ed/java3d_handler/icons/view_zoom.png")),
                                       new Point(0, 0), "");
        
        mode_cursors[Java3DModel.VIEW_ROTATE] = 
            toolkit.createCustomCursor(toolkit.createImage(getClass().getResource("/uk/ac/ed/java3d_handler/icons/view_rotate.png")),
                                       new Point(0, 0), "");

        mode_cursors[Java3DModel.SELECT] =
            toolkit.createCustomCursor
            (toolkit.createImage(getClass().getResource("/uk/ac/ed/java3d_handler/icons/select.png")),
             new Point(0, 0), "");
        
        mode_cursors[Java3DModel.SELECT_SCALE] =
            toolkit.createCustomCursor
            (toolkit.createImage(getClass().getResource("/uk/ac/ed/java3d_handler/icons/selected_scale.png")),
             new Point(0, 0), "");
        
        mode_cursors[Java3DModel.SELECT_ROTATE] =
            toolkit.createCustomCursor
            (toolkit.createImage(getClass().getResource("/uk/ac/ed/java3d_handler/icons/selected_rotate.png")),
             new Point(0, 0), "");
        
        mode_cursors[Java3DModel.SELECT_MOVE] =
            toolkit.createCustomCursor
            (toolkit.createImage(getClass().getResource("/uk/ac/ed/java3d_handler/icons/selected_move.png")),
             new Point(0, 0), "");
        
        // The cursor starts at the model's current mode, and the listener below keeps it in step
        // with later mode changes.
        setCursor(mode_cursors[model.getMode()]);

        getModel().addModeListener(new Java3DModel.ModeListener() {
                
                public void modeChanged(Java3DModel.ModeChangedEvent event) {
                    
                    setCursor(mode_cursors[event.getMode()]);
                }
            });
    }


    protected void initPopupMenu() {
      
      // Canvas3D is a heavyweight component and would paint over a lightweight popup. Forcing
      // heavyweight popups keeps the menu visible above the canvas.
      JPopupMenu.setDefaultLightWeightPopupEnabled(false);
      
      canvas.addMouseListener(new MouseAdapter() {
	  
	  // Which event counts as the popup trigger differs between platforms, so both press and
	  // release are checked.
	  public void mousePressed(MouseEvent e) {
	    
	    if (e.isPopupTrigger()) {
	      // A fresh menu is built on every trigger, so it reflects the model's permissions and
	      // defaults at that moment.
	      popup_menu = new Java3DPopupMenu(model);
	      popup_menu.show(e.getComponent(), e.getX(), e.getY());
	    }
	  }
	  
	  public void mouseReleased(MouseEvent e) {
	    
	    if (e.isPopupTrigger()) {
	      popup_menu = new Java3DPopupMenu(model);
	      popup_menu.show(e.getComponent(), e.getX(), e.getY());
	    }
	  }
	});
    }



    // general
    
    static public final int PARALLEL_PROJECTION = 0;

    /**
     * Projection codes 0 and 1 also index Java3DPopupMenu's two-entry projection item array.
     */
    static public final int PERSPECTIVE_PROJECTION = 1;

    /**
     * View position codes 0 to 5 index the six-entry position item array in Java3DPopupMenu and
     * are passed to the handler's getDefaultTransform.
     */
    static public final int FRONT_VIEW = 0;
    
    static public final int BACK_VIEW = 1;
    
    static public final int LEFT_VIEW = 2;
    
    static public final int RIGHT_VIEW = 3;
    
    static public final int TOP_VIEW = 4;
    
    static public final int BOTTOM_VIEW = 5;
    
    
    // graphics
    
    static protected Border focused_border;
    
    /**
     * Static, so every panel shares the same two border instances.
     */
    static protected Border unfocused_border;
    
    protected Canvas3D canvas;
    
    protected ViewingPlatform viewing_platform;
    
    protected Viewer viewer;
    
    protected Java3DModel model;
    
    protected Java3DBehavior behaviour;

    protected Java3DPopupMenu popup_menu;

    /**
     * Package-private. It is filled by initCursors and read by the mode listener.
     */
    Cursor[] mode_cursors;


    static {

      // Focused uses a raised bevel with a thick black line; unfocused uses a lowered bevel with
      // light grey, giving a visible focus cue.
      focused_border = BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(),
							  BorderFactory.createLineBorder(Color.BLACK,3));
      
      unfocused_border = BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(),
							    BorderFactory.createLineBorder(Color.LIGHT_GRAY,3));
    }

}
