package com.l99.dovebox.base.activity;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 把一张纹理按原比例居中画满视图（EditImageFilter 用）。init 须在 GL 线程上调用。
 */
public class TextureRenderer {

	private static final String VERTEX_SHADER =
			"attribute vec4 a_position;\n" +
			"attribute vec2 a_texcoord;\n" +
			"varying vec2 v_texcoord;\n" +
			"void main() {\n" +
			"  gl_Position = a_position;\n" +
			"  v_texcoord = a_texcoord;\n" +
			"}\n";

	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n" +
			"uniform sampler2D tex_sampler;\n" +
			"varying vec2 v_texcoord;\n" +
			"void main() {\n" +
			"  gl_FragColor = texture2D(tex_sampler, v_texcoord);\n" +
			"}\n";

	/** 图片第一行在纹理 t=0，画在屏幕上方 */
	private static final float[] TEX_COORDS = { 0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f };

	private int mProgram;
	private int mTexSamplerHandle;
	private int mTexCoordHandle;
	private int mPosHandle;
	private FloatBuffer mTexVertices;
	private FloatBuffer mPosVertices;
	private int mViewWidth;
	private int mViewHeight;
	private int mTexWidth;
	private int mTexHeight;

	public void init() {
		mProgram = GLToolbox.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
		mTexSamplerHandle = GLES20.glGetUniformLocation(mProgram, "tex_sampler");
		mTexCoordHandle = GLES20.glGetAttribLocation(mProgram, "a_texcoord");
		mPosHandle = GLES20.glGetAttribLocation(mProgram, "a_position");
		mTexVertices = floatBuffer(TEX_COORDS);
		computeOutputVertices();
	}

	public void updateTextureSize(int texWidth, int texHeight) {
		mTexWidth = texWidth;
		mTexHeight = texHeight;
		computeOutputVertices();
	}

	public void updateViewSize(int viewWidth, int viewHeight) {
		mViewWidth = viewWidth;
		mViewHeight = viewHeight;
		computeOutputVertices();
	}

	public void renderTexture(int texId) {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glUseProgram(mProgram);
		GLES20.glViewport(0, 0, mViewWidth, mViewHeight);
		GLES20.glDisable(GLES20.GL_BLEND);

		GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mTexVertices);
		GLES20.glEnableVertexAttribArray(mTexCoordHandle);
		GLES20.glVertexAttribPointer(mPosHandle, 2, GLES20.GL_FLOAT, false, 0, mPosVertices);
		GLES20.glEnableVertexAttribArray(mPosHandle);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
		GLES20.glUniform1i(mTexSamplerHandle, 0);

		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	/** 按纹理和视图的宽高比算出四个角（标准化坐标），多出的一边留黑 */
	private void computeOutputVertices() {
		float x = 1f, y = 1f;
		if (mTexWidth > 0 && mTexHeight > 0 && mViewWidth > 0 && mViewHeight > 0) {
			float relative = ((float) mTexWidth / mTexHeight) / ((float) mViewWidth / mViewHeight);
			if (relative > 1f)
				y = 1f / relative;
			else
				x = relative;
		}
		mPosVertices = floatBuffer(new float[] { -x, -y, x, -y, -x, y, x, y });
	}

	private static FloatBuffer floatBuffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}
}
