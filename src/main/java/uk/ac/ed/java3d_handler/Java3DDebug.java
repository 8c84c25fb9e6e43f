package uk.ac.ed.java3d_handler;

import com.sun.j3d.utils.geometry.Sphere;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Material;
import javax.media.j3d.PointArray;
import javax.media.j3d.PointAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

/**
 * This class provides some static methods to render debug information to a scene for a Java3DHandler which can be  added at will
 * for some simple debugging. The methods render points, lines, spheres, matrix axes and the origin.
 */

public class Java3DDebug 
{

    /**
    * Computes the quaternion equivalent of the rotation held in the given matrix and stores it in quat.
    */
    static public void setQuatToMatrix(Quat4d quat, Matrix3d m)
    {
        // Holds x, y, z, w at indices 0 to 3, so the non-positive branch can address a component
        // by the axis index it picks.
        double q[] = new double[4];

        // Cyclic successor of an axis index: x to y, y to z, z to x. It keeps i, j, k a
        // right-handed order for the sign of the w term.
        int[] nxt = {1, 2, 0};
        // For a pure rotation the trace equals 4w² − 1, so a positive trace means |w| > 0.5 and
        // dividing by w is well conditioned.
        double tr = m.m00 + m.m11 + m.m22;

        // check the diagonal
	
        if(tr > 0.0)
            {
                // Identity matrix: tr = 3, s = 2, w = 1, then s = 0.25 and x = y = z = 0.
                double s = Math.sqrt(tr + 1.0);
                quat.w = s / 2.0;
                s = 0.5 / s;
                quat.x = (m.m21 - m.m12) * s;
                quat.y = (m.m02 - m.m20) * s;
                quat.z = (m.m10 - m.m01) * s;
            }
        else // trace is not positive
            {
                // Choose the largest diagonal element so its component is the largest of x, y, z
                // and the later divisor stays far from zero.
                int i = 0;

                if (m.m11 > m.m00)
                    i = 1;

                if (m.m22 > m.getElement(i,i))
                    i = 2;

                int j = nxt[i];
                int k = nxt[j];
		
                // Rotation of 180° about x, diagonal (1, −1, −1): i = 0, s = √(1 + 2 + 1) = 2, x =
                // 1, then s = 0.25 and w = 0. The float cast rounds s to single precision before
                // it is used.
                double s = (float)Math.sqrt(m.getElement(i,i)-(m.getElement(j,j) + m.getElement(k,k)) + 1.0);
                q[i] = s * 0.5;

                // s is zero only for a matrix that is not a rotation. The guard avoids a division
                // by zero, and the remaining components then come out zero.
                if (s != 0.0) 
                    s = 0.5 / s;

                q[3] = (m.getElement(k,j) - m.getElement(j,k)) * s;
                q[j] = (m.getElement(j,i) + m.getElement(i,j)) * s;
                q[k] = (m.getElement(k,i) + m.getElement(i,k)) * s;
		
                quat.x = q[0];
                quat.y = q[1];
                quat.z = q[2];
                quat.w = q[3];
            }
		
    }

    /**
     * Same algorithm as the Matrix3d overload. Only the upper-left 3x3 is read, so translation and
     * the bottom row have no effect on the result.
     */
    static public void setQuatToMatrix(Quat4d quat, Matrix4d m)
    {
        double q[] = new double[4];

        int[] nxt = {1, 2, 0};
        double tr = m.m00 + m.m11 + m.m22;

        // check the diagonal
	
        if(tr > 0.0)
            {
                double s = Math.sqrt(tr + 1.0);
                quat.w = s / 2.0;
                s = 0.5 / s;
                quat.x = (m.m21 - m.m12) * s;
                quat.y = (m.m02 - m.m20) * s;
                quat.z = (m.m10 - m.m01) * s;
            }
        else // trace is not positive
            {
                int i = 0;

                if (m.m11 > m.m00)
                    i = 1;

                if (m.m22 > m.getElement(i,i))
                    i = 2;

                int j = nxt[i];
                int k = nxt[j];
		
                double s = (float)Math.sqrt(m.getElement(i,i)-(m.getElement(j,j) + m.getElement(k,k)) + 1.0);
                q[i] = s * 0.5;

                if (s != 0.0) 
                    s = 0.5 / s;

                q[3] = (m.getElement(k,j) - m.getElement(j,k)) * s;
                q[j] = (m.getElement(j,i) + m.getElement(i,j)) * s;
                q[k] = (m.getElement(k,i) + m.getElement(i,k)) * s;
		
                quat.x = q[0];
                quat.y = q[1];
                quat.z = q[2];
                quat.w = q[3];
            }
		
    }

    /**
    * This method renders a single coloured point at the given position.
    * 
    * @return A Branch Group containing a coloured point.
    * @param position The Vector3d Position vector of the debug-point to be rendered.
    * @param colour The Color3f object representing the colour of the point.
    */

    static public BranchGroup renderDebugPoint(Vector3d position, Color3f colour)
    {
	BranchGroup branch_group = new BranchGroup();
	// Without this capability, Java3D rejects reading the children of the group once it is live or
	// compiled.
	branch_group.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
	// The label carries the position so the group can be told apart when inspecting the scene
	// graph.
	branch_group.setUserData(new String("Debug Point: " + position));
	
	ColoringAttributes coloring_attributes = new ColoringAttributes(colour, ColoringAttributes.SHADE_FLAT);
	PointAttributes point_attributes = new PointAttributes();
	point_attributes.setPointSize(2.0f);

	// Material arguments are ambient, emissive, diffuse, specular and shininess (128 is the Java3D
	// maximum). The diffuse is 15% of the colour, so (1, 0.5, 0) gives (0.15, 0.075, 0). With
	// lighting enabled, Java3D takes the colour from the Material rather than the
	// ColoringAttributes.
	Material material = new Material(colour, new Color3f(0.0f,0.0f,0.0f), new Color3f(colour.x*0.15f, colour.y*0.15f, colour.z*0.15f), colour, 128);
	material.setLightingEnable(true);

	Appearance appearance = new Appearance();
	appearance.setMaterial(material);
	appearance.setColoringAttributes(coloring_attributes);
	appearance.setPointAttributes(point_attributes);

	double[] vertexes = {position.x, position.y, position.z};
        // Three doubles per vertex: 3 / 3 = 1 point.
        PointArray geometry= new PointArray(vertexes.length / 3, GeometryArray.COORDINATES);
        geometry.setCoordinates(0, vertexes);

	Shape3D shape = new Shape3D(geometry, appearance);

	branch_group.addChild(shape);

	return branch_group;
    }

    /**
     * Converts to Vector3d so both overloads produce identical geometry.
     */
    static public BranchGroup renderDebugPoint(Point3d position, Color3f colour)
    {
	return renderDebugPoint(new Vector3d(position), colour);
    }
    /**
    * This method renders a coloured line between two positions.
    * 
    * @return A Branch Group containing a coloured line.
    * @param position1 The first Vector3d Position vector of the line to be rendered.
    * @param position2 The second Vector3d Position vector of the line to be rendered.
    * @param colour The Color3f object representing the colour of the line.
    */
    static public BranchGroup renderDebugLine(Vector3d position1, Vector3d position2, Color3f colour)
    {
	BranchGroup branch_group = new BranchGroup();
	branch_group.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
	branch_group.setUserData(new String("Debug line: " + position1 + " to " + position2));
	
	ColoringAttributes coloring_attributes = new ColoringAttributes(colour, ColoringAttributes.SHADE_FLAT);
	LineAttributes line_attributes = new LineAttributes();
	line_attributes.setLineWidth(3.0f);

	Material material = new Material(colour, new Color3f(0.0f,0.0f,0.0f), new Color3f(colour.x*0.15f, colour.y*0.15f, colour.z*0.15f), colour, 128);
	material.setLightingEnable(true);

	Appearance appearance = new Appearance();
	appearance.setMaterial(material);
	appearance.setColoringAttributes(coloring_attributes);
	appearance.setLineAttributes(line_attributes);

	double[] line = {position1.x, position1.y, position1.z, position2.x, position2.y, position2.z};
        // Six doubles give two vertices. LineArray draws each consecutive pair as one segment, so
        // the count must stay even.
        LineArray geometry= new LineArray(line.length / 3, GeometryArray.COORDINATES);
        geometry.setCoordinates(0, line);
	
	Shape3D shape = new Shape3D(geometry, appearance);

	branch_group.addChild(shape);

	return branch_group;
    }

    static public BranchGroup renderDebugLine(Point3d position1, Point3d position2, Color3f colour)
    {
	return renderDebugLine(new Vector3d(position1), new Vector3d(position2), colour);
    }

    /**
    * This method renders the axes of a matrix, with the negative axes in the specified colour.
    *
    * @return A BranchGroup containing a line matrix and appropriate data.
    * @param matrix The Matrix4d Position and Orientation description of the line matrix.
    * @param colour The Colour to be used for the negative matrix axes.
    */
    static public BranchGroup renderDebugMatrix(Matrix4d matrix, Color3f colour)
    {
	BranchGroup branch_group = new BranchGroup();
	branch_group.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
	branch_group.setUserData(new String("Debug Matrix: " + matrix));

	// The matrix places the unit axes. Any scale in it also scales their drawn length.
	Transform3D transform = new Transform3D(matrix);

	TransformGroup transformGroup = new TransformGroup();
	// The child shapes sit under this group, so it needs read access just like the branch group.
	transformGroup.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
	transformGroup.setTransform(transform);

	branch_group.addChild(transformGroup);

	LineAttributes thick_line_attributes = new LineAttributes();
	thick_line_attributes.setLineWidth(3.0f);
	LineAttributes thin_line_attributes = new LineAttributes();
	thin_line_attributes.setLineWidth(2.0f);

	// The negative axes (thin, in the given colour)
	
	double[] line = {0.0, 0.0, 0.0,    -1.0, 0.0, 0.0,    // x
				    0.0, 0.0, 0.0,    0.0, -1.0, 0.0,    // y
				    0.0, 0.0, 0.0,    0.0, 0.0, -1.0};   // z

	// No Material is set, so these lines are unlit and take their colour straight from the
	// ColoringAttributes.
	Appearance appearance = new Appearance();
	ColoringAttributes coloring_attributes = new ColoringAttributes(colour, ColoringAttributes.SHADE_FLAT);

	appearance.setColoringAttributes(coloring_attributes);
	appearance.setLineAttributes(thin_line_attributes);

        // 18 doubles give 6 vertices, which make 3 segments, one per negative axis.
        LineArray geometry= new LineArray(line.length / 3, GeometryArray.COORDINATES);
        geometry.setCoordinates(0, line);

	Shape3D shape = new Shape3D(geometry, appearance);
	// Only the negative-axes shape permits its geometry to be read after the group goes live.
	shape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
	transformGroup.addChild(shape);

	// The positive axes

	// X Axis (red and thick):
	
	double[] x_axis_line = {0.0, 0.0, 0.0,    1.0, 0.0, 0.0};

	Appearance x_axis_appearance = new Appearance();
	ColoringAttributes x_axis_coloring_attributes = new ColoringAttributes(new Color3f(1.0f,0.0f,0.0f), ColoringAttributes.SHADE_FLAT);

	x_axis_appearance.setColoringAttributes(x_axis_coloring_attributes);
	x_axis_appearance.setLineAttributes(thick_line_attributes);

        LineArray x_axis_geometry= new LineArray(x_axis_line.length / 3, GeometryArray.COORDINATES);
        x_axis_geometry.setCoordinates(0, x_axis_line);
	
	Shape3D x_axis_shape = new Shape3D(x_axis_geometry, x_axis_appearance);

	transformGroup.addChild(x_axis_shape);

	// Y Axis (green and thick):
	
	double[] y_axis_line = {0.0, 0.0, 0.0,    0.0, 1.0, 0.0};

	Appearance y_axis_appearance = new Appearance();
	ColoringAttributes y_axis_coloring_attributes = new ColoringAttributes(new Color3f(0.0f,1.0f,0.0f), ColoringAttributes.SHADE_FLAT);

	y_axis_appearance.setColoringAttributes(y_axis_coloring_attributes);
	y_axis_appearance.setLineAttributes(thick_line_attributes);

        LineArray y_axis_geometry= new LineArray(y_axis_line.length / 3, GeometryArray.COORDINATES);
        y_axis_geometry.setCoordinates(0, y_axis_line);
	
	Shape3D y_axis_shape = new Shape3D(y_axis_geometry, y_axis_appearance);

	transformGroup.addChild(y_axis_shape);

	// Z Axis (blue and thick):
	
	double[] z_axis_line = {0.0, 0.0, 0.0,    0.0, 0.0, 1.0};

	Appearance z_axis_appearance = new Appearance();
	ColoringAttributes z_axis_coloring_attributes = new ColoringAttributes(new Color3f(0.0f,0.0f,1.0f), ColoringAttributes.SHADE_FLAT);

	z_axis_appearance.setColoringAttributes(z_axis_coloring_attributes);
	z_axis_appearance.setLineAttributes(thick_line_attributes);

        LineArray z_axis_geometry= new LineArray(z_axis_line.length / 3, GeometryArray.COORDINATES);
        z_axis_geometry.setCoordinates(0, z_axis_line);
	
	Shape3D z_axis_shape = new Shape3D(z_axis_geometry, z_axis_appearance);

	transformGroup.addChild(z_axis_shape);

	return branch_group;
    }

    /**
     * Renders a lit sphere of radius 1.0 centred at the given position, with its Material built
     * the same way as in renderDebugPoint.
     */
    static public BranchGroup renderDebugSphere(Vector3d position, Color3f colour)
    {
	BranchGroup branch_group = new BranchGroup();
	branch_group.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
	branch_group.setUserData(new String("Debug Point: " + position));

	// Translation only, so the sphere keeps radius 1 in the parent's units, whatever the scene
	// scale.
	Transform3D transform = new Transform3D();
	transform.setTranslation(position);

	TransformGroup transformGroup = new TransformGroup();
	transformGroup.setTransform(transform);

	branch_group.addChild(transformGroup);

	ColoringAttributes coloring_attributes = new ColoringAttributes(colour, ColoringAttributes.SHADE_FLAT);
	PointAttributes point_attributes = new PointAttributes();
	point_attributes.setPointSize(2.0f);

	Material material = new Material(colour, new Color3f(0.0f,0.0f,0.0f), new Color3f(colour.x*0.15f, colour.y*0.15f, colour.z*0.15f), colour, 128);
	material.setLightingEnable(true);

	Appearance appearance = new Appearance();
	appearance.setMaterial(material);
	appearance.setColoringAttributes(coloring_attributes);
	appearance.setPointAttributes(point_attributes);

	Sphere sphere = new Sphere(1.0f, appearance);

	transformGroup.addChild(sphere);

	return branch_group;
    }
 
    static public BranchGroup renderDebugSphere(Point3d position, Color3f colour)
    {
	return renderDebugSphere(new Vector3d(position), colour);
    }

    /**
    * This method renders an origin showing thin white negative axes and thick coloured positive axes of unit length.
    *
    * @return A BranchGroup containing lines describing the origin.
    */
    static public BranchGroup renderDebugOrigin()
    {
	// No TransformGroup is used, so the axes sit at the origin of whichever group this branch is
	// added to.
	BranchGroup branch_group = new BranchGroup();
	branch_group.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
	branch_group.setUserData(new String("Debug Origin:"));

	LineAttributes thick_line_attributes = new LineAttributes();
	thick_line_attributes.setLineWidth(3.0f);
	LineAttributes thin_line_attributes = new LineAttributes();
	thin_line_attributes.setLineWidth(2.0f);

	// The negative axes (white and thin)
	
	double[] line = {0.0, 0.0, 0.0,    -1.0, 0.0, 0.0,    // x
				    0.0, 0.0, 0.0,    0.0, -1.0, 0.0,    // y
				    0.0, 0.0, 0.0,    0.0, 0.0, -1.0};   // z

	Appearance appearance = new Appearance();
	ColoringAttributes coloring_attributes = new ColoringAttributes(Java3DColours.COLOUR_WHITE, ColoringAttributes.SHADE_FLAT);

	appearance.setColoringAttributes(coloring_attributes);
	appearance.setLineAttributes(thin_line_attributes);

        // 18 doubles give 6 vertices, which make 3 segments.
        LineArray geometry= new LineArray(line.length / 3, GeometryArray.COORDINATES);
        geometry.setCoordinates(0, line);

	Shape3D shape = new Shape3D(geometry, appearance);
	shape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
	branch_group.addChild(shape);

	// The positive axes

	// X Axis (red and thick):
	
	double[] x_axis_line = {0.0, 0.0, 0.0,    1.0, 0.0, 0.0};

	Appearance x_axis_appearance = new Appearance();
	ColoringAttributes x_axis_coloring_attributes = new ColoringAttributes(new Color3f(1.0f,0.0f,0.0f), ColoringAttributes.SHADE_FLAT);

	x_axis_appearance.setColoringAttributes(x_axis_coloring_attributes);
	x_axis_appearance.setLineAttributes(thick_line_attributes);

        LineArray x_axis_geometry= new LineArray(x_axis_line.length / 3, GeometryArray.COORDINATES);
        x_axis_geometry.setCoordinates(0, x_axis_line);
	
	Shape3D x_axis_shape = new Shape3D(x_axis_geometry, x_axis_appearance);

	branch_group.addChild(x_axis_shape);

	// Y Axis (green and thick):
	
	double[] y_axis_line = {0.0, 0.0, 0.0,    0.0, 1.0, 0.0};

	Appearance y_axis_appearance = new Appearance();
	ColoringAttributes y_axis_coloring_attributes = new ColoringAttributes(new Color3f(0.0f,1.0f,0.0f), ColoringAttributes.SHADE_FLAT);

	y_axis_appearance.setColoringAttributes(y_axis_coloring_attributes);
	y_axis_appearance.setLineAttributes(thick_line_attributes);

        LineArray y_axis_geometry= new LineArray(y_axis_line.length / 3, GeometryArray.COORDINATES);
        y_axis_geometry.setCoordinates(0, y_axis_line);
	
	Shape3D y_axis_shape = new Shape3D(y_axis_geometry, y_axis_appearance);

	branch_group.addChild(y_axis_shape);

	// Z Axis (blue and thick):
	
	double[] z_axis_line = {0.0, 0.0, 0.0,    0.0, 0.0, 1.0};

	Appearance z_axis_appearance = new Appearance();
	ColoringAttributes z_axis_coloring_attributes = new ColoringAttributes(new Color3f(0.0f,0.0f,1.0f), ColoringAttributes.SHADE_FLAT);

	z_axis_appearance.setColoringAttributes(z_axis_coloring_attributes);
	z_axis_appearance.setLineAttributes(thick_line_attributes);

        LineArray z_axis_geometry= new LineArray(z_axis_line.length / 3, GeometryArray.COORDINATES);
        z_axis_geometry.setCoordinates(0, z_axis_line);
	
	Shape3D z_axis_shape = new Shape3D(z_axis_geometry, z_axis_appearance);

	branch_group.addChild(z_axis_shape);

	return branch_group;
    }
}
