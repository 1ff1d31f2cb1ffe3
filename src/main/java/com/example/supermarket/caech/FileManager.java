/*
 * Returns a folder path under CommonUtil.getRootFilePath(), ending in a slash only when
 * hasSDCard() is true.
 */
package com.example.supermarket.caech;

public class FileManager {

	// 获取保存文件的目录
	public static String getSaveFilePath() {
		return CommonUtil.hasSDCard() ? 
				CommonUtil.getRootFilePath() + "com.geniuseoe2012/files/" :
				CommonUtil.getRootFilePath() + "com.geniuseoe2012/files";
	}
	
}
