package com.dorvarex.lanvivan.setttings.model

/**
 * Where a share goes. The first five follow the order of ShareListRespository's app lists.
 */
enum class ShareType {
    FACEBOOK, INSTAGRAM, MESSENGER, WHATS_APP, REDDIT, COPY_LINK, MORE, LINE
}
