package uk.ac.ed.java3d_handler;

import com.sun.j3d.utils.picking.PickCanvas;
import com.sun.j3d.utils.picking.PickResult;
import com.sun.j3d.utils.picking.PickTool;

import java.awt.AWTEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Transform3D;
import javax.media.j3d.View;
import javax.media.j3d.WakeupCriterion;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.media.j3d.WakeupOr;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix3f;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

public class Java3DBehavior extends Behavior {
	
	private PickCanvas pick_canvas;
	private WakeupCriterion[] wakeup_events;
	private WakeupOr wakeup_criterion;

//	The last mouse location seen on the canvas
//	<p>
	protected int x_last, y_last;

//The panel that the model is displayed in
//<p>
	protected Java3DPanel panel;

//The model being displayed in the panel
//<p>
	protected Java3DModel model;

//The handler that this panel renders with
//<p>
	protected Java3DHandler handler;

//Construct a behavior that handles mouse events for a Java3DPanel
//<p>
	public Java3DBehavior (Java3DPanel panel) {
		// Starts disabled; the focus listener registered in setPanel turns it on, and
		// processStimulus ignores events until then.
		setEnable(false);
		setPanel(panel);
		initWakeUpEvents();
		
		// Only nodes under the handler's pickable_group can be picked. The tolerance is in pixels
		// around the pressed point.
		pick_canvas = new PickCanvas(panel.getCanvas(), panel.getHandler().pickable_group);
		pick_canvas.setTolerance(5.0f);
		pick_canvas.setMode(PickTool.GEOMETRY_INTERSECT_INFO);
	}

	@Override
	public void initialize() {
		wakeupOn(wakeup_criterion);
	}

	@Override
	public void processStimulus(Enumeration criteria) {
		if(getEnable()){
			while(criteria.hasMoreElements()){
				WakeupCriterion wakeup = (WakeupCriterion)criteria.nextElement();
				if(wakeup instanceof WakeupOnAWTEvent){
					AWTEvent[] events = ((WakeupOnAWTEvent) wakeup).getAWTEvent();
					if(events.length > 0){
						// Only the last event of each batch is looked at. Skipped drag events cost
						// nothing, because the delta is measured from x_last, so the total motion
						// is kept. A press and a drag that arrive in the same batch would lose the
						// press.
						if(events[events.length - 1] instanceof MouseEvent){
							MouseEvent event = (MouseEvent)events[events.length - 1];
							int eventId = event.getID();
							// Events from any other source are dropped, and x_last and y_last are
							// left as they were.
							if(event.getSource() == panel.getCanvas()){
								if(eventId == MouseEvent.MOUSE_PRESSED){
									int x = event.getX();
									int y = event.getY();
									// The last position is stored even without focus. A drag that
									// follows then measures from this point, not from a stale one.
									if(panel.getCanvas().hasFocus()){
										mousePressed(x,y);
									}
									x_last = x;
									y_last = y;
									continue;
								} else if(eventId == MouseEvent.MOUSE_DRAGGED){
									int x = event.getX();
									int y = event.getY();
									if(panel.getCanvas().hasFocus()){
										mouseDragged((x - x_last), (y - y_last));
									}
									x_last = x;
									y_last = y;
									continue;
								} else if(eventId == MouseEvent.MOUSE_RELEASED){
									int x = event.getX();
									int y = event.getY();
									if(panel.getCanvas().hasFocus()){
										mouseReleased(x, y);
									}
									x_last = x;
									y_last = y;
								}
							}
							continue;
						} else if(events[events.length - 1] instanceof KeyEvent){
							int dx = 0;
							int dy = 0;
							
							// Key handling only runs when the last event is a key release. Each
							// arrow release in the batch then counts one step; for example, two
							// LEFT releases and one UP give dx = -2 and dy = -1.
							int eventId = events[events.length - 1].getID();
							if(eventId == KeyEvent.KEY_RELEASED){
								for(int i = 0; i < events.length; i++){
									KeyEvent event = (KeyEvent)events[i];
									if(event.getSource() == panel.getCanvas()){
										switch(event.getKeyCode()){
										case KeyEvent.VK_LEFT:
											dx--;
											break;
										case KeyEvent.VK_RIGHT:
											dx++;
											break;
										case KeyEvent.VK_UP:
											dy--;
											break;
										case KeyEvent.VK_DOWN:
											dy++;
											break;
										}
									}
								}
							}
							// This is reached even when no arrow key was counted, with dx and dy
							// both 0. In origin-focused rotate that still moves the view onto its
							// own viewing axis at the same distance.
							shift(dx, dy);
						}
					}
				}
			}
		}
		// Must be re-armed on every call, including while disabled, or Java 3D never wakes this
		// behavior again.
		wakeupOn(wakeup_criterion);
	}
	
		//Returns the model being displayed in the panel
		//<p>
		public Java3DModel getModel(){
			return model;
		}
		
		//Returns the handler that this panel renders with
		//<p>
		public Java3DHandler getHandler(){
			// Reads the model's handler field, not the handler field set in setPanel.
			return model.handler;
		}
		
		protected void initWakeUpEvents(){
			wakeup_events = new WakeupCriterion[4];
			wakeup_events[0] = new WakeupOnAWTEvent(MouseEvent.MOUSE_PRESSED);
			wakeup_events[1] = new WakeupOnAWTEvent(MouseEvent.MOUSE_DRAGGED);
			wakeup_events[2] = new WakeupOnAWTEvent(MouseEvent.MOUSE_RELEASED);
			wakeup_events[3] = new WakeupOnAWTEvent(KeyEvent.KEY_RELEASED);
			wakeup_criterion = new WakeupOr(wakeup_events);
		}
		
		protected void setPanel(Java3DPanel panel){
			this.panel = panel;
			model = panel.getModel();
			handler = model.getHandler();
			// Java 3D only schedules this behavior while the view's activation region meets these
			// bounds.
			setSchedulingBounds(handler.getBounds());
			handler.addBehavior(this);
			// The behavior is only active while the canvas has focus
			panel.canvas.addFocusListener(new FocusAdapter(){
				public void focusGained(FocusEvent e){
					setEnable(true);
				}
				
				public void focusLost(FocusEvent e){
					setEnable(false);
				}
			});
		}
		
//		This method is responsible for performing actions upon
//		pressing a mouse button.
//		<p>
//		@param x x-coord on canvas
//		@param y y-coord on canvas
		protected void mousePressed(int x, int y){
			// Only SELECT mode reacts to a press; every other mode ignores it.
			switch(panel.getModel().getMode()){
			case Java3DModel.SELECT:
				if(panel.getModel().isSelectionAllowed() == Java3DModel.ALLOWED){
					pickMousePressed(x,y);
				}
				break;
			}
		}
		
		//This method is responsible for performing actions upon
		//dragging the mouse.
		//<p>
		//@param dx distance on canvas
		//@param dy distance on canvas
		protected void mouseDragged(int dx, int dy){
			switch(panel.getModel().getMode()){
			case Java3DModel.VIEW_MOVE:
				if(panel.getModel().isViewTransformationAllowed() == Java3DModel.ALLOWED
						||panel.getModel().isViewTransformationAllowed() == Java3DModel.TRANSLATE_ONLY
						||panel.getModel().isViewTransformationAllowed() == Java3DModel.TRANSLATE_AND_ROTATE
						||panel.getModel().isViewTransformationAllowed() == Java3DModel.TRANSLATE_AND_SCALE){
					viewMoveMouseDragged(dx, dy);
				}
				break;
				
			case Java3DModel.VIEW_ZOOM:
				if(panel.getModel().isViewTransformationAllowed() == Java3DModel.ALLOWED
						||panel.getModel().isViewTransformationAllowed() == Java3DModel.SCALE_ONLY
						||panel.getModel().isViewTransformationAllowed() == Java3DModel.TRANSLATE_AND_SCALE
						||panel.getModel().isViewTransformationAllowed() == Java3DModel.ROTATE_AND_SCALE
						||panel.getModel().isViewTransformationAllowed() == Java3DModel.ORIGIN_FOCUSED_ROTATE_AND_SCALE){
					// Under parallel projection, moving the camera does not change apparent size,
					// so the screen scale is changed instead.
					if(panel.getView().getProjectionPolicy() == View.PARALLEL_PROJECTION){
						viewScaleMouseDragged(dx, dy);
					} else{
						viewZoomMouseDragged(dx, dy);
					}
				}
				break;
				
			case Java3DModel.VIEW_ROTATE:
				// The origin-focused permissions are tested first. ALLOWED and the other rotate
				// permissions fall through to free rotation in place.
				if(panel.getModel().isViewTransformationAllowed() == Java3DModel.ORIGIN_FOCUSED_ROTATE_ONLY
						||panel.getModel().isViewTransformationAllowed() == Java3DModel.ORIGIN_FOCUSED_ROTATE_AND_SCALE){
					originFocusedViewMouseDragged(dx, dy);
				} else if(panel.getModel().isViewTransformationAllowed() == Java3DModel.ALLOWED
						||panel.getModel().isViewTransformationAllowed() == Java3DModel.ROTATE_ONLY
						||panel.getModel().isViewTransformationAllowed() == Java3DModel.TRANSLATE_AND_ROTATE
						||panel.getModel().isViewTransformationAllowed() == Java3DModel.ROTATE_AND_SCALE){
					viewRotateMouseDragged(dx, dy);
				}
				break;
			case Java3DModel.SELECT_MOVE:
				if(panel.getModel().isTransformationAllowed() == Java3DModel.ALLOWED
						||panel.getModel().isTransformationAllowed() == Java3DModel.TRANSLATE_ONLY
						||panel.getModel().isTransformationAllowed() == Java3DModel.TRANSLATE_AND_ROTATE
						||panel.getModel().isTransformationAllowed() == Java3DModel.TRANSLATE_AND_SCALE){
					moveMouseDragged(dx, dy);
				}
				break;
			case Java3DModel.SELECT_ROTATE:
				if(panel.getModel().isTransformationAllowed() == Java3DModel.ALLOWED
						||panel.getModel().isTransformationAllowed() == Java3DModel.ROTATE_ONLY
						||panel.getModel().isTransformationAllowed() == Java3DModel.TRANSLATE_AND_ROTATE
						||panel.getModel().isTransformationAllowed() == Java3DModel.ROTATE_AND_SCALE){
					rotateMouseDragged(dx, dy);
				}
				break;
			case Java3DModel.SELECT_SCALE:
				if(panel.getModel().isTransformationAllowed() == Java3DModel.ALLOWED
						||panel.getModel().isTransformationAllowed() == Java3DModel.SCALE_ONLY
						||panel.getModel().isTransformationAllowed() == Java3DModel.TRANSLATE_AND_SCALE
						||panel.getModel().isTransformationAllowed() == Java3DModel.ROTATE_AND_SCALE)
					scaleMouseDragged(dx, dy);
				break;
			}
		}
		
		//This method is responsible for performing actions upon
		//releasing the mouse button.
		//<p>
		//@param x x-coord on canvas
		//@param y y-coord on canvas
		protected void mouseReleased(int x, int y){
			
		}
		
		//This method is responsible for performing actions upon
		//shifting.
		//<p>
		//@param dx distance on canvas
		//@param dy distance on canvas
		protected void shift(int dx, int dy) {
			// Same mode and permission table as mouseDragged, so one arrow step acts like a
			// one-pixel drag. Keep the two switches in step.
			switch(panel.getModel().getMode()){
			case Java3DModel.VIEW_MOVE:
				if(panel.getModel().isViewTransformationAllowed() == Java3DModel.ALLOWED
						||panel.getModel().isViewTransformationAllowed() == Java3DModel.TRANSLATE_ONLY
						||panel.getModel().isViewTransformationAllowed() == Java3DModel.TRANSLATE_AND_ROTATE
						||panel.getModel().isViewTransformationAllowed() == Java3DModel.TRANSLATE_AND_SCALE){
					viewMoveMouseDragged(dx, dy);
				}
				break;
			case Java3DModel.VIEW_ZOOM:
				if(panel.getModel().isViewTransformationAllowed() == Java3DModel.ALLOWED
						||panel.getModel().isViewTransformationAllowed() == Java3DModel.SCALE_ONLY
						||panel.getModel().isViewTransformationAllowed() == Java3DModel.TRANSLATE_AND_SCALE
						||panel.getModel().isViewTransformationAllowed() == Java3DModel.ROTATE_AND_SCALE
						||panel.getModel().isViewTransformationAllowed() == Java3DModel.ORIGIN_FOCUSED_ROTATE_AND_SCALE){
					if(panel.getView().getProjectionPolicy() == View.PARALLEL_PROJECTION){
						viewScaleMouseDragged(dx, dy);
					} else{
						viewZoomMouseDragged(dx, dy);
					}
				}
				break;
			case Java3DModel.VIEW_ROTATE:
				if(panel.getModel().isViewTransformationAllowed() == Java3DModel.ORIGIN_FOCUSED_ROTATE_ONLY
						||panel.getModel().isViewTransformationAllowed() == Java3DModel.ORIGIN_FOCUSED_ROTATE_AND_SCALE){
					originFocusedViewMouseDragged(dx, dy);
				} else if(panel.getModel().isViewTransformationAllowed() == Java3DModel.ALLOWED
						||panel.getModel().isViewTransformationAllowed() == Java3DModel.ROTATE_ONLY
						||panel.getModel().isViewTransformationAllowed() == Java3DModel.TRANSLATE_AND_ROTATE
						||panel.getModel().isViewTransformationAllowed() == Java3DModel.ROTATE_AND_SCALE){
					viewRotateMouseDragged(dx, dy);
				}
				break;
			case Java3DModel.SELECT_MOVE:
				if(panel.getModel().isTransformationAllowed() == Java3DModel.ALLOWED
						||panel.getModel().isTransformationAllowed() == Java3DModel.TRANSLATE_ONLY
						||panel.getModel().isTransformationAllowed() == Java3DModel.TRANSLATE_AND_ROTATE
						||panel.getModel().isTransformationAllowed() == Java3DModel.TRANSLATE_AND_SCALE){
					moveMouseDragged(dx, dy);
				}
				break;
			case Java3DModel.SELECT_ROTATE:
				if(panel.getModel().isTransformationAllowed() == Java3DModel.ALLOWED
						||panel.getModel().isTransformationAllowed() == Java3DModel.ROTATE_ONLY
						||panel.getModel().isTransformationAllowed() == Java3DModel.TRANSLATE_AND_ROTATE
						||panel.getModel().isTransformationAllowed() == Java3DModel.ROTATE_AND_SCALE){
					rotateMouseDragged(dx, dy);
				}
				break;
			case Java3DModel.SELECT_SCALE:
				if(panel.getModel().isTransformationAllowed() == Java3DModel.ALLOWED
						||panel.getModel().isTransformationAllowed() == Java3DModel.SCALE_ONLY
						||panel.getModel().isTransformationAllowed() == Java3DModel.TRANSLATE_AND_SCALE
						||panel.getModel().isTransformationAllowed() == Java3DModel.ROTATE_AND_SCALE){
					scaleMouseDragged(dx, dy);
				}
				break;
			}
		}
		
		//This method is responsible for drawing the transformation of the
		//view in a zoom projection.
		//<p>
		//@param dx distance on canvas
		//@param dy distance on canvas
		protected void viewZoomMouseDragged(int dx, int dy) {
			Transform3D view_transform = new Transform3D();
			Matrix3f orientation_matrix = new Matrix3f();
			Vector3d position_vector = new Vector3d();

			panel.getViewTransform(view_transform);
			view_transform.get(orientation_matrix, position_vector);

			// deal with the translation
			position_vector.x += orientation_matrix.m02
					* panel.getHandler().getViewZoomFactor() * dy;
			position_vector.y += orientation_matrix.m12
					* panel.getHandler().getViewZoomFactor() * dy;
			position_vector.z += orientation_matrix.m22
					* panel.getHandler().getViewZoomFactor() * dy;

			// set back
			view_transform.set(orientation_matrix, position_vector, 1.0f);
			panel.setViewTransform(view_transform);
		}

		//This method is responsible for drawing the transformation of the
		//view in a parallel projection.
		//<p>
		//@param dx distance on canvas
		//@param dy distance on canvas
		protected void viewScaleMouseDragged(int dx, int dy) {
			// The scale is the inverse of the visual magnification, so this
			// calculation deals with that.
			double current_scale = panel.getView().getScreenScale();
			// Works on 1/scale, the magnification. For example, scale 0.5, factor 0.01 and dy 10
			// give 1 / (2 + 0.1) ≈ 0.476.
			double new_scale = (1.0 / ((1.0 / current_scale) + panel
					.getHandler().getViewScaleFactor()
					* dy));
			panel.getView().setScreenScale(new_scale);
		}

		//This method is responsible for drawing the translation of the
		//view.
		//<p>
		//@param dx distance on canvas
		//@param dy distance on canvas
		protected void viewMoveMouseDragged(int dx, int dy) {
			Transform3D view_transform = new Transform3D();
			panel.getViewTransform(view_transform);

			Matrix3f orientation_matrix = new Matrix3f();
			Vector3d position_vector = new Vector3d();
			view_transform.get(orientation_matrix, position_vector);

			// deal with the translation
			position_vector.x += orientation_matrix.m00
					* -panel.getHandler().getViewMoveFactor() * dx;
			position_vector.y += orientation_matrix.m10
					* -panel.getHandler().getViewMoveFactor() * dx;
			position_vector.z += orientation_matrix.m20
					* -panel.getHandler().getViewMoveFactor() * dx;

			position_vector.x += orientation_matrix.m01
					* panel.getHandler().getViewMoveFactor() * dy;
			position_vector.y += orientation_matrix.m11
					* panel.getHandler().getViewMoveFactor() * dy;
			position_vector.z += orientation_matrix.m21
					* panel.getHandler().getViewMoveFactor() * dy;

			// set back
			view_transform.set(orientation_matrix, position_vector, 1.0f);
			panel.setViewTransform(view_transform);
		}

		//This method is responsible for drawing the rotation
		//of the view.
		//<p>
		//@param dx distance on canvas
		//@param dy distance on canvas
		protected void viewRotateMouseDragged(int dx, int dy) {

			Transform3D view_transform = new Transform3D();
			panel.getViewTransform(view_transform);
			// Get the matrix that represents the VIEW_PLATFORM TransformGroup
			// that the camera is
			// attached to.
			Matrix3d view_orientation_matrix = new Matrix3d();
			Vector3d view_position_vector = new Vector3d();
			view_transform.get(view_orientation_matrix, view_position_vector);
			// Transform the 3D view matrix into one representing the movement.
			// Note: for the view rotation the transfom is applied to the
			// target of
			// the view platform.
			Matrix3d new_view_orientation_matrix = new Matrix3d(
					view_orientation_matrix);
			Matrix3d rotation_x = new Matrix3d();
			// Post-multiplying turns the view about its own axes, x first and then y. The position
			// is kept, so the camera turns in place.
			rotation_x.rotX(-dy * panel.getHandler().getViewRotateFactor());
			new_view_orientation_matrix.mul(new_view_orientation_matrix,
					rotation_x);
			Matrix3d rotation_y = new Matrix3d();
			rotation_y.rotY(-dx * panel.getHandler().getViewRotateFactor());
			new_view_orientation_matrix.mul(new_view_orientation_matrix,
					rotation_y);
			Vector3d new_view_position_vector = new Vector3d(
					view_position_vector);
			// Set the view platform TransformGroup's matrix to the one we have
			// just created, ensuring no scaling of the view.
			view_transform.set(new_view_orientation_matrix,
					new_view_position_vector, 1.0f);
			panel.setViewTransform(view_transform);
		}

		//This method is responsible for drawing the rotation
		//of the view about the origin.
		//<p>
		//@param dx distance on canvas
		//@param dy distance on canvas
		protected void originFocusedViewMouseDragged(int dx, int dy) {

			Transform3D view_transform = new Transform3D();

			panel.getViewTransform(view_transform);

			// Get the matrix that represents the VIEW_PLATFORM TransformGroup
			// that the camera is

			// attached to.

			Matrix3d view_orientation_matrix = new Matrix3d();

			Vector3d view_position_vector = new Vector3d();

			view_transform.get(view_orientation_matrix, view_position_vector);

			// The distance is kept so the view stays on a sphere around the origin while it turns.
			double distance_from_origin = view_position_vector.length();

			// Transform the 3D view matrix into one representing the movement.

			// Note: for the view rotation the transfom is applied to the
			// target of
			// the view platform.

			Matrix3d new_view_orientation_matrix = new Matrix3d(
					view_orientation_matrix);

			Matrix3d rotation_x = new Matrix3d();

			rotation_x.rotX(-dy * panel.getHandler().getViewRotateFactor());

			new_view_orientation_matrix.mul(new_view_orientation_matrix,
					rotation_x);

			Matrix3d rotation_y = new Matrix3d();

			rotation_y.rotY(-dx * panel.getHandler().getViewRotateFactor());

			new_view_orientation_matrix.mul(new_view_orientation_matrix,
					rotation_y);

			Vector3d new_view_position_vector = new Vector3d();

			// Place the view along the new rotated viewing direction (third
			// column of the orientation), at the same distance from the origin.

			new_view_position_vector.x += (new_view_orientation_matrix.m02 * distance_from_origin);

			new_view_position_vector.y += (new_view_orientation_matrix.m12 * distance_from_origin);

			new_view_position_vector.z += (new_view_orientation_matrix.m22 * distance_from_origin);

			// Set the view platform TransformGroup's matrix to the one we have
			// just created, ensuring no scaling of the view.

			view_transform.set(new_view_orientation_matrix,
					new_view_position_vector, 1.0f);

			panel.setViewTransform(view_transform);

		}
		
		//This method is responsible for performing the actions on
		//pressing a mouse button, with respect to picking.
		//<p>
		//@param x x-coord on canvas.
		//@param y y-coord on canvas.
		protected void pickMousePressed(int x, int y) {
			pick_canvas.setShapeLocation(x, y);
			// Returns null when no pickable geometry lies within the 5-pixel tolerance of the
			// point.
			PickResult pickResult = pick_canvas.pickClosest();
			if (pickResult != null) {
				BranchGroup geometry = (BranchGroup) pickResult
						.getNode(PickResult.BRANCH_GROUP);
				// Hits with no BranchGroup above them are ignored.
				if (geometry != null)
					handler.pick(geometry);
			} 
		}
		
		//This method is responsible for performing the actions when
		//dragging the mouse in model move mode.
		//<p>
		//@param dx distance on canvas.
		//@param dy distance on canvas.
		protected void moveMouseDragged(int dx, int dy) {
			Transform3D view_transform = new Transform3D();

			// Get transform that is the combination of rotation and scale for
			// the view
			panel.getViewTransform(view_transform);
			Matrix3d orientation_matrix = new Matrix3d();
			view_transform.get(orientation_matrix);

			Vector3d translate = new Vector3d();

			// dy is negated because canvas y grows downward. For example, identity orientation,
			// factor 0.01, dx 5 and dy -3 give (0.05, 0.03, 0).
			translate.x = (orientation_matrix.m00
					* panel.getHandler().getMoveFactor() * dx)
					+ (orientation_matrix.m01
							* -panel.getHandler().getMoveFactor() * dy);

			translate.y = (orientation_matrix.m10
					* panel.getHandler().getMoveFactor() * dx)
					+ (orientation_matrix.m11
							* -panel.getHandler().getMoveFactor() * dy);

			translate.z = (orientation_matrix.m20
					* panel.getHandler().getMoveFactor() * dx)
					+ (orientation_matrix.m21
							* -panel.getHandler().getMoveFactor() * dy);

			// Pass the translation in the +x, +y plane to the model
			handler.translate(translate);
		}

		//This method is responsible for performing the actions when
		//dragging the mouse in model rotate mode.
		//<p>
		//@param dx distance on canvas.
		//@param dy distance on canvas.
		protected void rotateMouseDragged(int dx, int dy) {
			Transform3D view_transform = new Transform3D();

			// Get transform that is the combination of rotation and scale for
			// the
			// view, we will use this for this rotate transformation to align it
			// with the current location and scale of the view platform.
			panel.getViewTransform(view_transform);

			// Get just the rotation part of the transform.
			Matrix3d view_orientation_matrix = new Matrix3d();
			view_transform.get(view_orientation_matrix);

			// Get the rotation x axis and y axis from the view orientation
			Vector3d xaxis = new Vector3d();
			view_orientation_matrix.getColumn(0, xaxis);
			Vector3d yaxis = new Vector3d();
			view_orientation_matrix.getColumn(1, yaxis);

			// toRadians means the factor is in degrees per pixel. For example, factor 0.5 with dx
			// 10 gives 5 degrees.
			double xangle = Math.toRadians((panel.getHandler()
					.getRotateFactor() * dx));
			double yangle = Math.toRadians((panel.getHandler()
					.getRotateFactor() * dy));

			// For the rotations about the x and y axis, get the angle and axis
			AxisAngle4d x_rotation_angle_axis = new AxisAngle4d(xaxis, yangle);
			AxisAngle4d y_rotation_angle_axis = new AxisAngle4d(yaxis, xangle);
			Quat4d x_rotation_quaternion = new Quat4d();
			x_rotation_quaternion.set(x_rotation_angle_axis);
			Quat4d y_rotation_quaternion = new Quat4d();
			y_rotation_quaternion.set(y_rotation_angle_axis);
			Quat4d rotation_quaternion = new Quat4d();
			// Quaternion products do not commute, so swapping the operands changes the result for
			// combined drags.
			rotation_quaternion.mul(x_rotation_quaternion,
					y_rotation_quaternion);
			Matrix3d rotation_martix = new Matrix3d();
			rotation_martix.set(rotation_quaternion);

			// Pass the rotation about x and y to the model
			handler.rotate(rotation_martix);
		}

		//This method is responsible for performing the actions when
		//dragging the mouse in model scale mode.
		//<p>
		//@param dx distance on canvas.
		//@param dy distance on canvas.
		protected void scaleMouseDragged(int dx, int dy) {
			// Only vertical drag scales; dx is ignored.
			handler.scale(panel.getHandler().getScaleFactor() * dy);
		}

}
