package ads.impl.base;

/**
 * Activity 跳转Request Code
 */
@SuppressWarnings("unused")
public class  ActivityRequests {
    /**
     * Request codes for activity results; these values do not clash with those in RequestCodes.
     */
    public static final int REQUEST_EDIT_PHOTO = 2010;
    public static final int REQUEST_TAKE_PHOTO = 2011;
    public static final int REQUEST_PICK_IMAGE = 3010;
    public static final int REQUEST_PICK_IMAGE_ALT = 3011;

    /**
     * 编辑图片路径参数Key
     */
    public static final String EDIT_PHOTO_PATH_KEY = "edit_photo_path_key";
    /**
     * 拍照Takephoto方法Key，方法描述见{@link TakePhotoMethod}
     */
    public static final String TAKE_PHOTO_METHOD_KEY = "take_photo_method_key";
    /**
     * 选中项参数key
     */
    public static final String ACT_EXTRA_KEY_SELECTED = "act_extra_key_selected";
    /**
     * 头像剪切样式Key，布局见{@link ClipStyle}
     */
    public static final String ACT_STYLE_KEY = "act_style_key";
    /**
     * 头像剪切参数key
     */
    public static final String PORTRAIT_CLIP_KEY = "portrait_clip_key";
    /**
     * 图片（视频）路径参数结果key
     */
    public static final String RESULT_PATH_KEY = "result_path_key";
    /**
     * 区分图片还是视频的参数key
     */
    public static final String IS_VIDEO = "isVideo";

    /**
     * Values stored under ACT_STYLE_KEY.
     */
    public interface ClipStyle {
        int STYLE_1 = 1;
        int STYLE_2 = 2;
        int STYLE_3 = 3;
        int STYLE_4 = 4;
        int STYLE_5 = 5;
    }

    /**
     * Values stored under TAKE_PHOTO_METHOD_KEY.
     */
    public interface TakePhotoMethod {
        int METHOD_0 = 0;
        int METHOD_1 = 1;
        int METHOD_2 = 2;
        int METHOD_3 = 3;
    }
}
