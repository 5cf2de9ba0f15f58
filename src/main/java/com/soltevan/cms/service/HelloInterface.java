/*
 * JAX-WS contract with one operation, sayHello, which takes a user name and returns a string.
 */
package com.soltevan.cms.service;

import javax.jws.WebMethod;
import javax.jws.WebService;

/**
 * 接口类
 */

@WebService
public interface HelloInterface {
	@WebMethod(operationName="sayHello")
    String sayHello(String userName);
}
