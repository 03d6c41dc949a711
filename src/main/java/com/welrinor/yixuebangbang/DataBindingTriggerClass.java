/*
 * Empty public class with no fields, methods or behaviour.
 */
package com.welrinor.yixuebangbang;

public class DataBindingTriggerClass {
}
