/*
 * Wraps a MediaCodec so that a video decoder can, when a shared TextureRenderer exists, decode
 * into a SurfaceTexture and have each frame copied into one of a small ring of RGBA textures that
 * a consumer polls for. The static renderer and static surface are shared by every wrapper, and
 * isRendering gates the texture path per wrapper. The expected order is: initializeVideo on the GL
 * thread, create and configure the wrapper, start it, and dequeue output so that a format change
 * reaches the renderer. Then call updateVideo to draw and updateTexture to take the next texture.
 * release hands the SurfaceTexture back, and finalizeVideo frees the GL objects.
 */
package com.draratro.avbase.media;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class MediaCodecWrapper {
    public static final String TAG = "MediaCodecWrapper";
    public static final boolean DEBUG = false;

    // メンバフィールド
    public MediaCodec codec = null;

    // VideoDecoderのCodec用フィールド
    public boolean isVideo = false;

    /**
     * Shared by all wrappers; when set, secure configurations send output straight to it instead
     * of through the renderer.
     */
    public static Surface surface;
    public SurfaceTexture surfaceTexture = null;
    /**
     * Surface built around surfaceTexture for this codec; owned here and released in release.
     */
    private Surface outputSurface = null;
    /**
     * One renderer for the whole process; while it is non-null, every video wrapper counts as
     * rendering.
     */
    public static TextureRenderer renderer;

    /**
     * The codec is picked by name, and the mime prefix only decides isVideo, e.g. "video/avc"
     * gives true and "audio/mp4a-latm" gives false.
     */
    public MediaCodecWrapper(String name, String mime) throws IOException {
        codec = MediaCodec.createByCodecName(name);
        if (mime.startsWith("video/")) {
            isVideo = true;
        }
    }

    /**
     * Creates a decoder for the mime type, and the same prefix test sets isVideo.
     */
    public MediaCodecWrapper(String type) throws IOException {
        codec = MediaCodec.createDecoderByType(type);
        if (type.startsWith("video/")) {
            isVideo = true;
        }
    }

    public static MediaCodecWrapper createByCodecName(String name, String mime) throws IOException {
        return new MediaCodecWrapper(name, mime);
    }

    public static MediaCodecWrapper createDecoderByType(String type) throws IOException {
        return new MediaCodecWrapper(type);
    }

    /**
     * Deletes the renderer's GL objects and clears the static reference, so isRendering turns
     * false for every existing wrapper.
     */
    public static void finalizeVideo() {
        if (renderer != null) {
            TextureRenderer.releaseRenderer(renderer);
            renderer = null;
        }
    }

    /**
     * initialize ignores calls after the first while the renderer stays initialized, so a later
     * bufferCount takes effect only after finalizeVideo.
     */
    static public void initializeVideo(int bufferCount) {
        if (renderer == null) {
            // Required GLES Thread
            renderer = new TextureRenderer();
        }
        // this method support multiple call.
        TextureRenderer.initializeRenderer(renderer, bufferCount);
    }

    /**
     * Static, so the surface applies to codecs configured afterwards by any wrapper.
     */
    public static void setSurface(Surface surface) {
        MediaCodecWrapper.surface = surface;
    }

    /**
     * The two ids are textures the consumer still holds, so drawFrame will not pick their slots as
     * its target; does nothing without a renderer.
     */
    public static void updateVideo(int usedTexId, int otherUsedTexId) {
        if (renderer != null) {
            TextureRenderer.renderFrame(renderer, usedTexId, otherUsedTexId);
        }
    }


    /**
     * Three cases: secure with a shared surface renders there, secure with a renderer present
     * decodes into the renderer's SurfaceTexture, and everything else is configured with no
     * surface. obtainSurfaceTexture returns null while another wrapper holds the renderer's helper
     * thread, and then the codec also gets no surface.
     */
    public void configure(MediaFormat format, boolean secure, MediaCrypto crypto, int flags) {
        if (secure && surface != null) {
            codec.configure(format, surface, crypto, flags);
        } else if (secure && isRendering()) {
            surfaceTexture = TextureRenderer.obtainSurfaceTexture(renderer);
            outputSurface = surfaceTexture != null ? new Surface(surfaceTexture) : null;
            codec.configure(format, outputSurface, crypto, flags);
        } else {
            codec.configure(format, null, crypto, flags);
        }
    }

    public final void flush() {
        codec.flush();
    }

    @TargetApi(18)
    public MediaCodecInfo getCodecInfo() {
        return codec.getCodecInfo();
    }

    @TargetApi(21)
    public ByteBuffer getInputBuffer(int index) {
        return codec.getInputBuffer(index);
    }

    public ByteBuffer[] getInputBuffers() {
        return codec.getInputBuffers();
    }

    @TargetApi(21)
    public ByteBuffer getOutputBuffer(int index) {
        return codec.getOutputBuffer(index);
    }

    public ByteBuffer[] getOutputBuffers() {
        return codec.getOutputBuffers();
    }

    public final int dequeueInputBuffer(long timeoutUs) {
        return codec.dequeueInputBuffer(timeoutUs);
    }

    /**
     * On INFO_OUTPUT_FORMAT_CHANGED a rendering wrapper copies size, crop, stride and color format
     * into a FrameInfo and hands it to the renderer; drawFrame sizes its target textures from that
     * crop.
     */
    public final int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        int result = codec.dequeueOutputBuffer(info, timeoutUs);
        if (isRendering() && result == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat format = codec.getOutputFormat();
            FrameInfo outputFormat = new FrameInfo();
            outputFormat.width = format.getInteger(MediaFormat.KEY_WIDTH);
            outputFormat.height = format.getInteger(MediaFormat.KEY_HEIGHT);
            outputFormat.cropRight = format.getInteger("crop-right");
            outputFormat.cropLeft = format.getInteger("crop-left");
            outputFormat.cropTop = format.getInteger("crop-top");
            outputFormat.cropBottom = format.getInteger("crop-bottom");
            outputFormat.sliceHeight = format.getInteger("slice-height");
            outputFormat.stride = format.getInteger("stride");
            outputFormat.colorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
            TextureRenderer.applyOutputFormat(renderer, outputFormat);
        }
        return result;
    }

    public final MediaFormat getOutputFormat() {
        return codec.getOutputFormat();
    }

    public final void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        codec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
    }

    /**
     * The codec is released first, then the Surface wrapper, then the SurfaceTexture goes back to
     * the renderer, which stops its helper thread. codec is null afterwards, so this wrapper
     * cannot be used again.
     */
    public final void release() {
        codec.release();
        codec = null;
        if (outputSurface != null) {
            outputSurface.release();
            outputSurface = null;
        }
        if (isRendering() && surfaceTexture != null) {
            TextureRenderer.releaseSurfaceTextureFor(renderer, surfaceTexture);
            surfaceTexture = null;
        }
    }

    public final void releaseOutputBuffer(int index, boolean render) {
        codec.releaseOutputBuffer(index, render);
    }

    public final void start() {
        codec.start();
    }

    public final void stop() {
        codec.stop();
    }

    /**
     * Hands back the consumer's previous texture id (0 for none) and returns the next drawn
     * texture, or 0 when none arrives in time or this wrapper is not rendering.
     */
    public final int updateTexture(int texture) {
        if (isRendering()) {
            return TextureRenderer.updateTexture2(renderer, texture);
        } else {
            return 0;
        }
    }

    /**
     * True only for video codecs while the static renderer exists.
     */
    public final boolean isRendering() {
        return (isVideo && renderer != null);
    }

    /**
     * Returns a suffix beginning with " : ", for appending to other text.
     */
    public final String describeCodecType() {
        return isVideo ? " : CodecType Video" : " : CodecType Audio";
    }

    /**
     * Snapshot of a decoder output format; the crop bounds are inclusive pixel indices.
     */
    public class FrameInfo {
        public int width;
        public int height;
        public int cropLeft;
        public int cropRight;
        public int cropTop;
        public int cropBottom;
        public int sliceHeight;
        public int stride;
        public int colorFormat;

        /**
         * Inclusive bounds need the +1, e.g. cropTop 0 and cropBottom 1079 give 1080; the result
         * is clamped to height, so a cropBottom of 1087 with height 1080 still gives 1080.
         */
        public int getCropHeight() {
            int h = cropBottom + 1 - cropTop;
            return h > height ? height : h;
        }

        /**
         * Same rule as the height: cropLeft 0, cropRight 1279 give 1280, never more than width.
         */
        public int getCropWidth() {
            int w = cropRight + 1 - cropLeft;
            return w > width ? width : w;
        }

        @Override
        public String toString() {
            return "width : " + width + ", height : " + height + ", cropLeft : " + cropLeft + ", " + "cropRight : "
                + cropRight + ", cropTop : " + cropTop + ", cropBottom : " + cropBottom + ", sliceHeight : "
                + sliceHeight + ", stride : " + stride + ", colorFormat : " + colorFormat;
        }
    }

    /**
     * Owns the external OES texture a SurfaceTexture feeds, a shader program that samples it, and
     * bufferCount framebuffer-backed RGBA textures. drawFrame renders the latest frame into a free
     * slot and publishes that slot's texture, and acquireTexture is the consumer side that returns
     * used textures and waits for the next one.
     */
    public static class TextureRenderer implements SurfaceTexture.OnFrameAvailableListener {
        public static final String TAG = "VideoRenderer";
        public static final boolean DEBUG = false;

        public static final int DEFAULT_WIDTH = 1920;
        public static final int DEFAULT_HEIGHT = 1080;

        public static final int BYTES_PER_FLOAT = 4;
        /**
         * Each vertex is X, Y, U, V, so one vertex takes 16 bytes.
         */
        public static final int VERTEX_STRIDE = 4 * BYTES_PER_FLOAT;

        public static final int NONE = 0;
        public static final int COORDS_PER_VERTEX = 2;
        public static final int POSITION_OFFSET = 0;
        /**
         * Offsets in floats within a vertex: position at 0, texture coordinate at 2 (8 bytes).
         */
        public static final int TEX_COORD_OFFSET = 2;

        public final int threadPriority = -3;

        public final String VERTEX_SHADER = "precision highp float;\n" + "attribute vec2 aPosition;\n"
            + "attribute vec2 aTextureCoord;\n" + "uniform mat4 uTexMatrix;\n" + "varying vec2 vTextureCoord;\n"
            + "void main() {\n" + "  gl_Position = vec4(aPosition, 0.0, 1.0);\n"
            + "  vTextureCoord = (uTexMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;\n" + "}\n";

        public final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision highp float;\n" + "varying vec2 vTextureCoord;\n"
            + "uniform mediump samplerExternalOES sTexture;\n" + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" + "}\n";

        /**
         * Four vertices drawn as a triangle strip covering the whole viewport from -1 to 1 on both
         * axes.
         */
        public final float[] VERTEX_COORDS = new float[]{
            // X, Y, U, V
            -1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, -1.0f, -1.0f, 0.0f, 1.0f, 1.0f, -1.0f, 1.0f, 1.0f,
        };

        /**
         * The GL_TEXTURE_EXTERNAL_OES texture that the SurfaceTexture writes decoded frames into.
         */
        public int externalTexture;

        public int program;
        /**
         * Slot arrays of length bufferCount: slot i draws into frameTextures[i] through
         * framebuffers[i], with depth in renderbuffers[i].
         */
        public int[] frameTextures;
        public int[] framebuffers;
        public int[] renderbuffers;

        /**
         * Current allocated size of each slot; drawFrame reallocates a slot whose size differs
         * from the frame's crop size.
         */
        public int[] widths;
        public int[] heights;
        /**
         * A slot stays in use from the draw that fills it until its texture id comes back through
         * pendingFrames.
         */
        public boolean[] inUse;
        public int currentIndex;
        /**
         * Texture ids handed back by acquireTexture, waiting for drawFrame to free their slots;
         * guarded by this object's monitor.
         */
        public int[] pendingFrames;
        public int pendingCount;

        /**
         * Texture id published by drawFrame and not yet taken; NONE (0) means nothing is waiting.
         * Guarded by frameLock.
         */
        public int outputTexture;
        public FrameInfo outputFormat = null;

        public int[] externalTextureIds;
        public FloatBuffer vertexBuffer;

        public float[] transformMatrix;
        public int[] vertexBufferIds;
        public int bufferCount;
        public int positionLocation;
        public int texCoordLocation;
        public int matrixLocation;
        public int textureLocation;
        /**
         * Framebuffer bound when the GL resources were set up; rebound before a slot's framebuffer
         * is deleted.
         */
        public int savedFramebuffer;
        /**
         * Texture unit used for the external texture, set to the unit count minus four, e.g. 12
         * when 16 units exist.
         */
        public int textureUnit;
        /**
         * Volatile because it is set by the frame callback and read and cleared by drawFrame.
         */
        public volatile boolean frameAvailable;
        public SurfaceTexture surfaceTexture = null;

        public HandlerThread thread = null;

        /**
         * frameLock pairs drawFrame with acquireTexture; threadLock pairs the helper thread's
         * runnables with the methods that wait for them.
         */
        public final Object frameLock = new Object();
        public final Object threadLock = new Object();
        public boolean initialized;
        public boolean threadReady;

        public TextureRenderer() {
            this.bufferCount = 0;
            this.frameAvailable = false;
            this.initialized = false;
            this.threadReady = false;
            this.currentIndex = 0;
            this.outputTexture = 0;
            this.pendingCount = 0;
            // Starting value flips V as 1 - v; drawFrame overwrites it from the SurfaceTexture
            // before each draw.
            this.transformMatrix = new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f,
                0.0f, 1.0f, 0.0f, 1.0f,};
        }

        public static void initializeRenderer(TextureRenderer renderer, int bufferCount) {
            renderer.initialize(bufferCount);
        }

        public static void releaseRenderer(TextureRenderer renderer) {
            renderer.release2();
        }

        /**
         * These static accessors forward to instance members; the posted runnables use them to
         * reach the renderer's state.
         */
        public static int getExternalTexture(TextureRenderer renderer) {
            return renderer.externalTexture;
        }

        public static boolean setThreadReady(TextureRenderer renderer, boolean ready) {
            return renderer.threadReady = ready;
        }

        public static HandlerThread getThread(TextureRenderer renderer) {
            return renderer.thread;
        }

        public static HandlerThread setThread(TextureRenderer renderer, HandlerThread thread) {
            return renderer.thread = thread;
        }

        public static void renderFrame(TextureRenderer renderer, int usedTexId, int otherUsedTexId) {
            renderer.drawFrame(usedTexId, otherUsedTexId);
        }

        public static SurfaceTexture obtainSurfaceTexture(TextureRenderer renderer) {
            return renderer.createSurfaceTexture();
        }

        public static void releaseSurfaceTextureFor(TextureRenderer renderer, SurfaceTexture surfaceTexture) {
            renderer.releaseSurfaceTexture(surfaceTexture);
        }

        public static void applyOutputFormat(TextureRenderer renderer, FrameInfo outputFormat) {
            renderer.setOutputFormat(outputFormat);
        }

        public static int updateTexture2(TextureRenderer renderer, int srcTexId) {
            return renderer.acquireTexture(srcTexId);
        }

        public static Object getThreadLock(TextureRenderer renderer) {
            return renderer.threadLock;
        }

        public static SurfaceTexture setSurfaceTexture(TextureRenderer renderer, SurfaceTexture surfaceTexture) {
            return renderer.surfaceTexture = surfaceTexture;
        }

        /**
         * Its body is empty; each caller passes the name of the GL call it just made.
         */
        public final void checkGlError(String op) {
        }

        /**
         * Runs on the GL thread and only after initialize, a frame callback and a SurfaceTexture
         * all exist. outputFormat is set only by setOutputFormat, so the codec's format change has
         * to reach the renderer before the first frame.
         */
        public final void drawFrame(int usedTexId, int otherUsedTexId) {
            int index = -1;
            int mipmapLevel = 0;
            int x = 0;
            int y = 0;

            if (initialized && frameAvailable && surfaceTexture != null) {
                synchronized (this) {
                    // pick a free frame texture that the caller is not holding
                    for (int i = 0; i < frameTextures.length; i++) {
                        if (!inUse[i] && (frameTextures[i] != usedTexId) && (frameTextures[i] != otherUsedTexId)) {
                            index = i;
                            break;
                        }
                    }
                    // textures handed back by the caller become free again
                    for (int i = 0; i < pendingCount; i++) {
                        for (int j = 0; j < frameTextures.length; j++) {
                            if (frameTextures[j] == pendingFrames[i]) {
                                inUse[j] = false;
                                if ((index == -1) && (frameTextures[j] != usedTexId)
                                    && (frameTextures[j] != otherUsedTexId)) {
                                    index = j;
                                }
                                break;
                            }
                        }
                        pendingFrames[i] = 0;
                    }
                    pendingCount = 0;
                    // Read while holding the monitor, because setOutputFormat is synchronized on
                    // the same object.
                    x = outputFormat.getCropWidth();
                    y = outputFormat.getCropHeight();
                }
                // With every slot taken the frame is left unlatched and frameAvailable stays true,
                // so the next call tries again.
                if (index == -1) {
                    int lastTexture = frameTextures[currentIndex];
                    return;
                }
                currentIndex = index;

                inUse[index] = true;

                // The same unit is passed to the sTexture sampler below.
                GLES20.glActiveTexture(33984 + textureUnit);
                checkGlError("glActiveTexture");

                // Cleared just before updateTexImage latches the frame, so the early return above
                // leaves the frame pending and a frame arriving meanwhile stays flagged.
                frameAvailable = false;
                // Latches the newest frame into externalTexture; its transform then maps the
                // quad's U,V into the frame.
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(transformMatrix);

                int[] frameBuffer = new int[1];

                // The caller's framebuffer is saved here and rebound after the draw, so the
                // caller's render target is unchanged.
                GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, frameBuffer, 0);
                checkGlError("glGetIntegerv");

                // Crop size matches the slot, e.g. 1920x1080 on a default slot, so the existing
                // framebuffer is reused.
                if ((x == widths[currentIndex]) && (y == heights[currentIndex])) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[currentIndex]);
                    checkGlError("glBindFrameBuffer");
                } else {
                    // Size changed: the slot's texture, depth buffer and framebuffer are deleted
                    // and recreated at the crop size; the slot gets new ids, and the new
                    // framebuffer is left bound for the draw.
                    widths[currentIndex] = x;
                    heights[currentIndex] = y;
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, savedFramebuffer);
                    GLES20.glDeleteTextures(1, frameTextures, currentIndex);
                    GLES20.glDeleteRenderbuffers(1, renderbuffers, currentIndex);
                    GLES20.glDeleteFramebuffers(1, framebuffers, currentIndex);

                    GLES20.glGenTextures(1, frameTextures, currentIndex);
                    GLES20.glGenRenderbuffers(1, renderbuffers, currentIndex);
                    GLES20.glGenFramebuffers(1, framebuffers, currentIndex);

                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTextures[currentIndex]);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                    GLES20.glTexImage2D(
                        GLES20.GL_TEXTURE_2D,
                        mipmapLevel,
                        GLES20.GL_RGBA,
                        widths[currentIndex],
                        heights[currentIndex],
                        0,
                        GLES20.GL_RGBA,
                        GLES20.GL_UNSIGNED_BYTE,
                        null);
                    GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbuffers[currentIndex]);
                    GLES20.glRenderbufferStorage(
                        GLES20.GL_RENDERBUFFER,
                        GLES20.GL_DEPTH_COMPONENT16,
                        widths[currentIndex],
                        heights[currentIndex]);
                    GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, NONE);

                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[currentIndex]);
                    GLES20.glFramebufferTexture2D(
                        GLES20.GL_FRAMEBUFFER,
                        GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D,
                        frameTextures[currentIndex],
                        mipmapLevel);
                    GLES20.glFramebufferRenderbuffer(
                        GLES20.GL_FRAMEBUFFER,
                        GLES20.GL_DEPTH_ATTACHMENT,
                        GLES20.GL_RENDERBUFFER,
                        renderbuffers[currentIndex]);

                    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, externalTexture);
                    checkGlError("glBindTexture");
                    GLES20.glTexParameteri(
                        GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                        GLES20.GL_TEXTURE_MIN_FILTER,
                        GLES20.GL_NEAREST);
                    checkGlError("glTexParameteri");
                    GLES20.glTexParameteri(
                        GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                        GLES20.GL_TEXTURE_MAG_FILTER,
                        GLES20.GL_NEAREST);
                    checkGlError("glTexParameteri");
                    GLES20.glTexParameteri(
                        GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                        GLES20.GL_TEXTURE_WRAP_S,
                        GLES20.GL_CLAMP_TO_EDGE);
                    checkGlError("glTexParameteri");
                    GLES20.glTexParameteri(
                        GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                        GLES20.GL_TEXTURE_WRAP_T,
                        GLES20.GL_CLAMP_TO_EDGE);
                    checkGlError("glTexParameteri");
                }
                // The viewport matches the slot size, so the quad fills the whole texture.
                GLES20.glViewport(0, 0, widths[currentIndex], heights[currentIndex]);

                checkGlError("glViewPort");

                GLES20.glUseProgram(program);
                checkGlError("glUseProgram");

                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferIds[0]);
                checkGlError("glBindBuffer");

                vertexBuffer.position(POSITION_OFFSET);
                // The last argument is a byte offset into the bound array buffer: 0 for position
                // and 8 for the texture coordinate.
                GLES20.glVertexAttribPointer(
                    positionLocation,
                    COORDS_PER_VERTEX,
                    GLES20.GL_FLOAT,
                    false,
                    VERTEX_STRIDE,
                    POSITION_OFFSET * BYTES_PER_FLOAT);
                checkGlError("glVertexAttribPointer maPosition");
                GLES20.glEnableVertexAttribArray(positionLocation);
                checkGlError("glEnableVertexAttribArray maPositionHandle");

                vertexBuffer.position(TEX_COORD_OFFSET);
                GLES20.glVertexAttribPointer(
                    texCoordLocation,
                    COORDS_PER_VERTEX,
                    GLES20.GL_FLOAT,
                    false,
                    VERTEX_STRIDE,
                    TEX_COORD_OFFSET * BYTES_PER_FLOAT);
                checkGlError("glVertexAttribPointer maTexCoordHandle");
                GLES20.glEnableVertexAttribArray(texCoordLocation);
                checkGlError("glEnableVertexAttribArray maTexCoordHandle");

                GLES20.glUniformMatrix4fv(matrixLocation, 1, false, transformMatrix, 0);
                checkGlError("glUniformMatrix4fv muTexMatrixHandle");

                GLES20.glUniform1i(textureLocation, textureUnit);
                checkGlError("glUniform1i muTextureHandle");

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                checkGlError("glDrawArrays");

                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                checkGlError("glBindBuffer");

                GLES20.glDisableVertexAttribArray(positionLocation);
                checkGlError("glDisableVertexAttribArray maPositionHandle");
                GLES20.glDisableVertexAttribArray(texCoordLocation);
                checkGlError("glDisableVertexAttribArray maTexCoordHandle");
                GLES20.glUseProgram(0);

                checkGlError("glUseProgram");

                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
                checkGlError("glBindFramebuffer");

                // Publishing under frameLock wakes a waiting acquireTexture; a texture not taken
                // yet is replaced by this one.
                synchronized (frameLock) {
                    outputTexture = frameTextures[currentIndex];
                    frameLock.notifyAll();
                }
            }
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            frameAvailable = true;
            this.surfaceTexture = surfaceTexture;
        }

        /**
         * Returns NONE if either shader fails to compile, if glCreateProgram gives 0 or if linking
         * fails. The shaders are deleted after linking in both outcomes.
         */
        public final int createProgram(String vertexSource, String fragmentSource) {
            int result = NONE;

            int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
            if (vertexShader == NONE) {
                return NONE;
            }

            int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
            if (fragmentShader == NONE) {
                return NONE;
            }

            int program = GLES20.glCreateProgram();
            if (program != 0) {
                GLES20.glAttachShader(program, vertexShader);
                checkGlError("glAttachShader");
                GLES20.glAttachShader(program, fragmentShader);
                checkGlError("glAttachShader");
                GLES20.glLinkProgram(program);
                checkGlError("glLinkProgram");

                int[] linkStatus = new int[1];

                GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
                checkGlError("glGetProgramiv");
                if (linkStatus[0] == GLES20.GL_TRUE) {
                    result = program;
                } else {
                    GLES20.glGetProgramInfoLog(program);
                    GLES20.glDeleteProgram(program);
                }

                GLES20.glDeleteShader(vertexShader);
                checkGlError("glDeleteShader");

                GLES20.glDeleteShader(fragmentShader);
                checkGlError("glDeleteShader");
            }
            return result;
        }

        /**
         * Returns null while a helper thread exists, so one renderer feeds one SurfaceTexture at a
         * time. The SurfaceTexture is built on a new HandlerThread, and the caller blocks until
         * the runnable signals threadReady.
         */
        public final SurfaceTexture createSurfaceTexture() {
            if (thread != null) {
                return null;
            }
            threadReady = false;
            thread = new HandlerThread("checkFrameAvailable", threadPriority);
            thread.start();
            Handler mThreadHandler = new Handler(thread.getLooper());
            mThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (getThreadLock(TextureRenderer.this)) {
                        setSurfaceTexture(TextureRenderer.this,
                            new SurfaceTexture(getExternalTexture(TextureRenderer.this)));
                        setThreadReady(TextureRenderer.this, true);
                        getThreadLock(TextureRenderer.this).notifyAll();
                    }
                }
            });
            synchronized (threadLock) {
                // The runnable may finish before this lock is taken; checking threadReady first
                // keeps the wait from missing that notify.
                if (!threadReady) {
                    try {
                        threadLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Frame callbacks set frameAvailable on this renderer, and drawFrame then picks them
            // up.
            surfaceTexture.setOnFrameAvailableListener(this);
            return surfaceTexture;
        }

        /**
         * Clearing initialized first makes drawFrame skip any further frames and lets initialize
         * run setup again.
         */
        public final void release2() {
            if (!initialized) {
                return;
            }
            initialized = false;
            releaseGlResources();
        }

        /**
         * Marks every slot free, which needs frameTextures, so initialize must have run. Without a
         * helper thread it returns before anything else, leaving the SurfaceTexture unreleased.
         */
        public final void releaseSurfaceTexture(final SurfaceTexture surfaceTexture) {
            for (int i = 0; i < frameTextures.length; i++) {
                inUse[i] = false;
            }
            if (thread == null) {
                return;
            }
            // The quit is posted to the helper thread and this call waits for it, so thread is
            // null once the wait ends and createSurfaceTexture can run again.
            threadReady = false;
            Handler mThreadHandler = new Handler(thread.getLooper());
            mThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (getThreadLock(TextureRenderer.this)) {
                        getThread(TextureRenderer.this).quit();
                        setThread(TextureRenderer.this, null);
                        setThreadReady(TextureRenderer.this, true);
                        getThreadLock(TextureRenderer.this).notifyAll();
                    }
                }
            });
            synchronized (threadLock) {
                if (!threadReady) {
                    try {
                        threadLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Cleared before release so drawFrame stops using it and does not see a stale frame
            // flag.
            this.surfaceTexture = null;
            frameAvailable = false;
            surfaceTexture.release();
        }

        /**
         * srcTexId is the texture the consumer is done with; when pendingFrames is full it is
         * dropped. The call waits at most 200 ms for a published texture and takes it, so each
         * texture is returned once. It returns 0 on timeout, on a wakeup with nothing published,
         * or on interrupt.
         */
        public final int acquireTexture(int srcTexId) {
            if (srcTexId != NONE) {
                synchronized (this) {
                    if (pendingCount < bufferCount) {
                        pendingFrames[pendingCount++] = srcTexId;
                    }
                }
            }
            synchronized (frameLock) {
                if (outputTexture == NONE) {
                    try {
                        frameLock.wait(200L);
                    } catch (InterruptedException e) {
                        return 0;
                    }
                }
                int texture = outputTexture;
                outputTexture = NONE;
                return texture;
            }
        }

        /**
         * Sets bufferCount only on the first call; calls while initialized are ignored.
         */
        public final void initialize(int bufferCount) {
            if (initialized) {
                return;
            }
            this.bufferCount = bufferCount;
            setupGlResources();
            initialized = true;
        }

        /**
         * Returns the shader handle, or NONE after deleting a shader that failed to compile; 0
         * from glCreateShader is returned unchanged.
         */
        public final int compileShader(int type, String source) {
            int result = GLES20.glCreateShader(type);
            checkGlError("glCreateShader");
            if (result != 0) {
                GLES20.glShaderSource(result, source);
                checkGlError("glShaderSource");
                GLES20.glCompileShader(result);
                checkGlError("glCompileShader");

                int[] compileStatus = new int[1];

                GLES20.glGetShaderiv(result, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
                checkGlError("glGetShaderiv");
                if (compileStatus[0] == GLES20.GL_FALSE) {
                    GLES20.glGetShaderInfoLog(result);
                    GLES20.glDeleteShader(result);
                    checkGlError("glDeleteShader");
                    result = NONE;
                }

            }
            return result;
        }

        /**
         * Counts match the allocations in setupGlResources: one external texture, bufferCount
         * slots and one vertex buffer.
         */
        public final void releaseGlResources() {
            GLES20.glUseProgram(NONE);
            GLES20.glDeleteProgram(program);

            GLES20.glDeleteTextures(1, externalTextureIds, NONE);
            GLES20.glDeleteTextures(bufferCount, frameTextures, NONE);
            GLES20.glDeleteRenderbuffers(bufferCount, renderbuffers, NONE);
            GLES20.glDeleteFramebuffers(bufferCount, framebuffers, NONE);
            GLES20.glDeleteBuffers(1, vertexBufferIds, NONE);
        }

        /**
         * Synchronized so drawFrame's crop read sees a whole FrameInfo.
         */
        public final synchronized void setOutputFormat(FrameInfo outputFormat) {
            this.outputFormat = outputFormat;
        }

        /**
         * Needs a current GL context. If the program fails to build it returns before any textures
         * or arrays are created, and missing shader variables throw RuntimeException.
         */
        public final void setupGlResources() {
            int mipmapLevel = 0;
            int border = 0;

            int[] frameBuffer = new int[1];

            // Saved once; drawFrame rebinds this framebuffer before it deletes a slot's
            // framebuffer.
            GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, frameBuffer, 0);
            checkGlError("glGetIntegerv");
            savedFramebuffer = frameBuffer[0];

            int[] maxTextureImageUnits = new int[1];

            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_IMAGE_UNITS, maxTextureImageUnits, 0);
            checkGlError("glGetIntegerv");
            textureUnit = maxTextureImageUnits[0] - 4;

            program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            if (program == 0) {
                return;
            }

            positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
            checkGlError("glGetAttribLocation aPosition");
            if (positionLocation == -1) {
                throw new RuntimeException("Could not get attrib location for aPosition");
            }

            texCoordLocation = GLES20.glGetAttribLocation(program, "aTextureCoord");
            checkGlError("glGetAttribLocation aTextureCoord");
            if (texCoordLocation == -1) {
                throw new RuntimeException("Could not get attrib location for aTextureCoord");
            }

            matrixLocation = GLES20.glGetUniformLocation(program, "uTexMatrix");
            checkGlError("glGetUniformLocation muTexMatrixHandle");
            if (matrixLocation == -1) {
                throw new RuntimeException("Could not get uniform location for muTexMatrixHandle");
            }

            textureLocation = GLES20.glGetUniformLocation(program, "sTexture");
            checkGlError("glGetUniformLocation muTextureHandle");
            if (textureLocation == -1) {
                throw new RuntimeException("Could not get uniform location for muTextureHandle");
            }

            externalTextureIds = new int[1];

            GLES20.glGenTextures(1, externalTextureIds, NONE);
            checkGlError("glGenTextures");

            externalTexture = externalTextureIds[0];

            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, externalTexture);
            checkGlError("glBindTexture mTextureID");

            GLES20.glTexParameteri(
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_NEAREST);
            checkGlError("glTexParameteri");
            GLES20.glTexParameteri(
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_NEAREST);
            checkGlError("glTexParameteri");
            GLES20.glTexParameteri(
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
            checkGlError("glTexParameteri");
            GLES20.glTexParameteri(
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
            checkGlError("glTexParameteri");

            // Every slot starts at 1920x1080; drawFrame resizes a slot on the first frame whose
            // crop differs.
            frameTextures = new int[bufferCount];
            framebuffers = new int[bufferCount];
            renderbuffers = new int[bufferCount];

            widths = new int[bufferCount];
            heights = new int[bufferCount];
            inUse = new boolean[bufferCount];
            pendingFrames = new int[bufferCount];

            GLES20.glGenTextures(bufferCount, frameTextures, NONE);
            checkGlError("glGenTextures");

            GLES20.glGenRenderbuffers(bufferCount, renderbuffers, NONE);
            checkGlError("glGenRenderBuffers");

            GLES20.glGenFramebuffers(bufferCount, framebuffers, NONE);
            checkGlError("glGenFramebuffers");

            for (int i = 0; i < bufferCount; i++) {
                widths[i] = DEFAULT_WIDTH;
                heights[i] = DEFAULT_HEIGHT;
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTextures[i]);
                checkGlError("glBindTexture");
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
                checkGlError("glTexParameteri");
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                checkGlError("glTexParameteri");
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                checkGlError("glTexParameteri");
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                checkGlError("glTexParameteri");
                GLES20.glTexImage2D(
                    GLES20.GL_TEXTURE_2D,
                    mipmapLevel,
                    GLES20.GL_RGBA,
                    widths[i],
                    heights[i],
                    border,
                    GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE,
                    null);
                checkGlError("glTexImage2D");
                GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbuffers[i]);
                checkGlError("glBindRenderbuffer");
                GLES20.glRenderbufferStorage(
                    GLES20.GL_RENDERBUFFER,
                    GLES20.GL_DEPTH_COMPONENT16,
                    widths[i],
                    heights[i]);
                checkGlError("glRenderbufferStorage");
                GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, NONE);
                checkGlError("glBindRenderbuffer");

                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[i]);
                checkGlError("glBindFramebuffer");
                GLES20.glFramebufferTexture2D(
                    GLES20.GL_FRAMEBUFFER,
                    GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D,
                    frameTextures[i],
                    mipmapLevel);
                checkGlError("glFramebufferTexture2D");
                GLES20.glFramebufferRenderbuffer(
                    GLES20.GL_FRAMEBUFFER,
                    GLES20.GL_DEPTH_ATTACHMENT,
                    GLES20.GL_RENDERBUFFER,
                    renderbuffers[i]);
                checkGlError("glFramebufferRenderbuffer");

                inUse[i] = false;
                pendingFrames[i] = 0;
            }
            // All slots start free with an empty return list.
            pendingCount = 0;

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, NONE);
            checkGlError("glBindTexture");

            // Restores the binding that was current on entry, since the loop left the last slot's
            // framebuffer bound.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, savedFramebuffer);
            checkGlError("glBindFramebuffer");

            // GL reads vertex data from a direct buffer in native byte order.
            vertexBuffer = ByteBuffer.allocateDirect(VERTEX_COORDS.length * BYTES_PER_FLOAT)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

            vertexBuffer.put(VERTEX_COORDS).position(0);

            vertexBufferIds = new int[1];

            GLES20.glGenBuffers(1, vertexBufferIds, 0);
            checkGlError("glGenBuffers");
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferIds[0]);
            checkGlError("glBindBuffer");
            // The quad is uploaded once into a static buffer object, and drawFrame binds it by id
            // on each draw.
            GLES20.glBufferData(
                GLES20.GL_ARRAY_BUFFER,
                VERTEX_COORDS.length * BYTES_PER_FLOAT,
                vertexBuffer,
                GLES20.GL_STATIC_DRAW);
            checkGlError("glBufferData");
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            checkGlError("glBindBuffer");
        }
    }
}
