/*
 * Renders a line of text onto a plain white image and saves it as JPEG.
 */
package com.soltevan.platform.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * 图片工具
 */
public class ImgUtil {

	/** 把文字居中画成 width x height 的 jpg 图片，成功返回 true */
	public static boolean makeImg(String text, String outFile, Integer width, Integer height) {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.BLACK);
		// Font size is a third of the height but at least 12: a 90-pixel-high image uses 30.
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(12, height / 3)));
		FontMetrics fm = g.getFontMetrics();
		// The text width is subtracted from the image width and halved, and the baseline sits one
		// ascent below the top of a vertically centred line box.
		g.drawString(text, (width - fm.stringWidth(text)) / 2, (height - fm.getHeight()) / 2 + fm.getAscent());
		g.dispose();
		try {
			return ImageIO.write(img, "jpg", new File(outFile));
		} catch (IOException e) {
			// A write failure gives false instead of an exception; ImageIO.write also gives false
			// when it finds no JPEG writer.
			return false;
		}
	}
}
