/*
 * Media kinds the list can hold; VIDEO is the only one.
 */
package com.model;

public enum ROITA_MediaType {
    VIDEO
}
