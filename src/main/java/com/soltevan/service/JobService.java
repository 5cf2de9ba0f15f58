/*
 * Declares an empty service class with no fields or methods.
 */
package com.soltevan.service;

public class JobService {
}
