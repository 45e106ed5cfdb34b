/*
 * Empty class with no members, so an instance carries only its type.
 */
package com.mirelor.jhsalescloud.Event;

public class NetworkCheckEvent {
}
