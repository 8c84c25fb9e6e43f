/*
 * Checks the static helpers of Java3DDebug: setQuatToMatrix, which turns a 3x3 or 4x4 rotation
 * matrix into a quaternion, and the renderers that build small branch groups marking a point, a
 * line, a coordinate frame, a sphere and the origin. The helpers geometry and vertex unwrap a
 * Shape3D node to its GeometryArray and read one vertex from it.
 */
package uk.ac.ed.java3d_handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

import org.junit.Test;

import com.sun.j3d.utils.geometry.Sphere;

public class Java3DDebugTest {

    static final Color3f GREEN = new Color3f(0, 1, 0);

    GeometryArray geometry(Object shape) {
        return (GeometryArray) ((Shape3D) shape).getGeometry();
    }

    Point3d vertex(GeometryArray geometry, int index) {
        Point3d vertex = new Point3d();
        geometry.getCoordinate(index, vertex);
        return vertex;
    }

    @Test
    public void matrixToQuaternionForPositiveAndNonPositiveTraces() {
        // rotX(0.3) has trace 1 + 2cos 0.3, about 2.91, which is positive; the 3.0 radian turns
        // have trace 1 + 2cos 3.0, about -0.98, and put the largest diagonal element on x, y and z
        // in turn, so each non-positive case is tried.
        Matrix3d[] rotations = { new Matrix3d(), new Matrix3d(), new Matrix3d(), new Matrix3d() };
        rotations[0].rotX(0.3);
        rotations[1].rotX(3.0);
        rotations[2].rotY(3.0);
        rotations[3].rotZ(3.0);
        for (Matrix3d rotation : rotations) {
            Quat4d expected = new Quat4d();
            expected.set(rotation);
            Quat4d from_3d = new Quat4d();
            Java3DDebug.setQuatToMatrix(from_3d, rotation);
            Quat4d from_4d = new Quat4d();
            // The 4x4 form carries a translation of (1, 2, 3), which must not change the
            // quaternion.
            Java3DDebug.setQuatToMatrix(from_4d, new Matrix4d(rotation, new Vector3d(1, 2, 3), 1.0));
            // q and -q describe the same rotation, so the expected quaternion is flipped to the
            // sign of w that setQuatToMatrix gave.
            if (expected.w * from_3d.w < 0) {
                expected.negate();
            }
            assertTrue(expected + " " + from_3d, expected.epsilonEquals(from_3d, 1e-6));
            assertTrue(expected + " " + from_4d, expected.epsilonEquals(from_4d, 1e-6));
        }
    }

    @Test
    public void debugShapesStandWhereTheyAreAsked() {
        // The point and line shapes are child 0 of their branch groups and keep the coordinates
        // they were given.
        GeometryArray point = geometry(Java3DDebug.renderDebugPoint(new Point3d(1, 2, 3), GREEN).getChild(0));
        assertEquals(1, point.getVertexCount());
        assertEquals(new Point3d(1, 2, 3), vertex(point, 0));

        GeometryArray line = geometry(Java3DDebug.renderDebugLine(new Point3d(1, 0, 0), new Point3d(0, 4, 0), GREEN)
                                      .getChild(0));
        assertEquals(new Point3d(1, 0, 0), vertex(line, 0));
        assertEquals(new Point3d(0, 4, 0), vertex(line, 1));

        Matrix4d matrix = new Matrix4d();
        matrix.rotZ(1.0);
        matrix.setTranslation(new Vector3d(5, 0, 0));
        TransformGroup axes = (TransformGroup) Java3DDebug.renderDebugMatrix(matrix, GREEN).getChild(0);
        Transform3D transform = new Transform3D();
        axes.getTransform(transform);
        // The matrix, turned 1 radian about z and moved 5 along x, is held as the transform of
        // child 0; vertex 1 of its child 1 is (1, 0, 0), an end point given in the frame's own
        // coordinates.
        assertEquals(new Transform3D(matrix), transform);
        assertEquals(new Point3d(1, 0, 0), vertex(geometry(axes.getChild(1)), 1));

        BranchGroup sphere = Java3DDebug.renderDebugSphere(new Point3d(0, 0, 7), GREEN);
        ((TransformGroup) sphere.getChild(0)).getTransform(transform);
        Vector3d position = new Vector3d();
        transform.get(position);
        // The sphere is placed by the translation of its transform group, not by moving the Sphere
        // itself.
        assertEquals(new Vector3d(0, 0, 7), position);
        assertTrue(((TransformGroup) sphere.getChild(0)).getChild(0) instanceof Sphere);

        BranchGroup origin = Java3DDebug.renderDebugOrigin();
        // The origin marker's child 3 has (0, 0, 1) as vertex 1, and its child 0 has (0, -1, 0) as
        // vertex 3.
        assertEquals(new Point3d(0, 0, 1), vertex(geometry(origin.getChild(3)), 1));
        assertEquals(new Point3d(0, -1, 0), vertex(geometry(origin.getChild(0)), 3));
    }
}
