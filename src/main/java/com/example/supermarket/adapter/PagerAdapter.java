package com.example.supermarket.adapter;

/**
 * 分页Adapter
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
