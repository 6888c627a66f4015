/*
 * Empty class with no fields or methods.
 */
package com.melvilor.reader.bean;

public class TestBean{
}
