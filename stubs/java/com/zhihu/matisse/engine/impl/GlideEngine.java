/*
 * Stand-in for Matisse's GlideEngine: the Glide choice of image loader for the picker (Glide itself is not needed).
 */
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
}
