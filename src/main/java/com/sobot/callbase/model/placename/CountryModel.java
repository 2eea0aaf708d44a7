/*
 * Empty class that declares no fields, constructors or methods.
 */
package com.sobot.callbase.model.placename;

public class CountryModel {
}
