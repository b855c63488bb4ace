/*
 * An interface with no members; implementing it adds no methods.
 */
package com.meltarix.portal.android.database

interface DatabaseModuleAdapter
