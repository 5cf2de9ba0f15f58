/*
 * Reads WEB-INF/dynamic.json on every call and returns the entries that fit both a template type
 * and a label type. main runs one lookup for "index"/"list" and prints each labelName.
 */
package com.soltevan.cms.template;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.soltevan.core.MyUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class DynamicService {

	public List<JSONObject> getLabels(String templateType,String labelType){
		List<JSONObject> labels =  new ArrayList<>();
		String json = null;
		try {
			json = FileUtils.readFileToString(new File(MyUtil.getWebinfPath() + "dynamic.json"), "utf-8");
			List<JSONObject> list = (List<JSONObject>) JSON.parse(json);
			for (int i = 0; i < list.size(); i++) {
				JSONObject jsonObject = list.get(i);
				// Substring match: templateType "index" matches an entry whose templateType is
				// "index,list", and also one holding "subindex".
				if(jsonObject.getString("templateType").indexOf(templateType) != -1){
					String strLabelType = jsonObject.getString("labelType");
					String[] strArrLabelType = strLabelType.split(",");
					for (int j = 0; j < strArrLabelType.length; j++) {
						// Each comma-separated item is compared exactly. The loop does not stop at
						// a match, so an entry listing the same label type twice is added twice.
						if(strArrLabelType[j].equals(labelType)){
							labels.add(jsonObject);
						}
					}
				}
			}
		} catch (IOException e) {
			// A read failure is only printed, and the caller gets an empty list.
			e.printStackTrace();
		}
		return  labels;
	}

	public static void main(String[] args) {
		DynamicService ds = new DynamicService();
		List<JSONObject> list = ds.getLabels("index","list");
		for (int i = 0; i < list.size(); i++) {
			System.out.println(list.get(i).getString("labelName"));
		}
	}
}
