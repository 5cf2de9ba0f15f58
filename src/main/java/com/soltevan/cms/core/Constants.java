package com.soltevan.cms.core;

/**
 * CMS系统常量
 */
public class Constants {

	//信息状态
	/** 草稿状态*/
	public static final String SOURCE_STATE_DRAFT ="e36ac47b5f3046888b140f4cd9d7c9af";
	/** 已确定状态，待审核*/
	public static final String SOURCE_STATE_CONFIRM ="confirm";
	/** 审核完成*/
	public static final String SOURCE_STATE_FINISHED ="5fafb6eb5f6b4628afb36eb3ebef7198";
	/** 退稿状态*/
	public static final String SOURCE_STATE_WITHDRAW ="8d48758ee9134b138a6f07d16cc9ff64";
	/** 驳回稿件*/
	public static final String SOURCE_STATE_REJECTION ="rejection";
	/** 回收站*/
	public static final String SOURCE_STATE_DUSTBIN ="e6421c72b1694563a0c6c1e11bab9bcd";
	
	//栏目类型
	/** 信息栏目*/
	public static final String COLUMN_TYPE_INFO ="c85cbd21562a4dc0a8eb31b5cb47e5e2";
	/** 内容栏目*/
	public static final String COLUMN_TYPE_CONTENT ="92236842a24f40469cf291ef94c29755";
	/** 定义栏目*/
	public static final String COLUMN_TYPE_DESIGN ="89523fce1ad946999f04f32e75ba3578";
	/** 虚拟目录*/
	public static final String COLUMN_TYPE_VIRTUAL ="46ad4eb989a84cff83ba681abe6794ff";
	/** 开放政府*/
	public static final String COLUMN_TYPE_OPENGOV ="2ef21c2ee2b74b0d82e7375246243e17";
	/** 链接栏目*/
	public static final String COLUMN_TYPE_LINK ="0204710f4767425d8ed7d6a5cecd7b0b";
	
	//稿件操作
	/** 发布*/
	public static final String OPERATION_TYPE_RELEASE ="release";
	/** 退稿*/
	public static final String OPERATION_TYPE_WITHDRAW ="withdraw";
	/** 复制*/
	public static final String OPERATION_TYPE_COPY ="copy";
	/** 移动*/
	public static final String OPERATION_TYPE_MOVE ="move";
	/** 引用*/
	public static final String OPERATION_TYPE_QUOTE ="quote";
	/** 删除*/
	public static final String OPERATION_TYPE_DELETE ="delete";
}
