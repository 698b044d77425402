package com.zalsaza.gpuimagefilter.utils;

/**
 * 滤镜消息回调接口
 */
public interface FilterMessageListener {
    /**
     *
     * @param eventCode 事件代码
     * @param body 事件内容
     */
    void onMessage(int eventCode, FilterMessage body);
}
