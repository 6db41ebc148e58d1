package com.weltefen.activity.photoselector;

import com.weltefen.activity.activities.details.MorePicSelectActivity;

/**
 * 发资讯时从本地相册选择图片，与活动的多图选择相同
 * 返回 RESULT_OK，"selectedImage" 为所选图片的完整路径 List<String>
 */
public class PhotoSelectorActivity extends MorePicSelectActivity {
}
