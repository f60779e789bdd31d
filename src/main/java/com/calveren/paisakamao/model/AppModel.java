/*
 * Declares an empty class with no fields and no behaviour.
 */
package com.calveren.paisakamao.model;

public class AppModel {
}
