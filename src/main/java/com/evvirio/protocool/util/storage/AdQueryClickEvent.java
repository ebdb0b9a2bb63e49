/*
 * Declares an empty class with no state, so an instance carries only its type.
 */
package com.evvirio.protocool.util.storage;

public class AdQueryClickEvent {

}
