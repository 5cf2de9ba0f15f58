/*
 * Stamps a watermark onto an image file in place.
 */
package com.soltevan.service;

import com.jfinal.kit.PathKit;
import com.soltevan.model.Watermark;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * 图片水印：文字水印写 text，图片水印叠加 WatermarkPic(web 根目录下的图片)，都在右下角，半透明
 */
public class WatermarkService {

	/** 在 absImagePath 上加水印并覆盖原图，返回图片地址 url */
	public String addMark(String absImagePath, String url, Watermark w, String text) {
		try {
			File file = new File(absImagePath);
			BufferedImage src = ImageIO.read(file);
			// The copy is RGB, so any transparency in the source is lost before the mark is drawn.
			BufferedImage img = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.drawImage(src, 0, 0, null);
			// Everything drawn after this point is blended at 50 percent opacity.
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
			if (Watermark.PIC.equals(w.getStr("WatermarkType"))) {
				BufferedImage mark = ImageIO.read(new File(PathKit.getWebRootPath() + w.getStr("WatermarkPic")));
				// The picture's bottom-right corner sits 10 pixels in from the right and bottom
				// edges.
				g.drawImage(mark, img.getWidth() - mark.getWidth() - 10, img.getHeight() - mark.getHeight() - 10, null);
			} else {
				g.setColor(Color.WHITE);
				// Text size is a twentieth of the image height, at least 12: a 600-pixel-high
				// image uses 30.
				g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(12, img.getHeight() / 20)));
				// The text is right aligned 10 pixels from the edge with its baseline 10 pixels
				// above the bottom.
				g.drawString(text, img.getWidth() - g.getFontMetrics().stringWidth(text) - 10, img.getHeight() - 10);
			}
			g.dispose();
			// The original file is overwritten in the format named by its extension.
			ImageIO.write(img, absImagePath.substring(absImagePath.lastIndexOf('.') + 1), file);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return url;
	}
}
