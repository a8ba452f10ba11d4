/*
 * Declares an empty class with no fields or methods.
 */
package com.renrarix.scjy.service;

public class XGMessageReceiver {}
