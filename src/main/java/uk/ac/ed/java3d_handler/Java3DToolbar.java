/*
 * Builds a panel holding a tool bar of icon buttons for the 3D view: three view toggles for move,
 * rotate and zoom, a reset button, and four toggles for selecting and for moving, rotating or
 * scaling the selection. The constructor runs its steps in a set order: icons load first because
 * the buttons take them, the buttons exist before the selection listener that enables and disables
 * them, and the controller comes last because it attaches listeners to the button fields. The
 * handler is kept so the controller can reach all models and the listener can read the current
 * selection.
 */
package uk.ac.ed.java3d_handler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class Java3DToolbar extends JPanel {
	ImageIcon view_move_icon;
	ImageIcon view_zoom_icon;
	ImageIcon view_rotate_icon;
	ImageIcon view_reset_icon;
	ImageIcon select_icon;
	ImageIcon selected_move_icon;
	ImageIcon selected_rotate_icon;
	ImageIcon selected_scale_icon;

	JToolBar toolbar;
	ButtonGroup toolbarButtonGroup;

	/**
	 * Package-visible so Java3DToolbarController, in the same package, can attach its listeners to
	 * these buttons directly.
	 */
	JToggleButton move_button;
	JToggleButton zoom_button;
	JToggleButton rotate_button;
	JButton reset_button;
	JToggleButton select_button;
	JToggleButton select_move_button;
	JToggleButton select_rotate_button;
	JToggleButton select_scale_button;

	/**
	 * Shared with the controller, which asks it for the models on each click.
	 */
	protected Java3DHandler handler;

	protected Java3DToolbarController controller;

	public Java3DToolbar(Java3DHandler handler) {
		this.handler = handler;
		setLayout(new BorderLayout());
		initIcons();
		initToolBar();
		initSelectionListener();
		controller = new Java3DToolbarController(this);
	}

	/**
	 * Each icon is looked up with getResource by an absolute classpath path, so every png file
	 * must be packaged under that folder for the toolbar to build.
	 */
	protected void initIcons() {
		view_move_icon = new ImageIcon(getClass().getResource("/uk/ac/ed/java3d_handler/icons/view_move.png"));
		view_zoom_icon = new ImageIcon(getClass().getResource("/uk/ac/ed/java3d_handler/icons/view_zoom.png"));
		view_rotate_icon = new ImageIcon(getClass().getResource("/uk/ac/ed/java3d_handler/icons/view_rotate.png"));
		view_reset_icon = new ImageIcon(getClass().getResource("/uk/ac/ed/java3d_handler/icons/view_reset.png"));
		select_icon = new ImageIcon(getClass().getResource("/uk/ac/ed/java3d_handler/icons/select.png"));
		selected_move_icon = new ImageIcon(getClass().getResource("/uk/ac/ed/java3d_handler/icons/selected_move.png"));
		selected_rotate_icon = new ImageIcon(getClass().getResource("/uk/ac/ed/java3d_handler/icons/selected_rotate.png"));
		selected_scale_icon = new ImageIcon(getClass().getResource("/uk/ac/ed/java3d_handler/icons/selected_scale.png"));
	}

	protected void initToolBar() {

		// Move Button
		move_button = new JToggleButton();
		move_button.setIcon(view_move_icon);
		move_button.setToolTipText("move view");

		// Rotate Button
		rotate_button = new JToggleButton();
		rotate_button.setIcon(view_rotate_icon);
		rotate_button.setToolTipText("rotate view");

		// Zoom Button
		zoom_button = new JToggleButton();
		zoom_button.setIcon(view_zoom_icon);
		zoom_button.setToolTipText("zoom view");

		// Reset Button
		reset_button = new JButton();
		reset_button.setIcon(view_reset_icon);
		reset_button.setToolTipText("reset view");

		// Select Tool Button
		select_button = new JToggleButton();
		select_button.setIcon(select_icon);
		select_button.setToolTipText("select");

		// Selected Move Button
		select_move_button = new JToggleButton();
		select_move_button.setIcon(selected_move_icon);
		select_move_button.setToolTipText("move selected");

		// Selected Rotate Button
		select_rotate_button = new JToggleButton();
		select_rotate_button.setIcon(selected_rotate_icon);
		select_rotate_button.setToolTipText("rotate selected");

		// Selected Scale Button
		select_scale_button = new JToggleButton();
		select_scale_button.setIcon(selected_scale_icon);
		select_scale_button.setToolTipText("scale selected");

		// Make sure only one button can be pressed at a time (except reset)
		toolbarButtonGroup = new ButtonGroup();
		toolbarButtonGroup.add(move_button);
		toolbarButtonGroup.add(rotate_button);
		toolbarButtonGroup.add(zoom_button);
		toolbarButtonGroup.add(select_button);
		toolbarButtonGroup.add(select_move_button);
		toolbarButtonGroup.add(select_rotate_button);
		toolbarButtonGroup.add(select_scale_button);

		// JToolBar's own layout is replaced by a FlowLayout on the next line, which centres the
		// buttons in a row and wraps them onto a new row if the bar is too narrow.
		toolbar = new JToolBar();
		// set layout as flow layout
		toolbar.setLayout(new FlowLayout());
		toolbar.add(move_button);
		toolbar.add(rotate_button);
		toolbar.add(zoom_button);
		toolbar.add(reset_button);
		// Insertion order is the on-screen order, with rotate before zoom; the separator splits
		// the view tools on the left from the selection tools on the right.
		toolbar.addSeparator();
		toolbar.add(select_button);
		toolbar.add(select_move_button);
		toolbar.add(select_rotate_button);
		toolbar.add(select_scale_button);

		// In the WEST slot of a BorderLayout the bar keeps its preferred width and sits at the
		// left of the panel instead of stretching across it.
		add(toolbar, BorderLayout.WEST);
	}

	protected void initSelectionListener(){
		// Fires on each selection change the handler reports; it reads handler.selected_geometry
		// itself rather than the event, so the three selected-object buttons follow whatever
		// geometry is selected at that moment.
		handler.addSelectionListener( new Java3DHandler.SelectionListener() {
			public void selectedObjectChanged(Java3DHandler.SelectionEvent event) {
				/* Enable/disable Selected Actions toolbar buttons
				 * (only enable if Selected Geometry) */
				if( handler.selected_geometry != null ) {
					select_move_button.setEnabled( true );
					select_rotate_button.setEnabled( true );
					select_scale_button.setEnabled( true );
				} else {
					select_move_button.setEnabled( false );
					select_rotate_button.setEnabled( false );
					select_scale_button.setEnabled( false );
				}
			}
		});
	}
}
