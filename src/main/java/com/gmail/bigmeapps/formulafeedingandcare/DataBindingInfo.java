/*
 * Declares an empty public class with no members.
 */
package com.gmail.bigmeapps.formulafeedingandcare;

public class DataBindingInfo {
}
