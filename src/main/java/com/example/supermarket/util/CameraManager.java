/*
 * A lazily created singleton holding one image path; `getCameraPath` returns null until
 * `setCameraPath` is called.
 */
package com.example.supermarket.util;

/**
 * 记住从相册选中的图片路径
 */
public class CameraManager {

	private static CameraManager manager;
	private String cameraPath;

	public static synchronized CameraManager intance() {
		if (manager == null) {
			manager = new CameraManager();
		}
		return manager;
	}

	public void setCameraPath(String cameraPath) {
		this.cameraPath = cameraPath;
	}

	public String getCameraPath() {
		return cameraPath;
	}
}
