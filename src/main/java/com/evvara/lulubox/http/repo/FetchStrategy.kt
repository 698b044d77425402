package com.evvara.lulubox.http.repo

// 加载策略

/**
 * only from cache
 * 只从缓存获取数据
 */
const val ONLY_CACHE = 4

/**
 * only from network
 * 只从网络获取数据
 */
const val ONLY_REMOTE = 1

/**
 * get cache data firstly and then network data
 * 先获取缓存数据，再获取网络数据
 */
const val USE_CAHCE_THEN_REMOTE = 2

/**
 * get network data firstly and if error happen when loading from network
 * then try to load from cache
 *
 * 尝试先从网络中进行获取数据，如果失败则尝试从
 * 缓存中获取数据
 */
const val REMOTE_THEN_CACHE = 3
