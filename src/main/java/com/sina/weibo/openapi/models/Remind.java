/*
 * Remind model type declaring no fields, methods or constructors of its own.
 */
package com.sina.weibo.openapi.models;

public class Remind {

}
