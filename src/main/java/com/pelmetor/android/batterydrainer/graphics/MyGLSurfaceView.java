/*
 * Draws an orange triangle spinning about the centre of the view, one degree per frame, through
 * the fixed-function OpenGL ES 1 calls. GLSurfaceView calls the renderer's three callbacks on its
 * own render thread, so angle is only touched there.
 */
package com.pelmetor.android.batterydrainer.graphics;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Keeps the GPU busy: a triangle that turns a little on every frame, drawn continuously while the
 * view is resumed.
 */
public class MyGLSurfaceView extends GLSurfaceView {

    public MyGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRenderer(new TriangleRenderer());
    }

    private static class TriangleRenderer implements Renderer {
        /**
         * Nine floats at four bytes each. The buffer is direct and in native order because GL
         * reads it outside the Java heap. The corners are (0, 0.6), (-0.5, -0.3) and (0.5, -0.3).
         */
        private final FloatBuffer vertices = ByteBuffer.allocateDirect(9 * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer()
                .put(new float[]{0f, 0.6f, 0f, -0.5f, -0.3f, 0f, 0.5f, -0.3f, 0f});
        private float angle;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            gl.glClearColor(0f, 0f, 0f, 1f);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            gl.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            // Resetting the matrix first makes the rotation absolute rather than adding up over
            // frames.
            gl.glLoadIdentity();
            // Wraps at 360 so the value stays small: 359 becomes 0.
            angle = (angle + 1f) % 360f;
            gl.glRotatef(angle, 0f, 0f, 1f);
            gl.glColor4f(1f, 0.4f, 0f, 1f);
            // put left the position at 9, and GL reads from the current position, so it is rewound
            // before every draw.
            vertices.position(0);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
            gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 3);
        }
    }
}
