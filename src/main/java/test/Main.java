/*
 * Builds a maximised AWT window with a three-tab pane and fills each tab with 3D views built from
 * the java3d_handler package. The constructor runs its steps in a fixed order: frame setup, close
 * handling, tab creation, then scene building, which fills the panels that the tab step created.
 * Tab One gets a toolbar and a 3-by-2 grid of six views. The first of these views is built from a
 * number, and the other five are built from its handler. Tabs Two and Three each get one view
 * built on its own. Each render helper returns a new branch group holding one lit, pickable
 * primitive moved away from the origin.
 */
package test;

import com.sun.j3d.utils.geometry.Box;
import com.sun.j3d.utils.geometry.Cone;
import com.sun.j3d.utils.geometry.Primitive;
import com.sun.j3d.utils.geometry.Sphere;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.vecmath.Vector3d;

import uk.ac.ed.java3d_handler.Java3DColours;
import uk.ac.ed.java3d_handler.Java3DHandler;
import uk.ac.ed.java3d_handler.Java3DModel;
import uk.ac.ed.java3d_handler.Java3DPanel;
import uk.ac.ed.java3d_handler.Java3DToolbar;

/**
 * Simple testing class
 *
 */
public class Main extends Frame
{
  /**
   * Created in initTabbedPane and placed in the centre of the frame.
   */
  JTabbedPane tabbedPane;
  /**
   * Holds three panels, indexed 0 to 2 in the same order as tabs One, Two and Three. Each uses
   * BorderLayout, so initJava3D can place views in CENTER and the toolbar in NORTH.
   */
  JPanel[] panels;

  /**
   * Create and show the frame
   */
  public Main()
  {
    initFrame();
    initWindowEventHandlers();
    // This must run before initJava3D, which reads panels[0], panels[1] and panels[2]. If the
    // order were swapped, panels would still be null and the first access would throw
    // NullPointerException.
    initTabbedPane();

    initJava3D();

    // Shows the frame and returns at once. The window stays open on the AWT event thread, which is
    // why main can go on to print straight after construction.
    show();
  }

  /**
   * initialise the main frame
   */
  private void initFrame()
  {
    setTitle( "Java3d Test" );
    // pack first sizes the frame to its children's preferred sizes. The maximised state set next
    // then overrides that size on platforms that support it.
    pack();

    // maximise the window size in both directions
    setExtendedState( MAXIMIZED_BOTH );
  }

  /**
   * attach the various window event handlers
   */
  private void initWindowEventHandlers()
  {
    // capture the window close event
    addWindowListener( new WindowAdapter()
    {
      public void windowClosing( WindowEvent evt )
      {
        // Only the closing event is handled. dispose releases the frame's native window, and
        // nothing here calls System.exit.
        dispose();
      }
    } );
  }

  /**
   * initialise the tabbed pane
   */
  private void initTabbedPane()
  {
    tabbedPane = new JTabbedPane();
    panels = new JPanel[3];

    panels[0] = new JPanel( new BorderLayout() );
    // The arguments are title, icon, component, tooltip and index. Inserting at 0, 1 and 2 in turn
    // always appends, because each index equals the tab count at that moment.
    tabbedPane.insertTab( "One", null, panels[0], "", 0 );

    panels[1] = new JPanel( new BorderLayout() );
    tabbedPane.insertTab( "Two", null, panels[1], "", 1 );

    panels[2] = new JPanel( new BorderLayout() );
    tabbedPane.insertTab( "Three", null, panels[2], "", 2 );

    add( tabbedPane, BorderLayout.CENTER );
  }

  /**
   * render a box and return it in a branchgroup
   */
  private BranchGroup renderCube()
  {
    // Each call builds a new BranchGroup, TransformGroup and Box chain. A Java3D node can have
    // only one parent, which is why initJava3D calls this three times, once for each view that
    // shows a cube.
    BranchGroup branch_group = new BranchGroup();
    // Java3D refuses these operations on a live node unless the matching capability is set. These
    // capabilities let the group's children be read and extended, the group be detached, and picks
    // on it be reported.
    branch_group.setCapability( BranchGroup.ALLOW_CHILDREN_READ );
    branch_group.setCapability( BranchGroup.ALLOW_CHILDREN_EXTEND );
    branch_group.setCapability( BranchGroup.ALLOW_DETACH );
    branch_group.setCapability( BranchGroup.ENABLE_PICK_REPORTING );
    // Tags the group with the key "cube", the same string passed to setColour at the end of
    // initJava3D.
    branch_group.setUserData( new String( "cube" ) );
    // add in a transform group
    TransformGroup transform_group = new TransformGroup();
    transform_group.setCapability( TransformGroup.ALLOW_CHILDREN_READ );
    transform_group.setCapability( TransformGroup.ALLOW_CHILDREN_EXTEND );
    // The transform read and write capabilities let the translation be read and changed after the
    // scene is live.
    transform_group.setCapability( TransformGroup.ALLOW_TRANSFORM_READ );
    transform_group.setCapability( TransformGroup.ALLOW_TRANSFORM_WRITE );
    branch_group.addChild( transform_group );
    // set the translation
    Transform3D transform = new Transform3D();
    // Places the cube 10 units along +x. The sphere sits at -10 on x and the cone at -10 on z, so
    // with half-widths of 2.5 none of the three overlap.
    transform.setTranslation( new Vector3d( 10.0, 0.0, 0.0 ) );
    transform_group.setTransform( transform );
    // create a box and add it to the transformgroup
    Material material = new Material(
      Java3DColours.COLOUR_DARK_BLUE,
      Java3DColours.COLOUR_BLACK,
      Java3DColours.COLOUR_BLUE,
      Java3DColours.COLOUR_WHITE,
      100.0f );
    // The Material arguments are ambient, emissive, diffuse and specular colour, then shininess. A
    // black emissive colour means the cube shows colour only under light, and a shininess of 100
    // lies within Java3D's range of 1 to 128.
    material.setLightingEnable( true );
    Appearance appearance = new Appearance();
    // The material capabilities let the material be read or replaced while the scene is live.
    appearance.setCapability( Appearance.ALLOW_COLORING_ATTRIBUTES_READ );
    appearance.setCapability( Appearance.ALLOW_COLORING_ATTRIBUTES_WRITE );
    appearance.setCapability( Appearance.ALLOW_MATERIAL_READ );
    appearance.setCapability( Appearance.ALLOW_MATERIAL_WRITE );
    appearance.setMaterial( material );
    // Box sizes are half-extents, so 2.5 gives a cube 5 units on a side. GENERATE_NORMALS is
    // needed for the lit material to shade, and ENABLE_APPEARANCE_MODIFY keeps the appearance
    // changeable after the scene is live.
    Box box =
      new Box(
        2.5f, 2.5f, 2.5f,
        Primitive.GENERATE_NORMALS | Primitive.ENABLE_GEOMETRY_PICKING | Primitive.ENABLE_APPEARANCE_MODIFY, appearance );
    transform_group.addChild( box );

    return branch_group;
  }

  /**
   * render a sphere and return it in a branchgroup
   */
  private BranchGroup renderSphere()
  {
    // Follows the same structure as renderCube, with the key "sphere", yellow colours and a
    // different position.
    BranchGroup branch_group = new BranchGroup();
    branch_group.setCapability( BranchGroup.ALLOW_CHILDREN_READ );
    branch_group.setCapability( BranchGroup.ALLOW_CHILDREN_EXTEND );
    branch_group.setCapability( BranchGroup.ALLOW_DETACH );
    branch_group.setCapability( BranchGroup.ENABLE_PICK_REPORTING );
    branch_group.setUserData( new String( "sphere" ) );
    // add in a transform group
    TransformGroup transform_group = new TransformGroup();
    transform_group.setCapability( TransformGroup.ALLOW_CHILDREN_READ );
    transform_group.setCapability( TransformGroup.ALLOW_CHILDREN_EXTEND );
    transform_group.setCapability( TransformGroup.ALLOW_TRANSFORM_READ );
    transform_group.setCapability( TransformGroup.ALLOW_TRANSFORM_WRITE );
    branch_group.addChild( transform_group );
    // set the translation
    Transform3D transform = new Transform3D();
    // Mirrors the cube across the origin on the x axis.
    transform.setTranslation( new Vector3d( -10.0, 0.0, 0.0 ) );
    transform_group.setTransform( transform );
    // create a sphere and add it to the transformgroup
    Material material = new Material(
      Java3DColours.COLOUR_DARK_YELLOW,
      Java3DColours.COLOUR_BLACK,
      Java3DColours.COLOUR_YELLOW,
      Java3DColours.COLOUR_WHITE,
      100.0f );
    material.setLightingEnable( true );
    Appearance appearance = new Appearance();
    appearance.setCapability( Appearance.ALLOW_COLORING_ATTRIBUTES_READ );
    appearance.setCapability( Appearance.ALLOW_COLORING_ATTRIBUTES_WRITE );
    appearance.setCapability( Appearance.ALLOW_MATERIAL_READ );
    appearance.setCapability( Appearance.ALLOW_MATERIAL_WRITE );
    appearance.setMaterial( material );
    // A radius of 2.5 gives the same 5-unit width as the cube.
    Sphere sphere =
      new Sphere(
        2.5f,
        Primitive.GENERATE_NORMALS | Primitive.ENABLE_GEOMETRY_PICKING | Primitive.ENABLE_APPEARANCE_MODIFY,
        appearance );
    transform_group.addChild( sphere );

    return branch_group;
  }

  /**
   * render a cone and return it in a branchgroup
   */
  private BranchGroup renderCone()
  {
    BranchGroup branch_group = new BranchGroup();
    branch_group.setCapability( BranchGroup.ALLOW_CHILDREN_READ );
    branch_group.setCapability( BranchGroup.ALLOW_CHILDREN_EXTEND );
    branch_group.setCapability( BranchGroup.ALLOW_DETACH );
    branch_group.setCapability( BranchGroup.ENABLE_PICK_REPORTING );
    // Tags the group with the key "cone", matching the pattern of the other two helpers.
    branch_group.setUserData( new String( "cone" ) );
    // add in a transform group
    TransformGroup transform_group = new TransformGroup();
    transform_group.setCapability( TransformGroup.ALLOW_CHILDREN_READ );
    transform_group.setCapability( TransformGroup.ALLOW_CHILDREN_EXTEND );
    transform_group.setCapability( TransformGroup.ALLOW_TRANSFORM_READ );
    transform_group.setCapability( TransformGroup.ALLOW_TRANSFORM_WRITE );
    branch_group.addChild( transform_group );
    // set the translation
    Transform3D transform = new Transform3D();
    // Moves the cone 10 units along -z, clear of the other two objects on the x axis.
    transform.setTranslation( new Vector3d( 0.0, 0.0, -10.0 ) );
    transform_group.setTransform( transform );
    // create a cone and add it to the transformgroup
    Material material = new Material(
      Java3DColours.COLOUR_DARK_RED,
      Java3DColours.COLOUR_BLACK,
      Java3DColours.COLOUR_RED,
      Java3DColours.COLOUR_WHITE,
      100.0f );
    material.setLightingEnable( true );
    Appearance appearance = new Appearance();
    appearance.setCapability( Appearance.ALLOW_COLORING_ATTRIBUTES_READ );
    appearance.setCapability( Appearance.ALLOW_COLORING_ATTRIBUTES_WRITE );
    appearance.setCapability( Appearance.ALLOW_MATERIAL_READ );
    appearance.setCapability( Appearance.ALLOW_MATERIAL_WRITE );
    appearance.setMaterial( material );
    // Radius 2.5 and height 10. Java3D centres a cone on its local origin, so it spans -5 to +5 in
    // local y.
    Cone cone =
      new Cone(
        2.5f, 10.0f,
        Primitive.GENERATE_NORMALS | Primitive.ENABLE_GEOMETRY_PICKING | Primitive.ENABLE_APPEARANCE_MODIFY, appearance );
    transform_group.addChild( cone );

    return branch_group;
  }

  /**
   * Generate a highlighted selected appearance
   *
   * @return the appearance
   */
  private Appearance generateSelectedAppearance()
  {
    // Builds a new Appearance on each call. Its material uses dark yellow as the emissive colour
    // as well as the ambient one, so the object glows even where light is weak. Its shininess of
    // 110 is a little higher than the 100 used elsewhere.
    Appearance selected_appearance = new Appearance();
    selected_appearance.setCapability( Appearance.ALLOW_COLORING_ATTRIBUTES_READ );
    selected_appearance.setCapability( Appearance.ALLOW_COLORING_ATTRIBUTES_WRITE );
    selected_appearance.setCapability( Appearance.ALLOW_MATERIAL_READ );
    selected_appearance.setCapability( Appearance.ALLOW_MATERIAL_WRITE );
    Material selected_material = new Material(
      Java3DColours.COLOUR_DARK_YELLOW,
      Java3DColours.COLOUR_DARK_YELLOW,
      Java3DColours.COLOUR_YELLOW,
      Java3DColours.COLOUR_WHITE,
      110.0f );
    selected_appearance.setMaterial( selected_material );
    return selected_appearance;
  }

  /**
   * initialise java3d stuff and add it
   */
  private void initJava3D()
  {
    JPanel sub_panel = new JPanel();
    // The grid has three rows and two columns, filled left to right, top to bottom, in add order.
    // Row one holds java3d_panel and java3d_panel2, row two holds java3d_panel4 and java3d_panel3,
    // and row three holds java3d_panel5 and java3d_panel6.
    sub_panel.setLayout( new GridLayout( 3, 2 ) );
    panels[0].add( sub_panel, BorderLayout.CENTER );
    // 500.0 is the same value later passed to renderGrid and renderAxes. The other five views are
    // constructed from this panel's handler, so all six are tied to the handler object it owns.
    Java3DPanel java3d_panel = new Java3DPanel( 500.0 );
    java3d_panel.getModel().allowViewTransformation( Java3DModel.ALLOWED );
    sub_panel.add( java3d_panel );
    // This view starts from the bottom with parallel projection. It allows switching projection,
    // selecting and transforming objects, and printing and saving.
    Java3DPanel java3d_panel2 = new Java3DPanel( java3d_panel.getHandler() );
    java3d_panel2.getModel().setDefaultViewPosition( Java3DPanel.BOTTOM_VIEW );
    java3d_panel2.getModel().setDefaultViewProjection( Java3DPanel.PARALLEL_PROJECTION );
    java3d_panel2.getModel().alllowViewProjectionSwitching( Java3DModel.ALLOWED );
    java3d_panel2.getModel().allowSelection( Java3DModel.ALLOWED );
    java3d_panel2.getModel().allowTransformation( Java3DModel.ALLOWED );
    java3d_panel2.getModel().allowPrinting( true );
    java3d_panel2.getModel().allowSaving( true );
    sub_panel.add( java3d_panel2 );
    Java3DPanel java3d_panel4 = new Java3DPanel( java3d_panel.getHandler() );
    java3d_panel4.getModel().setDefaultViewPosition( Java3DPanel.LEFT_VIEW );
    java3d_panel4.getModel().allowViewTransformation( Java3DModel.ALLOWED );
    java3d_panel4.getModel().allowSelection( Java3DModel.ALLOWED );
    java3d_panel4.getModel().allowTransformation( Java3DModel.TRANSLATE_AND_ROTATE );
    sub_panel.add( java3d_panel4 );
    Java3DPanel java3d_panel3 = new Java3DPanel( java3d_panel.getHandler() );
    java3d_panel3.getModel().setDefaultViewPosition( Java3DPanel.BACK_VIEW );
    // Unlike the other views, this one takes the ORIGIN_FOCUSED_ROTATE_AND_SCALE view mode, the
    // same mode used in tab Three.
    java3d_panel3.getModel().allowViewTransformation( Java3DModel.ORIGIN_FOCUSED_ROTATE_AND_SCALE );
    sub_panel.add( java3d_panel3 );
    Java3DPanel java3d_panel5 = new Java3DPanel( java3d_panel.getHandler() );
    java3d_panel5.getModel().setDefaultViewPosition( Java3DPanel.TOP_VIEW );
    java3d_panel5.getModel().setDefaultViewProjection( Java3DPanel.PARALLEL_PROJECTION );
    java3d_panel5.getModel().alllowViewProjectionSwitching( Java3DModel.ALLOWED );
    // The top view is limited to the SCALE_ONLY view mode, while still allowing projection
    // switching and selection.
    java3d_panel5.getModel().allowViewTransformation( Java3DModel.SCALE_ONLY );
    java3d_panel5.getModel().allowSelection( Java3DModel.ALLOWED );
    sub_panel.add( java3d_panel5 );
    Java3DPanel java3d_panel6 = new Java3DPanel( java3d_panel.getHandler() );
    java3d_panel6.getModel().setDefaultViewPosition( Java3DPanel.RIGHT_VIEW );
    java3d_panel6.getModel().alllowViewPositionSwitching( Java3DModel.ALLOWED );
    sub_panel.add( java3d_panel6 );
    // enable some light
    java3d_panel.enableLight();
    // add in the geometry
    java3d_panel.addGeometry( Java3DHandler.renderGrid( 500.0 ) );
    // The grid and axes are added before makeLive, while the cone, cube and sphere are added after
    // it.
    java3d_panel.addGeometry( Java3DHandler.renderAxes( 500.0 ) );
    // set live
    java3d_panel.makeLive();
    // create some objects
    BranchGroup cone = renderCone();
    // The cone goes in through addGeometry, while the cube and sphere go through
    // addSelectableGeometry, so only those two are registered as selectable.
    java3d_panel.addGeometry( cone );
    BranchGroup cube = renderCube();
    java3d_panel.addSelectableGeometry( cube );
    BranchGroup sphere = renderSphere();
    // The sphere's selected appearance is set before the sphere is added. The cube gets no custom
    // one here.
    java3d_panel.setSelectedAppearance( sphere, generateSelectedAppearance() );
    java3d_panel.addSelectableGeometry( sphere );

    // attach some listeners to the 3d panel
    Java3DHandler.SelectionListener selection_listener = new Java3DHandler.SelectionListener()
    {
      public void selectedObjectChanged( Java3DHandler.SelectionEvent event )
      {
      }
    };
    // Both listeners are registered on the handler shared by the six views in tab One.
    java3d_panel.getHandler().addSelectionListener( selection_listener );

    Java3DHandler.TransformListener transform_listener = new Java3DHandler.TransformListener()
    {
      public void transform( Java3DHandler.TransformEvent event )
      {
      }
    };
    java3d_panel.getHandler().addTransformListener( transform_listener );

    Java3DToolbar toolbar = new Java3DToolbar( java3d_panel.getHandler() );
    // The toolbar is built on that same handler and sits above the grid of views.
    panels[0].add( toolbar, BorderLayout.NORTH );

    // Selects the sphere and then passes null, in that order, on the first view.
    java3d_panel.selectGeometry( sphere );
    java3d_panel.selectGeometry( null );

    // This is a separate view for tab Two, built from 500.0 rather than from the first handler, so
    // tab Two carries its own grid, axes and cube.
    Java3DPanel java3d_panel7 = new Java3DPanel( 500.0 );
    java3d_panel7.enableLight();
    // add in the geometry
    java3d_panel7.addGeometry( Java3DHandler.renderGrid( 500.0 ) );
    java3d_panel7.addGeometry( Java3DHandler.renderAxes( 500.0 ) );
    // set live
    java3d_panel7.makeLive();
    // allow model transformation
    java3d_panel7.getModel().allowViewTransformation( Java3DModel.ALLOWED );
    panels[1].add( java3d_panel7, BorderLayout.CENTER );
    // create some objects
    BranchGroup cube2 = renderCube();
    // cube2 is a new graph because the tab One cube already has a parent.
    java3d_panel7.addSelectableGeometry( cube2 );

    Java3DPanel java3d_panel8 = new Java3DPanel( 500.0 );
    // enable some light and set the fog and live
    java3d_panel8.enableLight();
    // The tab Three view turns on fog and has no grid or axes.
    java3d_panel8.enableFog();
    java3d_panel8.makeLive();
    // allow model transformation
    java3d_panel8.getModel().allowViewTransformation( Java3DModel.ORIGIN_FOCUSED_ROTATE_AND_SCALE );
    panels[2].add( java3d_panel8, BorderLayout.CENTER );
    Material material = new Material(
      Java3DColours.COLOUR_DARK_BLUE,
      Java3DColours.COLOUR_BLACK,
      Java3DColours.COLOUR_BLUE,
      Java3DColours.COLOUR_WHITE,
      100.0f );
    material.setLightingEnable( true );
    PolygonAttributes polygon_attributes = new PolygonAttributes();
    // CULL_NONE draws both faces of each polygon, so the planes stay visible from either side.
    polygon_attributes.setCullFace( PolygonAttributes.CULL_NONE );
    // NICEST mode with a value of 0.5, on a scale where 0 is opaque and 1 fully clear, makes the
    // planes half see-through.
    TransparencyAttributes transparency_attributes = new TransparencyAttributes( TransparencyAttributes.NICEST, 0.5f );
    Appearance appearance = new Appearance();
    appearance.setCapability( Appearance.ALLOW_COLORING_ATTRIBUTES_READ );
    appearance.setCapability( Appearance.ALLOW_COLORING_ATTRIBUTES_WRITE );
    appearance.setCapability( Appearance.ALLOW_MATERIAL_READ );
    appearance.setCapability( Appearance.ALLOW_MATERIAL_WRITE );
    appearance.setMaterial( material );
    appearance.setPolygonAttributes( polygon_attributes );
    appearance.setTransparencyAttributes( transparency_attributes );
    Shape3D planes =
      Java3DHandler.renderPlanes(
        1000.0, 100 );
    // Replaces any appearance that renderPlanes gave the shape with the lit, two-sided,
    // half-transparent one built above.
    planes.setAppearance( appearance );
    java3d_panel8.addGeometry( planes );
    BranchGroup cube3 = renderCube();
    // A third new cube graph, for the same one-parent reason as cube2.
    java3d_panel8.addSelectableGeometry( cube3 );

    // "cube" matches the user data renderCube sets, and that key is now on three separate cube
    // groups in three views.
    java3d_panel.getHandler().setColour( "cube", Java3DColours.COLOUR_RED );
  }

  /**
   * execution begins here
   *
   * @param args command line arguments
   */
  public static void main( String[] args )
  {
    // The constructor builds and shows the whole window before returning.
    new Main();

    // Runs as soon as the constructor returns, while the window stays open.
    System.out.println( "done" );
  }

}
