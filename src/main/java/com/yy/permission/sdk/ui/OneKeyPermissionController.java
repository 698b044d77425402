/*
 * Holds the current permission-guide session and turns launch requests into intents for
 * OneKeyPermissionActivity, while also serving the session's texts, scan scene and permission list
 * to the guide UI. launch chooses one of four intent builders. guide_type is 2 when the session
 * lists other than exactly one permission and every permission has steps; otherwise it is 1.
 * onekey_need_scan follows the caller's GuideType. The needUi value stored by launch is copied
 * into every intent built afterwards. The text getters fall back to "" (or 0) without a session,
 * while getPermissionList and hasUngrantedPermission read sessionInfo directly.
 */
package com.yy.permission.sdk.ui;

import android.content.Context;
import android.content.Intent;

import com.dorvarex.lanvivan.basesdk.utils.Logger;
import com.yy.permission.sdk.action.ActionSequencer;

import java.util.List;

import ads.impl.base.GuideConfig;
import ads.impl.base.OneKeyGuideInfo;
import ads.impl.base.OneKeyPermissionSession;
import ads.impl.base.PermissionChecker;
import ads.impl.base.PermissionScanner;

/**
 * Process-wide singleton. Only the application context of the first getInstance call is kept; later
 * calls return the same instance and ignore their argument. Most methods read sessionInfo, so
 * setSessionInfo must run before them.
 */
public class OneKeyPermissionController {

    private Context context = null;
    /**
     * Only launch writes this field. Each intent builder copies it into onekey_need_ui, so calling
     * a builder directly reuses the last launch's value, or 1 if launch never ran.
     */
    private int needUi = 1; //是否需要显示onekey引导页面，0表示不需要，1表示需要

    private static OneKeyPermissionController instance = null;
    private OneKeyPermissionController(Context context) {
        this.context = context;
    }

    public static synchronized OneKeyPermissionController getInstance(Context context) {

        if (instance == null) {
            // Keeping the application context means the singleton never holds on to an Activity.
            instance = new OneKeyPermissionController(context.getApplicationContext());
            // The app's own scene (0) of the rule files, until a caller sets another session.
            instance.setSessionInfo(new OneKeyPermissionSession(OneKeyGuideInfo.load(context, 0), null));
        }
        return instance;
    }

    /**
     * setSessionInfo replaces the whole session. The getters that check for null return defaults
     * until it is set again.
     */
    private OneKeyPermissionSession sessionInfo = null;//当前所有功能相关信息

    /**
     * 启动空的引导流程
     * @param context
     */
    public static void startOneKeyActivity(Context context) {
        // The intent carries no extras, so the activity sees whatever defaults it uses for
        // guide_type, scan and UI. FLAG_ACTIVITY_NEW_TASK is required when the context is not an
        // Activity. Any failure to start, such as ActivityNotFoundException, is printed and
        // dropped.
        try {
            Intent intent = new Intent();
            intent.setClass(context, OneKeyPermissionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSessionInfo(OneKeyPermissionSession sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    public void startPermissionAction(ActionSequencer.ActionListener listener) {
        // The listener is registered before the scan starts with the session's scan config. Any
        // exception, including one from a null session, is printed and swallowed, so the caller
        // gets no signal that nothing started.
        try {
            ActionSequencer.ActionListener.set(listener);
            PermissionScanner.getInstance(context.getApplicationContext()).startScan(sessionInfo.getGuideInfo().getScanConfig());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getScene2() {
        // Returns 0 when there is no session. If a session exists but has no guide info, this
        // still throws.
        if (sessionInfo != null) {
            return sessionInfo.getGuideInfo().getScanConfig().getScene();
        }
        return 0;
    }

    public List<GuideConfig> getPermissionList() {
        // There is no null guard here, unlike the text getters. Callers can check isInfoMissing
        // first.
        return sessionInfo.getGuideInfo().permissionList;
    }

    public boolean isInfoMissing() {
        return sessionInfo == null;
    }

    public boolean hasUngrantedPermission() {
        // A permission counts as granted only when getPermissionStatus returns 3, the same value
        // passed as its third argument. The method returns true at the first permission that is
        // not granted, and false for an empty list. The log line queries each status a second
        // time.
        List<GuideConfig> permissionList = sessionInfo.getGuideInfo().permissionList;
        for (GuideConfig permission : permissionList) {
            Logger.info("OneKeyPermissionController", "permission " + permission.getTitle() + " is STATE_SUCCESS = "
                    + (PermissionChecker.getPermissionStatus(context, permission.getGuideType(), 3) == 3));
            if (PermissionChecker.getPermissionStatus(context, permission.getGuideType(),3) != 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * 启动函数,
     * @param context
     * @param GuideType 0表示不扫描直接打开引导，其他值表示需要先扫描
     * @param needUi 0表示不需要onekey的界面，1表示需要显示onekey的界面
     * @param functionName 功能名称
     */
    public void launch(Context context, int GuideType, int needUi, String functionName){
        // Example: three permissions, all with steps, and GuideType 5. needsOneKeyGuide is true,
        // so scanAndGuideAlt sends guide_type 2 with scan 1. With a single permission and
        // GuideType 0, openPermissionGuide sends guide_type 1 with scan 0. functionName reaches
        // the intent only through scanAndGuide.
        this.needUi = needUi;
        //首先判断是否仅为一个权限的引导，
        //其次判断是否有动作未处理
        if(needsOneKeyGuide(context)){
            if (GuideType == 0) {
                openPermissionGuideAlt(context);
            } else {
                scanAndGuideAlt(context);
            }
        }else{
            if(GuideType == 0){
                openPermissionGuide(context);
            }else {
                scanAndGuide(context, functionName);
            }
        }
    }
    /**
     * 是否需要显示onkey引导
     * @param context
     * @return
     */
    private boolean needsOneKeyGuide(Context context){
        // This returns false when there is no session, when there is exactly one permission, or
        // when any permission lacks steps. An empty list is not "single" and has nothing pending,
        // so it yields true.
        if(sessionInfo == null){
            return false;
        }
        if(hasSinglePermission()){
            return false;
        }
        return !hasPendingAction();
    }

    /**
     * This builder and the next three differ only in their extras: guide_type 1 or 2,
     * onekey_need_scan 0 or 1, and onekey_function in scanAndGuide alone. Start failures are
     * printed and swallowed.
     */
    public void openPermissionGuide(Context context){
        try {
            Intent intent = new Intent();
            intent.setClass(context, OneKeyPermissionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("guide_type", 1);
            intent.putExtra("onekey_need_scan", 0);//不需要扫描
            intent.putExtra("onekey_need_ui", needUi);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openPermissionGuideAlt(Context context) {
        try {
            Intent intent = new Intent();
            intent.setClass(context, OneKeyPermissionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("guide_type", 2);
            intent.putExtra("onekey_need_scan", 0);//不需要扫描
            intent.putExtra("onekey_need_ui", needUi);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void scanAndGuide(Context context, String functionName) {
        try {
            Intent intent = new Intent();
            intent.setClass(context, OneKeyPermissionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("guide_type", 1);
            intent.putExtra("onekey_need_scan", 1);//需要执行扫描
            intent.putExtra("onekey_need_ui", needUi);
            intent.putExtra("onekey_function", functionName);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void scanAndGuideAlt(Context context) {
        try {
            Intent intent = new Intent();
            intent.setClass(context, OneKeyPermissionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("guide_type", 2);
            intent.putExtra("onekey_need_scan", 1);//需要执行扫描
            intent.putExtra("onekey_need_ui", needUi);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setProgress(int progress) {
        // Progress is silently dropped when there is no session or no listener.
        if (sessionInfo != null && sessionInfo.getProgressListener() != null ) {
            sessionInfo.getProgressListener().onProgress(progress);
        }
    }

    /**
     * 是否仅为一个权限的引导
     * @return
     */
    private boolean hasSinglePermission(){
        // An empty list is not single. A null list would throw here, even though hasPendingAction
        // tolerates null.
        return sessionInfo.getGuideInfo().permissionList.size() == 1;
    }
    /**
     * 是否有动作没有处理
     * @return
     */
    private boolean hasPendingAction(){
        // A null list counts as nothing pending. Otherwise the first permission whose steps are
        // null makes the result true.
        List<GuideConfig> permissions = sessionInfo.getGuideInfo().permissionList;
        if(permissions == null){
            return false;
        }
        for(GuideConfig p: permissions){
            if(p.getSteps() == null)
                return true;
        }
        return false;
    }

    /**
     * Each text getter below follows the same pattern. It returns "" when there is no session or
     * no guide info, and otherwise returns the guide info's value, which may itself be null.
     */
    public String getTitle() {
        if(sessionInfo == null || sessionInfo.getGuideInfo() == null){
            return "";
        }
        return sessionInfo.getGuideInfo().getTitle();
    }
    public String getSubtitle(){
        if(sessionInfo == null || sessionInfo.getGuideInfo() == null){
            return "";
        }
        return sessionInfo.getGuideInfo().getSubtitle();
    }
    public String getDescription(){
        if(sessionInfo == null || sessionInfo.getGuideInfo() == null){
            return "";
        }
        return sessionInfo.getGuideInfo().getDescription();
    }
    public String getButtonText(){
        if(sessionInfo == null || sessionInfo.getGuideInfo() == null){
            return "";
        }
        return sessionInfo.getGuideInfo().getButtonText();
    }
    public String getHintText(){
        if(sessionInfo == null || sessionInfo.getGuideInfo() == null){
            return "";
        }
        return sessionInfo.getGuideInfo().getHintText();
    }
    public String getTipText() {
        if(sessionInfo == null || sessionInfo.getGuideInfo() == null){
            return "";
        }
        return sessionInfo.getGuideInfo().getTipText();
    }

    public String getSettingText() {
        if(sessionInfo == null || sessionInfo.getGuideInfo() == null){
            return "";
        }
        return sessionInfo.getGuideInfo().getSettingText();
    }

    public String getCancelText() {
        if(sessionInfo == null || sessionInfo.getGuideInfo() == null){
            return "";
        }
        return sessionInfo.getGuideInfo().getCancelText();
    }

    public String getOkText(){
        if(sessionInfo == null || sessionInfo.getGuideInfo() == null){
            return "";
        }
        return sessionInfo.getGuideInfo().getOkText();
    }
    public String getNoteText() {
        if(sessionInfo == null || sessionInfo.getGuideInfo() == null){
            return "";
        }
        return sessionInfo.getGuideInfo().getNoteText();
    }
    public String getExtraText(){
        if(sessionInfo == null || sessionInfo.getGuideInfo() == null){
            return "";
        }
        return sessionInfo.getGuideInfo().getExtraText();
    }
    public String getAppName() {
        if(sessionInfo == null || sessionInfo.getGuideInfo() == null){
            return "";
        }
        return sessionInfo.getGuideInfo().getAppName();
    }
    public String getPackageHint(){
        if(sessionInfo == null || sessionInfo.getGuideInfo() == null){
            return "";
        }
        return sessionInfo.getGuideInfo().getPackageHint();
    }
    public String getBrandHint(){
        if(sessionInfo == null || sessionInfo.getGuideInfo() == null){
            return "";
        }
        return sessionInfo.getGuideInfo().getBrandHint();
    }

    public String getFunctionName(){
        if(sessionInfo == null || sessionInfo.getGuideInfo() == null){
            return "";
        }
        return sessionInfo.getGuideInfo().getFunctionName();
    }

    /**
     * Uses the same guard as the text getters, but falls back to 0 instead of "".
     */
    public int getWindowType(){
        if(sessionInfo == null || sessionInfo.getGuideInfo() == null){
            return 0;
        }
        return sessionInfo.getGuideInfo().getWindowType();
    }

    /**
     * The flags pick one of four guide-info texts, and romVer passes through unchanged. Example:
     * isOppo true with isRom20plus false gives getOppoText(romVer). Both flags false give
     * getDefaultText(romVer).
     */
    public String getTextByFlags(boolean isOppo, boolean isRom20plus, int romVer) {
        if(isOppo) {
            if(isRom20plus) {
                return getOppoRom20PlusText(romVer);
            } else {
                return getOppoText(romVer);
            }
        }
        else {
            if(isRom20plus) {
                return getRom20PlusText(romVer);
            } else {
                return getDefaultText(romVer);
            }
        }
    }

    public String getOppoRom20PlusText(int romVer) {
        if(sessionInfo == null || sessionInfo.getGuideInfo() == null){
            return "";
        }
        return sessionInfo.getGuideInfo().getOppoRom20PlusText(romVer);
    }

    public String getRom20PlusText(int romVer) {
        if(sessionInfo == null || sessionInfo.getGuideInfo() == null){
            return "";
        }
        return sessionInfo.getGuideInfo().getRom20PlusText(romVer);
    }

    public String getOppoText(int romVer) {
        if(sessionInfo == null || sessionInfo.getGuideInfo() == null){
            return "";
        }
        return sessionInfo.getGuideInfo().getOppoText(romVer);
    }

    public String getDefaultText(int romVer) {
        if(sessionInfo == null || sessionInfo.getGuideInfo() == null){
            return "";
        }
        return sessionInfo.getGuideInfo().getDefaultText(romVer);
    }

    /**
     * getTextByFlags never uses this text; callers ask for it directly.
     */
    public String getRomVersionText(int romVer) {
        if(sessionInfo == null || sessionInfo.getGuideInfo() == null){
            return "";
        }
        return sessionInfo.getGuideInfo().getRomVersionText(romVer);
    }

    /**
     * The guide text ("guide_permission") of the session's permission with this guide type; ""
     * when the session has none.
     */
    public String getGuideText(int guideType) {
        if(sessionInfo == null || sessionInfo.getGuideInfo() == null){
            return "";
        }
        for (GuideConfig permission : sessionInfo.getGuideInfo().permissionList) {
            // The first entry with a matching type and a non-null message wins. A match whose
            // message is null is skipped, and the search goes on to later entries.
            if (permission.getGuideType() == guideType && permission.getMessage() != null) {
                return permission.getMessage();
            }
        }
        return "";
    }

    public String getDetailText() {
        if(sessionInfo == null || sessionInfo.getGuideInfo() == null){
            return "";
        }
        return sessionInfo.getGuideInfo().getDetailText();
    }
}
