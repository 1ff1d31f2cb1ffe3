package com.example.supermarket.caech;

/**
 * 图片加载器（积分商城适配器持有）
 */
public class ImageLoader {

}
