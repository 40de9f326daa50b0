/*
 * Lists the three kinds of content an information-collection entry holds.
 */
package com.dorronor.common.model;

public enum InformationCollectionContentType {
    string,
    link,
    route
}
