/*
 * Declares an empty class with no fields or methods.
 */
package com.velrinia.model.dboperations;

public class DerbyOperations {
}
