/*
 * Attaches an action listener to each toolbar button that fans the chosen action out to every
 * model the handler returns, so all views switch mode or reset together. getModels is called
 * afresh on each click, so models added after the toolbar was built are reached too, and an empty
 * array makes a click do nothing. The toolbar must have built its buttons before this class is
 * made, since the listeners are attached here to its fields.
 */
package uk.ac.ed.java3d_handler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Java3DToolbarController {
	  
	  protected Java3DToolbar view;

	  public Java3DToolbarController(Java3DToolbar view) {
		  this.view=view;
		  initToolbarEventHandlers();
	  }
	  
	  	/**
	  	 * Runs once from the constructor; a second call would register duplicate listeners and
	  	 * apply each action twice per click.
	  	 */
	  	protected void initToolbarEventHandlers() {
	  		view.move_button.addActionListener(new ActionListener() {
			  	public void actionPerformed( ActionEvent evt ) {
			  		Java3DModel []models=view.handler.getModels();
			  		for(int i=0; i<models.length;i++) {
				  		Java3DModel model = models[i];
				  		model.setMode( Java3DModel.VIEW_MOVE );
			  		}
			  	}
		  	});
		  
		  	view.zoom_button.addActionListener(new ActionListener() {
			  	public void actionPerformed( ActionEvent evt ) {
			  		Java3DModel []models=view.handler.getModels();
			  		for(int i=0; i<models.length;i++) {
				  		Java3DModel model = models[i];
				  		model.setMode( Java3DModel.VIEW_ZOOM );
			  		}
			  	}
		  	});
		  
		  	view.rotate_button.addActionListener(new ActionListener() {
			  	public void actionPerformed( ActionEvent evt ) {
			  		Java3DModel []models=view.handler.getModels();
			  		for(int i=0; i<models.length;i++) {
				  		Java3DModel model = models[i];
				  		model.setMode( Java3DModel.VIEW_ROTATE );
			  		}
			  	}
		  	});
		  
		  	// Reset calls reset on each model instead of setting a mode; the reset button is not
		  	// in the toolbar's ButtonGroup, so pressing it leaves the current mode toggle
		  	// selected.
		  	view.reset_button.addActionListener(new ActionListener() {
			  	public void actionPerformed( ActionEvent evt ) {
			  		Java3DModel []models=view.handler.getModels();
			  		for(int i=0; i<models.length;i++) {
				  		Java3DModel model = models[i];
				  		model.reset();
			  		}

			  	}
		  	});
		  
		  	view.select_button.addActionListener(new ActionListener() {
			  	public void actionPerformed( ActionEvent evt ) {
			  		Java3DModel []models=view.handler.getModels();
			  		for(int i=0; i<models.length;i++) {
				  		Java3DModel model = models[i];
				  		model.setMode( Java3DModel.SELECT );
			  		}
			  	}
		  	});
		  
		  	view.select_move_button.addActionListener(new ActionListener() {
			  	public void actionPerformed( ActionEvent evt ) {
			  		Java3DModel []models=view.handler.getModels();
			  		for(int i=0; i<models.length;i++) {
				  		Java3DModel model = models[i];
				  		model.setMode( Java3DModel.SELECT_MOVE );
			  		}
			  	}
		  	});
		  
		  	view.select_rotate_button.addActionListener(new ActionListener() {
			  	public void actionPerformed( ActionEvent evt ) {
			  		Java3DModel []models=view.handler.getModels();
			  		for(int i=0; i<models.length;i++) {
				  		Java3DModel model = models[i];
				  		model.setMode( Java3DModel.SELECT_ROTATE );
			  		}
			  	}
		  	});
		  
		  	view.select_scale_button.addActionListener(new ActionListener() {
			  	public void actionPerformed( ActionEvent evt ) {
			  		Java3DModel []models=view.handler.getModels();
			  		for(int i=0; i<models.length;i++) {
				  		Java3DModel model = models[i];
				  		model.setMode( Java3DModel.SELECT_SCALE );
			  		}
			  	}
		  	});
	  	}
}
