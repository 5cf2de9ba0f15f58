/*
 * Loads an image file, crops it in memory and writes it out; crop can be applied several times
 * before saveAs.
 */
package com.soltevan.platform.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * 图片裁剪
 */
public class Image {

	private BufferedImage image;

	public Image(String path) throws IOException {
		image = ImageIO.read(new File(path));
	}

	/** 保留 (x, y) 到 (x2, y2) 的矩形 */
	public void crop(int x, int y, int x2, int y2) {
		// Corners become width and height: (10, 20) to (110, 70) keeps a 100 by 50 area.
		image = image.getSubimage(x, y, x2 - x, y2 - y);
	}

	/** 按扩展名的格式保存 */
	public void saveAs(String path) throws IOException {
		// The text after the last dot is used as the ImageIO format name, such as "png".
		ImageIO.write(image, path.substring(path.lastIndexOf('.') + 1), new File(path));
	}
}
