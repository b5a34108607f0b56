/*
 * Encodes a story video on a background thread, from a video file that may be trimmed first or
 * from a still bitmap, into a freshly prepared output file, and reports bytes, progress,
 * completion, failure or cancel to an EncoderListener on the main thread. The static encode
 * methods build an instance and retain the layer ids in the layer cache. They then hand
 * encodeVideo to the background executor and return an EncodingHandle the caller can cancel. The
 * cancelled flag and currentEncoder reference are shared between the worker thread and the handle.
 * Each ending (cancel, fail, complete) releases the retained layers, and Parameters serializes its
 * settings in one fixed field order.
 */
package com.vk.stories.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.core.files.FileUtils;
import lib.shared.media.MediaEncoder;
import lib.shared.media.MediaUtils;
import lib.shared.media.decoder.DecoderBitmap;
import lib.shared.media.frames.FrameUtils;

import com.vk.attachpicker.videotrim.VideoTrimmer;
import com.vk.core.concurrent.VkExecutors;
import com.vk.core.serialize.Serializer;
import com.vk.core.util.BitmapUtils;
import com.vk.core.util.ThreadUtils;
import com.vk.log.L;
import com.vk.metrics.eventtracking.VkTracker;
import com.vk.stories.StoriesController;
import com.vk.stories.StoriesProcessor;
import com.vk.stories.StoryRenderingLayer;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Each instance serves exactly one encode: bitmapInput and parameters are set on the caller's
 * thread before the background task is submitted, and encodeVideo reads them there.
 */
public class CameraVideoEncoder {

    private final EncoderListener listener;

    /**
     * Set only by EncodingHandle.cancel; once true, byte and progress updates and errors are no
     * longer posted to the listener.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Holds the running MediaEncoder only between build and the finally block of encodeVideo, so
     * the handle can release it from another thread; it is null before and after that span.
     */
    private final AtomicReference<MediaEncoder> currentEncoder = new AtomicReference<>();
    /**
     * Forwards encoder byte counts and progress to the main thread through task objects, dropping
     * them once cancelled.
     */
    private final MediaEncoder.Listener encoderListener;

    private Parameters parameters;
    private File outputFile;
    /**
     * When non-null the encode takes its frames from a DecoderBitmap instead of the input video;
     * set by the bitmap overload of encode or decoded in encodeVideo.
     */
    private ScalableBitmap bitmapInput;

    /**
     * An overlay always gets an overlay video file, whatever fastEncode is; otherwise fastEncode
     * picks a temp file over a regular video file, and both public encode methods pass false.
     */
    private CameraVideoEncoder(EncoderListener listener, boolean fastEncode, boolean hasOverlay) {
        if (hasOverlay) {
            outputFile = FileUtils.createOverlayVideoFile();
        } else {
            outputFile = fastEncode ? FileUtils.createTempVideoFile() : FileUtils.createVideoFile();
        }
        this.listener = listener;
        encoderListener = new MediaEncoder.Listener() {

            @Override
            public void onBytes(final int bytes) {
                if (!cancelled.get()) {
                    ThreadUtils.runOnMainThread(new BytesUpdateTask(CameraVideoEncoder.this, bytes));
                }
            }

            @Override
            public void onProgress(final int progress) {
                if (!cancelled.get()) {
                    ThreadUtils.runOnMainThread(new ProgressUpdateTask(CameraVideoEncoder.this, progress));
                }
            }
        };
        FileUtils.prepareFile(outputFile);
    }

    /**
     * Returns at once; the handle is an inner instance of this encoder, so its cancel acts on this
     * encode's flag and encoder.
     */
    private EncodingHandle startEncoding(final Parameters parameters) {
        this.parameters = parameters;
        // Layers are retained here, on the caller's thread, before the background task starts, so
        // the cache holds them for the whole encode. Every retain is paired with one release in
        // releaseLayers when cancel, fail or complete runs.
        retainLayers();
        VkExecutors.backgroundExecutor().execute(new StartEncodingTask(this));
        return new EncodingHandle();
    }

    // --------------------------------- API -------------------------------------

    public static EncodingHandle encode(final Parameters parameters, final EncoderListener listener) {
        CameraVideoEncoder encoder = new CameraVideoEncoder(listener, false, parameters.hasOverlay());
        return encoder.startEncoding(parameters);
    }

    /**
     * The bitmap is stored before startEncoding so the worker sees it and skips decoding the input
     * file.
     */
    public static EncodingHandle encode(final Parameters parameters, final ScalableBitmap bitmap, final EncoderListener listener) {
        CameraVideoEncoder encoder = new CameraVideoEncoder(listener, false, parameters.hasOverlay());
        encoder.bitmapInput = bitmap;
        return encoder.startEncoding(parameters);
    }

    // --------------------------------- Main -------------------------------------

    private void normalFinish(final long timeMs, final boolean notifyResult) {
        ThreadUtils.runOnMainThread(new CompletionTask(this, notifyResult, timeMs));
    }

    /**
     * Always releases every retained layer first. When remove is true it also removes those
     * layers from the cache, so after that they can't be fetched by id.
     */
    private void releaseLayers(boolean remove) {
        if (parameters.layerIds != null) {
            for (int i = 0; i != parameters.layerIds.length; i++) {
                StoriesController.getLayerCache().releaseLayer(parameters.layerIds[i]);
            }
        }

        if (remove && parameters.layerIds != null) {
            for (int i = 0; i != parameters.layerIds.length; i++) {
                StoriesController.getLayerCache().removeLayer(parameters.layerIds[i]);
            }
        }
    }

    /**
     * Runs on the background executor through StartEncodingTask, or on the caller's thread through
     * runEncodeTask; it ends by posting exactly one of cancel, error or completion.
     */
    private void encodeVideo() {
        // A cancel requested before the task starts is reported here through CancelCheckTask,
        // which releases the layers and calls onCancel.
        if (checkCancelled()) return;

        //region Load bitmap
        if (bitmapInput == null && !FileUtils.isVideoFile(parameters.inputFile)) {
            // The decoded bitmap is checked against the target frame height; if decoding returns
            // null, hasBitmap stays false and the code below takes the video path.
            Bitmap bitmap = StoriesProcessor.decodeBitmap(parameters.inputFile);
            if (bitmap != null) {
                bitmapInput = new ScalableBitmap(bitmap);
                bitmapInput.scaleTo(parameters.getFrameHeight());
            }
        }
        boolean hasBitmap = bitmapInput != null;

        // Trim
        long time = SystemClock.uptimeMillis();

        File trimFile = null;
        if (!hasBitmap) {
            // A trimEnd of 0 means no trimming, so the input is encoded directly; for example
            // trimStart 1000 and trimEnd 5000 copy just that range into a temp file.
            if (parameters.trimEnd == 0) {
                trimFile = parameters.inputFile;
            } else {
                try {
                    trimFile = FileUtils.createTempVideoFile();
                    VideoTrimmer.trim(parameters.inputFile, trimFile, parameters.trimStart, parameters.trimEnd);
                } catch (IOException e) {
                    FileUtils.deleteFile(trimFile);

                    // The error is posted and the encode stops here.
                    postError(e);
                    return;
                } catch (IllegalStateException e) {
                    // The trim error is logged and reported, and the encode stops here.
                    String error = String.format(Locale.US,
                            "Unable to trim video (input: %s, output: %s, startMs: %d, endMs: %s)",
                            parameters.inputFile.toString(),
                            trimFile.toString(),
                            parameters.trimStart,
                            parameters.trimEnd);
                    VkTracker.INSTANCE.logException(new IllegalStateException(error, e));
                    FileUtils.deleteFile(trimFile);
                    postError(e);
                    return;
                }
            }
        }
        //endregion

        //region Encode
        MediaEncoder encoder = null;
        DecoderBitmap bitmapDecoder = null;

        try {
            // On the bitmap path trimFile is still null; the DecoderBitmap set below supplies the
            // frames.
            MediaEncoder.Builder builder = new MediaEncoder.Builder(trimFile, outputFile, encoderListener);

            if (hasBitmap) {
                // The still clip lasts maxSize (4000 with the one-argument ScalableBitmap
                // constructor) unless an overlay is set, in which case it matches the overlay:
                // start 500 and end 3500 give 3000.
                int clipDuration = bitmapInput.maxSize;
                if (parameters.overlayFile != null) {
                    clipDuration = parameters.overlayEnd - parameters.overlayStart;
                }
                bitmapDecoder = new DecoderBitmap(bitmapInput.bitmap, clipDuration, FileUtils.createTempVideoFile());
                builder.setDecoder(bitmapDecoder);
                builder.setBitrate(MediaUtils.getDefaultBitrate());
            }

            //region Configure builder
            if (parameters.forceEncode) {
                // Forcing or the custom bitrate switch selects the default bitrate; with neither,
                // only the bitmap path above has set one.
                builder.setBitrate(MediaUtils.getDefaultBitrate());
            } else if (StoriesController.isCustomBitrateEnabled()) {
                builder.setBitrate(MediaUtils.getDefaultBitrate());
            }

            builder.setMuted(parameters.muted);
            builder.setWidth(parameters.frameWidth);
            builder.setHeight(parameters.frameHeight);
            builder.setMirror(parameters.mirror);
            builder.setTransform(parameters.transform);
            builder.setOrientation(parameters.orientation);

            // Layers
            int[] ids = parameters.getLayerIds();
            // A null array adds no layers; negative ids and ids absent from the cache are skipped.
            if (ids != null) {
                for (int i = 0; i != ids.length; i++) {
                    int layerId = ids[i];
                    if (layerId >= 0) {
                        StoryRenderingLayer layer = StoriesController.getLayerCache().getLayer(layerId);
                        if (layer != null) {
                            builder.addLayer(layer);
                        }
                    }
                }
            }

            // Overlay
            if (parameters.overlayFile != null) {
                builder.setOverlay(parameters.overlayFile);
                builder.setOverlayStart(parameters.overlayStart);
                // The overlay's audio is mixed at full volume.
                builder.setOverlayVolume(1.f);
            }
            //endregion

            encoder = builder.build(true);
            // Published right after build so EncodingHandle.cancel can release this encoder while
            // encode runs; a false result is turned into an exception so it takes the error path.
            currentEncoder.set(encoder);
            if (!encoder.encode()) {
                throw new Exception("can't encode video");
            }
        } catch (final Exception error) {
            // On error the partial output is deleted, and only the failure (or the cancel) is
            // reported.
            FileUtils.deleteFile(outputFile);
            // After a failure getOutputFile returns null.
            outputFile = null;

            postError(error);
            return;
        } finally {
            // Runs on every path: the encoder and bitmap decoder are released and currentEncoder
            // is cleared, so a later handle cancel finds no encoder.
            if (encoder != null) {
                encoder.release();
            }
            currentEncoder.set(null);
            if (bitmapDecoder != null) {
                bitmapDecoder.release();
            }
            // The trimmed copy is temporary; the input itself is kept.
            if (trimFile != parameters.inputFile) {
                FileUtils.deleteFile(trimFile);
            }
        }
        // Reached only after a successful encode.
        normalFinish(SystemClock.uptimeMillis() - time, parameters.isNotifyResult());
        //endregion
    }

    // Listener

    private void postError(final Exception error) {
        // After a cancel the error is dropped, so the listener sees onCancel rather than onFailed.
        if (cancelled.get()) {
            return;
        }

        ThreadUtils.runOnMainThread(new ErrorReportTask(this, error));
    }

    /**
     * Called at the start of encodeVideo and from EncodingHandle.cancel; each call that sees the
     * flag posts one cancel to the main thread.
     */
    private boolean checkCancelled() {
        if (cancelled.get()) {
            ThreadUtils.runOnMainThread(new CancelCheckTask(this));
            return true;
        }
        return false;
    }

    /**
     * Retains every id as given, negatives included, which is the same set releaseLayers later
     * releases.
     */
    private void retainLayers() {
        if (parameters.layerIds == null) return;
        for (int i = 0; i != parameters.layerIds.length; i++) {
            StoriesController.getLayerCache().retainLayer(parameters.layerIds[i]);
        }
    }

    /**
     * Used by fail, so a failed encode always drops its layers from the cache.
     */
    private void releaseAndRemoveLayers() {
        releaseLayers(true);
    }

    // --------------------------------- Listener -------------------------------------

    public interface EncoderListener extends MediaEncoder.Listener {

        /**
         * timeMs is the time from the start of trimming to the end of encoding; output is the file
         * chosen in the constructor.
         */
        void onFinished(long timeMs, File output);

        void onFailed(Exception e);

        void onCancel();
    }

    /**
     * Empty bodies let a caller override only the callbacks it needs.
     */
    public static class EncoderListenerAdapter implements CameraVideoEncoder.EncoderListener {

        @Override
        public void onFinished(long timeMs, File output) {

        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onBytes(int bytes) {

        }

        @Override
        public void onFailed(Exception e) {

        }

        @Override
        public void onCancel() {

        }

        public void onStart(EncodingHandle handle) {

        }
    }

    // --------------------------------- Tasks -------------------------------------

    private static class BytesUpdateTask implements Runnable {

        /**
         * Each task holds the encoder and one value and, run on the main thread, makes one call on
         * it.
         */
        private final CameraVideoEncoder encoder;
        private final int bytes;

        public BytesUpdateTask(CameraVideoEncoder encoder, int bytes) {
            this.encoder = encoder;
            this.bytes = bytes;
        }

        @Override
        public void run() {
            encoder.listener.onBytes(bytes);
        }
    }

    private static class ProgressUpdateTask implements Runnable {

        private final CameraVideoEncoder encoder;
        private final int progress;

        public ProgressUpdateTask(CameraVideoEncoder encoder, int progress) {
            this.encoder = encoder;
            this.progress = progress;
        }

        @Override
        public void run() {
            encoder.listener.onProgress(progress);
        }
    }

    /**
     * Carries notifyResult into complete, which decides whether the layers are removed from the
     * cache.
     */
    private static class CompletionTask implements Runnable {

        private final CameraVideoEncoder encoder;
        private final boolean notifyResult;
        private final long timeMs;

        public CompletionTask(CameraVideoEncoder encoder, boolean notifyResult, long timeMs) {
            this.encoder = encoder;
            this.notifyResult = notifyResult;
            this.timeMs = timeMs;
        }

        @Override
        public void run() {
            encoder.complete(notifyResult, timeMs);
        }
    }

    /**
     * Routes the error to fail, which always releases and removes the layers.
     */
    private static class ErrorReportTask implements Runnable {

        private final CameraVideoEncoder encoder;
        private final Exception error;

        public ErrorReportTask(CameraVideoEncoder encoder, Exception error) {
            this.encoder = encoder;
            this.error = error;
        }

        @Override
        public void run() {
            encoder.fail(error);
        }
    }

    /**
     * Routes to the encoder's cancel, which removes layers only when notifyResult is set.
     */
    private static class CancelCheckTask implements Runnable {

        private final CameraVideoEncoder encoder;

        public CancelCheckTask(CameraVideoEncoder encoder) {
            this.encoder = encoder;
        }

        @Override
        public void run() {
            encoder.cancel();
        }
    }

    /**
     * Submitted by startEncoding to the background executor.
     */
    private static class StartEncodingTask implements Runnable {

        private final CameraVideoEncoder encoder;

        public StartEncodingTask(CameraVideoEncoder encoder) {
            this.encoder = encoder;
        }

        @Override
        public void run() {
            encoder.encodeVideo();
        }
    }

    // --------------------------------- Input -------------------------------------

    public static class ScalableBitmap {

        /**
         * Replaced by the scaled copy in scaleTo.
         */
        private Bitmap bitmap;
        /**
         * With the one-argument constructor this is 4000; encodeVideo uses it as the still clip's
         * duration.
         */
        private final int maxSize;

        public ScalableBitmap(Bitmap bitmap) {
            this(bitmap, 4000);
        }

        public ScalableBitmap(Bitmap bitmap, int maxSize) {
            this.bitmap = bitmap;
            this.maxSize = maxSize;
        }

        /**
         * Returns early when the height already matches; otherwise the target size comes from the
         * bitmap's shorter side, and requiredHeight is only used in that comparison.
         */
        public void scaleTo(int requiredHeight) {
            if (requiredHeight == bitmap.getHeight()){
                return;
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            boolean isPortrait = width < height;

            // The shorter side is passed along with the orientation; for a landscape 1920x1080
            // bitmap that is 1080, and the returned width and height are swapped below to keep the
            // frame landscape.
            int maxFrameSize = isPortrait ? width : height;
            MediaUtils.Size frameSize = FrameUtils.Sizes.getFrameSize(maxFrameSize, isPortrait);
            int frameWidth = frameSize.getWidth(), frameHeight = frameSize.getHeight();
            if (!isPortrait) {
                int tmp = frameWidth;
                frameWidth = frameHeight;
                frameHeight = tmp;
            }

            bitmap = BitmapUtils.scale(bitmap, frameWidth, frameHeight, false);
            L.debug("scale input bitmap " + frameWidth + "x" + frameHeight);
        }
    }

    /**
     * Settings of one encode, passed across components through Serializer in the field order of
     * serializeTo.
     */
    public static class Parameters extends Serializer.StreamParcelableAdapter {

        public static final Serializer.Creator<Parameters> CREATOR = new Serializer.Creator<Parameters>() {
            @Override
            public Parameters create(@NonNull Serializer s) {
                return new Parameters(s);
            }

            @Override
            public Parameters[] newArray(int size) {
                return new Parameters[size];
            }
        };

        private final File inputFile;
        private File targetFile;
        private long trimStart;
        private long trimEnd;
        private boolean forceEncode;
        private boolean mirror;
        private boolean muted;
        private int frameWidth;
        private int frameHeight;
        private int orientation;
        private boolean notifyResult;

        @Nullable
        private File overlayFile;
        private int overlayStart;
        private int overlayEnd;

        @Nullable
        private int[] layerIds;
        @Nullable
        private float[] transform;

        public Parameters(File inputFile) {
            this.inputFile = inputFile;
        }

        /**
         * Reads fields in exactly the order serializeTo writes them; forceEncode and notifyResult
         * are not stored, so they are false after a round trip.
         */
        protected Parameters(Serializer s) {
            inputFile = ((File) s.readSerializable());
            targetFile = ((File) s.readSerializable());
            mirror = s.readBoolean();
            muted = s.readBoolean();
            frameWidth = s.readInt();
            frameHeight = s.readInt();

            layerIds = s.readIntArray();
            transform = s.readFloatArray();

            trimStart = s.readLong();
            trimEnd = s.readLong();

            overlayFile = ((File) s.readSerializable());
            overlayStart = s.readInt();
            overlayEnd = s.readInt();

            orientation = s.readInt();
        }

        public long getTrimStart() {
            return trimStart;
        }

        public boolean hasOverlay() {
            return overlayFile != null;
        }

        public File getInputFile() {
            return inputFile;
        }

        public boolean isMuted() {
            return muted;
        }

        @Nullable
        public int[] getLayerIds() {
            return layerIds;
        }

        @Nullable
        public float[] getTransform() {
            return transform;
        }

        public boolean isMirror() {
            return mirror;
        }

        public File getTargetFile() {
            return targetFile;
        }

        /**
         * Makes encodeVideo select the default bitrate.
         */
        public Parameters withForceEncode() {
            this.forceEncode = true;
            return this;
        }

        public int getFrameHeight() {
            return frameHeight;
        }

        public int getFrameWidth() {
            return frameWidth;
        }

        /**
         * frameHeight is also what a decoded still is compared against in ScalableBitmap.scaleTo.
         */
        public Parameters setFrameSize(int width, int height) {
            this.frameWidth = width;
            this.frameHeight = height;
            return this;
        }

        /**
         * Copies the nine values of the matrix into a new array used as the transform.
         */
        public Parameters setTransformMatrix(Matrix m) {
            float[] values = new float[9];
            m.getValues(values);
            setTransform(values);
            return this;
        }

        public Parameters setTargetFile(File targetFile) {
            this.targetFile = targetFile;
            return this;
        }

        /**
         * A non-null overlay makes the constructor pick an overlay output file; start is handed to
         * the encoder and end minus start sets a still clip's length.
         */
        public Parameters setOverlay(@NonNull File overlay, int start, int end) {
            overlayFile = overlay;
            overlayStart = start;
            overlayEnd = end;
            return this;
        }

        public Parameters setTransform(float[] transform) {
            this.transform = transform;
            return this;
        }

        public Parameters setLayerIds(int[] layerIds) {
            this.layerIds = layerIds;
            return this;
        }

        /**
         * Leaving this at 0 disables trimming in encodeVideo.
         */
        public void setTrimEnd(long trimEnd) {
            this.trimEnd = trimEnd;
        }

        @Override
        public void serializeTo(@NonNull Serializer s) {
            s.writeSerializable(inputFile);
            s.writeSerializable(targetFile);
            s.writeBoolean(mirror);
            s.writeBoolean(muted);
            s.writeInt(frameWidth);
            s.writeInt(frameHeight);
            s.writeIntArray(layerIds);
            s.writeFloatArray(transform);
            s.writeLong(trimStart);
            s.writeLong(trimEnd);
            s.writeSerializable(overlayFile);
            s.writeInt(overlayStart);
            s.writeInt(overlayEnd);
            s.writeInt(orientation);
        }

        public void setTrimStart(long trimStart) {
            this.trimStart = trimStart;
        }

        public Parameters setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Parameters setNotifyResult(boolean notifyResult) {
            this.notifyResult = notifyResult;
            return this;
        }

        public Parameters setMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        public Parameters setMirror(boolean mirror) {
            this.mirror = mirror;
            return this;
        }

        /**
         * Same difference encodeVideo uses as the still clip's duration.
         */
        public int getOverlayDuration() {
            return overlayEnd - overlayStart;
        }

        @Nullable
        public File getOverlayFile() {
            return overlayFile;
        }

        public int getOverlayEnd() {
            return overlayEnd;
        }

        public int getOverlayStart() {
            return overlayStart;
        }

        public boolean isNotifyResult() {
            return notifyResult;
        }

        public int getOrientation() {
            return orientation;
        }

        public long getTrimEnd() {
            return trimEnd;
        }
    }

    // --------------------------------- Handle -------------------------------------

    public void cancel() {
        // Runs on the main thread through CancelCheckTask; the layers are removed from the cache
        // only when notifyResult is set.
        releaseLayers(parameters.isNotifyResult());
        listener.onCancel();
    }

    public void fail(Exception error) {
        // Removal does not depend on notifyResult here.
        releaseAndRemoveLayers();
        listener.onFailed(error);
    }

    public void complete(boolean notifyResult, long timeMs) {
        // With notifyResult false the layers are released but stay in the cache.
        releaseLayers(notifyResult);
        listener.onFinished(timeMs, outputFile);
    }

    /**
     * Runs the encode on the caller's thread; the instance must already hold parameters, which
     * only startEncoding sets.
     */
    public static void runEncodeTask(CameraVideoEncoder encoder) {
        encoder.encodeVideo();
    }

    /**
     * Inner class, so it reads and changes the enclosing encoder's flag, encoder reference and
     * output file.
     */
    public class EncodingHandle {

        public void cancel() {
            L.debug("cancel encode");

            // The flag is set first so byte and progress updates and errors stop being posted.
            cancelled.set(true);
            MediaEncoder mediaEncoder = currentEncoder.get();

            // With a running encoder it is released and a cancel is posted; with none, nothing is
            // posted here, and the check at the top of encodeVideo posts it if the task has not
            // yet started.
            if (mediaEncoder != null) {
                mediaEncoder.release();
                currentEncoder.set(null);
                checkCancelled();
            }
        }

        /**
         * Null after a failed encode; before completion the file exists but may be incomplete.
         */
        public File getOutputFile() {
            return outputFile;
        }

    }

}
