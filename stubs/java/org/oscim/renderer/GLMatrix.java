// Stand-in for VTM's GLMatrix (org.oscim.renderer), whose matrix operations are native methods in
// vtm 0.21.0; no host library for them is served, so the map's viewport could not be made. This
// plain-Java copy keeps the 4x4 column-major matrix in an array and hands the arithmetic on to
// android.opengl.Matrix. It holds only the members the map's view controller and viewport reach;
// drawing (setAsUniform) is left out, as no GL context runs here.
package org.oscim.renderer;

import android.opengl.Matrix;

public class GLMatrix {

    private final float[] m = new float[16];
    private final float[] tmp = new float[16];

    public GLMatrix() {
        Matrix.setIdentityM(m, 0);
    }

    public void set(float[] values) {
        System.arraycopy(values, 0, m, 0, 16);
    }

    public void get(float[] out) {
        System.arraycopy(m, 0, out, 0, 16);
    }

    public void copy(GLMatrix other) {
        System.arraycopy(other.m, 0, m, 0, 16);
    }

    /** Projects the point (x, y, z) in place, dividing by w. */
    public void prj(float[] vec3) {
        float[] in = {vec3[0], vec3[1], vec3[2], 1f};
        float[] out = new float[4];
        Matrix.multiplyMV(out, 0, m, 0, in, 0);
        vec3[0] = out[0] / out[3];
        vec3[1] = out[1] / out[3];
        vec3[2] = out[2] / out[3];
    }

    /** this = this * rhs */
    public void multiplyRhs(GLMatrix rhs) {
        Matrix.multiplyMM(tmp, 0, m, 0, rhs.m, 0);
        System.arraycopy(tmp, 0, m, 0, 16);
    }

    /** this = lhs * this */
    public void multiplyLhs(GLMatrix lhs) {
        Matrix.multiplyMM(tmp, 0, lhs.m, 0, m, 0);
        System.arraycopy(tmp, 0, m, 0, 16);
    }

    /** this = lhs * rhs */
    public void multiplyMM(GLMatrix lhs, GLMatrix rhs) {
        Matrix.multiplyMM(tmp, 0, lhs.m, 0, rhs.m, 0);
        System.arraycopy(tmp, 0, m, 0, 16);
    }

    /** Rotation by the angle in degrees around the axis (x, y, z). */
    public void setRotation(float angle, float x, float y, float z) {
        Matrix.setRotateM(m, 0, angle, x, y, z);
    }

    public void setTranslation(float x, float y, float z) {
        Matrix.setIdentityM(m, 0);
        m[12] = x;
        m[13] = y;
        m[14] = z;
    }

    public void setScale(float x, float y, float z) {
        Matrix.setIdentityM(m, 0);
        m[0] = x;
        m[5] = y;
        m[10] = z;
    }

    /** Scales x and y by the scale, then translates by (tx, ty). */
    public void setTransScale(float tx, float ty, float scale) {
        Matrix.setIdentityM(m, 0);
        m[0] = scale;
        m[5] = scale;
        m[12] = tx;
        m[13] = ty;
    }

    public void setValue(int pos, float value) {
        m[pos] = value;
    }

    public void setIdentity() {
        Matrix.setIdentityM(m, 0);
    }

    public static void frustumM(float[] m, int offset, float left, float right, float bottom, float top,
            float near, float far) {
        Matrix.frustumM(m, offset, left, right, bottom, top, near, far);
    }

    public static boolean invertM(float[] inv, int invOffset, float[] m, int mOffset) {
        return Matrix.invertM(inv, invOffset, m, mOffset);
    }
}
