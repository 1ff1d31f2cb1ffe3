package com.example.view;

import android.widget.PopupWindow;

/**
 * 拍照选择弹出框
 */
public class SelectCarmarsPopupWindows extends PopupWindow {
}
