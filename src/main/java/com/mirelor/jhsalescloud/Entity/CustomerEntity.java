/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.mirelor.jhsalescloud.Entity;

public class CustomerEntity {
}
