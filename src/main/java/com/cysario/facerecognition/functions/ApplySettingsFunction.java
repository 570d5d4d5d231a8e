/*
 * Copies a settings object from ActionScript into the StreamHandler.Settings held by the shared
 * FaceRecognition. It sets the processing thread count, then calls applySettings. Every property
 * is read into a local before any settings field is written. A missing property or one of the
 * wrong type therefore throws before the settings change at all.
 */
package com.cysario.facerecognition.functions;

import com.cysario.facerecognition.FaceRecognitionANE;
import com.cysario.facerecognition.utils.AIRUtil;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import ru.welreria.facesdk.StreamHandler;

public class ApplySettingsFunction extends AbstractFREFunction {
    @Override
    public FREObject call(final FREContext context, FREObject[] args) {
        // The argument must carry every property named below. A null property value fails on its
        // getter and aborts the whole call.
        FREObject arg = args[0];
        try {
            boolean isUseDemographics = arg.getProperty("useDemographics").getAsBool();
            boolean isUseAttributes = arg.getProperty("useAttributes").getAsBool();
            boolean isUseIdentification = arg.getProperty("useIdentification").getAsBool();
            boolean isUseEmotions = arg.getProperty("useEmotions").getAsBool();
            boolean isUseSmile = arg.getProperty("useSmile").getAsBool();
            boolean isUseMasks = arg.getProperty("useMasks").getAsBool();
            int fdPeriod = arg.getProperty("fdPeriod").getAsInt();
            // FREObject has no float getter, so float properties go through AIRUtil.floatValue.
            float iouThreshold = AIRUtil.floatValue(arg.getProperty("iouThreshold"));
            float minFDConfidence = AIRUtil.floatValue(arg.getProperty("minFDConfidence"));
            float minFTConfidence = AIRUtil.floatValue(arg.getProperty("minFTConfidence"));
            float frThreshold = AIRUtil.floatValue(arg.getProperty("frThreshold"));
            int maxFaceSize = arg.getProperty("maxFaceSize").getAsInt();
            int minFaceSize = arg.getProperty("minFaceSize").getAsInt();
            // This value is written to repeated_process_delay, not to a field with a matching
            // name.
            int classificationRecognitionInterval = arg.getProperty("classificationRecognitionInterval").getAsInt();
            float masksDecay = AIRUtil.floatValue(arg.getProperty("masksDecay"));
            float glassesDecay = AIRUtil.floatValue(arg.getProperty("glassesDecay"));
            float headwearDecay = AIRUtil.floatValue(arg.getProperty("headwearDecay"));
            boolean isDemoMode = arg.getProperty("demoMode").getAsBool();
            int processingThreadsCount = arg.getProperty("processingThreadsCount").getAsInt();
            boolean isUseEarlyProcessing = arg.getProperty("useEarlyProcessing").getAsBool();
            // The early processing values are written even when useEarlyProcessing is false.
            int earlyProcessingMinFaceSize = arg.getProperty("earlyProcessingMinFaceSize").getAsInt();
            float earlyProcessingMinPitch = AIRUtil.floatValue(arg.getProperty("earlyProcessingMinPitch"));
            float earlyProcessingMaxPitch = AIRUtil.floatValue(arg.getProperty("earlyProcessingMaxPitch"));
            float earlyProcessingMaxYawDeviation = AIRUtil.floatValue(arg.getProperty("earlyProcessingMaxYawDeviation"));
            int firstProcessDelay = arg.getProperty("firstProcessDelay").getAsInt();
            int trackTimeToLive = arg.getProperty("trackTimeToLive").getAsInt();

            // The Settings object is fetched from the shared FaceRecognition and its nested
            // processing, decay and early_processing groups are modified in place.
            StreamHandler.Settings settings = FaceRecognitionANE.getInstance().getFaceRecognition().getSettings();

            settings.processing.do_demographics = isUseDemographics;
            settings.processing.do_attributes = isUseAttributes;
            settings.processing.do_recognition = isUseIdentification;
            settings.processing.do_emotions = isUseEmotions;
            settings.processing.do_smile = isUseSmile;
            settings.processing.do_masks = isUseMasks;
            // fdPeriod, the confidence thresholds and the face size limits are copied without any
            // range check. Their meaning and valid ranges are decided by the SDK.
            settings.fd_period = fdPeriod;
            settings.iou_threshold = iouThreshold;
            settings.minimal_fd_confidence = minFDConfidence;
            settings.minimal_ft_confidence = minFTConfidence;
            settings.fr_threshold = frThreshold;
            settings.maximal_face_size = maxFaceSize;
            settings.minimal_face_size = minFaceSize;
            settings.first_process_delay = firstProcessDelay;
            settings.track_time_to_live = trackTimeToLive;
            settings.repeated_process_delay = classificationRecognitionInterval;

            settings.decay.masks = masksDecay;
            settings.decay.glasses = glassesDecay;
            settings.decay.headwear = headwearDecay;

            settings.demo_mode = isDemoMode;

            settings.do_early_processing = isUseEarlyProcessing;
            settings.early_processing.min_pitch = earlyProcessingMinPitch;
            settings.early_processing.max_pitch = earlyProcessingMaxPitch;
            settings.early_processing.max_yaw_deviation = earlyProcessingMaxYawDeviation;
            settings.early_processing.min_face_size = earlyProcessingMinFaceSize;

            // The thread count is not a Settings field and goes through its own setter, before
            // applySettings is called.
            FaceRecognitionANE.getInstance().getFaceRecognition().setProcessingThreadsCount(processingThreadsCount);
            // applySettings is called last, after every field above has been written.
            FaceRecognitionANE.getInstance().getFaceRecognition().applySettings();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
