/*
 * A generic holder for one items list, reused by answers whose elements differ in type.
 */
package com.dorronor.mall.model;

import java.util.List;

public class BaseItems<T> {
    public List<T> items;
}
