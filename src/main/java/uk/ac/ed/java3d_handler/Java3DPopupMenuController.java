/*
 * Wires each item of a popup menu to one call on the single model held by that menu, so a choice
 * changes the interaction mode, sets the default projection or viewing position, resets the view,
 * or prints or saves the canvas. The constructor stores the menu and at once registers every
 * listener, so the menu's item arrays must be filled before this class is built. Each listener
 * reads view.model when it fires, not when it is registered, so it acts on whatever model the menu
 * holds at click time. Unlike the toolbar controller, which changes every model of the handler,
 * these listeners touch only this one model.
 */
package uk.ac.ed.java3d_handler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Java3DPopupMenuController {

	/**
	 * The menu whose items are wired; its arrays and model field are read directly, which works
	 * because both classes share this package.
	 */
	protected Java3DPopupMenu view;

	public Java3DPopupMenuController(Java3DPopupMenu view) {
		this.view = view;
		initMenuEventHandlers();
	}

	/**
	 * Called once from the constructor; a second call would add another listener to each item, and
	 * every choice would then reach the model twice.
	 */
	protected void initMenuEventHandlers() {
		// The mode constants of Java3DModel double as indices into mode_menu_items, so each
		// constant must be a valid index into that array or this line throws
		// ArrayIndexOutOfBoundsException.
		view.mode_menu_items[Java3DModel.VIEW_MOVE].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.setMode(Java3DModel.VIEW_MOVE);
			}
		});
		view.mode_menu_items[Java3DModel.VIEW_ZOOM].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.setMode(Java3DModel.VIEW_ZOOM);
			}
		});
		view.mode_menu_items[Java3DModel.VIEW_ROTATE].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.setMode(Java3DModel.VIEW_ROTATE);
			}
		});
		view.mode_menu_items[Java3DModel.SELECT].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.setMode(Java3DModel.SELECT);
			}
		});
		view.mode_menu_items[Java3DModel.SELECT_ROTATE].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.setMode(Java3DModel.SELECT_ROTATE);
			}
		});
		view.mode_menu_items[Java3DModel.SELECT_SCALE].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.setMode(Java3DModel.SELECT_SCALE);
			}
		});
		view.mode_menu_items[Java3DModel.SELECT_MOVE].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.setMode(Java3DModel.SELECT_MOVE);
			}
		});
		// Reset is a single item rather than an indexed one, and it changes no mode.
		view.reset_menu_item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.reset();
			}
		});

		// The projection and position constants of Java3DPanel index their own item arrays in the
		// same way, so the same range rule holds for them.
		view.projection_menu_items[Java3DPanel.PARALLEL_PROJECTION].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.setDefaultViewProjection(Java3DPanel.PARALLEL_PROJECTION);

			}
		});
		view.projection_menu_items[Java3DPanel.PERSPECTIVE_PROJECTION].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.setDefaultViewProjection(Java3DPanel.PERSPECTIVE_PROJECTION);
			}
		});

		view.position_menu_items[Java3DPanel.TOP_VIEW].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.setDefaultViewPosition(Java3DPanel.TOP_VIEW);
			}
		});

		view.position_menu_items[Java3DPanel.BOTTOM_VIEW].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.setDefaultViewPosition(Java3DPanel.BOTTOM_VIEW);
			}
		});

		view.position_menu_items[Java3DPanel.FRONT_VIEW].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.setDefaultViewPosition(Java3DPanel.FRONT_VIEW);
			}
		});

		view.position_menu_items[Java3DPanel.BACK_VIEW].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.setDefaultViewPosition(Java3DPanel.BACK_VIEW);
			}
		});

		view.position_menu_items[Java3DPanel.LEFT_VIEW].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.setDefaultViewPosition(Java3DPanel.LEFT_VIEW);
			}
		});

		view.position_menu_items[Java3DPanel.RIGHT_VIEW].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.setDefaultViewPosition(Java3DPanel.RIGHT_VIEW);
			}
		});
		
		// Printing and saving are handed to the model, so this controller needs no direct
		// reference to the canvas.
		view.print_image.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.printCanvas();
			}
		});
		
		view.save_image.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.saveCanvas();
			}
		});
	}
}
