package com.soltevan.core;

/**
 * 树形数据控制器基类
 */
public class TreeController<T> extends BaseController<T> {
}
