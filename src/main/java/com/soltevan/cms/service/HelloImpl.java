/*
 * JAX-WS implementation of HelloInterface whose sayHello returns "hello " followed by the name.
 */
package com.soltevan.cms.service;

import javax.jws.WebService;

@WebService(endpointInterface = "com.soltevan.cms.service.HelloInterface")
public class HelloImpl implements HelloInterface {

	@Override
	public String sayHello(String userName) {
		return "hello "+userName;
	}

}
