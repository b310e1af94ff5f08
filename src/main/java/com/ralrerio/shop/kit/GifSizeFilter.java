/*
 * Stores a minimum width, minimum height and maximum byte size for a Matisse Filter, all set once
 * in the constructor.
 */
package com.ralrerio.shop.kit;

import com.zhihu.matisse.filter.Filter;

/**
 * 选图过滤：GIF 的最小宽高与最大字节数
 */
public class GifSizeFilter extends Filter {

    private final int mMinWidth;
    private final int mMinHeight;
    private final int mMaxSize;

    public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        mMaxSize = maxSizeInBytes;
    }
}
