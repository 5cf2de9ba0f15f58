package com.soltevan.platform.util;

/**
 * 视频处理(ffmpeg)
 */
public class VedioUtil {

	/** 转为 H.264 的 mp4，返回目标文件的绝对路径；已是 .mp4 的不再转换 */
	public static String convertMp4Thread(String srcPath) {
		if (srcPath.toLowerCase().endsWith(".mp4")) {
			return srcPath;
		}
		String target = srcPath.substring(0, srcPath.lastIndexOf('.')) + ".mp4";
		Doc2Swf.run("ffmpeg", "-y", "-loglevel", "error", "-i", srcPath, "-c:v", "libx264", "-c:a", "aac", target);
		return target;
	}

	/** 取视频第 second 秒的一帧存为 jpg，quality 为 ffmpeg 的 -q:v(2 最好) */
	public static void processImage(String video, String jpg, int second, int quality) {
		Doc2Swf.run("ffmpeg", "-y", "-loglevel", "error", "-ss", String.valueOf(second), "-i", video, "-frames:v", "1", "-q:v",
				String.valueOf(quality), jpg);
	}
}
