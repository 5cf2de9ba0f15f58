/*
 * Implements Selenium's WebDriver on top of one parsed Jsoup document, so crawler code written
 * against WebDriver can read static pages without a browser. get() downloads and parses a page
 * into doc. URL, title, source and element lookups all read that document, and close and quit drop
 * it. Lookups go through By objects, which call back into the CSS-selector methods, and each
 * result is wrapped in a read-only JsoupElement. Windows, navigation and frames are unsupported,
 * and manage() returns null.
 */
package com.soltevan.cms.crawler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.Point;
import org.openqa.selenium.Rectangle;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.internal.FindsByCssSelector;

/**
 * Phantom 的 Jsoup 引擎(CrawlerMode=Jsoup)：以 Jsoup 取页面，按 CSS 选择器查元素，不执行页面脚本；
 * manage() 为 null，Phantom 据此不设等待时间
 */
public class JsoupDriver implements WebDriver, FindsByCssSelector {
	/**
	 * Holds the last page fetched by get(). close() and quit() set it back to null.
	 */
	private Document doc;

	public void get(String url) {
		try {
			// Network and HTTP errors are rethrown as WebDriverException, with the URL as the
			// message, which is the type WebDriver callers expect.
			doc = Jsoup.connect(url).get();
		} catch (IOException e) {
			throw new WebDriverException(url, e);
		}
	}

	public String getCurrentUrl() {
		return doc.location();
	}

	public String getTitle() {
		return doc.title();
	}

	public String getPageSource() {
		return doc.outerHtml();
	}

	/**
	 * By.cssSelector calls back into findElementByCssSelector because this class implements
	 * FindsByCssSelector.
	 */
	public WebElement findElement(By by) {
		return by.findElement(this);
	}

	public List<WebElement> findElements(By by) {
		return by.findElements(this);
	}

	/**
	 * Follows WebDriver semantics. The single-element form throws NoSuchElementException when
	 * nothing matches, while findElementsByCssSelector returns an empty list instead.
	 */
	public WebElement findElementByCssSelector(String using) {
		Element ele = doc.selectFirst(using);
		if (ele == null) {
			throw new NoSuchElementException(using);
		}
		return new JsoupElement(ele);
	}

	public List<WebElement> findElementsByCssSelector(String using) {
		List<WebElement> list = new ArrayList<>();
		for (Element ele : doc.select(using)) {
			list.add(new JsoupElement(ele));
		}
		return list;
	}

	public void close() {
		doc = null;
	}

	public void quit() {
		doc = null;
	}

	/**
	 * One fixed handle stands for the single document, so window-handle loops see exactly one
	 * window.
	 */
	public Set<String> getWindowHandles() {
		return Collections.singleton(getWindowHandle());
	}

	public String getWindowHandle() {
		return "jsoup";
	}

	public TargetLocator switchTo() {
		throw new UnsupportedOperationException("switchTo");
	}

	public Navigation navigate() {
		throw new UnsupportedOperationException("navigate");
	}

	public Options manage() {
		return null;
	}

	/** 页面中的一个元素：文本、属性及 innerHTML/outerHTML；页面交互不支持 */
	static class JsoupElement implements WebElement {
		/**
		 * The wrapped Jsoup node. Every supported getter reads straight from it, so values come
		 * from the parsed HTML, not from a rendered page.
		 */
		private final Element ele;

		JsoupElement(Element ele) {
			this.ele = ele;
		}

		public String getText() {
			return ele.text();
		}

		/**
		 * innerHTML and outerHTML are answered from the markup. For any other name, a missing
		 * attribute gives null instead of Jsoup's empty string, which matches WebDriver's
		 * contract.
		 */
		public String getAttribute(String name) {
			if ("innerHTML".equals(name)) {
				return ele.html();
			}
			if ("outerHTML".equals(name)) {
				return ele.outerHtml();
			}
			return ele.hasAttr(name) ? ele.attr(name) : null;
		}

		public String getTagName() {
			return ele.tagName();
		}

		/**
		 * Interaction, geometry, CSS values and element-scoped lookups all throw
		 * UnsupportedOperationException, because a parsed static document has no layout or events.
		 */
		public boolean isDisplayed() {
			throw new UnsupportedOperationException("isDisplayed");
		}

		public boolean isEnabled() {
			throw new UnsupportedOperationException("isEnabled");
		}

		public boolean isSelected() {
			throw new UnsupportedOperationException("isSelected");
		}

		public void click() {
			throw new UnsupportedOperationException("click");
		}

		public void submit() {
			throw new UnsupportedOperationException("submit");
		}

		public void sendKeys(CharSequence... keysToSend) {
			throw new UnsupportedOperationException("sendKeys");
		}

		public void clear() {
			throw new UnsupportedOperationException("clear");
		}

		public List<WebElement> findElements(By by) {
			throw new UnsupportedOperationException("findElements");
		}

		public WebElement findElement(By by) {
			throw new UnsupportedOperationException("findElement");
		}

		public Point getLocation() {
			throw new UnsupportedOperationException("getLocation");
		}

		public Dimension getSize() {
			throw new UnsupportedOperationException("getSize");
		}

		public Rectangle getRect() {
			throw new UnsupportedOperationException("getRect");
		}

		public String getCssValue(String propertyName) {
			throw new UnsupportedOperationException("getCssValue");
		}

		public <X> X getScreenshotAs(OutputType<X> target) {
			throw new UnsupportedOperationException("getScreenshotAs");
		}
	}
}
