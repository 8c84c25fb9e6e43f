/*
 * Builds a right-click menu whose items depend on the model's permission queries: view moves,
 * reset, selection, selected-object transforms, view positions, projections, print and save.
 * Groups appear in that order, each followed by a separator, and a running count of added
 * components lets the trailing separator be removed at the end. Icons must load before the items
 * that use them, and the Java3DPopupMenuController is built last, from this finished menu.
 * Java3DPanel creates a new instance each time the popup is triggered.
 */
package uk.ac.ed.java3d_handler;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

public class Java3DPopupMenu extends JPopupMenu {

    /**
     * The model is stored first because initMenu queries it. initIcons must run before initMenu,
     * which assigns the icons to items.
     */
    public Java3DPopupMenu(Java3DModel model) {

	this.model = model;
	
	initIcons();

	initMenu();

	// Created after initMenu, so the controller receives a menu whose item fields are already
	// filled.
	controller = new Java3DPopupMenuController(this);
    }


    protected void initIcons() {

	// Icons load from classpath resources with the same files that Java3DPanel uses for its mode
	// cursors.
	view_move_icon = new ImageIcon(getClass().getResource("/uk/ac/ed/java3d_handler/icons/view_move.png")); 

	view_zoom_icon = new ImageIcon(getClass().getResource("/uk/ac/ed/java3d_handler/icons/view_zoom.png")); 
	
	view_rotate_icon = new ImageIcon(getClass().getResource("/uk/ac/ed/java3d_handler/icons/view_rotate.png")); 

	view_reset_icon = new ImageIcon(getClass().getResource("/uk/ac/ed/java3d_handler/icons/view_reset.png")); 

	select_icon = new ImageIcon(getClass().getResource("/uk/ac/ed/java3d_handler/icons/select.png")); 

	selected_move_icon = new ImageIcon(getClass().getResource("/uk/ac/ed/java3d_handler/icons/selected_move.png")); 
	
	selected_rotate_icon = new ImageIcon(getClass().getResource("/uk/ac/ed/java3d_handler/icons/selected_rotate.png")); 

	selected_scale_icon = new ImageIcon(getClass().getResource("/uk/ac/ed/java3d_handler/icons/selected_scale.png")); 
    }


    /** builds the menu from the operations the model allows */

    protected void initMenu() {

	
	// Indexed by the model's mode constants, the same way Java3DPanel's cursor array is.
	mode_menu_items = new JMenuItem[Java3DModel.NUMBER_OF_MODES];

	mode_menu_items[Java3DModel.VIEW_MOVE] = new JMenuItem("Move");

  mode_menu_items[Java3DModel.VIEW_MOVE].setIcon(view_move_icon);

  mode_menu_items[Java3DModel.VIEW_ROTATE] = new JMenuItem("Rotate");

  mode_menu_items[Java3DModel.VIEW_ROTATE].setIcon(view_rotate_icon);

  mode_menu_items[Java3DModel.VIEW_ZOOM] = new JMenuItem("Zoom");

  mode_menu_items[Java3DModel.VIEW_ZOOM].setIcon(view_zoom_icon);

  // Reset is not a mode, so it lives in its own field instead of the mode array.
  reset_menu_item = new JMenuItem("Reset");

  reset_menu_item.setIcon(view_reset_icon);

	mode_menu_items[Java3DModel.SELECT] = new JMenuItem("Select");

  mode_menu_items[Java3DModel.SELECT].setIcon(select_icon);

  mode_menu_items[Java3DModel.SELECT_MOVE] = new JMenuItem("Move selected");
  
  mode_menu_items[Java3DModel.SELECT_MOVE].setIcon(selected_move_icon);

  mode_menu_items[Java3DModel.SELECT_ROTATE] = new JMenuItem("Rotate selected");
	
	mode_menu_items[Java3DModel.SELECT_ROTATE].setIcon(selected_rotate_icon);

  mode_menu_items[Java3DModel.SELECT_SCALE] = new JMenuItem("Scale selected ");

  mode_menu_items[Java3DModel.SELECT_SCALE].setIcon(selected_scale_icon);


  // Six slots, indexed by Java3DPanel's view position constants 0 to 5.
  position_menu_items = new JMenuItem[6];
	
	position_menu_items[Java3DPanel.TOP_VIEW] = new JRadioButtonMenuItem("Top");
	
	position_menu_items[Java3DPanel.BOTTOM_VIEW] = new JRadioButtonMenuItem("Bottom");

  position_menu_items[Java3DPanel.FRONT_VIEW] = new JRadioButtonMenuItem("Front");

  position_menu_items[Java3DPanel.BACK_VIEW] = new JRadioButtonMenuItem("Back");

  position_menu_items[Java3DPanel.LEFT_VIEW] = new JRadioButtonMenuItem("Left");

	position_menu_items[Java3DPanel.RIGHT_VIEW] = new JRadioButtonMenuItem("Right");

  // The ButtonGroup makes the position radio items mutually exclusive. Items are grouped even when
  // they are never added to the menu.
  ButtonGroup positions_button_group = new ButtonGroup();


	positions_button_group.add(position_menu_items[Java3DPanel.TOP_VIEW]);

	positions_button_group.add(position_menu_items[Java3DPanel.BOTTOM_VIEW]);

  positions_button_group.add(position_menu_items[Java3DPanel.FRONT_VIEW]);

  positions_button_group.add(position_menu_items[Java3DPanel.BACK_VIEW]);

  positions_button_group.add(position_menu_items[Java3DPanel.LEFT_VIEW]);

	positions_button_group.add(position_menu_items[Java3DPanel.RIGHT_VIEW]);


  // Two slots, indexed by Java3DPanel's projection constants.
  projection_menu_items = new JMenuItem[2];

  projection_menu_items[Java3DPanel.PARALLEL_PROJECTION] = new JRadioButtonMenuItem("Parallel"); 

  projection_menu_items[Java3DPanel.PERSPECTIVE_PROJECTION] = new JRadioButtonMenuItem("Perspective");

  ButtonGroup projection_button_group = new ButtonGroup();
  
  projection_button_group.add(projection_menu_items[Java3DPanel.PARALLEL_PROJECTION]);
  
  projection_button_group.add(projection_menu_items[Java3DPanel.PERSPECTIVE_PROJECTION]);

	print_image = new JMenuItem("Print Image...");

	save_image = new JMenuItem("Save Image...");


  // The count grows by the number of components each group adds, separator included, so at the end
  // it equals the menu's component count.
  int index_of_last_separator = 0;

	
  // Exactly one branch of this chain runs. A permission value none of them matches adds no view
  // items, not even Reset.
  if(model.isViewTransformationAllowed() == Java3DModel.ALLOWED)
  {
  	add(mode_menu_items[Java3DModel.VIEW_MOVE]);
  	add(mode_menu_items[Java3DModel.VIEW_ROTATE]);
  	add(mode_menu_items[Java3DModel.VIEW_ZOOM]);
  	add(reset_menu_item);
  	addSeparator();    	
    index_of_last_separator +=5;
  }
  else if(model.isViewTransformationAllowed() == Java3DModel.TRANSLATE_ONLY)
  {
    add(mode_menu_items[Java3DModel.VIEW_MOVE]);  
    add(reset_menu_item);
    addSeparator();
    index_of_last_separator +=3;
  }
  else if(model.isViewTransformationAllowed() == Java3DModel.ROTATE_ONLY)
  {
    add(mode_menu_items[Java3DModel.VIEW_ROTATE]);
    add(reset_menu_item);
  	addSeparator();
    index_of_last_separator += 3;
  }
  else if(model.isViewTransformationAllowed() == Java3DModel.SCALE_ONLY)
  {
    add(mode_menu_items[Java3DModel.VIEW_ZOOM]);
  	add(reset_menu_item);
  	addSeparator();
    index_of_last_separator += 3;
  }
  else if(model.isViewTransformationAllowed() == Java3DModel.TRANSLATE_AND_ROTATE)
  {
  	add(mode_menu_items[Java3DModel.VIEW_MOVE]);
  	add(mode_menu_items[Java3DModel.VIEW_ROTATE]);
  	add(reset_menu_item);
  	addSeparator();
    index_of_last_separator += 4;
  }
  else if(model.isViewTransformationAllowed() == Java3DModel.TRANSLATE_AND_SCALE)
  {
    add(mode_menu_items[Java3DModel.VIEW_MOVE]);
  	add(mode_menu_items[Java3DModel.VIEW_ZOOM]);
    add(reset_menu_item);
  	addSeparator();
    index_of_last_separator += 4;
  }
  else if(model.isViewTransformationAllowed() == Java3DModel.ROTATE_AND_SCALE)
	{
    add(mode_menu_items[Java3DModel.VIEW_ROTATE]);
    add(mode_menu_items[Java3DModel.VIEW_ZOOM]);
    add(reset_menu_item);
  	addSeparator();
    index_of_last_separator += 4;
  }
  else if(model.isViewTransformationAllowed() == Java3DModel.ORIGIN_FOCUSED_ROTATE_ONLY)
	{
    add(mode_menu_items[Java3DModel.VIEW_ROTATE]);
    add(reset_menu_item);
  	addSeparator();
    index_of_last_separator +=3;
  }
  else if(model.isViewTransformationAllowed() == Java3DModel.ORIGIN_FOCUSED_ROTATE_AND_SCALE)
	{
    add(mode_menu_items[Java3DModel.VIEW_ROTATE]);
    add(mode_menu_items[Java3DModel.VIEW_ZOOM]);
    add(reset_menu_item);
  	addSeparator();
    index_of_last_separator +=4;
	}	                                      
	
  // Selection adds just the Select item and its separator.
  if(model.isSelectionAllowed() == Java3DModel.ALLOWED)
	{
	  add(mode_menu_items[Java3DModel.SELECT]);
    addSeparator();
	  index_of_last_separator +=2;
	}

  // Same pattern as the view chain, for moving, rotating and scaling selected geometry. An
  // unmatched value adds nothing.
  if(model.isTransformationAllowed() == Java3DModel.ALLOWED)
	{
     add(mode_menu_items[Java3DModel.SELECT_MOVE]);
     add(mode_menu_items[Java3DModel.SELECT_ROTATE]);
     add(mode_menu_items[Java3DModel.SELECT_SCALE]);
     addSeparator();
	   index_of_last_separator +=4;                           
	}
  else if(model.isTransformationAllowed() == Java3DModel.TRANSLATE_ONLY)
  {
     add(mode_menu_items[Java3DModel.SELECT_MOVE]);
     addSeparator();
     index_of_last_separator +=2;
  }
  else if(model.isTransformationAllowed() == Java3DModel.ROTATE_ONLY)
  {
     add(mode_menu_items[Java3DModel.SELECT_ROTATE]);
     addSeparator();
     index_of_last_separator +=2;
  }
  else if(model.isTransformationAllowed() == Java3DModel.SCALE_ONLY)
  {
     add(mode_menu_items[Java3DModel.SELECT_SCALE]);
     addSeparator();
     index_of_last_separator +=2;
  }
  else if(model.isTransformationAllowed() == Java3DModel.TRANSLATE_AND_ROTATE)
  {
     add(mode_menu_items[Java3DModel.SELECT_MOVE]);
     add(mode_menu_items[Java3DModel.SELECT_ROTATE]);
     addSeparator();
     index_of_last_separator +=3;
  }
  else if(model.isTransformationAllowed() == Java3DModel.TRANSLATE_AND_SCALE)
  {
     add(mode_menu_items[Java3DModel.SELECT_MOVE]);
     add(mode_menu_items[Java3DModel.SELECT_SCALE]);
     addSeparator();
     index_of_last_separator +=3;
  }
  else if(model.isTransformationAllowed() == Java3DModel.ROTATE_AND_SCALE)
  {
     add(mode_menu_items[Java3DModel.SELECT_ROTATE]);
     add(mode_menu_items[Java3DModel.SELECT_SCALE]);
     addSeparator();
     index_of_last_separator +=3;                           
  }
   
   if(model.isViewPositionSwitchingAllowed() == Java3DModel.ALLOWED) {
        add(position_menu_items[Java3DPanel.TOP_VIEW]);
        add(position_menu_items[Java3DPanel.BOTTOM_VIEW]);
        add(position_menu_items[Java3DPanel.FRONT_VIEW]);
        add(position_menu_items[Java3DPanel.BACK_VIEW]);
        add(position_menu_items[Java3DPanel.LEFT_VIEW]);
        add(position_menu_items[Java3DPanel.RIGHT_VIEW]);
		
		// The model's default position preselects its radio item. The value must be 0 to 5 or the
		// array lookup throws.
		position_menu_items[model.getDefaultViewPosition()].setSelected(true);

		addSeparator();
	   index_of_last_separator +=7;
	}

	

	if (model.isViewSwitchingProjectionAllowed() == Java3DModel.ALLOWED) {

	    add(projection_menu_items[Java3DPanel.PARALLEL_PROJECTION]);
	    add(projection_menu_items[Java3DPanel.PERSPECTIVE_PROJECTION]);
	    
	    // The default projection must be 0 or 1 for the same reason.
	    projection_menu_items[model.getDefaultViewProjection()].setSelected(true);

	    addSeparator();
	   index_of_last_separator +=3;
	}

	// Printing and saving are boolean checks, not comparisons against the model's permission
	// constants.
	if (model.isPrintingAllowed()) {
	  add(print_image);
	  addSeparator();
	  index_of_last_separator +=2;
	}
	
	if (model.isSavingAllowed()) {
	  add(save_image);
	  addSeparator();
	  index_of_last_separator +=2;
	}

	// The count equals the number of components, so count - 1 is the trailing separator. For full
	// view permissions (5) plus selection (2), the count is 7 and index 6 is removed. With nothing
	// added, the count is 0 and nothing is removed.
	if(index_of_last_separator>1)
       remove(index_of_last_separator -1);      //remove the last separator
    }


    ImageIcon view_move_icon;

    ImageIcon view_rotate_icon;

    ImageIcon view_zoom_icon;

    ImageIcon view_reset_icon;

    ImageIcon select_icon;

    ImageIcon selected_move_icon;
    
    ImageIcon selected_rotate_icon;

    ImageIcon selected_scale_icon;
	

    /**
     * Only the seven modes assigned in initMenu get items. Any other slot stays null.
     */
    JMenuItem[] mode_menu_items;

    JMenuItem reset_menu_item;

    JMenu projection_submenu;

    JMenuItem[] projection_menu_items;

    JMenu position_submenu;

    /**
     * Radio items for view positions, shared with the ButtonGroup built in initMenu.
     */
    JMenuItem[] position_menu_items;

	JMenuItem print_image;

	JMenuItem save_image;

    protected Java3DModel model;

    protected Java3DPopupMenuController controller;
    
}
