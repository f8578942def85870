/*
 * Edits one still image on the GPU. The bitmap is fed through an image input, a face-detection
 * filter group and a screen endpoint inside a capture pipeline. Face and body landmark detection
 * on the CPU fill an MMCVInfo, which is pushed into the group to drive skin, eye, thin-face and
 * body warps. The init overloads build the graph, and the setters change filters or warp levels
 * and redraw. startImageProcess appends a final blend filter and requests a capture, whose
 * callback writes a JPEG and reports the path; release tears the graph down.
 */
package com.mm.mediasdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;

import com.core.glcore.cv.MMCVInfo;
import com.core.glcore.cv.MMFrameInfo;
import com.core.glcore.cv.MMParamsInfo;
import com.core.glcore.util.BitmapPrivateProtocolUtil;
import com.core.glcore.util.BodyLandHelper;
import com.immomo.moment.mediautils.BodyWarpProcessor;
import com.mm.mdlog.MDLog;
import com.mm.mediasdk.dynamicresources.DynamicResourceManager;
import com.mm.mediasdk.filter.FilterController;
import com.mm.mediasdk.render.CapturePipeline;
import com.mm.mediasdk.utils.FilterUtils;
import com.mm.mediasdk.utils.ImageUtil;
import com.mm.mediasdk.utils.UIUtils;
import com.mm.mmutil.FileUtil;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.mask.FaceDetectSingleLineGroup;
import com.momo.mcamera.mask.StickerAdjustFilter;
import com.momocv.bodylandmark.BodyLandmarkPostInfo;
import com.momocv.videoprocessor.VideoProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;
import project.android.imageprocessing.input.ImageResourceInput;
import project.android.imageprocessing.output.ScreenEndpoint;

/**
 * changeToFilter, startImageProcess and applyCvInfo use pipeline and fastImageView without null
 * checks, so one of the init overloads has to return true before they are called.
 */
public final class ImageProcessImpl implements IImageProcess {
    private static final String TAG = "ImageProcess";

    /**
     * Owns the render graph rooted at imageInput; graph or detection changes are wrapped in
     * pauseRendering/startRendering, and its captureRequested flag plus captureListener produce
     * the output bitmap.
     */
    private CapturePipeline pipeline;

    private FastImageProcessingView fastImageView;

    /**
     * 图像输入
     */
    private GLTextureOutputRenderer imageInput;

    /**
     * 图像渲染管线中最终画面的渲染端点
     */
    private ScreenEndpoint screenEndpoint;

    /**
     * Taken from imageFilter in init; it sits between imageInput and screenEndpoint, receives
     * detection results via setMMCVInfo, and gets the blend filter appended in startImageProcess.
     */
    private FaceDetectSingleLineGroup faceDetectGroup;

    /**
     * 负责开启图像输入，处理人脸检测信息，处理滤镜，美型等
     */
    private FilterController imageFilter;

    /**
     * 表情贴纸
     */
    private StickerAdjustFilter stickerFilter;

    /**
     * 保存的路径
     */
    private String savePath;

    /**
     * 大眼和瘦脸参数
     */
    private float eyeScale;
    private float thinScale;

    /**
     * 图片尺寸
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * Receives onProcessCompleted from the capture callback and onProcessFailed from saveBitmap;
     * may be null.
     */
    private ImageProcessListener listener;

    /**
     * 预设滤镜
     */
    private List<MMPresetFilter> presetFilters = new CopyOnWriteArrayList<>();

    /**
     * The image being edited; both detection paths read its size and pixels, and release recycles
     * it.
     */
    private Bitmap sourceBitmap;

    /************************** 大眼美型: 相关变量，参数设置 ***********************/

    /**
     * CV模型是否加载
     */
    private boolean modelLoaded;

    // Cv解析出来的信息
    private MMCVInfo cvInfo;

    // Cv参数
    private MMParamsInfo params = new MMParamsInfo(1);

    // 传入的图片帧信息
    private MMFrameInfo faceFrame;

    /**
     * Created lazily by the first face detection and released in release.
     */
    private VideoProcessor videoProcessor;

    /**
     * Holds exactly two paths, face detection model then alignment model, or null when either file
     * is missing.
     */
    private List<String> modelPaths;

    /**
     * 图片字节
     */
    private byte[] rgbData;

    /**
     * 检测的次数
     */
    private int detectRetries = 0;

    /************************** 大长腿、大头、细腰: 相关变量，参数设置 ***********************/


    private BodyWarpProcessor bodyWarpProcessor = null;
    /**
     * Reused across body detections; BodyLandHelper.process writes landmarks into it.
     */
    private BodyLandmarkPostInfo bodyLandmarkInfo;

    /**
     * 是否已尝试加载 Body Land 的 模型
     */
    private boolean bodyModelLoaded;

    /**
     * Body Land 检测使用的图片帧
     */
    private MMFrameInfo bodyFrame;

    /**
     * 图片的 NV21 数据
     */
    private byte[] nv21Data;

    /**
     * 是否正在处理图片
     */
    private AtomicBoolean processing = new AtomicBoolean(false);

    /**
     * 中间腰部的参数
     */
    private float bodyWarpMiddle = 0.55f;

    /**
     * True from the start of startImageProcess until the capture callback has saved the bitmap and
     * cleared the flag.
     */
    @Override
    public boolean isProcessing() {
        return processing.get();
    }

    @Override
    public boolean init(Context context, String imagePath, FastImageProcessingView glSurfaceView, String savePath) {
        int screenWidth = UIUtils.getScreenWidth();
        int screenHeight = UIUtils.getScreenHeight();
        // The screen size only bounds the fallback decode; a 1080x2340 screen gives bounds of
        // 720x1280.
        if (screenWidth > 720) {
            screenWidth = 720;
        }
        if (screenHeight > 1280) {
            screenHeight = 1280;
        }
        // The private-protocol loader is tried first, and the file is decoded and resized only
        // when it yields null; if both yield null, init returns false and builds nothing.
        Bitmap bitmap = BitmapPrivateProtocolUtil.getBitmap(imagePath);
        if (bitmap == null) {
            bitmap = ImageUtil.loadResizedImage(new File(imagePath), screenWidth, screenHeight);
        }
        if (bitmap == null) {
            return false;
        }
        return init(context, bitmap, glSurfaceView, savePath);
    }

    @Override
    public boolean init(Context context, Bitmap bitmap, FastImageProcessingView glSurfaceView, String savePath) {
        this.savePath = savePath;
        fastImageView = glSurfaceView;
        sourceBitmap = bitmap;

        stickerFilter = new StickerAdjustFilter(context);
        imageFilter = new FilterController(context, stickerFilter, presetFilters);
        // imageMode is set and mixing is forced to full strength before the first filter switch,
        // with id -1, beauty on and intensity 0.
        imageFilter.imageMode = true;
        if (imageFilter.mixFilter != null) {
            imageFilter.mixFilter.changeMix(1.0f);
        }
        imageFilter.changeToFilter(-1, true, 0);
        faceDetectGroup = imageFilter.faceDetectGroup;

        // These dimensions feed the RGBA stride of the face frame and the sizes given to cvInfo
        // and the body warp.
        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();
        pipeline = new CapturePipeline();
        glSurfaceView.setPipeline(pipeline);
        imageInput = new ImageResourceInput(glSurfaceView, sourceBitmap);
        screenEndpoint = new ScreenEndpoint(pipeline);
        // Targets are wired from the endpoint backwards before the input becomes the pipeline root
        // and rendering starts.
        faceDetectGroup.addTarget(screenEndpoint);
        imageInput.addTarget(faceDetectGroup);
        pipeline.addRootRenderer(imageInput);
        pipeline.startRendering();
        // Runs when a requested capture completes. If saving fails, saveBitmap has already called
        // onProcessFailed, and onProcessCompleted then follows with an empty path.
        pipeline.captureListener = new CapturePipeline.OnCaptureListener() {
            @Override
            public void onCapture(final Bitmap bitmap) {
                final String path = saveBitmap(bitmap);

                // Recycle
                if (isBitmapValid(bitmap)) {
                    bitmap.recycle();
                }
                processing.set(false);
                if (listener != null) {
                    listener.onProcessCompleted(path);
                }
            }
        };
        glSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
        // imageFilter gets the pipeline only after the graph is built and rendering has started.
        imageFilter.pipeline = pipeline;
        return true;
    }


    @Override
    public void initFilters(List<MMPresetFilter> filters) {
        // A null list throws; an empty list is accepted.
        if (filters == null) {
            throw new RuntimeException("滤镜列表不可设置为空");
        }
        // The list is refilled in place because this same object was handed to FilterController in
        // init.
        presetFilters.clear();
        presetFilters.addAll(filters);
    }

    @Override
    public void changeToFilter(int filterId, boolean isBeauty, float filterIntensity) {
        // Rendering is paused while the filter chain changes. The stored detection result is
        // pushed to the group again before one redraw is requested.
        pipeline.pauseRendering();
        imageFilter.changeToFilter(filterId, isBeauty, filterIntensity);
        if (cvInfo != null) {
            faceDetectGroup.setMMCVInfo(cvInfo);
        }

        pipeline.startRendering();
        fastImageView.requestRender();
    }

    @Override
    public void setFilterOrientation(boolean isFront) {
        if (imageFilter != null) {
            imageFilter.setFilterOrientation(isFront);
        }
    }

    @Override
    public void setSkinLevel(float value) {
        // The counter is reset first so that the retry guard in updateBigEyeAndThin cannot skip
        // the detection below.
        detectRetries = 0;
        if (imageFilter == null) {
            return;
        }
        // With no detection result yet, face detection runs first, using the last eye and thin
        // scales (0 if never set).
        if (cvInfo == null) {
            updateBigEyeAndThin(this.eyeScale, this.thinScale);
        }
        imageFilter.setSkinLevel(value);
        applyCvInfo(cvInfo);
    }

    @Override
    public void setSkinLightingLevel(float value) {
        if (imageFilter == null) {
            return;
        }
        if (cvInfo == null) {
            updateBigEyeAndThin(this.eyeScale, this.thinScale);
        }
        imageFilter.setSkinLightingLevel(value);
        applyCvInfo(cvInfo);
        detectRetries = 0;
    }

    @Override
    public void setFilterIntensity(float value) {
        if (imageFilter != null) {
            imageFilter.setFilterIntensity(value);
        }
    }

    @Override
    public void setSkinAndLightingLevel(float skinLevelValue, float lightingLevelValue) {
        if (imageFilter == null) {
            return;
        }
        if (cvInfo == null) {
            updateBigEyeAndThin(this.eyeScale, this.thinScale);
        }
        imageFilter.setSkinLevel(skinLevelValue);
        imageFilter.setSkinLightingLevel(lightingLevelValue);
        applyCvInfo(cvInfo);
        detectRetries = 0;
    }

    /**
     * Runs face detection on the cached RGBA copy of the source bitmap with the given warp levels.
     * It stores or merges the result into cvInfo and applies it when a face is found, retrying
     * otherwise.
     */
    @Override
    public void updateBigEyeAndThin(float faceEyeScale, float faceThinScale) {
        MDLog.i(TAG, "updateBigEyeAndThin %f - %f", faceEyeScale, faceThinScale);
        this.eyeScale = faceEyeScale;
        this.thinScale = faceThinScale;

        // The guard bounds retries: starting from 0, runs with counts 0 through 5 each process a
        // frame, and the call made at count 6 returns here, giving six detections at most.
        if (detectRetries > 5) {
            return;
        }

        // The pixel copy and the frame wrapping it are built once and reused by every later
        // detection.
        if (rgbData == null) {
            rgbData = ImageUtil.bitmap2RGB(sourceBitmap);
        }

        if (faceFrame == null) {
            this.faceFrame = new MMFrameInfo();
            faceFrame.setFormat(4);
            faceFrame.setWidth(sourceBitmap.getWidth());
            faceFrame.setHeight(sourceBitmap.getHeight());
            faceFrame.setDataPtr(this.rgbData);
            faceFrame.setDataLen(this.rgbData.length);
            // 每像素 4 字节
            faceFrame.setStep_(this.imageWidth * 4);
        }

        if (this.params == null) {
            this.params = new MMParamsInfo(1);
        }

        this.params.setRotateDegree(0);
        this.params.setRestoreDegree(0);
        this.params.setFlipedShow(false);
        this.params.setBeautySwitch(true);
        this.params.setSkinSwitch(true);
        this.params.setDetect_single_frame(true);
        this.params.setAsynchronousFaceDetect(false);
        // The thin scale goes to warp level 1 and the eye scale to warp level 2; the scales were
        // stored above before the guard, so the setters can reuse them.
        this.params.setWarpType(9);
        this.params.setWarpLevel1(faceThinScale);
        this.params.setWarpLevel2(faceEyeScale);
        this.params.setFaceDetectDebugOn(false);
        this.params.setUse_npd(false);

        if (videoProcessor == null) {
            videoProcessor = new VideoProcessor();
        }

        // Models are looked up until a load succeeds. If either file is missing, modelPaths stays
        // null, LoadModel is not called and the next call searches again, while ProcessFrame below
        // still runs.
        if (!modelLoaded) {
            List<String> modelPathList = new ArrayList<>();
            File modelFile = DynamicResourceManager.getInstance().getResource("mmcv_android_mace_fd_model");
            if (modelFile != null && FileUtil.isValidFile(modelFile)) {
                modelPathList.add(modelFile.getAbsolutePath());
            }

            modelFile = DynamicResourceManager.getInstance().getResource("mmcv_android_fa_model");
            if (modelFile != null && FileUtil.isValidFile(modelFile)) {
                modelPathList.add(modelFile.getAbsolutePath());
            }
            if (modelPathList.size() == 2) {
                modelPaths = modelPathList;
            } else {
                modelPaths = null;
            }

            if (modelPaths != null && modelPaths.size() >= 2) {
                modelLoaded = videoProcessor.LoadModel(modelPaths.get(0), modelPaths.get(1));
            }
        }

        // Each call detects into a fresh MMCVInfo; this local shadows the field, so the face count
        // test below reads the new result.
        MMCVInfo cvInfo = new MMCVInfo();
        videoProcessor.ProcessFrame(faceFrame.getFrame(), this.params.getParams(), cvInfo.getVideoInfo());
        cvInfo.adjustMMCVInfo(9);
        cvInfo.setFrontCamera(false);
        cvInfo.setCameraDegree(0);
        cvInfo.setRestoreDegree(0);
        cvInfo.setFrameData(this.rgbData);
        cvInfo.setWidth(imageWidth);
        cvInfo.setHeight(imageHeight);
        // The first result is kept whole; later runs copy only the source and destination warp
        // points into it, so other data on the stored object stays as first set.
        if (this.cvInfo == null) {
            this.cvInfo = cvInfo;
        } else {
            this.cvInfo.dstWarpPoints = cvInfo.dstWarpPoints;
            this.cvInfo.srcWarpPoints = cvInfo.srcWarpPoints;
        }

        // With no face, the counter rises and detection recurses; otherwise the stored result is
        // pushed to the graph.
        if (cvInfo.getMaxFaceCnt() <= 0) {
            detectRetries += 1;
            updateBigEyeAndThin(faceEyeScale, faceThinScale);
        } else {
            applyCvInfo(this.cvInfo);
        }
        // Reset on every exit path after detection, including each level of the retry recursion as
        // it unwinds.
        detectRetries = 0;

    }

    /**
     * Runs body landmark detection on the source pixels, then has BodyWarpProcessor write body
     * warp data into cvInfo for the given width and leg length.
     */
    @Override
    public void updateBodyWarpAndLegLen(float bodyWarpWidth, float bodyWarpLegsLength) {
        // The NV21 conversion is done once; here it serves only as a gate, since a null result
        // makes the method return before any detection.
        if (nv21Data == null) {
            nv21Data = ImageUtil.getNV21Byte(imageWidth, imageHeight, sourceBitmap);
        }
        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();
        // The buffer is sized from the bitmap's row bytes times its height and receives a fresh
        // pixel copy on every call.
        ByteBuffer byteBuffer = ByteBuffer.allocate(sourceBitmap.getRowBytes() * sourceBitmap.getHeight());
        sourceBitmap.copyPixelsToBuffer(byteBuffer);

        if (nv21Data == null) {
            return;
        }
        // The flag is set whether or not the model file was found, so the lookup happens once per
        // instance.
        if (!bodyModelLoaded) {
            File modelFile = DynamicResourceManager.getInstance().getResourceThenLoad("mmcv_android_bodylandmark_model");
            if (modelFile != null && modelFile.exists()) {
                BodyLandHelper.setModelTypeAndPath(true, modelFile.getPath());
            }
            bodyModelLoaded = true;
        }

        // Built once, from the buffer of the first call that reaches this point.
        if (bodyFrame == null) {
            bodyFrame = new MMFrameInfo();
            bodyFrame.setFormat(4);
            bodyFrame.setWidth(imageWidth);
            bodyFrame.setHeight(imageHeight);
            bodyFrame.setDataPtr(byteBuffer.array());
            bodyFrame.setDataLen(byteBuffer.array().length);
            bodyFrame.setStep_(imageWidth * 4);
        }

        // Tracking is switched on and then off, so detection runs with tracking off and treats the
        // image as a single frame.
        MMParamsInfo bodyParams = new MMParamsInfo(5);
        bodyParams.setUseTracking(true);
        bodyParams.setRotateDegree(0);
        bodyParams.setRestoreDegree(0);
        bodyParams.setFlipedShow(false);
        bodyParams.setUseTracking(false);
        bodyParams.setBodyLandDetectSingleFrame(true);

        // Body Land Mark 重新检测更新坐标
        if (bodyLandmarkInfo == null) {
            bodyLandmarkInfo = new BodyLandmarkPostInfo();
        }
        try {
            BodyLandHelper.process(bodyFrame, bodyParams, bodyLandmarkInfo);
            if (bodyWarpProcessor == null) {
                bodyWarpProcessor = new BodyWarpProcessor();
            }
            // The middle (waist) parameter is fixed at bodyWarpMiddle, 0.55, for every call.
            bodyWarpProcessor.setBodyWarpParam(bodyWarpWidth, bodyWarpMiddle, bodyWarpLegsLength);

            // A fresh MMCVInfo is made when face detection has not run, so body warping works on
            // its own.
            if (cvInfo == null) {
                cvInfo = new MMCVInfo();
            }

            // Gradual switching is turned off so the warp is applied at full strength in one pass.
            bodyWarpProcessor.openGradualSwitch(false);
            bodyWarpProcessor.processBodyWarp(cvInfo, imageWidth, imageHeight, 0, 0, false, bodyLandmarkInfo);
            // When both levels are 0, the body warp info is cleared, so the redraw shows no body
            // deformation.
            if (bodyWarpWidth == 0 && bodyWarpLegsLength == 0) {
                if (cvInfo != null && cvInfo.getBodyWarpInfo() != null) {
                    cvInfo.setBodyWarpInfo(null);
                }
            }
            applyCvInfo(cvInfo);
        } catch (Exception exception) {
            // Detection or warp errors are only logged; cvInfo is left as the processor left it
            // and nothing is redrawn.
            MDLog.e(TAG, "Body Land Detect Error !!!");
        }
        detectRetries = 0;
    }


    /**
     * Starts the final render. Inputs wider than bitmapWidth are scaled; a 1440-wide background
     * with bitmapWidth 720 is zoomed to 720 by bitmapHeight, while narrower ones pass through
     * unchanged.
     */
    @Override
    public void startImageProcess(Bitmap bgBitmap, Bitmap fgBitmap, int bitmapWidth, int bitmapHeight) {
        processing.set(true);
        if (isBitmapValid(bgBitmap) && bgBitmap.getWidth() > bitmapWidth) {
            bgBitmap = ImageUtil.zoomBitmap(bgBitmap, bitmapWidth, bitmapHeight);
        }
        if (isBitmapValid(fgBitmap) && fgBitmap.getWidth() > bitmapWidth) {
            fgBitmap = ImageUtil.zoomBitmap(fgBitmap, bitmapWidth, bitmapHeight);
        }


        // The blend filter built from both bitmaps is appended to the group while rendering is
        // paused, and the current detection result is reapplied.
        BasicFilter filter = FilterUtils.newFilter(bgBitmap, fgBitmap);
        pipeline.pauseRendering();
        faceDetectGroup.AddEndFilter(filter);
        if (cvInfo != null) {
            faceDetectGroup.setMMCVInfo(cvInfo);
        }
        pipeline.startRendering();
        fastImageView.requestRender();
        // The capture flag is set after the redraw request, and the pipeline's captureListener
        // then saves the result and clears processing.
        pipeline.captureRequested = true;
    }

    @Override
    public void setImageProcessListener(ImageProcessListener listener) {
        this.listener = listener;
    }

    /**
     * Cached pixel data, detection state, the face processor, the source bitmap and the body warp
     * processor are dropped on the calling thread. The render graph is detached and destroyed in a
     * runnable queued on the view.
     */
    @Override
    public void release() {
        nv21Data = null;
        rgbData = null;
        bodyFrame = null;
        faceFrame = null;
        cvInfo = null;
        if (videoProcessor != null) {
            videoProcessor.Release();
            videoProcessor = null;
        }
        if (isBitmapValid(sourceBitmap)) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (bodyWarpProcessor != null) {
            bodyWarpProcessor.release();
            bodyWarpProcessor = null;
        }
        BodyLandHelper.release();

        // The queued runnable clears targets and destroys the endpoint and pipeline, each only if
        // it is non-null.
        fastImageView.queueEvent(new Runnable() {
            @Override
            public void run() {
                MDLog.i(TAG, "releaseInReaderThread release ");
                if (faceDetectGroup != null) {
                    faceDetectGroup.clearTarget();
                }
                if (imageInput != null) {
                    imageInput.clearTarget();
                }
                if (screenEndpoint != null) {
                    screenEndpoint.destroy();
                }
                if (pipeline != null) {
                    pipeline.destroy();
                }
            }
        });

    }

    /**
     * 判断Bitmap是否可用（非空且未回收）
     */
    private static boolean isBitmapValid(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        return true;
    }

    /**
     * 保存图片
     */
    private String saveBitmap(Bitmap bitmap) {
        // Overwrites or creates the file at savePath as a quality-100 JPEG and returns its
        // absolute path. On any exception it logs, notifies onProcessFailed and returns an empty
        // string.
        try {
            File newFile = new File(savePath);
            newFile.createNewFile();
            try (FileOutputStream fOut = new FileOutputStream(newFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
            }
            return newFile.getAbsolutePath();
        } catch (Exception exception) {
            MDLog.printErrStackTrace(TAG, exception);
            if (listener != null) {
                listener.onProcessFailed();
            }
            return "";
        }
    }

    /**
     * 将人脸/身体检测信息应用到渲染管线并重新渲染
     */
    private void applyCvInfo(MMCVInfo cvInfo) {
        // Pushes the given detection result into the group between a pause and a restart of
        // rendering and requests one redraw; nothing happens before init sets faceDetectGroup.
        if (faceDetectGroup != null) {
            pipeline.pauseRendering();
            faceDetectGroup.setMMCVInfo(cvInfo);
            pipeline.startRendering();
            fastImageView.requestRender();
        }
    }
}
