package uk.ac.ed.java3d_handler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Java3DPopupMenuController {

	protected Java3DPopupMenu view;

	public Java3DPopupMenuController(Java3DPopupMenu view) {
		this.view = view;
		initToolbarEventHandlers();
	}

	protected void initToolbarEventHandlers() {
		// mode numbers are the same ones the toolbar buttons set
		view.mode_menu_items[0].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.setMode(0);
			}
		});
		view.mode_menu_items[1].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.setMode(1);
			}
		});
		view.mode_menu_items[2].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.setMode(2);
			}
		});
		view.mode_menu_items[3].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.setMode(3);
			}
		});
		view.mode_menu_items[5].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.setMode(5);
			}
		});
		view.mode_menu_items[6].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.setMode(6);
			}
		});
		view.mode_menu_items[4].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.setMode(4);
			}
		});
		view.reset_menu_item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.reset();
			}
		});

		view.projection_menu_items[0].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.setDefaultViewProjection(0);

			}
		});
		view.projection_menu_items[1].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.setDefaultViewProjection(1);
			}
		});

		view.position_menu_items[4].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.setDefaultViewPosition(4);
			}
		});

		view.position_menu_items[5].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.setDefaultViewPosition(5);
			}
		});

		view.position_menu_items[0].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.setDefaultViewPosition(0);
			}
		});

		view.position_menu_items[1].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.setDefaultViewPosition(1);
			}
		});

		view.position_menu_items[2].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.setDefaultViewPosition(2);
			}
		});

		view.position_menu_items[3].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				view.model.setDefaultViewPosition(3);
			}
		});
		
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
