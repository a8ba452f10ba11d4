/*
 * Declares an empty final class with no fields or methods.
 */
package com.umeng.a.a;

public final class Umeng {
}
