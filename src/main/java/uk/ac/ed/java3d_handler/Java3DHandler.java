/*
 * Builds and manages a Java 3D scene: one VirtualUniverse and Locale whose root branch holds the
 * background, lights, fog and a scene group, with a child group for geometry the user can select.
 * Callers create the handler with a bound size, add geometry and lights, then call makeLive;
 * geometry added through the BranchGroup add methods has its user data indexed, so later calls can
 * find, colour, select, move or remove it by that object. Selection switches appearance override
 * on the Shape3D nodes beneath a group, and an AlternateAppearance attached by
 * setSelectedAppearance supplies the highlight. Translate, rotate and scale act on the first
 * TransformGroup under the selected group and notify registered listeners, while static helpers
 * build axis, grid and plane shapes and pick an image file to save.
 */
package uk.ac.ed.java3d_handler;

import com.sun.j3d.utils.universe.ViewingPlatform;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Hashtable;

import javax.media.j3d.AlternateAppearance;
import javax.media.j3d.AmbientLight;
import javax.media.j3d.Appearance;
import javax.media.j3d.Background;
import javax.media.j3d.Behavior;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.CapabilityNotSetException;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.ExponentialFog;
import javax.media.j3d.Group;
import javax.media.j3d.Light;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Locale;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.media.j3d.PointAttributes;
import javax.media.j3d.PointLight;
import javax.media.j3d.QuadArray;
import javax.media.j3d.SceneGraphObject;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.VirtualUniverse;
import javax.swing.JFileChooser;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * Each instance owns its own universe and locale; the state shared across instances is the static
 * file chooser and the public static constant objects.
 */
public class Java3DHandler 
{	
	/* Common Constants */
	public static Point3d ORIGIN = new Point3d( 0, 0, 0 );
	/**
	 * Unit axis vectors; initBounds uses the Y and both Z ones as up directions for the default
	 * cameras.
	 */
	public static Vector3d AXIS_X = new Vector3d( 1, 0, 0 );
	public static Vector3d AXIS_NEGATIVE_X = new Vector3d( -1, 0, 0 );
	public static Vector3d AXIS_Y = new Vector3d( 0, 1, 0 );
	public static Vector3d AXIS_NEGATIVE_Y = new Vector3d( 0, -1, 0 );
	public static Vector3d AXIS_Z = new Vector3d( 0, 0, 1 );
	public static Vector3d AXIS_NEGATIVE_Z = new Vector3d( 0, 0, -1 );
	/**
	 * Identity matrices in 3x3 and 4x4 form; they are shared objects, so changing one in place
	 * changes it for every user.
	 */
	public static Matrix3d IDENTITY_3D = new Matrix3d( 1, 0, 0,
														0, 1, 0,
														0, 0, 1 );
	public static Matrix4d IDENTITY = new Matrix4d( 1, 0, 0, 0,
													0, 1, 0, 0,
													0, 0, 1, 0,
													0, 0, 0, 1 );
	/**
	 * RGB components in the range 0 to 1; the background colour is also the fog colour in
	 * enableFog, so fogged geometry fades into the background.
	 */
	public static Color3f COLOUR_DEFAULT_BACKGROUND = new Color3f( 0.64f, 0.73f, 0.84f );
	public static Color3f COLOUR_AMBIENT_LIGHT = new Color3f( 0.2f, 0.2f, 0.2f );
	/**
	 * enableLight uses the bright colour for its ambient light, the medium colour for the point
	 * light and three directional lights, and the low colour for the light shining up along +Y.
	 */
	public static Color3f COLOUR_BRIGHT_WHITE_LIGHT = new Color3f( 0.9f, 0.9f, 0.8f );
	public static Color3f COLOUR_MIDEUM_WHITE_LIGHT = new Color3f( 0.57f, 0.6f, 0.7f );
	public static Color3f COLOUR_LOW_WHITE_LIGHT = new Color3f( 0.4f, 0.5f, 0.5f );

	/**
	 * Type codes stored in TransformEvent so listeners can tell whether the translate, rotate or
	 * scale payload is set.
	 */
	public static int TRANSFORM_TRANSLATE = 0;
	public static int TRANSFORM_ROTATE = 1;
	public static int TRANSFORM_SCALE = 2;

	/* File Dialogs */
	protected static JFileChooser image_file_chooser;



	/* Geometry Elements */
	protected Hashtable object_geometry_mapping = new Hashtable();
	/**
	 * The currently selected group, or null when nothing is selected; selectGeometry and pick keep
	 * it in step with which shapes have appearance override switched on.
	 */
	protected BranchGroup selected_geometry;

	/*
	 * Scene Group is the parent of all normal geometry.
	 */
	protected BranchGroup scene_group;

	/*
	 * Picheable Group is the parent geometry that can be selected by the user.
	 */
	protected BranchGroup pickable_group;

	/*
	 * Default background colour and other 3D environmental elements.
	 */
	protected Background background;
	/**
	 * Shared appearance used by the one-argument setSelectedAppearance; every geometry given it
	 * points at this same object, so a colour change made through one of them shows on all.
	 */
	protected Appearance default_selected_appearance;
	
	/**
	 * Java3DModel objects registered through addModel; getModels is the only other place the list
	 * is read.
	 */
	protected ArrayList models;
	
	
	/**
	 * Radius of the bounding sphere; each factor below is derived from it in initBounds.
	 */
	protected double bound_size;
	protected double default_camera_distance;
	protected double default_parrallel_scale;
	protected double view_move_factor;
	protected double view_rotate_factor;
	protected double view_zoom_factor;
	protected double view_scale_factor;
	protected double move_factor;
	protected double rotate_factor;
	protected double scale_factor;
	/**
	 * Six default camera transforms, indexed by the Java3DPanel view constants.
	 */
	protected Transform3D[] default_transforms;
	
	/**
	 * The chain is universe, then locale, then root_branch_group, built by initUniverse and
	 * initLocale in that order.
	 */
	protected VirtualUniverse universe;
	protected Locale locale;
	/**
	 * Holds the scene group, background, lights, fog, behaviours and viewing platform; it becomes
	 * live in makeLive.
	 */
	protected BranchGroup root_branch_group;
	
	/* Selection Listeners */
	protected ArrayList selection_listeners = new ArrayList();

	/* Transform Listeners */
	protected ArrayList transform_listeners = new ArrayList();


	/*
	 * BoundingSphere and bounds size paramiters used for all lights,
	 * backgrounds, models etc.
	 */
	protected BoundingSphere bounds;

	
	/**
	 * Shows a save dialog for an image file and returns the chosen file, or null if the user
	 * cancels. The chooser is static and built on first use, so later calls reuse it with its
	 * filters and its current directory.
	 */
	public static File selectImageFileToSave()
	{	
		/* Inity the image file chooser when requested. */
		if( image_file_chooser == null )
		{
			image_file_chooser = new JFileChooser( );
			
			// The JPEG and PNG filters are added to the choosable list; the chooser's own
			// accept-all filter stays available alongside them.
			image_file_chooser.addChoosableFileFilter( new JPEGFileFilter() );
			image_file_chooser.addChoosableFileFilter( new PNGFileFilter() );
		}
		
		/* Show the dialog again until a file is approved or the user cancels */
		int option = -1;
		// Any result other than approve or cancel, such as ERROR_OPTION, goes round the loop and
		// opens the dialog again.
		while( option != JFileChooser.APPROVE_OPTION )
		{
			option = image_file_chooser.showSaveDialog( null );
			
			if( option == JFileChooser.CANCEL_OPTION )
				return( null );
		}
		
		// The file is returned as selected; no extension is added to match the chosen filter.
		return( image_file_chooser.getSelectedFile() );
	}
	
	/* Utility Methods */
	public static Shape3D renderAxes( double length )
	{
		// Each axis runs from +half_length to -half_length, so the whole axis is length long and
		// centred on the origin; for length 10 the X axis goes from (5,0,0) to (-5,0,0).
		double half_length = length * 0.5;
		
		Point3d[] coordinates = new Point3d[6];
		
		coordinates[0] = new Point3d( half_length, 0, 0 );
		coordinates[1] = new Point3d( -half_length, 0, 0 );
		coordinates[2] = new Point3d( 0, half_length, 0 );
		coordinates[3] = new Point3d( 0, -half_length, 0 );
		coordinates[4] = new Point3d( 0, 0, half_length );
		coordinates[5] = new Point3d( 0, 0, -half_length );
		
		// A LineArray draws one segment per consecutive pair of vertices, so the six points give
		// three segments, one per axis.
		LineArray geometry = new LineArray( 6, LineArray.COORDINATES );
		geometry.setCoordinates( 0, coordinates );
		
		Shape3D shape = new Shape3D( geometry );
		// Capabilities must be set before the shape goes live; they let a caller assign an
		// appearance later and let setSelected switch the override on and off.
		shape.setCapability( Shape3D.ALLOW_APPEARANCE_READ );
		shape.setCapability( Shape3D.ALLOW_APPEARANCE_WRITE );
		shape.setCapability( Shape3D.ALLOW_APPEARANCE_OVERRIDE_READ );
		shape.setCapability( Shape3D.ALLOW_APPEARANCE_OVERRIDE_WRITE );
		
		return( shape );
	}

	public static Shape3D renderGrid( double length )
	{
		// Defaults to 47 divisions per side.
		return( renderGrid( length, 47 ) );
	}

	public static Shape3D renderGrid( double length, int devisions )
	{
		// The grid spans -length to +length, twice the extent renderAxes gives for the same
		// argument, so lines are 2*length/devisions apart; for length 10 and 4 divisions the
		// spacing is 5 and lines sit at -10, -5, 0, 5 and 10. devisions must be positive, since
		// zero gives an infinite spacing.
		double spacing = 2 * length / devisions;
		
		// Each of the devisions+1 steps emits six segments, two in each of the XY, XZ and YZ
		// planes, so twelve vertices per step; 4 divisions give 60 vertices and 30 segments.
		Point3d[] coordinates = new Point3d[12*(devisions+1)];
		
		for( int i = 0; i <= devisions; i++ )
		{
			// Within each plane's block of four, the first pair is a line parallel to one axis and
			// the second a line parallel to the other, both at offset -length + i*spacing.
			coordinates[12*i] = new Point3d( length, -length + i*spacing, 0 );
			coordinates[12*i+1] = new Point3d( -length, -length + i*spacing, 0 );
			coordinates[12*i+2] = new Point3d( -length + i*spacing, length, 0 );
			coordinates[12*i+3] = new Point3d( -length + i*spacing, -length, 0 );
			
			coordinates[12*i+4] = new Point3d( length, 0, -length + i*spacing );
			coordinates[12*i+5] = new Point3d( -length, 0, -length + i*spacing );
			coordinates[12*i+6] = new Point3d( -length + i*spacing, 0, length );
			coordinates[12*i+7] = new Point3d( -length + i*spacing, 0, -length );
			
			coordinates[12*i+8] = new Point3d( 0, length, -length + i*spacing );
			coordinates[12*i+9] = new Point3d( 0, -length, -length + i*spacing );
			coordinates[12*i+10] = new Point3d( 0, -length + i*spacing, length );
			coordinates[12*i+11] = new Point3d( 0, -length + i*spacing, -length );
		}

		LineArray geometry = new LineArray( coordinates.length, LineArray.COORDINATES );
		geometry.setCoordinates( 0, coordinates );
		
		Shape3D shape = new Shape3D( geometry );
		shape.setCapability( Shape3D.ALLOW_APPEARANCE_READ );
		shape.setCapability( Shape3D.ALLOW_APPEARANCE_WRITE );
		shape.setCapability( Shape3D.ALLOW_APPEARANCE_OVERRIDE_READ );
		shape.setCapability( Shape3D.ALLOW_APPEARANCE_OVERRIDE_WRITE );
		
		return( shape );
	}

	public static Shape3D renderPlanes( double length )
	{
		// Defaults to 4 cells per side on each plane.
		return( renderPlanes( length, 4 ) );
	}

	public static Shape3D renderPlanes( double length, int devisions )
	{
		// Unlike renderGrid, the planes span only -length/2 to +length/2; for length 2 and 4
		// divisions each cell is 0.5 wide and the cells cover -1 to 1.
		double half_length = length * 0.5;
		double spacing = length / devisions;
		
		// Each cell (i, j) adds one quad on each of the XY, YZ and XZ planes, four vertices per
		// quad, so the array holds devisions squared times 12 vertices; 4 divisions give 192.
		Point3d[] coordinates = new Point3d[devisions*devisions*4*3];
		int next = 0;
		
		for( int i = 0; i < devisions; i++ )
		{
			for( int j = 0; j < devisions; j++ )
			{
				// The four corners go round the cell in order, as QuadArray forms one quad from
				// each run of four consecutive vertices.
				coordinates[next] = new Point3d( i*spacing - half_length, j*spacing - half_length, 0 );
				next++;
				coordinates[next] = new Point3d( (i+1)*spacing - half_length, j*spacing - half_length, 0 );
				next++;
				coordinates[next] = new Point3d( (i+1)*spacing - half_length, (j+1)*spacing - half_length, 0 );
				next++;
				coordinates[next] = new Point3d( i*spacing - half_length, (j+1)*spacing - half_length, 0 );
				next++;
	
				coordinates[next] = new Point3d( 0, i*spacing - half_length, j*spacing - half_length );
				next++;
				coordinates[next] = new Point3d( 0, (i+1)*spacing - half_length, j*spacing - half_length );
				next++;
				coordinates[next] = new Point3d( 0, (i+1)*spacing - half_length, (j+1)*spacing - half_length );
				next++;
				coordinates[next] = new Point3d( 0, i*spacing - half_length, (j+1)*spacing - half_length );
				next++;
	
				coordinates[next] = new Point3d( i*spacing - half_length, 0, j*spacing - half_length );
				next++;
				coordinates[next] = new Point3d( (i+1)*spacing - half_length, 0, j*spacing - half_length );
				next++;
				coordinates[next] = new Point3d( (i+1)*spacing - half_length, 0, (j+1)*spacing - half_length );
				next++;
				coordinates[next] = new Point3d( i*spacing - half_length, 0, (j+1)*spacing - half_length );
				next++;
			}
		}
		
		QuadArray geometry = new QuadArray( coordinates.length, QuadArray.COORDINATES );
		geometry.setCoordinates( 0, coordinates );
		
		Shape3D shape = new Shape3D( geometry );
		shape.setCapability( Shape3D.ALLOW_APPEARANCE_READ );
		shape.setCapability( Shape3D.ALLOW_APPEARANCE_WRITE );
		shape.setCapability( Shape3D.ALLOW_APPEARANCE_OVERRIDE_READ );
		shape.setCapability( Shape3D.ALLOW_APPEARANCE_OVERRIDE_WRITE );
		
		return( shape );		
	}
	
	
	/* Constructors */
	
	public Java3DHandler( double bound_size )
	{
		// The order of the init calls matters: initBounds creates bounds before initLocale uses it
		// for the root and background, and initUniverse must run before initLocale builds the
		// Locale on the universe.
		models = new ArrayList();
		
		initBounds( bound_size );
		initUniverse();
		initLocale();
		initDefaultSelectedAppearance();
	}
	
			
	/* Public Methods */
	
	public BoundingSphere getBounds()
	{
		// The sphere is centred on the origin with radius bound_size.
		return( bounds );
	}

	
	public double getBoundSize()
	{
		return( bound_size );
	}
	
	
	public void enableLight()
	{
		// Adds six lights under the root, each limited to bounds: an ambient light in the bright
		// colour, a point light at the origin and four directional lights. Each call adds another
		// full set, so calling twice doubles the lighting.
		AmbientLight amb = new AmbientLight(Java3DHandler.COLOUR_BRIGHT_WHITE_LIGHT);
        amb.setInfluencingBounds(bounds);
        root_branch_group.addChild(amb);
        
        // Attenuation (1,0,0) is constant only, so the point light's strength does not fall off
        // with distance from the origin.
        Light light = new PointLight(Java3DHandler.COLOUR_MIDEUM_WHITE_LIGHT,new Point3f(0,0,0),new Point3f(1,0,0));
        light.setInfluencingBounds(bounds);
        root_branch_group.addChild(light);
        
        // Three medium directional lights shine downward from different sides, and a weaker fourth
        // shines straight up along +Y onto the undersides.
        light = new DirectionalLight(Java3DHandler.COLOUR_MIDEUM_WHITE_LIGHT,new Vector3f(-1,-1,0));
        light.setInfluencingBounds(bounds);
        root_branch_group.addChild(light);
        
        light = new DirectionalLight(Java3DHandler.COLOUR_MIDEUM_WHITE_LIGHT,new Vector3f(1,-1,1));
        light.setInfluencingBounds(bounds);
        root_branch_group.addChild(light);
        
        light = new DirectionalLight(Java3DHandler.COLOUR_MIDEUM_WHITE_LIGHT,new Vector3f(1,-1,-1));
        light.setInfluencingBounds(bounds);
        root_branch_group.addChild(light);
        
        light = new DirectionalLight(Java3DHandler.COLOUR_LOW_WHITE_LIGHT,new Vector3f(0,1,0));
        light.setInfluencingBounds(bounds);
        root_branch_group.addChild(light);
	}
	
	
	public void enableFog()
	{
		// Density 1/bound_size means the exponential fog factor e^(-density*z) reaches e^-1, about
		// 0.37, at a distance of bound_size; bound_size 1000 gives density 0.001.
		ExponentialFog fog = new ExponentialFog( Java3DHandler.COLOUR_DEFAULT_BACKGROUND );
		fog.setInfluencingBounds( bounds );
		fog.setDensity( (float) ( 1.0 / bound_size ) );
		root_branch_group.addChild( fog );
	}

	
	public void makeLive()
	{
		// Compiling lets Java 3D optimise the graph before it goes live; the capability bits set
		// in initLocale keep the root, scene and pickable groups open to reading and adding
		// children afterwards.
		root_branch_group.compile();
		
		/* Make Geometry Visible in the Universe */
		locale.addBranchGraph( root_branch_group );		
	}
	
	/************************************************************************
	*	ADD OBJECT GEOMETRY																*
	************************************************************************/
	public void addModel( Java3DModel model )
	{
		// Only stores the model; nothing here adds its geometry to the scene.
		models.add( model );
	}
	
	public Java3DModel[] getModels()
	{
		// Returns a new array on each call, in the order the models were added; an empty list
		// gives an empty array.
		return( (Java3DModel[]) models.toArray( new Java3DModel[0] ) );
	}
	
	
	public void addGeometry( Shape3D geometry ) throws Java3DHandlerException
	{
		if( geometry == null )
			throw new Java3DHandlerException( "Geometry is null" );
		
		// The shape is wrapped in its own BranchGroup under scene_group; unlike the BranchGroup
		// overloads, no user data is indexed, so it cannot later be found by user data.
		BranchGroup group = new BranchGroup();
		group.addChild( geometry );
		
		scene_group.addChild( group );
	}

	
	public void addGeometry( BranchGroup geometry ) throws Java3DHandlerException
	{
		if( geometry == null )
			throw new Java3DHandlerException( "Geometry is null" );
		
		// A live group cannot be attached under another parent, so it is rejected before any state
		// changes.
		if( geometry.isLive() )
			throw new Java3DHandlerException( "Geometry is aready live.\n\tThe geometry should not be compiled before being added." );
		
		// User data of the group and of every node below it is indexed for later lookup; the group
		// goes under scene_group, outside pickable_group.
		addUserData( geometry );
		scene_group.addChild( geometry );
	}

	
	/**
	 * Attaches geometry under the TransformGroup of an already registered object, so it moves with
	 * that object. object must map to a group holding a TransformGroup; the exceptions here are
	 * unchecked, so the missing throws clause does not stop them.
	 */
	public void addGeometry( BranchGroup geometry, Object object )
	{
		if( geometry == null )
			throw new Java3DHandlerException( "Geometry is null" );
		
		if( geometry.isLive() )
			throw new Java3DHandlerException( "Geometry is aready live.\n\tThe geometry should not be compiled before being added." );
		
		if( object == null )
			throw new Java3DHandlerException( "Can add geometry to a null object.\n" );
		
		/* Register the user data of the geometry */
		addUserData( geometry );
		
		/* Add the new object to the Morphology */
		TransformGroup morphology_transform = getTransformGroup( object );
		morphology_transform.addChild( geometry );
	}


	public void addSelectableGeometry( BranchGroup geometry ) throws Java3DHandlerException
	{
		if( geometry == null )
			throw new Java3DHandlerException( "Geometry is null" );
		
		if( geometry.isLive() )
			throw new Java3DHandlerException( "Geometry is aready live.\n\tThe geometry should not be compiled before being added." );
		
		addUserData( geometry );
		// Override capabilities must be set on each Shape3D before the group goes live, since
		// setSelected later flips the override on them.
		setCapacityToOverrideAppearance( geometry );		
		pickable_group.addChild( geometry );
	}

	
	/**
	 * Like the one-argument version, but parents the group under the registered object's
	 * TransformGroup instead of pickable_group, so it moves with that object.
	 */
	public void addSelectableGeometry( BranchGroup geometry, Object object )
	{
		if( geometry == null )
			throw new Java3DHandlerException( "Geometry is null" );
		
		if( geometry.isLive() )
			throw new Java3DHandlerException( "Geometry is aready live.\n\tThe geometry should not be compiled before being added." );
		
		if( object == null )
			throw new Java3DHandlerException( "Can add geometry to a null object.\n" );
		
		/* Add the geometry as a picheable object */
		addUserData( geometry );
		setCapacityToOverrideAppearance( geometry );
		
		/* Add the new object to the Morphology */
		TransformGroup morphology_transform = getTransformGroup( object );
		morphology_transform.addChild( geometry );
	}

		
	/************************************************************************
	*	SELECTED APPEARANCE																*
	************************************************************************/
	public void setSelectedAppearance( BranchGroup geometry ) throws Java3DHandlerException
	{
		if( geometry == null )
			throw new Java3DHandlerException( "Geometry is null" );
		
		// Capabilities are set on each Shape3D first, so the geometry passed in must not yet be
		// live.
		setCapacityToOverrideAppearance( geometry );
		
		/* Check to see if the selected appearance already exists */
		AlternateAppearance alternative_appearance = null;
		
		// Only direct children are searched; if several AlternateAppearance nodes exist, the loop
		// keeps the last one.
		Enumeration children = geometry.getAllChildren();
		while( children.hasMoreElements() )
		{
			Node child = (Node) children.nextElement();
			
			if( child instanceof AlternateAppearance )
			{
				alternative_appearance = (AlternateAppearance) child;
			}
		}
		
		/* Create a new alternative appearance when the geometry has none */
		if( alternative_appearance == null )
		{
			// A new AlternateAppearance is scoped to this geometry alone and bounded by the
			// handler's sphere, with capabilities so its appearance and scope can still be changed
			// once live.
			alternative_appearance = new AlternateAppearance();
			alternative_appearance.setInfluencingBounds( getBounds() );
			alternative_appearance.setCapability( AlternateAppearance.ALLOW_APPEARANCE_READ );
			alternative_appearance.setCapability( AlternateAppearance.ALLOW_APPEARANCE_WRITE );
			alternative_appearance.setCapability( AlternateAppearance.ALLOW_SCOPE_READ );
			alternative_appearance.setCapability( AlternateAppearance.ALLOW_SCOPE_WRITE );
			alternative_appearance.addScope( geometry );
			
			geometry.addChild( alternative_appearance );
		}

		// Every geometry set this way shares default_selected_appearance itself rather than a
		// copy.
		alternative_appearance.setAppearance( default_selected_appearance );
	}

	
	/**
	 * Same as the one-argument version but with an appearance supplied by the caller, which must
	 * not be null.
	 */
	public void setSelectedAppearance( BranchGroup geometry, Appearance selected_appearance ) throws Java3DHandlerException
	{
		if( geometry == null )
			throw new Java3DHandlerException( "Geometry is null" );
		
		if( selected_appearance == null )
			throw new Java3DHandlerException( "Selected Appearance is null." );

		setCapacityToOverrideAppearance( geometry );
		
		/* Check to see if the selected appearance already exists */
		AlternateAppearance alternative_appearance = null;
		
		Enumeration children = geometry.getAllChildren();
		while( children.hasMoreElements() )
		{
			Node child = (Node) children.nextElement();
			
			if( child instanceof AlternateAppearance )
			{
				alternative_appearance = (AlternateAppearance) child;
			}
		}
		
		/* Create a new alternative appearance when the geometry has none */
		if( alternative_appearance == null )
		{
			alternative_appearance = new AlternateAppearance();
			alternative_appearance.setInfluencingBounds( getBounds() );
			alternative_appearance.setCapability( AlternateAppearance.ALLOW_APPEARANCE_READ );
			alternative_appearance.setCapability( AlternateAppearance.ALLOW_APPEARANCE_WRITE );
			alternative_appearance.setCapability( AlternateAppearance.ALLOW_SCOPE_READ );
			alternative_appearance.setCapability( AlternateAppearance.ALLOW_SCOPE_WRITE );
			alternative_appearance.addScope( geometry );
			
			geometry.addChild( alternative_appearance );
		}

		alternative_appearance.setAppearance( selected_appearance );
	}

	
	public Appearance getSelectedAppearance( BranchGroup geometry ) throws Java3DHandlerException
	{
		if( geometry == null )
			throw new Java3DHandlerException( "Geometry is null" );
		
		AlternateAppearance alternative_appearance = null;
		
		// Returns the appearance of the first direct AlternateAppearance child, or null when there
		// is none, so setSelectedAppearance must have run first for a non-null result.
		Enumeration children = geometry.getAllChildren();
		while( children.hasMoreElements() )
		{
			Node child = (Node) children.nextElement();
			
			if( child instanceof AlternateAppearance )
			{
				alternative_appearance = (AlternateAppearance) child;
				return( alternative_appearance.getAppearance() );
			}
		}
		
		return( null );
	}

		
	/************************************************************************
	*	REMOVE OBJECT GEOMETRY															*
	************************************************************************/
	public void removeGeometry( Object userdata )
	{
		// userdata must not be null, because Hashtable rejects null keys; unregistered user data
		// yields null, which the other overload treats as a no-op.
		BranchGroup geometry = (BranchGroup) object_geometry_mapping.get( userdata );
		removeGeometry( geometry );
	}
	
	
	public void removeGeometry( BranchGroup geometry ) throws Java3DHandlerException
	{
		// Index entries for the whole subtree are removed before detaching; a null group passes
		// through both steps without effect.
		removeUserData( geometry );
		
		if( geometry != null )
			geometry.detach();
	}
		
		
	public BranchGroup getGeometry( Object userdata )
	{
		// The guard is needed because Hashtable.get throws on a null key.
		if( userdata != null )
			return( (BranchGroup) object_geometry_mapping.get( userdata ) );
		
		return( null );
	}

	
	public void selectGeometry( Object userdata ) throws Java3DHandlerException
	{
		// Unregistered userdata gives null, which deselects the current geometry.
		BranchGroup geometry = (BranchGroup) object_geometry_mapping.get( userdata );
		selectGeometry( geometry );
	}
	
	
	
	/************************************************************************
	*	SELECT GEOMETRY																*
	************************************************************************/	
	public void selectGeometry( BranchGroup geometry ) throws Java3DHandlerException
	{
		// Selecting the group already selected does nothing and fires no event. Otherwise the old
		// group is deselected before the new one is selected, selected_geometry is updated, and
		// listeners get the new and old user data, either of which may be null; passing null
		// clears the selection.
		if( selected_geometry != geometry )
		{
			Object new_selected_object = null;
			Object old_selected_object = null;
			
			if( selected_geometry != null )
			{
				/* Deselect Object */
				old_selected_object = selected_geometry.getUserData();
				setDeselected( selected_geometry );
			}
			
			if( geometry != null )
			{
				/* Select Object */
				new_selected_object = geometry.getUserData();
				setSelected( geometry );
			}
			
			/* Pick the new Object */
			selected_geometry = geometry;
			fireSelectedObjectChangedEvent( new_selected_object, old_selected_object );
		}
	}

		
	/************************************************************************
	*	GET TRANSFORM GROUP																*
	************************************************************************/
	public TransformGroup getTransformGroup( Object userdata )
	{
		// Returns null when userdata is not registered; otherwise the search starts at the
		// registered group.
		if( object_geometry_mapping.get( userdata ) != null )
		{
			BranchGroup group = (BranchGroup) object_geometry_mapping.get( userdata );
			return( getTransformGroup( group ) );
		}
		
		return( null );
	}

	
	public TransformGroup getTransformGroup( BranchGroup geometry )
	{
		// Depth-first search in child order: returns the first TransformGroup met, without looking
		// inside it, or null if there is none below.
		Enumeration children = geometry.getAllChildren();
		while( children.hasMoreElements() )
		{
			Node child = (Node) children.nextElement();
			
			if( child instanceof TransformGroup )
			{
				return( (TransformGroup) child );
			}
			else if( child instanceof Group )
			{
				Group child_group = (Group) child;
				TransformGroup transform_group = getTransformGroup( child_group );
				if( transform_group != null )
					return( transform_group );
			}
		}
		
		return( null );
	}

	
	/************************************************************************
	*	SET COLOUR																			*
	************************************************************************/
	public void setColour( Object userdata, Color3f colour )
	{
		// userdata must be registered, since the overload below cannot walk a null group.
		BranchGroup group = (BranchGroup) object_geometry_mapping.get( userdata );
		setColour( group, colour );
	}
	
	
	protected void setColour( Group group, Color3f colour )
	{
		// Walks the subtree: ColoringAttributes colours are changed in place, while any Material
		// is replaced by a new one from Java3DColours.generateMaterial. Every Shape3D and
		// AlternateAppearance found must have an appearance set.
		Enumeration children = group.getAllChildren();
		while( children.hasMoreElements() )
		{
			Node child = (Node) children.nextElement();
			
			if( child instanceof Shape3D )
			{
				Shape3D shape = (Shape3D) child;

				if( shape.getAppearance().getColoringAttributes() != null )
				{
					shape.getAppearance().getColoringAttributes().setColor( colour );
				}
				
				if( shape.getAppearance().getMaterial() != null )
				{
					shape.getAppearance().setMaterial( Java3DColours.generateMaterial( colour ) );
				}
			}
			else if( child instanceof AlternateAppearance )
			{
				// Changing an AlternateAppearance changes the highlight colour too; when it holds
				// default_selected_appearance, the shared object is edited, so every geometry
				// using the default highlight takes the new colour.
				AlternateAppearance alternative_appearance = (AlternateAppearance) child;
				
				if( alternative_appearance.getAppearance().getColoringAttributes() != null )
				{
					alternative_appearance.getAppearance().getColoringAttributes().setColor( colour );
				}

				if( alternative_appearance.getAppearance().getMaterial() != null )
				{
					alternative_appearance.getAppearance().setMaterial( Java3DColours.generateMaterial( colour ) );
				}
			}
			else if( child instanceof Group )
			{
				Group child_group = (Group) child;
				setColour( child_group, colour );
			}
		}
	}
	
	/************************************************************************
	*	LISTENERS																				*
	************************************************************************/
	public void addSelectionListener( SelectionListener listener )
	{
		// Duplicates are not checked: a listener added twice is notified twice, and remove drops
		// one occurrence.
		selection_listeners.add( listener );
	}
	
	
	public void removeSelectionListener( SelectionListener listener )
	{
		selection_listeners.remove( listener );
	}
	
	
	public void addTransformListener( TransformListener listener )
	{
		// Same rules as the selection listener list.
		transform_listeners.add( listener );
	}
	
	
	public void removeTransformListener( TransformListener listener )
	{
		transform_listeners.remove( listener );
	}
	
	
	/* Protected Methods */
	protected double getBoundsSize()
	{
		// Same value as getBoundSize.
		return( bound_size );
	}

	
	/**
	 * Toggles: picking the selected group deselects it and clears the selection, with no new
	 * object in the event. Otherwise the new group is selected before the old one is deselected.
	 * Unlike selectGeometry, an event is fired on every call, including one where both groups are
	 * null.
	 */
	protected void pick( BranchGroup geometry )
	{
		Object new_selected_object = null;
		Object old_selected_object = null;
		
		if( selected_geometry != null && selected_geometry == geometry )
		{
			/* Deselect Object */
			old_selected_object = selected_geometry.getUserData();
			setDeselected( selected_geometry );
			selected_geometry = null;
		}
		else
		{
			if( geometry != null )
			{
				/* Select Object */
				new_selected_object = geometry.getUserData();
				setSelected( geometry );
			}
			
			if( selected_geometry != null )
			{
				/* Deselect Object */
				old_selected_object = selected_geometry.getUserData();
				setDeselected( selected_geometry );
			}
			
			/* Pick Object */
			selected_geometry = geometry;
		}
		
		fireSelectedObjectChangedEvent( new_selected_object, old_selected_object );
	}
	

	protected void setSelected( Group group )
	{
		if( group != null )
		{
			// Switches appearance override on for every Shape3D in the subtree, which makes the
			// AlternateAppearance scoped to it take effect. A shape whose override capability is
			// missing is reported on standard output and the walk carries on.
			Enumeration children = group.getAllChildren();
			while( children.hasMoreElements() )
			{
				Node child = (Node) children.nextElement();
				
				if( child instanceof Shape3D )
				{
					Shape3D shape = (Shape3D) child;
					
					try
					{
						shape.setAppearanceOverrideEnable( true );
					}
					catch( CapabilityNotSetException ex )
					{
						System.out.println( "ERROR: CapabilityNotSetException " + ex );
					}
				}
				else if( child instanceof Group )
				{
					Group child_group = (Group) child;
					setSelected( child_group );
				}
			}
		}
	}

	
	protected void setDeselected( Group group )
	{
		if( group != null )
		{
			// Reverses setSelected by switching the override off, so each shape shows its own
			// appearance again; failures are printed the same way.
			Enumeration children = group.getAllChildren();
			while( children.hasMoreElements() )
			{
				Node child = (Node) children.nextElement();
				
				if( child instanceof Shape3D )
				{
					Shape3D shape = (Shape3D) child;
					
					try
					{
						shape.setAppearanceOverrideEnable( false );
					}
					catch( CapabilityNotSetException ex )
					{
						System.out.println( "ERROR: CapabilityNotSetException " + ex );
					}
				}
				else if( child instanceof Group )
				{
					Group child_group = (Group) child;
					setDeselected( child_group );
				}
			}
		}
	}


	protected void translate( Vector3d translate )
	{
		if( selected_geometry != null )
		{
			// Moves the first TransformGroup under the selection; nothing happens without a
			// selection or a TransformGroup.
			TransformGroup transform_group = getTransformGroup( selected_geometry );
			
			if( transform_group != null )
			{
				Transform3D transform = new Transform3D();
				transform_group.getTransform( transform );
				
				Matrix4d transform_matrix = new Matrix4d();
				transform.get( transform_matrix );
				
				// Only the translation is rewritten, so rotation and scale in the matrix are kept;
				// position (1,2,3) plus (0.5,0,0) gives (1.5,2,3).
				Vector3d position = new Vector3d();
				transform.get( position );
				position.add( translate );
				
				transform_matrix.setTranslation( position );
				transform.set( transform_matrix );
				
				transform_group.setTransform( transform );

                // Listeners get the new full matrix and the step that was applied.
                fireTranslateEvent( selected_geometry.getUserData(), transform_matrix, translate );
			}
		}			
	}

	
	protected void rotate( Matrix3d rotate_matrix )
	{
		if( selected_geometry != null )
		{
			TransformGroup transform_group = getTransformGroup( selected_geometry );
			
			if( transform_group != null )
			{
				Transform3D transform = new Transform3D();
				transform_group.getTransform( transform );
				
				Matrix4d transform_matrix = new Matrix4d();
				transform.get( transform_matrix );
				
				// Matrix4d.get(Matrix3d) yields the rotation with scale factored out.
				Matrix3d orientation = new Matrix3d();
				transform_matrix.get( orientation );
				
				Matrix3d new_orientation = new Matrix3d();
				// The step is multiplied on the left, so it is applied about the world axes after
				// the existing orientation, not about the object's local axes.
				new_orientation.mul( rotate_matrix, orientation );
				
				// setRotation reapplies the matrix's existing scale to the new rotation, so
				// scaling survives the rotation.
				transform_matrix.setRotation( new_orientation );
				transform.set( transform_matrix );
				
				transform_group.setTransform( transform );
				
				fireRotateEvent( selected_geometry.getUserData(), transform_matrix, rotate_matrix );
			}
		}
	}


	protected void scale( double scale )
	{
		if( selected_geometry != null )
		{
			TransformGroup transform_group = getTransformGroup( selected_geometry );
			
			if( transform_group != null )
			{
				Transform3D transform = new Transform3D();
				transform_group.getTransform( transform );
				
				Matrix4d transform_matrix = new Matrix4d();
				transform.get( transform_matrix );
				
				// The step is added to the current uniform scale, not multiplied: 1.0 with +0.01
				// becomes 1.01. A sum of zero or below is clamped to 0 and the matrix is left as
				// it was, as for 0.2 with -0.5, yet the event still reports the requested step.
				double new_scale = Math.max( 0, transform_matrix.getScale() + scale );
				
				if( new_scale != 0 )
					transform_matrix.setScale( new_scale );
					
				transform.set( transform_matrix );
				
				transform_group.setTransform( transform );
				
				fireScaleEvent( selected_geometry.getUserData(), transform_matrix, scale );
			}
		}
	}

	
	protected void fireSelectedObjectChangedEvent( Object object, Object old_selected_object )
	{
		SelectionEvent event = new SelectionEvent( this, object, old_selected_object );
		
		// Listeners are copied to an array first, so a listener may add or remove listeners while
		// being notified without disturbing this loop.
		Object[] listeners = selection_listeners.toArray();
		for( int i = 0; i < listeners.length; i++ )
		{
			SelectionListener listener = (SelectionListener) listeners[i];
			listener.selectedObjectChanged( event );
		}
	}

	
	protected void fireTranslateEvent( Object object, Matrix4d transform, Vector3d translate )
	{
		TransformEvent event = new TransformEvent( this, object, transform, TRANSFORM_TRANSLATE, translate );
		
		// Same snapshot as for selection events; each listener gets one event of type
		// TRANSFORM_TRANSLATE.
		Object[] listeners = transform_listeners.toArray();
		for( int i = 0; i < listeners.length; i++ )
		{
			TransformListener listener = (TransformListener) listeners[i];
			listener.transform( event );
		}
	}

	
	protected void fireRotateEvent( Object object, Matrix4d transform, Matrix3d rotation )
	{
		// The rotation step, not the accumulated orientation, is the event payload.
		TransformEvent event = new TransformEvent( this, object, transform, TRANSFORM_ROTATE, rotation );
		
		Object[] listeners = transform_listeners.toArray();
		for( int i = 0; i < listeners.length; i++ )
		{
			TransformListener listener = (TransformListener) listeners[i];
			listener.transform( event );
		}
	}

	
	protected void fireScaleEvent( Object object, Matrix4d transform, double scale )
	{
		TransformEvent event = new TransformEvent( this, object, transform, TRANSFORM_SCALE, scale );
		
		Object[] listeners = transform_listeners.toArray();
		for( int i = 0; i < listeners.length; i++ )
		{
			TransformListener listener = (TransformListener) listeners[i];
			listener.transform( event );
		}
	}
	
	
	/* Protected Initalisation Methods */
	protected void initUniverse()
	{
		// A new universe per handler, so each instance has its own separate scene.
		universe = new VirtualUniverse();
	}
	
	
	protected void initLocale()
	{
		locale = new Locale( universe );
		
		// Read, write and extend capabilities let children be read, replaced and added after
		// makeLive makes the root live.
		root_branch_group = new BranchGroup();
		root_branch_group.setCapability( BranchGroup.ALLOW_CHILDREN_READ );
		root_branch_group.setCapability( BranchGroup.ALLOW_CHILDREN_WRITE );
		root_branch_group.setCapability( BranchGroup.ALLOW_CHILDREN_EXTEND );
		// The root takes the handler's sphere as its bounds, so initBounds must have run first.
		root_branch_group.setBounds( bounds );

		scene_group = new BranchGroup();
		scene_group.setCapability( BranchGroup.ALLOW_CHILDREN_WRITE );
		scene_group.setCapability( BranchGroup.ALLOW_CHILDREN_READ );
		scene_group.setCapability( BranchGroup.ALLOW_CHILDREN_EXTEND );
		root_branch_group.addChild( scene_group );

		pickable_group = new BranchGroup();
		pickable_group.setCapability( BranchGroup.ALLOW_CHILDREN_WRITE );
		pickable_group.setCapability( BranchGroup.ALLOW_CHILDREN_READ );
		pickable_group.setCapability( BranchGroup.ALLOW_CHILDREN_EXTEND );
		// pickable_group sits inside scene_group, so every selectable object is also part of the
		// normal scene.
		scene_group.addChild( pickable_group );

		background = new Background( Java3DHandler.COLOUR_DEFAULT_BACKGROUND );
		// The background applies only while the viewer is inside bounds.
		background.setApplicationBounds( bounds );
	
		root_branch_group.addChild( background );
	}
	
	
	protected void initBounds( double bound_size )
	{
		// Step sizes scale linearly with bound_size, except the two rotate factors; for bound_size
		// 1000 the results are camera distance 100, parallel scale 0.0034, view move 0.2, view
		// zoom 0.3, view scale 0.5, move 0.2 and scale 0.01. bound_size must be non-zero.
		this.bound_size = bound_size;
		this.default_camera_distance = bound_size * 0.1;
		this.default_parrallel_scale = 3.4 / bound_size;
		this.view_move_factor = bound_size * 0.0002;
		this.view_rotate_factor = 0.01;
		this.view_zoom_factor = bound_size * 0.0003;
		this.view_scale_factor = bound_size * 0.0005;
		this.move_factor = bound_size * 0.0002;
		this.rotate_factor = 0.5;
		this.scale_factor = bound_size * 0.00001;
		
		/* One camera transform for each of the six axis-aligned views */
		default_transforms = new Transform3D[6];
		// Each view places the camera default_camera_distance from the origin on one axis, looking
		// at it; the top and bottom views use -Z and +Z as up because Y is their view direction,
		// which lookAt cannot take as up. The six Java3DPanel constants must be distinct indices
		// from 0 to 5.
		default_transforms[Java3DPanel.TOP_VIEW] = initViewTransform( new Point3d( 0, default_camera_distance, 0 ), ORIGIN, AXIS_NEGATIVE_Z );
		default_transforms[Java3DPanel.BOTTOM_VIEW] = initViewTransform( new Point3d( 0, -default_camera_distance, 0 ), ORIGIN, AXIS_Z );
		default_transforms[Java3DPanel.FRONT_VIEW] = initViewTransform( new Point3d( 0, 0, default_camera_distance ), ORIGIN, AXIS_Y );
		default_transforms[Java3DPanel.BACK_VIEW] = initViewTransform( new Point3d( 0, 0, -default_camera_distance ), ORIGIN, AXIS_Y );
		default_transforms[Java3DPanel.LEFT_VIEW] = initViewTransform( new Point3d( -default_camera_distance, 0, 0 ), ORIGIN, AXIS_Y );
		default_transforms[Java3DPanel.RIGHT_VIEW] = initViewTransform( new Point3d( default_camera_distance, 0, 0 ), ORIGIN, AXIS_Y );
		
		// bounds is built last; initViewTransform does not read it, but initLocale, called next,
		// does.
		bounds = new BoundingSphere( new Point3d( 0, 0, 0 ), bound_size );
	}


	
	public Transform3D initViewTransform( Point3d eye, Point3d center, Vector3d up )
	{
		// lookAt builds the world-to-eye matrix; inverting it gives the eye's placement in the
		// world, the form a view platform TransformGroup takes.
		Transform3D view_transform = new Transform3D();
		
		view_transform.lookAt( eye, center, up );
		view_transform.invert();
		
		return( view_transform );
	}
	


	
	protected void initDefaultSelectedAppearance()
	{
		/* Create Highlighted Appearances */
		default_selected_appearance = new Appearance();
		// Material and colouring capabilities let setColour change the highlight colour while the
		// appearance is in use.
		default_selected_appearance.setCapability( Appearance.ALLOW_MATERIAL_READ );
		default_selected_appearance.setCapability( Appearance.ALLOW_MATERIAL_WRITE );
		default_selected_appearance.setCapability( Appearance.ALLOW_COLORING_ATTRIBUTES_READ );
		default_selected_appearance.setCapability( Appearance.ALLOW_COLORING_ATTRIBUTES_WRITE );
		
		Color3f selected_colour = Java3DColours.COLOUR_CREAM;
		
		ColoringAttributes coloring_attributes = new ColoringAttributes( selected_colour, ColoringAttributes.SHADE_FLAT );
		coloring_attributes.setCapability( ColoringAttributes.ALLOW_COLOR_READ );
		coloring_attributes.setCapability( ColoringAttributes.ALLOW_COLOR_WRITE );
		default_selected_appearance.setColoringAttributes( coloring_attributes );
		
		PointAttributes point_attributes = new PointAttributes();
		// Larger points of size 4 and lines of width 2 make highlighted point and line shapes
		// stand out.
		point_attributes.setPointSize( 4.0f );
		default_selected_appearance.setPointAttributes( point_attributes );
		
		LineAttributes line_attributes = new LineAttributes();
		line_attributes.setLineWidth( 2.0f );
		default_selected_appearance.setLineAttributes( line_attributes );
		
		// Material arguments are ambient, emissive, diffuse, specular and shininess: ambient and
		// specular are the cream colour, emissive is black, diffuse is 15% of the cream, and 128
		// is the highest shininess Java 3D accepts.
		Material material = new Material( selected_colour,
										new Color3f( 0, 0, 0 ),
										new Color3f( selected_colour.x * 0.15f, selected_colour.y * 0.15f, selected_colour.z * 0.15f ),
										selected_colour,
										128 );
		material.setLightingEnable( true );
		default_selected_appearance.setMaterial( material );
	}
	
		
	/**
	 * Indexes each object in the subtree that carries user data, mapping that user data to the
	 * object itself, so a child's key points at the child rather than the top group. A repeated
	 * key is overwritten by the object visited later in depth-first order.
	 */
	protected void addUserData( SceneGraphObject geometry )
	{
		if( geometry != null )
		{
			if( geometry.getUserData() != null )
				object_geometry_mapping.put( geometry.getUserData(), geometry );
		
			if( geometry instanceof Group )
			{
				Group group = (Group) geometry;
				
				Enumeration children = group.getAllChildren();
				while( children.hasMoreElements() )
				{
					SceneGraphObject child = (SceneGraphObject) children.nextElement();
					addUserData( child );
				}
			}
		}
	}
	
	
	/**
	 * Removes by user data key, so if another object was later registered under the same key, that
	 * entry goes too.
	 */
	protected void removeUserData( SceneGraphObject geometry )
	{
		if( geometry != null )
		{
			if( geometry.getUserData() != null )
				object_geometry_mapping.remove( geometry.getUserData() );
		
			if( geometry instanceof Group )
			{
				Group group = (Group) geometry;
				
				Enumeration children = group.getAllChildren();
				while( children.hasMoreElements() )
				{
					SceneGraphObject child = (SceneGraphObject) children.nextElement();
					removeUserData( child );
				}
			}
		}
	}
	
	
	/**
	 * Sets override capabilities on the Shape3D nodes throughout the subtree; other leaf nodes are
	 * passed over.
	 */
	protected void setCapacityToOverrideAppearance( Group group )
	{
		Enumeration children = group.getAllChildren();
		while( children.hasMoreElements() )
		{
			Node child = (Node) children.nextElement();
			
			if( child instanceof Shape3D )
			{
				Shape3D shape = (Shape3D) child;
				shape.setCapability( Shape3D.ALLOW_GEOMETRY_READ );
				shape.setCapability( Shape3D.ALLOW_APPEARANCE_OVERRIDE_READ );
				shape.setCapability( Shape3D.ALLOW_APPEARANCE_OVERRIDE_WRITE );
			}
			else if( child instanceof Group )
			{
				Group child_group = (Group) child;
				setCapacityToOverrideAppearance( child_group );
			}
		}
	}

	
	/**
	 * Same depth-first search as the public BranchGroup overload, usable for any Group.
	 */
	protected TransformGroup getTransformGroup( Group group )
	{
		Enumeration children = group.getAllChildren();
		while( children.hasMoreElements() )
		{
			Node child = (Node) children.nextElement();
			
			if( child instanceof TransformGroup )
			{
				return( (TransformGroup) child );
			}
			else if( child instanceof Group )
			{
				Group child_group = (Group) child;
				TransformGroup transform_group = getTransformGroup( child_group );
				if( transform_group != null )
					return( transform_group );
			}
		}
		
		return( null );
	}
	
	
	protected void addViewingPlatform( ViewingPlatform viewing_platform )
	{
		// A ViewingPlatform is a BranchGroup, so it is added under the root; added before
		// makeLive, it goes live with the root.
		if( viewing_platform != null )
			root_branch_group.addChild( viewing_platform );
	}	

	
	protected void addBehavior( Behavior behaviour )
	{
		// Behaviours are added under the root; their scheduling bounds are left to the caller.
		if( behaviour != null )
			root_branch_group.addChild( behaviour );
	}

	
	protected void addViewBehavior( BranchGroup view_behaviour_branch_group )
	{
		// Adds a separate branch graph straight to the locale, making it live at once, apart from
		// makeLive and the root.
		if( view_behaviour_branch_group != null )
			locale.addBranchGraph( view_behaviour_branch_group );
	}

	
	/* Interfaces */
	public interface SelectionListener
	{
		/**
		 * Called after each change of selection, with the new and old user data.
		 */
		public void selectedObjectChanged( SelectionEvent event );
	}
	
	public interface TransformListener
	{
		/**
		 * Called once per translate, rotate or scale of the selection.
		 */
		public void transform( TransformEvent event );
	}
	
	/* Exceptions */
	public class Java3DHandlerException extends RuntimeException
	{
		/**
		 * Unchecked, so methods without a throws clause can still throw it; as a non-static inner
		 * class, each instance is bound to a handler.
		 */
		public Java3DHandlerException( String reason )
		{
			super( reason );
		}
	}
	
	/* Inner Classes */
	public class SelectionEvent extends EventObject
	{
		/**
		 * User data of the newly selected group, null when the selection was cleared.
		 */
		private Object selected_object;
		/**
		 * User data of the previously selected group, null when nothing was selected before.
		 */
		private Object deselected_object;
		
		public SelectionEvent( Object source, Object selected_object, Object deselected_object )
		{
			super( source );
			
			this.selected_object = selected_object;
			this.deselected_object = deselected_object;
		}
		
		public Object getSelectedObject()
		{
			return( selected_object );
		}
		
		public Object getDeselectedObject()
		{
			return( deselected_object );
		}
	}
	
	public class TransformEvent extends EventObject
	{
		/**
		 * One of the TRANSFORM_* codes; only the payload field matching it is set, and the others
		 * stay null or 0.
		 */
		private int type;
		/**
		 * The full matrix after the change, the same object the handler built.
		 */
		private Matrix4d transformation;
		private Vector3d translate;
		private Matrix3d rotate;
		private double scale;
		private Object object;
		
		public TransformEvent( Object source, Object object, Matrix4d transformation, int transformation_type, Vector3d translate )
		{
			super( source );
			
			this.object = object;
			this.transformation = transformation;
			this.type = transformation_type;
			this.translate = translate;
		}
		
		public TransformEvent( Object source, Object object, Matrix4d transformation, int transformation_type, Matrix3d rotate )
		{
			super( source );
			
			this.object = object;
			this.transformation = transformation;
			this.type = transformation_type;
			this.rotate = rotate;
		}
		
		public TransformEvent( Object source, Object object, Matrix4d transformation, int transformation_type, double scale )
		{
			super( source );
			
			this.object = object;
			this.transformation = transformation;
			this.type = transformation_type;
			this.scale = scale;
		}
		
		public int getType()
		{
			return( type );
		}
		
		public Matrix4d getTransformation()
		{
			return( transformation );
		}
		
		public Vector3d getTranslate()
		{
			return( translate );
		}
		
		public Matrix3d getRotate()
		{
			return( rotate );
		}
		
		public double getScale()
		{
			return( scale );
		}
		
		public Object getObject()
		{
			return( object );
		}
	}
	
	/**
	 * Empty listener meant for subclassing; the handler only calls transform, so translate, rotate
	 * and scale run only if a subclass's transform calls them.
	 */
	public class TransformAdapter implements TransformListener
	{
		public void transform( TransformEvent e )
		{
		}

		public void translate( TransformEvent event )
		{
		}

		public void rotate( TransformEvent event )
		{
		}

		public void scale( TransformEvent event )
		{
		}
	}
	
	
	/* Java3D Viewing API */
	/************************************************************************
	*	GET DEFAULT CAMERA DISTANCE													*
	************************************************************************/	
	public double getDefaultCameraDistance()
	{
		return( this.default_camera_distance );
	}

	
	/************************************************************************
	*	GET DEFAULT PARALLEL SCALE														*
	************************************************************************/	
	public double getDefaultParallelScale()
	{
		// Set as 3.4 / bound_size, so 0.0034 for 1000; larger scenes get a smaller
		// parallel-projection scale.
		return( this.default_parrallel_scale );
	}	
	
	
	protected double getViewMoveFactor()
	{
		return( this.view_move_factor );
	}
	
	
	protected double getViewRotateFactor()
	{
		return( this.view_rotate_factor );
	}
	
	
	public double getViewZoomFactor()
	{
		return( this.view_zoom_factor );
	}
	
	
	protected double getViewScaleFactor()
	{
		return( this.view_scale_factor );
	}
	
	
	protected double getMoveFactor()
	{
		return( this.move_factor );
	}
	
	
	protected double getRotateFactor()
	{
		return( this.rotate_factor );
	}
	
	
	protected double getScaleFactor()
	{
		return( this.scale_factor );
	}

	
	protected Transform3D getDefaultTransform( int view )
	{
		// Returns the stored Transform3D itself, so changing the result changes the default; view
		// must be one of the six Java3DPanel view indices.
		return( default_transforms[view] );
	}
}
