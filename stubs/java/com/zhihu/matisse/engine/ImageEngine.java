/*
 * Stand-in for Matisse's ImageEngine: names the image loader the picker should use. The app calls no method of it.
 */
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
