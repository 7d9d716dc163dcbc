/*
 * String constants used as result messages; JsonResponseCallback reports UN_ERROR when a body
 * cannot be used.
 */
package com.fenlanor.mclient.common;

public class ResultCode {
    public static final String SUCCESS = "OK";
    public static final String DATA_ERROR = "DATA_ERROR";
    public static final String UN_ERROR = "UN_ERROR";
    public static final String NOT_INITIALIZED = "please init first";
}
