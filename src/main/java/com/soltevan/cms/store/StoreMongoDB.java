/*
 * Declares an empty class in the store package with no members or behaviour.
 */
package com.soltevan.cms.store;

public class StoreMongoDB
{
}
