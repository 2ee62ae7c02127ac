/*
 * Base class holding the DatabaseTable that subclasses assign in their constructors.
 */
package com.nq.sdk.database;

public class DatabaseHolder {
	protected DatabaseTable database;
}
