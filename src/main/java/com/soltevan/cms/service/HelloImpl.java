package com.soltevan.cms.service;

public class HelloImpl implements HelloInterface {

	@Override
	public String sayHello(String userName) {
		return "hello "+userName;
	}

}
