/*
 * Holds string key constants and nothing else: there are no methods, so all reading and writing
 * with these keys happens in the callers. The keys are grouped by area. Message, beauty and
 * colour-table keys come first, then sticker, segment, word-sticker and compositor keys, and last
 * the filter-setting, parameter and detection keys. Each value is a distinct literal, so keys with
 * similar wording still name separate entries.
 */
package com.zalsaza.gpuimagefilter.utils;

public class FilterParamKeys {
    /**
     * These are non-final statics, unlike the final constants from colorTableParam1Key on. They
     * are not compile-time constants, so they cannot serve as switch case labels, and an
     * assignment anywhere in the process changes the key for every user.
     */
    public static String filterMessageKey = "key_filter_message_key";
    public static String filterMessageValueKey = "key_filter_message_value";
    public static String beautyFaceParamKey = "key_beauty_face_param";
    public static String colorTableParamKey = "key_color_table_param";
    public static final String colorTableParam1Key = "key_color_table_param1";
    public static final String colorTableParam2Key = "key_color_table_param2";
    public static final String ratioKey = "key_ratio";
    public static final String isVerticalKey = "key_isvertical";
    public static final String effectParamKey = "key_effectParam";
    public static final String supportSeekingKey = "key_supportSeeking";
    public static final String seekTimeOffsetKey = "key_seekTimeOffset";


    /**
     * Face-mesh avatar keys: an image path, a model path and an output file.
     */
    public static final String faceMeshAvatarImagePathKey = "key_face_mesh_avatar_imagepath";
    public static final String faceMeshAvatarModelPathKey = "key_face_mesh_avatar_modelpath";
    public static final String faceMeshAvatarOutputFileKey = "key_face_mesh_avatar_outputfile";


    /**
     * Edit-sticker placement keys: a directory and camera array, then translation, rotation and
     * scale, then a rect split into four keys L, T, W and H. The rect values drop the underscore
     * before the letter, as in key_editsticker_effectrectL.
     */
    public static final String editStickerEffectDirectoryKey = "key_editsticker_effect_directory";
    public static final String editStickerEffectCameraArrayKey = "key_editsticker_effect_cameraarray";
    public static final String editStickerEffectTransXKey = "key_editsticker_effect_transX";
    public static final String editStickerEffectTransYKey = "key_editsticker_effect_transY";
    public static final String editStickerEffectRotationKey = "key_editsticker_effect_rotation";
    public static final String editStickerEffectScaleKey = "key_editsticker_effect_scale";
    public static final String editStickerEffectRectLKey = "key_editsticker_effectrectL";
    public static final String editStickerEffectRectTKey = "key_editsticker_effectrectT";
    public static final String editStickerEffectRectWKey = "key_editsticker_effectrectW";
    public static final String editStickerEffectRectHKey = "key_editsticker_effectrectH";
    /**
     * Fade-out is split into a start-time key and a separate use-flag key.
     */
    public static final String editStickerFadeoutStartTimeKey = "key_editsticker_fadeout_starttime";
    public static final String editStickerUseFadeoutKey = "key_editsticker_use_fadeout";

    public static String mp4NameKey = "key_mp4_name";

    /**
     * Segment keys use CamelCase values such as key_MaskVideoEffectPath, which differs from
     * key_maskvideo_effectpath held by maskVideoEffectPathKey below, so the two mask-path keys
     * never collide.
     */
    public static final String videoWidthKey = "key_VideoWidth";
    public static final String videoHeightKey = "key_VideoHeight";
    public static final String segmentMaskVideoEffectPathKey = "key_MaskVideoEffectPath";
    public static final String segmentStartPtsKey = "key_SegmentStartPts";
    public static final String segmentContinuesKey = "key_SegmentContinues";
    public static final String segmentDurationKey  = "key_SegmentDuration";

    public static final String segmentVideoPathKey = "key_SegmentVideoPath";

    /**
     * Particle colour is stored as three separate component keys R, G and B rather than one value.
     */
    public static final String editStickerTrackerConfigFlagKey = "key_editsticker_trackerconfig_flag";
    public static final String editStickerParticleColorRKey = "key_editsticker_particlecolorR";
    public static final String editStickerParticleColorGKey = "key_editsticker_particlecolorG";
    public static final String editStickerParticleColorBKey = "key_editsticker_particlecolorB";
    public static final String editStickerUiconfListKey = "key_editsticker_uiconf_list";
    /**
     * The stored text reads ration2background while the field name says Ratio2Background; stored
     * data must use the literal string.
     */
    public static final String editStickerRatio2BackgroundKey = "key_editsticker_ration2background";
    public static final String basketballPathParamKey = "key_basketball_path_param";
    public static final String gamePathParamKey = "key_gamepath_param";
    public static final String paramOndexKey = "key_param_ondex";
    public static final String paramPuzzleDirKey = "key_param_puzzle_dir";
    public static final String stretchLevelKey = "key_stretch_level";
    public static final String thinFaceParamKey = "key_thin_face_param";
    public static final String effectDirKey = "key_effect_dir";
    /**
     * Word-sticker keys: an effect path, an origin given as separate X and Y keys, and a start and
     * end time.
     */
    public static final String wordStickerEffectPathKey = "key_wordsticker_effectpath";
    public static final String wordStickerOriginXKey = "key_wordsticker_originx";
    public static final String wordStickerOriginYKey = "key_wordsticker_originy";
    public static final String wordStickerStartTimeKey = "key_wordsticker_starttime";
    public static final String wordStickerEndTimeKey = "key_wordsticker_endtime";
    public static final String decodedVideoEffectPathKey = "key_decodedvideo_effectpath";
    public static final String decodedVideoInfoKey = "key_decodedvideo_info";
    public static final String mergedVideoEffectPathKey = "key_mergedvideo_effectpath";
    public static final String maskVideoEffectPathKey="key_maskvideo_effectpath";
    /**
     * Compositor keys under four names: the source JSON, transition functions JSON, OF effect
     * functions JSON and time ranges JSON.
     */
    public static final String compositorSourceJsonKey = "key_CompositorSourceJson";
    public static final String transitionFuncsJsonKey="key_TransitionFuncsJson";
    public static final String ofEffectFuncsJsonKey="key_OFEffectFuncsJson";
    public static final String timeRangesJsonKey="key_TimeRangesJson";

    /**
     * The filter-setting keys are again non-final statics; startPtsKey, endPtsKey and lastPtsKey
     * are three distinct entries.
     */
    public static String filterSettingKey = "key_filter_setting";
    public static String filterIdKey = "key_filter_id";
    public static String filterTypeKey = "key_filter_type";
    public static String filterGroupTypeKey = "key_filter_group_type";
    public static String zOrderKey = "key_z_order";
    public static String filterCfgKey = "key_filter_cfg";
    public static String startPtsKey = "key_start_pts";
    public static String endPtsKey = "key_end_pts";
    public static String lastPtsKey = "key_last_pts";
    public static String parameterKey = "key_parameter";
    public static String parameterIdKey = "key_parameter_id";
    public static String parameterClassKey = "key_parameter_class";
    public static String parameterIndexKey = "key_parameter_index";
    public static String opTypeKey = "key_op_type";
    /**
     * The uiconf and privateconf groups each pair a length key with separate key and value keys.
     */
    public static String uiconfLenKey = "key_uiconf_len";
    public static String uiconfKeyKey = "key_uiconf_key";
    public static String uiconfValueKey = "key_uiconf_value";
    public static String privateconfLenKey = "key_privateconf_len";
    public static String privateconfKeyKey = "key_privateconf_key";
    public static String privateconfValueKey = "key_privateconf_value";
    public static String dataDetectionKey = "key_datadetection";
    public static String dataDetectionPointInfoKey = "key_datadetectionpointinfo";
    /**
     * The value key_filter_message here is distinct from key_filter_message_key held by
     * filterMessageKey at the top, despite the shared prefix.
     */
    public static String filterMessagePtsmsKey = "key_filter_message_ptsms";
    public static String filterMessageBodyKey = "key_filter_message";
    public static String filterMessageLenKey = "key_filter_message_len";
}
